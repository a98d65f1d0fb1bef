/*
 * Drives a one-to-one XMPP chat screen: it loads stored history and any saved draft, sends text,
 * uploads and sends images, and resends, forwards, deletes or copies messages. onCreate resolves
 * the chat partner from the intent, opens a Smack chat to the partner's id at XMPP_SEIVICE_NAME,
 * then runs initView, initData, initEvents and initMsgStatus in that order. Image sends go through
 * uploadFile, which queues a TASK_CHAT_UPLOAD task. The task result comes back in refresh, which
 * sends the uploaded URLs or marks the message failed. The transmitMsg and copyMsg fields carry a
 * forward across the contact picker and the upload callback, and a pos of -1 marks that forward
 * path.
 */
package com.quavidor.bangbang.activity.chat;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quavidor.bangbang.MainApplication;
import com.quavidor.bangbang.R;
import com.quavidor.bangbang.activity.appcenter.task.TaskContactActivity;
import com.quavidor.bangbang.activity.contact.ContactDetailActivity;
import com.quavidor.bangbang.adapter.ChatMsgAdapter;
import com.quavidor.bangbang.common.AppConstants;
import com.quavidor.bangbang.db.dao.UserInfoDaoI;
import com.quavidor.bangbang.entity.ChatUserEntity;
import com.quavidor.bangbang.entity.UserInfoEntity;
import com.quavidor.bangbang.event.NoticeEvent;
import com.quavidor.bangbang.request.RequestTaskConstant;
import com.quavidor.bangbang.service.MainService;
import com.quavidor.bangbang.util.PhotoUtils;
import com.quavidor.bangbang.view.RefreshListView;
import com.quavidor.bangbang.view.dialog.SimpleListDialog;
import com.quavidor.bangbang.view.other.ChatMenuView;
import com.quavidor.bangbang.view.other.EmoteEditText;
import com.quavidor.bangbang.view.other.EmoteInputView;
import com.quavidor.bangbang.xmpp.XmppConnectionManager;
import com.quavidor.bangbang.xmpp.entity.ChatImageEntity;
import com.quavidor.bangbang.xmpp.entity.ChatType;
import com.quavidor.bangbang.xmpp.entity.LocalMsgEntity;
import com.quavidor.bangbang.xmpp.entity.MsgStatus;
import com.quavidor.bangbang.xmpp.entity.MsgType;
import com.quavidor.bangbang.xmpp.util.XmppConstant;
import com.quavidor.lib.net.util.RequestParams;
import com.quavidor.lib.task.TaskEntity;
import com.quavidor.lib.task.TaskMessage;
import com.quavidor.lib.task.UserTask;
import com.quavidor.lib.util.FileUtils;
import com.quavidor.lib.util.ImageUtils;
import com.quavidor.lib.util.PreferencesUtils;
import com.quavidor.lib.util.StringUtils;
import com.quavidor.lib.view.BaseDialog;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.Chat;

/**
 * 聊天界面
 * 
 */
public class ChatActivity extends BaseChatActivity {
	/** 消息列表适配器 */
	private ChatMsgAdapter mAdapter;
	/** 临时msg */
	private String mMsgStr;
	/** intent传输 */
	private UserInfoEntity mUserInfo;
	/** UserInfoDao */
	private UserInfoDaoI mUserInfoDao;
	/** title */
	private TextView mTvTitle;
	/** 未读消息通知 */
	private NoticeEvent mNoticeEvent;
	/**
	 * Created in onCreate but not used by any method here.
	 */
	private Handler mHander;
	/** 转发contact返回 */
	public static final int REQUEST_CODE_CONTACT = 0x000a;
	/** 转发 */
	private LocalMsgEntity transmitMsg = null;
	/** 复制 */
	private LocalMsgEntity copyMsg = null;
	/** 是否可编辑 */
	private boolean isEdit = true;
	/** 是否管理员 */
	private boolean isAdmin = false;
	/** back */
	private View mBack;
	/** header head button */
	private View mBtHead;
	/** header image */
	private ImageView mHeaderView;
	/** 在线状态 */
	private boolean isOnline = false;

