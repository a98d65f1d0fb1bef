/*
 * Sends push requests to other users by queuing server tasks on MainService. Notification pushes
 * carry a title and text, while transmission pushes carry an XML message body. The static helpers
 * create a new instance for each call, and its constructor captures the current user's XMPP id as
 * the sender, so a current user must be loaded before any call. The sendTaskMessage variants pack
 * a task id and notice subtype into a SendMsgEntity and send its XML form.
 */
package com.quavidor.bangbang.push;

import android.content.Context;

import com.quavidor.bangbang.MainApplication;
import com.quavidor.bangbang.request.RequestTaskConstant;
import com.quavidor.bangbang.service.MainService;
import com.quavidor.bangbang.xmpp.entity.ChatType;
import com.quavidor.bangbang.xmpp.entity.MsgType;
import com.quavidor.bangbang.xmpp.entity.NoticeEntity;
import com.quavidor.bangbang.xmpp.entity.SendMsgEntity;
import com.quavidor.bangbang.xmpp.util.XmppStringMsgUtils;
import com.quavidor.lib.net.util.RequestParams;
import com.quavidor.lib.task.DataRefreshTask;
import com.quavidor.lib.task.TaskEntity;
import com.quavidor.lib.task.TaskMessage;
import com.quavidor.lib.util.PreferencesUtils;

/**
 *
 * 功能：推送的工具类
 *
 */


public class PushUtils implements DataRefreshTask {

	private int currentUserNo;


	public PushUtils() {

		// Read once per instance; a later change of user is not seen by an existing instance.
		currentUserNo = MainApplication.getInstance().getCurrentUserInfo().getXmppId();

	}

	/**
	 *
	 * 功能：推送通知消息
	 *
	 * 参数：
	 * @param toUserNo
	 * @param title
	 * @param text
	 * @param content
	 */
	public void pushNotificationToSingle(Context context, int toUserNo, String title, String text, String content){

		RequestParams params = new RequestParams();

		// The given title is always prefixed with a fixed "推送消息" label.
		params.put("title", "推送消息" + title);

		params.put("from_user_no", currentUserNo + "");

		params.put("to_user_no", toUserNo + "");

		params.put("text", text);

		params.put("content", content);

		params.put("client_type", "1");

		// Sound defaults to true and vibration to false when unset; both are sent as "true" or
		// "false" strings.
		params.put("is_belled", ""+ PreferencesUtils.getBoolean(context, "sound", true));

		params.put("is_vibrationed", ""+PreferencesUtils.getBoolean(context, "vibration", false));

		params.put("access_token", PreferencesUtils.getString(context, "access_token", ""));

		TaskEntity task = new TaskEntity(this);

		task.setTaskObj(params);

		task.setTaskID(RequestTaskConstant.TASK_PUSH_NOTIFICATION_TO_SINGLE);

		MainService.addNewTask(task);

	}

	/**
	 * 透传推送
	 * @param context
	 * @param toUserNo
	 * @param content
	 */
	public void pushTransmissionToSingle(Context context, int toUserNo, String content) {

		RequestParams params = new RequestParams();

		params.put("from_user_no", currentUserNo + "");

		params.put("to_user_no", toUserNo + "");

		params.put("content", content);

		params.put("client_type", "1");

		params.put("access_token", PreferencesUtils.getString(context, "access_token", ""));

		TaskEntity task = new TaskEntity(this);

		task.setTaskObj(params);

		task.setTaskID(RequestTaskConstant.TASK_PUSH_TRANSMISSION_TO_SINGLE);

		MainService.addNewTask(task);
	}

	public static void sendMsg(Context context, String xmppUser, String userName, String text, String content) {

		// The recipient number is the part before "@"; for example "10023@host" gives 10023, and a
		// non-numeric prefix throws NumberFormatException.
		int toUserNo = Integer.parseInt(xmppUser.split("@")[0]);

		new PushUtils().pushNotificationToSingle(context, toUserNo, userName, text, content);

	}

	/**
	 * 发送任务消息
	 * @param context
	 * @param sendTo
	 * @param taskId
	 * @param content
	 */
	public static void sendTaskMessage(Context context, int sendTo, int taskId, String content) {

		// Recipients numbered below 10000 are skipped without sending anything.
		if (sendTo < 10000)
			return;

		SendMsgEntity msg = new SendMsgEntity();

		msg.setChatType(ChatType.TYPE_P2P);

		msg.setContent(content);

		msg.setMsgType(MsgType.TYPE_TASK);

		// The task id is carried in fileTime and the notice subtype in fileLength.
		msg.setFileTime(taskId);

		// Always the new-task subtype; the overload below takes the subtype as a parameter.
		msg.setFileLength(NoticeEntity.DetailNoticeType.TASK_NEW_TASK.getType());

		new PushUtils().pushTransmissionToSingle(context, sendTo, XmppStringMsgUtils.getXmlFromMsg(msg));
	}

	/**
	 * 发送任务消息
	 * @param context
	 * @param sendTo
	 * @param taskId
	 * @param type
	 * @param content
	 */
	public static void sendTaskMessage(Context context, int sendTo, int taskId, NoticeEntity.DetailNoticeType type, String content) {

		// Same cutoff as the other overload, so both skip recipients below 10000.
		if (sendTo < 10000)
			return;

		SendMsgEntity msg = new SendMsgEntity();

		msg.setChatType(ChatType.TYPE_P2P);

		msg.setContent(content);

		msg.setMsgType(MsgType.TYPE_TASK);

		msg.setFileLength(type.getType());

		msg.setFileTime(taskId);

		new PushUtils().pushTransmissionToSingle(context, sendTo, XmppStringMsgUtils.getXmlFromMsg(msg));

	}

	/**
	 * Callback for the queued push tasks; it is empty, so the responses are ignored.
	 */
	@Override
	public void refresh(TaskMessage msg, Object... param) {}
}
