/*
 * Turns server JSON replies about task attachments into TaskAttachmentEntity objects: build reads
 * one from a single data object, and buildList reads one per element of a data array. Both paths
 * check the reply with the inherited checkError before reading any fields. Each entity combines
 * fields from two levels: the link id, attachment id and task id come from the outer data object,
 * and the file and uploader details come from its nested attachment object. Missing keys fall back
 * to 0, 0L or an empty string through the JSONUtils defaults.
 */
package com.quavidor.bangbang.parser;

import com.quavidor.bangbang.entity.TaskAttachmentEntity;
import com.quavidor.lib.util.CommException;
import com.quavidor.lib.util.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskAttachmentBuilder extends JSONBuilder<TaskAttachmentEntity> {

	@Override
	public TaskAttachmentEntity build(JSONObject jsonObject)
			throws JSONException, CommException {
		TaskAttachmentEntity entity=new TaskAttachmentEntity();
		// Ok starts false and the message is copied before the check, so a caller still sees the
		// server's message when checkError rejects the reply and no fields are filled.
		entity.setOk(false);
		entity.setMessage(JSONUtils.getString(jsonObject, "message", ""));
		JSONObject jo=jsonObject.getJSONObject("data");
		if (checkError(jsonObject)) {
			entity.setOk(true);
			//关联表id
			entity.setId(JSONUtils.getInt(jo, "id", 0));
			//文件id
			entity.setAttachmentId(JSONUtils.getInt(jo, "attachment_id", 0));
			//任务id
			entity.setTaskId(JSONUtils.getInt(jo, "task_id", 0));
			// The nested attachment object is read with getJSONObject, so a data object without it
			// throws JSONException instead of yielding defaults; every field from here on comes
			// from this nested object.
			JSONObject attchJo=jo.getJSONObject("attachment");
			//应用编码
			entity.setAppId(JSONUtils.getString(attchJo, "app_guid", ""));
			//创建时间
			entity.setCreateTime(JSONUtils.getLong(attchJo, "createdate_utc", 0L));
			//描述
			entity.setDescription(JSONUtils.getString(attchJo, "description", ""));
			//文件类型
			entity.setFileExt(JSONUtils.getString(attchJo, "file_ext", ""));
			//文件名
			entity.setFileName(JSONUtils.getString(attchJo, "file_name", ""));
			//文件大小
			entity.setFileSize(JSONUtils.getInt(attchJo, "file_size", 0));
			//文件地址
			entity.setFileUrl(JSONUtils.getString(attchJo, "file_url", ""));
			//标题
			entity.setTitle(JSONUtils.getString(attchJo, "title", ""));
			//用户编码
			entity.setUserUid(JSONUtils.getString(attchJo, "user_guid", ""));
			//用户头像
			entity.setUserPic(JSONUtils.getString(attchJo, "avatar", ""));
			//真实姓名
			entity.setUserRealName(JSONUtils.getString(attchJo, "user_real_name", ""));
		}
		return entity;
	}

	/**
	 * 构建实体列表
	 */
	@Override
	public List<TaskAttachmentEntity> buildList(JSONObject jsonObject)
			throws JSONException,CommException {
		// An error reply yields an empty list rather than null, and this method records no ok flag
		// or message.
		List<TaskAttachmentEntity> list=new ArrayList<TaskAttachmentEntity>();
		if (checkError(jsonObject)) {
			JSONArray ja=jsonObject.getJSONArray("data");
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo=ja.getJSONObject(i);
				// Entities built here never get setOk or setMessage, and their field mapping
				// matches build line for line, so a new field must be added in both places.
				TaskAttachmentEntity entity=new TaskAttachmentEntity();
				//关联表id
				entity.setId(JSONUtils.getInt(jo, "id", 0));
				//文件id
				entity.setAttachmentId(JSONUtils.getInt(jo, "attachment_id", 0));
				//任务id
				entity.setTaskId(JSONUtils.getInt(jo, "task_id", 0));
				JSONObject attachJo=jo.getJSONObject("attachment");
				//应用编码
				entity.setAppId(JSONUtils.getString(attachJo, "app_guid", ""));
				//创建时间
				entity.setCreateTime(JSONUtils.getLong(attachJo, "createdate_utc", 0L));
				//描述
				entity.setDescription(JSONUtils.getString(attachJo, "description", ""));
				//文件类型
				entity.setFileExt(JSONUtils.getString(attachJo, "file_ext", ""));
				//文件名
				entity.setFileName(JSONUtils.getString(attachJo, "file_name", ""));
				//文件大小
				entity.setFileSize(JSONUtils.getInt(attachJo, "file_size", 0));
				//文件地址
				entity.setFileUrl(JSONUtils.getString(attachJo, "file_url", ""));
				//标题
				entity.setTitle(JSONUtils.getString(attachJo, "title", ""));
				//用户UID
				entity.setUserUid(JSONUtils.getString(attachJo, "user_guid", ""));
				//用户头像
				entity.setUserPic(JSONUtils.getString(attachJo, "avatar", ""));
				//真实姓名
				entity.setUserRealName(JSONUtils.getString(attachJo, "user_real_name", ""));
				list.add(entity);
			}
		}
		return list;
	}

}
