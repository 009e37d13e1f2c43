/*
 * Shows the current user's favorite goods and lets them open or remove one. Each onResume sends a
 * collection_list request through GetConnection tagged 11, and mHandler parses the JSON array
 * reply into goodsList and binds it with ListViewAdapter and FavoriteItemView rows. A tap stores
 * the row's goods id in the application and opens GoodsDetailActivity. A long press offers to
 * cancel the favorite: it calls delete_favorite on a worker thread, then back on the UI thread it
 * removes the entry from the shared goodsList and refreshes the same adapter.
 */
package cn.beltafen.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.beltafen.R;
import cn.beltafen.adapter.ListViewAdapter;
import cn.beltafen.util.GetConnection;
import cn.beltafen.util.ShowToastUtil;
import cn.beltafen.util.Tools;
import cn.beltafen.util.Utils;
import cn.beltafen.util.domain.ResponseInfo;
import cn.beltafen.util.domain.UserInfo;
import cn.beltafen.view.FavoriteItemView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

@SuppressLint("HandlerLeak")
public class FavoriteActivity extends BaseActivity implements OnScrollListener,OnClickListener {
	
	/**
	 * Holds the parsed favorites reply; the adapter, the long-press matching and the delete
	 * callback all read or change this one array.
	 */
	private JSONArray goodsList;
	private LinearLayout container;
	private TextView myvancl;
	private Context mContext;
	private TextView title;
	private ListView list;
	private Button back;
	private ProgressBar progressBar;
	/**
	 * Shown when the reply is empty or when the last favorite has been deleted.
	 */
	private TextView nofavorite_tip;//给用户的提示信息
	private Handler mHandler;                    
	private TextView edit; //编辑按钮
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Title removal must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.favorite);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		nofavorite_tip = (TextView)findViewById(R.id.nofavorite_tip);
		mContext = this;
		list = (ListView) findViewById(R.id.list);
		list.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The clicked row view's id, turned into a string, becomes the goods id the detail
				// screen reads from the application.
				application.setGoodsId(view.getId()+"");
				Intent intent=new Intent();
		        Bundle bundle=new Bundle();
		        bundle.putBoolean("FromGoodsList",false);
		        intent.putExtras(bundle);
		        intent.setClass(mContext,GoodsDetailActivity.class);
		        startActivity(intent);
			}
		});
		list.setOnScrollListener(this);
		back = (Button) this.findViewById(R.id.left_btn);
		back.setVisibility(View.VISIBLE);
		title = (TextView)this.findViewById(R.id.title_view);
		title.setText("收藏夹");
		title.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		
		// Runs on the main thread; both what codes are answered here, and any other code falls
		// through with no effect.
		mHandler=new Handler(){

			@Override
			public void handleMessage(Message msg) {
				progressBar.setVisibility(View.GONE);
				// Cast and read before the switch, so every message sent here must carry a
				// non-null ResponseInfo.
				ResponseInfo favoriteResp = (ResponseInfo) msg.obj;
				String backStr = favoriteResp.getContent();
				switch(msg.what){
				case 2:	
					//请求网络数据失败
					Toast.makeText(getApplicationContext(),getString(R.string.toast_tip_content),
							Toast.LENGTH_SHORT).show();
				break;
				case 11://用户收藏数据返回
					// An empty body or the literal "[]" both mean no favorites, so only the tip is
					// shown and no adapter is set.
					if (Utils.isEmpty(backStr) || "[]".equals(backStr)) {
						nofavorite_tip.setVisibility(View.VISIBLE);
					}else {
						nofavorite_tip.setVisibility(View.GONE);
						goodsList=JSON.parseArray(backStr);
						//如果返回数据为空
						if(Utils.isEmpty(goodsList)){		
							//请求网络数据失败
							Toast.makeText(getApplicationContext(),getString(R.string.toast_tip_content),
									Toast.LENGTH_SHORT).show();
						}else{
							// One FavoriteItemView is passed to the adapter together with the
							// array.
							FavoriteItemView items = new FavoriteItemView(getApplicationContext());
							// Final so the delete callback can call notifyDataSetChanged on this
							// same adapter.
							final ListViewAdapter adapter = new ListViewAdapter(goodsList, items, getApplicationContext());
							list.setAdapter(adapter);
							list.setOnItemLongClickListener(new OnItemLongClickListener()
							{
								public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id)
								{
									// The cast assumes every row the adapter returns is a
									// FavoriteItemView, since its goods id is what gets matched.
									final FavoriteItemView favoriteViewItem = (FavoriteItemView)v;
									String[] items = {"取消收藏"};
									AlertDialog.Builder builder = new AlertDialog.Builder(FavoriteActivity.this);
									builder.setTitle("操作");
									builder.setItems(items, new DialogInterface.OnClickListener()
									{
										public void onClick(DialogInterface dialog, int which)
										{
											// Scans the whole list and compares each goods_id
											// string with the pressed row's id; every match starts
											// its own delete request.
											for(int i=0;i<goodsList.size();i++){	
												String goodsId = goodsList.getJSONObject(i).getString("goods_id");
												if(favoriteViewItem.getGoodsId().equals(goodsId)){
													final String url = "http://shop.example/mobile/index.php?app=mobile&act=delete_favorite&goods_id="+goodsId+"&user_id="+ UserInfo.getInstance().getUserId();
													// Keeps the element object rather than its index, so
													// the later remove still finds it if the list has
													// shifted by then.
													final Object goods = goodsList.get(i);
													new Thread() {// 请求不在主线程上，结果回到主线程
														public void run() {
															// The network call blocks, so it runs on this
															// thread; UI changes go through runOnUiThread.
															final ResponseInfo responseInfo = Tools.commongetConnetion(url);
															runOnUiThread(new Runnable() {
																public void run() {
																	String backStr = responseInfo.getContent();
																	// The server answers "1" for success and "0" for
																	// failure; any other body changes nothing and shows
																	// no toast.
																	if ("1".equals(backStr)) {
																		goodsList.remove(goods);
																		// After deleting the last entry the empty tip is
																		// shown again, while the list view keeps its
																		// now-empty adapter.
																		if (goodsList.size() == 0) {
																			nofavorite_tip.setVisibility(View.VISIBLE);
																		}
																		adapter.notifyDataSetChanged();
																		ShowToastUtil.showToast(mContext, R.string.delete_success);
																	} else if ("0".equals(backStr)) {
																		ShowToastUtil.showToast(mContext, R.string.delete_failed);
																	}
																}
															});
														}
													}.start();
												}
											}
									       }
									});
									builder.show();
									// Returning true consumes the long press, so the normal item
									// click does not fire as well.
									return true;
								}
							});
						}
					}					
				}
			}
				
		};
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		
	}
//发送网络请求数据
	@Override
	protected void onResume() {
		super.onResume();
	
		// 获取用户ID
		String userId = UserInfo.getInstance().getUserId();
		// Tag 11 must match the case in mHandler that builds the list.
		GetConnection connection = new GetConnection(mHandler,
				11);
		connection.setUrl("http://shop.example/mobile/index.php?");
		connection.setApp("mobile");
		connection.setAction("collection_list");
		// The user id comes from the UserInfo singleton. Because this runs on every resume, the
		// list is fetched again after returning from the detail screen.
		String params = "&user_id=" + userId;
		connection.setParams(params);
		connection.execute((Void) null);
	}
	/**
	 * 响应滚动事件，未做处理
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		 
	}
	/**
	 * 滚动状态改变时调用，未做处理
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) { 
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE:
			if (view.getLastVisiblePosition() == (view.getCount() - 1)) {

			}
			break;
		}
	}
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch(viewId){
		case R.id.left_btn:
			// Only the title's back button is handled; it closes this screen.
			finish();
			break;
		}
	}
}
