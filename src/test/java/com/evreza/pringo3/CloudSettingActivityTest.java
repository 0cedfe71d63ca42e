/*
 * Checks two things on CloudSettingActivity. First, the upload checkbox and the Wi-Fi or network
 * choice are stored when OK is pressed, can be read back through GlobalVariable_UploadInfo, and
 * are shown again by a new activity. Second, while the activity is resumed it enables NFC
 * foreground dispatch for the app's tag MIME type, and pausing disables it. NFC is faked with
 * ShadowNfcAdapter, and NoNfc turns its static hardware flag off after each test.
 */
package com.evreza.pringo3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.widget.CheckBox;
import android.widget.RadioButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNfcAdapter;

import com.evreza.nfc.utility.NFCInfo;
import com.evreza.trace.GlobalVariable_UploadInfo;

@RunWith(RobolectricTestRunner.class)
public class CloudSettingActivityTest
{
	@After
	public void NoNfc()
	{
		// Turns the hardware flag off again so the next test starts without NFC.
		ShadowNfcAdapter.setNfcHardwareExists(false);
	}

	@Test
	public void ChoicesAreKept()
	{
		CloudSettingActivity activity = Robolectric.buildActivity(CloudSettingActivity.class).setup().get();
		CheckBox upload = (CheckBox) activity.findViewById(R.id.m_CloudBackupApplyUploadCheckBox);
		// The defaults are upload off and the Wi-Fi method.
		assertFalse(upload.isChecked());
		assertTrue(((RadioButton) activity.findViewById(R.id.m_WifiUploadRadioButton)).isChecked());

		upload.setChecked(true);
		((RadioButton) activity.findViewById(R.id.m_NetworkUploadRadioButton)).setChecked(true);
		activity.findViewById(R.id.m_OKButton).performClick();

		GlobalVariable_UploadInfo info = new GlobalVariable_UploadInfo(activity);
		// RestoreGlobalVariable loads the stored values into this new instance before the getters
		// are read.
		info.RestoreGlobalVariable();
		assertEquals(1, info.GetUpload());
		// Choosing the network method is stored as 1.
		assertEquals(1, info.GetUploadMethod());

		// A new activity shows the stored choices, not the defaults.
		CloudSettingActivity again = Robolectric.buildActivity(CloudSettingActivity.class).setup().get();
		assertTrue(((CheckBox) again.findViewById(R.id.m_CloudBackupApplyUploadCheckBox)).isChecked());
		assertTrue(((RadioButton) again.findViewById(R.id.m_NetworkUploadRadioButton)).isChecked());
		assertFalse(((RadioButton) again.findViewById(R.id.m_WifiUploadRadioButton)).isChecked());
	}

	@Test
	public void PrinterTagsAreTakenOnlyWhileShown()
	{
		ShadowNfcAdapter.setNfcHardwareExists(true);
		// Both the shadow hardware flag and the FEATURE_NFC system feature are set, so that the
		// activity can get an adapter.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		ActivityController<CloudSettingActivity> controller = Robolectric.buildActivity(CloudSettingActivity.class).setup();
		CloudSettingActivity activity = controller.get();
		ShadowNfcAdapter adapter = shadowOf(NfcAdapter.getDefaultAdapter(activity));

		// setup() runs onResume, during which the activity enabled foreground dispatch for itself.
		assertSame(activity, adapter.getEnabledActivity());
		assertTrue(adapter.getFilters()[0].hasDataType(NFCInfo.MIME_TYPE));

		controller.pause();
		// Pausing the activity disables foreground dispatch for the same activity.
		assertSame(activity, adapter.getDisabledActivity());
	}
}
