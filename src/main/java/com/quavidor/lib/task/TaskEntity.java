package com.quavidor.lib.task;

import java.util.Map;

/**
 * A request waiting in the service queue: its id, its parameters (taskObj), extra values handed
 * back with the result (taskParam) and whom to hand the result to.
 */
public class TaskEntity {

	private int taskID;

	private Object taskObj;

	private Map<String, Object> taskParam;

	private final DataRefreshTask refreshTask;

	public TaskEntity(DataRefreshTask refreshTask) {
		this.refreshTask = refreshTask;
	}

	public int getTaskID() {
		return taskID;
	}

	public void setTaskID(int taskID) {
		this.taskID = taskID;
	}

	public Object getTaskObj() {
		return taskObj;
	}

	public void setTaskObj(Object taskObj) {
		this.taskObj = taskObj;
	}

	public Map<String, Object> getTaskParam() {
		return taskParam;
	}

	@SuppressWarnings("unchecked")
	public void setTaskParam(Map<String, ?> taskParam) {
		this.taskParam = (Map<String, Object>) taskParam;
	}

	public DataRefreshTask getRefreshTask() {
		return refreshTask;
	}
}
