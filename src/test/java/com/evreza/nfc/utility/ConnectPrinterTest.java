/*
 * Fakes the phone's Wi-Fi state with Robolectric shadows and calls NfcListener.ReadNFCSuccess with
 * a tag carrying an SSID and password. Each WiFiListener callback is recorded in m_Events. SetWifi
 * sets both the WifiManager connection info and the ConnectivityManager active network, so the
 * join sees one consistent SSID and state. A join that has to wait reports "running true" first
 * and "running false" when it ends, so WaitForEnd polls for the latter. The timeout tests move the
 * shadow clock past the limit instead of waiting in real time.
 */
package com.evreza.nfc.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The home screen's tap-to-print join: a printer tag read through NfcListener (as MainActivity
 * sets it up) joins the tag's network. The join's clock is Robolectric's, so its 30 s limit is
 * reached by advancing it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.evreza.utility.wifi"})
public class ConnectPrinterTest
{
	private Context m_Context;
	private WifiManager m_WifiManager;
	private final List<String> m_Events = new ArrayList<String>();
	// ReadTag reads this value when it builds the tag, so a test that changes it must do so before
	// calling ReadTag.
	private String m_strPassword = "secret123";

	@Before
	public void OnHomeWifi()
	{
		m_Context = RuntimeEnvironment.getApplication();
		m_WifiManager = (WifiManager) m_Context.getSystemService(Context.WIFI_SERVICE);
		// Every test starts connected to a network other than the tag's.
		SetWifi("HOME", NetworkInfo.State.CONNECTED);
	}

	private void SetWifi(String strSSID, NetworkInfo.State state)
	{
		WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
		shadowOf(wifiInfo).setSSID(strSSID);
		shadowOf(m_WifiManager).setConnectionInfo(wifiInfo);
		// CONNECTED maps to the detailed CONNECTED state, and any other state maps to CONNECTING.
		NetworkInfo.DetailedState detailed = (state == NetworkInfo.State.CONNECTED)
				? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.CONNECTING;
		ConnectivityManager cm = (ConnectivityManager) m_Context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Wi-Fi type, subtype 0, marked available, with the given coarse state.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(detailed, ConnectivityManager.TYPE_WIFI, 0, true, state));
	}

	private NfcListener ReadTag()
	{
		NfcListener listener = new NfcListener();
		listener.SetNfcListener(new ConnectPrinter.WiFiListener()
		{
			public void onConnectSuccess() { m_Events.add("success"); }
			public void onConnectFail() { m_Events.add("fail"); }
			public void onConnectStop() { m_Events.add("stop"); }
			// Returning false means the join is never asked to stop early.
			public boolean SetStop() { return false; }
			public void IsRunning(boolean b) { m_Events.add("running " + b); }
		});
		NFCInfo info = new NFCInfo();
		info.mSSID = "PRINGO-1A2B";
		info.mPassword = m_strPassword;
		// The join starts inside this call: the tests check "running true", or "success" when the
		// phone is already on the network, as soon as it returns.
		listener.ReadNFCSuccess(m_Context, info);
		return listener;
	}

	private void WaitForEnd() throws InterruptedException
	{
		// Capped at 20 s of real time; on timeout it returns quietly and leaves the assertions to
		// fail.
		long lEnd = System.currentTimeMillis() + 20000;
		while(!m_Events.contains("running false") && System.currentTimeMillis() < lEnd)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	@Test
	public void JoinsThePrinterNetwork() throws InterruptedException
	{
		ReadTag();
		// The join is already waiting when ReadTag returns.
		assertEquals("running true", m_Events.get(0));

		// The phone gets onto the network the join enabled.
		SetWifi("PRINGO-1A2B", NetworkInfo.State.CONNECTED);
		WaitForEnd();

		// The join ends first and then reports success.
		assertEquals("[running true, running false, success]", m_Events.toString());
		WifiConfiguration config = null;
		// Finds the network the join saved. WifiConfiguration keeps a text SSID and a WPA
		// passphrase inside double quotes, which is why the comparisons include them.
		for(WifiConfiguration c : m_WifiManager.getConfiguredNetworks())
			if("\"PRINGO-1A2B\"".equals(c.SSID))
				config = c;
		assertNotNull(config);
		assertEquals("\"secret123\"", config.preSharedKey);
	}

	@Test
	public void NetworkNeverReachedTimesOut() throws InterruptedException
	{
		// The phone is on the tag's SSID but still connecting, so the join keeps waiting.
		SetWifi("PRINGO-1A2B", NetworkInfo.State.CONNECTING);
		ReadTag();
		Thread.sleep(500);
		// After a real pause of 500 ms, 31 s of shadow time passes the join's 30 s limit.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(31));
		WaitForEnd();

		assertEquals("[running true, running false, fail]", m_Events.toString());
	}

	@Test
	public void AlreadyOnThePrinterNetwork()
	{
		SetWifi("PRINGO-1A2B", NetworkInfo.State.CONNECTED);
		ReadTag();
		// When the phone is already connected to the tag's SSID, success comes at once, with no
		// running events and no network saved.
		assertEquals("[success]", m_Events.toString());
		assertTrue(m_WifiManager.getConfiguredNetworks().isEmpty());
	}

	@Test
	public void PassphraseOfTenDigitsJoinsAsWpa() throws InterruptedException
	{
		// A password of ten digits must still be saved as a quoted passphrase.
		m_strPassword = "1234567890";
		ReadTag();
		SetWifi("PRINGO-1A2B", NetworkInfo.State.CONNECTED);
		WaitForEnd();
		// get(0) relies on the join's network being the only configured one.
		assertEquals("\"1234567890\"", m_WifiManager.getConfiguredNetworks().get(0).preSharedKey);
	}

	@Test
	public void NoNetworkWhileWaitingTimesOut() throws InterruptedException
	{
		ConnectivityManager cm = (ConnectivityManager) m_Context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null); // Wi-Fi dropped, no other network yet
		ReadTag();
		Thread.sleep(500);
		ShadowSystemClock.advanceBy(Duration.ofSeconds(31));
		WaitForEnd();
		// With no active network at all, the join still waits and ends in fail after the limit.
		assertEquals("[running true, running false, fail]", m_Events.toString());
	}
}
