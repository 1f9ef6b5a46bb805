/*
 * Posts at most one reminder a day, and only when the reminder switch is on, the set time has
 * passed and today has no history entry for the current customer. All work runs synchronously in
 * onStartCommand, which stops the service whichever way it ends. The day of the last reminder is
 * kept under KEY_REMINDED, so later starts on the same day do nothing. notifyDefaults is
 * package-visible so GlobalNotifyService builds its notification with the same sound and vibration
 * rules.
 */
package com.jalvano;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.jalvano.activity.R;
import com.jalvano.db.LababaDBHelper;
import com.jalvano.utils.DateUtils;
import com.zalvador.utils.NumberUtils;

import java.util.Calendar;

/**
 * 拉粑粑提醒：提醒开关 reminder_zbian 打开、已到提醒时间 remindtime ("HH:mm")、今天还没有记录时，
 * 每天提醒一次。声音看 reminder_music，振动看 reminder_zdong，免打扰 no_disturb 时静音。
 */
public class LaBaBaNotifyService extends Service {
	private static final int NOTIFY_ID = 2;
	/**
	 * Holds the DateUtils.getTodayDate() string of the day a reminder was last posted.
	 */
	private static final String KEY_REMINDED = "reminded_day";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		String today = DateUtils.getTodayDate();
		if (sp.getBoolean("reminder_zbian", false)
				&& !today.equals(sp.getString(KEY_REMINDED, ""))) {
			// remindtime is split on ':', so "21:30" gives 21*60+30 = 1290 minutes and the default
			// "07:00" gives 420; a value without ':' uses minute 0.
			String[] hm = sp.getString("remindtime", "07:00").split(":");
			int remind = NumberUtils.toInteger(hm[0]) * 60
					+ (hm.length > 1 ? NumberUtils.toInteger(hm[1]) : 0);
			Calendar now = DateUtils.getNow();
			int minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
			// Both sides are minutes since midnight: at 21:45 (1305) a 1290 reminder is due. The
			// database lookup runs only once the time has passed, because && short-circuits.
			if (minutes >= remind
					&& LababaDBHelper.getInstance(this).readTodayHistory(DateUtils.getYear(),
							DateUtils.getMonth(), DateUtils.getDay(),
							sp.getString("customer_pk", "")).getHistory_time() == null) {
				// The day is marked before posting, so a second start on the same day never posts
				// twice.
				sp.edit().putString(KEY_REMINDED, today).commit();
				remind(sp);
			}
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	/** Sound and vibration as set in MeNotifyActivity; none under no_disturb. */
	static int notifyDefaults(SharedPreferences sp) {
		// Returns setDefaults bit flags; 0 means no sound and no vibration. no_disturb overrides
		// both switches.
		int defaults = 0;
		if (!sp.getBoolean("no_disturb", false)) {
			if (sp.getBoolean("reminder_music", false)) {
				defaults |= Notification.DEFAULT_SOUND;
			}
			if (sp.getBoolean("reminder_zdong", false)) {
				defaults |= Notification.DEFAULT_VIBRATE;
			}
		}
		return defaults;
	}

	private void remind(SharedPreferences sp) {
		Notification.Builder builder = new Notification.Builder(this)
				.setSmallIcon(R.drawable.sn_la)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(getString(R.string.notify_remind))
				.setDefaults(notifyDefaults(sp))
				.setAutoCancel(true);
		Intent open = getPackageManager().getLaunchIntentForPackage(getPackageName());
		if (open != null) {
			builder.setContentIntent(PendingIntent.getActivity(this, 0, open,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(NOTIFY_ID,
				builder.build());
	}
}
