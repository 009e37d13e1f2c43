/*
 * Shows the logged-in user's shopping cart as one inflated row per cart record, with a bottom bar
 * holding the checked total, a buy button and a delete button. onResume resets the screen to its
 * empty state and, when the user is logged in, fetches the cart on a worker thread and posts it as
 * message 1. The handler then rebuilds the rows, the parallel goodsList and checkBoxs lists, and
 * the tab badge count. Delete sends one request per checked record, and each reply arrives as
 * message 2. Once all replies are counted, a fully successful batch reloads the cart through
 * message 1 again.
 */
package cn.beltafen.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.beltafen.R;
import cn.beltafen.core.ResourceTree;
import cn.beltafen.domain.Goods;
import cn.beltafen.util.ShowToastUtil;
import cn.beltafen.util.Tools;
import cn.beltafen.util.Utils;
import cn.beltafen.util.domain.ResponseInfo;
import cn.beltafen.util.domain.UserInfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.image.SmartImageView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 购物车
 */
public class CarActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * Parsed cart rows in server order. Index i must match index i of checkBoxs, which
	 * getTotalPrice relies on.
	 */
	private List<Goods> goodsList;
	private ScrollView scrollView;
	private RelativeLayout no_cart_item;
	private Button go_around;
	// 底部的计算框
	private RelativeLayout payLayout;

	private LinearLayout store_goods_layout;
	private ImageView collect_img;
	private TextView amountView;
	private PopupWindow editPopupWindow;

	private TextView buyButton;

	/**
	 * One checkbox per cart row, in the same order as goodsList; each checkbox id is its row's
	 * rec_id.
	 */
	private List<CheckBox> checkBoxs;
	// 删除按钮(删除购物车数据)
	private Button deleteButton;

	/**
	 * rec_ids chosen for the current delete batch; its size is the number of replies the handler
	 * waits for.
	 */
	private LinkedList<Integer> selectedGoodsIds;

	private LinearLayout goods_images_layout;

	private Activity activity;
	/**
	 * Sum of quantity over all cart rows, shown on the tab badge.
	 */
	private int totalNum = 0;
	/**
	 * Replies counted in the current delete batch, reset when a batch starts and in onResume.
	 */
	private int delNum = 0;
	private boolean delFailed = false;// 这一批删除中有没有失败的

	// 左上角的返回按钮
	private Button back;

	private Map<CheckBox, List<CheckBox>> checkBoxMap;
	private float amount;

	private FinalHttp http;
	private ImageView delete_img;

	private TextView titleView;

	/**
	 * Read from the launching intent; decides whether the back button shows and where back
	 * navigation goes.
	 */
	private boolean fromDetail = false;

	private ProgressDialog dialog;
	private ProgressBar progressBar;

	private Handler mHandler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_cart_full);
		activity = this;
		application.getQueueInstance().put(this);

		no_cart_item = (RelativeLayout) findViewById(R.id.no_cart_item);
		go_around = (Button) findViewById(R.id.go_around);
		go_around.setOnClickListener(this);

		// 标题
		titleView = (TextView) findViewById(R.id.title_view);
		titleView.setText("购物车");
		titleView.setVisibility(View.VISIBLE);
		back = (Button) findViewById(R.id.left_btn);
		deleteButton = (Button) findViewById(R.id.right_btn);
		deleteButton.setText("删除");
		deleteButton.setTextColor(getResources().getColor(R.color.white));
		back.setOnClickListener(this);
		deleteButton.setOnClickListener(this);

		scrollView = (ScrollView) findViewById(R.id.scrollView);

		store_goods_layout = (LinearLayout) findViewById(R.id.store_goods_layout);

		payLayout = (RelativeLayout) findViewById(R.id.paylayout);
		buyButton = (TextView) findViewById(R.id.buyButton);

		amountView = (TextView) findViewById(R.id.textView2);

		collect_img = (ImageView) findViewById(R.id.collect_img);

		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		checkBoxs = new LinkedList<CheckBox>();

		goodsList = new LinkedList<Goods>();

		http = new FinalHttp();

		// Created in onCreate, so it runs on the main thread; the worker threads and delete
		// callbacks hand their results here for every view change. Message 1 carries a
		// ResponseInfo for the cart list, and message 2 carries one delete reply string.
		mHandler = new Handler() {

			public void handleMessage(Message msg) {
				progressBar.setVisibility(View.GONE);
				switch (msg.what) {
				case 1:
					ResponseInfo resp = (ResponseInfo) msg.obj;
					// Error code 1 means the request failed, so only a toast is shown and no rows
					// are rebuilt.
					if (resp.getErrorcode() == 1) {
						ShowToastUtil.showToast(activity,
								resourceTree.getValue("public_request_exception_tip"));
					} else {
						String str = resp.getContent();

						// The literal empty array is the empty-cart answer: rows and checkboxes
						// are cleared, the empty-cart view returns and the badge is hidden.
						if (str.equals("[]")) {
							scrollView.setVisibility(View.GONE);
							store_goods_layout.removeAllViews();
							checkBoxs.clear();
							no_cart_item.setVisibility(View.VISIBLE);
							go_around.setVisibility(View.VISIBLE);
							JdscActivity.mRadioButton.invisibleNum();
						} else {
							JSONObject jsonObj = JSON.parseObject(str);

							totalNum = 0;
							JSONArray jsonArray = jsonObj.getJSONArray("list");
							// The rows sit in the first element of the list array. Both goodsList
							// and the loop below read this inner array, which keeps them
							// index-aligned.
							jsonArray = jsonArray.getJSONArray(0);

							goodsList = JSONArray.parseArray(jsonArray.toJSONString(), Goods.class);
							if (!Utils.isEmpty(jsonArray)) {
								no_cart_item.setVisibility(View.GONE);
								go_around.setVisibility(View.GONE);
								scrollView.setVisibility(View.VISIBLE);
								store_goods_layout.removeAllViews();
								checkBoxs.clear();
								LayoutInflater inflater = (LayoutInflater) CarActivity.this
										.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
								for (int i = 0; i < jsonArray.size(); i++) {
									JSONObject store = jsonArray.getJSONObject(i);
									View goodsView = inflater.inflate(R.layout.cart_goods_item, null);
									final int goodsId = Integer.valueOf(store.getString("goods_id"));

									// The row view and its checkbox both get rec_id as id, so a
									// tap on the row finds and toggles the checkbox with the same
									// id.
									goodsView.setId(store.getIntValue("rec_id"));
									goodsView.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											for (int i = 0; i < checkBoxs.size(); i++) {
												if (checkBoxs.get(i).getId() == v.getId()) {
													if (checkBoxs.get(i).isChecked()) {
														checkBoxs.get(i).setChecked(false);
													} else {
														checkBoxs.get(i).setChecked(true);
													}
												}
											}
										}
									});
									SmartImageView goods_images = (SmartImageView) goodsView
											.findViewById(R.id.goods_images);

									goods_images_layout = (LinearLayout) goodsView
											.findViewById(R.id.goods_imageslayout);

									// The goods id rides on the tag so the click handler can store
									// it in the application before opening the detail screen.
									goods_images_layout.setTag(goodsId);

									goods_images_layout.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											application.setGoodsId(String.valueOf(v.getTag()));
											Log.i("TAG", v.getTag()+"");

											Intent intent = new Intent();
											Bundle bundle = new Bundle();
											bundle.putBoolean("FromGoodsList", false);
											intent.putExtras(bundle);
											intent.setClass(CarActivity.this, GoodsDetailActivity.class);
											startActivity(intent);
										}

									});

									goods_images.setImageUrl(
											"http://images.shopfront.example:8081/" + store.getString("goods_image"));
									TextView goods_name = (TextView) goodsView.findViewById(R.id.goods_name);
									TextView goods_description = (TextView) goodsView
											.findViewById(R.id.goods_description);

									TextView goods_num = (TextView) goodsView.findViewById(R.id.goods_num);
									final int num = store.getIntValue("quantity");
									final float price = store.getFloatValue("price");
									final int rec_id = store.getIntValue("rec_id");

									// Opens the quantity editor with this row's current quantity,
									// price and rec_id. Coming back resumes this activity, and
									// onResume fetches the cart again.
									goods_num.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											Intent intent = new Intent();
											intent.setClass(activity, EditNumActivity.class);
											intent.putExtra("num", num);
											intent.putExtra("price", price);
											intent.putExtra("rec_id", rec_id);
											activity.startActivity(intent);
										}
									});

									TextView goods_price = (TextView) goodsView.findViewById(R.id.goods_price);

									goods_name.setText(store.getString("goods_name"));
									goods_description.setText(store.getString("specification"));
									// Each row's quantity adds to the badge total; for example,
									// rows with quantities 2 and 3 give 5.
									totalNum += store.getIntValue("quantity");
									goods_num.setText(String.valueOf(store.getIntValue("quantity")));
									goods_price.setText("￥" + String.valueOf(store.getFloatValue("price")));

									CheckBox checkBox_goods = (CheckBox) goodsView
											.findViewById(R.id.checkBox_goods);
									// Every row starts checked, so the first total covers the
									// whole cart.
									checkBox_goods.setChecked(true);
									// Zeroed for each row; the real total is computed once by
									// ShowPopuView after the loop, when all checkboxes exist.
									amount = 0;

									checkBox_goods.setId(store.getIntValue("rec_id"));
									checkBox_goods.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

										@Override
										public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
											// Checking a row shows the bar and recomputes the
											// total; unchecking only recomputes it.
											// shouldKeepPopup then hides the bar when nothing is
											// left checked.
											if (isChecked) {
												ShowPopuView();
											} else {
												amount = getTotalPrice(checkBoxs);
												amountView.setText("￥" + String.valueOf(amount));
											}

											shouldKeepPopup(checkBoxs);
										}
									});
									checkBoxs.add(checkBox_goods);

									store_goods_layout.addView(goodsView);

									View fengeView2 = LayoutInflater.from(activity).inflate(R.layout.fenge_line,
											null);
									store_goods_layout.addView(fengeView2);
								}
								Log.i("TAG", "totalNum-->" + totalNum);
								// A count of 0 hides the badge and a count above 99 shows 99+ (for
								// example, 150 shows 99+). Otherwise the exact count, such as 42,
								// is shown.
								if (totalNum == 0) {
									JdscActivity.mRadioButton.invisibleNum();
								} else if (totalNum > 99) {
									JdscActivity.mRadioButton.setTextNum("99+");
									JdscActivity.mRadioButton.visibleNum();
								} else {
									JdscActivity.mRadioButton.setTextNum(String.valueOf(totalNum));
									JdscActivity.mRadioButton.visibleNum();
								}
								ShowPopuView();
							}
						}
					}
					break;
				case 2:
					String delStr = (String) msg.obj;
					delNum++;
					// Any reply other than 1, including the 0 posted by onFailure, marks the batch
					// as failed.
					delFailed |= !delStr.equals("1");
					// Only the last reply of the batch acts: the dialog closes and the bar hides.
					// The cart is fetched again only if every reply was 1; otherwise the rows stay
					// as they were.
					if (delNum == selectedGoodsIds.size()) {
						dialog.dismiss();
						payLayout.setVisibility(View.GONE);
						deleteButton.setVisibility(View.GONE);
						if (!delFailed) {
							ShowToastUtil.showToast(CarActivity.this, "删除数据成功");
							new Thread() {
								public void run() {
									ResponseInfo resp = Tools.commongetConnetion(
											"http://api.shopfront.example/mobile/index.php?app=mobile&act=shopcar_display&user_id="
													+ UserInfo.getInstance().getUserId());
									Message msg = Message.obtain();
									msg.what = 1;
									msg.obj = resp;
									mHandler.sendMessage(msg);
									interrupt();
								}
							}.start();

						} else {
							ShowToastUtil.showToast(CarActivity.this, "删除数据失败");
						}
					}
					break;

				default:
					break;
				}

			}

		};
	}

	/**
	 * Shows the bottom bar and delete button, recomputes amount from the checked rows and rebinds
	 * the buy button. The buy click reads the amount field when it fires, so it sends whatever
	 * total was last computed.
	 */
	public void ShowPopuView() {
		payLayout.setVisibility(View.VISIBLE);
		deleteButton.setVisibility(View.VISIBLE);

		// 计算所有点中的商品计算总价格
		amount = getTotalPrice(checkBoxs);
		amountView.setText("￥" + String.valueOf(amount));

		buyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CarActivity.this.activity, PayMentActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("amount", amount);
				CarActivity.this.startActivity(intent);

			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Resets the delete counter, then puts the screen into its empty state; message 1 replaces
		// that state with rows once the cart arrives.
		delNum = 0;
		fromDetail = getIntent().getBooleanExtra("fromDetail", false);
		if (fromDetail) {
			back.setVisibility(View.VISIBLE);
		} else {
			back.setVisibility(View.GONE);
		}

		no_cart_item.setVisibility(View.VISIBLE);
		go_around.setVisibility(View.VISIBLE);
		scrollView.setVisibility(View.GONE);
		payLayout.setVisibility(View.GONE);
		deleteButton.setVisibility(View.GONE);

		checkBoxMap = new HashMap<CheckBox, List<CheckBox>>();

		amount = 0.00f;

		Thread thread = new Thread() {
			@Override
			public void run() {
				ResponseInfo resp = Tools.commongetConnetion(
						"http://api.shopfront.example/mobile/index.php?app=mobile&act=shopcar_display&user_id="
								+ UserInfo.getInstance().getUserId());
				Message msg = Message.obtain();
				msg.what = 1;
				msg.obj = resp;
				mHandler.sendMessage(msg);
				interrupt();
			}
		};

		// Without login no request is made, so the empty-cart view stays.
		if (UserInfo.getInstance().isLogin()) {
			progressBar.setVisibility(View.VISIBLE);
			thread.start();
		}
	}

	/**
	 * Consumes the back key. When opened from the detail screen, it opens the detail activity
	 * again and finishes this one; otherwise it switches the main tab host to home instead of
	 * leaving.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 返回前进入商品详情要返回详情 主页进去则到主页
			if (fromDetail) {
				Intent detailintent = new Intent();
				Bundle detailbundle = new Bundle();
				detailbundle.putBoolean("FromGoodsList", false);
				detailintent.putExtras(detailbundle);
				detailintent.setClass(this, GoodsDetailActivity.class);
				startActivity(detailintent);
				finish();
			} else {
				JdscActivity.getTabhost().setCurrentTabByTag("home");
			}
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	public void onClick(View v) {
		int id = v.getId();
		final TabHost tabHost = JdscActivity.tabHost;
		switch (id) {
		// 回退
		case R.id.left_btn:
			// This back button is visible only when the screen was opened from detail; like the
			// back key, it returns to the detail screen with FromGoodsList false.
			Intent detailintent = new Intent();
			Bundle detailbundle = new Bundle();
			detailbundle.putBoolean("FromGoodsList", false);
			detailintent.putExtras(detailbundle);
			detailintent.setClass(this, GoodsDetailActivity.class);
			startActivity(detailintent);
			finish();
			break;
		case R.id.right_btn:
			dialog = ProgressDialog.show(activity, ResourceTree.treeMap.get("public_request_dialog_title_tip"),
					ResourceTree.treeMap.get("public_request_dialog_wait_tip"));
			dialog.setCancelable(true);

			// Collects the rec_ids of checked rows and resets the batch counters before sending,
			// so the handler's count starts at zero for this batch.
			selectedGoodsIds = getGoodsSelectedList(checkBoxs);
			// 每批删除重新计数回应
			delNum = 0;
			delFailed = false;

			for (int i = 0; i < selectedGoodsIds.size(); i++) {
				String deleteURL = "http://api.shopfront.example/mobile/index.php?app=mobile&act=delete_shopcar&rec_id=";

				deleteURL += selectedGoodsIds.get(i);
				// One asynchronous GET per selected record. The handler only counts replies, so
				// their order does not matter.
				http.get(deleteURL, new DeleteShopCarListCallBack());
			}

			break;
		case R.id.titleRightButton:
			Intent intent = new Intent();
			intent.setClass(activity, PayMentActivity.class);

			activity.startActivity(intent);
			break;
		case R.id.go_around:
			// Tries to switch to the category tab first. If the tab host is still not on it, the
			// tab does not exist yet, so it is added and then selected.
			tabHost.setCurrentTabByTag("catagory");
			if (!"catagory".equals(tabHost.getCurrentTabTag())) {// 还没有该标签时才添加
				tabHost.addTab(
						tabHost.newTabSpec("catagory").setIndicator("catagory").setContent(new Intent(activity, CategoryActivity.class)));
				tabHost.setCurrentTabByTag("catagory");
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Returns the first map key whose child list contains the given checkbox, or null if none
	 * does.
	 */
	private CheckBox findParent(CheckBox subCheckBox) {
		CheckBox key = null;
		List<CheckBox> ckboxList;

		// 遍历Map
		for (Map.Entry<CheckBox, List<CheckBox>> entry : checkBoxMap.entrySet()) {
			ckboxList = entry.getValue();
			if (ckboxList.contains(subCheckBox)) {
				key = entry.getKey();
				break;
			}
		}
		return key;
	}

	// 得到选中商品的购物车记录id
	private LinkedList<Integer> getGoodsSelectedList(List<CheckBox> checkBoxes) {
		// Ids follow the order of the given list, which for checkBoxs is display order.
		LinkedList<Integer> goodsSelectedList = new LinkedList<Integer>();

		for (CheckBox checkBox : checkBoxes) {
			if (checkBox.isChecked()) {
				goodsSelectedList.add(checkBox.getId());
			}
		}
		return goodsSelectedList;
	}

	/**
	 * Sums price times quantity over the checked rows, matching checkbox i with goodsList item i.
	 * For example, checked rows at 12.5 x 2 and 3.0 x 1 give 28.0, and an unchecked row adds
	 * nothing.
	 */
	private float getTotalPrice(List<CheckBox> checkBoxes) {
		float totalPrice = 0.0f;
		for (int i = 0; i < checkBoxes.size(); i++) {
			if (checkBoxes.get(i).isChecked()) {
				float price = goodsList.get(i).getPrice();
				totalPrice += price * goodsList.get(i).getQuantity();
			}
		}
		return totalPrice;
	}

	/**
	 * Returns false as soon as two checked keys are counted, and true otherwise, including for an
	 * empty map.
	 */
	private boolean keepOneSelect(Map<CheckBox, List<CheckBox>> checkBoxMap) {
		int count = 0;
		boolean result = true;
		for (Map.Entry<CheckBox, List<CheckBox>> entry : checkBoxMap.entrySet()) {
			if (entry.getKey().isChecked()) {
				++count;
			}

			if (count >= 2) {
				result = false;
				break;
			}
		}
		return result;
	}

	// 返回最后一个选中父项的内容
	private String keepOneSelectAndGetContent(Map<CheckBox, List<CheckBox>> checkBoxMap) {
		// Stays null when no key is checked. When several keys are checked, the last one in the
		// map's iteration order wins, and its tag is cast to String.
		String backStr = null;

		for (Map.Entry<CheckBox, List<CheckBox>> entry : checkBoxMap.entrySet()) {
			if (entry.getKey().isChecked()) {
				backStr = (String) entry.getKey().getTag();
			}
		}
		return backStr;
	}

	/**
	 * Shows the bar and delete button when at least one row is checked, and hides both when none
	 * is.
	 */
	private void shouldKeepPopup(List<CheckBox> checkBoxes) {
		int count = 0;

		for (CheckBox checkBox : checkBoxes) {
			if (checkBox.isChecked()) {
				++count;
			}
		}

		if (count == 0) {

			payLayout.setVisibility(View.GONE);
			deleteButton.setVisibility(View.GONE);
		} else {

			payLayout.setVisibility(View.VISIBLE);
			deleteButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Turns each delete request outcome into a message 2 for the handler, so all counting happens
	 * on the main thread.
	 */
	class DeleteShopCarListCallBack extends AjaxCallBack<String> {

		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			Message msg = Message.obtain();
			msg.what = 2;
			msg.obj = t;
			mHandler.sendMessage(msg);
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			ShowToastUtil.showToast(CarActivity.this, "服务器繁忙");
			// 失败的回应也要计数，否则等待框不会关闭
			Message msg = Message.obtain();
			msg.what = 2;
			msg.obj = "0";
			mHandler.sendMessage(msg);
		}

	}

	private int deleteGoodsInCar(int goodId) {

		return 1;

	}

	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

	}

}
