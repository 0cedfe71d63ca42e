/*
 * Maps download, frame-install and upload error enums to user-facing text, drawn from string
 * resources or given as literal code tags. Each method is a stateless switch on the enum and uses
 * the Context only for resource lookup.
 */
package com.evreza.errorstring;

import android.content.Context;

import com.evreza.multiupload.WEB_UPLOAD_ERROR;
import com.evreza.prinfan.R;
import com.evreza.utility.Install.ZIP_AND_COPY_INSTALLER_ERROR;
import com.evreza.web.download.WEB_DOWNLOAD_ERROR;

public class HitiErrorString {
	
	/**
	 * Returns null for any constant not listed, while the other two methods fall back to "";
	 * passing a null err makes the switch throw NullPointerException.
	 */
	public static String WebDownloadErrorToString(Context context ,WEB_DOWNLOAD_ERROR err){	
		String result = null;
		switch(err)
		{		
			case ERROR_OPEN_CONNECTION:
				result = context.getString(R.string.WEB_DOWNLOAD_ERROR_OPEN_CONNECTION);
				break;
				
			case ERROR_SOCKET_CONNECTTION:
				result = context.getString(R.string.WEB_DOWNLOAD_ERROR_SOCKET_CONNECTTION);
				break;
				
			case ERROR_GET_FILE:
				result = context.getString(R.string.WEB_DOWNLOAD_ERROR_GET_FILE);
				break;
				
			case ERROR_SAVE_FILE:
				result = context.getString(R.string.WEB_DOWNLOAD_ERROR_SAVE_FILE);
				break;	
				
			case ERROR_UNKNOWN:
				result = context.getString(R.string.WEB_DOWNLOAD_ERROR_UNKNOWN);
				break;
			// NON yields the path message rather than a null result.
			case NON:
				result = context.getString(R.string.WEB_DOWNLOAD_ERROR_PATH);
				break;
			default:
				
				break;
		}
		return result;
	}
	
	public static String DownloadFrameInstallErrorToString(Context context, ZIP_AND_COPY_INSTALLER_ERROR err){
		String result = "";
		switch (err) {
		case ERROR_UNZIP:
			result =  context.getString(R.string.DOWNLOAD_FRAME_ERROR_401);
			break;
		case ERROR_COPY_FILE_CONFIG_XML_NOT_FOUND_PATH:
			// Only ERROR_UNZIP gets a localized message; the other listed errors return just a
			// numbered tag such as "(code:402)", and unlisted ones return "".
			result =  "(code:402)";
			break;
		case ERROR_COPY_FILE_CONFIG_XML_PARSE_FAIL:
			result =  "(code:403)";
			break;
		case ERROR_COPY_FILE_RESPONSE_BACK_FAIL:
			result =  "(code:404)";
			break;
		case ERROR_USER_INVALID:
			result =  "(code:405)";
			break;
		case ERROR_COPY_FILE_RESPONSE_SERVER_REJECT:
			result =  "(code:406)";
			break;
		default:
			break;
		}
		
		return result;
	}
	
	/**
	 * Only UPLOAD_INTERNET_FAIL yields text; every other constant gives "".
	 */
	public static String WebUploadErrorToString(Context context ,WEB_UPLOAD_ERROR err){
		String result = "";
		
		switch(err)
		{	
			case UPLOAD_INTERNET_FAIL:
				
				result = context.getString(R.string.UPLOAD_INTERNET_FAIL);
				break;
				
			default:
			{
				result = "";
			}
		}
		
		return result;
	}
}
