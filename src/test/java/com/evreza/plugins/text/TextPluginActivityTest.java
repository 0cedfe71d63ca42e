/*
 * Presses TextPluginActivity's OK button twice, first with the message empty and then with text
 * and the GS ink chosen, and reads the result intent from the activity's shadow.
 */
package com.evreza.plugins.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;

import com.evreza.prinfan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * The text page as the editor starts it (request 25).
 */
@RunWith(RobolectricTestRunner.class)
public class TextPluginActivityTest
{
	@Test
	public void textPageReturnsMessageFontAndInk()
	{
		TextPluginActivity activity = Robolectric.buildActivity(TextPluginActivity.class).setup().get();
		activity.findViewById(R.id.m_TextPluginOKButton).performClick();
		assertNull("an empty text is refused", Shadows.shadowOf(activity).getResultIntent());

		((EditText) activity.findViewById(R.id.m_TextPluginMessageEditText)).setText("Happy birthday");
		((RadioButton) activity.findViewById(R.id.m_TextPluginGSRadioButton)).setChecked(true);
		activity.findViewById(R.id.m_TextPluginOKButton).performClick();

		// The second press sets the result built from the message and the ink choice.
		Intent data = Shadows.shadowOf(activity).getResultIntent();
		assertEquals("Happy birthday", data.getStringExtra("message"));
		// With no font chosen, the font path is an empty string rather than null.
		assertEquals("", data.getStringExtra("font_path"));
		// GS gives color_type 1; the default of 0 catches a missing extra.
		assertEquals(1, data.getIntExtra("color_type", 0));
	}
}
