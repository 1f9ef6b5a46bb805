/*
 * Process-wide mutable strings: the server base address and the validation error messages. All are
 * null until assigned, because nothing here initialises them.
 */
package com.jalvano.utils;

/**
 * 全局配置：服务器地址与校验提示文字（由BaseActivity从资源中设置）
 */
public class AppConstants {

	/** 服务器地址，接口地址为 web_url + method_* */
	public static String web_url;

	/**
	 * Each message is a plain public static field, so any code can overwrite it and readers see
	 * the latest value.
	 */
	public static String error_field_must_not_be_empty;
	public static String error_only_standard_letters_are_allowed;
	public static String error_this_field_cannot_contain_special_character;
	public static String error_only_numeric_digits_allowed;
	public static String error_creditcard_number_not_valid;
	public static String error_email_address_not_valid;
	public static String error_phone_not_valid;
	public static String error_domain_not_valid;
	public static String error_ip_not_valid;
	public static String error_url_not_valid;
	public static String error_notvalid_personname;
	public static String error_notvalid_personfullname;
	public static String error_date_not_valid;
}
