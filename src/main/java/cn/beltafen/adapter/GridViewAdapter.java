/*
 * Adds nothing to ListViewAdapter; a grid gets the same reflective row creation as a list.
 */
package cn.beltafen.adapter;

import android.content.Context;
import android.view.View;

import com.alibaba.fastjson.JSONArray;

/**
 * 网格适配器，逻辑同 ListViewAdapter。
 */
public class GridViewAdapter extends ListViewAdapter {

	public GridViewAdapter(JSONArray list, View item, Context context) {
		super(list, item, context);
	}
}
