/*
 * Profile screen that reads the signed-in user from the application singleton, shows avatar,
 * nickname and description, and sends taps on its rows to other screens, many of them only when
 * the application's identified flag is set. Three flows do network work on a plain Thread and
 * report back to the UI thread through a Handler: fetching the root key for the service-center
 * conversation, checking the latest app version, and downloading the new package. The download
 * writes a fixed file in external storage, updates the shared length and count fields that
 * m_mainHandler turns into a percentage, checks the package signature and then hands the file to
 * the system installer and ends this process.
 */
package com.jalvano.activity.me;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvano.activity.BaseActivity;
import com.jalvano.activity.HomeActivity;
import com.jalvano.activity.R;
import com.jalvano.activity.eat.MyShopCartActivity;
import com.jalvano.activity.eat.ReceiverInfoListActivity;
import com.jalvano.activity.navi.NaviActivity;
import com.jalvano.activity.peng.MessageDetailActivity;
import com.jalvano.application.BaBaApplication;
import com.jalvano.constants;
import com.jalvano.db.LababaDBHelper;
import com.jalvano.model.AppVersionsVO;
import com.jalvano.model.ReturnMe;
import com.jalvano.utils.AndroidUtils;
import com.jalvano.utils.JsonParseUtil;
import com.jalvano.utils.NetWorkUtil;
import com.jalvano.utils.widget.CircularImage;
import com.jalvano.utils.widget.MyConfirmLababaDialog;
import com.zalvador.utils.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 个人中心
 */
public class MeMainActivity extends BaseActivity implements View.OnClickListener
{

    /**
     * Tag for the Log.e call when the version check fails.
     */
    protected static final String TAG = "MeMainActivity";

    private TextView me_checkout;
    private RelativeLayout me_version;
    private RelativeLayout me_notify;
    private RelativeLayout me_contactserver;
    private RelativeLayout me_suggestion;
    private LinearLayout me_order;
    private LinearLayout me_shopcar;
    private LinearLayout me_address;
    private RelativeLayout me_setting;
    private CircularImage user_img;
    private ImageView iv_change_sig;
    private TextView nickname;
    private TextView userdesc;
    /**
     * Taken once in onCreate before the views are built; used by the header and by logout.
     */
    private ReturnMe returnMe;
    private LinearLayout change_sig;
    private TextView checkin;
    /**
     * Written by the version-check worker thread before it posts its message, then read in the
     * handler; null there is reported as already being the newest version.
     */
    private AppVersionsVO appVersionsVo;

    /**
     * Replaced on each version check; the worker thread posts to whichever Handler this field
     * holds when it finishes.
     */
    private Handler handler;
    /**
     * Set from the server's href just before the update dialog is shown and read when the user
     * confirms the download.
     */
    private static String app_url = "";
    /**
     * 下载文件总长度
     */
    private int length;
    /**
     * 进度条
     */
    ProgressDialog m_progressDlg;

