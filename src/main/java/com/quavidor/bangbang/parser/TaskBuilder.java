/*
 * Maps task JSON from the server into TaskEntity objects: build reads one task from the data
 * object of a single reply, and buildList reads every element of the data array. The two methods
 * use the same field mapping, so any new or renamed key needs the same change in both. Timestamps
 * are read as longs from *_utc keys, ids and counts as ints, and the numeric status code is
 * converted into a TaskEntity.TaskStatus value. Each lookup supplies a default, so a missing key
 * leaves 0, 0L or an empty string.
 */
package com.quavidor.bangbang.parser;

import com.quavidor.bangbang.entity.TaskEntity;
import com.quavidor.lib.util.CommException;
import com.quavidor.lib.util.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskBuilder extends JSONBuilder<TaskEntity> {

	@Override
	public TaskEntity build(JSONObject jsonObject) throws JSONException,CommException {
		TaskEntity entity=new TaskEntity();
		// The message is stored before the checkError gate, so a rejected reply still carries the
		// server's text while ok remains false.
		entity.setOk(false);
		entity.setMessage(JSONUtils.getString(jsonObject, "message", ""));
		JSONObject jo=jsonObject.getJSONObject("data");
		if (checkError(jsonObject)) {
			entity.setOk(true);
			//接受时间
			entity.setAcceptTime(JSONUtils.getLong(jo, "acceptdate_utc", 0L));
			//通过时间
			entity.setApproveTime(JSONUtils.getLong(jo, "approvedate_utc", 0L));
			//应用编码
			entity.setAppUid(JSONUtils.getString(jo, "app_guid", ""));
			//通过评论
			entity.setCommentApprove(JSONUtils.getString(jo, "approve_comment", ""));
			//完成评论
			entity.setCommentComplete(JSONUtils.getString(jo, "finish_comment", ""));
			//公司编码
			entity.setCompanyId(JSONUtils.getInt(jo, "company_no", 0));
			// The createdby key holds the creator's employee id; this is separate from user_guid,
			// which is stored below as the creator uid.
			entity.setCreateEmployeeid(JSONUtils.getString(jo, "createdby", ""));
			//创建人
			entity.setCreateRealName(JSONUtils.getString(jo, "create_realname", ""));
			//创建时间
			entity.setCreateTime(JSONUtils.getLong(jo, "createdon_utc", 0L));
			//用户编码
			entity.setCreateUid(JSONUtils.getString(jo, "user_guid", ""));
			//描述
			entity.setDescription(JSONUtils.getString(jo, "description", ""));
			//结束时间
			entity.setEndTime(JSONUtils.getLong(jo, "enddate_utc", 0L));
			//完成时间
			entity.setFinishTime(JSONUtils.getLong(jo, "finishdate_utc", 0L));
			//id
			entity.setId(JSONUtils.getInt(jo, "id", 0));
			//incharge
			entity.setInchargeEmployeeId(JSONUtils.getString(jo, "incharge", ""));
			//incharge姓名
			entity.setInchargeName(JSONUtils.getString(jo, "incharge_name", ""));
			
			// Rejection time, read like the other *_utc timestamps and left at 0L when the key is
			// absent.
			entity.setRejectTime(JSONUtils.getLong(jo, "rejectdate_utc", 0L));
			//开始时间
			entity.setStartTime(JSONUtils.getLong(jo, "begindate_utc", 0L));
			//任务名
			entity.setTaskName(JSONUtils.getString(jo, "task_name", ""));
			//状态
			entity.setTaskStatus(TaskEntity.TaskStatus.getTaskStatus(JSONUtils.getInt(jo, "status", 7)));
			// Updater employee id and update time; the status just above falls back to code 7 when
			// its key is missing, and getTaskStatus then converts that code.
			entity.setUpdateEmployeeId(JSONUtils.getString(jo, "updatedby", ""));
			entity.setUpdateTime(JSONUtils.getLong(jo, "updatedon_utc", 0L));
			//创建人头像
			entity.setCreateHeaderPic(JSONUtils.getString(jo, "avatar", ""));
			// Avatar of the person in charge, paired with the creator avatar read from the avatar
			// key just above.
			entity.setInchargeHeadPic(JSONUtils.getString(jo, "incharge_avatar", ""));
			// Unread attachment and unread comment counts are kept separately for the creator and
			// for the person in charge, as four ints that default to 0.
			entity.setUnReadAttachNumCreator(JSONUtils.getInt(jo, "creator_unread_attachcount", 0));
			entity.setUnReadAttachNumIncharge(JSONUtils.getInt(jo, "incharge_unread_attachcount", 0));
			entity.setUnReadCommentNumCreator(JSONUtils.getInt(jo, "creator_unread_commentcount", 0));
			entity.setUnReadCommentNumIncharge(JSONUtils.getInt(jo, "incharge_unread_commentcount", 0));
			//附件数
			entity.setAttachmentCount(JSONUtils.getInt(jo, "attachment_count", 0));
		}
		return entity;
	}
	
	@Override
	public List<TaskEntity> buildList(JSONObject jsonObject)
			throws JSONException, CommException {
		// An error reply returns an empty list; entities built here never receive setOk or
		// setMessage, only the data fields.
		List<TaskEntity> list=new ArrayList<TaskEntity>();
		if (checkError(jsonObject)) {
			JSONArray ja=jsonObject.getJSONArray("data");
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo=ja.getJSONObject(i);
				// Each array element is a flat task object with no nested object, so every key is
				// read directly from jo.
				TaskEntity entity=new TaskEntity();
				//接受时间
				entity.setAcceptTime(JSONUtils.getLong(jo, "acceptdate_utc", 0L));
				//通过时间
				entity.setApproveTime(JSONUtils.getLong(jo, "approvedate_utc", 0L));
				//应用编码
				entity.setAppUid(JSONUtils.getString(jo, "app_guid", ""));
				//通过评论
				entity.setCommentApprove(JSONUtils.getString(jo, "approve_comment", ""));
				//完成评论
				entity.setCommentComplete(JSONUtils.getString(jo, "finish_comment", ""));
				//公司编码
				entity.setCompanyId(JSONUtils.getInt(jo, "company_no", 0));
				entity.setCreateEmployeeid(JSONUtils.getString(jo, "createdby", ""));
				//创建人
				entity.setCreateRealName(JSONUtils.getString(jo, "create_realname", ""));
				//创建时间
				entity.setCreateTime(JSONUtils.getLong(jo, "createdon_utc", 0L));
				//用户编码
				entity.setCreateUid(JSONUtils.getString(jo, "user_guid", ""));
				//描述
				entity.setDescription(JSONUtils.getString(jo, "description", ""));
				//结束时间
				entity.setEndTime(JSONUtils.getLong(jo, "enddate_utc", 0L));
				//完成时间
				entity.setFinishTime(JSONUtils.getLong(jo, "finishdate_utc", 0L));
				//id
				entity.setId(JSONUtils.getInt(jo, "id", 0));
				//incharge
				entity.setInchargeEmployeeId(JSONUtils.getString(jo, "incharge", ""));
				//incharge姓名
				entity.setInchargeName(JSONUtils.getString(jo, "incharge_name", ""));
				
				entity.setRejectTime(JSONUtils.getLong(jo, "rejectdate_utc", 0L));
				//开始时间
				entity.setStartTime(JSONUtils.getLong(jo, "begindate_utc", 0L));
				//任务名
				entity.setTaskName(JSONUtils.getString(jo, "task_name", ""));
				//状态
				entity.setTaskStatus(TaskEntity.TaskStatus.getTaskStatus(JSONUtils.getInt(jo, "status", 7)));
				// The status above falls back to code 7 when absent, the same default that build
				// uses.
				entity.setUpdateEmployeeId(JSONUtils.getString(jo, "updatedby", ""));
				entity.setUpdateTime(JSONUtils.getLong(jo, "updatedon_utc", 0L));
				//创建人头像
				entity.setCreateHeaderPic(JSONUtils.getString(jo, "avatar", ""));
				entity.setInchargeHeadPic(JSONUtils.getString(jo, "incharge_avatar", ""));
				entity.setUnReadAttachNumCreator(JSONUtils.getInt(jo, "creator_unread_attachcount", 0));
				entity.setUnReadAttachNumIncharge(JSONUtils.getInt(jo, "incharge_unread_attachcount", 0));
				entity.setUnReadCommentNumCreator(JSONUtils.getInt(jo, "creator_unread_commentcount", 0));
				entity.setUnReadCommentNumIncharge(JSONUtils.getInt(jo, "incharge_unread_commentcount", 0));
				//附件数
				entity.setAttachmentCount(JSONUtils.getInt(jo, "attachment_count", 0));
				// The list keeps the order of the JSON array.
				list.add(entity);
			}
		}
		return list;
	}

}
