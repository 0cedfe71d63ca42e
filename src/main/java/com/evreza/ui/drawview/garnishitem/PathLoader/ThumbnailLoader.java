/*
 * Runs one directory, asset or MediaStore scan per instance and writes straight into lists the
 * caller owns. A Load... call picks the mode, folders and target lists and clears those lists on
 * the calling thread; doInBackground then dispatches on the mode. Each SD card path is also
 * recorded in a set as it is added, which lets subclasses split results by origin. A volatile
 * flag, polled in every scan loop, lets Stop end the work early and suppress both finish hooks.
 */
package com.evreza.ui.drawview.garnishitem.PathLoader;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.evreza.debug.DebugLog;
import com.evreza.ui.drawview.garnishitem.security.GarnishSecurity;
import com.evreza.utility.LogManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

/**
 * Fills the caller's path lists off the UI thread: thumbnails of a catalog (downloaded ones on the
 * SD card and those shipped among the assets), or the phone's photo albums and the photos of one
 * album. One of the Load... calls says what to load, execute() loads it; then BeforeLoadFinish
 * runs on the worker and LoadFinish on the UI thread, unless Stop was called.
 * <p>
 * A path on the SD card is absolute; a path among the assets is relative to the assets root.
 * When the SD folder is a "config" folder (one file per installed item, written by the installer),
 * the item thumbnails are the files of that name in its sibling folder named like the last part
 * of the assets folder (thumb or catthumb).
 */
public abstract class ThumbnailLoader extends AsyncTask<String, String, Integer>
{
	private static final String TAG = "ThumbnailLoader";
	private static final LogManager LOG = new LogManager(DebugLog.ThumbnailLoader_DEBUG_LOG);

	/** The photo name this app gives a photo it edited (PictureEditActivity saves HITI_EDIT...). */
	private static final String EDIT_PHOTO_PREFIX = "HITI_EDIT";

	/**
	 * Compared against the lower-cased name, so "A.PNG" counts as an image.
	 */
	private static final String[] IMAGE_EXT = { ".png", ".jpg", ".jpeg", ".bmp", ".gif", ".webp" };

	/**
	 * NON means no Load... call was made; execute() then scans nothing, though the finish hooks
	 * are still attempted.
	 */
	private enum LOAD_MODE { NON, SDCARD_AND_ASSETS, ASSETS, ALBUM, PHOTO }

	protected Context m_Context = null;
	protected GarnishSecurity m_Security = null;
	protected LoadFinishListener m_LoadFinishListener = null;
	/**
	 * The caller's own list, not a copy; the scans add to it on the worker thread.
	 */
	protected ArrayList<String> m_strThumbnailPathList = null;

	/**
	 * Volatile so that a Stop from the UI thread is seen by the worker loops without locking.
	 */
	private volatile boolean m_boStop = false;
	private LOAD_MODE m_LoadMode = LOAD_MODE.NON;
	private String m_strSDCardFolder = null;
	private String m_strAssetsFolder = null;
	// paths that came from the SD card in the last load
	private final HashSet<String> m_SDCardPathSet = new HashSet<String>();

	private ArrayList<String> m_strAlbumNameList = null;
	private ArrayList<String> m_strAlbumIDList = null;
	/**
	 * Holds cover ids in album mode and photo ids in photo mode.
	 */
	private ArrayList<Long> m_lPhotoIDList = null;
	private ArrayList<Long> m_lEditPhotoIDList = null;
	private String m_strAlbumID = null;

	public ThumbnailLoader(Context context, GarnishSecurity security, LoadFinishListener listener)
	{
		m_Context = context;
		m_Security = security;
		m_LoadFinishListener = listener;
	}

	public abstract void BeforeLoadFinish();

	public abstract void LoadFinish();

	/** Loads the image files of the SD card folder, then those of the assets folder, into strPathList. */
	public void LoadThumbnailFromSDCardAndAssets(String strSDCardFolder, String strAssetsFolder, ArrayList<String> strPathList)
	{
		m_LoadMode = LOAD_MODE.SDCARD_AND_ASSETS;
		m_strSDCardFolder = strSDCardFolder;
		m_strAssetsFolder = strAssetsFolder;
		SetPathList(strPathList);
	}

	/** Loads the image files of the assets folder into strPathList. */
	public void LoadThumbnailFromAssets(String strAssetsFolder, ArrayList<String> strPathList)
	{
		m_LoadMode = LOAD_MODE.ASSETS;
		m_strAssetsFolder = strAssetsFolder;
		SetPathList(strPathList);
	}

