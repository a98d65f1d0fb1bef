/*
 * Turns a server response into an AppIdResultEntity: code and message are always copied, while the
 * OK flag and the data string are set only when checkError accepts the response.
 */
package com.quavidor.bangbang.parser;

import com.quavidor.bangbang.entity.AppIdResultEntity;
import com.quavidor.lib.util.CommException;
import com.quavidor.lib.util.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AppIdResultBuilder extends JSONBuilder<AppIdResultEntity> {

    @Override
    public AppIdResultEntity build(JSONObject object) throws JSONException,
	    CommException {
	AppIdResultEntity entity = new AppIdResultEntity();
	// Starts false so a response that fails checkError comes back marked as not OK.
	entity.setStatusOk(false);
	entity.setStatusCode(JSONUtils.getInt(object, "code", 0));
	entity.setMessage(JSONUtils.getString(object, "message", ""));
	
	if (checkError(object)) {
	    entity.setStatusOk(true);
	    entity.setData(JSONUtils.getString(object, "data", ""));
	}
	
	return entity;
    }
}
