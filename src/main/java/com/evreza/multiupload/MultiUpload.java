/*
 * Works from storage, not memory: StartUpload and each NextUpload reload the saved selection and
 * send its first entry, and on success RemoveRecord removes that entry before the screen is told.
 * Each photo is uploaded on a new plain thread, and the result comes back through a main-looper
 * Handler. m_boCancel is volatile because both threads read it; once set, it makes late results
 * and later NextUpload calls do nothing. StartUpload must run before NextUpload, because
 * NextUpload dismisses the dialog that StartUpload builds.
 */
package com.evreza.multiupload;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.evreza.trace.GlobalVariable_UserInfo;
import com.evreza.debug.DebugLog;
import com.evreza.utility.LogManager;

import java.util.ArrayList;

/**
 * Uploads the photos picked in the gallery tray (MultiContainer's stored selection) into a cloud
 * album, one after another, each through UploadPhotoNew in a worker thread, as the logged-in
 * member. A progress dialog (the screen's view) stays up until the last photo is sent, an upload
 * fails (error alert with the screen's texts, UploadFail) or its cancel button is pressed
 * (UploadCancel). The screen drives the steps: onProgress(remaining, photo) is called first with
 * the total and again after each photo, and the screen answers with NextUpload(remaining).
 * A sent photo leaves the stored selection, so a retry sends only the rest.
 */
public class MultiUpload
{
	/** What the screen provides and is told; all calls come on the main thread. */
	public interface MultiUploadInterface
	{
		void UploadFail();

		void UploadComplete();

		void UploadCancel();

		View SetProgressDialogView(int iTotalNumber);

		void SetProgressTextView(View customView, int iTotalNumber);

		void onProgress(int iSize, String strUploadFileName);

		Button SetDialogButton(View customView);

		String SetErrorAlertBtn();

		String SetErrorAlertMessage(WEB_UPLOAD_ERROR result);
	}

	private final Context m_Context;
	private MultiUploadInterface m_Listener = null;
	private String m_strAlbumPID = null;

	private final Handler m_Handler = new Handler(Looper.getMainLooper());
	private AlertDialog m_ProgressDialog = null;
	private View m_DialogView = null;
	private UploadPhotoNew m_Upload = null;
	private volatile boolean m_boCancel = false;

	private static final String TAG = "MultiUpload";
	private LogManager LOG = new LogManager(DebugLog.UPLOAD_CLOUD_ALBUM_DEBUG_LOG);

	public MultiUpload(Context context)
	{
		m_Context = context;
	}

	public MultiUpload(Context context, MultiUploadInterface listener, String strAlbumPID)
	{
		m_Context = context;
		m_Listener = listener;
		m_strAlbumPID = strAlbumPID;
	}

	/** Forgets the stored selection, before a new upload begins. */
	public void CleanUploadPhotoInfo()
	{
		UploadPhotoInfo.Clean(m_Context);
	}

	/** Shows the progress dialog and reports the whole selection as still to send. */
	public void StartUpload()
	{
		int iTotal = UploadPhotoInfo.Load(m_Context).size();
		m_boCancel = false;

		// The dialog and its view are built once per instance and reused; a later StartUpload only
		// updates the total text.
		if(m_ProgressDialog == null)
		{
			m_DialogView = m_Listener.SetProgressDialogView(iTotal);
			m_ProgressDialog = new AlertDialog.Builder(m_Context).create();
			m_ProgressDialog.setCancelable(false);
			m_ProgressDialog.setCanceledOnTouchOutside(false);
			m_ProgressDialog.setView(m_DialogView);

			Button cancelButton = m_Listener.SetDialogButton(m_DialogView);
			cancelButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Cancel();
				}
			});
		}
		else
		{
			m_Listener.SetProgressTextView(m_DialogView, iTotal);
		}

		m_ProgressDialog.show();
		// The null file name marks the first call, made before any photo is sent.
		m_Listener.onProgress(iTotal, null);
	}

	/** Sends the next stored photo; with none left the upload is complete. */
	public void NextUpload(int iRemaining)
	{
		if(m_boCancel) return;

		ArrayList<UploadPhotoInfo> list = UploadPhotoInfo.Load(m_Context);
		// The upload ends as complete when either the screen's count or the stored list runs out.
		if(iRemaining <= 0 || list.isEmpty())
		{
			m_ProgressDialog.dismiss();
			m_Listener.UploadComplete();
			return;
		}

		final String strPath = list.get(0).m_strPath;
		// The count left after this photo; for example, 3 stored photos give 2, which onProgress
		// reports on success.
		final int iLeft = list.size() - 1;

		GlobalVariable_UserInfo userInfo = new GlobalVariable_UserInfo(m_Context);
		userInfo.RestoreGlobalVariable();
		String strUser = userInfo.GetUser();
		// An empty user name is passed on as null.
		if(strUser != null && strUser.length() == 0) strUser = null;
		// A new uploader is made for each photo, and m_Upload keeps the latest one so Cancel can
		// stop it.
		final UploadPhotoNew upload = new UploadPhotoNew(m_Context, strUser, userInfo.GetPassword(), m_strAlbumPID);
		m_Upload = upload;

		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// Defaults to failure, so an upload that never calls GetResponse, or throws
				// LinkageError, ends in Fail.
				final WEB_UPLOAD_ERROR[] result = { WEB_UPLOAD_ERROR.UPLOAD_INTERNET_FAIL };
				try
				{
					upload.UploadPhoto(strPath, new UploadPhotoNew.IUpload()
					{
						@Override
						public void GetResponse(WEB_UPLOAD_ERROR webUploadError, String strImagePath)
						{
							result[0] = webUploadError;
						}

						@Override
						public void RemoveRecord(String strResp)
						{
							// Removes the photo by path from storage, so the next NextUpload's
							// Load starts at the following photo.
							UploadPhotoInfo.Remove(m_Context, strPath);
						}

						@Override
						public void TimeOut()
						{
						}

						@Override
						public void GetError(String strError)
						{
						}
					});
				}
				catch(LinkageError e)
				{
					// The album server's key comes from the native library; without it the
					// upload stops here.
					LOG.e(TAG, "no native key: " + e);
				}

				// The result goes back to the main thread, where the dialog and the listener may
				// be touched.
				m_Handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						// A cancel that came while the photo was in flight drops the result
						// silently.
						if(m_boCancel) return;

						if(result[0] == WEB_UPLOAD_ERROR.UPLOAD_SUCCESS)
						{
							m_Listener.onProgress(iLeft, strPath);
						}
						else
						{
							Fail(result[0]);
						}
					}
				});
			}
		}, TAG).start();
	}

	private void Cancel()
	{
		// The flag is set first, so a result already posted finds it set and does nothing.
		m_boCancel = true;
		if(m_Upload != null) m_Upload.Stop();
		m_ProgressDialog.dismiss();
		m_Listener.UploadCancel();
	}

	private void Fail(WEB_UPLOAD_ERROR result)
	{
		m_ProgressDialog.dismiss();

		new AlertDialog.Builder(m_Context)
				.setMessage(m_Listener.SetErrorAlertMessage(result))
				.setCancelable(false)
				.setPositiveButton(m_Listener.SetErrorAlertBtn(), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				})
				.show();

		// The screen is told after the alert is shown; the alert's button only closes it and
		// starts no retry.
		m_Listener.UploadFail();
	}
}
