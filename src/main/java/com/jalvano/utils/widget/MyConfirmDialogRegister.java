/*
 * A three-button confirm dialog: it inflates its layout in onCreate, optionally replaces the
 * message text, widens its window, and forwards each button tap to a single caller-supplied
 * RegisterClickListenerInterface. The caller builds it, registers the callback through
 * setClicklistener, then shows it.
 */
package com.jalvano.utils.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.jalvano.activity.R;

public class MyConfirmDialogRegister extends Dialog {
	private Context context;
	private TextView dialog_message;
	private Button dialog_cancle;
	private Button dialog_no;
	private Button dialog_yes;
	private RegisterClickListenerInterface clickListenerInterface;
	/**
	 * An empty string keeps the layout's own message, because init overrides dialog_message only
	 * when text is non-empty; a null passed to the two-argument constructor makes text.equals
	 * throw.
	 */
	private String text = "";

	public interface RegisterClickListenerInterface {
		public void doCancel();

		public void doFalse();

		public void doConfirm();
	}

	public MyConfirmDialogRegister(Context context) {
		super(context, R.style.dialog_exit);
		this.context = context;

	}

	public MyConfirmDialogRegister(Context context, String text) {
		super(context, R.style.dialog_exit);
		this.context = context;
		this.text = text;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirm_dialog_register);
		init();
	}

	/**
	 * Runs from onCreate after setContentView, so the findViewById lookups resolve against the
	 * inflated layout.
	 */
	public void init() {
		dialog_cancle = (Button) findViewById(R.id.dialog_cancle);
		dialog_no = (Button) findViewById(R.id.dialog_no);
		dialog_yes = (Button) findViewById(R.id.dialog_yes);
		dialog_message = (TextView) this.findViewById(R.id.dialog_message);
		if (!text.equals("")) {
			dialog_message.setText(text);
		}

		// 为三个按钮添加点击事件
		dialog_cancle.setOnClickListener(new clickListener());
		dialog_no.setOnClickListener(new clickListener());
		dialog_yes.setOnClickListener(new clickListener());
		Window dialogWindow = this.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		DisplayMetrics d = this.context.getResources().getDisplayMetrics(); // 获取屏幕尺寸
		// For example, 1080 pixels × 0.9 gives 972; the int cast drops any fractional pixel.
		lp.width = (int) (d.widthPixels * 0.9); // 宽度设置为屏幕的0.9
		dialogWindow.setAttributes(lp);
	}

	/**
	 * Must be called before any button is tapped, since onClick calls the stored interface without
	 * a null check.
	 */
	public void setClicklistener(
			RegisterClickListenerInterface clickListenerInterface) {
		this.clickListenerInterface = clickListenerInterface;
	}

	private class clickListener implements View.OnClickListener {
		public void onClick(View v) {

			// Dispatches on view id, so one listener class serves all three buttons: cancel goes
			// to doCancel, no goes to doFalse, and yes goes to doConfirm.
			switch (v.getId()) {
			case R.id.dialog_cancle:
				clickListenerInterface.doCancel();
				break;
			case R.id.dialog_no:
				clickListenerInterface.doFalse();
				break;
			case R.id.dialog_yes:
				clickListenerInterface.doConfirm();
				break;
			}
		}

	}
}
