/*
 * Shows one friend's profile, with a header built from intent extras, a follow toggle, a message
 * icon and a paged list of that friend's forum posts. Each network call runs on a new worker
 * thread and reports back through a Message to a Handler created on the UI thread, so views and
 * the adapter change only in handleMessage. The lists and counters (lstForumVo,
 * lstReturnedForumVo, count, currentCount, createTime) are shared between those threads and
 * handlers. getForumList picks the load mode: the first load and pull-down refresh fetch both the
 * total count and a page, while pull-up fetches only a page. The follow toggle calls
 * saveFriendsByFriendPk or deleteFriendsByFriendPk, and the message icon fetches a root pk before
 * opening MessageDetailActivity.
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
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.jalvano.activity.BaseActivity;
import com.jalvano.activity.R;
import com.jalvano.adapter.HeartLazyAdapter;
import com.jalvano.application.BaBaApplication;
import com.jalvano.constants;
import com.jalvano.model.ForumVO;
import com.jalvano.utils.AndroidUtils;
import com.jalvano.utils.DateUtils;
import com.jalvano.utils.JsonParseUtil;
import com.jalvano.utils.NetWorkUtil;
import com.jalvano.utils.widget.CircularImage;
import com.jalvano.utils.widget.XListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.zalvador.utils.StringUtil;
import com.zalvador.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * XListView calls onRefresh for pull-down and onLoadMore for pull-up because this activity is
 * registered as its IXListViewListener in initView.
 */
public class PengBarFriendsStepTwoActivity extends BaseActivity implements XListView.IXListViewListener {

