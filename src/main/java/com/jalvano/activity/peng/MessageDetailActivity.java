/*
 * Shows a two-person message thread in an XListView and posts new messages into it. onCreate reads
 * the friend and rootPk from the Intent, binds the adapter to lstMessageVo and calls loadList(0).
 * loadList fetches on a worker thread into lstReturnedMessageVo and count, then a Handler on the
 * main thread merges the result into lstMessageVo and redraws. Sending saves the text on another
 * worker thread; on success the returned pk becomes rootPk if none was held, and the list reloads
 * from 0. The worker threads write lstReturnedMessageVo and count, and the Handlers read them
 * afterwards.
 */
package com.jalvano.activity.peng;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvano.activity.BaseActivity;
import com.jalvano.activity.R;
import com.jalvano.adapter.MessageDetailLazyAdapter;
import com.jalvano.application.BaBaApplication;
import com.jalvano.model.MessageVO;
import com.jalvano.utils.AndroidUtils;
import com.jalvano.utils.DateUtils;
import com.jalvano.utils.JsonParseUtil;
import com.jalvano.utils.widget.XListView;
import com.zalvador.utils.StringUtil;
import com.zalvador.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息详情: one conversation with a friend. It is loaded by its root pk, or by the pair of users
 * while no root is known, and a new message is sent into the same thread.
 */
public class MessageDetailActivity extends BaseActivity implements XListView.IXListViewListener {

