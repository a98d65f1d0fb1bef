/*
 * Binds task attachment records to list rows, showing title, creation date, uploader name and
 * avatar, and a type icon chosen from the file extension. Each row's title turns green when a file
 * already exists at the local path built by getSavePath. After a download finishes the caller
 * invokes setFileDownloaded, which redraws the rows and so runs that check again. Rows are removed
 * by attachment id through the base adapter's delete.
 */
package com.quavidor.bangbang.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavidor.bangbang.MainApplication;
import com.quavidor.bangbang.R;
import com.quavidor.bangbang.common.AppConfig;
import com.quavidor.bangbang.entity.TaskAttachmentEntity;
import com.quavidor.bangbang.view.CircleImageView;
import com.quavidor.lib.BaseArrayListAdapter;
import com.quavidor.lib.util.FileUtils;
import com.quavidor.lib.util.PreferencesUtils;
import com.quavidor.lib.util.StringUtils;
import com.quavidor.lib.util.TimeUtils;

import java.util.List;

public class TaskAnnexAdapter extends BaseArrayListAdapter<TaskAttachmentEntity> {

	public TaskAnnexAdapter(Context mContext) {
		super(mContext);
	}

	public void setFileDownloaded() {
		notifyDataSetChanged();
	}

	/**
	 * Scans the base adapter's current data and deletes only the first entry whose id matches; if
	 * no id matches, nothing changes.
	 */
	public void deleteAnnexById(int id) {
		List<TaskAttachmentEntity> list = getAllData();
		for (int i = 0; i < list.size(); i++) {
			int attachId = list.get(i).getId();
			if (attachId == id) {
				delete(i);
				break;
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (null == convertView) {
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.listitem_task_annex, null);
			holder.mIvAnnex = (ImageView) convertView
					.findViewById(R.id.task_detail_list_tv_annex);
			holder.mIvHead = (CircleImageView) convertView
					.findViewById(R.id.task_detail_list_iv_head);
			holder.mTvDate = (TextView) convertView
					.findViewById(R.id.task_detail_list_tv_date);
			holder.mTvName = (TextView) convertView
					.findViewById(R.id.task_detail_list_tv_name);
			holder.mTvUserName = (TextView) convertView
					.findViewById(R.id.task_detail_list_tv_username);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		TaskAttachmentEntity entity = (TaskAttachmentEntity) getItem(position);
		if (null != entity) {
			// The colour is set in both branches on every bind because a recycled row may still
			// carry the other colour.
			if (FileUtils.isFileExist(getSavePath(entity))) {
				holder.mTvName.setTextColor(Color.parseColor("#70A92D"));
			} else {
				holder.mTvName.setTextColor(Color.parseColor("#ff5f5f5f"));
			}
			holder.mTvDate.setText(TimeUtils.getDateENNotSecond(entity
					.getCreateTime()));
			holder.mTvName.setText(entity.getTitle());
			// An empty name or the literal text "null" falls back to the "realname" preference, or
			// to an empty string if that key is unset.
			if (StringUtils.isEmpty(entity.getUserRealName())||entity.getUserRealName().equals("null")) {
				holder.mTvUserName.setText(PreferencesUtils.getString(mContext,
						"realname", ""));
			} else {
				holder.mTvUserName.setText(entity.getUserRealName());
			}
			MainApplication
					.getInstance()
					.getImageCache()
					.displayImage(entity.getUserPic(), holder.mIvHead,
							AppConfig.getCommonImageViewOptionsNotScale());
			if (!TextUtils.isEmpty(entity.getFileExt())) {
				// Drops the first character, taking the extension to be stored with its leading
				// dot; ".pdf" becomes "pdf", and the drawable looked up is named "ic_pdf".
				String ext = entity.getFileExt().substring(1);
				int emoticonsId = mContext.getResources().getIdentifier(
						"ic_" + ext, "drawable", mContext.getPackageName());
				// getIdentifier returns 0 when no drawable has that name, so any extension without
				// a matching icon shows ic_unknown.
				if (emoticonsId > 0) {
					holder.mIvAnnex.setImageResource(emoticonsId);
				} else {
					holder.mIvAnnex.setImageResource(R.drawable.ic_unknown);
				}
			} else {
				holder.mIvAnnex.setImageResource(R.drawable.ic_unknown);
			}
		}
		return convertView;
	}

	/**
	 * Builds <mDownloadPath>/attachment/<taskId>/<id><fileExt>; for taskId 12, id 34 and ext
	 * ".pdf" that gives .../attachment/12/34.pdf.
	 */
	private String getSavePath(TaskAttachmentEntity entity) {
		return MainApplication.mDownloadPath + "/attachment/"
				+ entity.getTaskId() + "/" + entity.getId()
				+ entity.getFileExt();
	}

	private class Holder {
		CircleImageView mIvHead;
		ImageView mIvAnnex;
		TextView mTvDate, mTvName, mTvUserName;
	}
}
