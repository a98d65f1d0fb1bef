/*
 * Keeps a reminder list whose last entry is a placeholder "add" row, built with taskId -1 and the
 * label string in the field the row view reads for its text. add, refreshData and delete each keep
 * that placeholder at the end. getAllData hands callers a copy without it, so outside code sees
 * only real reminders.
 */
package com.quavidor.bangbang.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavidor.bangbang.R;
import com.quavidor.bangbang.entity.TaskRemindEntity;
import com.quavidor.lib.BaseArrayListAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TaskClockAdapter extends BaseArrayListAdapter<TaskRemindEntity> {

	public TaskClockAdapter(Context mContext) {
		super(mContext);
		mDatas.add(new TaskRemindEntity(-1, -1, 0L, "添加提醒"));
	}

	@Override
	public List<TaskRemindEntity> getAllData() {
		// Copying first leaves mDatas untouched; the final element removed from the copy is the
		// placeholder.
		List<TaskRemindEntity> list = new ArrayList<TaskRemindEntity>();
		list.addAll(mDatas);
		list.remove(mDatas.size() - 1);
		return list;
	}

	@Override
	public void add(TaskRemindEntity datas) {
		// Takes the placeholder off so the new reminder lands before it, then appends a fresh
		// placeholder.
		mDatas.remove(mDatas.size() - 1);

		mDatas.add(datas);
		mDatas.add(new TaskRemindEntity(-1, -1, 0L, "添加提醒"));
		notifyDataSetChanged();
	}

	@Override
	public void refreshData(List<TaskRemindEntity> datas) {
		mDatas.clear();
		mDatas.addAll(datas);
		mDatas.add(new TaskRemindEntity(-1, -1, 0L, "添加提醒"));
		notifyDataSetChanged();
	}

	@Override
	public void delete(int position) {
		int size = mDatas.size();
		// The last position holds the placeholder, so a delete there is ignored.
		if (position != size - 1) {
			mDatas.remove(position);
			notifyDataSetChanged();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (null == convertView) {
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.listitem_task_clock, null);
			holder.mIvDelete = (ImageView) convertView
					.findViewById(R.id.task_clock_iv_delete);
			holder.mIvAdd = (ImageView) convertView
					.findViewById(R.id.task_clock_iv_add);
			holder.mTvDate = (TextView) convertView
					.findViewById(R.id.task_clock_tv_date);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		TaskRemindEntity entity = (TaskRemindEntity) getItem(position);
		if (null != entity) {
			// A taskId of -1 marks the placeholder row, which shows the label and the add icon;
			// real reminders show their time and the delete icon instead.
			if (entity.getTaskId() != -1) {
				holder.mTvDate.setText(getDateEN(entity.getTimeMills()));
				holder.mIvDelete.setVisibility(View.VISIBLE);
				holder.mIvAdd.setVisibility(View.GONE);
			} else {
				holder.mTvDate.setText(entity.getInchargeEmployeeId());
				holder.mIvDelete.setVisibility(View.GONE);
				holder.mIvAdd.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}

	/**
	 * Formats in the device's default time zone down to the minute; seconds are dropped.
	 */
	public static String getDateEN(long timeMills) {
		SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String date1 = format1.format(new Date(timeMills));
		return date1;
	}

	private class Holder {
		ImageView mIvDelete, mIvAdd;
		TextView mTvDate;
	}
}
