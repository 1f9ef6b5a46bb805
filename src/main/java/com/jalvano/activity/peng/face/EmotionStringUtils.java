/*
 * Returns the text unchanged for display, or an empty string when it is null.
 */
package com.jalvano.activity.peng.face;

import android.content.Context;
import android.widget.TextView;

/**
 * 表情文字转换。没有表情图片，文字原样显示
 */
public class EmotionStringUtils {

	public static CharSequence getEmotionContent(Context context, TextView target, String text) {
		return text == null ? "" : text;
	}
}
