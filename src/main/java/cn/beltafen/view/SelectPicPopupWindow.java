/*
 * Bottom popup with take-photo, pick-photo and cancel buttons. The caller's single listener
 * receives clicks from both photo buttons and must tell them apart by the clicked view, while
 * cancel dismisses the window itself.
 */
package cn.beltafen.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import cn.beltafen.R;

/**
 * 底部弹出的头像来源选择：拍照、从相册选择、取消（布局 bottom_popup）。
 */
public class SelectPicPopupWindow extends PopupWindow {

	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		View menuView = LayoutInflater.from(context).inflate(R.layout.bottom_popup, null);
		Button btn_take_photo = (Button) menuView.findViewById(R.id.btn_take_photo);
		Button btn_pick_photo = (Button) menuView.findViewById(R.id.btn_pick_photo);
		Button btn_cancel = (Button) menuView.findViewById(R.id.btn_cancel);
		// 取消按钮只关闭弹窗
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// The photo buttons do not dismiss the popup here, so the supplied listener has to call
		// dismiss if the popup should close.
		btn_take_photo.setOnClickListener(itemsOnClick);
		btn_pick_photo.setOnClickListener(itemsOnClick);
		setContentView(menuView);
		// Spans the full screen width and is only as tall as the buttons need.
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		// 半透明背景，点击弹窗外部时关闭
		setBackgroundDrawable(new ColorDrawable(0xb0000000));
		setOutsideTouchable(true);
	}
}
