/*
 * Handles a password change: it validates the old, new and confirm fields, then sends the change
 * in a background thread and reports the result on the main thread. Session data (BBCODE, token,
 * mobile) comes from the application's ReturnMe held in me, while the server's reply lands in
 * returnMe. The handler switches on a tag in msg.obj: ERROR for an exception, NOTSUCCESS for a
 * null reply, or unset when a reply exists. On success the new password is saved to the "password"
 * preference, which the phone-binding request later sends.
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
import com.jalvano.model.ReturnMe;
import com.jalvano.utils.AndroidUtils;
import com.jalvano.utils.JsonParseUtil;
import com.zalvador.utils.StringUtil;

/**
 * 修改密码界面
 */
public class MeChagePwdActivity extends BaseActivity{

	private EditText et_change_oldpwd,et_change_newpwd,et_change_cnfm_password;
	private TextView iv_login_btn;
	/**
	 * me is the session snapshot used to build the request; returnMe is the server reply written
	 * by the worker thread and read by the handler.
	 */
	private ReturnMe me,returnMe;
	private LinearLayout img_back_layout;
	private Handler chgPwdHandler;
	
	private String TAG = "ChagePwdActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chage_pwd);
		BaBaApplication.getInstance().addActivity(this);
		// me is only assigned here, so in a fresh instance it is always loaded from the
		// application.
		if (me == null) {
			me = BaBaApplication.getInstance().getReturnMe();
		}
	
		img_back_layout=(LinearLayout)findViewById(R.id.img_back_layout);
		img_back_layout.setOnClickListener(
				new OnClickListener(){
					@Override
					public void onClick(View arg0) {
						finish();
					}			
				});
		initView();
	}

	private void initView() {
		et_change_oldpwd = (EditText) findViewById(R.id.et_change_oldpwd);
		et_change_newpwd = (EditText) findViewById(R.id.et_change_newpwd);		
		et_change_cnfm_password = (EditText) findViewById(R.id.et_change_cnfm_password);		
		iv_login_btn = (TextView) findViewById(R.id.iv_login_btn);
		iv_login_btn.setOnClickListener(clickListener);
		
	}
	OnClickListener clickListener =  new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.iv_login_btn) {
				String oldpwd=StringUtil.object2StringNotNull(et_change_oldpwd.getText().toString());
				String newpwd=StringUtil.object2StringNotNull(et_change_newpwd.getText().toString());
				String cnfm_password=StringUtil.object2StringNotNull(et_change_cnfm_password.getText().toString());
				// Checks run in order (old empty, new empty, new and confirm mismatched), and only
				// the first failure shows its tip; no request is made unless all pass.
				if (StringUtil.isEmpty(oldpwd)) {
					showTipInfo(R.string.error_chg_pwd_old);
				}else if (StringUtil.isEmpty(newpwd)) {
					showTipInfo(R.string.error_chg_pwd_new);
				}else if(!StringUtil.equalsIgnoreCase(newpwd, cnfm_password)){
					showTipInfo(R.string.register_password_notsame);
				}else {
					//修改  密码
					changePwd();
				}
			}
			
		}
	};
	
	private void changePwd(){
		if (isConnected()) {
			showProgressDialog();
			// Created before the thread starts so the worker's sendMessage has a target on the
			// main thread.
			chgPwdHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (StringUtil.equalsIgnoreCase(msg.obj, ERROR)) {
						showNetServerError();
					} else if (StringUtil.equalsIgnoreCase(msg.obj, NOTSUCCESS)) {
						showTipInfo(R.string.chg_pwd_no_success);
					} else if (!returnMe.getIsOK()) {
						AndroidUtils.showToaster(MeChagePwdActivity.this, returnMe.getErrorMessage());
					} else {
						// The new password is read again from the field on the UI thread and
						// stored for later requests.
						putStringPreferences("password",StringUtil.object2StringNotNull(et_change_newpwd.getText().toString()) );
						AndroidUtils.showLongToaster(MeChagePwdActivity.this, R.string.action_succcess);
						Intent intent = new Intent(MeChagePwdActivity.this, MeSettingActivity.class);
						// RESULT_OK tells the caller the change succeeded; the intent carries no
						// extras.
						setResult(RESULT_OK, intent);
						finish();
					}
					dismissProgressDialog();
				}
			};
			new Thread() {
				@Override
				public void run() {
					Message msg = new Message();
					try {
						// The old and new passwords are read from the EditTexts on this worker
						// thread.
						returnMe = JsonParseUtil.getInstance().changePassword(
								MeChagePwdActivity.this,me.getBBCODE(),me.getTokenID(),
								me.getMobile(),StringUtil.object2StringNotNull(et_change_oldpwd.getText().toString()),
								StringUtil.object2StringNotNull(et_change_newpwd.getText().toString()));
						if (returnMe == null) {
							// A null reply gives the chg_pwd_no_success tip, while a thrown
							// exception gives the generic server error.
							msg.obj = NOTSUCCESS;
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
		return event.getKeyCode() == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

}
