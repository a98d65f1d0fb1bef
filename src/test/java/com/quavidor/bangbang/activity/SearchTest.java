/*
 * Drives the search screen from three places (the contacts tab, the Home header and the schedule
 * screen) for an admin whose circle holds one colleague, and checks the result count, the
 * no-result page and which screen a picked row opens. Every test first calls loginWithColleague,
 * which sets the main and colleague fields that the search and message helpers rely on. Typing
 * into the search field is what runs a query, so the helpers only click, type and read the list.
 */
package com.quavidor.bangbang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.quavidor.bangbang.AppHost;
import com.quavidor.bangbang.MainApplication;
import com.quavidor.bangbang.R;
import com.quavidor.bangbang.activity.appcenter.schedule.ScheduleActivity;
import com.quavidor.bangbang.activity.appcenter.schedule.ScheduleTaskDeitailActivity;
import com.quavidor.bangbang.activity.chat.ChatActivity;
import com.quavidor.bangbang.activity.contact.ContactDetailActivity;
import com.quavidor.bangbang.activity.main.MainActivity;
import com.quavidor.bangbang.entity.ChatUserEntity;
import com.quavidor.bangbang.entity.UserInfoEntity;
import com.quavidor.bangbang.xmpp.entity.ChatType;
import com.quavidor.bangbang.xmpp.entity.SendMsgEntity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Local search of contacts, messages and events. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	/**
	 * JUnit builds a new instance for each test, so each test gets its own host.
	 */
	private final AppHost host = new AppHost();
	/**
	 * Null until loginWithColleague has logged in.
	 */
	private MainActivity main;
	private AppHost.Account colleague;

	/**
	 * Runs after every test, even a failing one, so the host is always closed.
	 */
	@After
	public void tearDown() {
		host.close();
	}

	/** A circle's admin with one colleague logs in and has the contacts loaded. */
	private UserInfoEntity loginWithColleague() {
		AppHost.Account admin = AppHost.newAccount("郑一");
		colleague = AppHost.newAccount("冯二娘");
		// Puts the admin and the one colleague in the same circle, so a contact search has exactly
		// one other person to find.
		AppHost.circleOf(admin, "搜索组", 6, colleague);
		UserInfoEntity me = AppHost.userOnServer(admin);
		main = host.login(admin);
		host.settle();
		// Tab 3 is the contacts tab. The wait polls the local user store until the colleague's row
		// is there, so later searches, which read local data, have something to find.
		AppHost.click(main, R.id.main_tab_layout_3);
		host.waitFor("the contacts", 30, () -> !MainApplication.getInstance().getUserDao().getEmployeeByName(0, colleague.realName).isEmpty());
		return me;
	}

	/**
	 * Clicks the entry button, expects a SearchActivity as the next screen started from `from`,
	 * and types the query. No search button is pressed, because the typed text alone triggers the
	 * search.
	 */
	private SearchActivity search(Activity from, int button, String text) {
		AppHost.click(from, button);
		SearchActivity search = host.follow(from, SearchActivity.class);
		AppHost.type(search, R.id.contact_search_et_text, text);
		return search;
	}

	private static ListView results(SearchActivity search) {
		return (ListView) search.findViewById(R.id.common_listview);
	}

	/**
	 * Builds the row's view through the adapter and passes the row index as both position and id,
	 * which is how a real tap reaches the item listener.
	 */
	private static void pick(SearchActivity search, int position) {
		ListView list = results(search);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void findAContactAndOpenIt() {
		loginWithColleague();
		// "二娘" is a substring of the colleague's name, so it matches one contact.
		SearchActivity search = search(main, R.id.contact_head_bt_search, "二娘");
		assertEquals(1, results(search).getAdapter().getCount());
		pick(search, 0);
		// Picking a result closes the search screen before the contact detail opens.
		assertTrue(search.isFinishing());
		ContactDetailActivity detail = host.follow(search, ContactDetailActivity.class);
		assertEquals("冯二娘", ((UserInfoEntity) detail.getIntent().getSerializableExtra("user")).getRealName());

		// Each search starts again from the main screen, because the earlier search screen has
		// finished.
		search = search(main, R.id.contact_head_bt_search, "无此人");
		assertEquals(0, results(search).getAdapter().getCount());
		assertEquals(View.VISIBLE, search.findViewById(R.id.common_page).getVisibility());

		// deleting the first character searches again for the text that is left
		search = search(main, R.id.contact_head_bt_search, "冯冯二娘");
		((EditText) search.findViewById(R.id.contact_search_et_text)).getText().delete(0, 1);
		// After the deletion the text equals the colleague's full name, so the list is shown again
		// with its one row.
		assertEquals(View.VISIBLE, results(search).getVisibility());
		assertEquals(1, results(search).getAdapter().getCount());
	}

	/** The colleague's chat message reaches me; Home is shown. */
	private void messageFromColleague(UserInfoEntity me, String content) {
		// A one-to-one chat pushed as if sent from the colleague's XMPP id to mine. deliverPushes
		// hands it to the app, and Home is selected afterwards so its data is current when the
		// search opens.
		SendMsgEntity chat = new SendMsgEntity();
		chat.setChatType(ChatType.TYPE_P2P);
		chat.setContent(content);
		AppHost.pushAs(AppHost.userOnServer(colleague).getXmppId(), me.getXmppId(), chat);
		host.deliverPushes();
		AppHost.click(main, R.id.main_tab_layout_1);
		host.idle();
	}

	@Test
	public void findAMessageAndOpenItsChat() {
		UserInfoEntity me = loginWithColleague();
		messageFromColleague(me, "周五下午开会");
		// The query is part of the message text, which gives exactly one hit.
		SearchActivity search = search(main, R.id.main_head_bt_search, "开会");
		assertEquals(1, results(search).getAdapter().getCount());
		pick(search, 0);
		ChatActivity chatScreen = host.follow(search, ChatActivity.class);
		assertEquals("冯二娘", ((ChatUserEntity) chatScreen.getIntent().getSerializableExtra("user")).getRealName());
	}

	/**
	 * Typing a new query into the same search screen replaces the old one. This is checked for
	 * both a contact search and a message search.
	 */
	@Test
	public void aMatchAfterNoResultShowsItsRowsWithTheNoResultPageHidden() {
		UserInfoEntity me = loginWithColleague();
		SearchActivity search = search(main, R.id.contact_head_bt_search, "无此人");
		assertEquals(View.VISIBLE, search.findViewById(R.id.common_page).getVisibility());
		AppHost.type(search, R.id.contact_search_et_text, "二娘");
		assertEquals(1, results(search).getAdapter().getCount());
		assertEquals(View.GONE, search.findViewById(R.id.common_page).getVisibility());

		messageFromColleague(me, "周五下午开会");
		search = search(main, R.id.main_head_bt_search, "无此话");
		assertEquals(View.VISIBLE, search.findViewById(R.id.common_page).getVisibility());
		AppHost.type(search, R.id.contact_search_et_text, "开会");
		assertEquals(1, results(search).getAdapter().getCount());
		assertEquals(View.GONE, search.findViewById(R.id.common_page).getVisibility());
	}

	@Test
	public void findAnEventAndOpenIt() throws Exception {
		final UserInfoEntity me = loginWithColleague();
		long now = System.currentTimeMillis();
		// The event runs from one hour to two hours from now. The server call must return a
		// positive value.
		assertTrue(AppHost.eventOnServer(me.getUid(), "季度总结会", now + 3600000, now + 7200000, 0) > 0);
		AppHost.click(main, R.id.main_tab_layout_1);
		host.idle();
		// Today's tasks on Home lead to the schedule screen, and from there the search runs over
		// the locally stored events.
		AppHost.click(main, R.id.main_task_today_layout);
		ScheduleActivity schedule = host.follow(main, ScheduleActivity.class);
		host.settle();
		// the screen offers to fetch the events the server holds
		assertTrue(AppHost.confirm());
		// Waits until the fetched event is in the local schedule store for this user, because the
		// search reads only that store.
		host.waitFor("the events", 30, () -> !MainApplication.getInstance().getScheduleTaskDao().getDataByTitle("总结", me.getUid()).isEmpty());
		SearchActivity search = search(schedule, R.id.schedule_head_bt_search, "总结");
		assertEquals(1, results(search).getAdapter().getCount());
		pick(search, 0);
		host.follow(search, ScheduleTaskDeitailActivity.class);
	}
}
