/*
 * Looks up firmware images bundled as app assets, one folder per product ID, picks the one with
 * the highest version and loads its bytes. Versions are compared as four-digit numbers that
 * VersionDigits builds from the file names, so the path from GetTheNewestFWVersion feeds
 * ReadFirmware, and its digits are compared with the printer's own version.
 */
package com.evreza.printerprotocol.utility;

import android.content.Context;
import android.util.Pair;

import com.evreza.debug.DebugLog;
import com.evreza.utility.LogManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Firmware images bundled with the app: assets/FIRMWARE/&lt;product ID&gt;/&lt;dotted version&gt;.bin.
 * Finds the newest one for a printer and reads it for the update.
 */
public class BurnFWUtility
{
	final static String FIRMWARE_FOLDER = "FIRMWARE";
	static LogManager LOG = new LogManager(DebugLog.BurnFirmwareActivity_DEBUG_LOG);

	/**
	 * Newest bundled firmware for the product: first = its asset path (null when there is none),
	 * second = its version as 4 digits ("1100" for 1.1.0.0; "0000" when there is none).
	 * boBundled: look in the images bundled with the app (the only source there is; false finds
	 * none).
	 */
	public static Pair<String, String> GetTheNewestFWVersion(Context context, String strProductID, boolean boBundled)
	{
		String strNewestPath = null;
		String strNewestVersion = "0000";
		// With no product ID, or boBundled false, the search is skipped and the empty result comes
		// back: a null path and "0000".
		if(boBundled && strProductID != null)
		{
			try
			{
				String[] files = context.getAssets().list(FIRMWARE_FOLDER + "/" + strProductID);
				if(files != null)
				{
					for(String strFile : files)
					{
						if(!strFile.endsWith(".bin"))
							continue;
						String strVersion = VersionDigits(strFile.substring(0, strFile.length() - 4));
						if(Integer.parseInt(strVersion) > Integer.parseInt(strNewestVersion))
						{
							strNewestVersion = strVersion;
							strNewestPath = FIRMWARE_FOLDER + "/" + strProductID + "/" + strFile;
						}
					}
				}
			}
			catch(Exception e)
			{
				// Any failure while listing or parsing a name ends the search, but the newest
				// image found so far is still returned.
				LOG.e("BurnFWUtility", "GetTheNewestFWVersion " + e);
			}
		}
		LOG.i("BurnFWUtility", strProductID + " newest " + strNewestVersion);
		return new Pair<String, String>(strNewestPath, strNewestVersion);
	}

	/** "1.1.0.0" -> "1100": the first four digits of a dotted version. */
	public static String VersionDigits(String strDottedVersion)
	{
		// The padding keeps short versions at four digits, and the cut shortens long ones: "1.2"
		// becomes "120000" and then "1200"; "1.10.2" gives "1102".
		String strDigits = strDottedVersion.replace(".", "") + "0000";
		return strDigits.substring(0, 4);
	}

	/** "1100" -> "1.1.0.0". */
	public static String DottedVersion(String strDigits)
	{
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < strDigits.length(); i++)
			sb.append(i == 0 ? "" : ".").append(strDigits.charAt(i));
		return sb.toString();
	}

	/** The bytes of a bundled image (path from GetTheNewestFWVersion). */
	public static byte[] ReadFirmware(Context context, String strAssetPath) throws IOException
	{
		// The stream is closed in the finally block even when a read throws; data is copied in
		// 8192-byte chunks until read returns -1.
		InputStream in = context.getAssets().open(strAssetPath);
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int iRead;
			while((iRead = in.read(buffer)) != -1)
				out.write(buffer, 0, iRead);
			return out.toByteArray();
		}
		finally
		{
			in.close();
		}
	}
}
