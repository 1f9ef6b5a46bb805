// Stand-in for the outside library class com.zalvador.utils.NumberUtils (not served by any registry):
// converts numbers, numeric text (trimmed) and JSON values; null or unparsable input gives 0.
package com.zalvador.utils;

import java.math.BigDecimal;

public class NumberUtils {

	private static BigDecimal parse(Object o) {
		if (o == null) {
			return BigDecimal.ZERO;
		}
		try {
			return new BigDecimal(o.toString().trim());
		} catch (NumberFormatException e) {
			return BigDecimal.ZERO;
		}
	}

	public static Integer toInteger(Object o) {
		return o instanceof Number ? ((Number) o).intValue() : parse(o).intValue();
	}

	public static Long toLong(Object o) {
		return o instanceof Number ? ((Number) o).longValue() : parse(o).longValue();
	}

	public static Double toDouble(Object o) {
		return o instanceof Number ? ((Number) o).doubleValue() : parse(o).doubleValue();
	}
}
