/*
 * Subclass of WifiAutoConnect that forwards its connection outcomes to a WiFiListener; each final
 * callback first clears the running flag, then reports the outcome. NfcAutoConnect decides whether
 * a join is needed at all before creating one.
 */
package com.evreza.nfc.utility;

import android.content.Context;
import android.os.AsyncTask;

import com.evreza.utility.wifi.WifiAutoConnect;
import com.evreza.utility.wifi.WifiSetting;

/**
 * Joins the printer's Wi-Fi network (SSID and password from an NFC tag) and reports to a
 * WiFiListener: IsRunning(true) when the join starts, IsRunning(false) and one of
 * onConnectSuccess/onConnectFail/onConnectStop when it ends; the listener's SetStop is polled
 * to end the join early.
 */
public class ConnectPrinter extends WifiAutoConnect
{
	/** The Wi-Fi join's callbacks, all on the main thread except SetStop. */
	public interface WiFiListener
	{
		void onConnectSuccess();
		void onConnectFail();
		void onConnectStop();
		/** Polled on the join's thread: true ends the join with onConnectStop. */
		boolean SetStop();
		void IsRunning(boolean boIsRunning);
	}

	private WiFiListener m_WiFiListener = null;

	public ConnectPrinter(Context context, String strSSID, String strPassword, WiFiListener listener)
	{
		super(context, strSSID, strPassword);
		m_WiFiListener = listener;
		// TAG is inherited from WifiAutoConnect and reset here, so the logs name this class.
		TAG = "ConnectPrinter";
	}

	/**
	 * Joins the network of nfcInfo unless the phone is already on it (then onConnectSuccess comes
	 * at once); without an SSID it reports onConnectFail. Returns the running join, or null.
	 */
	public static ConnectPrinter NfcAutoConnect(NFCInfo nfcInfo, Context context, WiFiListener listener)
	{
		if(nfcInfo == null || nfcInfo.mSSID == null || nfcInfo.mSSID.length() == 0)
		{
			// Both early returns call the listener without IsRunning, because no join was started.
			listener.onConnectFail();
			return null;
		}
		// A containment check, so extra characters around the reported network name still match;
		// for example, a tag SSID of Cam also matches Camera2.
		if(WifiSetting.IsWifiConnected(context) && WifiSetting.GetSSID(context).contains(nfcInfo.mSSID))
		{
			listener.onConnectSuccess();
			return null;
		}
		ConnectPrinter connect = new ConnectPrinter(context, nfcInfo.mSSID, nfcInfo.mPassword, listener);
		// Own thread: the shared serial executor would hold every other AsyncTask of the app for
		// the whole join.
		connect.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		return connect;
	}

	@Override
	protected void onPreExecute()
	{
		// onPreExecute runs on the main thread before the background join starts, so
		// IsRunning(true) comes before any outcome.
		m_WiFiListener.IsRunning(true);
	}

	@Override
	public void ConnectionSuccess()
	{
		m_WiFiListener.IsRunning(false);
		m_WiFiListener.onConnectSuccess();
	}

	@Override
	public void ConnectionFail()
	{
		m_WiFiListener.IsRunning(false);
		m_WiFiListener.onConnectFail();
	}

	@Override
	public void ConnectionStop()
	{
		m_WiFiListener.IsRunning(false);
		m_WiFiListener.onConnectStop();
	}

	@Override
	public boolean IsStop()
	{
		// Called from the join's worker thread, so whatever SetStop reads must be visible across
		// threads, for example a volatile flag.
		return m_WiFiListener.SetStop();
	}
}
