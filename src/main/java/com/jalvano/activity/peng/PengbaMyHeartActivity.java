/*
 * Shows the customer's forum posts as a paged XListView with pull-up load-more and pull-down
 * refresh. getForumList stores the firstLoad and showNewst flags in fields, then starts loadCount,
 * loadList or both. loadCount puts the server's post total into count, and loadList fetches one
 * page into lstReturnedForumVo, each on its own thread reporting to its own Handler. The list
 * handler merges that page into lstForumVo, then records the merged size and the first post's
 * time. These two values become the offset and time sent with the next page request. onLoadMore
 * compares currentCount with count to decide whether another page is fetched.
 */
package com.jalvano.activity.peng;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.zalvador.utils.StringUtil;
import com.zalvador.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class PengbaMyHeartActivity extends BaseActivity implements XListView.IXListViewListener {

    private static final String TAG = "PengbaHeartFragment";
    /** 详情列表. */
    private XListView lv_pengbar_my_heart;

    /**
     * Posts shown by the adapter; merged into, or replaced by, each returned page.
     */
    private List<ForumVO> lstForumVo;

    /**
     * The latest page written by the loader thread and read by the list handler; onRefresh clears
     * it.
     */
    private List<ForumVO> lstReturnedForumVo;

    private HeartLazyAdapter heartLazyAdapter;

    /**
     * Only reports errors; a successful count needs no UI change.
     */
    private Handler countHandler;

    private Handler listHandler;

    /**
     * Post total from the server, written by the count thread and read by onLoadMore.
     */
    private int count = 0;

    /**
     * Number of posts held, sent as the offset of the next request; for example, 20 held plus a
     * page of 10 becomes 30.
     */
    private int currentCount = 0;

    /**
     * Creation time of the first held post, sent with each request; 0 after onRefresh.
     */
    private Long createTime = 0l;

    /**
     * These flags are read by the list handler when a response arrives, not when its request was
     * made.
     */
    private boolean showNewst = false;

    private boolean firstLoad = false;

    /**
     * Avatar image options built by constructOptionsHead and passed to the adapter alongside
     * options.
     */
    protected DisplayImageOptions headOptions;

    private ImageView img_back = null;

    private LinearLayout img_back_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pengba_my_heart_layout);
        BaBaApplication.getInstance().addActivity(this);
        initTitleAndBottomImg(NAVI_TAG_PENGBA);
        lstForumVo = new ArrayList<ForumVO>();
        constructOptionsHead(R.drawable.sn_head_default);
        // Both option sets use the same placeholder drawable.
        constructOptions(R.drawable.sn_head_default);
        img_back = (ImageView) findViewById(R.id.img_back);
        img_back_layout = (LinearLayout) findViewById(R.id.img_back_layout);
        img_back.setVisibility(View.VISIBLE);
        img_back_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PengbaMyHeartActivity.this.finish();
            }
        });
        lv_pengbar_my_heart = (XListView) findViewById(R.id.lv_pengbar_my_heart);

        // Starts enabled; the first-load branch of the list handler disables it when the first
        // page is shorter than PAGESIZE.
        lv_pengbar_my_heart.setPullLoadEnable(true);
        lv_pengbar_my_heart.setXListViewListener(this);
        lv_pengbar_my_heart.setDividerHeight(0);
        if (isConnected()) {
            // Show progressDialog
            showProgressDialog();
            getForumList(true, false);
        } else {
            showNetWorkError();
        }
    }

    /**
     * 加载帖子数量和列表.
     */
    private void getForumList(boolean firstLoad, boolean showNewst) {
        this.firstLoad = firstLoad;
        this.showNewst = showNewst;
        if (firstLoad) {// 首次加载数据
            loadCount();
            loadList();
        } else if (showNewst) {// 下拉刷新
            loadCount();
            loadList();
            // Stops the list's indicators as soon as the requests start; the handler later only
            // updates data.
            onLoad();
        } else {// 上一页
            loadList();
            onLoad();
        }

    }

    /**
     * 后台获取帖子总数.
     */
    private void loadCount() {
        if (isConnected()) {
            countHandler = new Handler() {
                public void handleMessage(Message msg) {
                    if (StringUtil.equalsIgnoreCase(msg.obj, ERROR)) {
                        showNetServerError();
                    }
                };
            };
            new Thread() {
                public void run() {
                    Message msg = new Message();
                    msg.obj = "";
                    try {
                        // The count request sends only the customer key.
                        count = JsonParseUtil.getInstance().countForums(PengbaMyHeartActivity.this, getCustomerPK());
                    } catch (Exception e) {
                        msg.obj = ERROR;
                        Log.e(TAG, String.valueOf(e.getMessage()));
                    }
                    countHandler.sendMessage(msg);
                }
            }.start();
        } else {
            showNetWorkError();
        }
    }

    /**
     * 后台获取帖子列表并刷新显示.
     */
    private void loadList() {
        if (isConnected()) {
            listHandler = new Handler() {
                public void handleMessage(Message msg) {
                    if (StringUtil.equalsIgnoreCase(msg.obj, ERROR)) {
                        showNetServerError();
                    } else {
                        // A null or empty page leaves the list, currentCount and createTime
                        // unchanged, but the adapter step still runs.
                        if (!StringUtils.isListEmpty(lstReturnedForumVo)) {
                            if (showNewst) {
                                // Newest-first merge: held [C, B] and returned [E, D] give [E, D,
                                // C, B], and the field then points to the returned list object.
                                lstReturnedForumVo.addAll(lstForumVo);
                                lstForumVo = lstReturnedForumVo;
                            } else {
                                lstForumVo.addAll(lstReturnedForumVo);
                            }
                            currentCount = lstForumVo.size();
                            // Taken after merging, so it is always the first post in display
                            // order.
                            createTime = lstForumVo.get(0).getCreateTime();
                        }
                        // The first load (or the first answer after it failed) creates the adapter
                        // and turns load-more off after a short page. Later loads reuse the adapter
                        // and only notify it.
                        if (firstLoad || heartLazyAdapter == null) {
                            // Load-more stays on only if at least PAGESIZE posts are held.
                            lv_pengbar_my_heart.setPullLoadEnable(currentCount >= constants.PAGESIZE.intValue());
                            heartLazyAdapter = new HeartLazyAdapter(PengbaMyHeartActivity.this, lstForumVo, headOptions, options);
                            lv_pengbar_my_heart.setAdapter(heartLazyAdapter);
                        } else {
                            heartLazyAdapter.notifyDataSetChanged();
                        }
                    }
                    // Runs on every response, including errors and empty pages.
                    dismissProgressDialog();
                };
            };
            new Thread() {
                public void run() {
                    Message msg = new Message();
                    msg.obj = "";
                    try {
                        // The customer key is passed twice; currentCount and createTime go as
                        // strings, for example "0" and "0" after a refresh.
                        lstReturnedForumVo = JsonParseUtil.getInstance().getForumsList(PengbaMyHeartActivity.this, getCustomerPK(), getCustomerPK(), "" + currentCount, false, "" + String.valueOf(createTime),
                                "");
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
     * Uses the placeholder for loading, empty URIs and failures, caches in memory and on disc, and
     * fades images in over 100 ms.
     */
    protected void constructOptionsHead(int defaultDrawable) {
        headOptions = new DisplayImageOptions.Builder().showImageOnLoading(defaultDrawable).showImageForEmptyUri(defaultDrawable).showImageOnFail(defaultDrawable)
                .cacheInMemory(true).cacheOnDisc(true).displayer(new FadeInBitmapDisplayer(100)).build();
    }

    @Override
    public void onRefresh() {

        // Both lists are cleared before reloading with both flags false. Results are therefore
        // appended to the empty list and the existing adapter, if a load made one, is notified.
        lstForumVo.clear();
        if (heartLazyAdapter != null) {
            heartLazyAdapter.notifyDataSetChanged();
        }
        currentCount = 0;
        createTime = 0l;
        if (lstReturnedForumVo != null) {
            lstReturnedForumVo.clear();
        }
        // Re-enabled because the last load-more attempt may have switched it off.
        lv_pengbar_my_heart.setPullLoadEnable(true);
        getForumList(false, false);
    }

    @Override
    public void onLoadMore() {
        // With count 25, a currentCount of 20 fetches another page, while 25 stops the indicators
        // and disables load-more.
        if (currentCount < count) {
            getForumList(false, false);
        } else {
            onLoad();
            lv_pengbar_my_heart.setPullLoadEnable(false);
        }
    }

    private void onLoad() {
        // Runs both stops since either a refresh or a load-more may be active.
        lv_pengbar_my_heart.stopRefresh();
        lv_pengbar_my_heart.stopLoadMore();
        lv_pengbar_my_heart.setRefreshTime(DateUtils.getCurrentTimes());
    }

    @Override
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
