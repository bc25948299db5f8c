/*
 * Tests the device detail screen against the StandIn router: each test reaches the screen through
 * the device list, changes one setting, then checks both the router's held terminal map and what
 * the screen shows. The open helper boots as admin, finds the list row whose name matches, clicks
 * it and replays the intent that click started. Waits go through Harness.pump, which polls a
 * condition up to a time limit. Refusal tests compare a call counter or stored value before and
 * after, so they prove that no request reached the router.
 */
package com.obbetia.intelligentrouter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.obbetia.intelligentrouter.Harness;
import com.obbetia.intelligentrouter.common.DataCache;

import standin.StandIn;
import standin.TerminalCalls;

/** The device detail, opened from a row of the device list. */
@RunWith(RobolectricTestRunner.class)
public class TerminalDetailTest {
	/**
	 * MAC of the "Laptop" entry in the router's terminal list, used to look up its held map and
	 * its cached terminal.
	 */
	private static final String LAPTOP = "3C:97:0E:11:22:33";

	/** Opens the list, clicks the row of `name`, and opens the detail with the intent it started. */
	private TerminalManagerDetial open(String name) throws Exception {
		// Booting as admin comes first, so the list screen loads with admin rights and its rows
		// become clickable.
		Harness.bootAsAdmin();
		TerminalManager list = Robolectric.buildActivity(TerminalManager.class).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.list);
		// Rows arrive asynchronously from the router, so the scan waits until at least one row is
		// bound.
		assertTrue(Harness.pump(20000, () -> rows.getChildCount() > 0));
		// Every row whose name matches is clicked, and only the last started intent is read below,
		// so a duplicate name would open the later row.
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (name.equals(((TextView) rows.getChildAt(i).findViewById(R.id.name)).getText().toString())) {
				rows.getChildAt(i).performClick();
			}
		}
		// The click only records an intent, so the detail is built from that recorded intent and
		// receives the same extras as in the app.
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(TerminalManagerDetial.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(TerminalManagerDetial.class, next).setup().get();
	}

	/**
	 * Reads a TextView's current text as a plain String; the id must name a TextView on the detail
	 * screen.
	 */
	private static String text(TerminalManagerDetial screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Resolves a string resource, so assertions track the app's own wording rather than a copy of
	 * it.
	 */
	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void renameLimitsRightsAndBlacklistGoThroughPrivilegeAndSetBlacklist() throws Exception {
		StandIn s = Harness.standIn();
		TerminalManagerDetial screen = open("Laptop");
		// The live map the router holds for this MAC, so later polls see each change as soon as
		// the router applies it.
		Map<String, String> held = s.router.part(TerminalCalls.class).terminal(LAPTOP);
		assertEquals(LAPTOP, text(screen, R.id.mac_address));
		assertEquals("LAN", text(screen, R.id.connection_type));

		screen.findViewById(R.id.terminal_name_edit).performClick();
		((EditText) screen.findViewById(R.id.terminal_name)).setText("Work laptop");
		screen.findViewById(R.id.terminal_name_edit_confirm).performClick();
		// The router's copy is checked first, then the loading text, because the screen reports
		// success only after the request answers.
		assertTrue(Harness.pump(20000, () -> "Work laptop".equals(held.get("name"))));
		assertTrue(Harness.pump(20000, () -> string(R.string.loading_txt_set_success).equals(text(screen, R.id.loadtxt))));
		assertEquals("Work laptop", text(screen, R.id.terminal_name_txt));

		screen.findViewById(R.id.up_speed_edit_img).performClick();
		((EditText) screen.findViewById(R.id.up_speed_edit)).setText("500");
		screen.findViewById(R.id.up_speed_edit_confirm).performClick();
		assertTrue(Harness.pump(20000, () -> "500".equals(held.get("limit_upload"))));
		assertTrue(Harness.pump(20000, () -> "500".equals(text(screen, R.id.up_speed_txt))));

		screen.findViewById(R.id.down_speed_edit_img).performClick();
		((EditText) screen.findViewById(R.id.down_speed_edit)).setText("2048");
		screen.findViewById(R.id.down_speed_edit_confirm).performClick();
		assertTrue(Harness.pump(20000, () -> "2048".equals(held.get("limit_download"))));
		// A download limit stored as 2048 is shown as "2", while the upload limit of 500 is shown
		// unchanged, so the two fields are not displayed at the same scale.
		assertTrue(Harness.pump(20000, () -> "2".equals(text(screen, R.id.down_speed_txt))));

		MySwitch publicAccess = (MySwitch) screen.findViewById(R.id.public_access);
		publicAccess.performClick();
		// Clicking the switch stores "0" both on the router and in DataCache, and the switch then
		// reads as checked, so a checked switch goes with a flag of "0".
		assertTrue(Harness.pump(20000, () -> "0".equals(held.get("can_store_public"))));
		assertTrue(Harness.pump(20000, () -> "0".equals(DataCache.getInstance().getTerminal(LAPTOP).getCan_store_public())));
		assertTrue(publicAccess.isChecked());

		screen.findViewById(R.id.set_black).performClick();
		assertTrue(Harness.pump(20000, screen::isFinishing));
		// Blacklisting moves the same map object from terminals to blacklist, and connect_terminal
		// drops to "2" from the three devices the list shows.
		assertTrue(s.router.part(TerminalCalls.class).blacklist.contains(held));
		assertFalse(s.router.part(TerminalCalls.class).terminals.contains(held));
		assertEquals("2", s.router.state.get("connect_terminal"));
	}

	@Test
	public void blacklistingThePhoneItselfAsksFirst() throws Exception {
		StandIn s = Harness.standIn();
		TerminalManagerDetial screen = open("My phone");
		TerminalCalls part = s.router.part(TerminalCalls.class);
		String mine = DataCache.getInstance().getMac();
		// May be null if set_blacklist was never called; assertEquals also accepts null on both
		// sides, so the comparison holds either way.
		Integer before = part.calls.get("set_blacklist");

		screen.findViewById(R.id.set_black).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		assertEquals(string(R.string.terminal_set_own_black_tips),
				((TextView) ask.findViewById(R.id.message)).getText().toString());
		// A short pump gives any stray request time to arrive before the counter is compared.
		Harness.pump(500);
		assertEquals(before, part.calls.get("set_blacklist"));

		ask.findViewById(R.id.positiveButton).performClick();
		try {
			assertTrue(Harness.pump(20000, () -> part.blacklist.contains(part.terminal(mine))));
			assertTrue(Harness.pump(20000, screen::isFinishing));
		} finally {
			// The finally block puts the phone back at index 0 and takes it off the blacklist,
			// even if a wait fails, so later tests still find it first in the list.
			part.terminals.add(0, part.terminal(mine));
			part.blacklist.remove(part.terminal(mine));
		}
	}

	@Test
	public void aNameOver16CharactersIsRefused() throws Exception {
		StandIn s = Harness.standIn();
		TerminalManagerDetial screen = open("Tablet");
		screen.findViewById(R.id.terminal_name_edit).performClick();
		((EditText) screen.findViewById(R.id.terminal_name)).setText("A seventeen chars");
		// The counter is read before confirming, so an unchanged value proves the refused name
		// never produced a privilege call.
		Integer before = s.router.part(TerminalCalls.class).calls.get("privilege");
		screen.findViewById(R.id.terminal_name_edit_confirm).performClick();
		assertEquals(string(R.string.tips_terminal_name_length), toast());
		Harness.pump(500);
		assertEquals(before, s.router.part(TerminalCalls.class).calls.get("privilege"));
	}

	@Test
	public void backWhileRenamingKeepsTheSavedName() throws Exception {
		Harness.standIn();
		TerminalManagerDetial screen = open("Tablet");
		screen.findViewById(R.id.terminal_name_edit).performClick();
		((EditText) screen.findViewById(R.id.terminal_name)).setText("Not saved");
		MainScreens.back(screen);
		assertEquals("Tablet", text(screen, R.id.terminal_name_txt));
		assertFalse(screen.isFinishing());
	}

	@Test
	public void aLimitOver10000IsRefused() throws Exception {
		StandIn s = Harness.standIn();
		TerminalManagerDetial screen = open("Tablet");
		screen.findViewById(R.id.up_speed_edit_img).performClick();
		((EditText) screen.findViewById(R.id.up_speed_edit)).setText("10001");
		screen.findViewById(R.id.up_speed_edit_confirm).performClick();
		assertEquals(string(R.string.tips_limit_upSpeed_size), toast());
		Harness.pump(500);
		// The tablet's upload limit stays at its starting "0", so the refused value never reached
		// the router.
		assertEquals("0", s.router.part(TerminalCalls.class).terminal("58:1F:AA:44:55:66").get("limit_upload"));
	}
}
