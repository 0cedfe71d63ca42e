/*
 * Checks the backup settings, the network and the account once. It then walks the queued photos in
 * path order, sends each mask before its photo, and deletes each file only after the server
 * accepts it. Stop may come from another thread: it sets a flag that is read between files and
 * aborts the request in flight, and Run then reports STOPPED rather than FAIL.
 */
package com.evreza.service.upload;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Pair;

import com.evreza.jni.hello.Hello;
import com.evreza.jscommand.JSCommand;
import com.evreza.trace.GlobalVariable_UploadInfo;
import com.evreza.utility.EncryptAndDecryptAES;
import com.evreza.debug.DebugLog;
import com.evreza.utility.LogManager;
import com.evreza.utility.MobileInfo;
import com.evreza.utility.UserInfo;
import com.evreza.web.WebPostRequest;
import com.evreza.web.WebRequestNew;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * One pass over the backup queue of UploadUtility, run off the main thread by the upload service
 * and the upload job: when the backup is on (Upload 1), the network is allowed (UploadMethod 0
 * needs Wi-Fi, 1 takes any) and the uploader is the logged-in member, each queued photo and its
 * mask are posted to the album server's backup, oldest first, and removed once accepted. The pass
 * ends at the first failure; what is left waits for the next pass.
 */
class PhotoBackup
{
	static final String BACKUP_URL = "https://www.photo-album.example/api/backupapi/photoadd/";

	/** Why a pass ended. */
	enum RESULT { DONE, UPLOAD_OFF, NETWORK_NOT_ALLOWED, NO_MEMBER, FAIL, STOPPED }

	private final Context m_Context;
	/**
	 * volatile: Stop writes it on another thread, and Run's thread reads it.
	 */
	private volatile boolean m_boStop = false;
	private volatile WebRequestNew m_Request = null;

	private static final String TAG = "PhotoBackup";
	private LogManager LOG = new LogManager(DebugLog.UploadThread_DEBUG_LOG);

	PhotoBackup(Context context)
	{
		m_Context = context;
	}

	RESULT Run()
	{
		GlobalVariable_UploadInfo uploadInfo = new GlobalVariable_UploadInfo(m_Context);
		uploadInfo.RestoreGlobalVariable();

		if(uploadInfo.GetUpload() != 1) return RESULT.UPLOAD_OFF;
		// UploadMethod 0 on mobile data ends here; any other value needs only a connection.
		if(uploadInfo.GetUploadMethod() == 0 && !IsWifi()) return RESULT.NETWORK_NOT_ALLOWED;
		if(uploadInfo.GetUploadMethod() != 0 && !IsConnected()) return RESULT.NETWORK_NOT_ALLOWED;

		Pair<String, String> account = UserInfo.GetUP(m_Context, uploadInfo.GetUploader());
		if(account == null) return RESULT.NO_MEMBER;

		File[] photos = UploadUtility.GetUploadFolder(m_Context).listFiles(new FilenameFilter()
		{
			@Override
			public boolean accept(File dir, String name)
			{
				return name.endsWith(UploadUtility.PHOTO_SUFFIX);
			}
		});
		// Path order gives every pass the same order.
		Arrays.sort(photos);

		for(File photo : photos)
		{
			if(m_boStop) return RESULT.STOPPED;

			// Strips the photo suffix: …/upload/abc_photo.jpg gives …/upload/abc, and so the mask
			// …/upload/abc_mask.png.
			String strBase = photo.getPath().substring(0, photo.getPath().length() - UploadUtility.PHOTO_SUFFIX.length());
			File mask = new File(strBase + UploadUtility.MASK_SUFFIX);

			// Mask before photo: if the mask fails, both stay queued; if the photo fails, only the
			// photo is sent again next pass.
			if(mask.exists())
			{
				if(!Send(account, mask, "mask")) return m_boStop ? RESULT.STOPPED : RESULT.FAIL;
				mask.delete();
			}
			if(!Send(account, photo, "photo")) return m_boStop ? RESULT.STOPPED : RESULT.FAIL;
			photo.delete();
		}

		return RESULT.DONE;
	}

	void Stop()
	{
		m_boStop = true;
		// Read once into a local, since Send may clear the field between the check and the call.
		WebRequestNew request = m_Request;
		if(request != null) request.Stop();
	}

	/** Posts one file; the member's credentials go encrypted with the app's native key. */
	private boolean Send(Pair<String, String> account, File file, String strKind)
	{
		// The credentials and the MobileInfo.GetTimeStamp and GetIMEI values are joined by
		// JSCommand.UP, each followed by it, then encrypted.
		String strOption1 = EncryptAndDecryptAES.EncryptStr(account.first + JSCommand.UP + account.second + JSCommand.UP
				+ MobileInfo.GetTimeStamp() + JSCommand.UP + MobileInfo.GetIMEI(m_Context) + JSCommand.UP,
				Hello.SayGoodBye(m_Context, 1289), Hello.SayHello(m_Context, 1289));

		Map<String, String> params = new HashMap<String, String>();
		params.put("option1", strOption1);
		params.put("kind", strKind);

		WebRequestNew request = new WebRequestNew();
		// Published before the stop check: either Stop finds this request to abort, or Send sees
		// the flag and returns.
		m_Request = request;
		if(m_boStop) return false;
		request.SetImageData(m_Context, params, file.getPath());
		String strResponse = request.UploadPhotoURLConnection(BACKUP_URL, params);
		m_Request = null;

		LOG.i(TAG, "Send " + file.getName() + ": " + strResponse);
		// WebPostRequest.Success decides from the raw response whether the server accepted the
		// file.
		return new WebPostRequest().Success(strResponse);
	}

	@SuppressWarnings("deprecation")
	private boolean IsWifi()
	{
		NetworkInfo info = GetNetwork();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	private boolean IsConnected()
	{
		NetworkInfo info = GetNetwork();
		return info != null && info.isConnected();
	}

	@SuppressWarnings("deprecation")
	private NetworkInfo GetNetwork()
	{
		ConnectivityManager cm = (ConnectivityManager) m_Context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No connectivity service, or no active network, counts as offline.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}
}
