/*
 * Binds a new email address to the current customer. The user types an address and can request a
 * code with getEmailIdentifyCode. The save click checks the email format and that the code field
 * is not empty, then changeUserInfo runs updateCustomerInfo on a worker thread. That call sends
 * customerPK, the unchanged mobile from the cached user, the new email and the typed code. A
 * Handler on the UI thread reads msg.obj: ERROR, NOTSUCCESS, or null for success. On success the
 * address goes into the result intent and the application's ReturnMe before the screen closes.
 */
package com.jalvano.activity.me.changeuserinfo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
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
import com.jalvano.utils.PhoneEmailUtils;
import com.zalvador.utils.StringUtil;

public class MeBindingUserEmailActivity extends BaseActivity {
	/**
	 * Read once in onCreate through getCustomerPK; both the code request and the update use it.
	 */
	private String customerPK ;
	private String email ;
	private LinearLayout img_back_layout;
	private EditText tv_change_email;
	private EditText et_identifying_code;
	private TextView get_identifying_code ;
	private TextView iv_change_user_info;
    /**
     * The application's cached user; only its mobile is read here, and it is sent back unchanged
     * with the update.
     */
    private ReturnMe returnMe;
	private String TAG = "ChangeUserInfoActivity";
	private Handler saveHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_binging_user_email);
		BaBaApplication.getInstance().addActivity(MeBindingUserEmailActivity.this);
		customerPK = getCustomerPK();
		returnMe = BaBaApplication.getInstance().getReturnMe();
	     //返回
        img_back_layout = (LinearLayout) findViewById(R.id.img_back_layout);
        img_back_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Empty until a save click copies the field into it; the worker and the success branch
        // both use that snapshot.
        email = "";
        initView();
	}

	private void initView() {
	     tv_change_email = (EditText) findViewById(R.id.tv_change_email);
	     et_identifying_code = (EditText) findViewById(R.id.et_identifying_code);
         get_identifying_code = (TextView) findViewById(R.id.get_identifying_code);
	     
	     iv_change_user_info = (TextView) findViewById(R.id.iv_change_user_info);
         
         get_identifying_code.setOnClickListener(getIdentifyListener);
	     //更改邮箱的点击事件
	     iv_change_user_info.setOnClickListener(saveclickListener);
	}
	// 向填写的邮箱发送验证码
	private View.OnClickListener getIdentifyListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Sends whatever is typed, without the email format check that the save click applies.
            getEmailIdentifyCode(customerPK, tv_change_email.getText().toString());
            
        }
    };
	//保存userInfo的信息
    private View.OnClickListener saveclickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            email = tv_change_email.getText().toString();
            // The format check comes first, then only a non-empty code is required; whether the
            // code is correct is left to the server's boolean reply.
            if (PhoneEmailUtils.isEmail(email)) {

            if (!StringUtil.isEmpty(et_identifying_code.getText().toString())) {
                //更改邮箱
                changeUserInfo();
            }else{
                AndroidUtils.showToaster(MeBindingUserEmailActivity.this, "验证码不正确");
            }
            }else{
                AndroidUtils.showToaster(MeBindingUserEmailActivity.this, "邮箱格式不正确");
            }
            
        }
    };
	public void changeUserInfo() {
        // 判断网络是否连接
		if (isConnected()) {
			showProgressDialog();
			// The no-argument Handler binds to the calling thread's Looper, so changeUserInfo must
			// be called from the UI thread.
			saveHandler = new Handler() {
               @Override
               public void handleMessage(Message msg) {
                   // The worker sets msg.obj only on failure, so null means the update succeeded.
                   if (StringUtil.equalsIgnoreCase(msg.obj, ERROR)) {
                       // 连接失败
                       showNetServerError();
                   } else if (StringUtil.equalsIgnoreCase(msg.obj, NOTSUCCESS)) {
                       // 提交失败
                       AndroidUtils.showLongToaster(MeBindingUserEmailActivity.this,
                               R.string.modify_fail);
                   } else {
							// 提交成功
							AndroidUtils.showLongToaster(MeBindingUserEmailActivity.this,
									R.string.modify_success);
							Intent intent = new Intent(MeBindingUserEmailActivity.this,
									MeSettingActivity.class);
							// The result carries the address under "email", and the same value
							// goes into the shared ReturnMe, so other screens see it without
							// reloading.
							intent.putExtra("email", email);
							setResult(RESULT_OK, intent);
							BaBaApplication.getInstance().getReturnMe().setEmail(email);
							finish();
						}

						// 关闭提示的进度条
						dismissProgressDialog();
					}
				};
				// 发送消息，进行处理
				new Thread() {
					@Override
					public void run() {
						// 新创建一个Message对象
						Message msg = new Message();

						try {
							// 调用方法，更新邮箱
                            boolean isSuccess = JsonParseUtil
                                    .getInstance().updateCustomerInfo(MeBindingUserEmailActivity.this,
                                            customerPK, returnMe.getMobile(),email,
                                            et_identifying_code.getText().toString());
                            if (!isSuccess) {
                                msg.obj = NOTSUCCESS;
                            }
						} catch (Exception e) {
							// 异常
							msg.obj = ERROR;
							Log.e(TAG, String.valueOf(e.getMessage()));
						}
						// 发送消息
						saveHandler.sendMessage(msg);
					}

				}.start();
			} else {
				// 网络不可用
				showNetWorkError();
			}

	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While a request is running, back only closes the dialog; the pending Handler can still
        // finish the screen later.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
        	
            if (progressDialog != null && progressDialog.isShowing()) {
                dismissProgressDialog();
            }else{
            	finish();
            }
        }
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
}
