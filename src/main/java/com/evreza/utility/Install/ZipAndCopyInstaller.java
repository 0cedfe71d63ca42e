/*
 * Installs a template package in one blocking pass. It finds the first config XML entry in the zip
 * and reads its id, then has the server confirm the install with the stored user's mail and
 * password. Only after a yes does it copy every other entry under the app's folder and write the
 * install record where the config XML would sit. Each step that fails returns its own error at
 * once. The package file is deleted in every case, installed or not.
 */
package com.evreza.utility.Install;

import android.content.Context;
import android.util.Xml;

import com.evreza.trace.GlobalVariable_UserInfo;
import com.evreza.utility.FileUtility;
import com.evreza.utility.LogManager;
import com.evreza.utility.UserInfo;
import com.evreza.web.WebPostRequest;
import com.evreza.web.WebRequestNew;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Installs a template package of the download centre ("zip and copy"). The package is a zip laid
 * out like the app's assets under IMG_PRINGO: its config XML {@code <kind>/config/<name>.xml},
 * {@code <item id="..."/>}, names the package on the maker's server, and the catalog's files
 * follow ({@code <kind>/catthumb/<name>.png}, {@code <kind>/<name>/...}). Install reads the config
 * XML, has the maker's server confirm the install for the member logged in, unzips the files into
 * {@code <SD app root>/IMG_PRINGO}, where the editor's loaders look, and last writes the install
 * record in place of the config XML, {@code <item id user expire/>} (expire as the server gives it,
 * left out when none), which GarnishSecurity checks. The package file is deleted afterwards.
 * Install blocks: run it off the UI thread.
 */
public class ZipAndCopyInstaller
{
	private static final String TAG = "ZipAndCopyInstaller";
	private LogManager LOG = new LogManager(0);

	/** The maker's server confirms an install here: mail, password, id -> "s01" and the expire date. */
	public static final String INSTALL_URL = "https://www.vendor-site.example/mobile/download/install/";
	/** The server's answer for an unknown member or a wrong password. */
	static final String USER_INVALID_CODE = "e03";

	/**
	 * Matches only a whole entry name of exactly two folders deep, e.g. "frame/config/spring.xml",
	 * but not "a/frame/config/spring.xml".
	 */
	private static final Pattern CONFIG_XML = Pattern.compile("([^/]+)/config/([^/]+)\\.xml");

	private Context m_Context = null;
	private String m_strInstallPath = null;

	public ZipAndCopyInstaller(Context context)
	{
		m_Context = context;
	}

	/** The install record written by the last successful Install. */
	public String GetInstallPath()
	{
		return m_strInstallPath;
	}

	/** Installs the package; null when it is installed, otherwise the step that failed. */
	public ZIP_AND_COPY_INSTALLER_ERROR Install(String strZipPath)
	{
		ZipFile zip = null;
		try
		{
			try
			{
				zip = new ZipFile(strZipPath);
			}
			catch(Exception e)
			{
				LOG.e(TAG, "not a package: " + strZipPath + " " + e);
				return ZIP_AND_COPY_INSTALLER_ERROR.ERROR_UNZIP;
			}

			ZipEntry config = null;
			Enumeration<? extends ZipEntry> entries = zip.entries();
			// Only the first matching entry is used; any later config XML is copied like an
			// ordinary file.
			while(config == null && entries.hasMoreElements())
			{
				ZipEntry entry = entries.nextElement();
				if(CONFIG_XML.matcher(entry.getName()).matches()) config = entry;
			}
			if(config == null) return ZIP_AND_COPY_INSTALLER_ERROR.ERROR_COPY_FILE_CONFIG_XML_NOT_FOUND_PATH;

			String strID = ReadID(zip, config);
			if(strID == null) return ZIP_AND_COPY_INSTALLER_ERROR.ERROR_COPY_FILE_CONFIG_XML_PARSE_FAIL;

			String strUser = UserInfo.GetUser(m_Context);
			if(strUser == null) return ZIP_AND_COPY_INSTALLER_ERROR.ERROR_USER_INVALID;

			// the server's yes, and the date the template expires
			GlobalVariable_UserInfo gUser = new GlobalVariable_UserInfo(m_Context);
			gUser.RestoreGlobalVariable();
			Map<String, String> form = new LinkedHashMap<String, String>();
			form.put("mail", strUser);
			form.put("password", gUser.GetPassword());
			form.put("id", strID);
			String strResponse = new WebRequestNew().PostByURLConnection(INSTALL_URL, form);
			WebPostRequest reply = new WebPostRequest();
			// A null code is read as no usable answer. The invalid-user code is told apart from
			// other rejections because it needs a new login rather than a retry.
			String strCode = reply.GetResponseCode(strResponse);
			if(strCode == null) return ZIP_AND_COPY_INSTALLER_ERROR.ERROR_COPY_FILE_RESPONSE_BACK_FAIL;
			if(strCode.equals(USER_INVALID_CODE)) return ZIP_AND_COPY_INSTALLER_ERROR.ERROR_USER_INVALID;
			if(!reply.Success(strResponse)) return ZIP_AND_COPY_INSTALLER_ERROR.ERROR_COPY_FILE_RESPONSE_SERVER_REJECT;
			// The message part of a successful answer carries the expire date put into the record.
			String strExpire = reply.GetResponseMSG(strResponse);

			File root = new File(FileUtility.GetSDAppRootPath(m_Context), "IMG_PRINGO");
			// Unzipping comes after the server's yes, so a rejected install writes no files.
			if(!Unzip(zip, config, root)) return ZIP_AND_COPY_INSTALLER_ERROR.ERROR_UNZIP;

			File record = new File(root, config.getName());
			// WriteFile appends, so an old record is removed to leave exactly one item element.
			record.delete();
			if(!FileUtility.WriteFile(record.getPath(), Record(strID, strUser, strExpire)))
				return ZIP_AND_COPY_INSTALLER_ERROR.ERROR_UNZIP;

			m_strInstallPath = record.getPath();
			LOG.i(TAG, "installed " + strID + " for " + strUser + " at " + m_strInstallPath);
			return null;
		}
		finally
		{
			try { if(zip != null) zip.close(); } catch(Exception e) { }
			// The package is deleted even when the install fails, so a failed install needs a new
			// download.
			new File(strZipPath).delete();
		}
	}

