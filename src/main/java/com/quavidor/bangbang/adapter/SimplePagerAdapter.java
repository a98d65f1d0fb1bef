/*
 * Pages through a fixed list of views that the caller builds. The adapter only attaches and
 * detaches them, so each view keeps its state between visits. Page titles come from a parallel
 * array.
 */
package com.quavidor.bangbang.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager over ready-made views, with a title per page.
 */
public class SimplePagerAdapter extends PagerAdapter {
	private List<View> mPages;
	private String[] mTitles;

	public SimplePagerAdapter(List<View> pages, String[] titles) {
		mPages = pages;
		mTitles = titles;
	}

	@Override
	public int getCount() {
		return mPages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = mPages.get(position);
		// The same view object is added on every visit, and isViewFromObject matches it by
		// identity.
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	/**
	 * Null when there are fewer titles than pages.
	 */
	@Override
	public CharSequence getPageTitle(int position) {
		return mTitles != null && position < mTitles.length ? mTitles[position] : null;
	}
}
