package com.obbetia.intelligentrouter.activity;

import static com.obbetia.intelligentrouter.activity.MainScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.obbetia.intelligentrouter.Harness;

import standin.AccountCalls;
import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class MainDashboardTest {

	@Test
	public void theDashboardShowsWhatTheRouterReports() throws Exception {
		StandIn s = Harness.bootAsAdmin();
		s.router.state.put("connect_terminal", "4");
		// Upload 2048 is expected as 2 MB/s (2048 / 1024) and download 300 as 300 KB/s, so both
		// units of the speed display are covered.
		s.router.state.put("upload_speed", "2048");
		s.router.state.put("download_speed", "300");
		// boot_ms is set to now minus 26 h 3 min 20 s, that is (26*60+3)*60000 + 20000 =
		// 93,800,000 ms. This is expected as 1 day, 2 hours, 3 minutes, with the seconds not
		// shown.
		s.router.state.put("boot_ms", String.valueOf(System.currentTimeMillis() - ((26 * 60 + 3) * 60000L + 20000)));
		AccountCalls account = s.router.part(AccountCalls.class);
		// Two feedback items, each submitted and then answered, give the unread reply count of 2
		// checked below.
		for (int i = 0; i < 2; i++) {
			account.answer(account.submit("router:" + s.router.state.get("router_id"), "1", "slow"), "fixed");
		}

		final MainActivity m = MainScreens.main("HomeRouter");
		// The dashboard fills asynchronously, so the test waits on the terminal count; once it
		// reads 4, the other fields are read directly.
		assertTrue(Harness.pump(15000, () -> "4".equals(text(m, R.id.terminal_count))));
		assertEquals("2", text(m, R.id.up_speed));
		assertEquals("MB/s", text(m, R.id.up_kbs));
		assertEquals("300", text(m, R.id.down_speed));
		assertEquals("KB/s", text(m, R.id.down_kbs));
		assertEquals("1", text(m, R.id.day));
		assertEquals("2", text(m, R.id.hours));
		assertEquals("3", text(m, R.id.minutes));
		assertEquals("admin", text(m, R.id.user_name));
		// With nothing wrong on the router, the warning text is GONE.
		assertEquals(View.GONE, m.findViewById(R.id.warn_tips).getVisibility());
		// The unread-feedback count from the cloud shows on the feedback row and the settings button.
		assertTrue(Harness.pump(10000, () -> m.findViewById(R.id.have_reply_count).getVisibility() == View.VISIBLE));
		assertEquals("2", text(m, R.id.have_reply_count));
		assertTrue(Harness.pump(5000, () -> m.findViewById(R.id.set_update_img).getVisibility() == View.VISIBLE));
	}

	@Test
	public void aChangedRouterIsAnnouncedAndItsBaseInfoAsked() throws Exception {
		StandIn s = Harness.bootAsAdmin();
		final MainActivity m = MainScreens.main("HomeRouter");
		final ImageView router = (ImageView) m.findViewById(R.id.router);
		// With the default model RN1, the router image is router_rn1.
		assertTrue(Harness.pump(10000, () -> shadowOf(router.getDrawable()).getCreatedFromResId() == R.drawable.router_rn1));

		// The MAC is saved so the finally block can restore model, name and MAC whatever the
		// outcome.
		String mac = s.router.state.get("mac");
		try {
			s.router.state.put("model", "RN3");
			s.router.state.put("router_name", "OtherRouter");
			// With a new MAC, the screen toasts tips_relate_router_change followed by the new
			// name, and for model RN3 the image becomes the plain router drawable.
			s.router.state.put("mac", "00:1A:2B:3C:4D:99");
			assertTrue(Harness.pump(20000, () -> (m.getString(R.string.tips_relate_router_change) + "OtherRouter")
					.equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
			assertTrue(Harness.pump(10000, () -> shadowOf(router.getDrawable()).getCreatedFromResId() == R.drawable.router));
		} finally {
			s.router.state.put("model", "RN1");
			s.router.state.put("router_name", "HomeRouter");
			s.router.state.put("mac", mac);
		}
	}

	@Test
	public void theRowButtonsAndTheCircleOpenTheirScreens() throws Exception {
		Harness.bootAsAdmin();
		MainActivity m = MainScreens.main("HomeRouter");
		// ids and screens pair by index; both the terminal-manager row and the terminal circle
		// open TerminalManager.
		int[] ids = { R.id.router_set_manager, R.id.router_app_manager, R.id.router_terminal_manager, R.id.router_tool,
				R.id.router, R.id.internet, R.id.terminal };
		Class<?>[] screens = { RouterSetting.class, AppManager.class, TerminalManager.class, ToolActivity.class,
				RouterStatus.class, InternetSet.class, TerminalManager.class };
		MainScreens.opens(m, ids, screens);
	}

	@Test
	public void backAsksBeforeExiting() throws Exception {
		Harness.bootAsAdmin();
		MainActivity m = MainScreens.main("HomeRouter");
		// back calls onKeyDown directly; the exit dialog appears, and after its negative button
		// dialogTitle returns null because no dialog is showing.
		MainScreens.back(m);
		assertEquals(m.getString(R.string.tips_exit), MainScreens.dialogTitle());
		MainScreens.clickDialog(R.id.negativeButton);
		assertEquals(null, MainScreens.dialogTitle());
	}

	@Test
	public void aFullBackPressLeavesTheMainScreenOpenBehindTheExitDialog() throws Exception {
		Harness.bootAsAdmin();
		MainActivity m = MainScreens.main("HomeRouter");
		// A full down-and-up pair goes through dispatchKeyEvent, unlike the onKeyDown shortcut
		// above, to show the up event does not finish the activity behind the dialog.
		m.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		m.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(m.getString(R.string.tips_exit), MainScreens.dialogTitle());
		assertFalse(m.isFinishing());
	}
}