	/** The id of the config XML's first tag, null when it can't be read. */
	private String ReadID(ZipFile zip, ZipEntry config)
	{
		InputStream in = null;
		try
		{
			in = zip.getInputStream(config);
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			// The id is taken from the first start tag, whatever its name; an empty id counts as
			// missing.
			while(parser.next() != XmlPullParser.END_DOCUMENT)
			{
				if(parser.getEventType() == XmlPullParser.START_TAG)
				{
					String strID = parser.getAttributeValue(null, "id");
					return (strID == null || strID.length() == 0) ? null : strID;
				}
			}
		}
		catch(Exception e)
		{
			LOG.e(TAG, "bad config " + config.getName() + ": " + e);
		}
		finally
		{
			try { if(in != null) in.close(); } catch(Exception e) { }
		}
		return null;
	}

	/** Every file of the package but its config XML, to the same place under root. */
	private boolean Unzip(ZipFile zip, ZipEntry config, File root)
	{
		byte[] buffer = new byte[8192];
		Enumeration<? extends ZipEntry> entries = zip.entries();
		while(entries.hasMoreElements())
		{
			ZipEntry entry = entries.nextElement();
			// The config XML is skipped here because Install writes the record in its place.
			if(entry.isDirectory() || entry.getName().equals(config.getName())) continue;

			File file = new File(root, entry.getName());
			InputStream in = null;
			OutputStream out = null;
			try
			{
				// Entry names keep their folders, so the parent folders are made before each file
				// is written.
				file.getParentFile().mkdirs();
				in = zip.getInputStream(entry);
				out = new FileOutputStream(file);
				int iRead;
				while((iRead = in.read(buffer)) != -1) out.write(buffer, 0, iRead);
			}
			catch(Exception e)
			{
				LOG.e(TAG, "unzip " + entry.getName() + ": " + e);
				return false;
			}
			finally
			{
				try { if(in != null) in.close(); } catch(Exception e) { }
				try { if(out != null) out.close(); } catch(Exception e) { }
			}
		}
		return true;
	}

	private static String Record(String strID, String strUser, String strExpire)
	{
		try
		{
			StringWriter writer = new StringWriter();
			XmlSerializer xml = Xml.newSerializer();
			xml.setOutput(writer);
			xml.startDocument("UTF-8", true);
			xml.startTag(null, "item");
			xml.attribute(null, "id", strID);
			xml.attribute(null, "user", strUser);
			// An empty or missing expire leaves the attribute out, as the record format expects.
			if(strExpire != null && strExpire.length() > 0) xml.attribute(null, "expire", strExpire);
			xml.endTag(null, "item");
			xml.endDocument();
			return writer.toString();
		}
		catch(Exception e)
		{
			// StringWriter does no real I/O, so a failure here comes only from the serializer
			// itself.
			throw new RuntimeException(e);
		}
	}
}
