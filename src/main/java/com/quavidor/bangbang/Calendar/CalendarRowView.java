package com.quavidor.bangbang.Calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * One row of a month grid: 7 columns of equal width. A row of days (children holding a
 * CalendarCellView, directly or as first child) is as tall as a column is wide; the header row as
 * tall as its text. Clicks on the day cells go to the listener.
 */
public class CalendarRowView extends ViewGroup {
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

	private static CalendarCellView getCell(View child) {
		if (child instanceof CalendarCellView) {
			return (CalendarCellView) child;
		}
		if (child instanceof ViewGroup && ((ViewGroup) child).getChildCount() > 0
				&& ((ViewGroup) child).getChildAt(0) instanceof CalendarCellView) {
			return (CalendarCellView) ((ViewGroup) child).getChildAt(0);
		}
		return null;
	}

	private boolean isDayRow() {
		return getChildCount() > 0 && getCell(getChildAt(0)) != null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int count = getChildCount();
		int cellWidth = count > 0 ? width / count : 0;
		int rowHeight = 0;
		if (isDayRow()) {
			rowHeight = cellWidth;
		} else {
			for (int i = 0; i < count; i++) {
				View child = getChildAt(i);
				child.measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
			}
		}
		for (int i = 0; i < count; i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(rowHeight, MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(width, rowHeight + getPaddingTop() + getPaddingBottom());
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int count = getChildCount();
		int cellWidth = count > 0 ? (right - left) / count : 0;
		int childTop = getPaddingTop();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			child.layout(i * cellWidth, childTop, (i + 1) * cellWidth, childTop + child.getMeasuredHeight());
		}
	}
}
