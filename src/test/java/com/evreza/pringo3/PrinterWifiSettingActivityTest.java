/*
 * Drives PrinterWifiSettingActivity against the rule's printer. StartAndRead opens the page for a
 * P231 and waits until the printer's SSID fills the field. Each test then edits the fields, taps
 * apply and checks two things: the values the printer now holds, and the result the page returns
 * on back press.
 */
package com.evreza.pringo3;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/**
 * The printer Wi-Fi page: the printer's name and password are read into the fields; new ones
 * are written to the printer and returned to the settings page.
 */
@RunWith(RobolectricTestRunner.class)
public class PrinterWifiSettingActivityTest
{
	@Rule
	public PrinterStandInRule m_Rule = new PrinterStandInRule();

	/**
	 * The SSID field stays empty until the read from the printer has reached the main looper, so a
	 * non-empty field shows the page is ready.
	 */
	static PrinterWifiSettingActivity StartAndRead() throws Exception
	{
		Intent intent = new Intent().putExtra("BUNDLE_MSG_WIRELESS_TYPE", "P231");
		final PrinterWifiSettingActivity activity = Robolectric.buildActivity(PrinterWifiSettingActivity.class, intent).setup().get();
		PrinterStandInRule.WaitFor(new Callable<Boolean>() { public Boolean call() { return ((EditText)activity.findViewById(R.id.m_PrinterSSIDEditText)).length() > 0; } });
		return activity;
	}

	@Test
	public void NewWifiIsWrittenToThePrinterAndReturned() throws Exception
	{
		PrinterWifiSettingActivity activity = StartAndRead();
		EditText ssid = (EditText)activity.findViewById(R.id.m_PrinterSSIDEditText);
		EditText password = (EditText)activity.findViewById(R.id.m_PrinterPasswordEditText);
		// PRINTER-P231 and 12345678 are what the printer reports before any write.
		assertEquals("PRINTER-P231", ssid.getText().toString());
		assertEquals("12345678", password.getText().toString());

		ssid.setText("LivingRoomPrinter");
		password.setText("sunflower42");
		activity.findViewById(R.id.m_ApplyToPrinterButton).performClick();
		// The write runs off the main thread, so the test waits for the SSID to change and then
		// idles once more before checking the key.
		PrinterStandInRule.WaitFor(new Callable<Boolean>() { public Boolean call() { return "LivingRoomPrinter".equals(m_Rule.m_Printer.GetSSID()); } });
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("sunflower42", m_Rule.m_Printer.GetKey());

		activity.onBackPressed();
		// Result code 0 with the new values after a write; the rejected password in the next test
		// gives 1.
		assertEquals(0, shadowOf(activity).getResultCode());
		assertEquals("LivingRoomPrinter", shadowOf(activity).getResultIntent().getStringExtra("BUNDLE_MSG_SSID"));
		assertEquals("sunflower42", shadowOf(activity).getResultIntent().getStringExtra("BUNDLE_MSG_PASSWORD"));
	}

	@Test
	public void PasswordBreakingTheRuleIsNotWritten() throws Exception
	{
		PrinterWifiSettingActivity activity = StartAndRead();
		((EditText)activity.findViewById(R.id.m_PrinterPasswordEditText)).setText("short");
		activity.findViewById(R.id.m_ApplyToPrinterButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		AlertDialog dialog = (AlertDialog)ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.PASSWORD_SETTING_ALERT_MSG), shadowOf(dialog).getMessage().toString());
		assertEquals("12345678", m_Rule.m_Printer.GetKey());
		activity.onBackPressed();
		// Result code 1 when nothing was written.
		assertEquals(1, shadowOf(activity).getResultCode());
	}
}
