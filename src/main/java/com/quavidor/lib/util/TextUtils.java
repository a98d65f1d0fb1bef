package com.quavidor.lib.util;

/**
 * Text checks.
 */
public class TextUtils {

	/** True for null or "". */
	public static boolean isEmpty(CharSequence str) {
		return str == null || str.length() == 0;
	}

	/** True for null, or a value whose text is "" (callers also pass Calendars). */
	public static boolean isEmpty(Object obj) {
		return obj == null || String.valueOf(obj).length() == 0;
	}
}
