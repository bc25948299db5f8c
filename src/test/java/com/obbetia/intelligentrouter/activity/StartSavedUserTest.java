/*
 * Checks that a saved admin is logged in again when the app starts. The test writes the
 * preferences a past run leaves behind: first run done and a previous app version of 1.0.0. It
 * stores an admin user that is not logged out, then starts the splash. The splash must open
 * MainActivity, and DataCache must hold an admin user and report a login.
 */
package com.obbetia.intelligentrouter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.obbetia.intelligentrouter.Harness;
import com.obbetia.intelligentrouter.common.Configuration;
import com.obbetia.intelligentrouter.common.DataCache;
import com.obbetia.intelligentrouter.common.Database;
import com.obbetia.intelligentrouter.entity.Constants;
import com.obbetia.intelligentrouter.entity.UserInfo;

@RunWith(RobolectricTestRunner.class)
public class StartSavedUserTest {

	@Test
	public void aSavedAdminIsLoggedInAgainAndTheSplashOpensTheMainScreen() throws Exception {
		Harness.standIn();
		Context ctx = RuntimeEnvironment.getApplication();
		// commit() writes the preferences at once, so the splash built below reads first run as
		// done and skips the intro seen in StartIntroTest.
		ctx.getSharedPreferences(Configuration.PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putBoolean(Configuration.KEY_FIRST_APP, false)
				.putString(Configuration.KEY_PRE_APK_VERSION, "1.0.0").commit();
		// The Database is started on the application context before the user is added.
		Database.getInstance().start(ctx);
		UserInfo saved = new UserInfo(false);
		saved.setAccount(Constants.ADMIN_USER);
		saved.setPassword(Harness.ADMIN_PASSWORD);
		saved.setAdmin(true);
		saved.setLogout(false);
		// The login time is the current time.
		saved.setLoginTime(System.currentTimeMillis());
		Database.getInstance().addUser(saved);

		StartActivity splash = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertTrue(Harness.pump(20000, () -> Harness.started(splash) != null));
		assertEquals(MainActivity.class, Harness.started(splash));
		assertTrue(DataCache.getInstance().getUserInfo().isAdmin());
		assertTrue(DataCache.getInstance().isLogin());
	}
}
