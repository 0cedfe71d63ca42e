/*
 * Builds GreetingCardInfoActivity either with the photo extras a collage sends or with an NDEF tag
 * intent, and checks what it returns or reads. Next puts the three text fields into a result with
 * code 37 and keeps the typed text for the next opening; an empty form shows an error alert and
 * the screen stays open. A tag intent carries one MIME record of key=value lines. Only records of
 * the NFCInfo MIME type are parsed into print mode, SSID, password and model, and the parsed data
 * is then packed into extras and unpacked again.
 */
package com.evreza.libactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.nio.charset.Charset;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import com.evreza.nfc.utility.NFCInfo;
import com.evreza.pringo3.R;
import com.evreza.utility.Verify;

@RunWith(RobolectricTestRunner.class)
public class GreetingCardInfoActivityTest
{
	private static Intent CollageIntent()
	{
		// What CollageActivity.StartGreetingCardInfo sends.
		Intent intent = new Intent();
		// buildActivity fills in the activity class, so the intent needs only these extras.
		intent.putExtra("BUNDLE_MSG_SELECT_PHOTO_PATH", "/sdcard/card.png");
		intent.putExtra("BUNDLE_MSG_SELECT_PHOTO_ID", -1L);
		return intent;
	}

	@Test
	public void NextReturnsTheThreeFieldsAndKeepsThem()
	{
		// setup takes the activity through create, start and resume, so the fields exist before
		// any text is typed.
		GreetingCardInfoActivity activity = Robolectric.buildActivity(GreetingCardInfoActivity.class, CollageIntent()).setup().get();
		((EditText) activity.findViewById(R.id.m_GCIToSomeoneEditText)).setText("Ann");
		((EditText) activity.findViewById(R.id.m_GCIContentTypeEditText)).setText("Happy birthday");
		activity.findViewById(R.id.m_NextButton).performClick();

		assertTrue(activity.isFinishing());
		assertEquals(37, shadowOf(activity).getResultCode());
		Bundle result = shadowOf(activity).getResultIntent().getExtras();
		assertEquals("Ann", result.getString("BUNDLE_MSG_GCI_TOSOMEONE"));
		assertEquals("Happy birthday", result.getString("BUNDLE_MSG_GCI_CONTENTTYPE"));
		// The "from" field was never typed in and comes back as an empty string, not null.
		assertEquals("", result.getString("BUNDLE_MSG_GCI_FROMSOMEONE"));
		// The photo path from the incoming extras is passed back along with the fields.
		assertEquals("/sdcard/card.png", result.getString("BUNDLE_MSG_SELECT_PHOTO_PATH"));

		GreetingCardInfoActivity again = Robolectric.buildActivity(GreetingCardInfoActivity.class, CollageIntent()).setup().get();
		// A second instance shows the content typed earlier, so the values outlive the first
		// activity.
		assertEquals("Happy birthday", ((EditText) again.findViewById(R.id.m_GCIContentTypeEditText)).getText().toString());
	}

	@Test
	public void EmptyFormIsRefusedAndBackCancels()
	{
		GreetingCardInfoActivity activity = Robolectric.buildActivity(GreetingCardInfoActivity.class, CollageIntent()).setup().get();
		activity.findViewById(R.id.m_NextButton).performClick();

		// Next on an empty form neither finishes nor sets a result; it shows the empty-field
		// alert.
		assertFalse(activity.isFinishing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertEquals(activity.getString(R.string.error_empty_qr_message), shadowOf(dialog).getMessage().toString());

		activity.findViewById(R.id.m_BackButton).performClick();
		// Back returns RESULT_CANCELED with no extras.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		assertNull(shadowOf(activity).getResultIntent().getExtras());
	}

	private static Intent TagIntent(String strMime, String strPayload)
	{
		// The payload becomes UTF-8 bytes under the given MIME type, forming the only record of a
		// single message in EXTRA_NDEF_MESSAGES, with the NDEF_DISCOVERED action, the way a tag
		// dispatch delivers it.
		NdefRecord record = NdefRecord.createMime(strMime, strPayload.getBytes(Charset.forName("UTF-8")));
		Intent intent = CollageIntent();
		intent.setAction(NfcAdapter.ACTION_NDEF_DISCOVERED);
		intent.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{new NdefMessage(record)});
		return intent;
	}

	@Test
	public void PrinterTagIsReadAndPacked()
	{
		// Three newline-ended key=value lines; the ssid, password and model keys fill the matching
		// NFCInfo fields.
		Intent intent = TagIntent(NFCInfo.MIME_TYPE, "ssid=PRINGO-1A2B\npassword=secret123\nmodel=P231\n");
		GreetingCardInfoActivity activity = Robolectric.buildActivity(GreetingCardInfoActivity.class, intent).setup().get();

		NFCInfo info = activity.mNFCInfo;
		assertEquals(Verify.PrintMode.NFC, info.mPrintMode);
		assertEquals("PRINGO-1A2B", info.mSSID);
		assertEquals("secret123", info.mPassword);
		assertEquals("P231", info.mModel);
		assertTrue(NFCInfo.IsNFCForHitiApp(info));

		// Handed on to the next screen as the album screens do.
		info.mPrintMode = Verify.PrintMode.PassNFCData;
		// Packing into an Intent's extras and unpacking again keeps the changed mode and the
		// network fields.
		NFCInfo passed = NFCInfo.GetNFCPackData(new Intent().putExtras(NFCInfo.PackNFCData(info)));
		assertEquals(Verify.PrintMode.PassNFCData, passed.mPrintMode);
		assertEquals("PRINGO-1A2B", passed.mSSID);
		assertEquals("secret123", passed.mPassword);
		// Packing null gives extras that unpack to null.
		assertNull(NFCInfo.GetNFCPackData(new Intent().putExtras(NFCInfo.PackNFCData(null))));
	}

	@Test
	public void OtherTagIsRefused()
	{
		// The same key=value text under a text/plain type is ignored, so the default NormalMain
		// mode and a null SSID remain.
		Intent intent = TagIntent("text/plain", "ssid=PRINGO-1A2B\n");
		GreetingCardInfoActivity activity = Robolectric.buildActivity(GreetingCardInfoActivity.class, intent).setup().get();

		NFCInfo info = activity.mNFCInfo;
		assertEquals(Verify.PrintMode.NormalMain, info.mPrintMode);
		assertNull(info.mSSID);
		assertFalse(NFCInfo.IsNFCForHitiApp(info));
	}

	@Test
	public void NextWithoutExtrasStillReturnsTheFields()
	{
		// A plain Intent without photo extras: Next still returns code 37 and the typed field.
		GreetingCardInfoActivity activity = Robolectric.buildActivity(GreetingCardInfoActivity.class, new Intent()).setup().get();
		((EditText) activity.findViewById(R.id.m_GCIToSomeoneEditText)).setText("Ann");
		activity.findViewById(R.id.m_NextButton).performClick();

		assertEquals(37, shadowOf(activity).getResultCode());
		assertEquals("Ann", shadowOf(activity).getResultIntent().getStringExtra("BUNDLE_MSG_GCI_TOSOMEONE"));
	}
}
