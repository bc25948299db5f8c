/*
 * Logs in as an account created unbound and opens Bind. A wrong password must give the
 * errorcode_31030 toast, while the admin password must finish the screen and set the account's
 * router_mac to the router's mac.
 */
package com.obbetia.intelligentrouter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.obbetia.intelligentrouter.Accounts;
import com.obbetia.intelligentrouter.Harness;
import com.obbetia.intelligentrouter.common.DataCache;

import standin.Cloud;
import standin.StandIn;

/** Binding a logged-in, unbound account to the router with the admin password. */
@RunWith(RobolectricTestRunner.class)
public class AccountBindTest {

	@Test
	public void anUnboundUserBindsWithTheAdminPasswordAndThenCountsAsBound() throws Exception {
		StandIn s = Harness.bootWithRouter();
		Cloud.Account a = Accounts.add(s, "tobind@example.com", "secret1", false);
		Accounts.login("tobind@example.com", "secret1");
		// User type 1 is what the cache reports for this unbound login; after binding it is
		// expected to become 0.
		assertEquals(1, DataCache.getInstance().userType());
		Bind bind = Robolectric.buildActivity(Bind.class).setup().get();
		assertEquals("tobind@example.com", Accounts.text(bind, R.id.account));
		Accounts.type(bind, R.id.password, "wrongpass");
		Accounts.click(bind, R.id.bind_btn);
		assertTrue(Accounts.toast(bind, R.string.errorcode_31030));
		Accounts.type(bind, R.id.password, Harness.ADMIN_PASSWORD);
		Accounts.click(bind, R.id.bind_btn);
		assertTrue(Harness.pump(20000, bind::isFinishing));
		assertEquals(s.router.state.get("mac"), a.router_mac);
		// Polled rather than read once, since the cached type may only change after the screen has
		// finished.
		assertTrue(Harness.pump(20000, () -> DataCache.getInstance().userType() == 0));
	}
}
