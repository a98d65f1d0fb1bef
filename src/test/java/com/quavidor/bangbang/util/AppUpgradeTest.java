/*
 * Checks the "update now" flow against a plain Application, so the app's own startup does not run.
 * runUpgrade calls CheckUpdataUtils.update and checks that it asked for AppUpgradeService. Because
 * the start is only recorded, it then drives the service itself with the recorded intent. It polls
 * the main looper: a started activity means success, and an empty notification list after the
 * first round means failure. One test compares the downloaded bytes with the served file. The
 * other expects the failure toast.
 */
package com.quavidor.bangbang.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.quavidor.lib.service.AppUpgradeService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/** "Update now": the new package is downloaded with a progress notification, then offered for install. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppUpgradeTest {

	/** The package the API stand-in serves under its version record's link (stubs/server/data.json). */
	private static final String LINK = "http://open.teamapp.example/download/bangbang-1.0.apk";

	/** Starts what CheckUpdataUtils.update asked for and waits until the service has handed over its outcome. */
	private Intent runUpgrade(String downloadUrl) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		CheckUpdataUtils.update(app, downloadUrl);
		// Robolectric records startService without running the service, so the recorded intent is
		// taken and checked here.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(AppUpgradeService.class.getName(), started.getComponent().getClassName());
		// The service is built and started by hand with the recorded intent, standing in for the
		// system's start.
		Robolectric.buildService(AppUpgradeService.class, started).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// At most 500 rounds of 20 ms, about ten seconds, before giving up.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent install = shadowOf(app).getNextStartedActivity();
			if (install != null) {
				return install;
			}
			// An empty list is taken as failure only from the second round on. In the first round
			// the progress notification may not have been posted yet.
			if (i > 0 && shadowOf(nm).size() == 0) {
				return null;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("the upgrade never finished");
	}

	@Test
	public void downloadsThePackageAndOpensTheInstaller() throws Exception {
		Intent install = runUpgrade(LINK);

		assertNotNull(install);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The saved file must match, byte for byte, the package the server sends; the path is
		// relative to the working directory.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/download/bangbang-1.0.apk")),
				Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// After the download, the notification must carry a content intent.
		assertNotNull(shadowOf(nm).getNotification(AppUpgradeService.NOTIFICATION_ID).contentIntent);
	}

	@Test
	public void aFailedDownloadDropsTheNotificationAndSaysSo() throws Exception {
		// Swapping the version in the link gives a package the test expects the download to fail
		// on.
		Intent install = runUpgrade(LINK.replace("1.0", "0.1"));

		assertNull(install);
		// Besides the missing install, the user is told through a toast.
		assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
	}
}
