/*
 * Runs one blocking POST at a time per instance. Open builds the connection and records it in
 * m_Connection, the public call writes the body, ReadResponse collects a 200 reply as UTF-8 text,
 * and Close in finally disconnects and clears the field. Stop sets a volatile flag and disconnects
 * the recorded connection, so the worker sees the abort between buffers or fails on the closed
 * socket. The flag is never cleared, so after Stop every later call on the instance returns null.
 * SetImageData must come before UploadPhotoURLConnection, which reads the path it stored.
 */
package com.evreza.web;

import android.content.Context;

import com.evreza.utility.LogManager;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.UUID;

/**
 * Blocking HTTP requests to the maker's web servers: a form POST, and a multipart POST of the form
 * fields plus one photo. Each call returns the reply body, or null when the request fails or the
 * server answers other than 200. Stop() aborts the running request from another thread.
 *
 * The servers are named by placeholder hosts ("*.example"). The system property
 * "evreza.web.server" (host:port), read here only, sends every request for such a host to that
 * server instead, with the original host as the first path segment:
 * https://api.acme.example/mobile/api/x/ becomes http://host:port/api.acme.example/mobile/api/x/.
 */
public class WebRequestNew
{
	public static final String SERVER_PROPERTY = "evreza.web.server";

	/**
	 * In milliseconds: 30 seconds to connect, 60 seconds of silence while reading.
	 */
	private static final int CONNECT_TIMEOUT = 30000;
	private static final int READ_TIMEOUT = 60000;

	private HttpURLConnection m_Connection = null;
	private volatile boolean m_boStop = false;
	private String m_strImagePath = null;

	private static final String TAG = "WebRequestNew";
	private LogManager LOG = new LogManager(0);

	public WebRequestNew()
	{
	}

	/**
	 * The address a request for strURL really goes to (see the class comment).
	 */
	public static String GetServerURL(String strURL)
	{
		String strServer = System.getProperty(SERVER_PROPERTY);
		// With no property set, or a null URL, the address is returned as given, so requests go
		// straight to the named host.
		if(strServer == null || strServer.length() == 0 || strURL == null) return strURL;

		try
		{
			URL url = new URL(strURL);
			// Only hosts ending in ".example" are redirected; any other host, or text that does
			// not parse as a URL (caught below), is returned unchanged.
			if(!url.getHost().endsWith(".example")) return strURL;

			if(!strServer.contains("://")) strServer = "http://" + strServer;
			if(strServer.endsWith("/")) strServer = strServer.substring(0, strServer.length() - 1);

			return strServer + "/" + url.getHost() + url.getFile();
		}
		catch(Exception e)
		{
			return strURL;
		}
	}

	/**
	 * POSTs the fields as application/x-www-form-urlencoded.
	 */
	public String PostByURLConnection(String strURL, Map<String, String> form)
	{
		try
		{
			StringBuilder body = new StringBuilder();
			if(form != null)
			{
				for(Map.Entry<String, String> entry : form.entrySet())
				{
					// Pairs are joined with '&' in the map's iteration order; String.valueOf sends
					// a null value as the text "null".
					if(body.length() > 0) body.append('&');
					body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
				}
			}

			HttpURLConnection connection = Open(strURL);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");

			OutputStream out = connection.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			// Closing the stream ends the body before ReadResponse asks for the status code.
			out.close();

			return ReadResponse(connection);
		}
		catch(Exception e)
		{
			LOG.e(TAG, "PostByURLConnection " + strURL + " fail: " + e);
			return null;
		}
		finally
		{
			Close();
		}
	}

	/**
	 * Names the photo the next UploadPhotoURLConnection sends.
	 */
	public void SetImageData(Context context, Map<String, String> params, String strImagePath)
	{
		// Only the path is stored; the upload opens the file when it runs.
		m_strImagePath = strImagePath;
	}

