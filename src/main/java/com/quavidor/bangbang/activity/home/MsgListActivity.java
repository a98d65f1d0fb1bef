/*
 * Shows a list of either stored notices or stored reminders, chosen once in onCreate from the
 * intent's "noticeType" and "type" extras. A non-DEFAULT remind type picks reminders; otherwise
 * notices of the given notice type are listed. The list is reloaded on every resume, after a
 * system notice is tapped and after the mark-all dialog is confirmed. A tap marks the item read
 * and opens the matching task, schedule, contact or group screen. A task notice may first switch
 * the "current_group" preference and post a group refresh event.
 */
package com.quavidor.bangbang.activity.home;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.quavidor.bangbang.MainApplication;
import com.quavidor.bangbang.R;
import com.quavidor.bangbang.activity.appcenter.schedule.ScheduleActivity;
import com.quavidor.bangbang.activity.appcenter.schedule.ScheduleTaskDeitailActivity;
import com.quavidor.bangbang.activity.appcenter.task.TaskOpratorManagerActivity;
import com.quavidor.bangbang.activity.appcenter.task.detail.TaskDetailActivity;
import com.quavidor.bangbang.activity.contact.ContactManagerActivity;
import com.quavidor.bangbang.activity.setting.SettingGroupActivity;
import com.quavidor.bangbang.adapter.MsgListAdapter;
import com.quavidor.bangbang.adapter.MsgListAdapter.OnNoticeItemClickedListener;
import com.quavidor.bangbang.db.dao.NoticeDaoI;
import com.quavidor.bangbang.db.dao.NoticeRemindDaoI;
import com.quavidor.bangbang.db.dao.ScheduleTaskDaoI;
import com.quavidor.bangbang.db.dao.TaskDaoI;
import com.quavidor.bangbang.db.dao.TaskRepeatTypeDaoI;
import com.quavidor.bangbang.entity.NoticeRemindEntity;
import com.quavidor.bangbang.entity.NoticeRemindEntity.RemindType;
import com.quavidor.bangbang.entity.ScheduleTaskEntity;
import com.quavidor.bangbang.entity.TaskEntity;
import com.quavidor.bangbang.entity.TaskEntity.TaskStatus;
import com.quavidor.bangbang.event.RefreshEvent;
import com.quavidor.bangbang.event.RefreshEvent.RefreshType;
import com.quavidor.bangbang.view.HeaderLayout;
import com.quavidor.bangbang.view.HeaderLayout.HeaderStyle;
import com.quavidor.bangbang.view.HeaderLayout.onLeftImageButtonClickListener;
import com.quavidor.bangbang.view.HeaderLayout.onRightImageButtonClickListener;
import com.quavidor.bangbang.xmpp.entity.NoticeEntity;
import com.quavidor.bangbang.xmpp.entity.NoticeEntity.NoticeType;
import com.quavidor.lib.activity.BaseActivity;
import com.quavidor.lib.bean.BaseEntity;
import com.quavidor.lib.util.PreferencesUtils;
import com.quavidor.lib.view.BaseDialog;

import de.greenrobot.event.EventBus;

import java.util.List;

public class MsgListActivity extends BaseActivity {
	private ListView mListView;
	private HeaderLayout mHeader;
	private MsgListAdapter mAdapter;
	private NoticeDaoI mNoticeDao;
	private NoticeRemindDaoI mNoticeRemindDao;
	private ScheduleTaskDaoI mScheduleDao;
	private TaskDaoI mTaskDao;
	private TaskRepeatTypeDaoI mTaskRepeatTypeDao;

	/**
	 * Overwritten in onCreate from the intent; these two fields decide which DAO every later load
	 * and mark-all call uses.
	 */
	private NoticeType mNoticeType = NoticeType.OTHER;
	private RemindType mRemindType = RemindType.DEFAULT; 


