package com.quavidor.lib.util;

/**
 * String checks.
 */
public class StringUtils {

	/** True for null, "" or only blanks. */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}
}
