/*
 * Draws count dots in one centered row, painting the seleted dot in one color and the others in
 * another. setCount requests a layout because the width depends on count, while setSeletion only
 * redraws.
 */
package com.trendpower.advertiseview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 广告下方的圆点指示器：count 个圆点，当前页的圆点点亮。
 */
public class FlowIndicator extends View {
	private int count;
	private int seleted;
	private float radius;
	private float space;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public FlowIndicator(Context context) {
		this(context, null);
	}

	public FlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		// Sizes scale with density: at density 2 a dot has a radius of 8px and neighbouring dots
		// are 16px apart.
		radius = 4 * density;
		space = 8 * density;
	}

	public void setCount(int count) {
		this.count = count;
		// Keeps the selection inside the new range; an index of 5 with a new count of 3 resets to
		// 0.
		if (seleted >= count) {
			seleted = 0;
		}
		requestLayout();
		invalidate();
	}

	public void setSeletion(int index) {
		this.seleted = index;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width is count diameters plus count-1 gaps plus padding: 3 dots at density 1 give 3*8 +
		// 2*8 = 40px before padding, and 0 dots give 0.
		int width = (int) (count * 2 * radius + Math.max(0, count - 1) * space)
				+ getPaddingLeft() + getPaddingRight();
		int height = (int) (2 * radius) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 圆点整体水平居中
		float total = count * 2 * radius + Math.max(0, count - 1) * space;
		float x = (getWidth() - total) / 2 + radius;
		float y = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			paint.setColor(i == seleted ? 0xfffc9b10 : 0xffcccccc);
			canvas.drawCircle(x + i * (2 * radius + space), y, radius, paint);
		}
	}
}
