/*
 * Date helpers that pass formatting to com.zalvador.utils.DateUtils and add Calendar-based year,
 * month and day strings plus a whole-day difference.
 */
package com.jalvano.utils;

import java.util.Calendar;

/**
 * 日期工具（年月日不补零，如 "2015-3-8"）
 */
public class DateUtils {

	public static String DefaultFormat = com.zalvador.utils.DateUtils.DefaultFormat;

	/**
	 * One day in milliseconds, 86,400,000; the L suffix makes the whole product a long.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	public static Calendar getNow() {
		return Calendar.getInstance();
	}

	public static Long getNowTime() {
		return System.currentTimeMillis();
	}

	/**
	 * 按格式显示时间，null 时为""
	 */
	public static String FormatDateTime(Long millis, String pattern) {
		return com.zalvador.utils.DateUtils.FormatDateTime(millis, pattern);
	}

	public static String getCurrentTime(String pattern) {
		return com.zalvador.utils.DateUtils.getCurrentTime(pattern);
	}

	public static String getSystemDate(String pattern) {
		return getCurrentTime(pattern);
	}

	public static String getCurrentTimes() {
		return getTodayDate();
	}

	public static String getTodayDate() {
		return getSystemDate("yyyy-M-d");
	}

	public static String getTodayDateAddZero() {
		return getSystemDate("yyyy-MM-dd");
	}

	/**
	 * 两个时间相隔的整天数
	 */
	public static Long getDays(Long from, long to) {
		// Integer division truncates toward zero: from 0 to 129,600,000 (1.5 days) gives 1, and a
		// gap of minus 1.5 days gives -1. A null from counts as 0.
		return (to - (from == null ? 0 : from)) / DAY;
	}

	public static String getYear() {
		return String.valueOf(getNow().get(Calendar.YEAR));
	}

	public static String getMonth() {
		// Calendar.MONTH is zero-based, so 1 is added to give 1 to 12.
		return String.valueOf(getNow().get(Calendar.MONTH) + 1);
	}

	public static String getDay() {
		return String.valueOf(getNow().get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * 时间文字 "yyyy-MM-dd HH:mm:ss"
	 */
	public static String getSpecialDate(long millis) {
		return FormatDateTime(millis, "yyyy-MM-dd HH:mm:ss");
	}

	public static String getSpecialDay(Long millis) {
		return FormatDateTime(millis, "yyyy-MM-dd HH:mm:ss");
	}
}
