/*
 * Shows a list of health news items, taking cached rows from the local database first and fetching
 * pages of five from the network through JsonParseUtil. Each fetch runs on a new thread that
 * stores its result in a field and posts a message to a Handler created on the UI thread. That
 * Handler merges the data into lstViewMedia, writes it to the database and updates the adapter. A
 * separate thread fetches the total item count, which the handlers and onLoadMore compare with the
 * list size to turn load-more on or off. Pull-to-refresh fetches the newest page and keeps only
 * items newer than the top shown one, while load-more fetches the page after the shown items.
 * Tapping a row opens its chapter URL in LaBaWebView.
 */
package com.jalvano.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvano.activity.BaseFragment;
import com.jalvano.activity.R;
import com.jalvano.activity.laba.LaBaWebView;
import com.jalvano.db.LababaDBHelper;
import com.jalvano.model.ViewMedia;
import com.jalvano.utils.DateUtils;
import com.jalvano.utils.JsonParseUtil;
import com.jalvano.utils.widget.XListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvador.utils.StringUtil;
import com.zalvador.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 健康新闻
 */
public class LabaHealthyNewsFragment extends BaseFragment implements
		XListView.IXListViewListener {

	private String TAG = "FragmentHealthyNews";

	private Context context;

	private XListView laba_healthy_news;
	private MyListViewAdapter myListViewAdapter;

	/**
	 * Total number of items the server reports for the category, written by the loadCount worker
	 * thread; it stays 0 until that call succeeds, so a load-more gesture before then turns
	 * load-more off.
	 */
	private int count = 0;

	/**
	 * Items currently shown; the adapter is built on this list instance, and loads append to it or
	 * rebuild it.
	 */
	private List<ViewMedia> lstViewMedia = new ArrayList<ViewMedia>();
	/**
	 * Last page returned by a worker thread, handed to listHandler through this field rather than
	 * through the message; after a failed fetch it still holds the previous page.
	 */
	private List<ViewMedia> lstReturnViewMedia;

	private Handler countHandler, listHandler;

	/**
	 * Set by getNewsList before each load and read later by listHandler: showNewst puts fetched
	 * items before the current ones, and firstLoad makes the handler build a new adapter.
	 */
	private boolean showNewst = false;

	private boolean firstLoad = false;

	/**
	 * Android re-creates fragments through this constructor; onCreate then takes the context from
	 * the activity.
	 */
	public LabaHealthyNewsFragment(){}

	public LabaHealthyNewsFragment(Context context) {
		this.context = context;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaces any context passed to the constructor with the attached activity.
		context = getActivity();

		lstViewMedia = new ArrayList<ViewMedia>();

		// Prepares the inherited options field that the adapter uses for cover images.
		constructOptions(R.drawable.sn_head_default);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_laba_healthy_news, null);

		laba_healthy_news = (XListView) v.findViewById(R.id.laba_healthy_news);
		laba_healthy_news.setPullLoadEnable(true);
		laba_healthy_news.setXListViewListener(this);
		laba_healthy_news.setDividerHeight(0);
		laba_healthy_news.setOnItemClickListener(onItemClickListener);

		// The cached rows decide the path: an empty cache while online fetches with a progress
		// dialog, a filled cache is shown at once, and an empty cache while offline reports a
		// network error.
		lstViewMedia = LababaDBHelper.getInstance(getActivity()).getNews();

		if (lstViewMedia.size() == 0 && isConnected()) {
			showProgressDialog();
			// First load with no cache fetches the count and, as a non-refresh load from offset 0,
			// the first five items; listHandler closes the progress dialog.
			getNewsList(true, false, false);
			
		} else if(lstViewMedia.size() > 0){
			// With a cache only the count is fetched, to decide whether load-more stays on.
			loadCount();
			myListViewAdapter = new MyListViewAdapter(context,
					laba_healthy_news, lstViewMedia, options);
			laba_healthy_news.setAdapter(myListViewAdapter);
		}else{
			showNetWorkError();
		}

		return v;
	}
	
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The list position is shifted down by one to index the adapter, so the row at
			// position 1 opens the first item.
			ViewMedia viewMedia = (ViewMedia)myListViewAdapter.getItem(position-1);
			if(viewMedia != null && StringUtils.isNotEmpty(viewMedia.getChapterURL())){
				Intent i = new Intent(context, LaBaWebView.class);
				i.putExtra("url", viewMedia.getChapterURL());
				startActivity(i);
			}
		}
	};
	
	
	private void loadCount(){
		if( isConnected()){
			
			// Created on the calling (UI) thread, so the error dialog is shown there. The worker
			// only writes count and posts a message whose obj is "" on success or ERROR on
			// failure. On success load-more is on while fewer items are shown than count.
			countHandler = new Handler(){
    			public void handleMessage(Message msg) {
    				if (StringUtil.equalsIgnoreCase(msg.obj, ERROR)) {
    					showNetServerError();
    				} else {
    					laba_healthy_news.setPullLoadEnable(lstViewMedia.size() < count);
    				}
    			}
    		};
    		
    		new Thread(){
    			public void run() {
    				Message msg  = new Message();
    				msg.obj = "";
    				
    				try {
    					count = JsonParseUtil.getInstance().countMediaNum(context,"健康咨询");
					} catch (Exception e) {
						msg.obj = ERROR;
						Log.e(TAG, String.valueOf(e.getMessage()));
					}
    				countHandler.sendMessage(msg);
    			};
    		}.start();
		}else{
			// Offline nothing is fetched and count keeps its previous value.
			showNetWorkError();
		}
	}

	/**
	 * isRefresh picks both the page requested and how listHandler merges it; the handler field is
	 * replaced on each call, so a thread started earlier posts to whichever handler is current
	 * when it finishes.
	 */
	private void loadList(final boolean isRefresh) {
		if (isConnected()) {

			listHandler = new Handler() {
				public void handleMessage(Message msg) {
					if (StringUtil.equalsIgnoreCase(msg.obj, ERROR)) {
						showNetServerError();
					} else {
						if (isRefresh) {
							// 进行数据的筛选
							for (int i = 0; i < lstReturnViewMedia.size(); i++) {
								ViewMedia media = lstReturnViewMedia.get(i);
								// Drops fetched items not newer than the newest shown item, if any
								// is shown. i-- keeps the element that slid into slot i from being
								// skipped.
								if (!StringUtils.isListEmpty(lstViewMedia) && media.getTickCreate() <= lstViewMedia.get(0).getTickCreate()){
									lstReturnViewMedia.remove(i);
									i--;
								}
							}

							// Only items that survived filtering are inserted. The list is then
							// rebuilt from the database, which holds them above the earlier rows.
							lstViewMedia.clear();
							if (!StringUtils.isListEmpty(lstReturnViewMedia)) {
								LababaDBHelper.getInstance(getActivity()).insertNews(lstReturnViewMedia);
								lstReturnViewMedia.clear();
							}
							
							// The fetched list now holds every stored row, and since lstViewMedia
							// was cleared, either branch below leaves lstViewMedia with exactly
							// those rows.
							lstReturnViewMedia.addAll(LababaDBHelper.getInstance(getActivity()).getNews());
						}else{
							// Load-more stores the new page unfiltered before it is appended
							// below.
							LababaDBHelper.getInstance(getActivity()).insertNews(lstReturnViewMedia);
						}
						
						// With showNewst the fetched items go first and the combined list replaces
						// lstViewMedia; otherwise they are appended in place, so 10 shown plus 5
						// fetched gives 15.
						if (!StringUtils.isListEmpty(lstReturnViewMedia)) {
							if (showNewst) {
								lstReturnViewMedia.addAll(lstViewMedia);
								lstViewMedia = lstReturnViewMedia;
							} else {
								lstViewMedia.addAll(lstReturnViewMedia);
							}

						}

						// First load creates the adapter, and so does the first load that succeeds
						// after it. Later loads only notify.
						if (firstLoad || myListViewAdapter == null) {
							// 已全部加载时禁用加载更多
							if (lstViewMedia.size() >= count) {
								laba_healthy_news.setPullLoadEnable(false);
							}
							myListViewAdapter = new MyListViewAdapter(context,
									laba_healthy_news, lstViewMedia, options);
							laba_healthy_news.setAdapter(myListViewAdapter);
						} else {
							myListViewAdapter.notifyDataSetChanged();
						}
					}
					
					// The dialog is closed on success and on error alike.
					dismissProgressDialog();
				}
			};

			new Thread() {
				public void run() {
					Message msg = new Message();
					msg.obj = "";
					try {
						if(isRefresh){
							// Refresh always asks for five items from offset 0; load-more uses the
							// shown count as offset, so with 10 items shown it asks for 5 items
							// from offset 10.
							lstReturnViewMedia = JsonParseUtil.getInstance().getMediaList(context, "健康咨询", 0, 5);
						}else{
							lstReturnViewMedia = JsonParseUtil.getInstance().getMediaList(context,"健康咨询", lstViewMedia.size(), 5);
						}
					} catch (Exception e) {
						msg.obj = ERROR;
						Log.e(TAG, String.valueOf(e.getMessage()));
					}
					// On failure lstReturnViewMedia keeps its previous page and the handler only
					// reports the error.
					listHandler.sendMessage(msg);
				};
			}.start();
		} else {
			showNetWorkError();
			// No handler runs on this path, so the dialog opened for the first load is closed
			// here.
			dismissProgressDialog();
		}

	}

	/**
	 * Only the first load skips onLoad, since no pull gesture is active then; the other paths call
	 * onLoad right after starting the thread, so the pull indicator stops before the data arrives.
	 */
	private void getNewsList(boolean firstLoad, boolean showNewst, boolean isRefresh) {
		this.firstLoad = firstLoad;
		this.showNewst = showNewst;
		if (firstLoad) {
			loadCount();
			loadList(isRefresh);
		} else if (showNewst) {
			loadCount();
			loadList(isRefresh);
			onLoad();
		} else {
			loadList(isRefresh);
			onLoad();
		}
	}

	@Override
	public void onRefresh() {
		// Refresh does not reload the count.
		getNewsList(false, false, true);
	}

	@Override
	public void onLoadMore() {
		// When every counted item is shown, the gesture is ended at once and load-more is turned
		// off.
		if (lstViewMedia.size() < count) {
			getNewsList(false, false, false);
		} else {
			onLoad();
			laba_healthy_news.setPullLoadEnable(false);
		}
	}

	/**
	 * Ends both pull indicators and stamps the header with the current time.
	 */
	private void onLoad() {
		laba_healthy_news.stopRefresh();
		laba_healthy_news.stopLoadMore();
		laba_healthy_news.setRefreshTime(DateUtils.getCurrentTimes());
	}

	
	/**
	 * 健康咨询
	 */
	private class MyListViewAdapter extends BaseAdapter {

		private LayoutInflater m_inflater = null;
		private ImageLoader imageLoader;
		private XListView lv_article;
		private Context activity;
		private List<ViewMedia> viewMediaList;

		public MyListViewAdapter(Context activity,
				XListView lv_article, List<ViewMedia> lstArticleVo,
				DisplayImageOptions options) {
			this.imageLoader = ImageLoader.getInstance();
			this.activity = activity;
			this.lv_article = lv_article;
			// Keeps the list reference it is given, not a copy, so in-place changes to it appear
			// after notifyDataSetChanged.
			this.viewMediaList = lstArticleVo;
			this.m_inflater = ((LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		}

		public int getCount() {
			return this.viewMediaList.size();
		}

		public Object getItem(int position) {
			return this.viewMediaList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView,
				ViewGroup parent) {

			View view = null;

			// BaseAdapter's default getItemViewType returns 0 for every position, so this branch
			// always runs.
			if (getItemViewType(position) == 0) {
				HealthNewsHolder healthHolder;
				// Rows are inflated once and their views cached in a HealthNewsHolder tag;
				// recycled rows reuse that holder.
				if (convertView == null) {
					view = this.m_inflater.inflate(R.layout.laba_news_list_item,
							null);
					healthHolder = new HealthNewsHolder();
					healthHolder.laba_news_item_pic = (ImageView) view
							.findViewById(R.id.laba_news_item_pic);
					healthHolder.laba_news_title = ((TextView) view
							.findViewById(R.id.laba_news_title));
					healthHolder.laba_news_desc = ((TextView) view
							.findViewById(R.id.laba_news_desc));
					healthHolder.laba_news_time = ((TextView) view
							.findViewById(R.id.laba_news_time));
					view.setTag(healthHolder);
				} else {
					view = convertView;
					healthHolder = (HealthNewsHolder) view.getTag();
				}

				healthHolder.laba_news_title.setText(this.viewMediaList
						.get(position).getMediaName());
				healthHolder.laba_news_desc.setText(this.viewMediaList
						.get(position).getMediaDesc());

				Long lTime = this.viewMediaList.get(position).getTickCreate();
				
				String timeStr = ""; 
				// Items created on the current day show only the time of day; older items also
				// show year, month and day, without seconds.
				if (StringUtil.equalsIgnoreCase(DateUtils.FormatDateTime(lTime, DateUtils.DefaultFormat),DateUtils.getCurrentTime(DateUtils.DefaultFormat))) {
					timeStr = DateUtils.FormatDateTime(lTime,"HH:mm:ss");
				} else {
					timeStr = DateUtils.FormatDateTime(lTime,"yyyy-M-d HH:mm");
				}
				
				healthHolder.laba_news_time.setText(timeStr);

				// Cover images load through the shared ImageLoader with the fragment's options,
				// not the options passed to the constructor.
				imageLoader.displayImage(this.viewMediaList.get(position)
						.getCoverURL(), healthHolder.laba_news_item_pic,
						LabaHealthyNewsFragment.this.options);
			}
			return view;
		}
	}

	public static class HealthNewsHolder {
		public ImageView laba_news_item_pic;
		public TextView laba_news_title;
		public TextView laba_news_desc;
		public TextView laba_news_time; 
	}
}
