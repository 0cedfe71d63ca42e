/*
 * Pages load along one private path, LoadPage, which maps the address through the web layer first;
 * each public Load method first tells the listener which page is starting. A WebViewClient, a
 * WebChromeClient and the JavaScript interface turn page events and page calls into listener
 * calls, and everything the listener hears is posted through one main-thread Handler. Downloads
 * run on Downloader threads, with at most one photo and one package at a time; a new request of
 * the same kind stops the old one. Destroy stops both downloads and drops the listener and the
 * interface before the WebView is destroyed.
 */
package com.evreza.ui.hitiwebview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evreza.debug.DebugLog;
import com.evreza.utility.Install.ZIP_AND_COPY_INSTALLER_ERROR;
import com.evreza.utility.Install.ZipAndCopyInstaller;
import com.evreza.utility.LogManager;
import com.evreza.utility.UserInfo;
import com.evreza.web.WebRequestNew;
import com.evreza.web.download.WEB_DOWNLOAD_ERROR;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The maker's member web pages in a WebView: login and register, member centre (preferential,
 * member info, reward points, news), cloud album, coupon info and download centre. The pages talk
 * to the app through the JavaScript object {@value #JS_INTERFACE_NAME}, whose calls reach the
 * HitiWebViewListener on the UI thread; a login on the page is kept (UserInfo) before the listener
 * hears of it. Page addresses go through WebRequestNew.GetServerURL, so the web layer's setting
 * decides which server answers. Files the page asks for (a cloud photo, a template package) are
 * downloaded here, with progress, and can be stopped; a downloaded package is then installed
 * (ZipAndCopyInstaller).
 */
public class HitiWebView extends WebView
{
	private static final String TAG = "HitiWebView";
	private static final LogManager LOG = new LogManager(DebugLog.HitiWebView_DEBUG_LOG);

	public enum VIEW_MODE { VERIFY, MEMBER, CLOUD_ALBUM, DOWNLOAD_CENTER }

	/** The name under which the pages find the app's JavaScript interface. */
	public static final String JS_INTERFACE_NAME = "HitiApp";

	// the maker's pages
	static final String MEMBER_SITE = "https://www.vendor-site.example";
	/**
	 * A separate host; LoadPreferential loads its root page.
	 */
	static final String PREFERENTIAL_SITE = "https://goodies.vendor-site.example";
	/**
	 * The paths below are appended to MEMBER_SITE; for example, LoadVerify(true) loads MEMBER_SITE
	 * + REGISTER_PATH through GetPageUrl.
	 */
	static final String LOGIN_PATH = "/mobile/user/login";
	static final String REGISTER_PATH = "/mobile/user/register";
	static final String MEMBER_INFO_PATH = "/mobile/user/editme1";
	static final String REWARD_POINTS_PATH = "/mobile/bonus/home";
	static final String EDM_PATH = "/mobile/index/home";
	static final String CLOUD_ALBUM_PATH = "/mobile/album/home";
	static final String IAB_INFO_PATH = "/mobile/iab/info";
	static final String DOWNLOAD_CENTER_PATH = "/mobile/download/home";

	private static final int DOWNLOAD_BUFFER_SIZE = 8192;
	/**
	 * Used as both the connect timeout and the read timeout of a download, 30 seconds each.
	 */
	private static final int CONNECT_TIMEOUT = 30000;

	private HitiWebViewListener m_Listener = null;
	private VIEW_MODE m_ViewMode = VIEW_MODE.MEMBER;
	private SwipeRefreshLayout m_SwipeRefreshLayout = null;
	/**
	 * The single route for listener calls and page commands, so the screen hears everything on the
	 * UI thread and in order.
	 */
	private final Handler m_Handler = new Handler(Looper.getMainLooper());

	/**
	 * Each field holds at most one running download of its kind; the StopDownload methods stop it
	 * and clear the field.
	 */
	private Downloader m_PhotoDownloader = null;
	private Downloader m_ZipDownloader = null;

	public HitiWebView(Context context)
	{
		super(context);
		InitView();
	}

	public HitiWebView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		InitView();
	}

	public HitiWebView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		InitView();
	}

	@SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
	private void InitView()
	{
		WebSettings settings = getSettings();
		// The pages need scripts both for themselves and to reach the JavaScript interface.
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		// Scripts may not open new windows by themselves.
		settings.setJavaScriptCanOpenWindowsAutomatically(false);

		setWebViewClient(new HitiWebViewClient());
		setWebChromeClient(new HitiWebChromeClient());
		// Added before any page loads, because an injected object becomes visible only to pages
		// loaded after the call.
		addJavascriptInterface(new JSInterface(), JS_INTERFACE_NAME);
	}

	/** Opens the address in the phone's own browser. */
	public static void BrowserInternet(Context context, String strUrl)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl));
		// Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK; without
		// it, startActivity throws.
		if(!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** Whether Back may step back through the pages: the WebView keeps a history. */
	public static boolean SupportGoBack()
	{
		return true;
	}

	/** The address a page of the maker's site is loaded from (the web layer may send it to another server). */
	private static String GetPageUrl(String strUrl)
	{
		return WebRequestNew.GetServerURL(strUrl);
	}

	public void SetHitiWebViewListener(HitiWebViewListener listener)
	{
		m_Listener = listener;
	}

	public void SetViewMode(VIEW_MODE mode)
	{
		LOG.i(TAG, "SetViewMode " + mode);
		m_ViewMode = mode;
	}

	// ***************************************************************************************
	// Pages

	public void LoadVerify(boolean boRegister)
	{
		if(m_Listener != null) m_Listener.StartLoadVerify();
		// boRegister only picks the path; both pages report StartLoadVerify.
		LoadPage(MEMBER_SITE + (boRegister ? REGISTER_PATH : LOGIN_PATH));
	}

	public void VerifyLoginForIab()
	{
		// Uses the ordinary login page, so the listener hears StartLoadVerify here too.
		LoadVerify(false);
	}

	public void LoadPreferential()
	{
		if(m_Listener != null) m_Listener.StartLoadPreferential();
		LoadPage(PREFERENTIAL_SITE + "/");
	}

	public void LoadMemberInfo()
	{
		if(m_Listener != null) m_Listener.StartLoadMemberInfo();
		LoadPage(MEMBER_SITE + MEMBER_INFO_PATH);
	}

	public void LoadRewardPointsQurey()
	{
		if(m_Listener != null) m_Listener.StartLoadRewardPointsQurey();
		LoadPage(MEMBER_SITE + REWARD_POINTS_PATH);
	}

	public void LoadEDM()
	{
		if(m_Listener != null) m_Listener.StartLoadEDM();
		LoadPage(MEMBER_SITE + EDM_PATH);
	}

	/** strOwn "Y": the member's own cloud album; "N": the printing-sample album. */
	public void LoadCloudAlbum(String strOwn, int iScreenWidthDp)
	{
		if(m_Listener != null) m_Listener.StartLoadCloudAlbum();
		// Only strOwn is URL-encoded; the width is a plain integer. For example, ("Y", 360) gives
		// CLOUD_ALBUM_PATH + "?own=Y&width=360".
		LoadPage(MEMBER_SITE + CLOUD_ALBUM_PATH + "?own=" + Uri.encode(strOwn) + "&width=" + iScreenWidthDp);
	}

	public void LoadIabInfo()
	{
		// Unlike the other pages, this one sends no start callback to the listener.
		LoadPage(MEMBER_SITE + IAB_INFO_PATH);
	}

	/** iSection: 1 border, 2 stamp, 3 collage, 4 business card, 5 greeting card, 6 roller. */
	public void LoadDownloadCenter(int iType, int iSection, int iAppMode, int iScreenWidth)
	{
		if(m_Listener != null) m_Listener.StartLoadDownloadCenter();
		// All four values are integers, appended unencoded; for example, (1, 2, 0, 1080) gives
		// "?type=1&section=2&app=0&width=1080".
		LoadPage(MEMBER_SITE + DOWNLOAD_CENTER_PATH + "?type=" + iType + "&section=" + iSection
				+ "&app=" + iAppMode + "&width=" + iScreenWidth);
	}

	/** Loads a page of the maker's site given by its address. */
	public void LordUrl(String strUrl)
	{
		LoadPage(strUrl);
	}

	private void LoadPage(String strUrl)
	{
		// Every page load, including one through LordUrl, passes through this mapping, so a server
		// switch in the web layer covers all of them.
		String strPageUrl = GetPageUrl(strUrl);
		LOG.i(TAG, "LoadPage " + strPageUrl);
		loadUrl(strPageUrl);
	}

	public void ReloadPage()
	{
		reload();
	}

	public String GetUrl()
	{
		return getUrl();
	}

	/** Steps back one page; false when there is no page to go back to. */
	public boolean GoBackInWebView()
	{
		if(!canGoBack()) return false;
		goBack();
		return true;
	}

	public void StopLoading()
	{
		stopLoading();
	}

	/** Shows an empty page and forgets the history, after a page failed. */
	public void ClearWebView()
	{
		stopLoading();
		// The blank page replaces the failed page's content; clearing the history afterwards keeps
		// Back from returning to the failed page.
		loadUrl("about:blank");
		clearHistory();
	}

	public void Destroy()
	{
		// The downloads are stopped before the listener is cleared; their cancel posts then find
		// m_Listener null and stay silent, because each posted Runnable reads the field when it
		// runs.
		StopDownloadPhoto();
		StopDownloadZip();
		m_Listener = null;
		// The interface is removed before destroy so that no page call reaches this object
		// afterwards.
		removeJavascriptInterface(JS_INTERFACE_NAME);
		destroy();
	}

	/** Pull-to-refresh works only while the page is scrolled to its top. */
	public void setOnScrollListener(SwipeRefreshLayout swipeRefreshLayout)
	{
		m_SwipeRefreshLayout = swipeRefreshLayout;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt)
	{
		super.onScrollChanged(l, t, oldl, oldt);
		// Refresh is allowed only at the very top; a scroll of even 1 pixel down turns it off
		// until the page returns to 0.
		if(m_SwipeRefreshLayout != null) m_SwipeRefreshLayout.setEnabled(t == 0);
	}

	// ***************************************************************************************
	// Downloads

	public void StopDownloadPhoto()
	{
		// Stop only signals the thread; the thread still finishes by deleting its file and posting
		// DownloadCancel.
		if(m_PhotoDownloader != null) m_PhotoDownloader.Stop();
		m_PhotoDownloader = null;
	}

	public void StopDownloadZip()
	{
		if(m_ZipDownloader != null) m_ZipDownloader.Stop();
		m_ZipDownloader = null;
	}

	/** Where a downloaded cloud photo is kept. */
	File GetPhotoFolder()
	{
		return new File(Environment.getExternalStorageDirectory(), "Pringo3");
	}

	/** Where a downloaded template package is kept until it is installed. */
	File GetZipFolder()
	{
		// The external cache can be null when shared storage is not available, so the app's
		// internal cache is used instead.
		File cache = getContext().getExternalCacheDir();
		if(cache == null) cache = getContext().getCacheDir();
		return new File(cache, "download");
	}

	void DownloadPhoto(String strSaveFileName, String strUrl)
	{
		// A photo download already running is stopped first, so the listener hears DownloadCancel
		// for it.
		StopDownloadPhoto();
		// Only the last part of the page's name is kept, so "a/b/c.jpg" is saved as c.jpg directly
		// in the folder.
		m_PhotoDownloader = new Downloader(strUrl, new File(GetPhotoFolder(), new File(strSaveFileName).getName()), true);
		m_PhotoDownloader.start();
	}

	void DownloadZip(String strSaveFileName, String strUrl)
	{
		StopDownloadZip();
		m_ZipDownloader = new Downloader(strUrl, new File(GetZipFolder(), new File(strSaveFileName).getName()), false);
		m_ZipDownloader.start();
	}

	/** Adds a downloaded photo to the phone's photos; its media id, or -1. */
	private long AddToMediaStore(File file)
	{
		try
		{
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
			values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			values.put(MediaStore.Images.Media.SIZE, file.length());
			Uri uri = getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			// The inserted row's URI ends in its numeric id; a missing URI or an id that does not
			// parse gives -1.
			if(uri != null) return Long.parseLong(uri.getLastPathSegment());
		}
		catch(Exception e)
		{
			LOG.e(TAG, "AddToMediaStore " + e);
		}
		return -1;
	}

	/** One file fetched on its own thread; what happens is told to the listener on the UI thread. */
	private class Downloader extends Thread
	{
		private final String m_strUrl;
		private final File m_SaveFile;
		private final boolean m_boPhoto;
		/**
		 * Volatile because Stop sets it from the UI thread while the download thread reads it
		 * between buffers.
		 */
		private volatile boolean m_boStop = false;
		/**
		 * Volatile so that Stop, on the UI thread, sees the connection the download thread has
		 * opened and can disconnect it.
		 */
		private volatile HttpURLConnection m_Connection = null;

		Downloader(String strUrl, File saveFile, boolean boPhoto)
		{
			m_strUrl = strUrl;
			m_SaveFile = saveFile;
			m_boPhoto = boPhoto;
		}

		void Stop()
		{
			m_boStop = true;
			// The field is read once, so the null check and the disconnect see the same
			// connection.
			HttpURLConnection connection = m_Connection;
			// Disconnecting breaks a blocking connect or read, which then throws inside Download;
			// the stop flag turns that error into a cancel.
			if(connection != null) connection.disconnect();
		}

		@Override
		public void run()
		{
			final WEB_DOWNLOAD_ERROR error = Download();

			// Checked before the error code, because a stopped download can return either NON or
			// an error; either way it is reported only as a cancel.
			if(m_boStop)
			{
				m_SaveFile.delete();
				Post(new Runnable() { public void run() { if(m_Listener != null) m_Listener.DownloadCancel(m_strUrl); } });
				return;
			}
			if(error != WEB_DOWNLOAD_ERROR.NON)
			{
				// A failed download leaves no partial file behind.
				m_SaveFile.delete();
				Post(new Runnable() { public void run() { if(m_Listener != null) m_Listener.DownloadFail(m_strUrl, error); } });
				return;
			}

			// For a photo, the value is its media id (-1 if it could not be added); for a package,
			// it is the size in bytes.
			final long lValue = m_boPhoto ? AddToMediaStore(m_SaveFile) : m_SaveFile.length();
			Post(new Runnable() { public void run() { if(m_Listener != null) m_Listener.DownloadSuccess(m_SaveFile.getAbsolutePath(), lValue); } });
			// The install starts only after the success post, so the screen hears DownloadSuccess
			// before StartInstall.
			if(!m_boPhoto) Install();
		}

		/** A downloaded package is installed at once, on this thread. */
		private void Install()
		{
			Post(new Runnable() { public void run() { if(m_Listener != null) m_Listener.StartInstall(); } });
			final ZipAndCopyInstaller installer = new ZipAndCopyInstaller(getContext());
			// Runs on the download thread and blocks it until done; a null result means success.
			final ZIP_AND_COPY_INSTALLER_ERROR error = installer.Install(m_SaveFile.getAbsolutePath());
			Post(new Runnable()
			{
				public void run()
				{
					if(m_Listener == null) return;
					if(error == null) m_Listener.InstallSuccess(installer.GetInstallPath());
					else m_Listener.InstallFail(error);
				}
			});
		}

		private WEB_DOWNLOAD_ERROR Download()
		{
			InputStream in = null;
			OutputStream out = null;
			try
			{
				try
				{
					// The file address is mapped like a page address before it is opened.
					m_Connection = (HttpURLConnection) new URL(GetPageUrl(m_strUrl)).openConnection();
					m_Connection.setConnectTimeout(CONNECT_TIMEOUT);
					m_Connection.setReadTimeout(CONNECT_TIMEOUT);
					// Any status other than 200 ends the download; the finally block below still
					// disconnects.
					if(m_Connection.getResponseCode() != HttpURLConnection.HTTP_OK) return WEB_DOWNLOAD_ERROR.ERROR_GET_FILE;
				}
				catch(IOException e)
				{
					// An exception caused by Stop disconnecting is not counted as an error; run
					// then reports the cancel.
					return m_boStop ? WEB_DOWNLOAD_ERROR.NON : WEB_DOWNLOAD_ERROR.ERROR_OPEN_CONNECTION;
				}

				// -1 when the server gives no length, in which case no progress is reported.
				long lTotal = m_Connection.getContentLength();
				try
				{
					m_SaveFile.getParentFile().mkdirs();
					out = new FileOutputStream(m_SaveFile);
				}
				catch(IOException e)
				{
					// Covers a file that cannot be created, for example when its folder could not
					// be made.
					return WEB_DOWNLOAD_ERROR.ERROR_SAVE_FILE;
				}

				byte[] buffer = new byte[DOWNLOAD_BUFFER_SIZE];
				long lDone = 0;
				int iReported = 0;
				try
				{
					in = m_Connection.getInputStream();
					int iRead;
					// The stop flag is checked before each read, so a stop between reads returns
					// NON and run reports a cancel.
					while(!m_boStop && (iRead = in.read(buffer)) != -1)
					{
						out.write(buffer, 0, iRead);
						lDone += iRead;
						if(lTotal > 0)
						{
							// the listener adds each step to its bar
							final int iPercent = (int) (lDone * 100 / lTotal);
							final int iStep = iPercent - iReported;
							if(iStep > 0)
							{
								iReported = iPercent;
								Post(new Runnable() { public void run() { if(m_Listener != null) m_Listener.DownloadProgress(m_strUrl, iStep); } });
							}
						}
					}
				}
				catch(IOException e)
				{
					return m_boStop ? WEB_DOWNLOAD_ERROR.NON : WEB_DOWNLOAD_ERROR.ERROR_SOCKET_CONNECTTION;
				}
				return WEB_DOWNLOAD_ERROR.NON;
			}
			catch(Exception e)
			{
				// Catches non-IO failures, such as the cast failing for an address that is not
				// HTTP.
				return WEB_DOWNLOAD_ERROR.ERROR_UNKNOWN;
			}
			finally
			{
				try { if(in != null) in.close(); } catch(IOException e) { }
				try { if(out != null) out.close(); } catch(IOException e) { }
				// Always disconnects, including after an early return, so the socket is released
				// whatever the outcome.
				if(m_Connection != null) m_Connection.disconnect();
			}
		}
	}

	private void Post(Runnable runnable)
	{
		m_Handler.post(runnable);
	}

	// ***************************************************************************************
	// Page to app

	private class HitiWebViewClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String strUrl)
		{
			// A mailto address goes to the listener; returning true keeps the WebView from trying
			// to load it.
			if(strUrl.startsWith("mailto:"))
			{
				if(m_Listener != null) m_Listener.StartMailto(strUrl);
				return true;
			}
			// Any other address is reported and then loaded by the WebView itself (false).
			if(m_Listener != null) m_Listener.OnUrlChange(strUrl);
			return false;
		}

		@Override
		public void onPageStarted(WebView view, String strUrl, Bitmap favicon)
		{
			super.onPageStarted(view, strUrl, favicon);
			if(m_Listener != null) m_Listener.OnPageStarted(strUrl);
		}

		@Override
		public void onPageFinished(WebView view, String strUrl)
		{
			super.onPageFinished(view, strUrl);
			if(m_Listener != null) m_Listener.OnPageFinished(strUrl);
		}

		@Override
		@SuppressWarnings("deprecation")
		public void onReceivedError(WebView view, int iErrorCode, String strDescription, String strFailingUrl)
		{
			LOG.e(TAG, "onReceivedError " + iErrorCode + " " + strDescription + " " + strFailingUrl);
			if(m_Listener != null) m_Listener.OnReceivedError(iErrorCode, strDescription, strFailingUrl);
		}
	}

	private class HitiWebChromeClient extends WebChromeClient
	{
		@Override
		public boolean onJsAlert(WebView view, String strUrl, String strMessage, JsResult result)
		{
			if(m_Listener != null) m_Listener.onJsAlert(strUrl, strMessage, result);
			// an alert only informs: the page goes on at once
			result.confirm();
			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String strUrl, String strMessage, JsResult result)
		{
			// the screen's dialog answers it
			if(m_Listener == null) return false;
			m_Listener.onJsConfirm(strUrl, strMessage, result);
			return true;
		}
	}

	/**
	 * The calls the pages make on window.{@value #JS_INTERFACE_NAME}. They arrive on a WebView
	 * thread and are passed on on the UI thread.
	 */
	public class JSInterface
	{
		/**
		 * Only methods marked with this annotation can be called from the page.
		 */
		@JavascriptInterface
		public void UserLogin(final String strUser, final String strPassword)
		{
			Post(new Runnable()
			{
				public void run()
				{
					LOG.i(TAG, "UserLogin " + strUser);
					// An empty or missing user name is logged and then ignored, with no login
					// stored and no callback.
					if(strUser == null || strUser.length() == 0) return;
					// The login is stored before the listener is told, so the screen can read it
					// straight away.
					UserInfo.UserLogin(getContext(), strUser, strPassword, 1);
					if(m_Listener != null) m_Listener.UserLogin();
				}
			});
		}

		@JavascriptInterface
		public void UserLogout()
		{
			Post(new Runnable()
			{
				public void run()
				{
					UserInfo.UserLogout(getContext());
					if(m_Listener != null) m_Listener.UserLogout();
				}
			});
		}

		@JavascriptInterface
		public void StartDownloadCenter()
		{
			Post(new Runnable() { public void run() { if(m_Listener != null) m_Listener.StartDownloadCenter(); } });
		}

		@JavascriptInterface
		public void StartMember()
		{
			Post(new Runnable() { public void run() { if(m_Listener != null) m_Listener.StartMember(); } });
		}

		@JavascriptInterface
		public void StartInAppBillingList()
		{
			Post(new Runnable() { public void run() { if(m_Listener != null) m_Listener.StartInAppBillingList(); } });
		}

		@JavascriptInterface
		public void StartVideoView(final String strType, final String strUri, final String strProductID, final String strOrderID)
		{
			Post(new Runnable() { public void run() { if(m_Listener != null) m_Listener.StartVideoView(strType, strUri, strProductID, strOrderID); } });
		}

		@JavascriptInterface
		public void UploadPhotoToCloudAlbum(final String strPID)
		{
			Post(new Runnable() { public void run() { if(m_Listener != null) m_Listener.UploadPhotoToCloudAlbum(strPID); } });
		}

		@JavascriptInterface
		public void StartMailto(final String strMail)
		{
			Post(new Runnable() { public void run() { if(m_Listener != null) m_Listener.StartMailto(strMail); } });
		}

		@JavascriptInterface
		public void StartDefaultBrowser(final String strUrl)
		{
			Post(new Runnable() { public void run() { if(m_Listener != null) m_Listener.StartDefaultBrowser(strUrl); } });
		}

		@JavascriptInterface
		public void StartDownloadStamp(final String strSaveFileName, final String strDownloadUrl, final int iValue)
		{
			Post(new Runnable()
			{
				public void run()
				{
					// The listener hears the request before the download starts; DownloadZip then
					// stops any package download already running.
					if(m_Listener != null) m_Listener.StartDownloadStamp(strSaveFileName, strDownloadUrl, iValue);
					DownloadZip(strSaveFileName, strDownloadUrl);
				}
			});
		}

		@JavascriptInterface
		public void StartDownloadCloudPhoto(final String strSaveFileName, final String strDownloadUrl, final int iValue)
		{
			Post(new Runnable()
			{
				public void run()
				{
					if(m_Listener != null) m_Listener.StartDownloadCloudPhoto(strSaveFileName, strDownloadUrl, iValue);
					// Same order as for a package, but the file goes to the photo folder and, on
					// success, into the media store.
					DownloadPhoto(strSaveFileName, strDownloadUrl);
				}
			});
		}
	}

}
