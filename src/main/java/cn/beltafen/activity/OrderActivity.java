/*
 * Lists the logged-in user's orders. Each onResume shows the progress bar and fetches the order
 * list for UserInfo's user id on a new thread. The result comes back to a main-thread Handler as
 * what 3, which hides the progress bar. It then shows a toast on failure, fills the list with
 * OrderItemView rows, or shows the empty tip.
 */
package cn.beltafen.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.beltafen.R;
import cn.beltafen.adapter.ListViewAdapter;
import cn.beltafen.util.ShowToastUtil;
import cn.beltafen.util.Tools;
import cn.beltafen.util.Utils;
import cn.beltafen.util.domain.ResponseInfo;
import cn.beltafen.util.domain.UserInfo;
import cn.beltafen.view.OrderItemView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

/**
 * 我的订单
 */
public class OrderActivity extends BaseActivity {

	/**
	 * Kept so the Handler and the row views can use the activity from inside anonymous classes,
	 * where this would mean the inner object.
	 */
	private Activity activity;
	private ListView listView;
	private ProgressBar progressBar;
	private TextView noOrderTip;
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order);
		activity = this;
		TextView title = (TextView) findViewById(R.id.title_view);
		title.setText("我的订单");
		title.setVisibility(View.VISIBLE);
		Button back = (Button) findViewById(R.id.left_btn);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView = (ListView) findViewById(R.id.orderList);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		noOrderTip = (TextView) findViewById(R.id.orderNull);

		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Hidden before the switch, so every reply, success or failure, ends the loading
				// state.
				progressBar.setVisibility(View.GONE);
				switch (msg.what) {
				case 3:
					ResponseInfo resp = (ResponseInfo) msg.obj;
					// Any code other than 200, including 1 from a failed connection, leaves the
					// previous list in place and only shows a toast.
					if (resp.getErrorcode() != 200) {
						ShowToastUtil.showToast(activity, resourceTree.getValue("public_request_exception_tip"));
						break;
					}
					String str = resp.getContent();
					JSONArray orderList = JSON.parseArray(str);
					if (Utils.isEmpty(orderList)) {
						noOrderTip.setVisibility(View.VISIBLE);
						// Clearing the adapter makes sure rows from an earlier onResume do not
						// remain next to the empty tip.
						listView.setAdapter(null);
					} else {
						noOrderTip.setVisibility(View.GONE);
						listView.setAdapter(new ListViewAdapter(orderList, new OrderItemView(activity), activity));
					}
					break;
				}
			}
		};
	}

	@Override
	protected void onResume() {
		// Runs on every return to the screen, so the orders are fetched again after visiting
		// another page.
		super.onResume();
		progressBar.setVisibility(View.VISIBLE);
		new Thread() {
			@Override
			public void run() {
				ResponseInfo resp = Tools.commongetConnetion(
						"http://shop.example/mobile/index.php?app=mobile&act=get_order_list&user_id="
								+ UserInfo.getInstance().getUserId());
				Message msg = Message.obtain();
				msg.what = 3;
				msg.obj = resp;
				mHandler.sendMessage(msg);
			}
		}.start();
	}
}
