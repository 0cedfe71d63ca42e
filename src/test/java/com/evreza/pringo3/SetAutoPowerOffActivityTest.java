/*
 * Opens SetAutoPowerOffActivity against the rule's printer and waits until a radio button is
 * checked from the printer's reply. It then taps the third choice and waits for the page to
 * finish. Last, it checks the value the printer stored and the OK result.
 */
package com.evreza.pringo3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/**
 * Auto power off (opened from the settings page): shows the printer's current choice and writes
 * the one tapped.
 */
@RunWith(RobolectricTestRunner.class)
public class SetAutoPowerOffActivityTest
{
	@Rule
	public PrinterStandInRule m_Rule = new PrinterStandInRule();

	@Test
	public void ShowsCurrentAndWritesTheChoice() throws Exception
	{
		final SetAutoPowerOffActivity activity = Robolectric.buildActivity(SetAutoPowerOffActivity.class).setup().get();
		final RadioGroup group = (RadioGroup)activity.findViewById(R.id.m_AutoPowerOffRadioGroup);
		// RadioGroup gives -1 when no button is checked, so the wait lasts until the printer's
		// current setting arrives.
		PrinterStandInRule.WaitFor(new Callable<Boolean>() { public Boolean call() { return group.getCheckedRadioButtonId() != -1; } });
		assertEquals("3 mins", ((RadioButton)activity.findViewById(group.getCheckedRadioButtonId())).getText().toString());

		((RadioButton)group.getChildAt(2)).performClick();
		// The page finishes after the write, so isFinishing marks when the printer has the new
		// value.
		PrinterStandInRule.WaitFor(new Callable<Boolean>() { public Boolean call() { return activity.isFinishing(); } });

		// The third button, whose label begins "1 min", is stored on the printer as 60.
		assertEquals(60, m_Rule.m_Printer.GetAutoPowerOff());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(((RadioButton)group.getChildAt(2)).getText().toString().startsWith("1 min"));
	}
}
