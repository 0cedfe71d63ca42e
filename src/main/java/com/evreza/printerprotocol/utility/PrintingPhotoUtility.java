/*
 * Runs a whole print as a chain of blocking steps on a worker thread. CheckPrintInfo queries the
 * printer. It then either pauses for a firmware update or goes on to SendAndFollow, which prepares
 * the photo, sends the job and polls until the job is done, fails or times out. ContinueSendPhoto
 * and ReSendingPhoto restart the chain on a new thread. Shared fields carry the photo bytes, the
 * job ID and the open commands that Stop closes.
 */
package com.evreza.printerprotocol.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evreza.bitmapmanager.BitmapMonitor;
import com.evreza.bitmapmanager.BitmapMonitorResult;
import com.evreza.debug.DebugLog;
import com.evreza.pringo3.R;
import com.evreza.printerprotocol.MSGHandler;
import com.evreza.printerprotocol.request.HitiPPR_GetPrinterInfo;
import com.evreza.printerprotocol.request.HitiPPR_PrinterCommand;
import com.evreza.printerprotocol.request.HitiPPR_PrintJob;
import com.evreza.sql.printerInfo.PrintingInfoUtility;
import com.evreza.utility.LogManager;
import com.evreza.utility.Verify;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Map;

/**
 * Prints one photo: asks the printer who it is, offers a firmware update when a newer one is
 * bundled, prepares the photo (mask layer, mirror) with the printer settings, sends it and follows
 * the job copy by copy to its end or error. Works on its own threads; every step reaches the
 * PrintingPhotoListener on the main thread, none after Stop.
 */
public class PrintingPhotoUtility
{
	final static String PRINTER_IP = "192.168.5.1";
	final static int PRINTER_PORT = 54321;
	/**
	 * Delay between job-status polls; with the timeout below, about 300 polls without a new copy
	 * pass before giving up.
	 */
	final static long POLL_MILLIS = 300;
	/** Printing counts as stuck when no copy came out for this long. */
	final static long TIME_OUT_MILLIS = 90000;

	LogManager LOG = new LogManager(DebugLog.HitiPPR_PrinterCommand_DEBUG_LOG);
	String TAG = "PrintingPhotoUtility";
	Context m_Context = null;
	String m_strPhotoPath = null;
	String m_strMaskPath = null;
	boolean m_boFlashCard = false;
	boolean m_boMirror = false;
	int m_iPrintCount = 1;
	int m_iMaskColor = 0;
	boolean m_boMetalEnable = false;
	Verify.PrintMode m_PrintMode = null;
	byte m_bytePrintMethod = 1;

	PrintingPhotoListener m_Listener = null;
	Handler m_MainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Set by Stop on the caller's thread and read by the worker and main threads, hence volatile;
	 * nothing sets it back to false.
	 */
	volatile boolean m_boStop = false;
	/**
	 * Kept after the info request so SendJob can read the printer's SSID and key later, and so
	 * Stop can close its connection.
	 */
	HitiPPR_GetPrinterInfo m_GetPrinterInfo = null;
	HitiPPR_PrintJob m_PrintJob = null;
	/**
	 * Filled once by PreparePhoto; a resend after recovery reuses these bytes instead of preparing
	 * the photo again.
	 */
	byte[] m_PhotoData = null;
	/**
	 * Set when the printer accepts the job; Recover uses it to choose between resuming that job
	 * and sending the photo again.
	 */
	String m_strJobID = null;
	String m_strProductID = null;

	public PrintingPhotoUtility(Context context, String strPhotoPath, String strMaskPath, boolean boFlashCard, boolean boMirror,
			int iPrintCount, int iMaskColor, boolean boMetalEnable, Verify.PrintMode printMode, byte bytePrintMethod)
	{
		m_Context = context;
		m_strPhotoPath = strPhotoPath;
		m_strMaskPath = strMaskPath;
		m_boFlashCard = boFlashCard;
		m_boMirror = boMirror;
		m_iPrintCount = iPrintCount;
		m_iMaskColor = iMaskColor;
		m_boMetalEnable = boMetalEnable;
		m_PrintMode = printMode;
		m_bytePrintMethod = bytePrintMethod;
	}

