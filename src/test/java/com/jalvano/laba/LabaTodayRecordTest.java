/*
 * Drives the laba home screen under Robolectric against a live backend: tests sign up a fresh user
 * when they need one, build LaHomeActivity with an optional "index" extra, tap views by id, and
 * check the pager, the tab indicator drawables, the local database rows, the shared preferences
 * and the toasts. A submit writes today's history and question rows locally at once and uploads
 * them in the background, so tests assert local state straight away and wait for the upload
 * toasts. Helpers idle the main looper after building or clicking, so work posted during those
 * steps has run before any assertion.
 */
package com.jalvano.laba;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jalvano.AppTestBase;
import com.jalvano.activity.R;
import com.jalvano.activity.laba.LaHomeActivity;
import com.jalvano.activity.laba.MyViewPager;
import com.jalvano.db.LababaDBHelper;
import com.jalvano.model.DailyQuestionVO;
import com.jalvano.model.LabaHistory;
import com.jalvano.model.ReturnMe;
import com.jalvano.utils.DateUtils;
import com.jalvano.utils.JsonParseUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The laba tab: its four tabs and today's record (questions, reminder, stopwatch). */
public class LabaTodayRecordTest extends AppTestBase {
	/**
	 * Shared by every test in the class and only ever incremented, never reset, so each signUp
	 * call gets a new phone number and nickname.
	 */
	private static int phones = 0;

	private static ReturnMe signUp() throws Exception {
		// Example: the first call signs in phone "13906010001" with nickname "laba1"; %04d pads
		// the counter so the number stays 11 digits up to 9999 calls.
		return signIn("1390601" + String.format("%04d", ++phones), "pw123456", "laba" + phones);
	}

