/*
 * Stand-in for smart-image-view's SmartImageView (com.loopj.android.image), which no registry
 * serves: an ImageView that loads its picture from a URL, handed on to FinalBitmap's loading.
 */
package com.loopj.android.image;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import net.tsz.afinal.FinalBitmap;

public class SmartImageView extends ImageView {

	public SmartImageView(Context context) {
		super(context);
	}

	public SmartImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageUrl(String url) {
		FinalBitmap.create(getContext()).display(this, url);
	}
}
