package com.quavidor.lib.util;

/**
 * Validation of what users type.
 */
public class ValidateUtils {

	public static boolean isEmail(String str) {
		return RegexUtils.isEmail(str);
	}
}
