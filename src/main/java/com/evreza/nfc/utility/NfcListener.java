/*
 * Base callbacks the NFC helpers call on a screen; every method has an empty or minimal default,
 * so a subclass overrides only what it uses.
 */
package com.evreza.nfc.utility;

import android.content.Context;

/**
 * What a screen hears from the NFC helpers: a printer tag was read, the tag-write dialog closed,
 * SSID and password passed the rules (SetSSID) or broke them (PasswordRuleError). A screen that
 * gave a WiFiListener (SetNfcListener) also has the phone join the network of every printer tag
 * read; the others only override what they need.
 */
public class NfcListener
{
	/**
	 * Stays null unless SetNfcListener is called, which keeps the auto-join in ReadNFCSuccess off.
	 */
	private ConnectPrinter.WiFiListener m_WiFiListener = null;

	public NfcListener()
	{
	}

	public void SetNfcListener(ConnectPrinter.WiFiListener listener)
	{
		m_WiFiListener = listener;
	}

	/** A tag with the printer's data was read: joins its network when a WiFiListener is set. */
	public void ReadNFCSuccess(Context context, NFCInfo nfcInfo)
	{
		if(m_WiFiListener != null)
			ConnectPrinter.NfcAutoConnect(nfcInfo, context, m_WiFiListener);
	}

	public void WriteDialogClose()
	{
	}

	public void SetSSID(NFCInfo.NFCMode nfcMode)
	{
	}

	public void PasswordRuleError()
	{
	}
}
