package com.quavidor.bangbang.activity.appcenter.task.detail;

import static com.quavidor.bangbang.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quavidor.bangbang.AppHost;
import com.quavidor.bangbang.Gallery;
import com.quavidor.bangbang.MainApplication;
import com.quavidor.bangbang.R;
import com.quavidor.bangbang.activity.appcenter.task.TaskOpratorManagerActivity;
import com.quavidor.bangbang.activity.appcenter.task.Team;
import com.quavidor.bangbang.adapter.TaskDetailAdapter;
import com.quavidor.bangbang.entity.TaskAttachmentEntity;
import com.quavidor.bangbang.entity.TaskCommentEntity;
import com.quavidor.bangbang.entity.TaskEntity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

/** A task's detail: changing its state there, its discussion, its attachments. */
@RunWith(RobolectricTestRunner.class)
public class TaskDetailTest {
	private final AppHost host = new AppHost();

	@After
	public void tearDown() {
		host.close();
	}

	/** Opens the task, the only one listed, in the detail screen from the given tab (0 created by me, 1 assigned to me). */
	private TaskDetailActivity openDetail(int tab) {
		return openDetail(openManager(tab));
	}

	/** The task list on the given tab, synced, with one task. */
	private TaskOpratorManagerActivity openManager(int tab) {
		// The "tab" extra picks which list the manager shows first.
		TaskOpratorManagerActivity manager = host.open(TaskOpratorManagerActivity.class,
				new Intent(host.app(), TaskOpratorManagerActivity.class).putExtra("tab", tab));
		host.settle();
		// Exactly one task is required because openDetail always clicks row 0.
		assertEquals(1, Team.shownTasks(manager).getCount());
		return manager;
	}

	/** Opens the list's only task in the detail screen. */
	private TaskDetailActivity openDetail(TaskOpratorManagerActivity manager) {
		Team.taskRow(manager, 0).performClick();
		TaskDetailActivity detail = host.follow(manager, TaskDetailActivity.class);
		host.settle();
		return detail;
	}

	@Test
	public void executorAcceptsThenCompletesWithANote() {
		Team team = new Team();
		TaskEntity task = team.addTask("周报");
		host.loginTo(team.circle, team.executor);
		TaskDetailActivity detail = openDetail(1);
		assertEquals("周报", text(detail, R.id.task_detail_title_tv_name));
		// For the executor of a NEW task the first button accepts; the same button is reused for
		// completing once the task is GOING.
		Button accept = (Button) detail.findViewById(R.id.task_info_bt_1);
		assertEquals("接受", accept.getText().toString());
		accept.performClick();
		AppHost.confirm();
		host.settle();
		// Accepting goes through a confirm dialog, and the new state is read from the API, not
		// from the screen.
		assertEquals(TaskEntity.TaskStatus.GOING, team.onServer(task.getId()).getTaskStatus());

		detail.findViewById(R.id.task_info_bt_1).performClick();
		// An empty note is refused with a toast and nothing is sent; the same popup then takes the
		// real note, which the API keeps as commentComplete.
		AppHost.commitPopup("");
		assertEquals("请先填写内容", AppHost.lastToast());
		AppHost.commitPopup("已写完");
		host.settle();
		TaskEntity done = team.onServer(task.getId());
		assertEquals(TaskEntity.TaskStatus.COMPLETE, done.getTaskStatus());
		assertEquals("已写完", done.getCommentComplete());
	}

