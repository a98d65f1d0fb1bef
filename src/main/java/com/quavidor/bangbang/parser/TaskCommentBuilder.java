/*
 * Parses task comment replies into TaskCommentEntity objects, either one from a single data object
 * or a list from a data array, with both paths gated by checkError. Each comment records its text,
 * the id of the comment it replies to, and that reply target's employee id and name. It also
 * records the author's id, name and avatar and the creation time, and it converts the integer
 * status through TaskCommentEntity.CommentStatus.getStatus.
 */
package com.quavidor.bangbang.parser;

import com.quavidor.bangbang.entity.TaskCommentEntity;
import com.quavidor.lib.util.CommException;
import com.quavidor.lib.util.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskCommentBuilder extends JSONBuilder<TaskCommentEntity> {

	@Override
	public TaskCommentEntity build(JSONObject jsonObject)
			throws JSONException, CommException {
		TaskCommentEntity comment=new TaskCommentEntity();
		comment.setOk(false);
		// The message is read before the checkError gate, so it is kept even when ok stays false.
		comment.setMessage(JSONUtils.getString(jsonObject, "message", ""));
		JSONObject jo=jsonObject.getJSONObject("data");
		if (checkError(jsonObject)) {
			comment.setOk(true);
			comment.setContent(JSONUtils.getString(jo, "comment", ""));
			comment.setId(JSONUtils.getInt(jo, "id", 0));
			comment.setReplyCommentId(JSONUtils.getInt(jo, "comment_id", 0));
			comment.setReplyEmployeeId(JSONUtils.getString(jo, "reply_employeeguid", ""));
			comment.setReplyEmployeeName(JSONUtils.getString(jo, "reply_employeename", ""));
			// This key is capitalised Status, unlike the other lowercase keys; a missing value
			// falls back to 5 before it is converted.
			comment.setStatus(TaskCommentEntity.CommentStatus.getStatus(JSONUtils.getInt(jo, "Status", 5)));
			comment.setTaskId(JSONUtils.getInt(jo, "task_id", 0));
			comment.setTime(JSONUtils.getLong(jo, "createdon_utc", 0L));
			// The author id comes from created_by, with an underscore, whereas TaskBuilder reads
			// createdby.
			comment.setUserEmployeeId(JSONUtils.getString(jo, "created_by", ""));
			comment.setUserName(JSONUtils.getString(jo, "created_realname", ""));
			comment.setUserPic(JSONUtils.getString(jo, "avatar", ""));
		}
		return comment;
	}

	@Override
	public List<TaskCommentEntity> buildList(JSONObject jsonObject)
			throws JSONException, CommException {
		// Error replies produce an empty list; list entries get no ok flag or message, only the
		// same field mapping as build.
		List<TaskCommentEntity> list=new ArrayList<TaskCommentEntity>();
		if (checkError(jsonObject)) {
			JSONArray ja= jsonObject.getJSONArray("data");
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo=ja.getJSONObject(i);
				TaskCommentEntity comment=new TaskCommentEntity();
				comment.setContent(JSONUtils.getString(jo, "comment", ""));
				comment.setId(JSONUtils.getInt(jo, "id", 0));
				comment.setReplyCommentId(JSONUtils.getInt(jo, "comment_id", 0));
				comment.setReplyEmployeeId(JSONUtils.getString(jo, "reply_employeeguid", ""));
				comment.setReplyEmployeeName(JSONUtils.getString(jo, "reply_employeename", ""));
				comment.setStatus(TaskCommentEntity.CommentStatus.getStatus(JSONUtils.getInt(jo, "Status", 5)));
				comment.setTaskId(JSONUtils.getInt(jo, "task_id", 0));
				comment.setTime(JSONUtils.getLong(jo, "createdon_utc", 0L));
				comment.setUserEmployeeId(JSONUtils.getString(jo, "created_by", ""));
				comment.setUserName(JSONUtils.getString(jo, "created_realname", ""));
				comment.setUserPic(JSONUtils.getString(jo, "avatar", ""));
				list.add(comment);
			}
		}
		return list;
	}

}
