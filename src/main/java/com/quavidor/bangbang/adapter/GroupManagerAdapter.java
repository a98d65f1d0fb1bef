/*
 * Lists users awaiting a group decision, sorted by status so that rows of equal status sit
 * together under a section header taken from the user_status string array. Each row has an
 * agree/refuse segmented control. Clicking either button records the choice in a map keyed by row
 * position and reports it to the OnGroupClickListener. On each bind, setData redraws the header,
 * avatar, name and reason, then checks the stored choice, defaulting to refuse.
 */
package com.quavidor.bangbang.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quavidor.bangbang.MainApplication;
import com.quavidor.bangbang.R;
import com.quavidor.bangbang.common.AppConfig;
import com.quavidor.bangbang.entity.UserInfoEntity;
import com.quavidor.bangbang.view.CircleImageView;
import com.quavidor.lib.BaseArrayListAdapter;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class GroupManagerAdapter extends BaseArrayListAdapter<UserInfoEntity> {

	/**
	 * Maps row position to the choice (true is agree, false is refuse). Because it is keyed by
	 * position, a choice stays with the position rather than the user after addAll re-sorts the
	 * list.
	 */
	private HashMap<Integer, Boolean> map = new HashMap<Integer, Boolean>();
	private OnGroupClickListener onGroupClickListener;
	/**
	 * Section titles indexed by status value.
	 */
	private String[] titles;

	public GroupManagerAdapter(Context context) {
		super(context);
		titles = context.getResources().getStringArray(R.array.user_status);
	}

	public GroupManagerAdapter(Context context, List<UserInfoEntity> datas) {
		super(context, datas);
		titles = context.getResources().getStringArray(R.array.user_status);
	}

	@Override
	public void refreshData(List<UserInfoEntity> datas) {
		mDatas.clear();
		if (datas != null && datas.size() > 0) {
			// Sorts the caller's list in place before copying it in.
			Collections.sort(datas, new UserStatusComparator());
			mDatas.addAll(datas);
			notifyDataSetChanged();
		} else {
			// Null or empty input ends with the list cleared through clear().
			clear();
		}
	}

	@Override
	public void addAll(List<UserInfoEntity> datas) {
		if (datas != null && datas.size() > 0) {
			mDatas.addAll(datas);
			// Appends and then re-sorts the whole list, so new rows can land among existing ones;
			// e.g. a status-0 user added after status-1 rows moves to the front.
			Collections.sort(mDatas, new UserStatusComparator());
			notifyDataSetChanged();
		}
	}

	/**
	 * The redraw is needed because setData reads the map on every bind, so each row falls back to
	 * refuse.
	 */
	public void clearStatus() {
		map.clear();
		notifyDataSetChanged();
	};

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final UserInfoEntity user = (UserInfoEntity) getAllData().get(position);
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.listitem_group_add, null);
			holder.mIvHead = (CircleImageView) convertView.findViewById(R.id.contact_manager_iv_head);
			holder.mBtJoin = (SegmentedGroup) convertView.findViewById(R.id.group_radio);
			holder.mTvName = (TextView) convertView.findViewById(R.id.contact_manager_tv_name);
			holder.mTvSign = (TextView) convertView.findViewById(R.id.contact_manager_tv_content);
			holder.mRbAgree = (RadioButton) convertView.findViewById(R.id.group_radio_button1);
			holder.mRbRefuse = (RadioButton) convertView.findViewById(R.id.group_radio_button2);
			holder.mTvTitle = (TextView) convertView.findViewById(R.id.contact_item_iv_name_index);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		if (user != null) {
			setData(holder, user, position);
		}
		return convertView;
	}

	private void setData(final Holder holder, final UserInfoEntity user, final int position) {
		// A header shows on the first row and wherever the status differs from the row above; this
		// relies on the list being sorted by status.
		if (position == 0) {
			holder.mTvTitle.setVisibility(View.VISIBLE);
			// A status at or beyond titles.length still shows the header but sets no text, so the
			// header keeps whatever text the recycled view had.
			if (titles.length > user.getStatus()) {
				holder.mTvTitle.setText(titles[user.getStatus()]);
			}
		} else {
			UserInfoEntity lastUser = (UserInfoEntity) getItem(position - 1);
			if (lastUser.getStatus() != user.getStatus()) {
				holder.mTvTitle.setVisibility(View.VISIBLE);
				if (titles.length > user.getStatus()) {
					holder.mTvTitle.setText(titles[user.getStatus()]);
				}
			} else {
				holder.mTvTitle.setVisibility(View.GONE);
			}
		}
		MainApplication.getInstance().getImageCache().displayImage(user.getHeadPic(), holder.mIvHead, AppConfig.getCommonImageViewOptionsNotScale());
		holder.mTvName.setText(user.getRealName());
		holder.mTvSign.setText(user.getMoveReason());
		// The listener is replaced before setChecked below, so checking a button there fires it:
		// the checked button gets white text and the other gets green.
		holder.mBtJoin.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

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
		// Records agree for the position captured at bind time, then notifies the listener.
		holder.mRbAgree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				map.put(position, true);
				if (onGroupClickListener != null) {
					onGroupClickListener.onChecked(position, true);
				}
			}
		});
		holder.mRbRefuse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				map.put(position, false);
				if (onGroupClickListener != null) {
					onGroupClickListener.onChecked(position, false);
				}
			}
		});
		// containsKey guards the unboxing of map.get; positions with no entry show refuse checked.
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

	private class Holder {
		CircleImageView mIvHead;
		TextView mTvName, mTvSign, mTvTitle;
		SegmentedGroup mBtJoin;
		RadioButton mRbAgree, mRbRefuse;
	}

	public interface OnGroupClickListener {
		public void onChecked(int position, boolean isAgree);
	}

	public void setOnGroupClickListener(OnGroupClickListener onGroupClickListener) {
		this.onGroupClickListener = onGroupClickListener;
	}

	/**
	 * 根据状态Status升序
	 */
	private class UserStatusComparator implements Comparator<UserInfoEntity> {

		@Override
		public int compare(UserInfoEntity lhs, UserInfoEntity rhs) {
			// Negative when lhs has the lower status, so sorting is ascending, e.g. status 0
			// before 1. Collections.sort is stable, so users with equal statuses keep their
			// relative order.
			return lhs.getStatus() - rhs.getStatus();
		}
	}
}
