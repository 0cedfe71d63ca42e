package com.evreza.pringo3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.nio.charset.Charset;
import java.util.concurrent.Callable;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.evreza.nfc.utility.NFCInfo;
import com.evreza.utility.Verify;

/** Tap-to-print: the printer's tag opens the home screen, which joins the printer's Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public class TapToPrintTest
{
	@Rule
	public PrinterStandInRule m_Rule = new PrinterStandInRule();

	@Test
	public void PrinterTagJoinsItsNetwork() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		m_Rule.SetWifi("\"HOME\"");

		NdefRecord record = NdefRecord.createMime(NFCInfo.MIME_TYPE,
				"ssid=PRINGO-1A2B\npassword=secret123\n".getBytes(Charset.forName("UTF-8")));
		Intent intent = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
				.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{new NdefMessage(record)});
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		for(int i = 0; i < 50 && activity.mNFCInfo == null; i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}

		assertEquals("PRINGO-1A2B", activity.mNFCInfo.mSSID);
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		boolean boJoining = false;
		for(int i = 0; i < 100 && !boJoining; i++)
		{
			for(WifiConfiguration config : wifi.getConfiguredNetworks())
				boJoining |= "\"PRINGO-1A2B\"".equals(config.SSID);
			Thread.sleep(20);
		}
		assertTrue(boJoining);
		assertEquals(MainActivity.SnapWifi.WifiSearching, activity.mWifiFlag);

		// The phone gets onto the printer's network: the snap print may go straight on (flag back to Normal).
		m_Rule.SetWifi("\"PRINGO-1A2B\"");
		PrinterStandInRule.WaitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				return activity.mWifiFlag == MainActivity.SnapWifi.Normal;
			}
		});
	}
}
