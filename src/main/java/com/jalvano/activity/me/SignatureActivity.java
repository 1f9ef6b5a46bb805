/*
 * Lets the user edit a signature text and save it to the server, starting from the "signatures"
 * intent extra. A click on the action layout either strips emoji from the field and stops there,
 * or calls changeSignature. changeSignature shows a progress dialog, runs updateDescription on a
 * worker thread, and posts a Message to a Handler made on the UI thread. The Handler reads
 * msg.obj: ERROR, NOTSUCCESS, or null for success. On success the new text goes to
 * setCustomerSignature, to the result intent and to the application's ReturnMe before the screen
 * finishes. Both back paths return the signature the screen started with.
 */
package com.jalvano.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.jalvano.activity.BaseActivity;
import com.jalvano.activity.HomeActivity;
import com.jalvano.activity.R;
import com.jalvano.application.BaBaApplication;
import com.jalvano.model.ReturnMe;
import com.jalvano.utils.AndroidUtils;
import com.jalvano.utils.JsonParseUtil;
import com.jalvano.utils.emoticons.EmojiEditText;
import com.jalvano.utils.emoticons.EmojiUtil;
import com.zalvador.utils.StringUtil;

public class SignatureActivity extends BaseActivity {

	private ReturnMe me;
	private LinearLayout	iv_action_layout; 
	private String TAG = "SignatureActivity";
	private Handler saveHandler;
	private ReturnMe returnMe;
	private EmojiEditText et_signature_content;
	private String signatures ; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signature);
		BaBaApplication.getInstance().addActivity(SignatureActivity.this);
		// The cached user from the application; its BBCODE and TokenID authenticate the update and
		// are read once here.
		me = BaBaApplication.getInstance().getReturnMe();
		// Kept unchanged as the starting value, so backAction can hand it back when the user
		// leaves without saving.
		signatures = StringUtil.object2StringNotNull(getIntent().getStringExtra("signatures"));
		initView();
	}

	private void initView() {
        // Back wiring from BaseActivity; doBack is overridden below to call backAction.
        super.back(HomeActivity.class, true);
	
         et_signature_content = (EmojiEditText) findViewById(R.id.et_signature_content);
		
		iv_action_layout = (LinearLayout) findViewById(R.id.iv_action_layout);
		
		et_signature_content.setText(signatures);
        iv_action_layout.setOnClickListener(doSignatureclickListener);
	}
	private View.OnClickListener doSignatureclickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// When emoji are present the field is rewritten with filterEmojiGeXing and nothing is
			// sent, so the user must click again to save the filtered text.
			if (EmojiUtil.containsEmoji(et_signature_content.getText().toString())) {
				AndroidUtils.showToaster(SignatureActivity.this, "暂不支持表情表情图片!");
				
				et_signature_content.setText(EmojiUtil.filterEmojiGeXing(et_signature_content.getText().toString()));
			}else{
			    changeSignature();
			}
		}
	};
	
	public void changeSignature() {
        // 判断网络是否连接
		if (isConnected()) {
			showProgressDialog();
			// The no-argument Handler binds to the calling thread's Looper, so changeSignature
			// must run on the UI thread for handleMessage to touch views.
			saveHandler = new Handler() {
               @Override
               public void handleMessage(Message msg) {
                   // The worker sets msg.obj only on failure, so a null obj falls through to the
                   // success branch.
                   if (StringUtil.equalsIgnoreCase(msg.obj, ERROR)) {
                       // 连接失败
                       showNetServerError();
                   } else if (StringUtil.equalsIgnoreCase(msg.obj, NOTSUCCESS)) {
                       // 提交失败
                       AndroidUtils.showLongToaster(SignatureActivity.this,
                    		   R.string.error_signature_fail);
                   } else {
							// 提交成功
							AndroidUtils.showLongToaster(
									SignatureActivity.this,R.string.signature_success);
							// The same edited text goes to setCustomerSignature, the result intent
							// and the application's ReturnMe, so every holder sees one value.
							setCustomerSignature(StringUtil.object2StringNotNull(et_signature_content
									.getText().toString()));
							
							//设置userInfo相应的值
							Intent intent = new Intent(SignatureActivity.this,
									MeMainActivity.class);
							intent.putExtra("signatures",StringUtil.object2StringNotNull(et_signature_content
									.getText().toString()));
							// The result uses the "signatures" key that onCreate reads, so the
							// caller can reuse it.
							setResult(RESULT_OK, intent);
							//给applicantion.returnme成员变量赋值
							BaBaApplication.getInstance().getReturnMe().setUserDescription(StringUtil.object2StringNotNull(et_signature_content
									.getText().toString()));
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
							// 调用方法，更新签名
							returnMe = JsonParseUtil
									.getInstance().updateDescription(
											SignatureActivity.this, me.getBBCODE(),
											me.getTokenID(), 
											EmojiUtil.filterEmojiGeXing(et_signature_content.getText().toString()));
							// A null reply is the only rejection test; the returned object's
							// fields are never read.
							if (returnMe == null) {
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
        // While a request is running, the first back press only closes the dialog; the Handler can
        // still finish the screen when the reply arrives.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
        	
            if (progressDialog != null && progressDialog.isShowing()) {
                dismissProgressDialog();
            }else{
            	backAction();
            }
        }
        // Every back event is consumed here and never reaches the base class; other keys fall
        // through to super.
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
	@Override
	protected void doBack(Class clazz){
		backAction();
	}
	
	/**
	 * Returns the signature received at start, not the edited text, together with RESULT_OK.
	 */
	private void backAction() {
		Intent intent = new Intent(SignatureActivity.this,
				HomeActivity.class);
		intent.putExtra("signatures", StringUtil.object2StringNotNull(signatures));
		setResult(RESULT_OK, intent);
		finish();
	}
}
