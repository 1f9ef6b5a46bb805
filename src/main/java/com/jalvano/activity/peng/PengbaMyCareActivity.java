/*
 * Lists the people the current customer cares about in a pull-to-refresh XListView, with a header
 * row holding search and add-friend controls. initView wires the list and header, then starts the
 * first load. getFriendsList fetches on a worker thread and posts to a main-thread Handler, which
 * installs a new adapter, closes the progress dialog on non-refresh loads and stops the refresh
 * indicator. Tapping a row opens the friend's detail screen with that friend's fields packed into
 * a Bundle.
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
import android.view.View.OnClickListener;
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
import com.jalvano.utils.widget.XListView.IXListViewListener;
import com.zalvador.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class PengbaMyCareActivity extends BaseActivity implements IXListViewListener,OnClickListener{
	private LinearLayout img_back_layout,search_friend_layout;
	private XListView lv_pengbar_care;
	private String customerPK,TAG = "FriendsActivity";
	private TextView pengba_care_add_friend;
	private List<FriendVO> lstFriendVo = new ArrayList<FriendVO>();
	private Handler listHandler;
	private FriendsLazyAdapter friendsLazyAdapter;
	private ImageView img_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pengba_care_layout);
		BaBaApplication.getInstance().addActivity(this);	
		initTitleAndBottomImg(NAVI_TAG_PENGBA);
		// Read once here; every later fetch uses this value.
		customerPK = getCustomerPK();
		initView();
	}

	private void initView() {
		lv_pengbar_care = (XListView) findViewById(R.id.lv_pengbar_care);	
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back_layout = (LinearLayout) findViewById(R.id.img_back_layout);
		img_back.setVisibility(View.VISIBLE);
		img_back_layout.setOnClickListener(this);
		// Pull-up loading is off and onLoadMore is empty, so the whole list comes back in one
		// request.
		lv_pengbar_care.setPullLoadEnable(false);
		lv_pengbar_care.setXListViewListener(this);
		lv_pengbar_care.setDividerHeight(0);
		lv_pengbar_care.setOnItemClickListener(onItemClickListener);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = addXListHeader(inflater);
		// The search and add-friend controls sit in a list header row, so click positions do not
		// match adapter indices. The row is no list item: only its own buttons answer a tap.
		lv_pengbar_care.addHeaderView(v, null, false);
		constructOptions(R.drawable.sn_head_default);
		// Replaced right away by the handler getFriendsList creates before starting its thread.
		listHandler = new Handler();
		getFriendsList(false);
	}

	private View addXListHeader(LayoutInflater inflater) {
		View v = inflater.inflate(R.layout.pengba_care_header_layout, null);
		pengba_care_add_friend = (TextView) v.findViewById(R.id.pengba_care_add_friend);
		search_friend_layout = (LinearLayout) v.findViewById(R.id.search_friend_layout);
		search_friend_layout.setOnClickListener(this);
		pengba_care_add_friend.setOnClickListener(this);
		return v;
	}
	
	private void onLoad() {
		lv_pengbar_care.stopRefresh();
		lv_pengbar_care.stopLoadMore();
		lv_pengbar_care.setRefreshTime(DateUtils.getSystemDate("yyyy-MM-dd HH:mm"));
	}
	
	/**
	 * isRefresh is true for pull-to-refresh, which has its own indicator, so the progress dialog
	 * is shown and dismissed only for the initial load.
	 */
	private void getFriendsList(final boolean isRefresh) {
		if(isConnected()){
			if(!isRefresh){
				showProgressDialog();
			}
			listHandler = new Handler(){

				@Override
				public void handleMessage(Message msg) {
					if(StringUtil.equalsIgnoreCase(msg.obj, ERROR)){
						showNetServerError();
					}else{
						// The worker thread assigns a new list object to lstFriendVo, so a fresh
						// adapter is built over it after each successful load.
						friendsLazyAdapter = new FriendsLazyAdapter(PengbaMyCareActivity.this, lstFriendVo, options);
						lv_pengbar_care.setAdapter(friendsLazyAdapter);
					}
					if(!isRefresh){
						dismissProgressDialog();
					}
					// Called on both success and error, so the refresh header is stopped either
					// way.
					onLoad();
				}
				
			};
			
			new Thread(){
				public void run() {
					Message msg = new Message();
					msg.obj = "";
					try {
						// On an exception the assignment does not happen and lstFriendVo keeps its
						// previous list.
						lstFriendVo = JsonParseUtil.getInstance().getMyCareListByCustomerPK(PengbaMyCareActivity.this, customerPK);
					} catch (Exception e) {
						msg.obj = ERROR;
						Log.e(TAG, String.valueOf(e.getMessage()));
					}
					listHandler.sendMessage(msg);
				};
			}.start();
		}else{
			showNetWorkError();
		}
	}
	@Override
	public void onRefresh() {
		getFriendsList(true);
	}

	@Override
	public void onLoadMore() {}
	
	private AdapterView.OnItemClickListener onItemClickListener=new AdapterView.OnItemClickListener(){
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
        	// The offset of 2 turns the list position into an adapter index, so a tap at position
        	// 2 reads the first friend.
        	FriendVO friendVo = (FriendVO) friendsLazyAdapter.getItem(position-2);
        	Intent intent = new Intent(PengbaMyCareActivity.this, PengBarFriendsStepTwoActivity.class);
        	Bundle bundle = new Bundle();
    		// pk and nickName go through object2StringNotNull, while desc and picurl are put as
    		// returned.
    		bundle.putString("pk", StringUtil.object2StringNotNull(friendVo.getFcustomerPK()));
    		bundle.putString("nickName", StringUtil.object2StringNotNull(friendVo.getFnickName()));
    		bundle.putString("desc", friendVo.getFuseDescription());
    		// Every entry opened from this screen is marked as a friend for the detail screen.
    		bundle.putBoolean("isFriend", true);
    		String url =friendVo.getFpic();
			bundle.putString("picurl", url);
    		intent.putExtras(bundle);
        	startActivity(intent);
        }
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_friend_layout:
			// The search dialog is given the list loaded so far, so it reflects the last
			// successful fetch.
			new SearchDialog(PengbaMyCareActivity.this,"fromcare",lstFriendVo,"1").show();
			break;
		case R.id.pengba_care_add_friend:
			startActivity(new Intent(this, PengBarFriendsStepOneActivity.class));
			break;
		case R.id.img_back_layout:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes a showing progress dialog and only finishes the screen when none is
		// visible; false is returned for every key.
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
