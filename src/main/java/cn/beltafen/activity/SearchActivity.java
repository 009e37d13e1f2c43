/*
 * Searches goods by keyword. The search button trims and URL-encodes the text, then fetches
 * search_goods results on a new thread. The main-thread Handler receives them as what 5 and either
 * fills a list of GoodsListViewItem2 rows or reports that nothing matched. Tapping a row stores
 * the row view's id as the current goods id in the application and opens the detail screen with
 * FromGoodsList false.
 */
package cn.beltafen.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.beltafen.R;
import cn.beltafen.adapter.ListViewAdapter;
import cn.beltafen.util.ShowToastUtil;
import cn.beltafen.util.Tools;
import cn.beltafen.util.Utils;
import cn.beltafen.util.domain.ResponseInfo;
import cn.beltafen.view.GoodsListViewItem2;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 商品搜索
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener {

	private Activity activity;
	private EditText keywordView;
	private ListView listView;
	private ProgressBar progressBar;
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_activity);
		activity = this;
		TextView title = (TextView) findViewById(R.id.title_view);
		title.setText("商品搜索");
		title.setVisibility(View.VISIBLE);
		Button back = (Button) findViewById(R.id.left_btn);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		keywordView = (EditText) findViewById(R.id.search_content_et);
		findViewById(R.id.search_btn).setOnClickListener(this);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		listView = (ListView) findViewById(R.id.search_result_list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row's id is the goods id that the row's updateView set, because
				// ListViewAdapter builds each row that way. It is turned into a string for
				// setGoodsId.
				application.setGoodsId(view.getId() + "");
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putBoolean("FromGoodsList", false);
				intent.putExtras(bundle);
				intent.setClass(activity, GoodsDetailActivity.class);
				startActivity(intent);
			}
		});

		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Any reply ends the loading state before its content is checked.
				progressBar.setVisibility(View.GONE);
				switch (msg.what) {
				case 5:
					ResponseInfo resp = (ResponseInfo) msg.obj;
					if (resp.getErrorcode() != 200) {
						ShowToastUtil.showToast(activity, resourceTree.getValue("public_request_exception_tip"));
						break;
					}
					String str = resp.getContent();
					JSONArray goodsList = JSON.parseArray(str);
					if (Utils.isEmpty(goodsList)) {
						// Clearing the adapter removes the previous search's results when the new
						// search finds nothing.
						listView.setAdapter(null);
						ShowToastUtil.showToast(activity, "没有找到相关商品");
					} else {
						listView.setAdapter(new ListViewAdapter(goodsList, new GoodsListViewItem2(activity), activity));
					}
					break;
				}
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.search_btn:
			// Trimming means input made only of spaces counts as empty and is rejected.
			String keyword = keywordView.getText().toString().trim();
			if (keyword.length() == 0) {
				ShowToastUtil.showToast(activity, "请输入搜索关键字");
				return;
			}
			try {
				// Encoding keeps spaces and symbols from breaking the query string: "red shoe"
				// becomes "red+shoe" and "a&b" becomes "a%26b".
				keyword = URLEncoder.encode(keyword, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				// Java always supports UTF-8, so this silent return is not reached in practice.
				return;
			}
			// Declared final so the worker thread below can read it.
			final String url = "http://shop.example/mobile/index.php?app=mobile&act=search_goods&keyword=" + keyword;
			progressBar.setVisibility(View.VISIBLE);
			new Thread() {
				@Override
				public void run() {
					ResponseInfo resp = Tools.commongetConnetion(url);
					Message msg = Message.obtain();
					msg.what = 5;
					msg.obj = resp;
					mHandler.sendMessage(msg);
				}
			}.start();
			break;
		}
	}
}
