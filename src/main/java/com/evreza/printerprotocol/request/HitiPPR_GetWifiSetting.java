/*
 * Runs one GET_WIFI exchange and stores the ssid and key values; either one is null if the answer
 * leaves it out or if no OK answer arrived.
 */
package com.evreza.printerprotocol.request;

import android.content.Context;

import com.evreza.printerprotocol.MSGHandler;

import java.io.IOException;

/**
 * Reads the printer's Wi-Fi name and password. Posts MSG_GET_WIFI_SETTING, then the getters hold
 * the values; MSG_GET_WIFI_SETTING_ERROR or MSG_ERROR_SOCKET otherwise.
 */
public class HitiPPR_GetWifiSetting extends HitiPPR_PrinterCommand
{
	String m_strSSID = null;
	String m_strSecurityKey = null;

	public HitiPPR_GetWifiSetting(Context context, String strIP, int iPort, MSGHandler handler)
	{
		super(context, strIP, iPort, handler);
	}

	@Override
	protected void Request() throws IOException
	{
		Answer answer = Exchange("GET_WIFI", null, null);
		if(answer.m_boOK)
		{
			m_strSSID = answer.Get("ssid");
			m_strSecurityKey = answer.Get("key");
			SendMessage(MSGHandler.MSG_GET_WIFI_SETTING, null);
		}
		else
			SendMessage(MSGHandler.MSG_GET_WIFI_SETTING_ERROR, GetErrorMSG(answer.m_strErrorCode));
	}

	public String GetAttrSSID()
	{
		return m_strSSID;
	}

	public String GetAttrSecurityKey()
	{
		return m_strSecurityKey;
	}
}
