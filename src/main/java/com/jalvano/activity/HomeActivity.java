/*
 * Drives the home screen: it logs in in the background, then shows home data fetched from the
 * server and cached in the local database, or read back from that cache when offline or on later
 * loads. Each network task runs on its own Thread and posts a Message to a Handler on the main
 * thread, which updates the views; fields such as homeVo, returnBoolean, appVersionsVo and rootPk
 * carry results between the two. A login result can raise the missed-baba prompt, the ask button
 * sends two dependent message requests, and the update check offers a newer APK and installs it
 * only when its signatures match the installed package.
 */
package com.jalvano.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvano.activity.eat.ProductDetailActivity;
import com.jalvano.activity.laba.LaHomeActivity;
import com.jalvano.activity.navi.RegisterActivity;
import com.jalvano.activity.peng.MessageDetailActivity;
import com.jalvano.activity.peng.PengBarHeartCommentActivity;
import com.jalvano.application.BaBaApplication;
import com.jalvano.db.LababaDBHelper;
import com.jalvano.home.lunzhuan.AdBannerView;
import com.jalvano.home.lunzhuan.AdInfo;
import com.jalvano.model.AppVersionsVO;
import com.jalvano.model.ForumVO;
import com.jalvano.model.HomeVO;
import com.jalvano.model.LabaHistory;
import com.jalvano.model.ProductVO;
import com.jalvano.model.ReturnBoolean;
import com.jalvano.model.ReturnMe;
import com.jalvano.thread.me.LoginAsyncTask;
import com.jalvano.utils.AndroidUtils;
import com.jalvano.utils.DateUtils;
import com.jalvano.utils.JsonParseUtil;
import com.jalvano.utils.NetWorkUtil;
import com.jalvano.utils.widget.MyConfirmDialogRegister;
import com.jalvano.utils.widget.MyConfirmLababaDialog;
import com.jalvano.utils.widget.OverScrollView;
import com.zalvador.utils.NumberUtils;
import com.zalvador.utils.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Helpers used here but not declared in this class are inherited: the preference getters and
 * setters, telephonyManager, imageLoader, bbCode, sharedPreferences, ERROR, NOTSUCCESS and the
 * progress and tip helpers.
 */
public class HomeActivity extends BaseActivity {
    private String TAG = "HomeActivity";
    /**
     * Set by the login handler; initView falls back to the application's copy while it is still
     * null, and the missed-baba dialog reads its PK.
     */
    private ReturnMe returnMe;
    /**
     * Comes from LababaDBHelper.getHome() in onCreate and is replaced on the init worker thread;
     * that handler reads it only after the worker's message arrives.
     */
    private HomeVO homeVo;
    /**
     * Bytes written so far in the APK download, set on the download thread and read by
     * m_mainHandler to compute the percentage.
     */
    private int count;
    /**
     * Content-Length of the APK download, or 0 when the header is absent; progress messages are
     * sent only while it is above 0.
     */
    private int length;
    /**
     * Forum list taken from homeVo in initView; initData turns each entry into one banner item.
     */
    private List<ForumVO> forumVo;
    /**
     * Root pk of the conversation with the expert; written by rootThread and by the save thread,
     * which joins rootThread before reading it.
     */
    private String rootPk = "";
    private ProductVO maxSaledProduct;
    /**
     * Static, so it outlives single instances of this activity in one process: it stays 1 until
     * the first successful fetch, after which onCreate shows the cache whenever that cache has
     * forums.
     */
    private static int loadCount = 1;
    private Handler handler;
    private Handler loginHandler;
    private Handler doZanHandler;
    private ReturnBoolean returnBoolean;
    private Handler lababaHandler;
    /**
     * Result of isSameDay() taken in onCreate; showDialog reads it later, when the login handler
     * runs.
     */
    private boolean sameDay;
    /**
     * Kept as a field so the save thread in askBabaqun can join it before using rootPk.
     */
    private Thread rootThread;
    /**
     * Horizontal progress dialog for the APK download, built in the version handler just before
     * the update prompt appears.
     */
    ProgressDialog m_progressDlg;
    /**
     * Written by the version-check thread; the handler treats null as already up to date.
     */
    private AppVersionsVO appVersionsVo;
    private Handler versionHandler;
    private ProductVO campainProduct;
    private ImageView tv_buy_productpic, iv_ask_btn, tv_compain_productpic, iv_peng_bar_dianzan;
    private TextView tv_buy_productname, tv_compain_productname, tv_pengba_heart_dozan, tv_pengba_heart_reply;
    private LinearLayout data_today, data_history, data_report, hot_heart_laugh, ll_praise_number,
            ll_reply_number;
    private TextView lababa_notify, hot_heart_laugh_content;
    private ImageView hot_heart_laugh_pic;
    private EditText et_ask_questions;
    /**
     * Download address of the newer version, copied from appVersionsVo when the version check
     * finds one; the prompt's positive button passes it to downFile.
     */
    private static String app_url = "";
    /**
     * First entry of homeVo's listForum4, shown in the hot block; the click listener reads it to
     * open its comments and to send a like.
     */
    private ForumVO duanzi;
    private OverScrollView overScrollView;
    // 添加广告的代码
    private AdBannerView mAdBannerView = null;
    /**
     * Rebuilt from forumVo on each initData call; adClickHandler picks items from it by the
     * clicked banner position.
     */
    private ArrayList<AdInfo> mAdInfoList = new ArrayList<AdInfo>();
    /**
     * Given to the banner as its click flag; adClickHandler selects an item only when msg.what
     * equals this value.
     */
    private static final int AD_ONCLICK = 68;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        BaBaApplication.getInstance().addActivity(HomeActivity.this);