	/**
	 * Task callback for both queued task kinds. Every result except TASK_XMPP_IS_ONLINE must carry
	 * "path", "pos" and "type" as decimal strings in msg.data; these are the same keys uploadFile
	 * puts in its task map. An errorCode other than 1000 sets the matching message to failed and
	 * persists it, then returns early. With pos -1 the matching message is the forwarded copyMsg;
	 * otherwise it is looked up in the list by its file path.
	 */
	@Override
	public void refresh(TaskMessage msg, Object... param) {
		super.refresh(msg, param);
		String path = null;
		MsgType type = null;
		int pos = 0;
		if (msg.what != RequestTaskConstant.TASK_XMPP_IS_ONLINE) {
			Bundle bd = msg.data;
			path = bd.getString("path");
			String tp = bd.getString("type");
			pos = Integer.parseInt(bd.getString("pos"));
			type = MsgType.getMsgType(Integer.parseInt(tp));
			if (msg.errorCode != 1000) {
				showCustomToast(R.string.chat_msg_send_fail);
				if (pos == -1) {
					if (copyMsg != null) {
						copyMsg.setSendMsgStatus(MsgStatus.STATUS_FAIL);
						mLocalMsgDao.insert(copyMsg);
					}
				} else {
					LocalMsgEntity localMsg = getMsgInMsgListByContent(path);
					if (localMsg != null) {
						localMsg.setSendMsgStatus(MsgStatus.STATUS_FAIL);
						mLocalMsgDao.insert(localMsg);
					}
				}
				refreshAdapter();
				return;
			}
		}
		switch (msg.what) {
		// The online query only sets the isOnline flag; the returned string is read but not used.
		case RequestTaskConstant.TASK_XMPP_IS_ONLINE:
			String obj = (String) msg.obj;
			isOnline = true;
			break;
		case RequestTaskConstant.TASK_CHAT_UPLOAD:
			ChatImageEntity result = (ChatImageEntity) msg.obj;
			if (result.isOk()) {
				// 上传成功
				showLogDebug("upload file success send msg " + type);
				// The sent content is the small and the original URL joined by '#', for example
				// "a/s.jpg#a/o.jpg".
				if (type == MsgType.TYPE_IMAGE) {
					// 发送的是图片
					if (pos == -1) {
						// 转发
						if (copyMsg != null) {
							// A forward goes to copyMsg's user rather than the open chat, so a
							// separate Smack chat is created for that JID.
							String chatTo = copyMsg.getChatUser() + "@" + XmppConstant.XMPP_SEIVICE_NAME;
							Chat chat = XmppConnectionManager.getInstance().getConnection().getChatManager()
									.createChat(chatTo, null);
							boolean flag = sendMsgToUser(chat, copyMsg.getChatUser(), copyMsg.getMsgType(),
									copyMsg.getChatType(), result.getLittlePic() + "#" + result.getOriginPic(), 0, 0,
									copyMsg.getContent(), false);
							if (flag) {
								showCustomToast("已发送");
							} else {
								showCustomToast("转发失败，请稍后重试");
							}
						}
					} else {
						// 正常发送
						boolean success = sendMsg(MsgType.TYPE_IMAGE, ChatType.TYPE_P2P, result.getLittlePic() + "#"
								+ result.getOriginPic(), 0, 0, path);
						// After a resend succeeds, the earlier failed entry with the same local
						// path is removed from the database, the adapter and the message list at
						// index pos. That index is the list position the status or menu listener
						// passed into uploadFile.
						if (success) {
							LocalMsgEntity localMsg = getMsgInMsgListByContentAndStatus(path, MsgStatus.STATUS_FAIL);
							System.out.println("localmsg " + localMsg + " " + pos);
							if (localMsg != null) {
								mLocalMsgDao.deleteMsg(localMsg);
								mAdapter.clearStatus();
								mAdapter.delete(pos);
								getMsgList().remove(pos);
								mAdapter.notifyDataSetChanged();
							}
						} else {
							showCustomToast("请稍后尝试重新发送");
						}
					}
				}
			} else {
				// 发送失败。
				showCustomToast(getString(R.string.chat_msg_send_fail) + "：" + result.getMessage());
				// The server reported upload failure. This takes the same failure marking as a
				// non-1000 errorCode, but does not return.
				if (pos == -1) {
					if (copyMsg != null) {
						copyMsg.setSendMsgStatus(MsgStatus.STATUS_FAIL);
						mLocalMsgDao.insert(copyMsg);
					}
				} else {
					LocalMsgEntity localMsg = getMsgInMsgListByContent(path);
					if (localMsg != null) {
						localMsg.setSendMsgStatus(MsgStatus.STATUS_FAIL);
						mLocalMsgDao.insert(localMsg);
					}
				}
				refreshAdapter();
			}
			break;

		}
	}

