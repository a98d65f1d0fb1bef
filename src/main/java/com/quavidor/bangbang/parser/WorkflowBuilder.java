/*
 * Maps server JSON into WorkflowEntity objects: build reads one workflow from the "data" object,
 * and buildList reads each element of the "data" array. Both do so only after checkError from the
 * JSONBuilder base accepts the response, and they read the same seven keys with the same defaults.
 */
package com.quavidor.bangbang.parser;

import com.quavidor.bangbang.entity.WorkflowEntity;
import com.quavidor.lib.util.CommException;
import com.quavidor.lib.util.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：工作流对象解析json数据类
 */
public class WorkflowBuilder extends JSONBuilder<WorkflowEntity> {

	@Override
	public WorkflowEntity build(JSONObject jo) throws JSONException,
			CommException {
		WorkflowEntity workflow = new WorkflowEntity();
		// Starts as a failure carrying the server message, so a rejected response still returns an
		// entity the caller can inspect.
		workflow.setOk(false);
		workflow.setMessage(JSONUtils.getString(jo, "message", ""));
		JSONObject jo2 = jo.getJSONObject("data");
		if (checkError(jo)) {
			workflow.setOk(true);
			workflow.setCompanyNo(JSONUtils.getInt(jo2, "company_no", 0));
			// A missing status reads as 0 before WorkflowStatus.getStatus converts it.
			workflow.setStatus(WorkflowEntity.WorkflowStatus.getStatus(JSONUtils.getInt(jo2, "status", 0)));
			workflow.setId(JSONUtils.getInt(jo2, "id", 0));
			workflow.setFlowId(JSONUtils.getString(jo2, "workflow_guid", ""));
			workflow.setManagers(JSONUtils.getString(jo2, "managers", ""));
			workflow.setNodeCount(JSONUtils.getInt(jo2, "node_count", 0));
			workflow.setTitle(JSONUtils.getString(jo2, "title", ""));
		}
		return workflow;
	}

	@Override
	public List<WorkflowEntity> buildList(JSONObject jo) throws JSONException,
			CommException {
		List<WorkflowEntity> data = new ArrayList<WorkflowEntity>();
		WorkflowEntity workflow = null;
		if (checkError(jo)) {
			JSONArray ja = jo.getJSONArray("data");
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo2 = ja.getJSONObject(i);
				// Each element gets a fresh entity marked ok; the outer variable only holds the
				// current reference, so list entries stay distinct objects.
				workflow = new WorkflowEntity();
				workflow.setOk(true);
				workflow.setCompanyNo(JSONUtils.getInt(jo2, "company_no", 0));
				workflow.setStatus(WorkflowEntity.WorkflowStatus.getStatus(JSONUtils.getInt(jo2, "status", 0)));
				workflow.setId(JSONUtils.getInt(jo2, "id", 0));
				workflow.setFlowId(JSONUtils.getString(jo2, "workflow_guid", ""));
				workflow.setManagers(JSONUtils.getString(jo2, "managers", ""));
				workflow.setNodeCount(JSONUtils.getInt(jo2, "node_count", 0));
				workflow.setTitle(JSONUtils.getString(jo2, "title", ""));
				data.add(workflow);
			}
		}
		// Empty when checkError rejects the response.
		return data;
	}

}
