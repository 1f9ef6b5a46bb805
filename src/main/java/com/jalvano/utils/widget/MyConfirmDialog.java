/*
 * A three-button question on the shared confirm_dialog_widgets layout. One click listener sends
 * each button to the matching callback by view id, and the window is widened to 90% of the screen
 * width.
 */
package com.jalvano.utils.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.jalvano.activity.R;

/**
 * "今天拉粑粑了吗？" on leaving the app: 拉了 (doConfirm), 没拉 (doFalse), 取消 (doCancel).
 * The listener may be set after show(); it is read when a button is clicked.
 */
public class MyConfirmDialog extends Dialog {
	private ClickListenerInterface clickListenerInterface;

	public interface ClickListenerInterface {
		public void doConfirm();

		public void doFalse();

		public void doCancel();
	}

	public MyConfirmDialog(Context context) {
		super(context, R.style.dialog_exit);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirm_dialog_widgets);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a listener, every button just dismisses. With one, no button dismisses
				// here, so each callback must close the dialog itself when needed.
				if (clickListenerInterface == null) {
					dismiss();
				} else if (v.getId() == R.id.dialog_yes) {
					clickListenerInterface.doConfirm();
				} else if (v.getId() == R.id.dialog_no) {
					clickListenerInterface.doFalse();
				} else {
					clickListenerInterface.doCancel();
				}
			}
		};
		findViewById(R.id.dialog_yes).setOnClickListener(listener);
		findViewById(R.id.dialog_no).setOnClickListener(listener);
		findViewById(R.id.dialog_cancle).setOnClickListener(listener);
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// A 720 px wide screen gives a 648 px wide dialog.
		lp.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.9);
		dialogWindow.setAttributes(lp);
	}

	public void setClicklistener(ClickListenerInterface clickListenerInterface) {
		this.clickListenerInterface = clickListenerInterface;
	}
}
