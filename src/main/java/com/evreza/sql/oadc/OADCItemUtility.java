/*
 * Counts ad plays per account and ad id in one SQLite table, with one row per pair. AddPlayCount
 * looks the pair up and either increments its row or inserts it with a count of 1. PrintOADC dumps
 * all rows, and Close releases the database.
 */
package com.evreza.sql.oadc;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evreza.debug.DebugLog;
import com.evreza.utility.LogManager;

/**
 * SQLite table of offline ad play counts (OADC): how often each ad was played for an account
 * while the count could not be reported. EDMView adds to it unless play counting is disabled.
 */
public class OADCItemUtility
{
	final static String DB_NAME = "oadc.db";
	final static String TABLE = "OADC_ITEM";
	public final static String COLUMN_ACCOUNT = "_ACCOUNT";
	public final static String COLUMN_AD_ID = "_AD_ID";
	public final static String COLUMN_PLAY_COUNT = "_PLAY_COUNT";

	LogManager LOG = new LogManager(DebugLog.OADCItemUtility_DEBUG_LOG);
	String TAG = "OADCItemUtility";
	SQLiteOpenHelper m_Helper = null;

	public OADCItemUtility(Context context)
	{
		m_Helper = new SQLiteOpenHelper(context, DB_NAME, null, 1)
		{
			@Override
			public void onCreate(SQLiteDatabase db)
			{
				// There is no unique constraint on account and ad id; AddPlayCount's lookup is
				// what keeps one row per pair.
				db.execSQL("CREATE TABLE " + TABLE + " (_ID INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_ACCOUNT + " TEXT, "
						+ COLUMN_AD_ID + " TEXT, " + COLUMN_PLAY_COUNT + " INTEGER DEFAULT 0)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int iOldVersion, int iNewVersion)
			{
			}
		};
	}

	/** One more play of the ad for the account. */
	public void AddPlayCount(String strAccount, String strADID)
	{
		SQLiteDatabase db = m_Helper.getWritableDatabase();
		String[] args = new String[]{String.valueOf(strAccount), String.valueOf(strADID)};
		// Only _ID is fetched; the row is found by an exact match on both columns.
		Cursor cursor = db.query(TABLE, new String[]{"_ID"}, COLUMN_ACCOUNT + "=? AND " + COLUMN_AD_ID + "=?", args, null, null, null);
		try
		{
			// The increment runs in SQL, so the count is never read into Java first.
			if(cursor.moveToFirst())
				db.execSQL("UPDATE " + TABLE + " SET " + COLUMN_PLAY_COUNT + "=" + COLUMN_PLAY_COUNT + "+1 WHERE _ID=?", new Object[]{cursor.getLong(0)});
			else
			{
				ContentValues values = new ContentValues();
				values.put(COLUMN_ACCOUNT, strAccount);
				values.put(COLUMN_AD_ID, strADID);
				values.put(COLUMN_PLAY_COUNT, 1);
				// A pair's first play starts its row at 1.
				db.insert(TABLE, null, values);
			}
		}
		finally
		{
			// Closed in finally even if the update or insert throws.
			cursor.close();
		}
	}

	/** Writes every row to the log. */
	public void PrintOADC()
	{
		// Ordered by _ID, which is the order in which each pair was first counted.
		Cursor cursor = m_Helper.getReadableDatabase().query(TABLE, null, null, null, null, null, "_ID");
		try
		{
			while(cursor.moveToNext())
				LOG.e(TAG, cursor.getString(cursor.getColumnIndex(COLUMN_ACCOUNT)) + " " + cursor.getString(cursor.getColumnIndex(COLUMN_AD_ID))
						+ " x" + cursor.getInt(cursor.getColumnIndex(COLUMN_PLAY_COUNT)));
		}
		finally
		{
			cursor.close();
		}
	}

	public void Close()
	{
		// Closes the database the helper opened; a later call opens it again.
		m_Helper.close();
	}
}