	private static final String TAG = "MessageDetailActivity";
	private XListView lv_msg_detail;
	private EditText et_msg_detail;
	private MessageDetailLazyAdapter messageDetailLazyAdapter;
	private List<MessageVO> lstMessageVo;
	private List<MessageVO> lstReturnedMessageVo;
	/**
	 * An empty rootPk makes loadList query by the customer and friend pair; once set, it queries
	 * the whole thread by root.
	 */
	private String customerPK, friendPk, friendName, rootPk;
	/**
	 * The number of messages on the server; load-more stays on while fewer are held.
	 */
	private int count = 0;
	/**
	 * Each load or send assigns a new Handler here, and the worker reads the field only when it
	 * sends, so the reply goes to the most recently assigned Handler.
	 */
	private Handler listHandler;
	private Handler sendHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_detail);
		BaBaApplication.getInstance().addActivity(this);
		customerPK = getCustomerPK();
		// getStringExtra reads both a plain extra and a value put in a Bundle.
		friendPk = StringUtil.object2StringNotNull(getIntent().getStringExtra("friendPk"));
		friendName = StringUtil.object2StringNotNull(getIntent().getStringExtra("friendName"));
		rootPk = StringUtil.object2StringNotNull(getIntent().getStringExtra("rootPk"));
		constructOptions(R.drawable.sn_head_default);
		lstMessageVo = new ArrayList<MessageVO>();
		findViewById(R.id.img_back_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MessageDetailActivity.this.finish();
			}
		});
		((TextView) findViewById(R.id.tv_msg_detail_title)).setText(friendName);
		et_msg_detail = (EditText) findViewById(R.id.et_msg_detail);
		findViewById(R.id.btn_msg_detail_send).setOnClickListener(sendOnClickListener);
		lv_msg_detail = (XListView) findViewById(R.id.lv_msg_detail);
		// Load-more stays off until the first result sets count and the list Handler decides.
		lv_msg_detail.setPullLoadEnable(false);
		lv_msg_detail.setXListViewListener(this);
		lv_msg_detail.setDividerHeight(0);
		// The adapter is given the same list instance, so clearing or adding to lstMessageVo and
		// calling notifyDataSetChanged is enough to redraw.
		messageDetailLazyAdapter = new MessageDetailLazyAdapter(this, lv_msg_detail, lstMessageVo, customerPK, options);
		lv_msg_detail.setAdapter(messageDetailLazyAdapter);
		// Offline, the list stays empty and the user must pull to refresh once connected.
		if (isConnected()) {
			showProgressDialog();
			loadList(0);
		} else {
			showNetWorkError();
		}
	}

	/**
	 * 后台获取消息列表. firstResult 0 replaces the held messages; a larger one appends the next page.
	 */
	private void loadList(final int firstResult) {
		if (isConnected()) {
			// Created on the calling main thread, so handleMessage runs there and may touch the
			// views.
			listHandler = new Handler() {
				public void handleMessage(Message msg) {
					if (StringUtil.equalsIgnoreCase(msg.obj, ERROR)) {
						showNetServerError();
					} else {
						if (firstResult == 0) {
							lstMessageVo.clear();
						}
						if (!StringUtils.isListEmpty(lstReturnedMessageVo)) {
							lstMessageVo.addAll(lstReturnedMessageVo);
						}
						messageDetailLazyAdapter.notifyDataSetChanged();
						// For example, count 25 with 20 held keeps load-more on; with 25 held it
						// turns off.
						lv_msg_detail.setPullLoadEnable(lstMessageVo.size() < count);
						if (firstResult == 0) {
							// The newest message is the last one, so the list scrolls to it.
							lv_msg_detail.setSelection(lv_msg_detail.getCount() - 1);
						}
					}
					// Runs on both the error and success paths, so the pull header, footer and
					// dialog always close.
					onLoad();
					dismissProgressDialog();
				}
			};
			new Thread() {
				public void run() {
					Message msg = new Message();
					// An empty string marks success; only ERROR changes how the Handler reacts.
					msg.obj = "";
					try {
						if (StringUtil.isEmpty(rootPk)) {
							// Total and page come from two separate calls, and firstResult is the
							// offset, so the next page starts after the messages already held.
							count = JsonParseUtil.getInstance().countViewMessage(MessageDetailActivity.this, customerPK, friendPk);
							lstReturnedMessageVo = JsonParseUtil.getInstance().getViewMessageList(MessageDetailActivity.this, customerPK, friendPk,
									firstResult, false, 0l);
						} else {
							// The whole thread comes back at once, so there is nothing more to page.
							lstReturnedMessageVo = JsonParseUtil.getInstance().getViewMessageListByPK(MessageDetailActivity.this, rootPk);
							// A null list would throw on size() and be reported as ERROR by the
							// catch below.
							count = lstReturnedMessageVo.size();
						}
					} catch (Exception e) {
						msg.obj = ERROR;
						Log.e(TAG, e.toString());
					}
					listHandler.sendMessage(msg);
				}
			}.start();
		} else {
			// Stops a running refresh or load-more animation, which would otherwise spin while
			// offline.
			onLoad();
			showNetWorkError();
		}
	}

	View.OnClickListener sendOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Trimmed, so input made only of spaces counts as empty.
			final String text = et_msg_detail.getText().toString().trim();
			if (StringUtil.isEmpty(text)) {
				showTipInfo(R.string.msg_detail_empty);
			} else if (isConnected()) {
				showProgressDialog();
				sendHandler = new Handler() {
					public void handleMessage(Message msg) {
						dismissProgressDialog();
						// obj holds either ERROR or the string returned by saveMessageVo.
						if (StringUtil.equalsIgnoreCase(msg.obj, ERROR)) {
							showNetServerError();
						} else if (StringUtil.isEmpty(StringUtil.object2StringNotNull(msg.obj))
								|| StringUtil.equalsIgnoreCase(msg.obj, NOTSUCCESS)) {
							// An empty pk means the message was not saved.
							AndroidUtils.showLongToaster(MessageDetailActivity.this, R.string.error_msg_send);
						} else {
							// The first message of a new conversation gives the thread its root pk.
							if (StringUtil.isEmpty(rootPk)) {
								rootPk = msg.obj.toString();
							}
							et_msg_detail.setText("");
							// Reloading from 0 shows the sent message; with rootPk now set, the
							// reload uses the root query.
							loadList(0);
						}
					}
				};
				new Thread() {
					public void run() {
						Message msg = new Message();
						try {
							// rootPk is still empty for the first message of a new conversation.
							msg.obj = JsonParseUtil.getInstance().saveMessageVo(MessageDetailActivity.this, customerPK, friendPk, text, rootPk);
						} catch (Exception e) {
							msg.obj = ERROR;
							Log.e(TAG, e.toString());
						}
						sendHandler.sendMessage(msg);
					}
				}.start();
			} else {
				showNetWorkError();
			}
		}
	};

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		loadList(0);
	}

	/**
	 * 上拉加载更多
	 */
	@Override
	public void onLoadMore() {
		// For example, count 23 with 20 held loads from offset 20 and appends; with 23 held it
		// stops.
		if (lstMessageVo.size() < count) {
			loadList(lstMessageVo.size());
		} else {
			onLoad();
			lv_msg_detail.setPullLoadEnable(false);
		}
	}

	/**
	 * Resets both the refresh header and the load-more footer, whichever started, and stamps the
	 * refresh time.
	 */
	private void onLoad() {
		lv_msg_detail.stopRefresh();
		lv_msg_detail.stopLoadMore();
		lv_msg_detail.setRefreshTime(DateUtils.getCurrentTimes());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first Back press only closes a showing progress dialog; the next one finishes the
		// screen.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (progressDialog != null && progressDialog.isShowing()) {
				dismissProgressDialog();
			} else {
				finish();
			}
		}
		// Back always returns true so default handling does not run as well; super sees only other
		// keys.
		return event.getKeyCode() == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
}
