package com.quavidor.bangbang.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavidor.bangbang.R;
import com.quavidor.bangbang.entity.TaskEntity;
import com.quavidor.lib.BaseArrayListAdapter;
import com.quavidor.lib.util.TimeUtils;

/**
 * Task rows of the task manager lists (the same row as the task list's children): name,
 * description, end date, reminder icon and status. A tap or long press on a row goes to the
 * matching listener with the row's position and task.
 */
public class TaskManagerTaskAdapter extends BaseArrayListAdapter<TaskEntity> {
	private float mDensity;
	private OnTaskListClickedListener mOnClickListener;
	private OnTaskListLongClickedListener mOnLongClickListener;

	public TaskManagerTaskAdapter(Context context, float density) {
		super(context);
		mDensity = density;
	}

	public void setOnClickListener(OnTaskListClickedListener listener) {
		mOnClickListener = listener;
	}

	public void setOnLongClickListener(OnTaskListLongClickedListener listener) {
		mOnLongClickListener = listener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listitem_task_sub_item, parent, false);
			holder = new Holder();
			holder.mCbSubmit = (CheckBox) convertView.findViewById(R.id.task_main_listitem_sub_cb_cbox);
			holder.mIvLogo = (ImageView) convertView.findViewById(R.id.task_main_listitem_sub_iv_clock);
			holder.mTvContent = (TextView) convertView.findViewById(R.id.task_main_listitem_sub_tv_content);
			holder.mTvData = (TextView) convertView.findViewById(R.id.task_main_listitem_sub_tv_data);
			holder.mTvProgress = (TextView) convertView.findViewById(R.id.task_main_listitem_sub_tv_progress);
			holder.mTvTitle = (TextView) convertView.findViewById(R.id.task_main_listitem_sub_tv_title);
			// The status is shown as text here, so the row's check box is not used.
			holder.mCbSubmit.setVisibility(View.GONE);
			int padding = (int) (8 * mDensity);
			convertView.setPadding(padding, padding, padding, padding);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		final TaskEntity task = getItem(position);
		if (task != null) {
			holder.mTvTitle.setText(task.getTaskName());
			holder.mTvContent.setText(task.getDescription());
			holder.mTvData.setText(TimeUtils.getDateNotMin(task.getEndTime()));
			holder.mTvProgress.setText(TaskEntity.TaskStatus.getStatusString(mContext, task.getTaskStatus()));
			// INVISIBLE keeps the rows aligned whether or not a reminder is set.
			holder.mIvLogo.setVisibility(task.isRemind() ? View.VISIBLE : View.INVISIBLE);
		}
		// Set on every bind so a recycled row reports its current position and task.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnClickListener != null) {
					mOnClickListener.onClick(position, task);
				}
			}
		});
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (mOnLongClickListener != null) {
					mOnLongClickListener.onClick(position, task);
					return true;
				}
				return false;
			}
		});
		return convertView;
	}

	class Holder {
		CheckBox mCbSubmit;
		ImageView mIvLogo;
		TextView mTvContent, mTvData, mTvProgress, mTvTitle;
	}

	public interface OnTaskListClickedListener {
		public void onClick(int position, TaskEntity task);
	}

	public interface OnTaskListLongClickedListener {
		public void onClick(int position, TaskEntity task);
	}

	public interface OnTaskStatusChangeListener {
		public void onStatusChanged(int position, boolean isChecked, TaskEntity task);

		public void onStatusChanged(int position, boolean isChecked);
	}
}
