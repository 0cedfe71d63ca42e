/*
 * Uses PrinterStandInRule's m_Printer as the printer the activity talks to, starts
 * BurnFirmwareActivity with a product ID in the "BUNDLE_MSG_WIRELESS_TYPE" extra, and presses
 * Update. The update finishes after the click returns and ends in an AlertDialog. Each test
 * therefore waits with PrinterStandInRule.WaitFor until ShadowDialog has a latest dialog, then
 * checks the printer's firmware and the dialog's message.
 */
package com.evreza.pringo3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/**
 * Firmware update (opened by the settings page and the print screen with the product ID): the
 * bundled image goes to the printer, which then runs the new version.
 */
@RunWith(RobolectricTestRunner.class)
public class BurnFirmwareActivityTest
{
	@Rule
	public PrinterStandInRule m_Rule = new PrinterStandInRule();

	ActivityController<BurnFirmwareActivity> Start(String strProductID)
	{
		Intent intent = new Intent().putExtra("BUNDLE_MSG_WIRELESS_TYPE", strProductID);
		// setup() runs the activity to the resumed state, so the version text is already filled in
		// when the test reads it.
		return Robolectric.buildActivity(BurnFirmwareActivity.class, intent).setup();
	}

	@Test
	public void UpdateWritesTheBundledFirmware() throws Exception
	{
		// The printer starts on an older version, so the update has something to change.
		m_Rule.m_Printer.SetFirmware("1.0.2.3");
		final BurnFirmwareActivity activity = Start("P231").get();
		assertEquals("New firmware version: 1.1.0.0", ((TextView)activity.findViewById(R.id.m_FirmwareVersionTextView)).getText().toString());

		activity.findViewById(R.id.m_UpdateButton).performClick();
		PrinterStandInRule.WaitFor(new Callable<Boolean>() { public Boolean call() { return ShadowDialog.getLatestDialog() != null; } });

		// The printer now reports the bundled version.
		assertEquals("1.1.0.0", m_Rule.m_Printer.GetFirmware());
		AlertDialog dialog = (AlertDialog)ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.BURN_FIRMWARE_SUCCESS), shadowOf(dialog).getMessage().toString());
		// Confirming the success alert and idling the looper leads the activity to set RESULT_OK.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}

	@Test
	public void UnknownPrinterHasNothingToUpdate()
	{
		BurnFirmwareActivity activity = Start("X999").get();
		// An unknown product ID shows the no-file message and leaves Update disabled.
		assertEquals(activity.getString(R.string.NO_FIRMWARE_FILE), ((TextView)activity.findViewById(R.id.m_FirmwareVersionTextView)).getText().toString());
		assertFalse(((Button)activity.findViewById(R.id.m_UpdateButton)).isEnabled());
	}

	@Test
	public void PrinterOutOfReachShowsTheErrorAndAllowsRetry() throws Exception
	{
		// The printer is stopped before the activity starts, so the update cannot connect.
		m_Rule.m_Printer.Stop();
		final BurnFirmwareActivity activity = Start("P231").get();
		activity.findViewById(R.id.m_UpdateButton).performClick();
		PrinterStandInRule.WaitFor(new Callable<Boolean>() { public Boolean call() { return ShadowDialog.getLatestDialog() != null; } });

		AlertDialog dialog = (AlertDialog)ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.UNABLE_TO_CONNECT_TO_PRINTER), shadowOf(dialog).getMessage().toString());
		// Update is enabled again after the error, so the user can try again.
		assertEquals(true, ((Button)activity.findViewById(R.id.m_UpdateButton)).isEnabled());
	}
}
