/*
 * Static helpers that run a JSONBuilder on a parsed response; exceptions from the builder pass
 * through unchanged.
 */
package com.quavidor.lib.parser;

import com.quavidor.lib.util.CommException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Applies a builder to a parsed response.
 */
public class ParserFactory {

	public static Object getParserResultObj(JSONBuilder<?> builder, JSONObject json) throws JSONException, CommException {
		return builder.build(json);
	}

	public static List<Object> getParserResultList(JSONBuilder<?> builder, JSONObject json) throws JSONException, CommException {
		List<?> list = builder.buildList(json);
		// A null list stays null; otherwise the items are copied into a fresh list of Object.
		return list == null ? null : new ArrayList<Object>(list);
	}
}
