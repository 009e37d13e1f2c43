/*
 * One row of a shipping address list. It inflates its layout into itself, caches the four text
 * views once, and fills them from a fastjson object on each updateView call, so a recycled row can
 * be rebound.
 */
package cn.beltafen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.beltafen.R;

import com.alibaba.fastjson.JSONObject;

/**
 * 收货地址列表的一行：收货人、电话、手机、地区和街道地址。
 */
public class AddressViewItem extends LinearLayout {
	private TextView consignee;
	private TextView telephone;
	private TextView mobilephone;
	private TextView address;

	public AddressViewItem(Context context) {
		super(context);
		init(context);
	}

	public AddressViewItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.address_item, this, true);
		consignee = (TextView) findViewById(R.id.consignee);
		telephone = (TextView) findViewById(R.id.telephone);
		mobilephone = (TextView) findViewById(R.id.mobilephone);
		address = (TextView) findViewById(R.id.address);
	}

	public void updateView(JSONObject obj) {
		consignee.setText(obj.getString("consignee"));
		telephone.setText(obj.getString("phone_tel"));
		mobilephone.setText(obj.getString("phone_mob"));
		// 地区 + 街道地址
		String region = obj.getString("region_name");
		String street = obj.getString("address");
		address.setText((region == null ? "" : region + " ") + (street == null ? "" : street));
	}
}
