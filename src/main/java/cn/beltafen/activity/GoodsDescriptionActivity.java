/*
 * Shows the goods description HTML that GoodsDetailActivity left in its static data field inside a
 * WebView. Both the title back button and the system back key lead to a fresh detail screen.
 */
package cn.beltafen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import cn.beltafen.R;

/**
 * 商品描述（详情页的 HTML 描述）
 */
public class GoodsDescriptionActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_decription);
		TextView title = (TextView) findViewById(R.id.title_view);
		title.setText("商品描述");
		title.setVisibility(View.VISIBLE);
		Button back = (Button) findViewById(R.id.left_btn);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		WebView contentView = (WebView) findViewById(R.id.webview);
		// This is a static handoff, so the detail screen must fill data before this activity
		// starts; a null value renders an empty page.
		String data = GoodsDetailActivity.data;
		contentView.loadDataWithBaseURL(null, data == null ? "" : data, "text/html", "utf-8", null);
	}

	@Override
	public void onBackPressed() {
		backToDetail();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			backToDetail();
			break;
		}
	}

	/** 返回商品详情 */
	private void backToDetail() {
		// Going back opens a new detail screen with FromGoodsList false and finishes this one,
		// instead of just popping back to the earlier screen.
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putBoolean("FromGoodsList", false);
		intent.putExtras(bundle);
		intent.setClass(this, GoodsDetailActivity.class);
		startActivity(intent);
		finish();
	}
}
