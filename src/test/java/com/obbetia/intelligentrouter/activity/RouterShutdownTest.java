package com.obbetia.intelligentrouter.activity;

import static com.obbetia.intelligentrouter.activity.RouterScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeUnit;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.obbetia.intelligentrouter.Accounts;
import com.obbetia.intelligentrouter.Harness;

import standin.ControlCalls;
import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class RouterShutdownTest {

	@Test
	public void theHostStartsItByItsIntentAndTheRouterShutsDown() throws Exception {
		StandIn s = Harness.bootAsAdmin();
		Intent open = new Intent(RuntimeEnvironment.getApplication(), RouterShutdown.class);
		assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(open, 0));
		RouterShutdown screen = Robolectric.buildActivity(RouterShutdown.class, open).setup().get();
		assertEquals(screen.getString(R.string.router_shut), text(screen, R.id.title));
		RouterScreens.confirm(screen, R.string.tips_router_shutdown_confirm);
		assertEquals(screen.getString(R.string.start_shut_router), text(screen, R.id.up_load_txt));
		assertTrue(Accounts.toast(screen, R.string.router_shutdown_success));
		assertTrue(s.router.part(ControlCalls.class).shutDown);
		// The page closes a minute after the router's answer.
		assertFalse(screen.isFinishing());
		ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
		assertTrue(screen.isFinishing());
	}
}
