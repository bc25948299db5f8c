/*
 * Robolectric tests cover AppInfomation, the app details screen, using the installed apps and
 * catalogue held by the StandIn's AppCalls. Each test boots with AppScreens.boot, loads the apps
 * into DataCache with AppScreens.loadApps and then opens the screen through open with the "app_id"
 * extra. The assertions read the screen's labels, star drawables and button visibility, and check
 * the router's installed map and DataCache after upgrade or uninstall. The upgrade test puts the
 * installed version back in finally, because the other tests expect thunder-rd at 1.0.0.
 */
package com.obbetia.intelligentrouter.activity;

import static com.obbetia.intelligentrouter.activity.AppScreens.pump;
import static com.obbetia.intelligentrouter.activity.AppScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.obbetia.intelligentrouter.Harness;
import com.obbetia.intelligentrouter.common.DataCache;
import com.obbetia.intelligentrouter.entity.Constants;

import standin.AppCalls;

/** The app details screen: its fields and stars, upgrade, uninstall, and the intro page. */
@RunWith(RobolectricTestRunner.class)
public class AppInfomationTest {

	private static AppInfomation open(String appId) {
		Intent i = new Intent(DataCache.getInstance().getConText(), AppInfomation.class).putExtra("app_id", appId);
		// The app id extra is the only input the screen is given here.
		return Robolectric.buildActivity(AppInfomation.class, i).setup().get();
	}

	private static int yellowStars(Activity a) {
		int n = 0;
		for (int id : new int[] { R.id.star1, R.id.star2, R.id.star3, R.id.star4, R.id.star5 }) {
			// A star counts as lit only if its drawable was created from app_star_yellow; any
			// other drawable counts as unlit.
			if (shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId() == R.drawable.app_star_yellow) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void theDetailsShowTheAppAndItsUpgrade() throws Exception {
		AppScreens.boot();
		AppScreens.loadApps();
		AppInfomation ai = open("thunder-rd");
		assertEquals(ai.getString(R.string.app_details), text(ai, R.id.title));
		assertEquals("Download manager", text(ai, R.id.app_name));
		assertEquals("1.0.0", text(ai, R.id.app_version));
		assertEquals("12.5MB", text(ai, R.id.app_size));
		assertEquals("Router Apps Ltd", text(ai, R.id.app_developers));
		assertEquals("Downloads files to the router's disk.", text(ai, R.id.app_introdution));
		// An installed app offers uninstall and shows the upgrade mark, because the catalogue has
		// a newer version.
		assertEquals(ai.getString(R.string.uninstall), text(ai, R.id.app_operate_btn));
		assertEquals(View.VISIBLE, ai.findViewById(R.id.app_new).getVisibility());
		assertEquals(View.VISIBLE, ai.findViewById(R.id.upgrade_btn).getVisibility());
		assertEquals(ai.getString(R.string.app_download_app), text(ai, R.id.app_star_or_install));
		// Level "4" lights four stars.
		assertEquals(4, yellowStars(ai));

		AppInfomation ad = open("adfilter");
		assertEquals("1.2.0", text(ad, R.id.app_version));
		// adfilter is not installed here, so the operate button offers install and the
		// star/install row is hidden.
		assertEquals(ad.getString(R.string.app_install_btn), text(ad, R.id.app_operate_btn));
		assertEquals(View.GONE, ad.findViewById(R.id.app_star_or_install_layout).getVisibility());
	}

	@Test
	public void theUpgradeButtonInstallsTheCatalogueVersion() throws Exception {
		AppCalls apps = AppScreens.boot();
		AppScreens.loadApps();
		AppInfomation ai = open("thunder-rd");
		try {
			ai.findViewById(R.id.upgrade_btn).performClick();
			// The screen finishes once the upgrade is done and reports it through the isUpgrade
			// extra.
			assertTrue(pump(() -> ai.isFinishing()));
			assertEquals("1.1.0", apps.installed.get("thunder-rd").app_version);
			assertTrue(shadowOf(ai).getResultIntent().getBooleanExtra("isUpgrade", false));
		} finally {
			// Restores 1.0.0 even if an assertion failed, so the other tests' expectations hold.
			apps.installed.get("thunder-rd").app_version = "1.0.0";
		}
	}

	@Test
	public void uninstallRemovesTheAppFromTheRouter() throws Exception {
		AppCalls apps = AppScreens.boot();
		// Installed before loadApps so that DataCache sees adfilter as installed.
		apps.install("adfilter", "Ad filter", "1.2.0");
		AppScreens.loadApps();
		AppInfomation ai = open("adfilter");
		ai.findViewById(R.id.app_operate_btn).performClick();
		assertTrue(pump(() -> ai.isFinishing()));
		assertFalse(apps.installed.containsKey("adfilter"));
		// Uninstalling also drops the app from DataCache, so getApp returns null.
		assertNull(DataCache.getInstance().getApp("adfilter"));
	}

	@Test
	public void anAppThatCannotBeUninstalledKeepsItsPlace() throws Exception {
		AppCalls apps = AppScreens.boot();
		AppScreens.loadApps();
		AppInfomation ai = open("qierouter");
		assertEquals(View.GONE, ai.findViewById(R.id.app_operate_btn).getVisibility());
		// The button is GONE, but performClick still runs its listener, which refuses with
		// app_can_not_uninstall and leaves the app installed.
		ai.findViewById(R.id.app_operate_btn).performClick();
		assertTrue(pump(AppScreens.toast(ai, R.string.app_can_not_uninstall)));
		assertTrue(apps.installed.containsKey("qierouter"));
	}

	@Test
	public void theIntroAppOpensItsWebPage() throws Exception {
		AppScreens.boot();
		AppScreens.loadApps();
		AppInfomation ai = open("qierouter");
		assertEquals(ai.getString(R.string.app_immediately_experience), text(ai, R.id.app_star_or_install));
		// For this app the star/install row offers the experience page instead of stars, and it
		// opens AppTencentDetail.
		ai.findViewById(R.id.app_star_or_install_layout).performClick();
		assertEquals(AppTencentDetail.class, Harness.started(ai));
		AppTencentDetail page = Robolectric.buildActivity(AppTencentDetail.class, shadowOf(ai).getNextStartedActivity())
				.setup().get();
		assertEquals(page.getString(R.string.app_tencent), text(page, R.id.title));
		// The page's WebView loads the URL held in Constants.
		assertEquals(Constants.TENCENT_WEB_URL, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
		page.findViewById(R.id.return_btn).performClick();
		assertTrue(page.isFinishing());
	}
}
