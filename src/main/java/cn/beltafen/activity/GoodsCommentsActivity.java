/*
 * Lists the comments for the goods id stored in the application and loads more pages while
 * scrolling. onResume fetches the first page on a plain thread and posts it to mHandler with what
 * 4. That branch resets commentList and page and sets a new GoodsCommentAdapter. When scrolling
 * stops at the end, page is increased and a GetConnection request tagged 22 fetches the next page,
 * and its rows are appended to commentList. Both the back key and the title's back button open
 * GoodsDetailActivity and finish.
 */
package cn.beltafen.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.beltafen.R;
import cn.beltafen.adapter.GoodsCommentAdapter;
import cn.beltafen.util.GetConnection;
import cn.beltafen.util.ShowToastUtil;
import cn.beltafen.util.Tools;
import cn.beltafen.util.Utils;
import cn.beltafen.util.domain.ResponseInfo;
import cn.beltafen.view.CustomDialog;
import cn.beltafen.view.GoodsCommentViewItem;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

//商品评论列表页面
@SuppressLint("HandlerLeak")
public class GoodsCommentsActivity extends BaseActivity implements OnClickListener,OnScrollListener{
	
	private Button back;
	private String goodsId;
	private TextView title;
	private Activity activity;
	/**
	 * Collects every comment loaded so far; its size decides when the next page is requested.
	 */
	private JSONArray commentList;
	private ListView goodsCommentListView;
	/**
	 * Index of the last visible row, refreshed in onScroll.
	 */
	private int lastItem = 0;
	/**
	 * Set once the list has been scrolled so that the final row is visible; nothing here sets it
	 * back to false.
	 */
	private boolean isBottom = false;
	/**
	 * Current page number; page 1 is the first request, and each load-more adds one.
	 */
	private int page = 1;
	private GoodsCommentAdapter adapter;
	private ProgressBar progressBar;
	private Handler mHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_comment_list);
		activity = this;
		back = (Button)findViewById(R.id.left_btn);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		title = (TextView)findViewById(R.id.title_view);
		title.setText("商品评论");
		title.setVisibility(View.VISIBLE);
		progressBar = (ProgressBar)findViewById(R.id.progressBar);
		goodsCommentListView = (ListView)findViewById(R.id.listView);
		goodsCommentListView.setOnScrollListener(this);
		commentList = new JSONArray();
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				progressBar.setVisibility(View.GONE);
				JSONArray goodsComments=new JSONArray();
				// A missing obj skips parsing, leaving an empty array, so both branches report
				// that nothing was loaded.
				if(!Utils.isEmpty(msg.obj)){
					ResponseInfo resInfo = (ResponseInfo) msg.obj;
					// Error code 1 means the request failed: a toast is shown and the switch is
					// skipped entirely.
					if(resInfo.getErrorcode() == 1){
						ShowToastUtil.showToast(activity, resourceTree.getValue("public_request_exception_tip"));
						return ;
					}
					String str=resInfo.getContent();
					// parseArray can give null, which is why both branches check for null.
					goodsComments=JSON.parseArray(str);
					
				}	
				switch(msg.what){
				case 4:
					if (goodsComments == null || goodsComments.size() == 0) {
						ShowToastUtil.showToast(activity,
								"该商品暂无评论");
					} else {
						// A first-page reply replaces all earlier rows and restarts paging, so
						// resuming the screen does not duplicate comments.
						commentList.clear();// 第一页：重新开始分页
						page = 1;
						for (int i = 0; i < goodsComments.size(); i++) {
							commentList.add(goodsComments.getJSONObject(i));
						}
						GoodsCommentViewItem goodsCommentViewItem = new GoodsCommentViewItem(activity);
						// The adapter starts with the reply array itself; only after the first
						// append does setList hand it commentList.
						adapter = new GoodsCommentAdapter(goodsComments,goodsCommentViewItem,activity);
						goodsCommentListView.setAdapter(adapter);
						goodsCommentListView.setOnItemClickListener(new OnItemClickListener() {		
							@Override
							public void onItemClick(
									AdapterView<?> parent,
									View view, int position,
									long id) {
								// The dialog shows the text already rendered in the row's
								// msg_content view rather than reading the JSON entry.
								TextView contentView = (TextView) view.findViewById(R.id.msg_content);
								String content = (String) contentView.getText();
								
								new CustomDialog.Builder(activity)
								.setTitle("商品评论").setMessage(content)
								.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).create().show();
								
							}
								
							
						});
						ProgressBar progressbar = (ProgressBar)findViewById(R.id.progressBar);
						progressbar.setVisibility(View.GONE);
					}
					break;
				// Reply to a load-more request; an empty page means every comment has already been
				// shown.
				case 22:
					if (goodsComments != null) {
						//如果评论集合为空
						if (goodsComments == null || goodsComments.size() == 0) {
							ShowToastUtil.showToast(activity, "已全部加载完成");
							
						} else {
							//把新一页的数据添加到已有的集合中
							for (int i = 0; i < goodsComments.size(); i++) {
								Object json = goodsComments.get(i);
								commentList.add(json);
							}
							
							// The grown commentList replaces the adapter's list, and
							// notifyDataSetChanged redraws the rows.
							adapter.setList(commentList);
							adapter.notifyDataSetChanged();
						}						
					}					
					break;
				}
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read on every resume, so the screen follows whatever goods was selected most recently.
		goodsId = application.getGoodsId();
		progressBar.setVisibility(View.VISIBLE);
		new Thread(){
			@Override
			public void run() {
				super.run();
				String siteMessageURL = "http://shop.example/mobile/index.php?app=mobile&act=get_comment_list&goods_id=" + goodsId;
				ResponseInfo responseInfo = Tools
						.commongetConnetion(siteMessageURL);
				Message msg = Message.obtain();
				// Tag 4 routes the reply to the first-page branch of mHandler.
				msg.what = 4;
				msg.obj = responseInfo;
				mHandler.sendMessage(msg);
			}	
		}.start();
		
	}
	@Override
	public void onBackPressed() {
		// super finishes this activity; the detail screen is then started explicitly, with
		// FromGoodsList set to false.
		super.onBackPressed();
		Intent intent=new Intent();
        Bundle bundle=new Bundle();
        bundle.putBoolean("FromGoodsList",false);
        intent.putExtras(bundle);
        intent.setClass(this,GoodsDetailActivity.class);
        startActivity(intent);
        finish();
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.left_btn:
			Intent intent=new Intent();
	        Bundle bundle=new Bundle();
	        bundle.putBoolean("FromGoodsList",false);
	        intent.putExtras(bundle);
	        intent.setClass(this,GoodsDetailActivity.class);
	        startActivity(intent);
	        finish();
			break;
		}
		
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// Example: with rows 5 through 9 visible, firstVisibleItem 5 plus visibleItemCount 5 minus
		// 1 gives 9.
		lastItem = firstVisibleItem + visibleItemCount - 1;
		if (firstVisibleItem + visibleItemCount == totalItemCount) 
			isBottom = true;
		
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE:
			// Example: with 10 comments loaded and row 9 last visible at the bottom, 9 equals 10 -
			// 1, so page 2 is requested. Rows still being fetched do not stop a second request if
			// the list goes idle again.
			if (lastItem == (commentList.size() - 1) && isBottom) {
				page++;
				// Tag 22 routes the reply to the append branch rather than the reset branch.
				GetConnection connection= new GetConnection(mHandler, 22);
				connection.setUrl("http://shop.example/mobile/index.php?");
				connection.setApp("mobile");
				connection.setAction("get_comment_list");
				String params ="&goods_id="+goodsId +"&page="+page;
				connection.setParams(params);
				connection.execute((Void)null);
			}
			break;
		}
		
	}
}
