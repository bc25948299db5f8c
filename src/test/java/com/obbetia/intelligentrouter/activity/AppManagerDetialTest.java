package com.obbetia.intelligentrouter.activity;

import static com.obbetia.intelligentrouter.activity.AppScreens.pump;
import static com.obbetia.intelligentrouter.activity.AppScreens.text;
import static com.obbetia.intelligentrouter.activity.AppScreens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.obbetia.intelligentrouter.common.DataCache;

import standin.AppCalls;

/**
 * The manage screen of an installed app, opened from its row in AppManager: speed limits,
 * auto-upgrade, upgrade and cancel, uninstall, and the details button.
 */
@RunWith(RobolectricTestRunner.class)
public class AppManagerDetialTest {

	/** "Ad filter" installed at 1.1.0 (the catalogue has 1.2.0) with auto-upgrade on, opened from its row. */
	private static AppManagerDetial open(AppCalls apps) throws Exception {
		// install returns the router's App record, so setting autoinstall on it changes the router
		// state directly.
		apps.install("adfilter", "Ad filter", "1.1.0").autoinstall = "1";
		Intent i = AppScreens.tapInstalled("adfilter", "Ad filter");
		// Fails early if the row opens any screen other than AppManagerDetial.
		assertEquals(AppManagerDetial.class.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(AppManagerDetial.class, i).setup().get();
	}

	/** Opens the editor of `prefix` ("up" or "down"), types `value` and confirms. */
	static void setLimit(Activity a, boolean up, String value) {
		// true selects the upload widgets and false the download widgets, for the edit image, the
		// field and the confirm button alike.
		a.findViewById(up ? R.id.up_speed_edit_img : R.id.down_speed_edit_img).performClick();
		((EditText) a.findViewById(up ? R.id.up_speed_edit : R.id.down_speed_edit)).setText(value);
		a.findViewById(up ? R.id.up_speed_edit_confirm : R.id.down_speed_edit_confirm).performClick();
	}

	@Test
	public void theLimitsAreSetOnTheRouter() throws Exception {
		AppCalls apps = AppScreens.boot();
		AppManagerDetial amd = open(apps);
		AppCalls.App ad = apps.installed.get("adfilter");
		assertEquals("0", text(amd, R.id.up_speed_txt));
		setLimit(amd, true, "500");
		assertTrue(pump(() -> "500".equals(text(amd, R.id.up_speed_txt))));
		assertEquals("500", ad.limit_upload);
		// The confirm button is hidden again once the value is saved.
		assertEquals(View.INVISIBLE, amd.findViewById(R.id.up_speed_edit_confirm).getVisibility());
		setLimit(amd, false, "2048");
		// The router stores the raw "2048", while the screen shows 2048 / 1024 = 2 with the unit
		// switched to "MB/s".
		assertTrue(pump(() -> "2".equals(text(amd, R.id.down_speed_txt))));
		assertEquals("MB/s", text(amd, R.id.down_speed_kb));
		assertEquals("2048", ad.limit_download);
	}

	@Test
	public void theLimitChecksSendNothing() throws Exception {
		AppCalls apps = AppScreens.boot();
		AppManagerDetial amd = open(apps);
		// Three inputs are rejected for each direction, each with its own toast: empty, 10001 (too
		// large) and "0", which repeats the current value.
		setLimit(amd, true, "");
		assertTrue(pump(toast(amd, R.string.tips_limit_upSpeed_null)));
		setLimit(amd, true, "10001");
		assertTrue(pump(toast(amd, R.string.tips_limit_upSpeed_size)));
		setLimit(amd, true, "0");
		assertTrue(pump(toast(amd, R.string.tips_limit_upSpeed_repeat)));
		setLimit(amd, false, "");
		assertTrue(pump(toast(amd, R.string.tips_limit_downSpeed_null)));
		setLimit(amd, false, "10001");
		assertTrue(pump(toast(amd, R.string.tips_limit_dowmSpeed_size)));
		setLimit(amd, false, "0");
		assertTrue(pump(toast(amd, R.string.tips_limit_downSpeed_repeat)));
		assertEquals(View.INVISIBLE, amd.findViewById(R.id.down_speed_edit_confirm).getVisibility());
		// Every rejected input left the router's limits at "0".
		assertEquals("0", apps.installed.get("adfilter").limit_upload);
		assertEquals("0", apps.installed.get("adfilter").limit_download);
	}

	@Test
	public void theAutoUpgradeSwitchIsHeldByTheRouter() throws Exception {
		AppCalls apps = AppScreens.boot();
		AppManagerDetial amd = open(apps);
		MySwitch sw = (MySwitch) amd.findViewById(R.id.auto_upgrade);
		assertEquals(View.VISIBLE, amd.findViewById(R.id.auto_upgrade_layout).getVisibility());
		// Checked at start because open set autoinstall to "1".
		assertTrue(sw.isChecked());
		sw.performClick();
		// Each click flips both the router's value and DataCache's copy.
		assertTrue(pump(() -> "0".equals(apps.installed.get("adfilter").autoinstall)));
		assertTrue(pump(() -> "0".equals(DataCache.getInstance().getApp("adfilter").getAutoinstall())));
		sw.performClick();
		assertTrue(pump(() -> "1".equals(apps.installed.get("adfilter").autoinstall)));
	}

	@Test
	public void cancellingAnUpgradeDropsTheJobOfTheNewVersion() throws Exception {
		AppCalls apps = AppScreens.boot();
		AppManagerDetial amd = open(apps);
		amd.findViewById(R.id.app_upgrade_btn).performClick();
		// The upgrade creates a router job for the catalogue version 1.2.0 and shows the progress
		// layout.
		assertTrue(pump(() -> amd.findViewById(R.id.app_setup_progress_layout).getVisibility() == View.VISIBLE));
		assertEquals("1.2.0", apps.jobs.get("adfilter").version);
		amd.findViewById(R.id.load_cancel).performClick();
		assertTrue(pump(toast(amd, R.string.app_install_cancel)));
		// Cancelling removes the job and leaves the installed version at 1.1.0.
		assertTrue(apps.jobs.isEmpty());
		assertEquals("1.1.0", apps.installed.get("adfilter").app_version);
	}

	@Test
	public void uninstallRemovesTheAppAndCloses() throws Exception {
		AppCalls apps = AppScreens.boot();
		AppManagerDetial amd = open(apps);
		amd.findViewById(R.id.app_operate_btn).performClick();
		assertTrue(pump(() -> amd.isFinishing()));
		assertFalse(apps.installed.containsKey("adfilter"));
	}

	@Test
	public void theDetailsButtonOpensTheAppsDetails() throws Exception {
		AppManagerDetial amd = open(AppScreens.boot());
		amd.findViewById(R.id.app_detail_btn_layout).performClick();
		Intent i = shadowOf(amd).getNextStartedActivity();
		assertEquals(AppInfomation.class.getName(), i.getComponent().getClassName());
		// The details screen is opened with the same app id.
		assertEquals("adfilter", i.getStringExtra("app_id"));
	}
}
