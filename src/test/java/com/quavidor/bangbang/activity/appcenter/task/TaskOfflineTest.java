/*
 * Drives the task screens of a signed-in circle creator through saving a task while the device has
 * no network. It then checks the two ways the saved task leaves local storage: uploaded when the
 * task manager opens with the network back, or deleted from the list's long-press menu.
 * createOffline fills the editor online, cuts the network with offline() and submits. online()
 * undoes offline(), and tearDown calls it so each test ends with the network restored.
 */
package com.quavidor.bangbang.activity.appcenter.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;

import com.quavidor.bangbang.AppHost;
import com.quavidor.bangbang.MainApplication;
import com.quavidor.bangbang.R;
import com.quavidor.bangbang.activity.appcenter.task.detail.TaskDetailActivity;
import com.quavidor.bangbang.activity.appcenter.task.detail.TaskDetailEditActivity;
import com.quavidor.bangbang.db.dao.TaskDaoI;
import com.quavidor.bangbang.entity.TaskEntity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** A task created without network: kept with a negative id, then uploaded or discarded. */
@RunWith(RobolectricTestRunner.class)
public class TaskOfflineTest {
	private final AppHost host = new AppHost();
	/**
	 * Read once when the test object is built; online() writes it back because system properties
	 * belong to the whole JVM and outlive each test's application.
	 */
	private final String proxyPort = System.getProperty("http.proxyPort");
	private NetworkInfo network;

	@After
	public void tearDown() {
		// Runs before host.close(), because restoring the network goes through host.app(); it also
		// covers a test that fails while offline.
		online();
		host.close();
	}

