/*
 * Shows a verification page in a HitiWebView and turns the page's callbacks into a result for the
 * calling activity. onCreate reads the launch extras before building the web view, because the
 * verify process read there decides whether LoadVerify gets false (LOGIN) or true (any other
 * process). Page start and URL change show one lazily built waiting dialog, and page finish or a
 * load error hides it. A load error also swaps the web view for a text or image placeholder. Login
 * finishes with result code 42; back, the back button and logout finish with RESULT_CANCELED.
 */
package com.evreza.pringo3;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.evreza.nfc.utility.NFCInfo;
import com.evreza.nfc.utility.NfcListener;
import com.evreza.ui.hitiwebview.HitiWebView;
import com.evreza.ui.hitiwebview.HitiWebViewListener;
import com.evreza.utility.Install.ZIP_AND_COPY_INSTALLER_ERROR;
import com.evreza.utility.LogManager;
import com.evreza.utility.UserInfo;
import com.evreza.utility.VerifySnap;
import com.evreza.web.download.WEB_DOWNLOAD_ERROR;

import io.fabric.sdk.android.Fabric;

public class ForceVerifyActivity extends Activity
{
	private HitiWebView m_HitiWebView = null;
    private OnHitiWebViewListener m_OnHitiWebViewListener = null;
    private ImageView m_HitiWebViewLoadImageView = null;
    private TextView m_HitiWebViewLoadTextView = null;
    
    private AlertDialog	m_WaitingHintDialog = null;
    private View m_WaitingDialogView = null;
    private ProgressBar m_WaitingProgressBar = null;
    private TextView m_WaitingMSGTextView = null;
    
    private TextView m_TitleTextView = null;
    private ImageButton m_BackButton = null;
    
    /**
     * Stays LOGIN when the launch extras carry no process name; SetupWebView reads it only after
     * GetBundle has run.
     */
    private VerifySnap.VERIFY_PROCESS m_VerifyProcess = VerifySnap.VERIFY_PROCESS.LOGIN;
    
    /**
     * Button id handed in by the caller and passed back unchanged by StartApp; null when the extra
     * is absent.
     */
    String m_StrFromButtonId = null;
    /**
     * Filled by the NFC check callback in onResume and handed to disableForegroundDispatch in
     * onPause, so it may still be null if that callback never fired.
     */
    NFCInfo mNFCInfo = null;
    
