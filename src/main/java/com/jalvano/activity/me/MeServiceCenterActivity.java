/*
 * Offers two ways to reach customer service: opening the phone dialer with a fixed number, or
 * starting an in-app message thread with the service account. The online path, askBabaqun, starts
 * two background threads. One asks JsonParseUtil.getcustomerrootpk for a rootPk for the customer
 * and the service account. The other saves a greeting through saveMessageVo. Each thread reports
 * back through its own Handler, and the field rootPk carries the value between the threads and
 * across later presses. When the save returns a non-empty value, MessageDetailActivity opens with
 * the service pk, a fixed display name and that value.
 */
package com.jalvano.activity.me;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalvano.activity.BaseActivity;
import com.jalvano.activity.R;
import com.jalvano.activity.peng.MessageDetailActivity;
import com.jalvano.application.BaBaApplication;
import com.jalvano.utils.AndroidUtils;
import com.jalvano.utils.JsonParseUtil;
import com.jalvano.utils.NetWorkUtil;
import com.zalvador.utils.StringUtil;

/**
 * 在线客服
 */
public class MeServiceCenterActivity extends BaseActivity {

    /**
     * Log tag used when the save thread fails.
     */
    private static final String TAG = "MeServiceCenterActivity";

    /**
     * The two rows the user picks from, online or by phone, both handled by serviceClickListener.
     */
    private RelativeLayout service_online_layout, service_phone_layout;

    private LinearLayout img_back_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_service_center);
        // 把当前Actvity加入程序的Activity容器里
        BaBaApplication.getInstance().addActivity(this);

        img_back_layout = (LinearLayout) findViewById(R.id.img_back_layout);
        service_online_layout = (RelativeLayout) findViewById(R.id.service_online_layout);
        service_phone_layout = (RelativeLayout) findViewById(R.id.service_phone_layout);

        img_back_layout.setOnClickListener(serviceClickListener);
        service_online_layout.setOnClickListener(serviceClickListener);
        service_phone_layout.setOnClickListener(serviceClickListener);
    }

    /**
     * Back finishes the screen and is reported as handled. Other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finish();

        }
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    /**
     * Starts empty and can be filled by either background thread. It keeps its value for the life
     * of this activity instance, so a later press passes the known value to saveMessageVo.
     */
    private String rootPk = "";

    View.OnClickListener serviceClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.service_online_layout:
                    askBabaqun();
                    break;
                case R.id.service_phone_layout:
                    // ACTION_DIAL opens the dialer with the number filled in but does not place
                    // the call.
                    Intent intent = new Intent(
                            Intent.ACTION_DIAL,
                            Uri.parse("tel:5550100123"));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    break;
                case R.id.img_back_layout:

                    finish();

                    break;
                default:
                    break;
            }

        }

    };


    private void askBabaqun() {
        if (NetWorkUtil.isNetworkConnected(MeServiceCenterActivity.this)) {

            // A Handler built without a Looper argument is bound to the thread that creates it,
            // here the UI thread. That is why handleMessage can show toasts even though the
            // message is sent from a worker thread.
            Handler sendHandler = new Handler() {
                public void handleMessage(android.os.Message msg) {
                    if (StringUtil.equalsIgnoreCase(msg.obj, ERROR)) {
                        AndroidUtils.showLongToaster(MeServiceCenterActivity.this, R.string.error_server_connect);
                    }
                }
            };

            new Thread() {
                public void run() {
                    Message msg = new Message();
                    // msg.obj starts as "" and becomes either the returned rootPk or ERROR on any
                    // exception. Only ERROR leads to visible output, a toast.
                    msg.obj = "";
                    try {
                        rootPk = JsonParseUtil.getInstance().getcustomerrootpk(
                                MeServiceCenterActivity.this, getCustomerPK(),
                                BaBaApplication.getServicePk());
                        msg.obj = rootPk;
                    } catch (Exception e) {
                        msg.obj = ERROR;
                    }
                    sendHandler.sendMessage(msg);
                }
            }.start();


        } else {
            AndroidUtils.showLongToaster(MeServiceCenterActivity.this,R.string.error_network);
        }


        // This second check and its request run right after the first thread is started, without
        // waiting for that thread to finish. The save thread reads rootPk as it stands when its
        // run method reaches the call.
        if (isConnected()) {
            // The dialog opened here is closed at the end of saveHandler.handleMessage, after
            // whichever branch runs.
            showProgressDialog();
            Handler saveHandler = new Handler() {
                public void handleMessage(android.os.Message msg) {

                    // There are three outcomes. ERROR from the save thread shows the server error.
                    // An empty result shows the send-failure toast. Any other value is passed as
                    // rootPk to the message screen.
                    if (StringUtil.equalsIgnoreCase(
                            StringUtil.object2StringNotNull(msg.obj), ERROR)) {
                        showNetServerError();
                    } else {
                        if (StringUtil.isEmpty(StringUtil
                                .object2StringNotNull(msg.obj))) {
                            AndroidUtils.showLongToaster(MeServiceCenterActivity.this,
                                    R.string.error_service_send);
                        } else {
                            Intent intent = new Intent(MeServiceCenterActivity.this,
                                    MessageDetailActivity.class);
                            intent.putExtra("friendPk", BaBaApplication.getServicePk());
                            intent.putExtra("friendName", "客服中心");
                            intent.putExtra("rootPk", StringUtil.object2StringNotNull(msg.obj));
                            startActivity(intent);
                        }
                    }
                    dismissProgressDialog();
                }
            };

            new Thread() {
                public void run() {
                    Message msg = new Message();
                    try {
                        String savedRootPk = JsonParseUtil.getInstance().saveMessageVo(
                                MeServiceCenterActivity.this, BaBaApplication.getServicePk(),
                                getCustomerPK(), "您好，请留下您的问题，我们会尽快答复您的问题。",
                                rootPk);

                        // rootPk is replaced only while it is still empty, so the first known
                        // value is kept. The message always carries the value this save returned.
                        if (StringUtil.isEmpty(rootPk)) {
                            rootPk = savedRootPk;
                        }

                        msg.obj = savedRootPk;

                    } catch (Exception e) {
                        msg.obj = ERROR;
                        // String.valueOf turns a null exception message into the text "null"
                        // before logging.
                        Log.e(TAG, String.valueOf(e.getMessage()));
                    }
                    saveHandler.sendMessage(msg);
                }
            }.start();
        } else {
            // Reached when isConnected reports no connection; no thread is started and no dialog
            // is shown.
            showNetWorkError();
        }
    }
}
