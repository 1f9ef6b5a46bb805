/*
 * Static helpers around Context and Activity: short and long toasts, string lookup, the installed
 * version name, and sizing a window as a fraction of the screen.
 */
package com.jalvano.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.Toast;

/**
 * Android常用工具：提示、资源、版本、窗口大小
 */
public class AndroidUtils {

	public static void showToaster(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showToaster(Context context, String text) {
		// A null text is shown as an empty toast instead of being passed to Toast.
		Toast.makeText(context, text == null ? "" : text, Toast.LENGTH_SHORT).show();
	}

	public static void showLongToaster(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
	}

	public static String getResourceString(Context context, int resId) {
		return context.getResources().getString(resId);
	}

	/**
	 * 当前安装的版本名，取不到时为""
	 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 按屏幕宽高的比例设置窗口大小
	 */
	public static void setCustomWinPosition(Activity activity, double width, double height) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		// Fractions apply to the current display and are truncated: 0.8 of 1080 px gives 864 px.
		// The new size takes effect through setAttributes.
		lp.width = (int) (dm.widthPixels * width);
		lp.height = (int) (dm.heightPixels * height);
		activity.getWindow().setAttributes(lp);
	}
}
