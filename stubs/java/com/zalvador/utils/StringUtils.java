// Stand-in for the outside library class com.zalvador.utils.StringUtils (not served by any registry):
// the same null-safe helpers as StringUtil, under the second name the app uses.
package com.zalvador.utils;

import java.util.List;

public class StringUtils {

	public static boolean isEmpty(String s) {
		return StringUtil.isEmpty(s);
	}

	public static boolean isNotEmpty(String s) {
		return StringUtil.isNotEmpty(s);
	}

	public static boolean isListEmpty(List<?> list) {
		return StringUtil.isListEmpty(list);
	}

	public static String object2StringNotNull(Object o) {
		return StringUtil.object2StringNotNull(o);
	}
}
