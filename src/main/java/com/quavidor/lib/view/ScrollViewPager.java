/*
 * Lets touch swiping be switched off while setCurrentItem paging still works: one lock flag makes
 * both touch handlers return false before ViewPager sees the event.
 */
package com.quavidor.lib.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be locked; setCurrentItem still pages it.
 */
public class ScrollViewPager extends ViewPager {

	private boolean locked = false;

	public ScrollViewPager(Context context) {
		super(context);
	}

	public ScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While locked, children keep every gesture, since the pager never intercepts.
		return !locked && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return !locked && super.onTouchEvent(ev);
	}
}
