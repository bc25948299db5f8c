/*
 * Robolectric tests drive the two logout entry points, the slider on the main screen and
 * RouterSetting, plus the logout the router forces when it has lost a login. Each test boots with
 * Harness.bootWithRouter and logs an account in, either a cloud account through mainAs or the
 * router admin through Accounts.admin. It then triggers the logout and uses Harness.pump to wait
 * for the StandIn side to show the effect. confirmLogout checks the dialog's title and message
 * before pressing its positive button. assertLoggedOut checks both DataCache and the saved user
 * row.
 */
package com.obbetia.intelligentrouter.activity;

import static com.obbetia.intelligentrouter.activity.MainScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.obbetia.intelligentrouter.Accounts;
import com.obbetia.intelligentrouter.Harness;
import com.obbetia.intelligentrouter.common.DataCache;
import com.obbetia.intelligentrouter.common.Database;
import com.obbetia.intelligentrouter.common.RightSliderLayout;
import com.obbetia.intelligentrouter.entity.Constants;
import com.obbetia.intelligentrouter.entity.UserInfo;

import standin.AccountCalls;
import standin.StandIn;

/** Log out from the slider and from RouterSetting, and the forced logout on 31221. */
@RunWith(RobolectricTestRunner.class)
public class AccountLogoutTest {

	@Test
	public void theSliderLogsTheUserOutOfTheCloudAndOpensLogin() throws Exception {
		StandIn s = Harness.bootWithRouter();
		MainActivity m = mainAs(s, "leaves@example.com");
		// The token is captured while still logged in, so the test can later check that the cloud
		// dropped exactly this session.
		String token = DataCache.getInstance().getToken();
		((RightSliderLayout) m.findViewById(R.id.main_slider_layout)).open();
		// Gives the slider time to finish opening before the logout entry's visibility is checked.
		Harness.pump(500);
		assertEquals(View.VISIBLE, m.findViewById(R.id.safe_logout).getVisibility());
		confirmLogout(m);
		// Login is started right away on confirm, while the cloud call completes later, hence the
		// polling on the next line.
		assertEquals(Login.class, Harness.started(m));
		assertTrue(Harness.pump(20000, () -> !s.cloud.sessions.containsKey(token)));
		assertLoggedOut("leaves@example.com");
	}

	@Test
	public void routerSettingLogsTheAdminOutOfTheRouter() throws Exception {
		StandIn s = Harness.bootWithRouter();
		Accounts.admin();
		AccountCalls part = Accounts.part(s);
		// The count is taken first so the check below demands exactly one more router logout, not
		// merely a nonzero count.
		int before = part.routerLogouts.get();
		RouterSetting r = Robolectric.buildActivity(RouterSetting.class).setup().get();
		confirmLogout(r);
		assertEquals(Login.class, Harness.started(r));
		assertTrue(Harness.pump(20000, () -> part.routerLogouts.get() == before + 1));
		assertLoggedOut(Constants.ADMIN_USER);
	}

	@Test
	public void aLoginTheRouterLostIsLoggedOutWithItsToast() throws Exception {
		StandIn s = Harness.bootWithRouter();
		MainActivity m = mainAs(s, "lost@example.com");
		String token = DataCache.getInstance().getToken();
		// Once the router lists this token as lost, the app is expected to show errorcode_31221
		// and log out with no tap from the user.
		s.router.lostLogins.add(token);
		assertTrue(Accounts.toast(m, R.string.errorcode_31221));
		assertTrue(Harness.pump(20000, () -> !s.cloud.sessions.containsKey(token)));
		assertLoggedOut("lost@example.com");
		String off = m.getString(R.string.login_off);
		// The name label switches to login_off asynchronously, so it is polled for up to 10 s.
		assertTrue(Harness.pump(10000, () -> off.equals(text(m, R.id.user_name))));
	}

	/** Logs a cloud account bound to the router in and opens the main screen. */
	private static MainActivity mainAs(StandIn s, String account) throws Exception {
		Accounts.add(s, account, "secret1", true);
		Accounts.login(account, "secret1");
		return MainScreens.main("HomeRouter");
	}

	/** Taps the logout entry and confirms the dialog it shows. */
	private static void confirmLogout(Activity a) {
		a.findViewById(R.id.safe_logout).performClick();
		assertEquals(a.getString(R.string.tips_logout_account), MainScreens.dialogTitle());
		assertEquals(a.getString(R.string.tips_logout_account_confirm),
				((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
		MainScreens.clickDialog(R.id.positiveButton);
	}

	/** The app is logged out and user_table marks `account` so. */
	private static void assertLoggedOut(String account) {
		assertFalse(DataCache.getInstance().isLogin());
		// The first row with a matching account decides the result; if no row matches, the test
		// fails instead of passing silently.
		for (UserInfo u : Database.getInstance().getUserInfo()) {
			if (account.equals(u.getAccount())) {
				assertTrue(u.isLogout());
				return;
			}
		}
		throw new AssertionError("no saved row for " + account);
	}
}
