package com.quavidor.lib.task;

/**
 * Receives the result of a queued request (or of a UserTask) on the UI thread.
 */
public interface DataRefreshTask {

	void refresh(TaskMessage msg, Object... param);
}
