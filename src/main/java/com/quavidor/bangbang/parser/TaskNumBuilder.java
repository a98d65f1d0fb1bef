/*
 * Reads the task count summary from a reply's data object into a TaskNumberEntity: finished and
 * total counts for today and for the week, each defaulting to 0. The ok flag and message follow
 * the same checkError gate as the other builders.
 */
package com.quavidor.bangbang.parser;

import com.quavidor.bangbang.entity.TaskNumberEntity;
import com.quavidor.lib.util.CommException;
import com.quavidor.lib.util.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

/** 任务数目获取 */
public class TaskNumBuilder extends JSONBuilder<TaskNumberEntity> {

	@Override
	public TaskNumberEntity build(JSONObject jsonObject) throws JSONException,
			CommException {
		TaskNumberEntity entity = new TaskNumberEntity();
		entity.setOk(false);
		entity.setMessage(JSONUtils.getString(jsonObject, "message", ""));
		JSONObject dataObj=jsonObject.getJSONObject("data");
		if (checkError(jsonObject)) {
			entity.setOk(true);
			entity.setTodayFinishedNum(JSONUtils.getInt(dataObj, "today_finished_count", 0));
			entity.setTodayTotalNum(JSONUtils.getInt(dataObj, "today_total_count", 0));
			entity.setWeekFinishedNum(JSONUtils.getInt(dataObj, "week_finished_count", 0));
			entity.setWeekTotalNum(JSONUtils.getInt(dataObj, "week_total_count", 0));
		}
		return entity;
	}

}
