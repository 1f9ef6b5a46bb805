/*
 * Lets the user search customers by a typed text and open one of them in
 * PengBarFriendsStepTwoActivity. A click on ll_search checks the text, then showSearchResult
 * fetches matches on a worker thread into lstCustomerVo and posts a message to listHandler. On the
 * main thread, that handler fills the list or shows an error or empty notice. The adapter is built
 * in that handler and read by the item-click listener, so item clicks rely on an earlier
 * successful search.
 */
package com.jalvano.activity.peng;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jalvano.activity.BaseActivity;
import com.jalvano.activity.R;
import com.jalvano.adapter.CustomerLazyAdapter;
import com.jalvano.application.BaBaApplication;
import com.jalvano.model.CustomerVO;
import com.jalvano.utils.AndroidUtils;
import com.jalvano.utils.JsonParseUtil;
import com.zalvador.utils.StringUtil;
import com.zalvador.utils.StringUtils;

import java.util.List;

public class PengBarFriendsStepOneActivity extends BaseActivity {
	
	private String TAG = "FriendsActivity";

	private LinearLayout img_back_layout;
	private EditText et_friend_search_cnt;
	private LinearLayout ll_pengba_search_result_line;
	private ListView lv_searchresult;
	private LinearLayout ll_search;
	private Handler listHandler;
	private CustomerLazyAdapter customerLazyAdapter;
	private List<CustomerVO> lstCustomerVo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_peng_bar_friends_step_one);
        BaBaApplication.getInstance().addActivity(this);
		img_back_layout = (LinearLayout) findViewById(R.id.img_back_layout);
		img_back_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				PengBarFriendsStepOneActivity.this.finish();

			}
		});
		initView();
	}

	private void initView() {
		ll_pengba_search_result_line = (LinearLayout) findViewById(R.id.ll_pengba_search_result_line);
		lv_searchresult = (ListView) findViewById(R.id.lv_searchresult);
		et_friend_search_cnt = (EditText) findViewById(R.id.et_friend_search_cnt);
		ll_search = (LinearLayout) findViewById(R.id.ll_search);
		ll_search.setOnClickListener(doOnClickListener);
		lv_searchresult.setOnItemClickListener(onItemClickListener);
		// The result area stays hidden until a search returns a non-empty list.
		ll_pengba_search_result_line.setVisibility(View.INVISIBLE);
	}

	private void showSearchResult() {
		// Replaced below when connected; without a connection only the network error shows and no
		// thread starts.
		listHandler = new Handler();
		if (isConnected()) {
			showProgressDialog();
            // Built on the main thread during this call, so handleMessage runs there and may
            // change views.
            listHandler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					// msg.obj is ERROR only when the fetch threw; otherwise it is still the empty
					// string the worker set.
					if (StringUtil.equalsIgnoreCase(msg.obj, ERROR)) {
						ll_pengba_search_result_line.setVisibility(View.INVISIBLE);
						showNetServerError();
					} else {
						// A successful but empty or null result leaves the result area's
						// visibility as it was and shows a no-friend toast.
						if (!StringUtils.isListEmpty(lstCustomerVo)) {
							ll_pengba_search_result_line.setVisibility(View.VISIBLE);
							customerLazyAdapter = new CustomerLazyAdapter(PengBarFriendsStepOneActivity.this,lstCustomerVo,options);
							lv_searchresult.setAdapter(customerLazyAdapter);
						}else {
							AndroidUtils.showLongToaster(PengBarFriendsStepOneActivity.this, R.string.nofriend);
						}
					}
					// Runs on every outcome, matching the showProgressDialog call made before the
					// thread started.
					dismissProgressDialog();
				}
			};
			new Thread(){
				public void run() {
					Message msg = new Message();
					msg.obj = "";
					try {
						// The customer key and trimmed search text are read inside the worker; the
						// list field written here is read by the handler once the message arrives.
						lstCustomerVo = JsonParseUtil.getInstance().getCustomerVOsByCnd(PengBarFriendsStepOneActivity.this,getCustomerPK(),et_friend_search_cnt.getText().toString().trim());
					} catch (Exception e) {
						msg.obj = ERROR;
						Log.e(TAG, String.valueOf(e.getMessage()));
					}
					// Sent on success and failure alike, so the handler always runs and the dialog
					// is always dismissed.
					listHandler.sendMessage(msg);
				};
			}.start();
		} else {
			showNetWorkError();
		}
	}

	@Override
	protected void doBack(Class clazz) {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Back first closes a showing progress dialog and otherwise finishes; false is
			// returned for every key, and other keys get no handling here.
			if (progressDialog != null && progressDialog.isShowing()) {
				dismissProgressDialog();
			} else {
				finish();
			}
		}
		return false;
	}
	
	private View.OnClickListener doOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.ll_search) {
				// Empty or whitespace-only text shows the nickname hint instead of searching.
				if (StringUtil.isEmpty(StringUtil.object2StringNotNull(et_friend_search_cnt.getText().toString().trim()))) {
					showTipInfo(R.string.hint_nickname);
				} else {
					showSearchResult();
				}

			}
		}
	};
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The position indexes the adapter from the latest successful search.
			CustomerVO customerVo = (CustomerVO)customerLazyAdapter.getItem(position);
			if (customerVo != null) {
				Intent intent = new Intent(PengBarFriendsStepOneActivity.this,
						PengBarFriendsStepTwoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("pk",StringUtil.object2StringNotNull(customerVo.getPk()));
				bundle.putString("nickName",StringUtil.object2StringNotNull(customerVo.getNickName()));
				bundle.putString("desc", customerVo.getUseDescription());
				// relationToMe 0 or 2 means not a friend and any other value, such as 1, means a
				// friend; when it is null no isFriend extra is put.
				if (customerVo.getRelationToMe() != null) {
					if (customerVo.getRelationToMe().intValue() == 0
							|| customerVo.getRelationToMe().intValue() == 2) {
						bundle.putBoolean("isFriend", false);
					}else {
						bundle.putBoolean("isFriend", true);
					}
				}
				// Only the first cover picture is passed on; with no covers, picurl is the empty
				// string.
				String url = "";
				if (!StringUtil.isListEmpty(customerVo.getLstCoverPic())) {
					url = customerVo.getLstCoverPic().get(0);
				}
				bundle.putString("picurl", url);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			
		}
		
	};

}
