/*
 * Tests the guest Wi-Fi screen against the guest map in the router's NetworkCalls part. It covers
 * what the screen shows on load, the checks that block a save, and how MySwitch tells a tap from a
 * drag. open() waits until the loading view is hidden. A save writes into the same map, so the
 * tests pump until the map changes before reading it.
 */
package com.obbetia.intelligentrouter.activity;

import static com.obbetia.intelligentrouter.activity.WiFiSetTest.text;
import static com.obbetia.intelligentrouter.activity.WiFiSetTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.obbetia.intelligentrouter.Harness;

import standin.NetworkCalls;

@RunWith(RobolectricTestRunner.class)
public class GuestWiFiTest {

	@Test
	public void theGuestNetworkIsShownThenSwitchedOnWithAPasswordAndSaved() throws Exception {
		Map<String, String> guest = Harness.bootAsAdmin().router.part(NetworkCalls.class).guest;
		// Removed before open(), so the first get_guest_wifi reply already lacks the key.
		guest.remove("on_duration");
		GuestWiFi screen = open();
		assertEquals(guest.get("name"), text(screen, R.id.wifi_name));
		// The router sent no open time: the screen keeps its own 8 hours.
		assertEquals("8", text(screen, R.id.open_time));
		MySwitch onOff = (MySwitch) screen.findViewById(R.id.open_wifi);
		// The guest network starts switched off, with the password field hidden.
		assertFalse(onOff.isMyChecked());
		assertEquals(View.GONE, screen.findViewById(R.id.wifi_pwd_layout).getVisibility());

		onOff.performClick();
		assertTrue(onOff.isMyChecked());
		// pwd_layout chooses a password-protected network and shows the password field.
		screen.findViewById(R.id.pwd_layout).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.wifi_pwd_layout).getVisibility());
		type((EditText) screen.findViewById(R.id.wifi_pwd), "guestpass");
		screen.findViewById(R.id.save_btn).performClick();

		// enable_wifi turning "1" marks the save as arrived; the other keys are read only after
		// that.
		assertTrue(Harness.pump(20000, () -> "1".equals(guest.get("enable_wifi"))));
		assertEquals("0", guest.get("crypt_type"));
		assertEquals("guestpass", guest.get("password"));
		// The 8 hours the screen kept for itself are what it sends as on_duration.
		assertEquals("8", guest.get("on_duration"));
		// After a successful save the screen closes itself, leaving the save-success text in
		// loadtxt.
		assertTrue(Harness.pump(20000, screen::isFinishing));
		assertEquals(screen.getString(R.string.loading_txt_save_success), text(screen, R.id.loadtxt));
	}

	@Test
	public void theOpenTimeAndARequiredPasswordAreChecked() throws Exception {
		Map<String, String> guest = Harness.bootAsAdmin().router.part(NetworkCalls.class).guest;
		GuestWiFi screen = open();
		// A string snapshot of the map. It is compared at the end to show that none of the three
		// refused saves changed the router.
		String saved = guest.toString();
		EditText hours = (EditText) screen.findViewById(R.id.open_time);
		// The no-password choice comes first, so the first two saves are stopped by the open time
		// alone, each with its own toast: "000" and then "73".
		screen.findViewById(R.id.no_pwd_layout).performClick();
		hours.setText("000");
		screen.findViewById(R.id.save_btn).performClick();
		assertEquals(screen.getString(R.string.guest_open_time_limit), ShadowToast.getTextOfLatestToast());
		hours.setText("73");
		screen.findViewById(R.id.save_btn).performClick();
		assertEquals(screen.getString(R.string.guest_open_time_limit_max), ShadowToast.getTextOfLatestToast());

		hours.setText("24");
		screen.findViewById(R.id.pwd_layout).performClick();
		((EditText) screen.findViewById(R.id.wifi_pwd)).setText("1234567");
		screen.findViewById(R.id.save_btn).performClick();
		assertEquals(screen.getString(R.string.tips_wifi_pwd_length), ShadowToast.getTextOfLatestToast());
		// Gives any request that did leave time to reach the router before the snapshot check.
		Harness.pump(500);
		assertEquals(saved, guest.toString());
	}

	@Test
	public void theSwitchRunsTheClickListenerOnATapAndSwitchClickOnADrag() throws Exception {
		Harness.bootAsAdmin();
		MySwitch onOff = (MySwitch) open().findViewById(R.id.open_wifi);
		int[] clicks = new int[2];
		onOff.setOnClickListener(v -> clicks[0]++);
		onOff.setMySwitchImpl(v -> clicks[1]++);
		boolean before = onOff.isMyChecked();

		touch(onOff, MotionEvent.ACTION_DOWN, 5);
		touch(onOff, MotionEvent.ACTION_UP, 5);
		assertEquals(!before, onOff.isMyChecked());
		assertEquals(1, clicks[0]);
		assertEquals(0, clicks[1]);

		// The drag runs from 5 px inside one edge to 5 px inside the other, through a midpoint
		// move. The current state picks the direction, so the drag takes the switch back to
		// `before`.
		float from = onOff.isMyChecked() ? onOff.getWidth() - 5 : 5;
		float to = onOff.isMyChecked() ? 5 : onOff.getWidth() - 5;
		touch(onOff, MotionEvent.ACTION_DOWN, from);
		touch(onOff, MotionEvent.ACTION_MOVE, (from + to) / 2);
		touch(onOff, MotionEvent.ACTION_MOVE, to);
		touch(onOff, MotionEvent.ACTION_UP, to);
		assertEquals(before, onOff.isMyChecked());
		assertEquals(1, clicks[0]);
		assertEquals(1, clicks[1]);
	}

	private static void touch(View v, int action, float x) {
		long now = SystemClock.uptimeMillis();
		// Both down time and event time are now, and y is half the view's height. The event comes
		// from MotionEvent's pool, so it is recycled once dispatched.
		MotionEvent e = MotionEvent.obtain(now, now, action, x, v.getHeight() / 2f, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** GuestWiFi as the tool page opens it, once get_guest_wifi has answered. */
	private static GuestWiFi open() throws Exception {
		GuestWiFi screen = Robolectric.buildActivity(GuestWiFi.class).setup().get();
		assertTrue(Harness.pump(20000, () -> !screen.findViewById(R.id.loading).isShown()));
		return screen;
	}
}