	/**
	 * POSTs the fields and the photo given to SetImageData (part "image") as multipart/form-data.
	 */
	public String UploadPhotoURLConnection(String strURL, Map<String, String> params)
	{
		// A random boundary per request makes a clash with bytes inside the photo or the field
		// values unlikely.
		String strBoundary = "----evreza" + UUID.randomUUID().toString().replace("-", "");

		try
		{
			// A null path makes new File throw NullPointerException, which the catch below turns
			// into a null result.
			File image = new File(m_strImagePath);

			HttpURLConnection connection = Open(strURL);
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + strBoundary);
			// Chunked streaming sends the body as it is written, so the whole photo need not be
			// buffered to learn its length.
			connection.setChunkedStreamingMode(64 * 1024);

			DataOutputStream out = new DataOutputStream(connection.getOutputStream());
			if(params != null)
			{
				for(Map.Entry<String, String> entry : params.entrySet())
				{
					out.writeBytes("--" + strBoundary + "\r\n");
					out.writeBytes("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n");
					// Values go out as UTF-8 bytes, since writeBytes keeps only the low byte of
					// each char.
					out.write(String.valueOf(entry.getValue()).getBytes("UTF-8"));
					out.writeBytes("\r\n");
				}
			}

			out.writeBytes("--" + strBoundary + "\r\n");
			out.writeBytes("Content-Disposition: form-data; name=\"image\"; filename=\"" + image.getName() + "\"\r\n");
			out.writeBytes("Content-Type: application/octet-stream\r\n\r\n");

			InputStream in = new FileInputStream(image);
			try
			{
				byte[] buffer = new byte[16 * 1024];
				int iRead;
				while((iRead = in.read(buffer)) != -1)
				{
					// Stop is checked between 16 KiB reads; returning here still runs both finally
					// blocks, closing the file and disconnecting.
					if(m_boStop) return null;
					out.write(buffer, 0, iRead);
				}
			}
			finally
			{
				in.close();
			}

			// The CRLF ends the image data, and the boundary followed by "--" marks the end of the
			// multipart body.
			out.writeBytes("\r\n--" + strBoundary + "--\r\n");
			out.close();

			return ReadResponse(connection);
		}
		catch(Exception e)
		{
			LOG.e(TAG, "UploadPhotoURLConnection " + strURL + " fail: " + e);
			return null;
		}
		finally
		{
			Close();
		}
	}

	/**
	 * Aborts the request that is running; it then returns null.
	 */
	public void Stop()
	{
		m_boStop = true;

		// The local copy makes the null check and the disconnect use the same object even if Close
		// clears the field meanwhile.
		HttpURLConnection connection = m_Connection;
		if(connection != null) connection.disconnect();
	}

	private HttpURLConnection Open(String strURL) throws Exception
	{
		// A stopped instance opens nothing; the thrown exception becomes a null result in the
		// caller's catch.
		if(m_boStop) throw new Exception("stopped");

		HttpURLConnection connection = (HttpURLConnection) new URL(GetServerURL(strURL)).openConnection();
		connection.setConnectTimeout(CONNECT_TIMEOUT);
		connection.setReadTimeout(READ_TIMEOUT);
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setUseCaches(false);
		m_Connection = connection;

		return connection;
	}

	private String ReadResponse(HttpURLConnection connection) throws Exception
	{
		int iCode = connection.getResponseCode();
		// Any status other than 200 gives null without reading the body, as does a Stop that
		// arrived during the wait.
		if(iCode != HttpURLConnection.HTTP_OK || m_boStop)
		{
			LOG.e(TAG, "response code " + iCode);
			return null;
		}

		InputStream in = connection.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int iRead;
		while((iRead = in.read(buffer)) != -1)
		{
			body.write(buffer, 0, iRead);
		}
		in.close();

		// Checking the flag again discards a body that finished reading after Stop.
		return m_boStop ? null : body.toString("UTF-8");
	}

	private void Close()
	{
		HttpURLConnection connection = m_Connection;
		m_Connection = null;
		if(connection != null) connection.disconnect();
	}
}
