/*
 * Parses non-standard form responses into FormNonstandardEntity, as a single object through build
 * or as an array through buildList. Both methods copy the same set of fields (title, attachment,
 * creator, manager, status and timestamps), so any field change has to be made in both. build
 * takes its OK flag from the code field, while buildList marks every item OK once checkError
 * accepts the whole response.
 */
package com.quavidor.bangbang.parser;

import com.quavidor.bangbang.entity.FormNonstandardEntity;
import com.quavidor.lib.util.CommException;
import com.quavidor.lib.util.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormNonstandardBuilder extends JSONBuilder<FormNonstandardEntity> {

	@Override
	public FormNonstandardEntity build(JSONObject object) throws JSONException, CommException {
		FormNonstandardEntity entity = new FormNonstandardEntity();
		// OK means code is exactly 0; the fallback of 1 makes a response without a code count as
		// not OK, so {"message":"x"} gives false.
		entity.setOk(JSONUtils.getInt(object, "code", 1) == 0);
		entity.setMessage(JSONUtils.getString(object, "message", ""));
		// Read before checkError, so a response without a data object throws JSONException instead
		// of returning a not-OK entity.
		JSONObject jo = object.getJSONObject("data");
		// The OK flag and this check are independent: message and OK are set either way, while the
		// form fields are filled only when checkError passes.
		if (checkError(object)) {
			entity.setTitle(JSONUtils.getString(jo, "title", ""));
			entity.setCompanyNo(JSONUtils.getInt(jo, "company_no", 0));
			entity.setId(JSONUtils.getInt(jo, "id", 0));
			entity.setAttachmentId(JSONUtils.getInt(jo, "attach_id", 0));
			entity.setAttachmentName(JSONUtils.getString(jo, "attach_name", ""));
			// The size and both timestamps are read as long values, with 0 as the fallback.
			entity.setAttachmentSize(JSONUtils.getLong(jo, "attach_size", 0));
			entity.setAttachmentUrl(JSONUtils.getString(jo, "attach_url", ""));
			entity.setCreateAvatar(JSONUtils.getString(jo, "create_avatar", ""));
			entity.setCreateEmployeeId(JSONUtils.getString(jo, "created_by", ""));
			entity.setCreateTime(JSONUtils.getLong(jo, "createon_utc", 0));
			entity.setDescription(JSONUtils.getString(jo, "description", ""));
			entity.setCreateRealName(JSONUtils.getString(jo, "create_realname", ""));
			entity.setFormId(JSONUtils.getString(jo, "form_guid", ""));
			entity.setManagerEmployeeId(JSONUtils.getString(jo, "manager_guid", ""));
			entity.setManagerRealName(JSONUtils.getString(jo, "manager_realname", ""));
			entity.setManagerAvatar(JSONUtils.getString(jo, "manager_avatar", ""));
			// A missing status is passed to getTaskStatus as 1.
			entity.setStatus(FormNonstandardEntity.FormNonstandardStatus.getTaskStatus(JSONUtils.getInt(jo, "status", 1)));
			entity.setUpdateEmployeeId(JSONUtils.getString(jo, "updated_by", ""));
			entity.setUpdateTime(JSONUtils.getLong(jo, "updateon_utc", 0));
		}
		return entity;
	}

	@Override
	public List<FormNonstandardEntity> buildList(JSONObject object) throws JSONException, CommException {
		List<FormNonstandardEntity> list = new ArrayList<FormNonstandardEntity>();

		// When checkError fails the list stays empty, and the response's message is not kept
		// anywhere.
		if (checkError(object)) {
			JSONArray ja = object.getJSONArray("data");
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				FormNonstandardEntity entity = new FormNonstandardEntity();
				// Set directly because the per-item objects carry no code; reaching this point
				// means the whole response passed checkError.
				entity.setOk(true);
				entity.setTitle(JSONUtils.getString(jo, "title", ""));
				entity.setCompanyNo(JSONUtils.getInt(jo, "company_no", 0));
				entity.setId(JSONUtils.getInt(jo, "id", 0));
				entity.setAttachmentId(JSONUtils.getInt(jo, "attach_id", 0));
				entity.setAttachmentName(JSONUtils.getString(jo, "attach_name", ""));
				entity.setAttachmentSize(JSONUtils.getLong(jo, "attach_size", 0));
				entity.setAttachmentUrl(JSONUtils.getString(jo, "attach_url", ""));
				entity.setCreateAvatar(JSONUtils.getString(jo, "create_avatar", ""));
				entity.setCreateEmployeeId(JSONUtils.getString(jo, "created_by", ""));
				entity.setCreateTime(JSONUtils.getLong(jo, "createon_utc", 0));
				entity.setDescription(JSONUtils.getString(jo, "description", ""));
				entity.setCreateRealName(JSONUtils.getString(jo, "create_realname", ""));
				entity.setFormId(JSONUtils.getString(jo, "form_guid", ""));
				entity.setManagerEmployeeId(JSONUtils.getString(jo, "manager_guid", ""));
				entity.setManagerRealName(JSONUtils.getString(jo, "manager_realname", ""));
				entity.setManagerAvatar(JSONUtils.getString(jo, "manager_avatar", ""));
				entity.setStatus(FormNonstandardEntity.FormNonstandardStatus.getTaskStatus(JSONUtils.getInt(jo, "status", 1)));
				entity.setUpdateEmployeeId(JSONUtils.getString(jo, "updated_by", ""));
				entity.setUpdateTime(JSONUtils.getLong(jo, "updateon_utc", 0));

				list.add(entity);
			}
		}
		return list;

	}
}
