/*
 * Renders one recommended-goods grid cell. init creates a FinalBitmap loader with a memory cache
 * share of 0.8 and inflates gridview_product_item into this FrameLayout. updateView sets goods_id
 * as the view id and fills the name, the price with a currency sign, and the default_image
 * picture.
 */
package cn.beltafen.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.beltafen.R;

import com.alibaba.fastjson.JSONObject;
import com.trendpower.view.SizeAwareImageView;

import net.tsz.afinal.FinalBitmap;

@SuppressLint("ResourceAsColor")
public class RecommendViewItem extends FrameLayout{
	private Context mContext;
	private View view;
	private SizeAwareImageView imageView;
	private FinalBitmap fb;
	private TextView title;
	private TextView priceTV;
	
	public RecommendViewItem(Context context,AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public RecommendViewItem(Context context) {
		super(context);
		init(context);
	}
	
	private void init(Context context){
		mContext = context;
		fb = FinalBitmap.create(mContext);
		fb.configMemoryCachePercent(0.8f);
		// view is still null on the single call from either constructor, so the layout is inflated
		// every time.
		if(null == view){
			view = LayoutInflater.from(context).inflate(R.layout.gridview_product_item, null);
			title = (TextView)view.findViewById(R.id.text);
			priceTV = (TextView)view.findViewById(R.id.price);
			imageView = (SizeAwareImageView)view.findViewById(R.id.picture);
		}
		addView(view);
	}
	
	public void updateView(JSONObject obj){
		setId(obj.getIntValue("goods_id"));
		title.setText(obj.getString("goods_name"));
		// No space follows the sign, so "25.00" shows as "￥25.00", and a missing price shows as
		// "￥null".
		priceTV.setText("￥"+obj.getString("price"));
		fb.display(imageView, obj.getString("default_image"));
	}
}
