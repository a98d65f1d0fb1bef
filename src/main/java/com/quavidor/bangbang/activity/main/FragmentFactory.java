package com.quavidor.bangbang.activity.main;

import android.support.v4.app.Fragment;

import com.quavidor.bangbang.activity.appcenter.AppCenterFragment;
import com.quavidor.bangbang.activity.contact.ContactFragment;
import com.quavidor.bangbang.activity.home.HomeFragment;
import com.quavidor.bangbang.activity.setting.SettingFragment;

/**
 * Creates the fragments of the main tabs.
 */
public class FragmentFactory {

	/**
	 * 1 home, 2 app center, 3 contacts, 4 settings; any other index gives null.
	 */
	public static Fragment getInstanceByIndex(int index) {
		Fragment fragment = null;
		switch (index) {
		case 1:
			fragment = new HomeFragment();
			break;
		case 2:
			fragment = new AppCenterFragment();
			break;
		case 3:
			fragment = new ContactFragment();
			break;
		case 4:
			fragment = new SettingFragment();
			break;
		default:
			break;
		}
		return fragment;
	}
}
