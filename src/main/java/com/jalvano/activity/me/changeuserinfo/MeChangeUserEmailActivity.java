/*
 * Lets the user change the email on their profile by submitting a verification code. onCreate
 * reads the cached ReturnMe from BaBaApplication, shows its email, and keeps its PK for the
 * requests. The code button calls getEmailIdentifyCode with that PK and email. The save button
 * calls changeUserInfo, which runs updateCustomerInfo on a new Thread and posts a Message to a
 * Handler built on the main thread. A null msg.obj means success: the screen returns RESULT_OK,
 * clears the cached email and finishes.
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
import com.zalvador.utils.StringUtil;

/**
 * 
 * @ClassName: MeChangeUserEmailActivity
 * @Description: 个人资料- 更换邮箱
 * 
 */
public class MeChangeUserEmailActivity extends BaseActivity {
	private String TAG = "ChangeUserInfoActivity";

	private LinearLayout img_back_layout;
	private TextView tv_change_email;
	private EditText et_identifying_code;
	private TextView get_identifying_code;
	private TextView iv_change_user_info;

	/**
	 * Copied once from the cached ReturnMe in onCreate. Both the code request and
	 * updateCustomerInfo send this same value.
	 */
	private String customerPK;

	private Handler saveHandler;
	private ReturnMe returnMe;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_change_user_email);

		BaBaApplication.getInstance().addActivity(this);

		// 初始化信息
		returnMe = BaBaApplication.getInstance().getReturnMe();
		// returnMe must be assigned before initView runs, because initView reads its email. The
		// listeners and the worker thread also read this field later.
		customerPK = returnMe.getPK();

		// 返回按钮
		img_back_layout = (LinearLayout) findViewById(R.id.img_back_layout);
		img_back_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		initView();
	}

	private void initView() {
		tv_change_email = (TextView) findViewById(R.id.tv_change_email);
		et_identifying_code = (EditText) findViewById(R.id.et_identifying_code);
		get_identifying_code = (TextView) findViewById(R.id.get_identifying_code);
		iv_change_user_info = (TextView) findViewById(R.id.iv_change_user_info);

		get_identifying_code.setOnClickListener(getIdentifyListener);
		iv_change_user_info.setOnClickListener(saveclickListener);

		// When the cached email is null, the layout's own text for tv_change_email stays in place.
		if (returnMe.getEmail() != null) {
			tv_change_email.setText(returnMe.getEmail());
		}
	}

	private OnClickListener getIdentifyListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// 向当前邮箱发送验证码
			getEmailIdentifyCode(customerPK, returnMe.getEmail());
		}
	};

	// 保存按钮点击事件
	private OnClickListener saveclickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// This only rejects an empty field, so the toast's "incorrect code" wording covers
			// only empty input. Whether a non-empty code is right is known only from the server's
			// reply.
			if (!StringUtil.isEmpty(et_identifying_code.getText().toString())) {
				changeUserInfo();
			} else {
				AndroidUtils.showToaster(MeChangeUserEmailActivity.this, "验证码不正确");
			}
		}
	};

	// 保存修改的资料
	public void changeUserInfo() {
		if (isConnected()) {
			showProgressDialog();
			// The Handler is created on the main thread each time save is tapped, so handleMessage
			// runs on the UI thread. The worker sends to whatever Handler the field holds when it
			// finishes.
			saveHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (StringUtil.equalsIgnoreCase(msg.obj, ERROR)) {
						showNetServerError();
					} else if (StringUtil.equalsIgnoreCase(msg.obj, NOTSUCCESS)) {
						AndroidUtils.showLongToaster(MeChangeUserEmailActivity.this,
								R.string.modify_fail);
					} else {
						AndroidUtils.showLongToaster(MeChangeUserEmailActivity.this,
								R.string.modify_success);
						Intent intent = new Intent(MeChangeUserEmailActivity.this,
								MeBindingUserEmailActivity.class);
						// setResult here, before finish, is what lets the activity that started
						// this screen receive RESULT_OK together with this intent.
						MeChangeUserEmailActivity.this.setResult(RESULT_OK, intent);
						// 置空email值
						BaBaApplication.getInstance().getReturnMe().setEmail("");

						finish();
					}
					// Runs after every branch, including the success branch where finish was
					// already called.
					dismissProgressDialog();
				}
			};
			new Thread() {
				public void run() {
					// msg.obj stays null when the update succeeds. The handler treats any value
					// other than ERROR or NOTSUCCESS as success.
					Message msg = new Message();
					try {
						// Sends the PK, the cached mobile, an empty string for the third argument,
						// and the code as typed, without trimming.
						boolean isSuccess = JsonParseUtil
								.getInstance()
								.updateCustomerInfo(
										MeChangeUserEmailActivity.this, customerPK,
										returnMe.getMobile(), "",
										et_identifying_code.getText().toString());
						if (!isSuccess) {
							msg.obj = NOTSUCCESS;
						}
					} catch (Exception e) {
						msg.obj = ERROR;
						Log.e(TAG, String.valueOf(e.getMessage()));
					}
					saveHandler.sendMessage(msg);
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
		// Returns true for the back key, so the system does not act on it. While a progress dialog
		// is showing, back only dismisses the dialog and the screen stays open. Other keys are
		// passed to super.
		return event.getKeyCode() == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
}
