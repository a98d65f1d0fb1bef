/*
 * Converts chat messages between SendMsgEntity objects and XStream XML whose root element is chat,
 * and turns received XML into a LocalMsgEntity for display. Outgoing timestamps are reduced to
 * seconds and incoming ones raised to milliseconds. The read flag on a received message depends on
 * the current chat user or group and on whether the chat page is open, all read from preferences.
 * It also maps a file path to a local cache folder chosen by message type.
 */
package com.quavidor.bangbang.xmpp.util;

import android.content.Context;

import com.quavidor.bangbang.xmpp.entity.ChatType;
import com.quavidor.bangbang.xmpp.entity.LocalMsgEntity;
import com.quavidor.bangbang.xmpp.entity.MsgStatus;
import com.quavidor.bangbang.xmpp.entity.MsgType;
import com.quavidor.bangbang.xmpp.entity.SendMsgEntity;
import com.quavidor.lib.util.PreferencesUtils;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

public class XmppStringMsgUtils {

    /**
     * 转换发送对象为xml字符串（毫秒时间转换为秒）
     *
     * @param entity
     */
    public static String getXmlFromMsg(SendMsgEntity entity) {
        XStream xstream = new XStream(new DomDriver());
        // NO_REFERENCES writes repeated objects in full instead of as references, and the alias
        // gives the root element the name chat.
        xstream.setMode(XStream.NO_REFERENCES);
        xstream.alias("chat", SendMsgEntity.class);
        String time = entity.getTime() + "";
        // A 13-digit value is taken as milliseconds, so 1234567890123 becomes 1234567890; this
        // changes the caller's entity, and a second call leaves the 10-digit value alone.
        if (time.length() == 13) {
            entity.setTime(entity.getTime() / 1000);
        }
        return xstream.toXML(entity);
    }

    /**
     * 转换xml字符串为接收对象（秒时间转换为毫秒）
     *
     * @param json
     */
    public static SendMsgEntity getMsgFromXml(String json) {
        XStream xstream = new XStream(new DomDriver());
        xstream.setMode(XStream.NO_REFERENCES);
        xstream.alias("chat", SendMsgEntity.class);
        // NoTypePermission.NONE clears every earlier grant, so it must come before the grants
        // after it; then only null, primitives, String, the entity, the two enums and types in the
        // entity package can be read.
        xstream.addPermission(NoTypePermission.NONE);
        xstream.addPermission(NullPermission.NULL);
        xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
        xstream.allowTypes(new Class[]{String.class, SendMsgEntity.class, ChatType.class, MsgType.class});
        xstream.allowTypesByWildcard(new String[]{SendMsgEntity.class.getPackage().getName() + ".*"});
        SendMsgEntity entity = (SendMsgEntity) xstream.fromXML(json);
        String time = entity.getTime() + "";
        // A 10-digit value is taken as seconds, so 1234567890 becomes 1234567890000; any other
        // length is kept as it is.
        if (time.length() == 10) {
            entity.setTime(entity.getTime() * 1000);
        }
        return entity;
    }

    /**
     * 转换发送对象为本地显示对象
     *
     * @param context
     * @param json
     * @param sendUserId
     */
    public static LocalMsgEntity getMsgToLocal(Context context, String json, int sendUserId) {
        LocalMsgEntity localMsg = new LocalMsgEntity();
        SendMsgEntity sendMsg = getMsgFromXml(json);
        //当前是否在聊天界面
        boolean isInChatPage = PreferencesUtils.getBoolean(context, "xmpp_is_chat_page", false);
        // A message counts as read only when the chat page is open on this conversation. For P2P
        // the sender must match the stored chat user, and for groups the group id must match the
        // stored group; both stored ids default to -1. Other chat types leave the flag unset.
        if (sendMsg.getChatType() == ChatType.TYPE_P2P) {
            //接受方当前聊天用户
            int currentChatUserId = PreferencesUtils.getInt(context, "xmpp_current_chat_user", -1);
            if (isInChatPage && sendUserId == currentChatUserId) {
                localMsg.setReceiveMsgReaded(true);
            } else {
                localMsg.setReceiveMsgReaded(false);
            }
        } else if (sendMsg.getChatType() == ChatType.TYPE_GROUP) {
            //接受方当前聊天群组
            int currentChatGroupId = PreferencesUtils.getInt(context, "xmpp_current_chat_group", -1);
            if (isInChatPage && sendMsg.getGroupId() == currentChatGroupId) {
                localMsg.setReceiveMsgReaded(true);
            } else {
                localMsg.setReceiveMsgReaded(false);
            }
        }
        localMsg.setSendMsgStatus(MsgStatus.STATUS_READED);
        localMsg.setGroupId(sendMsg.getGroupId());
        localMsg.setChatType(sendMsg.getChatType());
        localMsg.setContent(sendMsg.getContent());
        localMsg.setMsgType(sendMsg.getMsgType());
        localMsg.setId(-1);
        localMsg.setSourceType(LocalMsgEntity.SourceType.TYPE_RECEIVER);
        // This is the local time of receipt, not the time carried in the message.
        localMsg.setTime(System.currentTimeMillis());
        localMsg.setFileSize(sendMsg.getFileLength());
        localMsg.setFileTime(sendMsg.getFileTime());
        localMsg.setCurrentUser(PreferencesUtils.getInt(context, "xmpp_id", 0));
        localMsg.setChatUser(sendUserId);
        return localMsg;
    }

    /**
     * 根据消息类型，转换原始文件路径为本地缓存路径
     *
     * @param orginalPath 原始地址
     * @param msgType     消息类型
     */
    public static String path2URL(String orginalPath, MsgType msgType) {
        String desPath = "";
        if (orginalPath != null) {
            if (msgType == MsgType.TYPE_IMAGE) {
                // Only the part after the last slash is kept, so a/b/c.jpg becomes the image
                // folder plus c.jpg; a path with no slash gives index -1 and is kept whole.
                desPath = XmppConstant.PATH_CHAT_CACHE_IMAGE + orginalPath.substring(orginalPath.lastIndexOf("/") + 1);
            } else if (msgType == MsgType.TYPE_AUDIO || msgType == MsgType.TYPE_VIDEO) {
                // Audio and video share the media folder, and every other type goes to the file
                // folder.
                desPath = XmppConstant.PATH_CHAT_CACHE_VOICE + orginalPath.substring(orginalPath.lastIndexOf("/") + 1);
            } else {
                desPath = XmppConstant.PATH_CHAT_CACHE_FILE + orginalPath.substring(orginalPath.lastIndexOf("/") + 1);
            }
        }
        // A null path gives the empty string.
        return desPath;
    }
}
