/*
 * Shows the brand story screen: a title bar with a back button and a WebView that renders HTML
 * fetched from the server. Each onResume starts a worker thread that fetches the company-info JSON
 * and posts it as message 34 to the handler built in onCreate. The handler takes the
 * brand_introduce field of the first array element and loads it into the WebView on the UI thread.
 */
package cn.beltafen.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import cn.beltafen.R;
import cn.beltafen.util.ShowToastUtil;
import cn.beltafen.util.Tools;
import cn.beltafen.util.domain.ResponseInfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * 品牌故事
 * 
 *
 */
public class BrandIntroduceActivity extends BaseActivity implements View.OnClickListener {
	
	private Handler mHandler;
	private TextView back;
	private TextView title;
	private WebView contentView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_info);
		
		 back = (TextView) findViewById(R.id.left_btn);
		 back.setVisibility(View.VISIBLE);
		 back.setOnClickListener(this);
		 
		 title = (TextView) findViewById(R.id.title_view);
		 title.setText("品牌故事");
		 title.setVisibility(View.VISIBLE);
		 
		 contentView =(WebView) findViewById(R.id.webview);
			// 获得此WebView的设置
			WebSettings webSettings = contentView.getSettings();
			// 启用数据库存储
			webSettings.setDatabaseEnabled(true);
			// 启用地理定位
			webSettings.setGeolocationEnabled(true);
			// 启用Cache缓存机制
			webSettings.setAppCacheEnabled(true);
			// 启用javascript脚本支持
			webSettings.setJavaScriptEnabled(true);
			// 禁用多窗口支持
			webSettings.setSupportMultipleWindows(false);
			webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
			webSettings.setAppCacheEnabled(true);
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

			// Created in onCreate on the main thread, so it is bound to the main looper. This lets
			// the worker thread started in onResume hand its result over for the WebView update.
			mHandler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);

					ResponseInfo resp = (ResponseInfo) msg.obj;
					String ret = resp.getContent();
					// A null body or the literal empty array means there is nothing to show, so a
					// toast replaces the parse. Any other body is read as a JSON array whose
					// element 0 carries brand_introduce.
					if (ret != null && !ret.equals("[]")) {
						JSONArray array = JSON.parseArray(ret);
						JSONObject object = array.getJSONObject(0);
						String webContent = object.getString("brand_introduce");		

						switch (msg.what) {
						case 34:
							// With a null base URL and null history URL, the HTML string itself is
							// rendered as UTF-8 text/html.
							contentView.loadDataWithBaseURL(null, webContent, "text/html", "utf-8", null);
							
							break;

						default:
							break;
						}
					} else {
						ShowToastUtil.showToast(BrandIntroduceActivity.this, "暂时还没有消息");
					}

				}
			};
	}

	protected void onResume() {
		super.onResume();
		Thread thread = new Thread() {

			@Override
			public void run() {
				String url = "http://api.shopfront.example/mobile/index.php?app=mobile&act=get_company_info&flag=2";
				Log.i("TAG", "url--->" + url);
				ResponseInfo resp = Tools.commongetConnetion(url);
				Message msg = Message.obtain();
				msg.what = 34;

				msg.obj = resp;
				mHandler.sendMessage(msg);
			}
		};

		thread.start();
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.left_btn:
			finish();
			break;

		default:
			break;
		}
	}
}
