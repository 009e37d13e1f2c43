/*
 * Shows one home-page category tile as a single image. init creates a FinalBitmap loader with its
 * memory cache share set to 0.8 and inflates home_category_view. updateView uses cate_id as the
 * view id and loads img_url into the image view.
 */
package cn.beltafen.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.beltafen.R;

import com.alibaba.fastjson.JSONObject;
import com.trendpower.view.SizeAwareImageView;

import net.tsz.afinal.FinalBitmap;

@SuppressLint("ResourceAsColor")
public class HomeCategoryViewItem2 extends LinearLayout{
	private Context mContext;
	private View view;
	
	private SizeAwareImageView imageView;
	private FinalBitmap fb;
	
	public HomeCategoryViewItem2(Context context,AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public HomeCategoryViewItem2(Context context) {
		super(context);
		init(context);
	}
	
	private void init(Context context){
		mContext = context;
		fb = FinalBitmap.create(mContext);
		// Allows the loader's memory cache 0.8 of its memory share; this is set on every item,
		// since each item creates its own loader.
		fb.configMemoryCachePercent(0.8f);
		if(null == view){
			view = LayoutInflater.from(context).inflate(R.layout.home_category_view, null);
			imageView = (SizeAwareImageView)view.findViewById(R.id.imageView);
		}
		addView(view);
	}
	
	public void updateView(JSONObject obj){
		// The category id becomes the view id, so a click handler can read it back with getId; a
		// missing cate_id gives 0.
		setId(obj.getIntValue("cate_id"));
		fb.display(imageView, obj.getString("img_url"));
	}
}