	/** Loads the phone's photo albums: name, id, and path and id of the newest photo of each. */
	public void LoadAlbum(ArrayList<String> strAlbumNameList, ArrayList<String> strAlbumIDList,
			ArrayList<String> strCoverPathList, ArrayList<Long> lCoverIDList)
	{
		m_LoadMode = LOAD_MODE.ALBUM;
		m_strAlbumNameList = strAlbumNameList;
		m_strAlbumIDList = strAlbumIDList;
		m_lPhotoIDList = lCoverIDList;
		// The four album lists are parallel (index i in each describes the same album), so all are
		// cleared together before the query.
		m_strAlbumNameList.clear();
		m_strAlbumIDList.clear();
		m_lPhotoIDList.clear();
		SetPathList(strCoverPathList);
	}

	/** Loads the photos of one album, oldest first. */
	public void LoadPhoto(ArrayList<String> strPhotoPathList, ArrayList<Long> lPhotoIDList, String strAlbumName, String strAlbumID)
	{
		LoadPhoto(strPhotoPathList, lPhotoIDList, null, strAlbumName, strAlbumID);
	}

	/** Loads the photos of one album, and the ids of those among them this app edited. */
	public void LoadPhoto(ArrayList<String> strPhotoPathList, ArrayList<Long> lPhotoIDList, ArrayList<Long> lEditPhotoIDList,
			String strAlbumName, String strAlbumID)
	{
		LOG.i(TAG, "LoadPhoto " + strAlbumName);
		m_LoadMode = LOAD_MODE.PHOTO;
		m_lPhotoIDList = lPhotoIDList;
		m_lEditPhotoIDList = lEditPhotoIDList;
		m_strAlbumID = strAlbumID;
		m_lPhotoIDList.clear();
		// The edited-id list is optional; null skips collecting it.
		if(m_lEditPhotoIDList != null) m_lEditPhotoIDList.clear();
		SetPathList(strPhotoPathList);
	}

	private void SetPathList(ArrayList<String> strPathList)
	{
		// the caller's own list is filled: its adapters read that instance
		m_strThumbnailPathList = strPathList;
		m_strThumbnailPathList.clear();
		// Clearing the set keeps GetPathFromWhat limited to this load's paths.
		m_SDCardPathSet.clear();
	}

	/** After Stop neither BeforeLoadFinish nor LoadFinish runs. */
	public void Stop()
	{
		m_boStop = true;
		// cancel(false) does not interrupt the worker; the flag checks inside the loops are what
		// end a scan early.
		cancel(false);
	}

	/** A new list of the loaded paths that came from the SD card (true) or from the assets (false). */
	public ArrayList<String> GetPathFromWhat(boolean boFromSDCard)
	{
		ArrayList<String> strList = new ArrayList<String>();
		for(String strPath : m_strThumbnailPathList)
		{
			// Asset paths are relative and SD paths absolute, so they never collide in the set;
			// album and photo paths are never added, so for those modes true yields an empty list.
			if(m_SDCardPathSet.contains(strPath) == boFromSDCard) strList.add(strPath);
		}
		return strList;
	}

	@Override
	protected Integer doInBackground(String... params)
	{
		try
		{
			switch(m_LoadMode)
			{
			case SDCARD_AND_ASSETS:
				// SD card paths are added first, so downloaded items appear before the shipped
				// ones.
				LoadFromSDCard(m_strSDCardFolder, m_strAssetsFolder);
				LoadFromAssets(m_strAssetsFolder);
				break;
			case ASSETS:
				LoadFromAssets(m_strAssetsFolder);
				break;
			case ALBUM:
				QueryAlbum();
				break;
			case PHOTO:
				QueryPhoto();
				break;
			default:
				break;
			}
			// Called after the scan and before onPostExecute, so edits made here are in the list
			// the listener sees.
			if(!m_boStop) BeforeLoadFinish();
		}
		catch(Exception e)
		{
			// A failure is only logged; the lists keep what was added so far, and LoadFinish still
			// runs with them.
			LOG.e(TAG, "load failed: " + e);
		}
		return 0;
	}

	@Override
	protected void onPostExecute(Integer result)
	{
		// Paired with cancel in Stop so that an abandoned load never reaches the listener.
		if(!m_boStop) LoadFinish();
	}

	static boolean IsImageFile(String strName)
	{
		String strLower = strName.toLowerCase();
		for(String strExt : IMAGE_EXT)
		{
			if(strLower.endsWith(strExt)) return true;
		}
		return false;
	}

	private static String NameWithoutExt(String strName)
	{
		int iDot = strName.lastIndexOf('.');
		// A dot at index 0 is not an extension: ".nomedia" stays whole, while "a.b.png" gives
		// "a.b".
		return (iDot > 0) ? strName.substring(0, iDot) : strName;
	}

	private static String[] SortedNames(String[] strNames)
	{
		// File.list gives null for a missing folder or a read error; this turns that into an empty
		// scan.
		if(strNames == null) return new String[0];
		// Sorts in place by String order, which is case-sensitive: "B.png" comes before "a.png".
		Arrays.sort(strNames);
		return strNames;
	}

