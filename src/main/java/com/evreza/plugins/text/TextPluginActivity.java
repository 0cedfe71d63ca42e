/*
 * Shows a form for a text, a font and an ink, and returns the choices to the caller in an Intent.
 * onCreate fills two parallel lists from the assets: display names for the spinner, and paths in
 * m_strFontPathList, so that a spinner position later picks its path by the same index.
 * onOKButtonClicked checks the text, maps the checked radio button to a colour and a colour type,
 * and finishes with RESULT_OK.
 */
package com.evreza.plugins.text;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.evreza.prinfan.R;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Asks for a text, a font (the default one or a font in the assets' fonts folder) and a colour
 * or the GS (gold/silver) ink. OK returns the extras message, font_path ("" for the default
 * font), font_color and color_type (0 colour, 1 GS); Cancel or Back returns no data.
 */
public class TextPluginActivity extends Activity
{
	public static final String FONT_FOLDER = "fonts";

	private EditText m_MessageEditText = null;
	private Spinner m_FontSpinner = null;
	private RadioGroup m_ColorRadioGroup = null;
	/**
	 * Parallel to the spinner's names: index 0 is always the default font with an empty path, and
	 * index i + 1 holds the i-th asset listed.
	 */
	private final ArrayList<String> m_strFontPathList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_text_plugin);

		m_MessageEditText = (EditText) findViewById(R.id.m_TextPluginMessageEditText);
		m_FontSpinner = (Spinner) findViewById(R.id.m_TextPluginFontSpinner);
		m_ColorRadioGroup = (RadioGroup) findViewById(R.id.m_TextPluginColorRadioGroup);

		ArrayList<String> names = new ArrayList<String>();
		names.add(getString(R.string.TEXT_PLUGIN_DEFAULT_FONT));
		m_strFontPathList.add("");
		try
		{
			String[] fonts = getAssets().list(FONT_FOLDER);
			if(fonts != null)
			{
				for(String strFont : fonts)
				{
					// Only the last extension is stripped for display, e.g. "a.b.ttf" shows as
					// "a.b" and a name without a dot is unchanged; the stored path keeps the full
					// file name.
					names.add(strFont.replaceAll("\\.[^.]*$", ""));
					m_strFontPathList.add(FONT_FOLDER + "/" + strFont);
				}
			}
		}
		catch(IOException e)
		{
			// If the listing fails, the spinner offers only the default font.
			e.printStackTrace();
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, names);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		m_FontSpinner.setAdapter(adapter);

		findViewById(R.id.m_TextPluginOKButton).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onOKButtonClicked();
			}
		});
		findViewById(R.id.m_TextPluginCancelButton).setOnClickListener(new View.OnClickListener()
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
		String strMessage = m_MessageEditText.getText().toString();
		// A blank or whitespace-only text keeps the screen open with an error on the field; a
		// non-blank text is returned untrimmed.
		if(strMessage.trim().length() == 0)
		{
			m_MessageEditText.setError(getString(R.string.TEXT_PLUGIN_EMPTY));
			return;
		}

		// If no button is checked, or the checked one is not red, blue or GS, the result is black
		// with colour type 0.
		int iColorType = 0;
		int iColor = Color.BLACK;
		int iChecked = m_ColorRadioGroup.getCheckedRadioButtonId();
		if(iChecked == R.id.m_TextPluginRedRadioButton)
			iColor = Color.RED;
		else if(iChecked == R.id.m_TextPluginBlueRadioButton)
			iColor = Color.BLUE;
		else if(iChecked == R.id.m_TextPluginGSRadioButton)
		{
			iColorType = 1;
			// The OR forces full opacity whatever the resource's alpha, e.g. 0x00123456 becomes
			// 0xff123456.
			iColor = getResources().getColor(R.color.GS_COLOR_NO_ALPHA) | 0xff000000;
		}

		// getSelectedItemPosition returns -1 when nothing is selected; clamping to 0 falls back to
		// the default font's empty path.
		int iFont = Math.max(0, m_FontSpinner.getSelectedItemPosition());

		Intent intent = new Intent();
		intent.putExtra("message", strMessage);
		intent.putExtra("font_path", m_strFontPathList.get(iFont));
		intent.putExtra("font_color", iColor);
		intent.putExtra("color_type", iColorType);
		setResult(RESULT_OK, intent);
		finish();
	}
}
