/*
 * Shows a login form, checks the username and password lengths, and posts the credentials along
 * with device, phone and SIM identifiers through PostConnection. The reply comes back to mHandler
 * on the main thread as message 32. When the server flag is 6, the handler fills the UserInfo
 * singleton and saves or clears the remembered credentials according to the checkbox. It then
 * navigates, and fetches the cart on a background thread that reports back as message 1 to update
 * the cart badge. fromDetail is read from the launching intent in onResume and decides where the
 * back button, the back key and a successful login lead. paramMap is written in onClick and read
 * in the handler, so the handler sees the values from the last submit.
 */
package cn.beltafen.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TabHost;
import android.widget.TextView;

import cn.beltafen.R;
import cn.beltafen.util.PostConnection;
import cn.beltafen.util.ShowToastUtil;
import cn.beltafen.util.Tools;
import cn.beltafen.util.Utils;
import cn.beltafen.util.domain.ResponseInfo;
import cn.beltafen.util.domain.UserInfo;
import cn.beltafen.view.CustomDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalHttp;

public class LoginActivity extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	private Activity activity;

	private ProgressDialog dialog;

	private Button login_comfirm_button;

	private TextView login_input_name;

	private TextView login_input_password;

	private TextView titleText;

	private Button back;

	private Button register_link;

	/**
	 * Request parameters reused across submits; each submit overwrites the same five keys.
	 */
	private Map<String, Object> paramMap;

	private FinalHttp http;

	private CheckBox remember_user;

	/**
	 * Mirrors the remember checkbox through onCheckedChanged and decides whether a successful
	 * login stores or clears the saved name and password.
	 */
	private boolean isSave;

	private Handler mHandler;

	/**
	 * Set in onResume from the "FromDetail" intent extra; when true, back and success both go to
	 * GoodsDetailActivity.
	 */
	private boolean fromDetail = false;

	/**
	 * Cart item count rebuilt from zero for each cart message, then shown on the badge.
	 */
	private int totalNum = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		activity = this;
		application.getQueueInstance().put(LoginActivity.this);
		titleText = (TextView) findViewById(R.id.title_view);
		titleText.setText("登录");
		titleText.setVisibility(View.VISIBLE);
		back = (Button) findViewById(R.id.left_btn);
		back.setOnClickListener(this);

		login_input_name = (TextView) findViewById(R.id.user_name_view);
		login_input_name.requestFocus();

		login_input_password = (TextView) findViewById(R.id.user_password_view);

		remember_user = (CheckBox) findViewById(R.id.remember_box);
		remember_user.setOnCheckedChangeListener(this);

		login_comfirm_button = (Button) findViewById(R.id.login_btn);
		login_comfirm_button.setOnClickListener(this);

		register_link = (Button) findViewById(R.id.register_btn);

		register_link.setText(R.string.register_btn_text);
		register_link.setVisibility(View.VISIBLE);
		register_link.setOnClickListener(this);

		paramMap = new HashMap<String, Object>();
		http = new FinalHttp();

		// Created in onCreate on the main thread, so both the login reply and the cart result are
		// handled on the UI thread.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				super.handleMessage(msg);
				switch (msg.what) {
				case 32:
					// Closes the progress dialog that onClick opened before sending the request.
					LoginActivity.this.dialog.dismiss();
					ResponseInfo resp = (ResponseInfo) msg.obj;
					// Error code 1 shows a service-error dialog without parsing the content at
					// all.
					if (resp.getErrorcode() == 1) {
						CustomDialog.Builder customBuilder = new CustomDialog.Builder(
								activity);
						customBuilder
								.setTitle(
										resourceTree
												.getValue("username_validate_title"))
								.setMessage(resourceTree.getValue("service_error"))
								.setPositiveButton(
										resourceTree.getValue("tip_confirm"),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										}).create().show();
					} else {
						// Flag 5 only shows a failure toast and flag 6 runs the success path; any
						// other value does nothing visible beyond the log line.
						int ret = JSON.parseObject(resp.getContent())
								.getInteger("flag");
						Log.i("TAG", "ret ---> " + ret);
						if (ret == 5) {
							ShowToastUtil.showToast(mContext,"登录失败");
						}
						if (ret == 6) {
							UserInfo.getInstance().setLogin(true);

							// The stored name and password come from paramMap, which holds the
							// values actually submitted rather than the current field text.
							UserInfo.getInstance().setUserName(
									(String) paramMap.get("userName"));
							UserInfo.getInstance().setPassword(
									(String) paramMap.get("password"));
							String userId = JSON.parseObject(
									resp.getContent()).getString("user_id");
							UserInfo.getInstance().setUserId(userId);

							if (isSave) {

								SharedPreferences remdname = LoginActivity.this
										.getPreferences(Context.MODE_PRIVATE);

								SharedPreferences.Editor edit = remdname.edit();

								edit.putBoolean("isSave", true);

								edit.putString("name", login_input_name
										.getText().toString());

								edit.putString("password",
										login_input_password.getText()
												.toString());

								edit.commit();

							} else {
								// Writes false and empty strings so that the next onResume does
								// not refill the form.
								SharedPreferences.Editor edit = LoginActivity.this
										.getPreferences(Context.MODE_PRIVATE)
										.edit();

								edit.putBoolean("isSave", false);

								edit.putString("name", "");

								edit.putString("password", "");

								edit.commit();
							}
							if (fromDetail) {
								Intent intent = new Intent();
								Bundle bundle = new Bundle();
								bundle.putBoolean("FromGoodsList", false);
								intent.putExtras(bundle);
								intent.setClass(LoginActivity.this,
										GoodsDetailActivity.class);

								startActivity(intent);
								finish();
							} else {
								// Not opened from detail: switches the static tab host of
								// JdscActivity to the tab tagged "buy".
								TabHost tabHost = JdscActivity.tabHost;
								tabHost.setCurrentTabByTag("buy");
							}

							ShowToastUtil.showToast(activity,
									resourceTree.getValue("login_succefull"));
							// The cart request runs off the main thread, and its result is posted
							// back as message 1.
							new Thread() {

								@Override
								public void run() {
									ResponseInfo resp = Tools
											.commongetConnetion("http://shop.example/mobile/index.php?app=mobile&act=shopcar_display&user_id="
													+ UserInfo.getInstance()
															.getUserId());
									Message msg = Message.obtain();
									msg.what = 1;
									msg.obj = resp;
									mHandler.sendMessage(msg);
									this.interrupt();
								}

							}.start();
						}
					}
					break;
				case 1:
					// 更新当前购物车数量

					String str = ((ResponseInfo) msg.obj).getContent();

					// An empty JSON array skips parsing, which leaves the badge unchanged.
					if (!str.equals("[]")) {
						// 可以使用阿里的fastjson这个jar包去解析json
						JSONObject jsonObj = JSON.parseObject(str);
						totalNum = 0;
						JSONArray jsonArray = jsonObj.getJSONArray("list");
						// Only the first inner array of "list" is summed.
						jsonArray = jsonArray.getJSONArray(0);
						if (!Utils.isEmpty(jsonArray)) {
							for (int i = 0; i < jsonArray.size(); i++) {
								JSONObject store = jsonArray.getJSONObject(i);
								totalNum = totalNum
										+ store.getIntValue("quantity");
							}
						}
						// A count of 0 hides the badge. For example, quantities 3 and 4 show "7",
						// and a total of 120 shows "99+".
						if (totalNum == 0) {
							JdscActivity.mRadioButton.invisibleNum();
						} else if (totalNum > 99) {
							JdscActivity.mRadioButton.setTextNum("99+");
							JdscActivity.mRadioButton.visibleNum();
						} else {
							JdscActivity.mRadioButton.setTextNum(String
									.valueOf(totalNum));
							JdscActivity.mRadioButton.visibleNum();
						}
					}
					break;
				}
			}

		};
	}

	@Override
	public void onBackPressed() {
		// The back key from a detail-origin login reopens GoodsDetailActivity with FromGoodsList
		// false, matching the left button and the success path.
		if (fromDetail) {

			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putBoolean("FromGoodsList", false);
			intent.putExtras(bundle);
			intent.setClass(LoginActivity.this, GoodsDetailActivity.class);

			startActivity(intent);
			finish();
		} else {
			super.onBackPressed();
		}

	}

	@Override
	protected void onResume() {

		super.onResume();

		// Both fields are cleared on every resume, then refilled below only when saved credentials
		// exist.
		login_input_name.setText("");
		login_input_password.setText("");
		Intent intent = getIntent();
		// Reads the origin flag from the intent extras each time the activity resumes, so the back
		// button's visibility follows the current intent.
		fromDetail = intent.getExtras().getBoolean("FromDetail");
		Log.i("TAG", "fromDetail--->" + fromDetail);

		if (fromDetail) {
			back.setVisibility(View.VISIBLE);
		} else {

			back.setVisibility(View.GONE);
		}

		SharedPreferences remmember = getPreferences(Context.MODE_PRIVATE);
		// 读取isSave，不存在时默认为false

		boolean isSave = remmember.getBoolean("isSave", false);
		// 如果isSave的值为true则填入用户上次登陆的用户名和密码
		if (isSave) {
			remember_user.setChecked(true);
			login_input_name.setText(remmember.getString("name", ""));
			login_input_password.setText(remmember.getString("password", ""));
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		// The left button is visible only when fromDetail is true, and it always returns to
		// GoodsDetailActivity.
		case R.id.left_btn:

			Intent backintent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putBoolean("FromGoodsList", false);
			backintent.putExtras(bundle);
			backintent.setClass(LoginActivity.this, GoodsDetailActivity.class);
			startActivity(backintent);
			finish();

			break;

		case R.id.login_btn:

			InputMethodManager inputMethodManager = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);

			// Hides the keyboard only when some view has focus, since the window token is taken
			// from that view.
			if (activity.getCurrentFocus() != null)

				inputMethodManager.hideSoftInputFromWindow(activity
						.getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);

			String userName = login_input_name.getText().toString();

			// If Utils.numLengthVdt rejects the username, a dialog is shown and nothing is sent.
			if (!Utils.numLengthVdt(userName)) {

				CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
				customBuilder
						.setTitle(
								resourceTree.getValue("username_validate_title"))
						.setMessage(
								resourceTree
										.getValue("username_length_validate_tip"))
						.setPositiveButton(
								resourceTree.getValue("tip_confirm"),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).create().show();
				return;
			}

			String password = login_input_password.getText().toString();

			// The password must be 6 to 16 characters inclusive; for example, 5 characters are
			// rejected and 16 are accepted.
			if (password.length() < 6 || password.length() > 16) {
				CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);

				customBuilder
						.setTitle(
								resourceTree.getValue("username_validate_title"))
						.setMessage(
								resourceTree
										.getValue("password_length_validate_tip"))
						.setPositiveButton(
								resourceTree.getValue("tip_confirm"),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).create().show();
				return;
			}
			paramMap.put("userName", userName);

			paramMap.put("password", password);
			paramMap.put("deviceid", Tools.getLocalDeviceId(mContext));
			paramMap.put("tel_no", Tools.getTelephone(mContext));
			paramMap.put("sim_seria_no", Tools.getSimSeriaNo(mContext));
			// This dialog is kept in the field so the handler can dismiss it when message 32
			// arrives.
			dialog = ProgressDialog.show(this, "登录", "正在登录...");

			// The value 32 passed here is the message code handled by case 32 in mHandler.
			PostConnection connection = new PostConnection(mHandler, paramMap,
					32);
			connection.setApp("mobile");
			connection.setAction("user_login");
			connection.execute((Void) null);
			break;

		case R.id.register_btn:

			Intent intent = new Intent();

			intent.setClass(LoginActivity.this, RegisterActivity.class);

			startActivity(intent);


			break;
		default:
			break;

		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		switch (buttonView.getId()) {

		case R.id.remember_box:

			// Only the remember_box id updates isSave; any other button falls through to the
			// default case and does nothing.
			if (isChecked) {

				isSave = true;

				remember_user.setChecked(true);

			} else {

				isSave = false;
			}
		default:

			break;
		}
	}

}
