/*
 * Adapter for the ad gallery. It hands ListViewAdapter an empty JSONArray, an AdvertiseViewItem
 * and the context, and makes each view the base class returns fill the gallery.
 */
package com.trendpower.advertiseview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;

import cn.beltafen.adapter.ListViewAdapter;
import cn.beltafen.view.AdvertiseViewItem;

import com.alibaba.fastjson.JSONArray;

/**
 * 首页广告适配器：每条广告一个 AdvertiseViewItem（视图 id 为 goods_id），占满画廊。
 */
public class TPGalleryAdapter extends ListViewAdapter {

	public TPGalleryAdapter(Context context) {
		super(new JSONArray(), new AdvertiseViewItem(context), context);
	}

	public void setRes(JSONArray res) {
		setList(res);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// The params are replaced on every call, so a converted view also gets MATCH_PARENT
		// Gallery params.
		view.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT,
				Gallery.LayoutParams.MATCH_PARENT));
		return view;
	}
}
