/*
 * Connect reads the stored SSID and password. It returns at once when there is none or the phone
 * is already on that network. Otherwise it starts a ConnectPrinter task whose listener is wrapped
 * here: the wrapper opens the Wi-Fi page on failure, tracks the running flag for IsConnecting, and
 * merges this object's stop flag with the caller's.
 */
package com.evreza.utility.wifi;

import android.app.Activity;
import android.os.AsyncTask;

import com.evreza.nfc.utility.ConnectPrinter;
import com.evreza.trace.GlobalVariable_WifiAutoConnectInfo;
import com.evreza.utility.LogManager;

/**
 * Joins the stored default printer network (GlobalVariable_WifiAutoConnectInfo) when a printer
 * beacon is seen. When the join fails, or no default is stored, it can open the system Wi-Fi
 * page (request 10) so the user picks the printer; SaveDefaultSSID then keeps that network as the
 * new default.
 */
public class ConnectWifi
{
	private Activity m_Activity = null;
	private ConnectPrinter.WiFiListener m_Listener = null;
	private ConnectPrinter m_ConnectPrinter = null;
	private boolean m_boConnecting = false;
	private boolean m_boStop = false;

	LogManager LOG = null;
	String TAG = "ConnectWifi";

	/** listener may be null. */
	public ConnectWifi(Activity activity, ConnectPrinter.WiFiListener listener)
	{
		m_Activity = activity;
		m_Listener = listener;
		LOG = new LogManager(0);
	}

	/** boShowWifiPage: open the Wi-Fi page when the join fails or no default is stored. */
	public void Connect(final boolean boShowWifiPage)
	{
		GlobalVariable_WifiAutoConnectInfo info = new GlobalVariable_WifiAutoConnectInfo(m_Activity);
		info.RestoreGlobalVariable();
		String strSSID = info.GetSSID();
		LOG.i(TAG, "Connect default SSID: " + strSSID);

		if(strSSID == null || strSSID.length() == 0)
		{
			if(boShowWifiPage)
				WifiSetting.ShowWifiPage(m_Activity);
			if(m_Listener != null)
				m_Listener.onConnectFail();
			return;
		}
		// contains is used rather than equals because GetSSID usually returns the name in quotes,
		// for example the stored Printer against "Printer".
		if(WifiSetting.IsWifiConnected(m_Activity) && WifiSetting.GetSSID(m_Activity).contains(strSSID))
		{
			if(m_Listener != null)
				m_Listener.onConnectSuccess();
			return;
		}

		// Cleared before each new join so that a Stop aimed at an earlier join does not end this
		// one at once.
		m_boStop = false;
		m_ConnectPrinter = new ConnectPrinter(m_Activity, strSSID, info.GetPassword(), new ConnectPrinter.WiFiListener()
		{
			@Override
			public void onConnectSuccess()
			{
				if(m_Listener != null)
					m_Listener.onConnectSuccess();
			}

			@Override
			public void onConnectFail()
			{
				if(boShowWifiPage)
					WifiSetting.ShowWifiPage(m_Activity);
				if(m_Listener != null)
					m_Listener.onConnectFail();
			}

			@Override
			public void onConnectStop()
			{
				if(m_Listener != null)
					m_Listener.onConnectStop();
			}

			@Override
			public boolean SetStop()
			{
				// The task is told to stop when Stop was called here or when the outer listener
				// asks for it.
				return m_boStop || (m_Listener != null && m_Listener.SetStop());
			}

			@Override
			public void IsRunning(boolean boIsRunning)
			{
				m_boConnecting = boIsRunning;
				if(m_Listener != null)
					m_Listener.IsRunning(boIsRunning);
			}
		});
		// Runs on the thread pool instead of the default serial executor, so the join does not
		// wait behind the app's other AsyncTasks.
		m_ConnectPrinter.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public boolean IsConnecting()
	{
		return m_boConnecting;
	}

	/** Ends a running join (it reports onConnectStop). */
	public void Stop()
	{
		m_boStop = true;
		// Null until the first Connect that gets as far as starting a task.
		if(m_ConnectPrinter != null)
			m_ConnectPrinter.SetStop(true);
	}

	/**
	 * Back from the Wi-Fi page: the network the phone is on now becomes the default printer
	 * network. Its password is not known here, so a new default keeps none and the join reuses
	 * the system's saved network.
	 */
	public void SaveDefaultSSID()
	{
		if(!WifiSetting.IsWifiConnected(m_Activity))
			return;
		String strSSID = WifiSetting.GetSSID(m_Activity);
		// Quotes are stripped only as a pair, so "Printer" becomes Printer. The length check keeps
		// a lone quote character, length 1, from reaching substring(1, 0).
		if(strSSID.startsWith("\"") && strSSID.endsWith("\"") && strSSID.length() >= 2)
			strSSID = strSSID.substring(1, strSSID.length() - 1);
		// <unknown ssid> is what the platform reports when it will not reveal the SSID.
		if(strSSID.length() == 0 || strSSID.equals("<unknown ssid>"))
			return;

		GlobalVariable_WifiAutoConnectInfo info = new GlobalVariable_WifiAutoConnectInfo(m_Activity);
		info.RestoreGlobalVariable();
		// An unchanged network returns here, so its stored password is kept rather than cleared
		// below.
		if(strSSID.equals(info.GetSSID()))
			return;
		LOG.i(TAG, "SaveDefaultSSID " + strSSID);
		info.SetSSID(strSSID);
		info.SetPassword("");
		info.SaveGlobalVariableForever();
	}
}