	private String TAG = "PengBarFriendsStepTwoActivity";
	protected DisplayImageOptions headOptions;
	private XListView lv_friend_forum;	
	private HeartLazyAdapter heartLazyAdapter;
	/**
	 * The list the adapter displays; each returned page is merged into it on the UI thread, and it
	 * is never cleared.
	 */
	private List<ForumVO> lstForumVo;
	/**
	 * Written by the worker thread in loadList and read by listHandler once the message arrives;
	 * it holds only the latest page.
	 */
	private List<ForumVO> lstReturnedForumVo;
	private boolean isFriend = false;
	private ToggleButton tgb_friend_detail_concern;
	private String customerPK;
	private String pk, picurl, nickName ;
	/**
	 * count is the server total set by loadCount, and currentCount is lstForumVo's size after the
	 * last merge. currentCount is sent as the offset for pull-up and compared with count in
	 * onLoadMore.
	 */
	private int count = 0, currentCount = 0;
	private Long createTime = 0l;
	/**
	 * Both flags are set by getForumList before each load and are read later by the worker thread
	 * and listHandler, so a newer call changes how a pending result is treated.
	 */
	private boolean showNewst = false;
	private boolean firstLoad = false;
	private LinearLayout img_back;
	private CircularImage img_friend_personhead;
	private TextView tv_friend_detail_nickname;
	private TextView tv_friend_detail_userdesc;
	private String userdesc;
	private ImageView iv_friend_detail_msg;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_peng_bar_friends_step_two);
		BaBaApplication.getInstance().addActivity(this);
		customerPK = this.getCustomerPK();
		lstForumVo = new ArrayList<ForumVO>();
		img_back=(LinearLayout)findViewById(R.id.img_back);	
		img_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				PengBarFriendsStepTwoActivity.this.finish();
			}
		});
		initHead();
		// Extras must be read before initView, which uses nickName, picurl, userdesc, isFriend and
		// pk; with no extras these stay null and the toggle starts unchecked.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			pk = bundle.getString("pk");
			nickName = bundle.getString("nickName");
			picurl = bundle.getString("picurl");
			isFriend = bundle.getBoolean("isFriend");
			userdesc = bundle.getString("desc");
		}
		initView();
	}
	
	private void initView(){
		img_friend_personhead = (CircularImage) findViewById(R.id.img_friend_personhead);
		tv_friend_detail_nickname = (TextView) findViewById(R.id.tv_friend_detail_nickname);
		tv_friend_detail_userdesc = (TextView) findViewById(R.id.tv_friend_detail_userdesc);
		iv_friend_detail_msg = (ImageView) findViewById(R.id.iv_friend_detail_msg);		
		tgb_friend_detail_concern = (ToggleButton) findViewById(R.id.tgb_friend_detail_concern);
		lv_friend_forum = (XListView) findViewById(R.id.lv_friend_forum);
		constructOptions(R.drawable.sn_head_default);
		tv_friend_detail_nickname.setText(nickName);
		// A null or empty description leaves the text view as the layout defines it.
		if(userdesc!=null&&!userdesc.isEmpty()){
			tv_friend_detail_userdesc.setText(userdesc);
		}
		imageLoader.displayImage(picurl, img_friend_personhead,
				options, animateFirstListener);
		iv_friend_detail_msg.setOnClickListener(sendMsgOnClick);
		// The state is set before the listener is attached, so loading the initial follow
		// state never triggers a save or delete request.
		if(isFriend)
			tgb_friend_detail_concern.setChecked(true);
		else
			tgb_friend_detail_concern.setChecked(false);
		tgb_friend_detail_concern
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Unchecking removes the follow and checking adds it, both for the friend
						// pk from the extras.
						if (!isChecked) {
							deleteFriendsByFriendPk(pk);
						} else {
							saveFriendsByFriendPk(pk);
						}
					}
				});
		
		// Pull-up starts enabled; listHandler turns it off if the first page is short, and
		// onLoadMore turns it off once count is reached.
		lv_friend_forum.setPullLoadEnable(true);
		lv_friend_forum.setXListViewListener(this);
		lv_friend_forum.setDividerHeight(0);
		lv_friend_forum.setOnItemClickListener(this.onItemClickListener);
		// Offline, no load starts and the list stays without an adapter.
		if (isConnected()) {
			this.showProgressDialog();
			this.getForumList(true, false);
		} else {
			showNetWorkError();
		}
	}
	/**
	 * The target class is ignored; going back only finishes this screen.
	 */
	@Override
	protected void doBack(Class clazz) {
		finish();
	}
	
	private Handler countHandler;
	/**
	 * Fetches the friend's total post count. The worker thread writes count directly, and the
	 * handler only reports failures, so on error count keeps its previous value, which is 0 before
	 * any success.
	 */
	private void loadCount() {
		if(isConnected())
		{
			// Created here on the UI thread, so handleMessage runs on the main thread and may show
			// dialogs.
			countHandler = new Handler() {
				public void handleMessage(Message msg) {
					if(StringUtil.equalsIgnoreCase(msg.obj, ERROR))
					{
						// 如果更新错误,则显示失败
						PengBarFriendsStepTwoActivity.this.showNetServerError();
					}
				}
			};
			new Thread() {
				public void run() {
		
					Message msg = new Message();
					msg.obj = "";
					try {
						count = JsonParseUtil.getInstance().countForums(
								PengBarFriendsStepTwoActivity.this, pk);
					} catch (Exception e) {
						msg.obj = PengBarFriendsStepTwoActivity.this.ERROR;
						Log.e(TAG, String.valueOf(e.getMessage()));
					}
					countHandler.sendMessage(msg);
				}
			}.start();

		} else {
			showNetWorkError();
		}

	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			//获取点击事件点击的position  
			position -= 1;  //删除头部headerView出现的问题
			if(position < 0){
				position = 0;
			}
			ForumVO forumVo = (ForumVO) heartLazyAdapter.getItem(position);  
			if(forumVo!=null)
			{
				Intent intent = new Intent(PengBarFriendsStepTwoActivity.this,
						PengBarHeartCommentActivity.class);
				intent.putExtra("ForumPK", forumVo.getPk());
				intent.putExtra("nickName", forumVo.getNickName());
				intent.putExtra("customerHeadPic",forumVo.getCustomerHeadPic());
				intent.putExtra("contents", forumVo.getContents());
				// createTime is sent as a string, and only the first attached file path is
				// forwarded.
				intent.putExtra("createTime", forumVo.getCreateTime()+"");
				if(!StringUtil.isListEmpty(forumVo.getLstFilePath()))
				{
					intent.putExtra("filePath", forumVo.getLstFilePath().get(0));
				}
				startActivity(intent);
			}
		}

	};
	private Handler listHandler;

	private void loadList() {
		if(isConnected())
		{
			// Runs on the UI thread after the worker finishes; on error it dismisses the progress
			// dialog, and on success it merges the page.
			listHandler = new Handler() {
				public void handleMessage(Message msg) {
					if(StringUtil.equalsIgnoreCase(msg.obj, ERROR))
					{
						// 如果更新错误,则显示失败
						PengBarFriendsStepTwoActivity.this.showNetServerError();
						PengBarFriendsStepTwoActivity.this.dismissProgressDialog();
					} else {
						// An empty page leaves the list, currentCount and the cursor unchanged but
						// still reaches the adapter step below.
						if (!StringUtils.isListEmpty(lstReturnedForumVo)) {
                            //最新的排计到前
							if(showNewst){
								// A refresh inserts its page at the front, so index 0 holds the
								// newest post and the cursor below is taken from it.
								lstForumVo.addAll(0, lstReturnedForumVo);
							}else{
								lstForumVo.addAll(lstReturnedForumVo);
							}
							currentCount = lstForumVo.size();
							// The first item's creation time becomes the paging cursor sent with
							// the next request. It stays 0 until a non-empty page arrives, so the first
							// request sends "0".
							createTime = lstForumVo.get(0).getCreateTime();
						}
						// heartLazyAdapter is still null if the first load failed, so the first
						// successful answer builds the adapter even when it comes from a refresh
						// or pull-up.
						if (firstLoad || heartLazyAdapter == null) {
							// On the first load (or the first answer after it failed), fewer than
							// PAGESIZE items means there is nothing more to page, so pull-up
							// loading is turned off.
							if (currentCount < constants.PAGESIZE.intValue()) {
								lv_friend_forum.setPullLoadEnable(false);
							}
							heartLazyAdapter = new HeartLazyAdapter(
									PengBarFriendsStepTwoActivity.this, lstForumVo, headOptions, options);
							lv_friend_forum.setAdapter(heartLazyAdapter);
							PengBarFriendsStepTwoActivity.this.dismissProgressDialog();
						} else {
							heartLazyAdapter.notifyDataSetChanged();
						}
					}
				}
			};
			
			new Thread() {
				public void run() {
					Message msg = new Message();
					msg.obj = "";
					try {
						// On refresh the offset is empty; on pull-up it is currentCount as a
						// string, so after 20 merged items the request sends "20". The createTime
						// cursor goes with both.
						lstReturnedForumVo=JsonParseUtil.getInstance().getForumsList(PengBarFriendsStepTwoActivity.this, "", pk, showNewst ? "" : "" + currentCount, showNewst, ""+createTime+"", "");
					} catch (Exception e) {
						msg.obj = ERROR;
						Log.e(TAG, String.valueOf(e.getMessage()));
					}
					listHandler.sendMessage(msg);
				}
			}.start();
		} else {
			showNetWorkError();
		}
	}

	/**
	 * The count and list requests start on separate threads with no order between them. For
	 * refresh and pull-up, onLoad runs as soon as the threads start, so the list's spinners stop
	 * before the data arrives.
	 */
	private void getForumList(boolean firstLoad, boolean showNewst) {
		this.firstLoad = firstLoad;
		this.showNewst = showNewst;
		if (firstLoad) {
			loadCount();
			loadList();
		} else {
			if (showNewst) {
				loadCount();
				loadList();
				onLoad();
			} else {
				loadList();
				onLoad();
			}
		}

	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		getForumList(false, true);
	}

	/**
	 * 上拉加载更多
	 */
	@Override
	public void onLoadMore() {
		// With count 25, pull-up at currentCount 20 loads another page; at 25 it stops the spinner
		// and disables pull-up. If loadCount has not finished, count is 0 and pull-up is disabled
		// at once.
		if (currentCount < count) {
			getForumList(false, false);
		} else {
			onLoad();
			lv_friend_forum.setPullLoadEnable(false);
		}
	}

	/**
	 * Ends both XListView animations and stamps the header with the current time.
	 */
	private void onLoad() {
		lv_friend_forum.stopRefresh();
		lv_friend_forum.stopLoadMore();
		lv_friend_forum.setRefreshTime(DateUtils.getCurrentTimes());
	}
	
	/**
	 * Uses one drawable for the loading, empty-uri and failure states, caches in memory and on
	 * disc, and fades images in over 100 ms.
	 */
	protected void constructOptionsHead(int drawable) {
		// 初始化图片加载选项
		headOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(drawable)
				.showImageForEmptyUri(drawable)
				.showImageOnFail(drawable)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.displayer(
						new FadeInBitmapDisplayer(100))
				.build();
	}

	/**
	 * Unfollows without a progress dialog. The worker maps an exception to ERROR and a false
	 * result to NOTSUCCESS, and leaves "" for success; the handler shows one toast per case.
	 */
	private void deleteFriendsByFriendPk(final String friendPk) {
		if (NetWorkUtil.isNetworkConnected(this)) {
			final Handler deleteHandler = new Handler() {
				public void handleMessage(Message msg) {
					if (StringUtil.equalsIgnoreCase(msg.obj, ERROR)) {
						// 如果更新错误,则显示失败
						AndroidUtils.showLongToaster(
								PengBarFriendsStepTwoActivity.this,
								R.string.error_server_connect);
					} else if (StringUtil.equalsIgnoreCase(msg.obj, NOTSUCCESS)) {
						// 如果更新错误,则显示失败
						AndroidUtils.showLongToaster(
								PengBarFriendsStepTwoActivity.this,
								R.string.error_friend_notice);
					} else {
						AndroidUtils.showLongToaster(
								PengBarFriendsStepTwoActivity.this,
								R.string.friend_notice_success);
					}
				}
			};
			new Thread() {
				public void run() {
					Message msg = new Message();
					msg.obj = "";
					try {
						boolean isSuccess = JsonParseUtil.getInstance()
								.deleteFriendsVo(
										PengBarFriendsStepTwoActivity.this,
										customerPK, friendPk);
						if (!isSuccess) {
							msg.obj = NOTSUCCESS;

						}
					} catch (Exception e) {
						msg.obj = ERROR;
					}
					deleteHandler.sendMessage(msg);
				}
			}.start();
		} else {
			AndroidUtils.showLongToaster(this, R.string.error_network);
		}
	}

	// 对话
	View.OnClickListener sendMsgOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			sendMsg(pk, nickName);

		}
	};

	/**
	 * Does nothing when friendPK is empty. Otherwise it fetches the conversation root pk for
	 * customerPK and friendPK, then opens MessageDetailActivity with it.
	 */
	private void sendMsg(final String friendPK, final String friendNickName) {

		if (StringUtil.isNotEmpty(friendPK)) {
			if (NetWorkUtil.isNetworkConnected(this)) {
				final Handler sendHandler = new Handler() {
					public void handleMessage(Message msg) {
						if (StringUtil.equalsIgnoreCase(msg.obj, ERROR)) {
							// 如果更新错误,则显示失败
							AndroidUtils.showLongToaster(
									PengBarFriendsStepTwoActivity.this,
									R.string.error_server_connect);
						} else {
							Intent intent = new Intent(
									PengBarFriendsStepTwoActivity.this,
									MessageDetailActivity.class);
							intent.putExtra("friendPk", friendPK);
							intent.putExtra("friendName", friendNickName);
							intent.putExtra("rootPk",
									StringUtil.object2StringNotNull(msg.obj));
							startActivity(intent);
						}
					}
				};
				new Thread() {
					public void run() {
						Message msg = new Message();
						msg.obj = "";
						try {
							String rootPk = JsonParseUtil
									.getInstance()
									.getcustomerrootpk(
											PengBarFriendsStepTwoActivity.this,
											customerPK, friendPK);
							// The message carries either the root pk or the ERROR marker, which
							// the handler tells apart.
							msg.obj = rootPk;
						} catch (Exception e) {
							msg.obj = ERROR;
						}
						sendHandler.sendMessage(msg);
					}
				}.start();
			} else {
				AndroidUtils.showLongToaster(this, R.string.error_network);
			}
		}
	}

	private Handler saveHandler;

	/**
	 * Follows the friend behind a progress dialog. An exception becomes ERROR and a false result
	 * NOTSUCCESS, and each is shown differently.
	 */
	private void saveFriendsByFriendPk(final String friendPk) {
		if (isConnected()) {
			this.showProgressDialog();
			saveHandler = new Handler() {
				public void handleMessage(Message msg) {
					if (StringUtil.equalsIgnoreCase(msg.obj, ERROR)) {
						PengBarFriendsStepTwoActivity.this.showNetServerError();
					} else if (StringUtil.equalsIgnoreCase(msg.obj, NOTSUCCESS)) {
						AndroidUtils.showLongToaster(
								PengBarFriendsStepTwoActivity.this,
								R.string.friend_add_fail);
					} else {
						AndroidUtils.showLongToaster(
								PengBarFriendsStepTwoActivity.this,
								R.string.friend_add_success);
					}
					// The progress dialog shown before the request is dismissed after every outcome.
					PengBarFriendsStepTwoActivity.this.dismissProgressDialog();
				}
			};

			new Thread() {
				public void run() {
					// Unlike the other workers, msg.obj is not preset, but every branch below
					// assigns it before sending.
					Message msg = new Message();
					try {
						boolean isSuccess = JsonParseUtil.getInstance()
								.saveFriendsVoBoolean(
										PengBarFriendsStepTwoActivity.this,
										customerPK, friendPk);

						if (isSuccess) {
							msg.obj = "";
						} else {
							msg.obj = NOTSUCCESS;

						}
					} catch (Exception e) {
						msg.obj = ERROR;
						Log.e(TAG, String.valueOf(e.getMessage()));
					}
					saveHandler.sendMessage(msg);
				}

			}.start();

		} else {
			showNetWorkError();
		}

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (progressDialog!=null && progressDialog.isShowing()) {
				this.dismissProgressDialog();
			} else {
				this.finish();
			}
			return true;
		}
		// Back is consumed: it first closes an open progress dialog and only finishes the activity
		// when no dialog is showing. Other keys, such as volume, go to super.
		return super.onKeyDown(keyCode, event);
	}

}
