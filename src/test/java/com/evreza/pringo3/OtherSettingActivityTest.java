/*
 * Checks that OtherSettingActivity stores its check boxes through GlobalVariable_OtherSetting as
 * they change. The BLE toggle and the cleared print hint box are read back from a fresh settings
 * object and from a second instance of the screen.
 */
package com.evreza.pringo3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.evreza.trace.GlobalVariable_OtherSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Other settings: each box is stored at once and shown again on the next visit.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherSettingActivityTest
{
	@Test
	public void ChoicesAreStored()
	{
		OtherSettingActivity activity = Robolectric.buildActivity(OtherSettingActivity.class).setup().get();
		CheckBox ble = (CheckBox)activity.findViewById(R.id.m_BLECheckBox);
		CheckBox hint = (CheckBox)activity.findViewById(R.id.m_PrintHintCheckBox);
		// Toggled rather than set, so the test holds whatever the stored default is; the new state
		// is kept for both checks.
		ble.setChecked(!ble.isChecked());
		boolean boBLE = ble.isChecked();
		hint.setChecked(false);

		GlobalVariable_OtherSetting setting = new GlobalVariable_OtherSetting(activity);
		setting.RestoreGlobalVariable();
		assertEquals(boBLE ? 1 : 0, setting.GetApplyBLE());
		// Clearing the single print hint box must set both not-ask-again flags, for edit and for
		// Snap print.
		assertTrue(setting.GetEditPrintNotAskAgain());
		assertTrue(setting.GetSnapPrintNotAskAgain());

		OtherSettingActivity again = Robolectric.buildActivity(OtherSettingActivity.class).setup().get();
		assertEquals(boBLE, ((CheckBox)again.findViewById(R.id.m_BLECheckBox)).isChecked());
		assertFalse(((CheckBox)again.findViewById(R.id.m_PrintHintCheckBox)).isChecked());
	}
}
