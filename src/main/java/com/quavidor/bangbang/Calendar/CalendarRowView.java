package com.quavidor.bangbang.Calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * One row of a month grid, its cells side by side. Clicks on the day cells (children that are a
 * CalendarCellView or hold one as first child) go to the listener.
 */
public class CalendarRowView extends LinearLayout {
	private MyMonthView.Listener listener;

	public CalendarRowView(Context context) {
		super(context);
	}

	public CalendarRowView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setListener(MyMonthView.Listener listener) {
		this.listener = listener;
		for (int i = 0; i < getChildCount(); i++) {
			CalendarCellView cell = getCell(getChildAt(i));
			if (cell != null) {
				cell.setOnClickListener(cellClickListener);
			}
		}
	}

	private final OnClickListener cellClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (listener != null) {
				listener.handleClick((CalendarCellView) v);
			}
		}
	};

	/**
	 * The day cell of a row child, or null for a header label.
	 */
	static CalendarCellView getCell(View child) {
		if (child instanceof CalendarCellView) {
			return (CalendarCellView) child;
		}
		if (child instanceof ViewGroup && ((ViewGroup) child).getChildCount() > 0
				&& ((ViewGroup) child).getChildAt(0) instanceof CalendarCellView) {
			return (CalendarCellView) ((ViewGroup) child).getChildAt(0);
		}
		return null;
	}
}
