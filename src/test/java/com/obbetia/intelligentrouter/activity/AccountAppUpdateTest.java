/*
 * Tests the app update path. RouterAppUpdate, opened with the upgrade extra and a cached version
 * item of level "0", must hide its return and cancel buttons, ignore back, and end with the
 * upgrade-failed toast and a hidden progress view. The second test calls ApkDownloader.download
 * directly with a listener that records each progress value and tag, once with a known size and
 * once with size 0.
 */
package com.obbetia.intelligentrouter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.obbetia.intelligentrouter.Accounts;
import com.obbetia.intelligentrouter.Harness;
import com.obbetia.intelligentrouter.common.ApkDownloader;
import com.obbetia.intelligentrouter.common.DataCache;
import com.obbetia.intelligentrouter.entity.ApkVersionItem;

import standin.AccountCalls;
import standin.MainCalls;
import standin.StandIn;

/**
 * RouterAppUpdate downloads the app through ApkDownloader; a forced level "0" starts at once and
 * can't be left. (The version item is what the version check caches.)
 */
@RunWith(RobolectricTestRunner.class)
public class AccountAppUpdateTest {

	@Test
	public void aForcedUpdateDownloadsAtOnceAndCannotBeLeft() throws Exception {
		StandIn s = Harness.bootWithRouter();
		// The bytes served at APK_PATH are 300000 zeros, matching the size string set on the item
		// below.
		Accounts.part(s).apk = new byte[300000];
		ApkVersionItem item = new ApkVersionItem();
		item.version = "9.9.9";
		item.url = s.cloudBase() + AccountCalls.APK_PATH;
		item.level = "0";
		item.size = "300000";
		item.desc = "Faster start";
		DataCache.getInstance().setmApkVersionItem(item);
		// The screen asks the cloud's version check again; it offers the same release.
		MainCalls offer = s.router.part(MainCalls.class);
		offer.appVersion = item.version;
		offer.appLevel = item.level;
		offer.appDesc = item.desc;
		Intent open = new Intent(RuntimeEnvironment.getApplication(), RouterAppUpdate.class).putExtra("upgrade", true);
		RouterAppUpdate upd = Robolectric.buildActivity(RouterAppUpdate.class, open).setup().get();
		assertEquals(View.GONE, upd.findViewById(R.id.main_return_btn).getVisibility());
		assertEquals(View.GONE, upd.findViewById(R.id.load_cancel).getVisibility());
		// onKeyDown returning false, together with the activity not finishing, shows that back is
		// swallowed on a forced update.
		assertFalse(upd.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(upd.isFinishing());
		// The stand-in's bytes are no signed installer, so the install step refuses the file.
		String refused = upd.getString(R.string.tips_upgrade_fail);
		assertTrue(Harness.pump(20000, () -> ShadowToast.showedToast(refused)));
		assertEquals(View.GONE, upd.findViewById(R.id.app_download_progress_view).getVisibility());
	}

	@Test
	public void theDownloaderReportsPercentsOrBytesAndSucceedsOnce() throws Exception {
		StandIn s = Harness.bootWithRouter();
		String url = s.cloudBase() + AccountCalls.APK_PATH;
		Accounts.part(s).apk = new byte[50000];
		List<String> known = new ArrayList<String>();
		// The listener returns false on each call; with a known size of 50000 the reports are
		// percent values ending in 100, followed by a single -1.
		ApkDownloader.download((p, tag) -> { known.add(p + " " + tag); return false; }, url, 50000, 0, "a.apk");
		// known.toString() is the assertion message, so a failure prints every recorded report.
		assertEquals(known.toString(), 1, known.stream().filter(r -> r.startsWith("-1")).count());
		assertEquals("100 a.apk", known.get(known.size() - 2));
		assertEquals("-1 a.apk", known.get(known.size() - 1));
		Accounts.part(s).apk = new byte[700];
		List<String> unknown = new ArrayList<String>();
		// With size 0 the expected trace is one report of 700 tagged "size", which matches the 700
		// bytes served, then -1 with the file name.
		ApkDownloader.download((p, tag) -> { unknown.add(p + " " + tag); return false; }, url, 0, 0, "b.apk");
		assertEquals("[700 size, -1 b.apk]", unknown.toString());
	}
}
