/*
 * Robolectric tests of the task manager screen and the finished-task screen. Each test sets up its
 * data through a Team object, which it uses to log in as the creator or the executor and to put
 * tasks and state changes on the server. A test opens a screen by intent and settles its loading.
 * It then acts through long-press operation menus, the add button, the more menu or refresh
 * listeners, and checks both the rows shown and the tasks on the server.
 */
package com.quavidor.bangbang.activity.appcenter.task;

import static com.quavidor.bangbang.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.quavidor.bangbang.AppHost;
import com.quavidor.bangbang.R;
import com.quavidor.bangbang.activity.appcenter.task.detail.TaskDetailEditActivity;
import com.quavidor.bangbang.entity.TaskEntity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** My tasks, changing a task's state from the list, and finished and terminated tasks. */
@RunWith(RobolectricTestRunner.class)
public class TaskListTest {
	private final AppHost host = new AppHost();

	@After
	public void tearDown() {
		host.close();
	}

	private TaskOpratorManagerActivity openManager(int tab) {
		// The "tab" extra picks the manager's starting tab; the tests use 0 and 1.
		TaskOpratorManagerActivity manager = host.open(TaskOpratorManagerActivity.class,
				new Intent(host.app(), TaskOpratorManagerActivity.class).putExtra("tab", tab));
		host.settle();
		return manager;
	}

	private static String name(View row) {
		return text(row, R.id.task_main_listitem_sub_tv_title);
	}

	private static String state(View row) {
		return text(row, R.id.task_main_listitem_sub_tv_progress);
	}

