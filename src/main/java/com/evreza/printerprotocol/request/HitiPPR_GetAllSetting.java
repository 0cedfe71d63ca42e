/*
 * Runs one GET_ALL exchange and copies the answer's values into fields, which the getters expose
 * once MSG_GET_ALL_SETTING has been posted. Missing or non-numeric numbers fall back to 0; missing
 * strings stay null, except the SSID.
 */
package com.evreza.printerprotocol.request;

import android.content.Context;

import com.evreza.printerprotocol.MSGHandler;

import java.io.IOException;

/**
 * Reads every printer setting at once: firmware, product ID, battery, status, error, auto power
 * off and Wi-Fi. Posts MSG_GET_ALL_SETTING, MSG_GET_ALL_SETTING_ERROR or MSG_ERROR_SOCKET.
 */
public class HitiPPR_GetAllSetting extends HitiPPR_PrinterCommand
{
	String m_strFirmwareVersion = null;
	String m_strProductID = null;
	int m_iBatteryLevel = 0;
	byte m_bytePrinterStatus = 0;
	String m_strErrorDescription = null;
	int m_iAutoPowerOffSeconds = 0;
	String m_strSSID = "";
	String m_strSecurityKey = null;

	public HitiPPR_GetAllSetting(Context context, String strIP, int iPort, MSGHandler handler)
	{
		super(context, strIP, iPort, handler);
	}

	@Override
	protected void Request() throws IOException
	{
		Answer answer = Exchange("GET_ALL", null, null);
		if(answer.m_boOK)
		{
			m_strFirmwareVersion = answer.Get("firmware");
			m_strProductID = answer.Get("product");
			m_iBatteryLevel = answer.GetInt("battery", 0);
			// The cast keeps only the low 8 bits of the reported status, e.g. 257 becomes 1.
			m_bytePrinterStatus = (byte)answer.GetInt("status", 0);
			m_strErrorDescription = answer.Get("error");
			// A missing value reads as 0, which SetAutoPowerOffActivity shows as off.
			m_iAutoPowerOffSeconds = answer.GetInt("auto_power_off", 0);
			// Defaulting to an empty string is what keeps GetAttrSSID from returning null.
			m_strSSID = answer.Get("ssid") == null ? "" : answer.Get("ssid");
			m_strSecurityKey = answer.Get("key");
			SendMessage(MSGHandler.MSG_GET_ALL_SETTING, null);
		}
		else
			SendMessage(MSGHandler.MSG_GET_ALL_SETTING_ERROR, GetErrorMSG(answer.m_strErrorCode));
	}

	/** Dotted version, e.g. "1.1.0.0". */
	public String GetAttrFirmwareVersionString()
	{
		return m_strFirmwareVersion;
	}

	public String GetAttrProductIDString()
	{
		return m_strProductID;
	}

	/** Percent. */
	public int GetAttrBatteryLevel()
	{
		return m_iBatteryLevel;
	}

	/** 0 initializing, 1 idle, 2 printing, 3 paused. */
	public Byte GetAttrPrinterStatus()
	{
		return m_bytePrinterStatus;
	}

	/** The printer's error code, null when it has none. */
	public String GetAttrErrorDescription()
	{
		return m_strErrorDescription;
	}

	public int GetAttrAutoPowerOffSeconds()
	{
		return m_iAutoPowerOffSeconds;
	}

	/** Never null. */
	public String GetAttrSSID()
	{
		return m_strSSID;
	}

	public String GetAttrSecurityKey()
	{
		return m_strSecurityKey;
	}
}
