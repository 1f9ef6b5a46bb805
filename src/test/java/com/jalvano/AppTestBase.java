package com.jalvano;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.jalvano.activity.R;
import com.jalvano.application.BaBaApplication;
import com.jalvano.model.ReturnMe;
import com.jalvano.utils.AppConstants;
import com.jalvano.utils.JsonParseUtil;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
		backend = Backend.start(18080);
	}

	@AfterClass
	public static void stopBackend() {
		backend.stop();
	}

	@Before
	public void resetApp() {
		// BaBaApplication.getInstance() is a static singleton that outlives one test's application.
		BaBaApplication.getInstance().setReturnMe(null);
		BaBaApplication.getInstance().setIsIdentified(false);
		AppConstants.web_url = app().getString(R.string.web_url);
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper, letting worker threads answer, until the condition holds (10 s at most). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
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
		for (long t = 0; t < millis; t += 50) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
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
		jpu.registerLBBReal(ctx, device.getBBCODE(), mobile, backend.lastCode(mobile), password, "0", nickname);
		ReturnMe me = jpu.phoneLogin(ctx, mobile, password);
		BaBaApplication.getInstance().setReturnMe(me);
		BaBaApplication.getInstance().setIsIdentified(true);
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("bb_code", me.getBBCODE())
				.putString("pk", me.getPK()).putString("customer_pk", me.getPK()).putString("mobile", mobile)
				.putString("password", password).putString("TokenID", me.getTokenID()).commit();
		return me;
	}
}
