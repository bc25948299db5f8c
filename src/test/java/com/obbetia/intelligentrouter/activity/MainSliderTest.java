/*
 * Tests the right-hand slider of the main screen: each settings row opens its screen, and the
 * clear-cache row reports a size, asks, and deletes files from both the cache and download
 * folders. openSlider boots as admin, waits for the main screen, opens the slider and pumps
 * briefly.
 */
package com.obbetia.intelligentrouter.activity;

import static com.obbetia.intelligentrouter.activity.MainScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.obbetia.intelligentrouter.Harness;
import com.obbetia.intelligentrouter.common.Configuration;
import com.obbetia.intelligentrouter.common.DataCache;
import com.obbetia.intelligentrouter.common.RightSliderLayout;

@RunWith(RobolectricTestRunner.class)
public class MainSliderTest {

	private static MainActivity openSlider() throws Exception {
		Harness.bootAsAdmin();
		MainActivity m = MainScreens.main("HomeRouter");
		((RightSliderLayout) m.findViewById(R.id.main_slider_layout)).open();
		// Half a second lets the slider open before rows are clicked.
		Harness.pump(500);
		return m;
	}

	@Test
	public void eachSliderEntryOpensItsScreen() throws Exception {
		MainActivity m = openSlider();
		// The row paired with InternetSet must be visible before the rows are clicked.
		assertEquals(View.VISIBLE, m.findViewById(R.id.intent_set_layout).getVisibility());
		MainScreens.opens(m, MainScreens.SETTINGS_ROWS, MainScreens.SETTINGS_SCREENS);
	}

	@Test
	public void clearCacheShowsTheSizeAsksAndDeletesBothFolders() throws Exception {
		Harness.bootAsAdmin();
		Configuration cfg = DataCache.getInstance().getConfig();
		File cached = new File(cfg.getCachePath(), "thumb.bin");
		File downloaded = new File(cfg.getDefaultDownloadPath(), "film.bin");
		// One 4096-byte file goes into each folder before the slider opens, so its label has a
		// size to report.
		for (File f : new File[] { cached, downloaded }) {
			f.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(f);
			out.write(new byte[4096]);
			out.close();
		}
		final MainActivity m = openSlider();
		final String label = m.getString(R.string.tips_clear_cache);
		// Only the prefix, the label then " (", is checked, not the size itself.
		assertTrue(Harness.pump(5000, () -> text(m, R.id.clear_cache).startsWith(label + " (")));

		m.findViewById(R.id.delete_cache_layout).performClick();
		assertEquals(m.getString(R.string.tips_warm_prompt), MainScreens.dialogTitle());
		// Confirming deletes both files. The label then reads label + "(0.0MB)", with no space,
		// unlike the earlier " (" prefix.
		MainScreens.clickDialog(R.id.positiveButton);
		assertFalse(cached.exists());
		assertFalse(downloaded.exists());
		assertEquals(m.getString(R.string.tips_clear_cache_finish), ShadowToast.getTextOfLatestToast());
		assertEquals(label + "(0.0MB)", text(m, R.id.clear_cache));

		// With nothing left, a second click shows tips_no_cache in the mytoast view instead of a
		// dialog.
		m.findViewById(R.id.delete_cache_layout).performClick();
		assertEquals(m.getString(R.string.tips_no_cache), text(m, R.id.mytoast));
	}
}
