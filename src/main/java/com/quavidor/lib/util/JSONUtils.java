package com.quavidor.lib.util;

import org.json.JSONObject;

/**
 * Reads a key of a JSONObject, or gives the default when the object, the key or its value is
 * missing or null, or the value has another type.
 */
public class JSONUtils {
	private static boolean printSwitch = false;

	public static void setPrintSwitch(boolean print) {
		printSwitch = print;
	}

	private static boolean absent(JSONObject json, String key) {
		return json == null || key == null || !json.has(key) || json.isNull(key);
	}

	private static void print(String key, Exception e) {
		if (printSwitch) {
			LogUtils.e("JSONUtils", key + ": " + e.getMessage());
		}
	}

	/** The value in string form, whatever its type (an array or an object gives its JSON text). */
	public static String getString(JSONObject json, String key, String defaultValue) {
		if (absent(json, key)) {
			return defaultValue;
		}
		return String.valueOf(json.opt(key));
	}

	public static int getInt(JSONObject json, String key, int defaultValue) {
		if (absent(json, key)) {
			return defaultValue;
		}
		try {
			return json.getInt(key);
		} catch (Exception e) {
			print(key, e);
			return defaultValue;
		}
	}

	public static long getLong(JSONObject json, String key, long defaultValue) {
		if (absent(json, key)) {
			return defaultValue;
		}
		try {
			return json.getLong(key);
		} catch (Exception e) {
			print(key, e);
			return defaultValue;
		}
	}

	public static boolean getBoolean(JSONObject json, String key, boolean defaultValue) {
		if (absent(json, key)) {
			return defaultValue;
		}
		try {
			return json.getBoolean(key);
		} catch (Exception e) {
			print(key, e);
			return defaultValue;
		}
	}

	public static JSONObject getJSONObject(JSONObject json, String key, JSONObject defaultValue) {
		if (absent(json, key)) {
			return defaultValue;
		}
		JSONObject value = json.optJSONObject(key);
		return value == null ? defaultValue : value;
	}
}
