/*
 * Parses a paged task list reply into a JsonResultEntity holding a PagedResultEntity of
 * TaskEntity. The paging metadata is read directly from the data object. The task list is
 * re-wrapped as a standalone reply and handed to TaskBuilder through ParserFactory, so the task
 * field mapping stays in one place.
 */
package com.quavidor.bangbang.parser;

import com.quavidor.bangbang.entity.JsonResultEntity;
import com.quavidor.bangbang.entity.PagedResultEntity;
import com.quavidor.bangbang.entity.TaskEntity;
import com.quavidor.lib.parser.ParserFactory;
import com.quavidor.lib.util.CommException;
import com.quavidor.lib.util.JSONUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskPagedBuilder extends JSONBuilder<JsonResultEntity<PagedResultEntity<TaskEntity>>>{

	@Override
	public JsonResultEntity<PagedResultEntity<TaskEntity>> build(JSONObject jsonObject) throws JSONException,CommException {
		JsonResultEntity<PagedResultEntity<TaskEntity>> entity = new JsonResultEntity<PagedResultEntity<TaskEntity>>();
		// An empty page is set up front, so the result's data is non-null even when checkError
		// rejects the reply; the code and message are copied in either case.
		entity.setData(new PagedResultEntity<TaskEntity>());
		entity.setCode(JSONUtils.getInt(jsonObject, "code", 0));
		entity.setMessage(JSONUtils.getString(jsonObject, "message", ""));
		JSONObject josonData = jsonObject.getJSONObject("data");
		if (checkError(jsonObject)) {
			PagedResultEntity<TaskEntity> data = new PagedResultEntity<TaskEntity>();
			//是否有下一页
			data.setHasNext(JSONUtils.getBoolean(josonData, "has_next", false));
			//当前页
			data.setIndex(JSONUtils.getInt(josonData, "index", 0));
			//每页条数
			data.setPageSize(JSONUtils.getInt(josonData, "page_size", 0));
			//总条数
			data.setTotal(JSONUtils.getInt(josonData, "total", 0));
			
			// 将列表包装成标准结果格式后交给TaskBuilder解析
			String listJson = JSONUtils.getString(josonData, "list", "");
			// The envelope puts the array under data, which is where TaskBuilder.buildList reads
			// it with getJSONArray; the list text is spliced in unescaped, so it must already be
			// valid JSON.
			listJson = "{\"code\":0,\"message\":\"0\",\"data\":" + listJson + "}";
			List<TaskEntity> list = (List) ParserFactory.getParserResultList(new TaskBuilder(), new JSONObject(listJson));
			data.setList(list);
			entity.setData(data);
		}
		return entity;
	}
	
	@Override
	public List<JsonResultEntity<PagedResultEntity<TaskEntity>>> buildList(
			JSONObject jsonObject) throws JSONException, CommException {
		return super.buildList(jsonObject);
	}
}
