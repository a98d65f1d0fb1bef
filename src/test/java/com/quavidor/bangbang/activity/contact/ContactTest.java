/*
 * Checks the Contacts tab against the server: the admin's circle with one member is created
 * through the API, one of the two accounts logs in, and the tests browse the name list and the
 * department tree, open a contact's details through the chat header, edit an employee and invite
 * people by email. Every test calls circle() first, which fills the circle field used by the
 * profile helpers. Views are found by walking the hierarchy by id, because tree nodes and rows are
 * built at runtime. The stamp keeps circle names and invited addresses apart between runs.
 */
package com.quavidor.bangbang.activity.contact;

import static com.quavidor.bangbang.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quavidor.bangbang.AppHost;
import com.quavidor.bangbang.R;
import com.quavidor.bangbang.activity.chat.ChatActivity;
import com.quavidor.bangbang.activity.main.MainActivity;
import com.quavidor.bangbang.entity.GroupEntity;
import com.quavidor.bangbang.entity.UserInfoEntity;
import com.quavidor.bangbang.request.DoPostRequestManager;
import com.quavidor.lib.net.util.RequestParams;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Contacts of the current circle. */
@RunWith(RobolectricTestRunner.class)
public class ContactTest {
	private final AppHost host = new AppHost();
	/**
	 * JUnit makes a new instance for each test, so each test gets its own time stamp.
	 */
	private final String stamp = "" + System.currentTimeMillis();
	private final AppHost.Account admin = AppHost.newAccount("陈主管");
	private final AppHost.Account member = AppHost.newAccount("王同事");
	private GroupEntity circle;

	@After
	public void tearDown() {
		host.close();
	}

	/** The admin's circle with the member in it, on the API. */
	private void circle() throws Exception {
		circle = AppHost.circleOf(admin, "通讯圈" + stamp, 6, member);
	}

	/** Logs the account in and opens the Contacts tab; returns its name list. */
	private ListView contacts(MainActivity main) {
		// Settling before the tap lets the login's loading finish; settling after lets the tab
		// fill its list.
		host.settle();
		AppHost.click(main, R.id.main_tab_layout_3);
		host.settle();
		// The search starts at the contact layout because other screens, the chat among them, use
		// the same list id.
		return (ListView) main.findViewById(R.id.contact_layout).findViewById(R.id.common_listview);
	}

