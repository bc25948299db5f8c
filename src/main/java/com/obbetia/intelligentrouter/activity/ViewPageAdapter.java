/*
 * Hands out views from a list held by reference: instantiateItem adds the view at a position to
 * the pager and returns it as its own key, and destroyItem removes it. isViewFromObject therefore
 * compares by identity.
 */
package com.obbetia.intelligentrouter.activity;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager adapter over a fixed list of page views. Each page is the view itself.
 */
public class ViewPageAdapter extends PagerAdapter {

	private List<View> mListViews;

	public ViewPageAdapter(List<View> mListViews) {
		this.mListViews = mListViews;
	}

	@Override
	public int getCount() {
		return mListViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mListViews.get(position);
		// The view must have no parent here, since ViewGroup.addView throws IllegalStateException
		// for a view already attached elsewhere.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
