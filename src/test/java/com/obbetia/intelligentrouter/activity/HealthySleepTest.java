/*
 * Tests Health mode's sleep plans. HealthyScreens.open holds the first get_health_mode reply until
 * both pager pages exist. The plan list is checked against TerminalCalls.sleepItems, where each
 * plan is a map of string fields, and the switch against the router's enable_sleep. Adding or
 * editing goes through HealthyAddSleepItem: editor() builds it from the Intent the page started,
 * spin() drags its wheels, and returnResult() hands its result back so the list refreshes.
 */
package com.obbetia.intelligentrouter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import android.app.Dialog;
import android.content.Intent;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.obbetia.intelligentrouter.Harness;
import com.obbetia.intelligentrouter.entity.HealthSleepItem;
import com.obbetia.intelligentrouter.wheelview.WheelView;

import standin.StandIn;
import standin.TerminalCalls;

/** Health mode's sleep plans: the switch, the list, add, edit, a row switch and delete. */
@RunWith(RobolectricTestRunner.class)
public class HealthySleepTest {

	@Test
	public void theSwitchAndThePlanListFollowTheRouter() throws Exception {
		StandIn s = Harness.bootAsAdmin();
		HealthyServer screen = HealthyScreens.open(s);
		ListView list = (ListView) screen.findViewById(R.id.sleep_list);
		// The router starts with one plan, 23:00 to 07:00 every day, and sleep switched on.
		assertTrue(Harness.pump(20000, () -> list.getChildCount() == 1));
		MySwitch sleep = (MySwitch) screen.findViewById(R.id.sleep_switch);
		assertTrue(sleep.isChecked());
		View row = list.getChildAt(0);
		assertEquals("23:00-07:00", text(row, R.id.sleep_time));
		assertEquals(string(R.string.every_day), text(row, R.id.sleep_day));

		sleep.performClick();
		assertTrue(Harness.pump(20000, () -> "0".equals(s.router.state.get("enable_sleep"))));
		// With sleep switched off, the list is hidden as INVISIBLE rather than removed from the
		// layout.
		assertTrue(Harness.pump(20000, () -> list.getVisibility() == View.INVISIBLE));
		sleep.performClick();
		assertTrue(Harness.pump(20000, () -> "1".equals(s.router.state.get("enable_sleep"))));
	}

