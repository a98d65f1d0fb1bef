/*
 * Shows a contact list sorted by name with a fast-scroll index made of "#" and the letters A–Z.
 * refreshData sorts the incoming list, copies it into the adapter and builds nameIndex, which
 * holds the first upper-case letter of each row. getPositionForSection scans nameIndex to map an
 * index letter to a row. getView shows a letter header only on the first row of each group, adds
 * an admin badge for the user whose uid matches adminId, and shows email and phone buttons. The
 * email and phone values travel in the button tags to two shared click listeners.
 */
package com.quavidor.bangbang.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.quavidor.bangbang.MainApplication;
import com.quavidor.bangbang.R;
import com.quavidor.bangbang.common.AppConfig;
import com.quavidor.bangbang.entity.UserInfoEntity;
import com.quavidor.bangbang.view.CircleImageView;
import com.quavidor.lib.BaseArrayListAdapter;
import com.woozzu.android.util.StringMatcher;

import java.util.Collections;
import java.util.List;

public class ContactListAdapter extends BaseArrayListAdapter<UserInfoEntity> implements SectionIndexer {

	/**
	 * Section 0 ("#") stands for names starting with a digit; sections 1 to 26 are the letters.
	 */
	private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private String[] nameIndex;
	private String bangNo;
	/**
	 * Compared with each user's uid in getView to decide who gets the admin badge.
	 */
	private String adminId = ""; // 群主id

	public ContactListAdapter(Context context) {
		super(context);
	}

	@Override
	public void refreshData(List<UserInfoEntity> datas) {
		mDatas.clear();

		if (datas != null && datas.size() > 0) {
			// The first element is used as the Comparator, so UserInfoEntity must implement
			// Comparator. The caller's list is sorted in place before it is copied.
			Collections.sort(datas, datas.get(0));// 进行排序操作
			mDatas.addAll(datas);
			// nameIndex must be rebuilt whenever mDatas changes, because getPositionForSection
			// reads it by row position. A user with an empty name index would throw at charAt(0).
			initNameIndex();
			notifyDataSetChanged();
		}else{
			clear();
		}
	}

	/**
	 * 初始化每项的nameindex
	 */
	private void initNameIndex() {
		nameIndex = new String[getCount()];
		for (int i = 0; i < getCount(); i++) {
			UserInfoEntity entity = getItem(i);
			nameIndex[i] = String.valueOf(entity.getNameIndex().toUpperCase().charAt(0));
		}
	}

	/**
	 * 设置邦聊群组中的群组管理员
	 * 
	 * @param id 管理员id
	 */
	public void setGroupAdmin(String id) {
		adminId = id;
		notifyDataSetChanged();
	}

