package com.quavidor.bangbang.activity.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quavidor.bangbang.AppHost;
import com.quavidor.bangbang.Gallery;
import com.quavidor.bangbang.MainApplication;
import com.quavidor.bangbang.R;
import com.quavidor.bangbang.activity.appcenter.task.TaskContactActivity;
import com.quavidor.bangbang.activity.image.ImageBrowserActivity;
import com.quavidor.bangbang.adapter.ChatMsgAdapter;
import com.quavidor.bangbang.entity.ChatUserEntity;
import com.quavidor.bangbang.entity.PhotosEntity;
import com.quavidor.bangbang.entity.StringEntity;
import com.quavidor.bangbang.entity.UserInfoEntity;
import com.quavidor.bangbang.request.DoPostRequestManager;
import com.quavidor.bangbang.xmpp.XmppConnectionManager;
import com.quavidor.bangbang.xmpp.entity.ChatImageEntity;
import com.quavidor.bangbang.xmpp.entity.ChatType;
import com.quavidor.bangbang.xmpp.entity.LocalMsgEntity;
import com.quavidor.bangbang.xmpp.entity.MsgStatus;
import com.quavidor.bangbang.xmpp.entity.MsgType;
import com.quavidor.bangbang.xmpp.entity.SendMsgEntity;
import com.quavidor.bangbang.xmpp.util.XmppConstant;
import com.quavidor.bangbang.xmpp.util.XmppStringMsgUtils;
import com.quavidor.lib.net.util.RequestParams;
import com.quavidor.lib.util.PreferencesUtils;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.PacketExtensionFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/** Chat: send text, receive, images, resend / forward / delete / copy / history. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
	private final AppHost host = new AppHost();
	/**
	 * Every connection opened by signInPeer is added here, so tearDown can disconnect it even when
	 * the test fails before the end.
	 */
	private final List<XMPPConnection> peers = new ArrayList<XMPPConnection>();
	private AppHost.Account other;
	private UserInfoEntity otherUser, thirdUser;

	@After
	public void tearDown() {
		host.close();
		for (XMPPConnection peer : peers) {
			peer.disconnect();
		}
	}

	/** I sign up; another user (李四) is registered on the API. */
	private void signUpBesideAnother() {
		// The other account is registered on the server before this app signs up, so its user
		// record, with its XMPP id, exists when signInPeer and openChat need it.
		other = AppHost.newAccount("李四");
		otherUser = AppHost.registerOnServer(other);
		host.signUp(AppHost.newAccount("张三"));
	}

	/** Another user, signed in to the XMPP server with a plain client, as its account was made at registration. */
	private XMPPConnection signInPeer(AppHost.Account account, UserInfoEntity user) throws Exception {
		// Plain connection to the local XMPP server on the standard client port; with security
		// disabled no TLS handshake or certificate is involved.
		ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", 5222, XmppConstant.XMPP_SEIVICE_NAME);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPConnection peer = new XMPPConnection(config);
		peer.connect();
		// The XMPP user name is the numeric XMPP id turned into a string; the password is the
		// account's own.
		peer.login(user.getXmppId() + "", account.password);
		peers.add(peer);
		return peer;
	}

	private static PacketCollector chats(XMPPConnection peer) {
		// Only messages of type chat reach this collector, so other packets the app sends do not
		// show up in the inbox.
		return peer.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
	}

	/** What the peer got next (the app runs meanwhile), read as the app reads a message body. */
	private SendMsgEntity next(PacketCollector inbox) {
		// A one-element array lets the lambda keep the polled message, since a lambda cannot
		// assign a local variable.
		Message[] got = new Message[1];
		// pollResult does not block, so waitFor keeps retrying it until a message arrives or its
		// limit runs out.
		host.waitFor("a message to the peer", 30, () -> (got[0] = (Message) inbox.pollResult()) != null);
		// The body is the XML the app wrote; getMsgFromXml turns it back into a SendMsgEntity.
		return XmppStringMsgUtils.getMsgFromXml(got[0].getBody());
	}

	/** The peer sends a message as the app builds it (BaseChatActivity.transLocalMsgToSendMsg), asking for a receipt. */
	private static Message send(XMPPConnection peer, UserInfoEntity from, int to, MsgType type, String content, long time) {
		// The fields mirror an outgoing app message: person to person, group id 0, with the
		// sender's XMPP id and real name.
		SendMsgEntity body = new SendMsgEntity();
		body.setChatType(ChatType.TYPE_P2P);
		body.setMsgType(type);
		body.setContent(content);
		body.setGroupId(0);
		body.setTime(time);
		body.setFromUserNo(from.getXmppId());
		body.setFromUserName(from.getRealName());
		body.setToUserNo(to);
		// The address is the receiver's XMPP id at the service name, the same form the peers log
		// in with.
		Message message = new Message(to + "@" + XmppConstant.XMPP_SEIVICE_NAME, Message.Type.chat);
		message.setBody(XmppStringMsgUtils.getXmlFromMsg(body));
		// Asks for a delivery receipt; receiveTextInOpenChatAnswersTheReceipt checks that the app
		// answers with this packet's id.
		DeliveryReceiptManager.addDeliveryReceiptRequest(message);
		peer.sendPacket(message);
		return message;
	}

	/** Opens the conversation as the contact list does. */
	private ChatActivity openChat(UserInfoEntity user) {
		Intent intent = new Intent(host.app(), ChatActivity.class);
		// The extras "user", "userInfo" and "edit" are the ones the contact list passes when it
		// opens a conversation.
		intent.putExtra("user", ChatUserEntity.getChatUser(user));
		intent.putExtra("userInfo", user);
		intent.putExtra("edit", true);
		return host.open(ChatActivity.class, intent);
	}

	private static ChatMsgAdapter shown(Activity chat) {
		ListAdapter adapter = ((ListView) chat.findViewById(R.id.common_listview)).getAdapter();
		// If header or footer views were added, getAdapter returns a HeaderViewListAdapter;
		// unwrapping it makes positions count messages only.
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		return (ChatMsgAdapter) adapter;
	}

	/** The conversation's row at position, as the list draws it. */
	private static android.view.View row(Activity chat, int position) {
		ListView list = (ListView) chat.findViewById(R.id.common_listview);
		// With a null convertView a fresh row is inflated, so it reflects the adapter's current
		// item even if the list has not been laid out yet.
		return shown(chat).getView(position, null, list);
	}

	private static List<LocalMsgEntity> stored(int peerId) {
		// Reads what the local message store keeps for the conversation with that XMPP id, not
		// what the screen shows.
		return MainApplication.getInstance().getLocalMsgDao().getMsgByUser(peerId);
	}

	private void waitShown(Activity chat, int count) {
		host.waitFor(count + " messages on screen", 30, () -> shown(chat).getCount() == count);
	}

	/**
	 * Plays Android's download manager, which does nothing under Robolectric: fetches every queued
	 * download to the destination it was given and broadcasts its completion, as the system does.
	 */
	private void completeDownloads() throws Exception {
		ShadowDownloadManager downloads = shadowOf((DownloadManager) host.app().getSystemService(Context.DOWNLOAD_SERVICE));
		// Ids are probed upward from 0, skipping gaps, until as many requests have been found as
		// the shadow holds; with requests at ids 0 and 2, id 0 makes found 1, id 1 is skipped, id
		// 2 makes found 2 and the loop ends.
		for (long id = 0, found = 0; found < downloads.getRequestCount(); id++) {
			DownloadManager.Request request = downloads.getRequest(id);
			if (request == null) {
				continue;
			}
			found++;
			ShadowDownloadManager.ShadowRequest r = shadowOf(request);
			// Requests already marked successful are skipped, so a second call neither copies the
			// file again nor broadcasts completion twice.
			if (r.getStatus() != DownloadManager.STATUS_SUCCESSFUL) {
				InputStream in = new URL(r.getUri().toString()).openStream();
				// REPLACE_EXISTING lets the copy overwrite a file the app may already have created
				// at the destination.
				Files.copy(in, new File(r.getDestination().getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
				in.close();
				r.setStatus(DownloadManager.STATUS_SUCCESSFUL);
				// The broadcast carries the download id, so the receiver can tell which download
				// has finished.
				host.app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
			}
		}
		host.idle();
	}

	/** The network drops: the app's XMPP socket dies under it, and its reader and writer stop. */
	private void dropNetwork() throws Exception {
		XMPPConnection conn = XmppConnectionManager.getInstance().getConnection();
		// Smack keeps the socket and a per-connection counter in private fields, so reflection is
		// the only way to reach them.
		Field socket = XMPPConnection.class.getDeclaredField("socket");
		Field number = org.jivesoftware.smack.Connection.class.getDeclaredField("connectionCounterValue");
		socket.setAccessible(true);
		number.setAccessible(true);
		((Socket) socket.get(conn)).close();
		// Smack names its reader and writer threads after the connection's counter; with counter 3
		// the pattern matches "Smack Packet Reader (3)" but not another connection's threads. The
		// parentheses are escaped because they are regex metacharacters.
		String threads = "Smack Packet (Reader|Writer) \\(" + number.get(conn) + "\\)";
		// The send waits until both threads are gone, so it meets a dead connection instead of
		// racing the shutdown.
		host.waitFor("the connection to stop", 10, () -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().matches(threads)));
	}

	@Test
	public void sendText() throws Exception {
		signUpBesideAnother();
		PacketCollector inbox = chats(signInPeer(other, otherUser));
		ChatActivity chat = openChat(otherUser);

		AppHost.type(chat, R.id.chat_bottom_message_ed_msgeditor, "你好");
		EditText editor = (EditText) chat.findViewById(R.id.chat_bottom_message_ed_msgeditor);
		// Moving the cursor to the end makes the emoticon go after the typed text; the assertion
		// expects "你好[zem3]".
		editor.setSelection(editor.length());
		AppHost.click(chat, R.id.chat_bottom_message_btn_openemotes);
		GridView emotes = (GridView) chat.findViewById(R.id.ui_emote_grid);
		// The grid cell at position 2 inserts the code that appears as [zem3] in the sent text.
		emotes.performItemClick(null, 2, 2);
		AppHost.click(chat, R.id.chat_bottom_message_btn_sendtext);

		// nextResult blocks for up to 10000 ms and returns null on timeout, which the next
		// assertion reports.
		Message got = (Message) inbox.nextResult(10000);
		assertNotNull("the peer got nothing", got);
		assertNotNull(got.getExtension("request", DeliveryReceipt.NAMESPACE));
		SendMsgEntity body = XmppStringMsgUtils.getMsgFromXml(got.getBody());
		assertEquals("你好[zem3]", body.getContent());
		assertEquals(MsgType.TYPE_TEXT, body.getMsgType());
		assertEquals(MainApplication.getInstance().getCurrentUserInfo().getXmppId(), body.getFromUserNo());
		// Once the peer has the message, the stored copy must already be marked sent.
		assertEquals(MsgStatus.STATUS_SENDED, stored(otherUser.getXmppId()).get(0).getSendMsgStatus());
		assertEquals("", editor.getText().toString());
		// the bubble shows the emoticon's picture over its code
		Spanned shownText = (Spanned) ((TextView) row(chat, 0).findViewById(R.id.message_etv_msgtext)).getText();
		assertEquals("你好[zem3]", shownText.toString());
		// Exactly one ImageSpan covers the emoticon code; the text itself still holds the code.
		assertEquals(1, shownText.getSpans(0, shownText.length(), ImageSpan.class).length);
	}

	@Test
	public void emptyTextIsRefused() throws Exception {
		signUpBesideAnother();
		ChatActivity chat = openChat(otherUser);

		// Text made only of spaces counts as empty: a toast appears, and nothing is shown or
		// stored.
		AppHost.type(chat, R.id.chat_bottom_message_ed_msgeditor, "   ");
		AppHost.click(chat, R.id.chat_bottom_message_btn_sendtext);

		assertEquals(chat.getString(R.string.chat_send_null_msg), AppHost.lastToast());
		assertEquals(0, shown(chat).getCount());
		assertTrue(stored(otherUser.getXmppId()).isEmpty());
	}

	@Test
	public void failedTextIsMarkedAndResent() throws Exception {
		signUpBesideAnother();
		PacketCollector inbox = chats(signInPeer(other, otherUser));
		ChatActivity chat = openChat(otherUser);
		// The connection dies before the message is typed, so the send fails at once instead of
		// being delivered.
		dropNetwork();

		AppHost.type(chat, R.id.chat_bottom_message_ed_msgeditor, "在吗");
		AppHost.click(chat, R.id.chat_bottom_message_btn_sendtext);

		assertEquals("请稍后尝试重新发送", AppHost.lastToast());
		assertEquals(MsgStatus.STATUS_FAIL, stored(otherUser.getXmppId()).get(0).getSendMsgStatus());
		// the app signs in again on its own (ReconnectService), then the user taps the failed mark
		host.waitFor("XMPP sign-in again", 30, () -> XmppConnectionManager.getInstance().getConnection().isAuthenticated());
		// performClick returns true only when a listener is attached, so this also checks that the
		// failure mark reacts to taps.
		assertTrue(row(chat, 0).findViewById(R.id.message_tv_status).performClick());

		assertEquals("在吗", next(inbox).getContent());
		List<LocalMsgEntity> kept = stored(otherUser.getXmppId());
		// Resending updates the failed record in place: the store still holds one message, and the
		// list still shows one row.
		assertEquals(1, kept.size());
		assertEquals(MsgStatus.STATUS_SENDED, kept.get(0).getSendMsgStatus());
		assertEquals(1, shown(chat).getCount());
	}

	@Test
	public void failedTextLongPressOffersResendAndDelete() throws Exception {
		signUpBesideAnother();
		ChatActivity chat = openChat(otherUser);
		dropNetwork();
		AppHost.type(chat, R.id.chat_bottom_message_ed_msgeditor, "在吗");
		AppHost.click(chat, R.id.chat_bottom_message_btn_sendtext);
		assertEquals(MsgStatus.STATUS_FAIL, shown(chat).getItem(0).getSendMsgStatus());

		assertTrue(row(chat, 0).findViewById(R.id.message_etv_msgtext).performLongClick());
		ListAdapter menu = ((ListView) AppHost.lastDialog().findViewById(R.id.ui_simple_list)).getAdapter();
		// A failed text offers just two actions, resend and delete; choosing 1 deletes it from
		// both the list and the store.
		assertEquals(2, menu.getCount());
		assertEquals("重新发送", ((StringEntity) menu.getItem(0)).getText());
		assertEquals("删除", ((StringEntity) menu.getItem(1)).getText());
		AppHost.choose(1);
		assertEquals(0, shown(chat).getCount());
		assertTrue(stored(otherUser.getXmppId()).isEmpty());
	}

	@Test
	public void receiveTextInOpenChatAnswersTheReceipt() throws Exception {
		// Registers a parser for the "received" element, so the peer's Smack turns receipts into
		// DeliveryReceipt objects that the filter and getExtension can find.
		ProviderManager.getInstance().addExtensionProvider("received", DeliveryReceipt.NAMESPACE, new PacketExtensionProvider() {
			public DeliveryReceipt parseExtension(XmlPullParser parser) {
				return new DeliveryReceipt(parser.getAttributeValue("", "id"));
			}
		});
		signUpBesideAnother();
		int myId = MainApplication.getInstance().getCurrentUserInfo().getXmppId();
		XMPPConnection peer = signInPeer(other, otherUser);
		// The collector is created before the message goes out, so a receipt that comes back
		// quickly is not missed.
		PacketCollector receipts = peer.createPacketCollector(new PacketExtensionFilter("received", DeliveryReceipt.NAMESPACE));
		ChatActivity chat = openChat(otherUser);

		Message sent = send(peer, otherUser, myId, MsgType.TYPE_TEXT, "开会了[zemji2]", System.currentTimeMillis());

		waitShown(chat, 1);
		LocalMsgEntity got = shown(chat).getItem(0);
		assertEquals("开会了[zemji2]", got.getContent());
		assertEquals(LocalMsgEntity.SourceType.TYPE_RECEIVER, got.getSourceType());
		assertEquals(1, stored(otherUser.getXmppId()).size());
		Message receipt = (Message) receipts.nextResult(10000);
		assertNotNull("no receipt", receipt);
		// The receipt names the packet id of the message the peer sent, which proves the app
		// acknowledged that very message.
		assertEquals(sent.getPacketID(), ((DeliveryReceipt) receipt.getExtension("received", DeliveryReceipt.NAMESPACE)).getId());
	}

	@Test
	public void receiveFromUnknownSenderStoresOnceFetchesTheSenderAndNotifies() throws Exception {
		signUpBesideAnother();
		// as the first start leaves it: new-message reminders on
		PreferencesUtils.putBoolean(host.app(), "new_msg_rmd", true);
		int myId = MainApplication.getInstance().getCurrentUserInfo().getXmppId();
		XMPPConnection peer = signInPeer(other, otherUser);
		final int otherId = otherUser.getXmppId();
		// One hour in the past, so the message is clearly older than the time it arrives.
		long time = System.currentTimeMillis() - 3600 * 1000L;

		send(peer, otherUser, myId, MsgType.TYPE_TEXT, "周报发我", time);
		// The same content is sent twice with the same time; the store is expected to keep it
		// once.
		send(peer, otherUser, myId, MsgType.TYPE_TEXT, "周报发我", time);
		// No chat is open, so the test waits until the app has fetched the unknown sender's record
		// from the server.
		host.waitFor("the sender's record", 30, () -> MainApplication.getInstance().getChatUserDao().getDataById(otherId) != null);
		host.settle();

		assertEquals("李四", MainApplication.getInstance().getChatUserDao().getDataById(otherId).getRealName());
		List<LocalMsgEntity> kept = stored(otherId);
		assertEquals(1, kept.size());
		assertEquals("周报发我", kept.get(0).getContent());
		NotificationManager notifications = (NotificationManager) host.app().getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is looked up under the sender's XMPP id as its notification id.
		assertNotNull(shadowOf(notifications).getNotification(otherId));
	}

	@Test
	public void sendImageFromGallery() throws Exception {
		signUpBesideAnother();
		PacketCollector inbox = chats(signInPeer(other, otherUser));
		ChatActivity chat = openChat(otherUser);

		pickFromGallery(chat);

		SendMsgEntity body = next(inbox);
		assertEquals(MsgType.TYPE_IMAGE, body.getMsgType());
		// Image content has the form thumbnail#origin; splitting on "#" must give exactly these
		// two URLs.
		String[] urls = body.getContent().split("#");
		assertEquals(2, urls.length);
		assertTrue(urls[0].contains("thumb100_"));
		// read returns -1 only at end of stream, so a result of 0 or more means the origin URL
		// serves at least one byte.
		assertTrue(new URL(urls[1]).openStream().read() >= 0);
		host.idle();
		assertEquals(1, shown(chat).getCount());
		LocalMsgEntity mine = stored(otherUser.getXmppId()).get(0);
		assertEquals(MsgStatus.STATUS_SENDED, mine.getSendMsgStatus());
		// On the sender's side the stored content is the local file path of the picked picture,
		// not a URL.
		assertTrue(new File(mine.getContent()).isFile());
	}

	/** The user opens the plus menu and taps its item (0 gallery, 1 camera). */
	private static void plusMenu(ChatActivity chat, int item) {
		Gallery.install();
		AppHost.click(chat, R.id.chat_bottom_message_btn_openplus);
		((GridView) chat.findViewById(R.id.chatmenu_gridview)).performItemClick(null, item, item);
	}

	/** The user picks a photo from the gallery through the plus menu. */
	private static void pickFromGallery(ChatActivity chat) throws Exception {
		plusMenu(chat, 0);
		Gallery.picked(chat, Gallery.picture(640));
	}

	@Test
	public void sendImageFromCamera() throws Exception {
		signUpBesideAnother();
		PacketCollector inbox = chats(signInPeer(other, otherUser));
		ChatActivity chat = openChat(otherUser);

		plusMenu(chat, 1);
		Gallery.shot(chat, 640);

		assertEquals(MsgType.TYPE_IMAGE, next(inbox).getMsgType());
	}

	@Test
	public void imageUploadFailureIsMarkedFailed() throws Exception {
		signUpBesideAnother();
		ChatActivity chat = openChat(otherUser);
		// the app's token has run out: the server refuses the upload
		PreferencesUtils.putString(host.app(), "access_token", "expired");

		pickFromGallery(chat);
		// The upload runs in the background, so the test waits for its answer to appear as a
		// toast.
		host.waitFor("the upload's answer", 30, () -> AppHost.lastToast() != null);

		assertEquals(chat.getString(R.string.chat_msg_send_fail), AppHost.lastToast());
		assertEquals(MsgStatus.STATUS_FAIL, shown(chat).getItem(0).getSendMsgStatus());
		assertEquals(MsgStatus.STATUS_FAIL, stored(otherUser.getXmppId()).get(0).getSendMsgStatus());
	}

	/** The other user's app uploads a photo and sends the thumb#origin message; the picture is fetched and shown. */
	private ChatImageEntity receivePicture(ChatActivity chat, XMPPConnection peer, UserInfoEntity from) throws Exception {
		RequestParams params = new RequestParams();
		params.put("access_token", AppHost.token());
		params.put("pic", Gallery.file(Gallery.picture(300)));
		// Uploads through the API as the other user's app would, so the message carries URLs that
		// really exist.
		ChatImageEntity uploaded = new DoPostRequestManager().uploadChatFile(params);
		assertTrue(uploaded.isOk());
		// The count is taken first, so the final wait works whatever the conversation already
		// shows.
		int shownBefore = shown(chat).getCount();
		send(peer, from, MainApplication.getInstance().getCurrentUserInfo().getXmppId(), MsgType.TYPE_IMAGE,
				uploaded.getLittlePic() + "#" + uploaded.getOriginPic(), System.currentTimeMillis());
		// Exactly one download is expected before completeDownloads runs: the one the app queues
		// for the received picture.
		host.waitFor("the download to be queued", 30, () -> shadowOf((DownloadManager) host.app().getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount() == 1);
		completeDownloads();
		waitShown(chat, shownBefore + 1);
		return uploaded;
	}

	@Test
	public void receiveImageAndOpenItLarge() throws Exception {
		signUpBesideAnother();
		XMPPConnection peer = signInPeer(other, otherUser);
		ChatActivity chat = openChat(otherUser);

		ChatImageEntity uploaded = receivePicture(chat, peer, otherUser);

		String[] content = shown(chat).getItem(0).getContent().split("#");
		// After the download, the first part is rewritten to a file in the chat image cache, while
		// the second part stays the origin URL.
		assertTrue(content[0].startsWith(XmppConstant.PATH_CHAT_CACHE_IMAGE));
		assertTrue(new File(content[0]).length() > 0);
		assertEquals(uploaded.getOriginPic(), content[1]);
		assertEquals(shown(chat).getItem(0).getContent(), stored(otherUser.getXmppId()).get(0).getContent());

		assertTrue(row(chat, 0).findViewById(R.id.ui_chat_image_view).performClick());
		ImageBrowserActivity browser = host.follow(chat, ImageBrowserActivity.class);
		@SuppressWarnings("unchecked")
		ArrayList<PhotosEntity> photos = (ArrayList<PhotosEntity>) browser.getIntent().getSerializableExtra("photos");
		// The browser gets the cached local file as the small picture and the origin URL as the
		// full one.
		assertEquals(content[0], photos.get(0).getZipPath());
		assertEquals(content[1], photos.get(0).getPath());
	}

	/**
	 * Set by circleOfThree: the other user's connection and the third user's chat inbox.
	 */
	private XMPPConnection otherPeer;
	private PacketCollector thirdInbox;

	/** I sign in; two other members of my circle are signed in as peers. */
	private void circleOfThree() throws Exception {
		AppHost.Account me = AppHost.newAccount("张三"), third = AppHost.newAccount("王五");
		other = AppHost.newAccount("李四");
		// The circle name includes the current time, so runs against the same server create
		// distinct circles.
		AppHost.circleOf(me, "研发部" + System.currentTimeMillis(), 6, other, third);
		otherUser = AppHost.userOnServer(other);
		thirdUser = AppHost.userOnServer(third);
		host.login(me);
		otherPeer = signInPeer(other, otherUser);
		thirdInbox = chats(signInPeer(third, thirdUser));
	}

	/** Long-press on a message, "转发", and the third member picked from the circle's members. */
	private void forwardToThird(ChatActivity chat, int position, int contentView) {
		assertTrue(row(chat, position).findViewById(contentView).performLongClick());
		// The first option of the long-press menu forwards the message.
		AppHost.choose(0);
		TaskContactActivity picker = host.follow(chat, TaskContactActivity.class);
		host.settle();
		ListView members = (ListView) picker.findViewById(R.id.common_listview);
		int at = -1;
		// The scan keeps the last member whose XMPP id equals the third user's, and fails below if
		// there is none.
		for (int i = 0; i < members.getAdapter().getCount(); i++) {
			if (((UserInfoEntity) members.getAdapter().getItem(i)).getXmppId() == thirdUser.getXmppId()) {
				at = i;
			}
		}
		assertTrue("王五 is not offered", at >= 0);
		members.performItemClick(null, at, at);
		// Hands the picker's result to the chat, as onActivityResult would receive it.
		shadowOf(chat).receiveResult(picker.getIntent(), Activity.RESULT_OK, host.resultOf(picker));
	}

	@Test
	public void forwardCopyAndDeleteAMessage() throws Exception {
		circleOfThree();
		ChatActivity chat = openChat(otherUser);
		send(otherPeer, otherUser, MainApplication.getInstance().getCurrentUserInfo().getXmppId(), MsgType.TYPE_TEXT, "13800138000", System.currentTimeMillis());
		waitShown(chat, 1);

		// copy
		assertTrue(row(chat, 0).findViewById(R.id.message_etv_msgtext).performLongClick());
		// The third menu option copies the message text to the clipboard.
		AppHost.choose(2);
		assertEquals("13800138000", ((ClipboardManager) host.app().getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());

		forwardToThird(chat, 0, R.id.message_etv_msgtext);
		assertEquals("已发送", AppHost.lastToast());
		assertEquals("13800138000", next(thirdInbox).getContent());
		// The forwarded copy is also stored in the conversation with the third user.
		assertEquals(1, stored(thirdUser.getXmppId()).size());

		// delete
		assertTrue(row(chat, 0).findViewById(R.id.message_etv_msgtext).performLongClick());
		// The second option deletes the message from the list and the store.
		AppHost.choose(1);
		assertEquals(0, shown(chat).getCount());
		assertTrue(stored(otherUser.getXmppId()).isEmpty());
	}

	@Test
	public void forwardPicturesReceivedByAddressOwnUploadedAgain() throws Exception {
		circleOfThree();
		ChatActivity chat = openChat(otherUser);
		ChatImageEntity received = receivePicture(chat, otherPeer, otherUser);

		forwardToThird(chat, 0, R.id.ui_chat_image_view);
		// the small picture's name under the origin's folder, then the origin
		String origin = received.getOriginPic(), little = received.getLittlePic();
		// The forward keeps the origin and builds the thumbnail from the origin's folder plus the
		// small picture's file name: origin "p/q/o.jpg" and little "r/s/t.jpg" give
		// "p/q/t.jpg#p/q/o.jpg".
		assertEquals(origin.substring(0, origin.lastIndexOf('/') + 1) + little.substring(little.lastIndexOf('/') + 1) + "#" + origin,
				next(thirdInbox).getContent());

		pickFromGallery(chat);
		// The wait lasts until my picture, row 1, has been uploaded and marked sent, because a
		// picture still in transit has no URLs to forward.
		host.waitFor("my picture sent", 30, () -> shown(chat).getCount() == 2 && shown(chat).getItem(1).getSendMsgStatus() == MsgStatus.STATUS_SENDED);
		forwardToThird(chat, 1, R.id.ui_chat_image_view);
		String[] urls = next(thirdInbox).getContent().split("#");
		// My own picture is uploaded again for the forward: a new thumb100_ thumbnail and an
		// origin that differs from the received one.
		assertTrue(urls[0].contains("/thumb100_") && !urls[1].equals(origin));
		assertEquals("已发送", AppHost.lastToast());
		// Both forwards are stored in the conversation with the third user.
		assertEquals(2, stored(thirdUser.getXmppId()).size());
	}

	/** A text I sent to the other user earlier, as the conversation stores it. */
	private void storeSent(String content, long time) {
		LocalMsgEntity m = new LocalMsgEntity();
		m.setId(-1);
		m.setCurrentUser(MainApplication.getInstance().getCurrentUserInfo().getXmppId());
		m.setChatUser(otherUser.getXmppId());
		m.setContent(content);
		m.setTime(time);
		m.setMsgType(MsgType.TYPE_TEXT);
		m.setChatType(ChatType.TYPE_P2P);
		m.setSourceType(LocalMsgEntity.SourceType.TYPE_SEND);
		// Stored directly as an already sent text, so the conversation shows it without any
		// network traffic.
		m.setSendMsgStatus(MsgStatus.STATUS_SENDED);
		MainApplication.getInstance().getLocalMsgDao().insert(m);
	}

	@Test
	public void aMessageFromTheDayBeforeYesterdayIsNotStampedYesterday() throws Exception {
		signUpBesideAnother();
		storeSent("前天的", AppHost.dayBeforeYesterdayAt2359());
		ChatActivity chat = openChat(otherUser);
		// A message from the day before yesterday at 23:59 must not be labelled yesterday at that
		// time.
		assertNotEquals("昨天 23:59", AppHost.text(row(chat, 0), R.id.message_tv_timestamp));
	}

	@Test
	public void olderMessagesPageInOnPullDown() throws Exception {
		signUpBesideAnother();
		// 30 messages one minute apart, the first 100 minutes ago and the last 71 minutes ago, so
		// all lie in the past and in order.
		long t0 = System.currentTimeMillis() - 100 * 60000L;
		for (int i = 0; i < 30; i++) {
			storeSent("第" + i + "条", t0 + i * 60000L);
		}
		ChatActivity chat = openChat(otherUser);
		// The first page holds the 20 newest messages: numbers 10 to 29, oldest first.
		assertEquals(20, shown(chat).getCount());
		assertEquals("第10条", shown(chat).getItem(0).getContent());
		assertEquals("第29条", shown(chat).getItem(19).getContent());

		ListView list = (ListView) chat.findViewById(R.id.common_listview);
		// The list is scrolled to its top before the pull, so the gesture starts where older
		// messages are loaded.
		list.setSelection(0);
		host.idle();
		// the user pulls the list down from its top
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// Five moves, at y = 50, 150, 250, 350 and 450, drag the finger down from the touch at y =
		// 10.
		for (int y = 50; y <= 450; y += 100) {
			list.dispatchTouchEvent(MotionEvent.obtain(0, y, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(0, 500, MotionEvent.ACTION_UP, 10, 450, 0));
		// After the pull the other 10 messages are added, giving all 30 with message 0 at the top.
		waitShown(chat, 30);
		assertEquals("第0条", shown(chat).getItem(0).getContent());
	}
}