	/** 接收通知 */
	public void onEventMainThread(NoticeEvent event) {
		// EventBus delivers this on the UI thread by its method name. On a contact update the
		// title is reloaded from the database by employee id, so a renamed contact shows the new
		// name while the chat is open.
		if (event != null && event.getNoticeType() == NoticeEvent.NoticeType.TYPE_CONTACT_UPDATE
				&& mUserInfo != null) {
			UserInfoEntity user = mUserInfoDao.getDataByEmployeeId(mUserInfo
					.getEmployeeId());
			if (user != null) {
				mTvTitle.setText(user.getRealName());
			}
		}
	}

	/**
	 * The intent must carry a serialized ChatUserEntity under "user", otherwise the activity
	 * finishes at once. When "userInfo" is absent, the profile is looked up by the chat user's
	 * XMPP id, so it may still be null.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mNoticeEvent = new NoticeEvent();
		EventBus.getDefault().register(this);
		mHander = new Handler();
		mUserInfoDao = MainApplication.getInstance().getUserDao();
		// 设置适配器
		mAdapter = new ChatMsgAdapter(ChatActivity.this, chatItemListener,headListener);
		mAdapter.setOnStatusListener(statusListener);
		// 获取传输对象
		mChatUser = (ChatUserEntity) getIntent().getSerializableExtra("user");
		mUserInfo = (UserInfoEntity) getIntent().getSerializableExtra("userInfo");
		isEdit = getIntent().getBooleanExtra("edit", false);
		isAdmin = getIntent().getBooleanExtra("admin", false);
		if (mUserInfo == null && mChatUser != null) {
			mUserInfo = mUserInfoDao.getDataByXmppId(mChatUser.getId());
		}
		if (mChatUser == null) {
			finish();
		} else {
			mChatTo = mChatUser.getId() + "@" + XmppConstant.XMPP_SEIVICE_NAME;
			if (null != mChatTo) {
				mChat = XmppConnectionManager.getInstance().getConnection()
						.getChatManager().createChat(mChatTo, null);
			}
			// initView must run first, because initData and initEvents use the views it finds.
			initView();
			initData();
			initEvents();
			initMsgStatus();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);

	}

	/**
	 * An unsent, trimmed draft is stored as a TYPE_TEMP message so that initData can put it back
	 * in the editor on the next open.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mMsgStr = mEetTextEditor.getText().toString().trim();
		if (!TextUtils.isEmpty(mMsgStr)) {
			LocalMsgEntity tmpMsg = getLocalMsgEntity(MsgType.TYPE_TEMP,
					ChatType.TYPE_P2P, mMsgStr, 0, 0);
			mLocalMsgDao.insertTempMsg(tmpMsg);
		}
	}

	@Override
	public void initView() {
		mBack = findViewById(R.id.schedule_head_bt_back);
		mTvTitle = (TextView) findViewById(R.id.header_middle_stv_text);
		mHeaderView = (ImageView) findViewById(R.id.message_iv_userphoto);
		mBtHead = (View) findViewById(R.id.schedule_head_bt_search);
		mChatList = (RefreshListView) findViewById(R.id.common_listview);
		mInputView = (EmoteInputView) findViewById(R.id.chat_bottom_emoteview);
		mChatMenuView = (ChatMenuView) findViewById(R.id.chat_bottom_chatmenu);
		// 文本聊天布局
		mLayoutTextBtPlus = (LinearLayout) findViewById(R.id.chat_bottom_message_btn_openplus);
		mIvTextPlusMenu = (ImageView) findViewById(R.id.chat_bottom_message_iv_openplus_icon);
		mIbTextKeyBoard = (ImageView) findViewById(R.id.chat_bottom_message_btn_openkeybord);
		mIbTexEmote = (ImageView) findViewById(R.id.chat_bottom_message_btn_openemotes);
		mEetTextEditor = (EmoteEditText) findViewById(R.id.chat_bottom_message_ed_msgeditor);
		mBtnTextSend = (Button) findViewById(R.id.chat_bottom_message_btn_sendtext);
	}

	@Override
	public void initData() {
		// set temp msg
		LocalMsgEntity tmpMsg = mLocalMsgDao.getTempMsg(mChatUser.getId());
		if (null != tmpMsg) {
			mEetTextEditor.setText(tmpMsg.getContent());
			// delete exist temp msg
			mLocalMsgDao.deleteExistTempMsg(mChatUser.getId());
			// show send button
			showSendButton();
		}

		mBack.setOnClickListener(this);
		mBtHead.setOnClickListener(this);
		mTvTitle.setText(mChatUser.getRealName());
		// TRANSCRIPT_MODE_ALWAYS_SCROLL keeps the list scrolled to the newest message when data
		// changes.
		mChatList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);// 设置模式
		mChatList.setOnBottomStyle(false);
		mChatList.setDropDownStyle(true);
		mChatList.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			@SuppressLint("NewApi")
			public void onRefresh() {
				// On API 11 and later the task runs on the thread pool, because execute() there
				// runs tasks one at a time on a shared serial executor.
				if (Build.VERSION.SDK_INT >= 11) {
					new MyTask().executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, new Boolean[0]);
				} else {
					new MyTask().execute(new Boolean[0]);
				}

			}
		});
		mChatList.setAdapter(mAdapter);
		// Listener order matters for the input bar: touching the editor shows the keyboard, and
		// touching the list hides every bottom panel.
		mEetTextEditor.setOnTouchListener(onEditTextTouchListener);
		mInputView.setEditText(mEetTextEditor);
		mChatMenuView.setOnGridItemClickListener(onGridListener);
		mChatList.setOnTouchListener(onChatContentTouchListener);
		// 添加文本监听
		mEetTextEditor.addTextChangedListener(inputEditTextWatcher);

	}

	/** event */
	@Override
	public void initEvents() {
		mBtnTextSend.setOnClickListener(this);
		mLayoutTextBtPlus.setOnClickListener(this);
		mIbTextKeyBoard.setOnClickListener(this);
		mIbTexEmote.setOnClickListener(this);
	}

