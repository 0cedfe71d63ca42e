/*
 * Checks the NFC half of the printer Wi-Fi page. The test turns NFC hardware and the NFC feature
 * on and starts the page with an NDEF discovered intent whose MIME record carries only an ssid
 * line. It waits for the hint dialog to close, then checks the tag fields, the password rule, the
 * write prompt, and the return of NFCInfo to read mode when the hold dialog is cancelled. The
 * @After turns the hardware flag off again, because ShadowNfcAdapter keeps it in static state that
 * would otherwise carry into later tests.
 */
package com.evreza.pringo3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.nio.charset.Charset;
import java.util.concurrent.Callable;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNfcAdapter;

import com.evreza.nfc.utility.NFCInfo;

/** The NFC half of the printer Wi-Fi screen: reading the printer's tag, the rules, the write prompt. */
@RunWith(RobolectricTestRunner.class)
public class PrinterWifiSettingNfcTest
{
	@Rule
	public PrinterStandInRule m_Rule = new PrinterStandInRule();

	@After
	public void NoNfc()
	{
		ShadowNfcAdapter.setNfcHardwareExists(false);
	}

	/**
	 * Text of an AlertDialog's message, read through its shadow.
	 */
	private static String Message(AlertDialog dialog)
	{
		return shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void TagReadRulesCheckedAndWritePrompted() throws Exception
	{
		// Both the adapter's hardware flag and the package feature are turned on, so an adapter is
		// found and a feature check passes.
		ShadowNfcAdapter.setNfcHardwareExists(true);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);

		// The record has an ssid line but no password line; the password field is still expected
		// to be enabled for the user to fill in.
		NdefRecord record = NdefRecord.createMime(NFCInfo.MIME_TYPE, "ssid=PRINGO-9\n".getBytes(Charset.forName("UTF-8")));
		Intent intent = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
				.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{new NdefMessage(record)})
				.putExtra("BUNDLE_MSG_WIRELESS_TYPE", "P231");
		final PrinterWifiSettingActivity activity = Robolectric.buildActivity(PrinterWifiSettingActivity.class, intent).setup().get();
		PrinterStandInRule.WaitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				// The tag's contents are in the fields once the hint dialog is gone.
				return !activity.m_PrinterWifiSettingHintDialog.isShowing();
			}
		});

		EditText tagSSID = (EditText) activity.findViewById(R.id.m_NFCSSIDEditText);
		EditText tagPassword = (EditText) activity.findViewById(R.id.m_NFCPasswordEditText);
		assertEquals("PRINGO-9", tagSSID.getText().toString());
		assertTrue(tagPassword.isEnabled());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.m_NFCTagWriteLayout).getVisibility());

		// "short" breaks the same password rule as on the printer side and brings the same alert;
		// the valid password after it brings the write prompt instead.
		tagPassword.setText("short");
		activity.findViewById(R.id.m_ApplyToNFCButton).performClick();
		assertEquals(activity.getString(R.string.PASSWORD_SETTING_ALERT_MSG), Message(ShadowAlertDialog.getLatestAlertDialog()));

		tagPassword.setText("secret123");
		activity.findViewById(R.id.m_ApplyToNFCButton).performClick();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.NFC_WRITE_DIALOG), Message(prompt));
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// Waiting for a tag to write: every tag is taken now, not only the printer's.
		AlertDialog hold = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.NFC_WRITE_HOLD_TAG), Message(hold));
		assertEquals(NFCInfo.NFCMode.NFCWriteTag, activity.mNFCInfo.mNFCTag);
		// getFilters returning null shows foreground dispatch is running with no filters.
		assertNull(shadowOf(NfcAdapter.getDefaultAdapter(activity)).getFilters());

		// Negative on the hold dialog cancels the write and returns the mode to NFCRead.
		hold.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(NFCInfo.NFCMode.NFCRead, activity.mNFCInfo.mNFCTag);
	}
}
