/*
 * Shows the unfinished tasks that the signed-in employee is in charge of, merging a local task
 * database with paged server results of ten tasks each. Start-up shows the first cached page, then
 * queues a request for page 1 with MainService. Each server reply comes back through refresh,
 * which stores the tasks, fetches reminders for new or changed tasks, and reloads the list from
 * the database. The page field holds the next page to load, and isNeedRefresh and isLoading gate
 * the pull gestures while a list request is pending. A status change first requests the other
 * party's chat id, then sends the update; on success it writes the status locally, posts a
 * RefreshEvent and notifies that party.
 */
package com.quavidor.bangbang.activity.appcenter.task;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quavidor.bangbang.MainApplication;
import com.quavidor.bangbang.R;
import com.quavidor.bangbang.activity.appcenter.task.detail.TaskDetailActivity;
import com.quavidor.bangbang.adapter.SimpleStringAdapter;
import com.quavidor.bangbang.adapter.TaskManagerTaskAdapter;
import com.quavidor.bangbang.common.AppConstants;
import com.quavidor.bangbang.db.dao.PropertyDaoI;
import com.quavidor.bangbang.db.dao.TaskDaoI;
import com.quavidor.bangbang.db.dao.TaskRemindDaoI;
import com.quavidor.bangbang.entity.JsonResultEntity;
import com.quavidor.bangbang.entity.PagedResultEntity;
import com.quavidor.bangbang.entity.SimpleResultEntity;
import com.quavidor.bangbang.entity.StringEntity;
import com.quavidor.bangbang.entity.TaskEntity;
import com.quavidor.bangbang.entity.TaskRemindEntity;
import com.quavidor.bangbang.entity.UserInfoEntity;
import com.quavidor.bangbang.event.RefreshEvent;
import com.quavidor.bangbang.push.PushUtils;
import com.quavidor.bangbang.request.RequestTaskConstant;
import com.quavidor.bangbang.service.MainService;
import com.quavidor.bangbang.service.TaskService;
import com.quavidor.bangbang.view.CommonPageView;
import com.quavidor.bangbang.view.dialog.EditApplyWindow;
import com.quavidor.bangbang.view.dialog.SimpleListDialog;
import com.quavidor.bangbang.xmpp.entity.NoticeEntity;
import com.quavidor.lib.activity.BaseFragment;
import com.quavidor.lib.net.util.RequestParams;
import com.quavidor.lib.task.TaskMessage;
import com.quavidor.lib.util.NetStateUtils;
import com.quavidor.lib.util.PreferencesUtils;
import com.quavidor.lib.util.StringUtils;
import com.quavidor.lib.view.BaseDialog;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;

/***
 * 类功能说明：我接收的任务
 * 
 */
