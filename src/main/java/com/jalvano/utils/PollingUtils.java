/*
 * Schedules a service with AlarmManager, either every minute or once a day at a stored time. Both
 * entry points go through start. start cancels any alarm for an equal intent (same service class
 * and action) before setting the new repeating one, so calling them again replaces the schedule
 * instead of adding another.
 */
package com.jalvano.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.zalvador.utils.NumberUtils;

import java.util.Calendar;

/**
 * 轮询服务：用AlarmManager定时启动服务，再次调用时替换原来的定时
 */
public class PollingUtils {

	/** 消息轮询间隔 */
	private static final long POLL_INTERVAL = 60 * 1000;

	/**
	 * 全局消息通知：每分钟启动一次服务
	 */
	public static void startGlobalNotifyPollingService(Context context, Class<?> service, String action) {
		// ELAPSED_REALTIME does not wake the device, and the first run comes one interval, 60 s,
		// after now.
		start(context, service, action, AlarmManager.ELAPSED_REALTIME,
				SystemClock.elapsedRealtime() + POLL_INTERVAL, POLL_INTERVAL);
	}

	/**
	 * 拉粑粑提醒：每天在提醒时间(remindtime, "HH:mm")启动服务
	 */
	public static void startHelpLaBaBaNotifyPollingService(Context context, Class<?> service, String action) {
		String[] time = PreferenceManager.getDefaultSharedPreferences(context)
				.getString("remindtime", "07:00").split(":");
		Calendar next = Calendar.getInstance();
		next.set(Calendar.HOUR_OF_DAY, NumberUtils.toInteger(time[0]));
		next.set(Calendar.MINUTE, time.length > 1 ? NumberUtils.toInteger(time[1]) : 0);
		next.set(Calendar.SECOND, 0);
		next.set(Calendar.MILLISECOND, 0);
		// A time already past today moves to tomorrow. At 08:30 with remindtime 07:00, the first
		// run is tomorrow at 07:00; at 06:00 it is today at 07:00.
		if (next.getTimeInMillis() <= System.currentTimeMillis()) {
			next.add(Calendar.DAY_OF_MONTH, 1);
		}
		start(context, service, action, AlarmManager.RTC_WAKEUP, next.getTimeInMillis(), AlarmManager.INTERVAL_DAY);
	}

	private static void start(Context context, Class<?> service, String action, int type, long first, long interval) {
		Intent intent = new Intent(context, service);
		intent.setAction(action);
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		manager.cancel(pendingIntent);
		manager.setRepeating(type, first, interval, pendingIntent);
	}
}
