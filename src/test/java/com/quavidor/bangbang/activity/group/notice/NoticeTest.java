/*
 * Covers circle announcements end to end. The admin publishes one through the app center's
 * announcements tile; the member then finds it on Home, opens the list and reads its details. A
 * second announcement published on the server appears after a manual pull to refresh. A separate
 * test checks that the edit screen refuses to save outside a circle or with a blank field.
 */
package com.quavidor.bangbang.activity.group.notice;

import static com.quavidor.bangbang.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quavidor.bangbang.AppHost;
import com.quavidor.bangbang.R;
import com.quavidor.bangbang.activity.main.MainActivity;
import com.quavidor.bangbang.common.AppConstants;
import com.quavidor.bangbang.entity.AppEntity;
import com.quavidor.bangbang.entity.GroupEntity;
import com.quavidor.bangbang.entity.GroupNoticeEntity;
import com.quavidor.lib.util.PreferencesUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** Reading the circle's announcements, and publishing one. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {
	/**
	 * JUnit makes a new instance for each test, so each test gets its own host, closed afterwards.
	 */
	private final AppHost host = new AppHost();

	@After
	public void tearDown() {
		host.close();
	}

	/** App center → 公告管理. */
	private GroupNoticeListActivity noticesFromAppCenter(MainActivity main) {
		host.settle();
		AppHost.click(main, R.id.main_tab_layout_2);
		host.settle();
		GridView grid = (GridView) main.findViewById(R.id.appcenter_page_my).findViewById(R.id.appcenter_gridview);
		// Finds the tile by the app constant rather than a fixed grid position, and fails if no
		// tile matches.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (AppConstants.APP_GROUP_NOTICE.equals(((AppEntity) grid.getAdapter().getItem(i)).getUid())) {
				grid.performItemClick(null, i, i);
				GroupNoticeListActivity list = host.started(main, GroupNoticeListActivity.class);
				host.settle();
				return list;
			}
		}
		throw new AssertionError("no announcements tile");
	}

	@Test
	public void adminPublishesAndTheMemberReads() throws Exception {
		AppHost.Account admin = AppHost.newAccount("公告主");
		AppHost.Account member = AppHost.newAccount("读者");
		GroupEntity circle = AppHost.circleOf(admin, "公告圈" + System.currentTimeMillis(), 6, member);

		GroupNoticeListActivity list = noticesFromAppCenter(host.login(admin));
		AppHost.click(list, R.id.ui_header_right_button);
		Intent add = shadowOf(list).getNextStartedActivityForResult().intent;
		GroupNoticeDetailEditActivity edit = host.open(GroupNoticeDetailEditActivity.class, add);
		AppHost.type(edit, R.id.group_notice_detail_tv_title, "放假通知");
		AppHost.type(edit, R.id.group_notice_detail_tv_publish, "行政部");
		AppHost.type(edit, R.id.group_notice_detail_tv_content, "周五下午放假");
		AppHost.click(edit, R.id.ui_header_right_button);
		host.settle();
		shadowOf(list).receiveResult(add, Activity.RESULT_OK, host.resultOf(edit));
		host.resume(list);
		host.settle();
		ListView rows = ((com.handmark.pulltorefresh.library.PullToRefreshListView) list.findViewById(R.id.common_listview_1)).getRefreshableView();
		// The wrapped adapter counts header and footer views too, so these are subtracted to leave
		// one data row.
		assertEquals(1, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());

		MainActivity main = host.login(member);
		host.settle();
		ListView home = (ListView) main.findViewById(R.id.common_listview);
		// Keeps the last announcement row found; -1 means none.
		int row = -1;
		for (int i = 0; i < home.getAdapter().getCount(); i++) {
			if (home.getAdapter().getItem(i) instanceof GroupNoticeEntity) {
				row = i;
			}
		}
		assertTrue("no announcement on Home", row >= 0);
		home.performItemClick(null, row, row);
		GroupNoticeListActivity memberList = host.started(main, GroupNoticeListActivity.class);
		host.settle();
		ListView memberRows = ((com.handmark.pulltorefresh.library.PullToRefreshListView) memberList.findViewById(R.id.common_listview_1)).getRefreshableView();
		// Data rows start after the header views, so this is the first announcement.
		int first = memberRows.getHeaderViewsCount();
		memberRows.getAdapter().getView(first, null, memberRows).findViewById(R.id.main_listitem_view).performClick();
		GroupNoticeDetailActivity detail = host.started(memberList, GroupNoticeDetailActivity.class);
		assertEquals("放假通知", text(detail, R.id.group_notice_detail_tv_title));
		assertEquals("行政部", text(detail, R.id.group_notice_detail_tv_publish));
		assertEquals("周五下午放假", text(detail, R.id.group_notice_detail_tv_content));

		// a pull shows what was published since, once the reply is in
		AppHost.noticeOnServer(admin, circle, "调休通知", "周六上班");
		final PullToRefreshListView pull = (PullToRefreshListView) memberList.findViewById(R.id.common_listview_1);
		// Puts the pull view into its refreshing state and runs the list's refresh handler
		// directly. The wait then ends once the reply has been handled and refreshing stops.
		pull.setRefreshing(false);
		memberList.onRefresh(pull);
		host.waitFor("the pull to end", 10, new Callable<Boolean>() {
			public Boolean call() {
				return !pull.isRefreshing();
			}
		});
		// The earlier announcement and the one just published.
		assertEquals(2, memberRows.getAdapter().getCount() - memberRows.getHeaderViewsCount() - memberRows.getFooterViewsCount());
		assertEquals("刷新列表成功", AppHost.lastToast());
	}

	@Test
	public void publishRefusesOutsideACircleAndEmptyFields() {
		// Opened with no login and no current circle, so the first save is refused as outside a
		// circle.
		GroupNoticeDetailEditActivity edit = host.open(GroupNoticeDetailEditActivity.class);
		AppHost.type(edit, R.id.group_notice_detail_tv_title, "标题");
		AppHost.type(edit, R.id.group_notice_detail_tv_publish, "行政部");
		AppHost.type(edit, R.id.group_notice_detail_tv_content, "内容");
		AppHost.click(edit, R.id.ui_header_right_button);
		assertEquals(edit.getString(R.string.group_notice_edit_error_not_in_group), AppHost.lastToast());
		// With a current circle stored, that check passes and the field check is reached; content
		// of just a space counts as empty.
		PreferencesUtils.putInt(edit, "current_group", 10000);
		AppHost.type(edit, R.id.group_notice_detail_tv_content, " ");
		AppHost.click(edit, R.id.ui_header_right_button);
		assertEquals(edit.getString(R.string.group_notice_edit_error_input_all), AppHost.lastToast());
		assertTrue(!edit.isFinishing());
	}
}
