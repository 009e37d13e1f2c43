/*
 * Adds nothing to ListViewAdapter; comment rows are built and filled by the same reflective code.
 */
package cn.beltafen.adapter;

import android.content.Context;
import android.view.View;

import com.alibaba.fastjson.JSONArray;

/**
 * 商品评论适配器，逻辑同 ListViewAdapter。
 */
public class GoodsCommentAdapter extends ListViewAdapter {

	public GoodsCommentAdapter(JSONArray list, View item, Context context) {
		super(list, item, context);
	}
}
