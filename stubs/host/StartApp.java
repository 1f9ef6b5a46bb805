/*
 * Stands in for the phone that hosts the app (no device or emulator here): under Robolectric it
 * starts the backend replacement, BaBaApplication and the manifest's launcher, prints the texts
 * each screen shows once it has loaded, follows the screen it opens, and ends.
 * Run: mvn -q test -Dtest=StartApp
 */
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvano.activity.R;
import com.jalvano.activity.navi.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import backend.Backend;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Backend backend = Backend.start(18080);
		try {
			Activity welcome = show(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
			if (welcome.findViewById(R.id.vf_activity).isShown()) {
				welcome.findViewById(R.id.tvInNew).performClick(); // first launch: the intro's "enter" text
			} else {
				ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS); // later launches: the splash timer
			}
			Intent next = shadowOf(welcome).getNextStartedActivity();
			show(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get());
		} finally {
			backend.stop();
		}
	}

	private static Activity show(Activity screen) throws InterruptedException {
		for (int i = 0; i < 30; i++) { // let the workers answer and their handlers run
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("==== " + screen.getClass().getSimpleName());
		print(screen.getWindow().getDecorView());
		return screen;
	}

	private static void print(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
