/*
 * Registers a new account by first checking the user name, the password length and the repeated
 * password on the device. It then posts userName and password with a PostConnection to the mobile
 * app's user_register action. The reply returns to the Handler as what 31, which closes the
 * progress dialog. On flag 1 the screen finishes; otherwise it shows the server's msg or a default
 * failure toast. Failed checks show a CustomDialog with resourceTree texts and send nothing.
 */
package cn.beltafen.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.beltafen.R;
import cn.beltafen.util.PostConnection;
import cn.beltafen.util.ShowToastUtil;
import cn.beltafen.util.Utils;
import cn.beltafen.util.domain.ResponseInfo;
import cn.beltafen.view.CustomDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户注册
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	private Activity activity;
	/**
	 * Created in onClick just before the request starts, so it is set whenever message 31 arrives.
	 */
	private ProgressDialog dialog;
	private TextView userNameView;
	private TextView passwordView;
	private TextView repeatPasswordView;
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_layout);
		activity = this;
		TextView title = (TextView) findViewById(R.id.title_view);
		title.setText("注册");
		title.setVisibility(View.VISIBLE);
		Button back = (Button) findViewById(R.id.left_btn);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		userNameView = (TextView) findViewById(R.id.user_name_view);
		userNameView.requestFocus();
		passwordView = (TextView) findViewById(R.id.user_password_view);
		repeatPasswordView = (TextView) findViewById(R.id.repeat_user_password_view);
		findViewById(R.id.register_btn).setOnClickListener(this);

		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 31:
					dialog.dismiss();
					ResponseInfo resp = (ResponseInfo) msg.obj;
					// Codes other than 200, including 1 for a connection error, get the generic
					// request tip and keep the screen open.
					if (resp.getErrorcode() != 200) {
						ShowToastUtil.showToast(activity, resourceTree.getValue("public_request_exception_tip"));
						break;
					}
					JSONObject ret = JSON.parseObject(resp.getContent());
					// Only flag 1 counts as success; any other value, including a missing flag
					// read as 0, is a failure.
					if (ret.getIntValue("flag") == 1) {
						ShowToastUtil.showToast(activity, "注册成功，请登录");
						finish();// 回到登录页面
					} else {
						String reason = ret.getString("msg");
						// An empty or missing msg falls back to the fixed failure text.
						ShowToastUtil.showToast(activity, Utils.isEmpty(reason) ? "注册失败" : reason);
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
		case R.id.register_btn:
			String userName = userNameView.getText().toString();
			String password = passwordView.getText().toString();
			// The checks stop at the first failure, in this order: name, then password length,
			// then match.
			if (!Utils.numLengthVdt(userName)) {
				showTip(resourceTree.getValue("username_length_validate_tip"));
				return;
			}
			// The allowed length is 6 to 16 characters inclusive: 5 fails, 6 and 16 pass, and 17
			// fails.
			if (password.length() < 6 || password.length() > 16) {
				showTip(resourceTree.getValue("password_length_validate_tip"));
				return;
			}
			if (!password.equals(repeatPasswordView.getText().toString())) {
				showTip("两次输入的密码不一致");
				return;
			}
			Map<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("userName", userName);
			paramMap.put("password", password);
			dialog = ProgressDialog.show(this, "注册", "正在注册...");
			PostConnection connection = new PostConnection(mHandler, paramMap, 31);
			connection.setApp("mobile");
			connection.setAction("user_register");
			// The null argument fills the Void varargs; all inputs were set on the task
			// beforehand.
			connection.execute((Void) null);
			break;
		}
	}

	private void showTip(String message) {
		new CustomDialog.Builder(this)
				.setTitle(resourceTree.getValue("username_validate_title"))
				.setMessage(message)
				.setPositiveButton(resourceTree.getValue("tip_confirm"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create().show();
	}
}
