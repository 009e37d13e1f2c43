/*
 * Pinch-zoom image view. A base matrix that centers and fits the drawable is rebuilt after every
 * image or size change, and the accumulated pinch zoom in zoomMatrix is applied after it.
 * saveScale tracks the total zoom so that each gesture step can be clamped. Touches go only to the
 * scale detector, so there is no panning.
 */
package com.trendpower.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放的 ImageView：图片先居中适应控件，再按手势缩放，
 * 缩放倍数限制在 1 到 maxZoom 之间。
 */
public class TouchImageView extends ImageView {
	private Matrix zoomMatrix;
	/**
	 * Total zoom relative to the fitted image; it starts at 1 and changes only in onScale.
	 */
	private float saveScale = 1f;
	private float maxZoom = 3f;
	private ScaleGestureDetector mScaleDetector;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		zoomMatrix = new Matrix();
		mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
		setScaleType(ScaleType.MATRIX);
		applyMatrix();
	}

	public void setMaxZoom(float maxZoom) {
		this.maxZoom = maxZoom;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 双指操作时不让外层（翻页）拦截
		if (event.getPointerCount() > 1 && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		mScaleDetector.onTouchEvent(event);
		// Always consumes the event, so the detector keeps receiving the rest of the gesture.
		return true;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		applyMatrix();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		applyMatrix();
	}

	// 居中适应控件的矩阵，再叠加手势缩放
	private void applyMatrix() {
		Drawable d = getDrawable();
		// 父类构造时会先调用 setImageDrawable，此时本类字段尚未初始化
		if (zoomMatrix == null || d == null || d.getIntrinsicWidth() <= 0
				|| d.getIntrinsicHeight() <= 0 || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		Matrix m = new Matrix();
		// Recomputed from the current drawable and view size each time, so the fitted base stays
		// correct after a resize.
		m.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		m.postConcat(zoomMatrix);
		setImageMatrix(m);
	}

	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// The scale is clamped: at saveScale 2.5 with maxZoom 3 and a gesture factor of 1.5,
			// newScale is 3 and the applied factor is 1.2.
			float newScale = Math.max(1f, Math.min(maxZoom, saveScale * detector.getScaleFactor()));
			float factor = newScale / saveScale;
			saveScale = newScale;
			if (saveScale == 1f) {
				// 缩回原大小时回到居中
				zoomMatrix.reset();
			} else {
				zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
			}
			applyMatrix();
			return true;
		}
	}
}
