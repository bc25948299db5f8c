package com.obbetia.intelligentrouter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.obbetia.intelligentrouter.Harness;

import standin.MainCalls;
import standin.StandIn;

/** The version check caches the cloud's answer for the process, so it has a class of its own. */
@RunWith(RobolectricTestRunner.class)
public class MainVersionTest {

	@Test
	public void aNewerAppVersionShowsTheBadgeAndTheUpgradeDialog() throws Exception {
		StandIn s = Harness.bootAsAdmin();
		s.router.part(MainCalls.class).appVersion = "1.2.0";
		final MainActivity m = MainScreens.main("HomeRouter");
		// 30 s is the longest wait here. The dialog is checked only after the badge is visible.
		assertTrue(Harness.pump(30000, () -> m.findViewById(R.id.have_phone_update_img).getVisibility() == View.VISIBLE));
		assertEquals(m.getString(R.string.tips_update), MainScreens.dialogTitle());
		MainScreens.clickDialog(R.id.positiveButton);
		assertEquals(RouterAppUpdate.class, Harness.started(m));
	}
}
