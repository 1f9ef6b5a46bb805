/*
 * Shows the current customer's friends in an XListView. The list is loaded from the server on a
 * worker thread and rendered by FriendsLazyAdapter. initView wires the list, its header with
 * search and add-friend buttons, and the back button, then calls getFriendsList(false). That
 * method swaps in a new Handler, then fetches into lstFriendVo on a thread that posts ERROR or an
 * empty string. The handler shows an error or sets a new adapter, then stops the refresh
 * indicator. A tapped row opens PengBarFriendsStepTwoActivity with isFriend always true.
 */
package com.jalvano.activity.peng;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvano.activity.BaseActivity;
import com.jalvano.activity.R;
import com.jalvano.adapter.FriendsLazyAdapter;
import com.jalvano.application.BaBaApplication;
import com.jalvano.model.FriendVO;
import com.jalvano.utils.DateUtils;
import com.jalvano.utils.JsonParseUtil;
import com.jalvano.utils.widget.SearchDialog;
import com.jalvano.utils.widget.XListView;
import com.zalvador.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友.
 */
public class PengbaMyFriendActivity extends BaseActivity implements XListView.IXListViewListener , View.OnClickListener {

	/**
	 * Tag for logging loader exceptions.
	 */
	private String TAG = "FriendsActivity";
	private XListView lv_pengbar_care;
	private ImageView img_back = null;
	private LinearLayout img_back_layout;
	private TextView pengba_care_add_friend;
	private LinearLayout search_friend_layout;
	
	/**
	 * Read by the worker thread at send time; replaced on each getFriendsList call.
	 */
	private Handler listHandler;
	
	private FriendsLazyAdapter friendsLazyAdapter = null;
	/**
	 * Empty until the first successful fetch replaces the whole list; the search dialog gets
	 * whatever list is held here when it opens.
	 */
	private List<FriendVO> lstFriendVo = new ArrayList<FriendVO>();;
	/**
	 * Taken from getCustomerPK in onCreate and passed to every fetch.
	 */
	private String customerPK;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pengba_friend_layout);
		BaBaApplication.getInstance().addActivity(this);
		initTitleAndBottomImg(NAVI_TAG_PENGBA);
		// information of customer
		customerPK = getCustomerPK();
		// init View
		initView();
	}
	
	private void initView(){
		lv_pengbar_care = (XListView) findViewById(R.id.lv_pengbar_care);
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back_layout = (LinearLayout) findViewById(R.id.img_back_layout);
		img_back.setVisibility(View.VISIBLE);
		img_back_layout.setOnClickListener(this);
		// Load-more is disabled and onLoadMore does nothing; only pull-down refresh reloads.
		lv_pengbar_care.setPullLoadEnable(false);
		lv_pengbar_care.setXListViewListener(this);
		lv_pengbar_care.setDividerHeight(0);
		lv_pengbar_care.setOnItemClickListener(onItemClickListener);
		// The header row is no list item: only its own buttons answer a tap.
		lv_pengbar_care.addHeaderView(addXListHeader((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)), null, false);
		
		// Must run before any load completes, since the handler passes the inherited options to
		// the adapter.
		constructOptions(R.drawable.sn_head_default);
		listHandler = new Handler();
		// First load, so a progress dialog is shown.
		this.getFriendsList(false);
	}
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		
		// With both header rows counted, the first friend comes in as position 2, index 0 in the
		// adapter.
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// 列表前有两个头部视图
			FriendVO friendVo = (FriendVO) friendsLazyAdapter.getItem(position-2);
			Intent intent = new Intent(PengbaMyFriendActivity.this, PengBarFriendsStepTwoActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("pk", StringUtil.object2StringNotNull(friendVo.getFcustomerPK()));
			bundle.putString("nickName", StringUtil.object2StringNotNull(friendVo.getFnickName()));
			bundle.putString("desc", friendVo.getFuseDescription());
			// Every row here is a friend, so no relation check is made.
			bundle.putBoolean("isFriend", true);
			
			// The picture URL is passed on as returned by getFpic, without an empty-string
			// default.
			String url = friendVo.getFpic();
			bundle.putString("picurl", url);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};
	
	/**
	 * Inflates the header and routes its two buttons to onClick; it is added as a non-selectable
	 * header.
	 */
	private View addXListHeader(LayoutInflater inflater){
		View v = inflater.inflate(R.layout.pengba_care_header_layout, null);
		pengba_care_add_friend = (TextView) v.findViewById(R.id.pengba_care_add_friend);
		search_friend_layout = (LinearLayout) v.findViewById(R.id.search_friend_layout);

		search_friend_layout.setOnClickListener(this);
		pengba_care_add_friend.setOnClickListener(this);
		return v;
	}
	
	/**
	 * 结束刷新和加载并更新刷新时间.
	 */
	private void onLoad() {
		lv_pengbar_care.stopRefresh();
		lv_pengbar_care.stopLoadMore();
		lv_pengbar_care.setRefreshTime(DateUtils.getSystemDate("yyyy-MM-dd HH:mm"));
	}
	
	/**
	 * 获取我的所有好友.
	 * 
	 * @param isRefresh
	 */
	private void getFriendsList(final boolean isRefresh) {
		// Without a connection no thread starts and the network error is shown.
		if (isConnected()) {
			// Show progressDialog
			if (!isRefresh) {
				showProgressDialog();
			}
			// Created on the UI thread so its callback can touch views. isRefresh is captured so
			// only a dialog this call opened is dismissed.
			listHandler = new Handler() {
				public void handleMessage(Message msg) {
					if (StringUtil.equalsIgnoreCase(msg.obj, ERROR)) {
						showNetServerError();
					} else {
						// A new adapter is built because the worker thread replaces lstFriendVo with
						// a new list.
						friendsLazyAdapter = new FriendsLazyAdapter(PengbaMyFriendActivity.this, lstFriendVo, options);
						lv_pengbar_care.setAdapter(friendsLazyAdapter);
					}
					if (!isRefresh) {
						dismissProgressDialog();
					}
					// Runs on both outcomes to stop the refresh and load-more indicators and stamp
					// the time.
					onLoad();
				};
			};

			new Thread() {
				public void run() {
					Message msg = new Message();
					msg.obj = "";
					try {
						// On an exception the old list stays in place and ERROR is posted.
						lstFriendVo = JsonParseUtil.getInstance().getMyFriendsListByCustomerPK(PengbaMyFriendActivity.this,
								customerPK);
					} catch (Exception e) {
						msg.obj = ERROR;
						Log.e(TAG, String.valueOf(e.getMessage()));
					}
					// Posted in every case so the UI always leaves its loading state.
					listHandler.sendMessage(msg);
				}
			}.start();
		} else {
			showNetWorkError();
		}
	}

	@Override
	public void onLoadMore() {
		
	}

	@Override
	public void onRefresh() {
		this.getFriendsList(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_friend_layout:
			// Searches the friend list currently held, with source tag "fromfriend" and the extra
			// argument "1".
			SearchDialog sDialog = new SearchDialog(PengbaMyFriendActivity.this,"fromfriend",lstFriendVo,"1");
			sDialog.show();
			break;
		case R.id.pengba_care_add_friend:
			Intent intentAdd = new Intent(PengbaMyFriendActivity.this,PengBarFriendsStepOneActivity.class);
			startActivity(intentAdd);
			break;
		case R.id.img_back_layout:
			finish();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Back first closes a showing progress dialog, else finishes; false is returned for every key.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (progressDialog != null && progressDialog.isShowing()) {
				dismissProgressDialog();
			} else {
				finish();
			}
		}
		return false;
	}

}
