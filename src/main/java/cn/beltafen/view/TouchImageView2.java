/*
 * Adds nothing to TouchImageView beyond the code and XML constructors, so zoom limits and gesture
 * handling are inherited unchanged.
 */
package cn.beltafen.view;

import android.content.Context;
import android.util.AttributeSet;

import com.trendpower.view.TouchImageView;

/**
 * 大图页的可缩放图片，缩放逻辑在 TouchImageView。
 */
public class TouchImageView2 extends TouchImageView {

	public TouchImageView2(Context context) {
		super(context);
	}

	public TouchImageView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
