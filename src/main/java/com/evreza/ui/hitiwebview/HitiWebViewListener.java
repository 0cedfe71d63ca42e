/*
 * Callbacks with no defaults: a screen that hosts HitiWebView must implement all of them. A
 * download reports in a fixed order: its Start call, any number of DownloadProgress steps, then
 * exactly one of DownloadSuccess, DownloadFail or DownloadCancel. A package that downloads
 * successfully then gets StartInstall and either InstallSuccess or InstallFail.
 */
package com.evreza.ui.hitiwebview;

import android.webkit.JsResult;

import com.evreza.utility.Install.ZIP_AND_COPY_INSTALLER_ERROR;
import com.evreza.web.download.WEB_DOWNLOAD_ERROR;

/**
 * What a HitiWebView tells its screen, always on the UI thread: page loading and errors, the
 * page's JavaScript dialogs, the commands the page gives (login, logout, open another screen,
 * download a file), and how a download and its install go.
 */
public abstract class HitiWebViewListener
{
	/**
	 * Called when the page navigates to an address other than mailto:, just before the WebView
	 * loads it.
	 */
	public abstract void OnUrlChange(String strUrl);

	public abstract void OnPageStarted(String strUrl);

	public abstract void OnPageFinished(String strUrl);

	/** iErrorCode is one of WebViewClient.ERROR_*. */
	public abstract void OnReceivedError(int iErrorCode, String strDescription, String strFailingUrl);

	/**
	 * HitiWebView confirms the result itself right after this call, so this callback can only show
	 * or record the message.
	 */
	public abstract void onJsAlert(String strUrl, String strMessage, JsResult result);

	/**
	 * The implementation must call confirm() or cancel() on result, because the page's script
	 * waits until it does.
	 */
	public abstract void onJsConfirm(String strUrl, String strMessage, JsResult result);

	/** The member logged in on the page; the login is already kept (UserInfo). */
	public abstract void UserLogin();

	/** The member logged out on the page; the login is already forgotten. */
	public abstract void UserLogout();

	public abstract void StartDownloadCenter();

	public abstract void StartMember();

	public abstract void StartInAppBillingList();

	public abstract void StartVideoView(String strType, String strUri, String strProductID, String strOrderID);

	/**
	 * strCloudAlbumPID is passed on unchanged from the page's call.
	 */
	public abstract void UploadPhotoToCloudAlbum(String strCloudAlbumPID);

	public abstract void StartMailto(String strMail);

	public abstract void StartDefaultBrowser(String strUrl);

	/** The page asks for a template package: the download starts after this call. */
	public abstract void StartDownloadStamp(String strSaveFileName, String strDownloadUrl, int iValue);

	/** The page asks for a cloud-album photo: the download starts after this call. */
	public abstract void StartDownloadCloudPhoto(String strSaveFileName, String strDownloadUrl, int iValue);

	/** A downloaded photo: its path and media id; a downloaded package: its path and size. */
	public abstract void DownloadSuccess(String strPath, long lValue);

	/** iProgress percent more of the file has arrived. */
	public abstract void DownloadProgress(String strUrl, int iProgress);

	/**
	 * The partial file has already been deleted when this is called.
	 */
	public abstract void DownloadFail(String strUrl, WEB_DOWNLOAD_ERROR error);

	/**
	 * Also follows a StopDownload call or Destroy, as long as a listener is still set.
	 */
	public abstract void DownloadCancel(String strUrl);

	public abstract void StartInstall();

	public abstract void InstallFail(ZIP_AND_COPY_INSTALLER_ERROR error);

	/**
	 * strPath is the path the installer reports after a successful install.
	 */
	public abstract void InstallSuccess(String strPath);

	/**
	 * Also called by VerifyLoginForIab, which uses the same login page.
	 */
	public abstract void StartLoadVerify();

	public abstract void StartLoadDownloadCenter();

	public abstract void StartLoadEDM();

	public abstract void StartLoadPreferential();

	public abstract void StartLoadMemberInfo();

	public abstract void StartLoadRewardPointsQurey();

	public abstract void StartLoadCloudAlbum();
}
