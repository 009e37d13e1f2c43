/*
 * Keeps the width that the normal measure picks and sets the height from the drawable's aspect
 * ratio.
 */
package com.trendpower.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 按图片宽高比定高的 ImageView：量出宽度后，高度 = 宽度 × 图片高 / 图片宽。
 */
public class SizeAwareImageView extends ImageView {

	public SizeAwareImageView(Context context) {
		super(context);
	}

	public SizeAwareImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		Drawable d = getDrawable();
		// 还没有图片时按普通 ImageView 测量
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		int width = getMeasuredWidth();
		// Integer math truncates: a width of 1080 with a 400x300 image gives 1080*300/400 = 810.
		int height = width * d.getIntrinsicHeight() / d.getIntrinsicWidth();
		// Once a drawable is present the height spec is ignored, so a fixed layout height is
		// overridden.
		setMeasuredDimension(width, height);
	}
}
