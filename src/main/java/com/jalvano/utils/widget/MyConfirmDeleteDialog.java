/*
 * Delete confirmation built on the shared confirm_dialog_widgets layout. onCreate sets the message
 * and button labels, hides the third button, wires the two remaining buttons and widens the
 * window. The listener is read at click time, so setClicklistener may be called before or after
 * show().
 */
package com.jalvano.utils.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.jalvano.activity.R;

/**
 * "确定删除吗？": 确定 calls doConfirm (the caller deletes and dismisses), 取消 only dismisses.
 */
public class MyConfirmDeleteDialog extends Dialog {
	private ClickListenerInterface clickListenerInterface;

	public interface ClickListenerInterface {
		public void doConfirm();
	}

	public MyConfirmDeleteDialog(Context context) {
		super(context, R.style.dialog_exit);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirm_dialog_widgets);
		((TextView) findViewById(R.id.dialog_message)).setText(R.string.widget_confirm_delete);
		Button yes = (Button) findViewById(R.id.dialog_yes);
		Button no = (Button) findViewById(R.id.dialog_no);
		yes.setText(R.string.widget_ok);
		no.setText(R.string.widget_cancel);
		findViewById(R.id.dialog_cancle).setVisibility(View.GONE);
		yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a listener set, the dialog stays open after doConfirm; without one, the
				// button only dismisses.
				if (clickListenerInterface != null) {
					clickListenerInterface.doConfirm();
				} else {
					dismiss();
				}
			}
		});
		no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// The window is 90% of the screen width: 972 px on a 1080 px screen.
		lp.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.9);
		dialogWindow.setAttributes(lp);
	}

	public void setClicklistener(ClickListenerInterface clickListenerInterface) {
		this.clickListenerInterface = clickListenerInterface;
	}
}
