/*
 * Serves a fixed list of fragments to a pager: getItem returns the fragment at the position and
 * getCount the list size. The list is kept by reference, so a change to it reaches the pager only
 * after the adapter is notified.
 */
package com.jalvano.activity.laba;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of a MyViewPager: one fragment each, in list order.
 */
public class LabaPageAdapter extends FragmentPagerAdapter {
	private List<Fragment> list;

	public LabaPageAdapter(FragmentManager fm, List<Fragment> list) {
		super(fm);
		this.list = list;
	}

	@Override
	public Fragment getItem(int i) {
		return list.get(i);
	}

	@Override
	public int getCount() {
		return list.size();
	}
}
