package com.jalvano.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.jalvano.activity.eat.EatHomeActivity;
import com.jalvano.activity.laba.LaHomeActivity;
import com.jalvano.activity.me.MeMainActivity;
import com.jalvano.activity.navi.NaviActivity;
import com.jalvano.activity.navi.RegisterActivity;
import com.jalvano.activity.peng.PengBarHomeActivity;
import com.jalvano.application.BaBaApplication;
import com.jalvano.db.LababaDBHelper;
import com.jalvano.model.DailyQuestionVO;
import com.jalvano.model.ForumVO;
import com.jalvano.model.LabaHistory;
import com.jalvano.model.ReturnBoolean;
import com.jalvano.model.ReturnMe;
import com.jalvano.utils.AndroidUtils;
import com.jalvano.utils.AnimateFirstDisplayListener;
import com.jalvano.utils.AppConstants;
import com.jalvano.utils.DateUtils;
import com.jalvano.utils.JsonParseUtil;
import com.jalvano.utils.NetWorkUtil;
import com.jalvano.utils.widget.CircularImage;
import com.jalvano.utils.widget.LoadingProcess;
import com.jalvano.utils.widget.MyConfirmDialog;
import com.jalvano.utils.widget.MyConfirmDialogRegister;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zalvador.utils.NumberUtils;
import com.zalvador.utils.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends FragmentActivity {
	public static String NAVI_TAG_HOME = "HOME";
	public static String NAVI_TAG_Laba = "Laba";
	public static String NAVI_TAG_EAT = "EAT";
	public static String NAVI_TAG_PENGBA = "PENGBA";
	public static String NAVI_TAG_ME = "ME";
	public static String baba_id = null;

	protected SharedPreferences sharedPreferences;
	protected TelephonyManager telephonyManager;

	protected ImageView img_back;
	protected LoadingProcess progressDialog;
	protected String ERROR = "error";
	protected String EXIST = "exist";
	protected String NOTSUCCESS = "no_success";
	protected String REQUIRED = "required";
	protected String bbCode = "";
	private CircularImage img_personhead;
	private Handler questionHandler;
	View.OnClickListener naviClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Each tap starts a new activity without finishing this one.
			if (v.getId() == R.id.iv_btm_home) {
				startActivity(new Intent(BaseActivity.this, HomeActivity.class));
			} else if (v.getId() == R.id.iv_btm_laba) {
				startActivity(new Intent(BaseActivity.this,
						LaHomeActivity.class));
			} else if (v.getId() == R.id.iv_btm_eat) {
				startActivity(new Intent(BaseActivity.this,
						EatHomeActivity.class));
			} else if (v.getId() == R.id.iv_btm_pengba) {
				startActivity(new Intent(BaseActivity.this,
						PengBarHomeActivity.class));
			} else if (v.getId() == R.id.iv_btm_me) {
				startActivity(new Intent(BaseActivity.this,
						MeMainActivity.class));
			}
		}
	};

	private long fristTime = 0;

	// ///////////////////////////////imageloader
	protected DisplayImageOptions options;
	protected ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	// ///////////////////////////////////

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before anything else so later code in this activity and its subclasses reads the
		// current web_url.
		AppConstants.web_url = getString(R.string.web_url);
		sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(BaseActivity.this);
		telephonyManager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		// bbCode is read once here. baba_id is static and overwritten by every activity's
		// onCreate.
		bbCode = getStringPreferences("bb_code");
		baba_id = getCustomerPK();
	}

	protected void initHead() {
		ReturnMe me = BaBaApplication.getInstance().getReturnMe();
		img_personhead = (CircularImage) findViewById(R.id.img_personhead);
		if (img_personhead != null) {
			if (me != null) {
				if (me.getHeadPic() != null) {
					String headUrl = me.getHeadPic();
					// options stays null until constructOptions is called.
					imageLoader.displayImage(headUrl, img_personhead, options);
				} else {
					// A user without a head picture, or no user at all, gets the default head
					// image.
					img_personhead.setImageResource(R.drawable.sn_head_default);
				}
			} else {
				img_personhead.setImageResource(R.drawable.sn_head_default);
			}

		}
	}
	protected void setCustomerSignature(String signature) {
		ReturnMe me = BaBaApplication.getInstance().getReturnMe();
		if (me != null) {
			// A null signature is stored through object2StringNotNull. Nothing changes when no
			// user is loaded.
			me.setUserDescription(StringUtil.object2StringNotNull(signature));
			BaBaApplication.getInstance().setReturnMe(me);
		}
	}

	public void initTitleAndBottomImg(String TAG) {
		ImageView iv_btm_home = (ImageView) findViewById(R.id.iv_btm_home);
		ImageView iv_btm_laba = (ImageView) findViewById(R.id.iv_btm_laba);
		ImageView iv_btm_eat = (ImageView) findViewById(R.id.iv_btm_eat);
		ImageView iv_btm_pengba = (ImageView) findViewById(R.id.iv_btm_pengba);
		ImageView iv_btm_me = (ImageView) findViewById(R.id.iv_btm_me);
		if (iv_btm_home != null) {
			iv_btm_home.setImageResource(R.drawable.sn_home);
			// Each icon is first reset to its normal image. The tab matching TAG, ignoring case,
			// gets its "done" image and no click listener, so tapping the current tab does
			// nothing. Views missing from the layout are skipped.
			if (StringUtil.equalsIgnoreCase(NAVI_TAG_HOME, TAG)) {
				iv_btm_home.setImageResource(R.drawable.sn_home_done);
			} else {
				iv_btm_home.setOnClickListener(naviClickListener);
			}
		}
		if (iv_btm_laba != null) {
			iv_btm_laba.setImageResource(R.drawable.sn_la);
			if (StringUtil.equalsIgnoreCase(NAVI_TAG_Laba, TAG)) {
				iv_btm_laba.setImageResource(R.drawable.sn_la_done);
			} else {
				iv_btm_laba.setOnClickListener(naviClickListener);
			}
		}
		if (iv_btm_eat != null) {
			iv_btm_eat.setImageResource(R.drawable.sn_eat);
			if (StringUtil.equalsIgnoreCase(NAVI_TAG_EAT, TAG)) {
				iv_btm_eat.setImageResource(R.drawable.sn_eat_done);
			} else {
				iv_btm_eat.setOnClickListener(naviClickListener);
			}
		}
		if (iv_btm_pengba != null) {
			iv_btm_pengba.setImageResource(R.drawable.sn_pengba);
			if (StringUtil.equalsIgnoreCase(NAVI_TAG_PENGBA, TAG)) {
				iv_btm_pengba.setImageResource(R.drawable.sn_pengba_done);
			} else {
				iv_btm_pengba.setOnClickListener(naviClickListener);
			}
		}
		if (iv_btm_me != null) {
			iv_btm_me.setImageResource(R.drawable.sn_me);
			if (StringUtil.equalsIgnoreCase(NAVI_TAG_ME, TAG)) {
				iv_btm_me.setImageResource(R.drawable.sn_me_done);
			} else {
				iv_btm_me.setOnClickListener(naviClickListener);
			}
		}

	}

	/**
	 * register dialog
	 */
	protected void showRegisterDialog() {
		final MyConfirmDialogRegister dialogRegister = new MyConfirmDialogRegister(
				this);
		dialogRegister.show();
		dialogRegister
				.setClicklistener(new MyConfirmDialogRegister.RegisterClickListenerInterface() {

					@Override
					public void doFalse() {
						dialogRegister.dismiss();
						startActivity(new Intent(BaseActivity.this,
								NaviActivity.class));
					}

					@Override
					public void doConfirm() {
						dialogRegister.dismiss();
						startActivity(new Intent(BaseActivity.this,
								RegisterActivity.class));
					}

					@Override
					public void doCancel() {
						dialogRegister.dismiss();
					}
				});
	}

	protected void initStaticVal() {
		AppConstants.error_field_must_not_be_empty = getString(R.string.error_field_must_not_be_empty);
		AppConstants.error_only_standard_letters_are_allowed = getString(R.string.error_only_standard_letters_are_allowed);
		AppConstants.error_this_field_cannot_contain_special_character = getString(R.string.error_this_field_cannot_contain_special_character);
		AppConstants.error_only_numeric_digits_allowed = getString(R.string.error_only_numeric_digits_allowed);
		AppConstants.error_creditcard_number_not_valid = getString(R.string.error_creditcard_number_not_valid);
		AppConstants.error_email_address_not_valid = getString(R.string.error_email_address_not_valid);
		AppConstants.error_phone_not_valid = getString(R.string.error_phone_not_valid);
		AppConstants.error_domain_not_valid = getString(R.string.error_domain_not_valid);
		AppConstants.error_ip_not_valid = getString(R.string.error_ip_not_valid);
		AppConstants.error_url_not_valid = getString(R.string.error_url_not_valid);
		AppConstants.error_notvalid_personname = getString(R.string.error_notvalid_personname);
		AppConstants.error_notvalid_personfullname = getString(R.string.error_notvalid_personfullname);
		AppConstants.error_date_not_valid = getString(R.string.error_date_not_valid);
	}

	protected void showProgressDialog() {
		// Each call replaces the field, so dismissProgressDialog only reaches the most recent
		// dialog.
		progressDialog = new LoadingProcess(this, R.anim.loading_anim);
		progressDialog.setTitle(null);
		progressDialog.show();
	}

	protected void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * is netWork Connected
	 * 
	 * @return
	 */
	protected boolean isConnected() {
		boolean b = NetWorkUtil.isNetworkConnected(this);
		return b;
	}

	/**
	 * while network is error
	 */
	public void showNetWorkError() {
		AndroidUtils.showLongToaster(this, R.string.error_network);
	}

	/**
	 * While http connect error
	 */
	public void showNetServerError() {
		AndroidUtils.showLongToaster(this, R.string.error_server_connect);
	}

	/**
	 * 
	 * @param infoId
	 */
	public void showTipInfo(int infoId) {
		AndroidUtils.showToaster(this, infoId);
	}

	public void save_Userinfo(ReturnMe returnMe) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Null fields are stored as "" or 0, so later reads never need a missing-key default. The
		// key names here must match the ones checkoutInfo resets.
		editor.putString("bb_code",
				StringUtil.object2StringNotNull(returnMe.getBBCODE()));
		editor.putString("pk",
				StringUtil.object2StringNotNull(returnMe.getPK()));
		editor.putString("userName",
				StringUtil.object2StringNotNull(returnMe.getNickname()));
		editor.putString("sex",
				StringUtil.object2StringNotNull(returnMe.getGender()));
		editor.putString("mobile",
				StringUtil.object2StringNotNull(returnMe.getMobile()));
		editor.putString("TokenID",
				StringUtil.object2StringNotNull(returnMe.getTokenID()));
		editor.putString("emei",
				StringUtil.object2StringNotNull(returnMe.getEMEI()));
		editor.putString("email",
				StringUtil.object2StringNotNull(returnMe.getEmail()));
		editor.putLong("touXian",
				returnMe.getTouXian() == null ? 0l : returnMe.getTouXian());
		editor.putLong("lastlababaTime",
				returnMe.getTickLastBaba() == null ? 0l : returnMe
						.getTickLastBaba());
		editor.putLong("continuousLababaDays",
				returnMe.getDaynumBaba() == null ? 0l : returnMe
						.getDaynumBaba());
		editor.putLong("continuousLoginDays",
				returnMe.getDaynumLogin() == null ? 0l : returnMe
						.getDaynumLogin());
		editor.putString("useDescription",
				StringUtil.object2StringNotNull(returnMe.getUserDescription()));
		editor.putLong("dynamicNum",
				returnMe.getNumberIdol() == null ? 0l : returnMe
						.getNumberIdol());
		editor.putLong("fans",
				returnMe.getNumberFans() == null ? 0l : returnMe
						.getNumberFans());
		editor.putLong("NumberForumTopic",
				returnMe.getNumberForumTopic() == null ? 0l : returnMe
						.getNumberForumTopic());
		editor.putLong("NumberForumReply",
				returnMe.getNumberForumReply() == null ? 0l : returnMe
						.getNumberForumReply());
		editor.putLong("NumberFriends",
				returnMe.getNumberFriends() == null ? 0l : returnMe
						.getNumberFriends());
		editor.commit();
	}

	/**
	 * checkout the user info
	 */
	public void checkoutInfo(ReturnMe returnMe) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Resets the same keys save_Userinfo writes, except "bb_code", "mobile" and "customer_pk",
		// which keep their values.
		editor.putString("pk", "");
		editor.putString("userName", "");
		editor.putString("sex", "");
		editor.putString("TokenID", "");
		editor.putString("emei", "");
		editor.putString("email", "");
		editor.putLong("touXian", 0l);
		editor.putLong("lastlababaTime", 0l);
		editor.putLong("continuousLababaDays", 0l);
		editor.putLong("continuousLoginDays", 0l);
		editor.putString("useDescription", "");
		editor.putLong("dynamicNum", 0l);
		editor.putLong("fans", 0l);
		editor.putLong("NumberForumTopic", 0l);
		editor.putLong("NumberForumReply", 0l);
		editor.putLong("NumberFriends", 0l);
		editor.commit();
	}

	public List<ForumVO> getListFourm4() {
		List<ForumVO> forumVOList = new ArrayList<ForumVO>();
		ForumVO forumlistTwoVO = new ForumVO();
		forumlistTwoVO.setPk(sharedPreferences.getString("duanzi_pk", ""));
		forumlistTwoVO.setCustomerPK(sharedPreferences.getString(
				"duanzi_customerPK", ""));
		forumlistTwoVO.setNickName(sharedPreferences.getString(
				"duanzi_nickname", ""));
		forumlistTwoVO.setCustomerHeadPic(sharedPreferences.getString(
				"duanzi_customerHeadPic", ""));
		forumlistTwoVO.setContents(sharedPreferences.getString(
				"duanzi_contents", ""));
		forumlistTwoVO.setReplyCount(sharedPreferences.getInt(
				"duanzi_replyCount", 0));
		forumlistTwoVO.setRecommendFlag(sharedPreferences.getInt(
				"duanzi_recommendFlag", 0));
		forumlistTwoVO.setCreateTime(sharedPreferences.getLong(
				"duanzi_createTime", 0l));
		forumlistTwoVO.setDeleted(sharedPreferences.getInt("duanzi_deleted", 0));
		List<String> lstUrls = new ArrayList<String>();
		// Always returns exactly one entry, filled with "" and 0 when nothing was saved. Only one
		// file path is kept, and an empty path gives an empty list.
		if (!sharedPreferences.getString("duanzi_lstFilePath", "").equals("")) {
			lstUrls.add(sharedPreferences.getString("duanzi_lstFilePath", ""));
		}
		forumlistTwoVO.setLstFilePath(lstUrls);
		forumlistTwoVO.setPraiseNumber(sharedPreferences.getInt(
				"duanzi_praiseNumber", 0));
		forumlistTwoVO.setPraisedByMe(sharedPreferences.getInt(
				"duanzi_praiseByMe", 0));
		forumlistTwoVO.setBookmarkedByMe(sharedPreferences.getInt(
				"duanzi_bookmarkedByMe", 0));
		forumlistTwoVO.setReportedByMe(sharedPreferences.getInt(
				"duanzi_reprotedByMe", 0));
		forumlistTwoVO.setRelationToMe(sharedPreferences.getInt(
				"duanzi_relationToMe", 0));
		forumVOList.add(forumlistTwoVO);
		return forumVOList;
	}

	public void setListFourm4(ForumVO forumlistTwoVO) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("duanzi_pk",
				StringUtil.object2StringNotNull(forumlistTwoVO.getPk()));
		editor.putString(
				"duanzi_customerPK",
				StringUtil.object2StringNotNull(forumlistTwoVO.getCustomerPK()));
		editor.putString(
				"duanzi_nickname",
				StringUtil.object2StringNotNull(forumlistTwoVO.getNickName()));
		editor.putString(
				"duanzi_customerHeadPic",
				StringUtil.object2StringNotNull(forumlistTwoVO
						.getCustomerHeadPic()));
		editor.putString(
				"duanzi_contents",
				StringUtil.object2StringNotNull(forumlistTwoVO.getContents()));
		editor.putInt("duanzi_replyCount",
				forumlistTwoVO.getReplyCount() == null ? 0 : forumlistTwoVO
						.getReplyCount());
		editor.putInt(
				"duanzi_recommendFlag",
				forumlistTwoVO.getRecommendFlag() == null ? 0 : forumlistTwoVO
						.getRecommendFlag());
		editor.putLong("duanzi_createTime",
				forumlistTwoVO.getCreateTime() == null ? 0l : forumlistTwoVO
						.getCreateTime());
		editor.putInt("duanzi_deleted",
				forumlistTwoVO.getDeleted() == null ? 0
						: forumlistTwoVO.getDeleted());
		// Only the first file path is stored. The key names, including "duanzi_reprotedByMe", must
		// match getListFourm4 exactly.
		if (forumlistTwoVO.getLstFilePath() != null
				&& !StringUtil.isListEmpty(forumlistTwoVO.getLstFilePath())) {
			editor.putString("duanzi_lstFilePath", forumlistTwoVO
					.getLstFilePath().get(0));
		} else {
			editor.putString("duanzi_lstFilePath", "");
		}
		editor.putInt(
				"duanzi_praiseNumber",
				forumlistTwoVO.getPraiseNumber() == null ? 0 : forumlistTwoVO
						.getPraiseNumber());
		editor.putInt(
				"duanzi_praiseByMe",
				forumlistTwoVO.getPraisedByMe() == null ? 0 : forumlistTwoVO
						.getPraisedByMe());
		editor.putInt(
				"duanzi_bookmarkedByMe",
				forumlistTwoVO.getBookmarkedByMe() == null ? 0 : forumlistTwoVO
						.getBookmarkedByMe());
		editor.putInt(
				"duanzi_reprotedByMe",
				forumlistTwoVO.getReportedByMe() == null ? 0 : forumlistTwoVO
						.getReportedByMe());
		editor.putInt("duanzi_relationToMe",
				forumlistTwoVO.getRelationToMe() == null ? 0 : forumlistTwoVO
						.getRelationToMe());
		editor.commit();

	}

	/**
	 * 按返回键退出<br/>
	 * 如果当前有dialog 直接dialog Dismiss。<br/>
	 * 活动退出操作
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys other than Back get the default handling of super (volume and the like). For Back,
		// true means the press was consumed (progress dialog closed, or exit tip shown); false
		// skips the base Activity back handling.
		boolean contentChanged = true;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (progressDialog != null && progressDialog.isShowing()) {
				dismissProgressDialog();
			} else {
				if (isSameLast()) {
					long secondTimes = System.currentTimeMillis();
					// fristTime starts at 0, so the first Back press always shows the tip. A
					// second press within 2000 ms exits; at 1500 ms after the first it exits, at
					// 2500 ms it shows the tip again and restarts the window.
					if (secondTimes - fristTime > 2000) {
						showTipInfo(R.string.exist_app_tip);
						fristTime = secondTimes;
						return contentChanged;
					} else {
						BaBaApplication.getInstance().exit();
					}
				} else {
					// Reached when no visit is recorded for today, including when there is no user
					// or no tick. Confirming reports today's visit before exiting, "false" exits
					// without reporting, and cancel only closes the dialog.
					final MyConfirmDialog dialog = new MyConfirmDialog(
							BaseActivity.this);
					dialog.show();
					dialog.setClicklistener(new MyConfirmDialog.ClickListenerInterface() {

						@Override
						public void doFalse() {
							BaBaApplication.getInstance().exit();
							dialog.dismiss();
						}

						@Override
						public void doConfirm() {
							updateCustomerLaba(true);
							dialog.dismiss();
						}

						@Override
						public void doCancel() {
							dialog.dismiss();
						}
					});
				}
				contentChanged = false;
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return contentChanged;
	}

	protected void back(final Class<?> clazz, boolean isBack) {
		img_back = (ImageView) findViewById(R.id.img_back);
		if (img_back != null) {
			// When isBack is false the button is hidden but keeps its listener.
			if (!isBack)
				img_back.setVisibility(View.INVISIBLE);
			img_back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doBack(clazz);
				}
			});
		}
	}

	/**
	 * Starts a new instance of clazz rather than returning to an existing one.
	 */
	protected void doBack(Class<?> clazz) {
		startActivity(new Intent(BaseActivity.this, clazz));
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		// putToQueue runs before every start made through this two-argument overload.
		putToQueue();
		super.startActivityForResult(intent, requestCode);
	}

	/**
	 * hook called before an activity is started for a result
	 */
	public void putToQueue() {
	}

	private Handler exitHandler;

	public void updateCustomerLaba(final boolean isDone) {
		if (isConnected()) {
			// Created on the calling thread, which must have a Looper; the worker thread only
			// sends a Message and all UI and database work runs here. The field is assigned before
			// the thread starts.
			exitHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// msg.obj is ERROR when the call threw, NOTSUCCESS when it returned false, and
					// "" on success. Failures show a tip and exit 2 s later; success exits at
					// once.
					if (StringUtil.equalsIgnoreCase(msg.obj, ERROR)) {
						showTipInfo(R.string.error_server_connect_close);
						closeAppLater();
					} else if (StringUtil.equalsIgnoreCase(msg.obj, NOTSUCCESS)) {
						showTipInfo(R.string.error_laba_updatefail_close);
						closeAppLater();
					} else {
						// Only a reported visit touches local state: the time, today's default
						// answers, then today's history row. These run before exit() and are not
						// run at all when isDone is false.
						if (isDone) {
							putLongPreferences("lastlababaTime", DateUtils
									.getNow().getTimeInMillis());
							addQuestion(DateUtils.getTodayDate(),
									getCustomerPK());
							LabaHistory labaHistory = LababaDBHelper
									.getInstance(BaseActivity.this)
									.readTodayHistory(
											DateUtils.getYear(),
											DateUtils.getMonth(),
											DateUtils.getDay(),
											BaBaApplication.getInstance()
													.getReturnMe().getPK());
							// A non-null history time means today's row exists, so it is updated
							// with "是" and its blood value kept; otherwise a new row is written
							// with "是" and "否".
							if (labaHistory.getHistory_time() != null) {
								LababaDBHelper.getInstance(BaseActivity.this)
										.modifyHistory(
												DateUtils.getYear(),
												DateUtils.getMonth(),
												DateUtils.getDay(),
												"是",
												labaHistory.getHistory_blood(),
												BaBaApplication.getInstance()
														.getReturnMe().getPK());
							} else {
								LababaDBHelper
										.getInstance(BaseActivity.this)
										.insertHistory(
												DateUtils.getYear(),
												DateUtils.getMonth(),
												DateUtils.getDay(),
												"是",
												"否",
												BaBaApplication.getInstance()
														.getReturnMe().getPK());

							}
						}
						BaBaApplication.getInstance().exit();
					}
				}
			};
			new Thread() {
				@Override
				public void run() {
					Message msg = new Message();
					try {
						String customerPK = getCustomerPK();
						boolean isSuccess = JsonParseUtil.getInstance()
								.updateCustomerLaBa(BaseActivity.this,
										customerPK,
										telephonyManager.getLine1Number(),
										telephonyManager.getDeviceId(),
										isDone, "");
						if (isSuccess) {
							msg.obj = "";
						} else {
							msg.obj = NOTSUCCESS;
						}

					} catch (Exception e) {
						msg.obj = ERROR;
					}
					exitHandler.sendMessage(msg);

				}
			}.start();
		} else {
			showTipInfo(R.string.error_network_close);
			closeAppLater();
		}
	}

	private void closeAppLater() {
		// The 2000 ms delay keeps the tip shown just before on screen until exit.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				BaBaApplication.getInstance().exit();
			}
		}, 2000);
	}

	public Uri getImageUri() {
		// Fixed path "lababa/myhead.jpg" under external storage. The directory is not created
		// here.
		return Uri.fromFile(new File(Environment
				.getExternalStorageDirectory() + "/lababa/", "myhead.jpg"));
	}

	public String getCustomerPK() {
		// Prefers the in-memory user's PK and writes it to "customer_pk" on every call, so the
		// stored value follows the last known user. It falls back to the stored value, or "" when
		// none is stored.
		String customerPK = sharedPreferences.getString("customer_pk", "");
		if (BaBaApplication.getInstance() != null) {
			ReturnMe me = BaBaApplication.getInstance().getReturnMe();
			if (me != null) {
				customerPK = me.getPK();
				putStringPreferences("customer_pk", me.getPK());
			}
		}
		return customerPK;
	}

	public String getNickName() {
		String nickname = "";
		if (BaBaApplication.getInstance() != null) {
			ReturnMe me = BaBaApplication.getInstance().getReturnMe();
			if (me != null) {
				nickname = me.getNickname();
			}
		}
		return nickname;
	}

	/**
	 * judge is same day
	 * 
	 * @return
	 */
	public boolean isSameLast() {
		boolean isSame = false;
		Long lastbabaTime = getLastbabaTime();
		if (lastbabaTime != null) {
			// True only when a tick is known and its "yyyy-M-d" text equals getCurrentTimes()
			// ignoring case. A null tick gives false.
			if (StringUtil.equalsIgnoreCase(DateUtils.FormatDateTime(
					lastbabaTime, "yyyy-M-d"), DateUtils.getCurrentTimes())) {
				isSame = true;
			}
		}
		return isSame;
	}

	public boolean isSameDay() {

		boolean isSame = false;
		// Both reads default to the current time. If both keys are missing the result is true; if
		// one is missing, the stored time is compared with now.
		Long lastloginTime = sharedPreferences.getLong("startTimeTwo", DateUtils.getNow().getTimeInMillis());
		Long lastLoginTime = sharedPreferences.getLong("startTime", DateUtils.getNow().getTimeInMillis());
		if (lastloginTime != null) {
			if (StringUtil.equalsIgnoreCase(
					DateUtils.FormatDateTime(lastloginTime, "yyyy-M-d"),
					DateUtils.FormatDateTime(lastLoginTime, "yyyy-M-d"))) {
				isSame = true;
			}
		}
		return isSame;
	
	}

	public Long getLastbabaTime() {
		Long lastbabaTime = null;
		if (BaBaApplication.getInstance() != null) {
			ReturnMe me = BaBaApplication.getInstance().getReturnMe();
			if (me != null) {
				lastbabaTime = me.getTickLastBaba();
			}
		}
		return lastbabaTime;
	}

	public String getUserDescriptions() {
		// Falls back to the tip string when there is no user or the description is empty.
		String useDescriptions = getString(R.string.home_la_tips);
		if (BaBaApplication.getInstance() != null) {
			ReturnMe me = BaBaApplication.getInstance().getReturnMe();
			if (me != null && StringUtil.isNotEmpty(me.getUserDescription())) {
				useDescriptions = me.getUserDescription();
			}
		}
		return useDescriptions;
	}

	/**
	 * putLongPreferences
	 * 
	 * @param KEY
	 * @param VALUE
	 * 
	 *            setting
	 */
	public void putLongPreferences(String KEY, Long VALUE) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// VALUE must not be null; it is unboxed here.
		editor.putLong(KEY, VALUE);
		editor.commit();
	}

	/**
	 * getLongPreferences
	 * 
	 * @param KEY
	 * 
	 *            setting
	 */
	public Long getLongPreferences(String KEY) {
		return sharedPreferences.getLong(KEY, 0);
	}

	public void putStringPreferences(String KEY, String VALUE) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(KEY, VALUE);
		editor.commit();
	}

	public String getStringPreferences(String KEY) {
		return sharedPreferences.getString(KEY, "");
	}

	public void putBooleanPreferences(String KEY, boolean VALUE) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(KEY, VALUE);
		editor.commit();
	}

	public boolean getBooleanPreferences(String KEY) {
		// "firesLaunch" and "fireschangeimage" default to true; every other key defaults to false.
		// KEY must not be null.
		if (KEY.equals("firesLaunch")) {
			return sharedPreferences.getBoolean(KEY, true);
		}else if(KEY.equals("fireschangeimage")){
			return sharedPreferences.getBoolean(KEY, true);
		}else {
			return sharedPreferences.getBoolean(KEY, false);
		}
		
	}

	public void putIntPreferences(String KEY, int VALUE) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(KEY, VALUE);
		editor.commit();
	}

	public int getIntPreferences(String KEY) {
		return sharedPreferences.getInt(KEY, 0);
	}

	/**
	 * putReminderTime
	 */
	public void putReminderTime() {

		// Seeds "07:00" only when no reminder time is stored or the stored one is empty; an
		// existing value is kept.
		if (StringUtil.isEmpty(sharedPreferences.getString("remindtime", ""))) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("remindtime", "07:00");
			editor.commit();
		}
	}

	public Integer getContinuousDays() {
		// 0 when no user is loaded.
		Integer continuousDays = 0;
		if (BaBaApplication.getInstance() != null) {
			ReturnMe me = BaBaApplication.getInstance().getReturnMe();
			if (me != null) {
				continuousDays = NumberUtils.toInteger(me.getDaynumBaba());
			}
		}
		return continuousDays;
	}

	public void checkInfo(final String findType, final String nickname,
			final String mobile, final String email,
			final boolean isMobile) {
		if (isConnected()) {
			showProgressDialog();
			final Handler checkHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (StringUtil.equalsIgnoreCase(msg.obj, ERROR)) {
						showNetServerError();
					} else if (StringUtil.equalsIgnoreCase(msg.obj, NOTSUCCESS)) {
						// NOTSUCCESS shows a message only for findType "MOBILE" or "EMAIL". Any
						// other type shows nothing, though the progress dialog is still closed
						// below.
						if (StringUtil.equalsIgnoreCase(
								StringUtil.object2StringNotNull(findType),
								"MOBILE")) {
							AndroidUtils.showLongToaster(BaseActivity.this,
									R.string.error_my_nickname_mobile);
						} else if (StringUtil.equalsIgnoreCase(
								StringUtil.object2StringNotNull(findType),
								"EMAIL")) {
							AndroidUtils.showLongToaster(BaseActivity.this,
									R.string.error_my_nickname_email);
						}
					} else {
						checkInfoAction(StringUtil
								.object2StringNotNull(msg.obj) + "");
					}
					dismissProgressDialog();
				}
			};

			new Thread() {
				@Override
				public void run() {
					Message msg = new Message();
					try {
						String code = JsonParseUtil.getInstance()
								.checkCustomerInfoforFndPwd(BaseActivity.this,
										nickname, mobile, email,
										isMobile);
						// An empty code becomes NOTSUCCESS. Any other code goes to
						// checkInfoAction, unless it equals "error" or "no_success" ignoring case.
						if (StringUtil.isEmpty(code)) {
							msg.obj = NOTSUCCESS;
						} else {
							msg.obj = code;
						}
					} catch (Exception e) {
						msg.obj = ERROR;
					}
					checkHandler.sendMessage(msg);
				}
			}.start();
		} else {
			showNetWorkError();
		}
	}

	protected void checkInfoAction(String validateCode) {

	}

	/**
	 * 向邮箱发送验证码（绑定时发往新邮箱，解除绑定时发往当前邮箱），保存时由服务器校验
	 */
	protected void getEmailIdentifyCode(final String customerPK, final String email) {
		if (isConnected()) {
			final Handler identifyHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (!(msg.obj instanceof ReturnBoolean)) {
						showNetServerError();
					} else if (!((ReturnBoolean) msg.obj).getIsOK()) {
						AndroidUtils.showToaster(BaseActivity.this, ((ReturnBoolean) msg.obj).getErrorMessage());
					}
				}
			};

			new Thread() {
				@Override
				public void run() {
					Message msg = new Message();
					try {
						msg.obj = JsonParseUtil.getInstance().getEmailIdentifyCode(BaseActivity.this, customerPK, email);
					} catch (Exception e) {
						msg.obj = ERROR;
					}
					identifyHandler.sendMessage(msg);
				}
			}.start();
		} else {
			showNetWorkError();
		}
	}

	protected void constructOptions(int defaultImg) {
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultImg)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.showImageForEmptyUri(defaultImg).showImageOnFail(defaultImg)
				.cacheInMemory(true).cacheOnDisk(true)
				.displayer(new FadeInBitmapDisplayer(100)).build();
	}

	@Override
	public void onBackPressed() {
		AnimateFirstDisplayListener.displayedImages.clear();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		finish();
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the in-memory user across activity recreation. A null user is restored as nothing.
		outState.putParcelable("return_me", BaBaApplication.getInstance()
				.getReturnMe());
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		ReturnMe returnMe = savedInstanceState.getParcelable("return_me");
		// A missing saved user leaves the application's current user untouched.
		if (returnMe != null) {
			BaBaApplication.getInstance().setReturnMe(returnMe);
		}
	}

	// stores today's default answers locally, then uploads them
	public void addQuestion(String date, String customerPK) {
		// Six answers in a fixed order: the first is "是", the rest are "无数据". They are stored
		// locally first, then uploaded.
		List<DailyQuestionVO> vos = new ArrayList<DailyQuestionVO>();
		DailyQuestionVO vo = new DailyQuestionVO();
		vo.setQ(getString(R.string.today_question_one));
		vo.setA("是");
		vo.setDate(date);
		vo.setCustomerPK(customerPK);
		vos.add(vo);

		DailyQuestionVO vo1 = new DailyQuestionVO();
		vo1.setQ(getString(R.string.today_question_two));
		vo1.setA("无数据");
		vo1.setDate(date);
		vo1.setCustomerPK(customerPK);
		vos.add(vo1);

		DailyQuestionVO vo2 = new DailyQuestionVO();
		vo2.setQ(getString(R.string.today_question_three));
		vo2.setA("无数据");
		vo2.setDate(date);
		vo2.setCustomerPK(customerPK);
		vos.add(vo2);

		DailyQuestionVO vo3 = new DailyQuestionVO();
		vo3.setQ(getString(R.string.today_question_four));
		vo3.setA("无数据");
		vo3.setDate(date);
		vo3.setCustomerPK(customerPK);
		vos.add(vo3);

		DailyQuestionVO vo4 = new DailyQuestionVO();
		vo4.setQ(getString(R.string.today_question_five));
		vo4.setA("无数据");
		vo4.setDate(date);
		vo4.setCustomerPK(customerPK);
		vos.add(vo4);

		DailyQuestionVO vo5 = new DailyQuestionVO();
		vo5.setQ(getString(R.string.today_question_six));
		vo5.setA("无数据");
		vo5.setDate(date);
		vo5.setCustomerPK(customerPK);
		vos.add(vo5);
		int insert = LababaDBHelper.getInstance(BaseActivity.this)
				.insertQuestion(vos);
		Log.d("asd", "BaseActivity:insert = " + insert);
		homeUpLababaQuestion(vos);
	}

	private int upNum = 0;

	private void homeUpLababaQuestion(final List<DailyQuestionVO> vos) {
		questionHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (StringUtil.equalsIgnoreCase(msg.obj, ERROR)) {
					showNetServerError();
				} else {
					// upNum is the count returned by the upload. 0 shows the failure toast, 6
					// matches the six answers built in addQuestion and clears the preference keyed
					// by the user's BBCODE, and 1 to 5 show nothing.
					if (upNum == 0) {
						AndroidUtils.showToaster(BaseActivity.this, "上传问题失败");
					} else if (upNum == 6) {
						AndroidUtils.showToaster(BaseActivity.this, "上传问题成功");
						putStringPreferences(BaBaApplication.getInstance()
								.getReturnMe().getBBCODE(), "");
					}
				}
			};
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// upNum is written on the worker thread before the message is sent, so the
					// handler sees the new count. On an exception it keeps its earlier value.
					upNum = JsonParseUtil.getInstance().upLababaQuestion(
							BaseActivity.this, vos);
					msg.obj = "";

				} catch (Exception e) {
					msg.obj = ERROR;
					e.printStackTrace();
				}
				questionHandler.sendMessage(msg);
			};
		}.start();
	}

	/*
	 * 点击EditText以外区域，隐藏键盘
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only ACTION_DOWN can hide the keyboard. The normal dispatch still runs afterwards, so
		// the touched view gets the event as well.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		// 必不可少，否则所有的组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	public boolean isShouldHideInput(View v, MotionEvent event) {
		// A null focus or a focused view that is not an EditText never hides the keyboard.
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			// 获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			// Bounds are in window coordinates and the comparisons are strict, so a touch on the
			// edge counts as outside. For an EditText at left 20, top 100, sized 200×50, a touch
			// stays inside only when 20<x<220 and 100<y<150.
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

}
