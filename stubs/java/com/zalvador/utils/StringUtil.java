// Stand-in for the outside library class com.zalvador.utils.StringUtil (not served by any registry):
// null-safe string and list helpers, written from how this app calls them.
package com.zalvador.utils;

import java.util.List;

public class StringUtil {

	public static boolean equalsIgnoreCase(Object a, String b) {
		return a != null && b != null && a.toString().equalsIgnoreCase(b);
	}

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	public static boolean isListEmpty(List<?> list) {
		return list == null || list.size() == 0;
	}

	public static String object2StringNotNull(Object o) {
		return o == null ? "" : o.toString();
	}
}
