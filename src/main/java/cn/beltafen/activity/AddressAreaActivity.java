/*
 * Lets the user pick a province, city and area in three taps and hands the choice back through the
 * application's shared data map. Each request runs on a new thread and posts its ResponseInfo to
 * mHandler, and the message code selects the step: 1, 3 and 4 install a fresh list, 2 swaps in the
 * children of the tapped region, 5 restores a previous choice and 6 lists that city's areas. The
 * visibility of the province and city labels records how far the user has got, and their tags hold
 * the chosen region ids.
 */
package cn.beltafen.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.beltafen.R;
import cn.beltafen.adapter.ListViewAdapter;
import cn.beltafen.util.ShowToastUtil;
import cn.beltafen.util.Tools;
import cn.beltafen.util.Utils;
import cn.beltafen.util.domain.ResponseInfo;
import cn.beltafen.view.AreaViewItem;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class AddressAreaActivity extends BaseActivity implements View.OnClickListener {
	private TextView titleText;
	private ListView listView;
	private ProgressBar progressBar;// 进度条
	private ListViewAdapter adapter;
	private Handler mHandler;
	private Activity activity;
	private TextView province;
	private TextView city;
	/**
	 * Rows currently shown. The listener installed for codes 1, 3 and 4 reads this field on each
	 * tap, so it sees the list that code 2 swapped in.
	 */
	private JSONArray newArray;
	/**
	 * Region id taken from shared data in onResume and sent with the parent lookup; it stays 0
	 * when the map has no region_id key.
	 */
	private int regionId;
	/**
	 * Carried over from shared data in onResume and passed back unchanged when an area is picked
	 * from the code 6 list.
	 */
	private String backStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.area_list);
		activity = this;
		application.getQueueInstance().put(this);
		titleText = (TextView) this.findViewById(R.id.title_view);
		titleText.setText("地区");
		titleText.setVisibility(View.VISIBLE);
		province = (TextView) this.findViewById(R.id.province);
		province.setOnClickListener(this);
		city = (TextView) this.findViewById(R.id.city);
		city.setOnClickListener(this);
		listView = (ListView) this.findViewById(R.id.listView);
		progressBar = (ProgressBar) this.findViewById(R.id.progressBar);
		// Runs on the thread that created it, so widget updates are allowed here; the spinner is
		// hidden for every reply, failed or not.
		mHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				progressBar.setVisibility(View.GONE);
				ResponseInfo resp = ((ResponseInfo) msg.obj);
				// An error code of 1 only shows a toast and leaves the list and labels as they
				// were.
				if (resp.getErrorcode() == 1) {
					ShowToastUtil
							.showToast(
									activity,
									resourceTree
											.getValue("public_request_exception_tip"));
				} else {
					String str = resp.getContent();
					JSONObject jsonObj = JSON
							.parseObject(str);
					// Codes 1, 3 and 4 (first load, city label tapped, province label tapped) all
					// rebuild the adapter and the item listener in the same way.
					switch (msg.what) {
					case 1:
					case 3:
					case 4:
						// Only a ret of 3 is read as a list under data; any other value leaves the
						// screen unchanged.
						if (jsonObj.getIntValue("ret") == 3) {
							AreaViewItem viewItem = new AreaViewItem(activity);
							newArray = jsonObj.getJSONArray("data");
							adapter = new ListViewAdapter(newArray, viewItem,					
									activity);					
							listView.setAdapter(adapter);
							listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {						
								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									progressBar.setVisibility(View.VISIBLE);
									// The row view's id is matched against each entry's region_id
									// to find the tapped entry; this local hides the regionId
									// field.
									int regionId = view.getId();
									for (int i = 0; i < newArray.size(); i++) {
										if (newArray.getJSONObject(i)
												.getInteger("region_id")
												.intValue() == regionId) {
											// A hidden province label means nothing is chosen yet,
											// so this tap picks the province: its name and id go
											// into the label and tag, and its children are fetched
											// as code 2.
											if (province.getVisibility() == View.GONE) {
												province.setVisibility(View.VISIBLE);
												province.setText(newArray
														.getJSONObject(i)
														.getString("region_name"));
												province.setTag(regionId);
												new Thread(new Runnable() {										
													@Override
													public void run() {												
														ResponseInfo resp = Tools
																.commongetConnetion(
																		"http://shop.example/mobile/index.php?app=mobile&act=get_area_list&parent_id="
																				+ regionId);
														Message msg = Message
																.obtain();
														msg.what = 2;
														msg.obj = resp;
														mHandler.sendMessage(msg);												
													}
												}).start();
											} else {
												// With the province set but the city hidden, this
												// tap picks the city, stored the same way, and its
												// children are fetched next.
												if (city.getVisibility() == View.GONE) {
													city.setVisibility(View.VISIBLE);
													city.setText(newArray
															.getJSONObject(i)
															.getString(
																	"region_name"));
													city.setTag(regionId);
 
													new Thread(
															new Runnable() {												
																@Override
																public void run() {												
																	ResponseInfo resp = Tools
																			.commongetConnetion(
																					"http://shop.example/mobile/index.php?app=mobile&act=get_area_list&parent_id="
																							+ regionId);
																	Message msg = Message
																			.obtain();
																	msg.what = 2;
																	msg.obj = resp;
																	mHandler.sendMessage(msg);													
																}
															}).start();
												} else {
													// Both labels shown means this tap picks the area,
													// so all three names and ids are published and the
													// screen closes. Example: tags 10 and 120 and a
													// tapped row with region_id 1203 give provinceId 10,
													// cityId 120, areaId 1203.
													if (province
															.getVisibility() == View.VISIBLE
															&& city.getVisibility() == View.VISIBLE) {
														Map<String, Object> shareData = new HashMap<String, Object>();
														shareData
																.put("province",
																		province.getText());
														shareData
																.put("provinceId",
																		province.getTag());
														
														shareData.put("city",
																city.getText());
														shareData.put("cityId",
																city.getTag());
														shareData
																.put("area",
																		newArray.getJSONObject(
																				i)
																				.getString(
																						"region_name"));
														shareData.put("areaId",
																regionId);

														application
																.setShareData(shareData);
														finish();
													}
												}
											}
											// Stops the scan at the first matching entry; if none
											// matches, the tap only leaves the spinner showing.
											break;
										}
									}
								}
							});
						}
						break;
					// Children of the tapped province or city keep the existing adapter and
					// listener; only the list is swapped.
					case 2:
						if (jsonObj.getIntValue("ret") == 3) {
							newArray = jsonObj.getJSONArray("data");
							adapter.setList(newArray);
							adapter.notifyDataSetChanged();
						} else if (jsonObj.getIntValue("ret") == 2) {
							Map<String, Object> shareData = new HashMap<String, Object>();
							shareData.put("province", province.getText());
							shareData.put("provinceId", province.getTag());
							shareData.put("city", city.getText());
							shareData.put("cityId", city.getTag());
				
							application.setShareData(shareData);
							finish();
						}
						break;
					// Restoring a saved choice: data holds a chain of regions read from its end,
					// so the last entry becomes the province and the one before it the city.
					case 5:
						if (jsonObj.getIntValue("ret") == 3) {
							JSONArray newArray = jsonObj.getJSONArray("data");
							province.setVisibility(View.VISIBLE);
							city.setVisibility(View.VISIBLE);
							// With two entries, entry 1 is the province and entry 0 the city. With
							// three, entries 2 and 1 are used and entry 0 is not shown. Any other
							// size shows the labels without setting them and loads nothing.
							if (newArray.size() == 2) {
								province.setText(newArray.getJSONObject(1)
										.getString("region_name"));
								province.setTag(newArray.getJSONObject(1)
										.getIntValue("region_id"));
								city.setText(newArray.getJSONObject(0)
										.getString("region_name"));
								city.setTag(newArray.getJSONObject(0)
										.getIntValue("region_id"));
					
								// The worker thread reads city.getTag() after it was set above, so
								// the request asks for the restored city's children, answered as
								// code 6.
								new Thread(new Runnable() {	
									@Override
									public void run() {												
										ResponseInfo resp = Tools
												.commongetConnetion(
														"http://shop.example/mobile/index.php?app=mobile&act=get_area_list&parent_id="
																+ city.getTag());
										Message msg = Message.obtain();
										msg.what = 6;
										msg.obj = resp;
										mHandler.sendMessage(msg);
										Thread.currentThread().interrupt();									
									}
								}).start();
							} else if (newArray.size() == 3) {
								province.setText(newArray.getJSONObject(2)
										.getString("region_name"));
								province.setTag(newArray.getJSONObject(2)
										.getIntValue("region_id"));
								city.setText(newArray.getJSONObject(1)
										.getString("region_name"));
								city.setTag(newArray.getJSONObject(1)
										.getIntValue("region_id"));
						
								new Thread(new Runnable() {	
									@Override
									public void run() {												
										ResponseInfo resp = Tools
												.commongetConnetion(
														"http://shop.example/mobile/index.php?app=mobile&act=get_area_list&parent_id="
																+ city.getTag());
										Message msg = Message.obtain();
										msg.what = 6;
										msg.obj = resp;
										mHandler.sendMessage(msg);
										Thread.currentThread().interrupt();
									}
								}).start();
							}
						}
						break;
					// The restored city's areas get their own adapter. The listener reads this
					// final array instead of newArray and publishes the full choice plus backStr.
					case 6:
						if (jsonObj.getIntValue("ret") == 3) {
							final JSONArray suArray = jsonObj
									.getJSONArray("data");
							AreaViewItem viewItem = new AreaViewItem(activity);
							adapter = new ListViewAdapter(suArray, viewItem,
									activity);
							listView.setAdapter(adapter);
							listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(
										AdapterView<?> adapterView,
										View view, final int index, long id) {
									Map<String, Object> shareData = new HashMap<String, Object>();
									shareData.put("province", province.getText());
									shareData.put("provinceId",
											province.getTag());
									shareData.put("city", city.getText());
									shareData.put("cityId", city.getTag());
									shareData.put("area", suArray
											.getJSONObject(index).getString(
													"region_name"));
									shareData.put("areaId", suArray.getJSONObject(index).getIntValue("region_id"));
									shareData.put("backStr", backStr);

									application.setShareData(shareData);
									finish();
								}
							});
						}
						break;
					default:
						break;
					}
				}
			};
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A non-empty shared map means an earlier choice is being edited, and its ids drive a
		// parent lookup answered as code 5. Otherwise the top-level list with parent id 2 is
		// loaded as code 1.
		Map<String, Object> shareData = application.getShareData();
		if (!Utils.isEmpty(shareData)) {
			// Without a provinceId key the lookup sends parent_id=0.
			int provinceId = 0;
			if (shareData.containsKey("provinceId"))
				provinceId = (Integer) shareData.get("provinceId");
			if (shareData.containsKey("region_id")) {
				regionId = (Integer) shareData.get("region_id");
			}
			if (shareData.containsKey("backStr")) {
				backStr = (String) shareData.get("backStr");
			}
			// Copied into a final local so the worker thread can capture it, while regionId is
			// read from the field when the thread runs.
			final int parentId = provinceId;
			new Thread(new Runnable() {
				@Override
				public void run() {
					ResponseInfo resp = Tools.commongetConnetion(
							"http://shop.example/mobile/index.php?app=mobile&act=get_area_parent&parent_id="
									+ parentId + "&region_id=" + regionId);
					Message msg = Message.obtain();
					msg.what = 5;
					msg.obj = resp;
					mHandler.sendMessage(msg);
				}
			}).start();
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					String url = "http://shop.example/mobile/index.php?app=mobile&act=get_area_list&parent_id=" + 2;
					ResponseInfo resp = Tools.commongetConnetion(url);
					Message msg = Message.obtain();
					msg.what = 1;
					msg.obj = resp;
					mHandler.sendMessage(msg);
					Thread.currentThread().interrupt();
				}
			}).start();
		}
	}
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		// The handler hides this spinner again when the reply arrives.
		progressBar.setVisibility(View.VISIBLE);
		switch (viewId) {
		// Tapping the province label clears both levels and reloads the top-level list as code 4,
		// so the next list tap picks a province again.
		case R.id.province:
			province.setVisibility(View.GONE);
			city.setVisibility(View.GONE);
	
			new Thread(new Runnable() {
				@Override
				public void run() {
					ResponseInfo resp = Tools
							.commongetConnetion(
									"http://shop.example/mobile/index.php?app=mobile&act=get_area_list&parent_id=" + 2);
					Message msg = Message.obtain();
					msg.what = 4;
					msg.obj = resp;
					mHandler.sendMessage(msg);
					Thread.currentThread().interrupt();
				}
			}).start();
	
			break;
		// Tapping the city label keeps the province but hides the city, then reloads the
		// province's children as code 3 so the next tap picks a city.
		case R.id.city:
			city.setVisibility(View.GONE);
	
			new Thread(new Runnable() {
				@Override
				public void run() {
					ResponseInfo resp = Tools.commongetConnetion(
							"http://shop.example/mobile/index.php?app=mobile&act=get_area_list&parent_id="
									+ province.getTag());
					Message msg = Message.obtain();
					msg.what = 3;
					msg.obj = resp;
					mHandler.sendMessage(msg);
					Thread.currentThread().interrupt();
				}
			}).start();
	
			break;
		default:
			break;
		}
	}
}
