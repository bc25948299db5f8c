/*
 * Opens the blacklist from the device list and releases the one blocked device. The test waits for
 * the device list's black_list entry to show and taps it. It builds TerminalBlackList from the
 * intent that tap started and checks the title and the single row. Tapping the row's set_black_btn
 * releases the device. The test then waits for the empty-list view and its text. Last it checks
 * the router's TerminalCalls: the blacklist is empty, the device keeps its name and is back among
 * the terminals, and connect_terminal reads "4".
 */
package com.obbetia.intelligentrouter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.obbetia.intelligentrouter.Harness;

import standin.StandIn;
import standin.TerminalCalls;

/** The blacklist, opened from the device list: a blocked device is released. */
@RunWith(RobolectricTestRunner.class)
public class TerminalBlackListTest {

	@Test
	public void aBlockedDeviceIsListedAndReleased() throws Exception {
		StandIn s = Harness.bootAsAdmin();
		TerminalCalls part = s.router.part(TerminalCalls.class);
		TerminalManager devices = Robolectric.buildActivity(TerminalManager.class).setup().get();
		View blackList = devices.findViewById(R.id.black_list);
		// The black_list entry is hidden at first, so it is polled for up to 20 s before being
		// tapped.
		assertTrue(Harness.pump(20000, () -> blackList.getVisibility() == View.VISIBLE));
		blackList.performClick();
		Intent next = shadowOf(devices).getNextStartedActivity();
		// The started intent is checked by class name, then reused below so the screen gets the
		// same extras.
		assertEquals(TerminalBlackList.class.getName(), next.getComponent().getClassName());

		TerminalBlackList screen = Robolectric.buildActivity(TerminalBlackList.class, next).setup().get();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.terminal_black_list),
				((TextView) screen.findViewById(R.id.title)).getText().toString());
		ListView list = (ListView) screen.findViewById(R.id.list);
		// ListView children are only the rows laid out on screen, so exactly one child means the
		// one blocked device has been listed.
		assertTrue(Harness.pump(20000, () -> list.getChildCount() == 1));
		View row = list.getChildAt(0);
		assertEquals("Old camera", ((TextView) row.findViewById(R.id.name)).getText().toString());
		assertEquals("B8:27:EB:77:88:99", ((TextView) row.findViewById(R.id.mac)).getText().toString());

		// On a blacklist row, set_black_btn releases the device rather than blocking it.
		row.findViewById(R.id.set_black_btn).performClick();
		View empty = screen.findViewById(R.id.terminal_list_null);
		assertTrue(Harness.pump(20000, () -> empty.getVisibility() == View.VISIBLE));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.terminal_black_list_null),
				((TextView) empty).getText().toString());
		// After the release, the device is no longer on the router's blacklist, yet the router
		// still knows it by name and lists it among its terminals.
		assertTrue(part.blacklist.isEmpty());
		assertEquals("Old camera", part.terminal("B8:27:EB:77:88:99").get("name"));
		assertTrue(part.terminals.contains(part.terminal("B8:27:EB:77:88:99")));
		assertEquals("4", s.router.state.get("connect_terminal"));
	}
}
