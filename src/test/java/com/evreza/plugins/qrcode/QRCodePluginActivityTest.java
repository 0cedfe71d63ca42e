/*
 * Starts QRCodePluginActivity with an "ONLYPAGE" extra, -1 for the QR test and 2 for the colour
 * test. Each test sets the widgets and presses a button, then reads what the activity set as its
 * result from its shadow.
 */
package com.evreza.plugins.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;

import com.evreza.prinfan.R;
import com.google.zxing.common.BitMatrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

/**
 * The QR code and colour pages as the editor starts them (requests 26 and 27).
 */
@RunWith(RobolectricTestRunner.class)
public class QRCodePluginActivityTest
{
	private static QRCodePluginActivity Start(int iPage)
	{
		Intent intent = new Intent().putExtra("ONLYPAGE", iPage);
		// setup() runs the activity to the resumed state, so its views can be found and clicked
		// right away.
		return Robolectric.buildActivity(QRCodePluginActivity.class, intent).setup().get();
	}

	@Test
	public void qrPageReturnsTheEncodedMatrixTheEditorCanCast()
	{
		QRCodePluginActivity activity = Start(-1);
		((EditText) activity.findViewById(R.id.m_QRCodePluginEditText)).setText("https://printer.example/a");
		((RadioButton) activity.findViewById(R.id.m_QRCodePluginBlueRadioButton)).setChecked(true);
		activity.findViewById(R.id.m_QRCodePluginOKButton).performClick();

		ShadowActivity shadow = Shadows.shadowOf(activity);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		Intent data = shadow.getResultIntent();
		// the way PictureEditActivity.AddQRCode reads it back
		BitMatrix bm = (BitMatrix) data.getSerializableExtra("qrcode");
		// version 2: 25 modules and a quiet zone of 4 on each side
		assertEquals(25 + 8, bm.getWidth());
		// The module just inside the 4-module quiet zone is dark, which is the corner of a finder
		// pattern.
		assertTrue(bm.get(4, 4));
		// The blue choice comes back as opaque blue in ARGB form; the default of 0 catches a
		// missing extra.
		assertEquals(0xff0000ff, data.getIntExtra("color", 0));
		// A QR result carries no "image" extra.
		assertNull(data.getStringExtra("image"));
	}

	@Test
	public void colourPageReturnsTheGSInkAndCancelReturnsNothing()
	{
		QRCodePluginActivity activity = Start(2);
		((RadioButton) activity.findViewById(R.id.m_QRCodePluginGSRadioButton)).setChecked(true);
		activity.findViewById(R.id.m_QRCodePluginOKButton).performClick();
		// The GS choice gives color_type 1; the default of 0 catches a missing extra.
		assertEquals(1, Shadows.shadowOf(activity).getResultIntent().getIntExtra("color_type", 0));

		activity = Start(-1);
		activity.findViewById(R.id.m_QRCodePluginCancelButton).performClick();
		// Cancel finishes the activity without setting a result intent.
		assertNull(Shadows.shadowOf(activity).getResultIntent());
		assertTrue(activity.isFinishing());
	}
}
