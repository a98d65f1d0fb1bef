/*
 * Receives XMPP chat messages and turns them into stored messages, notices, system notifications
 * and EventBus events. Live messages arrive through a packet listener on the shared connection,
 * and each start command also fetches and processes the server's offline messages. processMsg
 * routes each message by type: text, map and status are saved at once; audio, image, video and
 * file are first downloaded through DownloadManager and saved when the completion broadcast
 * arrives, with downloadMap linking download ids to waiting messages; task, system and group
 * become notices. An unknown sender triggers a remote lookup whose answer comes back through
 * refresh.
 */
package com.quavidor.bangbang.service;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;

import com.quavidor.bangbang.MainApplication;
import com.quavidor.bangbang.R;
import com.quavidor.bangbang.activity.main.MainActivity;
import com.quavidor.bangbang.db.dao.ChatUserDaoI;
import com.quavidor.bangbang.db.dao.LocalMsgDaoI;
import com.quavidor.bangbang.db.dao.NoticeDaoI;
import com.quavidor.bangbang.db.dao.UserInfoDaoI;
import com.quavidor.bangbang.entity.ChatUserEntity;
import com.quavidor.bangbang.entity.UserInfoEntity;
import com.quavidor.bangbang.event.GroupEvent;
import com.quavidor.bangbang.event.MessageEvent;
import com.quavidor.bangbang.event.NoticeEvent;
import com.quavidor.bangbang.request.RequestTaskConstant;
import com.quavidor.bangbang.xmpp.XmppConnectionManager;
import com.quavidor.bangbang.xmpp.entity.LocalMsgEntity;
import com.quavidor.bangbang.xmpp.entity.MsgType;
import com.quavidor.bangbang.xmpp.entity.NoticeEntity;
import com.quavidor.bangbang.xmpp.entity.SendMsgEntity;
import com.quavidor.bangbang.xmpp.util.XmppConstant;
import com.quavidor.bangbang.xmpp.util.XmppStringMsgUtils;
import com.quavidor.lib.net.util.RequestParams;
import com.quavidor.lib.service.BaseService;
import com.quavidor.lib.task.DataRefreshTask;
import com.quavidor.lib.task.TaskEntity;
import com.quavidor.lib.task.TaskMessage;
import com.quavidor.lib.task.UserTask;
import com.quavidor.lib.util.FileUtils;
import com.quavidor.lib.util.LogUtils;
import com.quavidor.lib.util.PreferencesUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smackx.OfflineMessageManager;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;

/**
 * @描述： XMPP消息服务 <br />
 */
public class ChatService extends Service implements DataRefreshTask {
    
    private static final String TAG = "ChatService";
    
    public static final int NOTIFICATIN_ID = 100;
    
    private LocalMsgDaoI localMsgDao = null;
    
    private UserInfoDaoI userInfoDao = null;
    
    private ChatUserDaoI mChatUserDao = null;
    
    private OfflineMessageManager offlineManager = null;
    
    private XMPPConnection mConnection = null;
    
    private NotificationManager notificationManager = null;
    
    private NoticeEvent noticeEvent = null;
    
    private NoticeDaoI noticeDao = null;
    
    private Context context = null;
    
    private DownloadManager mDownloadManager = null;
    
    /**
     * Id of the most recent download only; each enqueue overwrites it, so pending downloads are
     * tracked by downloadMap instead.
     */
    private long mDownloadReference = 0;
    
    /**
     * Maps DownloadManager ids to messages whose file is still downloading; download() fills it
     * and the receiver empties it. It is recreated in each onCreate and is a ConcurrentHashMap.
     */
    private static Map<Long, LocalMsgEntity> downloadMap = null;

    private DownloadCompleteReceiver downloadReceiver = null;
    
