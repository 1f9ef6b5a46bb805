/*
 * Checks on a worker thread for messages sent to the signed-in customer that are newer than both
 * the newest locally cached message and the last notified time, and posts one notification with
 * their count. onStartCommand reads customer_pk from the default preferences and stops at once
 * when it is empty. Otherwise the thread works out the cutoff, asks the server for messages after
 * it, counts the matching ones, stores the newest time under KEY_NOTIFIED and calls notifyNew. The
 * thread ends with stopSelf(startId) whether it succeeded or threw. Sound and vibration come from
 * LaBaBaNotifyService.notifyDefaults, so both notifications follow the same settings.
 */
package com.jalvano;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.jalvano.activity.R;
import com.jalvano.db.LababaDBHelper;
import com.jalvano.model.MessageVO;
import com.jalvano.utils.AppConstants;
import com.jalvano.utils.JsonParseUtil;
import com.zalvador.utils.StringUtil;

import java.util.List;

/**
 * 全局消息通知：取当前用户在最新缓存消息（或上次通知过的消息）之后收到的新消息，
 * 有则发一条通知（声音、振动同提醒设置），然后停止。
 */
public class GlobalNotifyService extends Service {
	/**
	 * A fixed id makes each new post replace the previous one instead of stacking;
	 * LaBaBaNotifyService uses 2, so the two notifications do not overwrite each other.
	 */
	private static final int NOTIFY_ID = 1;
	/**
	 * Stores the create time of the newest message already notified; when it was never set the
	 * default 0 lets every message count.
	 */
	private static final String KEY_NOTIFIED = "global_notify_time";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final Context context = getApplicationContext();
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		final String customerPK = sp.getString("customer_pk", "");
		if (StringUtil.isEmpty(customerPK)) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		AppConstants.web_url = getString(R.string.web_url);
		new Thread() {
			@Override
			public void run() {
				try {
					// The cutoff is the later of the last notified time and the newest cached
					// message, skipping null times: last notified 1000 and newest cached 1500 give
					// since 1500, so messages already in the cache are not counted again.
					long since = sp.getLong(KEY_NOTIFIED, 0);
					for (MessageVO vo : LababaDBHelper.getInstance(context).getMessage()) {
						if (vo.getCreateTime() != null && vo.getCreateTime() > since) {
							since = vo.getCreateTime();
						}
					}
					List<MessageVO> list = JsonParseUtil.getInstance().getMessagesByCustomerPK(
							context, customerPK, "", 0, true, since);
					int count = 0;
					long newest = since;
					for (MessageVO vo : list) {
						Long time = vo.getCreateTime();
						// Filters again on this side: only messages strictly newer than since
						// whose trimmed receiver equals customerPK count, so older messages or
						// other users' messages in the reply add nothing.
						if (time != null && time > since && customerPK.equals(
								StringUtil.object2StringNotNull(vo.getToUser()).trim())) {
							count++;
							newest = Math.max(newest, time);
						}
					}
					if (count > 0) {
						// The time is saved before posting, so if notifyNew throws, these messages
						// are still marked and the next run does not count them again.
						sp.edit().putLong(KEY_NOTIFIED, newest).commit();
						notifyNew(context, count, sp);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Stops only this start id, after success or after a caught exception.
				stopSelf(startId);
			}
		}.start();
		return START_NOT_STICKY;
	}

	private void notifyNew(Context context, int count, SharedPreferences sp) {
		// The launch intent may be null; the notification is then posted without a tap action.
		Intent open = context.getPackageManager().getLaunchIntentForPackage(
				context.getPackageName());
		Notification.Builder builder = new Notification.Builder(context)
				.setSmallIcon(R.drawable.my_message_notify)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(getString(R.string.notify_new_message, count))
				.setDefaults(LaBaBaNotifyService.notifyDefaults(sp))
				.setAutoCancel(true);
		if (open != null) {
			// Request code 0 with FLAG_UPDATE_CURRENT reuses and refreshes one PendingIntent
			// across posts; FLAG_IMMUTABLE keeps the wrapped intent from being altered by whoever
			// fires it.
			builder.setContentIntent(PendingIntent.getActivity(context, 0, open,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(NOTIFY_ID,
				builder.build());
	}
}
