package com.obbetia.intelligentrouter;

import android.app.Activity;
import android.widget.TextView;

import org.robolectric.shadows.ShadowToast;

import com.obbetia.intelligentrouter.common.BqsPwdEnc;
import com.obbetia.intelligentrouter.common.DataCache;
import com.obbetia.intelligentrouter.entity.Constants;
import com.obbetia.intelligentrouter.user.UserManager;

import standin.AccountCalls;
import standin.Cloud;
import standin.StandIn;

/** Test support for the account screens: cloud accounts, a user login, typing and toasts. */
public final class Accounts {
	private Accounts() {
	}

	/** A cloud account with `password`, bound to the stand-in router or to none. */
	public static Cloud.Account add(StandIn s, String account, String password, boolean bound) {
		return s.cloud.addAccount(account, BqsPwdEnc.enc(password), bound ? s.router.state.get("mac") : null);
	}

	public static AccountCalls part(StandIn s) {
		return s.router.part(AccountCalls.class);
	}

	/** Logs `account` in through UserManager.login, as the login screens do. */
	public static void login(String account, String password) throws Exception {
		DataCache dc = DataCache.getInstance();
		new UserManager().login(null, dc.getMac(), account, password, Constants.TERMINAL_TYPE, Constants.OS_TYPE,
				"15", "robolectric", dc.getDeviceID());
		if (!Harness.pump(20000, () -> dc.isLogin() && account.equals(dc.getUserInfo().getAccount()))) {
			throw new AssertionError("login failed: " + account);
		}
	}

	/**
	 * Waits for the picture code that `screen` asked for after `before`, types it and asks for the
	 * SMS/mail code.
	 */
	public static void askCode(StandIn s, Activity screen, String before) throws Exception {
		if (!Harness.pump(20000, () -> part(s).lastPictureId != null && !part(s).lastPictureId.equals(before))) {
			throw new AssertionError("no picture code was asked for");
		}
		type(screen, com.obbetia.intelligentrouter.activity.R.id.picture_code, s.cloud.codes.get(part(s).lastPictureId));
		click(screen, com.obbetia.intelligentrouter.activity.R.id.get_code_btn);
	}

	/** Logs the router's admin in through UserManager.login_p, whoever was logged in before. */
	public static void admin() throws Exception {
		DataCache dc = DataCache.getInstance();
		new UserManager().login_p(null, dc.getMac(), Harness.ADMIN_PASSWORD, dc.getDeviceID());
		if (!Harness.pump(20000, () -> dc.isLogin() && dc.getUserInfo().isAdmin())) {
			throw new AssertionError("admin login failed");
		}
	}

	public static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	public static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Pumps until a toast with the text of `res` shows. */
	public static boolean toast(Activity a, int res) throws Exception {
		String want = a.getString(res);
		return Harness.pump(20000, () -> want.equals(ShadowToast.getTextOfLatestToast()));
	}
}