	private ConnectivityManager connectivity() {
		return (ConnectivityManager) host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/** The device loses its network: no active connection, and the API cannot be reached. */
	private void offline() throws Exception {
		// Kept so online() can put the same network back; it stays null if offline() never ran or
		// there was no active network, and online() then leaves connectivity alone.
		network = connectivity().getActiveNetworkInfo();
		shadowOf(connectivity()).setActiveNetworkInfo(null);
		AppHost.serverOutOfReach();
	}

	private void online() {
		System.setProperty("http.proxyPort", proxyPort);
		if (network != null) {
			shadowOf(connectivity()).setActiveNetworkInfo(network);
		}
	}

	/** The creator fills in a task online (the executor list needs the API), then submits it offline. */
	private void createOffline(Team team) throws Exception {
		TaskOpratorManagerActivity manager = host.open(TaskOpratorManagerActivity.class);
		host.settle();
		AppHost.click(manager, R.id.task_head_bt_add);
		final TaskDetailEditActivity edit = host.follow(manager, TaskDetailEditActivity.class);
		AppHost.type(edit, R.id.task_detail_info_tv_name, "周报");
		AppHost.click(edit, R.id.task_detail_info_user_layout);
		TaskContactActivity contacts = host.follow(edit, TaskContactActivity.class);
		host.settle();
		((ListView) contacts.findViewById(R.id.common_listview)).performItemClick(null, 0, 0);
		Team.answer(edit, shadowOf(contacts).getResultIntent());
		AppHost.click(edit, R.id.task_detail_info_end_time_layout);
		// The end time is one day ahead and the reminder below one hour ahead, so the reminder
		// falls before the end, as the editor requires.
		AppHost.pickTime(Team.inMinutes(24 * 60));
		AppHost.click(edit, R.id.task_detail_info_iv_clock);
		AppHost.pickTime(Team.inMinutes(60));
		AppHost.attach(edit, R.id.task_detail_info_annex_layout, "计划");
		manager.finish();

		offline();
		// Submitted only after offline(), so the editor has to store the task locally instead of
		// reaching the API.
		edit.findViewById(R.id.ui_header_right_button).performClick();
		host.waitFinishing(edit);
		assertEquals("已经将任务保存到本地，联网后自动同步", AppHost.lastToast());
		List<TaskEntity> saved = MainApplication.getInstance().getTaskDao().getOutLineTask();
		assertEquals(1, saved.size());
		assertTrue(saved.get(0).getId() < 0);
		assertEquals(TaskEntity.TaskStatus.WAIT_SUBMIT, saved.get(0).getTaskStatus());
		// The one reminder and the one attachment picked above are stored as offline rows under
		// the same negative task id.
		assertEquals(1, MainApplication.getInstance().getTaskRemindDao().getOutLineTaskRemindByTaskId(saved.get(0).getId()).size());
		assertEquals(1, MainApplication.getInstance().getAttachmentDao().getOutLineFileByTaskId(saved.get(0).getId()).size());
	}

	@Test
	public void savedTaskIsUploadedWhenTheManagerOpensWithNetwork() throws Exception {
		Team team = new Team();
		host.loginTo(team.circle, team.creator);
		createOffline(team);
		// Captured now because after the upload the task is known by its server id, and no offline
		// rows are expected under this id.
		int localId = MainApplication.getInstance().getTaskDao().getOutLineTask().get(0).getId();
		// a file added to the saved task while offline is kept with it
		TaskOpratorManagerActivity list = host.open(TaskOpratorManagerActivity.class);
		host.settle();
		Team.taskRow(list, 0).performClick();
		TaskDetailActivity detail = host.follow(list, TaskDetailActivity.class);
		host.settle();
		AppHost.click(detail, R.id.task_detail_annex_layout);
		host.idle();
		AppHost.attach(detail, R.id.task_annex_bt_1, "总结");
		host.settle();
		// Two offline files: the one attached at creation plus the one just added from the detail
		// screen, both under the local id.
		assertEquals(2, MainApplication.getInstance().getAttachmentDao().getOutLineFileByTaskId(localId).size());
		list.finish();
		detail.finish();
		// The network comes back only after the list and detail screens are finished, so the
		// upload checked below is done by the fresh manager opened next.
		online();
		TaskOpratorManagerActivity manager = host.open(TaskOpratorManagerActivity.class);
		host.settle();
		host.settle();
		TaskDaoI tasks = MainApplication.getInstance().getTaskDao();
		assertEquals(0, tasks.getOutLineTask().size());
		List<TaskEntity> mine = tasks.getTaskMyCreateNotComplete(team.creatorEid, team.circle.getId());
		assertEquals(1, mine.size());
		// The server id comes from the local list of the creator's unfinished tasks; the API
		// reports the task as NEW, though it was saved locally as WAIT_SUBMIT.
		TaskEntity task = team.onServer(mine.get(0).getId());
		assertEquals("周报", task.getTaskName());
		assertEquals(TaskEntity.TaskStatus.NEW, task.getTaskStatus());
		assertEquals(1, MainApplication.getInstance().getTaskRemindDao().getDataByTaskId(task.getId()).size());
		assertEquals(0, MainApplication.getInstance().getTaskRemindDao().getOutLineTaskRemindByTaskId(localId).size());
		// Both offline files reached the API, and none remain filed under the local id.
		assertEquals(2, team.onServer(task.getId(), false).size());
		assertEquals(0, MainApplication.getInstance().getAttachmentDao().getOutLineFileByTaskId(localId).size());
	}

	@Test
	public void savedTaskCanBeDiscarded() throws Exception {
		Team team = new Team();
		host.loginTo(team.circle, team.creator);
		createOffline(team);
		TaskOpratorManagerActivity manager = host.open(TaskOpratorManagerActivity.class);
		host.settle();
		assertEquals(1, Team.shownTasks(manager).getCount());
		// A long press opens a two-entry menu; choose(1) takes the second entry, which the checks
		// below show deletes the saved task.
		assertTrue(Team.taskRow(manager, 0).performLongClick());
		ListView menu = (ListView) AppHost.lastDialog().findViewById(R.id.ui_simple_list);
		assertEquals(2, menu.getAdapter().getCount());
		AppHost.choose(1);
		host.settle();
		assertEquals(0, MainApplication.getInstance().getTaskDao().getOutLineTask().size());
		assertEquals(View.VISIBLE, manager.findViewById(R.id.common_page).getVisibility());
		// Back online only to ask the API: the executor has no NEW task, so the discarded task was
		// never uploaded.
		online();
		assertEquals(0, team.tasksOnServer(team.executorEid, TaskEntity.TaskStatus.NEW).size());
	}
}
