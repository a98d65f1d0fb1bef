package com.quavidor.bangbang.activity;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.quavidor.bangbang.AppHost;
import com.quavidor.bangbang.R;
import com.quavidor.bangbang.activity.login.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J1 launch and J2 the welcome pager. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private final AppHost host = new AppHost();

	@After
	public void tearDown() {
		host.close();
	}

	@Test
	public void firstRunWelcomesThenOpensLogin() {
		LoadingActivity loading = host.open(LoadingActivity.class);
		WelcomeActivity welcome = host.follow(loading, WelcomeActivity.class);
		ViewPager pager = (ViewPager) welcome.findViewById(R.id.welcome_login_scrollviewpager);
		assertEquals(3, pager.getAdapter().getCount());
		pager.setCurrentItem(2);
		host.idle();
		assertEquals(View.VISIBLE, welcome.findViewById(R.id.welcome_tv_3).getVisibility());
		AppHost.click(welcome, R.id.welcome_tv_3);
		host.follow(welcome, LoginActivity.class);
	}
}
