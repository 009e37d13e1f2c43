/*
 * Shows a drill-down category browser. On creation it requests the top-level category list, and
 * each row tap requests the children of the tapped row. The FinalHttp callbacks do not touch the
 * views themselves: they post the raw response text to MyHandler with a tag, 1 for the top level
 * and 16 for children. MyHandler parses the text and passes the JSON to initList or initChildList
 * on the UI thread. Every non-empty level is pushed onto categoryLists, the back button pops it to
 * redisplay the previous level through the same adapter, and a tapped category with no children
 * opens GoodsListActivity instead.
 */
package cn.beltafen.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.beltafen.R;
import cn.beltafen.adapter.ExpandListViewAdapter;
import cn.beltafen.adapter.ListViewAdapter;
import cn.beltafen.util.Common;
import cn.beltafen.util.Constants2;
import cn.beltafen.util.ShowToastUtil;
import cn.beltafen.util.Tools;
import cn.beltafen.util.Utils;
import cn.beltafen.view.CategroyViewItem;
import cn.beltafen.view.ScrollLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.util.LinkedList;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class CategoryActivity extends BaseActivity implements View.OnClickListener {

	private TextView titleView;
	private Button back;
	private Context mContext;
	private FinalHttp http;
	private JSONArray data;
	private ScrollLayout scrollLayout;
	private Handler mHandler;
	private ListViewAdapter adapter;
	private ProgressBar progressBar;
	private ListView mainList;
	private ExpandListViewAdapter treeViewAdapter;
	/**
	 * Used as a stack: the last element is the level on screen, and the back button is hidden
	 * whenever only one level remains; it is reset on each onCreate by initView.
	 */
	private static LinkedList<JSONArray> categoryLists; // 用来保存每次进入进来的data，即上一层的数据，以便在点击后退时有上一次的数据展现

	/**
	 * http and mHandler are created before initData fires the request, because the callback posts
	 * to mHandler; initView must run first since the callbacks use progressBar, back and
	 * scrollLayout.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.category_layout);
		initView();
		mHandler = new MyHandler();
		http = new FinalHttp();
		progressBar.setVisibility(View.VISIBLE);
		initData(mContext);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * With ret 200 and a non-empty data array, the new level is pushed, back is shown and the
	 * existing adapter is switched to it. An empty array marks the tapped category as a leaf, so
	 * GoodsListActivity opens instead. This relies on adapter having been built by initList.
	 */
	private void initChildList(JSONObject jsonObj) {
		int status = jsonObj.getIntValue("ret");
		if (status == 200) {
			JSONArray jsonArray = jsonObj.getJSONArray("data");
			if (!Utils.isEmpty(jsonArray)) {
				back.setVisibility(View.VISIBLE);
				categoryLists.add(jsonArray);
				adapter.setList(jsonArray);
				adapter.notifyDataSetChanged();
			}else{
				Intent intent = new Intent();
				intent.setClass(this, GoodsListActivity.class);
				startActivity(intent);
			}
		} else {
			ShowToastUtil.showToast(mContext, resourceTree.getValue("category_request_error_tip"));
		}
	}

	/**
	 * Setup runs only for ret 200 with a non-empty data array; a 200 reply with empty data leaves
	 * the screen unchanged, and any other status only toasts.
	 */
	private void initList(JSONObject jsonObj) {
		int status = jsonObj.getIntValue("ret");
		if (status == 200) {
			JSONArray jsonArray = jsonObj.getJSONArray("data");
			if (!Utils.isEmpty(jsonArray)) {
				CategroyViewItem item = new CategroyViewItem(mContext);
				adapter = new ListViewAdapter(jsonArray, item, mContext);
				categoryLists.add(jsonArray);
				// The MATCH_PARENT values are replaced with scrollLayout's measured pixel size
				// before the list is attached.
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				params.height = scrollLayout.getMeasuredHeight();
				params.width = scrollLayout.getMeasuredWidth();
				mainList.setCacheColorHint(Color.WHITE);
				// 设置选中的状态
				mainList.setSelector(R.layout.category_list_row);
				mainList.setLayoutParams(params);
				mainList.setDivider(new ColorDrawable(getResources().getColor(R.color.gray)));
				mainList.setDividerHeight(1);
				mainList.setAdapter(adapter);
				mainList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
						// The clicked row's view id serves as the category id: it is stored in
						// Common.PUBLIC_ID and appended as parent_id, and the reply returns
						// through MyHandler as tag 16.
						Common.PUBLIC_ID = String.valueOf(view.getId());
						String childURL = Tools.genUrl(Constants2.APP.CATEGORY, Constants2.Action.GET_CATEGORY_LIST);
						childURL += "&parent_id=" + view.getId();
						Log.i("TAG", "childURL-->" + childURL);
						http.get(childURL, new GetChildListAjaxCallBack());
					}
				});
				// Clearing scrollLayout first means mainList can be added again if initList
				// reruns, since a view that already has a parent cannot be added a second time.
				scrollLayout.removeAllViews();
				scrollLayout.addView(mainList);
			}
		} else {
			ShowToastUtil.showToast(mContext, resourceTree.getValue("category_request_error_tip"));
		}
	}

	/**
	 * Back starts hidden because only the top level exists at first; mainList is built in code and
	 * is only put into scrollLayout by initList.
	 */
	private void initView() {
		titleView = (TextView) findViewById(R.id.title_view);
		titleView.setVisibility(View.VISIBLE);
		titleView.setText("分类");
		back = (Button) findViewById(R.id.left_btn);
		back.setVisibility(View.GONE);
		back.setOnClickListener(this);
		scrollLayout = (ScrollLayout) findViewById(R.id.scrollLayout);
		mainList = new ListView(this);
		mainList.setDividerHeight(10);// 设置组件之间的间距
		categoryLists = new LinkedList<JSONArray>();
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
	}

	/**
	 * The top-level request carries no parent_id; its reply reaches MyHandler as tag 1.
	 */
	private void initData(Context mContext) {
		String parentURL = Tools.genUrl(Constants2.APP.CATEGORY, Constants2.Action.GET_CATEGORY_LIST);
		Log.i("TAG", "parentURL--->" + parentURL);
		http.get(parentURL, new GetCategoryListAjaxCallBack());
	}

	/**
	 * Back pops the level on screen and shows the one beneath it. Example: with [top, A, B], a tap
	 * removes B, shows A and keeps the button; a second tap removes A, shows top, and hides the
	 * button because the size is now 1.
	 */
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		case R.id.left_btn:
			if (categoryLists.size() > 0) {
				categoryLists.removeLast();
				JSONArray jsonArray = categoryLists.getLast();
				adapter.setList(jsonArray);
				adapter.notifyDataSetChanged();
				if(categoryLists.size() == 1){
					back.setVisibility(View.GONE);
				}
			}
			break;
		}
	}

	/**
	 * Created in onCreate, so it runs on the UI thread where the view updates are allowed. A null
	 * body or the literal "[]" counts as no data, and a parse failure is reported as a network
	 * problem. Only tag 1 hides the progress bar, since only the first request shows it.
	 */
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int tag = msg.what;
			String str = (String) msg.obj;
			if (str != null && !"[]".equals(str)) {
				JSONObject jsonObj;
				try {
					jsonObj = JSON.parseObject(str);
				} catch (JSONException e) {
					ShowToastUtil.showToast(mContext, "请检查网络连接是否正常");
					return;
				}
				switch (tag) {
				case 1:
					progressBar.setVisibility(View.GONE);
					initList(jsonObj);
					break;
				case 16:
					initChildList(jsonObj);
					break;
				}
			} else {
				ShowToastUtil.showToast(mContext, "没有数据啦");
			}
		}
	}

	/**
	 * On failure MyHandler never runs, so this callback must hide the progress bar itself as well
	 * as toast.
	 */
	class GetCategoryListAjaxCallBack extends AjaxCallBack<String> {

		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onSuccess(String content) {
			super.onSuccess(content);
			Message msg = Message.obtain();
			msg.what = 1;
			msg.obj = content;
			mHandler.sendMessage(msg);
		}

		@Override
		public void onFailure(Throwable throwable, int errorNo, String strMsg) {
			super.onFailure(throwable, errorNo, strMsg);

			ShowToastUtil.showToast(mContext, "服务器忙，请稍候再试");
			progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Child failures only toast, leaving the current level and the categoryLists stack unchanged.
	 */
	class GetChildListAjaxCallBack extends AjaxCallBack<String> {

		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onSuccess(String content) {
			super.onSuccess(content);
			Message msg = Message.obtain();
			msg.what = 16;
			msg.obj = content;
			mHandler.sendMessage(msg);
		}

		@Override
		public void onFailure(Throwable throwable, int errorNo, String strMsg) {
			super.onFailure(throwable, errorNo, strMsg);

			ShowToastUtil.showToast(mContext, "请求失败，请稍候再试");
		}
	}

}
