/*
 * Handles editing the user's nickname: the field is prefilled from the intent's "nickname" extra,
 * the text is checked for allowed characters and a weighted length, and the change is sent in a
 * background thread. A successful change returns the new nickname to the caller as a RESULT_OK
 * extra. isValidChar both checks a character and adds its weight to the nameLength field as a side
 * effect, so the click handler resets that field before each check.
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

import com.jalvano.activity.BaseActivity;
import com.jalvano.activity.R;
import com.jalvano.activity.me.MeSettingActivity;
import com.jalvano.application.BaBaApplication;
import com.jalvano.model.ReturnMe;
import com.jalvano.utils.AndroidUtils;
import com.jalvano.utils.JsonParseUtil;
import com.zalvador.utils.StringUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MeChangeNicknameActivity extends BaseActivity implements OnClickListener {
	private static final String TAG="MeChangeNicknameActivity";
	private ReturnMe me,returnMe;
	private LinearLayout img_back_layout;
	private EditText change_nickname;
	private LinearLayout save_nickname;
	private Handler changeNicknameHandler;
	private String nickname;
	private double nameLength = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_change_nickname);
		
		save_nickname = (LinearLayout)findViewById(R.id.save_nickname);
		change_nickname = (EditText)findViewById(R.id.change_nickname);
		img_back_layout = (LinearLayout)findViewById(R.id.img_back_layout);
		change_nickname.setText(getIntent().getStringExtra("nickname"));
		save_nickname.setOnClickListener(this);
		img_back_layout.setOnClickListener(this);
		if (me == null) {
			me = BaBaApplication.getInstance().getReturnMe();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if(progressDialog != null && progressDialog.isShowing()){
				dismissProgressDialog();
			}
			finish();
		}
		return false;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back_layout:
			finish();
			break;
		case R.id.save_nickname:
			// The reset is needed because isValidChar accumulates; without it, repeated taps would
			// add lengths together.
			nameLength = 0;
			nickname = change_nickname.getText().toString();
			if(nickname.equals("")){
				AndroidUtils.showToaster(this, "亲爱的用户，昵称不能为空");
			}else {
				boolean flag = true ;
				// The loop does not stop at an invalid char, but once flag is false the length is
				// never used.
				for (int i = 0; i < nickname.length(); i++) {
					if (!isValidChar(nickname.charAt(i))) {
						flag = false;
					}
				}
				if(flag){
					if(nameLength>6){
						AndroidUtils.showToaster(this, "用户名太长");
					}else {
						changeNickname();
					}
				}else {
					AndroidUtils.showToaster(this, "用户存在非法字符");
				}
				
			}
			break;
		default:
			break;
		}
		
	}
	//判断字符是否合法
	private boolean isValidChar(char ch){
		boolean flag = true;
		String txt = String.valueOf(ch);
		//判断数字
		Pattern p = Pattern.compile("[0-9]*");
		Matcher m = p.matcher(txt);
		if(m.matches()){
			//数字的长度是一个字符的0.5
			nameLength += 0.5;
		}else if (Pattern.compile("[a-zA-Z]").matcher(txt).matches()){
			//判断大小写
			nameLength += 0.5;
		}else if (Pattern.compile("[\u4e00-\u9fa5]").matcher(txt).matches()){
			//判断中文
			nameLength += 1;
		}else{
			flag = false;
		}
		return flag;
	}
	
	private void changeNickname(){
		if (isConnected()) {
			showProgressDialog();
			changeNicknameHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// Exceptions are also tagged NOTSUCCESS in the worker, so a null reply and a
					// failure both show the server error.
					if (StringUtil.equalsIgnoreCase(msg.obj, ERROR)
							|| StringUtil.equalsIgnoreCase(msg.obj,NOTSUCCESS)) {
						showNetServerError();
					} else {
						if (!returnMe.getIsOK()) { // 修改失败
							AndroidUtils.showToaster(MeChangeNicknameActivity.this, returnMe.getErrorMessage());
						} else {
							Intent intent = new Intent(MeChangeNicknameActivity.this, MeSettingActivity.class);
							// The validated nickname is passed back through setResult.
							intent.putExtra("nickname", nickname);
							setResult(RESULT_OK, intent);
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
						// nickname was set on the UI thread before this thread started and is read
						// here unchanged.
						returnMe = JsonParseUtil.getInstance().changeNickname(
								MeChangeNicknameActivity.this, me.getBBCODE(),
								me.getTokenID(), nickname);
						if (returnMe == null) {
							msg.obj = NOTSUCCESS;
						}
					} catch (Exception e) {
						msg.obj = NOTSUCCESS;
						Log.e(TAG, String.valueOf(e.getMessage()));
					}
					changeNicknameHandler.sendMessage(msg);
				}
			}.start();
		} else {
			showNetWorkError();
		}
	}
	
}
