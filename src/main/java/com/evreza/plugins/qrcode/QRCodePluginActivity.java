/*
 * One activity serves both a QR-code dialog and a colour dialog, picked by the caller's extra.
 * onCreate hides the controls the chosen page does not use. onOKButtonClicked reads the radio
 * group, builds the result extras and finishes; on bad input it marks the text field and stays
 * open.
 */
package com.evreza.plugins.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.evreza.prinfan.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

/**
 * Two pages, chosen by the extra ONLYPAGE. -1 (the QR page): a text and a colour; OK returns the
 * extras qrcode (the encoded BitMatrix), color and image (no centre picture here). 2 (the colour
 * page): a colour or the GS (gold/silver) ink; OK returns color and color_type (0 colour, 1 GS).
 * Cancel or Back returns no data.
 */
public class QRCodePluginActivity extends Activity
{
	/**
	 * Values of the ONLYPAGE extra; any value other than PAGE_COLOR is treated as the QR page.
	 */
	public static final int PAGE_QRCODE = -1;
	public static final int PAGE_COLOR = 2;

	private int m_iPage = PAGE_QRCODE;
	private EditText m_TextEditText = null;
	private RadioGroup m_ColorRadioGroup = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_qrcode_plugin);

		m_iPage = getIntent().getIntExtra("ONLYPAGE", PAGE_QRCODE);
		m_TextEditText = (EditText) findViewById(R.id.m_QRCodePluginEditText);
		m_ColorRadioGroup = (RadioGroup) findViewById(R.id.m_QRCodePluginColorRadioGroup);

		// The QR page takes a text; only the colour page offers the GS ink.
		m_TextEditText.setVisibility(m_iPage == PAGE_COLOR ? View.GONE : View.VISIBLE);
		findViewById(R.id.m_QRCodePluginGSRadioButton).setVisibility(m_iPage == PAGE_COLOR ? View.VISIBLE : View.GONE);

		findViewById(R.id.m_QRCodePluginOKButton).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onOKButtonClicked();
			}
		});
		findViewById(R.id.m_QRCodePluginCancelButton).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	void onOKButtonClicked()
	{
		// Black and colour type 0 unless another button is checked, including when none is.
		int iColorType = 0;
		int iColor = Color.BLACK;
		int iChecked = m_ColorRadioGroup.getCheckedRadioButtonId();
		if(iChecked == R.id.m_QRCodePluginRedRadioButton)
			iColor = Color.RED;
		else if(iChecked == R.id.m_QRCodePluginBlueRadioButton)
			iColor = Color.BLUE;
		else if(iChecked == R.id.m_QRCodePluginGSRadioButton)
		{
			iColorType = 1;
			// Only GS sets type 1, and its colour comes from resources, not from a fixed constant.
			iColor = getResources().getColor(R.color.GS_COLOR);
		}

		Intent intent = new Intent();
		intent.putExtra("color", iColor);

		if(m_iPage == PAGE_COLOR)
		{
			intent.putExtra("color_type", iColorType);
		}
		else
		{
			String strText = m_TextEditText.getText().toString();
			// An empty text cannot be encoded, so the field shows an error and the activity stays
			// open.
			if(strText.length() == 0)
			{
				m_TextEditText.setError(getString(R.string.TEXT_PLUGIN_EMPTY));
				return;
			}
			try
			{
				Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
				hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
				// Asking for 1x1 makes zxing return its smallest matrix, one cell per module plus
				// the quiet-zone margin.
				BitMatrix bitMatrix = new QRCodeWriter().encode(strText, BarcodeFormat.QR_CODE, 1, 1, hints);
				intent.putExtra("qrcode", bitMatrix);
				intent.putExtra("image", (String) null);
			}
			catch(WriterException e)
			{
				// Thrown when the text does not fit in any QR code size, so the error asks for a
				// shorter text.
				m_TextEditText.setError(getString(R.string.QRCODE_PLUGIN_TOO_LONG));
				return;
			}
		}

		setResult(RESULT_OK, intent);
		finish();
	}
}
