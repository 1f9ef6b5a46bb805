// Stand-in for the outside library class com.zalvador.utils.DateUtils (not served by any registry):
// formats epoch milliseconds and the current time with a pattern; a null time gives "".
package com.zalvador.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

	public static String DefaultFormat = "yyyy-MM-dd";

	public static String FormatDateTime(Long millis, String pattern) {
		return millis == null ? "" : new SimpleDateFormat(pattern).format(new Date(millis));
	}

	public static String getCurrentTime(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}
}
