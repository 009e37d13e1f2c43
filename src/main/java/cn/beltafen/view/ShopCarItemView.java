/*
 * One goods line in the cart. updateView sets rec_id as the view id, loads the goods image from a
 * fixed image host followed by the goods_image path, and fills in the name, specification,
 * quantity, and a price prefixed with ￥.
 */
package cn.beltafen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.beltafen.R;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.image.SmartImageView;

/**
 * 购物车里的一件商品：图片、名称、规格、数量和单价；视图 id 为 rec_id。
 */
public class ShopCarItemView extends LinearLayout {
	private SmartImageView goodsImage;
	private TextView goodsName;
	private TextView goodsDescription;
	private TextView goodsNum;
	private TextView goodsPrice;

	public ShopCarItemView(Context context) {
		super(context);
		init(context);
	}

	public ShopCarItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.shopcaritem, this, true);
		goodsImage = (SmartImageView) findViewById(R.id.goods_image);
		goodsName = (TextView) findViewById(R.id.goods_name);
		goodsDescription = (TextView) findViewById(R.id.goods_description);
		goodsNum = (TextView) findViewById(R.id.goods_num);
		goodsPrice = (TextView) findViewById(R.id.goods_price);
	}

	public void updateView(JSONObject obj) {
		setId(obj.getIntValue("rec_id"));
		// goods_image 是图片服务器上的路径
		goodsImage.setImageUrl("http://images.shopfront.example:8081/" + obj.getString("goods_image"));
		goodsName.setText(obj.getString("goods_name"));
		goodsDescription.setText(obj.getString("specification"));
		// Quantity goes through getIntValue, so a missing quantity shows "0"; price is shown as
		// the raw string, so "59.00" displays as ￥59.00.
		goodsNum.setText(String.valueOf(obj.getIntValue("quantity")));
		goodsPrice.setText("￥" + obj.getString("price"));
	}
}
