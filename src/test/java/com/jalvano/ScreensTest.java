/*
 * Opens every activity in the manifest for a signed-in user and checks that none consumes a
 * volume-up key, collecting every failure so that one run reports all the screens.
 */
package com.jalvano;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class ScreensTest extends AppTestBase {

	/**
	 * Every screen of the manifest opens (layout, views and resources all found) for a signed-in user, and leaves
	 * the volume keys to the system.
	 */
	@Test
	public void everyScreenOpensAndLeavesVolumeKeysToTheSystem() throws Exception {
		signIn("13900000001", "pw", "屏幕");
		ActivityInfo[] screens = app().getPackageManager().getPackageInfo(app().getPackageName(),
				PackageManager.GET_ACTIVITIES).activities;
		List<String> failed = new ArrayList<String>();
		for (ActivityInfo screen : screens) {
			try {
				// The url and haveAddress extras go to every screen, for the ones that read them
				// at start.
				Intent intent = new Intent().setClassName(app(), screen.name).putExtra("url", "about:blank")
						.putExtra("haveAddress", false);
				Activity a = Robolectric.buildActivity(Class.forName(screen.name).asSubclass(Activity.class), intent).setup().get();
				settle(300);
				// dispatchKeyEvent returns true when the screen consumed the key.
				if (a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP))) {
					failed.add(screen.name + ": volume key kept");
				}
			} catch (Throwable e) {
				failed.add(screen.name + ": " + e);
			}
		}
		// Comparing with "[]" makes the assertion message list every failed screen.
		assertEquals("[]", failed.toString());
	}
}
