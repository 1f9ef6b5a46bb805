/*
 * Base for the Robolectric job tests: one in-process Backend per test class, the application's
 * signed-in state cleared before each test, and a wait after each test until the app's background
 * threads are gone. The helpers run the main looper themselves, so tests call waitFor, settle or
 * open rather than idling it directly. signIn puts a user in place through the same JsonParseUtil
 * calls the app uses.
 */
package com.jalvano;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jalvano.activity.R;
import com.jalvano.application.BaBaApplication;
import com.jalvano.model.ReturnMe;
import com.jalvano.utils.AppConstants;
import com.jalvano.utils.JsonParseUtil;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.concurrent.Callable;

import backend.Backend;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared set-up of the job tests: the backend replacement in-process, a clean app state, waiting for workers. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static Backend backend;

	@BeforeClass
	public static void startBackend() throws Exception {
		// Started once per test class on port 18080 and shared by all its tests through the static
		// field.
		backend = Backend.start(18080);
	}

	@AfterClass
	public static void stopBackend() {
		backend.stop();
	}

	@Before
	public void resetApp() {
		// BaBaApplication.getInstance() is this test's application, stored by its onCreate.
		BaBaApplication.getInstance().setReturnMe(null);
		BaBaApplication.getInstance().setIsIdentified(false);
		// Restored from resources before every test, so a value changed during one test doesn't
		// carry into the next.
		AppConstants.web_url = app().getString(R.string.web_url);
	}

	@After
	public void workersDone() throws Exception {
		waitForWorkers();
	}

	/**
	 * Lets the app's worker threads finish and their answers run, so that none reaches a later step or test. A
	 * worker is a thread of the app's own class (the app's {@code new Thread() {...}}), found from its start on,
	 * before it has entered its run, or any thread running the app's code.
	 */
	protected static void waitForWorkers() throws Exception {
		// The current thread is excluded because the test's own frames share the package prefix.
		// Matching the thread's class catches a worker that has started but has not yet reached
		// any app frame.
		waitFor(() -> Thread.getAllStackTraces().entrySet().stream().noneMatch(t -> t.getKey() != Thread.currentThread()
				&& (t.getKey().getClass().getName().startsWith("com.jalvano.")
						|| Arrays.stream(t.getValue()).anyMatch(e -> e.getClassName().startsWith("com.jalvano.")))));
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper, letting worker threads answer, until the condition holds (10 s at most). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// 200 rounds of 50 ms give the 10 s limit; the looper is idled before each check, so
		// answers that workers posted are handled before the condition is read.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("condition not reached");
	}

	/** Runs the main looper for the given time, for steps with nothing to wait on. */
	protected static void settle(long millis) throws InterruptedException {
		// settle(300) runs six rounds and one last idle; settle(0) only idles once.
		for (long t = 0; t < millis; t += 50) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The screen started with this intent, once its first posted work has run. */
	protected static <T extends Activity> T open(Class<T> type, Intent intent) {
		T screen = Robolectric.buildActivity(type, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	/** The text of a TextView in a screen or in a view. */
	protected static String text(Object parent, int id) {
		// Any parent that is not an Activity is cast to View, and the view found must be a
		// TextView.
		View v = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	/** A finger drawn over the view from (x0, y0) to (x1, y1) in ten moves. */
	protected static void drag(View view, int x0, int y0, int x1, int y1) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 10; i++) {
			// Points are interpolated in tenths with integer arithmetic: a drag from x 250 to x
			// 100 moves 15 px every 20 ms, and the up comes at 250 ms.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10,
					y0 + (y1 - y0) * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	/**
	 * A user registered on this device and identified by a bound phone, stored as HomeActivity's
	 * login stores it (application singleton and preferences).
	 */
	protected static ReturnMe signIn(String mobile, String password, String nickname) throws Exception {
		Context ctx = app();
		JsonParseUtil jpu = JsonParseUtil.getInstance();
		ReturnMe device = jpu.registerLBBCustomer(ctx, "", "emei-" + mobile);
		jpu.getRegisterIdentifyCode(ctx, device.getBBCODE(), mobile);
		// Must follow getRegisterIdentifyCode, because backend.lastCode reads the code that
		// request made the backend issue.
		jpu.registerLBBReal(ctx, device.getBBCODE(), mobile, backend.lastCode(mobile), password, "0", nickname);
		ReturnMe me = jpu.phoneLogin(ctx, mobile, password);
		BaBaApplication.getInstance().setReturnMe(me);
		BaBaApplication.getInstance().setIsIdentified(true);
		// pk and customer_pk both hold the user's PK; commit writes synchronously, so the screen
		// opened next reads these values.
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("bb_code", me.getBBCODE())
				.putString("pk", me.getPK()).putString("customer_pk", me.getPK()).putString("mobile", mobile)
				.putString("password", password).putString("TokenID", me.getTokenID()).commit();
		return me;
	}
}
