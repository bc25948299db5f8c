/*
 * Robolectric tests cover AppManager's two lists, installed apps at index 0 and the catalogue at
 * index 1, as well as DataCache's merge of installed and catalogue entries. open waits until both
 * ListViews exist and the catalogue has rows. A row is found by a label in a given view id through
 * AppScreens.row and read with the local text helper. Tests that change AppCalls' installed map
 * put it back afterwards, directly or in finally. The last test bypasses the screen and feeds
 * AppInfo lists to DataCache to check how the new and uninstalled flags are derived.
 */
package com.obbetia.intelligentrouter.activity;

import static com.obbetia.intelligentrouter.activity.AppScreens.lists;
import static com.obbetia.intelligentrouter.activity.AppScreens.pump;
import static com.obbetia.intelligentrouter.activity.AppScreens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.obbetia.intelligentrouter.Harness;
import com.obbetia.intelligentrouter.common.DataCache;
import com.obbetia.intelligentrouter.entity.AppInfo;

import standin.AppCalls;

/** The app list: installed apps with their usage and the 12 s poll, the catalogue tab, start and stop. */
@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {

	private AppManager open() throws Exception {
		AppManager am = Robolectric.buildActivity(AppManager.class).setup().get();
		assertTrue(pump(() -> lists(am.getWindow().getDecorView()).size() == 2
				&& lists(am.getWindow().getDecorView()).get(1).getAdapter().getCount() > 0));
		return am;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void theInstalledAppsShowTheirUsageAndArePolledAgain() throws Exception {
		AppCalls apps = AppScreens.boot();
		AppManager am = open();
		List<ListView> lists = lists(am.getWindow().getDecorView());
		// The StandIn router has two installed apps here.
		assertEquals(2, lists.get(0).getAdapter().getCount());
		View dm = row(lists.get(0), R.id.app_name, "Download manager");
		assertEquals("2.5%", text(dm, R.id.app_cpu));
		assertEquals("3.5%", text(dm, R.id.app_memory));
		assertEquals("40 KB/s", text(dm, R.id.u_speed));
		assertEquals("300 KB/s", text(dm, R.id.d_speed));
		// Download manager has a newer catalogue version, so it shows app_new; Video helper does
		// not.
		assertEquals(View.VISIBLE, dm.findViewById(R.id.app_new).getVisibility());
		assertEquals(View.GONE, row(lists.get(0), R.id.app_name, "Video helper").findViewById(R.id.app_new).getVisibility());
		assertEquals(View.GONE, am.findViewById(R.id.app_list_null).getVisibility());

		// The catalogue tab lists what the router lacks; its logos come from the cloud.
		am.findViewById(R.id.all_box).performClick();
		// The catalogue tab lists only what is not installed, here adfilter alone.
		assertEquals(1, lists.get(1).getAdapter().getCount());
		View ad = row(lists.get(1), R.id.app_uninstall_name, "Ad filter");
		assertEquals("1.2.0", text(ad, R.id.app_uninstall_version));
		assertEquals("0.8MB", text(ad, R.id.app_uninstall_size));
		File logo = new File(DataCache.getInstance().getConfig().getAppIconsPath(), "adfilter.png");
		// The logo is fetched into getAppIconsPath as "<app id>.png"; the test waits until the
		// file is non-empty.
		assertTrue(pump(() -> logo.length() > 0));

		// A change on the router shows at the next 12 s poll.
		apps.installed.get("thunder-rd").running = "0";
		// A 20 s wait covers the 12 s poll; a stopped app then reports "0.0%" CPU.
		assertTrue(Harness.pump(20000, () -> "0.0%".equals(text(row(lists.get(0), R.id.app_name, "Download manager"), R.id.app_cpu))));
		// Restores the running state that the other tests expect.
		apps.installed.get("thunder-rd").running = "1";
	}

	@Test
	public void anEmptyRouterShowsTheEmptyListText() throws Exception {
		AppCalls apps = AppScreens.boot();
		// The map is copied before clearing so that finally can restore it.
		Map<String, AppCalls.App> saved = new HashMap<String, AppCalls.App>(apps.installed);
		apps.installed.clear();
		try {
			AppManager am = open();
			assertEquals(View.VISIBLE, am.findViewById(R.id.app_list_null).getVisibility());
			assertEquals(am.getString(R.string.app_install_list_null), AppScreens.text(am, R.id.app_list_null));
			// With nothing installed, all three catalogue apps are listed instead of one.
			assertEquals(3, lists(am.getWindow().getDecorView()).get(1).getAdapter().getCount());
		} finally {
			apps.installed.putAll(saved);
		}
	}

	@Test
	public void theRowButtonStopsAndStartsAnApp() throws Exception {
		AppCalls apps = AppScreens.boot();
		AppManager am = open();
		ListView installed = lists(am.getWindow().getDecorView()).get(0);
		row(installed, R.id.app_name, "Download manager").findViewById(R.id.app_stop_or_start).performClick();
		// Both the router and DataCache must show the new running state.
		assertTrue(pump(() -> "0".equals(apps.installed.get("thunder-rd").running)
				&& "0".equals(DataCache.getInstance().getApp("thunder-rd").getRunning())));
		row(installed, R.id.app_name, "Download manager").findViewById(R.id.app_stop_or_start).performClick();
		assertTrue(pump(() -> "1".equals(apps.installed.get("thunder-rd").running)
				&& "1".equals(DataCache.getInstance().getApp("thunder-rd").getRunning())));
	}

	@Test
	public void anAppThatCannotStopSaysSoAndKeepsRunning() throws Exception {
		AppCalls apps = AppScreens.boot();
		AppManager am = open();
		ListView installed = lists(am.getWindow().getDecorView()).get(0);
		row(installed, R.id.app_name, "Video helper").findViewById(R.id.app_stop_or_start).performClick();
		// This app refuses to stop: the loading_can_not_stop toast appears and running stays "1".
		assertTrue(pump(AppScreens.toast(am, R.string.loading_can_not_stop)));
		assertEquals("1", apps.installed.get("qierouter").running);
	}

	@Test
	public void aNewerCatalogueVersionMarksTheInstalledAppNew() throws Exception {
		Harness.boot();
		AppInfo older = installed("a", "1.0.9");
		AppInfo same = installed("b", "2.0");
		DataCache.getInstance().addAppList(Arrays.asList(older, same));
		// 1.0.10 against 1.0.9 must count as newer, which a plain string comparison would get
		// wrong; equal versions give "0", and c, found only in the cloud list, is marked
		// uninstalled.
		DataCache.getInstance().addAppListFromCloud(Arrays.asList(cloud("a", "1.0.10"), cloud("b", "2.0"), cloud("c", "1.0")));
		assertEquals("1", DataCache.getInstance().getApp("a").getIsNew());
		assertEquals("0", DataCache.getInstance().getApp("b").getIsNew());
		assertEquals("1", DataCache.getInstance().getApp("c").getIsUninstall());
	}

	/**
	 * Installed entries are keyed by app_id and app_version.
	 */
	private static AppInfo installed(String id, String version) {
		AppInfo a = new AppInfo();
		a.setApp_id(id);
		a.setApp_version(version);
		a.setRunning("1");
		return a;
	}

	/**
	 * Catalogue entries use package_name and version instead, so the merge matches package_name
	 * against app_id.
	 */
	private static AppInfo cloud(String id, String version) {
		AppInfo a = new AppInfo();
		a.setPackage_name(id);
		a.setVersion(version);
		return a;
	}
}
