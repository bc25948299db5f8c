/*
 * Checks the SkyAccount list of accounts bound to the router. As admin, both added accounts must
 * appear, and unbinding one removes only its row and clears its router_mac. As a logged-in user,
 * the user's own account is row 0 with the my_img mark. Unbinding it shows the home_account_tips
 * text, clears router_mac, and leaves the cached router status with error code 31029 and user type
 * 1. The helpers read rows by building each adapter view and matching its account text.
 */
package com.obbetia.intelligentrouter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.obbetia.intelligentrouter.Accounts;
import com.obbetia.intelligentrouter.Harness;
import com.obbetia.intelligentrouter.common.DataCache;

import standin.Cloud;
import standin.StandIn;

/** Home accounts: the accounts bound to the router, listed by the admin or a user, and unbind. */
@RunWith(RobolectricTestRunner.class)
public class AccountHomeTest {

	@Test
	public void theAdminListsTheRoutersAccountsAndUnbindsOne() throws Exception {
		StandIn s = Harness.bootWithRouter();
		Accounts.add(s, "home1@example.com", "secret1", true);
		Cloud.Account two = Accounts.add(s, "home2@example.com", "secret1", true);
		Accounts.admin();
		SkyAccount home = Robolectric.buildActivity(SkyAccount.class).setup().get();
		ListView list = (ListView) home.findViewById(R.id.sky_account_list);
		// The list fills asynchronously, so both rows are awaited in one condition.
		assertTrue(Harness.pump(20000, () -> shows(list, "home1@example.com") && shows(list, "home2@example.com")));
		unbind(list, "home2@example.com");
		assertTrue(Harness.pump(20000, () -> !shows(list, "home2@example.com") && shows(list, "home1@example.com")));
		// An empty router_mac on the account record is how the test sees that the binding was
		// removed.
		assertEquals("", two.router_mac);
	}

	@Test
	public void aUserUnbindsItselfAndTheRelayThenAnswersItAsUnbound() throws Exception {
		StandIn s = Harness.bootWithRouter();
		Accounts.add(s, "other@example.com", "secret1", true);
		Cloud.Account me = Accounts.add(s, "me@example.com", "secret1", true);
		Accounts.login("me@example.com", "secret1");
		SkyAccount home = Robolectric.buildActivity(SkyAccount.class).setup().get();
		ListView list = (ListView) home.findViewById(R.id.sky_account_list);
		assertTrue(Harness.pump(20000, () -> shows(list, "other@example.com")));
		assertEquals("me@example.com", account(list, 0));
		assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.my_img).getVisibility());
		unbind(list, "me@example.com");
		assertTrue(Harness.pump(20000, () -> home.findViewById(R.id.home_account_tips).getVisibility() == View.VISIBLE));
		assertEquals(home.getString(R.string.home_account_tips), Accounts.text(home, R.id.home_account_tips));
		assertEquals("", me.router_mac);
		// After unbinding itself the user is treated as unbound: the cached router status carries
		// 31029 and the user type falls back to 1.
		assertTrue(Harness.pump(20000, () -> "31029".equals(DataCache.getInstance().getmRouterStatus().getErrorCode())));
		assertEquals(1, DataCache.getInstance().userType());
	}

	/**
	 * Linear scan over the adapter; each row is built fresh with getView(i, null, list), so the
	 * check reads the adapter's data, not the views on screen.
	 */
	private static boolean shows(ListView list, String account) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (account.equals(account(list, i))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Builds row i and returns the text of its account view.
	 */
	private static String account(ListView list, int i) {
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.account)).getText().toString();
	}

	/** Taps the row's unbind button and confirms the dialog. */
	private static void unbind(ListView list, String account) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (account.equals(account(list, i))) {
				list.getAdapter().getView(i, null, list).findViewById(R.id.sky_account_unbind).performClick();
				// The confirmation is taken as the latest dialog shown, so it must be the one this
				// click opened.
				ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
				return;
			}
		}
		throw new AssertionError("no row " + account);
	}
}
