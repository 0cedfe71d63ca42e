/*
 * Decides, from small install-record files kept beside downloaded thumbnails, whether a catalog
 * may be shown and whether its files should be removed. Every check maps a thumbnail path to its
 * record file, reads only the first element's user and expire attributes, then compares them with
 * the logged-in user and today's date. CheckItemVerify serves the loaders, GetAllVerifyItemName
 * filters a whole folder with it, and CheckExpire deletes what has expired.
 */
package com.evreza.ui.drawview.garnishitem.security;

import android.content.Context;
import android.util.Xml;

import com.evreza.debug.DebugLog;
import com.evreza.utility.LogManager;
import com.evreza.utility.UserInfo;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * The per-catalog check of the decoration catalogs (borders, stamps, rollers, collages...). A
 * catalog shipped among the assets is the app's own and passes. A downloaded catalog on the SD
 * card, <kind folder>/<thumb folder>/<name>.png, passes only while its install record
 * <kind folder>/config/<name>.xml, written by the installer after the web server accepted the
 * install for the user, names the user logged in now and has not expired:
 * {@code <item user="..." expire="yyyyMMdd"/>} (expire may be left out).
 */
public class GarnishSecurity
{
	private static final String TAG = "GarnishSecurity";
	private static final LogManager LOG = new LogManager(DebugLog.GarnishSecurity_DEBUG_LOG);

	private static final String CONFIG_FOLDER = "config";
	private static final String DATE_FORMAT = "yyyyMMdd";

	private Context m_Context = null;

	public GarnishSecurity(Context context)
	{
		m_Context = context;
	}

	/** True if the catalog of this thumbnail may be used now. */
	public boolean CheckItemVerify(String strThumbnailPath)
	{
		if(strThumbnailPath == null) return false;

		File thumbnail = new File(strThumbnailPath);
		// shipped with the app
		if(!thumbnail.isAbsolute()) return true;

		String[] strRecord = ReadRecord(thumbnail);
		// A missing or unreadable record, or a missing thumbnail, makes the catalog unusable.
		if(strRecord == null)
		{
			LOG.i(TAG, "no install record for " + strThumbnailPath);
			return false;
		}

		String strUser = UserInfo.GetUser(m_Context);
		// An exact, case-sensitive match is needed; with no logged-in user every downloaded
		// catalog fails.
		if(strUser == null || !strUser.equals(strRecord[0]))
		{
			LOG.i(TAG, "installed for another user: " + strThumbnailPath);
			return false;
		}

		if(IsExpired(strRecord[1]))
		{
			LOG.i(TAG, "expired: " + strThumbnailPath);
			return false;
		}
		return true;
	}

	/** Deletes the thumbnail and install record of each downloaded catalog in the list that has expired. */
	public void CheckExpire(ArrayList<String> strSDCardPathList)
	{
		if(strSDCardPathList == null) return;

		for(String strPath : strSDCardPathList)
		{
			File thumbnail = new File(strPath);
			String[] strRecord = ReadRecord(thumbnail);
			// Only expiry leads to deletion; a record for another user, or no record at all,
			// leaves the files in place.
			if(strRecord != null && IsExpired(strRecord[1]))
			{
				LOG.i(TAG, "remove expired " + strPath);
				File record = GetRecordFile(thumbnail);
				// The record goes first; delete results are not checked, so a file that could not
				// be deleted stays until a later call.
				if(record != null) record.delete();
				thumbnail.delete();
			}
		}
	}

	/** The absolute paths of the thumbnails in the folder whose catalogs pass CheckItemVerify. */
	public ArrayList<String> GetAllVerifyItemName(String strFolder)
	{
		ArrayList<String> strPathList = new ArrayList<String>();
		File folder = new File(strFolder);
		String[] strNames = folder.list();
		if(strNames == null) return strPathList;

		Arrays.sort(strNames);
		for(String strName : strNames)
		{
			File file = new File(folder, strName);
			// Dot-files and subfolders are skipped before any record lookup.
			if(file.isFile() && !strName.startsWith(".") && CheckItemVerify(file.getAbsolutePath()))
				strPathList.add(file.getAbsolutePath());
		}
		return strPathList;
	}

	/** <kind folder>/config/<name>.xml for <kind folder>/<thumb folder>/<name>.<ext>. */
	private static File GetRecordFile(File thumbnail)
	{
		File thumbFolder = thumbnail.getParentFile();
		// Null when the thumbnail has no grandparent folder, e.g. a bare file name; callers then
		// treat the catalog as having no record.
		if(thumbFolder == null || thumbFolder.getParentFile() == null) return null;

		String strName = thumbnail.getName();
		int iDot = strName.lastIndexOf('.');
		if(iDot > 0) strName = strName.substring(0, iDot);

		// E.g. /sd/border/thumb/abc.png maps to /sd/border/config/abc.xml.
		return new File(new File(thumbFolder.getParentFile(), CONFIG_FOLDER), strName + ".xml");
	}

	/** { user, expire } of the install record, or null when there is none. */
	private static String[] ReadRecord(File thumbnail)
	{
		File record = GetRecordFile(thumbnail);
		// The thumbnail must exist as well as the record, so a leftover record alone does not
		// pass.
		if(record == null || !record.isFile() || !thumbnail.isFile()) return null;

		InputStream in = null;
		try
		{
			in = new FileInputStream(record);
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			while(parser.next() != XmlPullParser.END_DOCUMENT)
			{
				if(parser.getEventType() == XmlPullParser.START_TAG)
				{
					// Only the first start tag counts; either attribute may come back null.
					return new String[] { parser.getAttributeValue(null, "user"), parser.getAttributeValue(null, "expire") };
				}
			}
		}
		catch(Exception e)
		{
			LOG.e(TAG, "bad install record " + record + ": " + e);
		}
		finally
		{
			try { if(in != null) in.close(); } catch(Exception e) { }
		}
		return null;
	}

	private static boolean IsExpired(String strExpire)
	{
		// No expire value means the catalog never expires.
		if(strExpire == null || strExpire.length() == 0) return false;
		// Locale.US keeps the digits ASCII, which the \d{8} test and the string comparison below
		// need.
		String strToday = new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new Date());
		// a date that can't be read counts as expired
		if(!strExpire.matches("\\d{8}")) return true;
		// yyyyMMdd strings sort like dates, so a plain string comparison works; the stored day
		// itself still passes, and expiry starts the day after.
		return strExpire.compareTo(strToday) < 0;
	}
}