	/**
	 * The index is passed as a string extra; null still adds the key, just with no value.
	 */
	private static LaHomeActivity open(String index) {
		Intent i = new Intent(app(), LaHomeActivity.class).putExtra("index", index);
		// setup() takes the activity through create, start and resume, and the idle then runs
		// anything those steps posted.
		LaHomeActivity a = Robolectric.buildActivity(LaHomeActivity.class, i).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	/**
	 * Clicks run in the order given, so later ids see what earlier clicks showed or hid; the
	 * looper is idled once, after the last click.
	 */
	private static void click(LaHomeActivity a, int... ids) {
		for (int id : ids) {
			a.findViewById(id).performClick();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Reads back which drawable resource the indicator was created from, so tests compare
	 * R.drawable ids instead of bitmaps.
	 */
	private static int indicator(LaHomeActivity a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static List<DailyQuestionVO> todayQuestions(String pk) {
		// An empty pk is used in one test for a user not known to the server; its rows are still
		// stored under that key.
		return LababaDBHelper.getInstance(app()).queryQuestion(DateUtils.getTodayDate(), pk);
	}

	private static boolean toasted(int resId) {
		return ShadowToast.showedToast(app().getString(resId));
	}

	@Test
	public void tabsSwitchAndIndexOpensHistoryOrReport() {
		// Opening at "3" lands on pager page 3, and of the indicators checked only the report one
		// is drawn as done.
		LaHomeActivity a = open("3");
		MyViewPager pager = (MyViewPager) a.findViewById(R.id.pager);
		assertEquals(3, pager.getCurrentItem());
		assertEquals(R.drawable.laba_doit_done, indicator(a, R.id.laba_doit_report));
		assertEquals(R.drawable.laba_doit, indicator(a, R.id.laba_doit_today));
		// Each header tap moves the pager and swaps the done drawable from the old indicator to
		// the new one.
		click(a, R.id.laba_healthy_question);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(R.drawable.laba_doit_done, indicator(a, R.id.laba_doit_healthy));
		assertEquals(R.drawable.laba_doit, indicator(a, R.id.laba_doit_report));
		click(a, R.id.today_laba_data);
		assertEquals(0, pager.getCurrentItem());
		assertEquals(R.drawable.laba_doit_done, indicator(a, R.id.laba_doit_today));

		// A new activity opened at "2" lands on the history page.
		a = open("2");
		assertEquals(2, ((MyViewPager) a.findViewById(R.id.pager)).getCurrentItem());
		assertEquals(R.drawable.laba_doit_done, indicator(a, R.id.laba_doit_history));
	}

	@Test
	public void submitStoresTodayUploadsAndReportsTheBaba() throws Exception {
		final ReturnMe me = signUp();
		LaHomeActivity a = open(null);
		// Answer one "true" shows the follow-up questions; "false" hides them again.
		click(a, R.id.lababa_true);
		assertTrue(a.findViewById(R.id.linear_layout_six).isShown());
		click(a, R.id.lababa_false);
		assertFalse(a.findViewById(R.id.linear_layout_two).isShown());
		click(a, R.id.lababa_true, R.id.twenty_min, R.id.boold_true, R.id.clear_false, R.id.shape_banana,
				R.id.color_brown, R.id.laba_submit);
		assertTrue(ShadowToast.showedToast("提交成功"));
		LabaHistory h = LababaDBHelper.getInstance(app()).readTodayHistory(DateUtils.getYear(), DateUtils.getMonth(),
				DateUtils.getDay(), me.getPK());
		assertEquals("是", h.getHistory_shut());
		assertEquals("是", h.getHistory_blood());
		// Row 1 holds the second question's answer, so this relies on queryQuestion returning rows
		// in question order.
		assertEquals("20分钟", todayQuestions(me.getPK()).get(1).getA());
		// The upload runs off the main thread, so the test waits until both the upload toast has
		// shown and lastlababaTime has been written.
		waitFor(() -> ShadowToast.showedToast("上传问题成功")
				&& PreferenceManager.getDefaultSharedPreferences(app()).getLong("lastlababaTime", 0) > 0);
		// Reads today's answers back from the server for the range today to today; all six were
		// uploaded.
		List<DailyQuestionVO> up = JsonParseUtil.getInstance().downLababaQuestion(app(), me.getPK(),
				DateUtils.getTodayDate(), DateUtils.getTodayDate());
		assertEquals(6, up.size());

		// a second submit the same day modifies today's rows
		click(a, R.id.thrity_min, R.id.boold_false, R.id.laba_submit);
		// Still six rows after the second submit, not twelve, and row 1 now holds the new answer.
		List<DailyQuestionVO> local = todayQuestions(me.getPK());
		assertEquals(6, local.size());
		assertEquals("30分钟", local.get(1).getA());
		assertEquals("否", LababaDBHelper.getInstance(app()).readTodayHistory(DateUtils.getYear(),
				DateUtils.getMonth(), DateUtils.getDay(), me.getPK()).getHistory_blood());
	}

	@Test
	public void submitRefusedWithoutAnswerOneAndUploadErrorsReported() throws Exception {
		LaHomeActivity a = open(null);
		// With question one unanswered the submit is refused and nothing is written.
		click(a, R.id.laba_submit);
		assertTrue(ShadowToast.showedToast("选择项不能为空"));
		assertTrue(todayQuestions("").isEmpty());

		// not known to the server: both uploads fail, the answers stay on the phone
		click(a, R.id.lababa_true, R.id.laba_submit);
		// The six rows are stored even though the uploads later fail, because the local write
		// comes before the upload.
		assertEquals(6, todayQuestions("").size());
		waitFor(() -> ShadowToast.showedToast("上传问题失败") && toasted(R.string.error_laba_updatefail_close));

		// no network: the baba is not reported
		ReturnMe me = signUp();
		// With no active network set before the activity opens, the submit sees no connection.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		a = open(null);
		click(a, R.id.lababa_true, R.id.laba_submit);
		assertTrue(toasted(R.string.error_network_close));
		assertEquals(6, todayQuestions(me.getPK()).size());
		// contains() rather than getLong() proves the key was never written at all.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app()).contains("lastlababaTime"));
	}

	@Test
	public void reopeningRestoresTodaysAnswersWithQuestionOneLocked() throws Exception {
		signUp();
		// Submits from one activity and checks a second, so the restored answers can only come
		// from storage.
		click(open(null), R.id.lababa_true, R.id.ten_min, R.id.shape_juice, R.id.color_black, R.id.laba_submit);
		LaHomeActivity a = open(null);
		assertTrue(((RadioButton) a.findViewById(R.id.lababa_true)).isChecked());
		assertTrue(((RadioButton) a.findViewById(R.id.ten_min)).isChecked());
		assertTrue(((RadioButton) a.findViewById(R.id.shape_juice)).isChecked());
		assertTrue(((RadioButton) a.findViewById(R.id.color_black)).isChecked());
		// Once question one is saved its other choice can no longer be clicked.
		assertFalse(a.findViewById(R.id.lababa_false).isClickable());
	}

	/** Shown and wholly on the screen, the page not scrolled. */
	private static boolean inReach(LaHomeActivity a) {
		View b = a.findViewById(R.id.laba_submit);
		Rect r = new Rect();
		// getGlobalVisibleRect is false when nothing is visible; equal visible and full heights
		// catch a button partly clipped off the screen, and height above zero rules out an empty
		// view matching trivially.
		return b.isShown() && b.getGlobalVisibleRect(r) && r.height() == b.getHeight() && r.height() > 0;
	}

	@Test
	public void submitInReachAtEveryAnswerAndANoDayIsStoredUploadedAndRestored() throws Exception {
		ReturnMe me = signUp();
		LaHomeActivity a = open(null);
		// Checked with no answer, with the follow-up questions shown, and with them hidden again.
		assertTrue(inReach(a));
		click(a, R.id.lababa_true);
		assertTrue(inReach(a));
		click(a, R.id.lababa_false);
		assertTrue(inReach(a));
		click(a, R.id.laba_submit);
		assertEquals("否", LababaDBHelper.getInstance(app()).readTodayHistory(DateUtils.getYear(), DateUtils.getMonth(),
				DateUtils.getDay(), me.getPK()).getHistory_shut());
		waitFor(() -> ShadowToast.showedToast("上传问题成功"));
		// Element 0 is question one's answer as the server holds it.
		assertEquals("否", JsonParseUtil.getInstance().downLababaQuestion(app(), me.getPK(), DateUtils.getTodayDate(),
				DateUtils.getTodayDate()).get(0).getA());
		a = open(null);
		assertTrue(((RadioButton) a.findViewById(R.id.lababa_false)).isChecked());
		assertFalse(((RadioButton) a.findViewById(R.id.lababa_true)).isChecked());
	}

	@Test
	public void reminderToggleAndTimeDialog() {
		LaHomeActivity a = open(null);
		click(a, R.id.mTogBtn_notify_zbian);
		// The first tap turns the reminder on in the default preferences.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("reminder_zbian", false));
		click(a, R.id.tv_notify_zbian_time);
		Dialog d = ShadowDialog.getLatestDialog();
		((NumberPicker) d.findViewById(R.id.np_hour)).setValue(7);
		((NumberPicker) d.findViewById(R.id.np_minute)).setValue(5);
		d.findViewById(R.id.tv_ok).performClick();
		// Hour and minute are zero-padded: 7 and 5 become "07:05", both in the preference and on
		// the label.
		assertEquals("07:05", PreferenceManager.getDefaultSharedPreferences(app()).getString("remindtime", ""));
		assertEquals("07:05", ((TextView) a.findViewById(R.id.tv_notify_zbian_time)).getText().toString());
		assertFalse(d.isShowing());
		List<Intent> sent = shadowOf(app()).getBroadcastIntents();
		// The last broadcast sent carries the reminder action, so setting the time triggers it.
		assertEquals("com.jalvano.receiver.GlobalNoitifyReceiver.INTENT_ACTION", sent.get(sent.size() - 1).getAction());
		click(a, R.id.mTogBtn_notify_zbian);
		// Default true in getBoolean proves a false was actually written by the second tap.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("reminder_zbian", true));
	}

	@Test
	public void stopwatchCountsFromZeroAndStops() {
		LaHomeActivity a = open(null);
		// Robolectric leaves the activity's window GONE; a Chronometer ticks only in a shown window.
		a.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
		Chronometer c = (Chronometer) a.findViewById(R.id.chronometer);
		click(a, R.id.mTogBtn_notify_timer);
		// Advancing the looper clock three seconds lets the chronometer tick to "00:03".
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("00:03", c.getText().toString());
		click(a, R.id.mTogBtn_notify_timer);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// After the second tap and two more seconds it reads "00:00", so stopping resets the count
		// rather than pausing at "00:03".
		assertEquals("00:00", c.getText().toString());
	}
}
