/*
 * Fills a TaskNumberEntity from a reply that carries unfinished counts for tasks the user created
 * and tasks the user received, storing them in the entity's today and week fields. The created
 * count goes into both today setters and the received count into both week setters, so either
 * field of a pair returns the same number.
 */
package com.quavidor.bangbang.parser;

import com.quavidor.bangbang.entity.TaskNumberEntity;
import com.quavidor.lib.util.CommException;
import com.quavidor.lib.util.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *预办 待办事项数量 
 */
public class TaskNumBuilder2 extends JSONBuilder<TaskNumberEntity>{

	/**
	 * unfinished_count_created
	 * unfinished_count_received 
	 */
	@Override
	public TaskNumberEntity build(JSONObject jsonObject) throws JSONException,CommException {
		TaskNumberEntity entity = new TaskNumberEntity();
		entity.setOk(false);
		entity.setMessage(JSONUtils.getString(jsonObject, "message", ""));
		JSONObject dataObj=jsonObject.getJSONObject("data");
		if (checkError(jsonObject)) {
			entity.setOk(true);
			//我分配的任务 未完成数量
			entity.setTodayFinishedNum(JSONUtils.getInt(dataObj, "unfinished_count_created", 0));
			entity.setTodayTotalNum(JSONUtils.getInt(dataObj, "unfinished_count_created", 0));
			//我接受任务 未完成数量
			entity.setWeekFinishedNum(JSONUtils.getInt(dataObj, "unfinished_count_received", 0));
			entity.setWeekTotalNum(JSONUtils.getInt(dataObj, "unfinished_count_received", 0));
			
		}
		return entity;
	}

}
