package com.quavidor.bangbang.xmpp.util;

import android.os.Environment;

import com.quavidor.bangbang.MainApplication;

/**
 * xmpp 常量
 */
public interface XmppConstant {
    //读取状态
    String XMPP_READED_STATE="#READ#";
    //Xmpp服务域名
    String XMPP_SERVER_HOST = "imhost.example";
    //Xmpp服务名称
    String XMPP_SEIVICE_NAME = "imhost.example";
    //xmpp服务端口号
    int XMPP_SERVER_PORT = 5222;
    //是否是重连的链接状态
    String RECONNECT_STATE = "reconnect_state";
    //消息发送类型
    int MSG_SEND = 0;
    //消息接收类型
    int MSG_RECEIVE = 1;
    //消息阅读状态-已读
    int MSG_STATE_READ = 0;
    //消息阅读状态-未读
    int MSG_STATE_UNREAD = 1;
    //消息传输状态-成功
    int MSG_STATE_SUCCESS = 2;
    //消息传输状态-失败
    int MSG_STATE_FAIL = 3;
    //SD卡根路径
    String PATH_SDCARD = Environment.getExternalStorageDirectory().getAbsolutePath();
    //图片文件夹路径
    String PATH_CHAT_CACHE_IMAGE = MainApplication.mChatPath + "/image/";
    //音频文件夹路径
    String PATH_CHAT_CACHE_VOICE = MainApplication.mChatPath + "/media/";
    //文件文件夹路径
    String PATH_CHAT_CACHE_FILE = MainApplication.mChatPath + "/file/";
}
