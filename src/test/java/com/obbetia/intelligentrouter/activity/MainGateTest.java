/*
 * Follows the main screen's access gate. It starts with a router but no logged-in user, where the
 * settings row and the left header both start Login. After logging in as a cloud account not bound
 * to this router, the screen reports no bind. The tool row then opens a bind dialog naming the
 * router, whose positive button starts Bind.
 */
package com.obbetia.intelligentrouter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.obbetia.intelligentrouter.Harness;
import com.obbetia.intelligentrouter.common.BqsPwdEnc;
import com.obbetia.intelligentrouter.common.DataCache;
import com.obbetia.intelligentrouter.entity.Constants;
import com.obbetia.intelligentrouter.user.UserManager;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class MainGateTest {

	@Test
	public void theGateSendsALoggedOutUserToLoginAndAnUnboundOneToTheBindDialog() throws Exception {
		StandIn s = Harness.bootWithRouter();
		final MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A short pump lets the first load settle before the clicks.
		Harness.pump(500);
		m.findViewById(R.id.router_set_manager).performClick();
		assertEquals(Login.class, Harness.started(m));
		m.findViewById(R.id.left_layout).performClick();
		assertEquals(Login.class, Harness.started(m));

		// The cloud stores the password encoded with BqsPwdEnc, while login below is given the
		// plain one.
		s.cloud.addAccount("alice", BqsPwdEnc.enc("alicepw1"), "");
		// Logs in through UserManager directly, not through the Login screen, using the cached MAC
		// and device ID.
		new UserManager().login(null, DataCache.getInstance().getMac(), "alice", "alicepw1", Constants.TERMINAL_TYPE,
				Constants.OS_TYPE, "15", "test", DataCache.getInstance().getDeviceID());
		// The bind label and the warning are waited for separately, since each may update at a
		// different time.
		assertTrue(Harness.pump(20000, () -> m.getString(R.string.no_bind).equals(MainScreens.text(m, R.id.user_bind))));
		assertTrue(Harness.pump(10000, () -> m.getString(R.string.router_no_bind).equals(MainScreens.text(m, R.id.warn_tips))));
		m.findViewById(R.id.router_tool).performClick();
		assertEquals(m.getString(R.string.tips_bind), MainScreens.dialogTitle());
		String msg = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString();
		// The dialog message must name the router, HomeRouter.
		assertTrue(msg, msg.contains("HomeRouter"));
		MainScreens.clickDialog(R.id.positiveButton);
		assertEquals(Bind.class, Harness.started(m));
	}
}
