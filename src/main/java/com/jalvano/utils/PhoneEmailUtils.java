/*
 * Whole-string regex checks in which null fails. For example, "12345678901" passes as a mobile
 * number, but "+8612345678901" does not.
 */
package com.jalvano.utils;

/**
 * 手机号、邮箱格式校验
 */
public class PhoneEmailUtils {

	/**
	 * 中国大陆手机号：1开头的11位数字
	 */
	public static boolean isMobileNO(String mobile) {
		return mobile != null && mobile.matches("1\\d{10}");
	}

	public static boolean isEmail(String email) {
		return email != null && email.matches("[\\w.%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}");
	}
}
