package com.obbetia.intelligentrouter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.obbetia.intelligentrouter.activity.StartActivity;

import standin.StandIn;

/**
 * The start example (not part of the test run): starts the stand-in, points the settings at it,
 * launches StartActivity as the host does, and prints each screen the app reaches on its own with
 * the texts of its visible TextViews.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void start() throws Exception {
		StandIn s = Harness.standIn();
		System.out.println("stand-in router on port " + s.routerPort() + ", cloud on " + s.cloudPort());
		// Downloads from the app's fixed outside URLs reach the stand-in as an HTTP proxy; loopback stays direct.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(s.cloudPort()));
		Activity screen = Robolectric.buildActivity(StartActivity.class).setup().get();
		print(screen);
		for (int hop = 0; hop < 3; hop++) {
			final Activity current = screen;
			if (!Harness.pump(20000, () -> Harness.started(current) != null)) {
				break;
			}
			Intent next = shadowOf(current).getNextStartedActivity();
			Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			screen = Robolectric.buildActivity(type, next).setup().get();
			Harness.pump(2000);
			print(screen);
		}
	}

	private static void print(Activity screen) {
		System.out.println("== " + screen.getClass().getSimpleName());
		texts(screen.getWindow().getDecorView());
	}

	private static void texts(View v) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("   " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