    @SuppressLint("NewApi")
    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.d(TAG, "[ChatService] onCreate");
        context = this;
        // Paired with the removal in onDestroy; refresh below handles the user lookup results.
        BaseService.refreshList.add(this);
        downloadMap = new ConcurrentHashMap<Long, LocalMsgEntity>();
        mDownloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The DAOs and managers are set before initChatManager because once the listener is
        // registered, incoming packets reach processMsg, which uses them.
        localMsgDao = MainApplication.getInstance().getLocalMsgDao();
        userInfoDao = MainApplication.getInstance().getUserDao();
        mChatUserDao = MainApplication.getInstance().getChatUserDao();
        noticeDao = MainApplication.getInstance().getNoticeDao();
        initChatManager();
        noticeEvent = new NoticeEvent();
        // The receiver hears only download-complete broadcasts, and onDestroy unregisters it.
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE); //定义关心的事件
        downloadReceiver = new DownloadCompleteReceiver();
        registerReceiver(downloadReceiver, filter); 
    }
    
    @SuppressLint("NewApi")
    private void initChatManager() {
        // The listener gets only chat-type messages. The connection is kept in mConnection so
        // onDestroy removes the listener from the same connection it was added to.
        XMPPConnection conn = XmppConnectionManager.getInstance().getConnection();
        offlineManager = new OfflineMessageManager(conn);
        mConnection = conn;
        conn.addPacketListener(offlineListener, new MessageTypeFilter(Message.Type.chat));
    }
    
    @SuppressLint("NewApi")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // On API 11 and up the task goes to the shared thread pool executor; older versions use
        // plain execute.
        if (Build.VERSION.SDK_INT >= 11) {
            new GetMsgTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new GetMsgTask().execute();
        }
        // START_STICKY lets the system recreate a killed service and call onStartCommand again,
        // which fetches offline messages once more.
        return START_STICKY;
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
    @Override
    public void onDestroy() {
        // The service is taken off refreshList and the packet listener is removed first, so no
        // lookup result or packet reaches it while it shuts down.
        LogUtils.d(TAG, "[ChatService] onDestroy");
        BaseService.refreshList.remove(this);
        mConnection.removePacketListener(offlineListener);
        // 解绑定事件，否则会出异常
        unregisterReceiver(downloadReceiver); 
        // The is_exit_app preference tells a deliberate exit apart from any other stop; only in
        // the latter case is ReconnectService started.
        boolean isExit = PreferencesUtils.getBoolean(this, "is_exit_app", false);
        if(!isExit) {
            // 非主动退出应用时重连
            ReconnectService.startService("", this);
        }
        super.onDestroy();
    }
    
    /**
     * @描述：接收消息监听 <br />
     */
    private PacketListener offlineListener = new PacketListener() {
        
        @Override
        public void processPacket(Packet arg0) {
            Message message = (Message) arg0;
            LogUtils.i(TAG, "[ChatService] receiver message " + message.getBody() + " " + message.getFrom() + " " + message.getTo());
            if (null != message && null != message.getBody() && !message.getBody().equals("null")) {
                // The message is processed before the receipt is sent, so a failing receipt does
                // not lose the message.
                processMsg(message, false);
                // 回执
                try {
                    // If the sender asked for a receipt (a request element in the
                    // urn:xmpp:receipts namespace), a DeliveryReceipt carrying the original packet
                    // id is sent back with to and from swapped. Any exception here is only logged.
                    PacketExtension receipt = message.getExtension("request", "urn:xmpp:receipts");
                    if (receipt != null) {
                        String packetId = message.getPacketID();
                        Message receiptMessage = new Message();
                        receiptMessage.setTo(message.getFrom());
                        receiptMessage.setFrom(message.getTo());
                        receiptMessage.addExtension(new DeliveryReceipt(packetId));
                        XmppConnectionManager.getInstance().getConnection().sendPacket(receiptMessage);
                        String xml = receiptMessage.toXML();
                        LogUtils.d("XmppConnectionManager", "receiptMessage:" + xml);
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, e.getMessage());
                }
            }
        }
    };
    
    /**
     * @描述：消息处理 <br />
     * @param message
     */
    private void processMsg(Message message, boolean isOffLine) {
        // The body is parsed twice: sendMsg holds the sender's timestamp, and localMsg is the
        // entity that gets stored.
        SendMsgEntity sendMsg = XmppStringMsgUtils.getMsgFromXml(message.getBody());
        // The sender id is the part of the JID before '@', read as an int; for example
        // "1024@host/res" gives 1024.
        int fromUserId = Integer.parseInt(message.getFrom().split("@")[0]);
        LocalMsgEntity localMsg = XmppStringMsgUtils.getMsgToLocal(getApplicationContext(), message.getBody(), fromUserId);
        // Whole minutes between the local time and the sender's time, rounded down; for example
        // 270000 ms apart gives 4, which is above 3, so the sender's time is kept. Offline
        // messages always take the sender's time.
        long timeLen = Math.abs(localMsg.getTime() - sendMsg.getTime()) / (60 * 1000);// 服务器存储与处理时间分钟
        if (isOffLine || timeLen > 3) {
            localMsg.setTime(sendMsg.getTime());
        }
        
        // Makes sure a chat-user row exists or queues a lookup. Processing goes on either way, so
        // the first message from an unknown sender may be shown without a name.
        getUserInfo(fromUserId);
        LogUtils.i(TAG, "[ChatService] receive msg " + sendMsg);
        // Types not named in this switch are neither saved nor notified.
        switch (localMsg.getMsgType()) {
            case TYPE_TEXT:
            case TYPE_MAP:
            case TYPE_STATUS:
                // 消息入库
                noticeAndSave(localMsg);
                break;
            case TYPE_AUDIO:
            case TYPE_IMAGE:
            case TYPE_VIDEO:
            case TYPE_FILE:
                // Media messages are saved only after the download finishes, in
                // DownloadCompleteReceiver.
                download(localMsg);
                break;
            case TYPE_TASK:
            case TYPE_SYSTEM:
            case TYPE_GROUP:
                // Task, system and group messages always take the sender's time, whatever the
                // three-minute rule chose above.
                localMsg.setTime(sendMsg.getTime());
                noticeAndSaveNotice(localMsg);
                break;
        }
    }
    
    /**
     * @描述：获取用户基本信息,返回是否在本地获取到
     * @param fromUserId
     * @return
     */
    private boolean getUserInfo(int fromUserId) {
        // Notification code reads names from the chat-user table. If the sender is missing there
        // but exists in the user table, a chat user is built from that row. If both are missing, a
        // remote request is queued, false is returned, and refresh inserts the row later.
        // Otherwise the result is true.
        UserInfoEntity user = userInfoDao.getDataByXmppId(fromUserId);
        ChatUserEntity chatUser = mChatUserDao.getDataById(fromUserId);
        if (chatUser == null) {
            if (user == null) {
                getUserBaseInfo(fromUserId);
                return false;
            } else {
                mChatUserDao.insert(ChatUserEntity.getChatUser(user));
            }
        }
        return true;
    }
    
    /**
     * @描述：消息备份及通知 1 备份到系统消息表，通知等 2 发送广播到消息中心 <br />
     * @param localMsg
     */
    private void noticeAndSaveNotice(LocalMsgEntity localMsg) {
        // A message already present with the same content, time, current user and chat user is
        // skipped entirely, with no insert, event or notification.
        NoticeEntity notice = NoticeEntity.transLocalMsgToNotice(this, localMsg);
        String noticeString = getNoticeString(localMsg);
        boolean isSave = localMsgDao.exist(localMsg.getContent(), localMsg.getTime(), localMsg.getCurrentUser(), localMsg.getChatUser());
        if (!isSave) {
            noticeDao.insert(notice);
            // Unread notices of this notice type, shown in the notification text as "[N条]".
            int count = noticeDao.getUnreadedCountByType(notice.getNoticeType());
            sendBroadcast(notice);
            // 入群审核通过后发送群组刷新事件
            if (notice.getNoticeType() == NoticeEntity.NoticeType.TYPE_GROUP 
                    && notice.getNoticeId() == NoticeEntity.DetailNoticeType.GROUP_JOIN_AGREE) {
                // Listeners are told to reload groups once a join request is accepted.
                EventBus.getDefault().post(new GroupEvent(null, true));
            }
            // The notification title depends on the message type; any other type gets the
            // system-message title.
            if (localMsg.getMsgType() == MsgType.TYPE_GROUP) {
                setNotiType("群组消息", "[" + count + "条]" + noticeString, localMsg);
            } else if (localMsg.getMsgType() == MsgType.TYPE_TASK) {
                setNotiType("任务消息", "[" + count + "条]" + noticeString, localMsg);
            } else {
                setNotiType("系统消息", "[" + count + "条]" + noticeString, localMsg);
            }
        }
    }
    
    /**
     * @描述：消息备份及通知 1 备份到数据库 2 显示系统通知 3 处于当前聊天页面时发送事件给聊天页面 <br />
     * @param localMsg
     */
    private void noticeAndSave(LocalMsgEntity localMsg) {
        // The title falls back to a resource string when the sender has no chat-user row. When the
        // row exists, its name and head picture are used instead.
        String noticeString = getNoticeString(localMsg);
        String userName = getResources().getString(R.string.chat_receive_new_msg);
        ChatUserEntity chatUser = mChatUserDao.getDataById(localMsg.getChatUser());
        if (null != chatUser) {
            userName = chatUser.getRealName();
            localMsg.setHeadImg(chatUser.getHeadPic());
        }
        // Skips a message seen again with the same content, time and users, so it is not stored or
        // notified twice.
        boolean isSave = localMsgDao.exist(localMsg.getContent(), localMsg.getTime(), localMsg.getCurrentUser(), localMsg.getChatUser());
        if (!isSave) {
            localMsgDao.insert(localMsg);
            // Unread count for this conversation only, shown in the notification as "[N条]".
            int unReadCount = localMsgDao.getFromMsgCountByReadStatus(localMsg.getChatUser(), false);
            sendBroadcast(localMsg);
            // These preferences tell whether the chat page is open and with whom. For example,
            // with the page open on user 7, a message from user 9 raises a notification, while one
            // from user 7 is posted as a MessageEvent to the page instead.
            boolean isChatPage = PreferencesUtils.getBoolean(this, "xmpp_is_chat_page", false);
            int currentChatUserId = PreferencesUtils.getInt(this, "xmpp_current_chat_user", 0);
            if (!isChatPage) {
                setNotiType(userName, "[" + unReadCount + "条]" + noticeString, localMsg);
            } else {
                if (currentChatUserId != localMsg.getChatUser()) {
                    setNotiType(userName, "[" + unReadCount + "条]" + noticeString, localMsg);
                } else {
                    // Each post carries its own event object.
                    MessageEvent messageEvent = new MessageEvent();
                    messageEvent.setMessage(localMsg);
                    EventBus.getDefault().post(messageEvent);
                }
            }
        }
    }
    
    /**
     * @描述：发送未读消息数事件 <br />
     */
    private void sendBroadcast(LocalMsgEntity localMsg) {
        // Total unread messages across all conversations. No event is posted when the count is
        // zero, so listeners keep their last value.
        int unReadCount = localMsgDao.getFromMsgCountByReadStatus(false);
        if (unReadCount != 0) {
            NoticeEvent noticeEvent = new NoticeEvent();
            noticeEvent.setUnreadedMsgCount(unReadCount);
            noticeEvent.setNoticeType(NoticeEvent.NoticeType.TYPE_MSG);
            EventBus.getDefault().post(noticeEvent);
        }
    }
    
    /**
     * @描述：发送系统消息中心事件 <br />
     */
    private void sendBroadcast(NoticeEntity noticeMsg) {
        // Total unread notices. The event also carries the new notice so listeners can show it.
        int unReadCount = noticeDao.getFromMsgCountByReadStatus(false);
        if (unReadCount != 0) {
            NoticeEvent noticeEvent = new NoticeEvent();
            noticeEvent.setUnreadedMsgCount(unReadCount);
            noticeEvent.setNoticeType(NoticeEvent.NoticeType.TYPE_NOTICE);
            noticeEvent.setEntity(noticeMsg);
            EventBus.getDefault().post(noticeEvent);
        }
    }
    
    /**
     * @描述：发送消息通知 <br />
     */
    private void setNotiType(String contentTitle, String contentText, LocalMsgEntity msg) {
        // All three switches come from preferences. With new_msg_rmd off, no notification is shown
        // at all.
        boolean isSound = PreferencesUtils.getBoolean(getApplicationContext(), "sound");
        boolean isVibration = PreferencesUtils.getBoolean(getApplicationContext(), "vibration");
        boolean isReceiveNewMsg = PreferencesUtils.getBoolean(getApplicationContext(), "new_msg_rmd");
        if (isReceiveNewMsg) {
            Intent notifyIntent = new Intent(this, MainActivity.class);
            notifyIntent.putExtra("userId", msg.getChatUser());
            // Using the chat user id as the request code gives each conversation its own
            // PendingIntent, and FLAG_UPDATE_CURRENT refreshes its userId extra.
            PendingIntent contextIntent = PendingIntent.getActivity(this, msg.getChatUser(), notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            Notification myNoti = new Notification();
            myNoti.flags = Notification.FLAG_AUTO_CANCEL;
            myNoti.tickerText = contentTitle;
            // Sound and vibration are combined by bitwise OR. With both off, defaults stays 0 and
            // the notification is silent.
            if (isSound) {
                if (isVibration) {
                    myNoti.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
                } else {
                    myNoti.defaults = Notification.DEFAULT_SOUND;
                }
            } else {
                if (isVibration) {
                    myNoti.defaults = Notification.DEFAULT_VIBRATE;
                }
            }
            // -1 equals Notification.STREAM_DEFAULT.
            myNoti.audioStreamType = -1;
            // Chat types use the sender id, so each conversation replaces its own notification.
            // Group, system and task use fixed ids, and a status message keeps 0 from the default
            // branch.
            int notifyId = 0;
            switch (msg.getMsgType()) {
                case TYPE_TEXT:
                    notifyId = msg.getChatUser();
                    break;
                case TYPE_IMAGE:
                    notifyId = msg.getChatUser();
                    break;
                case TYPE_AUDIO:
                    notifyId = msg.getChatUser();
                    break;
                case TYPE_GROUP:
                    notifyId = 1;
                    break;
                case TYPE_SYSTEM:
                    notifyId = 2;
                    break;
                case TYPE_TASK:
                    notifyId = 0;
                    break;
                case TYPE_VIDEO:
                    notifyId = msg.getChatUser();
                    break;
                case TYPE_FILE:
                    notifyId = msg.getChatUser();
                    break;
                case TYPE_MAP:
                    notifyId = msg.getChatUser();
                    break;
                default:
                    break;
            }
            myNoti.icon = R.drawable.ic_notice_icon;
            myNoti.setLatestEventInfo(this, contentTitle, contentText, contextIntent);
            // Notifying with an id already in use replaces the earlier notification under that id.
            notificationManager.notify(notifyId, myNoti);
        }
    }
    
    /**
     * @描述：下载 <br />
     * @param localMsg
     */
    @SuppressLint("NewApi")
    private void download(LocalMsgEntity localMsg) {
        // Image content has the form "url#extra"; only the part before '#' is downloaded.
        String savePath = getSaveFilePath(localMsg.getMsgType());
        String url = localMsg.getContent();
        if (localMsg.getMsgType() == MsgType.TYPE_IMAGE) {
            url = localMsg.getContent().split("#")[0]; 
        }
        // 文件名.拓展名 直接从url路径中获取
        String filePath = savePath + url.substring(url.lastIndexOf("/") + 1);
        Uri dpath = Uri.fromFile(new File(filePath));
        DownloadManager.Request request;
        // DownloadManager.Request throws for URIs it will not handle. In that case the message is
        // neither downloaded nor saved.
        try {
            request = new DownloadManager.Request(Uri.parse(url));
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        request.setDestinationUri(dpath);
        // The download is hidden from the downloads UI and from notifications, and may run over
        // mobile, wifi and roaming.
        request.setVisibleInDownloadsUi(false);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        if (Build.VERSION.SDK_INT >= 11) {
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
        }
        request.setAllowedOverRoaming(true);
        mDownloadReference = mDownloadManager.enqueue(request);
        // The returned id is the key DownloadCompleteReceiver uses to find this message again.
        downloadMap.put(mDownloadReference, localMsg);
    }
    
    /**
     * @描述：获取消息提示 <br />
     */
    private String getNoticeString(LocalMsgEntity localMsg) {
        // The text is "Name: " followed by a summary when the sender is known, or the summary
        // alone otherwise.
        StringBuilder remind = new StringBuilder();
        ChatUserEntity chatUser = mChatUserDao.getDataById(localMsg.getChatUser());
        if (null != chatUser) {
            remind.append(chatUser.getRealName());
            remind.append(": ");
        }
        switch (localMsg.getMsgType()) {
            case TYPE_TEXT:
                remind.append(localMsg.getContent());
                break;
            case TYPE_IMAGE:
                remind.append(getResources().getString(R.string.chat_receive_image_msg));
                break;
            case TYPE_AUDIO:
                remind.append(getResources().getString(R.string.chat_receive_audio_msg));
                break;
            // Status messages add no summary.
            case TYPE_STATUS:
                break;
            case TYPE_GROUP:
            case TYPE_TASK:
                // '#' separators are removed; for example "a#b" becomes "ab".
                remind.append(localMsg.getContent().replaceAll("#", ""));
                break;
            case TYPE_SYSTEM:
                remind.append(getResources().getString(R.string.chat_receive_system_msg));
                break;
            case TYPE_VIDEO:
                remind.append(getResources().getString(R.string.chat_receive_video_msg));
                break;
            case TYPE_FILE:
                remind.append(getResources().getString(R.string.chat_receive_file_msg));
                break;
            case TYPE_MAP:
                remind.append(getResources().getString(R.string.chat_receive_map_msg));
                break;
            default:
                remind.append(localMsg.getContent());
                break;
        }
        return remind.toString();
    }
    
    /**
     * @描述：获取文件下载保存路径 <br />
     * @param msgType
     * @return
     */
    private String getSaveFilePath(MsgType msgType) {
        // Only audio and video, image and file types get a cache folder; any other type gets an
        // empty path.
        String savePath = "";
        if (msgType == MsgType.TYPE_AUDIO || msgType == MsgType.TYPE_VIDEO) {
            savePath = XmppConstant.PATH_CHAT_CACHE_VOICE;
        } else if (msgType == MsgType.TYPE_IMAGE) {
            savePath = XmppConstant.PATH_CHAT_CACHE_IMAGE;
        } else if (msgType == MsgType.TYPE_FILE) {
            savePath = XmppConstant.PATH_CHAT_CACHE_FILE;
        }
        FileUtils.isDirectoryAvailable(savePath);
        return savePath;
    }
    
    /**
     * @描述：获取文件下载后存放的路径 <br />
     * @return
     */
    @SuppressLint("NewApi")
    private File getDownloadFilePath(Long downloadId, LocalMsgEntity localMsg) {
        // Derives the same file name as download(), including the image rule of cutting at '#', so
        // the fallback matches the requested destination.
        File downloadFile = null;
        String savePath = getSaveFilePath(localMsg.getMsgType());
        // 文件名.拓展名 直接从url路径中获取
        String filePath = savePath + localMsg.getContent().substring(localMsg.getContent().lastIndexOf("/") + 1);
        if (localMsg.getMsgType() == MsgType.TYPE_IMAGE) {
            // 图片取#之前的部分
            String url = localMsg.getContent().split("#")[0];
            filePath = savePath + url.substring(url.lastIndexOf("/") + 1);
        }
        // The download manager's actual file is preferred, and the path built from the content is
        // the fallback; newer systems answer with a content: URI, which is no file path.
        if (Build.VERSION.SDK_INT >= 11) {
            // Returns null when the id has no downloaded file, in which case the derived path is
            // used.
            Uri uri = mDownloadManager.getUriForDownloadedFile(downloadId);
            if (uri != null && "file".equals(uri.getScheme())) {
                downloadFile = new File(uri.getPath());
            } else {
                downloadFile = new File(filePath);
            }
        } else {
            downloadFile = new File(filePath);
        }
        return downloadFile;
    }
    
    @SuppressLint("NewApi")
    private boolean isDownloadSuccessful(long downloadId) {
        // False when the query returns no row or a status other than successful. The cursor is
        // always closed once obtained.
        boolean ok = false;
        Cursor c = mDownloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
        if (c != null) {
            if (c.moveToFirst()) {
                ok = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL;
            }
            c.close();
        }
        return ok;
    }
    
    /**
     * @描述：获取用户基本信息 <br />
     * @param userId
     */
    private void getUserBaseInfo(int userId) {
        // The access token defaults to an empty string when none is stored. The task names this
        // service as its owner and goes to MainService's queue; the answer arrives in refresh.
        RequestParams params = new RequestParams();
        params.put("user_no", "" + userId);
        params.put("access_token", PreferencesUtils.getString(this, "access_token", ""));
        TaskEntity task = new TaskEntity(this);
        task.setTaskObj(params);
        task.setTaskID(RequestTaskConstant.TASK_GROUP_GET_USER_BY_XMPPID);
        MainService.addNewTask(task);
    }
    
    @Override
    public void refresh(TaskMessage msg, Object... param) {
        // Here 1000 is taken as success; any other code is only logged.
        if (msg.errorCode != 1000) {
            LogUtils.e(TAG, "[ChatService] " + msg.errorCode + " get user info fail");
        } else {
            switch (msg.what) {
                case RequestTaskConstant.TASK_GROUP_GET_USER_BY_XMPPID:
                    // The answer's obj is cast to ChatUserEntity. Nothing happens when it is null
                    // or not ok.
                    ChatUserEntity userInfo = (ChatUserEntity) msg.obj;
                    if (userInfo != null) {
                        // Inserted only when isOk. The noticeEvent field is posted only from here.
                        if (userInfo.isOk()) {
                            mChatUserDao.insert(userInfo);
                            // The single noticeEvent field is reused, marked TYPE_OTHER, so
                            // listeners can reload names now that the chat user exists.
                            noticeEvent.setNoticeType(NoticeEvent.NoticeType.TYPE_OTHER);
                            EventBus.getDefault().post(noticeEvent);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }
    
    /**
     * @描述：获取离线消息任务 <br />
     */
    private class GetMsgTask extends UserTask<String, TaskMessage, Boolean> {
        
        /**
         * Created in onPreExecute, filled on the background thread, and read in onPostExecute.
         */
        List<Message> msgs = null;
        
        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // Messages are collected first, and the server copies are deleted only after the
                // whole read succeeds. Any exception returns false, and nothing is processed.
                Iterator<org.jivesoftware.smack.packet.Message> it = offlineManager.getMessages();
                LogUtils.i(TAG, "[ChatService] 离线消息数量:" + offlineManager.getMessageCount());
                while (it.hasNext()) {
                    org.jivesoftware.smack.packet.Message message = it.next();
                    if (null != message && null != message.getBody() && !message.getBody().equals("null")) {
                        msgs.add(message);
                    }
                }
                offlineManager.deleteMessages();
            } catch (Exception e) {
                LogUtils.e(TAG, "[ChatService] get offline message fail");
                e.printStackTrace();
                return false;
            }
            return true;
        }
        
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                for (int i = 0; i < msgs.size(); i++) {
                    // isOffLine true makes each message keep the sender's timestamp.
                    processMsg(msgs.get(i), true);
                }
            }
        }
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            msgs = new ArrayList<Message>();
        }
        
    }
    
    /**
     * @描述：下载完成广播 <br />
     */
    private class DownloadCompleteReceiver extends BroadcastReceiver {
        
        @SuppressLint("NewApi")
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ids missing from downloadMap, or the -1 default, are ignored.
            if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (downloadMap.containsKey(referenceId)) {
                    // A failed download is saved with its remote address as content and removed
                    // from the map.
                    if (!isDownloadSuccessful(referenceId)) {
                        // A failed download keeps the message with its remote address.
                        noticeAndSave(downloadMap.remove(referenceId));
                        return;
                    }
                    // The entry is read before it is removed, because the path, content rewrite
                    // and save below all need it.
                    File downloadFile = getDownloadFilePath(referenceId, downloadMap.get(referenceId));
                    LogUtils.i(TAG, "[ChatService] download complete " + downloadFile.getAbsolutePath());
                    LocalMsgEntity localMsg = downloadMap.get(referenceId);
                    if (localMsg.getMsgType() == MsgType.TYPE_IMAGE) {
                        // 图片内容改为 本地文件路径，保留#之后的部分
                        downloadMap.get(referenceId).setContent(downloadFile.getAbsolutePath() + "#" + localMsg.getContent().split("#")[1]);
                    } else {
                        // 换掉 localMsg content 路径
                        downloadMap.get(referenceId).setContent(downloadFile.getAbsolutePath());
                    }
                    // The message is saved first, then its entry is removed, ending the wait for
                    // this download.
                    noticeAndSave(downloadMap.get(referenceId));
                    downloadMap.remove(referenceId);
                }
                
            }
            
        }
        
    }
    
}
