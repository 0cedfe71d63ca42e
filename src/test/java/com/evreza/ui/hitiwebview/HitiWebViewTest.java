/*
 * Checks a cloud-album photo download started from the page's JavaScript interface, end to end
 * against a local HTTP server. SetUp starts a loopback server on a free port and points the web
 * layer at it through WebRequestNew.SERVER_PROPERTY; the server returns the 50000-byte test photo
 * only for one path and 404 otherwise. Listener records start, success, fail and cancel in order
 * and sums the progress steps, and Await idles the main looper until the expected number of events
 * has arrived. TearDown stops the server and clears the property so later tests are not
 * redirected.
 */
package com.evreza.ui.hitiwebview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.JsResult;

import com.evreza.utility.Install.ZIP_AND_COPY_INSTALLER_ERROR;
import com.evreza.web.WebRequestNew;
import com.evreza.web.download.WEB_DOWNLOAD_ERROR;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * A photo the cloud-album page asks for (MemberActivity): it is fetched from the server the web
 * layer's setting names, the progress steps add up to the whole file, and the saved photo and its
 * media id are reported (Robolectric's media provider refuses a row naming a file, so the id is
 * not checked); a missing file is reported as a failure.
 */
@RunWith(RobolectricTestRunner.class)
public class HitiWebViewTest
{
	private HttpServer m_Server;
	/**
	 * 50000 bytes, enough for the download to report several progress steps.
	 */
	private final byte[] m_Photo = new byte[50000];

	@Before
	public void SetUp() throws Exception
	{
		// Casting to byte wraps, filling the array with a repeating 0 to 255 pattern so misplaced
		// bytes would show up.
		for(int i = 0; i < m_Photo.length; i++) m_Photo[i] = (byte) i;
		// Port 0 lets the system pick a free port, read back below; only loopback connections are
		// accepted.
		m_Server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		m_Server.createContext("/", new HttpHandler()
		{
			@Override
			public void handle(HttpExchange exchange) throws java.io.IOException
			{
				// The request keeps the original host as the first path part, so only the first
				// photo URL maps to this path.
				boolean boFound = exchange.getRequestURI().getPath().equals("/www.photo-album.example/photo/1.jpg");
				// A length of -1 sends no body, so a missing photo is a bare 404.
				exchange.sendResponseHeaders(boFound ? 200 : 404, boFound ? m_Photo.length : -1);
				OutputStream out = exchange.getResponseBody();
				if(boFound) out.write(m_Photo);
				out.close();
			}
		});
		m_Server.start();
		// Only host and port are given; the scheme and path come from the page's URL.
		System.setProperty(WebRequestNew.SERVER_PROPERTY, "127.0.0.1:" + m_Server.getAddress().getPort());
	}

	@After
	public void TearDown()
	{
		// Stops at once without waiting for open exchanges.
		m_Server.stop(0);
		System.clearProperty(WebRequestNew.SERVER_PROPERTY);
	}

	private static class Listener extends HitiWebViewListener
	{
		final List<String> m_Events = new ArrayList<String>();
		int m_iProgress = 0;
		String m_strPath = null;
		long m_lID = 0;

		public void OnUrlChange(String s) { }
		public void OnPageStarted(String s) { }
		public void OnPageFinished(String s) { }
		public void OnReceivedError(int i, String s, String u) { }
		public void onJsAlert(String u, String m, JsResult r) { }
		public void onJsConfirm(String u, String m, JsResult r) { }
		public void UserLogin() { }
		public void UserLogout() { }
		public void StartDownloadCenter() { }
		public void StartMember() { }
		public void StartInAppBillingList() { }
		public void StartVideoView(String a, String b, String c, String d) { }
		public void UploadPhotoToCloudAlbum(String s) { }
		public void StartMailto(String s) { }
		public void StartDefaultBrowser(String s) { }
		public void StartDownloadStamp(String a, String b, int i) { }
		public void StartDownloadCloudPhoto(String a, String b, int i) { m_Events.add("start"); }
		public void DownloadSuccess(String strPath, long lID) { m_Events.add("success"); m_strPath = strPath; m_lID = lID; }
		/**
		 * Steps are added up; a full download totals 100.
		 */
		public void DownloadProgress(String s, int i) { m_iProgress += i; }
		/**
		 * The error is kept in the event text so the test can check which failure was reported.
		 */
		public void DownloadFail(String s, WEB_DOWNLOAD_ERROR e) { m_Events.add("fail " + e); }
		public void DownloadCancel(String s) { m_Events.add("cancel"); }
		public void StartInstall() { }
		public void InstallFail(ZIP_AND_COPY_INSTALLER_ERROR e) { }
		public void InstallSuccess(String s) { }
		public void StartLoadVerify() { }
		public void StartLoadDownloadCenter() { }
		public void StartLoadEDM() { }
		public void StartLoadPreferential() { }
		public void StartLoadMemberInfo() { }
		public void StartLoadRewardPointsQurey() { }
		public void StartLoadCloudAlbum() { }
	}

	private static void Await(List<String> events, int iSize) throws Exception
	{
		// Polls up to 500 x 10 ms = 5 s, idling the main looper so callbacks posted there are
		// delivered.
		for(int i = 0; i < 500 && events.size() < iSize; i++)
		{
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(iSize, events.size());
	}

	@Test
	public void cloudPhotoIsDownloadedWithProgressOrReportedMissing() throws Exception
	{
		HitiWebView webView = new HitiWebView(RuntimeEnvironment.getApplication());
		Listener listener = new Listener();
		webView.SetHitiWebViewListener(listener);
		// Robolectric returns the object the view registered under this name, so the test calls it
		// as the page would.
		HitiWebView.JSInterface page = (HitiWebView.JSInterface) shadowOf(webView).getJavascriptInterface(HitiWebView.JS_INTERFACE_NAME);

		page.StartDownloadCloudPhoto("sub/../cloud1.jpg", "https://www.photo-album.example/photo/1.jpg", 0);
		// Expects two events in order: start, then success.
		Await(listener.m_Events, 2);
		assertEquals("success", listener.m_Events.get(1));
		assertEquals(100, listener.m_iProgress);
		// The saved file's name is cloud1.jpg, the last part of the requested name.
		assertEquals("cloud1.jpg", new File(listener.m_strPath).getName());
		byte[] saved = new byte[(int) new File(listener.m_strPath).length()];
		DataInputStream in = new DataInputStream(new FileInputStream(listener.m_strPath));
		in.readFully(saved);
		in.close();
		// The saved file must match the served bytes exactly.
		assertArrayEquals(m_Photo, saved);

		page.StartDownloadCloudPhoto("cloud2.jpg", "https://www.photo-album.example/photo/2.jpg", 0);
		Await(listener.m_Events, 4);
		// Start plus failure make events 2 and 3; the 404 is reported as ERROR_GET_FILE.
		assertEquals("fail " + WEB_DOWNLOAD_ERROR.ERROR_GET_FILE, listener.m_Events.get(3));
	}
}