public class TaskMyReceiveFragment extends BaseFragment {
	private View baseView;
	private TaskDaoI mTaskDao;
	private PropertyDaoI mPropertyDao;
	private PushUtils push = new PushUtils();
	private TaskManagerTaskAdapter mAdapter;
	private TaskRemindDaoI mTaskRemindDao;
	private CommonPageView mCommonPageView;
	private PullToRefreshListView mListView;
	/** 分组id */
	private int mGroupId = 0;
	/**
	 * Cached employee id, filled lazily by GetEmployeeId from the "current_employee_id"
	 * preference.
	 */
	private String mEmployeeId = "";
	/** 是否需要刷新 */
	private boolean isNeedRefresh = false;
	/** 拒绝编辑对话框 */
	private EditApplyWindow mRefuseWindow;
	/** 情况选择对话框 */
	private SimpleListDialog mSimpleListDialog;
	private SimpleStringAdapter adapter;
	private BaseDialog mDialogAttention;// 弹屏确认
	/** 任务状态修改 */
	private HashMap<Integer, TaskEntity.TaskStatus> taskStatusMap;
	/** 任务对应的接收人及创建人的xmppId */
	private HashMap<Integer, Integer> chatUserXmppId;
	/** 刷新标示 */
	private String lastUpdateTime;
	/** 接口获取列表的数据 */
	private JsonResultEntity<PagedResultEntity<TaskEntity>> cloudTaskList;
	/** 第几页 */
	private int page = 1;
	/** 正在刷新 */
	private boolean isLoading = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		baseView = inflater.inflate(R.layout.activity_task_manager, null);
		mPropertyDao = MainApplication.getInstance().getPropertyDao();
		initView();
		// initData needs the adapter and DAOs built in onCreate and the views found by initView,
		// so these calls must stay in this order.
		initData();
		// This blocks pull-down refresh until a list reply (case 64 or a failed request) clears
		// it.
		isLoading = true;
		return baseView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTaskRemindDao = MainApplication.getInstance().getTaskRemindDao();
		mTaskDao = MainApplication.getInstance().getTaskDao();
		mRefuseWindow = new EditApplyWindow(getActivity());
		mRefuseWindow.setTitle(R.string.task_manager_task_refuse);
		adapter = new SimpleStringAdapter(getActivity());
		mAdapter = new TaskManagerTaskAdapter(getActivity(), mDensity);
		taskStatusMap = new HashMap<Integer, TaskEntity.TaskStatus>();
		chatUserXmppId = new HashMap<Integer, Integer>();
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Besides outside posts, this also runs after this fragment's own successful status update,
	 * because refresh posts REFRESH_TASK_STATUS while the fragment is registered. It reloads every
	 * unfinished task without paging and replaces the whole list.
	 */
	public void onEventMainThread(RefreshEvent event) {
		if (event != null
				&& event.getRefreshType() == RefreshEvent.RefreshType.REFRESH_TASK_STATUS) {
			List<TaskEntity> list = mTaskDao.getTaskMyReceiveNotComplete(PreferencesUtils.getString(mContext,"current_employee_id", ""), mGroupId);
			if (list != null && list.size() > 0) {
				refreshData(list, false);
				// Moves page past the rows now shown. For example, 23 tasks give 2 full pages plus
				// 1 partial page, which is 3, plus 1, so the next load asks for page 4.
				page = list.size() / 10 + (list.size() % 10 > 0 ? 1 : 0) + 1;
			} else {
				showCommonPage(true);
				showNotTaskList();
			}
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void refresh(TaskMessage msg, Object... param) {
		super.refresh(msg, param);
		dismissLoadingDialog();
		// Only errorCode 1000 takes the success path. Every other code goes to the error branch
		// below.
		if (msg.errorCode == 1000) {
			switch (msg.what) {
			case RequestTaskConstant.TASK_TASK_UPDATE_STATUS:
				SimpleResultEntity result = (SimpleResultEntity) msg.obj;
				Bundle bd = msg.data;
				if (result.isStatusOk()) {
					showCustomToast(R.string.task_manager_update_success);
					int taskId = bd.getInt("id");
					// The target status is taken from taskStatusMap, which updateTaskStatus filled
					// when it sent the request. The reply is read here only for its result flag
					// and the bundle "id".
					TaskEntity.TaskStatus newStatus = taskStatusMap.get(taskId);
					// The task is read before the status is written. If it is not in the local
					// database, the status is still updated but no message is sent.
					TaskEntity task = mTaskDao.getDataById(taskId);
					mTaskDao.updateTaskStatus(taskId, newStatus);
					EventBus.getDefault().post(
							new RefreshEvent(true,
									RefreshEvent.RefreshType.REFRESH_TASK_STATUS));
					if (task != null) {
						sendXmppMsg(task, newStatus);
					}
					if (mRefuseWindow.isShowing()) {
						mRefuseWindow.dismiss();
					}
				} else {
					showCustomToast(R.string.task_manager_update_fail);
				}
				dismissLoadingDialog();
				break;
			case RequestTaskConstant.TASK_GROUP_GET_USER_INFO:
				UserInfoEntity user = (UserInfoEntity) msg.obj;
				if (user.isOk()) {
					// Stores the other party's xmpp id under msg.arg1, and sendXmppMsg looks it up
					// by task id. If this reply arrives after the status reply, no message goes
					// out.
					chatUserXmppId.put(msg.arg1, user.getXmppId());
				}
				break;
			case RequestTaskConstant.TASK_TASK_ALERT_GET_LIST: {
				List<TaskRemindEntity> list = (List<TaskRemindEntity>) msg.obj;
				if (list != null && list.size() > 0) {
					// The task id of the first entry decides which stored reminders are deleted.
					// The whole list is then re-inserted, so the reminders for that task are
					// replaced, not merged. An empty list changes nothing.
					int taskId = list.get(0).getTaskId();
					// This is the in-charge employee id that getTaskRemindList put into the task
					// param map under the same key.
					String id = msg.data.getString("id");
					mTaskRemindDao.deleteByTaskId(taskId);
					for (int i = 0; i < list.size(); i++) {
						list.get(i).setInchargeEmployeeId(id);
						list.get(i).setUid(PreferencesUtils.getString(getActivity(), "gid"));
						mTaskRemindDao.insert(list.get(i));
					}
					// TaskService is started with ACTION_UPDATE only after the new reminders are
					// stored.
					TaskService.startService(getActivity(),
							TaskService.ACTION_UPDATE);
				}
				break;
			}
			case RequestTaskConstant.TASK_TASK_GET_LIST: {
				// Both pull directions are enabled again on every reply, and the branches below
				// narrow this when the server has no more pages.
				mListView.setMode(PullToRefreshBase.Mode.BOTH);
				cloudTaskList = (JsonResultEntity<PagedResultEntity<TaskEntity>>) msg.obj;
				List<TaskEntity> list = cloudTaskList.getData().getList();
				isLoading = false;
				if (isNeedRefresh) {
					showCustomToast(R.string.list_is_refresh);
					isNeedRefresh = false;
				}
				// A page other than 1 means a load-more request from pull-up. Pull-down and
				// start-up both leave page at 1.
				if (page != 1) {
					if (list == null || list.size() == 0) {
						showCustomToast("任务加载完成");
						if (cloudTaskList != null
								&& cloudTaskList.getData() != null
								&& !cloudTaskList.getData().isHasNext()) {
							// Once the server reports no next page, only pull-down stays enabled.
							mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}
						mListView.onRefreshComplete();
						break;
					}
					mPropertyDao.set(
							"bangbang.task.list.my_receive.last_update_time",
							System.currentTimeMillis());
					// getTaskRemindInfo must run before the insert, because it compares each
					// server task with the stored copy. After the insert the update times would
					// match and no reminders would be fetched.
					getTaskRemindInfo(list);
					mTaskDao.insert(list);
					// With page above 1, this reloads every local page from the first one, not
					// just the new page. The list then holds all cached unfinished tasks.
					getLocalTasks(page, true, true);
					// page advances only after a non-empty reply, so an empty page is requested
					// again on the next pull-up.
					page++;
					EventBus.getDefault().post(
							new RefreshEvent(true, RefreshEvent.RefreshType.REFRESH_TASK_NUM));
				} else {
					if (list != null && list.size() != 0) {
						mPropertyDao
								.set("bangbang.task.list.my_receive.last_update_time",
										System.currentTimeMillis());
						showCommonPage(false);
						getTaskRemindInfo(list);
						mTaskDao.insert(list);
						// With index 1, getLocalTasks takes the single-page path and replaces the
						// list with local page 1. Afterwards page is 2.
						page = 1;
						getLocalTasks(page, false, true);
						page++;
						EventBus.getDefault().post(
								new RefreshEvent(true, RefreshEvent.RefreshType.REFRESH_TASK_NUM));
					} else {
						// For an empty first page, the placeholder shows only if nothing is listed
						// already.
						if (mAdapter.getCount() == 0) {
							showNotTaskList();
						} else {
							showCommonPage(false);
						}
					}
					mListView.onRefreshComplete();
				}
				break;
			}
			}
		} else {
			// A failed list request clears both flags so the pull gestures work again.
			if (msg.what == RequestTaskConstant.TASK_TASK_GET_LIST) {
				isLoading = false;
				isNeedRefresh = false;
				mListView.onRefreshComplete();
			}
			// With code 300 and no connection, only a list request shows the network toast, and
			// other failures stay silent. Any other failure shows the generic request-error toast.
			if (msg.errorCode == 300
					&& !NetStateUtils.hasNetWorkConnection(mContext)) {
				if (msg.what == RequestTaskConstant.TASK_TASK_GET_LIST) {
					showCustomToast("网络错误，请求失败");
				}
			} else {
				showCustomToast(R.string.request_error);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The cast requires that this fragment is hosted by TaskOpratorManagerActivity.
		if (getActivity() != null) {
			((TaskOpratorManagerActivity) getActivity()).setBottomView();
		}
	}

	@Override
	public void initView() {
		mCommonPageView = (CommonPageView) baseView
				.findViewById(R.id.common_page);
		mListView = (PullToRefreshListView) baseView
				.findViewById(R.id.common_listview);
		// Offline, only pull-up is allowed, and it pages through the local database. Pull-down
		// would need the server.
		if (NetStateUtils.hasNetWorkConnection(mContext)) {
			mListView.setMode(PullToRefreshBase.Mode.BOTH);
		} else {
			mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		}
		// 设置上拉标签
		ILoadingLayout endLabels = mListView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉加载更多");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("正在载入...");// 刷新时
		endLabels.setReleaseLabel("放开刷新...");// 拉动达到一定距离时，显示的提示

	}

	@Override
	public void initData() {
		mAdapter.setOnClickListener(taskClickListener);
		mAdapter.setOnLongClickListener(taskLongListener);
		mListView.setAdapter(mAdapter);
		mGroupId = PreferencesUtils.getInt(mContext,
				"current_group", 0);
		lastUpdateTime = mPropertyDao
				.getValue("bangbang.task.list.my_receive.last_update_time");
		// The cached first page is shown at once, before any server reply.
		getLocalTasks(page, false);
		if (NetStateUtils.hasNetWorkConnection(mContext)) {
			// page stays 1 here, and the reply advances it.
			getAllTask(page);
		} else {
			// Offline, page 1 is already on screen, so the next pull-up reads local page 2.
			page++;
		}
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row position is shifted down by one before indexing the adapter, which
				// treats list position 0 as a header row.
				Object object = mAdapter.getItem(position - 1);
				if (object != null && object instanceof TaskEntity) {
					TaskEntity task = (TaskEntity) object;
					// Row clicks open NEW tasks in modify mode and all other tasks read-only.
					if (task.getTaskStatus() == TaskEntity.TaskStatus.NEW) {
						TaskDetailActivity.launch(getActivity(),
								TaskDetailActivity.TASK_MODIFY, task,
								TaskDetailActivity.TASK_FROM_LIST);
					} else {
						TaskDetailActivity.launch(getActivity(),
								TaskDetailActivity.TASK_READ, task,
								TaskDetailActivity.TASK_FROM_LIST);
					}
				}
			}
		});
		mListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
					}
				});
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pull-down is ignored while isLoading is set. page is reset after the request is
				// queued, so the reply takes the first-page replace path.
				if (!isLoading) {
					getAllTask(1);
					page = 1;
				}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// isNeedRefresh means a list request is still outstanding, so the pull is only
				// ended.
				if (isNeedRefresh) {
					showCustomToast("请等待数据刷新完成");
					new FinishRefresh().execute();
				} else {
					if (!NetStateUtils.hasNetWorkConnection(mContext)) {
						getLocalTasks(page, true);
						page++;
					} else {
						// With no stored sync time, the decision uses the hasNext flag of the last
						// reply. Before any reply, cloudTaskList is null and the pull ends with
						// the no-more toast.
						if (StringUtils.isEmpty(lastUpdateTime)) {
							if (cloudTaskList != null
									&& cloudTaskList.getData() != null
									&& cloudTaskList.getData().isHasNext()) {
								getAllTask(page);
							} else {
								new FinishRefresh().execute();
								showCustomToast("没有更多啦！");
								mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							}
						} else {
							// Otherwise the server total is compared with the local count of
							// unfinished tasks. For example, a total of 25 with 20 local fetches
							// the next server page, while 20 with 20 pages locally.
							int count = getMyReceiveNotCompleteNum();
							if (cloudTaskList != null
									&& cloudTaskList.getData() != null
									&& cloudTaskList.getData().getTotal() > count) {
								getAllTask(page);
							} else {
								getLocalTasks(page, true);
								page++;
								mAdapter.notifyDataSetChanged();
								new FinishRefresh().execute();
							}
						}
					}
				}
			}
		});
		mRefuseWindow
				.setOnCommitClickedListener(new EditApplyWindow.OnCommitClickedListener() {

					@Override
					public void onCommitClicked(View v, String text) {
						// A refusal needs non-empty text, which is sent as the status comment.
						if (TextUtils.isEmpty(text)) {
							showCustomToast("请先填写内容");
						} else {
							// The task was attached with setParams in doStatusChangedOprator
							// before the window was shown.
							TaskEntity task = (TaskEntity) mRefuseWindow
									.getParams();
							updateTaskStatus(TaskEntity.TaskStatus.APPROVE_REFUSE,
									task.getId(), text);
							showLoadingDialogNotCancel(getString(R.string.loading));
						}
					}
				});
	}

	/***
	 * 发送即时消息
	 * 
	 * @param task
	 * @param status
	 */
	private void sendXmppMsg(TaskEntity task, TaskEntity.TaskStatus status) {
		// sendTo stays 0 when no GET_USER_INFO reply has stored an id for this task, and then
		// nothing is sent.
		int sendTo = 0;
		if (chatUserXmppId.containsKey(task.getId())) {
			sendTo = chatUserXmppId.get(task.getId());
		}
		if (sendTo == 0 || task == null) {
			return;
		}
		String message = "";
		// Each handled status builds its own text and notice type. The push channel is used when
		// AppConstants.NOTIFY_TYPE_IS_PUSH is set, otherwise TaskFunctionTask. Other statuses send
		// nothing.
		switch (status) {
		case GOING: {
			message = task.getInchargeName() + "#接受了任务#" + task.getTaskName();
			if (AppConstants.NOTIFY_TYPE_IS_PUSH) {
				PushUtils.sendTaskMessage(mContext, sendTo, task.getId(),
						NoticeEntity.DetailNoticeType.TASK_RECEIVE, message);
			} else {
				TaskFunctionTask.sendTaskMessage(mContext, sendTo,
						task.getId(), NoticeEntity.DetailNoticeType.TASK_RECEIVE, message);
			}
			break;
		}
		case CLOSE: {
			message = "任务#" + task.getTaskName() + "#审批通过并完成";
			if (AppConstants.NOTIFY_TYPE_IS_PUSH) {
				PushUtils.sendTaskMessage(mContext, sendTo, task.getId(),
						NoticeEntity.DetailNoticeType.TASK_APPROVE_PASS, message);
			} else {
				TaskFunctionTask.sendTaskMessage(mContext, sendTo,
						task.getId(), NoticeEntity.DetailNoticeType.TASK_APPROVE_PASS, message);
			}
			break;
		}
		case COMPLETE: {
			message = task.getInchargeName() + "#完成任务#" + task.getTaskName()
					+ "#，需要审批通过";
			if (AppConstants.NOTIFY_TYPE_IS_PUSH) {
				PushUtils.sendTaskMessage(mContext, sendTo, task.getId(),
						NoticeEntity.DetailNoticeType.TASK_COMPLETE, message);
			} else {
				TaskFunctionTask.sendTaskMessage(mContext, sendTo,
						task.getId(), NoticeEntity.DetailNoticeType.TASK_COMPLETE, message);
			}
			break;
		}
		case END: {
			message = task.getCreateRealName() + "#已将任务#" + task.getTaskName()
					+ "#终止";
			if (AppConstants.NOTIFY_TYPE_IS_PUSH) {
				PushUtils.sendTaskMessage(mContext, sendTo, task.getId(),
						NoticeEntity.DetailNoticeType.TASK_END, message);
			} else {
				TaskFunctionTask.sendTaskMessage(mContext, sendTo,
						task.getId(), NoticeEntity.DetailNoticeType.TASK_END, message);
			}
			break;
		}
		case APPROVE_REFUSE: {
			message = "任务#" + task.getTaskName() + "#审批未通过";
			if (AppConstants.NOTIFY_TYPE_IS_PUSH) {
				PushUtils.sendTaskMessage(mContext, sendTo, task.getId(),
						NoticeEntity.DetailNoticeType.TASK_APPROVE_REFUSE, message);
			} else {
				TaskFunctionTask.sendTaskMessage(mContext, sendTo,
						task.getId(),NoticeEntity. DetailNoticeType.TASK_APPROVE_REFUSE, message);
			}
			break;
		}
		default:
			break;
		}
	}

	/***
	 * 刷新界面数据
	 * 
	 * @param userList
	 * @param isAddMore
	 */
	private void refreshData(List<TaskEntity> userList, boolean isAddMore) {
		if (userList != null && userList.size() > 0) {
			for (int i = 0; i < userList.size(); i++) {
				TaskEntity task = (TaskEntity) userList.get(i);
				// The remind flag is looked up per task in the reminder table, so rows reflect
				// reminders stored by ALERT_GET_LIST replies.
				task.setRemind(mTaskRemindDao.isExistTaskRemind(task.getId()));
			}
			// false replaces the adapter contents, and true appends to them.
			if (!isAddMore) {
				mAdapter.refreshData(userList);
			} else {
				mAdapter.addAll(userList);
			}
			showCommonPage(false);
		} else {
			// Empty input leaves the adapter untouched. The placeholder shows only when the
			// adapter is also empty.
			if (mAdapter.getCount() == 0) {
				showNotTaskList();
			} else {
				showCommonPage(false);
			}
		}
	}

	/** 任务列表点击监听 */
	private TaskManagerTaskAdapter.OnTaskListClickedListener taskClickListener = new TaskManagerTaskAdapter.OnTaskListClickedListener() {

		@Override
		public void onClick(int position, TaskEntity task) {
			if (task != null) {
				// Adapter clicks open GOING tasks in modify mode, unlike row clicks, which do this
				// for NEW tasks.
				if (task.getTaskStatus() == TaskEntity.TaskStatus.GOING) {
					TaskDetailActivity
							.launch(getActivity(), TaskDetailActivity.TASK_MODIFY,
									task, TaskDetailActivity.TASK_FROM_LIST);
				} else {
					TaskDetailActivity.launch(getActivity(), TaskDetailActivity.TASK_READ, task, TaskDetailActivity.TASK_FROM_LIST);
				}
			}
		}
	};

	/** 任务列表长按监听 */
	private TaskManagerTaskAdapter.OnTaskListLongClickedListener taskLongListener = new TaskManagerTaskAdapter.OnTaskListLongClickedListener() {

		@Override
		public void onClick(int position, TaskEntity task) {
			if (task != null) {
				showTaskDialog(task);
			}
		}
	};

	/***
	 * 任务状态点击监听
	 */
	private TaskManagerTaskAdapter.OnTaskStatusChangeListener taskChangedListener = new TaskManagerTaskAdapter.OnTaskStatusChangeListener() {

		@Override
		public void onStatusChanged(int position, boolean isChecked,
				TaskEntity task) {
			// Only a change to checked opens the operation dialog. Unchecking does nothing.
			if (task != null && isChecked) {
				showTaskDialog(task);
			}
		}

		@Override
		public void onStatusChanged(int position, boolean isChecked) {

		}

	};

	/***
	 * 显示任务操作对话框
	 */
	private void showTaskDialog(final TaskEntity task) {
		// The offered operations depend on the task status and on who created the task.
		final List<TaskFunctionTask.TaskOpratorStatus> opraList = TaskFunctionTask
				.getTaskOpratorStatus(mContext, task.getTaskStatus(), task.getCreateEmployeeid());
		// If no operation applies, no dialog is shown.
		if (opraList != null && opraList.size() > 0) {
			List<String> opraStrList = TaskFunctionTask.getTaskOpratorItem(mContext, opraList);
			mSimpleListDialog = new SimpleListDialog(getActivity());
			adapter.clear();
			// The shared adapter is cleared each time, and its labels are added in the order of
			// opraList, so a clicked position indexes opraList directly.
			for (int i = 0; i < opraStrList.size(); i++) {
				StringEntity se = new StringEntity(opraStrList.get(i));
				adapter.add(se);
			}
			mSimpleListDialog
					.setTitle(getString(R.string.task_manager_task_oprator));
			mSimpleListDialog.setTitleLineVisibility(View.GONE);
			mSimpleListDialog.setAdapter(adapter);
			mSimpleListDialog
					.setOnSimpleListItemClickListener(new SimpleListDialog.onSimpleListItemClickListener() {
						@Override
						public void onItemClick(int position) {
							TaskFunctionTask.TaskOpratorStatus opraStatus = opraList
									.get(position);
							doStatusChangedOprator(opraStatus, task);
						}
					});
			mSimpleListDialog.show();
		}
	}

	/***
	 * 状态修改
	 * @param opraStatus
	 * @param task
	 */
	private void doStatusChangedOprator(TaskFunctionTask.TaskOpratorStatus opraStatus,
			TaskEntity task) {
		switch (opraStatus) {
		case OP_ACCEPT:
			showTaskOpratorConfirmDialog(TaskEntity.TaskStatus.GOING, task);
			break;
		// OP_CLOASE and OP_PASS both confirm a change to CLOSE.
		case OP_CLOASE:
			showTaskOpratorConfirmDialog(TaskEntity.TaskStatus.CLOSE, task);
			break;
		case OP_COMPLETE:
			showTaskOpratorConfirmDialog(TaskEntity.TaskStatus.COMPLETE, task);
			break;
		case OP_END:
			showTaskOpratorConfirmDialog(TaskEntity.TaskStatus.END, task);
			break;
		case OP_PASS:
			showTaskOpratorConfirmDialog(TaskEntity.TaskStatus.CLOSE, task);
			break;
		case OP_REFUSE:
			// Refusal skips the confirm dialog. The task rides on the refuse window, and the
			// in-charge employee's chat id is requested now so it can arrive before the comment is
			// committed.
			mRefuseWindow.setParams(task);
			getUserInfo(task.getInchargeEmployeeId(), task.getId());
			mRefuseWindow.showAtLocation(baseView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case OP_MODIFY:
			// Modify opens the editor only for NEW tasks and otherwise does nothing.
			if (task.getTaskStatus() == TaskEntity.TaskStatus.NEW) {
				TaskDetailActivity.launch(getActivity(),
						TaskDetailActivity.TASK_MODIFY, task,
						TaskDetailActivity.TASK_FROM_LIST);
			}
			break;
		default:
			break;
		}
	}
	
	/**获取对话框显示的内容*/
	private String getTitleString(TaskEntity.TaskStatus status) {
		// Statuses not listed give an empty dialog message.
		String content = "";
		switch (status) {
		case GOING:
			content = getString(R.string.task_manager_task_receive);
			break;
		case CLOSE:
			content = getString(R.string.task_manager_task_approve_pass);
			break;
		case COMPLETE:
			content = getString(R.string.task_manager_task_oprator_complete);
			break;
		case END:
			content = getString(R.string.task_manager_task_oprator_cancel);
			break;
		case APPROVE_REFUSE:
			content = getString(R.string.task_manager_task_not_pass);
			break;
		default:
			break;
		}
		return content;
	}


	/**显示任务操作对话框并发送给对应的人xmpp消息*/
	private void showTaskOpratorConfirmDialog(final TaskEntity.TaskStatus status,
			final TaskEntity task) {
		String content = getTitleString(status);
		mDialogAttention = BaseDialog.getDialog(getActivity(),
				getString(R.string.notice), content,
				getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}, getString(R.string.confirm),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The chat id request is queued before the update so that its reply can
						// fill chatUserXmppId before the status reply is handled.
						getXmppIdByStatus(task, status);
						updateTaskStatus(status, task.getId(), "");
						showLoadingDialogNotCancel(getString(R.string.loading));
						dialog.dismiss();
					}
				});
		mDialogAttention.show();
	}

	/**获取用户信息*/
	private void getXmppIdByStatus(TaskEntity task, TaskEntity.TaskStatus newStatus) {
		// GOING and COMPLETE notify the task's creator, while CLOSE, END and APPROVE_REFUSE notify
		// the in-charge employee. Any other status requests nothing.
		switch (newStatus) {
		case GOING:
		case COMPLETE:
			getUserInfo(task.getCreateEmployeeid(), task.getId());
			break;
		case CLOSE:
		case END:
		case APPROVE_REFUSE:
			getUserInfo(task.getInchargeEmployeeId(), task.getId());
			break;
		default:
			break;
		}
	}

	/***
	 * 显示通用页或者列表
	 * 
	 * @param flag
	 */
	private void showCommonPage(boolean flag) {
		// true shows the placeholder page and hides the list, and false does the reverse.
		if (flag) {
			mCommonPageView.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		} else {
			mCommonPageView.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}
	}

	/***
	 * 显示任务列表为空的界面
	 */
	private void showNotTaskList() {
		showCommonPage(true);
		mCommonPageView.init(CommonPageView.PageType.PAGE_ERROR);
		mCommonPageView.setPageError("还没有任务", null, null);
	}

	/***
	 * 获取云端提醒信息
	 * 
	 * @param list
	 */
	private void getTaskRemindInfo(List<TaskEntity> list) {
		// Reminders are fetched for tasks missing locally or whose server updateTime is newer than
		// the stored one. Equal or older times are skipped.
		for (int i = 0; i < list.size(); i++) {
			// 判断是否需要同步提醒
			TaskEntity newTask = list.get(i);
			TaskEntity task = mTaskDao.getDataById(newTask.getId());
			if (task == null) {
				getTaskRemindList(list.get(i).getId(), list.get(i)
						.getInchargeEmployeeId());
			} else {
				if (task.getUpdateTime() < newTask.getUpdateTime()) {
					getTaskRemindList(list.get(i).getId(), list.get(i)
							.getInchargeEmployeeId());
				}
			}
		}
	}

	/**
	 * 获取提醒信息
	 * 
	 * @param taskId
	 *            要获取信息的id
	 * @param employeeId
	 *            项目接受人的id
	 */
	private void getTaskRemindList(int taskId, String employeeId) {
		RequestParams params = new RequestParams();
		params.put("access_token", PreferencesUtils
				.getString(mContext, "access_token",
						""));
		params.put("task_id", taskId + "");
		// This is the library request wrapper, not the task entity. Passing this routes the reply
		// to refresh.
		com.quavidor.lib.task.TaskEntity task = new com.quavidor.lib.task.TaskEntity(this);
		HashMap<String, String> map = new HashMap<String, String>();
		// The employee id travels in the param map under "id", the key the ALERT_GET_LIST branch
		// reads.
		map.put("id", employeeId);
		task.setTaskParam(map);
		task.setTaskObj(params);
		task.setTaskID(RequestTaskConstant.TASK_TASK_ALERT_GET_LIST);
		MainService.addNewTask(task);
		showLogDebug("TaskMyCreateFragment getTaskRemindList: task_id="
				+ taskId);
	}

	/**
	 * 获取本地数据
	 * 
	 * @param index
	 * 当前页
	 */
	private void getLocalTasks(int index, boolean isAddMore) {
		getLocalTasks(index, isAddMore, false);
	}

	/**
	 * 从本地数据库获取任务列表，isFromCloud为真且index大于1时一次获取全部数据
	 * 
	 * @param index
	 * @param isAddMore
	 * @param isFromCloud
	 */
	private void getLocalTasks(int index, boolean isAddMore, boolean isFromCloud) {
		List<TaskEntity> list;
		// A cloud reload past page 1 rebuilds the list from every local page. Any other call loads
		// just the requested page.
		if (isFromCloud && index > 1) {
			int count = getMyReceiveNotCompleteNum();
			int pageCount = count / 10;
			if (count % 10 > 0) {
				pageCount++;
			}
			// For example, a count of 23 gives pageCount 3, so pages 1 to 3 load, with the first
			// replacing the list and the rest appending. A count of 0 loads nothing and leaves the
			// adapter unchanged.
			for (int pageIndex = 1; pageIndex <= pageCount; pageIndex++) {
				list = mTaskDao.getTaskMyReceiveNotComplete(GetEmployeeId(),
						mGroupId, pageIndex);
				refreshData(list, pageIndex == 1 ? false : true);
			}
			mAdapter.notifyDataSetChanged();
			new FinishRefresh().execute();
		} else {
			list = mTaskDao.getTaskMyReceiveNotComplete(GetEmployeeId(), mGroupId,
					index);
			if (list != null && list.size() > 0) {
				refreshData(list, isAddMore);
			} else {
				// An empty page during load-more marks the end of the data. Online, pull-down
				// stays available, and offline all pulls are disabled.
				if (isAddMore) {
					showCustomToast("没有更多啦！");
					if (NetStateUtils.hasNetWorkConnection(mContext)) {
						mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					} else {
						mListView.setMode(PullToRefreshBase.Mode.DISABLED);
					}
				} else {
					if (mAdapter.getCount() == 0) {
						showNotTaskList();
					} else {
						showCommonPage(false);
					}
				}
			}
			mAdapter.notifyDataSetChanged();
			// FinishRefresh ends the pull from onPostExecute, which runs on the main thread after
			// this call returns rather than inside the current callback.
			new FinishRefresh().execute();
		}
	}

	/***
	 * 从云端分页获取由我负责的任务
	 */
	private void getAllTask(int index) {
		// Offline, no request is made and only the pending flag is cleared.
		if (!NetStateUtils.hasNetWorkConnection(mContext)) {
			isNeedRefresh = false;
		} else {
			// The blocking progress dialog appears only when nothing is listed yet.
			if (mAdapter.getCount() == 0) {
				showLoadingDialog("正在同步数据，请稍等...");
			}
			RequestParams params = new RequestParams();
			params.put(
					"access_token",
					PreferencesUtils.getString(mContext,
							"access_token", ""));
			// created_by is left empty and in_charge is the current employee, with statuses 1, 2,
			// 4 and 6, ten per page and the most recently updated first. The page size of ten
			// matches the divisor used for local paging.
			params.put("created_by", "");
			params.put("in_charge", GetEmployeeId());
			params.put("status", "1,2,4,6");
			params.put("page_index", index + "");
			params.put("page_size", "10");// 默认显示10条数据
			String orderBy = "UpdatedOnUtc%20desc";
			params.put("order_by", orderBy);
			com.quavidor.lib.task.TaskEntity task = new com.quavidor.lib.task.TaskEntity(this);
			task.setTaskObj(params);
			task.setTaskID(RequestTaskConstant.TASK_TASK_GET_LIST);
			MainService.addNewTask(task);
			// The flag is set after queueing and cleared by the reply or its failure, and it
			// blocks pull-up meanwhile.
			isNeedRefresh = true;
			showLogDebug("TaskMyCreateFragment getTaskList: page_index=" + index);
		}
	}

	/***
	 * 修改任务状态
	 */
	private void updateTaskStatus(TaskEntity.TaskStatus status, int taskId, String comment) {
		RequestParams params = new RequestParams();
		params.put("access_token", PreferencesUtils
				.getString(mContext, "access_token",
						""));
		params.put("id", taskId + "");
		// The server receives the numeric status code.
		params.put("status", status.getStatus() + "");
		params.put("comment", comment);
		params.put("updatedby", PreferencesUtils.getString(mContext,
				"current_employee_id", ""));
		com.quavidor.lib.task.TaskEntity task = new com.quavidor.lib.task.TaskEntity(this);
		HashMap<String, Integer> map = new HashMap<String, Integer>();
		map.put("status", status.getStatus());
		map.put("id", taskId);
		map.put("position", 0);
		task.setTaskParam(map);
		task.setTaskObj(params);
		task.setTaskID(RequestTaskConstant.TASK_TASK_UPDATE_STATUS);
		MainService.addNewTask(task);
		// Recorded for the reply handler. A second update of the same task before the reply
		// overwrites the recorded status.
		taskStatusMap.put(taskId, status);
		showLogDebug("TaskMyCreateFragment updateTaskStatus: id="
				+ taskId + " status=" + status.getStatus());
	}

	/***
	 * 根据员工id获取用户信息
	 */
	private void getUserInfo(String employeeId, int taskId) {
		RequestParams params = new RequestParams();
		params.put("access_token", PreferencesUtils
				.getString(mContext, "access_token",
						""));
		params.put("employee_guid", employeeId);
		com.quavidor.lib.task.TaskEntity task = new com.quavidor.lib.task.TaskEntity(this);
		HashMap<String, Integer> map = new HashMap<String, Integer>();
		// The task id rides in the param map under "taskId".
		map.put("taskId", taskId);
		task.setTaskParam(map);
		task.setTaskObj(params);
		task.setTaskID(RequestTaskConstant.TASK_GROUP_GET_USER_INFO);
		MainService.addNewTask(task);
		showLogDebug("TaskMyCreateFragment getUserInfo: employee_guid=" + employeeId);
	}

	private String GetEmployeeId() {
		// An empty preference value is read again on each call until it is non-empty.
		if (TextUtils.isEmpty(mEmployeeId)) {
			mEmployeeId = PreferencesUtils.getString(mContext,
					"current_employee_id", "");
		}
		return mEmployeeId;
	}
	
	/**获取我接收的未完成任务的数量*/
	private int getMyReceiveNotCompleteNum() {
		// Rows with taskStatus 7 or 8 are excluded. The count drives the pull-up choice and the
		// number of local pages reloaded.
		String statusWhere = " and taskStatus <> 7 and taskStatus <>8 ";
		return mTaskDao.getTaskNum(mGroupId, GetEmployeeId(), false,
				statusWhere);

	}

	/**
	 * An empty background step whose onPostExecute ends the pull-to-refresh animation on the main
	 * thread.
	 */
	private class FinishRefresh extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mListView.onRefreshComplete();
		}
	}

}
