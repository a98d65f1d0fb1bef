/*
 * Binds completed tasks to list rows showing name, description, end date in a fixed grey and a
 * reminder icon; it adds no state or behaviour beyond the base adapter's list.
 */
package com.quavidor.bangbang.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavidor.bangbang.R;
import com.quavidor.bangbang.entity.TaskEntity;
import com.quavidor.lib.BaseArrayListAdapter;
import com.quavidor.lib.util.TimeUtils;

public class TaskFinishAdapter extends BaseArrayListAdapter<TaskEntity> {

	public TaskFinishAdapter(Context mContext) {
		super(mContext);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TaskTitleHolder holder;
		if (null == convertView) {
			holder = new TaskTitleHolder();
			convertView = mInflater.inflate(R.layout.listitem_task_complete,
					null);
			holder.mTvTitle = (TextView) convertView
					.findViewById(R.id.task_main_listitem_sub_tv_title);
			holder.mTvContent = (TextView) convertView
					.findViewById(R.id.task_main_listitem_sub_tv_content);
			holder.mTvDate = (TextView) convertView
					.findViewById(R.id.task_main_listitem_sub_tv_data);
			holder.mIvIcon = (ImageView) convertView
					.findViewById(R.id.task_main_listitem_sub_iv_clock);
			convertView.setTag(holder);
		} else {
			holder = (TaskTitleHolder) convertView.getTag();
		}

		TaskEntity task = (TaskEntity) getItem(position);
		if (null != task) {
			holder.mTvTitle.setText(task.getTaskName());
			holder.mTvDate.setText(TimeUtils.getDateNotMin(task.getEndTime()));
			// The date colour is set on every bind, so a recycled row always shows the grey used
			// here.
			holder.mTvDate.setTextColor(Color.parseColor("#ffbebbb4"));
			holder.mTvContent.setText(task.getDescription());
			// INVISIBLE rather than GONE keeps the icon's space in the layout, so rows with and
			// without a reminder are laid out the same.
			if (task.isRemind()) {
				holder.mIvIcon.setVisibility(View.VISIBLE);
			} else {
				holder.mIvIcon.setVisibility(View.INVISIBLE);
			}
		}
		return convertView;
	}

	private class TaskTitleHolder {
		ImageView mIvIcon;
		TextView mTvTitle, mTvContent, mTvDate;
	}
}
