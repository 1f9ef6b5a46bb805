/*
 * Signs a user in with a phone number and password, then opens the home screen. The click listener
 * checks the two fields and calls checkLogin. checkLogin runs the network login on a background
 * thread and passes the outcome to a Handler built on the main thread. On success that handler
 * stores the returned ReturnMe in the application object and in preferences, may start
 * downQuestion, and then finishes this screen. downQuestion uses the same thread-plus-Handler
 * pattern to write a month of answers into the local database; each handler reads the field that
 * its thread assigned before sending the message.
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
import android.widget.TextView;

import com.jalvano.activity.BaseActivity;
import com.jalvano.activity.HomeActivity;
import com.jalvano.activity.R;
import com.jalvano.activity.me.changeuserinfo.ResettingPasswordActivity;
import com.jalvano.application.BaBaApplication;
import com.jalvano.db.LababaDBHelper;
import com.jalvano.model.DailyQuestionVO;
import com.jalvano.model.ReturnMe;
import com.jalvano.utils.AndroidUtils;
import com.jalvano.utils.DateUtils;
import com.jalvano.utils.JsonParseUtil;
import com.jalvano.utils.PhoneEmailUtils;
import com.zalvador.utils.StringUtil;
import com.zalvador.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class NaviActivity extends BaseActivity {
	private static final String TAG = "NaviActivity";
	private EditText et_login_phone, et_login_password;
	private TextView iv_nav_register, iv_nav_login,iv_nav_forgetpwd;
	private Handler loginHandler,downQuestionHandler;
	private String phone, password;
	/**
	 * Assigned by the login thread, then read by the login handler and by the download thread,
	 * which takes the user's PK from it.
	 */
	private ReturnMe returnMe;
	/**
	 * Replaced wholesale by the download thread; while it stays empty, the download handler shows
	 * the failure toast.
	 */
	private List<DailyQuestionVO> list = new ArrayList<DailyQuestionVO>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_navi);
		BaBaApplication.getInstance().addActivity(this);
		initView();
	}

	private void initView() {
		et_login_phone = (EditText) findViewById(R.id.et_login_moblie);
		et_login_password = (EditText) findViewById(R.id.et_login_password);
		iv_nav_register = (TextView) findViewById(R.id.iv_nav_register);
		iv_nav_login = (TextView) findViewById(R.id.iv_nav_login);
		iv_nav_forgetpwd = (TextView) findViewById(R.id.iv_nav_forgetpwd);
		iv_nav_login.setOnClickListener(clickListener);
		iv_nav_register.setOnClickListener(clickListener);
		iv_nav_forgetpwd.setOnClickListener(clickListener);
		
		// Pre-fills the form from the "mobile" and "password" preferences, which a successful
		// login below or a registration in RegisterActivity writes.
		String username =getStringPreferences("mobile");
		String password =getStringPreferences("password");
		if(StringUtils.object2StringNotNull(username)!=null){
			et_login_phone.setText(username);
		}
		if(StringUtils.object2StringNotNull(password)!=null){
			et_login_password.setText(password);
		}
		
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_nav_login:
				// The checks run in order: empty phone, empty password, then phone format. The
				// first failure shows a toast and returns, so checkLogin only runs with both
				// fields filled and a phone that passes isMobileNO.
				phone = StringUtils.object2StringNotNull(et_login_phone
						.getText().toString()).trim();
				password = StringUtils.object2StringNotNull(
						et_login_password.getText().toString()).trim();
				if (StringUtils.isEmpty(phone)) {
					AndroidUtils.showToaster(NaviActivity.this,
							R.string.login_username_required);
					return;
				}

				if (StringUtils.isEmpty(password)) {
					AndroidUtils.showToaster(NaviActivity.this,
							R.string.login_password_required);
					return;
				}

				if (!PhoneEmailUtils.isMobileNO(phone)) {
					AndroidUtils
							.showToaster(NaviActivity.this, "手机格式错误");
					return;
				}
				checkLogin();
				break;
			case R.id.iv_nav_register:
				startActivity(new Intent(NaviActivity.this,
						RegisterActivity.class));
				break;
			case R.id.iv_nav_forgetpwd:
				Intent intent = new Intent(NaviActivity.this,
						ResettingPasswordActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}

		}
	};

	/**
	 * 登录
	 */
	private void checkLogin() {
		// The dialog is shown before the network check, so both the early return and the handler
		// must dismiss it.
		showProgressDialog();
		// 检查网络是否连接
		if (!isConnected()) {
			showNetWorkError();
			dismissProgressDialog();
			return;
		}
		// The Handler is created on the UI thread before the worker starts, so handleMessage runs
		// on the main thread. A successful call leaves msg.obj null, which matches neither ERROR
		// nor EXIST and leads to the returnMe.getIsOK() branch.
		loginHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (!StringUtil.equalsIgnoreCase(msg.obj, ERROR)
						&& !StringUtil.equalsIgnoreCase(msg.obj,
								EXIST)) {
					if (returnMe.getIsOK()) {
						// 登陆成功
						//保存对象到全局区域当中
						BaBaApplication.getInstance().setReturnMe(returnMe);
						//保存信息到配置文件
						save_Userinfo(returnMe);
						
						//全局变量
						BaBaApplication.getInstance().setIsIdentified(true);
						

						// 添加到preferences中
						putLongPreferences("lastlababaTime",returnMe.getTickLastBaba() == null ? 0
								: returnMe.getTickLastBaba());
						putStringPreferences("bb_code", returnMe.getBBCODE());
						putStringPreferences("mobile", phone);
						putStringPreferences("password", password);
						// The download runs only when the boolean preference keyed by the user's
						// PK is false. The range is always day 1 to day 31 of the current year Y
						// and month M, giving "Y-M-1" to "Y-M-31" whatever the month's real
						// length.
						if(!getBooleanPreferences(returnMe.getPK()))
						{	//异步下载本月的问题，结果直接存入sqlite
							String month= DateUtils.getMonth();
							downQuestion(DateUtils.getYear() + "-" + month + "-1",
									DateUtils.getYear() + "-" + month + "-31");
						}
						
						// The home screen opens at once; any download started above keeps running
						// on its own thread after finish().
						startActivity(new Intent(NaviActivity.this,HomeActivity.class));
						finish();
					} else {
						// 失败
						AndroidUtils.showToaster(NaviActivity.this, returnMe.getErrorMessage());
					}
				} else {
					showNetServerError();
				}
				dismissProgressDialog();
			};
		};

		new Thread() {
			@Override
			public void run() {
				// msg.obj stays null on success, is EXIST when the parser returns null, and is
				// ERROR when it throws.
				Message msg = new Message();
				try {
					returnMe =JsonParseUtil.getInstance().phoneLogin(NaviActivity.this, phone, password);
					if (returnMe == null) {
						msg.obj = EXIST;
					}
				} catch (Exception e) {
					msg.obj = ERROR;
					Log.e(TAG, String.valueOf(e.getMessage()));
				}
				loginHandler.sendMessage(msg);
			}
		}.start();
		
		
		
	}

	private void downQuestion(final String dateL,final String dateR) {
		downQuestionHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// Returns before any success or failure toast.
				if (StringUtil.equalsIgnoreCase(msg.obj, ERROR)) {
					
					showNetServerError();
					return;
				}
				if (!StringUtil.isListEmpty(list)) {
					AndroidUtils.showToaster(NaviActivity.this, "获取服务器数据成功");
					
					for(DailyQuestionVO question : list){
						// Rows are matched by question text. A "是否拉粑粑成功" answer inserts that day's
						// history row with "否" in the next field. A "是否有便血" answer rewrites the
						// row for the same date and customer, keeping the shut value read back
						// from it and setting the answer. That read relies on a row existing for
						// the day, which an earlier insert in list order can supply.
						if(question.getQ().contains("是否拉粑粑成功"))
						{
							// getDate() is expected to hold three '-'-separated parts: year, month
							// and day.
							String[] date = question.getDate().split("-");
							LababaDBHelper.getInstance(NaviActivity.this).insertHistory(
									date[0],date[1],date[2],question.getA(),"否",question.getCustomerPK());
							Log.d("asd", "insert"+question.getA()+"pk = "+question.getCustomerPK());
						}
						if(question.getQ().contains("是否有便血"))
						{
							String[] date = question.getDate().split("-");
							LababaDBHelper.getInstance(NaviActivity.this).modifyHistory(
									date[0],date[1],date[2],LababaDBHelper.getInstance(NaviActivity.this).readTodayHistory(
									date[0],date[1],date[2],question.getCustomerPK()).getHistory_shut(),question.getA(),question.getCustomerPK());
							Log.d("asd", "insert"+question.getA()+"pk = "+question.getCustomerPK());
						}
					}
					// After the history rows are written, the whole list is stored as questions as
					// well.
					LababaDBHelper.getInstance(NaviActivity.this).insertQuestion(list);
					Log.d("asd", list.toString());
				} else {
					AndroidUtils.showToaster(NaviActivity.this, "获取服务器数据失败");
				}
			}
		};
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					list = JsonParseUtil.getInstance().downLababaQuestion(NaviActivity.this,returnMe.getPK(),dateL,dateR);
					// An empty string marks success so the handler can tell it from ERROR.
					msg.obj = "";
				} catch (Exception e) {
					msg.obj = ERROR;
					e.printStackTrace();
				}
				downQuestionHandler.sendMessage(msg);
			}
		}.start();
	}
	
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen and returns true, consuming the event; other keys go to the
		// superclass.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
			finish();
		}
		return event.getKeyCode() == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
}
