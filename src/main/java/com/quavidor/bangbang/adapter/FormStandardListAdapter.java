/*
 * Binds FormStandardEntity rows into a ListView, and counts one extra footer position through
 * getCount when isShowBottom is set. getView inflates or reuses a row view and caches its child
 * views in a FormStandardSubHolder. It then passes the row to setData, which picks the avatar,
 * fills the texts and wires the click and long-click callbacks before calling setTextColor and
 * setFlag. The record DAO is fetched from MainApplication on every getView call, before setData
 * uses it. currentUser is read once from preferences in the constructor.
 */
package com.quavidor.bangbang.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavidor.bangbang.MainApplication;
import com.quavidor.bangbang.R;
import com.quavidor.bangbang.common.AppConfig;
import com.quavidor.bangbang.db.dao.FormStandardRecordDaoI;
import com.quavidor.bangbang.entity.FormStandardEntity;
import com.quavidor.bangbang.view.CircleImageView;
import com.quavidor.lib.BaseArrayListAdapter;
import com.quavidor.lib.util.PreferencesUtils;
import com.quavidor.lib.util.TextUtils;
import com.quavidor.lib.util.TimeUtils;

import java.util.List;

public class FormStandardListAdapter extends BaseArrayListAdapter<FormStandardEntity> {

	/**
	 * Employee id read from preferences in the constructor; setData compares it with a form's
	 * creator id to decide whose avatar to show.
	 */
	private String currentUser = "";
	/**
	 * Badge count drawn on every row; while it is zero the badge is hidden.
	 */
	private int unreadNum = 0;
	/**
	 * Edge length in pixels for the flag drawables. It is static, so one constructor call with a
	 * density below 2 sets it to 20 for every instance of this adapter from then on.
	 */
	private static int width = 30;
	private FormStandardRecordDaoI mRecordDao;
	// 是否显示合计条数(底部的总条数)
	private boolean isShowBottom = false;
	private double mDensity = 2.0;

	public FormStandardListAdapter(Context context, double mDensity) {
		super(context);
		this.mDensity = mDensity;
		currentUser = PreferencesUtils.getString(context, "current_employee_id", "");
		if (mDensity < 2) {
			width = 20;
		}
	}

	@Override
	public void addAll(List<FormStandardEntity> datas) {
		mDatas.addAll(datas);
		notifyDataSetChanged();
	}

	@Override
	public void refreshData(List<FormStandardEntity> datas) {
		// Replaces the rows instead of appending, then redraws once.
		mDatas.clear();
		mDatas.addAll(datas);
		notifyDataSetChanged();
	}

