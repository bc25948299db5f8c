package com.obbetia.intelligentrouter.activity;

import static com.obbetia.intelligentrouter.activity.WiFiSetTest.text;
import static com.obbetia.intelligentrouter.activity.WiFiSetTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.obbetia.intelligentrouter.Harness;

import standin.NetworkCalls;

@RunWith(RobolectricTestRunner.class)
public class InternetSetTest {
	/**
	 * Indexed to match wan's network_type: the dial save stores "0" and reopens on tab 0, dynamic
	 * stores "1" and reopens on tab 1, and static reopens on tab 2.
	 */
	private static final int[] TABS = { R.id.dial_box, R.id.dynamic_box, R.id.static_box };

	@Test
	public void theCurrentTypeIsShownAndPppoeIsSavedWithCustomDns() throws Exception {
		Map<String, String> wan = Harness.bootAsAdmin().router.part(NetworkCalls.class).wan;
		InternetSet screen = open();
		// The tab checked on opening follows the stored network_type, parsed as an index into
		// TABS.
		assertTab(screen, Integer.parseInt(wan.get("network_type")));

		screen.findViewById(R.id.dial_box).performClick();
		assertTab(screen, 0);
		edit(screen, R.id.internet_name_edit).setText("home@isp");
		edit(screen, R.id.password_edit).setText("line-secret");
		View panel = screen.findViewById(R.id.dial_define_dns_layout);
		// The custom DNS panel starts hidden. After its check row is clicked, the wait also needs
		// a height above zero, not only isShown.
		assertFalse(panel.isShown());
		screen.findViewById(R.id.dial_define_dns_cheak_layout).performClick();
		assertTrue(Harness.pump(2000, () -> panel.isShown() && panel.getHeight() > 0));
		// Uses WiFiSetTest's type helper for the DNS field, while the other fields use setText.
		type(edit(screen, R.id.dial_dns_edit), "198.51.100.53");
		screen.findViewById(R.id.dial_save_btn).performClick();

		// The save is asynchronous, so the test waits for network_type. Once it reads "0", the
		// other wan fields are checked without further waiting.
		assertTrue(Harness.pump(20000, () -> "0".equals(wan.get("network_type"))));
		assertEquals("home@isp", wan.get("account"));
		assertEquals("line-secret", wan.get("password"));
		assertEquals("1", wan.get("is_defined_dns"));
		assertEquals("198.51.100.53", wan.get("defined_dns"));
		// After saving, the screen finishes itself and its loading text must read the save-success
		// string.
		assertTrue(Harness.pump(20000, screen::isFinishing));
		assertEquals(screen.getString(R.string.loading_txt_save_success), text(screen, R.id.loadtxt));
	}

	@Test
	public void eachSaveIsReadBackAsItsType() throws Exception {
		Map<String, String> wan = Harness.bootAsAdmin().router.part(NetworkCalls.class).wan;
		InternetSet screen = open();
		screen.findViewById(R.id.static_box).performClick();
		// Static is saved with a valid mask; the reopened screen must show tab 2 with the address
		// and gateway typed here.
		fillStatic(screen, "255.255.255.0");
		save(screen, R.id.static_save_btn);
		screen = open();
		assertTab(screen, 2);
		assertEquals("203.0.113.10", edit(screen, R.id.ip_address_edit).getText().toString());
		assertEquals("203.0.113.1", edit(screen, R.id.default_gateway_edit).getText().toString());

		screen.findViewById(R.id.dynamic_box).performClick();
		// For dynamic, the typed DNS is stored under defined_dns_dhcp, not under the defined_dns
		// key the dial save uses. On reopening, the panel is already shown with the value.
		screen.findViewById(R.id.dynamic_define_dns_cheak_layout).performClick();
		type(edit(screen, R.id.dynamic_dns_edit), "192.0.2.53");
		save(screen, R.id.dynamic_save_btn);
		// No pump is needed here, because save already waited for the screen to finish.
		assertEquals("1", wan.get("network_type"));
		assertEquals("192.0.2.53", wan.get("defined_dns_dhcp"));
		screen = open();
		assertTab(screen, 1);
		assertEquals("192.0.2.53", edit(screen, R.id.dynamic_dns_edit).getText().toString());
		assertTrue(screen.findViewById(R.id.dynamic_define_dns_layout).isShown());

		// Dial is saved last; the reopened screen must load the account name back into its field.
		screen.findViewById(R.id.dial_box).performClick();
		edit(screen, R.id.internet_name_edit).setText("flat@isp");
		edit(screen, R.id.password_edit).setText("pw");
		save(screen, R.id.dial_save_btn);
		screen = open();
		assertTab(screen, 0);
		assertEquals("flat@isp", edit(screen, R.id.internet_name_edit).getText().toString());
	}

