/*
 * A two-button yes/no dialog on the shared confirm_dialog_widgets layout. onCreate shows the
 * message given to the constructor, hides the third button and sets the window to 90% of the
 * screen width.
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
 * Yes/no question: by default "昨天拉粑粑了吗？", or the given message. 是 calls doConfirm,
 * 否 calls doFalse.
 */
public class MyConfirmLababaDialog extends Dialog {
	private ClickListenerInterface clickListenerInterface;
	/**
	 * Read only in onCreate, and there is no setter, so the text is fixed for each instance.
	 */
	private String message;

	public interface ClickListenerInterface {
		public void doConfirm();

		public void doFalse();
	}

	public MyConfirmLababaDialog(Context context) {
		// Loads the default question from resources before delegating to the message constructor.
		this(context, context.getString(R.string.widget_confirm_yesterday));
	}

	public MyConfirmLababaDialog(Context context, String message) {
		super(context, R.style.dialog_exit);
		this.message = message;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirm_dialog_widgets);
		((TextView) findViewById(R.id.dialog_message)).setText(message);
		Button yes = (Button) findViewById(R.id.dialog_yes);
		Button no = (Button) findViewById(R.id.dialog_no);
		yes.setText(R.string.widget_yes);
		no.setText(R.string.widget_no);
		findViewById(R.id.dialog_cancle).setVisibility(View.GONE);
		yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Neither button dismisses the dialog, and with no listener both clicks do
				// nothing, so the caller's callbacks must dismiss it.
				if (clickListenerInterface != null) {
					clickListenerInterface.doConfirm();
				}
			}
		});
		no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickListenerInterface != null) {
					clickListenerInterface.doFalse();
				}
			}
		});
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// A 1440 px wide screen gives a 1296 px wide dialog.
		lp.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.9);
		dialogWindow.setAttributes(lp);
	}

	public void setClicklistener(ClickListenerInterface clickListenerInterface) {
		this.clickListenerInterface = clickListenerInterface;
	}
}
