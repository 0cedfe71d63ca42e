/*
 * WifiConnect joins WEP, WPA and NOPASS networks and refuses INVALID.
 */
package com.evreza.utility.wifi;

/**
 * Security of a Wi-Fi network that WifiConnect joins: WEP key, WPA/WPA2 passphrase or an open
 * network.
 */
public enum WifiCipherType
{
	WIFICIPHER_WEP,
	WIFICIPHER_WPA,
	WIFICIPHER_NOPASS,
	WIFICIPHER_INVALID
}
