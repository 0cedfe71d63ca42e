/*
 * Tests SelectSettingActivity, the settings hub. Next returns the class name of the page a click
 * started, or null when none was started. Results from the printer settings page are fed back with
 * receiveResult between pause and resume. The stored default Wi-Fi is read back through
 * GlobalVariable_WifiAutoConnectInfo after RestoreGlobalVariable. The last test sends an empty
 * permission result and cancels the dialog that follows, then checks that resume still sets up
 * NFC.
 */
package com.evreza.pringo3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.evreza.trace.GlobalVariable_UserInfo;
import com.evreza.trace.GlobalVariable_WifiAutoConnectInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The settings hub opens the printer settings (phone on the printer's Wi-Fi), cloud settings
 * (verified members only) and the other settings; the printer's Wi-Fi it gets back becomes the
 * default connection; an interrupted location request or a cancelled connect leaves it working.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectSettingActivityTest
{
	@Rule
	public PrinterStandInRule m_Rule = new PrinterStandInRule();

	static String Next(SelectSettingActivity activity)
	{
		// getNextStartedActivity consumes the intent, so each call sees only what the latest click
		// started.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	@Test
	public void HubOpensEachPage()
	{
		SelectSettingActivity activity = Robolectric.buildActivity(SelectSettingActivity.class).setup().get();

		activity.findViewById(R.id.m_SettingButton).performClick();
		assertEquals(SettingActivity.class.getName(), Next(activity));
		activity.findViewById(R.id.m_OtherSettingButton).performClick();
		assertEquals(OtherSettingActivity.class.getName(), Next(activity));

		// Cloud settings only for a verified member; others get the hint.
		activity.findViewById(R.id.m_CloudSettingButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Null means the cloud click started no page; the dialog shown instead is checked next.
		assertNull(Next(activity));
		assertEquals(true, ShadowDialog.getLatestDialog().isShowing());

		// The verified flag is saved to storage; the next click then opens the cloud page.
		GlobalVariable_UserInfo user = new GlobalVariable_UserInfo(activity);
		user.RestoreGlobalVariable();
		user.SetVerify(1);
		user.SaveGlobalVariableForever();
		activity.findViewById(R.id.m_CloudSettingButton).performClick();
		assertEquals(CloudSettingActivity.class.getName(), Next(activity));
	}

	@Test
	public void PrinterWifiFromSettingsBecomesTheDefault()
	{
		ActivityController<SelectSettingActivity> controller = Robolectric.buildActivity(SelectSettingActivity.class).setup();
		SelectSettingActivity activity = controller.get();
		activity.findViewById(R.id.m_SettingButton).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();

		Intent result = new Intent().putExtra("BUNDLE_MSG_SSID", "PRINTER-P231").putExtra("BUNDLE_MSG_PASSWORD", "12345678");
		// Pause, result, resume is the order of a real return. Result code 24 is the one
		// SettingActivity sets on back, as SettingActivityTest checks.
		controller.pause();
		shadowOf(activity).receiveResult(started, 24, result);
		controller.resume();

		GlobalVariable_WifiAutoConnectInfo wifi = new GlobalVariable_WifiAutoConnectInfo(activity);
		wifi.RestoreGlobalVariable();
		// With no earlier default, the first printer Wi-Fi is stored without asking.
		assertEquals("PRINTER-P231", wifi.GetSSID());

		// Another printer's Wi-Fi later: the user is asked before the default changes.
		result.putExtra("BUNDLE_MSG_SSID", "KITCHEN-PRINTER");
		controller.pause();
		shadowOf(activity).receiveResult(started, 24, result);
		controller.resume();
		AlertDialog dialog = (AlertDialog)ShadowDialog.getLatestDialog();
		// Positive accepts the new default; the stored SSID is read again after an idle.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		wifi.RestoreGlobalVariable();
		assertEquals("KITCHEN-PRINTER", wifi.GetSSID());
	}

	@Test
	public void InterruptedLocationRequestThenCancelledConnectLeavesTheHubWorking()
	{
		ActivityController<SelectSettingActivity> controller = Robolectric.buildActivity(SelectSettingActivity.class).setup();
		SelectSettingActivity activity = controller.get();
		// no results, as when the request is interrupted: the connect starts as when refused
		activity.onRequestPermissionsResult(99, new String[0], new int[0]);
		ShadowDialog.getLatestDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		// the next resume does its NFC setup again
		activity.mNFCInfo = null;
		controller.pause().resume();
		assertNotNull(activity.mNFCInfo);
	}
}
