/*
 * Displays one goods line of an order using the cart_goods_item layout. init inflates the layout
 * and keeps references to its views. updateView fills the image, name, specification, quantity and
 * price from a JSON object, hides the layout's checkbox and uses goods_id as the view id.
 */
package cn.beltafen.view;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.beltafen.R;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.image.SmartImageView;

public class OrderGoodsViewItem extends LinearLayout {
	
	private SmartImageView goods_images;
	
	private TextView goods_name;
	
	private CheckBox checkBox_goods;
	
	private TextView goods_description;
	
	private TextView goods_num;
	
	private TextView goods_price;

	public OrderGoodsViewItem(Context context) {
		super(context);
		init(context);
	}
	
	private void init(Context mContext){
		View view = View.inflate(mContext, R.layout.cart_goods_item,null);
		goods_images = (SmartImageView) view.findViewById(R.id.goods_images);	
		goods_name = (TextView) view.findViewById(R.id.goods_name);	
		checkBox_goods = (CheckBox) view.findViewById(R.id.checkBox_goods);
		goods_description = (TextView) view.findViewById(R.id.goods_description);	
		goods_num = (TextView) view.findViewById(R.id.goods_num);	
		goods_price = (TextView) view.findViewById(R.id.goods_price);	
		addView(view);
	}
	
	public void updateView(JSONObject obj){
		String path = obj.getString("goods_image");
		goods_images.setImageUrl(path);
		goods_name.setText(obj.getString("goods_name"));
		checkBox_goods.setVisibility(View.GONE);
		goods_description.setText(obj.getString("specification"));
		// getIntValue turns a missing quantity into 0, which is shown as "0".
		goods_num.setText(String.valueOf(obj.getIntValue("quantity")));
		// Shown as the float's plain text with no currency sign, so 12.5 becomes "12.5"; a missing
		// value shows "0.0".
		goods_price.setText(String.valueOf(obj.getFloatValue("fenxiao_goods_price")));
		setId(obj.getIntValue("goods_id"));
	}

}
