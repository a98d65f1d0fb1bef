/*
 * Binds tasks awaiting a decision to rows with an agree/refuse segmented control. A click on
 * either button records the choice in a map keyed by row position and reports it to an optional
 * OnTaskStatusClickListener. On each bind the map decides which button is checked, defaulting to
 * refuse when no choice is stored. The checked button gets white text and the other green, applied
 * both by the group's change listener and directly at bind time. clearStatus drops every stored
 * choice, so all rows return to refuse.
 */
package com.quavidor.bangbang.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quavidor.bangbang.R;
import com.quavidor.bangbang.entity.TaskEntity;
import com.quavidor.lib.BaseArrayListAdapter;
import com.quavidor.lib.util.TimeUtils;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.HashMap;

public class TaskManagerAdapter extends BaseArrayListAdapter<TaskEntity> {

	public TaskManagerAdapter(Context mContext) {
		super(mContext);
	}

	private OnTaskStatusClickListener onTaskStatusClickListener;

	/**
	 * Maps a row position to the choice made there, true for agree. Entries follow positions, not
	 * tasks, so a stored choice stays with its position if the data under it changes; clearStatus
	 * empties the map.
	 */
	private HashMap<Integer, Boolean> map = new HashMap<Integer, Boolean>();

	public void clearStatus() {
		map.clear();
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (null == convertView) {
			convertView = mInflater.inflate(R.layout.listitem_task_handle, null);
			holder = new Holder();
			holder.mBtJoin = (SegmentedGroup) convertView.findViewById(R.id.task_handler_segmentgroup);
			holder.mRbAgree = (RadioButton) convertView.findViewById(R.id.group_radio_button1);
			holder.mRbRefuse = (RadioButton) convertView.findViewById(R.id.group_radio_button2);
			holder.mTvTaskDate = (TextView) convertView.findViewById(R.id.task_hanlder_tv_starttime);
			holder.mTvTaskDescripte = (TextView) convertView.findViewById(R.id.task_hanlder_tv_content);
			holder.mTvTaskName = (TextView) convertView.findViewById(R.id.task_hanlder_tv_name);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		TaskEntity task = (TaskEntity) getItem(position);
		if (null != task) {
			setData(holder, task, position);
		}
		return convertView;
	}

	private class Holder {
		SegmentedGroup mBtJoin;
		RadioButton mRbAgree, mRbRefuse;
		TextView mTvTaskName, mTvTaskDescripte, mTvTaskDate;
	}

	private void setData(final Holder holder, TaskEntity task,
			final int position) {
		holder.mTvTaskDate.setText(TimeUtils.getDateNotMin(task.getStartTime()));
		holder.mTvTaskDescripte.setText(task.getDescription());
		holder.mTvTaskName.setText(task.getTaskName());

		// Set before the checked state is restored below, so when setChecked there changes the
		// selection on a recycled group, this listener also runs.
		holder.mBtJoin
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == R.id.group_radio_button1) {
							holder.mRbRefuse.setTextColor(Color.parseColor("#70A92D"));
							holder.mRbAgree.setTextColor(Color.parseColor("#ffffff"));
						} else {
							holder.mRbRefuse.setTextColor(Color.parseColor("#ffffff"));
							holder.mRbAgree.setTextColor(Color.parseColor("#70A92D"));
						}
					}
				});

		// Choices are recorded only from clicks; the setChecked calls during bind go through the
		// group's listener and never touch the map or the outside listener.
		holder.mRbAgree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				map.put(position, true);
				if (null != onTaskStatusClickListener) {
					onTaskStatusClickListener.onChecked(position, true);
				}
			}
		});
		holder.mRbRefuse.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				map.put(position, false);
				if (null != onTaskStatusClickListener) {
					onTaskStatusClickListener.onChecked(position, false);
				}
			}
		});

		// containsKey guards the unboxing of map.get, which would fail on a missing key; any
		// position with no entry, or with false, shows refuse.
		if (map.containsKey(position) && map.get(position)) {
			holder.mRbAgree.setChecked(true);
			holder.mRbRefuse.setTextColor(Color.parseColor("#70A92D"));
			holder.mRbAgree.setTextColor(Color.parseColor("#ffffff"));
		} else {
			holder.mRbRefuse.setChecked(true);
			holder.mRbRefuse.setTextColor(Color.parseColor("#ffffff"));
			holder.mRbAgree.setTextColor(Color.parseColor("#70A92D"));
		}
	}

	public interface OnTaskStatusClickListener {
		public void onChecked(int position, boolean status);
	}

	public void setOnTaskStatusClickListener(
			OnTaskStatusClickListener onTaskStatusClickListener) {
		this.onTaskStatusClickListener = onTaskStatusClickListener;
	}
}
