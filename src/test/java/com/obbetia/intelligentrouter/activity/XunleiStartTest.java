/*
 * Tests the client download page: clicking download fetches the APK over HTTP through the
 * StandIn's cloud port set as the JVM proxy, shows progress, then starts the package installer on
 * the saved file. The checks cover the installer intent, the file's path and size against
 * AppCalls.apk, the final progress bar, and that the page starts only one install.
 */
package com.obbetia.intelligentrouter.activity;

import static com.obbetia.intelligentrouter.activity.AppScreens.pump;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.obbetia.intelligentrouter.Harness;
import com.obbetia.intelligentrouter.common.DataCache;
import com.obbetia.intelligentrouter.entity.Constants;

import standin.AppCalls;
import standin.StandIn;

/** The phone client's download page: the APK comes through the stand-in as an HTTP proxy. */
@RunWith(RobolectricTestRunner.class)
public class XunleiStartTest {

	@Test
	public void theApkIsDownloadedWithProgressAndHandedToTheInstaller() throws Exception {
		StandIn s = Harness.boot();
		// The http.proxy properties route the page's HTTP requests to the StandIn cloud port on
		// localhost.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(s.cloudPort()));
		XunleiStart page = Robolectric.buildActivity(XunleiStart.class).setup().get();
		page.findViewById(R.id.download_btn).performClick();
		assertEquals(View.VISIBLE, page.findViewById(R.id.apk_upgrade_layout).getVisibility());
		// The installer intent only appears after the whole file has been written, so its arrival
		// marks the end of the download.
		assertTrue(pump(() -> shadowOf(page).peekNextStartedActivity() != null));
		Intent installer = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		File apk = new File(DataCache.getInstance().getConfig().getDefaultDownloadPath(),
				Constants.getAppApkName(Constants.APP_ID_THUNDER));
		assertEquals(apk.getAbsolutePath(), installer.getData().getPath());
		// The saved file must match the served APK byte count exactly, so a short download would
		// fail here.
		assertEquals(AppCalls.apk(Constants.APP_ID_THUNDER).length, apk.length());
		// At least 90 is accepted, not 100, and the progress panel is hidden by the time the
		// installer starts.
		assertTrue(((ProgressBar) page.findViewById(R.id.load_progress)).getProgress() >= 90);
		assertEquals(View.GONE, page.findViewById(R.id.apk_upgrade_layout).getVisibility());
		Harness.pump(1000);
		// A further second without a new intent shows that the installer was started only once.
		assertNull(shadowOf(page).getNextStartedActivity());
	}
}
