/*
 * File helpers for external storage: the storage and app folder paths, and folder creation and
 * recursive deletion. Also path splitting, unique stamp-based names, and saving bitmaps, photos
 * and appended text. The save methods make the target's folder first. They log I/O failures and
 * return false or null rather than throwing. NewStamp is synchronized and keeps its last value in
 * a static field, so names stay unique across threads in one process.
 */
package com.evreza.utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

/**
 * File and folder helpers on the external storage ("SD card"): paths and unique names, folder
 * create and delete, and saving bitmaps and text.
 */
public class FileUtility
{
	private static final String TAG = "FileUtility";
	private static LogManager LOG = new LogManager(0);

	/**
	 * Last millisecond handed out by NewStamp.
	 */
	private static long s_lLastStamp = 0;

	/** True when the external storage is mounted and writable. */
	public static boolean SDCardState()
	{
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static String GetSDRootPath()
	{
		return Environment.getExternalStorageDirectory().getPath();
	}

	/** The app's own folder on the external storage, without a trailing "/". */
	public static String GetSDAppRootPath(Context context)
	{
		return GetSDRootPath() + File.separator + "Android" + File.separator + "data" + File.separator
				+ context.getPackageName() + File.separator + "files";
	}

	/** True for an absolute file path; false for a path inside the app's assets. */
	public static boolean IsFromSDCard(Context context, String strPath)
	{
		return strPath != null && strPath.startsWith(File.separator);
	}

	public static boolean FileExist(String strPath)
	{
		return strPath != null && new File(strPath).exists();
	}

	public static boolean CreateFolder(String strPath)
	{
		File folder = new File(strPath);
		// True also when the folder already exists.
		return folder.isDirectory() || folder.mkdirs();
	}

	public static boolean DeleteFile(String strPath)
	{
		File file = new File(strPath);
		// False for a folder or a missing path.
		return file.isFile() && file.delete();
	}

	/** Deletes the folder with everything in it. */
	public static boolean DeleteFolder(String strPath)
	{
		return DeleteTree(new File(strPath));
	}

	private static boolean DeleteTree(File file)
	{
		if(!file.exists())
			return false;
		File[] children = file.listFiles();
		// listFiles gives null for a plain file, so the recursion ends there.
		if(children != null)
		{
			for(File child : children)
				DeleteTree(child);
		}
		// The contents go first because a folder that still has children cannot be deleted.
		return file.delete();
	}

	/** The name after the last "/". */
	public static String GetFileName(String strPath)
	{
		// With no "/" lastIndexOf is -1, so the whole string is returned.
		return strPath.substring(strPath.lastIndexOf('/') + 1);
	}

	public static String GetFileNameWithoutExt(String strPath)
	{
		String strName = GetFileName(strPath);
		int iDot = strName.lastIndexOf('.');
		return iDot < 0 ? strName : strName.substring(0, iDot);
	}

	/** The folder part of a path, without a trailing "/"; "" for a bare name. */
	public static String GetFolderFullPath(String strPath)
	{
		int iSlash = strPath.lastIndexOf('/');
		return iSlash < 0 ? "" : strPath.substring(0, iSlash);
	}

	/** Replaces the extension of the name (strExt with its dot, e.g. ".png"), or adds it. */
	public static String ChangeFileExt(String strName, String strExt)
	{
		int iDot = strName.lastIndexOf('.');
		// A dot at or before the last "/" belongs to a folder; e.g. "a.b/c" with ".png" gives
		// "a.b/c.png".
		if(iDot <= strName.lastIndexOf('/'))
			return strName + strExt;
		return strName.substring(0, iDot) + strExt;
	}

	/** A new unique name "<prefix>_<time stamp><ext>" ("<time stamp><ext>" with no prefix). */
	public static String GetNewNameWithExt(String strExt, String strPrefix)
	{
		String strStamp = NewStamp();
		if(strPrefix == null || strPrefix.length() == 0)
			return strStamp + strExt;
		return strPrefix + "_" + strStamp + strExt;
	}

	/** A new unique name, as GetNewNameWithExt, with the extension of strName (a name or ".ext"). */
	public static String GetNewName(String strName, String strPrefix)
	{
		String strFileName = GetFileName(strName);
		int iDot = strFileName.lastIndexOf('.');
		return GetNewNameWithExt(iDot < 0 ? "" : strFileName.substring(iDot), strPrefix);
	}

	/* yyyyMMdd_HHmmssSSS; never the same twice in one run. */
	private static synchronized String NewStamp()
	{
		long lNow = System.currentTimeMillis();
		// Two calls in the same millisecond get consecutive values, e.g. 1000 then 1001, so the
		// second name ends one millisecond later.
		if(lNow <= s_lLastStamp)
			lNow = s_lLastStamp + 1;
		s_lLastStamp = lNow;
		return new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.US).format(new Date(lNow));
	}

