/*
 * A cart tab button built from the myradiobuttonitem layout: an icon, a fixed cart label and a
 * product-count badge. Callers swap the icon between the normal and pressed drawables with
 * ChageImage and restoreImage. They also set the badge text and show or hide the badge.
 */
package cn.beltafen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beltafen.R;

/**
 * 自定义RadioButton
 * 
 */
public class MyRadioButton extends RelativeLayout{
	
	private ImageView imageView;
	private TextView nameTextView;
	private TextView productNum;
	private int index = 0;
	private int id = 0;
	//记录上一个点击的按钮
	private MyRadioButton tempRadioButton;
	private Context context;
	// 普通\点击 状态 的图片
	private int[] state = { R.drawable.shopcart_btn_normal,
			R.drawable.shopcart_btn_press};

	public MyRadioButton(Context context) {
		this(context,null);
	}
	public MyRadioButton(Context context, AttributeSet attrs){
		super(context,attrs);
		this.context = context;
		// Inflating with this view as parent and attachToRoot true adds the layout directly, which
		// is why findViewById can be called on this view straight afterwards.
		LayoutInflater.from(context).inflate(R.layout.myradiobuttonitem, this,true);
		this.imageView = (ImageView)findViewById(R.id.logoImageView);
		this.nameTextView = (TextView)findViewById(R.id.nameTextView);
		nameTextView.setText("购物车");
		this.productNum = (TextView)findViewById(R.id.productnum);
		// The badge stays hidden until visibleNum is called, even after setTextNum.
		productNum.setVisibility(View.GONE);
	}
	
	/**
	 * //按之不放图片 
	 */
	public void ChageImage() {
		imageView.setImageResource(state[1]);
	}
	
	/**
	 * //放开图片 
	 */
	public void restoreImage() {
		imageView.setImageResource(state[0]);
	}

	public void setTextNum(String num){
		productNum.setText(num);
	}
	
	public String getTextNum(){
		// Returns an empty string while the id field holds 0, its initial value; otherwise it
		// returns the badge text.
		if(id==0){
			return "";
		}else{
			return productNum.getText().toString();
		}
	}
	
	public void invisibleNum(){
		productNum.setVisibility(View.GONE);
	}
	
	public void visibleNum(){
		productNum.setVisibility(View.VISIBLE);
	}
}
