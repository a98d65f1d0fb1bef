package com.quavidor.bangbang.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Switches tabs of fragments in one container by hiding the current fragment and adding or
 * showing the selected one, so each fragment keeps its views and state. Fragment 0 is shown at
 * once.
 */
public class FragmentTabAdapter {
	private FragmentActivity mActivity;
	private List<? extends Fragment> mFragments;
	private int mContainerId;
	private int mCurrentTab = 0;
	/**
	 * Fragments already put in an add transaction, which may not have run yet.
	 */
	private Set<Fragment> mAdded = new HashSet<Fragment>();

	/**
	 * The list is kept by reference; its order is the tab order.
	 */
	public FragmentTabAdapter(FragmentActivity activity, List<? extends Fragment> fragments, int containerId) {
		mActivity = activity;
		mFragments = fragments;
		mContainerId = containerId;
		if (!fragments.isEmpty()) {
			FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
			transaction.add(containerId, fragments.get(0));
			mAdded.add(fragments.get(0));
			transaction.commitAllowingStateLoss();
		}
	}

	/**
	 * Indexes outside the list and the tab already shown are ignored.
	 */
	public void onTabSelected(int index) {
		if (index < 0 || index >= mFragments.size() || index == mCurrentTab) {
			return;
		}
		Fragment fragment = mFragments.get(index);
		FragmentTransaction transaction = mActivity.getSupportFragmentManager().beginTransaction();
		transaction.hide(mFragments.get(mCurrentTab));
		if (mAdded.contains(fragment)) {
			transaction.show(fragment);
		} else {
			transaction.add(mContainerId, fragment);
			mAdded.add(fragment);
		}
		transaction.commitAllowingStateLoss();
		mCurrentTab = index;
	}
}
