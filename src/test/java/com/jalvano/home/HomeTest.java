/*
 * Covers HomeActivity from end to end. That includes how the app logs in, what the home page shows
 * and where its taps lead, praise, the expert question, the daily notice and prompts, the version
 * check, the tab bar, exiting with the back key and restarting after a crash. Tests prepare state
 * through JsonParseUtil, the default SharedPreferences and LababaDBHelper, then build Home and
 * wait for its content. Paths that end the process are observed by installing a SecurityManager
 * that turns System.exit into an Exit exception, which exits() reports as true. workersDone always
 * removes that manager again.
 */
package com.jalvano.home;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvano.AppTestBase;
import com.jalvano.activity.HomeActivity;
import com.jalvano.activity.R;
import com.jalvano.activity.eat.EatHomeActivity;
import com.jalvano.activity.eat.ProductDetailActivity;
import com.jalvano.activity.laba.LaHomeActivity;
import com.jalvano.activity.me.MeMainActivity;
import com.jalvano.activity.navi.NaviActivity;
import com.jalvano.activity.navi.RegisterActivity;
import com.jalvano.activity.peng.MessageDetailActivity;
import com.jalvano.activity.peng.PengBarHeartCommentActivity;
import com.jalvano.activity.peng.PengBarHomeActivity;
import com.jalvano.application.BaBaApplication;
import com.jalvano.db.LababaDBHelper;
import com.jalvano.home.lunzhuan.AdBannerView;
import com.jalvano.model.ForumVO;
import com.jalvano.model.LabaHistory;
import com.jalvano.model.ReturnMe;
import com.jalvano.utils.DateUtils;
import com.jalvano.utils.JsonParseUtil;
import com.jalvano.utils.widget.MyConfirmDialog;
import com.jalvano.utils.widget.MyConfirmDialogRegister;
import com.jalvano.utils.widget.MyConfirmLababaDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.security.Permission;
import java.time.Duration;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 3 to 11: Home's login, content, taps, praise, expert question, notice, prompts, update, tabs. */
public class HomeTest extends AppTestBase {
	/**
	 * Milliseconds in a day, 86,400,000. The long literal keeps sums such as now − 3 × DAY − 60000
	 * in long arithmetic.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;
	private final JsonParseUtil jpu = JsonParseUtil.getInstance();

	@Before
	public void launchedToday() {
		// as WelcomeActivity leaves it on every launch
		prefs().edit().putLong("startTime", System.currentTimeMillis()).commit();
	}

	/**
	 * The finally block removes the exit trap even when the parent's check throws, so a trapped
	 * exit never reaches the next test.
	 */
	@Override
	public void workersDone() throws Exception {
		try {
			super.workersDone();
		} finally {
			System.setSecurityManager(null);
		}
	}

	/** BaBaApplication.exit() ends in System.exit, trapped here. */
	private static class Exit extends SecurityException {
	}

