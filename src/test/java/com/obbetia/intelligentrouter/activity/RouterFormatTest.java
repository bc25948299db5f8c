package com.obbetia.intelligentrouter.activity;

import static com.obbetia.intelligentrouter.activity.RouterScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.obbetia.intelligentrouter.Accounts;
import com.obbetia.intelligentrouter.Harness;
import com.obbetia.intelligentrouter.TransferHelp;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class RouterFormatTest {

	@Test
	public void formattingEmptiesTheRoutersDisk() throws Exception {
		StandIn s = Harness.bootAsAdmin();
		TransferHelp.write(new File(s.disk(), "Photos/beach.jpg"), TransferHelp.bytes(2048));
		TransferHelp.write(new File(s.disk(), "notes.txt"), TransferHelp.bytes(64));
		// 0 is the store_status that MainWarningsTest pairs with the store-break warning.
		s.router.state.put("store_status", "0");
		RouterFormat screen = Robolectric.buildActivity(RouterFormat.class).setup().get();
		RouterScreens.confirm(screen, R.string.tips_router_format_confirm);
		assertEquals(screen.getString(R.string.start_format_router_disk), text(screen, R.id.up_load_txt));
		// The code shows this text for a format that went through.
		assertTrue(Accounts.toast(screen, R.string.errorcode_31026));
		assertTrue(screen.isFinishing());
		// Both the top-level file and the Photos folder must be gone.
		assertEquals(0, s.disk().list().length);
		assertEquals("1", s.router.state.get("store_status"));
	}
}
