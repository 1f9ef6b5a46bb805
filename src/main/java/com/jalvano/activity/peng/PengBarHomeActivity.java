/*
 * Hosts a three-page pager (heart, message and content fragments) that three header icons switch
 * between, and flags the message icon when a server fetch returns messages. onCreate reads the
 * create time of the first locally stored message into time. For identified users it then starts
 * initData, whose worker thread fills lstMessageVo and posts to a main-thread Handler. The message
 * page and the send action both require an identified user; otherwise a toast asks for
 * mobile-number verification.
 */
package com.jalvano.activity.peng;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalvano.activity.BaseActivity;
import com.jalvano.activity.R;
import com.jalvano.activity.laba.LabaPageAdapter;
import com.jalvano.activity.laba.MyViewPager;
import com.jalvano.activity.navi.NaviActivity;
import com.jalvano.activity.navi.RegisterActivity;
import com.jalvano.application.BaBaApplication;
import com.jalvano.db.LababaDBHelper;
import com.jalvano.fragment.PengbaContentFragment;
import com.jalvano.fragment.PengbaHeartFragment;
import com.jalvano.fragment.PengbaMessageFragment;
import com.jalvano.model.MessageVO;
import com.jalvano.utils.AndroidUtils;
import com.jalvano.utils.JsonParseUtil;
import com.jalvano.utils.widget.MyConfirmDialogRegister;
import com.jalvano.utils.widget.MyConfirmDialogRegister.RegisterClickListenerInterface;
import com.zalvador.utils.StringUtil;
import com.zalvador.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class PengBarHomeActivity extends BaseActivity implements OnClickListener{
	private ImageView peng_bar_heart,peng_bar_message,laba_doit_heart,laba_doit_message,laba_doit_content,peng_bar_content;
	private LinearLayout iv_action;
	private MyViewPager pager;
	private LabaPageAdapter adapter;
	private List<Fragment> fragments;
	private List<MessageVO> lstMessageVo;
	private Handler listHandler;
	private String TAG = "PengBarHomeActivity";
	/**
	 * Create time of the first message in the local database, or 0 when none is stored; it is
	 * passed as the last argument of the message fetch.
	 */
	private Long time = 0L;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_peng_bar_home);
		BaBaApplication.getInstance().addActivity(this);
		initTitleAndBottomImg(NAVI_TAG_PENGBA);
		// getMessage is called once to test the size and again to read element 0; the guard keeps
		// get(0) from failing on an empty result.
		if(LababaDBHelper.getInstance(this).getMessage().size() > 0){
			time = LababaDBHelper.getInstance(this).getMessage().get(0).getCreateTime();
		}
		lstMessageVo = new ArrayList<MessageVO>();
		// initData runs before peng_bar_message is looked up below, but its handler only runs on
		// the main looper, so it cannot touch the icon until onCreate has returned.
		if(BaBaApplication.getInstance().getIsIdentified()){
			initData();
		}
		iv_action = (LinearLayout) findViewById(R.id.iv_action);
		iv_action.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(BaBaApplication.getInstance().getIsIdentified()){
					startActivity(new Intent(PengBarHomeActivity.this, PengbaHearSendActivity.class));
				}else{
					AndroidUtils.showToaster(PengBarHomeActivity.this, R.string.identify_moblie_number);
				}
            }
		});
		laba_doit_heart = (ImageView) findViewById(R.id.laba_doit_heart);
		laba_doit_message = (ImageView) findViewById(R.id.laba_doit_message);
		laba_doit_content = (ImageView) findViewById(R.id.laba_doit_content);
		peng_bar_heart = (ImageView) findViewById(R.id.peng_bar_heart);
		peng_bar_message = (ImageView) findViewById(R.id.peng_bar_message);
		peng_bar_content = (ImageView) findViewById(R.id.peng_bar_content);
		peng_bar_heart.setOnClickListener(this);
		peng_bar_message.setOnClickListener(this);
		peng_bar_content.setOnClickListener(this);
		fragments = new ArrayList<Fragment>();
		fragments.add(new PengbaHeartFragment());
		fragments.add(new PengbaMessageFragment());
		fragments.add(new PengbaContentFragment());
		pager = (MyViewPager) this.findViewById(R.id.pager);
		adapter = new LabaPageAdapter(getSupportFragmentManager(), fragments);
		pager.setAdapter(adapter);
	}
	
	private void initData() {
		if(isConnected()){
			// Created on the main thread, so handleMessage runs there and may change views;
			// msg.obj is empty on success and ERROR on any exception.
			listHandler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					if(StringUtil.equalsIgnoreCase(msg.obj, ERROR)){
						showNetServerError();
					}else{
						// The icon switches to the notify drawable only when the fetch returned at
						// least one message; an empty result leaves it unchanged.
						if(!(StringUtils.isListEmpty(lstMessageVo))){
							peng_bar_message.setImageResource(R.drawable.my_message_notify);
						}
					}
				}
			};
			new Thread(){
				public void run() {
					Message msg = new Message();
					msg.obj = "";
					try {
						// Cleared and refilled in place from the worker thread, so the handler
						// reads the same list object it was built around.
						lstMessageVo.clear();
						lstMessageVo.addAll(JsonParseUtil.getInstance().getMessagesByCustomerPK(PengBarHomeActivity.this, getCustomerPK(), "", 0, true, time));
					} catch (Exception e) {
						msg.obj = ERROR;
						Log.e(TAG, String.valueOf(e.getMessage()));
					}
					// Sent after the try block, so the handler runs on both success and failure.
					listHandler.sendMessage(msg);
				};
			}.start();
		}else{
			// Without a connection no handler or thread is created.
			showNetWorkError();
		}
	}
	
	@Override
	public void onClick(View v) {
		// Each icon selects its page (heart 0, message 1, content 2), marks its own dot as done
		// and resets the other two dots.
		switch (v.getId()) {
		case R.id.peng_bar_heart:
			pager.setCurrentItem(0);
			laba_doit_heart.setImageResource(R.drawable.laba_doit_done);
			laba_doit_message.setImageResource(R.drawable.laba_doit);
			laba_doit_content.setImageResource(R.drawable.laba_doit);
			break;
		case R.id.peng_bar_message:
			// Only the message page is gated on identification; heart and content open for anyone.
			if(!BaBaApplication.getInstance().getIsIdentified()){
				AndroidUtils.showToaster(this, R.string.identify_moblie_number);
			}else{
				// Opening the message page turns the icon back from the notify drawable to the
				// plain one.
				peng_bar_message.setImageResource(R.drawable.peng_bar_message);
				pager.setCurrentItem(1);
				laba_doit_heart.setImageResource(R.drawable.laba_doit);
				laba_doit_message.setImageResource(R.drawable.laba_doit_done);
				laba_doit_content.setImageResource(R.drawable.laba_doit);
			}
			break;
		case R.id.peng_bar_content:
			pager.setCurrentItem(2);
			laba_doit_heart.setImageResource(R.drawable.laba_doit);
			laba_doit_message.setImageResource(R.drawable.laba_doit);
			laba_doit_content.setImageResource(R.drawable.laba_doit_done);
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void showRegisterDialog() {
		// The listener is attached after show(); each of the three buttons dismisses the dialog
		// first.
		final MyConfirmDialogRegister dialogRegister = new MyConfirmDialogRegister(PengBarHomeActivity.this);
		dialogRegister.show();
		dialogRegister.setClicklistener(new RegisterClickListenerInterface() {
			
			@Override
			public void doFalse() {
				dialogRegister.dismiss();
				// The dialog's false button leads to the navigation screen, confirm leads to
				// registration, and cancel only closes the dialog.
				startActivity(new Intent(PengBarHomeActivity.this, NaviActivity.class));
			}
			
			@Override
			public void doConfirm() {
				dialogRegister.dismiss();
				startActivity(new Intent(PengBarHomeActivity.this, RegisterActivity.class));

			}

			@Override
			public void doCancel() {
				dialogRegister.dismiss();
			}
		});
	}
}
