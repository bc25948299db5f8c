/*
 * Exercises ModifyAdminPassword against the router held by the StandIn from Harness.bootAsAdmin.
 * The first test changes the password and checks that the router stores its MD5. It then logs out
 * and opens FirstLogin in admin mode twice: the old password must bring the errorcode_31030 toast,
 * and the new one must start MainActivity. The second test clears the cached device info before
 * confirming, presses back, and checks that the router keeps the stored password it had at the
 * start.
 */
package com.obbetia.intelligentrouter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeUnit;

import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.obbetia.intelligentrouter.Accounts;
import com.obbetia.intelligentrouter.Harness;
import com.obbetia.intelligentrouter.common.DataCache;
import com.obbetia.intelligentrouter.common.MD5;

import standin.StandIn;

/** Changing the router's admin password; afterwards only the new one logs in. */
@RunWith(RobolectricTestRunner.class)
public class AccountAdminPasswordTest {

	@Test
	public void theNewAdminPasswordReplacesTheOld() throws Exception {
		StandIn s = Harness.bootAsAdmin();
		ModifyAdminPassword modify = Robolectric.buildActivity(ModifyAdminPassword.class).setup().get();
		Accounts.type(modify, R.id.old_pwd, Harness.ADMIN_PASSWORD);
		Accounts.type(modify, R.id.new_pwd, "changed99");
		Accounts.click(modify, R.id.confirm_btn);
		assertTrue(Harness.pump(20000, modify::isFinishing));
		// The router keeps the MD5 of the password, not the plain text, so the expected value is
		// hashed the same way.
		assertEquals(MD5.md5("changed99"), s.router.state.get("admin_password"));

		DataCache.getInstance().logOut();
		Intent adminMode = new Intent(RuntimeEnvironment.getApplication(), FirstLogin.class).putExtra("isAdminLogin", true);
		FirstLogin old = Robolectric.buildActivity(FirstLogin.class, adminMode).setup().get();
		Accounts.type(old, R.id.password, Harness.ADMIN_PASSWORD);
		Accounts.click(old, R.id.login_btn);
		assertTrue(Accounts.toast(old, R.string.errorcode_31030));
		// A fresh FirstLogin is built for the second try from the same admin-mode intent, rather
		// than reusing the screen that showed the error.
		FirstLogin fresh = Robolectric.buildActivity(FirstLogin.class, adminMode).setup().get();
		Accounts.type(fresh, R.id.password, "changed99");
		Accounts.click(fresh, R.id.login_btn);
		assertTrue(Harness.pump(20000, () -> Harness.started(fresh) != null));
		assertEquals(MainActivity.class, Harness.started(fresh));
	}

	@Test
	public void backWhileTheRouterIsSoughtCancelsTheChange() throws Exception {
		StandIn s = Harness.bootAsAdmin();
		String held = s.router.state.get("admin_password");
		ModifyAdminPassword modify = Robolectric.buildActivity(ModifyAdminPassword.class).setup().get();
		// Clearing the cached device info means the change starts without it; the wait below ends
		// only once the device info has been set again.
		DataCache.getInstance().setDeviceinfo(null);
		Accounts.type(modify, R.id.old_pwd, DataCache.getInstance().getUserInfo().getPassword());
		Accounts.type(modify, R.id.new_pwd, "cancelled9");
		Accounts.click(modify, R.id.confirm_btn);
		modify.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(Harness.pump(20000, () -> DataCache.getInstance().getDeviceinfo() != null));
		// Idling the main looper six seconds and pumping again gives any delayed request time to
		// reach the router before its stored value is compared with the one held before the
		// change.
		ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
		Harness.pump(3000);
		assertEquals(held, s.router.state.get("admin_password"));
	}
}
