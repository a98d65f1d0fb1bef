package com.quavidor.bangbang.Calendar;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Day number of a month grid. Days of the neighbouring months are drawn faded; today and the
 * highlighted day in bold. Its tag holds the day's MonthCellDescriptor.
 */
public class CalendarCellView extends TextView {
	private boolean isToday = false;
	private boolean isHighlighted = false;

	public CalendarCellView(Context context) {
		super(context);
	}

	public CalendarCellView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CalendarCellView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Nothing is drawn for it: the grid's selectable days are those of the current month, which
	 * setCurrentMonth already sets apart.
	 */
	public void setSelectable(boolean isSelectable) {
	}

	public void setCurrentMonth(boolean isCurrentMonth) {
		setAlpha(isCurrentMonth ? 1f : 0.4f);
	}

	public void setToday(boolean isToday) {
		this.isToday = isToday;
		updateTypeface();
	}

	public void setHighlighted(boolean highlighted) {
		this.isHighlighted = highlighted;
		updateTypeface();
	}

	/**
	 * Nothing is drawn for it: the grid marks no ranges (MonthViewUtils gives every day NONE).
	 */
	public void setRangeState(MonthCellDescriptor.RangeState rangeState) {
	}

	private void updateTypeface() {
		setTypeface(null, isToday || isHighlighted ? Typeface.BOLD : Typeface.NORMAL);
	}
}