	/**
	 * Handles a tap on a list row by reading the entity back from the adapter by position, so row
	 * positions must match the adapter's current list.
	 */
	private OnNoticeItemClickedListener listener = new OnNoticeItemClickedListener() {

		@Override
		public void onClick(View v, int position) {
			BaseEntity entity = (BaseEntity) mAdapter.getItem(position);
			if (entity instanceof NoticeEntity){
				NoticeEntity notice  = (NoticeEntity) entity;
				// The notice is marked read before dispatch, so it counts as read even when its
				// type has no action.
				mNoticeDao.updateNoticeStatusById(entity.getId(), true);
				switch (notice.getNoticeType()) {
				case TYPE_SYSTEM:
					// A system notice has no target screen; reloading the list is its only visible
					// result.
					refreshData();
					break;
				case TYPE_TASK:
					doTaskOperator(notice);
					break;
				case TYPE_GROUP:
					doGroupOperator(notice);
					break;

				default:
					break;
				}
			}else if (entity instanceof NoticeRemindEntity){
				NoticeRemindEntity remind = (NoticeRemindEntity) entity;
				int id = remind.getTaskId();
				if (remind.getType() == RemindType.REMIND_CANLENDER) {
					ScheduleTaskEntity schedule = mScheduleDao.getDataById(id);
					if (schedule!=null) {
						// Repeat settings are loaded separately by event id and attached before
						// the entity is handed on.
						schedule.setRepeatType(mTaskRepeatTypeDao.getDataByEventId(schedule.getId()));
						// The schedule is not put in the intent; it goes into
						// MainApplication.store under "task_entity", and the bundle carries only
						// that key as "name".
						Bundle mBundle = new Bundle();
						mBundle.putString("name", "task_entity");
						MainApplication.store.put("task_entity", schedule);
						Intent intent = new Intent();
						intent.setClass(MsgListActivity.this, ScheduleTaskDeitailActivity.class);
						intent.putExtras(mBundle);
						startActivity(intent);
					}else {
						// The schedule row is gone, so the general schedule screen opens instead.
						startActivity(ScheduleActivity.class);
					}
				}else {
					// Reminder types other than calendar and task open nothing but are still
					// marked read below.
					if (remind.getType() == RemindType.REMIND_TASK) {
						TaskEntity task = mTaskDao.getDataById(id);
						if (task != null) {
							TaskDetailActivity.launch(MsgListActivity.this, TaskDetailActivity.TASK_READ, task,TaskDetailActivity.TASK_FROM_NOTICE);
						}else{
							startActivity(TaskOpratorManagerActivity.class);
						}
					}
				}
				
				// Runs for every reminder, whether or not a screen was opened.
				mNoticeRemindDao.updateNoticeRemindReadStatus(remind.getId(), true);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mNoticeDao = MainApplication.getInstance().getNoticeDao();
		mNoticeRemindDao = MainApplication.getInstance().getNoticeRemindDao();
		mTaskDao = MainApplication.getInstance().getTaskDao();
		mScheduleDao = MainApplication.getInstance().getScheduleTaskDao();
		mTaskRepeatTypeDao = MainApplication.getInstance().getTaskRepeatTypeDao();
		mAdapter = new MsgListAdapter(this, listener);
		setContentView(R.layout.activity_main_msg);
		// Missing extras fall back to NoticeType.OTHER and remind type 0, which is mapped through
		// RemindType.getRemindType.
		int noticeType = (int) getIntent().getIntExtra("noticeType", NoticeType.OTHER.getType());
		mNoticeType = NoticeType.getNoticeType(noticeType);
		int remindType = getIntent().getIntExtra("type", 0);
		mRemindType = RemindType.getRemindType(remindType);
		// initView must run before initData, which uses the list view and header it finds.
		initView();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshData();
	}

	/**
	 * Loads from the reminder DAO when a remind type is set, otherwise from the notice DAO. A null
	 * or empty result is never passed on, so the adapter keeps whatever it showed before.
	 */
	private void refreshData() {
		if (mRemindType != RemindType.DEFAULT) {
			List<NoticeRemindEntity> list = mNoticeRemindDao.getNoticeRemindByType(mRemindType);
			if (list!=null && list.size()>0) {
				mAdapter.refreshData(list);
			}
		}else {
			List<NoticeEntity> list = mNoticeDao.getNoticeByType(mNoticeType);
			if (list!=null && list.size()>0) {
				mAdapter.refreshData(list);
			}
		}
	}

	@Override
	public void initView() {
		mListView = (ListView) findViewById(R.id.common_listview);
		mHeader = (HeaderLayout) findViewById(R.id.common_head_layout);
	}

	@Override
	public void initData() {
		mListView.setAdapter(mAdapter);
		mHeader.init(HeaderStyle.TITLE_LEFT_BUTTON_AND_RIGHT_TEXT);
		// The back button closes the screen; the right text button opens the mark-all-read dialog.
		mHeader.setTitleLeftButtonAndRightTextButton(R.drawable.ic_action_back_bg_selector, new onLeftImageButtonClickListener(){
			@Override
			public void onClick() {
				finish();			
			}
		}, "标记", new onRightImageButtonClickListener() {

			@Override
			public void onClick() {
				showDeleteHistoryMsgDialog();
			}
		});
		mHeader.setMiddleTitle("消息");
	}

	/**
	 * Handles group notices. The notice's ext id is taken as the group id. Join or exit requests
	 * open the contact manager for that group. The outcome notices set a preference flag so the
	 * group settings screen reloads, then open it.
	 */
	private void doGroupOperator(NoticeEntity notice) {
		int groupId = (int) notice.getExtId();
		switch (notice.getNoticeId()) {
		case GROUP_EXIT_APPLY:
		case GROUP_JOIN_APPLY:
			Intent intent = new Intent(this, ContactManagerActivity.class);
			intent.putExtra("companyId", groupId);
			startActivity(intent);
			break;
		case GROUP_EXIT_ADMIN_AGREE:
		case GROUP_EXIT_ADMIN_REFUSE:
		case GROUP_EXIT_GROUP:
		case GROUP_JOIN_AGREE:
		case GROUP_JOIN_REFUSE:
			PreferencesUtils.putBoolean(this, "is_should_fresh_setting_group", true);
			startActivity(SettingGroupActivity.class);
			break;
		default:
			break;
		}
		// Redraws rows so the read state set in the click handler shows.
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Loads the task the notice refers to by its ext id. If the task is not stored locally, a bare
	 * entity with only that id stands in. The notice id then picks how taskOprator opens it.
	 */
	private void doTaskOperator(final NoticeEntity notice) {
		int taskId = (int) notice.getExtId();
		TaskEntity task = mTaskDao.getDataById(taskId);
		int gorupId = PreferencesUtils.getInt(this, "current_group", -1);
		if (task == null) {
			task = new TaskEntity();
			task.setId(taskId);
		}
		// Switch to the task's group if it differs from the current one
		if (task.getCompanyId() > 0 && task.getCompanyId() != gorupId) {
			PreferencesUtils.putInt(this, "current_group", task.getCompanyId());
			EventBus.getDefault().post(new RefreshEvent(true, RefreshType.REFRESH_GROUP));
		}
		switch (notice.getNoticeId()) {
		// Result notices open the task read-only.
		case TASK_APPROVE_PASS:
		case TASK_APPROVE_REFUSE:
		case TASK_END:
		case TASK_CLOSE:
			taskOprator(task, false,0);
			break;
		// Receive and complete notices open the task in modify mode.
		case TASK_RECEIVE:
		case TASK_COMPLETE:
			taskOprator(task, true,0);
			break;
		case TASK_NEW_TASK:
			if (task!=null) {
				taskOprator(task, false,1);
			}else {
				taskOprator(task, false,0);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * For a non-null task, isModify picks TASK_MODIFY. Otherwise a task in APPROVE_REFUSE status
	 * opens as TASK_READ with the extra true flag, type 1 opens as TASK_REFRESH with that flag,
	 * and anything else opens as plain TASK_READ. For a null task the task manager opens with
	 * argument 0 or 1, following isModify.
	 */
	private void taskOprator(TaskEntity task, boolean isModify,int type) {
		if (task != null ) {
			if (isModify) {
				TaskDetailActivity.launch(this, TaskDetailActivity.TASK_MODIFY, task,TaskDetailActivity.TASK_FROM_NOTICE);
			} else {
				if (task.getTaskStatus() == TaskStatus.APPROVE_REFUSE) {
					TaskDetailActivity.launch(this, TaskDetailActivity.TASK_READ, task, true,TaskDetailActivity.TASK_FROM_NOTICE);
				}else if (type == 1) {
					TaskDetailActivity.launch(this, TaskDetailActivity.TASK_REFRESH, task, true,TaskDetailActivity.TASK_FROM_NOTICE);
				} else {
					TaskDetailActivity.launch(this, TaskDetailActivity.TASK_READ, task,TaskDetailActivity.TASK_FROM_NOTICE);
				}
			}
		} else {
			if (isModify) {
				TaskOpratorManagerActivity.launch(this, 0);
			} else {
				TaskOpratorManagerActivity.launch(this, 1);
			}
		}
	}

	@SuppressLint("ResourceAsColor")
	private void showDeleteHistoryMsgDialog() {
		BaseDialog mDialogAttention = BaseDialog.getDialog(this, getString(R.string.notice),"确认将所有未读消息标记为已读？", getString(R.string.cancel),
				new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		}, getString(R.string.confirm), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Uses the same type choice as refreshData, so only the listed kind of item is
				// marked read.
				if (mRemindType != RemindType.DEFAULT) {
					mNoticeRemindDao.updateAllStatus(mRemindType, true);
				}else {
					mNoticeDao.updateNoticeStatus(mNoticeType, true);
				}
				// Reloads so the list shows the new read state before the dialog closes.
				refreshData();
				dialog.dismiss();
			}
		});
		mDialogAttention.show();
	}

}