	@Test
	public void aStaticAddressWithABadMaskIsRefused() throws Exception {
		Map<String, String> wan = Harness.bootAsAdmin().router.part(NetworkCalls.class).wan;
		InternetSet screen = open();
		// A text snapshot of wan, compared at the end, shows that neither refused save wrote
		// anything.
		String held = wan.toString();
		screen.findViewById(R.id.static_box).performClick();
		fillStatic(screen, "255.0.255.0");
		screen.findViewById(R.id.static_save_btn).performClick();
		assertEquals(screen.getString(R.string.tips_subnetMask_invalid), ShadowToast.getTextOfLatestToast());
		edit(screen, R.id.subnet_mask_edit).setText("255.255.255.0");
		// With the mask fixed, the octet 300 (above 255) makes the address check the one that
		// fails, so both checks are reached in turn.
		edit(screen, R.id.ip_address_edit).setText("203.0.113.300");
		screen.findViewById(R.id.static_save_btn).performClick();
		assertEquals(screen.getString(R.string.tips_ip_address_invalid), ShadowToast.getTextOfLatestToast());
		// A short pump lets any late request land before the snapshot comparison.
		Harness.pump(500);
		assertEquals(held, wan.toString());
	}

	/**
	 * Fills every static field with fixed addresses; only the mask varies, and the secondary DNS
	 * is left empty.
	 */
	private static void fillStatic(InternetSet screen, String mask) {
		edit(screen, R.id.ip_address_edit).setText("203.0.113.10");
		edit(screen, R.id.subnet_mask_edit).setText(mask);
		edit(screen, R.id.default_gateway_edit).setText("203.0.113.1");
		edit(screen, R.id.dns_edit).setText("198.51.100.53");
		edit(screen, R.id.dnsb_edit).setText("");
	}

	/** Saves and waits until the screen closes itself. */
	private static void save(InternetSet screen, int button) throws Exception {
		screen.findViewById(button).performClick();
		// Fails the test if the screen has not finished within 20 s.
		assertTrue(Harness.pump(20000, screen::isFinishing));
	}

	private static void assertTab(InternetSet screen, int tab) {
		for (int i = 0; i < TABS.length; i++) {
			// The message names the index, so a failure shows which radio button was wrong; each
			// one must be checked exactly when its index equals tab.
			assertEquals("tab " + i, i == tab, ((RadioButton) screen.findViewById(TABS[i])).isChecked());
		}
	}

	private static EditText edit(InternetSet screen, int id) {
		return (EditText) screen.findViewById(id);
	}

	/** InternetSet as the settings menu opens it, once network_info has answered. */
	private static InternetSet open() throws Exception {
		InternetSet screen = Robolectric.buildActivity(InternetSet.class).setup().get();
		// The loading view hiding marks the answer; a screen that never hides it fails here after
		// 20 s.
		assertTrue(Harness.pump(20000, () -> !screen.findViewById(R.id.loading).isShown()));
		return screen;
	}
}
