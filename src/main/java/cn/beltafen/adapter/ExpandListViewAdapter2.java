/*
 * Adapts the new_list array inside a JSON object to an expandable list. Each element becomes a
 * group row showing its goods_name and default_image. While new_list is non-empty, each group has
 * one child: a HomeCategoryViewItem filled with the default_image of every element in new_list, so
 * all groups share the same image set. A click passed to onItemClick stores the clicked view's id
 * in Common.PUBLIC_ID and opens or creates the goodslist tab. setData must come before the list
 * reads counts.
 */
package cn.beltafen.adapter;

import android.content.Context;
import android.content.Intent;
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
import cn.beltafen.util.domain.ImageResource;
import cn.beltafen.view.HomeCategoryViewItem;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.LinkedList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class ExpandListViewAdapter2 extends BaseExpandableListAdapter
		implements AdapterView.OnItemClickListener {

	private Context parentContext;
	private GroupViewHolder groupHolder;
	private ChildViewHolder childHolder;
	/**
	 * Object holding a new_list array of goods with goods_name and default_image; null until
	 * setData.
	 */
	private JSONObject data;
	private HomeCategoryViewItem toolbarGrid;
	private FinalBitmap fb;
	private String[] cateName = { "新品", "新品3", "新品3", "新品3" };

	public ExpandListViewAdapter2(Context mContext) {
		this.parentContext = mContext;
		fb = FinalBitmap.create(parentContext);
		fb.configLoadfailImage(R.drawable.image_loading);
	}

	public void setData(JSONObject data) {
		this.data = data;
	}

	@Override
	public int getChildrenCount(final int groupPosition) {
		JSONArray childsArray = data.getJSONArray("new_list");
		// Each group gets one child while the list has entries; for example 5 goods give 5 groups
		// with 1 child each.
		return childsArray.size() == 0 ? 0 : 1;
	}

	public class ChildViewHolder {
		private HomeCategoryViewItem toolbarGrid;
	}

	public class GroupViewHolder {
		private TextView cateNameView;
		private ImageView imageView;
	}

	@Override
	public Object getChild(final int groupPosition, final int childPosition) {
		JSONArray childsArray = data.getJSONArray("new_list");
		// Returns the whole new_list array regardless of either position, matching the child view,
		// which shows every entry.
		return childsArray;
	}

	@Override
	public long getChildId(final int groupPosition, final int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			final boolean isLastChild, View convertView, final ViewGroup parent) {
		JSONArray childsArray = data.getJSONArray("new_list");
		View tempView = null;
		if (convertView != null) {
			tempView = convertView;
		} else {
			// The HomeCategoryViewItem is the child view itself, so the holder's field below
			// points at tempView rather than at a subview.
			tempView = new HomeCategoryViewItem(parentContext, "test");
		}
		childHolder = (ChildViewHolder) tempView.getTag();
		// Images are filled only when a view has no holder yet; because every group's child shows
		// the same list, a recycled view already holds those images while data is unchanged.
		if (childHolder == null) {
			childHolder = new ChildViewHolder();
			childHolder.toolbarGrid = (HomeCategoryViewItem) tempView;

			List<ImageResource> goodsImages = new LinkedList<ImageResource>();
			for (int j = 0; j < childsArray.size(); j++) {
				JSONObject obj = childsArray.getJSONObject(j);
				ImageResource image = new ImageResource();
				image.setNeedBitmap(true);
				image.setOrginUrl(obj.getString("default_image"));
				goodsImages.add(image);
			}

			childHolder.toolbarGrid.fillContent(parentContext, goodsImages);
			tempView.setTag(childHolder);
		}
		return tempView;
	}

	@Override
	public int getGroupCount() {
		// Groups are the elements of new_list, so the group count equals its size.
		return data.getJSONArray("new_list").size();
	}

	@Override
	public Object getGroup(final int groupPosition) {
		return data.getJSONArray("new_list").getJSONObject(groupPosition);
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
		ImageView imageView = (ImageView) tempView
				.findViewById(R.id.category_item_img);
		if (groupHolder == null) {
			groupHolder = new GroupViewHolder();
			groupHolder.imageView = (ImageView) tempView
					.findViewById(R.id.category_item_img);
			groupHolder.cateNameView = (TextView) tempView.findViewById(R.id.category_item_name);
			tempView.setTag(groupHolder);
		}

		JSONArray group = data.getJSONArray("new_list");
		JSONObject child = group.getJSONObject(groupPosition);
		groupHolder.cateNameView.setText(child.getString("goods_name"));
		String imgUrl = child.getString("default_image");
		// Only absolute http URLs start a load; for other values no image request is made.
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

	// 显示商品列表
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

		// As in the category adapter, the clicked view's id becomes the selected id, and the
		// goodslist tab is selected or added with a GoodsListActivity intent.
		Common.PUBLIC_ID = v.getId() + "";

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

	@Override
	public void onGroupExpanded(int groupPosition) {
		super.onGroupExpanded(groupPosition);
	}
}
