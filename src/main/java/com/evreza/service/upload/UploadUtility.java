/*
 * Holds the queue layout and the switches of the backup. Files go into an upload folder under the
 * app's files dir as pairs named by one base name plus PHOTO_SUFFIX or MASK_SUFFIX, which
 * PhotoBackup matches up again. The start and stop methods drive the one-shot service and the
 * periodic job, which both empty that folder.
 */
package com.evreza.service.upload;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;

import com.evreza.AppInfo.AppInfo.APP_MODE;
import com.evreza.trace.GlobalVariable_UploadInfo;
import com.evreza.trace.GlobalVariable_UserInfo;
import com.evreza.utility.FileUtility;
import com.evreza.debug.DebugLog;
import com.evreza.utility.LogManager;

import java.io.File;

/**
 * The cloud backup of printed photos: the editor queues each printed photo (and its mask) here,
 * and the upload service (UploadService, started by the app) or the periodic upload job
 * (UploadJobService) sends the queue to the member's backup on the maker's album server, as the
 * cloud-backup settings (GlobalVariable_UploadInfo Upload, UploadMethod) allow.
 */
public class UploadUtility
{
	public static final String BUNDLE_MSG_APP_MODE = "BUNDLE_MSG_APP_MODE";
	static final int UPLOAD_JOB_ID = 5101;
	/**
	 * 900000 ms is 15 minutes, the shortest period JobScheduler allows from Android 7 on.
	 */
	static final long UPLOAD_JOB_PERIOD = 15 * 60 * 1000L;
	static final String UPLOAD_FOLDER = "upload";
	static final String PHOTO_SUFFIX = "_photo.jpg";
	static final String MASK_SUFFIX = "_mask.png";

	private static final String TAG = "UploadUtility";
	private static LogManager LOG = new LogManager(DebugLog.UploadThread_DEBUG_LOG);

	/** True when a member is logged in and verified. */
	public static boolean HaveVerify(GlobalVariable_UserInfo userInfo)
	{
		String strUser = userInfo.GetUser();
		// A verify value other than 1, or an empty or null user, counts as not verified.
		return userInfo.GetVerify() == 1 && strUser != null && strUser.length() > 0;
	}

	/** True when the member has the cloud backup on, so a printed photo is to be queued. */
	public static boolean NeedUploadPhoto(Context context)
	{
		GlobalVariable_UserInfo userInfo = new GlobalVariable_UserInfo(context);
		userInfo.RestoreGlobalVariable();
		GlobalVariable_UploadInfo uploadInfo = new GlobalVariable_UploadInfo(context);
		uploadInfo.RestoreGlobalVariable();

		// Both settings are read again from storage on each call.
		return HaveVerify(userInfo) && uploadInfo.GetUpload() == 1;
	}

	/** Queues the photo (JPEG) and its mask (PNG, when not null) for the backup. */
	public static void AddUploadPhoto(Context context, Bitmap photo, Bitmap mask)
	{
		// One base name serves both files, so their names differ only in suffix.
		String strName = GetUploadFolder(context).getPath() + File.separator + FileUtility.GetNewNameWithExt("", null);

		// The mask goes first: a queued photo is taken up with whatever mask sits beside it.
		if(mask != null) FileUtility.SaveBitmap(strName + MASK_SUFFIX, mask, Bitmap.CompressFormat.PNG);
		// The save result is only logged, not returned.
		boolean bSaved = FileUtility.SaveBitmap(strName + PHOTO_SUFFIX, photo, Bitmap.CompressFormat.JPEG);
		LOG.i(TAG, "AddUploadPhoto " + strName + " " + bSaved);
	}

	public static void startUploadService(Context context, APP_MODE mode)
	{
		Intent intent = new Intent(context, UploadService.class);
		intent.putExtra(BUNDLE_MSG_APP_MODE, mode.toString());
		context.startService(intent);
	}

	public static void stopUploadService(Context context)
	{
		context.stopService(new Intent(context, UploadService.class));
	}

	/** Schedules the periodic upload job (Android 5 and later); it runs only with a network. */
	public static void startJobService(Context context, APP_MODE mode)
	{
		// JobScheduler needs Android 5, so older devices get no job.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;

		// Scheduling again with UPLOAD_JOB_ID replaces the earlier job. The Wi-Fi rule is applied
		// later by PhotoBackup, not here. The job is not persisted, so it is gone after a reboot
		// until it is scheduled again.
		JobInfo job = new JobInfo.Builder(UPLOAD_JOB_ID, new ComponentName(context, UploadJobService.class))
				.setPeriodic(UPLOAD_JOB_PERIOD)
				.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
				.setPersisted(false)
				.build();
		JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
		int iResult = scheduler.schedule(job);
		LOG.i(TAG, "startJobService " + mode + " " + iResult);
	}

	public static void stopJobService(Context context)
	{
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;

		JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
		// Cancels by id; a pass that is running gets onStopJob.
		scheduler.cancel(UPLOAD_JOB_ID);
	}

	static File GetUploadFolder(Context context)
	{
		File folder = new File(context.getFilesDir(), UPLOAD_FOLDER);
		// Created on every call so both the writers and PhotoBackup's listing find it.
		folder.mkdirs();
		return folder;
	}
}
