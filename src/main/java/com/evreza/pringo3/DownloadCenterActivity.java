/*
 * Hosts a download-center page in a HitiWebView and turns the page's callbacks into native
 * dialogs, screens and result codes. onCreate reads the destination from the launching intent,
 * wires the title buttons and calls SetupWebView, which attaches an OnHitiWebViewListener and
 * loads the page at the screen's pixel width. During a download the listener shows a progress
 * dialog, then a waiting dialog while installing, then an alert with the outcome. A successful
 * install sets m_bHaveDownload, so leaving returns result code 35 instead of RESULT_CANCELED. NFC
 * data captured in onResume is handed back in onPause to turn foreground dispatch off.
 */
package com.evreza.pringo3;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evreza.errorstring.HitiErrorString;
import com.evreza.multiupload.MultiUpload;
import com.evreza.nfc.utility.NFCInfo;
import com.evreza.nfc.utility.NfcListener;
import com.evreza.ui.hitiwebview.HitiWebView;
import com.evreza.ui.hitiwebview.HitiWebViewListener;
import com.evreza.utility.Install.ZIP_AND_COPY_INSTALLER_ERROR;
import com.evreza.utility.LogManager;
import com.evreza.web.download.WEB_DOWNLOAD_ERROR;

/**
 * The caller learns the outcome only through the result code: 35 after at least one successful
 * install in this session, RESULT_CANCELED otherwise, always with an empty Intent.
 */
public class DownloadCenterActivity extends Activity {

   
    //////////////////////// WebView ////////////////////////
    //HitiWebView
    private HitiWebView m_HitiWebView                           = null;
    //OnHitiWebViewListener
    private OnHitiWebViewListener m_OnHitiWebViewListener       = null;
    //WebView
    private TextView  m_HitiWebViewLoadTextView                 = null;
    /**
     * Stays hidden until ClearWebView shows it with an error drawable for failures that point at
     * the server side.
     */
    private ImageView m_HitiWebViewLoadImageView                = null;
    private ProgressBar m_HitiWebViewLoadProgressBar            = null;
    //Title button 
    private TextView m_TitleTextView                            = null; 
    private ImageButton m_BackButton                            = null;
    private ImageButton m_GoHomeButton                          = null;
    
    //////////////////////// Dialog ////////////////////////
    //DownloadZipHintDialog
    private AlertDialog m_DownloadZipHintDialog                 = null;
    /**
     * Both this view and m_DownloadZipProgressBar are filled only when CreateDownloadZipHintDialog
     * first builds the dialog, so they are null before that.
     */
    private View m_DownloadZipDialogView                        = null;
    private Button m_CancelButton                               = null;
    private ProgressBar m_DownloadZipProgressBar                = null;
    //WAITING
    private AlertDialog m_WaitingHintDialog                     = null;
    /**
     * Built lazily by CreateWaitingHintDialog and reused for every install in this activity.
     */
    private View m_WaitingDialogView                            = null;
    private ProgressBar m_WaitingProgressBar                    = null;
    private TextView m_WaitingMSGTextView                       = null;
    
    
    /**
     * Set only by InstallSuccess and never cleared, so one successful install makes every later
     * exit report code 35.
     */
    private boolean m_bHaveDownload                             = false;
    
    /**
     * Passed as the second argument of LoadDownloadCenter. It stays 1 only when the intent has no
     * extras at all.
     */
    private int m_iToWhere                                      = 1;
    
    /**
     * Width in physical pixels taken in onCreate, so the page is requested at the device's real
     * width.
     */
    private int m_iScreenWidth                                  = 0;
    
    MultiUpload m_MultiUpload                                   = null;
    
    /**
     * Filled by the NFC check callback in onResume and read in onPause; it may still be null if
     * that callback has not run.
     */
    NFCInfo mNFCInfo                                            = null;
   
    LogManager LOG = null;
    
