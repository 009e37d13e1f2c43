/*
 * Shows the amount passed in the "amount" extra. When the pay button is pressed, the amount goes
 * to the payment call and the outcome appears in a status line and a toast.
 */
package cn.beltafen.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.beltafen.R;
import cn.beltafen.util.ShowToastUtil;

import payment.PaymentStandIn;

/**
 * 支付页面：显示金额，交给支付服务支付
 */
public class PayMentActivity extends BaseActivity implements View.OnClickListener {

	private float amount;
	private TextView stateView;
	private Button payButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alipay);
		TextView title = (TextView) findViewById(R.id.title_view);
		title.setText("支付");
		title.setVisibility(View.VISIBLE);
		Button back = (Button) findViewById(R.id.left_btn);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		// A missing extra gives 0, which shows as ￥0.0.
		amount = getIntent().getFloatExtra("amount", 0);
		((TextView) findViewById(R.id.total_money)).setText("￥" + String.valueOf(amount));
		stateView = (TextView) findViewById(R.id.status);
		payButton = (Button) findViewById(R.id.pay);
		payButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.pay:
			if (PaymentStandIn.pay(amount)) {
				stateView.setText("支付成功");
				// Disabling the button after success stops a second press from paying again; after
				// a failure it stays enabled for a retry.
				payButton.setEnabled(false);
				ShowToastUtil.showToast(this, "支付成功");
			} else {
				stateView.setText("支付未完成");
				ShowToastUtil.showToast(this, "支付未完成");
			}
			// The status line becomes visible on the first press.
			stateView.setVisibility(View.VISIBLE);
			break;
		}
	}
}
