/*
 * A settings screen with a back button and one action that clears the image cache of the afinal
 * FinalBitmap loader and confirms with a toast.
 */
package cn.beltafen.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.beltafen.R;
import cn.beltafen.util.ShowToastUtil;

import net.tsz.afinal.FinalBitmap;

/**
 * 设置页面
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_activity);
		TextView title = (TextView) findViewById(R.id.title_view);
		title.setText("设置");
		title.setVisibility(View.VISIBLE);
		Button back = (Button) findViewById(R.id.left_btn);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		findViewById(R.id.clean).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.clean:
			// The toast appears right after this call returns, without checking any result.
			FinalBitmap.create(this).clearCache();
			ShowToastUtil.showToast(this, "图片缓存已清除");
			break;
		}
	}
}
