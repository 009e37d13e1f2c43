/*
 * Header row for one store group in the cart: the store name and a count of its goods entries.
 */
package cn.beltafen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.beltafen.R;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * 购物车分组（店铺）的标题行：店铺名和商品件数。
 */
public class CartViewItem extends LinearLayout {
	private TextView storeName;
	private TextView goodsTotal;

	public CartViewItem(Context context) {
		super(context);
		init(context);
	}

	public CartViewItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.store_title, this, true);
		storeName = (TextView) findViewById(R.id.store_name);
		goodsTotal = (TextView) findViewById(R.id.store_goods_total);
	}

	public void updateView(JSONObject obj) {
		storeName.setText(obj.getString("store_name"));
		// The count is the size of the goods array, not the sum of quantities: two entries with
		// quantity 3 each show 共2件商品, and a missing array shows 共0件商品.
		JSONArray goods = obj.getJSONArray("goods");
		goodsTotal.setText("共" + (goods == null ? 0 : goods.size()) + "件商品");
	}
}
