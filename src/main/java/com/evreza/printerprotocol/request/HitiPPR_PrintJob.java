/*
 * Uses the base class's connection and wire format but does not run as a thread: call Open, then
 * Print, then GetJobStatus or Recover with the job ID from Print's answer. IOExceptions reach the
 * caller instead of being posted.
 */
package com.evreza.printerprotocol.request;

import android.content.Context;

import com.evreza.printerprotocol.MSGHandler;

import java.io.IOException;
import java.util.Map;

/**
 * The steps of a print job, called one by one on the caller's own thread (PrintingPhotoUtility):
 * send the photo, ask how the job goes, ask the printer to recover after an error.
 */
public class HitiPPR_PrintJob extends HitiPPR_PrinterCommand
{
	public HitiPPR_PrintJob(Context context, String strIP, int iPort, MSGHandler handler)
	{
		super(context, strIP, iPort, handler);
	}

	/** Not started as a thread: the job's steps are separate calls. */
	@Override
	protected void Request() throws IOException
	{
	}

	/** Opens a new connection when none is set. */
	public void Open() throws IOException
	{
		// A socket set through SetSocket is reused while it is still open.
		if(m_Socket == null || m_Socket.isClosed())
			Connect();
	}

	/** Sends the photo and its print parameters; OK answers carry "job". */
	public Answer Print(Map<String, String> params, byte[] photo) throws IOException
	{
		return Exchange("PRINT", params, photo);
	}

	/** OK answers carry "state" (printing, done, error), "printed", "total", "status", "error", "warning". */
	public Answer GetJobStatus(String strJobID) throws IOException
	{
		return Exchange("JOB", Params("job", strJobID), null);
	}

	/** After the user dealt with a printer error: OK when the printer can go on. */
	public Answer Recover(String strJobID) throws IOException
	{
		// Without a job ID the request carries no parameters.
		return Exchange("RECOVER", strJobID == null ? null : Params("job", strJobID), null);
	}
}
