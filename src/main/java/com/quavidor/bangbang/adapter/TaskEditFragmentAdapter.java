/*
 * Gives the pager the fragment at each position of a list kept by reference, so the list's order
 * and size decide the pages.
 */
package com.quavidor.bangbang.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of the schedule editor, one fragment each, in list order.
 */
public class TaskEditFragmentAdapter extends FragmentPagerAdapter {
	private List<? extends Fragment> mFragments;

	public TaskEditFragmentAdapter(FragmentManager fm, List<? extends Fragment> fragments) {
		super(fm);
		mFragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}
}
