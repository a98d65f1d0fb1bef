/*
 * Parses non-standard form record responses into FormNonstandardRecordEntity, as one object
 * through build or as an array through buildList. Both methods copy the same ten fields and must
 * be changed together. build sets its OK flag from the code field, while buildList sets it on each
 * item once the whole response passes checkError.
 */
package com.quavidor.bangbang.parser;

import com.quavidor.bangbang.entity.FormNonstandardRecordEntity;
import com.quavidor.lib.util.CommException;
import com.quavidor.lib.util.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormNonstandardRecordBuilder extends JSONBuilder<FormNonstandardRecordEntity> {

	@Override
	public FormNonstandardRecordEntity build(JSONObject object) throws JSONException, CommException {
		FormNonstandardRecordEntity entity = new FormNonstandardRecordEntity();
		// A missing code falls back to 1, so only an explicit code of 0 marks the record OK.
		entity.setOk(JSONUtils.getInt(object, "code", 1) == 0);
		entity.setMessage(JSONUtils.getString(object, "message", ""));
		// Read ahead of checkError, so a response that lacks a data object throws JSONException.
		JSONObject jo = object.getJSONObject("data");
		if (checkError(object)) {
			entity.setId(JSONUtils.getInt(jo, "id", 0));
			entity.setFormId(JSONUtils.getString(jo, "form_guid", ""));
			// A missing status is passed to getStatus as 0.
			entity.setStatus(FormNonstandardRecordEntity.FormNonstandardRecordStatus.getStatus(JSONUtils.getInt(jo, "status", 0)));
			entity.setDescription(JSONUtils.getString(jo, "description", ""));
			entity.setManagerEmployeeId(JSONUtils.getString(jo, "manager_guid", ""));
			entity.setManagerRealName(JSONUtils.getString(jo, "manager_realname", ""));
			entity.setCreateRealName(JSONUtils.getString(jo, "create_realname", ""));
			// The creator id is read from create_by here, while form entities read it from
			// created_by.
			entity.setCreateEmployeeId(JSONUtils.getString(jo, "create_by", ""));
			entity.setCreateTime(JSONUtils.getLong(jo, "createon_utc", 0));
			entity.setManagerAvatar(JSONUtils.getString(jo, "manager_avatar", ""));
		}
		return entity;
	}

	@Override
	public List<FormNonstandardRecordEntity> buildList(JSONObject object) throws JSONException, CommException {
		List<FormNonstandardRecordEntity> list = new ArrayList<FormNonstandardRecordEntity>();
		// A rejected response yields an empty list, never null.
		if (checkError(object)) {
			JSONArray ja = object.getJSONArray("data");
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				FormNonstandardRecordEntity entity = new FormNonstandardRecordEntity();
				// True for every item because the list-level check above has already passed.
				entity.setOk(true);
				entity.setId(JSONUtils.getInt(jo, "id", 0));
				entity.setFormId(JSONUtils.getString(jo, "form_guid", ""));
				entity.setStatus(FormNonstandardRecordEntity.FormNonstandardRecordStatus.getStatus(JSONUtils.getInt(jo, "status", 0)));
				entity.setDescription(JSONUtils.getString(jo, "description", ""));
				entity.setManagerEmployeeId(JSONUtils.getString(jo, "manager_guid", ""));
				entity.setManagerRealName(JSONUtils.getString(jo, "manager_realname", ""));
				entity.setCreateRealName(JSONUtils.getString(jo, "create_realname", ""));
				entity.setCreateEmployeeId(JSONUtils.getString(jo, "create_by", ""));
				entity.setCreateTime(JSONUtils.getLong(jo, "createon_utc", 0));
				entity.setManagerAvatar(JSONUtils.getString(jo, "manager_avatar", ""));

				list.add(entity);
			}
		}
		return list;

	}
}
