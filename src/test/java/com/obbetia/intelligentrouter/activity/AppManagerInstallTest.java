/*
 * Robolectric tests cover installing a catalogue app from AppManager: the progress text,
 * cancelling, and the refusal when the router has no disk. openCatalogue removes adfilter and
 * every job from the StandIn's AppCalls and opens AppManager. It waits for both lists, with
 * adfilter in the catalogue, and then switches to the catalogue tab. install taps that row's
 * install button. The outcomes are read from AppCalls' installed and jobs maps and from the
 * progress layout.
 */
package com.obbetia.intelligentrouter.activity;

import static com.obbetia.intelligentrouter.activity.AppScreens.lists;
import static com.obbetia.intelligentrouter.activity.AppScreens.pump;
import static com.obbetia.intelligentrouter.activity.AppScreens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.LinkedHashSet;
import java.util.Set;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.obbetia.intelligentrouter.Harness;
import com.obbetia.intelligentrouter.common.DataCache;
import com.obbetia.intelligentrouter.router.RouterManager;

import standin.AppCalls;

/** Installing a catalogue app from the list: progress, cancel, and no disk. */
@RunWith(RobolectricTestRunner.class)
public class AppManagerInstallTest {

	/** AppManager on its catalogue tab, with "Ad filter" not installed. */
	private AppManager openCatalogue(AppCalls apps) throws Exception {
		// Clears any earlier install or job so that adfilter starts out uninstalled.
		apps.installed.remove("adfilter");
		apps.jobs.clear();
		AppManager am = Robolectric.buildActivity(AppManager.class).setup().get();
		// There are two ListViews: index 0 holds installed apps and index 1 the catalogue.
		assertTrue(pump(() -> lists(am.getWindow().getDecorView()).size() == 2
				&& row(lists(am.getWindow().getDecorView()).get(1), R.id.app_uninstall_name, "Ad filter") != null));
		am.findViewById(R.id.all_box).performClick();
		return am;
	}

	private static void install(AppManager am) {
		ListView catalogue = lists(am.getWindow().getDecorView()).get(1);
		row(catalogue, R.id.app_uninstall_name, "Ad filter").findViewById(R.id.app_install_btn).performClick();
	}

	@Test
	public void anInstallShowsItsProgressAndEndsInTheInstalledTab() throws Exception {
		AppCalls apps = AppScreens.boot();
		AppManager am = openCatalogue(apps);
		install(am);
		Set<String> seen = new LinkedHashSet<String>();
		// Progress text is sampled at every poll into an ordered set, because intermediate states
		// pass quickly.
		assertTrue(pump(() -> {
			seen.add(AppScreens.text(am, R.id.progress));
			return apps.installed.containsKey("adfilter")
					&& am.findViewById(R.id.app_setup_progress_layout).getVisibility() == View.GONE;
		}));
		// The download step is expected at 50%: the name, then apk_downloading, then ":50%".
		assertTrue(seen.toString(), seen.contains("Ad filter" + am.getString(R.string.apk_downloading) + ":50%"));
		assertTrue(seen.toString(), seen.contains("Ad filter installing…"));
		assertEquals("1.2.0", apps.installed.get("adfilter").app_version);
		assertTrue(apps.jobs.isEmpty());
		ListView installed = lists(am.getWindow().getDecorView()).get(0);
		// Once installed, the app shows up in the installed list at index 0.
		assertTrue(pump(() -> row(installed, R.id.app_name, "Ad filter") != null));
	}

	@Test
	public void cancelDropsTheJobAndInstallsNothing() throws Exception {
		AppCalls apps = AppScreens.boot();
		AppManager am = openCatalogue(apps);
		install(am);
		assertTrue(pump(() -> am.findViewById(R.id.app_setup_progress_layout).getVisibility() == View.VISIBLE));
		assertTrue(apps.jobs.containsKey("adfilter"));
		am.findViewById(R.id.load_cancel).performClick();
		assertTrue(pump(AppScreens.toast(am, R.string.app_install_cancel)));
		assertTrue(pump(() -> apps.jobs.isEmpty()));
		assertEquals(View.GONE, am.findViewById(R.id.app_setup_progress_layout).getVisibility());
		assertFalse(apps.installed.containsKey("adfilter"));
	}

	@Test
	public void withoutADiskNothingIsDownloaded() throws Exception {
		AppCalls apps = AppScreens.boot();
		AppManager am = openCatalogue(apps);
		Harness.standIn().router.state.put("has_disk", "0");
		try {
			// routerBaseInfo reloads the router state so that DataCache picks up has_disk "0".
			new RouterManager().routerBaseInfo(null);
			assertTrue(pump(() -> !DataCache.getInstance().isHasDisk()));
			install(am);
			assertTrue(pump(AppScreens.toast(am, R.string.no_USB)));
			// Without a disk the no_USB toast appears and no job is created.
			assertTrue(apps.jobs.isEmpty());
		} finally {
			// Restores the disk and waits for the cache to see it again, so that later tests find
			// a disk.
			Harness.standIn().router.state.put("has_disk", "1");
			new RouterManager().routerBaseInfo(null);
			pump(() -> DataCache.getInstance().isHasDisk());
		}
	}
}
