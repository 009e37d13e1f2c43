/*
 * One advertisement image: updateView stores goods_id as the view id and hands image_url to
 * FinalBitmap, which loads it into the inflated ImageView.
 */
package cn.beltafen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.beltafen.R;

import com.alibaba.fastjson.JSONObject;

import net.tsz.afinal.FinalBitmap;

/**
 * 首页广告的一张图片（image_url）；视图 id 为广告的 goods_id，点击时据此打开商品。
 */
public class AdvertiseViewItem extends FrameLayout {
	private ImageView imageView;
	private FinalBitmap fb;

	public AdvertiseViewItem(Context context) {
		super(context);
		init(context);
	}

	public AdvertiseViewItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		fb = FinalBitmap.create(context);
		LayoutInflater.from(context).inflate(R.layout.advertisement_image_item, this, true);
		imageView = (ImageView) findViewById(R.id.homepage_advertise_imageview);
	}

	public void updateView(JSONObject obj) {
		// getIntValue yields 0 when goods_id is absent, so the item's id is then 0.
		setId(obj.getIntValue("goods_id"));
		fb.display(imageView, obj.getString("image_url"));
	}
}
