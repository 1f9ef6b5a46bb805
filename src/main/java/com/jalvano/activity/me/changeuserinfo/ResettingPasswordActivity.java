/*
 * Resets a forgotten password from a phone number, a verification code and a new password entered
 * twice. Phone and code are prefilled from the "phone" and "code" intent extras. The get-code
 * branch re-reads and validates the phone box, then getIdentifyCode requests a code for it. The
 * reset branch checks the two passwords, then changePwd sends phone, code and password through
 * resettingPassword. Both requests run on a new Thread, store the parsed result in a field, and
 * post a Message to a Handler made on the main thread that reads the field.
 */
package com.jalvano.activity.me.changeuserinfo;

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
import com.jalvano.model.ReturnBoolean;
import com.jalvano.model.ReturnMe;
import com.jalvano.utils.AndroidUtils;
import com.jalvano.utils.JsonParseUtil;
import com.jalvano.utils.PhoneEmailUtils;
import com.jalvano.utils.widget.TimeButton;
import com.zalvador.utils.StringUtil;
import com.zalvador.utils.StringUtils;

/**
 * 
 * @ClassName: ResettingPasswordActivity
 * @Description: 忘记密码
 * 
 */
public class ResettingPasswordActivity extends BaseActivity {
	private static final String TAG = "ResettingPasswordActivity";

	private LinearLayout img_back_layout;// 返回
	private EditText et_set_password;// 密码
	private EditText et_set_password_again;// 重新设置密码
	private TextView tv_resetting_password;// 重置密码
	private EditText et_retting_phone;// 电话号码
	private EditText et_identifying_code;// 验证码
	private TimeButton get_identifying_code;// 获取验证码

	/**
	 * The number both requests send. It is set from the extra in initView and refreshed from the
	 * text box only when get-code is tapped. So if the box is edited and reset is tapped without
	 * requesting a new code, changePwd still sends the earlier number.
	 */
	private String phone = "";

	private Handler chgPwdHandler;
	private Handler identifyHandler;
	private ReturnMe returnMe;
	private ReturnBoolean returnBoolean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_resetting_password);
		BaBaApplication.getInstance().addActivity(this);
		initView();
	}

	/**
	 * @Title: initView
	 * @Description: 初始化控件
	 */
	private void initView() {
		img_back_layout = (LinearLayout) findViewById(R.id.img_back_layout);
		et_set_password = (EditText) findViewById(R.id.et_set_password);
		et_set_password_again = (EditText) findViewById(R.id.et_set_password_again);
		tv_resetting_password = (TextView) findViewById(R.id.tv_resetting_password);
		et_retting_phone = (EditText) findViewById(R.id.et_retting_phone);
		et_identifying_code = (EditText) findViewById(R.id.et_identifying_code);
		get_identifying_code = (TimeButton) findViewById(R.id.get_identifying_code);
		get_identifying_code.setTextAfter("秒后重新获取").setTextBefore("点击获取验证码")
				.setLenght(30 * 1000);
		// 从找回密码界面带来的手机号和验证码
		phone = StringUtils.object2StringNotNull(getIntent().getStringExtra("phone"));
		et_retting_phone.setText(phone);
		et_identifying_code.setText(getIntent().getStringExtra("code"));

		get_identifying_code.setOnClickListener(onClickListener);
		img_back_layout.setOnClickListener(onClickListener);
		tv_resetting_password.setOnClickListener(onClickListener);
	}

	OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_resetting_password:
				// Both fields must be non-empty, then equal. For example, "abc" and "abd" shows
				// error_chg_pwd, and an empty field in either box shows please_my_password.
				// Passwords are compared and sent untrimmed.
				if (!et_set_password.getText().toString().isEmpty()
						&& !et_set_password_again.getText().toString()
								.isEmpty()) {
					if (et_set_password_again.getText().toString()
							.equals(et_set_password.getText().toString())) {
						changePwd();
					} else {
						showTipInfo(R.string.error_chg_pwd);
					}
				} else {
					showTipInfo(R.string.please_my_password);
				}
				break;
			case R.id.get_identifying_code:
				// 获取验证码
				phone = StringUtils.object2StringNotNull(
						et_retting_phone.getText().toString().trim());
				// An empty number or one failing isMobileNO gets a toast and no request.
				if (!phone.equals("") && PhoneEmailUtils.isMobileNO(phone)) {
					getIdentifyCode();
				} else {
					AndroidUtils.showToaster(ResettingPasswordActivity.this,
							"请输入正确的手机号");
				}
				break;
			case R.id.img_back_layout:
				finish();
				break;
			default:
				break;
			}
		}
	};

	protected void getIdentifyCode() {
		if (isConnected()) {
			// When the server refuses, its message is shown and the button text is set back to the
			// same label given to setTextBefore in initView.
			identifyHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (StringUtil.equalsIgnoreCase(msg.obj, ERROR)
							|| StringUtil.equalsIgnoreCase(msg.obj, EXIST)) {
						showNetServerError();
					} else {
						if (!returnBoolean.getIsOK()) {
							AndroidUtils.showToaster(
									ResettingPasswordActivity.this,
									returnBoolean.getErrorMessage());
							get_identifying_code.setText("点击获取验证码");
						}
					}
				}
			};

			new Thread() {
				public void run() {
					Message msg = new Message();
					try {
						returnBoolean = JsonParseUtil.getInstance()
								.getIdentifyCode(
										ResettingPasswordActivity.this, phone);
						// A null result is marked EXIST, which the handler treats like an
						// exception.
						if (null == returnBoolean) {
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

	// 重置密码
	private void changePwd() {
		if (isConnected()) {
			showProgressDialog();
			chgPwdHandler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					// Only ERROR is checked because the worker also maps a null result to ERROR.
					// The else branch therefore always has a non-null returnMe.
					if (StringUtil.equalsIgnoreCase(msg.obj, ERROR)) {
						showNetServerError();
					} else {
						if (!returnMe.getIsOK()) {
							AndroidUtils.showToaster(
									ResettingPasswordActivity.this,
									returnMe.getErrorMessage());
						} else {
							// On success the tip is shown and finish is called. The dialog is
							// still dismissed afterwards by the line below.
							showTipInfo(R.string.chg_pwd_success);
							finish();
						}
					}
					dismissProgressDialog();
				}
			};

			new Thread() {
				public void run() {
					Message msg = new Message();
					try {
						// Sends the phone field, the trimmed code and the untrimmed new password.
						returnMe = JsonParseUtil.getInstance().resettingPassword(
								ResettingPasswordActivity.this, phone,
								et_identifying_code.getText().toString().trim(),
								StringUtil.object2StringNotNull(et_set_password
										.getText().toString()));
						if (null == returnMe) {
							msg.obj = ERROR;
						}
					} catch (Exception e) {
						msg.obj = ERROR;
						Log.e(TAG, String.valueOf(e.getMessage()));
					}
					chgPwdHandler.sendMessage(msg);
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
		// Back is consumed. It only closes a showing progress dialog, otherwise it leaves the
		// screen.
		return event.getKeyCode() == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
}
