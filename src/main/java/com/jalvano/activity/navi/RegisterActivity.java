/*
 * Creates a new account in two steps: request an SMS verification code, then submit the form.
 * getIdentifyCode and register each run their network call on a background thread and report
 * through a Handler made on the main thread. The code request stores returnBoolean, and register()
 * is only reachable once that is non-null. Both calls pass the BBCODE of the ReturnMe taken from
 * the application object in onCreate, so one must already be set there when this screen opens.
 */
package com.jalvano.activity.navi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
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

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterActivity extends BaseActivity {
	private EditText et_register_password, et_register_phone,
			et_register_cnfm_password, et_register_nickname;
	private TextView iv_register_btn;
	private String TAG = "RegisterActivity";
	private String phone, password, nickName;
	/**
	 * 1 when the female button is checked, 0 otherwise.
	 */
	private Integer sex;
	private Handler registerHandler, identifyHandler;
	private  ReturnMe returnMe;
	private ReturnBoolean returnBoolean ;
	private RadioGroup rg_sex;
	private TimeButton get_identifying_code;
	private EditText et_identifying_code;
	private ReturnMe returnRegister;
	/**
	 * Weighted nickname length that isValidChar adds to; it is reset to 0 on each register click
	 * before the loop.
	 */
	private double nameLength = 0;
	/**
	 * Holds the result of the last isValidChar call. For an empty nickname the loop never runs and
	 * the value is stale, but the empty check runs before flag is tested.
	 */
	private boolean flag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		BaBaApplication.getInstance().addActivity(this);
		returnMe = BaBaApplication.getInstance().getReturnMe();
		initView();
	}

	private void initView() {
		back(NaviActivity.class, true);
		et_register_nickname = (EditText) findViewById(R.id.et_register_nickname);
		et_register_password = (EditText) findViewById(R.id.et_register_password);
		et_register_phone = (EditText) findViewById(R.id.et_register_phone);
		et_register_cnfm_password = (EditText) findViewById(R.id.et_register_cnfm_password);
		iv_register_btn = (TextView) findViewById(R.id.iv_register_btn);
		get_identifying_code = (TimeButton) findViewById(R.id.get_identifying_code);
		get_identifying_code.setTextAfter("秒后重新获取").setTextBefore("点击获取验证码").setLenght(30 * 1000);
		et_identifying_code = (EditText) findViewById(R.id.et_identifying_code);
		rg_sex = (RadioGroup) findViewById(R.id.rg_sex);

		iv_register_btn.setOnClickListener(clickListener);
		get_identifying_code.setOnClickListener(clickListener);
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.iv_register_btn) {
				// 获取输入框的信息
				nickName = StringUtils.object2StringNotNull(et_register_nickname
						.getText().toString()).trim();
				password = StringUtils.object2StringNotNull(
						et_register_password.getText().toString()).trim();
				phone = StringUtils.object2StringNotNull(et_register_phone
						.getText().toString().trim());

				String confirmPwd = StringUtils
						.object2StringNotNull(
								et_register_cnfm_password.getText().toString())
						.trim();
				if (rg_sex.getCheckedRadioButtonId() == R.id.rb_sex_female) {
					sex = 1;
				} else {
					sex = 0;
				}

				nameLength = 0;
				for (int i = 0; i < nickName.length(); i++) {
					flag = isValidChar(nickName.charAt(i));
					if (flag == false) {
						break;
					}
				}

				// Checks run in order: nickname empty, illegal character, length, phone empty,
				// phone format, password empty, then password match (compared ignoring case). The
				// first failure toasts and returns.
				if (StringUtils.isEmpty(nickName)) {
					AndroidUtils.showToaster(RegisterActivity.this,
							R.string.login_username_required);
					return;
				}

				if (flag == false) {
					AndroidUtils.showToaster(RegisterActivity.this, "用户存在非法字符");
					return;
				}

				if (nameLength > 6) {
					AndroidUtils.showToaster(RegisterActivity.this, "用户名太长");
					return;
				}

				if (StringUtil.isEmpty(phone)) {
					AndroidUtils.showToaster(RegisterActivity.this,
							R.string.register_phone_empty);
					return;
				}

				if (!PhoneEmailUtils.isMobileNO(phone)) {
					AndroidUtils.showToaster(RegisterActivity.this,
							R.string.register_phone_format);
					return;
				}

				if (StringUtils.isEmpty(password)) {
					AndroidUtils.showToaster(RegisterActivity.this,
							R.string.login_password_required);
					return;
				}

				if (!StringUtil.equalsIgnoreCase(password, confirmPwd)) {
					// 密码不一致
					AndroidUtils.showToaster(RegisterActivity.this,
							R.string.register_password_notsame);
					return;
				}
				// Registration needs a prior code request that returned a non-null result, even
				// one whose getIsOK() was false, plus a non-empty code field.
				if (returnBoolean != null && !et_identifying_code.getText().toString().equals(""))
							register();
				else
					AndroidUtils.showToaster(RegisterActivity.this, "验证码不能为空");
			} else if (v.getId() == R.id.get_identifying_code) {
				phone = StringUtils.object2StringNotNull(et_register_phone
						.getText().toString().trim());
				// The code is requested only for a phone that is non-empty and passes isMobileNO;
				// the phone field is also reassigned here.
				if (!phone.equals("") && PhoneEmailUtils.isMobileNO(phone))
					getIdentifyCode();
				else
					AndroidUtils.showToaster(RegisterActivity.this,
							"请输入正确的手机号");
			}

		}
	};

	protected void getIdentifyCode() {
		if (!isConnected()) {
			showNetWorkError();
			return;
		}
		identifyHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (!StringUtil.equalsIgnoreCase(msg.obj, ERROR)
						&& !StringUtil.equalsIgnoreCase(msg.obj,
								EXIST)) {
					// A successful code request shows nothing; only a refusal shows the server's
					// message.
					if (!returnBoolean.getIsOK()) {
						AndroidUtils.showToaster(RegisterActivity.this,
								returnBoolean.getErrorMessage());
					}
				} else {
					showNetServerError();
				}
			}

		};

		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					returnBoolean = JsonParseUtil.getInstance()
							.getRegisterIdentifyCode(RegisterActivity.this, returnMe.getBBCODE(), phone);
					if (returnBoolean == null) {
						msg.obj = EXIST;
					}
				} catch (Exception e) {
					msg.obj = ERROR;
					Log.e(TAG, String.valueOf(e.getMessage()));
				}
				identifyHandler.sendMessage(msg);
			}
		}.start();
	}

	private boolean isValidChar(char ch) {
		String SinChar = String.valueOf(ch);
		Pattern p1 = null;
		Matcher m = null;
		// Each call compiles its patterns anew and tests a one-character string, so "[0-9]*" acts
		// as a single-digit test here.
		p1 = Pattern.compile("[0-9]*");
		m = p1.matcher(SinChar);
		if (m.matches()) {
			nameLength = nameLength + 0.5;
		} else {
			p1 = Pattern.compile("[a-zA-Z]");
			m = p1.matcher(SinChar);
			if (m.matches()) {
				nameLength = nameLength + 0.5;
			} else {
				p1 = Pattern.compile("[\u4e00-\u9fa5]");
				m = p1.matcher(SinChar);
				if (m.matches()) {
					nameLength = nameLength + 1;
				}else{
					return false;
				}
			}
		}
		return true;
	}

	private void register() {
		// 检查网络是否连接
		if (!isConnected()) {
			showNetWorkError();
			return;
		}
		showProgressDialog();

		registerHandler = new Handler() {
			public void handleMessage(Message msg) {
				// ERROR means the call threw. EXIST means it returned null and is reported as a
				// nickname clash; otherwise returnRegister decides the outcome.
				if (StringUtil.equalsIgnoreCase(msg.obj, ERROR)) {
					showNetServerError();
				} else if (StringUtil.equalsIgnoreCase(msg.obj, EXIST)) {
					// 昵称已存在
					AndroidUtils.showLongToaster(RegisterActivity.this,
							R.string.error_nickname_exist);
				} else if (returnRegister.getIsOK()) {
					// 保存对象到全局区域当中
					BaBaApplication.getInstance().setReturnMe(returnRegister);
					// 添加到preferences中
					putLongPreferences("lastlababaTime", returnRegister.getTickLastBaba());
					// The credentials saved here are what NaviActivity pre-fills in its fields.
					putStringPreferences("mobile", phone);
					putStringPreferences("password", password);
					
					// Opens the login screen without finishing this one.
					startActivity(new Intent(RegisterActivity.this,
							NaviActivity.class));

				} else {
					// 注册失败
					AndroidUtils.showToaster(RegisterActivity.this, returnRegister.getErrorMessage());
				}
				dismissProgressDialog();
			};

		};

		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					// The verification code is read from the EditText on the worker thread, and
					// sex is sent as "0" or "1".
					returnRegister = JsonParseUtil.getInstance().registerLBBReal(RegisterActivity.this, returnMe.getBBCODE(),phone, et_identifying_code.getText().toString(), password, sex == 0 ? "0" : "1", nickName);
					if (returnRegister == null) {
						msg.obj = EXIST;
					}
				} catch (Exception e) {
					msg.obj = ERROR;
					Log.e(TAG, String.valueOf(e.getMessage()));
				}
				registerHandler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back while the dialog is showing only dismisses it; otherwise it finishes the
			// screen. Back is always consumed.
			if (progressDialog != null && progressDialog.isShowing()) {
				dismissProgressDialog();
			} else {
				finish();
			}
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	@Override
	protected void doBack(Class clazz) {
		finish();
	}
}
