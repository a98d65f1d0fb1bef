/*
 * Shows the info tab of a task detail screen. It reads the task held by the host
 * TaskDetailActivity, fills in the time, people, description and reminder rows, and sets up as
 * many as three action buttons that pass the chosen operation back to the activity. onCreate
 * fetches the DAOs, and then onCreateView runs initView before initData, because initData writes
 * into the views that initView looks up. In some cases initData queues a detail request with
 * MainService: for a refused task whose approval comment is empty, or for a new or refused task
 * while the activity's isRefresh flag is set. refresh receives the reply, stores the approval
 * comment in the task database and shows it. updateOpratorButton and updateRefuse are public so
 * the activity can redraw those parts after the task changes.
 */
package com.quavidor.bangbang.activity.appcenter.task.detail;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.quavidor.bangbang.MainApplication;
import com.quavidor.bangbang.R;
import com.quavidor.bangbang.activity.appcenter.task.TaskFunctionTask;
import com.quavidor.bangbang.adapter.SimpleStringAdapter;
import com.quavidor.bangbang.db.dao.TaskDaoI;
import com.quavidor.bangbang.db.dao.TaskRemindDaoI;
import com.quavidor.bangbang.entity.StringEntity;
import com.quavidor.bangbang.entity.TaskEntity;
import com.quavidor.bangbang.entity.TaskRemindEntity;
import com.quavidor.bangbang.request.RequestTaskConstant;
import com.quavidor.bangbang.service.MainService;
import com.quavidor.bangbang.view.ListViewForScrollView;
import com.quavidor.lib.activity.BaseFragment;
import com.quavidor.lib.net.util.RequestParams;
import com.quavidor.lib.task.TaskMessage;
import com.quavidor.lib.util.PreferencesUtils;
import com.quavidor.lib.util.TimeUtils;

import java.util.List;

public class TaskDetailInfoFragment extends BaseFragment {
	/**
	 * Host activity, cast in onCreateView; its mTask is read here and its isRefresh flag is both
	 * read and cleared here.
	 */
	private TaskDetailActivity mContext;
	private View baseView;

	private View mViewButton;
	// 开始时间
	private TextView mTvStartTime;
	// 结束时间
	private TextView mTvEndTime;
	// 负责人
	private TextView mTvUser;
	// 详细信息
	private TextView mTvDetail;
	// 创建人
	private TextView mTvCreater;
	// 提醒
	private View remindView;
	private ListViewForScrollView mListView;
	private Button mBt1;
	private Button mBt2;
	private Button mBt3;
	// 拒绝理由/完成情况区域
	private View mRefuseView;
	private View viewLine;
	private TextView mTvRefuse;

	// 入库信息
	private TaskRemindDaoI mTaskRemindDao;
	private TaskDaoI mTaskDao;

	// 入口task
	private TaskEntity task = null;

	/**
	 * Title label above mTvRefuse; its text switches between the refusal-reason and
	 * completion-status captions.
	 */
	private TextView mTvComplete;

