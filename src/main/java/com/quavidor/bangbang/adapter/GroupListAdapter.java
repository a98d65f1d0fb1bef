/*
 * Shows a list of groups, where each row has a picture, a name, the id in parentheses, the group
 * type and a join button. The button's label comes from the current user's status in that group.
 * Statuses arrive through setThisGroupStatus as a map from group id, and getUserCompStatus looks
 * them up per row, falling back to DEFAULT. One shared click listener reads the row position from
 * the button's tag and forwards it to the OnGroupJoinClickListener set by setJoinListener.
 */
package com.quavidor.bangbang.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.quavidor.bangbang.MainApplication;
import com.quavidor.bangbang.R;
import com.quavidor.bangbang.common.AppConfig;
import com.quavidor.bangbang.entity.GroupAllEntity;
import com.quavidor.bangbang.entity.GroupEntity;
import com.quavidor.bangbang.view.CircleImageView;
import com.quavidor.lib.BaseArrayListAdapter;

import java.util.Iterator;
import java.util.Map;

public class GroupListAdapter extends BaseArrayListAdapter<GroupEntity> {

	private OnGroupJoinClickListener joinListener;
	/**
	 * Maps group id to the user's status there. It is held by reference, and setThisGroupStatus
	 * does not call notifyDataSetChanged, so rows pick up changes only when the list next redraws.
	 */
	private Map<Integer, GroupAllEntity.GroupStatus> userCompStatus;
	
	public GroupListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Reads straight from the backing list, so the position must be within getAllData().
		GroupEntity entity = (GroupEntity) getAllData().get(position);
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.listitem_group, null);
			holder.mIvHead = (CircleImageView) convertView.findViewById(R.id.group_join_listitem_image);
			holder.mBtJoin = (Button) convertView.findViewById(R.id.group_join_listitem_join);
			// Captures the button's background as inflated, before any bind changes it, so that
			// setData can restore it when the view is reused.
			holder.mJoinBg = holder.mBtJoin.getBackground().getConstantState();
			holder.mTvName = (TextView) convertView.findViewById(R.id.group_join_listitem_name);
			holder.mTvNo = (TextView) convertView.findViewById(R.id.group_join_listitem_no);
			holder.mTvId = (TextView) convertView.findViewById(R.id.contact_item_tv_id);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		if (entity != null) {
			setData(holder, entity, position);
		}
		return convertView;
	}

	private void setData(Holder holder, GroupEntity entity, int position) {
		holder.mTvName.setText(entity.getName());
		holder.mTvId.setText("(" + entity.getId() + ")");
		holder.mTvNo.setText(GroupEntity.GroupType.getGroupTypeString(mContext, entity.getGroupType().getType()));
		// The shared listener reads this position tag. It must be set on every bind because views
		// are recycled across rows.
		holder.mBtJoin.setTag(position);
		holder.mBtJoin.setOnClickListener(listener);
		MainApplication.getInstance().getImageCache().displayImage(entity.getGroupPic(), holder.mIvHead, AppConfig.getCommonImageViewOptionsNotScale());
		GroupAllEntity.GroupStatus status = getUserCompStatus(entity.getId());
		// 按状态设置按钮 审核中、已加入、退出中
		holder.mBtJoin.setBackgroundDrawable(holder.mJoinBg.newDrawable(mContext.getResources()));
		if (GroupAllEntity.GroupStatus.INSERVICE == status) {
			holder.mBtJoin.setText("已加入");
			// Joined rows replace the background with flat grey, while the other statuses keep the
			// restored one.
			holder.mBtJoin.setBackgroundColor(Color.parseColor("#d9d9d9"));
		} else if (GroupAllEntity.GroupStatus.AUTHSTR == status) {
			holder.mBtJoin.setText("等待审核");
		} else if (GroupAllEntity.GroupStatus.QUITTING == status) {
			holder.mBtJoin.setText("等待退出");
		} else {
			holder.mBtJoin.setText("申请加入");
		}
	}

	public void setJoinListener(OnGroupJoinClickListener joinListener) {
		this.joinListener = joinListener;
	}

	private class Holder {
		CircleImageView mIvHead;
		TextView mTvName, mTvId, mTvNo;
		Button mBtJoin;
		Drawable.ConstantState mJoinBg;
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Unboxes the Integer tag that setData stored on the button.
			int position = (Integer) v.getTag();
			if (joinListener != null) {
				joinListener.onClick(v, position);
			}
		}
	};

	public interface OnGroupJoinClickListener {
		public void onClick(View v, int position);
	}

	public void setThisGroupStatus(Map<Integer, GroupAllEntity.GroupStatus> userCompStatus) {
		this.userCompStatus = userCompStatus;
	}

	/**
	 * 从map中查看当前用户在某个团队的状态
	 * 
	 * @param companyNo
	 * @return
	 */
	private GroupAllEntity.GroupStatus getUserCompStatus(int companyNo) {
		// Scans the entries one by one and returns DEFAULT when the map is null or empty or has no
		// matching id. Comparing the int against the Integer key unboxes it, so a null key would
		// throw NullPointerException.
		if (userCompStatus != null && userCompStatus.size() > 0) {
			Iterator<Map.Entry<Integer, GroupAllEntity.GroupStatus>> iterator = userCompStatus.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<Integer, GroupAllEntity.GroupStatus> entry = iterator.next();
				if (companyNo == entry.getKey()) {
					return entry.getValue();
				}
			}
		}
		return GroupAllEntity.GroupStatus.DEFAULT;
	}
}
