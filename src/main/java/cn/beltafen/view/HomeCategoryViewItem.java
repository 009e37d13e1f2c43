/*
 * Builds one collapsible home-page category block: a title bar with the category name, a TPGallery
 * of goods images and a name/price caption. fillContent supplies the images and setGoodsData the
 * matching goods JSON array. The two must line up by position, because selection reads names and
 * prices and clicks read ids from goodsData at the gallery position. Clicking the title toggles
 * the gallery and caption. Clicking an image records the goods and category ids in shared state,
 * then switches the host tab to goods detail.
 */
package cn.beltafen.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import cn.beltafen.R;
import cn.beltafen.activity.GoodsDetailActivity;
import cn.beltafen.activity.JdscActivity;
import cn.beltafen.adapter.GalleryAdapter;
import cn.beltafen.util.Common;
import cn.beltafen.util.domain.ImageResource;

import com.alibaba.fastjson.JSONArray;

import java.util.List;

public class HomeCategoryViewItem extends LinearLayout implements View.OnClickListener,AdapterView.OnItemSelectedListener,AdapterView.OnItemClickListener{
	private Context mContext;
	private View categoryViewItem;
	private RelativeLayout module_title_layout;
	private TextView cateNameTextView;
	private RelativeLayout goodsGallery;
	private RelativeLayout gallery_select;
	private RelativeLayout goods_desc_layout;
	private TPGallery gallery;
	private TextView goods_title;
	private TextView goods_price;
	/**
	 * Starts true and is flipped only by hide and show, which keeps onClick's toggle in step with
	 * what is on screen.
	 */
	private boolean visible = true;
	private String cateName;
	private JSONArray goodsData;
	
	public HomeCategoryViewItem(Context context,String cateName) {
		super(context);
		this.mContext = context;
		this.cateName = cateName;
		initView(context,cateName);
	}
	
	public void initView(Context context,String cateName){
		categoryViewItem = LayoutInflater.from(context).inflate(R.layout.module_item,null);
		module_title_layout = (RelativeLayout)categoryViewItem.findViewById(R.id.module_title_layout);
		cateNameTextView = (TextView)module_title_layout.findViewById(R.id.module_title);
		cateNameTextView.setText(cateName);
		goodsGallery = (RelativeLayout)categoryViewItem.findViewById(R.id.goods_gallery);
		gallery = (TPGallery)goodsGallery.findViewById(R.id.gallery);
		gallery.setOnItemSelectedListener(this);
		gallery.setOnItemClickListener(this);
		// Requests position 2 before any adapter has been attached.
		gallery.setSelection(2);
		
		module_title_layout.setOnClickListener(this);
		gallery_select = (RelativeLayout)categoryViewItem.findViewById(R.id.gallery_select);
		goods_desc_layout = (RelativeLayout)categoryViewItem.findViewById(R.id.goods_desc_layout);
		goods_title = (TextView)goods_desc_layout.findViewById(R.id.goods_title);
		goods_price = (TextView)goods_desc_layout.findViewById(R.id.goods_price);
		addView(categoryViewItem);
	}
	
	/**
	 * 
	 * @param c
	 * @param goodsImages 需要展示的图片信息
	 */
	public void fillContent(Context c,List<ImageResource> goodsImages){
		// Each call builds a new adapter, replacing any earlier one along with its image list.
		GalleryAdapter adapter = new GalleryAdapter(c,goodsImages);
		gallery.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Hides the gallery, selector strip and caption; the title bar stays visible so it can be
	 * clicked to bring them back.
	 */
	private void hide(){
		goodsGallery.setVisibility(View.GONE);
		gallery_select.setVisibility(View.GONE);
		goods_desc_layout.setVisibility(View.GONE);
		visible = false;
	}
	
	private void show(){
		goodsGallery.setVisibility(View.VISIBLE);
		gallery_select.setVisibility(View.VISIBLE);
		goods_desc_layout.setVisibility(View.VISIBLE);
		visible = true;
	}

	public JSONArray getGoodsData() {
		return goodsData;
	}

	public void setGoodsData(JSONArray goodsData) {
		this.goodsData = goodsData;
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// In this class only the title layout registers this view as its click listener, so any
		// other id falls through to default.
		case R.id.module_title_layout:
			if(visible){
				hide();
			}else{
				show();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// goodsData must be set and must hold an entry at this position, since the gallery
		// position is used directly as the array index.
		goods_title.setText(goodsData.getJSONObject(position).getString("goods_name"));
		goods_title.setTextColor(Color.BLACK);
		goods_title.setTextSize(14f);
		float price = goodsData.getJSONObject(position).getFloatValue("price");
		float specailPrice = goodsData.getJSONObject(position).getFloatValue("specials_price");
		// getFloatValue gives 0 for a missing or zero special price. With price 99.0 and
		// specials_price 79.5 the caption reads "￥79.5"; with specials_price absent it reads
		// "￥99.0".
		if(specailPrice!=0.0){
			goods_price.setText("￥"+specailPrice);
		}else{
			goods_price.setText("￥"+price);
		}
		goods_price.setTextColor(Color.RED);
		goods_price.setTextSize(16f);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The goods id goes to the application and cate_id to Common before the tab is switched to
		// (and added, the first time).
		String goods_id = goodsData.getJSONObject(position).getString("goods_id");
		// Like goods_id, this is read at the clicked position, so goodsData must follow the
		// adapter's order.
		String cateId = goodsData.getJSONObject(position).getString("cate_id");
		// Reads the static tab host and application held on JdscActivity, so that activity must
		// have set both before any image is clicked.
		TabHost tabHost = JdscActivity.tabHost;
		JdscActivity.application.setGoodsId(goods_id);
		//记录id
		Common.PUBLIC_ID_SPECIAL = cateId;
		Intent intent = new Intent(mContext, GoodsDetailActivity.class).addFlags(
						Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Switches to the tab tagged "goodsdetail"; the first click adds it.
		tabHost.setCurrentTabByTag("goodsdetail");
		if (!"goodsdetail".equals(tabHost.getCurrentTabTag())) {
			tabHost.addTab(tabHost.newTabSpec("goodsdetail").setIndicator("goodsdetail").setContent(intent));
			tabHost.setCurrentTabByTag("goodsdetail");
		}
	}

}