	@Test
	public void creatorRefusesWithAReasonThenTerminates() throws Exception {
		Team team = new Team();
		TaskEntity task = team.addTask("周报");
		// The executor's side is played directly on the API: NEW to GOING, then COMPLETE with the
		// note "写完了".
		team.setState(task.getId(), TaskEntity.TaskStatus.GOING, team.executorEid, "");
		team.setState(task.getId(), TaskEntity.TaskStatus.COMPLETE, team.executorEid, "写完了");
		host.loginTo(team.circle, team.creator);
		TaskDetailActivity detail = openDetail(0);
		// Before any refusal, this field shows the executor's completion note; after refusing, it
		// shows the creator's reason.
		assertEquals("写完了", text(detail, R.id.task_detail_info_tv_refuse));
		// For the creator of a completed task, the third button refuses and the first terminates.
		Button refuse = (Button) detail.findViewById(R.id.task_info_bt_3);
		assertEquals("拒绝", refuse.getText().toString());
		refuse.performClick();
		AppHost.commitPopup("");
		assertEquals("请先填写内容", AppHost.lastToast());
		AppHost.commitPopup("数据不全");
		host.settle();
		TaskEntity refused = team.onServer(task.getId());
		// A refusal sets APPROVE_REFUSE, stores the reason as commentApprove, and updates the
		// shown field without reopening the screen.
		assertEquals(TaskEntity.TaskStatus.APPROVE_REFUSE, refused.getTaskStatus());
		assertEquals("数据不全", refused.getCommentApprove());
		assertEquals("数据不全", text(detail, R.id.task_detail_info_tv_refuse));

		// Opened again from the synced list while the server is out of reach, the stored reason shows.
		detail.finish();
		// The list is opened and synced while the API is reachable, so the task and its reason are
		// stored locally before the network goes.
		TaskOpratorManagerActivity manager = openManager(0);
		String proxyPort = AppHost.serverOutOfReach();
		detail = openDetail(manager);
		// The previous proxy port is written back right after the screen opens, so the reason
		// checked next can only have come from local data, while the terminate call below still
		// reaches the API.
		System.setProperty("http.proxyPort", proxyPort);
		assertEquals("数据不全", text(detail, R.id.task_detail_info_tv_refuse));

		Button end = (Button) detail.findViewById(R.id.task_info_bt_1);
		assertEquals("终止", end.getText().toString());
		end.performClick();
		AppHost.confirm();
		host.settle();
		assertEquals(TaskEntity.TaskStatus.END, team.onServer(task.getId()).getTaskStatus());
		// Once the task is END, the whole operation bar is hidden.
		assertEquals(View.GONE, detail.findViewById(R.id.task_detail_oprator_layout).getVisibility());
	}

	@Test
	public void commentThenReplyToAComment() {
		Team team = new Team();
		TaskEntity task = team.addTask("周报");
		host.loginTo(team.circle, team.executor);
		TaskDetailActivity detail = openDetail(1);
		// Opens the discussion tab; sending with an empty editor only shows the empty-message
		// toast.
		AppHost.click(detail, R.id.task_detail_progress_layout);
		host.settle();
		AppHost.click(detail, R.id.chat_bottom_message_btn_sendtext);
		assertEquals(detail.getString(R.string.chat_send_null_msg), AppHost.lastToast());
		AppHost.type(detail, R.id.chat_bottom_message_ed_msgeditor, "今天开始");
		AppHost.click(detail, R.id.chat_bottom_message_btn_sendtext);
		host.settle();
		ListView comments = Team.shownList(detail);
		ListAdapter shown = ((android.widget.HeaderViewListAdapter) comments.getAdapter()).getWrappedAdapter();
		assertEquals(1, shown.getCount());
		// Tapping a comment prefills the editor with "@" and the author's real name plus a space,
		// so the next send becomes a reply to that comment.
		shown.getView(0, null, comments).findViewById(R.id.task_detail_msg_layout).performClick();
		TextView editor = (TextView) detail.findViewById(R.id.chat_bottom_message_ed_msgeditor);
		assertEquals("@" + team.executor.realName + " ", editor.getText().toString());
		editor.append("补充一点");
		AppHost.click(detail, R.id.chat_bottom_message_btn_sendtext);
		host.settle();
		assertEquals(2, shown.getCount());
		List<Object> onServer = team.onServer(task.getId(), true);
		// The API lists comments newest first, so index 0 is the reply and index 1 the comment it
		// answers.
		TaskCommentEntity reply = (TaskCommentEntity) onServer.get(0);
		assertEquals("@" + team.executor.realName + " 补充一点", reply.getContent());
		assertEquals(((TaskCommentEntity) onServer.get(1)).getId(), reply.getReplyCommentId());
		// a comment from the day before yesterday, within 48 hours, is not labelled yesterday
		TaskCommentEntity older = new TaskCommentEntity();
		older.setTime(AppHost.dayBeforeYesterdayAt2359());
		((TaskDetailAdapter) shown).add(older);
		assertNotEquals("昨天 23:59", text(shown.getView(2, null, comments), R.id.task_detail_list_tv_date));
	}

