/*
 * Runs one GET_INFO exchange and exposes the answer's values through getters; any key the printer
 * leaves out reads as null. Because the socket is kept, a caller can pass GetSocket to another
 * request's SetSocket, e.g. HitiPPR_PrintJob, whose Open then reuses it.
 */
package com.evreza.printerprotocol.request;

import android.content.Context;

import com.evreza.printerprotocol.MSGHandler;

import java.io.IOException;

/**
 * Asks the printer who it is before a print: wireless type, product ID, firmware, Wi-Fi and
 * state. The socket stays open so the photo can follow on the same connection (GetSocket).
 * Posts MSG_GET_PRINTER_INFO, MSG_GET_PRINTER_INFO_ERROR or MSG_ERROR_SOCKET (handler may be null:
 * GetResult/GetResultMSG then tell).
 */
public class HitiPPR_GetPrinterInfo extends HitiPPR_PrinterCommand
{
	String m_strWirelessType = null;
	String m_strProductID = null;
	String m_strFirmwareVersion = null;
	String m_strSSID = null;
	String m_strSecurityKey = null;
	String m_strErrorDescription = null;

	public HitiPPR_GetPrinterInfo(Context context, String strIP, int iPort, MSGHandler handler)
	{
		super(context, strIP, iPort, handler);
		// With this set, run closes the socket only after MSG_ERROR_SOCKET. After an OK or an
		// error answer it stays open, and the caller must close it.
		m_boKeepSocket = true;
	}

	@Override
	protected void Request() throws IOException
	{
		Answer answer = Exchange("GET_INFO", null, null);
		if(answer.m_boOK)
		{
			m_strWirelessType = answer.Get("wireless_type");
			m_strProductID = answer.Get("product");
			m_strFirmwareVersion = answer.Get("firmware");
			m_strSSID = answer.Get("ssid");
			m_strSecurityKey = answer.Get("key");
			m_strErrorDescription = answer.Get("error");
			SendMessage(MSGHandler.MSG_GET_PRINTER_INFO, null);
		}
		else
			SendMessage(MSGHandler.MSG_GET_PRINTER_INFO_ERROR, GetErrorMSG(answer.m_strErrorCode));
	}

	public String GetAttrWirelessType()
	{
		return m_strWirelessType;
	}

	public String GetAttrProductIDString()
	{
		return m_strProductID;
	}

	public String GetAttrFirmwareVersionString()
	{
		return m_strFirmwareVersion;
	}

	public String GetAttrSSID()
	{
		return m_strSSID;
	}

	public String GetAttrSecurityKey()
	{
		return m_strSecurityKey;
	}

	/** The printer's error code, null when it has none. */
	public String GetAttrErrorDescription()
	{
		return m_strErrorDescription;
	}
}
