/*
 * First step of phone-based password recovery. The user types a mobile number and taps the
 * countdown button; getIdentifyCode shows a progress dialog and asks JsonParseUtil for a
 * verification code on a worker thread. The worker stores the reply in the shared returnBoolean
 * field, then posts a Message to a Handler made on the UI thread, which shows errors. The
 * next-step click needs a non-null returnBoolean from an earlier request and a non-empty code. It
 * then passes phone and code to ResettingPasswordActivity and finishes, so the code is never
 * checked on this screen.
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
import com.jalvano.application.BaBaApplication;
import com.jalvano.model.ReturnBoolean;
import com.jalvano.utils.AndroidUtils;
import com.jalvano.utils.JsonParseUtil;
import com.jalvano.utils.PhoneEmailUtils;
import com.jalvano.utils.widget.TimeButton;
import com.zalvador.utils.StringUtil;

public class FindPasswordActivity extends BaseActivity{
    private static final String TAG = "FindPasswordActivity";
	
    private LinearLayout img_back_layout;
    private TextView tv_next_step;
    private EditText et_find_password;
    private EditText et_identifying_code;
	/**
	 * A countdown button, set up in initView with its two labels and a length of 30000L.
	 */
	private TimeButton get_identifying_code;
    /**
     * Written by the worker thread and read by the Handler and the next-step click; non-null means
     * at least one code request got a reply.
     */
    private ReturnBoolean returnBoolean;
    /**
     * Captured when a code is requested, not at next step, so a number edited afterwards is not
     * what gets passed on.
     */
    private String phone;
    private Handler getIdentifyHandler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
            setContentView(R.layout.me_find_password);
            BaBaApplication.getInstance().addActivity(FindPasswordActivity.this);
            initView();
    }

    private void initView() {
        img_back_layout = (LinearLayout) findViewById(R.id.img_back_layout);
        et_find_password = (EditText) findViewById(R.id.et_find_password);
        et_identifying_code = (EditText) findViewById(R.id.et_identifying_code);
        get_identifying_code = (TimeButton) findViewById(R.id.get_identifying_code);
        tv_next_step = (TextView) findViewById(R.id.tv_next_step);
        
        img_back_layout.setOnClickListener(onClickListener);
        get_identifying_code.setOnClickListener(onClickListener);
        tv_next_step.setOnClickListener(onClickListener);
        // The "before" label shows until the button is pressed; the "after" suffix follows the
        // remaining count.
        get_identifying_code.setTextAfter("秒后重新获取").setTextBefore("点击获取验证码").setLenght(30000L);
           
    }
    
    View.OnClickListener onClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.get_identifying_code:
                // Stored before validation, so an invalid number still overwrites the field even
                // though no request is sent.
                phone = et_find_password.getText().toString();
                if (PhoneEmailUtils.isMobileNO(phone)) {
                    getIdentifyCode();
                }else{
                    showTipInfo(R.string.phone_email_format_not_true);
                }
                break;
            case R.id.tv_next_step:
                // 验证码由服务器在重置密码时校验
                if (returnBoolean != null && !StringUtil.isEmpty(et_identifying_code.getText().toString())) {
                    Intent intent = new Intent(FindPasswordActivity.this, ResettingPasswordActivity.class);
                    intent.putExtra("phone", phone);
                    intent.putExtra("code", et_identifying_code.getText().toString());
                    startActivity(intent);
                    // Finishing removes this step from the back stack, so back from the reset
                    // screen does not return here.
                    finish();
                }else{
                    AndroidUtils.showToaster(FindPasswordActivity.this, "验证码不正确");
                }
                break;
            case R.id.img_back_layout:
                finish();
                break;
            }
        }
    };
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // While a request is running, back only closes the dialog; the Handler still runs when
            // the reply arrives.
            if (progressDialog != null && progressDialog.isShowing()) {
                dismissProgressDialog();
            }else{
                finish();
            }
        }
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
    protected void getIdentifyCode() {

      // 判断网络是否连接：
      if (isConnected()) {
          // 显示等待对话框
          showProgressDialog();
              // 接收从子线程传过来的消息
              getIdentifyHandler = new Handler() {
                  @Override
                  public void handleMessage(Message msg) {

                      if (StringUtil.equalsIgnoreCase(msg.obj, ERROR)) {
                          // 连接失败
                          showNetServerError();
                      } else if (StringUtil.equalsIgnoreCase(msg.obj, NOTSUCCESS)) {
                          // Treated the same as a connection failure, since the worker reports
                          // exceptions as NOTSUCCESS too.
                          showNetServerError();
                      } else {
                          // Reached only when msg.obj is null, which means returnBoolean was
                          // assigned non-null; a successful send shows no message, only the
                          // countdown.
                          if (!returnBoolean.getIsOK()) {
                            AndroidUtils.showToaster(FindPasswordActivity.this, returnBoolean.getErrorMessage());
                          }
                          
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
                          // 调用方法，获取验证码
                          returnBoolean = JsonParseUtil.getInstance().getIdentifyCode(FindPasswordActivity.this, phone);
                          if (returnBoolean == null) {
                              msg.obj = NOTSUCCESS;
                          }
                      } catch (Exception e) {
                          // 异常
                          msg.obj = NOTSUCCESS;
                          Log.e(TAG, String.valueOf(e.getMessage()));
                      }
                      // 通过activity里面主线程的handler，发送消息
                      getIdentifyHandler.sendMessage(msg);
                  }

              }.start();

      } else {
          // 如果没网络连接，显示网络连接错误
          showNetWorkError();
      }
  }

}