	@Test
	public void attachmentsAreListedAddedOpenedAndDeleted() throws Exception {
		Team team = new Team();
		TaskEntity task = team.addTask("周报");
		// A temp file holding the UTF-8 bytes of "计划", uploaded by the creator so the executor
		// finds one attachment.
		File plan = File.createTempFile("plan", ".txt");
		Files.write(plan.toPath(), "计划".getBytes("UTF-8"));
		team.attach(team.creator, task.getId(), plan);
		host.loginTo(team.circle, team.executor);
		final TaskDetailActivity detail = openDetail(1);
		AppHost.click(detail, R.id.task_detail_annex_layout);
		// opening the tab clears the stored unread attachment count
		assertEquals(0, MainApplication.getInstance().getTaskDao().getDataById(task.getId()).getUnReadAttachNumIncharge());
		host.settle();
		final ListView files = Team.shownList(detail);
		assertEquals(1, files.getAdapter().getCount());

		// Tapping an attachment asks to download it; confirming starts the download into the path
		// built below.
		files.performItemClick(null, 0, 0);
		AppHost.confirm();
		TaskAttachmentEntity first = (TaskAttachmentEntity) files.getAdapter().getItem(0);
		// The file lands at the download path, under attachment, the task id, and the attachment
		// id followed by its extension.
		final File saved = new File(MainApplication.mDownloadPath + "/attachment/" + task.getId() + "/" + first.getId() + first.getFileExt());
		// Polled until the dialog offering to open the finished download is showing; the helper's
		// timeout argument is 30.
		host.waitFor("the download", 30, new Callable<Boolean>() {
			public Boolean call() {
				TextView message = (TextView) AppHost.lastDialog().findViewById(com.quavidor.lib.R.id.dialog_generic_htv_message);
				return AppHost.lastDialog().isShowing() && "下载完成，是否打开附件？".equals(message.getText().toString());
			}
		});
		assertEquals("计划", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
		// Confirming opens the saved file with an ACTION_VIEW intent whose data is that file's
		// URI.
		AppHost.confirm();
		Intent open = org.robolectric.Shadows.shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(Uri.fromFile(saved), open.getData());

		// a file from a document provider names no path: it is refused and the screen stays
		Robolectric.setupContentProvider(Documents.class, "documents.example");
		AppHost.click(detail, R.id.task_annex_bt_1);
		// The pick result points at the provider registered above, and that provider yields no
		// path.
		Team.answer(detail, new Intent().setData(Uri.parse("content://documents.example/1")));
		assertEquals("选择附件失败", AppHost.lastToast());

		AppHost.attach(detail, R.id.task_annex_bt_1, "报告");
		// The upload runs in the background, so the list is polled until it shows two files before
		// the API is checked.
		host.waitFor("the upload", 30, new Callable<Boolean>() {
			public Boolean call() {
				return files.getAdapter().getCount() == 2;
			}
		});
		assertEquals(2, team.onServer(task.getId(), false).size());

		// The long-click listener is called directly with a null view; after confirming, the file
		// goes from both the list and the API.
		files.getOnItemLongClickListener().onItemLongClick(files, null, 0, 0);
		AppHost.confirm();
		host.settle();
		assertEquals(1, files.getAdapter().getCount());
		assertEquals(1, team.onServer(task.getId(), false).size());
	}

	/** A document provider: it knows a file by its display name only, with no path. */
	public static class Documents extends Gallery {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { OpenableColumns.DISPLAY_NAME });
			cursor.addRow(new Object[] { "receipt.txt" });
			return cursor;
		}
	}
}
