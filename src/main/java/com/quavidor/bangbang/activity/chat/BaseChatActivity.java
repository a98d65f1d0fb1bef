/*
 * Supplies the shared machinery for chat screens: it keeps an in-memory list of LocalMsgEntity
 * messages, sends outgoing messages over an XMPP Chat, stores them through the message DAO and
 * switches the emote, plus-menu and keyboard panels. An outgoing message is built by
 * getLocalMsgEntity, converted by transLocalMsgToSendMsg and sent by sendMsg(Chat, ...), then
 * added to the list and saved by saveMsgToDB. Incoming messages arrive as MessageEvent objects
 * from EventBus. Each change to the list ends with the abstract refreshMessage so the subclass
 * redraws it. Subclasses must set mChatUser, mChatTo, mChat and the view fields, because the base
 * methods read them and never assign them, except mChat after a failed send.
 */
package com.quavidor.bangbang.activity.chat;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quavidor.bangbang.MainApplication;
import com.quavidor.bangbang.R;
import com.quavidor.bangbang.db.dao.ChatUserDaoI;
import com.quavidor.bangbang.db.dao.LocalMsgDaoI;
import com.quavidor.bangbang.entity.ChatUserEntity;
import com.quavidor.bangbang.entity.UserInfoEntity;
import com.quavidor.bangbang.event.MessageEvent;
import com.quavidor.bangbang.service.ReconnectService;
import com.quavidor.bangbang.view.RefreshListView;
import com.quavidor.bangbang.view.other.ChatMenuView;
import com.quavidor.bangbang.view.other.EmoteEditText;
import com.quavidor.bangbang.view.other.EmoteInputView;
import com.quavidor.bangbang.xmpp.XmppConnectionManager;
import com.quavidor.bangbang.xmpp.entity.ChatType;
import com.quavidor.bangbang.xmpp.entity.LocalMsgEntity;
import com.quavidor.bangbang.xmpp.entity.MsgStatus;
import com.quavidor.bangbang.xmpp.entity.MsgType;
import com.quavidor.bangbang.xmpp.entity.SendMsgEntity;
import com.quavidor.bangbang.xmpp.util.XmppStringMsgUtils;
import com.quavidor.lib.activity.BaseActivity;
import com.quavidor.lib.bean.BaseEntity;
import com.quavidor.lib.util.PreferencesUtils;
import com.quavidor.lib.util.ScreenObserver;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;

/**
 * 聊天类
 */

public abstract class BaseChatActivity extends BaseActivity {

    /**
     * None of these views are assigned here, yet the show/hide helpers below dereference them, so
     * a subclass must bind them before calling any of those helpers.
     */
    protected ImageView mIbTexEmote;
    protected ImageView mIbTextKeyBoard;
    protected ImageView mIvTextPlusMenu;
    protected Button mBtnTextSend;
    protected LinearLayout mLayoutTextBtPlus;
    protected ChatMenuView mChatMenuView;
    protected EmoteEditText mEetTextEditor;
    protected EmoteInputView mInputView;
    protected RefreshListView mChatList;

    protected View mChatView;
    // xmpp
    protected Chat mChat; // 聊天对象
    /**
     * XMPP address of the peer, used to create a fresh mChat when a send throws.
     */
    protected String mChatTo; // 会话 xmppid
    protected ChatUserEntity mChatUser;// 聊天对象
    protected UserInfoEntity mCurrentUser;// 当前用户
    /**
     * Ordered oldest first: addMoreMsg prepends older history at index 0 and new messages are
     * appended at the end.
     */
    private List<LocalMsgEntity> mMessageList;

    //dao
    protected LocalMsgDaoI<LocalMsgEntity> mLocalMsgDao;
    protected ChatUserDaoI mChatUserDao;

    /**
     * Number of history entries prepended by the most recent addMoreMsg call, kept so a subclass
     * can work out how far the list shifted.
     */
    protected int addMoreMsgLen = 0;

    /**
     * 监听锁屏解锁事件
     */
    protected ScreenObserver mScreenObserver;

