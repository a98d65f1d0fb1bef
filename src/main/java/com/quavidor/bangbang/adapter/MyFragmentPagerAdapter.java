/*
 * Supplies a fixed list of fragments to a ViewPager, with an optional mode that loops the pages.
 * In loop mode the page count is reported as Integer.MAX_VALUE, and both getItem and getItemId
 * reduce the position modulo the fragment count, so the pages repeat over and over. mTotal caches
 * the list size and is updated only in the constructor and in addFragmentToPager.
 */
package com.quavidor.bangbang.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
    /**
     * The caller's list is kept by reference. Changing it from outside without calling
     * addFragmentToPager leaves mTotal out of date.
     */
    private List<Fragment> fragments;
    private boolean isLoop = false;
    private int mTotal = 0;

    public MyFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        if (fragments == null) {
            this.fragments = new ArrayList<Fragment>();
        } else {
            this.fragments = fragments;
            mTotal = fragments.size();
        }
    }

    /**
     * Should be set before the pager first asks for its page count. getCount reads this flag, but
     * the method does not call notifyDataSetChanged itself.
     */
    public void setPagerIsLoop(boolean isLoop) {
        this.isLoop = isLoop;
    }

    public void addFragmentToPager(Fragment f) {
        this.fragments.add(f);
        mTotal = fragments.size();
        this.notifyDataSetChanged();
    }

    /**
     * FragmentPagerAdapter uses the item id to look up a fragment it has already created. In loop
     * mode, positions that map to the same fragment share an id: with 3 fragments, positions 1, 4
     * and 7 all give id 1.
     */
    public long getItemId(int position) {
        return isLoop ? (position % mTotal) : position;
    }

    @Override
    public Fragment getItem(int position) {

        if (isLoop) {
            // With 3 fragments, position 7 becomes 7 % 3 = 1, which is the second fragment.
            position %= mTotal;
        }

        Fragment fragment = fragments.get(position);
        return fragment;
    }

    @Override
    public int getCount() {
        // An empty list reports 0 even in loop mode, so the modulo in the methods above only runs
        // when mTotal is above zero.
        return mTotal > 0 && isLoop ? Integer.MAX_VALUE : mTotal;
    }
}
