/*
 * Turns chat messages into list rows, one MessageItem per position, and wires each row's touch
 * handlers. A MessageItem is kept per position behind a soft reference, and each message is marked
 * to show a timestamp when it is the first row or comes at least three minutes after the previous
 * one. A long press opens an options dialog, and the chosen row is handed to the constructor's
 * listener together with the message and its position. Tapping an image opens a browser over every
 * image in the chat. Tapping a text that is a phone number or an email opens a dialog to call,
 * mail, copy or save it. setOnStatusListener must be called before rows are built, because each
 * getView call passes the current value on to its MessageItem.
 */
package com.quavidor.bangbang.adapter;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;

import com.quavidor.bangbang.R;
import com.quavidor.bangbang.activity.chat.ChatActivity;
import com.quavidor.bangbang.activity.chat.MessageItem;
import com.quavidor.bangbang.activity.image.ImageBrowserActivity;
import com.quavidor.bangbang.entity.PhotosEntity;
import com.quavidor.bangbang.entity.StringEntity;
import com.quavidor.bangbang.view.dialog.SimpleListDialog;
import com.quavidor.bangbang.xmpp.entity.LocalMsgEntity;
import com.quavidor.bangbang.xmpp.entity.MsgStatus;
import com.quavidor.bangbang.xmpp.entity.MsgType;
import com.quavidor.lib.BaseArrayListAdapter;
import com.quavidor.lib.util.RegexUtils;
import com.quavidor.lib.util.ValidateUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ChatMsgAdapter extends BaseArrayListAdapter<LocalMsgEntity> {

	/**
	 * Keyed by adapter position, not by message, so a position keeps its built MessageItem until
	 * clearStatus empties the map. The soft reference lets the garbage collector reclaim items
	 * under memory pressure, and getView then rebuilds them.
	 */
	private Map<Integer, SoftReference<MessageItem>> cache;

	private SimpleListDialog.onSimpleListItemClickListener2 listener;
	private MessageItem.OnHeadViewClickedListener onHeadListener;
	private MessageItem.OnStatusClickedListener onStatusListener;
	/**
	 * onStatusListener is not set here and stays null until setOnStatusListener is called.
	 */
	public ChatMsgAdapter(Context context, SimpleListDialog.onSimpleListItemClickListener2 listener, MessageItem.OnHeadViewClickedListener onHeadListener) {
		super(context);
		this.listener = listener;
		this.onHeadListener = onHeadListener;
		cache = new HashMap<Integer, SoftReference<MessageItem>>();
	}

	/**
	 * After this, getView creates a fresh MessageItem for every position it is asked for.
	 */
	public void clearStatus() {
		cache.clear();
	}

	
	
	public void setOnStatusListener(
			MessageItem.OnStatusClickedListener onStatusListener) {
		this.onStatusListener = onStatusListener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final LocalMsgEntity msg = getItem(position);
		MessageItem messageItem = null;
		// The key can still be present after the soft reference has been cleared, so get() may
		// return null; the null check below covers that case.
		if (cache.containsKey(position)) {
			messageItem = cache.get(position).get();
		}
		
		if (messageItem == null) {
			messageItem = MessageItem.getInstance(msg, mContext);
			cache.put(position, new SoftReference<MessageItem>(messageItem));
		}
		// Content is refilled on every call, whether the item came from the cache or was just
		// built.
		messageItem.fillContent();
		
		// Once a message is marked to show its time, the flag stays set on the entity and is never
		// checked again. Only unmarked messages are re-measured against the previous one. Integer
		// division truncates: a gap of 2 min 59 s gives 179999 / 60000 = 2 and hides the time,
		// while a gap of exactly 3 min gives 3 and shows it.
		if (!msg.isShowTime()) {
			if (position == 0) {
				msg.setShowTime(true);
			} else {
				LocalMsgEntity lastMsg = getItem(position - 1);
				int space = (int) ((msg.getTime() - lastMsg.getTime()) / (1000 * 60));
				if (space >= 3) {
					msg.setShowTime(true);
				} else {
					msg.setShowTime(false);
				}
			}
		}

		if (msg.isShowTime()) {
			messageItem.fillTimeStamp();
		} else {
			messageItem.hideTimeStamp();
		}
		
		// The pos passed to onClick is ignored; the dialog uses the message and adapter position
		// captured here.
		messageItem.setMsgViewLongClickedListener(new MessageItem.OnMsgViewLongClickedListener(){

			@Override
			public void onClick(int pos) {
				showDeleteChatDialog(msg, position);
			}}, position);
		
		messageItem.setOnStatusClickedListener(onStatusListener, position);
		messageItem.setMsgClickedListener(new MessageItem.OnContentClickedListener(){

			@Override
			public void onClick(int position) {
				// Only image and text messages react to a tap; other types do nothing.
				if(msg.getMsgType() == MsgType.TYPE_IMAGE) {
					viewImage(position);
				} else if(msg.getMsgType() == MsgType.TYPE_TEXT) {
					showNumDialog(msg, position);
				}
			}
		}, position);
		
		messageItem.setOnHeadViewListener(onHeadListener);
		View view = messageItem.getRootView();
		
		return view;
	}

	/**
	 * 浏览大图
	 * @param pos int 点击图片的位置
	 */
	private void viewImage(int pos) {
		ArrayList<PhotosEntity> photosList = new ArrayList<PhotosEntity>();
		int position = 0;
		// photosList gathers every image message in chat order, and position ends as the index of
		// the tapped message within that list. It is read before the tapped image is added, so it
		// equals the number of images before it. For example, with messages [text, image, text,
		// image] and pos 3, photosList holds one photo when i is 3, so position is 1.
		for(int i = 0; i<getAllData().size(); i++) {//遍历聊天记录，查找图片
			if(i == pos) {
				position = photosList.size();
			}
			LocalMsgEntity msg = getAllData().get(i);
			if(msg.getMsgType() == MsgType.TYPE_IMAGE) {
				// Content of the form "a#b" gives the zip path a and the full path b. Content
				// without "#" is used for both paths.
				String[] path = msg.getContent().split("#");
				PhotosEntity photos = new PhotosEntity();
				if(path.length > 1) {
					photos.setZipPath(msg.getContent().split("#")[0]);
					photos.setPath(msg.getContent().split("#")[1]);
				} else {
					photos.setZipPath(msg.getContent());
					photos.setPath(msg.getContent());
				}
				photosList.add(photos);
			}
		}
		// ((ChatActivity) mContext) requires the adapter's context to be a ChatActivity, otherwise
		// the cast throws ClassCastException.
		ImageBrowserActivity.launch(mContext, ImageBrowserActivity.ImageRequestType.TYPE_LOCAL_AND_URL,
					photosList, position);
		((ChatActivity)mContext).overridePendingTransition(R.anim.zoom_enter, 0);
	}

	/**
	 * 删除聊天记录
	 * @param msg chatMsg 要删除的聊天记录 
	 * @param pos int 要删除记录的位置
	 */
	@SuppressLint("ResourceAsColor")
	private void showDeleteChatDialog(final LocalMsgEntity msg, final int pos) {

		SimpleStringAdapter adapter = new SimpleStringAdapter(mContext);
		
		String[] array;
		if(msg.getMsgType() == MsgType.TYPE_TEXT) {
			array = mContext.getResources().getStringArray(R.array.chat_click_text);
		} else {
			array = mContext.getResources().getStringArray(R.array.chat_click_file);
		}
		
		// A failed send replaces the type-based menu with the failure menu, whatever the message
		// type.
		if (msg.getSendMsgStatus() == MsgStatus.STATUS_FAIL) {
			 array = mContext.getResources().getStringArray(R.array.chat_click_fail);
		}
		for (int i = 0; i < array.length; i++) {
			StringEntity se = new StringEntity(array[i]);
			adapter.add(se);
		}
		SimpleListDialog mSimpleListDialog = new SimpleListDialog(mContext);
		mSimpleListDialog.setTitle("消息");
		mSimpleListDialog.setTitleTextColor(R.color.green);
		mSimpleListDialog.setTitleLineVisibility(View.GONE);
		mSimpleListDialog.setAdapter(adapter);
		mSimpleListDialog.setOnSimpleListItemClickListener2(new SimpleListDialog.onSimpleListItemClickListener2() {
			
			@Override
			public void onItemClick(int position, int index, Object item) {
				if(listener != null) {
					// The dialog row is passed first, the message's list position second, and the
					// message third; the dialog's own index is not forwarded.
					listener.onItemClick(position, pos, msg);
				}
			}
		});
		mSimpleListDialog.show();	
		
	}

	/**
	 * Shared between showNumDialog and its dialog's click handler: 1 means phone number, 2 means
	 * email, -1 means neither. The handler reads the value set by the most recent showNumDialog
	 * call.
	 */
	int type = -1;
	/**
	 * 点击文字消息，若为电话号码或邮箱则弹出对应操作的dialog
	 * @param msg 被点击的消息
	 * @param pos 消息的位置
	 */
	@SuppressLint("ResourceAsColor")
	private void showNumDialog(final LocalMsgEntity msg, int pos) {
		String[] array;
		
		String content = msg.getContent().trim();

		// isNumeric checks the raw content, but the length check uses the trimmed text, so a
		// number needs at least 7 characters once surrounding spaces are removed. For example,
		// "12345678" qualifies and "123456" does not.
		if (RegexUtils.isNumeric(msg.getContent()) && content.length() >= 7) {
			type = 1;
			array = mContext.getResources().getStringArray(R.array.chat_num_oprator1);
		} else if(ValidateUtils.isEmail(msg.getContent())) {
			type = 2;
			array = mContext.getResources().getStringArray(R.array.chat_email_oprator2);
		} else {
			type = -1;
			// Other text gets no dialog.
			return;
		}
		SimpleStringAdapter adapter = new SimpleStringAdapter(mContext);
		for (int i = 0; i < array.length; i++) {
			StringEntity se = new StringEntity(array[i]);
			adapter.add(se);
		}
		SimpleListDialog mSimpleListDialog = new SimpleListDialog(mContext);
		mSimpleListDialog.setTitle(msg.getContent());
		mSimpleListDialog.setTitleTextColor(R.color.green);
		mSimpleListDialog.setTitleLineVisibility(View.GONE);
		mSimpleListDialog.setAdapter(adapter);
		mSimpleListDialog.setOnSimpleListItemClickListener2(new SimpleListDialog.onSimpleListItemClickListener2() {

			@SuppressLint("NewApi")
			@Override
			public void onItemClick(int position, int index, Object item) {
				// Row positions follow the order of the string arrays: for email, 0 composes a
				// mail and 1 copies; for a phone number, 0 calls, 1 copies and 2 adds a contact.
				if(type == 2) {
					switch (position) {
					case 0:
						String[] reciver = new String[]{msg.getContent()};
						String[] mySbuject = new String[]{""};
						Intent myIntent = new Intent(android.content.Intent.ACTION_SEND);
						myIntent.setType("plain/text");
						myIntent.putExtra(android.content.Intent.EXTRA_EMAIL, reciver);
						myIntent.putExtra(android.content.Intent.EXTRA_CC, "");
						myIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, mySbuject);
						myIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
						mContext.startActivity(Intent.createChooser(myIntent,"选择邮件发送方式"));
						break;
					case 1:
						ClipboardManager copy = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
						copy.setText(msg.getContent());
						break;
					}
				} else if(type == 1) {
					switch (position) {
					case 0:
						// ACTION_CALL dials straight away instead of opening the dialer, which
						// Android allows only with the CALL_PHONE permission.
						Intent intent = new Intent("android.intent.action.CALL",Uri.parse("tel:" + msg.getContent()));
						mContext.startActivity(intent);
						break;
					case 1:
						ClipboardManager copy = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
						copy.setText(msg.getContent());
						break;
					case 2:
						saveContact(msg.getContent());
						break;
					}
				}
			}
		});
		mSimpleListDialog.show();
	}

	/**
	 * 保存电话号码到通讯录
	 * 
	 * @param num
	 *            电话号码
	 */
	private void saveContact(String num) {

		Uri insert_uri = android.provider.ContactsContract.Contacts.CONTENT_URI;
		// Opens the system contact editor with the number under the "phone" extra and an empty
		// "name".
		Intent intent = new Intent(Intent.ACTION_INSERT, insert_uri);
		intent.putExtra("name", "");
		intent.putExtra("phone", num);
		mContext.startActivity(intent);
	}
}
