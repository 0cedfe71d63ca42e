/*
 * Uploads one image file to a photo album web endpoint and reports the outcome through an IUpload
 * callback. UploadPhoto checks the credentials, the path and that the file exists. MakeParams then
 * fills a map with an AES-encrypted credential string and the album id, and a WebRequestNew sends
 * the file with those params. WebPostRequest.GetResponseCode reads the reply, and only "s01"
 * counts as success.
 */
package com.evreza.multiupload;

import android.content.Context;

import com.evreza.jni.hello.Hello;
import com.evreza.utility.EncryptAndDecryptAES;
import com.evreza.utility.FileUtility;
import com.evreza.utility.LogManager;
import com.evreza.utility.MobileInfo;
import com.evreza.web.WebPostRequest;
import com.evreza.web.WebRequestNew;

import java.util.HashMap;
import java.util.Map;

public class UploadPhotoNew
{
	private Context mContext = null;
	
	private String mAlbumPID = null;
	private String mUser = null;
	private String mPassword = null;
	
	/**
	 * Replaced on each upload, so Stop reaches only the most recent request and does nothing
	 * before the first one.
	 */
	private WebRequestNew mPostUrlConnection = null;
	
	private LogManager LOG = null;
	private String TAG = "UploadVolley";
	
	public UploadPhotoNew(Context ctx, String user, String password, String albumPID)
	{
		mContext = ctx;
		
		mAlbumPID = albumPID;
		
		mUser = user;
		mPassword = password;
		
		LOG = new LogManager( 1 );
	}
	
	public void Stop()
	{
		if( mPostUrlConnection != null )
			mPostUrlConnection.Stop();
	}
	
	// Builds the encrypted credential parameter and the album id for the upload request
	private void MakeParams( Map< String, String > params)
	{
		String tempTime = MobileInfo.GetTimeStamp();
		String tempIMEI = MobileInfo.GetIMEI( mContext );
		
		// The plaintext is user, password, timestamp and IMEI, each followed by the separator, so
		// the timestamp and IMEI change the ciphertext on every call.
		String strOption1 = EncryptAndDecryptAES.EncryptStr( mUser + "YOUR_SEPARATOR_SECRET" +
				mPassword + "YOUR_SEPARATOR_SECRET" + tempTime + "YOUR_SEPARATOR_SECRET" +
				tempIMEI + "YOUR_SEPARATOR_SECRET",
				Hello.SayGoodBye( mContext, 1289 ), Hello.SayHello( mContext, 1289 ) );
		
		// Clearing first leaves exactly two keys even if the caller passes a map that already
		// holds entries.
		params.clear();

		params.put( "option1" , strOption1 );
		// String.valueOf turns a null album id into the text "null" rather than throwing.
		params.put( "album_pid" , String.valueOf( mAlbumPID ) );
		
		LOG.i( TAG, "MakeParams option1 length: " + params.get( "option1" ).length() );
	}
	
	/**
	 * The response comes back directly from UploadPhotoURLConnection, so this method blocks its
	 * calling thread until the upload ends.
	 */
	public void UploadPhoto( String imagePath, final IUpload iUpload )
	{
		if( iUpload == null )
			return;
		
		if( mUser == null || mPassword == null )
		{
			// Missing credentials and a null path get the same UPLOAD_INTERNET_FAIL code as a
			// failed upload.
			iUpload.GetResponse( WEB_UPLOAD_ERROR.UPLOAD_INTERNET_FAIL, imagePath );
		}
		else
		{
			if( imagePath == null )
				iUpload.GetResponse( WEB_UPLOAD_ERROR.UPLOAD_INTERNET_FAIL, imagePath );
			else
			{
				if( FileUtility.FileExist( imagePath ) )
				{
					LOG.i( TAG, "UploadPhoto path:\n" + imagePath );
					
					Map< String, String > params = new HashMap< String, String >();
					
					MakeParams( params );
					
					final WebPostRequest webpost = new WebPostRequest();
					
					String response = null;

					mPostUrlConnection = new WebRequestNew();
					mPostUrlConnection.SetImageData( this.mContext , params , imagePath );
					response = mPostUrlConnection.UploadPhotoURLConnection( "https://www.photo-album.example/api/albumapi/photoadd/" , params );

					LOG.i( TAG, "GetResponse:\n " + response );
					
					String resultStr = webpost.GetResponseCode(response);
					
					if( resultStr != null && resultStr.equals("s01") )
					{
						params.clear();
						
						iUpload.RemoveRecord(resultStr);
						iUpload.GetResponse(WEB_UPLOAD_ERROR.UPLOAD_SUCCESS, imagePath);
					}
					else
						iUpload.GetResponse( WEB_UPLOAD_ERROR.UPLOAD_INTERNET_FAIL, imagePath );
				}
				else
				{
					// A missing file still triggers RemoveRecord, with an empty string, before the
					// failure report.
					iUpload.RemoveRecord( "" );
					iUpload.GetResponse( WEB_UPLOAD_ERROR.UPLOAD_INTERNET_FAIL, imagePath );
				}
			}
		}
	}

	/**
	 * This class calls only GetResponse and RemoveRecord; TimeOut and GetError are never invoked
	 * here.
	 */
	public interface IUpload
	{
		public void GetResponse( WEB_UPLOAD_ERROR webUploadError, String imagePath );
		public void RemoveRecord( String strResp );
		public void TimeOut();
		public void GetError( String error );
	}
}
