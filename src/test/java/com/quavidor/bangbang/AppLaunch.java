package com.quavidor.bangbang;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavidor.bangbang.activity.LoadingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as its host would and prints where it comes to rest (README, "Start the app"):
 * Robolectric makes MainApplication from src/main/AndroidManifest.xml, whose onCreate starts the
 * app's services; AppHost runs them and opens the launcher, LoadingActivity, then each screen the
 * app starts in turn, until none follows for a few seconds. Run with `mvn -q test -Dtest=AppLaunch`;
 * its name keeps it out of a plain `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLaunch {

	@Test
	public void launch() throws Exception {
		AppHost host = new AppHost();
		try {
			Activity screen = host.open(LoadingActivity.class);
			for (long rest = System.currentTimeMillis() + 3000; System.currentTimeMillis() < rest; Thread.sleep(20)) {
				host.idle();
				Intent next = shadowOf(screen).getNextStartedActivity();
				if (next != null) {
					screen = host.open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
					rest = System.currentTimeMillis() + 3000;
				}
			}
			StringBuilder out = new StringBuilder("\n== The app rests on " + screen.getClass().getName() + "; it shows:\n");
			texts(screen.getWindow().getDecorView(), out);
			System.out.println(out);
		} finally {
			host.close();
		}
	}

	private static void texts(View view, StringBuilder out) {
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append("   ").append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
