/*
 * Sends the printer a new network name and password in one command and reports whether it accepted
 * them, with its error text when it did not.
 */
package com.evreza.printerprotocol.request;

import android.content.Context;

import com.evreza.printerprotocol.MSGHandler;

import java.io.IOException;

/**
 * Writes a new Wi-Fi name and password to the printer. Posts MSG_SET_WIFI_SETTING when the
 * printer took them, MSG_SET_WIFI_SETTING_ERROR or MSG_ERROR_SOCKET otherwise.
 */
public class HitiPPR_SetWifiSetting extends HitiPPR_PrinterCommand
{
	/**
	 * Both values are read only when Request runs, so the setters must be called before that.
	 */
	String m_strSSID = "";
	String m_strPassword = "";

	public HitiPPR_SetWifiSetting(Context context, String strIP, int iPort, MSGHandler handler)
	{
		super(context, strIP, iPort, handler);
	}

	public void SetSSID(String strSSID)
	{
		m_strSSID = strSSID;
	}

	public void SetPassword(String strPassword)
	{
		m_strPassword = strPassword;
	}

	@Override
	protected void Request() throws IOException
	{
		// The password goes out under the "key" parameter next to "ssid"; a refusal turns the
		// printer's error code into display text.
		Answer answer = Exchange("SET_WIFI", Params("ssid", m_strSSID, "key", m_strPassword), null);
		if(answer.m_boOK)
			SendMessage(MSGHandler.MSG_SET_WIFI_SETTING, null);
		else
			SendMessage(MSGHandler.MSG_SET_WIFI_SETTING_ERROR, GetErrorMSG(answer.m_strErrorCode));
	}
}
