package com.quavidor.bangbang.Calendar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Month grid: child 0 is the weekday header row, children 1 to 6 the week rows. Draws divider
 * lines around the shown week rows and styles the day cells.
 */
public class CalendarGridView extends LinearLayout {
	private final Paint dividerPaint = new Paint();
	private int numRows = 6;

	public CalendarGridView(Context context) {
		super(context);
		init();
	}

	public CalendarGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(VERTICAL);
		setWillNotDraw(false);
		dividerPaint.setColor(0xffdddddd);
	}

	public void setDividerColor(int color) {
		dividerPaint.setColor(color);
		invalidate();
	}

	/**
	 * Background of every day cell of the week rows.
	 */
	public void setDayBackground(int resId) {
		for (int i = 1; i < getChildCount(); i++) {
			ViewGroup row = (ViewGroup) getChildAt(i);
			for (int c = 0; c < row.getChildCount(); c++) {
				View cell = CalendarRowView.getCell(row.getChildAt(c));
				if (cell != null) {
					cell.setBackgroundResource(resId);
				}
			}
		}
	}

	/**
	 * Text colours (a colour state list resource) of every day cell; a resource that is no
	 * colour list leaves the colours as they are.
	 */
	public void setDayTextColor(int resId) {
		try {
			android.content.res.ColorStateList colors = getResources().getColorStateList(resId);
			for (int i = 1; i < getChildCount(); i++) {
				ViewGroup row = (ViewGroup) getChildAt(i);
				for (int c = 0; c < row.getChildCount(); c++) {
					TextView cell = CalendarRowView.getCell(row.getChildAt(c));
					if (cell != null) {
						cell.setTextColor(colors);
					}
				}
			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}

	public void setHeaderTextColor(int color) {
		ViewGroup header = (ViewGroup) getChildAt(0);
		for (int c = 0; c < header.getChildCount(); c++) {
			View child = header.getChildAt(c);
			if (child instanceof TextView) {
				((TextView) child).setTextColor(color);
			}
		}
	}

	/**
	 * Number of week rows shown; the dividers are drawn for these.
	 */
	public void setNumRows(int numRows) {
		if (this.numRows != numRows) {
			this.numRows = numRows;
			invalidate();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (getChildCount() < 2) {
			return;
		}
		View firstRow = getChildAt(1);
		int last = Math.min(numRows, getChildCount() - 1);
		View lastRow = getChildAt(last);
		int top = firstRow.getTop();
		int bottom = lastRow.getBottom();
		// Horizontal lines above each shown week row and below the last.
		for (int i = 1; i <= last; i++) {
			int y = getChildAt(i).getTop();
			canvas.drawLine(0, y, getWidth(), y, dividerPaint);
		}
		canvas.drawLine(0, bottom - 1, getWidth(), bottom - 1, dividerPaint);
		// Vertical lines between the columns.
		if (firstRow instanceof ViewGroup) {
			ViewGroup row = (ViewGroup) firstRow;
			for (int c = 1; c < row.getChildCount(); c++) {
				int x = row.getChildAt(c).getLeft();
				canvas.drawLine(x, top, x, bottom, dividerPaint);
			}
		}
	}
}
