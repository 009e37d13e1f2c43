/*
 * Plain Gallery subclass with the three standard constructors for creation in code, from XML and
 * with a style; it adds no behavior.
 */
package cn.beltafen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * 画廊控件，首页广告（TPGalleryView）、商品详情和首页模块共用。
 */
public class TPGallery extends Gallery {

	public TPGallery(Context context) {
		super(context);
	}

	public TPGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TPGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
