/*
 * Shows a three-page introduction: an image pager with a circle indicator, plus a title and text
 * that change with the page. An enter label appears only on the last page. Leaving depends on the
 * is_from_about intent extra. With it, both enter and back go to the about-settings screen.
 * Without it, enter goes to login and back exits the app through MainService.
 */
package com.quavidor.bangbang.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.quavidor.bangbang.R;
import com.quavidor.bangbang.activity.login.LoginActivity;
import com.quavidor.bangbang.activity.setting.SettingAboutBangActivity;
import com.quavidor.bangbang.adapter.WelcomeAdapter;
import com.quavidor.bangbang.service.MainService;
import com.quavidor.lib.activity.BaseActivity;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 欢迎界面
 */
public class WelcomeActivity extends BaseActivity {

	private ViewPager vpWelcome;
	private WelcomeAdapter adapter;
	private CirclePageIndicator vpIndicator;
	private TextView mTvTitle, mTvContent, mTvEnter;
	/**
	 * Decides where leaving leads. It is read once from the intent in onCreate.
	 */
	private boolean isFromAbout = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		// Defaults to false, so a launch without the extra takes the login and exit paths.
		isFromAbout = getIntent().getBooleanExtra("is_from_about", false);
		initView();
		initData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.welcome_tv_3:
			if (isFromAbout)
				startActivity(SettingAboutBangActivity.class);
			else
				startActivity(LoginActivity.class);
			// Finishing removes the intro from the back stack, so back from the next screen does
			// not return here.
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void initView() {
		vpWelcome = (ViewPager) findViewById(R.id.welcome_login_scrollviewpager);
		vpIndicator = (CirclePageIndicator) findViewById(R.id.welcome_login_indicator);
		mTvTitle = (TextView) findViewById(R.id.welcome_tv_1);
		mTvContent = (TextView) findViewById(R.id.welcome_tv_2);
		mTvEnter = (TextView) findViewById(R.id.welcome_tv_3);
		mTvEnter.setOnClickListener(this);
	}

	@Override
	public void initData() {
		// Page 0's text is set here because onPageSelected fires only on a change, not for the
		// first page shown.
		mTvTitle.setText(Html.fromHtml(getString(R.string.welcome_pager_title1)));
		mTvContent.setText(Html.fromHtml(getString(R.string.welcome_pager_content1)));
		List<Integer> imageList = new ArrayList<Integer>();
		// The order of the images fixes the page indices 0 to 2 that the switch in onPageSelected
		// maps to text.
		imageList.add(R.drawable.ic_welcome_avatar_0_0);
		imageList.add(R.drawable.ic_welcome_avatar_1_1);
		imageList.add(R.drawable.ic_welcome_avatar_2_2);
		adapter = new WelcomeAdapter(this, imageList);
		vpWelcome.setAdapter(adapter);
		vpIndicator.setViewPager(vpWelcome);
		vpIndicator.setSnap(false);
		// The listener goes on the indicator, not the pager. After setViewPager the indicator owns
		// the pager's listener and forwards page changes.
		vpIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				switch (arg0) {
				case 0:
					mTvTitle.setText(Html.fromHtml(getString(R.string.welcome_pager_title1)));
					mTvContent.setText(Html.fromHtml(getString(R.string.welcome_pager_content1)));
					mTvEnter.setVisibility(View.GONE);
					break;
				case 1:
					mTvTitle.setText(Html.fromHtml(getString(R.string.welcome_pager_title2)));
					mTvContent.setText(Html.fromHtml(getString(R.string.welcome_pager_content2)));
					mTvEnter.setVisibility(View.GONE);
					break;
				case 2:
					mTvTitle.setText(Html.fromHtml(getString(R.string.welcome_pager_title3)));
					mTvContent.setText(Html.fromHtml(getString(R.string.welcome_pager_content3)));
					// Only the last page shows the enter label. Paging back to 0 or 1 hides it
					// again.
					mTvEnter.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		// Returning true consumes back, so the default finish does not run a second time. Other
		// keys return false and keep their default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			if(isFromAbout)
				startActivity(SettingAboutBangActivity.class);
			else
				MainService.exitApp(this);
			flag = true;
		} else {
			flag = false;
		}
		return flag;	
	}
}
