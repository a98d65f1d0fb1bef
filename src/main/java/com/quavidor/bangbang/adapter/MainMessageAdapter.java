/*
 * Binds each row of the home message list from one of four entity kinds. getView reuses a row's
 * view holder and passes the item to setData. setData picks the title, text, icon and unread key
 * for the entity's kind, then fills in the date, read colour and unread badge that every kind
 * shares. setUnreadNum replaces the whole count map and redraws the list, so badges change only
 * through it.
 */
package com.quavidor.bangbang.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavidor.bangbang.MainApplication;
import com.quavidor.bangbang.R;
import com.quavidor.bangbang.common.AppConfig;
import com.quavidor.bangbang.entity.GroupNoticeEntity;
import com.quavidor.bangbang.entity.NoticeRemindEntity;
import com.quavidor.bangbang.util.MyTimeUtils;
import com.quavidor.bangbang.view.CircleImageView;
import com.quavidor.bangbang.view.other.EmoteTextView;
import com.quavidor.bangbang.xmpp.entity.LocalMsgEntity;
import com.quavidor.bangbang.xmpp.entity.NoticeEntity;
import com.quavidor.lib.BaseArrayListAdapter;
import com.quavidor.lib.bean.BaseEntity;

import java.util.HashMap;
import java.util.Map;

/**
 * Rows of the home message list: circle announcements, task and calendar reminders, notices and
 * the latest chat message of each user, told apart by instanceof. Each row shows the unread count
 * set for it with setUnreadNum. Taps are handled by the list's item listeners.
 */
public class MainMessageAdapter extends BaseArrayListAdapter {
	/**
	 * Unread counts: -1 task reminders, -2 calendar reminders, -3 circle notices, -4 task
	 * notices, -5 system notices, -6 other notices, -7 announcements, any other key a chat user.
	 */
	private Map<Integer, Integer> mUnreadNum = new HashMap<Integer, Integer>();

	public MainMessageAdapter(Context context) {
		super(context);
	}

