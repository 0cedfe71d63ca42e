/*
 * Opens BusinessCardInfoActivity with the extras CollageActivity sends and checks its eight-field
 * form. Filled fields come back in the result intent under fixed keys and prefill the next
 * opening. An empty form is refused with an alert and the screen stays open. A launch without any
 * extras still returns what was typed.
 */
package com.evreza.libactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.evreza.pringo3.R;

@RunWith(RobolectricTestRunner.class)
public class BusinessCardInfoActivityTest
{
	/**
	 * FIELDS and KEYS are parallel: the EditText at each index must come back under the key at the
	 * same index. Typing "value i" into field i tells the fields apart.
	 */
	private static final int[] FIELDS = {R.id.m_BCINameEditText, R.id.m_BCITelePhoneEditText,
			R.id.m_BCIMobilePhoneEditText, R.id.m_BCIEmailEditText, R.id.m_BCIWebSiteEditText,
			R.id.m_BCICompanyEditText, R.id.m_BCITitleEditText, R.id.m_BCIMISCEditText};
	private static final String[] KEYS = {"BUNDLE_MSG_BCI_NAME", "BUNDLE_MSG_BCI_TELEPHONE",
			"BUNDLE_MSG_BCI_MOBILE_PHONE", "BUNDLE_MSG_BCI_EMAIL", "BUNDLE_MSG_BCI_WEBSITE",
			"BUNDLE_MSG_BCI_COMPANY", "BUNDLE_MSG_BCI_TITLE", "BUNDLE_MSG_BCI_MISC"};

	private static BusinessCardInfoActivity Start()
	{
		// What CollageActivity.StartBusinessCardInfo sends.
		Intent intent = new Intent();
		intent.putExtra("BUNDLE_MSG_SELECT_PHOTO_PATH", "/sdcard/card.png");
		intent.putExtra("BUNDLE_MSG_SELECT_PHOTO_ID", -1L);
		return Robolectric.buildActivity(BusinessCardInfoActivity.class, intent).setup().get();
	}

	@Test
	public void NextReturnsTheEightFieldsAndKeepsThem()
	{
		BusinessCardInfoActivity activity = Start();
		for(int i = 0; i < FIELDS.length; i++)
			((EditText) activity.findViewById(FIELDS[i])).setText("value " + i);
		activity.findViewById(R.id.m_NextButton).performClick();

		assertTrue(activity.isFinishing());
		// The result code must be 36, the same number CollageActivity uses as its request code
		// when it starts this form.
		assertEquals(36, shadowOf(activity).getResultCode());
		Bundle result = shadowOf(activity).getResultIntent().getExtras();
		for(int i = 0; i < KEYS.length; i++)
			assertEquals(KEYS[i], "value " + i, result.getString(KEYS[i]));
		// The photo ID from the launching intent must pass through unchanged into the result.
		assertEquals(-1L, result.getLong("BUNDLE_MSG_SELECT_PHOTO_ID"));

		// A fresh launch must show what was typed before, so the entries outlive the finished
		// activity; only the last field is checked.
		BusinessCardInfoActivity again = Start();
		assertEquals("value 7", ((EditText) again.findViewById(R.id.m_BCIMISCEditText)).getText().toString());
	}

	@Test
	public void EmptyFormIsRefused()
	{
		BusinessCardInfoActivity activity = Start();
		activity.findViewById(R.id.m_NextButton).performClick();

		// With nothing typed, Next neither finishes the screen nor returns; the latest alert must
		// carry the empty-QR message from resources.
		assertFalse(activity.isFinishing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertEquals(activity.getString(R.string.error_empty_qr_message), shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void NextWithoutExtrasStillReturnsTheFields()
	{
		// This Intent has no photo path and no ID, yet Next must still return the one field that
		// was typed.
		BusinessCardInfoActivity activity = Robolectric.buildActivity(BusinessCardInfoActivity.class, new Intent()).setup().get();
		((EditText) activity.findViewById(R.id.m_BCINameEditText)).setText("Ada");
		activity.findViewById(R.id.m_NextButton).performClick();

		assertEquals(36, shadowOf(activity).getResultCode());
		assertEquals("Ada", shadowOf(activity).getResultIntent().getStringExtra("BUNDLE_MSG_BCI_NAME"));
	}
}
