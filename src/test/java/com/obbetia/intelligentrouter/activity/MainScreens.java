package com.obbetia.intelligentrouter.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import com.obbetia.intelligentrouter.Harness;

/** Test support for the main screen and the screens it opens (not a test itself). */
final class MainScreens {
	/** The settings rows, on the main screen's slider and on RouterSetting, and what each opens. */
	static final int[] SETTINGS_ROWS = { R.id.wifi_set_layout, R.id.intent_set_layout, R.id.home_account_layout,
			R.id.modify_admin_pwd_layout, R.id.sys_update_layout, R.id.phone_update_layout, R.id.user_back_layout,
			R.id.about_layout };
	static final Class<?>[] SETTINGS_SCREENS = { WiFiSet.class, InternetSet.class, SkyAccount.class,
			ModifyAdminPassword.class, RouterSysUpdate.class, RouterAppUpdate.class, Feedback.class, About.class };

	private MainScreens() {
	}

	/** Clicks each view and checks the screen it starts. */
	static void opens(Activity a, int[] ids, Class<?>[] screens) throws Exception {
		for (int i = 0; i < ids.length; i++) {
			a.findViewById(ids[i]).performClick();
			assertEquals(screens[i], Harness.started(a));
		}
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Opens the main screen and waits until it shows the router's name. */
	static MainActivity main(final String routerName) throws Exception {
		final MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		if (!Harness.pump(20000, () -> routerName.equals(text(m, R.id.router_name)))) {
			throw new AssertionError("the main screen never showed " + routerName);
		}
		return m;
	}

	/** The title of the dialog shown last, or null. */
	static String dialogTitle() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d == null || !d.isShowing() ? null : ((TextView) d.findViewById(R.id.title)).getText().toString();
	}

	/** Presses a button (R.id.positiveButton / negativeButton) of the dialog shown last. */
	static void clickDialog(int button) {
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
	}

	static void back(Activity a) {
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}
}
