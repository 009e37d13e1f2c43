/*
 * Shows the goods' images full screen, one swipeable page each, and lets the user zoom. Image
 * entries come from the static Common.GoodsImages list. Each gets its own inflated pageritem view
 * whose TouchImageView2 is loaded through FinalBitmap from the entry's origin URL. A page counter
 * tracks the selected page, and both the back key and the back button reopen GoodsDetailActivity
 * and finish.
 */
package cn.beltafen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cn.beltafen.R;
import cn.beltafen.adapter.MyPagerAdapter;
import cn.beltafen.util.Common;
import cn.beltafen.util.domain.ImageResource;
import cn.beltafen.view.TouchImageView2;

import com.trendpower.view.TouchImageView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

//大图页面
public class GoodsImageActivity extends BaseActivity implements OnClickListener {

	private ViewPager viewpager;
	private List<ImageResource> imageURLs;
	/**
	 * One inflated page per image, in the same order as imageURLs; MyPagerAdapter serves pages
	 * from this list.
	 */
	private List<View> viewList;
	private Button back;
	private TextView title;
	private TextView pageText;
	private TextView totalPageText;
	private TextView pager;
	private LayoutInflater inflater;
	private TouchImageView image;
	private FinalBitmap fb;
	View first;
	View second;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.image_pager);
		
		fb = FinalBitmap.create(mContext);
		
		inflater = LayoutInflater.from(this);
		viewList = new ArrayList<View>();
		
		// The list is read once here, so changes made to Common.GoodsImages afterwards do not
		// reach this pager.
		imageURLs =Common.GoodsImages;
		
	
		viewpager = (ViewPager) findViewById(R.id.myviewpager);
		pageText = (TextView) findViewById(R.id.pageText);
		totalPageText = (TextView) findViewById(R.id.totalPageText);
		// The total is shown once; with an empty list it reads 0 and no pages are built.
		totalPageText.setText("" + imageURLs.size());
		for (int i = 0; i < imageURLs.size(); i++) {
			View view = inflater.inflate(R.layout.pageritem, null);
			TouchImageView2 image = (TouchImageView2) view
					.findViewById(R.id.imgview);
			
			if (imageURLs.size() != 0) {
				fb.display(image, imageURLs.get(i).getOrginUrl());
				 // Allows zooming up to four times the image's normal size.
				 image.setMaxZoom(4f);
			}
			viewList.add(view);
		}
		viewpager.setAdapter(new MyPagerAdapter(viewList));
		viewpager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Positions start at zero, so page 0 is shown as 1.
				pageText.setText(""+(position+1));
				
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			
			}
		});
		back = (Button) this.findViewById(R.id.left_btn);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		title = (TextView)this.findViewById(R.id.title_view);
		title.setText("大图预览");
		title.setVisibility(View.VISIBLE);
	}
	@Override
	public void onBackPressed() {
		// super finishes this screen; the detail screen is then started explicitly, with
		// FromGoodsList set to false.
		super.onBackPressed();
		Intent intent=new Intent();
        Bundle bundle=new Bundle();
        bundle.putBoolean("FromGoodsList",false);
        intent.putExtras(bundle);
        intent.setClass(this,GoodsDetailActivity.class);
        startActivity(intent);
        finish();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.left_btn:
			// Does the same as the back key, but without calling super.onBackPressed.
			Intent intent=new Intent();
	        Bundle bundle=new Bundle();
	        bundle.putBoolean("FromGoodsList",false);
	        intent.putExtras(bundle);
	        intent.setClass(this,GoodsDetailActivity.class);
	        startActivity(intent);
	        finish();
			break;
		}
	}
	
}
