/*
 * Handles push-service broadcasts for two actions read from the intent extras: a payload holding
 * an XML message, and a client id that is registered with the server. A payload is parsed into a
 * local message and routed by type. Text, map and status messages go through noticeAndSave into
 * the local message store, while task, system and group messages go through noticeAndSaveNotice
 * into the notice store. Both paths build reminder text with getNoticeString, post unread counts
 * on EventBus and may raise a system notification through setNotiType. The DAO fields are assigned
 * inside these paths just before use, so the call order within each path matters.
 */
package com.quavidor.bangbang.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.quavidor.bangbang.MainApplication;
import com.quavidor.bangbang.R;
import com.quavidor.bangbang.activity.main.MainActivity;
import com.quavidor.bangbang.db.dao.ChatUserDaoI;
import com.quavidor.bangbang.db.dao.LocalMsgDaoI;
import com.quavidor.bangbang.db.dao.NoticeDaoI;
import com.quavidor.bangbang.entity.ChatUserEntity;
import com.quavidor.bangbang.event.GroupEvent;
import com.quavidor.bangbang.event.MessageEvent;
import com.quavidor.bangbang.event.NoticeEvent;
import com.quavidor.bangbang.request.RequestTaskConstant;
import com.quavidor.bangbang.service.MainService;
import com.quavidor.bangbang.xmpp.entity.LocalMsgEntity;
import com.quavidor.bangbang.xmpp.entity.MsgType;
import com.quavidor.bangbang.xmpp.entity.NoticeEntity;
import com.quavidor.bangbang.xmpp.entity.SendMsgEntity;
import com.quavidor.bangbang.xmpp.util.XmppStringMsgUtils;
import com.quavidor.lib.net.util.RequestParams;
import com.quavidor.lib.task.DataRefreshTask;
import com.quavidor.lib.task.TaskEntity;
import com.quavidor.lib.task.TaskMessage;
import com.quavidor.lib.util.LogUtils;
import com.quavidor.lib.util.PreferencesUtils;

import de.greenrobot.event.EventBus;

