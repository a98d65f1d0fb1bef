/*
 * Converts an image upload response into a ChatImageEntity that holds the original picture URL and
 * two thumbnail URLs, with the OK flag set only when checkError accepts the response.
 */
package com.quavidor.bangbang.parser;

import com.quavidor.bangbang.xmpp.entity.ChatImageEntity;
import com.quavidor.lib.util.CommException;
import com.quavidor.lib.util.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天模块
 *
 */
public class ChatImageBuilder extends JSONBuilder<ChatImageEntity> {
    
    @Override
    public ChatImageEntity build(JSONObject object) throws JSONException,
	    CommException {
	ChatImageEntity entity = new ChatImageEntity();
	entity.setOk(false);
	entity.setMessage(JSONUtils.getString(object, "message", ""));
	// Read before the status check, so a response without a data object throws JSONException
	// rather than returning a not-OK entity.
	JSONObject jo = object.getJSONObject("data");
	if (checkError(object)) {
	    entity.setOk(true);
	    entity.setOriginPic(JSONUtils.getString(jo, "origin_pic", ""));
	    entity.setMiddlePic(JSONUtils.getString(jo, "thumb400", ""));
	    entity.setLittlePic(JSONUtils.getString(jo, "thumb100", ""));
	}
	return entity;
    }
}
