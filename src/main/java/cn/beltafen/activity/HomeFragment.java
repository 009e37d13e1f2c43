/*
 * Home screen activity that, on every resume, requests the store setting, category list, ads and
 * index recommendations with FinalHttp, then fills an ad gallery and three grids from the replies.
 * Each success callback posts the raw JSON string to MyHandler with a code in what: 1 for
 * categories, 9 for recommendations, 10 for ads, 11 for the setting. The handler parses the "data"
 * member and passes it to the matching display method. Item clicks read a goods or category id
 * from the clicked view's id and open a detail or list screen. The progress bar is shown on resume
 * and hidden when ads or recommendations are shown, or when any request fails.
 */
package cn.beltafen.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.beltafen.R;
import cn.beltafen.adapter.GridViewAdapter;
import cn.beltafen.adapter.GridViewAdapter2;
import cn.beltafen.domain.StoreSetting;
import cn.beltafen.util.Common;
import cn.beltafen.util.Constants2;
import cn.beltafen.util.ShowToastUtil;
import cn.beltafen.util.Tools;
import cn.beltafen.view.RecommendViewItem;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.trendpower.advertiseview.TPGalleryAdapter;
import com.trendpower.advertiseview.TPGalleryView;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class HomeFragment extends BaseActivity implements View.OnClickListener{

	private TPGalleryView advertiseView;
	private GridView productRecommendView;
	private GridView productHotView;
	private Context mContext;
	private FinalBitmap fb;
	private ImageView searchBtn;
	private GridView gridView;
	private StoreSetting setting;
	private FinalDb db;
	private FinalHttp http;
	private TextView searchImage;
	private ProgressBar progressBar;
	private ListView goodListView;
	/**
	 * Raised by one in the category, ad and recommendation success callbacks; starts at zero when
	 * the activity is created and is not reset on resume.
	 */
	private int progress_flag = 0;
	/**
	 * Every AjaxCallBack posts to this handler, so it must be set before initData issues any
	 * request.
	 */
	private Handler mHandler;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.home_layout);
		initView();
		// Created with no looper argument in onCreate, so it binds to the main thread's looper and
		// handleMessage can touch views.
		mHandler = new MyHandler();
		// The device id is stored under "deviceID" in the private "TrendPushService" preferences,
		// and commit writes it synchronously, before MsgReceiveService is started below.
		String mDeviceID = Tools.getLocalDeviceId(getApplicationContext());
		SharedPreferences sp = getSharedPreferences("TrendPushService", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("deviceID", mDeviceID);
		editor.commit(); 
		MsgReceiveService.actionStart(application.getBaseActivity());
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Shown again on each resume because initData re-requests everything; any display or
		// failure path below may hide it.
		progressBar.setVisibility(View.VISIBLE);
		initData(mContext);
	}
	
	@Override
	public void onPause(){
		super.onPause();
	}
	
	private void initView(){
		searchBtn = (ImageView) findViewById(R.id.home_search);
		searchBtn.setOnClickListener(this);
		advertiseView = (TPGalleryView) findViewById(R.id.advertiseview);
		gridView = (GridView) findViewById(R.id.gridView);
		productRecommendView = (GridView) findViewById(R.id.product_recommend_gridview);
		productHotView = (GridView) findViewById(R.id.product_hot_gridview);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
	}
	
	/**
	 * Sends four GETs back to back without waiting for each other, so their replies can be handled
	 * in any order and each reply fills only its own views.
	 */
	private void initData(Context mContext){
		db = FinalDb.create(mContext);
		fb = FinalBitmap.create(mContext);
		// The image_loading drawable is what FinalBitmap shows when an image fails to load.
		fb.configLoadfailImage(R.drawable.image_loading);
		// A fresh StoreSetting on each resume, filled by SettingAjaxCallBack.onSuccess.
		setting = new StoreSetting();
		http = new FinalHttp();
		String settingUrl = Tools.genUrl(Constants2.APP.SETTING, Constants2.Action.GET_STORE_SETTING);
		http.get(settingUrl, new SettingAjaxCallBack());
		String cateUrl = Tools.genUrl(Constants2.APP.HOME, Constants2.Action.GET_CATEGORY_LIST);
		http.get(cateUrl, new GetCateListAjaxCallBack());
		String adsUrl = Tools.genUrl(Constants2.APP.HOME, Constants2.Action.GET_STORE_ADS);
		http.get(adsUrl, new GetAdAjaxCallBack());
		String recommendUrl = Tools.genUrl(Constants2.APP.HOME, Constants2.Action.INDEX);
		http.get(recommendUrl, new GetRecommendAjaxCallBack());
	}

	//展示广告
		private void displayAds(final JSONArray data){
			//显示广告
			int numPoints = 0;
			// Keeps only ads whose "status" string is "1": statuses "1","0","1" give two entries
			// and an indicator count of 2.
			JSONArray activedData = new JSONArray();
			for(int i=0; i<data.size(); i++){
				JSONObject jsonArray = data.getJSONObject(i);
				if(jsonArray.getString("status").equals("1")){
					activedData.add(jsonArray);
					numPoints++;
				}
			}
			Gallery mGallery = advertiseView.getGallery();
			mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The clicked view's id is used as the goods id, so the gallery's item views
					// must carry the goods id as their view id.
					int goodsId = view.getId();
					application.setGoodsId(goodsId+"");
					Intent myIntent = new Intent();
					Bundle mBunble = new Bundle();
					// FromGoodsList false tells GoodsDetailActivity the goods was opened from the
					// home screen rather than a goods list.
					mBunble.putBoolean("FromGoodsList", false);
					myIntent.putExtras(mBunble);
					myIntent.setClass(HomeFragment.this, GoodsDetailActivity.class);
					HomeFragment.this.startActivity(myIntent);
				}
			});
			TPGalleryAdapter adapter = new TPGalleryAdapter(this);
			//设置广告索引
			adapter.setRes(activedData);
			// The indicator count is the number of kept ads, so it matches the data given to the
			// adapter.
			advertiseView.getIndicator().setCount(numPoints);
			mGallery.setAdapter(adapter);
			// Ads arriving hide the progress bar even if the recommendation reply is still
			// pending.
			progressBar.setVisibility(View.GONE);
		}
		
		private void displayCategory(final JSONArray data){
			GridViewAdapter2 adpter = new GridViewAdapter2(mContext);
			adpter.setData(data);
			gridView.setAdapter(adpter);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The category id comes from the view id and is handed over through the static
					// Common.PUBLIC_ID, not through the intent, so it must be set before
					// GoodsListActivity starts.
					int cateId = view.getId();
					Common.PUBLIC_ID = cateId+"";
					Intent myIntent = new Intent();
					myIntent.setClass(HomeFragment.this, GoodsListActivity.class);
					HomeFragment.this.startActivity(myIntent);
				}
			});
		}
		
		/**
		 * Expects the index "data" object to hold "new_list" and "hot_list" arrays; both adapters
		 * share the same RecommendViewItem.
		 */
		private void displayRecommendProduct(final JSONObject data){
			RecommendViewItem viewItem = new RecommendViewItem(mContext);
			GridViewAdapter adpter = new GridViewAdapter(data.getJSONArray("new_list"),viewItem,mContext);
			GridViewAdapter adpter2 = new GridViewAdapter(data.getJSONArray("hot_list"),viewItem,mContext);
			productRecommendView.setAdapter(adpter);
			productHotView.setAdapter(adpter2);
			
			
			// The new-list and hot-list grids both open GoodsDetailActivity with the clicked
			// view's id as the goods id.
			productRecommendView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					int cateId = view.getId();
					application.setGoodsId(cateId+"");
					Intent myIntent = new Intent();
					Bundle mBunble = new Bundle();
					mBunble.putBoolean("FromGoodsList", false);
					myIntent.putExtras(mBunble);
					myIntent.setClass(HomeFragment.this, GoodsDetailActivity.class);
					HomeFragment.this.startActivity(myIntent);
				}
			});
			
			productHotView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					int cateId = view.getId();
					application.setGoodsId(cateId+"");
					Intent myIntent = new Intent();
					Bundle mBunble = new Bundle();
					mBunble.putBoolean("FromGoodsList", false);
					myIntent.putExtras(mBunble);
					myIntent.setClass(HomeFragment.this, GoodsDetailActivity.class);
					HomeFragment.this.startActivity(myIntent);
				}
			});
			
		}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id){
			case R.id.home_search:
				Intent myIntent = new Intent();
				myIntent.setClass(HomeFragment.this, SearchActivity.class);
				HomeFragment.this.startActivity(myIntent);
				break;
			default:
				break;
		}
	}
	
	/**
	 * Stores the store setting locally; its onStart posts code 100, which MyHandler handles only
	 * in its default branch.
	 */
	class SettingAjaxCallBack extends AjaxCallBack<String> {
        @Override
        public void onStart() {
            super.onStart();  //这里可以显示一个等待提示，防止用户操作（loading）
            Message msg = Message.obtain();
			msg.what=100;
			mHandler.sendMessage(msg);
        }

        @Override
        public void onSuccess(String t) {
            super.onSuccess(t);
            // Copies store_name, store_notice, ads_on and push_service_on from the "data" object,
            // deletes the entity through FinalDb and then saves it again.
            JSONObject data = JSONObject.parseObject(t);
            JSONObject settingObject = data.getJSONObject("data");
            setting.setStore_name(settingObject.getString("store_name"));
            setting.setStore_notice(settingObject.getString("store_notice"));
            setting.setAds_on(settingObject.getInteger("ads_on"));
            setting.setPush_service_on(settingObject.getInteger("push_service_on"));
            db.delete(setting);
		    db.save(setting);
		    Message msg = Message.obtain();
            // Code 11 reaches an empty case in MyHandler, so the setting reply changes no views.
            msg.what=11;
            msg.obj = t;
			mHandler.sendMessage(msg);
        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            super.onFailure(t, errorNo, strMsg);  
            // Every callback class fails the same way, with a "server busy" toast and the progress
            // bar hidden, even if other requests are still running.
            ShowToastUtil.showToast(HomeFragment.this, "服务器繁忙");
            progressBar.setVisibility(View.GONE);
        }
	}
	
	/**
	 * Passes the category reply on unparsed; MyHandler does the parsing and calls displayCategory.
	 */
	class GetCateListAjaxCallBack extends AjaxCallBack<String> {
        @Override
        public void onStart() {
            super.onStart();  //这里可以显示一个等待提示，防止用户操作（loading）
        }

        @Override
        public void onSuccess(String t) {
            super.onSuccess(t);
            Message msg = Message.obtain();
			msg.what=1;
            msg.obj = t;
			mHandler.sendMessage(msg);
            progress_flag++;
        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            super.onFailure(t, errorNo, strMsg);  
            ShowToastUtil.showToast(HomeFragment.this, "服务器繁忙");
            progressBar.setVisibility(View.GONE);
        }
	}
	
	/**
	 * Passes the ads reply to MyHandler as code 10 for displayAds.
	 */
	class GetAdAjaxCallBack extends AjaxCallBack<String> {
        @Override
        public void onStart() {
            super.onStart();  //这里可以显示一个等待提示，防止用户操作（loading）
        }

        @Override
        public void onSuccess(String t) {
            super.onSuccess(t);
            Message msg = Message.obtain();
			msg.what=10;
            msg.obj = t;
			mHandler.sendMessage(msg);
            progress_flag++;
        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            super.onFailure(t, errorNo, strMsg);  
            ShowToastUtil.showToast(HomeFragment.this, "服务器繁忙");
            progressBar.setVisibility(View.GONE);
        }
	}
	
	/**
	 * Passes the index reply to MyHandler as code 9, which also hides the progress bar.
	 */
	class GetRecommendAjaxCallBack extends AjaxCallBack<String> {
        @Override
        public void onStart() {
            super.onStart();  //这里可以显示一个等待提示，防止用户操作（loading）
        }

        @Override
        public void onSuccess(String t) {
            super.onSuccess(t);
            Message msg = Message.obtain();
			msg.what=9;
            msg.obj = t;
			mHandler.sendMessage(msg);
            progress_flag++;
        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            super.onFailure(t, errorNo, strMsg);  
            ShowToastUtil.showToast(HomeFragment.this, "服务器繁忙");
            progressBar.setVisibility(View.GONE);
        }
	}
	
	/**
	 * Dispatches on msg.what: code 1 parses categories, code 9 parses recommendations, code 10
	 * parses ads, and code 11 and any other code do nothing.
	 */
	class MyHandler extends Handler{
        @Override  
        public void handleMessage(Message msg) {  
            super.handleMessage(msg);  
            int tag = msg.what;
            switch(tag){
            	case 1:
			         String cateStr = (String) msg.obj;
			         // Logs the raw category reply under the "TAG" tag before parsing.
			         Log.i("TAG", "cateStr--->"+cateStr);
			         JSONObject cateObject = JSON.parseObject(cateStr);
		        	 JSONArray cateList = cateObject.getJSONArray("data");
		        	 displayCategory(cateList);
            		break;
            	case 9:
            		// The progress bar is hidden before the recommendation JSON is parsed.
            		progressBar.setVisibility(View.GONE);
            		 String goodsListStr = (String) msg.obj;
		        	 JSONObject goodsListJsonObject = JSON.parseObject(goodsListStr);
		        	 JSONObject mainData = goodsListJsonObject.getJSONObject("data");
		        	 displayRecommendProduct(mainData);
            		break;
            	case 10:
		        	 String adsStr = (String) msg.obj;
		        	 JSONObject jsonObject = JSON.parseObject(adsStr);
		        	 JSONArray data = jsonObject.getJSONArray("data");
		        	 displayAds(data);
            		break;
            	case 11:
            		break;
            	default:
            		break;
            }
		}
	}

}
