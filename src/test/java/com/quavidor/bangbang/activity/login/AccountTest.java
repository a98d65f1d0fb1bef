package com.quavidor.bangbang.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quavidor.bangbang.AppHost;
import com.quavidor.bangbang.MainApplication;
import com.quavidor.bangbang.activity.main.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J3 log in, J4 register. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private final AppHost host = new AppHost();

	@After
	public void tearDown() {
		host.close();
	}

	@Test
	public void registerLogsInAndStoresTheUser() {
		AppHost.Account account = AppHost.newAccount("张三");
		MainActivity main = host.signUp(account);
		assertEquals("张三", MainApplication.getInstance().getCurrentUserInfo().getRealName());
		assertTrue(MainApplication.getInstance().getCurrentUserInfo().getXmppId() >= 10000);
	}

	@Test
	public void loginStoresTheUserAndItsCircles() {
		AppHost.Account account = AppHost.newAccount("李四");
		AppHost.registerOnServer(account);
		com.quavidor.bangbang.entity.GroupEntity circle = AppHost.createCircleOnServer(account, "研发部");
		host.login(account);
		assertEquals(circle.getId(), com.quavidor.lib.util.PreferencesUtils.getInt(host.app(), "current_group", 0));
		assertEquals(1, MainApplication.getInstance().getGroupDao().getGroupListByGid(
				com.quavidor.lib.util.PreferencesUtils.getString(host.app(), "gid", "")).size());
	}
}
