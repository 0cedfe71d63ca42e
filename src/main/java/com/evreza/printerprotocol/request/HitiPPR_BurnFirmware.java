/*
 * Sends one BURN_FW request with the version as a parameter and the image as raw data, then keeps
 * the version the printer reports back. SetFirmware must be called before start.
 */
package com.evreza.printerprotocol.request;

import android.content.Context;

import com.evreza.printerprotocol.MSGHandler;

import java.io.IOException;

/**
 * Sends a firmware image to the printer, which installs it and reports its new version. Posts
 * MSG_BURN_FIRMWARE, MSG_BURN_FIRMWARE_ERROR or MSG_ERROR_SOCKET.
 */
public class HitiPPR_BurnFirmware extends HitiPPR_PrinterCommand
{
	String m_strVersion = null;
	byte[] m_Image = null;
	String m_strNewVersion = null;

	public HitiPPR_BurnFirmware(Context context, String strIP, int iPort, MSGHandler handler)
	{
		super(context, strIP, iPort, handler);
	}

	/** strVersion: dotted version of the image, e.g. "1.1.0.0". */
	public void SetFirmware(String strVersion, byte[] image)
	{
		m_strVersion = strVersion;
		m_Image = image;
	}

	@Override
	protected void Request() throws IOException
	{
		// The image follows the header, with its size sent as "length"; the answer must arrive
		// within the base class's read timeout.
		Answer answer = Exchange("BURN_FW", Params("version", m_strVersion), m_Image);
		if(answer.m_boOK)
		{
			// Null when the answer has no firmware key.
			m_strNewVersion = answer.Get("firmware");
			SendMessage(MSGHandler.MSG_BURN_FIRMWARE, null);
		}
		else
			SendMessage(MSGHandler.MSG_BURN_FIRMWARE_ERROR, GetErrorMSG(answer.m_strErrorCode));
	}

	public String GetAttrFirmwareVersionString()
	{
		return m_strNewVersion;
	}
}
