/*
 * Creates a new task or edits an existing one, chosen by the "type" intent extra, and sends the
 * result to the server as queued MainService requests whose replies arrive in refresh. The user
 * fills in name, description, executor, end time, an optional attachment and a list of reminders.
 * The confirm button validates the form and sends the task, and each reminder not yet on the
 * server goes out as its own request. remindNum counts reminder requests still waiting for a
 * reply, and finishActivity only closes the screen once that count is zero. When creation fails,
 * the task, its unsent reminders and the attachment path are stored locally through the DAOs'
 * offline inserts. On success the executor is told through a push message or an XMPP chat message.
 */
package com.quavidor.bangbang.activity.appcenter.task.detail;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavidor.bangbang.MainApplication;
import com.quavidor.bangbang.R;
import com.quavidor.bangbang.activity.appcenter.task.TaskContactActivity;
import com.quavidor.bangbang.adapter.SimpleStringAdapter;
import com.quavidor.bangbang.adapter.TaskClockAdapter;
import com.quavidor.bangbang.common.AppConstants;
import com.quavidor.bangbang.db.dao.TaskAttachmentDaoI;
import com.quavidor.bangbang.db.dao.TaskDaoI;
import com.quavidor.bangbang.db.dao.TaskRemindDaoI;
import com.quavidor.bangbang.db.dao.UserInfoDaoI;
import com.quavidor.bangbang.entity.SimpleResultEntity;
import com.quavidor.bangbang.entity.StringEntity;
import com.quavidor.bangbang.entity.TaskAttachmentEntity;
import com.quavidor.bangbang.entity.TaskEntity;
import com.quavidor.bangbang.entity.TaskRemindEntity;
import com.quavidor.bangbang.entity.UserInfoEntity;
import com.quavidor.bangbang.event.FileNetTransmitEvent;
import com.quavidor.bangbang.event.RefreshEvent;
import com.quavidor.bangbang.push.PushUtils;
import com.quavidor.bangbang.request.RequestTaskConstant;
import com.quavidor.bangbang.service.MainService;
import com.quavidor.bangbang.service.ReconnectService;
import com.quavidor.bangbang.service.TaskService;
import com.quavidor.bangbang.service.UploadService;
import com.quavidor.bangbang.view.HeaderLayout;
import com.quavidor.bangbang.view.ListViewForScrollView;
import com.quavidor.bangbang.view.dialog.DatePickWheelDialog;
import com.quavidor.bangbang.view.dialog.SimpleListDialog;
import com.quavidor.bangbang.xmpp.XmppConnectionManager;
import com.quavidor.bangbang.xmpp.entity.ChatType;
import com.quavidor.bangbang.xmpp.entity.MsgType;
import com.quavidor.bangbang.xmpp.entity.NoticeEntity;
import com.quavidor.bangbang.xmpp.entity.SendMsgEntity;
import com.quavidor.bangbang.xmpp.util.XmppStringMsgUtils;
import com.quavidor.lib.activity.BaseActivity;
import com.quavidor.lib.net.util.RequestParams;
import com.quavidor.lib.task.TaskMessage;
import com.quavidor.lib.util.FileUtils;
import com.quavidor.lib.util.NetStateUtils;
import com.quavidor.lib.util.PreferencesUtils;
import com.quavidor.lib.util.TimeUtils;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.packet.Message;

/**
 * 任务详情编辑(创建任务/修改任务)
 */
public class TaskDetailEditActivity extends BaseActivity {

	/**
	 * Request codes for startActivityForResult. onActivityResult treats any code other than
	 * ACTION_GET_FILE as a contact pick.
	 */
	private static final int ACTION_GET_FILE = 0;// 选择附件
	private static final int ACTION_GET_USER = 1;// 联系人
	
