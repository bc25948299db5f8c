/*
 * Drives the download-manager app's detail screen under Robolectric, with the admin logged in
 * through AppScreens.boot. Each test reaches the screen as a user would: it taps the app's row in
 * AppManager and builds the activity from the Intent that tap started. It then checks the shown
 * figures and the stop or start label against the thunder-rd entry in the router's installed-apps
 * map, which the taps change. Tests that edit that entry put the field back in a finally block,
 * whether or not their assertions pass.
 */
package com.obbetia.intelligentrouter.activity;

import static com.obbetia.intelligentrouter.activity.AppScreens.pump;
import static com.obbetia.intelligentrouter.activity.AppScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.obbetia.intelligentrouter.Harness;

import standin.AppCalls;

/**
 * The download-manager app's screen, opened from its row in AppManager: its status, start and
 * stop, limits, and its phone client.
 */
@RunWith(RobolectricTestRunner.class)
public class AppXunLeiManagerDetialTest {

	/**
	 * Returns only once stop_or_start_txt has text, which happens when the app's status has been
	 * shown. Each 5 s wait that fails is followed by a refresh click, up to six times, and a last
	 * 30 s pump is the final check.
	 */
	private static AppXunLeiManagerDetial open() throws Exception {
		Intent open = AppScreens.tapInstalled("thunder-rd", "Download manager");
		// The row must open this detail class and not another app's screen; the same Intent is
		// then handed to buildActivity, so the activity starts as that tap started it.
		assertEquals(AppXunLeiManagerDetial.class.getName(), open.getComponent().getClassName());
		AppXunLeiManagerDetial axd = Robolectric.buildActivity(AppXunLeiManagerDetial.class, open).setup().get();
		// A status request that waits in WorkerService's queue is sent again by the refresh button.
		for (int i = 0; i < 6 && !pump(5000, () -> !text(axd, R.id.stop_or_start_txt).isEmpty()); i++) {
			axd.findViewById(R.id.refresh).performClick();
		}
		assertTrue(pump(() -> !text(axd, R.id.stop_or_start_txt).isEmpty()));
		return axd;
	}

	@Test
	public void theStatusShowsAndStartStopIsSent() throws Exception {
		AppCalls apps = AppScreens.boot();
		AppXunLeiManagerDetial axd = open();
		assertEquals(axd.getString(R.string.app_remote_download), text(axd, R.id.title));
		assertEquals("2.5%", text(axd, R.id.cpu));
		assertEquals("6", text(axd, R.id.thread_count));
		assertEquals(axd.getString(R.string.stop), text(axd, R.id.stop_or_start_txt));
		assertEquals(axd.getString(R.string.app_xunlei_install_now), text(axd, R.id.app_start_img));
		// The label shows Stop while the app runs. It flips only after the router answers, so the
		// running field is read after each pump: "0" after the first click and "1" after the
		// second.
		axd.findViewById(R.id.app_stop_or_start).performClick();
		assertTrue(pump(() -> axd.getString(R.string.start).equals(text(axd, R.id.stop_or_start_txt))));
		assertEquals("0", apps.installed.get("thunder-rd").running);
		axd.findViewById(R.id.app_stop_or_start).performClick();
		assertTrue(pump(() -> axd.getString(R.string.stop).equals(text(axd, R.id.stop_or_start_txt))));
		assertEquals("1", apps.installed.get("thunder-rd").running);

		// Harness.started gives the class of the activity the screen went on to start, here
		// XunleiStart.
		axd.findViewById(R.id.app_start_img).performClick();
		assertEquals(XunleiStart.class, Harness.started(axd));
	}

	@Test
	public void theUploadLimitIsSetOnTheRouter() throws Exception {
		AppCalls apps = AppScreens.boot();
		AppXunLeiManagerDetial axd = open();
		try {
			// The limit helper shared with AppManagerDetialTest enters 300. up_speed_txt changes
			// only once the save has gone through, and the router's limit_upload then holds the
			// same string.
			AppManagerDetialTest.setLimit(axd, true, "300");
			assertTrue(pump(() -> "300".equals(text(axd, R.id.up_speed_txt))));
			assertEquals("300", apps.installed.get("thunder-rd").limit_upload);
		} finally {
			// Puts the upload limit back to "0" even when an assertion above failed.
			apps.installed.get("thunder-rd").limit_upload = "0";
		}
	}

	@Test
	public void anAppThatCannotStopSaysSo() throws Exception {
		AppCalls apps = AppScreens.boot();
		// This is set before open(), so the status the screen loads already says the app cannot be
		// stopped.
		apps.installed.get("thunder-rd").can_stop = "0";
		try {
			AppXunLeiManagerDetial axd = open();
			axd.findViewById(R.id.app_stop_or_start).performClick();
			assertTrue(pump(AppScreens.toast(axd, R.string.loading_can_not_stop)));
			// Besides the loading_can_not_stop toast, running still reads "1", so the router's app
			// was not stopped.
			assertEquals("1", apps.installed.get("thunder-rd").running);
		} finally {
			apps.installed.get("thunder-rd").can_stop = "1";
		}
	}
}
