/*
 * Finds a photo's album id in two steps. It first looks for the media store's row for that exact
 * file path, and only when that fails computes a value from the parent folder's path.
 */
package com.evreza.utility;

import java.io.File;
import java.util.Locale;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

/**
 * Media store look-ups for photo files.
 */
public class MediaUtil
{
	/**
	 * The media store's bucket (album) id of the photo's folder. A file the media store has no
	 * row for gets the id the media store gives a folder: the hash of its lower-case path.
	 */
	public static String GetAlbumID(Context context, String strFilePath)
	{
		Cursor cursor = null;
		try
		{
			cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media.BUCKET_ID },
					MediaStore.Images.Media.DATA + "=?", new String[] { strFilePath }, null);
			// moveToFirst is false for an empty result, that is, a file the media store has not
			// indexed. Like a failed query, that case falls through to the computed id.
			if(cursor != null && cursor.moveToFirst())
				return cursor.getString(0);
		}
		catch(RuntimeException e)
		{
		}
		finally
		{
			if(cursor != null)
				cursor.close();
		}
		String strFolder = new File(strFilePath).getParent();
		// A bare file name has no parent folder to derive an id from, so null is returned.
		if(strFolder == null)
			return null;
		return String.valueOf(strFolder.toLowerCase(Locale.ROOT).hashCode());
	}
}
