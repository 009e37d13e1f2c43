/*
 * Backs an ExpandableListView with a JSON array of groups, each holding a goods array of children.
 * Group rows are drawn by CartViewItem and child rows by ShopCarItemView, each from the matching
 * JSON object. Counts, items and views all read list directly, so calling setList and then
 * notifying the view swaps in new data.
 */
package cn.beltafen.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import cn.beltafen.view.CartViewItem;
import cn.beltafen.view.ShopCarItemView;

import com.alibaba.fastjson.JSONArray;

public class ExpandableListAdapter extends BaseExpandableListAdapter {

	private Context mContext;
	private JSONArray list;

	public ExpandableListAdapter(JSONArray list, Context mContext) {
		this.list = list;
		this.mContext = mContext;
	}

	@Override
	public int getGroupCount() {
		return list.size();
	}

	/**
	 * Assumes every group object carries a goods array; the child count is that array's size.
	 */
	@Override
	public int getChildrenCount(int index) {
		return list.getJSONObject(index).getJSONArray("goods").size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return list.getJSONObject(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return list.getJSONObject(groupPosition).getJSONArray("goods").getJSONObject(childPosition);
	}

	/**
	 * Ids are the positions themselves; child ids restart at 0 in each group, so they are unique
	 * only within one group.
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	/**
	 * A fresh view is built on every call, and convertView is never reused.
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		CartViewItem view = new CartViewItem(mContext);
		view.updateView(list.getJSONObject(groupPosition));
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ShopCarItemView view = new ShopCarItemView(mContext);
		view.updateView(list.getJSONObject(groupPosition).getJSONArray("goods").getJSONObject(childPosition));
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	public JSONArray getList() {
		return list;
	}

	public void setList(JSONArray list) {
		this.list = list;
	}
}
