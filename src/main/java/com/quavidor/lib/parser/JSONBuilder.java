package com.quavidor.lib.parser;

import com.quavidor.lib.util.CommException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns a response envelope ({"code", "message", "data"}) into an entity, or a list of them.
 */
public abstract class JSONBuilder<T> {

	public JSONBuilder() {
	}

	public abstract T build(JSONObject json) throws JSONException, CommException;

	/** Builders whose data is an array override this; by default there is nothing to list. */
	public List<T> buildList(JSONObject json) throws JSONException, CommException {
		return new ArrayList<T>();
	}
}
