/*
 * Extends ListView with a pull-down header whose height follows the finger and a footer that loads
 * more on a tap or on scrolling to it, reporting both to one IXListViewListener. onTouchEvent
 * resizes the header while the list is at its top, and on release either starts a refresh or
 * collapses the header; the footer's click and onScrollStateChanged both go through startLoadMore.
 * The refreshing and loading flags block repeat callbacks until the owner calls stopRefresh or
 * stopLoadMore, and pulled stops a header drag from also counting as a scroll to the footer.
 */
package com.jalvano.utils.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvano.activity.R;

/**
 * ListView with a pull-to-refresh header (always list position 0) and a "load more" footer.
 * Pulling the header down past its height and releasing calls onRefresh; tapping the footer or
 * scrolling to it calls onLoadMore while pull-load is enabled. stopRefresh/stopLoadMore reset
 * them.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {
	private IXListViewListener listener;
	private View headerContent;
	private TextView headerHint, headerTime, footerHint;
	/**
	 * -1 means no gesture is in progress; it is reset on up or cancel.
	 */
	private float lastY = -1;
	private int threshold;
	private boolean refreshing, loading, pullLoad, pulled;

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Release point for a refresh, in pixels: at a density of 2 this is 120, so the header
		// must be dragged open past 120 px.
		threshold = (int) (60 * getResources().getDisplayMetrics().density);
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.xlistview_header_widgets, null);
		headerContent = header.findViewById(R.id.xlistview_header_content);
		headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint);
		headerTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		// Added as not selectable, so the header is always position 0 and
		// getFirstVisiblePosition() == 0 means the list is at its top.
		addHeaderView(header, null, false);
		View footer = inflater.inflate(R.layout.xlistview_footer_widgets, null);
		footerHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint);
		footerHint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer, null, false);
		setOnScrollListener(this);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoad = enable;
		loading = false;
		footerHint.setText(R.string.xlistview_footer_normal);
		footerHint.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void stopRefresh() {
		refreshing = false;
		headerHint.setText(R.string.xlistview_header_normal);
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		loading = false;
		footerHint.setText(R.string.xlistview_footer_normal);
	}

	public void setRefreshTime(String time) {
		headerTime.setText(getResources().getString(R.string.xlistview_header_time) + time);
	}

	private int getHeaderHeight() {
		return headerContent.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		// Upward moves can give negative heights; clamping them to 0 collapses the header.
		headerContent.getLayoutParams().height = Math.max(height, 0);
		headerContent.requestLayout();
	}

	private void startLoadMore() {
		// Repeated taps or idle scrolls during a load are ignored until stopLoadMore or
		// setPullLoadEnable clears loading.
		if (pullLoad && !loading && listener != null) {
			loading = true;
			footerHint.setText(R.string.xlistview_footer_loading);
			listener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A move can arrive without a down seen here; its first delta is then 0.
			if (lastY == -1) {
				lastY = ev.getRawY();
			}
			float dy = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// Downward moves at the top open the header; once it is open, any move resizes it, so
			// pushing up closes it again.
			if (!refreshing && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || dy > 0)) {
				// The header grows by half the finger's travel: a 100 px downward move adds 50 px.
				setHeaderHeight(getHeaderHeight() + (int) (dy / 2));
				headerHint.setText(getHeaderHeight() > threshold ? R.string.xlistview_header_ready
						: R.string.xlistview_header_normal);
				// Pins the list to its top so the rows don't scroll while the header takes the
				// motion.
				setSelection(0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			// Read by onScrollStateChanged, which skips load-more after a gesture that left the
			// header open.
			pulled = getHeaderHeight() > 0;
			if (!refreshing && pulled) {
				if (getHeaderHeight() > threshold && listener != null) {
					refreshing = true;
					headerHint.setText(R.string.xlistview_header_loading);
					// Holds the header at the threshold height while refreshing; stopRefresh
					// collapses it.
					setHeaderHeight(threshold);
					listener.onRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount() includes the header and footer, so this holds when the footer is the last
		// visible item.
		if (scrollState == SCROLL_STATE_IDLE && !pulled && getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}
}
