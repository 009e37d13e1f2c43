/*
 * A ListViewAdapter preset to HomeCategoryViewItem2 rows that starts with an empty array until
 * setData supplies the categories.
 */
package cn.beltafen.adapter;

import android.content.Context;

import cn.beltafen.view.HomeCategoryViewItem2;

import com.alibaba.fastjson.JSONArray;

/**
 * 首页分类网格：每条分类一个 HomeCategoryViewItem2。
 */
public class GridViewAdapter2 extends ListViewAdapter {

	public GridViewAdapter2(Context context) {
		super(new JSONArray(), new HomeCategoryViewItem2(context), context);
	}

	public void setData(JSONArray data) {
		// Only swaps the list; notifyDataSetChanged is not called here.
		setList(data);
	}
}