	/** Chooses an item of the operations menu a long press opened. */
	private void choose(String operation) {
		// Compares labels exactly against the StringEntity items in the last dialog's list and
		// chooses the first match. An absent label fails the test.
		ListView menu = (ListView) AppHost.lastDialog().findViewById(R.id.ui_simple_list);
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			if (operation.equals(((com.quavidor.bangbang.entity.StringEntity) menu.getAdapter().getItem(i)).getText())) {
				AppHost.choose(i);
				return;
			}
		}
		throw new AssertionError("no operation " + operation);
	}

	private void confirm() {
		AppHost.confirm();
		// settle lets the chosen state change reach the server and the list refresh before the
		// test checks them.
		host.settle();
	}

	@Test
	public void executorSeesTheTasksAssignedToItAndNoneCreated() {
		Team team = new Team();
		team.addTask("周报");
		host.loginTo(team.circle, team.executor);
		TaskOpratorManagerActivity manager = openManager(0);
		assertEquals(View.VISIBLE, manager.findViewById(R.id.common_page).getVisibility());
		assertTrue(text(manager.findViewById(R.id.common_page), R.id.common_page_text).contains("还没有任务"));
		// With nothing created, the empty page shows; clicking this button on it brings in the
		// task assigned to the executor.
		AppHost.click(manager, R.id.appcenter_not_add_app);
		host.settle();
		assertEquals(1, Team.shownTasks(manager).getCount());
		View row = Team.taskRow(manager, 0);
		assertEquals("周报", name(row));
		assertEquals("待接受", state(row));
	}

	@Test
	public void theFirstTaskCreatedFromAnEmptyListIsShown() {
		Team team = new Team();
		host.loginTo(team.circle, team.creator);
		TaskOpratorManagerActivity manager = openManager(0);
		assertTrue(text(manager.findViewById(R.id.common_page), R.id.common_page_text).contains("还没有任务"));
		AppHost.click(manager, R.id.task_head_bt_add);
		TaskDetailEditActivity edit = host.follow(manager, TaskDetailEditActivity.class);
		AppHost.type(edit, R.id.task_detail_info_tv_name, "写周报");
		Team.pickExecutor(host, edit);
		AppHost.click(edit, R.id.task_detail_info_end_time_layout);
		// The end time is 24 hours from now.
		AppHost.pickTime(Team.inMinutes(24 * 60));
		edit.findViewById(R.id.ui_header_right_button).performClick();
		// The save closes the edit screen; waitFinishing waits for that before settle lets the
		// manager reload.
		host.waitFinishing(edit);
		host.settle();
		assertEquals(View.GONE, manager.findViewById(R.id.common_page).getVisibility());
		assertEquals("写周报", name(Team.taskRow(manager, 0)));
	}

	@Test
	public void pullingUpLoadsTheNextPage() throws Exception {
		Team team = new Team();
		for (int i = 1; i <= 12; i++) {
			team.addTask("任务" + i);
		}
		host.loginTo(team.circle, team.creator);
		TaskOpratorManagerActivity manager = openManager(0);
		// The first load shows 10 of the 12 tasks, a pull-up adds the last 2, and a third load
		// finds none and only shows a toast.
		assertEquals(10, Team.shownTasks(manager).getCount());
		pullUp(manager);
		assertEquals(12, Team.shownTasks(manager).getCount());
		pullUp(manager);
		assertEquals("没有更多啦！", AppHost.lastToast());
		assertEquals(12, Team.shownTasks(manager).getCount());
	}

	@SuppressWarnings("unchecked")
	private void pullUp(TaskOpratorManagerActivity manager) throws Exception {
		// The PullToRefreshBase sits two parents above the list. Its private mOnRefreshListener2
		// is read by reflection and called as a pull-up would call it.
		PullToRefreshBase<ListView> list = (PullToRefreshBase<ListView>) Team.shownList(manager).getParent().getParent();
		Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		listener.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener2<ListView>) listener.get(list)).onPullUpToRefresh(list);
		host.settle();
	}

	@Test
	public void creatorApprovesACompletedTaskFromTheListAndBothFindItFinished() {
		Team team = new Team();
		TaskEntity task = team.addTask("周报");
		team.setState(task.getId(), TaskEntity.TaskStatus.GOING, team.executorEid, "");
		team.setState(task.getId(), TaskEntity.TaskStatus.COMPLETE, team.executorEid, "写完了");
		team.addTask("月报");
		host.loginTo(team.circle, team.creator);
		TaskOpratorManagerActivity manager = openManager(0);
		assertEquals(2, Team.shownTasks(manager).getCount());
		View row = Team.taskRow(manager, 0);
		assertEquals("周报", name(row));
		assertEquals("已完成", state(row));
		// performLongClick returns true when the long press was handled, here by opening the
		// operations menu.
		assertTrue(row.performLongClick());
		choose("通过");
		confirm();
		assertEquals(TaskEntity.TaskStatus.CLOSE, team.onServer(task.getId()).getTaskStatus());
		// The approved task leaves the list, so the other task is the only row left.
		assertEquals(1, Team.shownTasks(manager).getCount());
		assertEquals("月报", name(Team.taskRow(manager, 0)));

		AppHost.click(manager, R.id.task_head_bt_more);
		((ListView) AppHost.lastPopup().getContentView().findViewById(R.id.common_listview)).performItemClick(null, 0, 0);
		TaskOverActivity finished = host.follow(manager, TaskOverActivity.class);
		host.settle();
		assertEquals(1, Team.shownTasks(finished).getCount());
		assertEquals("周报", name(Team.taskRow(finished, 0)));
		// On the server, the executor has exactly one closed task.
		assertEquals(1, team.tasksOnServer(team.executorEid, TaskEntity.TaskStatus.CLOSE).size());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void executorAcceptsFromTheListAndTheCreatorTerminates() throws Exception {
		Team team = new Team();
		TaskEntity task = team.addTask("周报");
		host.loginTo(team.circle, team.executor);
		// The executor's task list opens on tab 1.
		TaskOpratorManagerActivity manager = openManager(1);
		assertTrue(Team.taskRow(manager, 0).performLongClick());
		choose("接受");
		confirm();
		assertEquals(TaskEntity.TaskStatus.GOING, team.onServer(task.getId()).getTaskStatus());
		assertEquals("进行中", state(Team.taskRow(manager, 0)));

		team.setState(task.getId(), TaskEntity.TaskStatus.END, team.creatorEid, "");
		TaskOverActivity terminated = host.open(TaskOverActivity.class,
				new Intent(host.app(), TaskOverActivity.class).putExtra("type", 1).putExtra("page", 1));
		host.settle();
		assertEquals(1, Team.shownTasks(terminated).getCount());
		assertEquals("已终止", state(Team.taskRow(terminated, 0)));

		// pulling down asks the server again
		TaskEntity second = team.addTask("月报");
		team.setState(second.getId(), TaskEntity.TaskStatus.END, team.creatorEid, "");
		PullToRefreshBase<ListView> list = (PullToRefreshBase<ListView>) Team.shownList(terminated).getParent().getParent();
		// setRefreshing(false) puts the list into its refreshing state without scrolling. Calling
		// mOnRefreshListener directly then runs the refresh, which must take the list out of that
		// state again, as the last assertion checks.
		list.setRefreshing(false);
		Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
		listener.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener<ListView>) listener.get(list)).onRefresh(list);
		host.settle();
		assertEquals(2, Team.shownTasks(terminated).getCount());
		assertFalse(list.isRefreshing());
	}
}
