/*
 * A ViewPager that builds one picture-and-caption page per AdInfo and advances itself on a timer.
 * init stores the click handler, copies the list, installs a fresh BannerAdapter and restarts the
 * rotate runnable. The adapter reads adInfos, handler and clickFlag from the outer view when it
 * needs them, and clickFlag is read only at click time, so setClickFlag may be called before or
 * after init. The runnable posts itself again on every run and stops only when removeCallbacks
 * runs in init or onDetachedFromWindow.
 */
package com.jalvano.home.lunzhuan;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 轮转广告：每页显示图片（UIL）和描述，每 4 秒换下一页。点击一页时向 handler 发送
 * Message{what=clickFlag, obj=位置}。
 */
public class AdBannerView extends ViewPager {
	private static final long ROTATE_MS = 4000;
	private Handler handler;
	private int clickFlag;
	private ArrayList<AdInfo> adInfos = new ArrayList<AdInfo>();

	/**
	 * Moves to the next page and wraps at the end: with 3 pages, current item 2 becomes (2 + 1) %
	 * 3 = 0. With 0 or 1 page it changes nothing but still reposts itself.
	 */
	private final Runnable rotate = new Runnable() {
		@Override
		public void run() {
			if (getAdapter() != null && adInfos.size() > 1) {
				setCurrentItem((getCurrentItem() + 1) % adInfos.size());
			}
			postDelayed(this, ROTATE_MS);
		}
	};

	public AdBannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setClickFlag(int flag) {
		this.clickFlag = flag;
	}

	/**
	 * Replaces the pages with a copy of the given list and restarts the rotation.
	 */
	public void init(Handler handler, ArrayList<AdInfo> list) {
		this.handler = handler;
		this.adInfos = new ArrayList<AdInfo>(list);
		setAdapter(new BannerAdapter());
		// Removing first keeps repeated init calls from queueing a second copy of the runnable,
		// which would rotate twice as often.
		removeCallbacks(rotate);
		postDelayed(rotate, ROTATE_MS);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Inside a scroll view the height is unbounded: use half the width.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			// For example, a width of 720 px with a non-exact height measures the pager at 720 ×
			// 360.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(
					MeasureSpec.getSize(widthMeasureSpec) / 2, MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the self-reposting runnable so it does not keep running after the view leaves the
		// window.
		removeCallbacks(rotate);
		super.onDetachedFromWindow();
	}

	private class BannerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return adInfos.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// Each call builds a new page. position is final, so the click listener reports the
			// index this page was built for.
			AdInfo info = adInfos.get(position);
			FrameLayout page = new FrameLayout(getContext());
			ImageView image = new ImageView(getContext());
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			page.addView(image, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));
			TextView desc = new TextView(getContext());
			desc.setText(info.getAdvDesc());
			desc.setTextColor(Color.WHITE);
			desc.setBackgroundColor(0x88000000);
			desc.setSingleLine(true);
			desc.setPadding(12, 6, 12, 6);
			page.addView(desc, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
			ImageLoader.getInstance().displayImage(info.getAdvImg(), image);
			page.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (handler != null) {
						handler.sendMessage(handler.obtainMessage(clickFlag, position));
					}
				}
			});
			// The page view itself is the key object, which isViewFromObject compares by identity
			// and destroyItem removes.
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
