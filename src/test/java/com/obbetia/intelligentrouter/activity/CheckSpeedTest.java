/*
 * Runs the speed-test screen against the router's NetworkCalls part, which answers a fixed number
 * of speed polls. It samples the needle and the maximum on every pump step until the screen
 * reports the test finished. It then checks the final maximum and average against the router's own
 * figures. The needle angle is read by reflection from ArcProgressbar's private field
 * angleOfImgRote.
 */
package com.obbetia.intelligentrouter.activity;

import static com.obbetia.intelligentrouter.activity.WiFiSetTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.obbetia.intelligentrouter.Harness;
import com.obbetia.intelligentrouter.common.ArcProgressbar;
import com.obbetia.intelligentrouter.common.Util;

import standin.NetworkCalls;

@RunWith(RobolectricTestRunner.class)
public class CheckSpeedTest {

	@Test
	public void theNeedleAndFiguresFollowTheTestUntilTheRouterEndsIt() throws Exception {
		NetworkCalls net = Harness.bootAsAdmin().router.part(NetworkCalls.class);
		CheckSpeed screen = Robolectric.buildActivity(CheckSpeed.class).setup().get();
		assertEquals(screen.getString(R.string.check_speed_start), text(screen, R.id.check_speedbtn_txt));
		ArcProgressbar arc = (ArcProgressbar) screen.findViewById(R.id.arc_progress);
		Field needle = ArcProgressbar.class.getDeclaredField("angleOfImgRote");
		needle.setAccessible(true);

		screen.findViewById(R.id.start_check_speed).performClick();
		// TreeSets keep each distinct value seen, so their sizes show how often the needle and the
		// maximum changed, not just where they ended.
		Set<Float> angles = new TreeSet<Float>();
		Set<String> maxima = new TreeSet<String>();
		// The callback samples before it tests for the end, so the reading that comes with
		// check_speed_finish is counted too.
		assertTrue(Harness.pump(40000, () -> {
			angles.add(needle.getFloat(arc));
			maxima.add(text(screen, R.id.max_speed) + text(screen, R.id.max_kbs));
			return screen.getString(R.string.check_speed_finish).equals(text(screen, R.id.speed_depict));
		}));
		assertEquals(NetworkCalls.SPEED_TEST_POLLS, net.speedPolls);
		// At rest, then one reading per poll.
		assertEquals(1 + NetworkCalls.SPEED_TEST_POLLS, angles.size());
		assertTrue(maxima.size() > 2);
		// The expected text is KbTranform2 of the router's maximum with commas dropped. It is
		// compared with the number and unit views joined together, as the screen splits them.
		assertEquals(Util.KbTranform2(String.valueOf(net.maxSpeed)).replace(",", ""),
				text(screen, R.id.max_speed) + text(screen, R.id.max_kbs));
		// The average expected here is the router's speedSum divided by its poll count.
		assertEquals(Util.KbTranform2(String.valueOf(net.speedSum / net.speedPolls)).replace(",", ""),
				text(screen, R.id.average_speed) + text(screen, R.id.average_kbs));
		assertEquals(screen.getString(R.string.check_speed_start), text(screen, R.id.check_speedbtn_txt));
		// A zero maximum would let the comparisons above pass with nothing measured.
		assertNotEquals(0, net.maxSpeed);
	}
}