	@Test
	public void plansAreAddedEditedSwitchedAndDeleted() throws Exception {
		StandIn s = Harness.bootAsAdmin();
		TerminalCalls part = s.router.part(TerminalCalls.class);
		HealthyServer screen = HealthyScreens.open(s);
		ListView list = (ListView) screen.findViewById(R.id.sleep_list);
		assertTrue(Harness.pump(20000, () -> list.getChildCount() == part.sleepItems.size()));
		// `before` is also the index the new plan takes, both in sleepItems and among the list's
		// children.
		int before = part.sleepItems.size();

		screen.findViewById(R.id.add).performClick();
		HealthyAddSleepItem add = editor(screen, null);
		spin(add, R.id.start_hour_select, 22);
		spin(add, R.id.start_min_select, 30);
		spin(add, R.id.end_hour_select, 6);
		spin(add, R.id.end_min_select, 15);
		// With an end of 06:15 before the start of 22:30, the editor shows second_day.
		assertEquals(View.VISIBLE, add.findViewById(R.id.second_day).getVisibility());
		add.findViewById(R.id.monday).performClick();
		add.findViewById(R.id.wednesday).performClick();
		add.findViewById(R.id.save_btn).performClick();
		assertTrue(Harness.pump(20000, add::isFinishing));
		Map<String, String> added = part.sleepItems.get(before);
		// Hours and minutes are sent as two digits, and Monday and Wednesday become repeat_day
		// "1,3". A new plan is enabled, so the expected line is "22:30-06:15 1,3 1".
		assertEquals("22:30-06:15 1,3 1", added.get("start_h") + ":" + added.get("start_m") + "-"
				+ added.get("end_h") + ":" + added.get("end_m") + " " + added.get("repeat_day") + " " + added.get("enable"));
		// The page redraws its list only once it is given the editor's result.
		returnResult(screen, add);
		assertTrue(Harness.pump(20000, () -> list.getChildCount() == before + 1));
		View row = list.getChildAt(before);
		assertEquals("22:30-06:15", text(row, R.id.sleep_time));
		assertEquals(string(R.string.monday) + "," + string(R.string.wednesday), text(row, R.id.sleep_day));

		// Tapping a row opens the editor with that plan's id, unlike the add button, which passes
		// no plan.
		row.performClick();
		HealthyAddSleepItem edit = editor(screen, added.get("id"));
		spin(edit, R.id.end_hour_select, 7);
		edit.findViewById(R.id.save_btn).performClick();
		assertTrue(Harness.pump(20000, edit::isFinishing));
		// Only the end hour changed, so the row should then read 22:30-07:15.
		assertEquals("07", added.get("end_h"));
		returnResult(screen, edit);
		assertTrue(Harness.pump(20000, () -> "22:30-07:15".equals(text(list.getChildAt(before), R.id.sleep_time))));

		((MySwitch) list.getChildAt(before).findViewById(R.id.start_sleep_switch)).performClick();
		assertTrue(Harness.pump(20000, () -> "0".equals(added.get("enable"))));
		assertTrue(Harness.pump(20000, () -> string(R.string.healthy_wifi_plan_stop)
				.equals(text(list.getChildAt(before), R.id.count_down))));

		// Delete mode shows cancel_layout and, after a pump, each row's delete button.
		screen.findViewById(R.id.delete).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.cancel_layout).getVisibility());
		View delete = list.getChildAt(before).findViewById(R.id.sleep_time_delete_btn);
		assertTrue(Harness.pump(20000, () -> delete.getVisibility() == View.VISIBLE));
		delete.performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		ask.findViewById(R.id.positiveButton).performClick();
		assertTrue(Harness.pump(20000, () -> part.sleepItems.size() == before));
		// The very map added earlier is gone, not merely a plan of the same length.
		assertFalse(part.sleepItems.contains(added));
		assertTrue(Harness.pump(20000, () -> list.getChildCount() == before));
	}

	@Test
	public void aPlanWhoseStartEqualsItsEndIsRefused() throws Exception {
		StandIn s = Harness.bootAsAdmin();
		TerminalCalls part = s.router.part(TerminalCalls.class);
		HealthyServer screen = HealthyScreens.open(s);
		ListView list = (ListView) screen.findViewById(R.id.sleep_list);
		assertTrue(Harness.pump(20000, () -> list.getChildCount() == part.sleepItems.size()));
		screen.findViewById(R.id.add).performClick();
		HealthyAddSleepItem add = editor(screen, null);
		// Only the start wheels move, to 23:59. Saving then shows tips_sleep_time_length, leaves
		// the editor open and sends no add_sleep_item.
		spin(add, R.id.start_hour_select, 23);
		spin(add, R.id.start_min_select, 59);
		// The call count may be null if add_sleep_item was never called; assertEquals compares it
		// either way.
		Integer sent = part.calls.get("add_sleep_item");
		add.findViewById(R.id.save_btn).performClick();
		assertEquals(string(R.string.tips_sleep_time_length), ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		Harness.pump(500);
		assertEquals(sent, part.calls.get("add_sleep_item"));
	}

	/** The editor the sleep page started, holding the plan with `id` (null for a new one). */
	private static HealthyAddSleepItem editor(HealthyServer screen, String id) throws Exception {
		// peek leaves the Intent queued, so returnResult can take it with getNextStartedActivity
		// later.
		Intent next = shadowOf(screen).peekNextStartedActivity();
		assertEquals(HealthyAddSleepItem.class.getName(), next.getComponent().getClassName());
		Object item = next.getSerializableExtra("sleepItem");
		// A new plan carries no sleepItem extra, so the expected id is null.
		assertEquals(id, item == null ? null : ((HealthSleepItem) item).getId());
		return Robolectric.buildActivity(HealthyAddSleepItem.class, next).setup().get();
	}

	/** Hands the editor's result back to the page that started it. */
	private static void returnResult(HealthyServer screen, HealthyAddSleepItem editor) {
		Intent started = shadowOf(screen).getNextStartedActivity();
		// The editor's result code and Intent are passed on unchanged.
		shadowOf(screen).receiveResult(started, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
	}

	/** Drags a wheel upwards or downwards, a few pixels at a time, until it shows `value`. */
	private static void spin(HealthyAddSleepItem screen, int wheelId, int value) {
		WheelView wheel = (WheelView) screen.findViewById(wheelId);
		// Moving the finger up, with y falling, raises the wheel's value. For example, from 0 to
		// 22 dir is -1 and y drops 4 px per move until the wheel reads 22.
		int dir = value > wheel.getCurrentItem() ? -1 : 1;
		long t = SystemClock.uptimeMillis();
		float y = 500;
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		// Capped at 10000 moves so that a wheel that never reaches `value` cannot loop forever.
		for (int i = 0; i < 10000 && wheel.getCurrentItem() != value; i++) {
			y += dir * 4;
			wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 10000, MotionEvent.ACTION_UP, 10, y, 0));
		// Running the main looper lets the wheel settle after the release before its text is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The matching text view shows the value with two digits, so 6 is expected as "06".
		assertEquals(String.format("%02d", value), text(screen.getWindow().getDecorView(), topView(wheelId)));
	}

	/**
	 * Maps each wheel to the text view that shows its value; any id other than the first three
	 * falls through to end_min_txt.
	 */
	private static int topView(int wheelId) {
		if (wheelId == R.id.start_hour_select) {
			return R.id.start_hour_txt;
		} else if (wheelId == R.id.start_min_select) {
			return R.id.start_min_txt;
		} else if (wheelId == R.id.end_hour_select) {
			return R.id.end_hour_txt;
		}
		return R.id.end_min_txt;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