        /**
         * 判断用户是否连着多天没拉巴巴了
         */
        String mobile = getStringPreferences("mobile");
        String password = getStringPreferences("password");
        // bbCode is loaded before the login mode is chosen, because an empty code decides mode
        // "1".
        bbCode = getStringPreferences("bb_code");
        if (isConnected()) {
            if (returnMe == null) {
                // 根据bb_code和电话号码确定用户是否登录
                if (bbCode.equals("")) {
                    // Mode "1": no stored bb_code yet, so the phone's line number and device id
                    // from telephonyManager are sent.
                    this.login(telephonyManager.getLine1Number(), telephonyManager.getDeviceId(), "1");
                } else {
                    // With a bb_code but a missing mobile or password, mode "2" logs in by the
                    // code alone; with both stored, mode "3" sends mobile and password.
                    if (mobile.equals("") || password.equals("")) {
                        this.login(bbCode, "", "2");
                    } else {
                        this.login(mobile, password, "3");
                    }
                }
            }
        }
        // The cached home is read first; it is what gets shown when no fetch happens.
        homeVo = LababaDBHelper.getInstance(this).getHome();
        if (isConnected()) {
            // A fetch happens on the first load in the process, or when the cache is null or has
            // no forums; otherwise the cached data is shown with listForum4 filled from
            // getListFourm4().
            if ((loadCount == 1) || homeVo == null
                    || StringUtil.isListEmpty(homeVo.getListForum())) {
                // 初始化首页
                initHome();
            } else {
                homeVo.setListForum4(getListFourm4());
                initView();
            }
        } else {
            // Without a network no fetch is tried and the cached data is bound the same way.
            homeVo.setListForum4(getListFourm4());
            initView();
        }
        // 在主页提供所有的navi都要用到的ImageView和TextView
        initTitleAndBottomImg(NAVI_TAG_HOME);
        // The update check runs only when isSameDay() is false. The current time is written under
        // startTimeTwo before the check starts; the login's missed-baba prompt reads sameDay.
        sameDay = isSameDay();
        if (!sameDay) {
            putLongPreferences("startTimeTwo", DateUtils.getNow().getTimeInMillis());
            checkAndDoAppUpdate();
        }
    }

    // 初始化首页
    private void initHome() {
        // Entry point for fetch-and-show, used by onCreate and by onResume after a two-hour gap;
        // offline it only reports the network error.
        if (isConnected()) {
            init();
        } else {
            showNetWorkError();
        }
    }

    // 判断用户连着拉巴巴，显示按钮
    private void showDialog() {
        // 时间机制，判断几天没有拉巴巴，并弹出积极拉巴巴按钮：(当时间大于1天，并且不是今天，并且lababa_is_ok的值为false)
        // 如果lababa_is_ok的值为true，则当作昨天拉巴巴了
        Long lastBabaTime = NumberUtils.toLong(BaBaApplication.getInstance().getReturnMe().getTickLastBaba());
        // lastBabaTime comes from the logged-in ReturnMe held by the application object, so this
        // runs only after the login handler has stored it.
        Long diffDays = DateUtils.getDays(lastBabaTime, DateUtils.getNow().getTimeInMillis());
        // The prompt needs more than one day since the last baba, a known last time (0 means none)
        // and a day on which isSameDay() was false; e.g. diffDays 3, a non-zero time and sameDay
        // false show the dialog unless lababa_is_ok is true.
        if (diffDays > 1 && lastBabaTime != 0 && (!sameDay)) {
            if (!(getBooleanPreferences("lababa_is_ok"))) {
                showMyConfirmLababaDialog();
            }
        } else {
            // Every other case resets lababa_is_ok to false, so the flag cannot hold back the
            // prompt for a later gap.
            putBooleanPreferences("lababa_is_ok", false);
        }
    }

    // 登录并保存返回的用户信息
    private void login(final String... params) {
        if (isConnected()) {
            // A new handler per call; it runs on the main thread when a message carrying the
            // ReturnMe arrives for it.
            loginHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    returnMe = (ReturnMe) msg.obj;
                    // A null result leaves the stored user data and the preferences unchanged and
                    // shows nothing.
                    if (returnMe != null) {
                        // 将ReturnMe放入全局单例中去
                        BaBaApplication.getInstance().setReturnMe(returnMe);
                        // 如果手机号不为空则为已认证
                        if (!returnMe.getMobile().equals("")) {
                            BaBaApplication.getInstance().setIsIdentified(true);
                        }
                        // A missing tick is stored as 0, which getLababaOffDay treats as no record
                        // and answers with an empty message.
                        putLongPreferences(
                                "lastlababaTime",
                                returnMe.getTickLastBaba() == null ? 0 : returnMe.getTickLastBaba());
                        putStringPreferences("bb_code", returnMe.getBBCODE());
                        save_Userinfo(returnMe);
                        // Runs after the user data is saved, so showDialog reads the fresh
                        // ReturnMe through the application object.
                        showDialog();
                    }
                }
            };
            // Missing varargs become empty strings, so LoginAsyncTask always gets three
            // parameters; e.g. login(code) sends (code, "", "").
            String param0 = "";
            if (params.length > 0) {
                param0 = params[0];
            }
            String param1 = "";
            if (params.length > 1) {
                param1 = params[1];
            }
            String param2 = "";
            if (params.length > 2) {
                param2 = params[2];
            }
            LoginAsyncTask loginAsyncTask = new LoginAsyncTask(loginHandler, HomeActivity.this);
            loginAsyncTask.execute(param0, param1, param2);
        } else {
            showNetWorkError();
            dismissProgressDialog();
        }
    }

    /**
     * 子线程中初始化主页数据
     */
    private void init() {
        constructOptions(R.drawable.sn_head_default);
        // The progress dialog opened here is closed by the handler on both success and error.
        showProgressDialog();
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The worker puts ERROR in msg.obj on an exception or a null result, and an empty
                // string otherwise.
                if (StringUtil.equalsIgnoreCase(msg.obj, ERROR)) {
                    showNetServerError();
                } else {
                    // Each successful fetch moves loadCount past 1, so later onCreate calls can
                    // use the cache instead of fetching again.
                    loadCount++;
                    // 删除之前main中的数据
                    LababaDBHelper.getInstance(HomeActivity.this).deleteTable("home_fourm");
                    LababaDBHelper.getInstance(HomeActivity.this)
                            .deleteTable("maxSaledProductVo");
                    LababaDBHelper.getInstance(HomeActivity.this).deleteTable("campainProductVo");
                    LababaDBHelper.getInstance(HomeActivity.this).deleteTable("expertCustomerVo");
                    // 对main各部分数据进行存储
                    LababaDBHelper.getInstance(HomeActivity.this).insertFourm(
                            homeVo.getListForum(),
                            "home_fourm");
                    LababaDBHelper.getInstance(HomeActivity.this).insertHomeMaxSale(
                            homeVo.getMaxSaledProductVo());
                    LababaDBHelper.getInstance(HomeActivity.this).insertHomeCampain(
                            homeVo.getCampainProductVo());
                    LababaDBHelper.getInstance(HomeActivity.this).insertHomeExpert(
                            homeVo.getExpertCustomerVo());
                    // 只让其中一条段子显示，缓存展示
                    if ((homeVo.getListForum4() != null) && (homeVo.getListForum4().size() > 0)) {
                        setListFourm4(homeVo.getListForum4().get(0));
                    }
                    // Views are bound only after the cache write, on the main thread.
                    initView();
                }
                dismissProgressDialog();
            }
        };
        // homeVo is replaced from this thread; the handler reads it only after the message below
        // is sent.
        new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                try {
                    homeVo = JsonParseUtil.getInstance().getHomeVo(HomeActivity.this,
                            getCustomerPK(), telephonyManager.getDeviceId(),
                            telephonyManager.getLine1Number(), "true");
                    if (homeVo != null) {
                        // 将HomeVo放入全局单例中去
                        BaBaApplication.getInstance().setHomeVo(homeVo);
                    }
                    // A null homeVo is reported as ERROR, so the handler never writes a null
                    // result to the cache.
                    msg.obj = homeVo != null ? "" : ERROR;
                } catch (Exception e) {
                    msg.obj = ERROR;
                    e.printStackTrace();
                    Log.e(TAG, String.valueOf(e.getMessage()));
                }
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * 对各控件赋值
     */
    private void initView() {
        initHead();
        this.back(null, false);
        overScrollView = (OverScrollView) findViewById(R.id.overScrollView);
        // 刷新时调用的方法
        overScrollView.setOverScrollListener(new OverScrollView.OverScrollListener() {
            // 刷新
            @Override
            public void headerScroll() {
                init();
            }

            // 加载更多
            @Override
            public void footerScroll() {
            }
        });

        mAdBannerView = (AdBannerView) findViewById(R.id.page_banner_view);
        data_today = (LinearLayout) findViewById(R.id.data_today);
        data_history = (LinearLayout) findViewById(R.id.data_history);
        data_report = (LinearLayout) findViewById(R.id.data_report);
        lababa_notify = (TextView) findViewById(R.id.lababa_notify);
        iv_ask_btn = (ImageView) findViewById(R.id.iv_ask_btn);
        et_ask_questions = (EditText) findViewById(R.id.et_ask_questions);
        tv_buy_productpic = (ImageView) findViewById(R.id.tv_buy_productpic);
        tv_buy_productname = (TextView) findViewById(R.id.tv_buy_productintro);
        tv_compain_productpic = (ImageView) findViewById(R.id.tv_compain_productpic);
        tv_compain_productname = (TextView) findViewById(R.id.tv_compain_productintro);
        hot_heart_laugh = (LinearLayout) findViewById(R.id.hot_heart_laugh);
        hot_heart_laugh_pic = (ImageView) findViewById(R.id.hot_heart_laugh_pic);
        hot_heart_laugh_content = (TextView) findViewById(R.id.hot_heart_laugh_content);
        ll_praise_number = (LinearLayout) findViewById(R.id.ll_praise_number);
        ll_reply_number = (LinearLayout) findViewById(R.id.ll_reply_number);
        tv_pengba_heart_dozan = (TextView) findViewById(R.id.tv_pengba_heart_dozan);
        iv_peng_bar_dianzan = (ImageView) findViewById(R.id.iv_peng_bar_dianzan);
        tv_pengba_heart_reply = (TextView) findViewById(R.id.tv_pengba_heart_reply);
        // The hot block is wired only when listForum4 has an entry; otherwise its listeners stay
        // unset and duanzi keeps its earlier value, null on a first load.
        if ((homeVo.getListForum4() != null) && !StringUtil.isListEmpty(homeVo.getListForum4())) {
            hot_heart_laugh.setOnClickListener(onClickListener);
            ll_praise_number.setOnClickListener(onClickListener);
            ll_reply_number.setOnClickListener(onClickListener);
            duanzi = homeVo.getListForum4().get(0);
            if (!StringUtil.isListEmpty(duanzi.getLstFilePath())) {
                imageLoader.displayImage(duanzi.getLstFilePath().get(0), hot_heart_laugh_pic);
            }
            if (duanzi.getContents() != null) {
                hot_heart_laugh_content.setText("   " + duanzi.getContents());
            }
            if (duanzi.getReplyCount() != null) {
                tv_pengba_heart_reply.setText(duanzi.getReplyCount() + "");
            }
            if (duanzi.getPraiseNumber() != null) {
                tv_pengba_heart_dozan.setText(duanzi.getPraiseNumber() + "");
            }
            // A post already praised by this user shows the selected icon, and its praise area
            // stops taking clicks.
            if (duanzi.getPraisedByMe() != null && duanzi.getPraisedByMe() > 0) {
                // 这里要切换成已赞的图标
                iv_peng_bar_dianzan.setImageResource(R.drawable.dianzanselected);
                ll_praise_number.setClickable(false);
            }

        }
        // These four listeners are set whatever data arrived, so the record blocks and the ask
        // button work even without home data.
        data_today.setOnClickListener(onClickListener);
        data_history.setOnClickListener(onClickListener);
        data_report.setOnClickListener(onClickListener);
        iv_ask_btn.setOnClickListener(onClickListener);
        // 获取几天没拉巴巴的提示
        String msg = getLababaOffDay();
        // When bloodHistory reports true for this customer, its warning replaces the gap tip and
        // is shown in red.
        boolean bloodSevenDays = LababaDBHelper.getInstance(HomeActivity.this).bloodHistory(getCustomerPK());
        if (bloodSevenDays) {
            lababa_notify.setText("亲爱的粑友，您已经连续7天便血了，请立即前往医院就诊。");
            lababa_notify.setTextColor(Color.RED);
        } else if (msg.isEmpty()) {
            lababa_notify.setText("亲爱的粑友，您粑粑次数非常规律。");
        } else {
            lababa_notify.setText(msg);
        }
        // Fills returnMe from the application object when the login started in onCreate has not
        // answered yet.
        if (returnMe == null) {
            returnMe = BaBaApplication.getInstance().getReturnMe();
        }
        if (homeVo != null) {
            forumVo = homeVo.getListForum();
            // The banner is built only from a non-null forum list; an empty list hands the banner
            // an empty item list.
            if (forumVo != null) {
                initData();
            }

            // The product block is filled and made clickable only when the product exists; the
            // picture comes from the first detail picture, else the cover path, and stays unset
            // when both are missing.
            maxSaledProduct = homeVo.getMaxSaledProductVo();
            if (maxSaledProduct != null && homeVo != null) {
                tv_buy_productname.setText(maxSaledProduct.getProductName());
                if (!StringUtil.isListEmpty(maxSaledProduct.getLstDetailPic())) {
                    imageLoader.displayImage(maxSaledProduct.getLstDetailPic().get(0),
                            tv_buy_productpic, options, animateFirstListener);
                } else {
                    if (maxSaledProduct.getCoverFilePath() != null) {
                        imageLoader.displayImage(maxSaledProduct.getCoverFilePath(),
                                tv_buy_productpic);
                    }
                }
                tv_buy_productpic.setOnClickListener(onClickListener);
                tv_buy_productname.setOnClickListener(onClickListener);
            }

            // Same rules as the best-selling block above, applied to the campaign product.
            campainProduct = homeVo.getCampainProductVo();
            if (campainProduct != null && homeVo != null) {
                tv_compain_productname.setText(campainProduct.getProductName());
                if (!StringUtil.isListEmpty(campainProduct.getLstDetailPic())) {
                    imageLoader.displayImage(campainProduct.getLstDetailPic().get(0),
                            tv_compain_productpic, options, animateFirstListener);
                } else {
                    if (campainProduct.getCoverFilePath() != null) {
                        imageLoader.displayImage(campainProduct.getCoverFilePath(),
                                tv_compain_productpic);
                    }

                }
                tv_compain_productpic.setOnClickListener(onClickListener);
                tv_compain_productname.setOnClickListener(onClickListener);

            }
        }
    }

    /*
     * 对广告数据进行赋值
     */
    private void initData() {
        // Cleared first so repeated refreshes do not stack items; banner positions map one to one
        // onto forumVo entries.
        mAdInfoList.clear();
        for (ForumVO forum : forumVo) {
            AdInfo mAdInfo = new AdInfo();
            // Image: the first attached file when there is one, else the author's head picture.
            if (!StringUtil.isListEmpty(forum.getLstFilePath())) {
                mAdInfo.setAdvImg(forum.getLstFilePath().get(0));
            } else {
                mAdInfo.setAdvImg(forum.getCustomerHeadPic());
            }

            // Only the text before the first newline is kept, e.g. contents "a\nb" give the
            // description "a".
            mAdInfo.setAdvDesc(StringUtil.object2StringNotNull(forum.getContents()).split("\n")[0]);
            // pk
            mAdInfo.setModelId(forum.getPk());
            mAdInfo.setForum(forum);
            mAdInfoList.add(mAdInfo);
        }

        // The banner reports clicks to adClickHandler, with what set to AD_ONCLICK and the clicked
        // position in obj.
        mAdBannerView.setClickFlag(AD_ONCLICK);
        mAdBannerView.init(adClickHandler, mAdInfoList);
    }

    /**
     * 处理广告跳转
     */
    private Handler adClickHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The banner sends the clicked position as msg.obj; its string form is parsed back to
            // an int.
            int index = Integer.valueOf(msg.obj.toString());
            int flag = msg.what;
            AdInfo adInfo = null;
            switch (flag) {
                case AD_ONCLICK:
                    // Positions 0, 1 and 2 select the matching mAdInfoList entry.
                    switch (index) {
                        case 0:
                            adInfo = mAdInfoList.get(0);
                            break;
                        case 1:
                            adInfo = mAdInfoList.get(1);
                            break;
                        case 2:
                            adInfo = mAdInfoList.get(2);
                            break;
                    }
                    break;
                default:
                    break;
            }
            // The comment screen gets the forum's pk, author details, contents and creation time
            // as extras, plus the first file path when there is one.
            Intent intent = new Intent(HomeActivity.this, PengBarHeartCommentActivity.class);
            ForumVO forum = adInfo.getForum();
            intent.putExtra("ForumPK", forum.getPk());
            intent.putExtra("nickName", forum.getNickName());
            intent.putExtra("customerHeadPic", forum.getCustomerHeadPic());
            intent.putExtra("contents", forum.getContents());
            intent.putExtra("createTime", forum.getCreateTime() + "");
            if (!StringUtil.isListEmpty(forum.getLstFilePath())) {
                intent.putExtra("filePath", forum.getLstFilePath().get(0));
            }
            startActivity(intent);
        }
    };

    /**
     * One listener serves every clickable view on this screen and dispatches on the view id.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The picture and the name of a product both open ProductDetailActivity with its pk
            // and the same picture choice initView used.
            if (v.getId() == R.id.tv_buy_productpic || v.getId() == R.id.tv_buy_productintro) {
                if (maxSaledProduct != null) {
                    Intent intent = new Intent(HomeActivity.this, ProductDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("pk", maxSaledProduct.getPk());
                    if (!StringUtil.isListEmpty(maxSaledProduct.getLstDetailPic())) {
                        bundle.putString("pic_id", maxSaledProduct.getLstDetailPic().get(0));
                    } else {
                        bundle.putString("pic_id", maxSaledProduct.getCoverFilePath());
                    }
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            } else if (v.getId() == R.id.tv_compain_productpic
                    || v.getId() == R.id.tv_compain_productintro) {
                if (campainProduct != null) {
                    Intent intent = new Intent(HomeActivity.this, ProductDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("pk", campainProduct.getPk());
                    if (!StringUtil.isListEmpty(campainProduct.getLstDetailPic())) {
                        bundle.putString("pic_id", campainProduct.getLstDetailPic().get(0));
                    } else {
                        bundle.putString("pic_id", campainProduct.getCoverFilePath());
                    }
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            } else if (v.getId() == R.id.iv_ask_btn) {
                // Asking needs an identified phone; otherwise a dialog offers RegisterActivity,
                // and its other two choices only close it.
                if (!BaBaApplication.getInstance().getIsIdentified()) {
                    final MyConfirmDialogRegister dialog = new MyConfirmDialogRegister(
                            HomeActivity.this, "未认证手机不能使用该功能，是否立即认证手机？");
                    dialog.setClicklistener(new MyConfirmDialogRegister.RegisterClickListenerInterface() {
                        @Override
                        public void doFalse() {
                            dialog.dismiss();
                        }

                        @Override
                        public void doConfirm() {
                            Intent registerIntent = new Intent(HomeActivity.this,
                                    RegisterActivity.class);
                            startActivity(registerIntent);
                            dialog.dismiss();
                        }

                        @Override
                        public void doCancel() {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } else {
                    // Empty input shows a tip and sends nothing; otherwise the text is sent and
                    // the field cleared at once, before the requests finish.
                    if (StringUtil.isEmpty(StringUtil.object2StringNotNull(et_ask_questions
                            .getText()))) {
                        showTipInfo(R.string.error_jiankang_content_required);
                    } else {
                        askBabaqun(et_ask_questions.getText().toString());
                        et_ask_questions.setText("");
                    }
                }
            } else if (v.getId() == R.id.data_history) {
                // The three record blocks open LaHomeActivity: history with index "2", report with
                // "3", today with no index.
                Intent intent = new Intent(HomeActivity.this, LaHomeActivity.class);
                intent.putExtra("index", "2");
                startActivity(intent);
            } else if (v.getId() == R.id.data_today) {
                Intent intent = new Intent(HomeActivity.this, LaHomeActivity.class);
                startActivity(intent);
            } else if (v.getId() == R.id.data_report) {
                Intent intent = new Intent(HomeActivity.this, LaHomeActivity.class);
                intent.putExtra("index", "3");
                startActivity(intent);
            } else if (v.getId() == R.id.hot_heart_laugh || v.getId() == R.id.ll_reply_number) {
                Intent intent = new Intent(HomeActivity.this, PengBarHeartCommentActivity.class);
                intent.putExtra("ForumPK", duanzi.getPk());
                intent.putExtra("Customer", duanzi.getCustomerPK());
                intent.putExtra("nickName", duanzi.getNickName());
                intent.putExtra("customerHeadPic", duanzi.getCustomerHeadPic());
                intent.putExtra("contents", duanzi.getContents());
                intent.putExtra("createTime", duanzi.getCreateTime() + "");
                intent.putExtra("bookmarkedByMe", duanzi.getBookmarkedByMe());
                intent.putExtra("relationToMe", duanzi.getRelationToMe());
                if (!StringUtil.isListEmpty(duanzi.getLstFilePath())) {
                    intent.putExtra("filePath", duanzi.getLstFilePath().get(0));
                }
                startActivity(intent);
            } else if (v.getId() == R.id.ll_praise_number) {
                // A like updates the icon, the count and duanzi's state first, then sends the
                // request; e.g. a praise number of 7 shows 8 at once, and the local change stays
                // whatever the server answers.
                if (duanzi.getPraisedByMe() == null || duanzi.getPraisedByMe() == 0) {
                    // 将点赞开关变亮
                    iv_peng_bar_dianzan.setImageResource(R.drawable.dianzanselected);
                    // 点赞数量加1
                    int i = NumberUtils.toInteger(duanzi.getPraiseNumber());
                    tv_pengba_heart_dozan.setText((i + 1) + "");
                    duanzi.setPraiseNumber(i + 1);
                    // 设置不可点击
                    ll_praise_number.setClickable(false);
                    // 点赞之后马上进行PraisedByMe=1的操作，避免每次都上传数据
                    duanzi.setPraisedByMe(1);
                    // Passes the updated duanzi to setListFourm4, the same call init uses to keep
                    // the first listForum4 entry.
                    setListFourm4(duanzi);
                    // 将点赞的结果传输到服务器
                    doZan(duanzi);
                } else {
                    AndroidUtils.showToaster(HomeActivity.this, "已点赞");
                }
            }
        }
    };

    /**
     * 通过发送段子点赞的消息从服务器得到返回结果
     * @param forumVo
     */
    private void doZan(final ForumVO forumVo) {
        // Nothing is sent without a logged-in ReturnMe; the local change made by the click stays
        // as it is.
        final ReturnMe returnMe = BaBaApplication.getInstance().getReturnMe();
        if (returnMe != null) {
            if (isConnected()) {
                // returnBoolean is written by the worker and read here after the message; ERROR
                // covers both an exception and a null reply.
                doZanHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        if (StringUtil.equalsIgnoreCase(msg.obj, ERROR)) {
                            showNetServerError();
                        } else {
                            if (!returnBoolean.getIsOK()) {
                                AndroidUtils.showToaster(HomeActivity.this,
                                        returnBoolean.getErrorMessage());
                                showTipInfo(R.string.dozan_sb);
                            } else {
                                showTipInfo(R.string.dozan_cg);
                                // 点赞成功后将此条信息保存到本地
                                putIntPreferences("duanzi_praiseByMe", duanzi.getPraisedByMe() == null ? 0 : duanzi.getPraisedByMe());
                            }

                        }
                    }
                };
                new Thread() {
                    @Override
                    public void run() {
                        Message msg = new Message();
                        msg.obj = "";
                        try {
                            // 发送点赞的请求，得到返回标识
                            returnBoolean = JsonParseUtil.getInstance().forumUserOpinion(
                                    HomeActivity.this, returnMe.getBBCODE(),
                                    returnMe.getTokenID(),
                                    "用户心得", forumVo.getPk(), "赞", "1");
                            if (returnBoolean == null) {
                                msg.obj = ERROR;
                            }
                        } catch (Exception e) {
                            msg.obj = ERROR;
                            Log.e(TAG, String.valueOf(e.getMessage()));
                        }
                        doZanHandler.sendMessage(msg);
                    }
                }.start();
            } else {
                showNetWorkError();
            }
        }
    }

    // 向粑粑群发送请求
    private void askBabaqun(String send_msg) {
        // Two requests: this one fetches the conversation root pk; the next waits for it, then
        // saves the question and the automatic reply.
        if (NetWorkUtil.isNetworkConnected(this)) {
            // This handler only reports a failure; the save thread takes the fetched pk from the
            // rootPk field, not from this message.
            Handler sendHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (StringUtil.equalsIgnoreCase(msg.obj, ERROR)) {
                        AndroidUtils.showLongToaster(HomeActivity.this,
                                R.string.error_server_connect);
                    }
                }
            };
            rootThread = new Thread() {
                @Override
                public void run() {
                    Message msg = new Message();
                    msg.obj = "";
                    try {
                        rootPk = JsonParseUtil.getInstance().getcustomerrootpk(HomeActivity.this,
                                getCustomerPK(), BaBaApplication.getExpertPk());
                        // rootPk is written from this thread; the saving thread reads it after
                        // this thread ends.
                        msg.obj = rootPk;
                    } catch (Exception e) {
                        msg.obj = ERROR;
                    }
                    sendHandler.sendMessage(msg);
                }
            };
            rootThread.start();
        } else {
            AndroidUtils.showLongToaster(HomeActivity.this, R.string.error_network);
        }

        // The save step has its own connectivity check; the progress dialog it opens is closed in
        // saveHandler.
        if (isConnected()) {
            showProgressDialog();
            final Handler saveHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // ERROR means an exception, an empty value means the save gave nothing back,
                    // and any other value is passed to MessageDetailActivity as rootPk.
                    if (StringUtil.equalsIgnoreCase(StringUtil.object2StringNotNull(msg.obj), ERROR)) {
                        showNetServerError();
                    } else {
                        if (StringUtil.isEmpty(StringUtil.object2StringNotNull(msg.obj))) {
                            AndroidUtils.showLongToaster(HomeActivity.this, R.string.error_msg_send);
                        } else {
                            Intent intent = new Intent(HomeActivity.this,
                                    MessageDetailActivity.class);
                            intent.putExtra("friendPk", BaBaApplication.getExpertPk());
                            intent.putExtra("friendName", "粑粑君");
                            intent.putExtra("rootPk", StringUtil.object2StringNotNull(msg.obj));
                            startActivity(intent);
                        }

                    }
                    dismissProgressDialog();
                }
            };
            new Thread() {
                @Override
                public void run() {
                    Message msg = new Message();
                    try {
                        // Waits for the root lookup to end, so rootPk holds its result, or keeps
                        // its earlier value when that lookup threw.
                        rootThread.join();
                        String p = JsonParseUtil.getInstance().saveMessageVo(HomeActivity.this,
                                getCustomerPK(),
                                BaBaApplication.getExpertPk(), send_msg, rootPk);
                        // When no root pk is known yet, the pk returned for the saved question
                        // becomes the root for later messages, the automatic reply first.
                        if (StringUtil.isEmpty(rootPk)) {
                            rootPk = p;
                        }
                        // 自动回复声明
                        JsonParseUtil.getInstance().saveMessageVo(
                                HomeActivity.this,
                                BaBaApplication.getExpertPk(),
                                getCustomerPK(),
                                "您好，您的问题我们已经接受到。我们会在24小时内回答您的问题，谢谢您的支持。",
                                rootPk);
                        // The question's pk, not the reply's, decides what saveHandler shows.
                        msg.obj = p;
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

    // 更新拉巴巴时间
    public void updateCustomerLaba(final long time) {
        // Sends the given time, formatted by DateUtils.getSpecialDate, as the customer's last
        // baba; the handler turns the outcome into one of three tips.
        if (isConnected()) {
            lababaHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (StringUtil.equalsIgnoreCase(msg.obj, ERROR)) {
                        showTipInfo(R.string.error_server_connect_close);
                    } else if (StringUtil.equalsIgnoreCase(msg.obj, NOTSUCCESS)) {
                        showTipInfo(R.string.error_laba_updatefail_close);
                    } else {
                        showTipInfo(R.string.laba_updatesuccess_close);
                    }
                }
            };
            new Thread() {
                @Override
                public void run() {
                    Message msg = new Message();
                    try {
                        String custPk = getCustomerPK();
                        boolean isSuccess = false;
                        isSuccess = JsonParseUtil.getInstance().updateCustomerLaBa(HomeActivity.this, custPk,
                                telephonyManager.getLine1Number(),
                                telephonyManager.getDeviceId(),
                                true,
                                DateUtils.getSpecialDate(time));

                        // ERROR is kept for exceptions and NOTSUCCESS for a false reply, so the
                        // handler can tell a server failure from a rejected update.
                        if (isSuccess) {
                            msg.obj = "";
                        } else {
                            msg.obj = NOTSUCCESS;
                        }
                    } catch (Exception e) {
                        msg.obj = ERROR;
                    }
                    lababaHandler.sendMessage(msg);
                }
            }.start();
        } else {
            showTipInfo(R.string.error_network_close);
        }
    }

    /**
     * Yesterday's date in the "yyyy-M-d" form, set when the missed-baba dialog is confirmed.
     */
    private String yesterdayDate = "";

    /**
     * 判断用户是否昨天拉巴巴了
     */
    private void showMyConfirmLababaDialog() {
        final MyConfirmLababaDialog dialog = new MyConfirmLababaDialog(this);
        // Not cancelable, so the dialog closes only through one of its buttons.
        dialog.setCancelable(false);
        dialog.setClicklistener(new MyConfirmLababaDialog.ClickListenerInterface() {
            @Override
            public void doFalse() {
                dialog.dismiss();
            }

            @Override
            public void doConfirm() {
                // No leading zeros: the third month's fifth day gives the year, "3" and "5", and
                // the split below relies on the two hyphens.
                SimpleDateFormat df = new SimpleDateFormat("yyyy-M-d");// 设置日期格式
                Calendar calendar = Calendar.getInstance();
                // Confirming records yesterday, both locally and as the server's last-baba time.
                calendar.add(Calendar.DAY_OF_YEAR, -1);
                updateCustomerLaba(calendar.getTimeInMillis());
                yesterdayDate = df.format(calendar.getTime());
                addQuestion(yesterdayDate.trim(), returnMe.getPK());
                String str[] = yesterdayDate.split("-");
                // The local history row for that day is set to "是" keeping its blood value when it
                // exists, or inserted with "是" and "否" otherwise.
                if (str.length >= 3) {
                    LabaHistory labaHistory = LababaDBHelper.getInstance(HomeActivity.this)
                            .readTodayHistory(
                                    str[0].trim(), str[1].trim(), str[2].trim(), returnMe.getPK());
                    // A null history_time is taken to mean that no row exists for that day.
                    if (labaHistory.getHistory_time() != null) {
                        LababaDBHelper.getInstance(HomeActivity.this).modifyHistory(str[0].trim(),
                                str[1].trim(),
                                str[2].trim(), "是", labaHistory.getHistory_blood(), returnMe.getPK());
                    } else {
                        int k = LababaDBHelper.getInstance(HomeActivity.this).insertHistory(
                                str[0].trim(), str[1].trim(), str[2].trim(), "是", "否",
                                returnMe.getPK());
                        Log.d("asd", "insert" + k);
                    }
                }
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    // 判断几天没拉巴巴
    private String getLababaOffDay() {
        String message = "";
        // 0 is the default when lastlababaTime was never stored, and login stores 0 for a missing
        // tick; both give an empty message.
        Long lastbabaTime = sharedPreferences.getLong("lastlababaTime", 0);
        if (lastbabaTime == 0) {
            message = "";
        } else {
            Long diffDays = DateUtils.getDays(lastbabaTime, DateUtils.getNow().getTimeInMillis());
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Each call with a known time records now as lastnotify, whether or not a tip follows.
            editor.putLong("lastnotify", DateUtils.getNow().getTimeInMillis());
            editor.commit();
            // Gaps of 2 to 9 days each have their own string and 10 or more share one; any smaller
            // value gives an empty message, e.g. diffDays 4 gives day_four_tip.
            if (diffDays == 2) {
                message = AndroidUtils.getResourceString(this, R.string.day_two_tip);
            } else if (diffDays == 3) {
                message = AndroidUtils.getResourceString(this, R.string.day_three_tip);
            } else if (diffDays == 4) {
                message = AndroidUtils.getResourceString(this, R.string.day_four_tip);
            } else if (diffDays == 5) {
                message = AndroidUtils.getResourceString(this, R.string.day_five_tip);
            } else if (diffDays == 6) {
                message = AndroidUtils.getResourceString(this, R.string.day_six_tip);
            } else if (diffDays == 7) {
                message = AndroidUtils.getResourceString(this, R.string.day_seven_tip);
            } else if (diffDays == 8) {
                message = AndroidUtils.getResourceString(this, R.string.day_eight_tip);
            } else if (diffDays == 9) {
                message = AndroidUtils.getResourceString(this, R.string.day_nine_tip);
            } else if (diffDays >= 10) {
                message = AndroidUtils.getResourceString(this, R.string.day_ten_tip);
            }
        }
        return message;
    }

    private void checkAndDoAppUpdate() {
        if (isConnected()) {
            // The version thread stores appVersionsVo in the field and sends an empty string, or
            // ERROR on an exception.
            versionHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (StringUtil.equalsIgnoreCase(msg.obj, ERROR)) {
                        showNetServerError();
                    } else {
                        if (appVersionsVo == null) {
                            showTipInfo(R.string.app_version_newest);
                        } else {
                            // Equal names, or an empty name from the server, end the check with the
                            // newest-version tip.
                            if (StringUtil.equalsIgnoreCase(appVersionsVo.getVersionName(),
                                    AndroidUtils.getVersionName(HomeActivity.this))
                                    || StringUtil.isEmpty(appVersionsVo.getVersionName())) {
                                showTipInfo(R.string.app_version_newest);
                            } else {
                                // Version names are compared part by part as whole numbers, so
                                // "1.10" is newer than "1.9" and "2.0.1" newer than "2.0".
                                if (compareVersionName(appVersionsVo.getVersionName(), AndroidUtils
                                        .getVersionName(HomeActivity.this)) > 0) {
                                    app_url = appVersionsVo.getHrefUrl();
                                    // Built here, before the prompt, because both prompt buttons
                                    // and downFile use it.
                                    m_progressDlg = new ProgressDialog(HomeActivity.this);
                                    m_progressDlg
                                            .setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                    doNewVersionUpdate();
                                }
                            }

                        }
                    }

                }
            };
            new Thread() {
                @Override
                public void run() {
                    Message msg = new Message();
                    try {
                        appVersionsVo = JsonParseUtil.getInstance().getLastAppVersions(
                                HomeActivity.this);
                        msg.obj = "";
                    } catch (Exception e) {
                        msg.obj = ERROR;
                        Log.e(TAG, String.valueOf(e.getMessage()));
                    }
                    versionHandler.sendMessage(msg);
                }
            }.start();
        } else {
            showNetWorkError();
        }
    }

    /**
     * Above 0 when version name a is newer than b; a missing or non-numeric part counts as 0.
     */
    public static int compareVersionName(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            // Trace for "1.10" against "1.9": i=0 gives 1-1=0, i=1 gives 10-9=1, so 1 is returned;
            // "2.0" against "2.0.0" pads with "0" and returns 0.
            int d = NumberUtils.toInteger(i < x.length ? x[i] : "0")
                    - NumberUtils.toInteger(i < y.length ? y[i] : "0");
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private void doNewVersionUpdate() {
        // Asks before downloading: the positive button resets the progress dialog and starts
        // downFile, and the negative button only dismisses the progress dialog.
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        Dialog dialog = mBuilder
                .setTitle("软件更新")
                .setMessage("已检测最新版本，是否更新？")
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        m_progressDlg.setTitle("正在下载");
                        m_progressDlg.setMessage("请稍候...");
                        m_progressDlg.setProgress(0);
                        downFile(app_url);
                    }
                })
                .setNegativeButton("暂不更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        m_progressDlg.dismiss();
                    }
                }).create();// 创建
        dialog.show();
    }

    private void downFile(final String url) {
        // The progress dialog is shown on the main thread before the worker starts.
        m_progressDlg.show();
        new Thread() {
            @Override
            public void run() {
                // Uses the Apache HttpClient; protocol and IO errors only print a stack trace, and
                // nothing is posted to the main thread for them.
                HttpClient client = new DefaultHttpClient();
                HttpGet get = new HttpGet(url);
                HttpResponse response;
                try {
                    response = client.execute(get);

                    HttpEntity entity = response.getEntity();

                    // Progress depends on the size read from the Content-Length header. When the
                    // header is absent, length stays 0 and no progress messages are sent.
                    length = 0;
                    if (response.getHeaders("Content-Length").length > 0) {
                        Header he = response.getHeaders("Content-Length")[0];
                        length = Integer.valueOf(he.getValue());
                    }
                    InputStream is = entity.getContent();
                    FileOutputStream fileOutputStream = null;
                    if (is != null) {
                        File file = new File(
                                Environment.getExternalStorageDirectory(),
                                "jalvano.apk");

                        fileOutputStream = new FileOutputStream(file);

                        // Reads in 1 KB chunks and overwrites jalvano.apk at the root of external
                        // storage. count and length are fields so the main-thread handler can read
                        // them.
                        byte[] buf = new byte[1024];
                        int ch = -1;
                        // count starts at 1 and grows by each chunk; e.g. with length 2048, one
                        // full 1024-byte chunk makes count 1025 and the bar shows 50.
                        count = 1;
                        while ((ch = is.read(buf)) != -1) {
                            fileOutputStream.write(buf, 0, ch);
                            count += ch;
                            if (length > 0) {
                                // One empty message per chunk; m_mainHandler reads count when it
                                // handles the message, so it may see a later value than at send
                                // time.
                                m_mainHandler.sendEmptyMessage(1);
                            }
                        }

                    }
                    fileOutputStream.flush();
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                    File apkFile = new File(Environment.getExternalStorageDirectory(),
                            "jalvano.apk");
                    // The written file is checked before install: a match hands it to down(), a
                    // mismatch deletes it and closes the dialog on the main thread.
                    if (hasMatchingSignature(HomeActivity.this, apkFile)) {
                        down();
                    } else {
                        apkFile.delete();
                        m_mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                m_progressDlg.cancel();
                            }
                        });
                    }
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }.start();
    }

    /**
     * Returns true only when the archive parses, has signatures, declares this app's package name,
     * and its signature array equals the installed one entry by entry in order; any missing piece
     * or failed lookup returns false.
     */
    public static boolean hasMatchingSignature(android.content.Context context, File apk) {
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(),
                PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            return Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Posts to the main thread, where the dialog is closed before update() starts the installer.
     */
    private void down() {
        m_mainHandler.post(new Runnable() {
            @Override
            public void run() {
                m_progressDlg.cancel();
                update();
            }
        });
    }

    /**
     * Opens the downloaded file with the package-archive MIME type in a new task, then kills this
     * process right after starting that intent.
     */
    void update() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(
                Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
                        "jalvano.apk")),
                "application/vnd.android.package-archive");
        startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Created with the activity, so it handles messages on the main thread; what 1 sets the bar to
     * count over length as a percentage, and other values are ignored.
     */
    final Handler m_mainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // What 1 is sent only while length is above 0, so this divides by a positive
                    // size.
                    m_progressDlg
                            .setProgress((int) (((double) count) / length * 100));
                    break;
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        long nowTime = System.currentTimeMillis();
        long start_time = getLongPreferences("startTime");
        // 换算成几个小时
        long hours = (nowTime - start_time) / 1000 / 60 / 60;
        if (hours >= 2) {
            initHome();
        }
    }
}
