/*
 * A ScrollView that watches touches in dispatchTouchEvent. ACTION_DOWN records the start Y and
 * whether the content is at the top or bottom. ACTION_UP fires a callback if the same edge still
 * holds and the finger moved past the threshold. Every event is still passed to super, so normal
 * scrolling is unchanged.
 */
package com.jalvano.utils.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView that reports a pull down past the top (headerScroll) and a pull up past the
 * bottom (footerScroll) once the finger is lifted.
 */
public class OverScrollView extends ScrollView {
	private OverScrollListener overScrollListener;
	private float downY;
	private boolean atTop, atBottom;

	public interface OverScrollListener {
		void headerScroll();

		void footerScroll();
	}

	public OverScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOverScrollListener(OverScrollListener overScrollListener) {
		this.overScrollListener = overScrollListener;
	}

	private boolean isAtBottom() {
		// With no child, the view counts as being at the bottom.
		return getChildCount() == 0
				|| getScrollY() + getHeight() >= getChildAt(0).getHeight();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 60 dp in pixels, so 180 px at density 3.
		float threshold = 60 * getResources().getDisplayMetrics().density;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			atTop = getScrollY() == 0;
			atBottom = isAtBottom();
			break;
		case MotionEvent.ACTION_UP:
			float dy = ev.getY() - downY;
			if (overScrollListener != null) {
				if (atTop && getScrollY() == 0 && dy > threshold) {
					overScrollListener.headerScroll();
				} else if (atBottom && isAtBottom() && -dy > threshold) {
					overScrollListener.footerScroll();
				}
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