    /**
     * Bytes written so far plus one; written by the download thread and read by m_mainHandler to
     * compute progress.
     */
    private int count;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // returnMe must be assigned before initHeadView, which reads it for the avatar, nickname
        // and description.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_main);
        BaBaApplication.getInstance().addActivity(this);
        returnMe = BaBaApplication.getInstance().getReturnMe();
        initView();
        initHeadView();
        initTitleAndBottomImg(NAVI_TAG_ME);
    }

    /**
     * Fills the header and wires click listeners for the menu rows; what each row does is decided
     * in onClick.
     */
    private void initHeadView()
    {

        user_img = (CircularImage) findViewById(R.id.user_img);
        iv_change_sig = (ImageView) findViewById(R.id.iv_change_sig);
        // With no user object or no head picture URL the bundled default avatar is shown.
        if (null != returnMe && returnMe.getHeadPic() != null)
        {
            if (returnMe.getHeadPic() != null)
            {
                imageLoader.displayImage(returnMe.getHeadPic(), user_img, options);
            } else
            {
                imageLoader.displayImage(getImageUri().toString(), user_img, options);
            }
        } else
        {
            user_img.setImageResource(R.drawable.sn_head_default);
        }

        // Only identified users get an avatar listener; the picked picture returns through
        // onActivityResult with CUSTOM_HEADPIC_REQUEST_CODE.
        if (BaBaApplication.getInstance().getIsIdentified())
        {
            user_img.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View arg0)
                {
                    Intent intent = new Intent(MeMainActivity.this, PicCutStepOneActivity.class);
                    intent.putExtra("isSavePic", true);
                    startActivityForResult(intent, constants.CUSTOM_HEADPIC_REQUEST_CODE);
                }
            });
        }

        nickname = (TextView) findViewById(R.id.nickname);
        userdesc = (TextView) findViewById(R.id.userdesc);
        // The identified branch reads returnMe without a null check, so it relies on the user
        // object being set whenever the identified flag is true.
        if (BaBaApplication.getInstance().getIsIdentified())
        {
            nickname.setText(returnMe.getNickname());
            // A null or empty description leaves whatever text the layout already has.
            if (returnMe.getUserDescription() != null && !returnMe.getUserDescription().isEmpty())
                userdesc.setText(returnMe.getUserDescription());
        } else
        {
            nickname.setText("");
            userdesc.setText("");
            // Unidentified users see empty name and description and no signature-edit icon.
            iv_change_sig.setVisibility(View.INVISIBLE);
        }
        me_order = (LinearLayout) findViewById(R.id.me_order);
        me_order.setOnClickListener(this);
        me_shopcar = (LinearLayout) findViewById(R.id.me_shopcar);
        me_shopcar.setOnClickListener(this);
        me_address = (LinearLayout) findViewById(R.id.me_address);
        me_address.setOnClickListener(this);

        me_contactserver = (RelativeLayout) findViewById(R.id.me_contactserver);
        me_contactserver.setOnClickListener(this);

        me_suggestion = (RelativeLayout) findViewById(R.id.me_suggestion);
        me_suggestion.setOnClickListener(this);

        me_notify = (RelativeLayout) findViewById(R.id.me_notify);
        me_notify.setOnClickListener(this);
        me_version = (RelativeLayout) findViewById(R.id.me_version);
        me_version.setOnClickListener(this);
        me_setting = (RelativeLayout) findViewById(R.id.me_setting);
        me_setting.setOnClickListener(this);
        me_checkout = (TextView) findViewById(R.id.me_checkout);
        me_checkout.setOnClickListener(this);
    }

    /**
     * The check-in link is visible and clickable only for unidentified users; change_sig is always
     * clickable and checks identification itself in onClick.
     */
    private void initView()
    {
        change_sig = (LinearLayout) findViewById(R.id.change_sig);
        checkin = (TextView) findViewById(R.id.checkin);
        if (!BaBaApplication.getInstance().getIsIdentified())
        {
            checkin.setVisibility(View.VISIBLE);
            checkin.setOnClickListener(this);
        }

        change_sig.setOnClickListener(this);
    }

    /**
     * 各条被点击事件
     */
    @Override
    public void onClick(View v)
    {
        Intent intent = null;
        // Signature, order, cart, address and setting rows require identification and otherwise
        // show a toast; check-in, service center, suggestion, notify and version run without that
        // check.
        switch (v.getId())
        {
            case R.id.checkin:
                intent = new Intent(this, NaviActivity.class);
                startActivity(intent);
                break;
            case R.id.change_sig:
                if (BaBaApplication.getInstance().getIsIdentified())
                {
                    Intent intent_change_sig = new Intent(this, SignatureActivity.class);
                    // The current description is sent under "signatures" and the edited text comes
                    // back under the same key in onActivityResult.
                    intent_change_sig.putExtra("signatures", userdesc.getText().toString());
                    startActivityForResult(intent_change_sig, constants.USER_DESCRIPTIONS_CODE);
                } else
                {
                    AndroidUtils.showToaster(this, R.string.identify_moblie_number);
                }
                break;
            case R.id.me_order:
                if (BaBaApplication.getInstance().getIsIdentified())
                {
                    intent = new Intent(this, MeOrderMainActivity.class);
                    startActivity(intent);
                } else
                {
                    AndroidUtils.showToaster(this, R.string.identify_moblie_number);
                }
                break;
            case R.id.me_shopcar:
                if (BaBaApplication.getInstance().getIsIdentified())
                {
                    intent = new Intent(this, MyShopCartActivity.class);
                    startActivity(intent);
                } else
                {
                    AndroidUtils.showToaster(this, R.string.identify_moblie_number);
                }
                break;
            case R.id.me_address:
                if (BaBaApplication.getInstance().getIsIdentified())
                {
                    intent = new Intent(this, ReceiverInfoListActivity.class);
                    startActivity(intent);
                } else
                {
                    AndroidUtils.showToaster(this, R.string.identify_moblie_number);
                }
                break;
            case R.id.me_contactserver:
                intent = new Intent(this, MeServiceCenterActivity.class);
                startActivity(intent);
                break;
            case R.id.me_suggestion:

                sendMessage();
                break;
            case R.id.me_notify:
                intent = new Intent(this, MeNotifyActivity.class);
                startActivity(intent);
                break;
            case R.id.me_version:
                checkAndDoAppUpdate();
                break;
            case R.id.me_setting:
                if (BaBaApplication.getInstance().getIsIdentified())
                {
                    Intent intent_me_setting = new Intent(this, MeSettingActivity.class);
                    startActivity(intent_me_setting);
                } else
                {
                    AndroidUtils.showToaster(this, R.string.identify_moblie_number);
                }
                break;
            case R.id.me_checkout:

                final MyConfirmLababaDialog dialog = new MyConfirmLababaDialog(this, "确定退出登陆？");
                dialog.setClicklistener(new MyConfirmLababaDialog.ClickListenerInterface()
                {

                    @Override
                    public void doFalse()
                    {
                        dialog.dismiss();
                    }

                    @Override
                    public void doConfirm()
                    {
                        // Order of logout: clear the boolean preference stored under the user's
                        // PK, run checkoutInfo, drop the identified flag, open NaviActivity,
                        // delete stored messages, then close the dialog and this screen.
                        putBooleanPreferences(returnMe.getPK(), false);
                        checkoutInfo(returnMe);
                        BaBaApplication.getInstance().setIsIdentified(false);
                        Intent naviintent = new Intent(MeMainActivity.this, NaviActivity.class);
                        startActivity(naviintent);
                        LababaDBHelper.getInstance(MeMainActivity.this).deleteMessage();
                        dialog.dismiss();
                        finish();
                    }
                });
                dialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * Shows a progress dialog, fetches the conversation root key off the UI thread, then opens the
     * message screen with the expert's pk and name; the dialog is dismissed on both success and
     * error.
     */
    private void sendMessage()
    {
        // 先从服务器取得与服务中心对话的rootpk，再进入对话界面
        if (NetWorkUtil.isNetworkConnected(this))
        {
            showProgressDialog();
            // Created on the UI thread, so handleMessage runs there and may start activities and
            // change views.
            final Handler sendHandler = new Handler()
            {
                @Override
                public void handleMessage(Message msg)
                {
                    if (StringUtil.equalsIgnoreCase(msg.obj, ERROR))
                    {
                        AndroidUtils.showLongToaster(MeMainActivity.this, R.string.error_server_connect);
                    } else
                    {
                        Intent intent = new Intent(MeMainActivity.this, MessageDetailActivity.class);
                        intent.putExtra("friendPk", BaBaApplication.getExpertPk());
                        intent.putExtra("friendName", BaBaApplication.getExpertName());
                        intent.putExtra("rootPk", StringUtil.object2StringNotNull(msg.obj));
                        startActivity(intent);
                    }
                    dismissProgressDialog();
                }
            };
            new Thread()
            {
                @Override
                public void run()
                {
                    Message msg = new Message();
                    // The result starts as "" and becomes the root key or ERROR; anything other
                    // than ERROR, ignoring case, counts as success, so an empty key still opens
                    // the conversation.
                    msg.obj = "";
                    String rootPk = "";
                    try
                    {
                        rootPk = JsonParseUtil.getInstance().getcustomerrootpk(MeMainActivity.this,
                                BaBaApplication.getInstance().getReturnMe().getPK(), BaBaApplication.getExpertPk());
                        msg.obj = rootPk;
                    } catch (Exception e)
                    {
                        msg.obj = ERROR;
                    }

                    sendHandler.sendMessage(msg);
                }
            }.start();
        } else
        {
            AndroidUtils.showLongToaster(this, R.string.error_network);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Both recognised results reload the avatar from getImageUri; a signature result also
        // shows the returned description, and other codes or cancelled results are ignored.
        if (requestCode == constants.USER_DESCRIPTIONS_CODE && resultCode == RESULT_OK)
        {
            imageLoader.displayImage(getImageUri().toString(), user_img, options, animateFirstListener);
            userdesc.setText(data.getStringExtra("signatures"));
        } else if (requestCode == constants.CUSTOM_HEADPIC_REQUEST_CODE && resultCode == RESULT_OK)
        {
            imageLoader.displayImage(getImageUri().toString(), user_img, options, animateFirstListener);
        }
    }

    /**
     * 检查app 版本，并进入app更新
     */
    private void checkAndDoAppUpdate()
    {
        // The progress dialog is shown before the connectivity check, which is why the offline
        // branch dismisses it again.
        showProgressDialog();
        if (isConnected())
        {
            handler = new Handler()
            {
                @Override
                public void handleMessage(Message msg)
                {
                    if (StringUtil.equalsIgnoreCase(msg.obj, ERROR))
                    {
                        showNetServerError();
                    } else
                    {
                        // A null result, an identical version name or an empty server name all
                        // show the newest-version tip; a server version that compares lower than
                        // the installed one shows nothing.
                        if (appVersionsVo == null)
                        {
                            showTipInfo(R.string.app_version_newest);
                        } else if (!StringUtil.equalsIgnoreCase(appVersionsVo.getVersionName(),
                                AndroidUtils.getVersionName(MeMainActivity.this))
                                && !StringUtil.isEmpty(appVersionsVo.getVersionName()))
                        {

                            // 版本号按点分开的各段数字依次比较，如 1.0.1 新于 1.0，1.10 新于 1.9
                            if (HomeActivity.compareVersionName(appVersionsVo.getVersionName(),
                                    AndroidUtils.getVersionName(MeMainActivity.this)) > 0)
                            {
                                app_url = appVersionsVo.getHrefUrl();
                                // Built here, before the confirm dialog, because both of that
                                // dialog's buttons and the download thread use it.
                                m_progressDlg = new ProgressDialog(MeMainActivity.this);
                                m_progressDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                doNewVersionUpdate();// 更新APP版本
                            }
                        } else
                        {
                            showTipInfo(R.string.app_version_newest);
                        }
                    }

                    dismissProgressDialog();
                }
            };
            new Thread()
            {
                @Override
                public void run()
                {
                    Message msg = new Message();
                    try
                    {
                        // Any exception, including a parse failure, becomes ERROR and is logged
                        // with its message.
                        appVersionsVo = JsonParseUtil.getInstance().getLastAppVersions(MeMainActivity.this);
                        msg.obj = "";
                    } catch (Exception e)
                    {
                        msg.obj = ERROR;
                        Log.e(TAG, String.valueOf(e.getMessage()));
                    }
                    handler.sendMessage(msg);
                }
            }.start();
        } else
        {
            dismissProgressDialog();
            showNetWorkError();
        }

    }

    /**
     * 弹出更新app 提示
     */
    private void doNewVersionUpdate()
    {
        // Confirming resets the progress bar to 0 and starts the download of app_url; declining
        // only dismisses the progress dialog.
        Dialog dialog = new AlertDialog.Builder(this)
                .setTitle("软件更新")
                // 设置内容
                .setMessage("已检测最新版本，是否更新？")
                .setPositiveButton("更新", new DialogInterface.OnClickListener()
                {
                    // 设置确定按钮

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        m_progressDlg.setTitle("正在下载");
                        m_progressDlg.setMessage("请稍候...");
                        m_progressDlg.setProgress(0);
                        downFile(app_url);

                    }

                })
                .setNegativeButton("暂不更新", new DialogInterface.OnClickListener()
                {// 设置取消按钮

                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        m_progressDlg.dismiss();
                    }
                }).create();// 创建
        // 显示对话框
        dialog.show();
    }

    /**
     * 下载文件
     * 
     * @param url
     *            下载路径
     */
    private void downFile(final String url)
    {
        // Shown on the UI thread before the worker starts, since the worker only reaches the
        // dialog through m_mainHandler.
        m_progressDlg.show();
        new Thread()
        {
            public void run()
            {
                HttpClient client = new DefaultHttpClient();
                HttpGet get = new HttpGet(url);
                HttpResponse response;
                try
                {
                    response = client.execute(get);
                    HttpEntity entity = response.getEntity();
                    // Reset per download and set only from a Content-Length header; without one it
                    // stays 0 and no progress messages are sent, so the bar stays at 0.
                    length = 0;
                    if (response.getHeaders("Content-Length").length > 0)
                    {
                        Header he = response.getHeaders("Content-Length")[0];
                        length = Integer.valueOf(he.getValue()).intValue();
                    }
                    InputStream is = entity.getContent();
                    FileOutputStream fileOutputStream = null;
                    if (is != null)
                    {
                        // Fixed name in the external storage root, overwritten on each download;
                        // the signature check and update() open the same path.
                        File file = new File(Environment.getExternalStorageDirectory(), "jalvano.apk");
                        fileOutputStream = new FileOutputStream(file);
                        byte[] ch = new byte[1024];
                        // Starting at 1 and adding each read's size: with length 2048, after one
                        // full 1024-byte read count is 1025, giving 1025/2048*100 = 50.04, shown
                        // as 50.
                        count = 1;
                        while (true)
                        {
                            int temp = is.read(ch);

                            if (temp == -1)
                            {
                                break;
                            }
                            fileOutputStream.write(ch, 0, temp);
                            count += temp;
                            if (length > 0)
                            {
                                // One progress message per read of up to 1024 bytes; the handler
                                // reads count when it runs, not when the message was sent.
                                m_mainHandler.sendEmptyMessage(1);
                            }
                        }

                    }
                    fileOutputStream.flush();
                    if (fileOutputStream != null)
                    {
                        fileOutputStream.close();
                    }
                    // 下载的安装包与已安装的应用签名一致才交给安装程序，否则删除它并关闭进度条
                    File apk = new File(Environment.getExternalStorageDirectory(), "jalvano.apk");
                    if (HomeActivity.hasMatchingSignature(MeMainActivity.this, apk))
                    {
                        down();
                    } else
                    {
                        apk.delete();
                        // The progress dialog must be touched on the UI thread, so cancelling it
                        // is posted to m_mainHandler.
                        m_mainHandler.post(new Runnable()
                        {
                            public void run()
                            {
                                m_progressDlg.cancel();
                            }
                        });
                    }
                } catch (ClientProtocolException e)
                {
                    e.printStackTrace();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Created when the activity is constructed on the main thread, so it runs progress updates and
     * posted Runnables there; message what 1 is the only one it acts on.
     */
    Handler m_mainHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 1:
                    // The cast to double is needed because count / length in int division would be
                    // 0 until the download completes.
                    m_progressDlg.setProgress((int) (((double) count / length) * 100));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Posts to the UI thread so the dialog is cancelled there before the installer is launched.
     */
    private void down()
    {
        m_mainHandler.post(new Runnable()
        {
            public void run()
            {
                m_progressDlg.cancel();
                update();
            }
        });
    }

    /**
     * Opens the downloaded file with the package-archive MIME type so the system installer handles
     * it, in a new task since it may start after this screen is gone, then ends this app's process
     * right after launching it.
     */
    void update()
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "jalvano.apk")),
                "application/vnd.android.package-archive");
        startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

}
