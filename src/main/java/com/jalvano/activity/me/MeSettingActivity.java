/*
 * Shows the user's profile from the ReturnMe held by BaBaApplication: nickname, a title derived
 * from the continuous-day count, gender, phone and email. It also links to the screens that change
 * these. initView runs from both onCreate and onResume, so the fields are read again from the
 * application's ReturnMe each time the screen comes back to the front. Nickname and email edits
 * are started with startActivityForResult, and onActivityResult copies the returned value into the
 * label and into ReturnMe. The notification settings and password screens are started without a
 * result.
 */
package com.jalvano.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvano.activity.BaseActivity;
import com.jalvano.activity.R;
import com.jalvano.activity.me.changeuserinfo.MeBindingUserEmailActivity;
import com.jalvano.activity.me.changeuserinfo.MeChagePwdActivity;
import com.jalvano.activity.me.changeuserinfo.MeChangeNicknameActivity;
import com.jalvano.activity.me.changeuserinfo.MeChangeUserEmailActivity;
import com.jalvano.application.BaBaApplication;
import com.jalvano.constants;
import com.jalvano.model.ReturnMe;
import com.jalvano.utils.AndroidUtils;
import com.zalvador.utils.StringUtil;

/**
 * 我的信息
 *
 * 昵称，头衔
 */
public class MeSettingActivity extends BaseActivity implements View.OnClickListener {
    private TextView me_touxian, me_sex, me_phone, me_email, me_nickename;

    private RelativeLayout me_change_passwd, me_change_phone, me_change_email, me_message, me_nickname_layout;

    private TextView back_text;