	@Override
	public void initMsgStatus() {
		getMsgList().clear();
		// 获取历史消息
		List<LocalMsgEntity> historyList = mLocalMsgDao.getMsgByPage(
				mChatUser.getId(), 1);
		if (null != historyList && historyList.size() > 0) {
			for (int j = 0; j < historyList.size(); j++) {
				LocalMsgEntity entity = historyList.get(j);
				if (entity.getSourceType() == LocalMsgEntity.SourceType.TYPE_RECEIVER) {
					entity.setHeadImg(mChatUser.getHeadPic());
				}
				// Each entry is put at index 0, so the list holds page 1 in the reverse of the
				// DAO's order. Received entries take the partner's head picture.
				getMsgList().add(0, entity);
			}
		}
		refreshMessage(getMsgList());

		int myUnReadCount = mLocalMsgDao.getFromMsgCountByReadStatus(
				mChatUser.getId(), false);
		if (myUnReadCount != 0) {
			// 把未接收的消息状态修改为已接受
			mLocalMsgDao.updateFromMsgByStatus(mChatUser.getId(), true);
		}
		int unReadCount = mLocalMsgDao.getFromMsgCountByReadStatus(false);
		if (unReadCount == 0) {
			mNoticeEvent.setUnreadedMsgCount(unReadCount);
			mNoticeEvent.setNoticeType(NoticeEvent.NoticeType.TYPE_MSG);
			EventBus.getDefault().post(mNoticeEvent);
		}
	}

	@Override
	protected void refreshMessage(List<LocalMsgEntity> messages) {
		mAdapter.clearStatus();
		// 刷新列表
		mAdapter.refreshData(messages);
		// 定位刷新位置
		pos = messages.size() - 1;
		if (addMoreMsgLen != 0) {
			pos = addMoreMsgLen;
			addMoreMsgLen = 0;
		} else {
			pos = messages.size() - 1;
		}
		// The adapter is set again before the selection, which puts the list back at the top
		// before setSelection moves it.
		mChatList.setAdapter(mAdapter);
		mChatList.setSelection(pos - 1);
	}

