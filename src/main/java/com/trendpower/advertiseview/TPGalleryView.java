/*
 * Inflates a gallery and a dot indicator into itself and keeps the indicator's lit dot in step
 * with the gallery's selected position. Both views are exposed through getters; nothing here sets
 * the adapter or the dot count.
 */
package com.trendpower.advertiseview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import cn.beltafen.R;
import cn.beltafen.view.TPGallery;

/**
 * 首页广告：画廊下面一排圆点，点亮的圆点跟随画廊当前选中的广告（布局 advertiseview）。
 */
public class TPGalleryView extends FrameLayout {
	private TPGallery gallery;
	private FlowIndicator indicator;

	public TPGalleryView(Context context) {
		super(context);
		init(context);
	}

	public TPGalleryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.advertiseview, this, true);
		gallery = (TPGallery) findViewById(R.id.galleryview);
		indicator = (FlowIndicator) findViewById(R.id.indicator);
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The position is passed unchanged, so the indicator's count has to match the
				// adapter's item count for the right dot to light.
				indicator.setSeletion(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	public TPGallery getGallery() {
		return gallery;
	}

	public FlowIndicator getIndicator() {
		return indicator;
	}
}