    /**
     * Fetched from BaBaApplication on every initView call. onActivityResult writes email and
     * mobile edits into this object.
     */
    private ReturnMe returnMe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_setting_layout);
        // 把当前Actvity加入程序的Activity容器里
        BaBaApplication.getInstance().addActivity(this);

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs after onCreate on the first start, so initView runs twice on entry.
        // Each run looks up the views again and sets the same listeners again, replacing the
        // earlier ones.
        initView();
    }

    private void initView() {
        returnMe = BaBaApplication.getInstance().getReturnMe();

        me_touxian = (TextView) findViewById(R.id.me_touxian);
        me_sex = (TextView) findViewById(R.id.me_sex);
        me_phone = (TextView) findViewById(R.id.me_phone);
        me_email = (TextView) findViewById(R.id.me_email);
        me_nickename = (TextView) findViewById(R.id.me_nickename);
        me_nickename.setText(returnMe.getNickname());

        long continuousDays = getContinuousDays().intValue();

        // The ranges are half-open. 3–9 days gives 便徒, 10–29 gives 便师, 30–99 gives 便王, 100–199
        // gives 便尊, 200–299 gives 便圣, and 300 and up gives 便神. Anything below 3, including 0,
        // falls through to 无. For example, 45 days fails the first two tests, passes 30 ≤ 45 < 100
        // and shows 便王.
        if (continuousDays >= 3 && continuousDays < 10) {
            me_touxian.setText("便徒");
        } else if (continuousDays >= 10 && continuousDays < 30) {
            me_touxian.setText("便师");
        } else if (continuousDays >= 30 && continuousDays < 100) {
            me_touxian.setText("便王");
        } else if (continuousDays >= 100 && continuousDays < 200) {
            me_touxian.setText("便尊");
        } else if (continuousDays >= 200 && continuousDays < 300) {
            me_touxian.setText("便圣");
        } else if (continuousDays >= 300) {
            me_touxian.setText("便神");
        } else {
            me_touxian.setText("无");
        }

        // Gender "0" shows the man string. Any other value, including an empty one, shows the
        // woman string.
        if (returnMe.getGender().equals("0")) {
            me_sex.setText(getString(R.string.man));
        } else {
            me_sex.setText(getString(R.string.woman));
        }

        // A null phone number or email shows as an empty label.
        me_phone.setText(returnMe.getMobile() == null ? "" : returnMe
                .getMobile());
        me_email.setText(returnMe.getEmail() == null ? "" : returnMe
                .getEmail());

        me_change_email = (RelativeLayout) findViewById(R.id.me_change_email);
        me_change_phone = (RelativeLayout) findViewById(R.id.me_change_phone);
        me_change_passwd = (RelativeLayout) findViewById(R.id.me_change_passwd);
        me_message = (RelativeLayout) findViewById(R.id.me_message);
        me_nickname_layout = (RelativeLayout) findViewById(R.id.me_nickname_layout);
        back_text = (TextView) findViewById(R.id.back_text);

        back_text.setOnClickListener(this);
        me_change_email.setOnClickListener(this);
        me_change_phone.setOnClickListener(this);
        me_change_passwd.setOnClickListener(this);
        me_message.setOnClickListener(this);
        me_nickname_layout.setOnClickListener(this);

    }


    /**
     * Back dismisses the progress dialog if it is showing and finishes the screen either way.
     * false is returned for every key, so no key is reported as handled and super.onKeyDown is
     * never called.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (progressDialog != null && progressDialog.isShowing())
                dismissProgressDialog();
            finish();
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.back_text:
                finish();
                break;
            case R.id.me_nickname_layout:
                intent = new Intent(MeSettingActivity.this,
                        MeChangeNicknameActivity.class);
                // The current nickname is passed so the edit screen can start from it. The reply
                // comes back under CHANGE_USER_INFO_CODE_NICKNAME.
                intent.putExtra("nickname", returnMe.getNickname());
                // 设置完成之后 跳转到这个界面
                startActivityForResult(intent,
                        constants.CHANGE_USER_INFO_CODE_NICKNAME);
                break;
            case R.id.me_change_email:
                // A null or empty email opens the binding screen, otherwise the change screen
                // opens. Both use CHANGE_USER_INFO_CODE_EMAIL, so the first branch of
                // onActivityResult handles either reply.
                if (returnMe.getEmail() == null
                        || returnMe.getEmail().equals("")) {
                    startActivityForResult(new Intent(MeSettingActivity.this,
                            MeBindingUserEmailActivity.class),
                            constants.CHANGE_USER_INFO_CODE_EMAIL);
                } else {
                    startActivityForResult(new Intent(MeSettingActivity.this,
                            MeChangeUserEmailActivity.class),
                            constants.CHANGE_USER_INFO_CODE_EMAIL);
                }

                break;
            case R.id.me_change_phone:
                // Changing the phone number is not offered; the tap only shows a toast.
                AndroidUtils.showToaster(this, "暂时不提供此功能");
                break;
            case R.id.me_message:
                // Started with startActivity, so nothing comes back to onActivityResult from this
                // screen or the password screen.
                startActivity(new Intent(MeSettingActivity.this, MeNotifyActivity.class));
                break;
            case R.id.me_change_passwd:
                startActivity(new Intent(MeSettingActivity.this, MeChagePwdActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every branch needs both its request code and RESULT_OK. A cancelled edit, or a null data
        // Intent, leaves the labels and ReturnMe unchanged.
        if (requestCode == constants.CHANGE_USER_INFO_CODE_EMAIL
                && resultCode == RESULT_OK) {
            if (data != null) {
                String email = StringUtil.object2StringNotNull(data
                        .getStringExtra("email"));
                // The new email goes into the ReturnMe object fetched in initView as well as into
                // the label.
                returnMe.setEmail(email);
                me_email.setText(email);
            }
        } else if (requestCode == constants.CHANGE_USER_INFO_CODE_MOBIL
                && resultCode == RESULT_OK) {
            if (data != null) {
                String mobile = StringUtil.object2StringNotNull(data.getStringExtra("mobile"));
                returnMe.setMobile(mobile);
                me_phone.setText(mobile);
            }
        } else if (requestCode == constants.CHANGE_USER_INFO_CODE_NICKNAME
                && resultCode == RESULT_OK) {
            if (data != null) {
                String nickname = StringUtil.object2StringNotNull(data
                        .getStringExtra("nickname"));
                me_nickename.setText(nickname);
                // The nickname is written to the object returned by a fresh getReturnMe call, not
                // through the returnMe field.
                BaBaApplication.getInstance().getReturnMe()
                        .setNickname(nickname);
            }
        } else if (requestCode == constants.CHANGE_USER_INFO_CODE_EMAIL
                && resultCode == RESULT_OK) {
            if (data != null) {
                String email = StringUtil.object2StringNotNull(data
                        .getStringExtra("email"));
                me_email.setText(email);
            }
        }
    }

}