	public void setUnreadNum(Map<Integer, Integer> unreadNum) {
		// The map is copied, so later changes to the caller's map are not shown until setUnreadNum
		// is called again; notifyDataSetChanged then rebinds the visible rows with the new counts.
		mUnreadNum = new HashMap<Integer, Integer>(unreadNum);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listitem_msg_content, parent, false);
			holder = new Holder();
			holder.mIvHead = (CircleImageView) convertView.findViewById(R.id.main_listitem_iv_head);
			holder.mTvContent = (EmoteTextView) convertView.findViewById(R.id.main_listitem_tv_content);
			holder.mTvDate1 = (TextView) convertView.findViewById(R.id.main_listitem_tv_date);
			holder.mTvDate2 = (TextView) convertView.findViewById(R.id.main_listitem_tv_date2);
			holder.mTvNum = (TextView) convertView.findViewById(R.id.main_listitem_tv_num);
			holder.mTvTitle = (TextView) convertView.findViewById(R.id.main_listitem_tv_title);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Items are cast to BaseEntity, so every list item must be of that type; a null item skips
		// binding.
		BaseEntity entity = (BaseEntity) getItem(position);
		if (entity != null) {
			setData(holder, entity);
		}
		return convertView;
	}

	private void setData(Holder holder, BaseEntity entity) {
		// These defaults stay in place for an entity that matches none of the kinds: it is dated
		// from time 0, drawn in the unread colour and badged with any count stored under key 0.
		int unreadKey = 0;
		long time = 0;
		boolean readed = false;
		if (entity instanceof LocalMsgEntity) {
			LocalMsgEntity msg = (LocalMsgEntity) entity;
			time = msg.getTime();
			// The chat user's id serves as its unread key; the negative keys are set aside for the
			// other kinds.
			unreadKey = msg.getChatUser();
			holder.mTvTitle.setText(msg.getMsgUserName());
			holder.mTvContent.setText(getMsgContent(msg));
			// A default head is set first, so a recycled row does not keep the previous user's
			// picture while the image cache loads this one.
			holder.mIvHead.setImageResource(R.drawable.ic_person_default_headview_bg);
			MainApplication.getInstance().getImageCache().displayImage(msg.getHeadImg(), holder.mIvHead,
					AppConfig.getCommonImageViewOptionsNotScale());
		} else if (entity instanceof NoticeEntity) {
			NoticeEntity notice = (NoticeEntity) entity;
			time = notice.getTime();
			// The read flag decides both the grey icon here and the grey text colour set further
			// down.
			readed = notice.isReaded();
			holder.mTvTitle.setText(NoticeEntity.NoticeType.getTypeString(mContext, notice.getNoticeType()));
			// The "#" marks of the notice text only delimit coloured parts.
			holder.mTvContent.setText(notice.getContent() == null ? "" : notice.getContent().replace("#", ""));
			// Each notice type has its own unread key and icon; any type other than group, task
			// and system uses key -6 with the system icon.
			switch (notice.getNoticeType()) {
			case TYPE_GROUP:
				unreadKey = -3;
				holder.mIvHead.setImageResource(readed ? R.drawable.ic_notice_group_gray : R.drawable.ic_notice_group);
				break;
			case TYPE_TASK:
				unreadKey = -4;
				holder.mIvHead.setImageResource(readed ? R.drawable.ic_notice_task_gray : R.drawable.ic_notice_task);
				break;
			case TYPE_SYSTEM:
				unreadKey = -5;
				holder.mIvHead.setImageResource(readed ? R.drawable.ic_notice_system_gray : R.drawable.ic_notice_system);
				break;
			default:
				unreadKey = -6;
				holder.mIvHead.setImageResource(readed ? R.drawable.ic_notice_system_gray : R.drawable.ic_notice_system);
				break;
			}
		} else if (entity instanceof NoticeRemindEntity) {
			NoticeRemindEntity remind = (NoticeRemindEntity) entity;
			time = remind.getTime();
			readed = remind.isReaded();
			holder.mTvTitle.setText(remind.getTitle());
			holder.mTvContent.setText(remind.getContent() == null ? "" : remind.getContent().replace("#", ""));
			// Only calendar reminders get key -2; every other reminder type is counted as a task
			// reminder under -1.
			if (remind.getType() == NoticeRemindEntity.RemindType.REMIND_CANLENDER) {
				unreadKey = -2;
				holder.mIvHead.setImageResource(readed ? R.drawable.ic_app_calendar_gray : R.drawable.ic_app_calendar);
			} else {
				unreadKey = -1;
				holder.mIvHead.setImageResource(readed ? R.drawable.ic_app_task_gray : R.drawable.ic_app_task);
			}
		} else if (entity instanceof GroupNoticeEntity) {
			GroupNoticeEntity groupNotice = (GroupNoticeEntity) entity;
			// Announcements have no read flag here, so readed stays false and they are always
			// drawn in the darker colour.
			time = groupNotice.getCreateTime();
			unreadKey = -7;
			holder.mTvTitle.setText("圈内公告");
			holder.mTvContent.setText(groupNotice.getTitle());
			holder.mIvHead.setImageResource(R.drawable.ic_app_notice);
		}

		// Both date fields come from the same time value, shown in two formats.
		holder.mTvDate1.setText(MyTimeUtils.getDateCNNotYearCN(time));
		holder.mTvDate2.setText(MyTimeUtils.getDateENMin(time));
		// Read rows get the lighter grey for title and text; unread rows get the darker grey.
		int color = readed ? Color.parseColor("#ffbebbb4") : Color.parseColor("#ff5f5f5f");
		holder.mTvTitle.setTextColor(color);
		holder.mTvContent.setTextColor(color);

		Integer num = mUnreadNum.get(unreadKey);
		// For example, a count of 0 or no entry hides the badge, 5 shows "5", and 150 shows "99+".
		if (num != null && num > 0) {
			holder.mTvNum.setText(num > 99 ? "99+" : String.valueOf(num));
			holder.mTvNum.setVisibility(View.VISIBLE);
		} else {
			holder.mTvNum.setVisibility(View.GONE);
		}
	}

	/**
	 * Text messages show their text (with emoticons); other kinds a short label.
	 */
	private CharSequence getMsgContent(LocalMsgEntity msg) {
		// A message with no type shows its raw content, which may be null.
		if (msg.getMsgType() == null) {
			return msg.getContent();
		}
		switch (msg.getMsgType()) {
		case TYPE_IMAGE:
			return "[图片]";
		case TYPE_AUDIO:
			return "[语音]";
		case TYPE_VIDEO:
			return "[视频]";
		case TYPE_FILE:
			return "[文件]";
		case TYPE_MAP:
			return "[位置]";
		default:
			// Any other type, plain text included, shows its content, with null shown as an empty
			// string.
			return msg.getContent() == null ? "" : msg.getContent();
		}
	}

	private class Holder {
		CircleImageView mIvHead;
		TextView mTvDate1;
		TextView mTvDate2;
		EmoteTextView mTvContent;
		TextView mTvTitle;
		TextView mTvNum;
	}
}
