/*
 * Shows the people who follow the current customer. It fetches them from the server on a worker
 * thread and fills an XListView through a FansLazyAdapter. onCreate reads the customer key and
 * calls initView, which wires the list, its search and add-friend header, and the back button,
 * then starts the first load. getFriendsList installs a fresh Handler and starts a thread that
 * replaces lstCustomerVo and posts a message. That message carries ERROR or an empty string, and
 * the handler on the UI thread then rebuilds the adapter or shows an error before calling onLoad.
 * Tapping a row opens PengBarFriendsStepTwoActivity with that follower's details.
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
import com.jalvano.adapter.FansLazyAdapter;
import com.jalvano.application.BaBaApplication;
import com.jalvano.model.CustomerVO;
import com.jalvano.utils.DateUtils;
import com.jalvano.utils.JsonParseUtil;
import com.jalvano.utils.widget.SearchDialog;
import com.jalvano.utils.widget.XListView;
import com.zalvador.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的粉丝.
 */
public class PengbaMyFansActivity extends BaseActivity implements XListView.IXListViewListener , View.OnClickListener {

	/**
	 * Log tag for exceptions raised by the loader thread.
	 */
	private String TAG = "PengbaMyFansActivity";
	private XListView lv_pengbar_care;
	private ImageView img_back = null;
	private LinearLayout img_back_layout;
	private TextView pengba_care_add_friend;
	private LinearLayout search_friend_layout;
	
	/**
	 * The worker thread sends its message to whatever handler this field holds when the fetch
	 * finishes; getFriendsList replaces it on every call.
	 */
	private Handler listHandler;
	
	private FansLazyAdapter fansLazyAdapter = null;
	/**
	 * Starts empty and is replaced wholesale by each successful fetch; the adapter and the search
	 * dialog both receive the list held here at that moment.
	 */
	private List<CustomerVO> lstCustomerVo = new ArrayList<CustomerVO>();;
	/**
	 * Customer key read once in onCreate and sent with every fetch.
	 */
	private String customerPK;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pengba_fans_layout);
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
		// Pull-up loading stays off and onLoadMore is empty, so pull-down refresh is the only way
		// to reload.
		lv_pengbar_care.setPullLoadEnable(false);
		lv_pengbar_care.setXListViewListener(this);
		lv_pengbar_care.setDividerHeight(0);
		lv_pengbar_care.setOnItemClickListener(onItemClickListener);
		// The header row is no list item: only its own buttons answer a tap.
		lv_pengbar_care.addHeaderView(addXListHeader((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)), null, false);
		
		// Builds the inherited options that every adapter created in the list handler receives.
		constructOptions(R.drawable.sn_head_default);
		// Placeholder only; getFriendsList installs the handler that actually reads results.
		listHandler = new Handler();
		// false marks the first load, which shows the progress dialog.
		this.getFriendsList(false);
	}
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		
		// Positions count both header rows, so the first follower arrives as position 2 and maps
		// to adapter index 0.
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// 列表前有两个头部视图
			CustomerVO customerVo = (CustomerVO) fansLazyAdapter.getItem(position-2);
			Intent intent = new Intent(PengbaMyFansActivity.this, PengBarFriendsStepTwoActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("pk", StringUtil.object2StringNotNull(customerVo.getPk()));
			bundle.putString("nickName", StringUtil.object2StringNotNull(customerVo.getNickName()));
			bundle.putString("desc", customerVo.getUseDescription());
			// Any relationToMe other than 0 or 2 sends isFriend true; 0 and 2 send false.
			if(customerVo.getRelationToMe()!=0 && customerVo.getRelationToMe()!=2){
				bundle.putBoolean("isFriend", true);
			}else{
				bundle.putBoolean("isFriend", false);
			}
			// Stays empty when the cover list is null or empty, so picurl always gets a string.
			String url = "";
			if(customerVo.getLstCoverPic()!=null&&customerVo.getLstCoverPic().size()>=1){
				url = customerVo.getLstCoverPic().get(0);
			}
			bundle.putString("picurl", url);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};
	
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
	 * 获取所有关注我的人.
	 * 
	 * @param isRefresh
	 */
	private void getFriendsList(final boolean isRefresh) {
		// Offline, nothing is fetched and only the network error is shown.
		if (isConnected()) {
			// Show progressDialog
			if (!isRefresh) {
				showProgressDialog();
			}
			// Built on the UI thread, so handleMessage runs there. It captures isRefresh so the
			// dialog is dismissed only if this call showed it.
			listHandler = new Handler() {
				public void handleMessage(Message msg) {
					if (StringUtil.equalsIgnoreCase(msg.obj, ERROR)) {
						showNetServerError();
					} else {
						// A new adapter each time, because the worker replaced the list object.
						fansLazyAdapter = new FansLazyAdapter(PengbaMyFansActivity.this, lstCustomerVo, options);
						lv_pengbar_care.setAdapter(fansLazyAdapter);
					}
					if (!isRefresh) {
						dismissProgressDialog();
					}
					onLoad();
				};
			};

			new Thread() {
				public void run() {
					Message msg = new Message();
					msg.obj = "";
					try {
						// On an exception the field keeps its previous list and the message
						// carries ERROR.
						lstCustomerVo = JsonParseUtil.getInstance().getMyFansListByCustomerPK(PengbaMyFansActivity.this,
								customerPK);
					} catch (Exception e) {
						msg.obj = ERROR;
						Log.e(TAG, String.valueOf(e.getMessage()));
					}
					// Sent on success and failure alike, so the handler always ends the loading
					// state.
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
			// The dialog searches the fan list currently held, tagged "fromfans".
			SearchDialog sDialog = new SearchDialog(PengbaMyFansActivity.this,"fromfans",lstCustomerVo);
			sDialog.show();
			break;
		case R.id.pengba_care_add_friend:
			Intent intentAdd = new Intent(PengbaMyFansActivity.this,PengBarFriendsStepOneActivity.class);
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
	 * Back closes a visible progress dialog first and otherwise finishes the screen; the method
	 * returns false for every key.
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
