/*
 * Serves fragments from a list held by reference, so the page count follows the list's current
 * size.
 */
package com.obbetia.intelligentrouter.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pager adapter over a fixed list of fragments, one page each.
 */
public class BasePagerAdapter extends FragmentPagerAdapter {

	private List<Fragment> mFragments;

	public BasePagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.mFragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		// position must lie in 0..size-1, or List.get throws IndexOutOfBoundsException.
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}
}
