package com.obbetia.intelligentrouter.activity;

import static com.obbetia.intelligentrouter.activity.AppScreens.pump;
import static com.obbetia.intelligentrouter.activity.AppScreens.text;
import static com.obbetia.intelligentrouter.activity.AppScreens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

/** The app manager screen, opened by Intent with app_id: speed limits, auto-upgrade, upgrade and cancel. */
@RunWith(RobolectricTestRunner.class)
public class AppManagerDetialTest {

	private static AppManagerDetial open() throws Exception {
		AppScreens.loadApps();
		Intent i = new Intent(DataCache.getInstance().getConText(), AppManagerDetial.class).putExtra("app_id", "thunder-rd");
		return Robolectric.buildActivity(AppManagerDetial.class, i).setup().get();
	}

	/** Opens the editor of `prefix` ("up" or "down"), types `value` and confirms. */
	static void setLimit(Activity a, boolean up, String value) {
		a.findViewById(up ? R.id.up_speed_edit_img : R.id.down_speed_edit_img).performClick();
		((EditText) a.findViewById(up ? R.id.up_speed_edit : R.id.down_speed_edit)).setText(value);
		a.findViewById(up ? R.id.up_speed_edit_confirm : R.id.down_speed_edit_confirm).performClick();
	}

	@Test
	public void theLimitsAreSetOnTheRouter() throws Exception {
		AppCalls apps = AppScreens.boot();
		AppManagerDetial amd = open();
		AppCalls.App dm = apps.installed.get("thunder-rd");
		try {
			assertEquals("0", text(amd, R.id.up_speed_txt));
			setLimit(amd, true, "500");
			assertTrue(pump(() -> "500".equals(text(amd, R.id.up_speed_txt))));
			assertEquals("500", dm.limit_upload);
			assertEquals(View.INVISIBLE, amd.findViewById(R.id.up_speed_edit_confirm).getVisibility());
			setLimit(amd, false, "2048");
			assertTrue(pump(() -> "2".equals(text(amd, R.id.down_speed_txt))));
			assertEquals("MB/s", text(amd, R.id.down_speed_kb));
			assertEquals("2048", dm.limit_download);
		} finally {
			dm.limit_upload = "0";
			dm.limit_download = "0";
		}
	}

	@Test
	public void theLimitChecksSendNothing() throws Exception {
		AppCalls apps = AppScreens.boot();
		AppManagerDetial amd = open();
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
		assertEquals("0", apps.installed.get("thunder-rd").limit_upload);
		assertEquals("0", apps.installed.get("thunder-rd").limit_download);
	}

	@Test
	public void theAutoUpgradeSwitchIsHeldByTheRouter() throws Exception {
		AppCalls apps = AppScreens.boot();
		AppManagerDetial amd = open();
		MySwitch sw = (MySwitch) amd.findViewById(R.id.auto_upgrade);
		assertEquals(View.VISIBLE, amd.findViewById(R.id.auto_upgrade_layout).getVisibility());
		assertTrue(sw.isChecked());
		sw.performClick();
		assertTrue(pump(() -> "0".equals(apps.installed.get("thunder-rd").autoinstall)));
		assertTrue(pump(() -> "0".equals(DataCache.getInstance().getApp("thunder-rd").getAutoinstall())));
		sw.performClick();
		assertTrue(pump(() -> "1".equals(apps.installed.get("thunder-rd").autoinstall)));
	}

	@Test
	public void cancellingAnUpgradeDropsTheJobOfTheNewVersion() throws Exception {
		AppCalls apps = AppScreens.boot();
		AppManagerDetial amd = open();
		amd.findViewById(R.id.app_upgrade_btn).performClick();
		assertTrue(pump(() -> amd.findViewById(R.id.app_setup_progress_layout).getVisibility() == View.VISIBLE));
		assertEquals("1.1.0", apps.jobs.get("thunder-rd").version);
		amd.findViewById(R.id.load_cancel).performClick();
		assertTrue(pump(toast(amd, R.string.app_install_cancel)));
		assertTrue(apps.jobs.isEmpty());
		assertEquals("1.0.0", apps.installed.get("thunder-rd").app_version);
	}
}
