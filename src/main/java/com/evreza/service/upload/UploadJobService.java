/*
 * Each job run starts a PhotoBackup pass on a new thread and reports the run finished when the
 * pass ends; a stop from the scheduler aborts the pass.
 */
package com.evreza.service.upload;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;

import com.evreza.debug.DebugLog;
import com.evreza.utility.LogManager;

/**
 * The periodic upload job that UploadUtility.startJobService schedules: each run is one backup
 * pass (PhotoBackup) in a worker thread; a pass that fails is tried again at the next period.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class UploadJobService extends JobService
{
	private PhotoBackup m_Backup = null;

	private static final String TAG = "UploadJobService";
	private LogManager LOG = new LogManager(DebugLog.UploadThread_DEBUG_LOG);

	@Override
	public boolean onStartJob(final JobParameters params)
	{
		m_Backup = new PhotoBackup(getApplicationContext());
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				PhotoBackup.RESULT result = PhotoBackup.RESULT.FAIL;
				try
				{
					result = m_Backup.Run();
				}
				catch(LinkageError e)
				{
					LOG.e(TAG, "no native key, backup stops: " + e);
				}
				LOG.i(TAG, "backup pass: " + result);
				jobFinished(params, false);
			}
		}, TAG).start();

		// true: the work goes on in the thread until jobFinished.
		return true;
	}

	@Override
	public boolean onStopJob(JobParameters params)
	{
		if(m_Backup != null) m_Backup.Stop();
		// false: the stopped run is not retried; the period brings the next one.
		return false;
	}
}