    //////////////////////// Life Cycle ////////////////////////
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_download_center);
        
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        m_iScreenWidth = metrics.widthPixels;
        
        LOG = new LogManager(1);
        Bundle bundle = getIntent().getExtras();
        // Bundle.getInt returns 0 for a missing key, so extras that lack this key turn the default
        // 1 into 0.
        if(bundle!=null) 
            m_iToWhere = bundle.getInt("BUNDLE_MSG_DOWNLOAD_CENTER_GO_TO_WHERE");
        
        //title name
        m_TitleTextView    = (TextView)findViewById(R.id.m_TitleTextView);
        String sMsg = (String)getResources().getText(R.string.DownloadCenterActivity_m_TitleTextView);
        m_TitleTextView.setText(sMsg);
        
        m_GoHomeButton     = (ImageButton)findViewById(R.id.m_GoHomeButton);
        m_GoHomeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
               onGoHomeButtonClicked(v);
            }
        });
        // Without in-page back navigation there is no history to leave, so only the back button
        // remains, and it exits directly.
        if (!HitiWebView.SupportGoBack())
        {
            m_GoHomeButton.setVisibility(View.GONE);
        }
        
        m_BackButton       = (ImageButton)findViewById(R.id.m_BackButton);
        m_BackButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
               onBackButtonClicked(v);
            }
        });
        
        // Runs before SetupWebView so that anything read from the extras is in place before the
        // page loads.
        GetBundle(getIntent().getExtras());
        SetupWebView();
        LOG.i("onCreate()","DownloadCenterActivity");
    }

    protected void onStart() {
        super.onStart();
        LOG.i("onStart()","DownloadCenterActivity");
    }
    
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    protected void onResume() {
    	super.onResume();
        
        // The callback stores the NFCInfo so that onPause can pass it to
        // disableForegroundDispatch. IsStop always returning false leaves the check running.
        NFCInfo.CheckNFC(new NfcListener(), this, new NFCInfo.INfcPreview() {
            @Override
            public void GetNfcData(NFCInfo nfcInfo) {
                mNFCInfo = nfcInfo;
            }
            
            @Override
            public boolean IsStop() {
                return false;
            }
        });
        LOG.i("onResure()","DownloadCenterActivity");
        
        // Gives the page focus each time the activity returns, so key input goes to the web
        // content.
        m_HitiWebView.requestFocus();
    }
     
    protected void onPause() {
    	// Dispatch is turned off before super.onPause, because foreground dispatch has to be
    	// disabled while the activity is still in the foreground.
    	NFCInfo.disableForegroundDispatch(mNFCInfo,this);
        super.onPause();
        LOG.i("onPause()","DownloadCenterActivity");
    }
     
    protected void onStop() {
        super.onStop();
        LOG.i("onStop()","DownloadCenterActivity");
    }
     
    public void onDestroy() {
        super.onDestroy();
        LOG.i("onDestroy","DownloadCenterActivity");
        // Tears the web view down after the base class has finished destroying the activity.
        ReleaseWebView();
    }
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Only request code 40, the in-app billing screen started by StartInAppBillingList,
        // reloads the page so it can show the new purchase state. Codes 14 and 15 come back here
        // and are ignored.
        switch (requestCode) {
            //in-app billing list
            case 40:
     			m_HitiWebView.ReloadPage();
            	break;
            	
            default:
                break;
        }
    }
    
    //退回上一頁
    public void onGoHomeButtonClicked(View v)
    {
        // Home always leaves the activity, even when the web view has history, unlike
        // onBackButtonClicked.
        if (m_bHaveDownload)
            Exit(35, null);
        else
            Exit(Activity.RESULT_CANCELED, null);
    }
    
    public void onBackButtonClicked(View v)
    {
        // Returns early when the web view consumed the press by going back a page. Otherwise falls
        // through to the same exit as the home button. Example: on the first page GoBackInWebView
        // has nothing to go back to, so the activity finishes.
        if (HitiWebView.SupportGoBack() && m_HitiWebView != null)
        {
            if (m_HitiWebView.GoBackInWebView())
                return;
        }
        
        if (m_bHaveDownload)
            Exit(35, null);
        else
            Exit(Activity.RESULT_CANCELED, null);
    }
    
    @Override
    public void onBackPressed()
    {
        // Routes the hardware back key through the same web-history check as the on-screen back
        // button, instead of finishing at once.
        onBackButtonClicked(null);
    }
    
    private void Exit(int iResultCode, Intent intent)
    {
        // Always sends an Intent back, so the caller never receives null data.
        if(intent == null)
            intent = new Intent();
        
        setResult(iResultCode, intent);
        finish();
    }
    
    ////////////////////////////// WebView //////////////////////////////
    ///////////////////////// Setup /////////////////////////
    @SuppressLint("SetJavaScriptEnabled")
    private void SetupWebView()
    {
        m_HitiWebView = (HitiWebView)findViewById(R.id.m_HitiWebView);
        m_HitiWebViewLoadProgressBar = (ProgressBar)findViewById(R.id.m_HitiWebViewLoadProgressBar);
        m_HitiWebViewLoadImageView   = (ImageView)  findViewById(R.id.m_HitiWebViewLoadImageView);
        m_HitiWebViewLoadTextView    = (TextView)   findViewById(R.id.m_HitiWebViewLoadTextView);
        
        //Setup HitiWebView Listener
        m_OnHitiWebViewListener = new OnHitiWebViewListener();
        m_HitiWebView.SetHitiWebViewListener(m_OnHitiWebViewListener);
        //Load page
        m_HitiWebView.SetViewMode(HitiWebView.VIEW_MODE.DOWNLOAD_CENTER);
        // Switches to download-center mode before loading, so the load uses that mode. The screen
        // width lets the page size itself to the device.
        m_HitiWebView.LoadDownloadCenter(1, m_iToWhere, 1, m_iScreenWidth);
    }
    
    private void ReleaseWebView()
    {
        try
        {
            // Stops loading, detaches the view from its layout, then destroys it. If any step
            // throws, the steps after it are skipped and the stack trace is printed.
            m_HitiWebView.StopLoading();
            ((ViewGroup)m_HitiWebView.getParent()).removeView(m_HitiWebView);
            m_HitiWebView.Destroy();
            m_HitiWebViewLoadTextView.setVisibility(View.GONE);
            m_HitiWebViewLoadImageView.setVisibility(View.GONE);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    
    
    //依照錯誤訊息，Clear WebView上的內容並且進行相對應的顯示
    void ClearWebView(int iResource)
    {
        // The -1 sentinel shows the text message and hides the image. Any other value is treated
        // as a drawable id and shown as the image background. The web view is hidden in both
        // cases.
        m_HitiWebView.setVisibility(View.GONE);
        m_HitiWebView.ClearWebView();
        
        if(iResource == -1)
        {
            m_HitiWebViewLoadTextView.setVisibility(View.VISIBLE);
            m_HitiWebViewLoadImageView.setVisibility(View.GONE); 
        }   
        else
        {
            m_HitiWebViewLoadTextView.setVisibility(View.GONE);
            m_HitiWebViewLoadImageView.setVisibility(View.VISIBLE);
            m_HitiWebViewLoadImageView.setBackgroundResource(iResource);
        }
    }
    
    ///////////////////////// WebView Event /////////////////////////
    class OnHitiWebViewListener extends HitiWebViewListener
    {
        @Override
        public void OnUrlChange(String sUrl)
        {
            // A URL change also starts the indeterminate spinner, which OnPageFinished or
            // OnReceivedError hides again.
            WebViewProgress(true,m_HitiWebViewLoadProgressBar);
        }
        
        @Override
        public void OnPageStarted(String sUrl)
        {
            //WebView onPageStarted中，進行Progress顯示
            WebViewProgress(true,m_HitiWebViewLoadProgressBar);
        }

        @Override
        public void OnPageFinished(String sUrl)
        {
            WebViewProgress(false,m_HitiWebViewLoadProgressBar);
        }
        
        @Override
        public void OnReceivedError(int iErrorCode, String sDescription, String sFailingUrl)
        {
            // The spinner is hidden for every error code, including those the switch below
            // ignores, which leave the page as it is.
            WebViewProgress(false,m_HitiWebViewLoadProgressBar);

            // Network-level failures show the text message through -1. SSL, redirect-loop and
            // server-authentication failures show the maintenance image.
            switch (iErrorCode)
            {
                case WebViewClient.ERROR_BAD_URL:                       //Malformed URL
                case WebViewClient.ERROR_TIMEOUT:                       //Connection timed out
                case WebViewClient.ERROR_IO:                            //Failed to read or write to the server
                case WebViewClient.ERROR_CONNECT:                       //Failed to connect to the server
                case WebViewClient.ERROR_PROXY_AUTHENTICATION:          //User authentication failed on proxy
                case WebViewClient.ERROR_HOST_LOOKUP:                   //Server or proxy hostname lookup failed
                case WebViewClient.ERROR_UNKNOWN:                       //Generic error
                    ClearWebView(-1);
                    break;
                    
                case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE:          //Failed to perform SSL handshake
                case WebViewClient.ERROR_REDIRECT_LOOP:                 //Too many redirects
                case WebViewClient.ERROR_AUTHENTICATION:                //User authentication failed on server
                    ClearWebView(R.drawable.maintenance);
                    break;
                    
                default:
                    break;
            }
        }
        
        
        @Override
        public void onJsAlert(String sUrl, String sMsg, JsResult jsResult)
        {
            ShowJSAlertDialog(sMsg, jsResult);
        }

        @Override
        public void onJsConfirm(String sUrl, String sMsg, JsResult jsResult)
        {
            ShowJSConfirmDialog(sMsg, jsResult);
        }
        
        @Override
        public void UserLogout()
        {
            // A logout from the page leaves the activity the same way the home button does,
            // keeping the download result code.
            onGoHomeButtonClicked(null);
        }
        
        @Override
        public void StartMember()
        {
            LOG.e("StartMemberCenter", "StartMemberCenter");

            Intent intent = new Intent(getApplicationContext(), MemberActivity.class);
            intent.putExtra("BUNDLE_MSG_TO_WHERE", MemberActivity.MEMBER_ACTIVITY_LOAD_PATH.GO_TO_QUERY_POINT.toString());
            // Request code 14 reaches onActivityResult but matches no case there.
            startActivityForResult(intent, 14);         
        }
        
        @Override
        public void StartInAppBillingList()
        {
        	// IAP
			Intent intent = new Intent(getApplicationContext(), MemberActivity.class);
			intent.putExtra("BUNDLE_MSG_TO_WHERE",MemberActivity.MEMBER_ACTIVITY_LOAD_PATH.GO_TO_IAB.toString());
			// Request code 40 is the one onActivityResult answers with a page reload.
			startActivityForResult(intent, 40);
        }
        
        @Override
        public void StartLoadDownloadCenter()
        {
        }
        
        @Override
        public void StartDefaultBrowser(String sUrl)
        {
            BrowserInternet(sUrl);
        }
        
        @Override
        public void StartDownloadStamp(String sSaveFileName, String sDownloadUrl, int iFontSize)
        {
            // The progress bar exists only after this call, so the dialog must be created before
            // it is reset. Each new download restarts the bar at 0 of 100.
            CreateDownloadZipHintDialog();
            m_DownloadZipProgressBar.setMax(100);
            m_DownloadZipProgressBar.setProgress(0);
            if(m_DownloadZipHintDialog != null)
                m_DownloadZipHintDialog.show();
        }

        @Override
        public void StartDownloadCenter()
        {
        }
        
        @Override
        public void DownloadSuccess(String sFileList, long lFileSize)
        {
            // Only a null file list closes the progress dialog here. With a non-null list,
            // StartInstall closes it when installation begins.
            if(sFileList == null && m_DownloadZipHintDialog != null)
                m_DownloadZipHintDialog.dismiss();
        }
        
        @Override
        public void DownloadProgress(String sUrl, int iProgress)
        {
            // The bar is moved by iProgress on each call rather than set to it, so the value adds
            // up. Example: calls with 30 and then 20 leave the bar at 50. The null check guards
            // the bar too, since both are created together.
            if(m_DownloadZipHintDialog != null)
                m_DownloadZipProgressBar.incrementProgressBy(iProgress);
        }
        
        @Override
        public void DownloadFail(String sUrl, WEB_DOWNLOAD_ERROR error)
        {
            if(m_DownloadZipHintDialog != null)
                m_DownloadZipHintDialog.dismiss();
            
            // The message is the generic download-error text followed by the text for this
            // specific error.
            String sErrorMessage    = HitiErrorString.WebDownloadErrorToString(DownloadCenterActivity.this,error);
            LOG.e("DownloadFail", sErrorMessage);
            String sTitle       = getString(R.string.ERROR);
            String sMessage     = getString(R.string.WEB_DOWNLOAD_ERROR) + sErrorMessage;
            ShowAlertDialog(
                    sMessage,
                    sTitle,
                    android.R.drawable.ic_menu_info_details);
        }
        
        @Override
        public void DownloadCancel(String sUrl)
        {
            if(m_DownloadZipHintDialog != null)
                m_DownloadZipHintDialog.dismiss();
            
            LOG.e("DownloadCancel", "DownloadCancel");
        }
    
        @Override
        public void StartInstall()
        {
            // The waiting dialog is shown before the download dialog is closed, so a dialog stays
            // on screen throughout the handover.
            CreateWaitingHintDialog();
            m_WaitingHintDialog.show();
            
            if(m_DownloadZipHintDialog != null)
                m_DownloadZipHintDialog.dismiss();
        }
        
        @Override
        public void InstallFail(ZIP_AND_COPY_INSTALLER_ERROR error)
        {
            if(m_WaitingHintDialog != null)
                m_WaitingHintDialog.dismiss();
            
            // Same layout as DownloadFail, with the install-failure prefix followed by the
            // installer error text.
            String sErrorMessage = HitiErrorString.DownloadFrameInstallErrorToString(DownloadCenterActivity.this,error);
            String sTitle       = getString(R.string.ERROR);
            String sMessage     = getString(R.string.INSTALL_PHOTO_FAIL) + sErrorMessage;
            ShowAlertDialog(
                    sMessage,
                    sTitle,
                    android.R.drawable.ic_menu_info_details);
        }
        
        @Override
        public void InstallSuccess(String sFilePath)
        {
            if(m_WaitingHintDialog != null)
                m_WaitingHintDialog.dismiss();
            
            String sTitle       = getString(R.string.COMPLETE);
            String sMessage     = getString(R.string.INSTALL_PHOTO_SUCCESS);
            ShowAlertDialog(
                    sMessage,
                    sTitle,
                    android.R.drawable.ic_menu_info_details);
            
            // Set after the alert is shown. From here on, home, back and logout all return 35.
            m_bHaveDownload = true;
        }

        @Override
        public void StartDownloadCloudPhoto(String sSaveFileName, String sDownloadUrl, int iValue)
        {
        }

        @Override
        public void StartLoadCloudAlbum()
        {
        }

        @Override
        public void StartLoadEDM()
        {
        }

        @Override
        public void StartLoadMemberInfo()
        {
        }

        @Override
        public void StartLoadPreferential()
        {
        }

        @Override
        public void StartLoadRewardPointsQurey()
        {
        }

        @Override
        public void StartLoadVerify()
        {
        }

        @Override
        public void StartMailto(String sMail)
        {
        }

        @Override
        public void StartVideoView(String sValue1, String sValue2, String sValue3, String sValue4)
        {
        }

        @Override
        public void UploadPhotoToCloudAlbum(String sValue)
        {
        }

        @Override
        public void UserLogin()
        {
        }
}
    
    /////////////////////////////// Function ///////////////////////////////
    //ProgressBar Control
    private void WebViewProgress(boolean bStart,ProgressBar progressBar)
    {
        // Starting switches the bar to indeterminate mode, because page loads give no percentage.
        // Stopping only hides it.
        if(bStart)
        {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setIndeterminate(true);
        }
        else
            progressBar.setVisibility(View.GONE);
    }
    
    public void ShowJSAlertDialog(String sMsg, final JsResult jsResult)
    {
        // The OK button just closes the dialog, and the result object is not used.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(sMsg);
        builder.setPositiveButton(getString(R.string.OK),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                return;
            }});
        builder.show();
    }
    
    public void ShowJSConfirmDialog(String sMsg, final JsResult jsResult)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(sMsg);
        // Every way of closing the dialog settles the JavaScript confirm: OK confirms, the neutral
        // button cancels, and a back-key cancel cancels through the cancel listener.
        builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                Log.e("ShowJSConfirmDialog", "setPositiveButton");
                jsResult.confirm();
            }
        });
        builder.setNeutralButton(android.R.string.cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                Log.e("ShowJSConfirmDialog", "setNeutralButton");
                jsResult.cancel();
            }
        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                Log.e("ShowJSConfirmDialog", "OnCancelListener");
                jsResult.cancel();
            }
        });
        builder.show();
    }
    
    private void BrowserInternet(String sUrl)
    {
        try
        {
            // An ACTION_VIEW intent lets the system choose the browser. If starting it fails, for
            // example because no app handles the URL, the exception is printed and the user stays
            // on this page.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(sUrl));
            startActivity(browserIntent);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    
    //DownloadZIP
    void CreateDownloadZipHintDialog()
    {
        // Built only once and then reused. Turning off back-key and outside-touch cancelling
        // leaves the dialog's Cancel button as the only way to stop a download.
        if(m_DownloadZipHintDialog == null)
        {
            m_DownloadZipHintDialog = new AlertDialog.Builder(DownloadCenterActivity.this).create();
            m_DownloadZipHintDialog.setCanceledOnTouchOutside(false);
            m_DownloadZipHintDialog.setCancelable(false);
            m_DownloadZipHintDialog.setTitle(getString(R.string.DOWNLOADING));
            
            m_DownloadZipDialogView = getLayoutInflater().inflate(R.layout.dialog_download_photo,null);
            m_DownloadZipProgressBar = (ProgressBar)m_DownloadZipDialogView.findViewById(R.id.m_DownloadPhotoProgressBar);
            m_CancelButton = (Button)m_DownloadZipDialogView.findViewById(R.id.m_CancelButton);
            // Closes the dialog and then asks the web view to stop the ZIP download.
            // DownloadCancel also dismisses it, which is harmless on a dialog that is already
            // closed.
            m_CancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //CLOSE dialog
                    m_DownloadZipHintDialog.dismiss();
                    //STOP download
                    m_HitiWebView.StopDownloadZip();
                }
            });
            
            m_DownloadZipHintDialog.setView(m_DownloadZipDialogView);
        }
    }

    private void CreateWaitingHintDialog()
    {
        if(m_WaitingHintDialog == null)
        {
            m_WaitingHintDialog = new AlertDialog.Builder(DownloadCenterActivity.this).create();
            // Like the download dialog, this one cannot be cancelled, so only InstallSuccess or
            // InstallFail closes it.
            m_WaitingHintDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            m_WaitingHintDialog.setCanceledOnTouchOutside(false);
            m_WaitingHintDialog.setCancelable(false);

            m_WaitingDialogView = getLayoutInflater().inflate(R.layout.dialog_waiting, null);
            m_WaitingProgressBar = (ProgressBar) m_WaitingDialogView.findViewById(R.id.m_WaitingProgressBar);
            m_WaitingProgressBar.setVisibility(View.VISIBLE);
            m_WaitingProgressBar.setIndeterminate(true);
            m_WaitingMSGTextView = (TextView) m_WaitingDialogView.findViewById(R.id.m_WaitingMSGTextView);
            // The leading and trailing newlines pad the message vertically inside the dialog.
            m_WaitingMSGTextView.setText("\n" + getString(R.string.PLEASE_WAIT) + "\n");
            m_WaitingHintDialog.setView(m_WaitingDialogView);
        }
    }
    
    public void ShowAlertDialog(String sMessage, String sTitle, int iResourcesId)
    {
        // A new dialog is built on every call, so several alerts can be open at once. The OK
        // button relies on AlertDialog closing itself after a button click.
        AlertDialog checkErrorCodeDialog = new AlertDialog.Builder(DownloadCenterActivity.this).create();
        checkErrorCodeDialog.setIcon(iResourcesId);
        checkErrorCodeDialog.setTitle(sTitle);

        checkErrorCodeDialog.setMessage(sMessage);

        checkErrorCodeDialog.setButton(
                AlertDialog.BUTTON_POSITIVE, 
                getString(R.string.OK), 
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        return;
                    }});
        checkErrorCodeDialog.show();
    }
    
    //跳到圖片清單
    void JumpAlbumActivity()
    {
        Intent intent = new Intent(getApplicationContext(), AlbumActivity.class);
        startActivityForResult(intent, 15);
    }
    
    //跳到該圖片清單的圖片們
    void JumpGalleryActivity(Intent intent)
    {
        Bundle bundle = intent.getExtras();
        if(bundle!= null)
        {
            // A missing extra becomes an empty string, so the check below treats null and empty
            // the same.
            String sAlbumName   =   ((bundle.getString("BUNDLE_MSG_ALBUM_NAME")  !=  null) ? bundle.getString("BUNDLE_MSG_ALBUM_NAME"): "");
            String sAlbumID     =   ((bundle.getString("BUNDLE_MSG_ALBUM_ID")    !=  null) ? bundle.getString("BUNDLE_MSG_ALBUM_ID")  : "");
            
            // Starts the gallery only when both the album name and id are present. Otherwise the
            // call does nothing.
            if(!sAlbumName.isEmpty() && !sAlbumID.isEmpty())
            {
                Intent intentGalleryActivity = new Intent(getApplicationContext(), GalleryActivity.class);
                intentGalleryActivity.putExtra("BUNDLE_MSG_ALBUM_NAME", sAlbumName);
                intentGalleryActivity.putExtra("BUNDLE_MSG_ALBUM_ID", sAlbumID);
                
                startActivityForResult(intentGalleryActivity, 15);
            }
        }
    }
    
    //跳到雲相簿
    public void GoToCloudPage ()
    {
        Intent i = new Intent(getApplicationContext(), MemberActivity.class);
        Bundle extras = new Bundle();
        extras.putString("BUNDLE_MSG_TO_WHERE", MemberActivity.MEMBER_ACTIVITY_LOAD_PATH.GO_TO_CLOUD_ALBUM.toString());
        i.putExtras(extras);
        // Request code 15 is shared with the album and gallery screens and is ignored in
        // onActivityResult.
        startActivityForResult(i, 15);
    }
    
    private void GetBundle(Bundle bundle)
    {
        
    }
}
