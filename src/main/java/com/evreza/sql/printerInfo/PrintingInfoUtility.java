/*
 * Records every finished print as one row in an SQLite table and can dump that table to the log.
 * The helper creates the table on first use. InsertPrintingInfo stamps each row with the current
 * local time, and PrintPrintingInfo reads every row back in insertion order. Close releases the
 * helper's database.
 */
package com.evreza.sql.printerInfo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evreza.debug.DebugLog;
import com.evreza.utility.LogManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * SQLite table of finished prints: when, which printer (product ID), which mode and how many
 * copies. PrintingPhotoUtility adds a row per finished job.
 */
public class PrintingInfoUtility
{
	final static String DB_NAME = "printing_info.db";
	final static String TABLE = "PRINTING_INFO";
	public final static String COLUMN_DATE = "_DATE";
	public final static String COLUMN_PRODUCT_ID = "_PRODUCT_ID";
	public final static String COLUMN_PRINT_MODE = "_PRINT_MODE";
	public final static String COLUMN_COPIES = "_COPIES";

	LogManager LOG = new LogManager(DebugLog.PrintingInfoUtility_DEBUG_LOG);
	String TAG = "PrintingInfoUtility";
	SQLiteOpenHelper m_Helper = null;

	public PrintingInfoUtility(Context context)
	{
		m_Helper = new SQLiteOpenHelper(context, DB_NAME, null, 1)
		{
			@Override
			public void onCreate(SQLiteDatabase db)
			{
				// The _ID key is written as a literal here and in the ORDER BY of
				// PrintPrintingInfo, so both places must change together.
				db.execSQL("CREATE TABLE " + TABLE + " (_ID INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_DATE + " TEXT, "
						+ COLUMN_PRODUCT_ID + " TEXT, " + COLUMN_PRINT_MODE + " TEXT, " + COLUMN_COPIES + " INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int iOldVersion, int iNewVersion)
			{
			}
		};
	}

	public void InsertPrintingInfo(String strProductID, String strPrintMode, int iCopies)
	{
		ContentValues values = new ContentValues();
		// Locale.US keeps the digits ASCII whatever the device language. The fixed-width fields
		// run from year down to second, so the text sorts in time order. The time is taken in the
		// device's default zone.
		values.put(COLUMN_DATE, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
		values.put(COLUMN_PRODUCT_ID, strProductID);
		values.put(COLUMN_PRINT_MODE, strPrintMode);
		values.put(COLUMN_COPIES, iCopies);
		m_Helper.getWritableDatabase().insert(TABLE, null, values);
	}

	/** Writes every row to the log. */
	public void PrintPrintingInfo()
	{
		// Rows come back oldest first, and an empty table logs nothing. Each line holds the date,
		// product ID and mode, then "x" with the copies, for example "... x2".
		Cursor cursor = m_Helper.getReadableDatabase().query(TABLE, null, null, null, null, null, "_ID");
		try
		{
			while(cursor.moveToNext())
				LOG.e(TAG, cursor.getString(cursor.getColumnIndex(COLUMN_DATE)) + " " + cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_ID))
						+ " " + cursor.getString(cursor.getColumnIndex(COLUMN_PRINT_MODE)) + " x" + cursor.getInt(cursor.getColumnIndex(COLUMN_COPIES)));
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
