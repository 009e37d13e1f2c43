/*
 * Builds a title-less dialog from the dialog layout, with a title, a message and one positive
 * button. The Builder collects the values; each create call inflates, fills and wires them into a
 * new CustomDialog.
 */
package cn.beltafen.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cn.beltafen.R;

/**
 * 自定义提示框：标题、内容和一个确定按钮（布局 dialog）。
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
	}

	/**
	 * Setters return the builder so calls can be chained; the values only take effect when create
	 * is called.
	 */
	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context);
			// This has to come before setContentView, because window features cannot be requested
			// once content is set.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			View layout = LayoutInflater.from(context).inflate(R.layout.dialog, null);
			((TextView) layout.findViewById(R.id.dialog_title)).setText(title);
			((TextView) layout.findViewById(R.id.dialog_message)).setText(message);
			Button positiveButton = (Button) layout.findViewById(R.id.positiveButton);
			// Without a text, the button keeps the label from the layout.
			if (positiveButtonText != null) {
				positiveButton.setText(positiveButtonText);
			}
			positiveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 没有设置监听时直接关闭
					if (positiveButtonClickListener != null) {
						// When a listener is given, it must dismiss the dialog itself; in that
						// case the button does not close it.
						positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
					} else {
						dialog.dismiss();
					}
				}
			});
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
