/*
 * Removes the user's current mobile number in two server steps, then hands off to the binding
 * screen. getIdentifyCode calls mobileUnbindApply with the user's BBCODE. mobileUnbindCheck then
 * sends the same BBCODE with the typed code. Each step parses its result on a new Thread into a
 * field and posts a Message to a Handler created on the main thread, which reads that field. A
 * null result becomes EXIST and an exception becomes ERROR; both show the server error. When the
 * check succeeds, the stored "mobile" preference and the cached mobile are cleared,
 * MeBindingUserPhoneActivity is started, and this screen finishes.
 */
package com.jalvano.activity.me.changeuserinfo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvano.activity.BaseActivity;
import com.jalvano.activity.R;
import com.jalvano.application.BaBaApplication;
import com.jalvano.model.ReturnMe;
import com.jalvano.utils.AndroidUtils;
import com.jalvano.utils.JsonParseUtil;
import com.jalvano.utils.PhoneEmailUtils;
import com.jalvano.utils.widget.TimeButton;
import com.zalvador.utils.StringUtil;

/**
 * 
 * @ClassName: MeChangeUserPhoneActivity
 * @Description: 个人资料- 更换手机号
 * 
 */
public class MeChangeUserPhoneActivity extends BaseActivity {
	private String TAG = "ChangeUserInfoActivity";

	private LinearLayout img_back_layout;
	private TextView et_change_user_mobile;
	private EditText et_identifying_code;
	private TimeButton get_identifying_code;
	private TextView iv_change_user_info;

	private Handler identifyHandler;
	private Handler mobileUnbindCheckHandler;
	private ReturnMe returnMe;
	/**
	 * Written by the worker in getIdentifyCode and read by identifyHandler only after the message
	 * arrives, so the write always happens before the read.
	 */
	private ReturnMe returnUnbindApply;
	/**
	 * Same hand-off as returnUnbindApply, but for the verification step in mobileUnbindCheck.
	 */
	private ReturnMe returnUnbindCheck;
	/**
	 * Taken from the cache in onCreate and checked before a code is requested. The save listener
	 * overwrites it with the displayed number, but neither request sends it.
	 */
	private String mobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_change_user_phone);

		BaBaApplication.getInstance().addActivity(this);

		// 初始化信息
		returnMe = BaBaApplication.getInstance().getReturnMe();

		// 返回按钮
		img_back_layout = (LinearLayout) findViewById(R.id.img_back_layout);
		img_back_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mobile = returnMe.getMobile();
		initView();
	}

	private void initView() {
		et_change_user_mobile = (TextView) findViewById(R.id.et_change_user_mobile);
		et_identifying_code = (EditText) findViewById(R.id.et_identifying_code);
		get_identifying_code = (TimeButton) findViewById(R.id.get_identifying_code);
		// The label texts and the 30 * 1000 (30000) passed to setLenght are the only settings
		// given to the TimeButton.
		get_identifying_code.setTextAfter("秒后重新获取").setTextBefore("点击获取验证码")
				.setLenght(30 * 1000);
		iv_change_user_info = (TextView) findViewById(R.id.iv_change_user_info);

		et_change_user_mobile.setText(returnMe.getMobile());
		get_identifying_code.setOnClickListener(getIdentifyListener);
		iv_change_user_info.setOnClickListener(saveclickListener);
	}

	private OnClickListener getIdentifyListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// A code is requested only when the cached number is non-empty and passes
			// PhoneEmailUtils.isMobileNO. The request itself sends the BBCODE, not this number.
			if (!mobile.equals("") && PhoneEmailUtils.isMobileNO(mobile)) {
				getIdentifyCode();
			} else {
				AndroidUtils.showToaster(MeChangeUserPhoneActivity.this,
						"请输入正确的手机号");
			}
		}
	};

	// 保存按钮点击事件
	private OnClickListener saveclickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Reads the number back from the TextView, which initView filled from the cache.
			mobile = et_change_user_mobile.getText().toString();

			// Only an empty code is rejected here. Any non-empty text goes to the server check.
			if (!et_identifying_code.getText().toString().equals("")) {
				mobileUnbindCheck();
			} else {
				AndroidUtils.showToaster(MeChangeUserPhoneActivity.this,
						"请输入验证码！");
			}
		}
	};

	protected void getIdentifyCode() {
		if (isConnected()) {

			// Neither step here calls showProgressDialog, so onKeyDown's back handling normally
			// just finishes the screen.
			identifyHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (StringUtil.equalsIgnoreCase(msg.obj, ERROR)
							|| StringUtil.equalsIgnoreCase(msg.obj, EXIST)) {
						showNetServerError();
					} else {
						// Reached only when the parse result was non-null. A failed apply shows
						// the server's error message, and a successful one shows nothing.
						if (!returnUnbindApply.getIsOK()) {
							AndroidUtils.showToaster(
									MeChangeUserPhoneActivity.this,
									returnUnbindApply.getErrorMessage());
						}
					}
				}
			};

			new Thread() {
				public void run() {
					Message msg = new Message();
					try {
						returnUnbindApply = JsonParseUtil.getInstance()
								.mobileUnbindApply(
										MeChangeUserPhoneActivity.this,
										returnMe.getBBCODE());
						// A null parse result is marked EXIST, which both handlers treat the same
						// as an exception.
						if (null == returnUnbindApply) {
							msg.obj = EXIST;
						}
					} catch (Exception e) {
						msg.obj = ERROR;
						Log.e(TAG, String.valueOf(e.getMessage()));
					}
					identifyHandler.sendMessage(msg);
				}
			}.start();
		} else {
			showNetWorkError();
		}
	}

	protected void mobileUnbindCheck() {
		if (isConnected()) {
			mobileUnbindCheckHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (StringUtil.equalsIgnoreCase(msg.obj, ERROR)
							|| StringUtil.equalsIgnoreCase(msg.obj, EXIST)) {
						showNetServerError();
					} else {
						// The number is cleared and the binding screen opened only when the server
						// reports the code as accepted.
						if (!returnUnbindCheck.getIsOK()) {
							AndroidUtils.showToaster(
									MeChangeUserPhoneActivity.this,
									returnUnbindCheck.getErrorMessage());
						} else {
							// 置空用户手机号码
							putStringPreferences("mobile", "");
							// 跳转到绑定手机界面
							Intent intent = new Intent(
									MeChangeUserPhoneActivity.this,
									MeBindingUserPhoneActivity.class);
							// Uses startActivity and opens the binding screen directly, unlike the
							// email screen, which returns a result to its caller.
							startActivity(intent);
							BaBaApplication.getInstance().getReturnMe()
									.setMobile("");

							finish();
						}
					}
				}
			};

			new Thread() {
				public void run() {
					Message msg = new Message();
					try {
						returnUnbindCheck = JsonParseUtil.getInstance()
								.mobileUnbindCheck(
										MeChangeUserPhoneActivity.this,
										returnMe.getBBCODE(),
										et_identifying_code.getText()
												.toString());
						if (null == returnUnbindCheck) {
							msg.obj = EXIST;
						}
					} catch (Exception e) {
						msg.obj = ERROR;
						Log.e(TAG, String.valueOf(e.getMessage()));
					}
					mobileUnbindCheckHandler.sendMessage(msg);
				}
			}.start();
		} else {
			showNetWorkError();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (progressDialog != null && progressDialog.isShowing()) {
				dismissProgressDialog();
			} else {
				finish();
			}
		}
		// Back is always consumed. It dismisses a showing progress dialog, otherwise it finishes
		// the screen.
		return event.getKeyCode() == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
}
