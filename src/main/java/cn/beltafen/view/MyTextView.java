/*
 * A selectable option chip for colour or size choices. onDraw frames the text with a border that
 * is orange when selected and grey otherwise. onClick makes the chips in the matching static list
 * in Common behave like radio buttons. A click toggles this chip, copies its tag into
 * Common.colorText or Common.sizeText and sends message 3 to the handler passed in at
 * construction. Only the constructor without an AttributeSet registers the chip as its own click
 * listener.
 */
package cn.beltafen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import cn.beltafen.util.Common;

import java.util.List;

public class MyTextView extends TextView implements View.OnClickListener {
	private boolean presseFlag;
	private String type;
	private Handler mHandler;

	public MyTextView(Context context, AttributeSet attrs, int defStyle, String type, Handler handler) {
		super(context, attrs, defStyle);
		this.type = type;
		this.mHandler = handler;
	}

	public MyTextView(Context context, AttributeSet attrs, String type, Handler handler) {
		super(context, attrs);
		this.type = type;
		this.mHandler = handler;
	}

	public MyTextView(Context context, String type, Handler handler) {
		super(context);
		this.type = type;
		setOnClickListener(this);
		this.mHandler = handler;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		Paint paint = createPaint();
		if (isPresseFlag()) {
			paint.setColor(Color.argb(255, 252, 155, 16));
		} else {
			paint.setColor(Color.argb(255, 159, 154, 158));
		}

		// The four lines form a rectangle inset 5 pixels on the right and bottom; for a 100 by 40
		// view the corners are (0,0) and (95,35).
		canvas.drawLine(0, 0, this.getWidth()-5, 0, paint);
		canvas.drawLine(0, 0, 0, this.getHeight()-5, paint);
		canvas.drawLine(this.getWidth()-5, 0, this.getWidth()-5, this.getHeight()-5, paint);
		canvas.drawLine(0, this.getHeight()-5, this.getWidth()-5, this.getHeight()-5, paint);

	}

	private Paint createPaint() {
		Paint paint = new Paint();
		return paint;
	}

	@Override
	public void onClick(View v) {
		// type must be non-null; values other than "color" or "size" skip the exclusivity step but
		// still toggle and notify.
		if (type.equals("color")) {
			List<MyTextView> list = Common.colorList;
			for (MyTextView textview : list) {
				// Clears the flag on every other selected chip in the list and turns its text
				// grey, so at most one chip per list stays flagged.
				if (textview.isPresseFlag()&&!textview.equals(this)) {
					textview.setPresseFlag(false);
					textview.setTextColor(Color.argb(255, 159, 154, 158));
				}
			}
		} else if (type.equals("size")) {
			List<MyTextView> list = Common.sizeList;
			for (MyTextView textview : list) {
				if (textview.isPresseFlag()&&!textview.equals(this)) {
					textview.setPresseFlag(false);
					textview.setTextColor(Color.argb(255, 159, 154, 158));
				}
			}
		}
		
		TextView textView = (TextView) v;
		// This toggles, so clicking the selected chip deselects it; the tag below is still written
		// in either case.
		if (isPresseFlag()) {
			setPresseFlag(false);
			textView.setTextColor(Color.argb(255, 159, 154, 158));
		} else {
			setPresseFlag(true);
			textView.setTextColor(Color.argb(255, 252, 155, 16));
		}

		if(type.equals("color")){
			// String.valueOf turns a null tag into the text "null".
			Common.colorText = String.valueOf(textView.getTag());
		}else if(type.equals("size")){
			Common.sizeText = String.valueOf(textView.getTag());
		}
		// mHandler must be non-null; the receiver identifies this message by its what value of 3.
		Message msg = Message.obtain();
		msg.what = 3;
		mHandler.sendMessage(msg);

	}

	public boolean isPresseFlag() {
		return presseFlag;
	}

	public void setPresseFlag(boolean presseFlag) {
		this.presseFlag = presseFlag;
	}

}