	private EditText mEtTaskDescription;
	private EditText mEtTaskName;
	private TextView mTvUser;
	private TextView mTvStartTime;
	private TextView mTvEndTime;
	private TextView mTvAnnex;
	private View mUser;
	private View mStartTime;
	private View mEndTime;
	private View mAnnex;
	private View mAnnexLine;
	private ImageView mIvClock; 
	private ListViewForScrollView mGvClock;
	private HeaderLayout mHeader;
	private TextView mTvTitle1;
	private TextView mTvTitle2;
	private TextView mTvTitle3;
	private TextView mTvTitle4;
	private TextView mTvTitle5;
	private DatePickWheelDialog mDialog;
	/**
	 * Values of the "type" intent extra. They decide whether sendTask queues a create or a modify
	 * request, which labels and rows the form shows, and how the date pickers start.
	 */
	public static final int TASK_NEW = 0;
	public static final int TASK_MODIFY = 1;
	private String mTaskName;
	private String mTaskDescripte;
	private TaskRemindDaoI mTaskRemindDao;
	private UserInfoDaoI mUserDao;
	private TaskDaoI mTaskDao;
	private TaskAttachmentDaoI mAttachmentDao;
	private int type = TASK_NEW;
	private SimpleListDialog mSimpleListDialog;
	/**
	 * Only written, by the reminder-type list dialog, which copies the chosen entry of its times
	 * table here.
	 */
	private int remindTime  = 0;
	private Calendar mCalendar;
	private String filePath = null;
	private SimpleStringAdapter adapter;
	private TaskClockAdapter taskRemindAdapter;
	/**
	 * The task being edited. For TASK_NEW, initData replaces it with an empty entity. The pickers,
	 * the contact result and the validators write into it, and a successful create or modify reply
	 * replaces it with the server's entity.
	 */
	private TaskEntity mTask = null;
	/**
	 * Id that offline saves link reminders and the attachment to. After a failed create it holds
	 * the id returned by insertOutLineTask.
	 */
	private int currentTaskId = 0;
	/**
	 * Set when an attachment upload starts. Cleared when the transfer event arrives or when the
	 * attachment is saved offline instead.
	 */
	private boolean isAttachmentTask = false;
	PushUtils push;
	private Chat mChat;
	private String mChatTo;
	/**
	 * Number of reminder-add requests queued and not yet answered. addTaskRemindDate raises it,
	 * and each success or failure reply lowers it. finishActivity does nothing while it is above
	 * zero.
	 */
	private int remindNum = 0;
	/**
	 * Snapshot of the entity passed in, taken before any edit. The confirm button compares it with
	 * mTask through equals to decide whether a modify request is needed.
	 */
	private TaskEntity mTaskCopy = null;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    push = new PushUtils();
	    adapter = new SimpleStringAdapter(this);
	    taskRemindAdapter = new TaskClockAdapter(this);
	    mCalendar = Calendar.getInstance();
	    mTaskRemindDao = MainApplication.getInstance().getTaskRemindDao();
	    mUserDao = MainApplication.getInstance().getUserDao();
	    mTaskDao = MainApplication.getInstance().getTaskDao();
	    mAttachmentDao = MainApplication.getInstance().getAttachmentDao();
	    this.setContentView(R.layout.activity_detail_edit);
		type = getIntent().getIntExtra("type", TASK_NEW);
		mTask = (TaskEntity) getIntent().getSerializableExtra("entity");
		// The copy is made before initData, so in modify mode it reflects the task as it was when
		// the screen opened.
		mTaskCopy = new TaskEntity(mTask);
		// This name-based EventBus registration routes FileNetTransmitEvent posts to
		// onFileTransmitMainThread on the main thread. The matching unregister is in onDestroy.
		EventBus.getDefault().register(this, "onFileTransmit", FileNetTransmitEvent.class);  // 添加订阅者  
	    initView();
	    initData();
    }

	@Override
    protected void onDestroy() {
	    super.onDestroy();
	    EventBus.getDefault().unregister(this, FileNetTransmitEvent.class);  
    }
	
	/**
	 * Runs when an attachment transfer reports back. finishActivity still waits if reminder
	 * replies are outstanding.
	 */
	public void onFileTransmitMainThread(FileNetTransmitEvent event) {
		isAttachmentTask = false;
		finishActivity();
	}
	
	@Override
	public void onClick(View v) {
		// The second showDataPicker argument selects the field being set: 0 is the start time, 1
		// the end time, 2 a new reminder.
		switch (v.getId()) {
		// 任务提醒
		case R.id.task_detail_info_iv_clock:
			 showDataPicker(mCalendar,2);
			break;
		// 开始时间
		case R.id.task_detail_info_start_time_layout:
			showDataPicker(mCalendar,0);
			break;
		// 结束时间
		case R.id.task_detail_info_end_time_layout:
			showDataPicker(mCalendar,1);
			break;
		// 联系人
		case R.id.task_detail_info_user_layout:
			Intent intent = new Intent(this,TaskContactActivity.class);
			intent.putExtra("showOwn", false);
			startActivityForResult(intent, ACTION_GET_USER);
			break;
		// 文件选择
		case R.id.task_detail_info_annex_layout:
			showFileChooser();
			break;
		// 选择提醒时间
		case R.id.task_detail_info_notice_layout:
			showSelectTypeDialog();
			break;
		default:
			break;
		}
	}

	@Override
	public void refresh(TaskMessage msg, Object... param) {
		super.refresh(msg,param);
		// errorCode 1000 is the success path. Any other code goes to the failure branch further
		// down, whatever the request was.
		if (msg.errorCode == 1000) {
			switch (msg.what) {
			// Reply to getEmployeeId. The employee id is cached in preferences and the user table
			// so later creates skip this lookup; only then is the task itself sent.
			case RequestTaskConstant.TASK_GROUP_GET_COMPANY_USER_INFO:
				UserInfoEntity userInfo = (UserInfoEntity) msg.obj;
				if (userInfo.isOk()) {
					mUserDao.insert(userInfo);
					PreferencesUtils.putString(this, "current_employee_id", userInfo.getEmployeeId());				
					mTask.setCreateEmployeeid(userInfo.getEmployeeId());
					sendTask(mTask);
				} else {
					showCustomToast(R.string.task_detail_edit_create_fail);
					saveFailTask();
					dismissLoadingDialog();
				}
				break;
			case RequestTaskConstant.TASK_TASK_CREATE:
				dismissLoadingDialog();
				TaskEntity task = (TaskEntity) msg.obj;
				if (task.isOk()) {
					currentTaskId = task.getId();
					mTask = task;
					mTaskDao.insert(task);
					// addTaskRemind raises remindNum for each unsent reminder before the toast
					// check below. The success toast therefore appears only when there were no
					// reminders, and the finishActivity call further down returns early until
					// every reminder reply is in.
					addTaskRemind(mTask.getId());
					if (filePath!=null&&FileUtils.isFileExist(filePath)) {
						isAttachmentTask = true;
						// The upload needs the server's task id, so it can only start after the
						// create reply.
						UploadService.startService("upload",filePath, UploadService.UploadType.TASK_ADD, task.getId()+"", this);
					}
					
					if (remindNum == 0) {
						showCustomToast(R.string.task_detail_edit_create_success);
					}
					// The executor is looked up in the local user table. If it is absent, no
					// new-task notice is sent.
					UserInfoEntity user = mUserDao.getDataByEmployeeId(task.getInchargeEmployeeId());
					String message = task.getCreateRealName() + "#下发了任务#" +task.getTaskName();
					if (user != null) {
						// NOTIFY_TYPE_IS_PUSH picks push delivery; otherwise the notice goes out
						// as an XMPP chat message built in sendTaskMessage.
						if (AppConstants.NOTIFY_TYPE_IS_PUSH) {
							PushUtils.sendTaskMessage(this, user.getXmppId(),task.getId(), message);
						} else {
							sendTaskMessage(user.getXmppId(),task.getId(), message);
						}
					}
					EventBus.getDefault().post(new RefreshEvent(true,RefreshEvent.RefreshType.REFRESH_TASK));
				} else {
					showCustomToast(R.string.task_detail_edit_create_fail);
					saveFailTask();
				}
				finishActivity();
				
				break;
			case RequestTaskConstant.TASK_TASK_MODIFY:
				// In modify mode the confirm button queues the reminders together with the task.
				// The loading dialog is kept while reminder replies are still expected, and the
				// last one closes it through finishActivity.
				if (remindNum == 0) {
					dismissLoadingDialog();
				}
				TaskEntity task2 = (TaskEntity) msg.obj;
				if (task2.isOk()) {
					currentTaskId = task2.getId();
					mTask = task2;
					mTaskDao.insert(task2);
					
					if (remindNum == 0) {
						showCustomToast(R.string.task_detail_edit_modify_success);
					}
					UserInfoEntity user = mUserDao.getDataByEmployeeId(task2.getInchargeEmployeeId());
					String message = task2.getCreateRealName() + "#修改了任务#" +task2.getTaskName();
					if (user != null) {
						// Unlike creation, the modify notice always goes through push, whatever
						// NOTIFY_TYPE_IS_PUSH says.
						PushUtils.sendTaskMessage(this, user.getXmppId(),task2.getId(), message);
					}
					EventBus.getDefault().post(new RefreshEvent(true,RefreshEvent.RefreshType.REFRESH_TASK));
				} else {
					showCustomToast(R.string.task_detail_edit_modify_fail);
				}
				finishActivity();
				break;
			// Each reminder reply lowers the counter first, so finishActivity closes the screen
			// only on the last one. On a rejected reminder, saveFailTaskRemind sets remindNum to
			// zero for new tasks, so the screen can close even if other reminder replies are still
			// pending.
			case RequestTaskConstant.TASK_TASK_ALERT_ADD:
				remindNum--;
				TaskRemindEntity remind = (TaskRemindEntity) msg.obj;
				if (remind.isOk()) {
					if (mTask != null) {
						remind.setInchargeEmployeeId(mTask.getInchargeEmployeeId());
						remind.setUid(PreferencesUtils.getString(this, "gid"));
					}
					mTaskRemindDao.insert(remind);
					TaskService.startService(this, TaskService.ACTION_UPDATE);
				} else {
					showCustomToast(R.string.task_detail_remind_error);
					saveFailTaskRemind();
				}
				finishActivity();
				break;
			// The local row is deleted by msg.arg1. TaskService is asked to cancel alarms before
			// that row is removed.
			case RequestTaskConstant.TASK_TASK_ALERT_DELETE:
				SimpleResultEntity result = (SimpleResultEntity) msg.obj;
				if (result.isStatusOk()) {
					showCustomToast("删除提醒成功");
					// 调用服务删除提醒时间
					TaskService.startService(this, TaskService.ACTION_CANCEL);
					mTaskRemindDao.deleteById(msg.arg1);
				} else {
					showCustomToast(R.string.task_detail_delete_remind_error);
				}
				break;
			default:
				break;
			}
		} else {
			// The failure toast is suppressed only when errorCode is 300 and the device is
			// offline. For example, 300 while offline shows nothing, while 300 online or any other
			// code shows the create or modify failure text.
			if (msg.errorCode != 300 || NetStateUtils.hasNetWorkConnection(this)) {
				if (type == TASK_MODIFY) {
					showCustomToast(R.string.task_detail_edit_modify_fail);
				} else {
					showCustomToast(R.string.task_detail_edit_create_fail);
				}
			}
			// saveFailTask runs first so that currentTaskId holds the local task id before the
			// reminders and the attachment are stored against it.
			if (msg.what == RequestTaskConstant.TASK_TASK_CREATE) {
				saveFailTask();
				saveFailTaskRemind();
				if (filePath!=null&&FileUtils.isFileExist(filePath)) {
					saveFailAttachment(filePath);
				}
			}
			// Keeps remindNum balanced when a reminder request fails, so the screen does not stay
			// open waiting for it.
			if (msg.what == RequestTaskConstant.TASK_TASK_ALERT_ADD) {
				remindNum--;
				showCustomToast("上传任务提醒失败");
				saveFailTaskRemind();
				finishActivity();
			}
			// Create and modify failures call finish() directly. This skips finishActivity's wait
			// on remindNum and its RESULT_OK for modify.
			if (msg.what == RequestTaskConstant.TASK_TASK_CREATE || msg.what == RequestTaskConstant.TASK_TASK_MODIFY) {
				finish();
			}
			dismissLoadingDialog();
		}
	}

	@Override
	public void initView() {
		// Only looks up views; listeners and contents are set in initData, which onCreate calls
		// afterwards.
		mHeader = (HeaderLayout) findViewById(R.id.common_head_layout);
		mEtTaskName = (EditText) findViewById(R.id.task_detail_info_tv_name);
		mTvUser = (TextView) findViewById(R.id.task_detail_info_tv_user);
		mTvStartTime = (TextView) findViewById(R.id.task_detail_info_tv_start_time);
		mTvEndTime = (TextView) findViewById(R.id.task_detail_info_tv_end_time);
		mUser = findViewById(R.id.task_detail_info_user_layout);
		mStartTime = findViewById(R.id.task_detail_info_start_time_layout);
		mEndTime = findViewById(R.id.task_detail_info_end_time_layout);
		mAnnex = findViewById(R.id.task_detail_info_annex_layout);
		mTvAnnex = (TextView) findViewById(R.id.task_detail_info_tv_add_annex);
		mAnnexLine = findViewById(R.id.task_detail_info_annex_layout_line);
		mEtTaskDescription = (EditText) findViewById(R.id.task_detail_info_tv_detail_info);
		mIvClock = (ImageView) findViewById(R.id.task_detail_info_iv_clock);
		mGvClock = (ListViewForScrollView) findViewById(R.id.task_detail_info_gridview);
		mTvTitle1 = (TextView) findViewById(R.id.task_detail_info_tv_name_title);
		mTvTitle2 = (TextView) findViewById(R.id.task_detail_info_tv_detail_info_title);
		mTvTitle3 = (TextView) findViewById(R.id.task_detail_info_tv_end_time_title);
		mTvTitle4 = (TextView) findViewById(R.id.task_detail_info_tv_user_title);
		mTvTitle5 = (TextView) findViewById(R.id.task_detail_info_tv_add_annex_title);
	}
	
	@Override
	public void initData() {
		// New tasks start from an empty entity with the field titles hidden. Modify mode shows the
		// titles, hides the attachment row and fills the form from the passed entity.
		if (type == TASK_NEW ) {
			currentTaskId = 0;
			mTask = new TaskEntity();
			hideTitle();
		} else {
			showTitle();
			mAnnex.setVisibility(View.GONE);
			mAnnexLine.setVisibility(View.GONE);
			setDatas();
		}
		mIvClock.setOnClickListener(this);
		mGvClock.setAdapter(taskRemindAdapter);
		mUser.setOnClickListener(this);
		mStartTime.setOnClickListener(this);
		mEndTime.setOnClickListener(this);
		mAnnex.setOnClickListener(this);
		// The left button discards the form and the right button submits it.
		mHeader.init(HeaderLayout.HeaderStyle.TITLE_LEFT_BUTTON_AND_RIGHT_BUTTON);
		mHeader.setTitleLeftButtonAndRightButton(R.drawable.ic_delete,new HeaderLayout.onLeftImageButtonClickListener() {
			@Override
			public void onClick() {
				finish();
			}
		}, R.drawable.ic_ok, new HeaderLayout.onRightImageButtonClickListener(){
			@Override
			public void onClick() {
				// Creation needs valid fields first. If no creator employee id was cached, it is
				// fetched, and the fetch's reply sends the task; otherwise the task is sent at
				// once.
				if (type == TASK_NEW) {
					if (checkParams()) {
						showLoadingDialogNotCancel("正在创建任务，请稍等...");
						if (TextUtils.isEmpty(mTask.getCreateEmployeeid())) {
							getEmployeeId();
						} else {
							sendTask(mTask);
						}
						
					}
				} else {	
					// Only tasks still in NEW status can be edited; any other status stops here
					// with a toast.
					if (mTask.getTaskStatus() != TaskEntity.TaskStatus.NEW) {
						showCustomToast("无法修改当前任务");
					} else {
						if (checkModifyParams()) {
							// Nothing is sent when the fields still equal the snapshot and every
							// reminder already has a server id. Otherwise the modify request is
							// queued before the reminder requests.
							if(mTaskCopy.equals(mTask) && !isRemindChanged(mTask.getId())){
								showCustomToast("任务没有修改，无需提交");
							} else {
								showLoadingDialogNotCancel("正在修改任务，请稍等...");
								sendTask(mTask);
								addTaskRemind(mTask.getId());
							}
							
						}
					}
				}
			}
		});
		
		if (type == TASK_NEW) {
			mHeader.setMiddleTitle(getString(R.string.task_detail_edit_title));
		} else {
			mHeader.setMiddleTitle(getString(R.string.task_detail_edit_title_modify));
		}
		
		if (type == TASK_MODIFY) {
			mHeader.setTitltleRightText("提交");
		}
		
		mGvClock.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// An entry with taskId -1 acts as the add button and opens the reminder picker.
				// Any other entry is removed from the list, and for a NEW task in modify mode with
				// a server id it is also deleted on the server.
				TaskRemindEntity entity = (TaskRemindEntity)taskRemindAdapter.getItem(position);
				if (entity.getTaskId() == -1) {
					showDataPicker(mCalendar,2);
				} else {
					taskRemindAdapter.delete(position);
					if (TASK_MODIFY== type && mTask.getTaskStatus() == TaskEntity.TaskStatus.NEW && entity!=null && entity.getId()!= -1) {
						deleteTaskRemindDate(entity.getId());
					}
				}
			}
		});
	}
	
	/**
	 * Fills every field from mTask and loads the reminders stored locally for its id. The adapter
	 * is only refreshed when that list is non-empty.
	 */
	private void setDatas() {
		if (mTask != null) {
			currentTaskId = mTask.getId();
			mTvEndTime.setText(TimeUtils.getDateENNotSecond(mTask.getEndTime()));
			mTvStartTime.setText(TimeUtils.getTime(mTask.getStartTime(),new SimpleDateFormat(getString(R.string.date_form))));
			mTvUser.setText(mTask.getInchargeName());
			mEtTaskDescription.setText(mTask.getDescription());
			mEtTaskName.setText(mTask.getTaskName());
			List<TaskRemindEntity> list = mTaskRemindDao.getDataByTaskId(mTask.getId());
			if (list!=null && list.size()>0 ) {
				taskRemindAdapter.refreshData(list);
			}
		}
	}
	
	/**
	 * Single exit point for successful flows. It returns while reminder replies are pending, and
	 * in modify mode it hands TaskDetailActivity an "isRefresh" result before closing.
	 */
	private void finishActivity() {
		if (remindNum > 0) {
			return;
		}
		dismissLoadingDialog();
		if (type == TASK_MODIFY) {
			Intent intent = new Intent(this, TaskDetailActivity.class);
			intent.putExtra("isRefresh", true);
			setResult(RESULT_OK,intent);
		}
		EventBus.getDefault().post(new RefreshEvent(true,RefreshEvent.RefreshType.REFRESH_TASK));
		finish();
	}
	
	/**
	 * Only for new tasks. The id from insertOutLineTask is kept for the reminder and attachment
	 * saves that follow, and its sign picks the toast: a negative id shows the saved-locally
	 * message.
	 */
	private void saveFailTask() {
		if (type == TASK_NEW) {
			int id = mTaskDao.insertOutLineTask(mTask);
			currentTaskId = id;
			if (id < 0 ) {
				showCustomToast("已经将任务保存到本地，联网后自动同步");
			} else {
				showCustomToast("任务保存到本地失败");
			}
			EventBus.getDefault().post(new RefreshEvent(true,RefreshEvent.RefreshType.REFRESH_TASK));
		}
	}
	
	/**
	 * Builds a local attachment record from the picked path, stamps it in seconds and adds the
	 * current user's picture when that user is found, then stores it under currentTaskId.
	 */
	private void saveFailAttachment(String path) {
		if (type == TASK_NEW) {
			isAttachmentTask = false;
			TaskAttachmentEntity entity = new TaskAttachmentEntity();
			entity.setFileUrl(path);
			entity.setCreateTime(System.currentTimeMillis()/1000);
			UserInfoEntity user = mUserDao.getCurrentUserInfo(PreferencesUtils.getString(this, "gid",""));
			if (user!=null) {
				entity.setUserPic(user.getHeadPic());
			}
			if (!TextUtils.isEmpty(path)) {
				// For "/sdcard/docs/report.pdf" the title becomes "report.pdf" and the extension
				// ".pdf". Because index must be above zero, a name such as ".nomedia" gets no
				// extension.
				String name = path.substring(path.lastIndexOf("/")+1);
				entity.setTitle(name);
				int index = name.lastIndexOf(".");
				if (index > 0) {
					entity.setFileExt(name.substring(index));
				}
			}
			mAttachmentDao.insertOutLineFile(currentTaskId, entity);
		}
	}
	
	/**
	 * Resets remindNum, because nothing more will be sent. It then stores each reminder without a
	 * server id locally, under the task id left by saveFailTask.
	 */
	private void saveFailTaskRemind() {
		if (type == TASK_NEW) {
			remindNum = 0;
			List<TaskRemindEntity> remindTaskList = taskRemindAdapter.getAllData();
			if (remindTaskList!=null && remindTaskList.size()>0 ) {
				for (int i = 0 ;i<remindTaskList.size();i++) {
					TaskRemindEntity entity = remindTaskList.get(i);
					if (entity.getId() <=0 ) {
						entity.setTaskId(currentTaskId);
						mTaskRemindDao.insertOutLineTaskRemind(entity);
					}
				}
			}
		}
	}
	
	/**
	 * Name and description are copied into mTask before any check, so they stay there even when
	 * validation fails. Unlike checkParams, an empty task name is accepted here.
	 */
	private boolean checkModifyParams() {
		boolean checkOK = false;
		mTaskDescripte = mEtTaskDescription.getText().toString().trim();
		mTaskName = mEtTaskName.getText().toString().trim();
		mTask.setTaskName(mTaskName);
		mTask.setDescription(mTaskDescripte);
		if (TextUtils.isEmpty(mTaskDescripte)) {
			mTask.setDescription("");
		}
		if ( mTask.getStartTime() == 0 || mTask.getEndTime() == 0) {
			showCustomToast(R.string.task_detail_edit_error_time_not_select);
		} else if (TextUtils.isEmpty(mTask.getInchargeEmployeeId()) || TextUtils.isEmpty(mTask.getInchargeName())) {
			showCustomToast(R.string.task_detail_edit_error_user_not_select);
		} else {
			checkOK = true; 
		}
		return checkOK;
	}
	
	/**
	 * Besides validating, this fills the creator fields from preferences; the creator employee id
	 * may come back empty, which the caller handles. Checks run in order (times, then executor,
	 * then name), and only the first failure is shown.
	 */
	private boolean checkParams() {
		boolean checkOK = false;
		mTaskDescripte = mEtTaskDescription.getText().toString().trim();
		mTaskName = mEtTaskName.getText().toString().trim();
		mTask.setTaskName(mTaskName);
		mTask.setDescription(mTaskDescripte);
		mTask.setCreateRealName(PreferencesUtils.getString(this, "realname", ""));	
		mTask.setCreateEmployeeid(PreferencesUtils.getString(this, "current_employee_id", ""));	
		mTask.setCreateUid(PreferencesUtils.getString(this, "gid", ""));
		mTask.setCompanyId(PreferencesUtils.getInt(this, "current_group"));
		if ( mTask.getStartTime() == 0 || mTask.getEndTime() == 0) {
			showCustomToast(R.string.task_detail_edit_error_time_not_select);
		} else if (TextUtils.isEmpty(mTask.getInchargeEmployeeId()) || TextUtils.isEmpty(mTask.getInchargeName())) {
			showCustomToast(R.string.task_detail_edit_error_user_not_select);
		} else if (TextUtils.isEmpty(mTaskName)) {
			showCustomToast(R.string.task_detail_edit_error_taskname);
		} else {
			checkOK = true; 
		}
		return checkOK;
	}

	/**
	 * 是否有尚未提交的新提醒
	 * 
	 * @param taskId 任务id
	 */
	private boolean isRemindChanged(int taskId) {
		List<TaskRemindEntity> remindTaskList = taskRemindAdapter.getAllData();
		if (remindTaskList != null && remindTaskList.size() > 0) {
			for (int i = 0; i < remindTaskList.size(); i++) {
				TaskRemindEntity entity = remindTaskList.get(i);
				// An id of zero or less marks a reminder that was never submitted, the same test
				// addTaskRemind and saveFailTaskRemind use.
				if (entity.getId() <= 0 ) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Sends only reminders without a server id. Each send raises remindNum, so the loading dialog
	 * is shown when at least one request went out.
	 */
	private void addTaskRemind(int taskId) {
		List<TaskRemindEntity> remindTaskList = taskRemindAdapter.getAllData();
		if (remindTaskList!=null && remindTaskList.size()>0 ) {
			for (int i =0 ;i<remindTaskList.size();i++) {
				TaskRemindEntity entity = remindTaskList.get(i);
				if (entity.getId() <= 0 ) {
					// The reminder time is divided by 1000 before it is sent as alert_date.
					addTaskRemindDate(taskId,entity.getTimeMills()/1000);
				}
			}
		}
		if (remindNum > 0) {
			showLoadingDialogNotCancel("正在上传提醒，请稍等");
		}
	}
	
	/**
	 * The counter is raised before queueing so that a reply cannot arrive while it is still zero.
	 */
	private void addTaskRemindDate(int taskId,long date) {
		remindNum ++;
		RequestParams params = new RequestParams();
		params.put("access_token", PreferencesUtils.getString(this, "access_token",""));
		params.put("task_id", taskId + "");
		params.put("alert_date", date + "");
		com.quavidor.lib.task.TaskEntity entity = new com.quavidor.lib.task.TaskEntity(this);
		entity.setTaskObj(params);
		entity.setTaskID(RequestTaskConstant.TASK_TASK_ALERT_ADD);
		MainService.addNewTask(entity);
		showLogDebug("TaskDetailEditActivity addTaskRemindDate task_id:" + taskId + " alert_date:" + date);
	}
	
	/**
	 * The reminder id goes out as the "id" form parameter and also in the task parameter map. The
	 * ALERT_DELETE branch of refresh deletes the local row by msg.arg1.
	 */
	private void deleteTaskRemindDate(int id) {
		RequestParams params = new RequestParams();
		params.put("access_token", PreferencesUtils.getString(this, "access_token",""));
		params.put("id", id+"");
		com.quavidor.lib.task.TaskEntity entity = new com.quavidor.lib.task.TaskEntity(this);
		Map<String, Integer> map = new HashMap<String,Integer>();
		map.put("id", id);
		entity.setTaskParam(map);
		entity.setTaskObj(params);
		entity.setTaskID(RequestTaskConstant.TASK_TASK_ALERT_DELETE);
		MainService.addNewTask(entity);
		showLogDebug("TaskDetailEditActivity deleteTaskRemindDate id:" + id);
	}
	
	/**
	 * Queues a reminder-list request for the task. refresh has no case for this request id, so a
	 * successful reply reaches only the base class.
	 */
	private void getTaskRemindList(int taskId) {
		RequestParams params = new RequestParams();
		params.put("access_token", PreferencesUtils.getString(this, "access_token",""));
		params.put("task_id", taskId+"");
		com.quavidor.lib.task.TaskEntity entity = new com.quavidor.lib.task.TaskEntity(this);
		entity.setTaskObj(params);
		entity.setTaskID(RequestTaskConstant.TASK_TASK_ALERT_GET_LIST);
		MainService.addNewTask(entity);
		showLogDebug("TaskDetailEditActivity getTaskRemindList task_id:" + taskId);
	}
	
	/**
	 * Looks up the current user's employee record in the current company. The reply branch in
	 * refresh stores it and continues with sendTask.
	 */
	private void getEmployeeId() {
		RequestParams params = new RequestParams();
		params.put("access_token", PreferencesUtils.getString(this, "access_token",""));
		params.put("user_guid", PreferencesUtils.getString(this, "gid",""));
		params.put("company_no", PreferencesUtils.getInt(this, "current_group") + "");
		com.quavidor.lib.task.TaskEntity entity = new com.quavidor.lib.task.TaskEntity(this);
		entity.setTaskObj(params);
		entity.setTaskID(RequestTaskConstant.TASK_GROUP_GET_COMPANY_USER_INFO);
		MainService.addNewTask(entity);
		showLogDebug("TaskDetailEditActivity getEmployeeId company_no:" + PreferencesUtils.getInt(this, "current_group"));
	}
	
	/**
	 * begindate_utc is taken from the clock at send time in seconds. Create requests carry the
	 * creator fields, and modify requests carry the updater and the task id.
	 */
	private void sendTask(TaskEntity myTask) {
		com.quavidor.lib.task.TaskEntity entity = new com.quavidor.lib.task.TaskEntity(this);
		RequestParams params = new RequestParams();
		params.put("access_token", PreferencesUtils.getString(this, "access_token",""));
		params.put("company_no", myTask.getCompanyId() + "");
		params.put("task_name", myTask.getTaskName());
		params.put("description", myTask.getDescription());
		params.put("begindate_utc", System.currentTimeMillis()/1000L + "");
		params.put("enddate_utc", myTask.getEndTime()/1000L + "");
		params.put("incharge", myTask.getInchargeEmployeeId());
		params.put("incharge_name", myTask.getInchargeName());
		if (type == TASK_NEW) {
			params.put("createdby", myTask.getCreateEmployeeid());
			params.put("user_guid", myTask.getCreateUid());
			params.put("create_realname", myTask.getCreateRealName());
			entity.setTaskID(RequestTaskConstant.TASK_TASK_CREATE);
		} else {
			params.put("updatedby", mTask.getCreateEmployeeid() + "");
			params.put("id", mTask.getId()+ "");
			entity.setTaskID(RequestTaskConstant.TASK_TASK_MODIFY);
		}
		entity.setTaskObj(params);
		MainService.addNewTask(entity);
		showLogDebug("TaskDetailEditActivity sendTask:" + myTask.getTaskName());
	}
	
	private void showDataPicker(Calendar startCalendar,final int tp){
		DatePickWheelDialog.Builder dialogBuilder = new DatePickWheelDialog.Builder(this);
		// Reminders, and the end time in modify mode, build the dialog with setChanged(false).
		if(tp == 2){
			dialogBuilder.setChanged(false);
		}
		if (tp == 1 && type == TASK_MODIFY) {
			dialogBuilder.setChanged(false);
		}
		dialogBuilder.setInitTime(startCalendar);
		if(tp == 0){
			dialogBuilder.setTitle(getResources().getString(R.string.start_time_set));
			if (type == TASK_MODIFY) {
				dialogBuilder.initTime(mTask.getStartTime());
			}
		}else if(tp == 1){
			dialogBuilder.setTitle(getResources().getString(R.string.end_time_set));
			if (mTask.getStartTime() == 0) {
				dialogBuilder.initTime(System.currentTimeMillis());
			} else if (mTask.getStartTime() > 0 && mTask.getEndTime() == 0 && type == TASK_NEW ) {
				// With a start time set and no end time on a new task, the picker starts one hour
				// later: the start plus 3,600,000.
				dialogBuilder.initTime(mTask.getStartTime()+60*60*1000L);
			} else {
				dialogBuilder.initTime(mTask.getEndTime());
			}
			// In modify mode this overrides the choices above, so the picker always starts at the
			// stored end time.
			if (type == TASK_MODIFY) {
				dialogBuilder.initTime(mTask.getEndTime());
			}
		}else{
			dialogBuilder.setTitle(getResources().getString(R.string.date_notice));
		}
		dialogBuilder.setNegativeButton(getResources().getString(R.string.cancel), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		dialogBuilder.setPositiveButton(getResources().getString(R.string.confirm), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(tp == 0){
					mTask.setStartTime(mDialog.getContentMills()/1000);
					mTvStartTime.setText(mDialog.getTimeInForm());
					mDialog.dismiss();
				}else if(tp == 1){
					// Confirming an end time first resets the start time to the current clock in
					// seconds, then compares the picked value against it.
					mTask.setStartTime(System.currentTimeMillis()/1000);
					if(mDialog.getContentMills()<=mTask.getStartTime()){
						showCustomToast("任务结束时间不能小于当前时间");
					}
					else{
						mTask.setEndTime(mDialog.getContentMills()/1000);
						mTvEndTime.setText(mDialog.getTimeInForm());
						mDialog.dismiss();
					}
				}else{
					// A reminder needs an end time, and is rejected when the picked value is later
					// than mTask's end time. Accepted reminders are only added to the list; they
					// are sent on submit or by the create reply.
					long time = mDialog.getContentMills();
					if(mTask.getEndTime() == 0){
						showCustomToast("请选择结束时间");
					}
					else if(time > mTask.getEndTime()){
						showCustomToast(R.string.task_detail_edit_error_clock);
					}else{
						TaskRemindEntity entity = new TaskRemindEntity(mTask.getId(), time/1000);
						taskRemindAdapter.add(entity);
						mDialog.dismiss();
					}
				}
			}
		});
		mDialog = dialogBuilder.create();
		mDialog.show();
	}
	
	private void showSelectTypeDialog() {
		mSimpleListDialog = new SimpleListDialog(TaskDetailEditActivity.this);
		String[] strs = getResources().getStringArray(
				R.array.task_remind);
		// Parallel to the task_remind string array: tapping position 5, for example, stores 1440.
		// A position past the seventh entry would go beyond this table.
		int[] times = { 10, 20, 40, 60, 180, 60*24, 60*24*3 };
		adapter.clear();
		for (int i = 0; i < strs.length; i++) {
			StringEntity se = new StringEntity(strs[i]);
			adapter.add(se);
		}
		mSimpleListDialog.setTitle(getString(R.string.task_detail_edit_remind));
		mSimpleListDialog.setTitleLineVisibility(View.GONE);
		mSimpleListDialog.setAdapter(adapter);
		mSimpleListDialog.setOnSimpleListItemClickListener(new SimpleListDialog.onSimpleListItemClickListener() {

			@Override
			public void onItemClick(int position) {
				remindTime = times[position];
			}
		});
		mSimpleListDialog.show();
	}
	
	/**
	 * Lets any openable file of any MIME type be picked through a system chooser. If no app can
	 * handle the request, a toast is shown instead.
	 */
	private void showFileChooser() {   
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);   
        intent.setType("*/*");  
        intent.addCategory(Intent.CATEGORY_OPENABLE);  
        
        try {   
            startActivityForResult(Intent.createChooser(intent, getString(R.string.select_file)),ACTION_GET_FILE);   
        } catch (ActivityNotFoundException ex) {   
        	showCustomToast(getString(R.string.select_file_fail));	         
        }
    } 
	
	private String getRealPath(Context mContext,Uri fileUrl){  
       String filePath = null; 
       Uri filePathUri = fileUrl;
       if (fileUrl != null) {  
           if (fileUrl.getScheme().toString().compareTo("content")==0){ 
               Cursor cursor = mContext.getContentResolver().query(fileUrl, null, null, null, null);
               try {
               	if (cursor != null && cursor.moveToFirst()){   
                    int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);  
                    if (column_index != -1) {
                        filePath = cursor.getString(column_index);
                    }
               }  
               } finally {
                   if (cursor != null) {
                       cursor.close();
                   }
               }
           } else if (fileUrl.getScheme().compareTo("file")==0) {        
        	   filePathUri.toString();
        	   filePath=filePathUri.toString().replace("file://", "");   
           }  
       }
       // An existing or null path is returned as is. Otherwise it is URL-decoded, so "My%20Doc.txt"
       // becomes "My Doc.txt", and returned without a second existence check; onActivityResult
       // does that check.
       if (filePath == null || FileUtils.isFileExist(filePath)) {
    	   return filePath;
       } else {
    	   // 路径可能是URL编码的，解码后再用
    	   try {
    		   filePath = URLDecoder.decode(filePath, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
       }
       return filePath;  
    }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Cancelled results and results without data are ignored.
		if (resultCode == RESULT_OK) {
			if (data == null) {
				return;
			}
			switch(requestCode){
			case ACTION_GET_FILE:
				final Uri uri = data.getData();
				filePath = getRealPath(this, uri);
				if (FileUtils.isFileExist(filePath)) {
					mTvAnnex.setText(filePath);
				} else {
					showCustomToast(R.string.task_detail_edit_select_annex_fail);
				}
				break;
			case ACTION_GET_USER:
			// Any request code other than ACTION_GET_FILE lands here, so the result must carry a
			// UserInfoEntity under "user". Its name and employee id become the task's executor.
			default:
				UserInfoEntity mUserEntity = (UserInfoEntity) data.getSerializableExtra("user");
				mTvUser.setText(mUserEntity.getRealName());
				mTask.setInchargeEmployeeId(mUserEntity.getEmployeeId());
				mTask.setInchargeName(mUserEntity.getRealName());
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Addresses the chat to "<xmpp id>@" plus the XMPP service name. fileTime carries the task id,
	 * and fileLength carries the new-task notice type.
	 */
	private void sendTaskMessage(int sendTo,int taskId,String content) {
		mChatTo = sendTo + "@" + com.quavidor.bangbang.xmpp.util.XmppConstant.XMPP_SEIVICE_NAME;
		if (mChatTo != null) {
			mChat = XmppConnectionManager.getInstance().getConnection().getChatManager().createChat(mChatTo, null);
			SendMsgEntity msg = new SendMsgEntity();
			msg.setChatType(ChatType.TYPE_P2P);
			msg.setContent(content);
			msg.setMsgType(MsgType.TYPE_TASK);
			msg.setFileTime(taskId);
			msg.setFileLength(NoticeEntity.DetailNoticeType.TASK_NEW_TASK.getType());
			sendMsg(msg);
		}
	} 
	
	/**
	 * Serialises the message to XML as its body. It returns true only when a chat exists and
	 * sending does not throw, and a failed send also starts ReconnectService.
	 */
	protected boolean sendMsg(SendMsgEntity msg) {
		boolean isSuccess = false;
		Message message = new Message();
		String xml = XmppStringMsgUtils.getXmlFromMsg(msg);
		message.setBody(xml);
		if (mChat != null) {
			try {
				mChat.sendMessage(message);
			} catch (Exception e) {
				e.printStackTrace();
				ReconnectService.startService("action_reconnect",this);
				showLogError("send message fail " + e.getMessage());
				return isSuccess;
			}
			showLogDebug("TaskDetailEditActivity " + message.getBody());
			isSuccess = true;
			
		} else {
			showLogError("send message fail Chat is null");
		}
		return isSuccess;
	}
	
	private void showTitle() {
		// Field titles are shown only in modify mode; initData hides them for new tasks.
		mTvTitle1.setVisibility(View.VISIBLE);
		mTvTitle2.setVisibility(View.VISIBLE);
		mTvTitle3.setVisibility(View.VISIBLE);
		mTvTitle4.setVisibility(View.VISIBLE);
		mTvTitle5.setVisibility(View.VISIBLE);
	}
	
	private void hideTitle() {
		mTvTitle1.setVisibility(View.GONE);
		mTvTitle2.setVisibility(View.GONE);
		mTvTitle3.setVisibility(View.GONE);
		mTvTitle4.setVisibility(View.GONE);
		mTvTitle5.setVisibility(View.GONE);
	}
	
}
