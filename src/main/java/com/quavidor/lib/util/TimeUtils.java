/*
 * Formats epoch milliseconds with fixed date patterns in the default locale and time zone; each
 * helper builds a new SimpleDateFormat per call and hands it to getTime.
 */
package com.quavidor.lib.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats instants (epoch millis) as the screens show them.
 */
public class TimeUtils {

	/**
	 * The passed format decides pattern and time zone; SimpleDateFormat is not thread-safe, so one
	 * instance should not be used by several threads at once.
	 */
	public static String getTime(long timeInMillis, SimpleDateFormat dateFormat) {
		return dateFormat.format(new Date(timeInMillis));
	}

	public static long getCurrentTimeInLong() {
		return System.currentTimeMillis();
	}

	/** yyyy-MM-dd HH:mm:ss, now. */
	public static String getDateEN() {
		return getDateEN(getCurrentTimeInLong());
	}

	/** yyyy-MM-dd HH:mm:ss */
	public static String getDateEN(long timeInMillis) {
		// For 0 millis in a UTC zone this gives 1970-01-01 00:00:00.
		return getTime(timeInMillis, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()));
	}

	/** yyyy-MM-dd HH:mm */
	public static String getDateENNotSecond(long timeInMillis) {
		return getTime(timeInMillis, new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()));
	}

	/** yyyy-MM-dd: the day alone. */
	public static String getDateNotMin(long timeInMillis) {
		return getTime(timeInMillis, new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()));
	}

	/** MM-dd */
	public static String getDateNotYear(long timeInMillis) {
		return getTime(timeInMillis, new SimpleDateFormat("MM-dd", Locale.getDefault()));
	}

	/** yyyy年MM月dd日 HH:mm:ss, now. */
	public static String getDateCN() {
		// The same fields with literal characters as separators, always for the current time.
		return getTime(getCurrentTimeInLong(), new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss", Locale.getDefault()));
	}
}