	@Override
	protected void receiveNewMessage(LocalMsgEntity message) {
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {

		case R.id.chat_bottom_message_btn_openemotes:

			showEmoteView();
			break;
		case R.id.chat_bottom_message_btn_openkeybord:

			showKeyBoard();
			break;
		case R.id.chat_bottom_message_btn_openplus:

			if (isShowPlusBar()) {
				hidePlusBar();
			} else {
				showPlusBar();
			}
			break;
		case R.id.chat_bottom_message_btn_sendtext:
			// A blank or whitespace-only message is rejected with a toast. Otherwise the editor is
			// cleared even when sendMsg fails, so the text is not kept for a retry.
			mMsgStr = mEetTextEditor.getText().toString().trim();
			if (StringUtils.isEmpty(mMsgStr)) {
				showCustomToast(R.string.chat_send_null_msg);
				break;
			} else {
				boolean result = sendMsg(MsgType.TYPE_TEXT, ChatType.TYPE_P2P,
						mMsgStr, 0, 0);
				mEetTextEditor.setText("");
				if (!result) {
					showCustomToast("请稍后尝试重新发送");
				}
			}
			break;

		case R.id.schedule_head_bt_back:
			finish();
			break;

		case R.id.schedule_head_bt_search:
			// Opens the partner's profile with edit set to true, passing the admin flag from the
			// intent.
			intent = new Intent(ChatActivity.this, ContactDetailActivity.class);
			intent.putExtra("user", mUserInfo);
			intent.putExtra("admin",isAdmin);
			intent.putExtra("edit", true);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	/**
	 * 刷新适配器
	 */
	public void refreshAdapter() {
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0:
			// 图库
			if (data != null && resultCode == RESULT_OK
					&& data.getData() != null) {
				if (!FileUtils.isSDCardAvailable()) {
					showCustomToast(getString(R.string.sdcard_not_avail));
					return;
				}
				Uri uri = data.getData();
				Cursor cursor;
				String[] proj = { MediaStore.Images.Media.DATA };
				// The gallery content URI is turned into a file path through the MediaStore DATA
				// column. Nothing is sent when the cursor is null or empty.
				cursor = managedQuery(uri, proj, null, null, null);
				String picPath = null;
				if (cursor != null) {
					int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					if (cursor.getCount() > 0 && cursor.moveToFirst()) {
						String path = cursor.getString(column_index);
						// The picture is compressed here into the camera folder, and
						// uploadAndShowPic compresses that result again into the chat cache.
						picPath = compressPic(path, AppConstants.IMAGE_CAMERA_PATH);
						uploadAndShowPic(picPath);						
					}
					break;
				}
			}
			break;
		case 1:
			// 拍照
			if (resultCode == RESULT_OK) {
				String picPath = null;
				// mTakePicturePath was set by grid item 1 when the camera was started; the camera
				// writes to that path and returns no data.
				String path = mTakePicturePath;
				picPath = compressPic(path, AppConstants.IMAGE_CAMERA_PATH);
				uploadAndShowPic(picPath);
			}
			break;
		case 2:
			if (data != null && resultCode == RESULT_OK) {
				String path = data.getStringExtra("path");
				showLogDebug("INTENT_REQUEST_CODE_CORP " + path);
				uploadAndShowPic(path != null ? path : null);
			}
			break;
		case REQUEST_CODE_CONTACT:
			// 选择好友
			if (data != null) {
				UserInfoEntity mUserEntity = (UserInfoEntity) data
						.getSerializableExtra("user");
				if (mUserEntity != null) {
					// A picked contact without a positive XMPP id cannot receive the forward;
					// transmitMsg is kept in that case.
					if (mUserEntity.getXmppId() <= 0) {
						showCustomToast("转发失败");
						break;
					}
					String chatTo = mUserEntity.getXmppId()
							+ "@" + XmppConstant.XMPP_SEIVICE_NAME;
					Chat chat = XmppConnectionManager.getInstance()
							.getConnection().getChatManager()
							.createChat(chatTo, null);
					if (transmitMsg != null) {
						// Text is sent again unchanged. For images, transmitPic decides between
						// reusing the URLs and uploading again, based on who sent the original.
						if (MsgType.isTextMsg(transmitMsg.getMsgType())) {
							// 转发文本
							boolean flag = sendMsgToUser(chat,
									mUserEntity.getXmppId(),
									transmitMsg.getMsgType(),
									transmitMsg.getChatType(),
									transmitMsg.getContent(),
									transmitMsg.getFileTime(),
									transmitMsg.getGroupId(), null, false);
							if (flag) {
								showCustomToast("已发送");
							} else {
								showCustomToast("转发失败，请稍后重试");
							}
						} else {
							transmitPic(chat, mUserEntity);
						}
						// The forward is consumed, so a later contact result without a new menu
						// choice sends nothing.
						transmitMsg = null;
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Forwards the image in transmitMsg. A received image already has server URLs, so it is resent
	 * directly with URLs rebuilt by getPicSendUrl. An image this user sent holds a local path, so
	 * it is compressed and uploaded with pos -1. copyMsg then records the message for the target,
	 * and refresh sends it or marks it failed once the upload result arrives.
	 */
	private void transmitPic(Chat chat, UserInfoEntity mUserEntity) {
		copyMsg = null;
		String file = transmitMsg.getContent();
		if (transmitMsg.getSourceType() == LocalMsgEntity.SourceType.TYPE_RECEIVER) {
			// 转发的是发过来的文件=》直接组装url
			String content = getPicSendUrl(file);
			if (TextUtils.isEmpty(content)) {
				showCustomToast("转发失败，请稍后重试");
			} else {
				// 向当前聊天对象转发图片,加入消息列表
				if (mUserEntity.getXmppId() == mChatUser.getId()) {
					addFileMsgToList(MsgType.TYPE_IMAGE, ChatType.TYPE_P2P,
							file.split("#")[0], 0, 0);
				}
				boolean flag = sendMsgToUser(chat, mUserEntity.getXmppId(),
						MsgType.TYPE_IMAGE, ChatType.TYPE_P2P, content, 0, 0,
						file.split("#")[0], true);
				if (flag) {
					showCustomToast("已发送");
				} else {
					showCustomToast("转发失败，请稍后重试");
				}
			}
		} else {
			// 转发的是自己发的图片
			if (mUserEntity.getXmppId() == mChatUser.getId()) {
				// An own image is not forwarded back to the same partner.
				showCustomToast("已经发送过该图片，请选择其他用户进行转发");
			} else {
				if (FileUtils.isFileExist(file)) {
					String picPath = compressPic(file, XmppConstant.PATH_CHAT_CACHE_IMAGE);
					if (picPath != null) {
						uploadFile(MsgType.TYPE_IMAGE, picPath, -1);
						copyMsg = getLocalMsgEntity(mUserEntity.getXmppId(),
								MsgType.TYPE_IMAGE, ChatType.TYPE_P2P,
								picPath, 0, 0);
					}else{
						showCustomToast("转发失败");
					}
				} else {
					showCustomToast("发送的图片不存在，请重新选择并发送");
				}
			}
		}
	}

	/**
	 * Rebuilds a "small#original" pair so that both URLs share the original's directory. For
	 * example, "h/s/a.jpg#h/o/b.jpg" becomes "h/o/a.jpg#h/o/b.jpg". Input that does not split into
	 * exactly two parts yields an empty string, which transmitPic treats as a failure.
	 */
	private String getPicSendUrl(String str) {
		String url1, url2;
		StringBuilder sb = new StringBuilder("");
		try {
			String[] content = str.split("#");
			if (content.length == 2) {
				url1 = content[0];
				url2 = content[1];
				String suff = url2.substring(0, url2.lastIndexOf("/") + 1);
				String name = url1.substring(url1.lastIndexOf("/") + 1);
				sb.append(suff);
				sb.append(name + "#");
				sb.append(url2);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	/**
	 * New images are compressed into the chat cache, shown in the list at once, and uploaded with
	 * pos 0. refresh then sends the URLs when the task completes.
	 */
	private void uploadAndShowPic(String picPath) {
		if (picPath != null) {
			String s = compressPic(picPath,
					XmppConstant.PATH_CHAT_CACHE_IMAGE);
			addFileMsgToList(MsgType.TYPE_IMAGE, ChatType.TYPE_P2P,
					s, 0, 0);
			uploadFile(MsgType.TYPE_IMAGE, s, 0);
		} else {
			showCustomToast(R.string.chat_get_image_fail);
		}
	}

	/**
	 * Saves a reduced copy named from the partner id and the current time in milliseconds; for
	 * example, id 42 at 1234 ms gives "421234.jpg". savePath is joined without a separator, so it
	 * must end with one. If saving fails, the original path is returned unchanged.
	 */
	private String compressPic(String picPath, String savePath) {
		Bitmap image = ImageUtils.getSmallBitmap(picPath);
		String newFileName = "" + mChatUser.getId() + System.currentTimeMillis()
				+ ".jpg";
		String zipPicPath = savePath + newFileName;
		boolean flag = ImageUtils.saveBitmapToFolder(image, savePath,
				newFileName);
		showLogDebug("compress pic " + flag + " path:" + zipPicPath);
		zipPicPath = flag ? zipPicPath : picPath;
		return zipPicPath;
	}

	/**
	 * Queues an upload task with the stored access token and the file under "pic". If the file is
	 * missing, the exception is printed and the task is still queued without the file. The path,
	 * pos and type map entries are the values refresh reads back by key.
	 */
	private void uploadFile(MsgType type, String path, int pos) {
		RequestParams params = new RequestParams();
		params.put("access_token", PreferencesUtils.getString(this,
				"access_token", ""));
		try {
			params.put("pic", new File(path));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		TaskEntity task = new TaskEntity(this);
		Map<String, String> map = new HashMap<String, String>();
		map.put("path", path);
		map.put("pos", pos + "");
		map.put("type", type.getType() + "");
		task.setTaskObj(params);
		task.setTaskParam(map);
		task.setTaskID(RequestTaskConstant.TASK_CHAT_UPLOAD);
		MainService.addNewTask(task);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open emote or plus panel and consumes the key; only when neither is
		// open does it finish the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isShowEmoteBar() || isShowPlusBar()) {
				hideEmoteView();
				hidePlusBar();
				return true;
			}
			finish();
		}
		return false;
	}

	/***
	 * 在屏幕开启时进行未接信息查询
	 */
	@Override
	public void doSomethingOnScreenOn() {
		// Reloads the conversation when the screen turns on, but only if this partner has unread
		// messages, since initMsgStatus rebuilds the whole list.
		if (mChatUser != null) {
			int unReadCount = mLocalMsgDao.getFromMsgCountByReadStatus(
					mChatUser.getId(), false);
			if (unReadCount != 0) {
				initMsgStatus();
			}
		}
	}

	@Override
	public void doSomethingOnScreenOff() {
	}

	/**
	 * 删除历史消息确认对话框
	 */
	@SuppressLint("ResourceAsColor")
	private void showDeleteHistoryMsgDialog() {
		// On confirm, every stored message for this partner is deleted before the on-screen list
		// is cleared.
		BaseDialog mDialogAttention = BaseDialog.getDialog(this,
				getString(R.string.notice),
				getString(R.string.msg_delete_confirm),
				getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}, getString(R.string.confirm), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						mLocalMsgDao.delete(mChatUser.getId());
						clearMessage();
						dialog.dismiss();
					}
				});
		mDialogAttention.setTitleLineVisibility(View.GONE);
		mDialogAttention.setTitleTextColor(R.color.green);
		mDialogAttention.show();
	}
	
	/** 查询在线状态 */
	private void isOnline(String xmppUser) {
		// Queues an online query for the given JID; the result comes back through refresh as
		// TASK_XMPP_IS_ONLINE.
		RequestParams params = new RequestParams();
		params.put("jid", xmppUser);
		TaskEntity task = new TaskEntity(this);
		task.setTaskObj(params);
		task.setTaskID(RequestTaskConstant.TASK_XMPP_IS_ONLINE);
		MainService.addNewTask(task);
		showLogDebug("isOnline:" + params.toString());
	}

	/** 列表定位位置 */
	private int pos = 0;

	/** task -- Pull search more */
	private class MyTask extends UserTask<Boolean, Boolean, Boolean> {
		/**
		 * Waits two seconds in the background so the pull-to-refresh header stays visible, then
		 * returns null. The result is ignored.
		 */
		@Override
		protected Boolean doInBackground(Boolean... params) {
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Runs on the UI thread: addMoreMsg loads older history and returns how many messages
			// it added. The refresh header is closed in every case, including when nothing was
			// added.
			int len = addMoreMsg();
			if (len == 0) {
				showCustomToast("没有更多历史消息了");
			}
			mChatList.onRefreshComplete();
		}
	}

	private ChatMenuView.OnGridItemClickListener onGridListener = new ChatMenuView.OnGridItemClickListener() {

		@Override
		public void onItemClick(int position) {
			// Grid item 0 opens the gallery, which returns as request 0. Item 1 starts the camera
			// and keeps the output path for request 1.
			switch (position) {
			case 0:
				PhotoUtils.selectPhoto(ChatActivity.this);
				hidePlusBar();
				break;

			case 1:
				mTakePicturePath = PhotoUtils.takePicture(ChatActivity.this);
				hidePlusBar();
				break;
			default:
				break;
			}
		}
	};

	/** 输入框触碰事件监听 */
	private View.OnTouchListener onEditTextTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returns false so the editor still handles the touch for focus and cursor placement
			// after the keyboard is shown.
			int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_UP:
				// 输入框获取焦点，展示键盘
				showKeyBoard();
				break;

			default:
				break;
			}
			return false;
		}
	};

	/** 消息列表触碰事件监听 */
	private View.OnTouchListener onChatContentTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View arg0, MotionEvent arg1) {
			// 隐藏底部面板
			hideAll();
			return false;
		}
	};