	@Override
	public int getItemViewType(int position) {
		// The last position reports type 1 and every other position reports type 0, so the
		// ListView keeps a separate recycle pool for the final row; with 5 rows, position 4 gets
		// type 1.
		return getCount() == position + 1 ? 1 : 0;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * With isShowBottom set, one footer position is counted past the data, e.g. 3 entities give a
	 * count of 4.
	 */
	@Override
	public int getCount() {
		// 只有在为显示条数时才需要进行加1,否则不进行+1
		return isShowBottom ? (super.getCount() + 1) : super.getCount();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Fetched again on each call so that setData always has a DAO from the application
		// instance.
		mRecordDao = MainApplication.getInstance().getFormStandardRecordDao();
		FormStandardEntity task;
		// 底部合计项不填充数据
		if (!(isShowBottom && (getCount() == 1 || position == getCount() - 1))) {
			task = (FormStandardEntity) getItem(position);
			FormStandardSubHolder holder;
			if (convertView == null) {
				holder = new FormStandardSubHolder();
				// Inflating with a null parent means the inflater does not apply the layout params
				// of the XML root.
				convertView = mInflater.inflate(R.layout.listitem_form_nonstandard_item, null);
				holder.mIvHead = (CircleImageView) convertView.findViewById(R.id.contact_item_iv_headview);
				holder.mTvContent = (TextView) convertView.findViewById(R.id.form_nonstandard_main_listitem_sub_tv_content);
				holder.mTvData = (TextView) convertView.findViewById(R.id.form_nonstandard_main_listitem_sub_tv_data);
				holder.mTvTitle = (TextView) convertView.findViewById(R.id.form_nonstandard_main_listitem_sub_tv_title);
				holder.mTvStatus = (TextView) convertView.findViewById(R.id.form_nonstandard_main_listitem_sub_tv_status);
				holder.mLine = convertView.findViewById(R.id.form_nonstandard_item_line_view);
				holder.mTvFlag = (TextView) convertView.findViewById(R.id.form_nonstandard_main_listitem_sub_tv_flag);
				holder.mTvFlagAtta = (TextView) convertView.findViewById(R.id.form_nonstandard_main_listitem_sub_tv_flag_attach);
				holder.mTvBadge = (TextView) convertView.findViewById(R.id.main_listitem_tv_num);
				// The holder kept in the tag lets a recycled view skip the findViewById lookups.
				convertView.setTag(holder);
			} else {
				holder = (FormStandardSubHolder) convertView.getTag();
			}
			if (task != null) {
				setData(holder, task, position, convertView);
			}
		}
		return convertView;
	}

	private void setData(FormStandardSubHolder holder, final FormStandardEntity entity, final int position, View convertView) {
		// Next approver's avatar for this form, looked up before the holder check runs.
		String avatar = mRecordDao.getNextApproveAvatar(entity.getFormId());
		if (holder == null || holder.mTvContent == null) {
			return;
		}
		// The creator sees the next approver, or the manager avatar when that lookup is empty;
		// anyone else sees the creator's avatar.
		if (currentUser.equals(entity.getCreateEmployeeId())) {
			if (TextUtils.isEmpty(avatar)) {
				avatar = entity.getManagerAvatar();
			}
			MainApplication.getInstance().getImageCache().displayImage(avatar, holder.mIvHead, AppConfig.getCommonImageViewOptionsNotScale());
		} else {
			MainApplication.getInstance().getImageCache().displayImage(entity.getCreateAvatar(), holder.mIvHead, AppConfig.getCommonImageViewOptionsNotScale());
		}
		if (unreadNum == 0) {
			holder.mTvBadge.setVisibility(View.GONE);
		} else {
			holder.mTvBadge.setVisibility(View.VISIBLE);
			holder.mTvBadge.setText(unreadNum + "");
		}
		holder.mTvContent.setText(entity.getDescription());
		holder.mTvData.setText(TimeUtils.getDateNotMin(entity.getUpdateTime()));
		holder.mTvTitle.setText(entity.getTitle());
		holder.mTvStatus.setText(FormStandardEntity.FormStandardStatus.getStatusString(mContext, entity.getStatus()));
		// Listeners are replaced on every bind, so a recycled view reports the position and entity
		// of the row it now shows rather than the row it was built for.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onClickListener != null) {
					onClickListener.onClick(position, entity);
				}
			}
		});

		convertView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (onLongClickListener != null) {
					onLongClickListener.onClick(position, entity);
				}
				// Returning true consumes the long press, so the plain click listener does not
				// also fire.
				return true;
			}
		});
		// 设置状态字体颜色
		setTextColor(entity.getStatus(), holder);
		// 钟表和角标处理
		setFlag(entity, 1, holder);
	}

	/**
	 * 重置钟表和附件角标文本并准备图标
	 * 
	 * @param task
	 * @param holder
	 */
	private void setFlag(FormStandardEntity task, int progress, FormStandardSubHolder holder) {
		// Makes both flag labels visible with a single space as their text, then sizes the clock,
		// notice and attachment drawables to a width-by-width square.
		holder.mTvFlag.setVisibility(View.VISIBLE);
		holder.mTvFlag.setText(" ");
		holder.mTvFlagAtta.setVisibility(View.VISIBLE);
		holder.mTvFlagAtta.setText(" ");
		Drawable d = mContext.getResources().getDrawable(R.drawable.schedule_clock);
		Drawable d1 = mContext.getResources().getDrawable(R.drawable.ic_common_notice);
		Drawable d2 = mContext.getResources().getDrawable(R.drawable.ic_common_attachment);
		d.setBounds(0, 0, width, width);
		d1.setBounds(0, 0, width, width);
		d2.setBounds(0, 0, width, width);
	}

	/**
	 * 设置不同状态字体的颜色
	 */
	private void setTextColor(FormStandardEntity.FormStandardStatus status, FormStandardSubHolder holder) {
		// getIdentifier returns 0 when no drawable has the built name. For example, if getStatus()
		// gives 3, this looks up bg_form_nonstandard_status_3 and falls back to bg_task_complete
		// when that resource is absent.
		int emoticonsId = mContext.getResources().getIdentifier("bg_form_nonstandard_status_" + status.getStatus(), "drawable", mContext.getPackageName());
		if (emoticonsId > 0) {
			holder.mTvStatus.setBackgroundResource(emoticonsId);
		} else {
			holder.mTvStatus.setBackgroundResource(R.drawable.bg_task_complete);
		}
		// Only these four statuses set a text colour; any other status keeps the colour the
		// recycled view last had.
		switch (status) {
		case GOING:
			holder.mTvStatus.setTextColor(Color.parseColor("#fdfdfd"));
			break;
		case APPROVE_PASS:
			holder.mTvStatus.setTextColor(Color.parseColor("#ffffff"));
			break;
		case APPROVE_REFUSE:
			holder.mTvStatus.setTextColor(Color.parseColor("#fdfdfd"));
			break;
		case WAIT_SUBMIT:
			holder.mTvStatus.setTextColor(Color.parseColor("#ffffff"));
			break;
		default:
			break;
		}
	}

	/**
	 * The listener fields are read only when a row is clicked, so setting them after binding still
	 * takes effect.
	 */
	public void setOnLongClickListener(OnFormStandardListLongClickedListener listener) {
		onLongClickListener = listener;
	}

	/**
	 * 单击某项的回调接口
	 * 
	 * 
	 */
	public interface OnFormStandardListClickedListener {
		public void onClick(int position, FormStandardEntity entity);
	}

	public void setOnClickListener(OnFormStandardListClickedListener listener) {
		onClickListener = listener;
	}

	/**
	 * 长按某项的回调接口
	 * 
	 * 
	 */
	public interface OnFormStandardListLongClickedListener {
		public void onClick(int position, FormStandardEntity entity);
	}

	/**
	 * 状态改变的回调接口
	 * 
	 * 
	 */
	public interface OnFormStandardStatusChangeListener {
		public void onStatusChanged(int position, boolean checked);

		public void onStatusChanged(int position, boolean checked, FormStandardEntity entity);
	}

	private OnFormStandardListLongClickedListener onLongClickListener;

	private OnFormStandardListClickedListener onClickListener;

	/**
	 * Child views of one row, cached in that row's tag.
	 */
	private class FormStandardSubHolder {
		CircleImageView mIvHead;
		TextView mTvTitle, mTvContent, mTvData, mTvStatus, mTvFlag, mTvFlagAtta, mTvBadge;
		View mLine;
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (onClickListener != null) {
				onClickListener.onClick(-1, null);
			}
		}
	};
}
