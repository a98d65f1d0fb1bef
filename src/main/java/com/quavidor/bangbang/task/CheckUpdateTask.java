/*
 * An update-check task whose background step does no work and always returns null.
 */
package com.quavidor.bangbang.task;

import com.quavidor.lib.task.UserTask;

/**
 * 检测版本更新
 */
public class CheckUpdateTask extends UserTask<Boolean, Boolean, Boolean>{

	@Override
	protected Boolean doInBackground(Boolean... params) {
		
		return null;
	}
	
}
