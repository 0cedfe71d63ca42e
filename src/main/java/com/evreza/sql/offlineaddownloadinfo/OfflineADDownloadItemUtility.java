/*
 * Keeps a per-account list of downloaded ads in one SQLite table, opened lazily through an
 * SQLiteOpenHelper that creates the table on first use. Callers add a row per finished download
 * with InsertOADDI, read an account's rows back as OADDItem objects with GetOADDIList, and bump a
 * row's counter with AddShowCount after each showing. The autoincrement _ID that GetOADDIList
 * returns is the key AddShowCount expects. Close releases the helper's database when the caller is
 * done.
 */
package com.evreza.sql.offlineaddownloadinfo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evreza.debug.DebugLog;
import com.evreza.utility.LogManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * SQLite table of the ads (EDM items) downloaded for offline showing, per user account: the
 * file, photo or video, and how often it has been shown (_AD_SHOW_COUNT). EDMView plays them.
 */
public class OfflineADDownloadItemUtility
{
	final static String DB_NAME = "offline_ad_download.db";
	final static String TABLE = "OFFLINE_AD_DOWNLOAD_ITEM";
	public final static String COLUMN_ID = "_ID";
	public final static String COLUMN_ACCOUNT = "_ACCOUNT";
	public final static String COLUMN_AD_ID = "_AD_ID";
	public final static String COLUMN_AD_PATH = "_AD_PATH";
	public final static String COLUMN_AD_TYPE = "_AD_TYPE";
	public final static String COLUMN_AD_SHOW_COUNT = "_AD_SHOW_COUNT";
	/**
	 * PrintOADDI checks a caller's column name against this list before putting it into a query.
	 */
	final static List<String> COLUMNS = Arrays.asList(COLUMN_ID, COLUMN_ACCOUNT, COLUMN_AD_ID, COLUMN_AD_PATH, COLUMN_AD_TYPE, COLUMN_AD_SHOW_COUNT);

	/**
	 * These are the values written to _AD_TYPE, but the column itself accepts any integer.
	 */
	public final static int TYPE_PHOTO = 0;
	public final static int TYPE_VIDEO = 1;

	/** One downloaded ad. */
	public static class OADDItem
	{
		/**
		 * Row key read from _ID; pass it to AddShowCount to count a showing of this ad.
		 */
		public long m_lID;
		public String m_strADID;
		public String m_strPath;
		public int m_iType;
		public int m_iShowCount;
	}

	LogManager LOG = new LogManager(DebugLog.OfflineADDownloadInfoUtility_DEBUG_LOG);
	String TAG = "OfflineADDownloadItemUtility";
	SQLiteOpenHelper m_Helper = null;

	public OfflineADDownloadItemUtility(Context context)
	{
		// Version 1 with no upgrade steps: onCreate runs only when the database file does not
		// exist yet, so a change to the CREATE statement reaches only new databases.
		m_Helper = new SQLiteOpenHelper(context, DB_NAME, null, 1)
		{
			@Override
			public void onCreate(SQLiteDatabase db)
			{
				db.execSQL("CREATE TABLE " + TABLE + " (" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_ACCOUNT + " TEXT, "
						+ COLUMN_AD_ID + " TEXT, " + COLUMN_AD_PATH + " TEXT, " + COLUMN_AD_TYPE + " INTEGER, "
						+ COLUMN_AD_SHOW_COUNT + " INTEGER DEFAULT 0)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int iOldVersion, int iNewVersion)
			{
			}
		};
	}

	public long InsertOADDI(String strAccount, String strADID, String strPath, int iType)
	{
		ContentValues values = new ContentValues();
		values.put(COLUMN_ACCOUNT, strAccount);
		values.put(COLUMN_AD_ID, strADID);
		values.put(COLUMN_AD_PATH, strPath);
		values.put(COLUMN_AD_TYPE, iType);
		// The count is set to zero here as well, matching the column default.
		values.put(COLUMN_AD_SHOW_COUNT, 0);
		// Returns the new row's _ID, or -1 when SQLite rejects the insert.
		return m_Helper.getWritableDatabase().insert(TABLE, null, values);
	}

	/** The account's ads in download order. */
	public List<OADDItem> GetOADDIList(String strAccount)
	{
		List<OADDItem> list = new ArrayList<OADDItem>();
		// Ordering by _ID gives insertion order, because AUTOINCREMENT never reuses or lowers ids.
		// When no row matches, the loop below never runs and an empty list comes back.
		Cursor cursor = m_Helper.getReadableDatabase().query(TABLE, null, COLUMN_ACCOUNT + "=?", new String[]{String.valueOf(strAccount)}, null, null, COLUMN_ID);
		try
		{
			while(cursor.moveToNext())
			{
				OADDItem item = new OADDItem();
				// Columns are looked up by name because the query passes a null projection and
				// selects every column.
				item.m_lID = cursor.getLong(cursor.getColumnIndex(COLUMN_ID));
				item.m_strADID = cursor.getString(cursor.getColumnIndex(COLUMN_AD_ID));
				item.m_strPath = cursor.getString(cursor.getColumnIndex(COLUMN_AD_PATH));
				item.m_iType = cursor.getInt(cursor.getColumnIndex(COLUMN_AD_TYPE));
				item.m_iShowCount = cursor.getInt(cursor.getColumnIndex(COLUMN_AD_SHOW_COUNT));
				list.add(item);
			}
		}
		finally
		{
			// The cursor is closed in finally, so a read that throws still releases it.
			cursor.close();
		}
		return list;
	}

	public void AddShowCount(long lID)
	{
		// The increment happens inside SQLite, so no value is read first. An id with no row
		// updates nothing and raises no error.
		m_Helper.getWritableDatabase().execSQL("UPDATE " + TABLE + " SET " + COLUMN_AD_SHOW_COUNT + "=" + COLUMN_AD_SHOW_COUNT + "+1 WHERE " + COLUMN_ID + "=?",
				new Object[]{lID});
	}

	/** Writes one column (one of the COLUMN_* names) of every row to the log. */
	public void PrintOADDI(String strColumn)
	{
		// A name not in COLUMNS is logged and ignored, so only the known column names are ever
		// concatenated into the query.
		if(!COLUMNS.contains(strColumn))
		{
			LOG.e(TAG, "no column " + strColumn);
			return;
		}
		Cursor cursor = m_Helper.getReadableDatabase().query(TABLE, new String[]{COLUMN_ID, strColumn}, null, null, null, null, COLUMN_ID);
		try
		{
			// Each row is logged as its _ID followed by the chosen column read as text, for
			// example "3 _AD_TYPE=1".
			while(cursor.moveToNext())
				LOG.e(TAG, cursor.getLong(0) + " " + strColumn + "=" + cursor.getString(1));
		}
		finally
		{
			cursor.close();
		}
	}

	public void Close()
	{
		m_Helper.close();
	}
}
