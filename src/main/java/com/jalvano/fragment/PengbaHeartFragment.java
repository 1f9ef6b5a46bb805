/*
 * Shows a pull-to-refresh list of forum posts, plus a header with one announcement and two pinned
 * posts, each kept in its own local database table. onCreateView fills the list either from the
 * network or from the cached rows. Network calls run on plain threads that store their results in
 * fields and then post a message. Handlers created on the main thread read those fields, merge
 * them into the list, rewrite the cache and refresh the adapter. Paging uses currentCount as the
 * offset and the server total in count to decide whether more rows can be loaded.
 */
package com.jalvano.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvano.activity.BaseFragment;
import com.jalvano.activity.R;
import com.jalvano.activity.peng.PengBarHeartCommentActivity;
import com.jalvano.adapter.HeartLazyAdapter;
import com.jalvano.constants;
import com.jalvano.db.LababaDBHelper;
import com.jalvano.model.ForumVO;
import com.jalvano.utils.DateUtils;
import com.jalvano.utils.JsonParseUtil;
import com.jalvano.utils.widget.SearchDialog;
import com.jalvano.utils.widget.XListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.zalvador.utils.NumberUtils;
import com.zalvador.utils.StringUtil;
import com.zalvador.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class PengbaHeartFragment extends BaseFragment implements XListView.IXListViewListener , View.OnClickListener{

	/**
	 * Static, so it outlives this fragment instance; only the value 1 fetches from the network in
	 * onCreateView, any other value, or no connection, shows the cached rows.
	 */
	private static int	loadCount				= 1;
	protected DisplayImageOptions headOptions;
	private XListView	lv_pengbar_heart;

	private HeartLazyAdapter heartLazyAdapter;

	private TextView pengba_laba;
	private TextView pengba_top_one;
	private TextView pengba_top_two;

	private LinearLayout search_heart_layout;

	/**
	 * Total post count reported by the server. It stays 0 until the loadCount reply arrives, so
	 * onLoadMore disables paging until then.
	 */
	private int count = 0;
	/**
	 * Number of rows held in lstForumVo, also sent as the offset of the next page request.
	 */
	private int currentCount = 0;
	/**
	 * Day derived from the newest row's creation time and passed with each list request. It is
	 * empty after a refresh.
	 */
	private String createTime = "";
	private String customerPk;
	/**
	 * Rows shown by heartLazyAdapter. Only the main-thread handler changes it after a reply.
	 */
	private List<ForumVO> lstForumVo = new ArrayList<ForumVO>();
	/**
	 * Written by the worker thread in loadList and read by listHandler once its message arrives.
	 */
	private List<ForumVO> lstReturnedForumVo;
	/**
	 * Announcement and pinned posts. Indexes 0, 1 and 2 match the three header labels in initView
	 * and onClick.
	 */
	private List<ForumVO> forumList = new ArrayList<ForumVO>();

	private static final String TAG = "PengbaHeartFragment";

	private Handler countHandler;
	private Handler listHandler;

	private Handler listHomeHandler;

	/**
	 * Set by getForumList and read by listHandler when the reply arrives, not when the request was
	 * made, so a later call changes how an earlier reply is merged.
	 */
	private boolean showNewst = false;
	private boolean firstLoad = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		customerPk = getCustomerPK();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_pengba_heart, null);

		constructOptionsHead(R.drawable.sn_head_default);
		constructOptions(R.drawable.sn_head_default);

		lv_pengbar_heart = (XListView) v.findViewById(R.id.lv_pengbar_heart);
		lv_pengbar_heart.setPullLoadEnable(true);
		lv_pengbar_heart.setXListViewListener(this);
		lv_pengbar_heart.setDividerHeight(0);

		// The search box and the three header labels scroll with the list as its header row.
		lv_pengbar_heart.addHeaderView(addXListHeader(inflater));

		//本地数据库 查询 论坛和置顶跑马灯
		lstForumVo = LababaDBHelper.getInstance(getActivity()).getFourm("pengba_fourm");
		forumList = LababaDBHelper.getInstance(getActivity()).getFourm("pengba_top_fourm");

		// Cached rows are read first, so the offline branch can show them without waiting on the
		// network.
		if(loadCount == 1 && isConnected()){
			showProgressDialog();
			currentCount = 0;
			getForumList(true, false);
			getTopForum();
		}else{
			heartLazyAdapter = new HeartLazyAdapter(getActivity(), lstForumVo,headOptions,options);
			lv_pengbar_heart.setAdapter(heartLazyAdapter);
			initView(forumList);
			showNetWorkError();
		}
		return v;
	}

	private View addXListHeader(LayoutInflater inflater) {
		View v = inflater.inflate(R.layout.fragment_pengba_heart_header, null);

		pengba_laba = (TextView) v.findViewById(R.id.pengba_laba);
		pengba_top_one = (TextView) v.findViewById(R.id.pengba_top_one);
		pengba_top_two = (TextView) v.findViewById(R.id.pengba_top_two);

		search_heart_layout = (LinearLayout) v.findViewById(R.id.search_heart_layout);
		search_heart_layout.setOnClickListener(this);

		pengba_laba.setOnClickListener(this);
		pengba_top_one.setOnClickListener(this);
		pengba_top_two.setOnClickListener(this);

		return v;
	}

	/**
	 * A first load also refetches the total count, because paging compares against it. For later
	 * calls, onLoad stops the pull indicators right away instead of when the reply arrives.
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

	private void loadCount() {
		if (isConnected()) {
			// Handler() with no arguments binds to the calling thread, so handleMessage runs on
			// the main thread and can touch views.
			countHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (StringUtil.equalsIgnoreCase(msg.obj, ERROR)) {
						showNetServerError();
					}
				}
			};
			new Thread() {
				@Override
				public void run() {
					Message msg = new Message();
					msg.obj = "";
					try {
						// A failed call leaves count at its old value, and only the error message
						// is shown.
						count = JsonParseUtil.getInstance().countForums(getActivity(), "");
					} catch (Exception e) {
						msg.obj = ERROR;
					}
					countHandler.sendMessage(msg);
				}
			}.start();
		} else {
			showNetWorkError();
		}
	}

	private void loadList() {
		if (isConnected()) {
			listHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (StringUtil.equalsIgnoreCase(msg.obj, ERROR)) {
						showNetServerError();
					} else {
						// An empty or null reply leaves the list, cache and offset as they were,
						// but a first load still installs an adapter below.
						if (!StringUtils.isListEmpty(lstReturnedForumVo)) {							
							if(firstLoad){								
								// On a first load the reply replaces both the shown rows and the
								// cached table instead of adding to them.
								lstForumVo.clear();
								//下拉刷新清空数据库                                                                                                       
								LababaDBHelper.getInstance(getActivity()).deleteTable("pengba_fourm");
							}
							//插入数据库
							LababaDBHelper.getInstance(getActivity()).insertFourm(lstReturnedForumVo, "pengba_fourm");
							// Newer rows are put in front. For example, with 20 rows held and 5
							// new ones, the list becomes the 5 new rows followed by the 20 old
							// ones, and currentCount becomes 25.
							if (showNewst) {
								lstReturnedForumVo.addAll(lstForumVo);		
								lstForumVo = lstReturnedForumVo;
							} else {
								lstForumVo.addAll(lstReturnedForumVo);
							}
							currentCount = lstForumVo.size();
							createTime = DateUtils.getSpecialDay(lstForumVo.get(0).getCreateTime());
						}
						if(firstLoad){
							// A first page shorter than PAGESIZE means nothing more exists, so
							// pull-to-load is turned off.
							if (currentCount < constants.PAGESIZE.intValue()) {
								lv_pengbar_heart.setPullLoadEnable(false);
							}
							heartLazyAdapter = new HeartLazyAdapter(getActivity(), lstForumVo,headOptions,options);
							lv_pengbar_heart.setAdapter(heartLazyAdapter);							
						}else{
							heartLazyAdapter.notifyDataSetChanged();
						}
					}
					dismissProgressDialog();
				}
			};
			new Thread() {
				@Override
				public void run() {
					Message msg = new Message();
					msg.obj = "";
					try {					
						// With 20 rows already held, currentCount is passed as the text "20", so
						// the server returns rows after the first twenty.
						lstReturnedForumVo = JsonParseUtil.getInstance().getForumsList(getActivity(), 
								customerPk, "", NumberUtils.toInteger(currentCount).toString(), showNewst, createTime, "");
						// A null result is treated like an exception, so the handler shows the
						// server error and changes nothing.
						if (lstReturnedForumVo == null) {
							msg.obj = ERROR;
						}
					} catch (Exception e) {
						msg.obj = ERROR;
						Log.e(TAG, e.getMessage() + "loadList");
					}
					listHandler.sendMessage(msg);
				}
			}.start();
		} else {
			showNetWorkError();
		}
	}


	/**
     * 获取顶部跑马灯
     */
    private void getTopForum() {
        // Replaces forumList on a worker thread, then rewrites the pinned table and header only
        // when the reply has rows.
        if (isConnected()) {
            listHomeHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (StringUtil.equalsIgnoreCase(msg.obj, ERROR)) {
                        showNetServerError();
                    } else {
                        if (!StringUtils.isListEmpty(forumList)) {                           
                        	LababaDBHelper.getInstance(getActivity()).deleteTable("pengba_top_fourm");
    						LababaDBHelper.getInstance(getActivity()).insertFourm(forumList, "pengba_top_fourm");
    						
            				initView(forumList);                          
                        } 
                    }
                    dismissProgressDialog();
                }
            };
            new Thread() {
                @Override
                public void run() {
                    Message msg = new Message();
                    msg.obj = "";
                    try {
                        // forumList is replaced here off the main thread, while onClick reads it
                        // on the main thread.
                        forumList = JsonParseUtil.getInstance().getForumsHomeList(getActivity());

                    } catch (Exception e) {
                        msg.obj = ERROR;
                    }
                    listHomeHandler.sendMessage(msg);
                }
            }.start();
        } else {
            showNetWorkError();
        }
    }

	/**
	 * Only sizes 1, 2 and 3 set text. An empty list or one with more than three rows leaves the
	 * labels unchanged.
	 */
	private void initView(List<ForumVO> forumList) {
		//判断跑马灯          
        if(forumList.size() == 1){
        	pengba_laba.setText("  【公告】  " + forumList.get(0).getContents());
        }
        
        if(forumList.size() == 2){
        	pengba_laba.setText("  【公告】  " + forumList.get(0).getContents());
        	pengba_top_one.setText("  【置顶】  " + forumList.get(1).getContents());
        }
        
        if(forumList.size() == 3){
        	pengba_laba.setText("  【公告】  " + forumList.get(0).getContents());
        	pengba_top_one.setText("  【置顶】  " + forumList.get(1).getContents());
        	pengba_top_two.setText("  【置顶】  " + forumList.get(2).getContents());
        }
	}

	/**
	 * The default head drawable appears while loading, for an empty URI and on failure. Images are
	 * cached in memory and on disk and fade in over 100 ms.
	 */
	protected void constructOptionsHead(int rsId) {
		headOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(rsId) // resource or drawable
				.showImageForEmptyUri(rsId) // resource or drawable
				.showImageOnFail(rsId) // resource or drawable
				.cacheInMemory(true).cacheOnDisc(true)
				.displayer(new FadeInBitmapDisplayer(100)).build();
	}

	/**
	 * Empties all three lists and resets the offset and day, so the first-load path refetches from
	 * offset 0. Until the replies arrive, header clicks find no rows and open nothing.
	 */
	@Override
	public void onRefresh() {
		if (!StringUtil.isListEmpty(lstForumVo)) {
			lstForumVo.clear();
			// A first load that failed set no adapter.
			if (heartLazyAdapter != null) {
				heartLazyAdapter.notifyDataSetChanged();
			}
		}
		if (!StringUtil.isListEmpty(lstReturnedForumVo)) {
			lstReturnedForumVo.clear();
		}
		if (!StringUtil.isListEmpty(forumList)) {
			forumList.clear();
		}

		// The cached tables stay until the answers replace them, so a failed refresh keeps them.
		currentCount = 0;
		createTime = "";
		// Re-enabled because an earlier short page or the end of the data turned it off.
		lv_pengbar_heart.setPullLoadEnable(true);
		getTopForum();
		getForumList(true, false);
		onLoad();
	}

	/**
	 * For example, with count 45 and currentCount 40, the next page is fetched. Once currentCount
	 * reaches 45, loading stops and pull-to-load is disabled.
	 */
	@Override
	public void onLoadMore() {
		if (currentCount < count) {
			getForumList(false, false);
		} else {
			onLoad();
			lv_pengbar_heart.setPullLoadEnable(false);
		}
	}

	/**
	 * Ends both the refresh and load-more indicators and stamps the header with the current time.
	 */
	private void onLoad() {
		lv_pengbar_heart.stopRefresh();
		lv_pengbar_heart.stopLoadMore();		
		lv_pengbar_heart.setRefreshTime(DateUtils.getCurrentTimes());
	}

	@Override
	public void onClick(View v) {
		ForumVO forumVo = null;
		switch (v.getId()) {
		case R.id.search_heart_layout:
			new SearchDialog(getActivity(),"fromheart",customerPk).show();
			break;
		case R.id.pengba_laba:
			// Each label opens its post only if forumList has that many rows. Otherwise forumVo
			// stays null and nothing starts.
			if(forumList.size()>=1){
				forumVo = forumList.get(0);
			}
			break;
		case R.id.pengba_top_one:
			if(forumList.size()>=2){
				forumVo = forumList.get(1);
			}
			break;
		case R.id.pengba_top_two:
			if(forumList.size()>=3){
				forumVo = forumList.get(2);
			}
			break;
		default:
			break;
		}
		if(forumVo != null){
			Intent intent = new Intent(getActivity(),PengBarHeartCommentActivity.class);	
			intent.putExtra("ForumPK", forumVo.getPk());
			intent.putExtra("Customer", forumVo.getCustomerPK());	
			intent.putExtra("nickName", forumVo.getNickName());
			intent.putExtra("customerHeadPic", forumVo.getCustomerHeadPic());
			intent.putExtra("contents", forumVo.getContents());
			// Appending "" sends the creation time as a string extra.
			intent.putExtra("createTime", forumVo.getCreateTime()+"");
			intent.putExtra("bookmarkedByMe", forumVo.getBookmarkedByMe());
			// Only the first attached file path is passed, and only when the post has one.
			if(!StringUtil.isListEmpty(forumVo.getLstFilePath())){
				intent.putExtra("filePath", forumVo.getLstFilePath().get(0));
			}
			startActivity(intent);
		}
	}

}
