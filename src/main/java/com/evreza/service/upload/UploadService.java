/*
 * Each service instance runs at most one PhotoBackup pass on its own thread and stops itself
 * afterwards; onDestroy aborts a pass that is still running.
 */
package com.evreza.service.upload;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.evreza.debug.DebugLog;
import com.evreza.utility.LogManager;

/**
 * Started by UploadUtility.startUploadService: runs one backup pass (PhotoBackup) in a worker
 * thread and stops itself when it ends. A start while a pass runs adds nothing; stopping the
 * service aborts the pass. A pass that needs the app's native key stops there when the native
 * library is absent.
 */
public class UploadService extends Service
{
	private PhotoBackup m_Backup = null;
	private Thread m_Thread = null;

	private static final String TAG = "UploadService";
	private LogManager LOG = new LogManager(DebugLog.UploadThread_DEBUG_LOG);

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// m_Thread is never reset, so later starts to the same instance are ignored.
		if(m_Thread == null)
		{
			m_Backup = new PhotoBackup(getApplicationContext());
			m_Thread = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					PhotoBackup.RESULT result = PhotoBackup.RESULT.FAIL;
					// UnsatisfiedLinkError is a LinkageError, so the thread still reaches
					// stopSelf.
					try
					{
						result = m_Backup.Run();
					}
					catch(LinkageError e)
					{
						LOG.e(TAG, "no native key, backup stops: " + e);
					}
					LOG.i(TAG, "backup pass: " + result);
					// Stops without a start id, so a start that came during the pass does not keep
					// the service running.
					stopSelf();
				}
			}, TAG);
			m_Thread.start();
		}

		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy()
	{
		if(m_Backup != null) m_Backup.Stop();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		// Only started, never bound.
		return null;
	}
}
