/*
 * Groups tasks into an expandable list whose groups are the titles in the task_main_type string
 * array, one group per title. addTask files each task under its finish status number, and that
 * number serves directly as the group position. A task with status 2 therefore appears under the
 * third title, and a status outside 0 to titles-1 is stored but never shown. Child rows show name,
 * description, end date, a reminder icon and elapsed-time progress. Their checkboxes record
 * checked tasks in a set and forward each change to an optional listener.
 */
package com.quavidor.bangbang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavidor.bangbang.R;
import com.quavidor.bangbang.entity.TaskEntity;
import com.quavidor.lib.util.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class TaskExpandListAdapter extends BaseExpandableListAdapter {

	private LayoutInflater mInflater;
	/**
	 * Maps a finish-status number to the tasks having it, in the order they were added; a missing
	 * key means an empty group.
	 */
	private HashMap<Integer, List<TaskEntity>> taskMainType;
	private Context mContext;
	private String[] titleStr;
	private OnTaskStatusChangeListener onTaskChangeListener;
	/**
	 * Holds the checked tasks, matched by TaskEntity equality; clear and refreshTask leave this
	 * set as it is, so a task equal to one checked earlier shows as checked again after a refresh.
	 */
	private HashSet<TaskEntity> checkedTasks = new HashSet<TaskEntity>();

	public TaskExpandListAdapter(Context mContext) {
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mContext = mContext;
		taskMainType = new HashMap<Integer, List<TaskEntity>>();
		titleStr = mContext.getResources().getStringArray(R.array.task_main_type);
	}

	/**
	 * Appends to existing groups rather than replacing them; refreshTask clears first to replace
	 * all data. The put is needed for the first task of a status, whose list is new; for an
	 * existing list it simply stores the same list again.
	 */
	public void addTask(List<TaskEntity> datas) {
		for (int i = 0; i < datas.size(); i++) {
			TaskEntity task = datas.get(i);
			int status = task.getTaskFinishStatus().getStatus();
			List<TaskEntity> tmpList = taskMainType.get(status);
			if (null == tmpList) {
				tmpList = new ArrayList<TaskEntity>();
			}
			tmpList.add(task);
			taskMainType.put(status, tmpList);
		}
		notifyDataSetChanged();
	}

	public void refreshTask(List<TaskEntity> datas) {
		clear();
		addTask(datas);
	}

	public void clear() {
		taskMainType.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		// The group count is the title count whatever tasks are loaded, so empty groups still
		// appear with a count of 0.
		return titleStr.length;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<TaskEntity> list = taskMainType.get(groupPosition);
		return null != list ? list.size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return titleStr[groupPosition];
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		List<TaskEntity> list = taskMainType.get(groupPosition);
		return null != list ? list.get(childPosition) : null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions and hasStableIds is false, so the list does not rely on an id
		// staying tied to one task across data changes.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		TaskTitleHolder holder;
		if (null == convertView) {
			holder = new TaskTitleHolder();
			convertView = mInflater.inflate(R.layout.listitem_task_item, null);
			holder.mTvData = (TextView) convertView.findViewById(R.id.task_main_listitem_tv_data);
			holder.mTvNumber = (TextView) convertView.findViewById(R.id.task_main_listitem_tv_number);
			convertView.setTag(holder);
		} else {
			holder = (TaskTitleHolder) convertView.getTag();
		}

		holder.mTvData.setText(titleStr[groupPosition]);
		// Shows the child count in brackets, e.g. "(3)" for a group of three tasks.
		holder.mTvNumber.setText("(" + getChildrenCount(groupPosition) + ")");
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		TaskSubHolder holder;
		if (null == convertView) {
			holder = new TaskSubHolder();
			convertView = mInflater.inflate(R.layout.listitem_task_sub_item,
					null);
			holder.mCbSubmit = (CheckBox) convertView
					.findViewById(R.id.task_main_listitem_sub_cb_cbox);
			holder.mIvLogo = (ImageView) convertView
					.findViewById(R.id.task_main_listitem_sub_iv_clock);
			holder.mTvContent = (TextView) convertView
					.findViewById(R.id.task_main_listitem_sub_tv_content);
			holder.mTvData = (TextView) convertView
					.findViewById(R.id.task_main_listitem_sub_tv_data);
			holder.mTvProgress = (TextView) convertView
					.findViewById(R.id.task_main_listitem_sub_tv_progress);
			holder.mTvTitle = (TextView) convertView
					.findViewById(R.id.task_main_listitem_sub_tv_title);
			convertView.setTag(holder);
		} else {
			holder = (TaskSubHolder) convertView.getTag();
		}

		TaskEntity task = (TaskEntity) getChild(groupPosition, childPosition);
		if (null != task) {
			setData(holder, task, groupPosition, childPosition);
		}
		return convertView;
	}

	private class TaskSubHolder {
		CheckBox mCbSubmit;
		ImageView mIvLogo;
		TextView mTvContent, mTvData, mTvProgress, mTvTitle;
	}

	private class TaskTitleHolder {
		TextView mTvData, mTvNumber;
	}

	private void setData(TaskSubHolder holder, final TaskEntity task,
			final int groupPosition, final int childPosition) {
		holder.mTvContent.setText(task.getDescription());
		holder.mTvData.setText(TimeUtils.getDateNotMin(task.getEndTime()));

		if (task.isRemind()) {
			holder.mIvLogo.setVisibility(View.VISIBLE);
		} else {
			holder.mIvLogo.setVisibility(View.INVISIBLE);
		}
		long currentTime = System.currentTimeMillis();
		// Both spans are whole minutes from long division, done before widening to double, so
		// seconds are discarded. Example: a task started 30 minutes ago that ends 120 minutes
		// after its start gives 30 / 120 * 100 = 25%. Once past the end the value goes above 100
		// and is not capped.
		double progress = (currentTime - task.getStartTime()) / 1000
				/ 60;
		double time = (task.getEndTime() - task.getStartTime()) / 1000
				/ 60;

		int a = (int) (progress / time * 100);
		// A task that has not started yet has a negative elapsed span and shows 0%.
		if (progress < 0) {
			holder.mTvProgress.setText("0%");
		} else {
			holder.mTvProgress.setText(a + "%");
		}
		holder.mTvTitle.setText(task.getTaskName());
		// The listener is reset on every bind so a recycled checkbox reports this row's group and
		// child positions. The checked state is restored from this row's task before it is attached.
		holder.mCbSubmit.setOnCheckedChangeListener(null);
		holder.mCbSubmit.setChecked(checkedTasks.contains(task));
		holder.mCbSubmit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if (isChecked) {
					checkedTasks.add(task);
				} else {
					checkedTasks.remove(task);
				}
				// Called after the set is updated, with the positions captured at bind time and
				// the new checked state.
				if (null != onTaskChangeListener) {
					onTaskChangeListener.onStatusChanged(groupPosition,
							childPosition, isChecked);
				}
			}
		});
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public void setOnTaskChangeListener(
			OnTaskStatusChangeListener onTaskChangeListener) {
		this.onTaskChangeListener = onTaskChangeListener;
	}

	public interface OnTaskStatusChangeListener {
		public void onStatusChanged(int groupPosition, int childPosition,
									boolean status);
	}

}
