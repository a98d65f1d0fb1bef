/*
 * Builds the row view for one department member in a tree view. createNodeView looks up the full
 * user record by the employee's uid in the local user database, inflates the row and indents it by
 * tree level. It then fills the avatar, name, signature and number, marks uid "1" with an admin
 * icon, and shows the phone and email buttons only when those values exist. The two buttons share
 * listeners that read the number or address from the view tag set at bind time, then start a call
 * or an email chooser. toggle leaves the view unchanged.
 */
package com.quavidor.bangbang.activity.contact;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quavidor.bangbang.MainApplication;
import com.quavidor.bangbang.R;
import com.quavidor.bangbang.common.AppConfig;
import com.quavidor.bangbang.db.dao.UserInfoDaoI;
import com.quavidor.bangbang.entity.ChatUserEntity;
import com.quavidor.bangbang.entity.DepartmentUserEntity;
import com.quavidor.bangbang.entity.UserInfoEntity;
import com.quavidor.bangbang.view.CircleImageView;
import com.unnamed.b.atv.model.TreeNode;

/**
 * 描述：企业联系人树桩部门下人员
 */

public class DepartmentContactHolder extends
		TreeNode.BaseNodeViewHolder<DepartmentContactHolder.DepartmentContactItem> {
	/**
	 * Taken from the application once in the constructor and reused for every node.
	 */
	private UserInfoDaoI userInfoDaoI;

	public DepartmentContactHolder(Context context) {
		super(context);
		userInfoDaoI = MainApplication.getInstance().getUserDao();
	}

	/**
	 * The node value: one department member wrapped for the tree.
	 */
	public static class DepartmentContactItem {
		public DepartmentUserEntity departmentUserEntity;

		public DepartmentContactItem(DepartmentUserEntity departmentUserEntity) {
			this.departmentUserEntity = departmentUserEntity;
		}
	}

	@Override
	public View createNodeView(TreeNode node, DepartmentContactItem value) {
		DepartmentUserEntity departmentUserEntity = value.departmentUserEntity;
		ChatUserEntity employee = departmentUserEntity.getEmployeeEntity();
		// 联系人就只在本地查
		UserInfoEntity user = userInfoDaoI.getUserInfoByUid(employee.getUid());
		LayoutInflater inflater = LayoutInflater.from(context);
		final View convertView = inflater.inflate(R.layout.treeview_department_contact_node, null, false);
		int level = node.getLevel();
		/** 设置树状布局 */
		convertView.setPadding(level * 10, 0, 0, 0);
		CircleImageView mIvHead = (CircleImageView) convertView
				.findViewById(R.id.contact_item_iv_headview);
		TextView mTvName = (TextView) convertView.findViewById(R.id.contact_item_tv_name);
		TextView mTvSign = (TextView) convertView.findViewById(R.id.contact_item_tv_sign);
		TextView mTvId = (TextView) convertView.findViewById(R.id.contact_item_tv_id);
		TextView view = (TextView) convertView.findViewById(R.id.contact_item_iv_name_index);
		ImageButton mIbPhone = (ImageButton) convertView
				.findViewById(R.id.contact_item_ib_phone);
		ImageButton mIbEmail = (ImageButton) convertView
				.findViewById(R.id.contact_item_ib_email);

		MainApplication.getInstance().getImageCache()
				.displayImage(user.getHeadPic(), mIvHead, AppConfig.getCommonImageViewOptionsNotScale());
		mTvName.setText(user.getRealName());
		mTvSign.setText(user.getSign());
		String bangNo = user.getUserNo();
		// A number containing '@' is an email login and shows as empty; any other number shows in
		// parentheses, e.g. "(123) ".
		if (!bangNo.contains("@")) {// 非电子邮箱登录显示用户邦邦号
			mTvId.setText("(" + bangNo + ") ");
		} else {
			mTvId.setText("");
		}

		String adminId = "1";
		// Only uid "1" gets the admin icon. The else branch clears the icon.
		if (user.getUid().equals(adminId)) {
			mTvId.setPadding(0, 0, 5, 0);
			mTvId.setGravity(Gravity.CENTER);
			// drawable状态必须先设置宽度和高度
			Drawable d = context.getResources().getDrawable(
					R.drawable.ic_group_admin);
			// setCompoundDrawables draws nothing without bounds, so the icon is sized to 30×30 px
			// first.
			d.setBounds(0, 0, 30, 30);
			mTvId.setCompoundDrawables(null, null, d, null);
		} else {
			mTvId.setCompoundDrawables(null, null, null, null);
		}

		if (TextUtils.isEmpty(user.getEmail())) {
			mIbEmail.setVisibility(View.GONE);
		} else {
			mIbEmail.setVisibility(View.VISIBLE);
			// The tag carries the address to the shared emailListener.
			mIbEmail.setTag(user.getEmail());
			mIbEmail.setOnClickListener(emailListener);
		}
		if (TextUtils.isEmpty(user.getMobile())) {
			mIbPhone.setVisibility(View.GONE);
		} else {
			mIbPhone.setVisibility(View.VISIBLE);
			// The tag carries the number to the shared phoneListener.
			mIbPhone.setTag(user.getMobile());
			mIbPhone.setOnClickListener(phoneListener);
		}
		return convertView;
	}

	/** 打电话 */
	private android.view.View.OnClickListener phoneListener = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String phone = (String) v.getTag();
			// ACTION_CALL dials at once rather than opening the dialer, which requires the
			// CALL_PHONE permission.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
					+ phone));
			context.startActivity(intent);
		}
	};

	/** 发邮件 */
	private android.view.View.OnClickListener emailListener = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String email = (String) v.getTag();
			String[] reciver = new String[] { email };
			String[] mySbuject = new String[] { "" };
			// Sends the address as an EXTRA_EMAIL array with an empty subject and body, and lets
			// the user pick the mail app.
			Intent myIntent = new Intent(android.content.Intent.ACTION_SEND);
			myIntent.setType("plain/text");
			myIntent.putExtra(android.content.Intent.EXTRA_EMAIL, reciver);
			myIntent.putExtra(android.content.Intent.EXTRA_CC, "");
			myIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, mySbuject);
			myIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
			context.startActivity(Intent.createChooser(myIntent, "选择邮件发送方式"));
		}
	};

	@Override
	public void toggle(boolean active) {

	}

}
