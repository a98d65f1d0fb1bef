/*
 * Holds one day cell of a month grid. MonthViewUtils fixes the date, day number and flags when it
 * builds the week rows. Callers can then set the highlight and both task counts through setters.
 * Every other field is final, so a cell's date and flags never change after construction.
 */
package com.quavidor.bangbang.Calendar;

import java.util.Date;

/**
 * One day cell of a month grid, with the number of open and completed tasks on that day.
 */
public class MonthCellDescriptor {
	/**
	 * MonthViewUtils gives every cell NONE, and CalendarCellView.setRangeState draws nothing for
	 * any state.
	 */
	public enum RangeState {
		NONE, FIRST, MIDDLE, LAST
	}

	private final Date date;
	private final int value;
	private final boolean isCurrentMonth;
	private final boolean isSelected;
	private final boolean isToday;
	private final boolean isSelectable;
	/**
	 * Unlike the other flags it is not final, so a day can be highlighted after the grid is built;
	 * MonthViewUtils starts every cell unhighlighted.
	 */
	private boolean isHighlighted;
	private final RangeState rangeState;
	/**
	 * Both counts start at zero and change only through their setters; nothing here keeps
	 * completeNum at or below taskNum.
	 */
	private int taskNum = 0;
	private int completeNum = 0;

	/**
	 * The constructor is package-private, so cells are built only within this package, as
	 * MonthViewUtils does. Note that selectable comes before selected in the argument order.
	 */
	MonthCellDescriptor(Date date, boolean currentMonth, boolean selectable, boolean selected, boolean today,
			boolean highlighted, int value, RangeState rangeState) {
		this.date = date;
		this.isCurrentMonth = currentMonth;
		this.isSelectable = selectable;
		this.isHighlighted = highlighted;
		this.isSelected = selected;
		this.isToday = today;
		this.value = value;
		this.rangeState = rangeState;
	}

	public Date getDate() {
		return date;
	}

	/**
	 * Day of the month.
	 */
	public int getValue() {
		return value;
	}

	public boolean isCurrentMonth() {
		return isCurrentMonth;
	}

	public boolean isSelectable() {
		return isSelectable;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public boolean isToday() {
		return isToday;
	}

	public boolean isHighlighted() {
		return isHighlighted;
	}

	public void setHighlighted(boolean highlighted) {
		isHighlighted = highlighted;
	}

	public RangeState getRangeState() {
		return rangeState;
	}

	public int getTaskNum() {
		return taskNum;
	}

	public void setTaskNum(int taskNum) {
		this.taskNum = taskNum;
	}

	public int getCompleteNum() {
		return completeNum;
	}

	public void setCompleteNum(int completeNum) {
		this.completeNum = completeNum;
	}

	/**
	 * Selectable, highlighted and range state are left out of this text.
	 */
	@Override
	public String toString() {
		return "MonthCellDescriptor{date=" + date + ", value=" + value + ", isCurrentMonth=" + isCurrentMonth
				+ ", isSelected=" + isSelected + ", isToday=" + isToday + ", taskNum=" + taskNum + ", completeNum="
				+ completeNum + '}';
	}
}
