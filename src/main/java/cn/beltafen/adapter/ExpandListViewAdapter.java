/*
 * Adapts a JSON array of categories to an expandable list. Each group is a category row showing
 * cate_name and picture. A group with a non-empty sub_cate_list gets exactly one child: a 3-column
 * grid listing every subcategory. Tapping a grid cell, or expanding a group that has no
 * subcategories, writes a category id into Common.PUBLIC_ID and switches JdscActivity's shared tab
 * host to the "goodslist" tab, adding that tab with a GoodsListActivity intent when it does not
 * exist yet. setData must be called before the list first asks for counts, because every override
 * reads data directly.
 */
package cn.beltafen.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.beltafen.R;
import cn.beltafen.activity.GoodsListActivity;
import cn.beltafen.activity.JdscActivity;
import cn.beltafen.util.Common;
import cn.beltafen.view.MyGridView;
import cn.beltafen.view.SubCategoryViewItem;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import net.tsz.afinal.FinalBitmap;

public class ExpandListViewAdapter extends BaseExpandableListAdapter
		implements AdapterView.OnItemClickListener {

	private Context parentContext;
	private GroupViewHolder groupHolder;
	private ChildViewHolder childHolder;
	/**
	 * Category objects with cate_name, picture, cate_id and sub_cate_list; null until setData.
	 */
	private JSONArray data;
	private MyGridView toolbarGrid;

	private FinalBitmap fb;

	public ExpandListViewAdapter(Context mContext) {
		this.parentContext = mContext;
		fb = FinalBitmap.create(parentContext);
		fb.configLoadfailImage(R.drawable.image_loading);
	}

	/**
	 * Only swaps the reference; no change notification is sent from here.
	 */
	public void setData(JSONArray data) {
		this.data = data;
	}

	@Override
	public int getChildrenCount(final int groupPosition) {
		JSONArray childsArray = data.getJSONObject(groupPosition)
				.getJSONArray("sub_cate_list");
		// All subcategories share one grid, so the child count is 0 or 1; for example 7
		// subcategories give 1 child and none gives 0.
		return childsArray.size() == 0 ? 0 : 1;
	}

	public class ChildViewHolder {
		private MyGridView toolbarGrid;
	}

	public class GroupViewHolder {
		private TextView cateNameView;
		private ImageView imageView;
	}

	@Override
	public Object getChild(final int groupPosition, final int childPosition) {
		JSONArray childsArray = data.getJSONObject(groupPosition)
				.getJSONArray("sub_cate_list");
		JSONObject child = childsArray.getJSONObject(childPosition);
		return child;
	}

	@Override
	public long getChildId(final int groupPosition, final int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			final boolean isLastChild, View convertView, final ViewGroup parent) {
		JSONArray childsArray = data.getJSONObject(groupPosition)
				.getJSONArray("sub_cate_list");
		View tempView = null;
		if (convertView != null) {
			tempView = convertView;
		} else {
			tempView = LayoutInflater.from(parentContext).inflate(
					R.layout.view, parent, false);
		}
		// The holder caches the grid lookup on the recycled view; childPosition is not used
		// because the single child always shows the whole sub_cate_list.
		childHolder = (ChildViewHolder) tempView.getTag();
		if (childHolder == null) {
			childHolder = new ChildViewHolder();
			childHolder.toolbarGrid = (MyGridView) tempView
					.findViewById(R.id.GridView_toolbar);

			tempView.setTag(childHolder);
		}
		childHolder.toolbarGrid.setNumColumns(3);
		childHolder.toolbarGrid.setGravity(Gravity.CENTER);
		childHolder.toolbarGrid.setHorizontalSpacing(10);
		// A new GridViewAdapter is built on every bind, so a recycled grid always shows this
		// group's subcategories.
		SubCategoryViewItem item = new SubCategoryViewItem(parentContext);
		GridViewAdapter adapter = new GridViewAdapter(childsArray, item,
				parentContext);
		childHolder.toolbarGrid.setAdapter(adapter);
		childHolder.toolbarGrid.setOnItemClickListener(this);
		return tempView;
	}

	@Override
	public int getGroupCount() {
		return data.size();
	}

	@Override
	public Object getGroup(final int groupPosition) {
		return data.getJSONObject(groupPosition);
	}

	@Override
	public long getGroupId(final int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, final boolean isExpanded,
			View convertView, final ViewGroup parent) {
		View tempView = null;
		if (convertView != null) {
			tempView = convertView;
		} else {
			tempView = LayoutInflater.from(parentContext).inflate(
					R.layout.category_item, parent, false);
		}
		groupHolder = (GroupViewHolder) tempView.getTag();
		// Looked up on every call, and this local view, not the holder field, receives the
		// picture.
		ImageView imageView = (ImageView) tempView
				.findViewById(R.id.category_item_img);
		if (groupHolder == null) {
			groupHolder = new GroupViewHolder();
			groupHolder.imageView = (ImageView) tempView
					.findViewById(R.id.category_item_img);
			groupHolder.cateNameView = (TextView) tempView.findViewById(R.id.category_item_name);
			tempView.setTag(groupHolder);
		}
		JSONObject groupObject = data.getJSONObject(groupPosition);
		groupHolder.cateNameView.setText(groupObject.getString("cate_name"));

		String imgUrl = groupObject.getString("picture");
		// Only absolute http URLs start a load; for any other value no image request is made for
		// this row.
		if (imgUrl.startsWith("http://")) {
			fb.display(imageView, imgUrl);
		}
		return tempView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(final int groupPosition, final int childPosition) {
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

		// The clicked cell's view id is used as the category id; the position and id arguments are
		// not used.
		Common.PUBLIC_ID = v.getId() + "";

		Intent intent = new Intent(parentContext, GoodsListActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Selecting by tag tests whether the tab exists: when no tab has that tag, the current tag
		// stays different, so the tab is added with the GoodsListActivity intent and then
		// selected.
		JdscActivity.tabHost.setCurrentTabByTag("goodslist");
		if (!"goodslist".equals(JdscActivity.tabHost.getCurrentTabTag())) {// 还没有该标签时才添加
			JdscActivity.tabHost.addTab(JdscActivity.tabHost
					.newTabSpec("goodslist")
					.setIndicator("goodslist").setContent(intent));
			JdscActivity.tabHost.setCurrentTabByTag("goodslist");
		}
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		super.onGroupExpanded(groupPosition);
		JSONObject groupObject = data.getJSONObject(groupPosition);
		JSONArray childsArray = groupObject.getJSONArray("sub_cate_list");

		// A group without subcategories has no child to show, so expanding it opens the goods list
		// for the category itself, keyed by its cate_id.
		if (childsArray.size() == 0) {
			Common.PUBLIC_ID = groupObject.getInteger("cate_id") + "";
			Intent intent = new Intent(parentContext, GoodsListActivity.class)
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			JdscActivity.tabHost.setCurrentTabByTag("goodslist");
			if (!"goodslist".equals(JdscActivity.tabHost.getCurrentTabTag())) {// 还没有该标签时才添加
				JdscActivity.tabHost.addTab(JdscActivity.tabHost
						.newTabSpec("goodslist")
						.setIndicator("goodslist").setContent(intent));
				JdscActivity.tabHost.setCurrentTabByTag("goodslist");
			}
		}
	}
}
