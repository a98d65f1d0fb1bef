/*
 * Reads version update details (the version string, link, info text and size) from a reply's data
 * object into an UpdateVersionEntity, gated by checkError.
 */
package com.quavidor.bangbang.parser;

import com.quavidor.bangbang.entity.UpdateVersionEntity;
import com.quavidor.lib.util.CommException;
import com.quavidor.lib.util.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

/** 版本更新信息获取 */
public class UpdateVersionBuilder extends JSONBuilder<UpdateVersionEntity> {

	@Override
	public UpdateVersionEntity build(JSONObject jsonObject)
			throws JSONException, CommException {
		UpdateVersionEntity updateEntity = new UpdateVersionEntity();
		updateEntity.setOk(false);
		updateEntity.setMessage(JSONUtils.getString(jsonObject, "message", ""));
		JSONObject objectData = jsonObject.getJSONObject("data");
		if (checkError(jsonObject)) {
			updateEntity.setOk(true);
			updateEntity.setVersion(JSONUtils.getString(objectData, "version", ""));
			updateEntity.setLink(JSONUtils.getString(objectData, "link", ""));
			updateEntity.setInfo(JSONUtils.getString(objectData, "info", ""));
			// Size is read as a string, not a number, so whatever text the server sends is stored
			// as it is; missing keys leave empty strings.
			updateEntity.setSize(JSONUtils.getString(objectData, "size", ""));
		}
		return updateEntity;
	}

	
}
