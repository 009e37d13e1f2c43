/*
 * One row of the category list: shows cate_name and stores cate_id as the view id, which is 0 when
 * cate_id is absent.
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
 * 分类列表的一行：分类名称；行的 id 为 cate_id。
 */
public class CategroyViewItem extends LinearLayout {
	private TextView cateName;

	public CategroyViewItem(Context context) {
		super(context);
		init(context);
	}

	public CategroyViewItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// Uses the generic item layout, whose item_text view holds the name.
		LayoutInflater.from(context).inflate(R.layout.item, this, true);
		cateName = (TextView) findViewById(R.id.item_text);
	}

	public void updateView(JSONObject obj) {
		setId(obj.getIntValue("cate_id"));
		cateName.setText(obj.getString("cate_name"));
	}
}
