/*
 * Static reads of the connectivity and Wi-Fi services, with no state of their own, plus the intent
 * that opens the system Wi-Fi settings for a result.
 */
package com.evreza.utility.wifi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

/**
 * Questions about the phone's current network (on Wi-Fi? on mobile data? which SSID?) and the
 * way to the system Wi-Fi page.
 */
public class WifiSetting
{
	/** Request code the Wi-Fi page is opened with; the screens handle its return under 10. */
	public static final int REQUEST_WIFI_PAGE = 10;

	public static boolean IsWifiConnected(Context context)
	{
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connManager.getActiveNetworkInfo();
		// The active network must be Wi-Fi and connected; no active network at all gives false.
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI && info.isConnected();
	}

	public static boolean IsMobileSignalConnected(Context context)
	{
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// Asks about the mobile network itself, whether or not it is the active one, so this can
		// be true while Wi-Fi carries the traffic.
		return info != null && info.isConnected();
	}

	/** SSID of the current Wi-Fi connection as the platform reports it (usually in quotes), or "". */
	public static String GetSSID(Context context)
	{
		// The Wi-Fi service is taken from the application context so the manager holds no
		// activity.
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		if(wifiInfo == null || wifiInfo.getSSID() == null)
			return "";
		return wifiInfo.getSSID();
	}

	public static void ShowWifiPage(Activity activity)
	{
		Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
		// The return arrives in the activity's onActivityResult under request code 10.
		activity.startActivityForResult(intent, REQUEST_WIFI_PAGE);
	}
}
