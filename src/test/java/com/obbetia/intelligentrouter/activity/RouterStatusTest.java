/*
 * Covers RouterStatus in two tests. The first compares the 12 status rows with the labels from the
 * status_list array and with expected values. It then renames the router through the inline editor
 * and checks that the new name reaches the router and is shown. The second feeds three refused
 * names and checks each toast text. It also checks that the editor stays open and that the
 * router's name is unchanged. Both tests build the screen through open(), which waits for its
 * loading view to hide.
 */
package com.obbetia.intelligentrouter.activity;

import static com.obbetia.intelligentrouter.activity.RouterScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.obbetia.intelligentrouter.Harness;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class RouterStatusTest {

	@Test
	public void theStatusListShowsTheRouterAndARenameIsSentAndShown() throws Exception {
		StandIn s = Harness.bootAsAdmin();
		// The main screen keeps the router's status (its MAC) in the cache.
		RouterScreens.statusCached(false);
		RouterStatus screen = open();
		// The header name comes from the router state, so it is compared before any rename.
		assertEquals(s.router.state.get("router_name"), text(screen, R.id.router_name));
		String[] labels = screen.getResources().getStringArray(R.array.status_list);
		// want lines up with status_list by index; the three null entries at indexes 2 to 4 mean
		// only those rows' labels are checked, not their values.
		String[] want = { "RN1", s.router.state.get("version"), null, null, null, s.router.state.get("connect_terminal"), "1.5GB", "20GB",
				screen.getString(R.string.tips_network_connect_normal), "127.0.0.1", "127.0.0.1",
				s.router.state.get("mac") };
		ListView list = (ListView) screen.findViewById(R.id.state_list);
		// The count pins the row list to 12, the same bound the loop and want use.
		assertEquals(12, list.getAdapter().getCount());
		for (int i = 0; i < 12; i++) {
			// Rows are built straight from the adapter, so the check does not depend on which rows
			// the ListView has laid out.
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(labels[i], ((TextView) row.findViewById(R.id.status_explain)).getText().toString());
			if (want[i] != null) {
				// The label is passed as the assertion message, so a failure names the row whose
				// value differs.
				assertEquals(labels[i], want[i], ((TextView) row.findViewById(R.id.status)).getText().toString());
			}
		}

		screen.findViewById(R.id.name_edit).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.router_name_edit).getVisibility());
		((EditText) screen.findViewById(R.id.router_name_edit)).setText("Attic Router");
		screen.findViewById(R.id.name_edit_confirm).performClick();
		assertEquals(screen.getString(R.string.loading_txt_modify), text(screen, R.id.loadtxt));
		// The rename has finished once the loading view is hidden again; only then are the router
		// state and the header compared.
		assertTrue(Harness.pump(20000, () -> !screen.findViewById(R.id.loading).isShown()));
		assertEquals("Attic Router", s.router.state.get("router_name"));
		assertEquals("Attic Router", text(screen, R.id.router_name));
		assertEquals(View.GONE, screen.findViewById(R.id.router_name_edit).getVisibility());
	}

	@Test
	public void anEmptyNameOrABadFirstOrLastCharacterIsRefused() throws Exception {
		StandIn s = Harness.bootAsAdmin();
		RouterStatus screen = open();
		String before = s.router.state.get("router_name");
		screen.findViewById(R.id.name_edit).performClick();
		EditText name = (EditText) screen.findViewById(R.id.router_name_edit);
		String prefix = screen.getString(R.string.tips_router_name);
		// An empty name gets its own message without the tips_router_name prefix; a leading "-"
		// and a trailing space each get the prefix plus the specific reason.
		String[][] cases = { { "", screen.getString(R.string.tips_router_name_is_null) },
				{ "-Attic", prefix + screen.getString(R.string.tips_not_support_start_with_characters) },
				{ "Attic ", prefix + screen.getString(R.string.tips_not_support_end_with_space) } };
		for (String[] c : cases) {
			name.setText(c[0]);
			screen.findViewById(R.id.name_edit_confirm).performClick();
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
			// After each refusal the editor stays visible, so the next case reuses it without
			// tapping name_edit again.
			assertEquals(View.VISIBLE, name.getVisibility());
		}
		// Half a second of pumping gives any request a refused name might have started time to
		// arrive; the name must still be the one read before.
		Harness.pump(500);
		assertEquals(before, s.router.state.get("router_name"));
	}

	/** RouterStatus as the main screen's router icon opens it, once router_base_info has answered. */
	private static RouterStatus open() throws Exception {
		RouterStatus screen = Robolectric.buildActivity(RouterStatus.class).setup().get();
		// The loading view hides once the base info has been shown, so callers can read the header
		// and list straight away.
		assertTrue(Harness.pump(20000, () -> !screen.findViewById(R.id.loading).isShown()));
		return screen;
	}
}
