/*
 * An EditText subclass with only the layout-inflation constructor; it adds no behaviour of its
 * own.
 */
package com.jalvano.utils.emoticons;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 可输入表情符号的输入框（个性签名）
 */
public class EmojiEditText extends EditText {

	public EmojiEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
