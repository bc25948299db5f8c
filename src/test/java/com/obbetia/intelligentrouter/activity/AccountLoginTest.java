/*
 * Covers cloud-account login on FirstLogin and Login against a router from Harness.bootWithRouter.
 * A bound account reaches MainActivity, an unbound one is sent to Bind with the no_bind_tips
 * toast, and a wrong password shows the errorcode_31052 toast and starts nothing. The button does
 * nothing while either field is empty. Accounts saved in Database are offered in a drop-down that
 * can delete them or fill the fields. The mode switch reopens FirstLogin as admin login, where the
 * router password alone logs in.
 */
package com.obbetia.intelligentrouter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.obbetia.intelligentrouter.Accounts;
import com.obbetia.intelligentrouter.Harness;
import com.obbetia.intelligentrouter.common.DataCache;
import com.obbetia.intelligentrouter.common.Database;
import com.obbetia.intelligentrouter.entity.UserInfo;

import standin.StandIn;

/** Logging in with a cloud account on FirstLogin and Login, and the rules the button rests on. */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {

	@Test
	public void aBoundUserLogsInOnFirstLoginAndGoesToTheMainScreen() throws Exception {
		StandIn s = Harness.bootWithRouter();
		Accounts.add(s, "bound@example.com", "secret1", true);
		FirstLogin login = Robolectric.buildActivity(FirstLogin.class).setup().get();
		typeAndLogIn(login, "bound@example.com", "secret1");
		// Login runs asynchronously, so the started activity is polled; Harness.started gives null
		// until a screen has been started.
		assertTrue(Harness.pump(20000, () -> Harness.started(login) != null));
		assertEquals(MainActivity.class, Harness.started(login));
		assertEquals("bound@example.com", DataCache.getInstance().getUserInfo().getAccount());
	}

	@Test
	public void anUnboundUserGetsTheTipAndIsSentToBind() throws Exception {
		StandIn s = Harness.bootWithRouter();
		Accounts.add(s, "free@example.com", "secret1", false);
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		typeAndLogIn(login, "free@example.com", "secret1");
		assertTrue(Harness.pump(20000, () -> Harness.started(login) != null));
		assertEquals(Bind.class, Harness.started(login));
		assertEquals(login.getString(R.string.no_bind_tips), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aWrongPasswordShowsTheToastForTheCodeTheCloudReturns() throws Exception {
		StandIn s = Harness.bootWithRouter();
		Accounts.add(s, "wrong@example.com", "secret1", true);
		FirstLogin login = Robolectric.buildActivity(FirstLogin.class).setup().get();
		typeAndLogIn(login, "wrong@example.com", "secret2");
		assertTrue(Accounts.toast(login, R.string.errorcode_31052));
		// A failed login must start no other screen.
		assertEquals(null, Harness.started(login));
	}

	@Test
	public void theButtonStaysOffWhileAFieldIsEmpty() throws Exception {
		Harness.bootWithRouter();
		FirstLogin login = Robolectric.buildActivity(FirstLogin.class).setup().get();
		// Only the account is filled, so this click must not show the loading view.
		Accounts.type(login, R.id.account, "someone@example.com");
		Accounts.click(login, R.id.login_btn);
		// A 500 ms pump gives a wrongly started login time to show the loading view before it is
		// checked.
		Harness.pump(500);
		assertFalse(login.findViewById(R.id.loading).isShown());
		Accounts.type(login, R.id.password, "x");
		// Clearing the account after filling the password checks the opposite case: password set,
		// account empty.
		Accounts.type(login, R.id.account, "");
		Accounts.click(login, R.id.login_btn);
		Harness.pump(500);
		assertFalse(login.findViewById(R.id.loading).isShown());
		// No toast at all shows that neither click produced an error message either.
		assertEquals(null, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aSavedAccountIsPickedFromTheDropDownAndAnotherDeleted() throws Exception {
		Harness.bootWithRouter();
		// The saved logins are written straight into Database, so FirstLogin has them to list in
		// its drop-down.
		save("saved1@example.com", "pass111");
		save("saved2@example.com", "pass222");
		FirstLogin login = Robolectric.buildActivity(FirstLogin.class).setup().get();
		ListView list = (ListView) login.findViewById(R.id.account_dropdown);
		Accounts.click(login, R.id.account_more_btn);
		assertEquals(View.VISIBLE, login.findViewById(R.id.account_dropdown_layout).getVisibility());
		View row = row(list, "saved2@example.com");
		// The row's delete button removes the user from Database at once; saved checks this
		// without any pump.
		row.findViewById(R.id.dropdown_delete).performClick();
		assertFalse(saved("saved2@example.com"));
		// Picking a row must fill both fields with that saved account and password and hide the
		// drop-down.
		row(list, "saved1@example.com").performClick();
		assertEquals("saved1@example.com", Accounts.text(login, R.id.account));
		assertEquals("pass111", Accounts.text(login, R.id.password));
		assertEquals(View.GONE, login.findViewById(R.id.account_dropdown_layout).getVisibility());
	}

	private static void typeAndLogIn(android.app.Activity login, String account, String password) {
		Accounts.type(login, R.id.account, account);
		Accounts.type(login, R.id.password, password);
		Accounts.click(login, R.id.login_btn);
	}

	/**
	 * Stores a user marked as logged out, with the current time as its login time, through
	 * Database.addUser.
	 */
	private static void save(String account, String password) {
		UserInfo u = new UserInfo(false);
		u.setAccount(account);
		u.setPassword(password);
		u.setLogout(true);
		u.setLoginTime(System.currentTimeMillis());
		Database.getInstance().addUser(u);
	}

	/**
	 * True when any stored user has exactly this account; the match is case-sensitive.
	 */
	private static boolean saved(String account) {
		for (UserInfo u : Database.getInstance().getUserInfo()) {
			if (account.equals(u.getAccount())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the first adapter row whose dropdown_account text equals the account; each row is a
	 * fresh view from getView.
	 */
	private static View row(ListView list, String account) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			if (account.equals(((TextView) v.findViewById(R.id.dropdown_account)).getText().toString())) {
				return v;
			}
		}
		throw new AssertionError("no row " + account);
	}

	@Test
	public void theAdminLogsInWithTheRouterPasswordAfterSwitchingMode() throws Exception {
		Harness.bootWithRouter();
		FirstLogin user = Robolectric.buildActivity(FirstLogin.class).setup().get();
		Accounts.click(user, R.id.login_change_layout);
		// The mode switch leaves this screen as it is and starts a new FirstLogin whose intent
		// carries isAdminLogin true; that intent then builds the admin screen.
		Intent next = org.robolectric.Shadows.shadowOf(user).getNextStartedActivity();
		assertTrue(next.getBooleanExtra("isAdminLogin", false));
		FirstLogin admin = Robolectric.buildActivity(FirstLogin.class, next).setup().get();
		assertEquals(admin.getString(R.string.admin_login), Accounts.text(admin, R.id.title));
		// Only the password is typed; admin login here takes no account.
		Accounts.type(admin, R.id.password, Harness.ADMIN_PASSWORD);
		Accounts.click(admin, R.id.login_btn);
		assertTrue(Harness.pump(20000, () -> Harness.started(admin) != null));
		assertEquals(MainActivity.class, Harness.started(admin));
		// isAdmin on the cached user confirms the session belongs to the admin and not to a cloud
		// account.
		assertTrue(DataCache.getInstance().getUserInfo().isAdmin());
	}
}
