/*
 * Shows the store address as HTML in a WebView. Each time the screen resumes, a worker thread
 * fetches the company info and posts the response to mHandler as message 34. The handler parses
 * the body as a JSON array and loads the store_address field of its first element into the
 * WebView.
 */
package cn.beltafen.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import cn.beltafen.R;
import cn.beltafen.util.Tools;
import cn.beltafen.util.domain.ResponseInfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

public class StoreAddressActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Created in onCreate on the main thread, so its messages run there; the thread started in
	 * onResume posts to it, relying on onCreate having already run.
	 */
	Handler mHandler;

	private TextView title, back;
	private WebView contentView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_info);

		back = (TextView) this.findViewById(R.id.left_btn);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);

		title = (TextView) this.findViewById(R.id.title_view);
		title.setText("店铺地址");
		title.setVisibility(View.VISIBLE);

		contentView = (WebView) this.findViewById(R.id.webview);

		WebSettings webSettings = contentView.getSettings();
		webSettings.setDatabaseEnabled(true);
		webSettings.setGeolocationEnabled(true);
		webSettings.setAppCacheEnabled(true);

		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportMultipleWindows(false);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSettings.setAppCacheEnabled(true);
		// LOAD_NO_CACHE makes the page's resources load from the network rather than the cache.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				ResponseInfo resp = (ResponseInfo) msg.obj;
				String ret = resp.getContent();
				// A null body or an empty JSON array means there is no address; returning leaves
				// the WebView showing whatever it had.
				if (ret == null || ret.equals("[]")) {
					return;
				}
				// Only the first element's store_address is used; any further elements are
				// ignored.
				JSONArray resp_json = JSON.parseArray(ret);
				String webContent = resp_json.getJSONObject(0).getString(
						"store_address");
				switch (msg.what) {
				case 34: // store address loaded
					// WebView calls must run on the UI thread, which holds here because this
					// handler runs on the main thread.
					contentView.loadDataWithBaseURL(null, webContent,
							"text/html", "utf-8", null);
					break;

				}
			}
		};

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The network call stays off the main thread, and a new thread starts on every resume, so
		// coming back to the screen fetches the address again.
		new Thread() {
			@Override
			public void run() {
				String url = "http://shop.example/mobile/index.php?app=mobile&act=get_company_info&flag=3";
				ResponseInfo resp = Tools.commongetConnetion(url);
				Message msg = Message.obtain();
				// Must match the case in handleMessage; with any other value the body is parsed
				// but nothing is shown.
				msg.what = 34;
				msg.obj = resp;
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		case R.id.left_btn:
			StoreAddressActivity.this.finish();
			break;
		}
	}
}
