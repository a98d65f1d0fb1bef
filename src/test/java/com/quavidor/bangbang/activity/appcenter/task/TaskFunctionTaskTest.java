/*
 * Checks which operations getTaskOpratorStatus offers for each task state and the menu labels
 * getTaskOpratorItem makes from them. The offer depends on whether the given employee id matches
 * the stored current_employee_id. ops writes that preference before every call, so each check sees
 * the same current employee.
 */
package com.quavidor.bangbang.activity.appcenter.task;

import static com.quavidor.bangbang.activity.appcenter.task.TaskFunctionTask.TaskOpratorStatus.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.quavidor.bangbang.entity.TaskEntity.TaskStatus;
import com.quavidor.lib.util.PreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The operations a task offers, by its state and by whether I created it. */
@RunWith(RobolectricTestRunner.class)
public class TaskFunctionTaskTest {
	private final Context context = RuntimeEnvironment.getApplication();

	private List<TaskFunctionTask.TaskOpratorStatus> ops(TaskStatus status, boolean mine) {
		// "e-me" is stored as the current employee, so passing "e-me" marks the task as mine and
		// "e-other" as someone else's.
		PreferencesUtils.putString(context, "current_employee_id", "e-me");
		return TaskFunctionTask.getTaskOpratorStatus(context, status, mine ? "e-me" : "e-other");
	}

	@Test
	public void operationsPerStateAndSide() {
		// The order matters, since list equality compares element by element.
		assertEquals(Arrays.asList(OP_MODIFY, OP_END), ops(TaskStatus.NEW, true));
		assertEquals(Arrays.asList(OP_ACCEPT), ops(TaskStatus.NEW, false));
		assertEquals(Arrays.asList(OP_END), ops(TaskStatus.GOING, true));
		assertEquals(Arrays.asList(OP_COMPLETE), ops(TaskStatus.GOING, false));
		assertEquals(Arrays.asList(OP_END, OP_PASS, OP_REFUSE), ops(TaskStatus.COMPLETE, true));
		assertEquals(Collections.emptyList(), ops(TaskStatus.COMPLETE, false));
		assertEquals(Arrays.asList(OP_END), ops(TaskStatus.APPROVE_REFUSE, true));
		assertEquals(Arrays.asList(OP_COMPLETE), ops(TaskStatus.APPROVE_REFUSE, false));
		// WAIT_SUBMIT is checked only from my side.
		assertEquals(Arrays.asList(OP_UPLOAD, OP_DELETE), ops(TaskStatus.WAIT_SUBMIT, true));
		// Closed and ended tasks offer nothing to either side.
		for (TaskStatus finished : new TaskStatus[] { TaskStatus.CLOSE, TaskStatus.END }) {
			assertEquals(Collections.emptyList(), ops(finished, true));
			assertEquals(Collections.emptyList(), ops(finished, false));
		}
	}

	@Test
	public void operationsAreNamedForTheMenu() {
		assertEquals(Arrays.asList("终止", "通过", "拒绝"), TaskFunctionTask.getTaskOpratorItem(context, ops(TaskStatus.COMPLETE, true)));
		// An empty operation list gives null rather than an empty list of labels.
		assertNull(TaskFunctionTask.getTaskOpratorItem(context, ops(TaskStatus.CLOSE, true)));
	}
}
