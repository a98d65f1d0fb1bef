/*
 * Maps system attachment records from a server response into SystemAttachmentEntity objects: build
 * reads one record under "data", and buildList reads one per element of a "data" array. Both read
 * the same eighteen fields with the same defaults, but only build sets isOk and message. Record
 * fields are read only when checkError(json) returns true.
 */
package com.quavidor.bangbang.parser;

import com.quavidor.bangbang.entity.SystemAttachmentEntity;
import com.quavidor.lib.util.CommException;
import com.quavidor.lib.util.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @说明：系统附件解析类
 */
public class SystemAttachmentBuilder extends JSONBuilder<SystemAttachmentEntity> {
	@Override
	public SystemAttachmentEntity build(JSONObject json)
			throws JSONException, CommException {
		SystemAttachmentEntity entity = new SystemAttachmentEntity();
		// isOk starts as code == 0, with a missing code treated as 1 and therefore false; code 3,
		// for example, gives false. The checkError branch below may then force it true.
		entity.setIsOk(JSONUtils.getInt(json, "code", 1) == 0);
		entity.setMessage(JSONUtils.getString(json, "message", ""));
		
		// This is read before the gate, so a missing or non-object "data" throws JSONException
		// even for an error response.
		JSONObject data = json.getJSONObject("data");
		
		if (checkError(json)) {
			// Overrides the code-based value: once checkError accepts the response, isOk is true
			// whatever code held.
			entity.setIsOk(true);
			entity.setId(JSONUtils.getInt(data, "id", 0));
			entity.setUserGuid(JSONUtils.getString(data, "user_guid", ""));
			entity.setUserRealName(JSONUtils.getString(data, "user_real_name", ""));
			// The JSON key is avatar, stored through setUserAvatar.
			entity.setUserAvatar(JSONUtils.getString(data, "avatar", ""));
			entity.setAppGuid(JSONUtils.getString(data, "app_guid", ""));
			entity.setTitle(JSONUtils.getString(data, "title", ""));
			entity.setDescription(JSONUtils.getString(data, "description", ""));
			entity.setModuleName(JSONUtils.getString(data, "module_name", ""));
			entity.setFuncName(JSONUtils.getString(data, "func_name", ""));
			entity.setArticleId(JSONUtils.getString(data, "article_id", ""));
			entity.setFileName(JSONUtils.getString(data, "file_name", ""));
			entity.setFileDomain(JSONUtils.getString(data, "file_domain", ""));
			entity.setFilePath(JSONUtils.getString(data, "file_path", ""));
			entity.setFileUrl(JSONUtils.getString(data, "file_url", ""));
			entity.setFileExt(JSONUtils.getString(data, "file_ext", ""));
			// file_size is read as a long. createdate_utc below is kept as received, without the
			// times-1000 scaling used by the schedule parsers.
			entity.setFileSize(JSONUtils.getLong(data, "file_size", 0L));
			entity.setStatus(JSONUtils.getInt(data, "status", 0));
			entity.setCreateTime(JSONUtils.getLong(data, "createdate_utc", 0L));
		}
		
		return entity;
	}

	@Override
	public List<SystemAttachmentEntity> buildList(JSONObject json)
			throws JSONException, CommException {

        // An empty list, not null, is returned when checkError rejects the response.
        List<SystemAttachmentEntity> list = new ArrayList<SystemAttachmentEntity>();

        if(checkError(json)){

            // "data" must be an array here, unlike build, which needs an object.
            JSONArray dataList = json.getJSONArray("data");

            for (int i = 0; i < dataList.length(); i++) {

                JSONObject data = dataList.getJSONObject(i);
                // List entities carry no isOk or message; whatever the entity holds by default
                // stays.
                SystemAttachmentEntity entity = new SystemAttachmentEntity();
                entity.setId(JSONUtils.getInt(data, "id", 0));
                entity.setUserGuid(JSONUtils.getString(data, "user_guid", ""));
                entity.setUserRealName(JSONUtils.getString(data, "user_real_name", ""));
                entity.setUserAvatar(JSONUtils.getString(data, "avatar", ""));
                entity.setAppGuid(JSONUtils.getString(data, "app_guid", ""));
                entity.setTitle(JSONUtils.getString(data, "title", ""));
                entity.setDescription(JSONUtils.getString(data, "description", ""));
                entity.setModuleName(JSONUtils.getString(data, "module_name", ""));
                entity.setFuncName(JSONUtils.getString(data, "func_name", ""));
                entity.setArticleId(JSONUtils.getString(data, "article_id", ""));
                entity.setFileName(JSONUtils.getString(data, "file_name", ""));
                entity.setFileDomain(JSONUtils.getString(data, "file_domain", ""));
                entity.setFilePath(JSONUtils.getString(data, "file_path", ""));
                entity.setFileUrl(JSONUtils.getString(data, "file_url", ""));
                entity.setFileExt(JSONUtils.getString(data, "file_ext", ""));
                entity.setFileSize(JSONUtils.getLong(data, "file_size", 0L));
                entity.setStatus(JSONUtils.getInt(data, "status", 0));
                entity.setCreateTime(JSONUtils.getLong(data, "createdate_utc", 0L));
                list.add(entity);
            }
        }

		return list;
	}
}
