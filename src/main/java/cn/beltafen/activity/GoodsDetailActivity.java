/*
 * Shows one product's detail screen: it fetches the product JSON on every resume, then fills the
 * name, price, stock, spec choices and image gallery. A worker thread does the fetch and posts the
 * response to HandlerExtension, which runs on the main thread and is the only place the views are
 * updated from network results. Cart and favourite actions send PostConnection requests that carry
 * mHandler and a numeric code, and codes 38 and 33 have matching cases in the handler. The chosen
 * colour and size are shared through the static fields Common.colorText, Common.sizeText,
 * Common.colorList and Common.sizeList, and the handler's case 3 maps them back to a spec id and
 * stock count.
 */
package cn.beltafen.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beltafen.R;
import cn.beltafen.adapter.GalleryAdapter;
import cn.beltafen.util.Common;
import cn.beltafen.util.PostConnection;
import cn.beltafen.util.ShowToastUtil;
import cn.beltafen.util.Tools;
import cn.beltafen.util.Utils;
import cn.beltafen.util.domain.ImageResource;
import cn.beltafen.util.domain.ResponseInfo;
import cn.beltafen.util.domain.UserInfo;
import cn.beltafen.view.MyTextView;
import cn.beltafen.view.TPGallery;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * application, resourceTree and mContext are used here but declared in BaseActivity; resourceTree
 * supplies the localized strings by key.
 */
public class GoodsDetailActivity extends BaseActivity implements View.OnClickListener {
	private Button titleRightButton;
	private TextView titleText;
	private Button back; 
	private TPGallery gallery;
	private ProgressBar progressBar;
	private RelativeLayout product_options;
	private LinearLayout product_options_color;
	private LinearLayout product_options_size;
	private View product_options_line;
	private Button product_cart_button;
	private Button product_collect_button;
	private LinearLayout goods_description_label;
	private LinearLayout  product_comment_count;
	private LinearLayout product_consultation_count;
	private LinearLayout product_order_comment_count;
	
	private TextView product_name_adWord;
	private TextView product_jdPrice;
	private TextView product_specialPrice;
	private TextView product_our_price;
	private TextView product_marketPrice;
	private TextView product_comment_count_text;
	private TextView product_consultation_count_text;
	private TextView product_order_comment_count_text;
	private TextView product_stock;
	private TextView product_buy_txt;
	
	/**
	 * Kept so anonymous listeners and the handler can pass this activity as a Context without
	 * writing GoodsDetailActivity.this.
	 */
	private Activity activity;
	private String goodsId;
	private String cateId;
	private String taobaoId;
	/**
	 * 规格ID
	 */
	private int specId = 0;
	/**
	 * 商品价格
	 */
	private float price = 0;
	
	private List<ImageResource> resourceList;
	private GalleryAdapter adapter;
	/**
	 * Replaced by a new worker on each onResume, so a quick pause and resume can leave two fetches
	 * running, each posting its own message 1.
	 */
	private Thread thread;
	private JSONObject jsonObj;
	
	private JSONArray specArray;
	private JSONArray imgArray;
	private Handler mHandler;
	/**
	 * Read from the launching Intent in onResume; when true, both the back key and the title back
	 * button reopen GoodsListActivity before finishing.
	 */
	private boolean fromGoodsList = false;
	private ProgressDialog dialog;
	/**
	 * Holds the raw description string from the last detail response, static so that other screens
	 * can read it without an Intent extra.
	 */
	public static String data;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		application.getQueueInstance().put(this);
        resourceList = new ArrayList<ImageResource>();
		setContentView(R.layout.product_detail_activity);
		
		back = (Button)findViewById(R.id.left_btn);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		gallery = (TPGallery) findViewById(R.id.product_gallery);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		product_options = (RelativeLayout) findViewById(R.id.product_options);
		
