/*
 * Tests the device list screen against the router's terminal data: the app's own phone comes first
 * and is marked, a row's expanded switches send one privilege call per change, and an empty list
 * shows its notice. Each test boots as admin, builds TerminalManager and waits until the expected
 * rows are bound. Call counts come from the router's per-call counter, and the test that empties
 * the list restores it afterwards.
 */
package com.obbetia.intelligentrouter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.obbetia.intelligentrouter.Harness;
import com.obbetia.intelligentrouter.common.DataCache;

import standin.StandIn;
import standin.TerminalCalls;

/** The device list: the phone first and marked, a row's switches, and the empty list. */
@RunWith(RobolectricTestRunner.class)
public class TerminalListTest {

	@Test
	public void theListShowsThePhoneFirstAndARowSwitchBlocksInternet() throws Exception {
		StandIn s = Harness.bootAsAdmin();
		TerminalCalls part = s.router.part(TerminalCalls.class);
		TerminalManager screen = Robolectric.buildActivity(TerminalManager.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.list);
		// Three rows are expected: the phone, Laptop and Tablet, in that order.
		assertTrue(Harness.pump(20000, () -> list.getChildCount() == 3));

		View mine = list.getChildAt(0);
		assertEquals(DataCache.getInstance().getMac(), part.terminals.get(0).get("mac"));
		assertEquals("My phone", ((TextView) mine.findViewById(R.id.name)).getText().toString());
		assertEquals(View.VISIBLE, mine.findViewById(R.id.mine).getVisibility());
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.mine).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.black_list).getVisibility());

		View laptop = list.getChildAt(1);
		Map<String, String> held = part.terminal("3C:97:0E:11:22:33");
		assertEquals("Laptop", ((TextView) laptop.findViewById(R.id.name)).getText().toString());
		// The switches sit in a collapsed area, so the row's right side is clicked first to reveal
		// them.
		laptop.findViewById(R.id.right_check_layout).performClick();
		MySwitch internet = (MySwitch) laptop.findViewById(R.id.interner_access);
		// Counted before the click, so the assertion below can require exactly one more privilege
		// call.
		int before = count(part, "privilege");
		internet.performClick();
		assertTrue(Harness.pump(20000, () -> "0".equals(held.get("can_internet"))));
		// The view is fetched again from the list, because the list may rebind its rows after the
		// update.
		assertTrue(Harness.pump(20000, () -> ((MySwitch) list.getChildAt(1).findViewById(R.id.interner_access)).isChecked()));
		assertEquals(before + 1, count(part, "privilege"));
	}

	@Test
	public void draggingASwitchAcrossSendsExactlyOneRequest() throws Exception {
		StandIn s = Harness.bootAsAdmin();
		TerminalCalls part = s.router.part(TerminalCalls.class);
		TerminalManager screen = Robolectric.buildActivity(TerminalManager.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.list);
		assertTrue(Harness.pump(20000, () -> list.getChildCount() == 3));
		View tablet = list.getChildAt(2);
		assertEquals("Tablet", ((TextView) tablet.findViewById(R.id.name)).getText().toString());
		tablet.findViewById(R.id.right_check_layout).performClick();
		MySwitch publicAccess = (MySwitch) tablet.findViewById(R.id.public_space_access);
		int before = count(part, "privilege");

		long t = SystemClock.uptimeMillis();
		// DOWN at x=2, MOVE to x=60 and UP at x=60 drag the thumb across; all three events share
		// the same down time t.
		publicAccess.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 5, 0));
		publicAccess.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 60, 5, 0));
		publicAccess.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 60, 5, 0));
		assertTrue(Harness.pump(20000, () -> "0".equals(part.terminal("58:1F:AA:44:55:66").get("can_store_public"))));
		// An extra second lets any duplicate request arrive before the counter is checked.
		Harness.pump(1000);
		assertEquals(before + 1, count(part, "privilege"));
	}

	@Test
	public void anEmptyListShowsItsTextAndNoBlacklistButton() throws Exception {
		StandIn s = Harness.bootAsAdmin();
		TerminalCalls part = s.router.part(TerminalCalls.class);
		// The terminals are copied before clearing, because the finally block must put the same
		// maps back.
		List<Map<String, String>> held = new ArrayList<Map<String, String>>(part.terminals);
		part.terminals.clear();
		// can_blacklist set to "0" hides the blacklist button; the finally block sets it back to
		// "1" for later tests.
		s.router.state.put("can_blacklist", "0");
		try {
			TerminalManager screen = Robolectric.buildActivity(TerminalManager.class).setup().get();
			View empty = screen.findViewById(R.id.terminal_list_null);
			assertTrue(Harness.pump(20000, () -> empty.getVisibility() == View.VISIBLE));
			assertEquals(RuntimeEnvironment.getApplication().getString(R.string.terminal_list_null),
					((TextView) empty).getText().toString());
			assertEquals(View.GONE, screen.findViewById(R.id.black_list).getVisibility());
		} finally {
			part.terminals.addAll(held);
			s.router.state.put("can_blacklist", "1");
		}
	}

	/**
	 * Returns 0 for a call never made, since the counter map has no entry until the first call.
	 */
	private static int count(TerminalCalls part, String call) {
		Integer n = part.calls.get(call);
		return n == null ? 0 : n;
	}
}