	/** 输入框文本监听器 */
	private TextWatcher inputEditTextWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
			// The send button is shown only while the editor holds at least one character,
			// including whitespace.
			if (s.length() > 0) {
				// 显示发送按钮
				showSendButton();
			} else {
				// 隐藏发送按钮
				hideSendButton();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	};

	/** 头像点击监听 */
	private MessageItem.OnHeadViewClickedListener headListener = new MessageItem.OnHeadViewClickedListener() {
		
		@Override
		public void onClick(int userId, int sourceType) {
			Intent i = new Intent(ChatActivity.this, ContactDetailActivity.class);
			i.putExtra("showChat", false);
			i.putExtra("edit",false);
			if(sourceType == LocalMsgEntity.SourceType.TYPE_RECEIVER.type){
				//获取user信息
				UserInfoEntity user = mUserInfoDao.getDataByXmppId(mChatUser.getId());
				if(user != null){	
					//数据库中有数据
					i.putExtra("user",user);
				}else{
					//转换信息
					UserInfoEntity temp =ChatUserEntity.transUserInfo(mChatUser);
					i.putExtra("user",temp);
				}
			}else{
				i.putExtra("user",mCurrentUser);
			}
			startActivity(i);
		}
	};

	/** 状态布局点击监听 */
	private MessageItem.OnStatusClickedListener statusListener = new MessageItem.OnStatusClickedListener() {

		@Override
		public void onClick(int position) {
			// Only messages whose status is STATUS_FAIL are resent; taps on other status views do
			// nothing.
			LocalMsgEntity msg = (LocalMsgEntity) mAdapter.getItem(position);
			if (msg != null && msg.getSendMsgStatus() == MsgStatus.STATUS_FAIL) {
				// 只有发送失败的才有资格重新发送
				mAdapter.clearStatus();
				if (MsgType.isTextMsg(msg.getMsgType())) {
					// 发送文本信息
					boolean result = sendMsg(msg.getMsgType(),
							msg.getChatType(), msg.getContent(),
							msg.getFileTime(), msg.getGroupId());
					// A text resend that succeeds removes the failed row at this position and
					// deletes the failed database record with the same content.
					if (result) {
						LocalMsgEntity localMsg = getMsgInMsgListByContentAndStatus(
								msg.getContent(), MsgStatus.STATUS_FAIL);
						removeMessage(position);
						mLocalMsgDao.deleteMsg(localMsg);
					} else {
						showCustomToast("请稍后尝试重新发送");
					}
				} else {
					String filePath = msg.getContent();
					if (FileUtils.isFileExist(filePath)) {
						addFileMsgToList(MsgType.TYPE_IMAGE,
								ChatType.TYPE_P2P, msg.getContent(), 0, 0);
						// An image resend passes its list position to uploadFile, so that refresh
						// can delete the failed row after the upload succeeds.
						uploadFile(MsgType.TYPE_IMAGE, msg.getContent(),
								position);
					} else {
						showCustomToast("发送的图片不存在，请重新选择并发送");
					}
				}
			}
		}
	};

