package com.quavidor.lib.task;

import android.os.Bundle;

/**
 * The result of a task as handed to DataRefreshTask.refresh: what = the task id, errorCode = 1000
 * when it went well (300 network, 303 token expired, 200 bad JSON, 400 other), obj = the parsed
 * answer, data/arg1/arg2 = what the caller passed along.
 */
public class TaskMessage {

	public int what;

	public int errorCode;

	public Object obj;

	public int arg1;

	public int arg2;

	public Bundle data;

	public DataRefreshTask refreshTask;

	public TaskMessage() {
	}
}
