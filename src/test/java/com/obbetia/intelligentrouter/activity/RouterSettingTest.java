/*
 * Checks the router settings menu after the main screen has filled DataCache. A router firmware of
 * 1.0.2 and an app version of 1.2.0 are set up so that both update badges show. Three answered
 * account messages give a reply count of 3. The test waits for both versions to reach DataCache,
 * taps the main screen's settings entry and checks the badges, the cache-size text and the count.
 * Then it has MainScreens.opens tap each settings row and check the screen it starts.
 */
package com.obbetia.intelligentrouter.activity;

import static com.obbetia.intelligentrouter.activity.MainScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.obbetia.intelligentrouter.Harness;
import com.obbetia.intelligentrouter.common.DataCache;

import standin.AccountCalls;
import standin.MainCalls;
import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class RouterSettingTest {

	@Test
	public void theMenuShowsTheBadgesAndCacheSizeAndOpensEachScreen() throws Exception {
		StandIn s = Harness.bootAsAdmin();
		// The router reports firmware 1.0.2 and the app check reports 1.2.0, so both the
		// have_update_img and have_phone_update_img badges are expected to be visible.
		s.router.state.put("new_version", "1.0.2");
		s.router.part(MainCalls.class).appVersion = "1.2.0";
		AccountCalls account = s.router.part(AccountCalls.class);
		for (int i = 0; i < 3; i++) {
			// Each pass submits one message tagged with this router's id and answers it with
			// "fixed", so three passes give the "3" polled for below.
			account.answer(account.submit("router:" + s.router.state.get("router_id"), "1", "slow"), "fixed");
		}
		// The user comes from the main screen, whose status loop and version check fill DataCache.
		MainActivity m = MainScreens.main("HomeRouter");
		// RouterSetting is built only once both version values are in DataCache, since the badges
		// are checked straight after setup.
		assertTrue(Harness.pump(30000, () -> "1.2.0".equals(DataCache.getInstance().getmApkVersionItem().version)
				&& "1.0.2".equals(DataCache.getInstance().getmRouterStatus().getNew_version())));
		m.findViewById(R.id.router_set_manager).performClick();
		assertEquals(RouterSetting.class, Harness.started(m));

		final RouterSetting r = Robolectric.buildActivity(RouterSetting.class).setup().get();
		assertEquals(View.VISIBLE, r.findViewById(R.id.have_update_img).getVisibility());
		assertEquals(View.VISIBLE, r.findViewById(R.id.have_phone_update_img).getVisibility());
		assertEquals(View.VISIBLE, r.findViewById(R.id.intent_set_layout).getVisibility());
		assertEquals(View.VISIBLE, r.findViewById(R.id.safe_logout).getVisibility());
		assertTrue(text(r, R.id.clear_cache).startsWith(r.getString(R.string.tips_clear_cache)));
		// The reply count is polled for up to 10 s instead of being read once right after setup.
		assertTrue(Harness.pump(10000, () -> "3".equals(text(r, R.id.have_reply_count))));

		MainScreens.opens(r, MainScreens.SETTINGS_ROWS, MainScreens.SETTINGS_SCREENS);
	}
}