	@Override
	public void refresh(TaskMessage msg, Object... param) {
		super.refresh(msg, param);
		// Any error code other than 1000 shows the refusal-reason failure text and skips the
		// switch, whatever the reply was for, including a detail request made for a NEW task.
		if (msg.errorCode != 1000) {
			mTvRefuse.setText("获取任务审批拒绝理由失败");
			return;
		}
		switch (msg.what) {
		case RequestTaskConstant.TASK_TASK_GET_DETAIL:
			// Assumes the task layer delivers a TaskEntity in obj for this request id.
			TaskEntity mTask = (TaskEntity) msg.obj;
			// When isOk is false, the failure text is shown and isRefresh stays set, so the next
			// initData asks the server again.
			if (mTask.isOk()) {
				// update comment in db
				MainApplication.getInstance().getTaskDao()
						.updateTaskComment(mTask.getId(), mTask.getCommentApprove());
				mTvRefuse.setText(mTask.getCommentApprove());
				// Clearing the flag stops later initData runs from re-requesting, unless the
				// refused task's approval comment is still empty.
				mContext.isRefresh = false;
			} else {
				mTvRefuse.setText("获取任务审批拒绝理由失败");
			}
			break;
		default:
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The cast fails with ClassCastException if the fragment is hosted by any other activity;
		// task is only a snapshot taken at this moment.
		mContext = (TaskDetailActivity) getActivity();
		baseView = inflater.inflate(R.layout.fragment_task_info, container, false);
		task = mContext.mTask;
		initView();
		initData();
		return baseView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onCreate runs before onCreateView, so the DAOs are ready when initData reads the
		// reminders.
		mTaskDao = MainApplication.getInstance().getTaskDao();
		mTaskRemindDao = MainApplication.getInstance().getTaskRemindDao();
	}

	@Override
	public void initView() {
		mTvStartTime = (TextView) baseView.findViewById(R.id.task_detail_info_tv_start_time);
		mTvEndTime = (TextView) baseView.findViewById(R.id.task_detail_info_tv_end_time);
		mTvUser = (TextView) baseView.findViewById(R.id.task_detail_info_tv_user);
		mTvDetail = (TextView) baseView.findViewById(R.id.task_detail_info_tv_detail_info);
		mTvCreater = (TextView) baseView.findViewById(R.id.task_detail_info_tv_creater);

		remindView = baseView.findViewById(R.id.task_detail_info_remind_list);
		// Hidden until initData finds at least one reminder.
		remindView.setVisibility(View.GONE);
		mListView = (ListViewForScrollView) baseView.findViewById(R.id.common_listview);
		mTvRefuse = (TextView) baseView.findViewById(R.id.task_detail_info_tv_refuse);
		mRefuseView = baseView.findViewById(R.id.task_info_refuse_view);
		viewLine = baseView.findViewById(R.id.task_info_refuse_view_line);
		mTvComplete = (TextView) baseView.findViewById(R.id.task_detail_info_tv_refuse_title);
		mViewButton = baseView.findViewById(R.id.task_detail_oprator_layout);
		mBt1 = (Button) baseView.findViewById(R.id.task_info_bt_1);
		mBt2 = (Button) baseView.findViewById(R.id.task_info_bt_2);
		mBt3 = (Button) baseView.findViewById(R.id.task_info_bt_3);
	}

	public void updateOpratorButton() {
		if (mContext != null) {
			// Re-reads mTask so the buttons match the activity's current task after it has been
			// replaced.
			task = mContext.mTask;
		}
		if (task != null) {
			final List<TaskFunctionTask.TaskOpratorStatus> opraList = TaskFunctionTask.getTaskOpratorStatus(
					mContext, task.getTaskStatus(), task.getCreateEmployeeid());
			// 没有可用操作时隐藏按钮区域
			if(opraList != null && opraList.size() > 0) {
				mViewButton.setVisibility(View.VISIBLE);
				List<String> opraStrList = TaskFunctionTask.getTaskOpratorItem(mContext, opraList);
				List<Integer> opraIconList = TaskFunctionTask.getTaskImage(mContext, opraList);
				// The number of operations picks the layout. With two operations [A, B], mBt2
				// shows A and mBt1 shows B, and mBt3 is hidden. A size above 3 matches no case and
				// leaves the buttons as they were.
				int length = opraStrList.size();
				switch (length) {
				case 1:
					mBt1.setText(opraStrList.get(0));
					mBt1.setCompoundDrawablesWithIntrinsicBounds(0, opraIconList.get(0), 0, 0);
					mBt1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Each listener captures opraList but reads the field task when
							// clicked, so it acts on whichever task is current at that moment.
							mContext.doStatusChangedOprator(opraList.get(0),
									task);
						}
					});
					mBt1.setVisibility(View.VISIBLE);
					mBt2.setVisibility(View.GONE);
					mBt3.setVisibility(View.GONE);
					break;
				case 2:
					mBt2.setText(opraStrList.get(0));
					mBt2.setCompoundDrawablesWithIntrinsicBounds(0,
							opraIconList.get(0), 0, 0);
					mBt2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mContext.doStatusChangedOprator(opraList.get(0),
									task);
						}
					});
					mBt1.setText(opraStrList.get(1));
					mBt1.setCompoundDrawablesWithIntrinsicBounds(0,
							opraIconList.get(1), 0, 0);
					mBt1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mContext.doStatusChangedOprator(opraList.get(1),
									task);
						}
					});
					mBt1.setVisibility(View.VISIBLE);
					mBt2.setVisibility(View.VISIBLE);
					mBt3.setVisibility(View.GONE);
					break;
				case 3:
					mBt1.setText(opraStrList.get(0));
					mBt1.setCompoundDrawablesWithIntrinsicBounds(0,
							opraIconList.get(0), 0, 0);
					mBt1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mContext.doStatusChangedOprator(opraList.get(0),
									task);
						}
					});
					mBt2.setText(opraStrList.get(1));
					mBt2.setCompoundDrawablesWithIntrinsicBounds(0,
							opraIconList.get(1), 0, 0);
					mBt2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mContext.doStatusChangedOprator(opraList.get(1),
									task);
						}
					});
					mBt3.setText(opraStrList.get(2));
					mBt3.setCompoundDrawablesWithIntrinsicBounds(0,
							opraIconList.get(2), 0, 0);
					mBt3.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mContext.doStatusChangedOprator(opraList.get(2),
									task);
						}
					});
					mBt1.setVisibility(View.VISIBLE);
					mBt2.setVisibility(View.VISIBLE);
					mBt3.setVisibility(View.VISIBLE);
					break;
				}
			}  else 
				mViewButton.setVisibility(View.GONE);
		}
	}

	public void updateRefuse(boolean isShow, String text) {
		// Does nothing while no task is set. The caption follows the task status separately from
		// isShow, and any other status leaves the caption unchanged.
		if (task != null) {
			if (isShow) {
				mRefuseView.setVisibility(View.VISIBLE);
				viewLine.setVisibility(View.VISIBLE);
				mTvRefuse.setText(text);
			} else {
				mRefuseView.setVisibility(View.GONE);
				viewLine.setVisibility(View.GONE);
			}
			if (task.getTaskStatus() == TaskEntity.TaskStatus.APPROVE_REFUSE) {
				mTvComplete.setText("拒绝理由:");
			} else if (task.getTaskStatus() == TaskEntity.TaskStatus.COMPLETE) {
				mTvComplete.setText("完成情况:");
			}
		}
	}

	@Override
	public void initData() {
		// A company id of 0 is treated as no loaded task, so every view keeps its layout defaults
		// and no request is made.
		if (task != null && task.getCompanyId() != 0) {
			updateOpratorButton();
			// Refused tasks show the approval comment and completed tasks show the completion
			// comment; every other status hides the section and its divider.
			if (task.getTaskStatus() == TaskEntity.TaskStatus.APPROVE_REFUSE) {
				mRefuseView.setVisibility(View.VISIBLE);
				viewLine.setVisibility(View.VISIBLE);
				mTvComplete.setText("拒绝理由:");
				mTvRefuse.setText(task.getCommentApprove());
			} else if (task.getTaskStatus() == TaskEntity.TaskStatus.COMPLETE) {
				mRefuseView.setVisibility(View.VISIBLE);
				viewLine.setVisibility(View.VISIBLE);
				mTvComplete.setText("完成情况:");
				mTvRefuse.setText(task.getCommentComplete());
			} else {
				mRefuseView.setVisibility(View.GONE);
				viewLine.setVisibility(View.GONE);
			}
			// Both times go through getDateENNotSecond, the same formatter used for the reminder
			// rows.
			mTvStartTime.setText(TimeUtils.getDateENNotSecond(task.getStartTime()));
			mTvEndTime.setText(TimeUtils.getDateENNotSecond(task.getEndTime()));
			mTvUser.setText(task.getInchargeName());
			mTvDetail.setText(task.getDescription());
			mTvCreater.setText(task.getCreateRealName());
			if (task.getTaskStatus() == TaskEntity.TaskStatus.APPROVE_REFUSE) {
				// An empty approval comment triggers a request even without isRefresh, so a
				// refused task never stays without its reason while the request is failing.
				if (mContext.isRefresh || TextUtils.isEmpty(task.getCommentApprove())) {
					getTask(task.getId());
				}
			}
			if (task.getTaskStatus() == TaskEntity.TaskStatus.NEW) {
				if (mContext.isRefresh) {
					getTask(task.getId());
				}
			}
			// 提醒list
			List<TaskRemindEntity> list = mTaskRemindDao.getDataByTaskId(task.getId());
			// A null or empty list hides the reminder area and leaves any earlier adapter in
			// place.
			if (list == null || list.size() == 0) {
				remindView.setVisibility(View.GONE);
			} else {
				remindView.setVisibility(View.VISIBLE);
				SimpleStringAdapter adapter = new SimpleStringAdapter(getActivity());
				// Each reminder becomes one row showing its time in milliseconds, formatted
				// without seconds.
				for (int i = 0; i < list.size(); i++) {
					adapter.add(new StringEntity(TimeUtils.getDateENNotSecond(list.get(i)
							.getTimeMills())));
				}
				mListView.setAdapter(adapter);
			}
		}
	}

	private void getTask(int taskId) {
		// This local variable shadows the field task. It is the library's request entity,
		// constructed with this fragment so that the reply comes back through refresh.
		com.quavidor.lib.task.TaskEntity task = new com.quavidor.lib.task.TaskEntity(this);
		RequestParams params = new RequestParams();
		// The token comes from preferences with an empty default, and the id is sent as a string,
		// for example 42 becomes "42".
		params.put("access_token", PreferencesUtils.getString(mContext, "access_token", ""));
		params.put("task_id", "" + taskId);
		task.setTaskID(RequestTaskConstant.TASK_TASK_GET_DETAIL);
		task.setTaskObj(params);
		// Queues the request asynchronously; the screen keeps its current text until refresh runs.
		MainService.addNewTask(task);
		showLogDebug("TaskDetailInfoFragment getTask:" + params.toString());
	}
}