	/** Writes the bitmap at full quality, making the folder first. */
	public static boolean SaveBitmap(String strPath, Bitmap bmp, Bitmap.CompressFormat format)
	{
		if(bmp == null || bmp.isRecycled())
			return false;
		CreateFolder(GetFolderFullPath(strPath));
		FileOutputStream out = null;
		try
		{
			out = new FileOutputStream(strPath);
			// Quality 100 matters for JPEG; PNG is lossless and compress takes no quality setting
			// for it.
			return bmp.compress(format, 100, out);
		}
		catch(IOException e)
		{
			LOG.e(TAG, "SaveBitmap " + strPath + ": " + e);
			return false;
		}
		finally
		{
			if(out != null)
			{
				try
				{
					out.close();
				}
				catch(IOException e)
				{
				}
			}
		}
	}

	/**
	 * Saves the bitmap like SaveBitmap and adds it to the phone's photos. Gives the photo's
	 * content Uri (its file Uri if the media store takes no row), or null when the file was not
	 * written.
	 */
	public static Uri SavePhoto(Context context, String strPath, Bitmap bmp, Bitmap.CompressFormat format)
	{
		if(!SaveBitmap(strPath, bmp, format))
			return null;

		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, strPath);
		values.put(MediaStore.Images.Media.TITLE, GetFileNameWithoutExt(strPath));
		values.put(MediaStore.Images.Media.DISPLAY_NAME, GetFileName(strPath));
		values.put(MediaStore.Images.Media.MIME_TYPE, format == Bitmap.CompressFormat.JPEG ? "image/jpeg" : "image/png");
		values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
		values.put(MediaStore.Images.Media.SIZE, new File(strPath).length());
		Uri uri = null;
		try
		{
			// An insert that throws is only logged; the file stays saved.
			uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		}
		catch(RuntimeException e)
		{
			LOG.e(TAG, "SavePhoto insert: " + e);
		}
		// The scan runs after the file is written, so the gallery picks up the photo whichever way
		// the insert went.
		MediaScannerConnection.scanFile(context, new String[] { strPath }, null, null);
		return uri != null ? uri : Uri.fromFile(new File(strPath));
	}

	/** Adds the text at the end of the file, making the file and its folder when missing. */
	public static boolean WriteFile(String strPath, String strText)
	{
		CreateFolder(GetFolderFullPath(strPath));
		Writer writer = null;
		try
		{
			// Opened in append mode, so repeated calls add to the file; callers that want a fresh
			// file delete it first.
			writer = new OutputStreamWriter(new FileOutputStream(strPath, true), "UTF-8");
			writer.write(strText);
			return true;
		}
		catch(IOException e)
		{
			LOG.e(TAG, "WriteFile " + strPath + ": " + e);
			return false;
		}
		finally
		{
			if(writer != null)
			{
				try
				{
					writer.close();
				}
				catch(IOException e)
				{
				}
			}
		}
	}
}