	/**
	 * Every other permission check is allowed, so only exit is intercepted. System.exit then
	 * throws Exit up through whatever code called it.
	 */
	private static void trapExit() {
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new Exit();
			}
		});
	}

	private interface Step {
		void run() throws Exception;
	}

	/**
	 * Returns true only when Exit escapes the step. Any other exception still propagates and fails
	 * the test.
	 */
	private static boolean exits(Step step) throws Exception {
		try {
			step.run();
			return false;
		} catch (Exit e) {
			return true;
		}
	}

	private static boolean back(Activity a) {
		// Sends only the key-down of back, which is where Home's back handling is expected to act.
		// The result tells whether the key was consumed.
		return a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app());
	}

	private static ReturnMe me() {
		return BaBaApplication.getInstance().getReturnMe();
	}

	/** Home created and its content shown. */
	private static HomeActivity home() throws Exception {
		HomeActivity h = Robolectric.buildActivity(HomeActivity.class).setup().get();
		waitFor(() -> text(h, R.id.lababa_notify).length() > 0);
		return h;
	}

	private static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	private static String nextClass(Activity a) {
		Intent i = next(a);
		// Returns null when nothing was started, so a test can assert that a tap opened no screen.
		return i == null ? null : i.getComponent().getClassName();
	}

	private static void offline() {
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	private static String[] ymd(long ms) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(ms);
		// Calendar months start at 0, hence the + 1. There is no zero padding, so March 5 gives
		// "3" and "5", matching the "yyyy-M-d" format used elsewhere.
		return new String[] {"" + c.get(Calendar.YEAR), "" + (c.get(Calendar.MONTH) + 1), "" + c.get(Calendar.DAY_OF_MONTH)};
	}

	@Test
	public void loginRegistersTheDeviceThenUsesBbCodeThenMobileAndPassword() throws Exception {
		// The first Home registers the device, stores the returned bb_code and stays unidentified.
		home();
		waitFor(() -> me() != null);
		String bbCode = prefs().getString("bb_code", "");
		assertFalse(bbCode.isEmpty());
		assertFalse(BaBaApplication.getInstance().getIsIdentified());
		// Clearing the current user makes the next Home log in again with the stored code, and it
		// must come back as the same customer.
		BaBaApplication.getInstance().setReturnMe(null);
		home();
		waitFor(() -> me() != null);
		assertEquals(bbCode, me().getBBCODE());
		// neither login wrote the code or the token to the device log
		String token = me().getTokenID();
		// Neither the bb code nor the token may appear in any message in the device log.
		assertTrue(ShadowLog.getLogs().stream().map(l -> String.valueOf(l.msg)).noneMatch(m -> m.contains(bbCode) || m.contains(token)));
		// the phone bound as RegisterActivity binds it
		jpu.getRegisterIdentifyCode(app(), bbCode, "13500000101");
		// Binds the phone with the verification code the backend last sent to that number. The
		// preferences then hold mobile and password, so the third Home logs in by phone, becomes
		// identified and stores the server's user name.
		jpu.registerLBBReal(app(), bbCode, "13500000101", backend.lastCode("13500000101"), "pw", "0", "登录");
		prefs().edit().putString("mobile", "13500000101").putString("password", "pw").commit();
		BaBaApplication.getInstance().setReturnMe(null);
		home();
		waitFor(() -> BaBaApplication.getInstance().getIsIdentified());
		assertEquals(bbCode, me().getBBCODE());
		assertEquals("登录", prefs().getString("userName", ""));
	}

	@Test
	public void contentComesFromTheBackendIsCachedForOfflineAndPullDownReloads() throws Exception {
		ReturnMe me = signIn("13500000102", "pw", "内容");
		jpu.forumTopicSubmit(app(), me.getBBCODE(), me.getTokenID(), "一个段子", "");
		HomeActivity h = home();
		ForumVO joke = jpu.getHomeVo(app(), me.getPK(), "", "", "true").getListForum4().get(0);
		assertEquals(3, ((AdBannerView) h.findViewById(R.id.page_banner_view)).getAdapter().getCount());
		assertEquals("益生菌冲剂", text(h, R.id.tv_buy_productintro));
		assertEquals("肠道调理七日套餐", text(h, R.id.tv_compain_productintro));
		// The joke text is shown with a three-space indent in front.
		assertEquals("   " + joke.getContents(), text(h, R.id.hot_heart_laugh_content));
		assertEquals("" + joke.getReplyCount(), text(h, R.id.tv_pengba_heart_reply));
		assertEquals("亲爱的粑友，您粑粑次数非常规律。", text(h, R.id.lababa_notify));

		jpu.forumReplySubmit(app(), me.getBBCODE(), me.getTokenID(), joke.getPk(), "说得好", "");
		View scroll = h.findViewById(R.id.overScrollView);
		// Scrolls to the top, then drags down 800 px, which pulls the page far enough to reload.
		// The reload must show the reply added just before.
		scroll.scrollTo(0, 0);
		long t = SystemClock.uptimeMillis();
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 900, 0));
		String replies = "" + (joke.getReplyCount() + 1);
		waitFor(() -> text(h, R.id.tv_pengba_heart_reply).equals(replies));

		// Offline, a fresh Home must show the cached content, including the reply count from the
		// reload.
		offline();
		HomeActivity cached = home();
		assertEquals(3, ((AdBannerView) cached.findViewById(R.id.page_banner_view)).getAdapter().getCount());
		assertEquals("益生菌冲剂", text(cached, R.id.tv_buy_productintro));
		assertEquals("   " + joke.getContents(), text(cached, R.id.hot_heart_laugh_content));
		assertEquals(replies, text(cached, R.id.tv_pengba_heart_reply));
	}

	@Test
	public void tapsOpenThePostsProductsAndLabaTabs() throws Exception {
		ReturnMe me = signIn("13500000103", "pw", "点击");
		jpu.forumTopicSubmit(app(), me.getBBCODE(), me.getTokenID(), "段子", "");
		HomeActivity h = home();
		AdBannerView banner = (AdBannerView) h.findViewById(R.id.page_banner_view);
		ViewGroup page = (ViewGroup) banner.getChildAt(0);
		page.performClick();
		waitFor(() -> shadowOf(h).peekNextStartedActivity() != null);
		Intent post = next(h);
		assertEquals(PengBarHeartCommentActivity.class.getName(), post.getComponent().getClassName());
		// The post opened from a banner page carries that page's title text, followed by a
		// newline, at the start of its contents.
		assertTrue(post.getStringExtra("contents").startsWith(((TextView) page.getChildAt(1)).getText() + "\n"));
		h.findViewById(R.id.hot_heart_laugh).performClick();
		// The joke tap passes the contents without the display indent, hence the trim.
		assertEquals(text(h, R.id.hot_heart_laugh_content).trim(), next(h).getStringExtra("contents"));

		// Both the picture and the text of the buy item open the same product key.
		for (int id : new int[] {R.id.tv_buy_productpic, R.id.tv_buy_productintro}) {
			h.findViewById(id).performClick();
			assertEquals("5f1c0e2a8b7d4c6e9a3b1d2c4e6f0a03", next(h).getExtras().getString("pk"));
		}
		for (int id : new int[] {R.id.tv_compain_productpic, R.id.tv_compain_productintro}) {
			h.findViewById(id).performClick();
			Intent i = next(h);
			assertEquals(ProductDetailActivity.class.getName(), i.getComponent().getClassName());
			assertEquals("5f1c0e2a8b7d4c6e9a3b1d2c4e6f0a01", i.getExtras().getString("pk"));
		}
		h.findViewById(R.id.data_today).performClick();
		Intent today = next(h);
		assertEquals(LaHomeActivity.class.getName(), today.getComponent().getClassName());
		// The today link starts LaHomeActivity without an "index" extra. History and report pass
		// "2" and "3".
		assertNull(today.getStringExtra("index"));
		h.findViewById(R.id.data_history).performClick();
		assertEquals("2", next(h).getStringExtra("index"));
		h.findViewById(R.id.data_report).performClick();
		assertEquals("3", next(h).getStringExtra("index"));
	}

	@Test
	public void praiseTheJokePostOnce() throws Exception {
		ReturnMe me = signIn("13500000104", "pw", "点赞");
		jpu.forumTopicSubmit(app(), me.getBBCODE(), me.getTokenID(), "好笑", "");
		HomeActivity h = home();
		String joke = text(h, R.id.hot_heart_laugh_content).trim();
		int praise = Integer.parseInt(text(h, R.id.tv_pengba_heart_dozan));
		h.findViewById(R.id.ll_praise_number).performClick();
		// The count rises on screen at once, before the server's success toast arrives.
		assertEquals("" + (praise + 1), text(h, R.id.tv_pengba_heart_dozan));
		waitFor(() -> app().getString(R.string.dozan_cg).equals(ShadowToast.getTextOfLatestToast()));
		// Finds the post on the server by its contents and checks the praise was stored once and
		// marked as this user's.
		ForumVO post = jpu.getForumsList(app(), me.getPK(), "", "0", false, "", joke).get(0);
		assertEquals(praise + 1, (int) post.getPraiseNumber());
		assertEquals(1, (int) post.getPraisedByMe());
		// A second tap is refused with "已点赞" and leaves the count unchanged.
		h.findViewById(R.id.ll_praise_number).performClick();
		assertEquals("已点赞", ShadowToast.getTextOfLatestToast());
		assertEquals("" + (praise + 1), text(h, R.id.tv_pengba_heart_dozan));
	}

	@Test
	public void askTheExpertSavesQuestionAndReplyInOneConversation() throws Exception {
		// No signIn yet, so the user is unidentified and asking shows the register prompt.
		HomeActivity h = home();
		waitFor(() -> me() != null);
		// unidentified: the register prompt, which opens RegisterActivity and closes
		h.findViewById(R.id.iv_ask_btn).performClick();
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt instanceof MyConfirmDialogRegister);
		prompt.findViewById(R.id.dialog_yes).performClick();
		assertEquals(RegisterActivity.class.getName(), nextClass(h));
		assertFalse(prompt.isShowing());

		ReturnMe me = signIn("13500000105", "pw", "提问");
		EditText question = (EditText) h.findViewById(R.id.et_ask_questions);
		h.findViewById(R.id.iv_ask_btn).performClick();
		// An empty question is refused with a toast before anything is sent.
		assertEquals(app().getString(R.string.error_jiankang_content_required), ShadowToast.getTextOfLatestToast());
		for (String q : new String[] {"便秘怎么办", "还要注意什么"}) {
			question.setText(q);
			h.findViewById(R.id.iv_ask_btn).performClick();
			// Each question clears the input box and opens the conversation with the expert. Both
			// questions must land in the same root conversation.
			assertEquals("", question.getText().toString());
			waitFor(() -> shadowOf(h).peekNextStartedActivity() != null);
			Intent talk = next(h);
			assertEquals(MessageDetailActivity.class.getName(), talk.getComponent().getClassName());
			assertEquals(BaBaApplication.getExpertPk(), talk.getStringExtra("friendPk"));
			String root = jpu.getcustomerrootpk(app(), me.getPK(), BaBaApplication.getExpertPk());
			assertEquals(root, talk.getStringExtra("rootPk"));
		}
		String root = jpu.getcustomerrootpk(app(), me.getPK(), BaBaApplication.getExpertPk());
		// Two questions, each with a reply, make four messages in that one conversation.
		assertEquals(4, jpu.getViewMessageListByPK(app(), root).size());
	}

	/** The user logs in on NaviActivity, which stores the last baba the backend holds. */
	private ReturnMe loginWithLastBaba(String mobile, long lastBaba) throws Exception {
		// The user name ends with the last two digits of the 11-digit number, for example "06".
		ReturnMe me = signIn(mobile, "pw", "通知" + mobile.substring(9));
		// Stores the last baba on the server. Logging in through NaviActivity then brings it to
		// the device, and the wait ends when Navi moves on to the next screen.
		jpu.updateCustomerLaBa(app(), me.getPK(), mobile, "", true, DateUtils.getSpecialDate(lastBaba));
		NaviActivity navi = Robolectric.buildActivity(NaviActivity.class).setup().get();
		navi.findViewById(R.id.iv_nav_login).performClick();
		waitFor(() -> shadowOf(navi).peekNextStartedActivity() != null);
		return me;
	}

	@Test
	public void noticeTellsTheDaysSinceTheLastBabaAndSevenDaysOfBlood() throws Exception {
		// The last baba was three days and one minute ago, past the three-day mark, so the notice
		// shows the three-day tip.
		ReturnMe me = loginWithLastBaba("13500000106", System.currentTimeMillis() - 3 * DAY - 60000);
		assertEquals(app().getString(R.string.day_three_tip), text(home(), R.id.lababa_notify));
		// a baba recorded today on the Laba screen
		LaHomeActivity laba = Robolectric.buildActivity(LaHomeActivity.class).setup().get();
		// A baba recorded today through the Laba screen must return the notice to the regular
		// message.
		laba.findViewById(R.id.lababa_true).performClick();
		laba.findViewById(R.id.laba_submit).performClick();
		waitFor(() -> me().getTickLastBaba() > System.currentTimeMillis() - DAY);
		assertEquals("亲爱的粑友，您粑粑次数非常规律。", text(home(), R.id.lababa_notify));
		// blood on each of the last seven days
		for (int i = 1; i < 7; i++) {
			String[] d = ymd(System.currentTimeMillis() - i * DAY);
			LababaDBHelper.getInstance(app()).insertHistory(d[0], d[1], d[2], "是", "是", me.getPK());
		}
		String[] d = ymd(System.currentTimeMillis());
		LababaDBHelper.getInstance(app()).modifyHistory(d[0], d[1], d[2], "是", "是", me.getPK());
		TextView notice = (TextView) home().findViewById(R.id.lababa_notify);
		assertTrue(notice.getText().toString().contains("连续7天便血"));
		assertEquals(Color.RED, notice.getCurrentTextColor());
	}

	@Test
	public void missedBabaPromptOnTodaysFirstHomeRecordsYesterday() throws Exception {
		ReturnMe me = signIn("13500000107", "pw", "昨天");
		jpu.updateCustomerLaBa(app(), me.getPK(), "", "", true,
				DateUtils.getSpecialDate(System.currentTimeMillis() - 3 * DAY));
		// A startTimeTwo of a day ago makes this Home the first of today. Combined with a last
		// baba three days ago, it brings up the missed-baba prompt.
		prefs().edit().putLong("startTimeTwo", System.currentTimeMillis() - DAY).commit();
		HomeActivity h = home();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof MyConfirmLababaDialog);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yes).performClick();
		// the question upload answers in parallel with its own toast, which may come last
		waitFor(() -> ShadowToast.showedToast(app().getString(R.string.laba_updatesuccess_close)));
		String[] y = ymd(System.currentTimeMillis() - DAY);
		// Answering yes records yesterday, both on the server and in the local history.
		assertEquals(y[0] + "-" + y[1] + "-" + y[2],
				DateUtils.FormatDateTime(jpu.phoneLogin(app(), "13500000107", "pw").getTickLastBaba(), "yyyy-M-d"));
		LabaHistory yesterday = LababaDBHelper.getInstance(app()).readTodayHistory(y[0], y[1], y[2], me.getPK());
		assertEquals("是", yesterday.getHistory_shut());
		assertEquals(6, LababaDBHelper.getInstance(app()).queryQuestion(y[0] + "-" + y[1] + "-" + y[2], me.getPK()).size());
		// The commas on both sides make only a whole history entry match, not one that merely
		// starts with the same digits.
		waitFor(() -> ("," + jpu.getBaBaHistory(app(), me.getPK()).get("history") + ",")
				.contains("," + y[0] + "-" + y[1] + "-" + y[2] + ","));
	}

	@Test
	public void dailyVersionCheckOffersTheUpdateAndRefusesAnUnsignedFile() throws Exception {
		// The server offers a newer version. A startTimeTwo of a day ago makes this Home run the
		// daily check.
		backend.setAppVersion("2.0.1");
		prefs().edit().putLong("startTimeTwo", System.currentTimeMillis() - DAY).commit();
		HomeActivity h = home();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("已检测最新版本，是否更新？", shadowOf(offer).getMessage().toString());
		// Accepting replaces the offer with a download progress dialog. That dialog closes after
		// some progress, but no file is left behind and nothing is started.
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != offer);
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		waitFor(() -> !progress.isShowing());
		assertTrue(((ProgressBar) progress.findViewById(android.R.id.progress)).getProgress() > 0);
		assertFalse(new File(Environment.getExternalStorageDirectory(), "jalvano.apk").exists());
		assertNull(next(h));

		// When the server's version is not newer, the check reports that the app is up to date.
		backend.setAppVersion("1.0");
		prefs().edit().putLong("startTimeTwo", System.currentTimeMillis() - DAY).commit();
		home();
		waitFor(() -> app().getString(R.string.app_version_newest).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void tabBarOpensTheTabScreensAndMarksTheCurrentOne() throws Exception {
		HomeActivity h = home();
		// On Home, the home icon shows its done image, marking the current tab.
		assertEquals(R.drawable.sn_home_done, shadowOf(((ImageView) h.findViewById(R.id.iv_btm_home)).getDrawable())
				.getCreatedFromResId());
		int[] ids = {R.id.iv_btm_laba, R.id.iv_btm_eat, R.id.iv_btm_pengba, R.id.iv_btm_me};
		Class<?>[] tabs = {LaHomeActivity.class, EatHomeActivity.class, PengBarHomeActivity.class, MeMainActivity.class};
		for (int i = 0; i < ids.length; i++) {
			h.findViewById(ids[i]).performClick();
			assertEquals(tabs[i].getName(), nextClass(h));
		}
		// The home icon on Home starts nothing.
		h.findViewById(R.id.iv_btm_home).performClick();
		assertNull(next(h));
		EatHomeActivity eat = Robolectric.buildActivity(EatHomeActivity.class).setup().get();
		assertEquals(R.drawable.sn_eat_done, shadowOf(((ImageView) eat.findViewById(R.id.iv_btm_eat)).getDrawable())
				.getCreatedFromResId());
		// From Eat, the home icon goes back to HomeActivity.
		eat.findViewById(R.id.iv_btm_home).performClick();
		assertEquals(HomeActivity.class.getName(), nextClass(eat));
		settle(300);
	}

	@Test
	public void backExitsOnTheSecondPressWhenTodayIsRecorded() throws Exception {
		ReturnMe me = signIn("13500000108", "pw", "退出");
		// Records a baba with an empty date, and the wait below expects the server to set it to
		// today.
		jpu.updateCustomerLaBa(app(), me.getPK(), "13500000108", "", true, "");
		HomeActivity h = home();
		waitFor(() -> DateUtils.getTodayDate().equals(DateUtils.FormatDateTime(me().getTickLastBaba(), "yyyy-M-d")));
		trapExit();
		// With today recorded, the first back only shows the exit tip, and the second back exits.
		assertFalse(exits(() -> back(h)));
		assertEquals(app().getString(R.string.exist_app_tip), ShadowToast.getTextOfLatestToast());
		assertTrue(exits(() -> back(h)));
	}

	@Test
	public void backAsksWhetherTodayIsRecordedAndReportsItBeforeExiting() throws Exception {
		ReturnMe me = signIn("13500000109", "pw", "没记");
		HomeActivity h = home();
		trapExit();
		back(h);
		// Back without a record for today asks whether there was one. Cancel closes the question
		// and keeps Home open.
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask instanceof MyConfirmDialog);
		ask.findViewById(R.id.dialog_cancle).performClick();
		assertFalse(ask.isShowing());
		assertFalse(h.isFinishing());
		back(h);
		// Answering no exits at once.
		assertTrue(exits(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_no).performClick()));
		back(h);
		// Answering yes reports today before exiting.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yes).performClick();
		// The condition never holds, so the wait ends only when the asynchronous exit throws Exit.
		assertTrue(exits(() -> waitFor(() -> false)));
		String today = DateUtils.getTodayDate();
		// After the report, today shows in the server's last baba, the lastlababaTime preference,
		// the local history and six stored answers. The server also has to return the six answers.
		assertEquals(today, DateUtils.FormatDateTime(jpu.phoneLogin(app(), "13500000109", "pw").getTickLastBaba(), "yyyy-M-d"));
		assertEquals(today, DateUtils.FormatDateTime(prefs().getLong("lastlababaTime", 0), "yyyy-M-d"));
		String[] d = ymd(System.currentTimeMillis());
		assertEquals("是", LababaDBHelper.getInstance(app()).readTodayHistory(d[0], d[1], d[2], me.getPK()).getHistory_shut());
		assertEquals(6, LababaDBHelper.getInstance(app()).queryQuestion(today, me.getPK()).size());
		waitFor(() -> jpu.downLababaQuestion(app(), me.getPK(), today, today).size() == 6);
	}

	@Test
	public void offlineBackReportFailsAndExitsTwoSecondsLater() throws Exception {
		signIn("13500000110", "pw", "离线");
		HomeActivity h = home();
		offline();
		trapExit();
		back(h);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yes).performClick();
		// Offline, the report fails with a network toast and the exit is scheduled on the main
		// looper.
		assertEquals(app().getString(R.string.error_network_close), ShadowToast.getTextOfLatestToast());
		// 1,900 ms of looper time is not yet enough to exit, but another 200 ms, 2,100 ms in all,
		// is.
		assertFalse(exits(() -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900))));
		assertTrue(exits(() -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))));
	}

	@Test
	public void volumeKeysAreLeftToTheSystem() throws Exception {
		HomeActivity h = home();
		// Home doesn't consume the volume key, so the system handles it.
		assertFalse(h.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
	}

	@Test
	public void aCrashClosesTheAppAndStartsHomeAgainASecondLater() throws Exception {
		home();
		trapExit();
		BaBaApplication crashed = (BaBaApplication) app();
		long now = System.currentTimeMillis();
		// The crash handler must exit the process.
		assertTrue(exits(() -> crashed.uncaughtException(Thread.currentThread(), new RuntimeException())));
		ScheduledAlarm restart = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		assertEquals(HomeActivity.class.getName(), shadowOf(restart.operation).getSavedIntent().getComponent().getClassName());
		// The restart alarm must fire one second after the crash. Its trigger time is bounded by
		// the crash start plus 1,000 and the current time plus 1,000.
		assertTrue(restart.triggerAtTime >= now + 1000 && restart.triggerAtTime <= System.currentTimeMillis() + 1000);
		assertEquals(HomeActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
	}
}