	private static int position(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(((UserInfoEntity) list.getAdapter().getItem(i)).getRealName())) {
				return i;
			}
		}
		// Throwing here gives a clear failure instead of a -1 position passed on to a click.
		throw new AssertionError("no " + name + " in the list");
	}

	/** The views with the id under the view, in order. */
	private static List<View> views(View view, int id, List<View> found) {
		// Depth-first, parent before children, so the views come out in the order they appear in
		// the tree.
		if (view.getId() == id) {
			found.add(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				views(((ViewGroup) view).getChildAt(i), id, found);
			}
		}
		return found;
	}

	private static List<String> texts(View view, int id) {
		List<String> texts = new ArrayList<String>();
		for (View v : views(view, id, new ArrayList<View>())) {
			texts.add(((TextView) v).getText().toString());
		}
		return texts;
	}

	/** Taps the tree node named `name` (the tree listens on a view around the holder's). */
	private static void tapNode(View tree, String name) {
		for (View v : views(tree, R.id.ui_tree_node_name, new ArrayList<View>())) {
			if (name.equals(((TextView) v).getText().toString())) {
				View node = v;
				// Walks up from the name to the nearest ancestor that has a click listener, which
				// is the view the tree actually listens on.
				while (!node.hasOnClickListeners()) {
					node = (View) node.getParent();
				}
				node.performClick();
				return;
			}
		}
		throw new AssertionError("no node " + name);
	}

	@Test
	public void browseContactsByNameAndByDepartment() throws Exception {
		circle();
		MainActivity main = host.login(member);
		ListView list = contacts(main);
		// The list holds the circle's two people, the admin and the member.
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(position(list, "陈主管"), null, list);
		assertEquals("陈主管", text(row, R.id.contact_item_tv_name));
		assertEquals("C", text(row, R.id.contact_item_iv_name_index));

		AppHost.click(main, R.id.contact_tab_department);
		host.idle();
		View tree = main.findViewById(R.id.contact_department_content);
		assertEquals(View.VISIBLE, tree.getVisibility());
		assertEquals(circle.getName(), texts(tree, R.id.ui_tree_node_name).get(0));
		// Before any node is opened, the tree shows only nodes and no people.
		assertTrue(texts(tree, R.id.contact_item_tv_name).isEmpty());
		tapNode(tree, "总经办");
		host.idle();
		assertTrue(texts(tree, R.id.ui_tree_node_name).contains("技术部"));
		List<String> people = texts(tree, R.id.contact_item_tv_name);
		assertTrue(people.toString(), people.contains("陈主管") && people.contains("王同事"));
	}

	/** Sets the account's mobile number in the circle, on the API. */
	private void mobileOnServer(AppHost.Account account, String mobile) throws Exception {
		UserInfoEntity e = AppHost.employeeOnServer(account, circle);
		RequestParams p = new RequestParams();
		p.put("access_token", AppHost.token());
		p.put("user_guid", e.getUid());
		p.put("employee_guid", e.getEmployeeId());
		p.put("real_name", e.getRealName());
		p.put("mobile", mobile);
		// The update time is sent as whole seconds since the epoch, as a string.
		p.put("updated", System.currentTimeMillis() / 1000 + "");
		assertTrue(new DoPostRequestManager().updateEmployeeInfo(p).isStatusOk());
	}

	/** From the Contacts list: the contact's chat, then its details from the chat's header. */
	private ContactDetailActivity detailOf(MainActivity main, ListView list, String name) {
		// Tapping another person's row opens a chat with them, and the chat header leads to their
		// details.
		list.performItemClick(null, position(list, name), 0);
		ChatActivity chat = host.started(main, ChatActivity.class);
		AppHost.click(chat, R.id.schedule_head_bt_search);
		return host.started(chat, ContactDetailActivity.class);
	}

	@Test
	public void viewAContactDialMailAndChat() throws Exception {
		circle();
		mobileOnServer(admin, "13800138000");
		MainActivity main = host.login(member);
		ListView list = contacts(main);
		ContactDetailActivity detail = detailOf(main, list, "陈主管");
		assertEquals("陈主管", text(detail, R.id.contact_detali_name));
		assertEquals(admin.email, text(detail, R.id.contact_detali_email));

		AppHost.click(detail, R.id.contact_detali_layout_mobile);
		Intent dial = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13800138000", dial.getDataString());
		AppHost.click(detail, R.id.contact_detali_layout_email);
		Intent mail = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:" + admin.email, mail.getDataString());
		AppHost.click(detail, R.id.contact_detail_buttom);
		ChatActivity chat = host.started(detail, ChatActivity.class);
		assertEquals(AppHost.userOnServer(admin).getUid(),
				((com.quavidor.bangbang.entity.ChatUserEntity) chat.getIntent().getSerializableExtra("user")).getUid());

		// Tapping one's own row opens the details directly, without a chat; with no mobile set,
		// dialing only shows a toast.
		list.performItemClick(null, position(list, "王同事"), 0);
		ContactDetailActivity mine = host.started(main, ContactDetailActivity.class);
		AppHost.click(mine, R.id.contact_detali_layout_mobile);
		assertEquals("对方电话号码为空", AppHost.lastToast());
	}

	@Test
	public void adminEditsAnEmployeesProfileAndStatus() throws Exception {
		circle();
		MainActivity main = host.login(admin);
		ContactDetailActivity detail = detailOf(main, contacts(main), "王同事");
		AppHost.click(detail, R.id.ui_header_right_button);
		ContactDetailEditActivity edit = host.started(detail, ContactDetailEditActivity.class);
		// Saving before any change is refused with the not-changed toast.
		AppHost.click(edit, R.id.ui_header_right_button);
		assertEquals(edit.getString(R.string.contact_detail_not_changed), AppHost.lastToast());
		// A five-digit mobile is rejected as a phone error before anything is sent.
		AppHost.type(edit, R.id.contact_detali_mobile, "12345");
		AppHost.click(edit, R.id.ui_header_right_button);
		assertEquals(edit.getString(R.string.contact_detail_phone_error), AppHost.lastToast());

		AppHost.type(edit, R.id.contact_detali_mobile, "13912345678");
		AppHost.type(edit, R.id.contact_detali_name, "王经理");
		AppHost.click(edit, R.id.contact_detail_status_layout);
		// The fifth status option is expected to reach the server as status 4.
		AppHost.choose(4);
		AppHost.click(edit, R.id.ui_header_right_button);
		host.settle();
		assertEquals(edit.getString(R.string.contact_detail_modify_success), AppHost.lastToast());
		ContactDetailActivity after = host.started(edit, ContactDetailActivity.class);
		assertEquals("13912345678", text(after, R.id.contact_detali_mobile));
		UserInfoEntity onServer = AppHost.employeeOnServer(member, circle);
		assertEquals("王经理", onServer.getRealName());
		assertEquals("13912345678", onServer.getMobile());
		assertEquals(4, onServer.getStatus());
	}

	@Test
	public void inviteByEmail() throws Exception {
		circle();
		MainActivity main = host.login(admin);
		contacts(main);
		AppHost.click(main, R.id.contact_head_bt_add);
		ContactAddActivity add = host.started(main, ContactAddActivity.class);
		AppHost.click(add, R.id.contact_add_from_email);
		android.app.Dialog dialog = AppHost.lastDialog();
		((TextView) dialog.findViewById(R.id.edittext_remark)).setText("a" + stamp + "@team.example；不是邮箱");
		AppHost.confirm(dialog);
		// Addresses are separated by a full-width semicolon; one invalid entry rejects the whole
		// input, and the dialog stays open.
		assertEquals(add.getString(R.string.contact_add_from_email_is_not), AppHost.lastToast());
		assertTrue(dialog.isShowing());
		((TextView) dialog.findViewById(R.id.edittext_remark)).setText("a" + stamp + "@team.example；b" + stamp + "@team.example");
		AppHost.confirm(dialog);
		// Settling lets the invitation request finish before the success toast is checked.
		host.settle();
		assertEquals(add.getString(R.string.contact_add_success), AppHost.lastToast());
	}
}