	private void LoadFromSDCard(String strSDCardFolder, String strAssetsFolder)
	{
		if(strSDCardFolder == null) return;
		File folder = new File(strSDCardFolder);
		// Only an absolute, existing directory is scanned; a relative folder is left to
		// LoadFromAssets.
		if(!folder.isAbsolute() || !folder.isDirectory()) return;

		if(folder.getName().equals("config") && strAssetsFolder != null)
		{
			// one config file per installed item; its thumbnail is in the sibling thumbnail folder
			File thumbFolder = new File(folder.getParentFile(), new File(strAssetsFolder).getName());
			// E.g. SD folder /sd/border/config with assets folder border/thumb gives
			// /sd/border/thumb, where config file abc.xml then selects abc.png.
			String[] strThumbNames = SortedNames(thumbFolder.list());
			// Output follows the sorted config names; a config with no matching image adds
			// nothing.
			for(String strConfig : SortedNames(folder.list()))
			{
				String strItem = NameWithoutExt(strConfig);
				for(String strThumb : strThumbNames)
				{
					if(m_boStop) return;
					if(IsImageFile(strThumb) && NameWithoutExt(strThumb).equals(strItem))
					{
						AddSDCardPath(new File(thumbFolder, strThumb).getAbsolutePath());
						// Only the first match in sorted order is taken, so abc.jpg wins over
						// abc.png.
						break;
					}
				}
			}
			// The config files themselves are never listed as thumbnails.
			return;
		}

		for(String strName : SortedNames(folder.list()))
		{
			if(m_boStop) return;
			File file = new File(folder, strName);
			// Subfolders and non-image files are skipped.
			if(file.isFile() && IsImageFile(strName)) AddSDCardPath(file.getAbsolutePath());
		}
	}

	private void AddSDCardPath(String strPath)
	{
		// Recorded in the set as well, so that GetPathFromWhat can tell this path came from the SD
		// card.
		m_SDCardPathSet.add(strPath);
		m_strThumbnailPathList.add(strPath);
	}

	private void LoadFromAssets(String strAssetsFolder)
	{
		// An absolute path belongs to the SD card branch and is not read as an asset folder.
		if(strAssetsFolder == null || new File(strAssetsFolder).isAbsolute()) return;
		// One trailing slash is trimmed so that joined paths read border/thumb/a.png rather than
		// border/thumb//a.png.
		String strFolder = strAssetsFolder.endsWith("/") ? strAssetsFolder.substring(0, strAssetsFolder.length() - 1) : strAssetsFolder;
		try
		{
			for(String strName : SortedNames(m_Context.getAssets().list(strFolder)))
			{
				if(m_boStop) return;
				if(IsImageFile(strName)) m_strThumbnailPathList.add(strFolder + "/" + strName);
			}
		}
		catch(IOException e)
		{
			// Any SD card paths added before stay in the list; only the asset part is missing.
			LOG.e(TAG, "no assets in " + strFolder);
		}
	}

	private void QueryAlbum()
	{
		String[] projection = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
		// Newest first across all buckets, which the cover rule below relies on.
		Cursor cursor = m_Context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				projection, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if(cursor == null) return;
		try
		{
			// the first photo met of each bucket is its newest: the album's cover
			while(cursor.moveToNext() && !m_boStop)
			{
				String strBucketID = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID));
				// Photos without a bucket are skipped, and a bucket already seen got its newest
				// photo earlier; the contains test is linear in the number of albums.
				if(strBucketID == null || m_strAlbumIDList.contains(strBucketID)) continue;
				m_strAlbumIDList.add(strBucketID);
				m_strAlbumNameList.add(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)));
				m_strThumbnailPathList.add(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)));
				m_lPhotoIDList.add(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)));
			}
		}
		finally
		{
			// Closed in finally, so a missing column, which throws from getColumnIndexOrThrow,
			// does not leak the cursor.
			cursor.close();
		}
	}

	private void QueryPhoto()
	{
		String[] projection = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.DISPLAY_NAME };
		// The bucket id is bound as a selection argument; rows come oldest first.
		Cursor cursor = m_Context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				projection, MediaStore.Images.Media.BUCKET_ID + "=?", new String[] { m_strAlbumID },
				MediaStore.Images.Media.DATE_MODIFIED + " ASC");
		if(cursor == null) return;
		try
		{
			while(cursor.moveToNext() && !m_boStop)
			{
				long lID = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
				m_strThumbnailPathList.add(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)));
				m_lPhotoIDList.add(lID);

				String strName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
				// Edited photos are recognised only by the display-name prefix; their ids are also
				// in the main id list.
				if(m_lEditPhotoIDList != null && strName != null && strName.startsWith(EDIT_PHOTO_PREFIX))
					m_lEditPhotoIDList.add(lID);
			}
		}
		finally
		{
			cursor.close();
		}
	}
}
