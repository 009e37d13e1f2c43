/*
 * Displays one goods comment. Each constructor stores the context and calls init, which inflates
 * goods_comment_item and adds it as a child. updateView writes the buyer_name and comment fields
 * of a JSON object into the sender and content text views.
 */
package cn.beltafen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beltafen.R;

import com.alibaba.fastjson.JSONObject;

public class GoodsCommentViewItem extends RelativeLayout{
	private Context mContext;
	private TextView fromView;
	private TextView timeView;
	private TextView contentView;
	
	public GoodsCommentViewItem(Context context) {
		super(context);
		this.mContext = context;
		init();
	}
	
	public GoodsCommentViewItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		init();
	}
	
	public GoodsCommentViewItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		init();
	}
	
	/**
	 * Inflating with a null parent means the layout root's own layout params are ignored, and
	 * addView gives it this RelativeLayout's default params instead.
	 */
	private void init(){
		View view = LayoutInflater.from(mContext).inflate(R.layout.goods_comment_item, null);
		fromView = (TextView)view.findViewById(R.id.msg_from);
		timeView = (TextView)view.findViewById(R.id.send_time);
		contentView = (TextView)view.findViewById(R.id.msg_content);
		addView(view);
	}
	
	/**
	 * A missing key gives null from getString, which TextView.setText shows as empty text.
	 */
	public void updateView(JSONObject data){
		String from = data.getString("buyer_name");
		String content = data.getString("comment");
		fromView.setText(from);
		contentView.setText(content);
	}
}
