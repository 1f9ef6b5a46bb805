/*
 * Finishes an activity and, immediately after finish, sets a fade transition for the closing
 * animation.
 */
package com.jalvano.utils.anim;

import android.app.Activity;

/**
 * 界面切换动画
 */
public class AnimationUtil {

	/**
	 * 淡出关闭界面
	 */
	public static void finishActivityAnimation(Activity activity) {
		activity.finish();
		activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
}