    private LogManager LOG = null;
    private String TAG = null;

    
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_force_verify);
        
        LOG = new LogManager(0);
        
        TAG = getClass().getSimpleName();
        Crashlytics.log("TAG: " + TAG);
        
        // Must run before SetupWebView, which chooses the LoadVerify flag from m_VerifyProcess.
        GetBundle();
        
        m_TitleTextView = (TextView)findViewById(R.id.m_TitleTextView);
        String strVerify = (String)getResources().getText(R.string.ForceVerifyActivity_m_TitleTextView);
        m_TitleTextView.setText(strVerify);
        
        m_BackButton = (ImageButton) findViewById(R.id.m_BackButton);
		m_BackButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View view) 
			{
				onBackButtonClicked(view);
			}
		});
        
        LOG.i("onCreate()", "ForceVerifyActivity");
        SetupWebView();
	}
	

	/**
	 * Copies the launch extras into fields. Enum valueOf needs the exact constant name, so "LOGIN"
	 * gives VERIFY_PROCESS.LOGIN, and a string naming no constant throws IllegalArgumentException
	 * out of onCreate.
	 */
	private void GetBundle()
	{
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if(bundle != null)
		{
			if(bundle.getString("BUNDLE_MSG_VERIFY_PROCESS") != null)
			{
				String verifyProcesString = bundle.getString("BUNDLE_MSG_VERIFY_PROCESS");
				if(verifyProcesString != null)
				{
					m_VerifyProcess= VerifySnap.VERIFY_PROCESS.valueOf(verifyProcesString);
				}
				
			}
			
			// getString returns null when the key is missing, so StartApp then adds no button id.
			m_StrFromButtonId= bundle.getString("BUNDLE_MSG_VERIFY_TRIGGER_BUTTON");
			
			
		}
	}
	
	
	@Override
	protected void onStart()
	{
		LOG.i("onStart()", "ForceVerifyActivity");
		
		super.onStart();
	}
	
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
	}

	@Override
	protected void onResume()
	{
		LOG.i("onResure()", "ForceVerifyActivity");
		
		super.onResume();
		
        // Runs the NFC check on every resume. The callback only stores the NFCInfo it is given,
        // and IsStop always answers false.
        NFCInfo.CheckNFC(new NfcListener(), this, new NFCInfo.INfcPreview()
		{
			@Override
			public void GetNfcData(NFCInfo nfcInfo)
			{
				mNFCInfo = nfcInfo;
			}

			@Override
			public boolean IsStop()
			{
				return false;
			}
		});
	}

	@Override
	protected void onPause()
	{
		LOG.i("onPause()", "ForceVerifyActivity");
		
		// Undoes the NFC dispatch set up in onResume before the activity leaves the foreground.
		NFCInfo.disableForegroundDispatch(mNFCInfo, this);
		
		super.onPause();
	}

	@Override
	protected void onStop()
	{
		LOG.i("onStop()", "ForceVerifyActivity");
		
		// Hides the waiting dialog so it is not left showing while the activity is out of view.
		WebViewProgress(false);
		
		super.onStop();
	}

	@Override
	public void onDestroy()
	{
		LOG.i("onDestroy", "ForceVerifyActivity");

		super.onDestroy();
		// Release runs after super.onDestroy; any failure inside it is caught there, so
		// destruction still completes.
		ReleaseWebView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * The view argument is not read, so onBackPressed can pass null. The caller receives
	 * RESULT_CANCELED with an empty intent.
	 */
	public void onBackButtonClicked(View view)
	{
		Intent intent = new Intent();
		setResult(RESULT_CANCELED, intent);
		finish();
	}
	
	@Override
	public void onBackPressed()
	{
		// Replaces the default back handling with the same cancel path as the on-screen back
		// button.
		onBackButtonClicked(null);
	}


    // **********************************************************************************
	// HitiWebView
	
    @SuppressLint("SetJavaScriptEnabled")
	private void SetupWebView()
    {
    	m_HitiWebView = (HitiWebView)findViewById(R.id.m_HitiWebView);
    	
    	m_HitiWebViewLoadImageView = (ImageView)findViewById(R.id.m_HitiWebViewLoadImageView);
        m_HitiWebViewLoadTextView = (TextView)findViewById(R.id.m_HitiWebViewLoadTextView);
        
        m_OnHitiWebViewListener = new OnHitiWebViewListener();
        
        // The listener is set before LoadVerify so that callbacks from the first load reach this
        // activity.
        m_HitiWebView.SetHitiWebViewListener(m_OnHitiWebViewListener);
        m_HitiWebView.SetViewMode(HitiWebView.VIEW_MODE.VERIFY);
    	
       // LOGIN loads with false; every other process loads with true.
       if(m_VerifyProcess == VerifySnap.VERIFY_PROCESS.LOGIN)
       {
           m_HitiWebView.LoadVerify(false);
       }
       else
       {
           m_HitiWebView.LoadVerify(true);
       }
		
    }
    
    private void ReleaseWebView()
    {
    	try
    	{
    		// Stops loading and takes the view out of its parent before Destroy. A null parent or
    		// a parent that is not a ViewGroup throws, and the catch below only prints the error.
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

    /**
     * Shows the page's alert text in a dialog with a single OK button.
     */
    public void ShowJSAlertDialog(String message, final JsResult result)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setPositiveButton(getString(R.string.OK),
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
					}
				});
		builder.show();
	}

    /**
     * Answers a page confirm: OK calls confirm, and the Cancel button or dismissing the dialog
     * calls cancel, so every way out of the dialog gives the page an answer.
     */
    public void ShowJSConfirmDialog(String message, final JsResult result)
	{
		AlertDialog.Builder b = new AlertDialog.Builder(this);

		b.setMessage(message);
		b.setPositiveButton(getString(R.string.OK),
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						Log.e("ShowJSConfirmDialog", "setPositiveButton");
						result.confirm();
					}
				});
		b.setNeutralButton(android.R.string.cancel,
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						Log.e("ShowJSConfirmDialog", "setNeutralButton");
						result.cancel();
					}
				});
		// Back key or outside touch dismisses the dialog without a button click, so this listener
		// also answers with cancel.
		b.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			public void onCancel(DialogInterface dialog)
			{
				Log.e("ShowJSConfirmDialog", "OnCancelListener");
				result.cancel();
			}
		});

		b.show();
	}

	/**
	 * Only the page-progress, script-dialog, error, login and logout callbacks do anything; the
	 * remaining overrides are empty.
	 */
	class OnHitiWebViewListener extends HitiWebViewListener
    {
		
		@Override
		public void OnUrlChange(String url)
		{
			// Calling WebViewProgress(true) again reuses the same dialog instance instead of
			// building a new one.
			WebViewProgress(true);
		}
		
        @Override
        public void OnPageStarted(String url)
        {
            // show waiting sign
        	WebViewProgress(true);
        }

        @Override
        public void OnPageFinished(String url)
        {
            // hide waiting sign
        	WebViewProgress(false);
        }
        
		@Override
		public void onJsAlert(String url, String message, JsResult result)
		{
			ShowJSAlertDialog(message, result);
		}

		@Override
		public void onJsConfirm(String url, String message, JsResult result)
		{
			ShowJSConfirmDialog(message, result);
		}
		
		@Override
		public void InstallFail(ZIP_AND_COPY_INSTALLER_ERROR error)
		{
			
		}

		@Override
		public void InstallSuccess(String startPath)
		{
			
		}

        @Override
        public void OnReceivedError(int errorCode, String description, String failingUrl)
        {
            // hide waiting sign
        	WebViewProgress(false);
        	
        	// Connection-type errors clear the view and show the text placeholder (-1). SSL
        	// handshake, redirect loop and authentication errors show the maintenance image
        	// instead. Any other code only hides the waiting dialog.
        	switch(errorCode)
            {
            case WebViewClient.ERROR_BAD_URL:
            case WebViewClient.ERROR_TIMEOUT:
            case WebViewClient.ERROR_IO:
            case WebViewClient.ERROR_CONNECT:
            case WebViewClient.ERROR_PROXY_AUTHENTICATION:
            case WebViewClient.ERROR_HOST_LOOKUP:
            case WebViewClient.ERROR_UNKNOWN:
            {
            	ClearWebView(-1);
            } break;
                
            case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE:
            case WebViewClient.ERROR_REDIRECT_LOOP:
            case WebViewClient.ERROR_AUTHENTICATION:
            {
            	ClearWebView(R.drawable.maintenance);
            } break;
            	
            }
        }
        
		@Override
		public void UserLogin()
		{
			LOG.i("UserLogin", String.valueOf(UserInfo.GetUser(ForceVerifyActivity.this)));
			WebViewProgress(false);
			// Closes with the success code 42 and returns the trigger button id.
			StartApp();
		}

		@Override
		public void UserLogout()
		{
			LOG.i(TAG, "UserLogout");
			// Unlike the back path, this sends a null data intent with the cancel.
			setResult(RESULT_CANCELED, null);
			finish();
		}

		@Override
		public void StartDownloadCenter()
		{
			
		}

		@Override
		public void DownloadSuccess(String strCurrentUrl, long buildVerison)
		{
			
		}

		@Override
		public void DownloadProgress(String strCurrentUrl, int progress)
		{
			
		}

		@Override
		public void DownloadFail(String strCurrentUrl,
				WEB_DOWNLOAD_ERROR errorCode)
		{
			
		}

		@Override
		public void DownloadCancel(String strCurrentUrl)
		{
			
		}

		@Override
		public void StartLoadVerify()
		{
			
		}

		@Override
		public void StartLoadDownloadCenter()
		{
			
		}

		@Override
		public void StartLoadEDM()
		{
			
		}

		@Override
		public void StartLoadPreferential()
		{
			
		}

		@Override
		public void StartLoadMemberInfo()
		{
			
		}

		@Override
		public void StartMember()
		{
			
		}

		@Override
		public void StartVideoView(String type, String uri,
				String productId, String orderId)
		{
			
		}

		@Override
		public void StartLoadRewardPointsQurey()
		{
			
		}

		@Override
		public void StartLoadCloudAlbum()
		{
			
		}

		@Override
		public void UploadPhotoToCloudAlbum(String cloudAlbumType)
		{
			
		}

		@Override
		public void StartInAppBillingList()
		{
			
		}

		@Override
		public void StartDownloadStamp(String iconUrl, String alertTitle,
				int id)
		{
			
		}

		@Override
		public void StartDownloadCloudPhoto(String iconUrl, String alertTitle, int index)
		{

		}

		@Override
		public void StartMailto(String buySupply)
		{
			
		}

		@Override
		public void StartDefaultBrowser(String buySupply)
		{
			
		}

		@Override
		public void StartInstall()
		{
			
		}
    }
    
    /**
     * true builds the dialog if needed, then shows it. false dismisses it only if it was ever
     * created, so onStop before any page event does nothing.
     */
    void WebViewProgress(boolean blShow)
    {
    	if(blShow == true)
    	{
    		CreateWaitingHintDialog();
        	m_WaitingHintDialog.show();
    	}
    	else
    	{
    		if(m_WaitingHintDialog != null)
    		{
    			m_WaitingHintDialog.dismiss();
    		}
    	}
    	
    }
   
    /**
     * Builds the dialog only on the first call; later calls keep the same instance and views. Both
     * cancel settings are off, so the user cannot close it; only WebViewProgress(false) hides it.
     */
    void CreateWaitingHintDialog()
	{
		if(m_WaitingHintDialog == null)
		{
			m_WaitingHintDialog = new AlertDialog.Builder(this).create();
			m_WaitingHintDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			m_WaitingHintDialog.setCanceledOnTouchOutside(false);
			m_WaitingHintDialog.setCancelable(false);
			
			m_WaitingDialogView = getLayoutInflater().inflate(R.layout.dialog_waiting, null);
			
			m_WaitingProgressBar = (ProgressBar)m_WaitingDialogView.findViewById(R.id.m_WaitingProgressBar);
			m_WaitingProgressBar.setVisibility(View.VISIBLE);
			m_WaitingProgressBar.setIndeterminate(true);
			
			m_WaitingMSGTextView = (TextView)m_WaitingDialogView.findViewById(R.id.m_WaitingMSGTextView);
			// Blank lines before and after the text add vertical padding inside the dialog.
			m_WaitingMSGTextView.setText("\n" + getString(R.string.PLEASE_WAIT) + "\n");
			m_WaitingHintDialog.setView(m_WaitingDialogView);
			
		}
	}
    
    /**
     * resId -1 shows the text placeholder and hides the image. Any other value is used as the
     * image's background drawable; for example, ClearWebView(R.drawable.maintenance) hides the
     * text and shows the maintenance picture.
     */
    void ClearWebView(final int resId)
    {

    	m_HitiWebView.setVisibility(View.GONE);  
    	
    	m_HitiWebView.ClearWebView();
    	
    	if(resId == -1)
        {
             m_HitiWebViewLoadTextView.setVisibility(View.VISIBLE);
             m_HitiWebViewLoadImageView.setVisibility(View.GONE);
        }  
        else  
        {  
        	 m_HitiWebViewLoadTextView.setVisibility(View.GONE);
             m_HitiWebViewLoadImageView.setVisibility(View.VISIBLE);
             
             m_HitiWebViewLoadImageView.setBackgroundResource(resId);
        }  
    }
    
    void StartApp()
    {
    	Intent intent = new Intent();
        // The extra is added only when the caller supplied one, so the result holds no null value
        // under this key.
        if(m_StrFromButtonId != null)
		{
			intent.putExtra("BUNDLE_MSG_VERIFY_TRIGGER_BUTTON", m_StrFromButtonId);
		}
        
        // 42 is the success result code; cancel paths use RESULT_CANCELED instead.
        setResult(42, intent);
        finish();
    }
	
}