public class PushReceiver extends BroadcastReceiver implements
		DataRefreshTask {

	private static final String TAG = "PushReceiver";
	/**
	 * Assigned in noticeAndSave before sendBroadcast(LocalMsgEntity) reads it.
	 */
	LocalMsgDaoI localMsgDao = null;
	/**
	 * Set by getNoticeString; noticeAndSave reads it only after that call has run.
	 */
	private ChatUserDaoI mChatUserDao = null;
	private NoticeDaoI noticeDao = null;
	private NotificationManager notificationManager = null;
	/**
	 * Created on the first broadcast and reused for later posts from this receiver instance.
	 */
	private NoticeEvent noticeEvent = null;
	private MessageEvent messageEvent = null;

	@Override
	public void onReceive(Context context, Intent intent) {

		// Any exception from parsing, storage or notifying is logged and swallowed, so the
		// receiver always returns normally.
		try {

			// 透传消息的处理
			Bundle bundle = intent.getExtras();

			LogUtils.d("GetuiSdkDemo", "onReceive() action=" + bundle.getInt("action"));

			switch (bundle.getInt("action")) {

				// 获取透传（payload）数据
				case 10001:
					byte[] payload = bundle.getByteArray("payload");

					if (payload != null) {
						// Bytes are decoded with the platform default charset.
						String data = new String(payload);

						LogUtils.d(TAG, "Got Payload:" + data);

						// The payload is parsed twice: once into the wire message for its sender
						// and timestamp, and once into the local form that gets stored.
						SendMsgEntity sendMsg = XmppStringMsgUtils.getMsgFromXml(data);

						LocalMsgEntity localMsg = XmppStringMsgUtils.getMsgToLocal(context, data,
								sendMsg.getFromUserNo());

						if ((Math.abs(localMsg.getTime() - sendMsg.getTime()) / 60) * 1000 > 3)
							localMsg.setTime(sendMsg.getTime());

						switch (localMsg.getMsgType()) {

							// Message types not listed here, such as image, audio or file, reach
							// the default branch and are neither stored nor notified.
							case TYPE_TEXT:
							case TYPE_MAP:
							case TYPE_STATUS:
								noticeAndSave(context, localMsg);
								break;

							case TYPE_TASK:
							case TYPE_SYSTEM:
							case TYPE_GROUP:
								// Notices always take the sender's timestamp.
								localMsg.setTime(sendMsg.getTime());
								noticeAndSaveNotice(context, localMsg);
								break;

							default:
								break;

						}
					}

					break;

				// 获取ClientID
				case 10002:
					String clientid = bundle.getString("clientid");
					LogUtils.d(TAG, "Got ClientID:" + clientid);

					// The stored xmpp_id is sent along with the client id; it is 0 if none was
					// saved.
					int userNo = PreferencesUtils.getInt(context, "xmpp_id", 0);

					bindAlias(context, clientid, userNo);

					break;

				default:
					break;

			}

		}
		catch (Exception ex) {

			LogUtils.e(ex);
		}
	}

	/**
	 *  绑定别名
	 * @param context
	 * @param clientid
	 * @param userNo
	 */
	private void bindAlias(Context context, String clientid, int userNo) {

		// Builds the bind request and queues it on MainService with this receiver as callback;
		// refresh is empty, so the response is not handled.
		RequestParams params = new RequestParams();

		params.put("client_id", clientid);

		params.put("user_no", userNo + "");

		params.put("client_type", "1");

		params.put("access_token", PreferencesUtils.getString(context, "access_token", ""));

		TaskEntity task = new TaskEntity(this);

		task.setTaskObj(params);

		task.setTaskID(RequestTaskConstant.TASK_PUSH_BIND_ALIAS);

		MainService.addNewTask(task);
	}

	/**
	 *  通知并保存稍通知
	 * @param context
	 * @param localMsg
	 */
	private void noticeAndSaveNotice(Context context, LocalMsgEntity localMsg) {

		// Fetched here because sendBroadcast(NoticeEntity) reads the field.
		noticeDao = MainApplication.getInstance().getNoticeDao();

		NoticeEntity noticeEntity = NoticeEntity.transLocalMsgToNotice(context, localMsg);

		 String remind = getNoticeString(context, localMsg);

			// The insert comes before both counts, so the new notice is included in them.
			noticeDao.insert(noticeEntity);

			// This per-type count prefixes the notification text; for example, a third unread
			// group notice shows "[3条]" before the reminder.
			int unReadCount = noticeDao.getUnreadedCountByType(noticeEntity.getNoticeType());

			sendBroadcast(noticeEntity);

			// Only an agreed group-join notice triggers a group refresh event.
			if (noticeEntity.getNoticeType() == NoticeEntity.NoticeType.TYPE_GROUP
					&&
					noticeEntity.getNoticeId() == NoticeEntity.DetailNoticeType.GROUP_JOIN_AGREE)
			{
				EventBus.getDefault().post(new GroupEvent(null, true));
			}

			if (localMsg.getMsgType() == MsgType.TYPE_GROUP) {

				setNotiType(context, "群组消息", "[" + unReadCount + "条]" + remind, localMsg);

			} else if (localMsg.getMsgType() == MsgType.TYPE_TASK) {

				setNotiType(context, "任务消息", "[" + unReadCount + "条]" + remind, localMsg);

			} else {

				setNotiType(context, "系统消息", "[" + unReadCount + "条]" + remind, localMsg);
			}

	}

	/**
	 *  发送广播
	 * @param noticeMsg
	 */
	private void sendBroadcast(NoticeEntity noticeMsg) {
		// Counts every unread notice; no event is posted when the count is 0.
		int unReadCount = noticeDao.getFromMsgCountByReadStatus(false);
		if (noticeEvent == null) {
			noticeEvent = new NoticeEvent();
		}
		if (unReadCount != 0) {
			noticeEvent.setUnreadedMsgCount(unReadCount);
			noticeEvent.setNoticeType(NoticeEvent.NoticeType.TYPE_NOTICE);
			noticeEvent.setEntity(noticeMsg);
			EventBus.getDefault().post(noticeEvent);
		}
	}

	/**
	 *  发送广播
	 * @param localMsg
	 */
	private void sendBroadcast(LocalMsgEntity localMsg) {
		// Same as the notice variant but counts unread local messages and attaches no entity.
		int unReadCount = localMsgDao.getFromMsgCountByReadStatus(false);
		if (noticeEvent == null) {
			noticeEvent = new NoticeEvent();
		}
		if (unReadCount != 0) {
			noticeEvent.setUnreadedMsgCount(unReadCount);
			noticeEvent.setNoticeType(NoticeEvent.NoticeType.TYPE_MSG);
			EventBus.getDefault().post(noticeEvent);
		}
	}

	/**
	 *  获得提示内容
	 * @param context
	 * @param localMsg
	 * @return
	 */
	private String getNoticeString(Context context, LocalMsgEntity localMsg) {
		StringBuilder remind = new StringBuilder();

		mChatUserDao = MainApplication.getInstance().getChatUserDao();

		ChatUserEntity chatUser = mChatUserDao.getDataById(localMsg.getChatUser());

		// The sender name prefix is added only when the chat user is known locally.
		if (chatUser != null) {

			remind.append(chatUser.getRealName());

			remind.append(": ");
		}

		switch (localMsg.getMsgType()) {

			case TYPE_AUDIO:
				remind.append(context.getResources().getString(R.string.chat_receive_audio_msg));
				break;

			case TYPE_IMAGE:
				remind.append(context.getResources().getString(R.string.chat_receive_image_msg));
				break;

			case TYPE_VIDEO:
				remind.append(context.getResources().getString(R.string.chat_receive_video_msg));
				break;

			case TYPE_FILE:
				remind.append(context.getResources().getString(R.string.chat_receive_file_msg));
				break;

			case TYPE_MAP:
				remind.append(context.getResources().getString(R.string.chat_receive_map_msg));
				break;

			case TYPE_TEXT:
				remind.append(localMsg.getContent());
				break;

			case TYPE_STATUS:
				// Status messages add no text, so the reminder may be just the name prefix or
				// empty.
				break;

			case TYPE_GROUP:
			case TYPE_TASK:
				// Group and task content has every "#" removed before display.
				remind.append(localMsg.getContent().replaceAll("#",""));
				break;

			case TYPE_SYSTEM:
				remind.append(context.getResources().getString(R.string.chat_receive_system_msg));
				break;

			default:
				remind.append(localMsg.getContent());
				break;
		}
		return remind.toString();
	}

	/**
	 *  设置提示类型
	 * @param context
	 * @param contentTitle
	 * @param contentText
	 * @param msg
	 */
	private void setNotiType(Context context, String contentTitle, String contentText, LocalMsgEntity msg) {
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		boolean isSound = PreferencesUtils.getBoolean(context.getApplicationContext(), "sound");

		boolean isVibration = PreferencesUtils.getBoolean(context.getApplicationContext(), "vibration");

		boolean isReceiveNewMsg = PreferencesUtils.getBoolean(context.getApplicationContext(), "new_msg_rmd");

		// When new_msg_rmd is false nothing is shown; sound and vibration matter only when it is
		// true.
		if (isReceiveNewMsg) {

			Intent intent = new Intent(context, MainActivity.class);

			intent.putExtra("userId", msg.getChatUser());

			// The chat user id serves as the request code, so each chat user keeps its own pending
			// intent, and FLAG_UPDATE_CURRENT refreshes its extras.
			PendingIntent contextIntent = PendingIntent.getActivity(context, msg.getChatUser(), intent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			Notification myNoti = new Notification();

			myNoti.flags = Notification.FLAG_AUTO_CANCEL; // 点击通知后会自动消失

			myNoti.tickerText = contentTitle;

			// For example, sound on with vibration off gives DEFAULT_SOUND only; with both off,
			// defaults stays unset.
			if (isSound) {
				if (isVibration)
					myNoti.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
				else {
					myNoti.defaults = Notification.DEFAULT_SOUND;
				}
			} else {
				if (isVibration)
					myNoti.defaults = Notification.DEFAULT_VIBRATE;
			}

			myNoti.audioStreamType = -1;

			// The notify id decides which notifications replace one another. Chat messages use the
			// chat user id, so each conversation keeps one entry. Group, task and system messages
			// use fixed ids 1, 0 and 2. Status messages fall to the default branch and keep 0, the
			// same as task.
			int notifyId = 0;

			switch (msg.getMsgType()) {
				case TYPE_IMAGE:
				case TYPE_VIDEO:
				case TYPE_AUDIO:
				case TYPE_TEXT:
				case TYPE_FILE:
				case TYPE_MAP:
					notifyId = msg.getChatUser();
					break;
				case TYPE_GROUP:
					notifyId = 1;
					break;
				case TYPE_TASK:
					notifyId = 0;
					break;
				case TYPE_SYSTEM:
					notifyId = 2;
					break;
				default:
					break;
			}

			myNoti.icon = R.drawable.ic_notice_icon;

			myNoti.setLatestEventInfo(context, contentTitle, contentText, contextIntent);

			notificationManager.notify(notifyId, myNoti);
		}
	}

	/**
	 *  通知与保存
	 * @param context
	 * @param localMsg
	 */
	private void noticeAndSave(Context context, LocalMsgEntity localMsg) {

		// A new event is created on each call, so a posted message is never overwritten
		// afterwards.
		messageEvent = new MessageEvent();

		String remind = getNoticeString(context, localMsg);

		String chatUserName = context.getResources().getString(R.string.chat_receive_new_msg);

		ChatUserEntity chatUser = mChatUserDao.getDataById(localMsg.getChatUser());

		if (chatUser != null){
			chatUserName = chatUser.getRealName();
			localMsg.setHeadImg(chatUser.getHeadPic());
		}

		localMsgDao = MainApplication.getInstance().getLocalMsgDao();

		// Checks for a duplicate on content, time, current user and chat user; a redelivered
		// payload with the same values is neither stored nor announced.
		boolean isSave = localMsgDao.exist(localMsg.getContent(),
				localMsg.getTime(), localMsg.getCurrentUser(), localMsg.getChatUser());

		if (!isSave) {
			//保存本地消息
			localMsgDao.insert(localMsg);

			// Counts unread messages from this chat user only, unlike the global count broadcast
			// next.
			int unReadCount = localMsgDao.getFromMsgCountByReadStatus(localMsg.getChatUser(),false);

			sendBroadcast(localMsg);

			boolean isChatPage = PreferencesUtils.getBoolean(context, "xmpp_is_chat_page", false);

			int currentChatUserId = PreferencesUtils.getInt(context, "xmpp_current_chat_user", 0);

			// A notification is shown unless the chat page is open on this same user; in that case
			// the message is posted as a MessageEvent for the open page instead. For example, with
			// the page open on user 5, a message from user 7 still notifies.
			if (!isChatPage)
				setNotiType(context, chatUserName, "[" + unReadCount + "条]" + remind, localMsg);
			else if (currentChatUserId != localMsg.getChatUser())
				setNotiType(context, chatUserName, "[" + unReadCount + "条]" + remind, localMsg);
			else {
				//发送刷新广播
				messageEvent.setMessage(localMsg);
				EventBus.getDefault().post(messageEvent);
			}
		}

	}

	/**
	 * Callback for the bind task; it is empty, so the response is ignored.
	 */
	@Override
	public void refresh(TaskMessage msg, Object... param) {

	}
}
