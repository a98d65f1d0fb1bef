/*
 * Helpers for the actions available on a task and for sending task notices. getTaskOpratorStatus
 * picks the operations the current user may perform, based on the task's status and on whether
 * that user created it. getTaskOpratorItem and getTaskImage turn that same list into labels and
 * drawable ids at matching positions. sendTaskMessage wraps a notice in a SendMsgEntity and sends
 * it over XMPP through sendMsg, which starts the reconnect service if sending throws.
 */
package com.quavidor.bangbang.activity.appcenter.task;

import android.content.Context;

import com.quavidor.bangbang.R;
import com.quavidor.bangbang.entity.TaskEntity;
import com.quavidor.bangbang.service.ReconnectService;
import com.quavidor.bangbang.xmpp.XmppConnectionManager;
import com.quavidor.bangbang.xmpp.entity.ChatType;
import com.quavidor.bangbang.xmpp.entity.MsgType;
import com.quavidor.bangbang.xmpp.entity.NoticeEntity;
import com.quavidor.bangbang.xmpp.entity.SendMsgEntity;
import com.quavidor.bangbang.xmpp.util.XmppStringMsgUtils;
import com.quavidor.lib.util.LogUtils;
import com.quavidor.lib.util.PreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.packet.Message;

public class TaskFunctionTask {

	/**
	 * Each type value is used as an index into the task_oprator_status string array and as the
	 * suffix of a drawable named ic_task_<type>.
	 */
	public enum TaskOpratorStatus {
		OP_NONE(0), OP_MODIFY(1), OP_END(2), OP_PASS(3), OP_REFUSE(4), OP_ACCEPT(
		        5), OP_COMPLETE(6), OP_CLOASE(7), OP_UPLOAD(8), OP_DELETE(9);
		int type;

		private TaskOpratorStatus(int type) {
			this.type = type;
		}
	}

	public static List<TaskOpratorStatus> getTaskOpratorStatus(Context context,
	        TaskEntity.TaskStatus status, String taskCreaterEmployeeId) {
		List<TaskOpratorStatus> list = new ArrayList<TaskOpratorStatus>();
		String currentUser = PreferencesUtils.getString(context,
		        "current_employee_id", "");
		// The user counts as creator only when the stored current_employee_id equals the given id;
		// a null id is never equal.
		boolean isCreater = currentUser.equals(taskCreaterEmployeeId);

		// For example, NEW gives [OP_MODIFY, OP_END] to the creator and [OP_ACCEPT] to anyone
		// else; statuses not listed here give an empty list.
		switch (status) {
		case WAIT_SUBMIT:
			if (isCreater) {
				list.add(TaskOpratorStatus.OP_UPLOAD);
				list.add(TaskOpratorStatus.OP_DELETE);
			}
			break;
		case COMPLETE:
			if (isCreater) {
				list.add(TaskOpratorStatus.OP_END);
				list.add(TaskOpratorStatus.OP_PASS);
				list.add(TaskOpratorStatus.OP_REFUSE);
			}
			break;
		case APPROVE_REFUSE:
			if (isCreater) {
				list.add(TaskOpratorStatus.OP_END);
			} else {
				list.add(TaskOpratorStatus.OP_COMPLETE);
			}
			break;
		case NEW:
			if (isCreater) {
				list.add(TaskOpratorStatus.OP_MODIFY);
				list.add(TaskOpratorStatus.OP_END);
			} else {
				list.add(TaskOpratorStatus.OP_ACCEPT);
			}
			break;
		case GOING:
			if (isCreater) {
				list.add(TaskOpratorStatus.OP_END);
			} else {
				list.add(TaskOpratorStatus.OP_COMPLETE);
			}
			break;
		default:
			break;
		}
		return list;
	}

	public static List<String> getTaskOpratorItem(Context context,
	        List<TaskOpratorStatus> opratorStatusList) {
		List<String> list;
		// Null or empty input returns null rather than an empty list, so callers must check for
		// null.
		if (opratorStatusList != null && opratorStatusList.size() > 0) {
			list = new ArrayList<String>();
			String[] strs = context.getResources().getStringArray(
			        R.array.task_oprator_status);
			for (int i = 0; i < opratorStatusList.size(); i++) {
				// Looks up the label by enum type; for example OP_PASS (3) reads strs[3].
				list.add(strs[opratorStatusList.get(i).type]);
			}
		} else {
			list = null;
		}
		return list;
	}

	public static List<Integer> getTaskImage(Context context,
	        List<TaskOpratorStatus> opratorStatusList) {
		List<Integer> list;
		if (opratorStatusList != null && opratorStatusList.size() > 0) {
			list = new ArrayList<Integer>();
			String[] strs = context.getResources().getStringArray(
			        R.array.task_oprator_status);
			for (int i = 0; i < opratorStatusList.size(); i++) {
				// For example OP_END looks up "ic_task_2"; getIdentifier returns 0 when no
				// drawable has that name.
				list.add(context.getResources().getIdentifier(
				        "ic_task_" + opratorStatusList.get(i).type,
				        "drawable", context.getPackageName()));
			}
		} else {
			list = null;
		}
		return list;
	}

	public static void sendTaskMessage(Context context, int sendTo,
	        int taskId, NoticeEntity.DetailNoticeType type, String content) {

		// The chat address is the user number followed by "@" and XMPP_SEIVICE_NAME.
		String mChatTo = sendTo + "@" + com.quavidor.bangbang.xmpp.util.XmppConstant.XMPP_SEIVICE_NAME;
		Chat mChat;
		if (mChatTo != null) {
			mChat = XmppConnectionManager.getInstance().getConnection()
			        .getChatManager().createChat(mChatTo, null);

			SendMsgEntity msg = new SendMsgEntity();
			msg.setChatType(ChatType.TYPE_P2P);
			msg.setContent(content);
			msg.setMsgType(MsgType.TYPE_TASK);
			// The notice type is carried in the fileLength field and the task id in fileTime.
			msg.setFileLength(type.getType());
			msg.setFileTime(taskId);
			msg.setToUserNo(sendTo);
			sendMsg(context, msg, mChat);
		}
	}

	/**
	 * Returns true only when sendMessage completes without throwing; a null chat is logged and
	 * gives false.
	 */
	public static boolean sendMsg(Context context, SendMsgEntity msg, Chat mChat) {

		boolean flag = false;
		Message message = new Message();
		message.setBody(XmppStringMsgUtils.getXmlFromMsg(msg));

		if (mChat != null) {
			try {
				mChat.sendMessage(message);
				flag = true;
			} catch (Exception e) {
				e.printStackTrace();
				// 启动重连服务
				ReconnectService.startService(
				        "action_reconnect", context);
				LogUtils.d("TaskFunctionTask", "send message fail "
				        + e.getMessage());
				return flag;
			}
			LogUtils.d("TaskFunctionTask", message.getBody());
		} else {
			LogUtils.d("TaskFunctionTask", "send message fail Chat is null");
		}
		return flag;
	}
}
