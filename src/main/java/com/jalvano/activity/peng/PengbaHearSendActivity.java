/*
 * Takes the text of one field and submits it as a new forum topic on a worker thread, then a
 * main-thread Handler either reports the failure or closes the screen. sendHeart checks non-empty
 * text first, then a present and identified user, then the network. Only the network path shows
 * the progress dialog, and the Handler dismisses it before any other step.
 */
package com.jalvano.activity.peng;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.jalvano.activity.BaseActivity;
import com.jalvano.activity.R;
import com.jalvano.application.BaBaApplication;
import com.jalvano.model.ReturnBoolean;
import com.jalvano.model.ReturnMe;
import com.jalvano.utils.AndroidUtils;
import com.jalvano.utils.JsonParseUtil;
import com.zalvador.utils.StringUtil;

/**
 * 发表心得: writes a new text post and closes on success.
 */
public class PengbaHearSendActivity extends BaseActivity {

	private static final String TAG = "PengbaHearSendActivity";
	private EditText et_heart_send;
	private Handler sendHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pengba_heart_send);
		BaBaApplication.getInstance().addActivity(this);
		et_heart_send = (EditText) findViewById(R.id.et_heart_send);
		findViewById(R.id.img_back_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PengbaHearSendActivity.this.finish();
			}
		});
		findViewById(R.id.btn_heart_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendHeart();
			}
		});
	}

	private void sendHeart() {
		final String text = et_heart_send.getText().toString().trim();
		final ReturnMe returnMe = BaBaApplication.getInstance().getReturnMe();
		if (StringUtil.isEmpty(text)) {
			showTipInfo(R.string.heart_send_empty);
		} else if (returnMe == null || !BaBaApplication.getInstance().getIsIdentified()) {
			showTipInfo(R.string.identify_moblie_number);
		} else if (isConnected()) {
			showProgressDialog();
			sendHandler = new Handler() {
				public void handleMessage(Message msg) {
					dismissProgressDialog();
					if (StringUtil.equalsIgnoreCase(msg.obj, ERROR)) {
						showNetServerError();
					} else if (!Boolean.TRUE.equals(((ReturnBoolean) msg.obj).getIsOK())) {
						String error = ((ReturnBoolean) msg.obj).getErrorMessage();
						// When the server gives no error text, the generic failure tip is shown
						// instead.
						if (StringUtil.isEmpty(error)) {
							showTipInfo(R.string.heart_send_fail);
						} else {
							AndroidUtils.showToaster(PengbaHearSendActivity.this, error);
						}
					} else {
						showTipInfo(R.string.heart_send_success);
						finish();
					}
				}
			};
			new Thread() {
				public void run() {
					Message msg = new Message();
					try {
						// Text only: no picture is attached, so ForumImage is empty.
						ReturnBoolean returnBoolean = JsonParseUtil.getInstance().forumTopicSubmit(PengbaHearSendActivity.this,
								returnMe.getBBCODE(), returnMe.getTokenID(), text, "");
						// A null answer becomes ERROR, so the Handler never casts null.
						msg.obj = null == returnBoolean ? ERROR : returnBoolean;
					} catch (Exception e) {
						msg.obj = ERROR;
						Log.e(TAG, e.toString());
					}
					sendHandler.sendMessage(msg);
				}
			}.start();
		} else {
			showNetWorkError();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first Back press only closes a showing progress dialog; the next one finishes the
		// screen.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (progressDialog != null && progressDialog.isShowing()) {
				dismissProgressDialog();
			} else {
				finish();
			}
		}
		// Back always returns true so default handling does not run as well; super sees only other
		// keys.
		return event.getKeyCode() == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
}
