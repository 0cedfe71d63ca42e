/*
 * Asks the printer to change its idle power-off time, then reports success or the printer's error
 * text through the message handler.
 */
package com.evreza.printerprotocol.request;

import android.content.Context;

import com.evreza.printerprotocol.MSGHandler;

import java.io.IOException;

/**
 * Sets after how many idle seconds the printer turns itself off (0 = never). Posts
 * MSG_SET_AUTO_POWER_OFF, MSG_SET_AUTO_POWER_OFF_ERROR or MSG_ERROR_SOCKET.
 */
public class HitiPPR_SetAutoPowerOff extends HitiPPR_PrinterCommand
{
	/**
	 * Sent exactly as stored, so SetSeconds must be called before the request runs or 0 goes out.
	 */
	int m_iSeconds = 0;

	public HitiPPR_SetAutoPowerOff(Context context, String strIP, int iPort, MSGHandler handler)
	{
		super(context, strIP, iPort, handler);
	}

	public void SetSeconds(int iSeconds)
	{
		m_iSeconds = iSeconds;
	}

	@Override
	protected void Request() throws IOException
	{
		// The seconds go out as a decimal string under "seconds"; a refusal maps the printer's
		// error code to display text.
		Answer answer = Exchange("SET_AUTO_POWER_OFF", Params("seconds", String.valueOf(m_iSeconds)), null);
		if(answer.m_boOK)
			SendMessage(MSGHandler.MSG_SET_AUTO_POWER_OFF, null);
		else
			SendMessage(MSGHandler.MSG_SET_AUTO_POWER_OFF_ERROR, GetErrorMSG(answer.m_strErrorCode));
	}
}