		product_name_adWord = (TextView) findViewById(R.id.product_name_adWord);
		product_jdPrice = (TextView) findViewById(R.id.product_jdPrice);
		product_specialPrice = (TextView) findViewById(R.id.product_specialPrice);
		product_our_price = (TextView) findViewById(R.id.product_jdPrice);
		product_marketPrice = (TextView) findViewById(R.id.product_marketPrice);
		product_options_color = (LinearLayout)findViewById(R.id.product_options_color);
		product_options_size = (LinearLayout)findViewById(R.id.product_options_size);

		product_cart_button = (Button)findViewById(R.id.product_cart_button);
		product_cart_button.setOnClickListener(this);
		product_collect_button = (Button)findViewById(R.id.product_collect_button);
		product_collect_button.setOnClickListener(this);
		product_comment_count = (LinearLayout)findViewById(R.id.product_comment_count);
		product_comment_count.setOnClickListener(this);
		product_order_comment_count = (LinearLayout)findViewById(R.id.product_order_comment_count);
		product_order_comment_count.setOnClickListener(this);
		product_consultation_count = (LinearLayout)findViewById(R.id.product_consultation_count);
		product_consultation_count.setOnClickListener(this);
		product_comment_count_text = (TextView)findViewById(R.id.product_comment_count_text);
		product_consultation_count_text = (TextView)findViewById(R.id.product_consultation_count_text);
		product_order_comment_count_text = (TextView)findViewById(R.id.product_order_comment_count_text);
		product_stock = (TextView)findViewById(R.id.product_stock);
		