	@Override
	public Object[] getSections() {
		String[] sections = new String[mSections.length()];
		for (int i = 0; i < mSections.length(); i++) {
			sections[i] = String.valueOf(mSections.charAt(i));
		}
		return sections;
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		// Walks back from the touched section through earlier ones and returns the first row that
		// StringMatcher.match accepts for that section's letter. For example, touching "C" when
		// there are no C names but B names start at row 4 returns 4. Section 0 checks the digits 0
		// to 9. If nothing matches, it returns 0.
		for (int i = sectionIndex; i >= 0; i--) {
			for (int j = 0; j < getCount(); j++) {

				if (i == 0) {
					for (int k = 0; k <= 9; k++) {
						if (StringMatcher.match(String.valueOf(nameIndex[j]), String.valueOf(k)))
							return j;
					}
				} else {
					if (StringMatcher.match(String.valueOf(nameIndex[j]), String.valueOf(mSections.charAt(i))))
						return j;
				}
			}
		}
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	/**
	 * One listener is shared by every row; the address comes from the tag that getView sets on the
	 * email button.
	 */
	private View.OnClickListener emailListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String email = (String) v.getTag();
			String[] reciver = new String[] { email };
			String[] mySbuject = new String[] { "" };
			Intent myIntent = new Intent(android.content.Intent.ACTION_SEND);
			myIntent.setType("plain/text");
			myIntent.putExtra(android.content.Intent.EXTRA_EMAIL, reciver);
			myIntent.putExtra(android.content.Intent.EXTRA_CC, "");
			myIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, mySbuject);
			myIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
			mContext.startActivity(Intent.createChooser(myIntent, "选择邮件发送方式"));
		}

	};

	/**
	 * Shared by every row; the number comes from the phone button's tag, and ACTION_CALL dials it
	 * straight away.
	 */
	private View.OnClickListener phoneListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String phone = (String) v.getTag();
			Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + phone));
			mContext.startActivity(intent);
		}

	};

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		UserInfoEntity user = getItem(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listitem_contact, null);
			holder = new Holder();
			holder.mBtChat = (Button) convertView.findViewById(R.id.contact_item_bt_chat);
			holder.mIvHead = (CircleImageView) convertView.findViewById(R.id.contact_item_iv_headview);
			holder.mTvName = (TextView) convertView.findViewById(R.id.contact_item_tv_name);
			holder.mTvSign = (TextView) convertView.findViewById(R.id.contact_item_tv_sign);
			holder.mTvId = (TextView) convertView.findViewById(R.id.contact_item_tv_id);
			holder.mTvNameIndex = (TextView) convertView.findViewById(R.id.contact_item_iv_name_index);
			holder.mIbPhone = (ImageButton) convertView.findViewById(R.id.contact_item_ib_phone);
			holder.mIbEmail = (ImageButton) convertView.findViewById(R.id.contact_item_ib_email);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		if (user != null) {
			// 只有每个索引的第一项显示索引，其他都隐藏
			if (position > 0) {
				UserInfoEntity preUser = (UserInfoEntity) getItem(position - 1);
				if (preUser != null) {
					holder.mTvNameIndex.setText("" + user.getNameIndex().toUpperCase().charAt(0));

					if (preUser.getNameIndex().charAt(0) != user.getNameIndex().charAt(0))
						holder.mTvNameIndex.setVisibility(View.VISIBLE);
					else
						holder.mTvNameIndex.setVisibility(View.GONE);
				}
			} else {
				holder.mTvNameIndex.setVisibility(View.VISIBLE);
				holder.mTvNameIndex.setText("" + user.getNameIndex().toUpperCase().charAt(0));
			}
			holder.mTvName.setText(user.getRealName());
			holder.mTvSign.setText(user.getSign());

			bangNo = user.getUserNo();
			// User numbers that contain "@" are not shown in brackets.
			if (!bangNo.contains("@")) {
				holder.mTvId.setText("(" + bangNo + ") ");
			} else {
				holder.mTvId.setText("");
			}
			// Both branches set the drawable, because a recycled row may still carry the badge
			// from another user.
			if (user.getUid().equals(adminId)) {
				holder.mTvId.setPadding(0, 0, 5, 0);
				holder.mTvId.setGravity(Gravity.CENTER);
				Drawable d = mContext.getResources().getDrawable(R.drawable.ic_group_admin);
				// The admin badge is drawn at 30 x 30 pixels on the right of the id text.
				d.setBounds(0, 0, 30, 30);
				holder.mTvId.setCompoundDrawables(null, null, d, null);
			} else {
				holder.mTvId.setCompoundDrawables(null, null, null, null);
			}
			MainApplication.getInstance().getImageCache().displayImage(user.getHeadPic(), holder.mIvHead,
					AppConfig.getCommonImageViewOptionsNotScale());

			// 设置email
			if (TextUtils.isEmpty(user.getEmail()))
				holder.mIbEmail.setVisibility(View.GONE);
			else {
				holder.mIbEmail.setVisibility(View.VISIBLE);
				holder.mIbEmail.setTag(user.getEmail());
				holder.mIbEmail.setOnClickListener(emailListener);
			}
			// 设置电话
			if (TextUtils.isEmpty(user.getMobile()))
				holder.mIbPhone.setVisibility(View.GONE);
			else {
				holder.mIbPhone.setVisibility(View.VISIBLE);
				holder.mIbPhone.setTag(user.getMobile());
				holder.mIbPhone.setOnClickListener(phoneListener);
			}

		}
		return convertView;
	}

	/**
	 * Holds the row's child views so that recycled rows skip findViewById.
	 */
	class Holder {
		TextView mTvNameIndex;
		Button mBtChat;
		TextView mTvId;
		TextView mTvName;
		TextView mTvSign;
		CircleImageView mIvHead;
		ImageButton mIbEmail;
		ImageButton mIbPhone;
	}
}
