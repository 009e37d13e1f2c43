/*
 * Shows the "More" menu page. onCreate registers the activity in application's queue and makes it
 * the click listener of eight table rows. onClick starts a separate activity for most rows. The
 * personal-centre row depends on login state: it switches tabs for a logged-in user and opens the
 * login screen otherwise.
 */
package cn.beltafen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;
import android.widget.TableRow;
import android.widget.TextView;

import cn.beltafen.R;
import cn.beltafen.util.domain.UserInfo;

/**
 * 更多页面活动类
 */
public class MoreActivity extends BaseActivity implements
		android.view.View.OnClickListener {
	private TableRow my_personal_center;// 个人中心
	private TableRow my_search_goods;// 查询商品
	private TableRow company_introduce;// 公司简介
	private TableRow brand_introduce;// 品牌简介
	private TableRow store_address;// 仓库地址
	private TextView titleView;
	private TableRow feedBack;
	private TableRow check_update;
	private TableRow my_setting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_more);
		application.getQueueInstance().put(this);
		titleView = (TextView) findViewById(R.id.title_view);
		titleView.setText("更多");
		titleView.setVisibility(View.VISIBLE);
		my_personal_center = (TableRow) findViewById(R.id.more_page_row0);
		my_personal_center.setOnClickListener(this);
		my_search_goods = (TableRow) findViewById(R.id.more_page_row2);
		my_search_goods.setOnClickListener(this);
		my_setting = (TableRow) findViewById(R.id.more_page_row4);
		my_setting.setOnClickListener(this);
		feedBack = (TableRow) findViewById(R.id.more_page_row5);
		feedBack.setOnClickListener(this);
		check_update = (TableRow) findViewById(R.id.more_page_row6);
		check_update.setOnClickListener(this);
		company_introduce = (TableRow) findViewById(R.id.more_page_row7);
		company_introduce.setOnClickListener(this);
		brand_introduce = (TableRow) findViewById(R.id.more_page_row8);
		brand_introduce.setOnClickListener(this);
		store_address = (TableRow) findViewById(R.id.more_page_row9);
		store_address.setOnClickListener(this);
	}

	public void onClick(View view) {
		// JdscActivity's static tab host, read again on every click.
		TabHost tab = JdscActivity.tabHost;	
		switch (view.getId()) {		
		case R.id.more_page_row4:
			Intent intentSet = new Intent();
			intentSet.setClass(MoreActivity.this, SettingActivity.class);
			startActivity(intentSet);
			break;
		case R.id.more_page_row0:
			// A logged-in user is sent to the tab tagged "buy". Anyone else gets LoginActivity
			// with FromDetail set to false, the same extra the profile screen's right_btn logout
			// uses.
			if (UserInfo.getInstance().isLogin()) {
				tab.setCurrentTabByTag("buy");
			}else{
				Intent intentLogin = new Intent();
				Bundle bundle = new Bundle();
	            bundle.putBoolean("FromDetail", false);
	            intentLogin.putExtras(bundle);
				intentLogin.setClass(MoreActivity.this, LoginActivity.class);
				startActivity(intentLogin);
			}
			break;
		case R.id.more_page_row2:
			Intent intentSearch = new Intent();
			intentSearch.setClass(MoreActivity.this, SearchActivity.class);
			startActivity(intentSearch);
			break;
		case R.id.more_page_row7://公司简介
			Intent intentInfo = new Intent();
			intentInfo.setClass(MoreActivity.this, CompanyIntroduceActivity.class);
			startActivity(intentInfo);
			break;
		case R.id.more_page_row8:// 品牌简介
			Intent intentIntroduce = new Intent();
			intentIntroduce.setClass(MoreActivity.this,
					BrandIntroduceActivity.class);
			startActivity(intentIntroduce);
			break;		
		case R.id.more_page_row9://仓库地址
			Intent intentAddress = new Intent();
			intentAddress.setClass(MoreActivity.this,
					StoreAddressActivity.class);
			startActivity(intentAddress);
			break;
		}
	}
}