		goods_description_label = (LinearLayout) findViewById(R.id.product_image_detail);
		goods_description_label.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The Intent carries no extras, and this screen finishes, so returning from the
				// description builds a new detail screen that fetches again in onResume.
				Intent intent = new Intent();
				intent.setClass(GoodsDetailActivity.this, GoodsDescriptionActivity.class);
				startActivity(intent);
				finish();
			}
		});
		
		titleText = (TextView) findViewById(R.id.title_view);
		titleText.setText(resourceTree.getValue("goods_detail_title"));
		titleRightButton = (Button)findViewById(R.id.right_btn);
		titleRightButton.setText(R.string.login_btn_text);
		titleRightButton.setVisibility(View.GONE);
		titleRightButton.setOnClickListener(this);
		
		// Built on the main thread in onCreate, so it is bound to the main looper and its
		// handleMessage may touch views even when a background thread sends the message.
		mHandler = new HandlerExtension();
  }
	
	/**
	 * 颜色板块显示 
	 */
	protected void colorWidget(List<MyTextView> colorList){
		// Child 0 is kept and everything after it removed, so calling this again after a later
		// fetch replaces the old rows instead of stacking new ones under them.
		View view = product_options_color.getChildAt(0);
		product_options_color.removeAllViews();
		product_options_color.addView(view);
		LinearLayout line = new LinearLayout(activity);
		LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		line.setLayoutParams(parms);
		line.setOrientation(LinearLayout.VERTICAL);
		
		// Three swatches per row: for example 7 colours give 7/3+1 = 3 rows sliced as [0,3), [3,6)
		// and [6,7); an exact multiple of three such as 6 makes the last slice empty, so an empty
		// row is added.
		int rowNum = colorList.size()/3 + 1;
		for (int i = 0; i < rowNum; i++) {
			LinearLayout tr = new LinearLayout(activity);
			tr.setGravity(Gravity.FILL_HORIZONTAL);
			List<MyTextView> colorSubList;
			// Only the last row can be short, and its slice is cut at the list end so subList
			// never goes past size().
			if((i + 1) * 3 > colorList.size()){
				colorSubList= colorList.subList(i * 3, colorList.size());
			}else{
				colorSubList= colorList.subList(i * 3, (i + 1) * 3);
			}
			
			for (MyTextView myTextView : colorSubList) {
				myTextView.setGravity(Gravity.CENTER);
				int width = 0;
				
				if(colorSubList.size() == 1){
					// Each branch uses the same formula: the window width less 65 pixels, split
					// evenly across the swatches in this row, so with a 720-pixel window and three
					// swatches each is (720-65)/3 = 218 pixels wide.
					width = (Tools.getWindowWidth(activity) - 65) / colorSubList.size();
					myTextView.setWidth(width);
					tr.addView(myTextView);
				}else if(colorSubList.size() == 2){
					width = (Tools.getWindowWidth(activity) - 65) / colorSubList.size();
					myTextView.setWidth(width);
					tr.addView(myTextView);
				}else{
					
					width = (Tools.getWindowWidth(activity) - 65) / colorSubList.size();
					myTextView.setWidth(width);
					tr.addView(myTextView);
				}
			}
			line.addView(tr);
		}
		product_options_color.addView(line);
	}

	
	/**
	 * 尺寸板块显示
	 */
	protected void sizeWidget(List<MyTextView> sizeList){
		View view = product_options_size.getChildAt(0);
		product_options_size.removeAllViews();
		product_options_size.addView(view);
		LinearLayout line = new LinearLayout(activity);
		LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		line.setLayoutParams(parms);
		line.setOrientation(LinearLayout.VERTICAL);
		
		// Same layout as colorWidget but four per row: 9 sizes give 9/4+1 = 3 rows sliced as
		// [0,4), [4,8) and [8,9).
		int rowNum = sizeList.size()/4 + 1;
		for (int i = 0; i < rowNum; i++) {
			LinearLayout tr = new LinearLayout(activity);
			tr.setGravity(Gravity.FILL_HORIZONTAL);

			List<MyTextView> sizeSubList;
			if((i + 1) * 4 > sizeList.size()){
				sizeSubList= sizeList.subList(i * 4, sizeList.size());
			}else{
				sizeSubList= sizeList.subList(i * 4, (i + 1) * 4);
			}
			
			for (MyTextView myTextView : sizeSubList) {
				myTextView.setGravity(Gravity.CENTER);
				int width = 0;
				if(sizeSubList.size() == 1){
					// With 4 sizes in a row on a 720-pixel window each cell is (720-65)/4 = 163
					// pixels wide, using integer division.
					width = (Tools.getWindowWidth(activity) - 65) / sizeSubList.size();
					myTextView.setWidth(width);
					tr.addView(myTextView);
				}else if(sizeSubList.size() == 2){
					
					width = (Tools.getWindowWidth(activity) - 65) / sizeSubList.size();
					myTextView.setWidth(width);
					tr.addView(myTextView);
				}else if(sizeSubList.size() == 3){
					
					width = (Tools.getWindowWidth(activity) - 65) / sizeSubList.size();
					myTextView.setWidth(width);
					tr.addView(myTextView);
				}else{
					
					width = (Tools.getWindowWidth(activity) - 65) / sizeSubList.size();
					myTextView.setWidth(width);
					tr.addView(myTextView);
				}
			}
			line.addView(tr);
		}
		product_options_size.addView(line);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// These static lists hold MyTextView objects created with this activity as their Context,
		// so clearing them lets the activity be freed after it is destroyed.
		Common.colorList = null;
		Common.sizeList = null;
	
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The spinner stays visible until the handler's case 1 hides it, and that happens even
		// when the request fails.
		progressBar.setVisibility(View.VISIBLE);
		
		goodsId = application.getGoodsId();
		cateId = Common.PUBLIC_ID_SPECIAL;//分类的优惠

		// getExtras() is read without a null check, so every Intent that starts this screen has to
		// carry a Bundle.
		fromGoodsList = getIntent().getExtras().getBoolean("FromGoodsList");
		// The cart button stays disabled until the detail response arrives, so a cart request
		// cannot be sent before specId has been set from the response.
		product_cart_button.setEnabled(false);
		// On a second resume the adapter's image list is emptied before the new fetch, so the
		// gallery does not show the old images next to the new ones.
		if(!Utils.isEmpty(adapter)){
			List<ImageResource> res = adapter.getRes();
			res.clear();
			resourceList.clear();
			adapter.setRes(res);
		}
		thread = new Thread(){

			@Override
			public void run() {
				// The blocking request runs off the main thread, and the goods id read from the
				// application just above is put into the query string.
				ResponseInfo resp = Tools.commongetConnetion("http://mall.example/mobile/index.php?app=mobile&act=get_goods_detail&id="+goodsId);
				Log.i("TAG", "详情地址--》"+"http://mall.example/mobile/index.php?app=mobile&act=get_goods_detail&id="+goodsId);
				Message msg = Message.obtain();
				msg.what = 1;
				msg.obj = resp;
				// The result goes back as message 1 rather than being applied here, because views
				// may only be changed on the main thread.
				mHandler.sendMessage(msg);
				interrupt();
			}
			
		};
		thread.start();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// super.onBackPressed() already finishes this activity; the list screen is started after
		// it only when this screen was opened from the goods list.
		if(fromGoodsList){
			Intent intentList = new Intent();
			intentList.setClass(this,GoodsListActivity.class);
			startActivity(intentList);
		}
		finish();
	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		switch (viewId) {
		case R.id.left_btn:
			if(fromGoodsList){
				Intent intentList = new Intent();
				intentList.setClass(this,GoodsListActivity.class);
				startActivity(intentList);
			}
			finish();
			break;
		case R.id.product_cart_button:
			//商品添加到购物车
			
			if(!UserInfo.getInstance().isLogin()){
				// Sends the user to login with FromDetail set and closes this screen, so no cart
				// request is sent for a guest.
				ShowToastUtil.showToast(activity, "请先登录");
				Intent intentLogin = new Intent();
				Bundle bundle = new Bundle();
				bundle.putBoolean("FromDetail", true);
				intentLogin.putExtras(bundle);
				intentLogin.setClass(this,LoginActivity.class);
				startActivity(intentLogin);
				finish();
				return;
			}else {
				// specId stays 0 until the response gives a default_spec that matches one of the
				// _specs entries, or until case 3 finds a matching colour and size, so 0 means no
				// spec can be bought.
				if(specId == 0){
					ShowToastUtil.showToast(mContext,R.string.lack_of_goods);
					return;
				}
				// Made cancelable, so the user can close it; case 38 dismisses it when the cart
				// response arrives.
				dialog=ProgressDialog.show(activity,resourceTree.getValue("public_request_dialog_title_tip"),resourceTree.getValue("public_request_dialog_wait_tip"));    
				dialog.setCancelable(true);
				Map<String, Object> paramMap = new HashMap<String, Object>();
				
				paramMap.put("goods_id", goodsId);
				paramMap.put("spec_id", specId);
				paramMap.put("user_id", UserInfo.getInstance().getUserId());
				// 38 matches the handler's cart case, which dismisses the progress dialog and
				// reads the result.
				PostConnection carConnection = new PostConnection(mHandler, paramMap, 38);
				carConnection.setApp("mobile");
				carConnection.setAction("cart_add");
				carConnection.execute((Void) null);
			}
			break;
		case R.id.product_collect_button:
			//商品添加到收藏
			if(UserInfo.getInstance().isLogin()){
				// Only the goods id is sent here, not specId, so adding to favourites works even
				// when no spec is chosen.
				Map<String, Object> paramMap_c = new HashMap<String, Object>();
				paramMap_c.put("goods_id", goodsId);
				paramMap_c.put("user_id", UserInfo.getInstance().getUserId());
				// 33 matches the handler case that turns the reply code into a toast.
				PostConnection connection = new PostConnection(mHandler, paramMap_c, 33);
				connection.setApp("collection");
				connection.setAction("add");
				
				connection.execute((Void) null);
			}else{
				ShowToastUtil.showToast(activity, "请先登录");
				Intent intentColLogin = new Intent();
				Bundle bundle = new Bundle();
				bundle.putBoolean("FromDetail", true);
				intentColLogin.putExtras(bundle);
				intentColLogin.setClass(this,LoginActivity.class);
				startActivity(intentColLogin);
				finish();
			}
		
			break;
		case R.id.product_comment_count:
			// The goods id is stored on the application before this screen finishes, so the next
			// screen can read it from there.
			application.setGoodsId(goodsId);
			Intent intent = new Intent();
			intent.setClass(this, GoodsCommentsActivity.class);
			startActivity(intent);
			finish();
			break;
		}

	}
	
	/**
	 * Inner class, so it reads and writes the activity's views and fields directly; it must only
	 * get messages on the main thread.
	 */
	class HandlerExtension extends Handler {
		 @Override
	     public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Both steps run before the error check, so the spinner is hidden and the cart
				// button enabled even when the request fails.
				progressBar.setVisibility(View.GONE);
				product_cart_button.setEnabled(true);
				ResponseInfo resp = (ResponseInfo) msg.obj;
				// Error code 1 marks a failed request: a toast is shown and no view or field is
				// updated.
				if (resp.getErrorcode() == 1) {
					ShowToastUtil.showToast(activity, resourceTree.getValue("public_request_exception_tip"));
					break;
				}
				String str = resp.getContent();
				// The response body is parsed as a JSON object and kept in jsonObj.
				jsonObj = JSON.parseObject(str);
				cateId = jsonObj.getString("cate_id");
				taobaoId = jsonObj.getString("taobao_num_iid");
				
				product_name_adWord.setText(jsonObj.getString("goods_name"));
				product_our_price.setVisibility(View.VISIBLE);
				product_stock.setVisibility(View.VISIBLE);
				product_marketPrice.setVisibility(View.VISIBLE);
				// A non-zero specials_price is the promotion: it is stored in price and shown in
				// red; otherwise the regular price is shown in red and price keeps its last value.
				if(jsonObj.getFloat("specials_price") != 0){
					price = jsonObj.getFloat("specials_price");
					product_specialPrice.setVisibility(View.VISIBLE);
					product_specialPrice.setText("促销:￥" + jsonObj.getString("specials_price"));
					product_specialPrice.setTextColor(android.graphics.Color.RED);
					
					product_jdPrice.getPaint().setAntiAlias(true);
					product_our_price.setVisibility(View.GONE);
					
					product_marketPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
				}else{
					product_specialPrice.setVisibility(View.GONE);
					product_our_price.setText("现价:￥" + jsonObj.getString("price"));
					product_our_price.setTextColor(android.graphics.Color.RED);
				}
				
				product_marketPrice.setText("市场价:￥" + jsonObj.getString("market_price"));
				// Setting only the strike-through flag replaces the whole paint flag set,
				// including the anti-alias bit set in the promotion branch above.
				product_marketPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG );
				specArray = jsonObj.getJSONArray("_specs");
				imgArray = jsonObj.getJSONArray("image_list");
				
				// When _specs is empty nothing in this block runs, so the spec panel keeps its
				// layout visibility and specId keeps its earlier value.
				if(!Utils.isEmpty(specArray)){
					List<MyTextView> colorList = new ArrayList<MyTextView>();
					List<MyTextView> sizeList = new ArrayList<MyTextView>();
					List<String> uniqueColorList = new ArrayList<String>();
					List<String> uniqueSizeList = new ArrayList<String>();
					String spec_1 = null;
					String spec_2 = null;
					for (int i = 0;i < specArray.size(); i++) {
						// The entry whose spec_id equals default_spec becomes the starting choice:
						// its id goes to specId, its colour and size go to the shared Common
						// fields, and its stock is shown.
						if(specArray.getJSONObject(i).getIntValue("spec_id") == jsonObj.getIntValue("default_spec")){
							specId = jsonObj.getIntValue("default_spec");
							spec_1 = specArray.getJSONObject(i).getString("spec_1");
							spec_2 = specArray.getJSONObject(i).getString("spec_2");
							Common.colorText = spec_1;
							Common.sizeText = spec_2;
							product_stock.setText(specArray.getJSONObject(i).getString("stock"));
						}
						
						// The values are de-duplicated in first-seen order, skipping empty values
						// and the literal "{}": for example specs (red,S), (red,M), (blue,S) give
						// colours [red, blue] and sizes [S, M].
						if(!uniqueColorList.contains( specArray.getJSONObject(i).getString("spec_1"))){
							if(!"{}".equals(specArray.getJSONObject(i).getString("spec_1")) && !Utils.isEmpty(specArray.getJSONObject(i).getString("spec_1"))){
								uniqueColorList.add(specArray.getJSONObject(i).getString("spec_1"));
							}
						}
						if(!uniqueSizeList.contains(specArray.getJSONObject(i).getString("spec_2"))){
							if(!"{}".equals(specArray.getJSONObject(i).getString("spec_2")))
								if(!Utils.isEmpty(specArray.getJSONObject(i).getString("spec_2"))){
									uniqueSizeList.add(specArray.getJSONObject(i).getString("spec_2"));
								}
						}
					}
					
					for (String color : uniqueColorList) {
						MyTextView mtv = new MyTextView(activity,"color", mHandler);
						// spec_1 is set only when an entry matches default_spec, so this equals
						// call needs such an entry to exist.
						if(spec_1.equals(color)){
							mtv.setPresseFlag(true);
						}
						mtv.setText(color);
						mtv.setTag(color);
						mtv.setHeight(44);
						colorList.add(mtv);
					}
					
					for (String size : uniqueSizeList) {
						MyTextView mtvSize = new MyTextView(activity,"size", mHandler);
						if(spec_2.equals(size)){
							mtvSize.setPresseFlag(true);
						}
						mtvSize.setText(size);
						mtvSize.setHeight(44);
						mtvSize.setTag(size);
						sizeList.add(mtvSize);
					}
					
					Common.colorList = colorList;
					Common.sizeList = sizeList;
					// Four cases, one for each mix of empty and non-empty lists: both lists shown,
					// only sizes, only colours, or the whole options panel hidden.
					if(!Utils.isEmpty(colorList) && !Utils.isEmpty(sizeList)){
						product_options.setVisibility(View.VISIBLE);
						product_options_color.setVisibility(View.VISIBLE);
						product_options_size.setVisibility(View.VISIBLE);
						colorWidget(colorList);
						
						sizeWidget(sizeList);
					}
					if(Utils.isEmpty(colorList) && !Utils.isEmpty(sizeList)){
						product_options_color.setVisibility(View.GONE);
						sizeWidget(sizeList);
					}
					if(!Utils.isEmpty(colorList) && Utils.isEmpty(sizeList)){
						colorWidget(colorList);
						product_options_size.setVisibility(View.GONE);
					}
					if(Utils.isEmpty(colorList) && Utils.isEmpty(sizeList)){
						product_options.setVisibility(View.GONE);
					}
				}
				// Each image_list entry becomes an ImageResource flagged to load a bitmap from its
				// image_url.
				for (int i = 0; i < imgArray.size(); i++) {
					JSONObject obj = imgArray.getJSONObject(i);
					ImageResource image = new ImageResource();
					image.setNeedBitmap(true);
					image.setOrginUrl(obj.getString("image_url"));
					resourceList.add(image);
				}
				// The same list is published on Common.GoodsImages, so it is shared, not copied.
				Common.GoodsImages = resourceList;
				// The first response creates the adapter and the click handler; later responses
				// reuse the adapter and only swap its data.
				if(Utils.isEmpty(adapter)){
					adapter = new GalleryAdapter(activity, resourceList);
					gallery.setAdapter(adapter);
					gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
							Intent intentImage = new Intent();
							intentImage.setClass(GoodsDetailActivity.this,GoodsImageActivity.class);
							startActivity(intentImage);
							finish();
						}
					});
				}else {
					adapter.setRes(resourceList);
					// When the reloaded gallery has more than two images it selects index 1 before
					// notifyDataSetChanged redraws it.
					if(adapter.getRes().size() > 2){
						gallery.setSelection(1,true);
					}
					adapter.notifyDataSetChanged();
				}
				// Taken from the same response, so it is always the description of the goods most
				// recently loaded.
				data = jsonObj.getString("description");
				break;
			case 33:
				ResponseInfo resp_add_collect = (ResponseInfo) msg.obj;
				if (resp_add_collect.getErrorcode() == 1) {
					ShowToastUtil.showToast(activity, resourceTree.getValue("public_request_exception_tip"));
					break;
				}
				String str_add_collect = resp_add_collect.getContent();
				// The reply body is matched as text: "10" means added, "-1" means failed, and any
				// other value shows the already-in-favourites toast.
				if(str_add_collect.equals("10")){
					ShowToastUtil.showToast(mContext, R.string.add_to_collect_success);
				}else if(str_add_collect.equals("-1")){
					ShowToastUtil.showToast(mContext, R.string.add_to_collect_failed);
				}else{
					ShowToastUtil.showToast(mContext, R.string.goods_already_exist);
				}
				break;
			case 38:
				ResponseInfo carResp = (ResponseInfo) msg.obj;
				// Dismissed before the checks, so the dialog closes whatever the outcome.
				dialog.dismiss();
				// Only code 200 is handled; any other code closes the dialog with no message.
				if (carResp.getErrorcode() == 200) {
					// A body of "10" counts as success; any other body under code 200 shows the
					// failure toast.
					if(carResp.getContent().equals("10")){
						//商品添加到购物车成功
						ShowToastUtil.showToast(activity, resourceTree.getValue("goods_add_cart_successful"));
						new AlertDialog.Builder(activity)    
						.setTitle(resourceTree.getValue("public_request_dialog_title_tip"))
						.setMessage("\n" + resourceTree.getValue("goods_add_successful") + "\n")
						.setPositiveButton(resourceTree.getValue("goods_goto_shopcar"), new DialogInterface.OnClickListener() {              //添加确定按钮 
							
							
						    @Override
						    public void onClick(DialogInterface dialog, int which) { //确定按钮的响应事件
						        // The positive button opens the cart with fromDetail set; the
						        // negative branch repeats what the separate negative listener
						        // below does.
						        if(which == DialogInterface.BUTTON_POSITIVE){
						        	Intent carintent = new Intent();
						        	Bundle carbundle = new Bundle();
									carbundle.putBoolean("fromDetail", true);
									carintent.putExtras(carbundle);
									carintent.setClass(GoodsDetailActivity.this, CarActivity.class);
									startActivity(carintent);
									finish();
						        }else if(which == DialogInterface.BUTTON_NEGATIVE){
						        	dialog.dismiss();  
						        	// Switches the shared tab host to the "home" tab and closes
						        	// this screen.
						        	JdscActivity.tabHost.setCurrentTabByTag("home");
									finish();
						        }
						    }       
						})
						.setNegativeButton(resourceTree.getValue("goods_look_around"), new DialogInterface.OnClickListener() {              //添加返回按钮   

						    @Override
						    public void onClick(DialogInterface dialog, int which) {//响应事件
						    	dialog.dismiss();  
						    	JdscActivity.tabHost.setCurrentTabByTag("home");
								finish();
						    }    
						}).create().show();
					}else{
						//商品添加到购物车失败
						ShowToastUtil.showToast(activity, resourceTree.getValue("goods_add_cart_failed"));
					}
				}
				break;
				case 3:
					// Linear search over the specs loaded by the last case 1, comparing both
					// values with the colour and size in Common.
					for (int i = 0; i < specArray.size(); i++) {
						String color = specArray.getJSONObject(i).getString("spec_1");
						String size = specArray.getJSONObject(i).getString("spec_2");
						// On a match the stock text and specId are updated and the method returns,
						// skipping the out-of-stock text below.
						if(color.equals(Common.colorText) && size.equals(Common.sizeText)){
							product_stock.setText(specArray.getJSONObject(i).getString("stock"));
							specId = specArray.getJSONObject(i).getIntValue("spec_id");
							return;
						}
					}
					// No spec has this colour and size, so the stock view shows the out-of-stock
					// text, while specId keeps its previous value.
					product_stock.setText(R.string.lack_of_goods);
				break;
				
			}
		 }
	}
}
