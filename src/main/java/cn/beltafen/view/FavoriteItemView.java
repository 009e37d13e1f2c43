/*
 * Shows one favorited goods entry. The constructors inflate the favoriteitem layout into this
 * LinearLayout. updateView then fills the name, price and image from a goods JSON object. The
 * goods id is kept as a string for getGoodsId and is also set as the integer id of the inflated
 * child, which getId returns instead of this view's own id.
 */
package cn.beltafen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.beltafen.R;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.image.SmartImageView;

public class FavoriteItemView extends LinearLayout{
	private Context mContext;
	private View view;
	private SmartImageView item_icon;
	private TextView title;
	private TextView price;
	private String goodsId;
	
	public FavoriteItemView(Context context,AttributeSet attrs) {
		super(context,attrs);
		init(context);
	}
	public FavoriteItemView(Context context){
		super(context);
		init(context);
	}
	public void updateView(JSONObject obj){
		goodsId = obj.getString("goods_id");
		title.setText(obj.getString("goods_name"));
		// The string is compared exactly, so "0.00" shows the regular price while "19.90" shows
		// "￥19.90"; a value written as "0" would still count as a special price.
		if(!obj.getString("specials_price").equals("0.00")){
			price.setText("￥"+obj.getString("specials_price"));
		}
		else{
			price.setText("￥"+obj.getString("price"));
		}
		//id跳转
		view.setId(obj.getInteger("goods_id"));
		item_icon.setImageUrl(obj.getString("default_image"));
	}
	
	private void init(Context context){
		this.mContext = context;
		view = LayoutInflater.from(mContext).inflate(R.layout.favoriteitem,null);
		item_icon = (SmartImageView) view.findViewById(R.id.item_icon);
		price = (TextView) view.findViewById(R.id.price);
		title = (TextView) view.findViewById(R.id.title);
		addView(view);
	}
	
	/**
	 * Overrides View.getId to report the child's id, so callers read the goods_id set in
	 * updateView; until updateView runs it is whatever id the layout gave the child.
	 */
	public int getId(){
		return view.getId();
	}
	public String getGoodsId(){
		return goodsId;
	}
}
