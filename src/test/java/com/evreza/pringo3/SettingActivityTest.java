/*
 * Tests SettingActivity against the rule's printer. Before starting the page, each test presets
 * the printer's battery, error or firmware, or stops the printer. StartAndRead waits until the
 * back button is enabled. Row then builds a list row through the adapter and reads its text from
 * the ViewHolder. Clicks on positions 3 and 4 open the sub-pages, and back returns code 24 with
 * the printer's Wi-Fi.
 */
package com.evreza.pringo3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/**
 * The printer settings page reads the stand-in printer: firmware, battery, status (or its error)
 * and auto power off; it opens the sub-pages and returns the printer's Wi-Fi.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest
{
	@Rule
	public PrinterStandInRule m_Rule = new PrinterStandInRule();

	/**
	 * getView with a null convertView builds a fresh row from the adapter's current data.
	 */
	static String Row(SettingActivity activity, int iRow)
	{
		ListView list = (ListView)activity.findViewById(R.id.m_SettingListView);
		// The row's views get the row position as their id, so the text is taken from its holder.
		return ((SettingActivity.SettingAdapter.ViewHolder)list.getAdapter().getView(iRow, null, list).getTag()).textView.getText().toString();
	}

	static SettingActivity StartAndRead() throws Exception
	{
		final SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// The back button is enabled once reading has ended, whether with replies or with an
		// error, so this wait also returns when the printer is unreachable.
		PrinterStandInRule.WaitFor(new Callable<Boolean>() { public Boolean call() { return activity.findViewById(R.id.m_BackButton).isEnabled(); } });
		return activity;
	}

	@Test
	public void ShowsThePrinterAndReturnsItsWifi() throws Exception
	{
		// Set before the page starts, so the first read already sees 64.
		m_Rule.m_Printer.SetBattery(64);
		SettingActivity activity = StartAndRead();

		assertEquals("Firmware version: 1.1.0.0", Row(activity, 0));
		assertEquals("Battery level: 64", Row(activity, 1));
		assertEquals("Printer status: Idle", Row(activity, 2));
		// The two spaces after the colon are part of the expected text.
		assertEquals("Auto power off:  3 mins", Row(activity, 3));

		ListView list = (ListView)activity.findViewById(R.id.m_SettingListView);
		// performItemClick takes position and id; position 3 opens auto power off and position 4
		// opens the Wi-Fi page for the P231.
		list.performItemClick(null, 3, 3);
		assertEquals(SetAutoPowerOffActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		list.performItemClick(null, 4, 4);
		Intent wifi = shadowOf(activity).getNextStartedActivity();
		assertEquals(PrinterWifiSettingActivity.class.getName(), wifi.getComponent().getClassName());
		assertEquals("P231", wifi.getStringExtra("BUNDLE_MSG_WIRELESS_TYPE"));

		activity.findViewById(R.id.m_BackButton).performClick();
		// 24 is the code SelectSettingActivityTest feeds back to the hub.
		assertEquals(24, shadowOf(activity).getResultCode());
		assertEquals("PRINTER-P231", shadowOf(activity).getResultIntent().getStringExtra("BUNDLE_MSG_SSID"));
		assertEquals("12345678", shadowOf(activity).getResultIntent().getStringExtra("BUNDLE_MSG_PASSWORD"));
	}

	@Test
	public void PrinterErrorTakesThePlaceOfTheStatus() throws Exception
	{
		// With an error set, the status row shows the string resource for code 0300 in place of
		// "Idle".
		m_Rule.m_Printer.SetError("0300");
		SettingActivity activity = StartAndRead();
		assertEquals("Printer status: " + activity.getString(R.string.ERROR_PRINTER_0300), Row(activity, 2));
	}

	@Test
	public void OlderFirmwareOffersTheUpdate() throws Exception
	{
		m_Rule.m_Printer.SetFirmware("1.0.2.3");
		SettingActivity activity = StartAndRead();

		AlertDialog dialog = (AlertDialog)ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.SUGGEST_UPDATE_FIRMWARE), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent burn = shadowOf(activity).getNextStartedActivity();
		assertEquals(BurnFirmwareActivity.class.getName(), burn.getComponent().getClassName());
		assertEquals("P231", burn.getStringExtra("BUNDLE_MSG_WIRELESS_TYPE"));
	}

	@Test
	public void PrinterOutOfReachShowsTheError() throws Exception
	{
		// Stopping the printer before the page starts makes every read fail; the rule's after()
		// then meets an already stopped printer.
		m_Rule.m_Printer.Stop();
		SettingActivity activity = StartAndRead();

		AlertDialog dialog = (AlertDialog)ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.UNABLE_TO_CONNECT_TO_PRINTER), shadowOf(dialog).getMessage().toString());
		// The page stays open behind the error dialog.
		assertFalse(activity.isFinishing());
	}
}
