/*
 * Runs the MainActivity in this package through create, start, resume and pause, then reads its
 * log under the tag MainActivity. The log must hold exactly the three lifecycle messages in order,
 * so a missing, extra or reordered line fails the test.
 */
package com.evreza.bletest;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** The leftover test screen opens and logs its lifecycle. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	@Test
	public void OpensAndLogsItsLifecycle()
	{
		Robolectric.buildActivity(MainActivity.class).setup().pause();
		List<String> logged = new ArrayList<String>();
		for(ShadowLog.LogItem item : ShadowLog.getLogsForTag("MainActivity"))
		{
			logged.add(item.msg);
		}
		assertEquals("[onCreate(), onResume(), onPause()]", logged.toString());
	}
}
