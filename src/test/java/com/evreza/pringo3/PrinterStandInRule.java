/*
 * Gives each test a printer it can reach and a phone that appears to be on that printer's Wi-Fi.
 * before() starts a PrinterStandIn on a port the system picks and puts its loopback address into
 * the system property read by HitiPPR_PrinterCommand, then fakes the Wi-Fi connection; after()
 * clears the property and stops the printer. Tests preset or inspect the printer through m_Printer
 * and call WaitFor to run main-looper work until a condition holds.
 */
package com.evreza.pringo3;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.evreza.printerprotocol.request.HitiPPR_PrinterCommand;
import com.evreza.printerprotocol.standin.PrinterStandIn;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.concurrent.Callable;

/**
 * Test rule: the printer stand-in on a free loopback port, the requests pointed at it, and the
 * phone on the printer's Wi-Fi; WaitFor runs the main looper while the printer works.
 */
public class PrinterStandInRule extends ExternalResource
{
	/**
	 * Null until before() runs; tests read and preset the printer's state through it.
	 */
	public PrinterStandIn m_Printer = null;

	@Override
	protected void before() throws Throwable
	{
		m_Printer = new PrinterStandIn(100);
		// Port 0 lets the system choose a free port; Start returns the port bound, which becomes
		// the address below.
		int iPort = m_Printer.Start(0);
		System.setProperty(HitiPPR_PrinterCommand.PRINTER_ADDRESS_PROPERTY, "127.0.0.1:" + iPort);
		// The SSID keeps the quotes the platform puts round a Wi-Fi name.
		SetWifi("\"PRINTER-P231\"");
	}

	@Override
	protected void after()
	{
		System.clearProperty(HitiPPR_PrinterCommand.PRINTER_ADDRESS_PROPERTY);
		// Stop can throw when a test has already stopped the printer, as
		// PrinterOutOfReachShowsTheError does; that exception is ignored.
		try
		{
			m_Printer.Stop();
		}
		catch(Exception e)
		{
			// already closed
		}
	}

	/** The phone on a Wi-Fi network with this SSID (as the platform quotes it), mobile data off. */
	public void SetWifi(String strSSID)
	{
		Context context = RuntimeEnvironment.getApplication();
		WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
		shadowOf(wifiInfo).setSSID(strSSID);
		shadowOf((WifiManager)context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network is a connected Wi-Fi, and mobile is set disconnected on its own, so
		// code that asks for TYPE_MOBILE finds no data connection.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
	}

	/** Runs the main looper until the condition holds (fails after 30 s). */
	public static void WaitFor(Callable<Boolean> condition) throws Exception
	{
		// The deadline is fixed before the first check, so a condition that already holds returns
		// at once after one final idle.
		long lEnd = System.currentTimeMillis() + 30000;
		while(!condition.call())
		{
			if(System.currentTimeMillis() > lEnd)
				throw new AssertionError("timed out waiting");
			// Idle runs the messages background threads have posted to the main looper; the short
			// sleep gives those threads time to post more.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// One last idle runs whatever the step that made the condition true posted.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
