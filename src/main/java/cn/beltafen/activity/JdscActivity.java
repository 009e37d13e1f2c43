/*
 * Runs the app's bottom-bar navigation in a TabHost where each of six tabs runs its own activity.
 * A RadioGroup picks home, category, personal center or more, and a separate cart button outside
 * the group selects the cart tab. The tab host and cart button sit in static fields, so other
 * screens can switch tabs or update the cart button once onCreate has run.
 */
package cn.beltafen.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.TabHost;

import cn.beltafen.R;
import cn.beltafen.util.UncaughtExceptionHandler;
import cn.beltafen.util.domain.UserInfo;
import cn.beltafen.view.MyRadioButton;

/**
 * 启动页：底部导航切换首页、分类、购物车、个人中心（登录）与更多
 */
public class JdscActivity extends TabActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

	public static TabHost tabHost;
	public static MyRadioButton mRadioButton;// 购物车按钮，带商品数量
	public static BaseApplication application;
	private RadioGroup tabGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Installed before the rest of setup, so a crash anywhere in the process after this point
		// reaches the app's handler.
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(this));
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		application = BaseApplication.getInstance();
		application.setBaseActivity(this);
		application.getQueueInstance().put(this);
		mRadioButton = (MyRadioButton) findViewById(R.id.main_tab_car);
		mRadioButton.setOnClickListener(this);
		tabGroup = (RadioGroup) findViewById(R.id.main_tab_group);
		tabGroup.setOnCheckedChangeListener(this);
		tabHost = getTabHost();
		// Home is added first, so it is the tab shown when the host starts.
		addTab("home", new Intent(this, HomeFragment.class));
		addTab("catagory", new Intent(this, CategoryActivity.class));
		addTab("car", new Intent(this, CarActivity.class).putExtra("fromDetail", false));
		addTab("login", new Intent(this, LoginActivity.class).putExtra("FromDetail", false));
		addTab("buy", new Intent(this, ManagerActivity.class));
		addTab("more", new Intent(this, MoreActivity.class));
	}

	private void addTab(String tag, Intent intent) {
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(tag).setContent(intent));
	}

	public static TabHost getTabhost() {
		return tabHost;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The clearCheck call in onClick reports NO_ID here, and returning early skips
		// restoreImage for that call.
		if (checkedId == View.NO_ID) {
			return;
		}
		// Any real radio choice resets the cart button image that onClick changed.
		mRadioButton.restoreImage();
		switch (checkedId) {
		case R.id.main_tab_home:
			tabHost.setCurrentTabByTag("home");
			break;
		case R.id.main_tab_catagory:
			tabHost.setCurrentTabByTag("catagory");
			break;
		case R.id.main_tab_buy:
			// 已登录进入个人中心，否则进入登录
			tabHost.setCurrentTabByTag(UserInfo.getInstance().isLogin() ? "buy" : "login");
			break;
		case R.id.main_tab_more:
			tabHost.setCurrentTabByTag("more");
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// 购物车按钮不在RadioGroup的单选之内
		tabGroup.clearCheck();
		mRadioButton.ChageImage();
		tabHost.setCurrentTabByTag("car");
	}
}
