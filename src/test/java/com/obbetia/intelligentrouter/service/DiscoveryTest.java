/*
 * Boots the app with a router and checks that discovery stored that router's details in DataCache:
 * its mac address, the loopback address and port for both the system entry and the file entry, its
 * config flag and its name.
 */
package com.obbetia.intelligentrouter.service;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.obbetia.intelligentrouter.Harness;
import com.obbetia.intelligentrouter.common.DataCache;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest {
	@Test
	public void discoveryKeepsTheStandInRouter() throws Exception {
		StandIn s = Harness.bootWithRouter();
		Deviceinfo d = DataCache.getInstance().getDeviceinfo();
		assertEquals(s.router.state.get("mac"), d.getMacAddress());
		assertEquals("http://127.0.0.1:" + s.routerPort(), d.getSysEntry());
		assertEquals("http://127.0.0.1:" + s.routerPort(), d.getFile_entry());
		assertEquals("1", d.getHas_config());
		assertEquals("HomeRouter", d.getRouter_name());
	}
}
