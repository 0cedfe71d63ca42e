/*
 * Connect turns Wi-Fi on through OpenWifi and looks up a stored configuration by its quoted SSID.
 * It then either re-enables that saved network, or builds a new configuration with CreateWifiInfo,
 * swaps it in for the old one, enables it and saves. It sleeps while Wi-Fi is being turned on, so
 * it belongs on a worker thread.
 */
package com.evreza.utility.wifi;

import java.util.List;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.evreza.utility.LogManager;

/**
 * Starts joining a Wi-Fi network: turns Wi-Fi on, replaces any stored configuration of the same
 * SSID by a new one and enables it. Whether the phone really got onto the network is checked by
 * the caller (WifiAutoConnect polls the connection).
 */
public class WifiConnect
{
	/**
	 * OpenWifi polls every 100 ms, about 100 checks in all, for Wi-Fi to report enabled.
	 */
	private static final int WIFI_ENABLE_WAIT_MS = 10000;

	private WifiManager m_WifiManager = null;

	LogManager LOG = null;
	String TAG = "WifiConnect";

	public WifiConnect(Context context, WifiManager wifiManager)
	{
		m_WifiManager = wifiManager;
		LOG = new LogManager(0);
	}

	/**
	 * Returns false when Wi-Fi cannot be turned on or the network cannot be added or enabled.
	 * A WEP type with a password that is no WEP key (5 or 13 characters, 10 or 26 hex digits) is
	 * joined as WPA, so a printer with a WPA passphrase is reached too.
	 */
	public boolean Connect(String strSSID, String strPassword, WifiCipherType type)
	{
		if(m_WifiManager == null || strSSID == null || strSSID.length() == 0)
			return false;

		if(!OpenWifi())
		{
			LOG.e(TAG, "Wi-Fi cannot be turned on");
			return false;
		}

		WifiConfiguration oldConfig = IsExsits(strSSID);
		// Without a password a network the system already knows (perhaps joined by hand with its
		// key) is joined as it is saved.
		if(oldConfig != null && (strPassword == null || strPassword.length() == 0))
		{
			return m_WifiManager.enableNetwork(oldConfig.networkId, true);
		}

		// Example: WEP with abcde (5 characters) or 0123456789 (10 hex digits) stays WEP, while
		// password1 (9 characters) becomes WPA. A null password is never a WEP key, so the WEP
		// branch of CreateWifiInfo always has a password.
		if(type == WifiCipherType.WIFICIPHER_WEP && !IsWepKey(strPassword))
			type = WifiCipherType.WIFICIPHER_WPA;

		WifiConfiguration config = CreateWifiInfo(strSSID, strPassword, type);
		if(config == null)
			return false;

		// The old configuration is removed only after the new one is built, so a refused type or a
		// null password leaves the saved network untouched.
		if(oldConfig != null)
			m_WifiManager.removeNetwork(oldConfig.networkId);

		int iNetID = m_WifiManager.addNetwork(config);
		LOG.i(TAG, "Connect " + strSSID + " netID=" + iNetID);
		if(iNetID < 0)
			return false;

		// Enabled with the others disabled: the system moves the phone onto this network.
		boolean boEnable = m_WifiManager.enableNetwork(iNetID, true);
		// saveConfiguration makes the added network persist in the system's list.
		m_WifiManager.saveConfiguration();
		return boEnable;
	}

	private boolean OpenWifi()
	{
		if(m_WifiManager.isWifiEnabled())
			return true;

		m_WifiManager.setWifiEnabled(true);
		long lStart = System.currentTimeMillis();
		// setWifiEnabled returns before the radio is on, hence this loop; an interrupt ends the
		// wait with false.
		while(!m_WifiManager.isWifiEnabled())
		{
			if(System.currentTimeMillis() - lStart > WIFI_ENABLE_WAIT_MS)
				return false;
			try
			{
				Thread.sleep(100);
			}
			catch(InterruptedException e)
			{
				return false;
			}
		}
		return true;
	}

	private WifiConfiguration IsExsits(String strSSID)
	{
		List<WifiConfiguration> configs = m_WifiManager.getConfiguredNetworks();
		if(configs == null)
			return null;
		for(WifiConfiguration config : configs)
		{
			// Configured networks keep their SSID in double quotes, so the plain name is quoted
			// before the comparison.
			if(("\"" + strSSID + "\"").equals(config.SSID))
				return config;
		}
		return null;
	}

	private static boolean IsWepKey(String strPassword)
	{
		if(strPassword == null)
			return false;
		int iLength = strPassword.length();
		if(iLength == 5 || iLength == 13)
			return true;
		return (iLength == 10 || iLength == 26) && strPassword.matches("[0-9A-Fa-f]+");
	}

	private static WifiConfiguration CreateWifiInfo(String strSSID, String strPassword, WifiCipherType type)
	{
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + strSSID + "\"";

		switch(type)
		{
			case WIFICIPHER_NOPASS:
				config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
				break;
			case WIFICIPHER_WEP:
				// A hex key is given bare, an ASCII key in quotes.
				if(strPassword.matches("[0-9A-Fa-f]+") && (strPassword.length() == 10 || strPassword.length() == 26))
					config.wepKeys[0] = strPassword;
				else
					config.wepKeys[0] = "\"" + strPassword + "\"";
				// Key 0 is the one filled above. Both open and shared-key authentication are
				// allowed, so either kind of WEP access point accepts it.
				config.wepTxKeyIndex = 0;
				config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
				config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
				config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
				break;
			case WIFICIPHER_WPA:
				// A null password cannot form a passphrase, so no configuration is made and
				// Connect returns false.
				if(strPassword == null)
					return null;
				config.preSharedKey = "\"" + strPassword + "\"";
				config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
				break;
			// WIFICIPHER_INVALID lands here, and Connect returns false.
			default:
				return null;
		}
		return config;
	}
}
