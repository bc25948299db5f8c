/*
 * Pure unit checks of the two rules the splash routes by, with no screens involved.
 * Util.CompareApkVersion is checked for equal and higher versions, a multi-digit segment and an
 * empty version. Configuration's first-run flag is checked through two instances on the same
 * application, so the saved value is read back by a fresh one.
 */
package com.obbetia.intelligentrouter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.obbetia.intelligentrouter.common.Configuration;
import com.obbetia.intelligentrouter.common.Util;

/** The rules the splash routes by: the version compare and the first-run flag. */
@RunWith(RobolectricTestRunner.class)
public class StartRulesTest {

	@Test
	public void versionsCompareSegmentBySegment() {
		assertEquals(0, Util.CompareApkVersion.compare("1.0.0", "1.0.0"));
		assertTrue(Util.CompareApkVersion.compare("1.0.1", "1.0.0") > 0);
		// 1.0.9 is lower than 1.0.10, so segments compare as numbers: compared as text, "9" would
		// sort after "10".
		assertTrue(Util.CompareApkVersion.compare("1.0.9", "1.0.10") < 0);
		// Any real version compares higher than an empty one.
		assertTrue(Util.CompareApkVersion.compare("1.0.0", "") > 0);
	}

	@Test
	public void theFirstRunFlagStartsTrueAndIsKeptOnceCleared() {
		Configuration first = new Configuration(RuntimeEnvironment.getApplication());
		first.loadConfig();
		assertTrue(first.isFirstApp());
		first.saveIsFirstApp(false);
		// A new Configuration is loaded on the same application, so the cleared flag is read back
		// from storage, not from the instance that saved it.
		Configuration next = new Configuration(RuntimeEnvironment.getApplication());
		next.loadConfig();
		assertFalse(next.isFirstApp());
	}
}
