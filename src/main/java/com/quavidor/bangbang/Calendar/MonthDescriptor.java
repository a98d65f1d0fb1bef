package com.quavidor.bangbang.Calendar;

import java.util.Date;

/**
 * One month of the calendar: its month (0-11), year, a date in it and its title.
 */
public class MonthDescriptor {
	private final int month;
	private final int year;
	private final Date date;
	private final String label;

	public MonthDescriptor(int month, int year, Date date, String label) {
		this.month = month;
		this.year = year;
		this.date = date;
		this.label = label;
	}

	public int getMonth() {
		return month;
	}

	public int getYear() {
		return year;
	}

	public Date getDate() {
		return date;
	}

	public String getLabel() {
		return label;
	}

	@Override
	public String toString() {
		return "MonthDescriptor{label='" + label + "', month=" + month + ", year=" + year + '}';
	}
}
