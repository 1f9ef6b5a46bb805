/*
 * Pages through the customer's collected forum posts in an XListView with pull-to-refresh and
 * pull-up loading. getForumList stores firstLoad and showNewst in fields, then starts loadCount
 * (first load or newest mode) for the total and loadList for the next page. Each runs its own
 * worker thread and posts to its own main-thread Handler. currentCount is both the server offset
 * for the next page and the number of loaded posts; onLoadMore compares it with count to decide
 * whether to fetch again.
 */
package com.jalvano.activity.peng;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalvano.activity.BaseActivity;
import com.jalvano.activity.R;
import com.jalvano.adapter.HeartLazyAdapter;
import com.jalvano.application.BaBaApplication;
import com.jalvano.constants;
import com.jalvano.model.ForumVO;
import com.jalvano.utils.DateUtils;
import com.jalvano.utils.JsonParseUtil;
import com.jalvano.utils.widget.XListView;
import com.jalvano.utils.widget.XListView.IXListViewListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.zalvador.utils.StringUtil;
import com.zalvador.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class PengbaMyCollectionActivity extends BaseActivity implements IXListViewListener {
	private List<ForumVO> lstForumVo;
	private Handler countHandler,listHandler;
	private static final String TAG = "PengbaHeartFragment";
	/**
	 * count holds the total from countForums; currentCount is the size of lstForumVo after the
	 * last non-empty page.
	 */
	private int count = 0,currentCount = 0;
	private XListView lv_pengbar_my_collection;
	protected DisplayImageOptions headOptions;
	/**
	 * Read by the list handler when a page arrives: showNewst puts the page in front of the loaded
	 * posts, and firstLoad makes the handler build a new adapter.
	 */
	private boolean showNewst = false,firstLoad = false;
	private List<ForumVO> lstReturnedForumVo;
	private HeartLazyAdapter heartLazyAdapter;
	private ImageView img_back;
	private LinearLayout img_back_layout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pengba_my_collection_layout);
		BaBaApplication.getInstance().addActivity(this);
		initView();
	}
	
	private void initView(){
		initTitleAndBottomImg(NAVI_TAG_PENGBA);
		lstForumVo = new ArrayList<ForumVO>();
		constructOptionsHead(R.drawable.sn_head_default);
		constructOptions(R.drawable.sn_head_default);
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back_layout = (LinearLayout) findViewById(R.id.img_back_layout);
		img_back.setVisibility(View.VISIBLE);
		img_back_layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// An adapter over the empty list is set at once, so notifyDataSetChanged in onRefresh and
		// later loads has a target before any page arrives.
		heartLazyAdapter = new HeartLazyAdapter(this, lstForumVo, headOptions,options);
		lv_pengbar_my_collection = (XListView) findViewById(R.id.lv_pengbar_my_collection);
		lv_pengbar_my_collection.setAdapter(heartLazyAdapter);
		lv_pengbar_my_collection.setPullLoadEnable(true);
		lv_pengbar_my_collection.setXListViewListener(this);
		lv_pengbar_my_collection.setDividerHeight(0);
		if(isConnected()){
			showProgressDialog();
			getForumList(true,false);
		}else{
			showNetWorkError();
		}
	}
	
	private void getForumList(boolean firstLoad, boolean showNewst) {
		this.firstLoad = firstLoad;
		this.showNewst = showNewst;
		if(firstLoad){
			// loadCount and loadList start separate threads and neither waits for the other, so
			// count may arrive before or after the first page.
			loadCount();
			loadList();
		}else{
			if(showNewst){
				loadCount();
				loadList();
				// onLoad stops the indicators right after the requests start rather than when
				// their results arrive.
				onLoad();
			}else{
				loadList();
				onLoad();
			}
		}
	}
	
	private void loadCount() {
		if(isConnected()){
			countHandler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					if(StringUtil.equalsIgnoreCase(msg.obj, ERROR)){
						showNetServerError();
					}
				}
			};
			
			new Thread(){
				public void run() {
					Message msg = new Message();
					msg.obj = "";
					try {
						// The count is written straight to the field from the worker thread; its
						// handler only reports errors.
						count = JsonParseUtil.getInstance().countForums(PengbaMyCollectionActivity.this,"");
					} catch (Exception e) {
						msg.obj = ERROR;
						Log.e(TAG, String.valueOf(e.getMessage()));
					}
					countHandler.sendMessage(msg);
				};
			}.start();
		}else{
			showNetWorkError();
		}
	}
	
	private void loadList() {
		if(isConnected()){
			listHandler = new Handler(){

				@Override
				public void handleMessage(Message msg) {
					if(StringUtil.equalsIgnoreCase(msg.obj, ERROR)){
						showNetServerError();
					}else{
						// A null page ends handling here, before the progress dialog is dismissed.
						if(lstReturnedForumVo == null){
							return;
						}
						if(!(StringUtils.isListEmpty(lstReturnedForumVo))){
							// In newest mode the old posts are appended to the returned page and
							// that page becomes lstForumVo, so old [a,b] plus page [c] gives
							// [c,a,b]. Otherwise the page is appended in place.
							if(showNewst){
								lstReturnedForumVo.addAll(lstForumVo);
								lstForumVo = lstReturnedForumVo;
							}else{
								lstForumVo.addAll(lstReturnedForumVo);
							}
							// Only updated for non-empty pages; with a page size of 10, two full
							// pages give currentCount 20 and the next request starts at offset 20.
							currentCount = lstForumVo.size();
						}
						// The first non-empty load installs a fresh adapter and turns off pull-up
						// loading after a short page; later loads only notify the existing adapter.
						if(firstLoad&&!(StringUtils.isListEmpty(lstReturnedForumVo))){
							// Pull-up loading stays on only when the first page is full; with a
							// page size of 10, a first page of 7 posts turns it off.
							lv_pengbar_my_collection.setPullLoadEnable(currentCount >= constants.PAGESIZE.intValue());
							heartLazyAdapter = new HeartLazyAdapter(PengbaMyCollectionActivity.this, lstForumVo, headOptions,
									options);
							lv_pengbar_my_collection.setAdapter(heartLazyAdapter);
						}else{
							// Later loads, and first loads that return an empty page, only notify
							// the existing adapter.
							heartLazyAdapter.notifyDataSetChanged();
						}
					}
					dismissProgressDialog();
				}
				
			};
			
			new Thread(){
				public void run() {
					Message msg = new Message();
					msg.obj = "";
					try {
						// The offset is sent as a string built from currentCount, and the page
						// size as an int.
						lstReturnedForumVo = JsonParseUtil.getInstance().getMyCollectionList(PengbaMyCollectionActivity.this, 
								getCustomerPK(),""+currentCount,constants.PAGESIZE.intValue());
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
	
	protected void constructOptionsHead(int drawable) {
		// The same drawable stands in while loading, for an empty URI and on failure; images are
		// cached in memory and on disk and fade in over 100 ms.
		headOptions = new DisplayImageOptions.Builder().showImageOnLoading(drawable)
				.showImageForEmptyUri(drawable).showImageOnFail(drawable).cacheInMemory(true)
				.cacheOnDisc(true).displayer(new FadeInBitmapDisplayer(100)).build();
	}
	
	@Override
	public void onRefresh() {
		// Refresh empties both lists, then reloads as a non-first, appending load, with load-more on
		// again.
		lstForumVo.clear();
		heartLazyAdapter.notifyDataSetChanged();
		// Resetting the offset to 0 makes the reload start at the first page.
		currentCount = 0;
		if(lstReturnedForumVo != null){
			lstReturnedForumVo.clear();
		}
		lv_pengbar_my_collection.setPullLoadEnable(true);
		// Because firstLoad is false, the count is not reloaded and the existing adapter is only
		// notified.
		getForumList(false,false);
	}

	@Override
	public void onLoadMore() {
		// More pages are fetched only while fewer posts are loaded than the total: with count 25,
		// currentCount 20 loads again, while 25 stops and turns pull-up loading off.
		if(currentCount<count){
			getForumList(false,false);
		}else{
			onLoad();
			lv_pengbar_my_collection.setPullLoadEnable(false);
		}
	}
	
	private void onLoad() {
		lv_pengbar_my_collection.stopRefresh();
		lv_pengbar_my_collection.stopLoadMore();
		lv_pengbar_my_collection.setRefreshTime(DateUtils.getCurrentTimes());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes a showing progress dialog and only finishes the screen when none is
		// visible.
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
