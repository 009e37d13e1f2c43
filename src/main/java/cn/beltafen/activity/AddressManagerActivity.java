/*
 * Lists the signed-in user's delivery addresses and opens AddressAddActivity, either empty or with
 * a tapped address. onResume fetches the list on a worker thread each time the screen shows, so
 * the list is refreshed after returning from the add screen, and posts the reply to mHandler as
 * code 2. The handler builds the adapter and a click listener that passes the chosen address on
 * through the application's shared data map.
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
import cn.beltafen.view.AddressViewItem;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.util.HashMap;
import java.util.Map;

/**
 * 收货地址管理
 */
public class AddressManagerActivity extends BaseActivity {
	private TextView title;
	private Button back;
	private ListView listView;
	private ProgressBar progressBar;// 进度条
	private ListViewAdapter adapter;
	private TextView submit_btn;
	/**
	 * Created in onCreate; the worker thread started in onResume posts to it, which works because
	 * onCreate runs first.
	 */
	private Handler mHandler;
	private Activity activity;	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_manager);
		application.getQueueInstance().put(this);
		title = (TextView) this.findViewById(R.id.title_view);
		title.setText("收货地址管理");
		title.setVisibility(View.VISIBLE);
		back = (Button) this.findViewById(R.id.left_btn);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		listView = (ListView) this.findViewById(R.id.listView);
		submit_btn = (TextView) this.findViewById(R.id.submit_btn);
		submit_btn.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				application.setShareData(null);// 确保前面没有数据
				Intent intent = new Intent();
				intent.setClass(AddressManagerActivity.this,
						AddressAddActivity.class);
				startActivity(intent);
			}
		});
		
		progressBar = (ProgressBar) this.findViewById(R.id.progressBar);
		activity = this;
		mHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				// The spinner is hidden on every reply, and an error code of 1 only shows a toast.
				progressBar.setVisibility(View.GONE);
				ResponseInfo resp = ((ResponseInfo) msg.obj);
				if (resp.getErrorcode() == 1) {
					ShowToastUtil
							.showToast(
									activity,
									resourceTree
											.getValue("public_request_exception_tip"));
				} else {
					final String str = resp.getContent();
					// A null body or the literal empty JSON array ends handling before the switch,
					// whatever the message code.
					if (str == null || str.equals("[]")) {
						listView.setAdapter(null);// 列表已空：不再显示旧的地址
						return;
					}
					switch (msg.what) {
					case 2:
						final JSONArray addressArray = JSONArray
								.parseArray(resp.getContent());
						// If Utils.isEmpty rejects the array, the current adapter stays in place.
						if (!Utils.isEmpty(addressArray)) {
							AddressViewItem item = new AddressViewItem(activity);
							adapter = new ListViewAdapter(addressArray, item,		
									activity);         
							listView.setAdapter(adapter);
							listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {						
								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int index, long id) {
									// The tapped address object is turned back into a JSON string
									// and stored under backStr, a key that AddressAreaActivity
									// also reads from shared data.
									String backStr = JSON
											.toJSONString(addressArray
													.getJSONObject(index));
									Map<String, Object> shareData = new HashMap<String, Object>();
									shareData.put("backStr", backStr);
								
									application.setShareData(shareData);// 存入将要分享的数据
									Intent intent = new Intent();
									intent.setClass(
											AddressManagerActivity.this,
											AddressAddActivity.class);
									startActivity(intent);
								}
							});
						}
						break;				
					default:
						break;
					}
				}
			};
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
	
		new Thread(new Runnable() {	
			@Override
			public void run() {
				// The user id comes from the UserInfo singleton at request time and is appended to
				// the query string as is.
				ResponseInfo resp = Tools
						.commongetConnetion(
								"http://shop.example/mobile/index.php?app=mobile&act=get_address_list&user_id="
										+ UserInfo.getInstance().getUserId());
				Message msg = Message.obtain();
				msg.obj = resp;
				msg.what = 2;
				mHandler.sendMessage(msg);
				Thread.currentThread().interrupt();		
			}
		}).start();

	}
}
