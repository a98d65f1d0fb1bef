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
	private boolean isSelectable = false;
	private boolean isCurrentMonth = false;
	private boolean isToday = false;
	private boolean isHighlighted = false;
	private MonthCellDescriptor.RangeState rangeState = MonthCellDescriptor.RangeState.NONE;

	public CalendarCellView(Context context) {
		super(context);
	}

	public CalendarCellView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CalendarCellView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setSelectable(boolean isSelectable) {
		this.isSelectable = isSelectable;
	}

	public boolean isSelectable() {
		return isSelectable;
	}

	public void setCurrentMonth(boolean isCurrentMonth) {
		this.isCurrentMonth = isCurrentMonth;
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

	public void setRangeState(MonthCellDescriptor.RangeState rangeState) {
		this.rangeState = rangeState;
	}

	private void updateTypeface() {
		setTypeface(null, isToday || isHighlighted ? Typeface.BOLD : Typeface.NORMAL);
	}
}