	/** 事件点击监听 */
	@SuppressLint("NewApi")
	private SimpleListDialog.onSimpleListItemClickListener2 chatItemListener = new SimpleListDialog.onSimpleListItemClickListener2() {
		@Override
		public void onItemClick(int postion, int arg1, Object item) {
			final LocalMsgEntity msg = (LocalMsgEntity) item;
			if (msg != null) {
				switch (postion) {
				case 0:
					// 重新发送 or 转发
					if (msg.getSendMsgStatus() == MsgStatus.STATUS_FAIL) {
						mAdapter.clearStatus();
						if (MsgType.isTextMsg(msg.getMsgType())) {
							// 发送文本信息
							boolean result = sendMsg(msg.getMsgType(),
									msg.getChatType(), msg.getContent(),
									msg.getFileTime(), msg.getGroupId());
							if (result) {
								LocalMsgEntity localMsg = getMsgInMsgListByContentAndStatus(
										msg.getContent(),
										MsgStatus.STATUS_FAIL);
								removeMessage(arg1);
								mLocalMsgDao.deleteMsg(localMsg);
							} else {
								showCustomToast("请稍后尝试重新发送");
							}
						} else {
							// 重新发送图片
							String filePath = msg.getContent();
							if (FileUtils.isFileExist(filePath)) {
								// 设为发送图片
								addFileMsgToList(MsgType.TYPE_IMAGE,
										ChatType.TYPE_P2P, msg.getContent(), 0,
										0);
								uploadFile(MsgType.TYPE_IMAGE,
										msg.getContent(), arg1);
							} else {
								showCustomToast("发送的图片不存在，请重新选择并发送");
							}
						}
					} else {
						// The message is kept in transmitMsg until the contact picker returns to
						// onActivityResult with REQUEST_CODE_CONTACT.
						transmitMsg = msg;
						Intent intent = new Intent(ChatActivity.this,
								TaskContactActivity.class);
						intent.putExtra("showOwn",false);
						startActivityForResult(intent, REQUEST_CODE_CONTACT);
					}
					break;
				case 1:
					mAdapter.clearStatus();
					// 删除记录
					removeMessage(arg1);
					mLocalMsgDao.deleteMsg(msg);
					break;
				case 2:
					ClipboardManager copy = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
					// The raw content is copied, so for an image this is its stored path or
					// "small#original" URL string.
					copy.setText(msg.getContent());
					break;
				default:
					break;
				}
			}
		}
	};
}
