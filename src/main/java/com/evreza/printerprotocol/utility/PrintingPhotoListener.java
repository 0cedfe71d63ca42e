/*
 * A callback base class with an empty default for every print step, so a subclass overrides only
 * the steps it needs. PrintingPhotoUtility calls these steps in order: printer info, then sending,
 * then following the job. A print ends with EndCheckPrinting or with one of the error methods.
 */
package com.evreza.printerprotocol.utility;

import android.os.Message;

import com.evreza.printerprotocol.request.HitiPPR_GetPrinterInfo;

/**
 * Steps of a print reported by PrintingPhotoUtility, all on the main thread. Messages carry the
 * text to show under "MSG". Override the steps you need.
 */
public class PrintingPhotoListener
{
	public void StartCheckPrintInfo() {}
	public void EndCheckPrintInfo(String strWirelessType, String strProductID) {}
	public void ErrorCheckPrintInfo(Message msg) {}
	/** A newer bundled firmware exists; the print waits for ContinueSendPhoto(GetInfo.GetSocket()). */
	public void StartBurnFW(String strWirelessType, String strProductID, HitiPPR_GetPrinterInfo GetInfo) {}
	/**
	 * When a send starts, iSended is 0 here; during the job, OnPrintingCountChange carries the
	 * printed count and the total.
	 */
	public void StartSendingPhoto(int iSended, int iPrintCount) {}
	/** iResult: a BitmapMonitorResult code. */
	public void ErrorPreparePhoto(int iResult) {}
	/** The printer's Wi-Fi name (without quotes) and password. */
	public void EndSendingPhoto(String strPrintSSID, String strPrintPassword) {}
	public void ErrorSendingPhotoDuetoPrinter(Message msg) {}
	public void ErrorSendingPhoto(Message msg) {}
	public void StartCheckPrinting() {}
	public void OnPrintingStatusChange(Message msg) {}
	public void OnPrintingCountChange(int iSended, int iPrintCount) {}
	/** strError: null, or a warning such as "RESIN_TYPE_NOT_MATCH". */
	public void EndCheckPrinting(String strError) {}
	public void ErrorCheckPrintingDuetoPrinter(Message msg) {}
	public void ErrorCheckPrinting(Message msg) {}
	/**
	 * Called when the printed count has not changed for the utility's timeout while the job is
	 * neither done nor in error.
	 */
	public void ErrorTimeOut(Message msg) {}
	public void ErrorRecoveryPrinter(Message msg) {}
}
