/*
 * Lets the user enter a mobile number, request a verification code for it, and then submit the
 * number with that code to bind it to the account. Both network calls follow one pattern: a
 * Handler is built on the UI thread, a background Thread calls JsonParseUtil and stores the reply
 * in a field, then sends a Message whose obj is either left unset or tagged ERROR/EXIST. The
 * Handler reads that tag and the reply field. The mobile field is shared: each click listener
 * reassigns it from the input before its thread reads it. On a successful bind, the number is
 * written into the application's ReturnMe and into preferences before MeSettingActivity opens.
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
import com.jalvano.activity.me.MeSettingActivity;
import com.jalvano.application.BaBaApplication;
import com.jalvano.model.ReturnBoolean;
import com.jalvano.model.ReturnMe;
import com.jalvano.utils.AndroidUtils;
import com.jalvano.utils.JsonParseUtil;
import com.jalvano.utils.PhoneEmailUtils;
import com.jalvano.utils.widget.TimeButton;
import com.zalvador.utils.StringUtil;
import com.zalvador.utils.StringUtils;

public class MeBindingUserPhoneActivity extends BaseActivity {
	
	private EditText et_change_user_mobile,et_identifying_code;
	
	private TimeButton get_identifying_code;
	private LinearLayout img_back_layout;
	private TextView iv_change_user_info;
	private Handler identifyHandler,saveHandler;
	private ReturnBoolean returnBoolean;
	/**
	 * mobile holds the number last read from the input; the worker threads read it after a click
	 * listener has set it.
	 */
	private String mobile,TAG = "ChangeUserInfoActivity"; 
	
	private ReturnMe returnMe,returnMeUpdate;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_binding_user_phone);
		BaBaApplication.getInstance().addActivity(this);
		// Supplies BBCODE, gender and nickname for both requests; if it is null, the worker's call
		// throws inside its try, and the failure is reported as ERROR.
		returnMe = BaBaApplication.getInstance().getReturnMe();
		
		img_back_layout=(LinearLayout)findViewById(R.id.img_back_layout);
		img_back_layout.setOnClickListener(
				new OnClickListener(){
					@Override
					public void onClick(View arg0) {
						finish();
					}					
				});
		mobile="";
		initView();	
	}
	private void initView(){
		et_change_user_mobile = (EditText) findViewById(R.id.et_change_user_mobile);
		et_change_user_mobile.setClickable(false);
		et_identifying_code = (EditText) findViewById(R.id.et_identifying_code);
		
		get_identifying_code = (TimeButton) findViewById(R.id.get_identifying_code);
		// Sets the TimeButton's before and after labels and a length of 30*1000, i.e. 30000.
		get_identifying_code.setTextAfter("秒后重新获取").setTextBefore("点击获取验证码").setLenght(30*1000);
		iv_change_user_info = (TextView) findViewById(R.id.iv_change_user_info);
		et_change_user_mobile.setText(mobile);
		get_identifying_code.setOnClickListener(getIdentifyListener);
		iv_change_user_info.setOnClickListener(saveclickListener);
	}
	private OnClickListener getIdentifyListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// A request starts only for a non-empty number that PhoneEmailUtils accepts; otherwise
			// only a toast is shown and no thread is started.
			mobile = StringUtils.object2StringNotNull(et_change_user_mobile.getText().toString().trim());
			if (!mobile.equals("") && PhoneEmailUtils.isMobileNO(mobile)) {
				getIdentifyCode();
			} else {
				AndroidUtils.showToaster(MeBindingUserPhoneActivity.this,"请输入正确的手机号");
			}
		}
	};
	
	private OnClickListener saveclickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Unlike the code request, this text is not trimmed, so the value that is validated
			// and sent is exactly what was typed.
			mobile = et_change_user_mobile.getText().toString();
			if (!PhoneEmailUtils.isMobileNO(mobile)) {
				AndroidUtils.showToaster(MeBindingUserPhoneActivity.this,R.string.mobile_not_true);
			} else {
				changeUserInfo();
			}
		}
	};
	
	/***
	 * 获取验证码
	 */
	protected void getIdentifyCode(){
		if (isConnected()) {			
			// The Handler is created before the thread starts, so the worker's sendMessage always
			// has a target, and handleMessage runs on the main thread, where toasts may be shown.
			identifyHandler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					if (StringUtil.equalsIgnoreCase(msg.obj, ERROR)
							|| StringUtil.equalsIgnoreCase(msg.obj, EXIST)) {
						showNetServerError();
					} else {
						// Reached only when msg.obj was left unset, meaning returnBoolean is
						// non-null; a successful request shows nothing here.
						if (!returnBoolean.getIsOK()) {
							AndroidUtils.showToaster(MeBindingUserPhoneActivity.this, returnBoolean.getErrorMessage());
						}
					}			
				}
			};
			new Thread() {
				@Override
				public void run() {
					// obj stays null on success, which is how the handler knows to read
					// returnBoolean.
					Message msg = new Message();					
					try {
						returnBoolean = JsonParseUtil.getInstance().
								getRegisterIdentifyCode(MeBindingUserPhoneActivity.this,returnMe.getBBCODE(),mobile);
						if (returnBoolean == null) {
							// A null reply is tagged EXIST, which this handler treats the same as
							// ERROR.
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
	/**
	 * 修改    
	 */
	private void changeUserInfo(){
		
		if(isConnected()){
			// The dialog is dismissed at the end of handleMessage on every path.
			showProgressDialog();
			saveHandler= new Handler(){
				@Override
				public void handleMessage(Message msg) {
					if (StringUtil.equalsIgnoreCase(msg.obj, ERROR)) {
						showNetServerError();	
					} else if (StringUtil.equalsIgnoreCase(msg.obj, EXIST)) {
						// Here an EXIST tag, from a null reply, shows its own message instead of
						// the server error.
						AndroidUtils.showLongToaster(MeBindingUserPhoneActivity.this, R.string.error_nickname_exist);
					} else {
						if (!returnMeUpdate.getIsOK()) {
							AndroidUtils.showToaster(MeBindingUserPhoneActivity.this, returnMeUpdate.getErrorMessage());
						} else {
							AndroidUtils.showLongToaster(MeBindingUserPhoneActivity.this, R.string.modify_success);
							Intent intent = new Intent(MeBindingUserPhoneActivity.this, MeSettingActivity.class);
							intent.putExtra("mobile", mobile);
							// Updates both the in-memory ReturnMe and the "mobile" preference, so
							// other screens see the new number.
							BaBaApplication.getInstance().getReturnMe().setMobile(mobile);
							putStringPreferences("mobile", mobile);
							startActivity(intent);
							finish();
						}
					}		
					dismissProgressDialog();
				}
			};
			new Thread() {
				@Override
				public void run() {
					Message msg = new Message();					
					try {
						// The code is read from its EditText on this worker thread, and the
						// password comes from the "password" preference, which the password screen
						// writes.
						returnMeUpdate = JsonParseUtil.getInstance().registerLBBReal(
										MeBindingUserPhoneActivity.this,returnMe.getBBCODE(),mobile,
										et_identifying_code.getText().toString(),
										getStringPreferences("password"),
										returnMe.getGender(),
										returnMe.getNickname());
						if (returnMeUpdate == null) {
							msg.obj = EXIST;
						}	
					} catch (Exception e) {
						msg.obj = ERROR;
						Log.e(TAG, String.valueOf(e.getMessage()));
					}
					saveHandler.sendMessage(msg);
				}
			}.start();
			
		}else{
			showNetWorkError();
		}
	}
	/**
	 * Back first closes a showing progress dialog, otherwise finishes; the back key is always
	 * consumed by returning true, while other keys go to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (progressDialog != null && progressDialog.isShowing()) {
				dismissProgressDialog();
			} else {
				finish();
			}
		}
		return event.getKeyCode() == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
}
