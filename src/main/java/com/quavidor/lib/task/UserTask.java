package com.quavidor.lib.task;

import android.os.AsyncTask;

import com.quavidor.lib.service.BaseService;

import java.util.ArrayList;
import java.util.List;

/**
 * An AsyncTask that enters BaseService.taskList when created, so that leaving the app can cancel
 * every task still running. Finished tasks are dropped from the list as new ones come.
 */
@SuppressWarnings("rawtypes")
public abstract class UserTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

	public UserTask() {
		super();
		List<UserTask> finished = new ArrayList<UserTask>();
		for (UserTask t : BaseService.taskList) {
			if (t.getStatus() == AsyncTask.Status.FINISHED) {
				finished.add(t);
			}
		}
		BaseService.taskList.removeAll(finished);
		BaseService.taskList.add(this);
	}
}
