/*
 * Maps each message delivery or read state to the int code stored with a message and back again.
 * The same code also picks the state's display text and its status-badge background. getMsgStatus
 * decodes a stored code, while getMsgString and setMsgBackground turn a constant into UI output.
 */
package com.quavidor.bangbang.xmpp.entity;

import android.content.Context;
import android.view.View;

import com.quavidor.bangbang.R;

/**
 * 消息状态
 */
public enum MsgStatus {
	STATUS_DEFAULT(0), // 正常
	STATUS_FAIL(1), // 消息发送失败
	STATUS_SENDING(2), // 消息发送中
	STATUS_SENDED(3), // 已发送未读
	STATUS_READED(4), // 已读
	STATUS_UNREADED(5); // 未读
	public int status;

	MsgStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * Only codes 1 to 5 have their own case, so any other value falls through to STATUS_DEFAULT;
	 * for example 0, 6 and -1 all return STATUS_DEFAULT.
	 */
	public static MsgStatus getMsgStatus(int odinal) {
		MsgStatus msgType = STATUS_DEFAULT;
		switch (odinal) {
		case 1:
			msgType = STATUS_FAIL;
			break;
		case 2:
			msgType = STATUS_SENDING;
			break;
		case 3:
			msgType = STATUS_SENDED;
			break;
		case 4:
			msgType = STATUS_READED;
			break;
		case 5:
			msgType = STATUS_UNREADED;
			break;
		default:
			break;
		}
		return msgType;
	}

	/**
	 * Uses the status code as an index into R.array.chat_msg_status, so that array must list its
	 * labels in code order 0 to 5 and hold at least six of them, or the lookup throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static String getMsgString(Context context, MsgStatus status) {
		String[] status_string = context.getResources().getStringArray(R.array.chat_msg_status);
		return status_string[status.getStatus()];
	}

	/**
	 * Every state except STATUS_READED counts as unread, including STATUS_FAIL and STATUS_SENDING.
	 */
	public static boolean isUnReadedMsg(MsgStatus status) {
		return status != STATUS_READED ? true : false;
	}

	/**
	 * STATUS_DEFAULT and STATUS_SENDED share the sent drawable, so a message in either state looks
	 * the same.
	 */
	public static void setMsgBackground(View view, MsgStatus status) {
		switch (status) {
		case STATUS_DEFAULT:
			view.setBackgroundResource(R.drawable.bg_message_status_sended);
			break;
		case STATUS_FAIL:
			view.setBackgroundResource(R.drawable.bg_message_status_failed);
			break;
		case STATUS_READED:
			view.setBackgroundResource(R.drawable.bg_message_status_readed);
			break;
		case STATUS_SENDED:
			view.setBackgroundResource(R.drawable.bg_message_status_sended);
			break;
		case STATUS_SENDING:
			view.setBackgroundResource(R.drawable.bg_message_status_sending);
			break;
		case STATUS_UNREADED:
			view.setBackgroundResource(R.drawable.bg_message_status_unread);
			break;
		default:
			view.setBackgroundResource(R.drawable.bg_message_status_sended);
			break;
		}
	}
}
