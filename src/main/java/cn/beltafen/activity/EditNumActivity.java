/*
 * Edits the quantity of one cart record. It reads rec_id, num and price from the launching intent.
 * The minus and plus buttons change num and redraw both the quantity field and the total num *
 * price. Confirm sends the quantity field's text for rec_id on a background thread. The reply
 * comes back to mHandler as tag 3, which dismisses the progress dialog, toasts the result and
 * finishes. The activity also registers itself in the application's queue.
 */
package cn.beltafen.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.beltafen.R;
import cn.beltafen.core.ResourceTree;
import cn.beltafen.util.ShowToastUtil;
import cn.beltafen.util.Tools;
import cn.beltafen.util.domain.ResponseInfo;

public class EditNumActivity extends BaseActivity {
	private Activity activity;
	private ProgressDialog dialog;
	private TextView topay;
	private int num;
	private float price;
	private EditText edit_goods_num;
	private int rec_id;
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_popup);
		activity = this;
		application.getQueueInstance().put(this);
		rec_id = getIntent().getIntExtra("rec_id", 0);
		num = getIntent().getIntExtra("num", 0);
		price = getIntent().getFloatExtra("price", 0);
		topay = (TextView) findViewById(R.id.topay);
		// Example: num 2 and price 9.5 show ￥19.0, because the float product is printed with
		// String.valueOf.
		topay.setText("￥" + String.valueOf(num * price));
		TextView jian_btn = (TextView) findViewById(R.id.textView2);
		edit_goods_num = (EditText) findViewById(R.id.edit_goods_num);
		edit_goods_num.setText(String.valueOf(num));
		jian_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Minus clamps at zero, so tapping it at 0 keeps 0 and the total stays ￥0.0.
				num = num - 1;
				if (num <= 0) {
					num = 0;
				}
				edit_goods_num.setText(String.valueOf(num));
				topay.setText("￥" + String.valueOf(num * price));
			}
		});
		TextView jia_btn = (TextView) findViewById(R.id.plus_btn);
		jia_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				num = num + 1;
				edit_goods_num.setText(String.valueOf(num));
				topay.setText("￥" + String.valueOf(num * price));

			}
		});
		// Dismissing the dialog comes first so it closes on every reply. Errorcode 1 is treated as
		// a failed request. Otherwise the body is read as an integer, where 1 means the edit was
		// accepted and any other number is shown as a failure, and the activity finishes either
		// way.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				dialog.dismiss();
				ResponseInfo resp = (ResponseInfo) msg.obj;
				if (resp.getErrorcode() == 1) {
					ShowToastUtil.showToast(activity, resourceTree.getValue("public_request_exception_tip"));
					return;
				}
				String str = resp.getContent();
				int flag = Integer.valueOf(str);
				switch (msg.what) {
				case 3:
					if (flag == 1) {
						ShowToastUtil.showToast(activity, "修改数据成功");
					} else {
						ShowToastUtil.showToast(activity, "修改数据失败");
					}
					finish();
					break;
				}

			}
		};
		TextView cancell_btn = (TextView) findViewById(R.id.cancell_btn);
		cancell_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView confirm_btn = (TextView) findViewById(R.id.confirm_btn);
		confirm_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// dialog is assigned here, before the thread starts, because mHandler dismisses it
				// when the reply arrives.
				dialog = ProgressDialog.show(activity, ResourceTree.treeMap.get("public_request_dialog_title_tip"), ResourceTree.treeMap.get("public_request_dialog_wait_tip"));
				dialog.setCancelable(true);
				new Thread(new Runnable() {
					public void run() {
						// The quantity sent is the field's current text, not num, so a typed value
						// is what the server receives.
						String url = "http://shop.example/mobile/index.php?app=mobile&act=shopcar_edit&rec_id=" + rec_id + "&quantity=" + edit_goods_num.getText().toString();
						ResponseInfo resp = Tools.commongetConnetion(url);
						Message msg = Message.obtain();
						msg.obj = resp;
						msg.what = 3;
						mHandler.sendMessage(msg);
						Thread.currentThread().interrupt();
					}
				}).start();
			}
		});
	}

}
