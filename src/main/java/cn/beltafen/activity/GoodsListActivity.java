/*
 * Shows a category's goods in a list that can be sorted three ways (default, sales, price), each
 * with its own accumulated JSONArray and page counter, so returning to an order that is already
 * loaded reuses its rows without a request. onResume resets all three orders and requests the
 * first default page, and a sort button requests a first page only when that order's list is
 * empty. Stopping a scroll on the last row requests the next page for the current order. Both HTTP
 * callbacks pass the raw JSON text to the main-thread handler with what 1 (first page) or 22 (next
 * page); the handler appends the rows to the current order's list and, for a first page, builds a
 * new adapter.
 */
package cn.beltafen.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.beltafen.R;
import cn.beltafen.adapter.ListViewAdapter;
import cn.beltafen.util.Common;
import cn.beltafen.util.ShowToastUtil;
import cn.beltafen.util.Utils;
import cn.beltafen.view.GoodsListViewItem2;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 商品列表
 */
public class GoodsListActivity extends BaseActivity implements OnClickListener,
		OnScrollListener {
	private Button back;
	private TextView titleText;
	private ListView listView;
	private ListViewAdapter adapter;
	private FinalHttp http;
	private Activity activity;
	private ProgressBar progressBar;
	private String cate_id, store_id;
	private Handler mHandler;
	/**
	 * Recomputed on every onScroll call and read when scrolling goes idle.
	 */
	private int lastItem = 0; // ListView当前最后可见项的位置
	/**
	 * Set to true by onScroll once the final row is visible.
	 */
	private boolean isBottom = false;
	private int lastGoodsId = 0;
	/**
	 * Which of these lists receives a response is decided by currentOption when the handler runs,
	 * not when the request was sent.
	 */
	private JSONArray goodsList, salesList, priceList; // 分页顺序加载的商品列表
														// (按照不同排序顺序 初始化为空数组)
	private Button defaultBtn, salesBtn, priceBtn;
	/**
	 * Each counter is pre-incremented by its next-page request, so the first such request asks for
	 * page 2.
	 */
	private int defaultPage = 1, salesPage = 1, pricePage = 1; // 不同排序顺序时候加载页数
																// 初始为1
	private int currentOption = 0; // 当前选项 0：默认 1：销量 2：价格

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cate_list);
		activity = this;
		application.getQueueInstance().put(this);
		listView = (ListView) findViewById(R.id.listView);
		listView.setOnScrollListener(this);
		listView.setFadingEdgeLength(0);
		defaultBtn = (Button) findViewById(R.id.defaultBtn);
		salesBtn = (Button) findViewById(R.id.salesBtn);
		priceBtn = (Button) findViewById(R.id.priceBtn);
		defaultBtn.setOnClickListener(this);
		salesBtn.setOnClickListener(this);
		priceBtn.setOnClickListener(this);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		titleText = (TextView) findViewById(R.id.title_view);
		titleText.setText(resourceTree.getValue("goods_list_title"));
		back = (Button) findViewById(R.id.left_btn);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		// Created in onCreate on the main thread, so handleMessage runs there and may touch views.
		mHandler = new HandlerExtension();
		goodsList = new JSONArray();
		salesList = new JSONArray();
		priceList = new JSONArray();
		http = new FinalHttp();
	}

	// 排序按照默认时 加载更多
	public void MoreDefaultList(JSONArray goodsListJson) {
		if (goodsListJson != null) {
			if (goodsListJson == null || goodsListJson.size() == 0) {
				ShowToastUtil.showToast(activity, "已全部加载完成");
				return;
			}
			for (int i = 0; i < goodsListJson.size(); i++) {
				goodsList.add(goodsListJson.get(i));
			}
			adapter.setList(goodsList);
			adapter.notifyDataSetChanged();
		}
	}

	// 排序按照销量时 加载更多
	public void MoreSalesList(JSONArray goodsListJson) {
		if (goodsListJson != null) {
			if (goodsListJson == null || goodsListJson.size() == 0) {
				ShowToastUtil.showToast(activity, "已全部加载完成");
				return;
			}
			for (int i = 0; i < goodsListJson.size(); i++) {
				salesList.add(goodsListJson.get(i));
			}
			adapter.setList(salesList);
			adapter.notifyDataSetChanged();
		}
	}

	// 排序按照价格时 加载更多
	public void MorePriceList(JSONArray goodsListJson) {
		if (goodsListJson != null) {
			if (goodsListJson == null || goodsListJson.size() == 0) {
				ShowToastUtil.showToast(activity, "已全部加载完成");
				return;
			}
			for (int i = 0; i < goodsListJson.size(); i++) {
				priceList.add(goodsListJson.get(i));
			}
			adapter.setList(priceList);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every resume starts over at the default order with all page counters back at 1 and the
		// orders' loaded lists emptied, then reloads the first page.
		progressBar.setVisibility(View.VISIBLE);
		cate_id = Common.PUBLIC_ID; // public ID
		defaultPage = 1;
		salesPage = 1;
		pricePage = 1;
		currentOption = 0;
		// The adapter is null until the first page arrives, so the first resume skips this step;
		// later resumes empty the adapter's own array in place.
		if (!Utils.isEmpty(adapter)) {
			JSONArray array = adapter.getList();
			array.clear();
			adapter.setList(array);
		}
		goodsList.clear();
		salesList.clear();
		priceList.clear();
		GetDefaultList(); // init information
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		// Each sort button highlights itself and sets currentOption before any request, so the
		// response is appended to that order's list. For example, the first tap on sales finds
		// salesList empty and fetches it; a later tap on default with 20 goods already in
		// goodsList shows those rows at once.
		switch (v.getId()) {
		case R.id.defaultBtn:
			defaultBtn.setBackgroundResource(R.drawable.goodslist_press);
			salesBtn.setBackgroundResource(R.drawable.goodslist_btn);
			priceBtn.setBackgroundResource(R.drawable.goodslist_btn);
			currentOption = 0;
			if (goodsList == null || goodsList.size() == 0) {
				progressBar.setVisibility(View.VISIBLE);
				ClearAdapter();
				GetDefaultList();
			} else {
				adapter.setList(goodsList);
				adapter.notifyDataSetChanged(); // 已经加载过了
			}
			listView.smoothScrollToPosition(0); // 平滑移动到第一个记录
			break;
		case R.id.salesBtn:
			defaultBtn.setBackgroundResource(R.drawable.goodslist_btn);
			salesBtn.setBackgroundResource(R.drawable.goodslist_press);
			priceBtn.setBackgroundResource(R.drawable.goodslist_btn);
			currentOption = 1;
			if (salesList == null || salesList.size() == 0) {
				progressBar.setVisibility(View.VISIBLE);
				ClearAdapter();
				GetSalesList();
			} else {
				adapter.setList(salesList);
				adapter.notifyDataSetChanged(); // 已经加载过了
			}
			listView.smoothScrollToPosition(0); // 平滑移动到第一个记录
			break;
		case R.id.priceBtn:
			defaultBtn.setBackgroundResource(R.drawable.goodslist_btn);
			salesBtn.setBackgroundResource(R.drawable.goodslist_btn);
			priceBtn.setBackgroundResource(R.drawable.goodslist_press);
			currentOption = 2;
			if (priceList == null || priceList.size() == 0) {
				progressBar.setVisibility(View.VISIBLE);
				ClearAdapter();
				GetPriceList();
			} else {
				adapter.setList(priceList);
				adapter.notifyDataSetChanged(); // 已经加载过了
			}
			listView.smoothScrollToPosition(0); // 平滑移动到第一个记录
			break;
		case R.id.left_btn:
			finish();
			break;
		}
	}

	/**
	 * Gives the adapter an empty array (the orders' loaded lists stay as they are), so the old rows
	 * vanish while the next request runs. Does nothing before an adapter exists.
	 */
	public void ClearAdapter() {
		if (!Utils.isEmpty(adapter)) {
			JSONArray array = new JSONArray();
			adapter.setList(array);
			adapter.notifyDataSetChanged();
		}
	}

	// 排序方式：默认
	public void GetDefaultList() {
		// First-page requests carry no page parameter, and the order is chosen by type and order:
		// default is type=0, sales is type=2&order=2, price is type=1&order=1.
		String defaultURL = "http://shop.example/mobile/index.php?app=mobile&act=get_goods_list2&cate_id="
				+ cate_id + "&type=0";
		http.get(defaultURL, new GetCategoryListAjaxCallBack());
	}

	// 排序方式：销量
	public void GetSalesList() {
		String defaultURL = "http://shop.example/mobile/index.php?app=mobile&act=get_goods_list2&cate_id="
				+ cate_id + "&type=2&order=2";
		http.get(defaultURL, new GetCategoryListAjaxCallBack());
	}

	// 排序方式：价格
	public void GetPriceList() {
		String defaultURL = "http://shop.example/mobile/index.php?app=mobile&act=get_goods_list2&cate_id="
				+ cate_id + "&type=1&order=1";
		http.get(defaultURL, new GetCategoryListAjaxCallBack());
	}

	// 默认顺序时加载更多
	public void GetDefaultMoreList() {
		// The counter is pre-incremented, so starting from 1 the URL asks for page 2 and the
		// counter stays at 2.
		String defaultURL = "http://shop.example/mobile/index.php?app=mobile&act=get_goods_list2&cate_id="
				+ cate_id + "&type=0&page=" + (++defaultPage);
		http.get(defaultURL, new GetMoreListAjaxCallBack());
	}

	// 销量顺序时加载更多
	public void GetSalesMoreList() {
		String defaultURL = "http://shop.example/mobile/index.php?app=mobile&act=get_goods_list2&cate_id="
				+ cate_id + "&type=2&order=2&page=" + (++salesPage);
		http.get(defaultURL, new GetMoreListAjaxCallBack());
	}

	// 价格顺序时加载更多
	public void GetPriceMoreList() {
		String defaultURL = "http://shop.example/mobile/index.php?app=mobile&act=get_goods_list2&cate_id="
				+ cate_id + "&type=1&order=1&page=" + (++pricePage);
		http.get(defaultURL, new GetMoreListAjaxCallBack());
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Index of the last visible row: with firstVisibleItem 15 and 6 rows visible, lastItem is
		// 20.
		lastItem = firstVisibleItem + visibleItemCount - 1;
		// With those numbers and 21 rows in total, 15 + 6 == 21, so the final row is on screen.
		if(firstVisibleItem + visibleItemCount == totalItemCount)
           isBottom = true;
	}

	@Override
	public void onScrollStateChanged(AbsListView v, int scrollState) {
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE:
			// A next page is requested only when scrolling comes to rest with the last visible
			// index equal to the adapter count minus one; the request follows the current sort
			// order.
			if (lastItem == v.getCount() - 1 && isBottom) {
				if (currentOption == 0)
					GetDefaultMoreList();
				else if (currentOption == 1)
					GetSalesMoreList();
				else
					GetPriceMoreList();
			}
		}
	}

	// 获取category list ajax回调
	class GetCategoryListAjaxCallBack extends AjaxCallBack<String> {

		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onSuccess(String result) {
			super.onSuccess(result);
			// Handing the result to the handler gives the main thread the list update, and what =
			// 1 marks it as a first page.
			Message msg = Message.obtain();
			msg.what = 1;
			msg.obj = result;
			mHandler.sendMessage(msg);
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			// Shows the request-error toast and hides the spinner; the lists and the adapter are
			// left unchanged.
			ShowToastUtil.showToast(activity,resourceTree.getValue("public_request_exception_tip"));
			progressBar.setVisibility(View.GONE);
		}
	}

	// 加载更多商品列表
	class GetMoreListAjaxCallBack extends AjaxCallBack<String> {

		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onSuccess(String result) {
			super.onSuccess(result);
			Message msg = Message.obtain();
			// what = 22 sends the result to the next-page branch of the handler.
			msg.what = 22;
			msg.obj = result;
			mHandler.sendMessage(msg);
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			// Same handling as a failed first-page request: a toast, and the spinner is hidden.
			ShowToastUtil.showToast(activity,resourceTree.getValue("public_request_exception_tip"));
			progressBar.setVisibility(View.GONE);
		}
	}

	class HandlerExtension extends Handler {
		@Override
		public void handleMessage(android.os.Message msg) {
			// The spinner is hidden for both message kinds before the JSON text is parsed.
			progressBar.setVisibility(View.GONE);
			String result = (String) msg.obj;
			JSONArray goodsListJson = JSON
					.parseArray(result);
			switch (msg.what) {
			case 1: // 初始化页面或者切换了排序选项
				// An empty first page leaves the order's list empty, so the next tap on that sort
				// button requests it again.
				if (goodsListJson.size() == 0) {
					ShowToastUtil.showToast(activity,"该分类下暂无商品");
					return;
				}
				// 根据不同的排序选项(默认=0 销量=1 价格=2)为goodsList填值
				if (currentOption == 0) {
					for (int i = 0; i < goodsListJson.size(); i++)
						goodsList.add(goodsListJson.get(i));
				} else if (currentOption == 1) {
					for (int i = 0; i < goodsListJson.size(); i++)
						salesList.add(goodsListJson.get(i));
				} else {
					for (int i = 0; i < goodsListJson.size(); i++)
						priceList.add(goodsListJson.get(i));
				}
				// The adapter gets the page array just parsed, while the order list holds the same
				// elements, appended one by one above.
				GoodsListViewItem2 item = new GoodsListViewItem2(activity);
				adapter = new ListViewAdapter(goodsListJson, item, activity);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The tapped row's view id is stored as the goods id. The detail screen is
						// then opened with FromGoodsList set to true, and this activity finishes.
						application.setGoodsId(view.getId() + "");
						Intent i = new Intent();
						Bundle bundle = new Bundle();
						bundle.putBoolean("FromGoodsList", true);
						i.putExtras(bundle);
						i.setClass(GoodsListActivity.this,
								GoodsDetailActivity.class);
						startActivity(i);
						finish();
					}
				});
				break;
			case 22: // 加载更多情况讨论
				// A next page goes to the merge method of the order selected when the response
				// arrives.
				if (currentOption == 0)
					MoreDefaultList(goodsListJson);
				else if (currentOption == 1) {
					MoreSalesList(goodsListJson);
				} else {
					MorePriceList(goodsListJson);
				}
				break;
			}
		};
	};
}
