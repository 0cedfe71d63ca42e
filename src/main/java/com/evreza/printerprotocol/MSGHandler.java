/*
 * Groups the result codes that request threads post and binds every handler to the main looper.
 * Success and error codes come in pairs, e.g. 330 and 331 for the auto power off write.
 */
package com.evreza.printerprotocol;

import android.os.Handler;
import android.os.Looper;

/**
 * Handler that receives the answers of the printer requests (HitiPPR_*) on the main thread.
 * msg.what is one of the codes below; msg.getData() may hold the text to show under "MSG".
 */
public class MSGHandler extends Handler
{
	/** The printer could not be reached or the connection broke. */
	public final static int MSG_ERROR_SOCKET 					= 312;
	public final static int MSG_GET_PRINTER_INFO				= 323;
	public final static int MSG_GET_PRINTER_INFO_ERROR			= 324;
	public final static int MSG_GET_WIFI_SETTING				= 325;
	public final static int MSG_GET_WIFI_SETTING_ERROR			= 326;
	public final static int MSG_SET_WIFI_SETTING				= 327;
	public final static int MSG_SET_WIFI_SETTING_ERROR			= 328;
	public final static int MSG_SET_AUTO_POWER_OFF				= 330;
	public final static int MSG_SET_AUTO_POWER_OFF_ERROR		= 331;
	public final static int MSG_BURN_FIRMWARE					= 332;
	public final static int MSG_BURN_FIRMWARE_ERROR				= 333;
	public final static int MSG_GET_ALL_SETTING					= 338;
	public final static int MSG_GET_ALL_SETTING_ERROR			= 339;

	public MSGHandler()
	{
		// Binding to the main looper makes handleMessage run on the UI thread even when the
		// handler is created elsewhere, so subclasses may touch views.
		super(Looper.getMainLooper());
	}
}
