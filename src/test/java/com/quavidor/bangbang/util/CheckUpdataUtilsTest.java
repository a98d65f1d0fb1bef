/*
 * Sets the installed version name through Robolectric and asserts what
 * CheckUpdataUtils.isLatestVersion answers for a server version: true when nothing newer is
 * offered, false when the server's version should be offered.
 */
package com.quavidor.bangbang.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The version rule of the update check: each dotted part compared as a number; "a" marks a beta, "_" ends its number. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CheckUpdataUtilsTest {

	/**
	 * Writes the name into the package info that the shadow package manager keeps for this app;
	 * every call works on the same test application, so the latest call wins.
	 */
	private static Application installed(String versionName) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = versionName;
		return app;
	}

	@Test
	public void aNewerReleaseIsOfferedTheSameOrAnOlderIsNot() {
		Application app = installed("1.2");
		assertFalse(CheckUpdataUtils.isLatestVersion(app, "1.3"));
		assertTrue(CheckUpdataUtils.isLatestVersion(app, "1.2"));
		assertTrue(CheckUpdataUtils.isLatestVersion(app, "1.1"));
		// each part counts as a number: 1.2.10 is older than 1.3
		assertFalse(CheckUpdataUtils.isLatestVersion(installed("1.2.10"), "1.3"));
	}

	@Test
	public void aBetaIsReplacedByTheReleaseOfItsNumber() {
		Application app = installed("1.2_20141201a");
		// The release 1.2 counts as newer than its own beta 1.2_20141201a.
		assertFalse(CheckUpdataUtils.isLatestVersion(app, "1.2"));
		assertTrue(CheckUpdataUtils.isLatestVersion(app, "1.1"));
		assertFalse(CheckUpdataUtils.isLatestVersion(app, "1.3_20150105a"));
		// A later-dated beta of the same number is not offered, so the date after "_" does not
		// make it newer.
		assertTrue(CheckUpdataUtils.isLatestVersion(app, "1.2_20150105a"));
		assertFalse(CheckUpdataUtils.isLatestVersion(installed("1.10_20150101a"), "2.0"));
	}

	@Test
	public void aReleaseIgnoresBetasUpToItsNumber() {
		Application app = installed("1.2");
		assertTrue(CheckUpdataUtils.isLatestVersion(app, "1.2_20150105a"));
		assertFalse(CheckUpdataUtils.isLatestVersion(app, "1.3_20150105a"));
	}
}
