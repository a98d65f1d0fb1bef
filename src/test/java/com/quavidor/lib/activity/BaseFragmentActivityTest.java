/*
 * Runs a Screen subclass of BaseFragmentActivity under Robolectric and checks what the base class
 * gives it. Network changes reach onNetStateChangedMainThread only between setup and destroy; they
 * are sent as CONNECTIVITY_ACTION broadcasts after the shadow ConnectivityManager gets a new
 * active network. In the same span the screen is in BaseService.refreshList. The two
 * loading-dialog calls share one dialog whose text follows the latest call.
 */
package com.quavidor.lib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.quavidor.lib.BaseApplication;
import com.quavidor.lib.R;
import com.quavidor.lib.event.NetStateChangeEvent;
import com.quavidor.lib.service.BaseService;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

/** What a screen gets from BaseFragmentActivity: network changes, its place in refreshList, the loading dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class BaseFragmentActivityTest {

	/** Like the app's screens: registers itself on EventBus (2.2.1 allows one registration per object). */
	public static class Screen extends BaseFragmentActivity {
		/**
		 * Each network state that the base class hands to the screen, in order of arrival.
		 */
		final List<Boolean> netStates = new ArrayList<Boolean>();

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			EventBus.getDefault().register(this);
		}

		@Override
		protected void onDestroy() {
			super.onDestroy();
			EventBus.getDefault().unregister(this);
		}

		/**
		 * An empty handler that gives the class a method EventBus 2 recognises by its onEvent
		 * prefix; register() throws for a class with none.
		 */
		public void onEventMainThread(String event) {
		}

		@Override
		public void initView() {
		}

		@Override
		public void initData() {
		}

		@Override
		public void onNetStateChangedMainThread(NetStateChangeEvent event) {
			netStates.add(event.isNetState());
		}
	}

	/**
	 * Makes the shadow ConnectivityManager report a Wi-Fi network that is connected or not,
	 * broadcasts the change, then idles the main looper so that receivers and main-thread
	 * deliveries run before the caller asserts.
	 */
	private void connectivity(boolean connected) {
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void connectivityBroadcastsReachOpenScreensOnly() {
		ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class).setup();
		Screen screen = controller.get();
		assertTrue(BaseService.refreshList.contains(screen));

		connectivity(false);
		connectivity(true);
		assertEquals(List.of(false, true), screen.netStates);

		// After destroy the screen gets no more changes and has left refreshList, so the next
		// broadcast adds nothing to netStates.
		controller.destroy();
		connectivity(false);
		assertEquals(2, screen.netStates.size());
		assertFalse(BaseService.refreshList.contains(screen));
	}

	@Test
	public void theLoadingDialogIsOneDialogWhoseTextFollowsTheLastCall() {
		ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class).setup();
		Screen screen = controller.get();
		// Dismissing before any dialog was shown must not fail.
		screen.dismissLoadingDialog();

		screen.showLoadingDialogNotCancel("第1页");
		Dialog dialog = ShadowDialog.getLatestDialog();
		screen.showLoadingDialog("第2页");
		// The second call reuses the dialog that the first one created and replaces its text.
		assertSame(dialog, ShadowDialog.getLatestDialog());
		assertEquals("第2页", ((TextView) dialog.findViewById(R.id.loadingdialog_htv_text)).getText().toString());
		assertTrue(dialog.isShowing());

		screen.dismissLoadingDialog();
		assertFalse(dialog.isShowing());
		controller.destroy();
		// Dismissing again after destroy must not fail either.
		screen.dismissLoadingDialog();
	}
}
