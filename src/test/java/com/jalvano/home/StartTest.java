/*
 * Exercises the app's start path: the welcome screen's first and later launches, and the two
 * polling services its broadcast schedules through AlarmManager. A first launch writes the default
 * preferences and shows a swipeable intro, while a later launch is a timed splash. The service
 * tests build each service from the exact Intent found in the scheduled alarms, so they run the
 * way the alarms would start them, and then they check the notifications that were posted.
 */
package com.jalvano.home;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ViewFlipper;

import com.jalvano.AppTestBase;
import com.jalvano.GlobalNotifyService;
import com.jalvano.LaBaBaNotifyService;
import com.jalvano.activity.HomeActivity;
import com.jalvano.activity.R;
import com.jalvano.activity.navi.WelcomeActivity;
import com.jalvano.application.BaBaApplication;
import com.jalvano.model.ReturnMe;
import com.jalvano.utils.JsonParseUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1 and 2: WelcomeActivity, its broadcast, and the two polling services it starts. */
public class StartTest extends AppTestBase {

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app());
	}

	private static String started(android.app.Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void firstLaunchStoresDefaultsShowsIntroAndOpensHome() throws Exception {
		WelcomeActivity w = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// The stored first-launch flag is read with a default of true, so reading false proves
		// that the launch wrote it.
		assertFalse(prefs().getBoolean("firesLaunch", true));
		assertTrue(prefs().getBoolean("reminder_zbian", false));
		assertEquals("07:00", prefs().getString("remindtime", ""));
		ViewFlipper intro = (ViewFlipper) w.findViewById(R.id.vf_activity);
		assertEquals(View.VISIBLE, intro.getVisibility());
		// A drag from x=600 to x=100 is a 500-pixel leftward swipe made of down, move and up
		// events, and it moves the flipper from child 0 to child 1.
		long t = SystemClock.uptimeMillis();
		w.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, 300, 0));
		w.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 350, 300, 0));
		w.onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 300, 0));
		assertEquals(1, intro.getDisplayedChild());
		w.findViewById(R.id.tvInNew).performClick();
		assertEquals(HomeActivity.class.getName(), started(w));
	}

	@Test
	public void laterLaunchIsASplashThatOpensHomeAfterThreeSeconds() throws Exception {
		// The first build uses up the first launch, so the second build takes the splash path.
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		WelcomeActivity w = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertEquals(View.GONE, w.findViewById(R.id.vf_activity).getVisibility());
		// Nothing has started after 2.5 seconds but Home has started after 3.1 seconds, which puts
		// the splash delay between the two.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		assertEquals(null, shadowOf(w).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals(HomeActivity.class.getName(), started(w));
		assertTrue(w.isFinishing());
	}

	/** The services as the app starts them: the broadcast's receiver schedules them through PollingUtils. */
	private static Intent scheduled(Class<?> service) {
		AlarmManager am = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
		// Each alarm's PendingIntent keeps the Intent it wraps, and the first one whose component
		// matches the service is returned.
		for (ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
			Intent i = shadowOf(a.operation).getSavedIntent();
			if (i.getComponent().getClassName().equals(service.getName())) {
				return i;
			}
		}
		// Failing here reports the missing service directly, instead of letting the test fail
		// later on a null Intent.
		throw new AssertionError(service + " not scheduled");
	}

	private static List<Notification> notifications() {
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
	}

	@Test
	public void newMessageFromTheBroadcastStartedServiceIsNotified() throws Exception {
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		// Idling the main looper lets the broadcast sent by WelcomeActivity be received, so the
		// services are scheduled before scheduled() looks for them.
		shadowOf(Looper.getMainLooper()).idle();
		ReturnMe me = signIn("13500000011", "pw", "通知");
		// One message is saved from the expert to the new user, so the service finds exactly one
		// new message and the text shows a count of 1.
		JsonParseUtil.getInstance().saveMessageVo(app(), BaBaApplication.getExpertPk(), me.getPK(), "您好", "");
		Robolectric.buildService(GlobalNotifyService.class, scheduled(GlobalNotifyService.class)).create()
				.startCommand(0, 1);
		waitFor(() -> notifications().size() == 1);
		Notification n = notifications().get(0);
		assertEquals("您有1条新消息", shadowOf(n).getContentText());
		// first-launch defaults: vibration on, sound off
		assertEquals(Notification.DEFAULT_VIBRATE, n.defaults);
	}

	@Test
	public void remindsAtRemindTimeWhenTodayIsNotRecorded() throws Exception {
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = scheduled(LaBaBaNotifyService.class);
		// A reminder time of 00:00 is already past at any time of day, so the reminder is due
		// whenever the test runs, and nothing has been recorded for today.
		prefs().edit().putString("remindtime", "00:00").putBoolean("no_disturb", true).commit();
		Robolectric.buildService(LaBaBaNotifyService.class, intent).create().startCommand(0, 1);
		assertEquals(1, notifications().size());
		assertEquals(app().getString(R.string.notify_remind), shadowOf(notifications().get(0)).getContentText());
		// With no_disturb set, the notification carries no vibrate or sound defaults, unlike the
		// DEFAULT_VIBRATE seen in the message test.
		assertEquals(0, notifications().get(0).defaults);
	}
}
