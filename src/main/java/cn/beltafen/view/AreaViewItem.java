/*
 * One row of a region list: shows region_name and carries region_id as its view id, rebound on
 * each updateView call.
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
 * 地区列表的一行：地区名称；行的 id 为 region_id。
 */
public class AreaViewItem extends LinearLayout {
	private TextView areaName;

	public AreaViewItem(Context context) {
		super(context);
		init(context);
	}

	public AreaViewItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.area_item, this, true);
		areaName = (TextView) findViewById(R.id.area_name);
	}

	public void updateView(JSONObject obj) {
		// A missing region_id gives id 0 through getIntValue, which a caller reading getId cannot
		// tell apart from a real region 0.
		setId(obj.getIntValue("region_id"));
		areaName.setText(obj.getString("region_name"));
	}
}
