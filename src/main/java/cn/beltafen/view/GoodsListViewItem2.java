/*
 * Builds one row in a goods list. init creates a FinalBitmap loader and inflates goods_items into
 * this LinearLayout. updateView sets the view id to goods_id and fills the name and price, and the
 * image is loaded through FinalBitmap.
 */
package cn.beltafen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.beltafen.R;

import com.alibaba.fastjson.JSONObject;

import net.tsz.afinal.FinalBitmap;

public class GoodsListViewItem2 extends LinearLayout{
	private Context mContext;
	private View view;
	
	private	TextView title;//商品名称
	private TextView priceLabel;//商品价格
	private ImageView imageView;//商品图片
	private FinalBitmap fb;
	
	public GoodsListViewItem2(Context context,AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public GoodsListViewItem2(Context context) {
		super(context);
		init(context);
	}
	
	private void init(Context context){
		mContext = context;
		// Each item creates its own loader from this item's context.
		fb = FinalBitmap.create(context);
		if(null == view){
			view = LayoutInflater.from(context).inflate(R.layout.goods_items, null);
			title = (TextView)view.findViewById(R.id.goods_name);
			priceLabel = (TextView)view.findViewById(R.id.price_view);
			imageView = (ImageView)view.findViewById(R.id.goods_image);
		}
		addView(view);
	}
	
	public void updateView(JSONObject obj){
		// getIntValue yields 0 when goods_id is absent, so such items all share id 0.
		setId(obj.getIntValue("goods_id"));
		title.setText(obj.getString("goods_name"));
		// Prefixes a currency sign and a space, so "25.00" shows as "￥ 25.00".
		priceLabel.setText("￥ "+obj.getString("price"));
		String path = obj.getString("default_image");
		fb.display(imageView, path);
	}
}
