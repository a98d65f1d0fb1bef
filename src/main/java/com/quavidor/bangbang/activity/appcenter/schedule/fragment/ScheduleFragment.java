/*
 * Shows the schedule as a pull-to-refresh list built on the task list owned by ScheduleActivity,
 * which this fragment shares by reference and changes in place. A pull-down queues a network
 * request for tasks. refresh receives the reply, appends tasks whose ids are not yet in the list,
 * saves them through DaoHelper and queues one repeat-type request per new task. Each repeat-type
 * reply moves the matching task's start and end dates, stores its repeat entries and asks the
 * activity to redraw all its views. After a load and on every resume the list scrolls to the first
 * task starting today or later.
 */
package com.quavidor.bangbang.activity.appcenter.schedule.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.quavidor.bangbang.Calendar.CalendarComparator;
import com.quavidor.bangbang.MainApplication;
import com.quavidor.bangbang.R;
import com.quavidor.bangbang.activity.appcenter.schedule.ScheduleActivity;
import com.quavidor.bangbang.activity.appcenter.schedule.ScheduleTaskDeitailActivity;
import com.quavidor.bangbang.adapter.ScheduleListAdapter;
import com.quavidor.bangbang.db.DaoHelper;
import com.quavidor.bangbang.entity.JsonResultEntity;
import com.quavidor.bangbang.entity.PagedResultEntity;
import com.quavidor.bangbang.entity.ScheduleTaskEntity;
import com.quavidor.bangbang.entity.TaskRepeatEntity;
import com.quavidor.bangbang.request.RequestTaskConstant;
import com.quavidor.bangbang.service.MainService;
import com.quavidor.bangbang.util.MyTimeUtils;
import com.quavidor.bangbang.view.RefreshListView;
import com.quavidor.bangbang.view.RefreshListView.OnRefreshListener;
import com.quavidor.lib.activity.BaseFragment;
import com.quavidor.lib.net.util.RequestParams;
import com.quavidor.lib.task.TaskEntity;
import com.quavidor.lib.task.TaskMessage;
import com.quavidor.lib.util.NetStateUtils;
import com.quavidor.lib.util.PreferencesUtils;
import com.quavidor.lib.util.TimeUtils;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class ScheduleFragment extends BaseFragment {
	private View BaseView;

	private ScheduleListAdapter mAdapter;

	private RefreshListView mListView;
	/**
	 * Same List object as ScheduleActivity.mTaskList, set in onCreateView; adding, sorting or
	 * removing here changes what the activity and its other views read.
	 */
	private List<ScheduleTaskEntity> mTaskList;
	/**
	 * Set by a pull-down so that the next successful list reply shows the "refreshed" toast once;
	 * it is cleared right after.
	 */
	private boolean isNeedRefresh = false;

	@Override
	public void refresh(TaskMessage msg, Object... param) {
		super.refresh(msg, param);
		if (msg.errorCode != 1000) {
			// Code 300 while there is no connection is reported as a network error; any other
			// failure gets the generic failure toast.
			if (msg.errorCode == 300 && !NetStateUtils.hasNetWorkConnection(getActivity())) {
				showCustomToast(R.string.net_error);
			} else {
				showCustomToast(R.string.task_detail_edit_create_fail);
			}
			switch (msg.what) {
			case RequestTaskConstant.TASK_SCHEDULE_GET_TASKLIST:
				// The pull-down header is closed only for a failed list request; a failed
				// repeat-type request changes nothing else.
				mListView.onRefreshComplete();
				break;
			default:
				break;
			}
		} else {
			switch (msg.what) {
			case RequestTaskConstant.TASK_SCHEDULE_GET_TASKLIST:
				JsonResultEntity<PagedResultEntity<ScheduleTaskEntity>> cloudScheduleTaskList = (JsonResultEntity<PagedResultEntity<ScheduleTaskEntity>>) msg.obj;
				List<ScheduleTaskEntity> mTaskListInService = cloudScheduleTaskList.getData().getList();
				if (isNeedRefresh) {
					showCustomToast(R.string.list_is_refresh);
					isNeedRefresh = false;
				}
				boolean isChanged = false;
				// Merges by id with a nested scan, so the cost is server size times local size.
				// Tasks already present are kept as they are and are not updated from the server
				// copy.
				for (int i = 0; i < mTaskListInService.size(); i++) {
					boolean isExist = false;
					for (int j = 0; j < mTaskList.size(); j++) {
						if (mTaskListInService.get(i).getId() == mTaskList.get(j).getId()) {
							isExist = true;
							break;
						}
					}
					if (!isExist) {
						mTaskList.add(mTaskListInService.get(i));
						DaoHelper.insertTask(MainApplication.getInstance(), mTaskListInService.get(i));
						// Each new task triggers its own repeat-type request, which is handled in
						// the second case below.
						getScheduleTaskRepeatType(mTaskListInService.get(i).getId());
						isChanged = true;
					}
				}
				// Sorting and the activity redraw happen only when at least one task was added.
				if (isChanged) {
					Collections.sort(mTaskList, new CalendarComparator());
					((ScheduleActivity) getActivity()).refreshAllViews();
				}
				// These two steps run on every successful list reply, even when nothing changed.
				mListView.onRefreshComplete();
				skipToToday();
				break;
			case RequestTaskConstant.TASK_SCHEDULE_GET_TASK_REPEATTYPE:
				List<TaskRepeatEntity> list = (List<TaskRepeatEntity>) msg.obj;
				if (list != null && list.size() > 0) {
					DaoHelper.deleteTaskRepeatType(list);
					DaoHelper.insertTaskRepeatType(list);
					// The target task is picked only by the first entry's event_id, and only that
					// entry's dates are applied; the whole list is stored as the task's repeat
					// type.
					for (int i = 0; i < mTaskList.size(); i++) {
						if (mTaskList.get(i).getId() == list.get(0).getEvent_id()) {
							TaskRepeatEntity repeat = list.get(0);
							Calendar start = Calendar.getInstance();
							start.setTimeInMillis(repeat.getStartDate());
							// Only the year and day of year are copied, so the task keeps its own
							// time of day. For example, a 09:00 start with a repeat startDate on
							// another day becomes 09:00 on that day, and startTime_utc is
							// recomputed from it.
							mTaskList.get(i).getStartCalendar().set(Calendar.YEAR, start.get(Calendar.YEAR));
							mTaskList.get(i).getStartCalendar().set(Calendar.DAY_OF_YEAR, start.get(Calendar.DAY_OF_YEAR));
							mTaskList.get(i).setStartTime_utc(mTaskList.get(i).getStartCalendar().getTimeInMillis());
							start.setTimeInMillis(repeat.getEndDate());
							mTaskList.get(i).getEndCalendar().set(Calendar.YEAR, start.get(Calendar.YEAR));
							mTaskList.get(i).getEndCalendar().set(Calendar.DAY_OF_YEAR, start.get(Calendar.DAY_OF_YEAR));
							mTaskList.get(i).setEndTime_utc(mTaskList.get(i).getEndCalendar().getTimeInMillis());
							mTaskList.get(i).setRepeatType(list);
							DaoHelper.insertTaskRepeatType(list);
							DaoHelper.updateTask(getActivity(), mTaskList.get(i));
							break;
						}
					}
				}
				((ScheduleActivity) getActivity()).refreshAllViews();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		BaseView = inflater.inflate(R.layout.fragment_schedule_scheduletab, container, false);
		// The activity must be a ScheduleActivity or this cast fails; the list is taken by
		// reference, not copied.
		mTaskList = ((ScheduleActivity) (getActivity())).mTaskList;
		initView();
		initData();

		return BaseView;
	}

	@Override
	public void initView() {
		mListView = (RefreshListView) BaseView.findViewById(R.id.list);
		mAdapter = new ScheduleListAdapter(getActivity());
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item is read through the clicked view's adapter at the given position; a
				// null item opens nothing.
				ScheduleTaskEntity entity = (ScheduleTaskEntity) parent.getAdapter().getItem(position);
				if (entity != null) {
					Bundle mBundle = new Bundle();
					mBundle.putString("name", "task_entity");
					mBundle.putLong("time", 0);
					// The entity is handed over through MainApplication.store under the same key
					// that the bundle carries as "name", not inside the Intent.
					MainApplication.store.put("task_entity", entity);
					Intent intent = new Intent();
					intent.setClass(getActivity(), ScheduleTaskDeitailActivity.class);
					intent.putExtras(mBundle);
					getActivity().startActivity(intent);
				}
			}
		});

		mListView.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				isNeedRefresh = true;
				mListView.setHeaderSecondText("刷新时间:" + TimeUtils.getDateEN());
				Calendar temp = Calendar.getInstance();
				// The range runs from the current moment with its year set to 2010 up to ten years
				// from now. Both ends are divided by 1000 to turn milliseconds into seconds for
				// the request.
				temp.set(Calendar.YEAR, 2010);
				Calendar temp2 = Calendar.getInstance();
				temp2.add(Calendar.YEAR, 10);
				getScheduleTaskList(temp.getTimeInMillis() / 1000, temp2.getTimeInMillis() / 1000);
			}
		});
		mListView.setOnBottomStyle(false);
	}

	@Override
	public void initData() {
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshData();
	}

	public void refreshData() {
		if (isResumed()) {
			// The adapter is reloaded only while the fragment is resumed; scrolling to today runs
			// in any case.
			mAdapter.refreshData(mTaskList);
		}
		skipToToday();

	}

	/**
	 * Picks the row to show: the first task in list order whose start is at or after the start of
	 * today, otherwise the last task, or 0 for an empty list. Because it takes the first match, it
	 * relies on mTaskList being sorted by start. setSelection gets that index plus one; for
	 * example, tasks starting yesterday, today at 09:00 and tomorrow give index 1 and selection 2.
	 */
	private void skipToToday() {
		Calendar cal = Calendar.getInstance();
		// The time of day is cleared to the start of today.
		cal.setTimeInMillis(MyTimeUtils.getNotHourTime(cal.getTimeInMillis()));
		int index = 0;

		if (mTaskList != null && mTaskList.size() > 0) {
			index = mTaskList.size() - 1;
			for (int i = 0; i < mTaskList.size(); i++) {
				ScheduleTaskEntity entity = mTaskList.get(i);
				if (entity.getStartCalendar().compareTo(cal) >= 0) {
					index = i;
					break;
				}
			}
		}
		if (mListView != null) {
			mListView.setAdapter(mAdapter);
			mListView.setSelection(index + 1);
		}
	}

	/**
	 * Gets from DaoHelper the ids of local tasks to drop for the given list, removes tasks with
	 * those ids from the shared list and redraws the activity. A null result leaves the list and
	 * views as they are.
	 */
	private void synchList(List<ScheduleTaskEntity> list) {
		int[] idList = DaoHelper.deleteTaskNotSynch(getActivity(), list);
		if (idList != null) {
			for (int i = 0; i < idList.length; i++) {
				for (int j = 0; j < mTaskList.size(); j++) {
					if ((mTaskList.get(j)).getId() == idList[i]) {
						mTaskList.remove(j);
					}
				}
			}
			((ScheduleActivity) getActivity()).refreshAllViews();
		}
	}

	/**
	 * Queues the list request; refresh handles the reply whose what equals
	 * TASK_SCHEDULE_GET_TASKLIST. Only page 1 with a page size of 10 is asked for. The stored
	 * token and gid fall back to empty strings when absent.
	 */
	private void getScheduleTaskList(long start_time, long end_time) {
		RequestParams params = new RequestParams();
		params.put("access_token", PreferencesUtils.getString(getActivity(), "access_token", ""));
		params.put("user_guid", PreferencesUtils.getString(getActivity(), "gid", ""));
		params.put("begin_date", start_time + "");
		params.put("end_date", end_time + "");
		params.put("page_index", "1");
		params.put("page_size", "10");
		params.put("repeat_type", "-1");
		params.put("keyword", "");
		params.put("order_by", "desc");
		TaskEntity task = new TaskEntity(this);
		task.setTaskObj(params);
		task.setTaskID(RequestTaskConstant.TASK_SCHEDULE_GET_TASKLIST);
		MainService.addNewTask(task);
		showLogDebug("ScheduleFragment: task list " + start_time + "-" + end_time);
	}

	/**
	 * Queues one repeat-type request for a single event id; refresh handles the reply under
	 * TASK_SCHEDULE_GET_TASK_REPEATTYPE.
	 */
	private void getScheduleTaskRepeatType(int event_id) {
		RequestParams params = new RequestParams();
		params.put("access_token", PreferencesUtils.getString(getActivity(), "access_token", ""));
		params.put("event_id", event_id + "");
		TaskEntity task = new TaskEntity(this);
		task.setTaskObj(params);
		task.setTaskID(RequestTaskConstant.TASK_SCHEDULE_GET_TASK_REPEATTYPE);
		MainService.addNewTask(task);
		showLogDebug("ScheduleFragment: repeat type " + event_id);
	}

}