	public void SetPrintingPhotoListener(PrintingPhotoListener listener)
	{
		m_Listener = listener;
	}

	/** Starts the print; returns at once. */
	public void SendPhoto()
	{
		// CheckPrintInfo and every step after it block on the network, so they run on a new thread
		// named TAG.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				CheckPrintInfo();
			}
		}, TAG).start();
	}

	/** Goes on after StartBurnFW, on the connection the printer-info request kept open. */
	public void ContinueSendPhoto(final Socket socket)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				SendAndFollow(socket);
			}
		}, TAG).start();
	}

	/** After a printer error the user dealt with: recover the printer and go on with the job. */
	public void ReSendingPhoto()
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				Recover();
			}
		}, TAG).start();
	}

	/** Ends the print where it is; no step is reported after this. */
	public void Stop()
	{
		// The flag is set before the sockets close, so the failure that a blocked request then
		// meets is either caught by a stop check or dropped by Post.
		m_boStop = true;
		if(m_GetPrinterInfo != null)
			m_GetPrinterInfo.CloseSocket();
		if(m_PrintJob != null)
			m_PrintJob.CloseSocket();
	}

	void CheckPrintInfo()
	{
		Post(new Runnable() { public void run() { m_Listener.StartCheckPrintInfo(); } });

		final HitiPPR_GetPrinterInfo info = new HitiPPR_GetPrinterInfo(m_Context, PRINTER_IP, PRINTER_PORT, null);
		// Stored before running, so Stop can close the connection while the request still waits on
		// the printer.
		m_GetPrinterInfo = info;
		// run() is called directly, so the request finishes on this worker thread before its
		// result is read.
		info.run();
		if(m_boStop)
		{
			info.CloseSocket();
			return;
		}
		// Any result other than MSG_GET_PRINTER_INFO counts as a failure; its message text goes to
		// ErrorCheckPrintInfo.
		if(info.GetResult() != MSGHandler.MSG_GET_PRINTER_INFO)
		{
			info.CloseSocket();
			PostMessage(info.GetResultMSG(), new MessageStep() { public void Run(Message msg) { m_Listener.ErrorCheckPrintInfo(msg); } });
			return;
		}

		m_strProductID = info.GetAttrProductIDString();
		Post(new Runnable() { public void run() { m_Listener.EndCheckPrintInfo(info.GetAttrWirelessType(), info.GetAttrProductIDString()); } });

		String strNewest = BurnFWUtility.GetTheNewestFWVersion(m_Context, m_strProductID, true).second;
		// A printer that reports no version counts as "0000", so any bundled image is newer. For
		// example, printer "1.0.5" gives "1050"; a bundled "1100" is higher, so the print pauses
		// for StartBurnFW.
		String strPrinterVersion = info.GetAttrFirmwareVersionString() == null ? "0000" : BurnFWUtility.VersionDigits(info.GetAttrFirmwareVersionString());
		LOG.i(TAG, "firmware " + strPrinterVersion + " newest " + strNewest);
		if(Integer.parseInt(strPrinterVersion) < Integer.parseInt(strNewest))
		{
			// Returning here ends this thread with the connection still open; nothing more happens
			// until the listener calls ContinueSendPhoto.
			Post(new Runnable() { public void run() { m_Listener.StartBurnFW(info.GetAttrWirelessType(), info.GetAttrProductIDString(), info); } });
			return;
		}
		SendAndFollow(info.GetSocket());
	}

	void SendAndFollow(Socket socket)
	{
		// Assigned before the stop check, so any Stop that arrives from now on finds the job and
		// closes its socket.
		m_PrintJob = new HitiPPR_PrintJob(m_Context, PRINTER_IP, PRINTER_PORT, null);
		m_PrintJob.SetSocket(socket);
		if(m_boStop)
		{
			m_PrintJob.CloseSocket();
			return;
		}
		// The photo is prepared only once; a restarted chain sends the bytes already held.
		if(m_PhotoData == null)
		{
			final int iResult = PreparePhoto();
			if(iResult != BitmapMonitorResult.SUCCESS)
			{
				m_PrintJob.CloseSocket();
				Post(new Runnable() { public void run() { m_Listener.ErrorPreparePhoto(iResult); } });
				return;
			}
		}
		if(SendJob())
			FollowJob();
	}

	/** Mask layer over the photo, mirrored if asked, as JPEG in m_PhotoData. */
	int PreparePhoto()
	{
		BitmapMonitorResult bmr = BitmapMonitor.GetBitmapFromFile(m_Context, m_strPhotoPath, false);
		if(!bmr.IsSuccess())
			return bmr.GetResult();
		Bitmap photo = bmr.GetBitmap();
		if(photo == null)
			return BitmapMonitorResult.ERROR_NO_PHOTO;
		try
		{
			// The photo is copied to ARGB_8888 only when a mask or a mirror will change its
			// pixels; the decoded bitmap is recycled once the copy has succeeded.
			if(m_strMaskPath != null || m_boMirror)
			{
				bmr = BitmapMonitor.Copy(photo, Bitmap.Config.ARGB_8888, true);
				if(!bmr.IsSuccess())
					return bmr.GetResult();
				photo.recycle();
				photo = bmr.GetBitmap();
			}
			if(m_strMaskPath != null)
			{
				bmr = BitmapMonitor.GetBitmapFromFile(m_Context, m_strMaskPath, false);
				if(!bmr.IsSuccess())
					return bmr.GetResult();
				Bitmap mask = bmr.GetBitmap();
				// A mask of a different size is scaled to the photo's exact size, so drawing it at
				// the top-left corner covers the whole photo.
				if(mask.getWidth() != photo.getWidth() || mask.getHeight() != photo.getHeight())
				{
					bmr = BitmapMonitor.CreateScaledBitmap(mask, photo.getWidth(), photo.getHeight(), true);
					if(!bmr.IsSuccess())
						return bmr.GetResult();
					mask.recycle();
					mask = bmr.GetBitmap();
				}
				// Drawn with a null paint over the photo, so the photo shows wherever the mask's
				// pixels are transparent.
				new Canvas(photo).drawBitmap(mask, 0, 0, null);
				mask.recycle();
			}
			if(m_boMirror)
			{
				Matrix matrix = new Matrix();
				// A horizontal scale of -1 flips the photo left to right; the result is a new
				// bitmap, and the old one is recycled.
				matrix.preScale(-1, 1);
				Bitmap mirrored = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), matrix, true);
				photo.recycle();
				photo = mirrored;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
			photo.recycle();
			m_PhotoData = out.toByteArray();
			return BitmapMonitorResult.SUCCESS;
		}
		catch(OutOfMemoryError e)
		{
			// Running out of memory at any stage becomes a result code instead of ending the
			// worker thread.
			return BitmapMonitorResult.ERROR_OUT_OF_MEMORY;
		}
	}

	boolean SendJob()
	{
		Post(new Runnable() { public void run() { m_Listener.StartSendingPhoto(0, m_iPrintCount); } });
		Map<String, String> params = new java.util.LinkedHashMap<String, String>();
		params.put("copies", String.valueOf(m_iPrintCount));
		params.put("method", String.valueOf(m_bytePrintMethod));
		params.put("flash_card", m_boFlashCard ? "1" : "0");
		params.put("metal", m_boMetalEnable ? "1" : "0");
		params.put("mask_color", String.valueOf(m_iMaskColor));
		params.put("mode", String.valueOf(m_PrintMode));
		HitiPPR_PrinterCommand.Answer answer;
		try
		{
			answer = m_PrintJob.Print(params, m_PhotoData);
		}
		catch(IOException e)
		{
			m_PrintJob.CloseSocket();
			// A connection failure and a printer refusal go to different listener methods; this
			// one carries the generic connection text.
			PostMessage(m_Context.getString(R.string.UNABLE_TO_CONNECT_TO_PRINTER), new MessageStep() { public void Run(Message msg) { m_Listener.ErrorSendingPhoto(msg); } });
			return false;
		}
		if(!answer.m_boOK)
		{
			m_PrintJob.CloseSocket();
			PostMessage(m_PrintJob.GetErrorMSG(answer.m_strErrorCode), new MessageStep() { public void Run(Message msg) { m_Listener.ErrorSendingPhotoDuetoPrinter(msg); } });
			return false;
		}
		// This job ID is what FollowJob polls and what Recover resumes.
		m_strJobID = answer.Get("job");
		// The name and key come from the earlier info request, so m_GetPrinterInfo must already be
		// set when this runs.
		final String strSSID = m_GetPrinterInfo.GetAttrSSID();
		final String strPassword = m_GetPrinterInfo.GetAttrSecurityKey();
		Post(new Runnable() { public void run() { m_Listener.EndSendingPhoto(strSSID, strPassword); } });
		return true;
	}

	void FollowJob()
	{
		Post(new Runnable() { public void run() { m_Listener.StartCheckPrinting(); } });
		// The timeout counts from the last change in the printed count, not from the start, so a
		// multi-copy job goes on as long as copies keep coming out.
		long lLastChange = System.currentTimeMillis();
		// Null and -1 differ from any real answer, so the first poll always reports the status and
		// the count and restarts the timer.
		String strLastStatus = null;
		int iLastPrinted = -1;
		while(true)
		{
			try
			{
				// Sleeping first spaces the polls 300 ms apart; an interrupt ends the following
				// without any report.
				Thread.sleep(POLL_MILLIS);
			}
			catch(InterruptedException e)
			{
				return;
			}
			if(m_boStop)
			{
				m_PrintJob.CloseSocket();
				return;
			}
			HitiPPR_PrinterCommand.Answer answer;
			try
			{
				answer = m_PrintJob.GetJobStatus(m_strJobID);
			}
			catch(IOException e)
			{
				m_PrintJob.CloseSocket();
				PostMessage(m_Context.getString(R.string.UNABLE_TO_CONNECT_TO_PRINTER), new MessageStep() { public void Run(Message msg) { m_Listener.ErrorCheckPrinting(msg); } });
				return;
			}
			if(!answer.m_boOK)
			{
				m_PrintJob.CloseSocket();
				PostMessage(m_PrintJob.GetErrorMSG(answer.m_strErrorCode), new MessageStep() { public void Run(Message msg) { m_Listener.ErrorCheckPrinting(msg); } });
				return;
			}
			String strState = answer.Get("state");
			// A job in the "error" state carries the printer's own error code under "error", which
			// is not the same as the request failure handled above.
			if("error".equals(strState))
			{
				m_PrintJob.CloseSocket();
				PostMessage(m_PrintJob.GetErrorMSG(answer.Get("error")), new MessageStep() { public void Run(Message msg) { m_Listener.ErrorCheckPrintingDuetoPrinter(msg); } });
				return;
			}
			// A missing status counts as 2, which StatusText shows as printing, as it does any
			// value other than 0, 1 or 3.
			String strStatus = StatusText(answer.GetInt("status", 2));
			if(!strStatus.equals(strLastStatus))
			{
				strLastStatus = strStatus;
				PostMessage(strStatus, new MessageStep() { public void Run(Message msg) { m_Listener.OnPrintingStatusChange(msg); } });
			}
			final int iPrinted = answer.GetInt("printed", 0);
			final int iTotal = answer.GetInt("total", m_iPrintCount);
			if(iPrinted != iLastPrinted)
			{
				iLastPrinted = iPrinted;
				lLastChange = System.currentTimeMillis();
				Post(new Runnable() { public void run() { m_Listener.OnPrintingCountChange(iPrinted, iTotal); } });
			}
			// Checked after the count, so the last copy is reported before the end; the print is
			// recorded before EndCheckPrinting.
			if("done".equals(strState))
			{
				m_PrintJob.CloseSocket();
				RecordPrint();
				final String strWarning = answer.Get("warning");
				Post(new Runnable() { public void run() { m_Listener.EndCheckPrinting(strWarning); } });
				return;
			}
			// For example, if printed stays at 1 for more than 90000 ms while the state is neither
			// done nor error, the job is closed and reported as timed out.
			if(System.currentTimeMillis() - lLastChange > TIME_OUT_MILLIS)
			{
				m_PrintJob.CloseSocket();
				PostMessage(m_Context.getString(R.string.PRINTER_TIME_OUT), new MessageStep() { public void Run(Message msg) { m_Listener.ErrorTimeOut(msg); } });
				return;
			}
		}
	}

	void Recover()
	{
		// Earlier failures closed their socket, so recovery opens a new connection to the printer.
		m_PrintJob = new HitiPPR_PrintJob(m_Context, PRINTER_IP, PRINTER_PORT, null);
		HitiPPR_PrinterCommand.Answer answer;
		try
		{
			m_PrintJob.Open();
			// m_strJobID is null when the printer refused the photo before any job was created.
			answer = m_PrintJob.Recover(m_strJobID);
		}
		catch(IOException e)
		{
			m_PrintJob.CloseSocket();
			PostMessage(m_Context.getString(R.string.UNABLE_TO_CONNECT_TO_PRINTER), new MessageStep() { public void Run(Message msg) { m_Listener.ErrorRecoveryPrinter(msg); } });
			return;
		}
		if(!answer.m_boOK)
		{
			m_PrintJob.CloseSocket();
			PostMessage(m_PrintJob.GetErrorMSG(answer.m_strErrorCode), new MessageStep() { public void Run(Message msg) { m_Listener.ErrorRecoveryPrinter(msg); } });
			return;
		}
		// A job the printer already has goes on; a photo it refused is sent again.
		if(m_strJobID != null || SendJob())
			FollowJob();
	}

	void RecordPrint()
	{
		PrintingInfoUtility printingInfo = new PrintingInfoUtility(m_Context);
		// Stores the requested copy count with the product ID and the mode name.
		printingInfo.InsertPrintingInfo(m_strProductID, String.valueOf(m_PrintMode), m_iPrintCount);
		printingInfo.Close();
	}

	String StatusText(int iStatus)
	{
		if(iStatus == 0)
			return m_Context.getString(R.string.PRINTER_STATUS_INITIALIZING);
		if(iStatus == 1)
			return m_Context.getString(R.string.PRINTER_STATUS_IDLE);
		if(iStatus == 3)
			return m_Context.getString(R.string.PRINTER_STATUS_PAUSED);
		return m_Context.getString(R.string.PRINTER_STATUS_PRINTING);
	}

	/** Runs a step on the main thread unless stopped by then. */
	void Post(final Runnable step)
	{
		// The stop and listener checks run on the main thread when the step leaves the queue, so
		// steps queued before Stop are dropped as well.
		m_MainHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if(!m_boStop && m_Listener != null)
					step.run();
			}
		});
	}

	/** A step that takes a Message. */
	interface MessageStep
	{
		void Run(Message msg);
	}

	/** Runs a step with a Message whose data holds strMSG under "MSG". */
	void PostMessage(String strMSG, final MessageStep step)
	{
		final Message msg = Message.obtain();
		Bundle data = new Bundle();
		data.putString("MSG", strMSG);
		msg.setData(data);
		Post(new Runnable() { public void run() { step.Run(msg); } });
	}
}
