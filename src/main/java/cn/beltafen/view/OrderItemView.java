/*
 * Shows one order row. updateView writes the order number, amount, time and a status label from
 * the order JSON, collects the image URLs of its goods and posts a message to a Handler made in
 * init. That handler hides the progress bar and attaches ImageAdapter to the gallery. The adapter
 * builds SmartImageView items from bitList, which belongs to this view and is appended to on each
 * updateView call.
 */
package cn.beltafen.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beltafen.R;
import cn.beltafen.util.Utils;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;
import java.util.List;

public class OrderItemView extends RelativeLayout{
	private Context mContext;
	private View view;
	private TextView orderID;
	private TextView price;
	private TextView time;
	private TextView state;
	private Gallery gallery;
	private ImageAdapter adapter;
	private ProgressBar progressBar;
	private Handler mHandler;
	/**
	 * Holds the image URLs that ImageAdapter reads; it is the adapter's only data.
	 */
	private List<String> bitList;
	private final int LOAD_SUCCESS=1;
	
	public OrderItemView(Context context) {
		super(context);
		init(context);
	}
	
	public OrderItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public OrderItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	public void updateView(JSONObject obj){
		orderID.setText(obj.getString("order_sn"));
		price.setText(obj.getString("order_amount"));
		time.setText(obj.getString("add_time"));
		String status = obj.getString("status");
		// Maps status codes to labels: "11" means awaiting payment, "20" shipping and "40"
		// complete. Any other code leaves the label's previous text, and status must be non-null
		// here.
		if(status.equals("11")){
			state.setText("等待支付");
		}else if(status.equals("20")){
			state.setText("正在出货");
		}else if(status.equals("40")){
			state.setText("交易完成");
		}
		
		//填充商品图片，一个订单里面会有若干多个商品；若品图片一个订单不一定完全显示，只需要一个订单用预览效果就可以了
		if(!Utils.isEmpty(obj.getJSONArray("order_goods"))){
			for(int i=0;i<obj.getJSONArray("order_goods").size();i++){
				JSONObject subObj = obj.getJSONArray("order_goods").getJSONObject(i);
				// Goods without an image_url are skipped, so bitList can hold fewer entries than
				// order_goods.
				if(!Utils.isEmpty(subObj.getString("image_url"))){
					bitList.add(subObj.getString("image_url"));
				}
			}
			// The message is sent even when every image_url was empty, so the progress bar is
			// hidden whenever order_goods passes the emptiness check.
			Message msg = Message.obtain();
			msg.what = LOAD_SUCCESS;
			mHandler.sendMessage(msg);
		}
		// A missing order_id gives 0.
		setId(obj.getIntValue("order_id"));
	}

	private void init(Context context){
		mContext = context;
		view = LayoutInflater.from(mContext).inflate(R.layout.orderitems, null);
		orderID = (TextView) view.findViewById(R.id.orderID);
		price = (TextView) view.findViewById(R.id.price);
		time = (TextView) view.findViewById(R.id.time);
		state = (TextView) view.findViewById(R.id.state);
		gallery = (Gallery) view.findViewById(R.id.gallery);
		gallery.setClickable(false);
		progressBar = (ProgressBar)view.findViewById(R.id.progressBar);
		addView(view);
		
		bitList = new ArrayList<String>();
		adapter = new ImageAdapter();
		
		// A Handler built without a Looper argument binds to the constructing thread's looper, so
		// that thread must have one; the LOAD_SUCCESS work runs there after updateView returns.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case LOAD_SUCCESS:
					progressBar.setVisibility(View.GONE);
					gallery.setAdapter(adapter);
					// Selecting position 1 needs at least two images; with a single image the
					// gallery keeps its default selection.
					if(adapter.getCount()>1){
						gallery.setSelection(1);//预览效果，默认选中第二张
					}
					//禁止item焦点
					gallery.setFocusable(false);
					gallery.setFocusableInTouchMode(false);
					adapter.notifyDataSetChanged();
					break;

				default:
					break;
				}
			}
		};
	}
	
	class ImageAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return bitList.size();
		}

		@Override
		public Object getItem(int position) {
			return bitList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView view = null;
			// With no URLs this returns null rather than a view.
			if(Utils.isEmpty(bitList)){
				view = null;
			}else{
				// A recycled convertView is returned as it is, and no new URL is set on it.
				if(Utils.isEmpty(convertView)){
					SmartImageView imageView = new SmartImageView(mContext);
					imageView.setImageUrl(bitList.get(position));
					imageView.setAdjustViewBounds(true);
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);	
					view = imageView;
				}else{
					view = (ImageView) convertView;
				}
			}
			return view;
		}
	}
}