    /**
     * Forwards screen on/off callbacks to the abstract hooks so each subclass decides what to do
     * on lock and unlock.
     */
    private ScreenObserver.ScreenStateListener screenListener = new ScreenObserver.ScreenStateListener() {
        @Override
        public void onScreenOn() {
            doSomethingOnScreenOn();
        }

        @Override
        public void onScreenOff() {
            doSomethingOnScreenOff();
        }
    };

    protected String mTakePicturePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        // Registers by method-name prefix; greenrobot EventBus then routes MessageEvent to
        // onReceiveMessageMainThread, and the MainThread suffix makes delivery happen on the UI
        // thread.
        EventBus.getDefault().register(this, "onReceiveMessage", MessageEvent.class);
        mMessageList = new ArrayList<>();
        mChatUserDao = MainApplication.getInstance().getChatUserDao();
        mCurrentUser = MainApplication.getInstance().getCurrentUserInfo();
        mLocalMsgDao = MainApplication.getInstance().getLocalMsgDao();
        // Screen-state updates start here and are stopped in onDestroy, so the listener never
        // outlives the activity.
        mScreenObserver = new ScreenObserver(this);
        mScreenObserver.requestScreenStateUpdate(screenListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records which chat user is open so other components can tell whether an incoming message
        // belongs to the visible conversation; mChatUser must already be set by the subclass, or
        // this throws.
        PreferencesUtils.putInt(this, "xmpp_current_chat_user", mChatUser.getId());
        PreferencesUtils.putBoolean(this, "xmpp_is_chat_page", true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared on pause so the flag is true only while the chat screen is in the foreground.
        PreferencesUtils.putBoolean(this, "xmpp_is_chat_page", false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mScreenObserver.stopScreenStateUpdate();
        // Mirrors the registration in onCreate; without it the bus would keep a reference to the
        // destroyed activity.
        EventBus.getDefault().unregister(this, MessageEvent.class);
    }

    /**
     * Returns the live list rather than a copy, so a caller's changes affect what refreshMessage
     * shows.
     */
    protected List<LocalMsgEntity> getMsgList() {
        return mMessageList;
    }

    /**
     * Only LocalMsgEntity payloads are handled; any other BaseEntity in the event is ignored.
     */
    public void onReceiveMessageMainThread(MessageEvent event) {
        BaseEntity entity = event.getMessage();
        if (entity instanceof LocalMsgEntity) {
            LocalMsgEntity msg = (LocalMsgEntity) event.getMessage();
            // Incoming messages are shown with the peer's avatar, since they come from the chat
            // partner.
            msg.setHeadImg(mChatUser.getHeadPic());
            if (msg.isGroupMsg()) {
                // Remembers the group of the latest group message in preferences, under a separate
                // key from the current chat user.
                PreferencesUtils.putInt(this, "xmpp_current_chat_group", msg.getGroupId());
            }
            mMessageList.add(msg);
            receiveNewMessage(msg);
            refreshMessage(mMessageList);
        }
    }

    protected void removeMessage(int position) {
        mMessageList.remove(position);
        refreshMessage(mMessageList);
    }

    protected void clearMessage() {
        mMessageList.clear();
        refreshMessage(mMessageList);
    }

    /**
     * Scans from the newest message backwards and returns the first content match, storing its
     * distance from the end as position; for example, with 5 messages and a match at index 3,
     * position becomes 5 - 3 - 1 = 1. Returns null when nothing matches.
     */
    protected LocalMsgEntity getMsgInMsgListByContent(String content) {
        LocalMsgEntity entity;
        for (int i = mMessageList.size() - 1; i >= 0; i--) {
            entity = mMessageList.get(i);
            if (entity.getContent().equals(content)) {
                entity.setPosition(mMessageList.size() - i - 1);
                return entity;
            }
        }
        return null;
    }

    /**
     * Same backward scan and position rule as getMsgInMsgListByContent, but the match also needs
     * the given send status; the failed-text path of sendMsg uses it to detect an identical failed
     * message already in the list.
     */
    protected LocalMsgEntity getMsgInMsgListByContentAndStatus(String content, MsgStatus status) {
        LocalMsgEntity entity;
        for (int i = mMessageList.size() - 1; i >= 0; i--) {
            entity = mMessageList.get(i);
            if (entity.getContent().equals(content) && entity.getSendMsgStatus() == status) {
                entity.setPosition(mMessageList.size() - i - 1);
                return entity;
            }
        }
        return null;
    }

    /**
     * Adds a file message to the list before it is sent, so the chat shows it in its initial
     * SENDING state.
     */
    protected void addFileMsgToList(MsgType msgType, ChatType chatType, String fileContent, long fileTime, int groupId) {
        LocalMsgEntity localMsg = getLocalMsgEntity(msgType, chatType, fileContent, fileTime, groupId);
        mMessageList.add(localMsg);
        refreshMessage(mMessageList);
    }


    protected LocalMsgEntity getLocalMsgEntity(MsgType msgType, ChatType chatType,
                                               String content, long fileTime, int groupId) {
        return getLocalMsgEntity(mChatUser.getId(), msgType, chatType, content, fileTime, groupId);
    }

    /**
     * Builds an outgoing entry: id -1, source TYPE_SEND, file size 0, the current user's avatar
     * and the current time as timestamp. Text types start as SENDED and every other type as
     * SENDING, so only file-type messages change status after the network call.
     */
    protected LocalMsgEntity getLocalMsgEntity(int chatUser, MsgType msgType, ChatType chatType,
                                               String content, long fileTime, int groupId) {
        LocalMsgEntity msg = new LocalMsgEntity();
        msg.setChatType(chatType);
        msg.setContent(content);
        msg.setFileTime(fileTime);
        msg.setMsgType(msgType);
        msg.setReceiveMsgReaded(true);
        msg.setGroupId(groupId);
        msg.setTime(System.currentTimeMillis());
        msg.setId(-1);
        msg.setSourceType(LocalMsgEntity.SourceType.TYPE_SEND);
        msg.setFileSize(0);
        msg.setHeadImg(mCurrentUser.getHeadPic());
        if (MsgType.isTextMsg(msgType)) {
            msg.setSendMsgStatus(MsgStatus.STATUS_SENDED);
        } else {
            msg.setSendMsgStatus(MsgStatus.STATUS_SENDING);
        }
        msg.setChatUser(chatUser);
        msg.setCurrentUser(mCurrentUser.getXmppId());
        return msg;
    }

    protected boolean sendMsg(SendMsgEntity msg) {
        return sendMsg(mChat, msg);
    }

    /**
     * Wraps the XML form of msg in a Smack Message with a delivery-receipt request and sends it.
     * Returns true only when chat is non-null and sendMessage does not throw.
     */
    protected boolean sendMsg(Chat chat, SendMsgEntity msg) {
        boolean result = false;
        Message message = new Message();
        message.setBody(XmppStringMsgUtils.getXmlFromMsg(msg));
        if (chat != null) {
            try {
                DeliveryReceiptManager.addDeliveryReceiptRequest(message);
                chat.sendMessage(message);
            } catch (Exception e) {
                e.printStackTrace();
                showLogError("send message fail " + e.getMessage());
                // After an exception, mChat is replaced with a fresh chat to mChatTo so the next
                // one-to-one send uses a new chat object; this happens even when the failed chat
                // was a group chat.
                mChat = XmppConnectionManager.getInstance().getConnection().
                        getChatManager().createChat(mChatTo, null);
                return result;
            }
            showLogDebug("ChatActivity " + message.getBody());
            result = true;
        } else {
            showLogError("send message fail Chat is null");
        }
        return result;
    }

    /**
     * Sends one message and records it. For a group, a chat is created to the group id joined with
     * the fixed broadcast domain, and nothing is sent when groupId is 0 or less. A failure marks
     * the entry FAIL and starts ReconnectService with the reconnect action.
     */
    protected boolean sendMsg(MsgType msgType, ChatType chatType, String content, long fileTime,
                              int groupId, String origPath) {
        LocalMsgEntity localMsg = getLocalMsgEntity(msgType, chatType, content, fileTime, groupId);
        SendMsgEntity sendMsg = transLocalMsgToSendMsg(localMsg);
        boolean result = false;
        if (chatType == ChatType.TYPE_GROUP) {
            if (groupId > 0) {
                String chatTo = groupId + "@broadcase.imhost.example";
                Chat chat = XmppConnectionManager.getInstance().getConnection().getChatManager().
                        createChat(chatTo, null);
                result = sendMsg(chat, sendMsg);
            }
        } else {
            result = sendMsg(sendMsg);
        }
        if (!result) {
            localMsg.setSendMsgStatus(MsgStatus.STATUS_FAIL);
            ReconnectService.startService("action_reconnect", this);
        }
        // A failed text is added and saved only if no identical text already has FAIL status, so
        // resending the same failed text does not stack duplicates. A successful text is always
        // added and saved.
        if (MsgType.isTextMsg(msgType)) {
            if (!result) {
                LocalMsgEntity le = getMsgInMsgListByContentAndStatus(localMsg.getContent(),
                        MsgStatus.STATUS_FAIL);
                if (le == null) {
                    mMessageList.add(localMsg);
                    saveMsgToDB(localMsg, result, false);
                }
            } else {
                mMessageList.add(localMsg);
                saveMsgToDB(localMsg, result, false);
            }
        } else {
            // For file messages the content is switched to the local original path, and the
            // matching entry already in the list is given its final status. The entry itself is
            // not added here.
            if (origPath != null) {
                localMsg.setContent(origPath);
                if (result) {
                    updateFileMsgStatus(localMsg, MsgStatus.STATUS_SENDED);
                } else {
                    updateFileMsgStatus(localMsg, MsgStatus.STATUS_FAIL);
                }
            }
            // With flag false, saveMsgToDB looks up the list entry by its now path-based content
            // and saves that entry if one is found.
            saveMsgToDB(localMsg, result, false);
        }
        refreshMessage(mMessageList);
        return result;
    }

    protected boolean sendMsg(MsgType msgType, ChatType chatType, String content, long fileTime,
                              int groupId) {
        return sendMsg(msgType, chatType, content, fileTime, groupId, null);
    }

    /**
     * Sends to an explicit chat and recipient id instead of the open conversation. A text joins
     * the visible list only when sendToId is the open chat user; file entries get their list
     * status updated when origPath is given. flag is passed on to saveMsgToDB.
     */
    protected boolean sendMsgToUser(Chat chat, int sendToId, MsgType msgType, ChatType chatType,
                                    String content, long fileTime, int groupId, String origPath,
                                    boolean flag) {
        LocalMsgEntity localMsg = getLocalMsgEntity(sendToId, msgType, chatType, content, fileTime,
                groupId);
        SendMsgEntity sendMsg = transLocalMsgToSendMsg(localMsg);
        boolean result = sendMsg(chat, sendMsg);
        if (!result) {
            localMsg.setSendMsgStatus(MsgStatus.STATUS_FAIL);
            ReconnectService.startService("action_reconnect", this);
        }
        if (MsgType.isTextMsg(msgType) && sendToId == mChatUser.getId()) {
            mMessageList.add(localMsg);
        } else {
            if (origPath != null) { // 文件消息
                localMsg.setContent(origPath);
                if (result) {
                    updateFileMsgStatus(localMsg, MsgStatus.STATUS_SENDED);
                } else {
                    updateFileMsgStatus(localMsg, MsgStatus.STATUS_FAIL);
                }
            }
        }
        saveMsgToDB(localMsg, result, flag);
        refreshMessage(mMessageList);
        return result;
    }

    /**
     * 保存信息到数据库
     */
    protected boolean saveMsgToDB(LocalMsgEntity msg, boolean isSendSuccess, boolean flag) {
        // Text messages are inserted as they are. For other types with flag true, the status is
        // set from isSendSuccess and msg is inserted. With flag false, the list entry with the
        // same content is inserted if present, keeping its status; otherwise the status is set
        // from isSendSuccess and msg is inserted.
        if (MsgType.isTextMsg(msg.getMsgType())) {
            mLocalMsgDao.insert(msg);
        } else {
            if (flag) {
                if (!isSendSuccess) {
                    msg.setSendMsgStatus(MsgStatus.STATUS_FAIL);
                } else {
                    msg.setSendMsgStatus(MsgStatus.STATUS_SENDED);
                }
                mLocalMsgDao.insert(msg);
            } else {
                LocalMsgEntity localMsg = getMsgInMsgListByContent(msg.getContent());
                if (localMsg != null) {
                    mLocalMsgDao.insert(localMsg);
                } else {
                    if (!isSendSuccess) {
                        msg.setSendMsgStatus(MsgStatus.STATUS_FAIL);
                    } else {
                        msg.setSendMsgStatus(MsgStatus.STATUS_SENDED);
                    }
                    mLocalMsgDao.insert(msg);
                }
            }
        }
        // Always returns true; DAO results are not checked.
        return true;
    }

    /**
     * Finds the newest list entry equal to localMsg, by LocalMsgEntity.equals, and sets its
     * status; stops at the first match and does nothing if none matches.
     */
    private void updateFileMsgStatus(LocalMsgEntity localMsg, MsgStatus status) {
        for (int i = mMessageList.size() - 1; i >= 0; i--) {
            LocalMsgEntity entity = mMessageList.get(i);
            if (localMsg.equals(entity)) {
                entity.setSendMsgStatus(status);
                break;
            }
        }
    }

    /**
     * Sender fields come from the entry and mCurrentUser, but recipient name and avatar always
     * come from mChatUser, even when the entry's chat user differs, as in sendMsgToUser.
     */
    protected SendMsgEntity transLocalMsgToSendMsg(LocalMsgEntity msg) {
        SendMsgEntity sendMsg = new SendMsgEntity();
        sendMsg.setChatType(msg.getChatType());
        sendMsg.setContent(msg.getContent());
        sendMsg.setFileLength(msg.getFileSize());
        sendMsg.setFileTime(msg.getFileTime());
        sendMsg.setGroupId(msg.getGroupId());
        sendMsg.setMsgType(msg.getMsgType());
        sendMsg.setFromUserNo(msg.getCurrentUser());
        sendMsg.setToUserNo(msg.getChatUser());
        sendMsg.setFromUserName(mCurrentUser.getRealName());
        sendMsg.setFromUserAvatar(mCurrentUser.getHeadPic());
        sendMsg.setToUserAvatar(mChatUser.getHeadPic());
        sendMsg.setToUserName(mChatUser.getRealName());
        return sendMsg;
    }

    /**
     * Loads page 1 of history older than the earliest message in the list, or older than now when
     * the list is empty. Returns the number added, or 0 when the DAO returns null or nothing.
     */
    protected int addMoreMsg() {
        long time = System.currentTimeMillis();
        if (mMessageList.size() > 0) {
            time = mMessageList.get(0).getTime();
        }
        List<LocalMsgEntity> msgList = mLocalMsgDao.getMsgByPageAndTime(mChatUser.getId(), 1, time);
        if (msgList == null || msgList.size() <= 0) {
            return 0;
        }
        for (int j = 0; j < msgList.size(); j++) {
            LocalMsgEntity entity = msgList.get(j);
            // Only received entries get the peer's avatar; sent ones keep the avatar stored with
            // them.
            if (entity.getSourceType() == LocalMsgEntity.SourceType.TYPE_RECEIVER) {
                entity.setHeadImg(mChatUser.getHeadPic());
            }
            // Each entry is inserted at the front, so the DAO order is reversed: returned [a, b,
            // c] becomes [c, b, a, ...existing].
            mMessageList.add(0, entity);
        }
        addMoreMsgLen = msgList.size();
        refreshMessage(mMessageList);
        return msgList.size();
    }

    /**
     * Emote and plus panels exclude each other: the menu is closed and the keyboard hidden before
     * the emote panel slides in, and the toggle icon switches to keyboard.
     */
    protected void showEmoteView() {
        if (mChatMenuView.isShown()) {
            mChatMenuView.setVisibility(View.GONE);
        }
        hideKeyBoard();
        mInputView.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(this,
                R.anim.push_down_in);
        mInputView.setAnimation(animation);
        mIbTextKeyBoard.setVisibility(View.VISIBLE);
        mIbTexEmote.setVisibility(View.GONE);
    }

    /**
     * The exit animation is started before the view is set to GONE, so it plays as the panel
     * leaves.
     */
    protected void hideEmoteView() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.push_down_out);
        animation.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.anticipate_interpolator));
        mInputView.startAnimation(animation);
        mInputView.setVisibility(View.GONE);
        mIbTextKeyBoard.setVisibility(View.GONE);
        mIbTexEmote.setVisibility(View.VISIBLE);
    }

    protected void showPlusBar() {
        if (mInputView.isShown()) {
            mInputView.setVisibility(View.GONE);
        }
        hideKeyBoard();
        mChatMenuView.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(this,
                R.anim.push_down_in);
        mChatMenuView.setAnimation(animation);
        mIvTextPlusMenu.setImageResource(R.drawable.ic_chat_sub_normal);
    }

    protected void hidePlusBar() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.push_down_out);
        animation.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.anticipate_interpolator));
        mChatMenuView.startAnimation(animation);
        mChatMenuView.setVisibility(View.GONE);
        mIvTextPlusMenu.setImageResource(R.drawable.ic_chat_plus_normal);
    }

    protected boolean isShowEmoteBar() {
        return mInputView.isShown();
    }

    protected boolean isShowPlusBar() {
        return mChatMenuView.isShown();
    }

    /**
     * Hides the keyboard plus whichever panel is visible; used to collapse all input UI at once.
     */
    protected void hideAll() {
        hideKeyBoard();
        if (isShowEmoteBar()) {
            hideEmoteView();
        }
        if (isShowPlusBar()) {
            hidePlusBar();
        }
    }

    /**
     * Closes both panels, focuses the editor and requests the soft keyboard, then switches the
     * toggle back to the emote icon.
     */
    protected void showKeyBoard() {
        if (mInputView.isShown()) {
            hideEmoteView();
        }
        if (mChatMenuView.isShown()) {
            hidePlusBar();
        }
        mEetTextEditor.requestFocus();
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                .showSoftInput(mEetTextEditor, 0);
        mIbTextKeyBoard.setVisibility(View.GONE);
        mIbTexEmote.setVisibility(View.VISIBLE);
    }

    protected void hideKeyBoard() {
        View focus = getCurrentFocus();
        // With nothing focused there is no window token to pass, so the method returns without
        // acting.
        if (focus == null) {
            return;
        }
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Reports true only while the window's soft input mode is SOFT_INPUT_STATE_UNSPECIFIED; it
     * reads the mode flag, not whether the keyboard is actually shown.
     */
    protected boolean isSoftInputShow() {
        return getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED;
    }

    /**
     * The send button and the plus-button layout are swapped so that only one is visible; the plus
     * menu is closed first in both directions.
     */
    protected void showSendButton() {
        if (mChatMenuView.isShown()) {
            hidePlusBar();
        }
        mLayoutTextBtPlus.setVisibility(View.GONE);
        mBtnTextSend.setVisibility(View.VISIBLE);
    }

    protected void hideSendButton() {
        if (mChatMenuView.isShown()) {
            hidePlusBar();
        }
        mLayoutTextBtPlus.setVisibility(View.VISIBLE);
        mBtnTextSend.setVisibility(View.GONE);
    }

    public abstract void initMsgStatus();

    /**
     * Called after every change to the message list; the subclass redraws the list from the given
     * list.
     */
    protected abstract void refreshMessage(List<LocalMsgEntity> mMessageList);

    /**
     * Called for each incoming message after it is added to the list and before refreshMessage.
     */
    protected abstract void receiveNewMessage(LocalMsgEntity message);

    public abstract void initEvents();

    public abstract void doSomethingOnScreenOff();

    public abstract void doSomethingOnScreenOn();
}
