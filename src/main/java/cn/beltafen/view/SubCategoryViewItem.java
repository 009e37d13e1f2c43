/*
 * One cell of the sub-category grid: shows cate_name, stores cate_id as the view id and, when a
 * picture address is present, loads it into the icon through FinalBitmap.
 */
package cn.beltafen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.beltafen.R;
import cn.beltafen.util.Utils;

import com.alibaba.fastjson.JSONObject;

import net.tsz.afinal.FinalBitmap;

/**
 * 子分类网格的一格：图片和名称；视图 id 为 cate_id。
 */
public class SubCategoryViewItem extends LinearLayout {
	private ImageView imageView;
	private TextView nameView;
	private FinalBitmap fb;

	public SubCategoryViewItem(Context context) {
		super(context);
		init(context);
	}

	public SubCategoryViewItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// Each cell gets its own FinalBitmap, created before inflation so that updateView can use
		// it.
		fb = FinalBitmap.create(context);
		LayoutInflater.from(context).inflate(R.layout.sub_category_item, this, true);
		imageView = (ImageView) findViewById(R.id.item_icon);
		nameView = (TextView) findViewById(R.id.item_text);
	}

	public void updateView(JSONObject obj) {
		setId(obj.getIntValue("cate_id"));
		nameView.setText(obj.getString("cate_name"));
		String picture = obj.getString("picture");
		// 没有图片时保留底色
		if (!Utils.isEmpty(picture)) {
			fb.display(imageView, picture);
		}
	}
}
