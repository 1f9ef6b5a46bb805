/*
 * A Button that runs a countdown after each click. The constructor registers the button as its own
 * click listener, and the overridden setOnClickListener stores the caller's listener instead of
 * replacing it. The countdown therefore always follows the caller's click. tick lowers left by
 * 1000 ms each second, and reset re-enables the button and restores textBefore.
 */
package com.jalvano.utils.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

/**
 * 倒计时按钮：点击时先执行调用方的 OnClickListener，然后禁用按钮并显示
 * "剩余秒数 + textAfter"，时间到后恢复 textBefore。调用方把文字改回 textBefore 时倒计时结束。
 */
public class TimeButton extends Button implements View.OnClickListener {
	private long lenght = 60 * 1000;
	private long left;
	private boolean counting;
	private String textAfter = "";
	private String textBefore = "";
	private View.OnClickListener clickListener;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			// With lenght 60000, the button shows 60, then 59 and so on, and reset runs when left
			// reaches 0 after 60 ticks.
			left -= 1000;
			if (left <= 0) {
				reset();
			} else {
				setText(left / 1000 + textAfter);
				postDelayed(this, 1000);
			}
		}
	};

	public TimeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnClickListener(this);
	}

	public TimeButton setTextAfter(String textAfter) {
		this.textAfter = textAfter;
		return this;
	}

	public TimeButton setTextBefore(String textBefore) {
		this.textBefore = textBefore;
		// During a countdown, the new label is not shown until reset displays it.
		if (!counting) {
			setText(textBefore);
		}
		return this;
	}

	public TimeButton setLenght(long lenght) {
		this.lenght = lenght;
		return this;
	}

	@Override
	public void setOnClickListener(View.OnClickListener l) {
		clickListener = l;
	}

	@Override
	public void onClick(View v) {
		if (clickListener != null) {
			clickListener.onClick(v);
		}
		left = lenght;
		counting = true;
		setEnabled(false);
		setText(left / 1000 + textAfter);
		removeCallbacks(tick);
		postDelayed(tick, 1000);
	}

	private void reset() {
		counting = false;
		removeCallbacks(tick);
		setEnabled(true);
		setText(textBefore);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore,
			int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// counting is false while the Button constructor sets its first text, and reset clears it
		// before its own setText, so this check never recurses.
		if (counting && text.toString().equals(textBefore)) {
			reset();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(tick);
		super.onDetachedFromWindow();
	}
}
