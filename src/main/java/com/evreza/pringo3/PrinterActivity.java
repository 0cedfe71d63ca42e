/*
 * Runs a single print job: it takes a photo, an optional mask and a copy count from the launching
 * intent or from saved state, shows a half-size preview, and makes sure the phone is on the
 * printer's Wi-Fi network before printing. Printing goes through a started print service. When the
 * service is ready, its startPrint callback builds a PrintingPhotoUtility that sends the photo.
 * Progress and errors come back through OnPrintingPhotoListener, which updates the status and
 * count text (also copied into the EDM overlay and the service notification) and opens dialogs.
 * ConnectPrinter joins a network and then continues into the same print start; in Snap mode the
 * photo is cropped first and its temporary media entry deleted. mbActive stops dialogs once the
 * activity is leaving, and after a successful job the printer's network can be stored as the
 * default connection.
 */
package com.evreza.pringo3;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evreza.bitmapmanager.BitmapMonitor;
import com.evreza.bitmapmanager.BitmapMonitorResult;
import com.evreza.location.ILocation;
import com.evreza.location.LocationSetting;
import com.evreza.nfc.utility.NFCInfo;
import com.evreza.nfc.utility.NfcListener;
import com.evreza.printerprotocol.WirelessType;
import com.evreza.printerprotocol.request.HitiPPR_GetPrinterInfo;
import com.evreza.printerprotocol.utility.PrintingPhotoListener;
import com.evreza.printerprotocol.utility.PrintingPhotoUtility;
import com.evreza.printerprotocol.utility.SnapPrintCrop;
import com.evreza.service.print.ICallback;
import com.evreza.service.print.PrintBinder;
import com.evreza.service.print.PrintConnection;
import com.evreza.service.print.PrintService;
import com.evreza.service.upload.UploadUtility;
import com.evreza.trace.GlobalVariable_PrinterInfo;
import com.evreza.trace.GlobalVariable_UploadInfo;
import com.evreza.trace.GlobalVariable_UserInfo;
import com.evreza.trace.GlobalVariable_WifiAutoConnectInfo;
import com.evreza.ui.edmview.EDMView;
import com.evreza.ui.edmview.EDMViewListener;
import com.evreza.utility.AlertDialogUtility;
import com.evreza.utility.FileUtility;
import com.evreza.utility.LogManager;
import com.evreza.utility.UserInfo;
import com.evreza.utility.Verify;
import com.evreza.utility.permissionRequest.PermissionAsk;
import com.evreza.utility.wifi.WifiAutoConnect;
import com.evreza.utility.wifi.WifiSetting;

public class PrinterActivity extends Activity implements ILocation.ISetting
{
	/**
	 * Asset page shown inside the error dialog only when the printer message equals
	 * ERROR_PRINTER_0400; see GetErrorHtmlPath.
	 */
	private final static String PAPER_FEED_PATH = "file:///android_asset/ERROR_PRINGO/Paperfeed/paperfeed.html";
	
	/**
	 * Copies to print. GetBundle overwrites this in normal mode with Bundle.getInt, which gives 0
	 * when the count key is missing.
	 */
	private int m_iPrintCount = 1;
	/**
	 * Product ID reported by the printer in EndCheckPrintInfo; it is passed on to
	 * BurnFirmwareActivity when a firmware update is accepted.
	 */
	private String m_strProductIDString = WirelessType.TYPE_P231;
	/**
	 * Current Wi-Fi join task; each new join replaces it, and StopAllConnection asks the latest
	 * one to stop.
	 */
	private ConnectPrinter m_ConnectPrinter = null;
	/**
	 * Built anew in the service's startPrint callback, so it stays null until the print service
	 * has started at least once.
	 */
	private PrintingPhotoUtility m_PrintingPhotoUtility = null;
	private OnPrintingPhotoListener m_OnPrintingPhotoListener = null;
	/**
	 * In Snap mode this path is replaced by the cropped file once CropSnapPicture succeeds, so
	 * later sends and deletes use the cropped copy.
	 */
	private String m_strEditPath = null;
	private String m_strMaskPath = null;	
	private ImageButton m_BackButton = null;
	private TextView m_TitleTextView = null;
	private ProgressBar m_ProgressBar = null;
	/**
	 * Wrappers over persisted settings; every reader below calls RestoreGlobalVariable first, so
	 * it sees the latest saved values.
	 */
	private GlobalVariable_WifiAutoConnectInfo m_WifiAutoConnectInfo = null;
	private GlobalVariable_PrinterInfo m_GVPrinterInfo = null;
	private int m_iScreenWidth = 0;
	private int m_iScreenHeight = 0;
	private LogManager LOG = null;
	private TextView m_WiFiSSIDTextView = null;
	private TextView m_PrintingStatusTextView = null;
	private TextView m_PrintCountTextView = null;
	private TextView m_PrintHintTextView = null;
	private ImageView m_PreviewImageView = null;
	
	/**
	 * Firmware prompt built once; m_BurnFWGetInfo holds the request from the latest prompt, which
	 * both of its buttons use.
	 */
	private AlertDialog m_CheckBurnFWAlertDialog = null;	
	private HitiPPR_GetPrinterInfo m_BurnFWGetInfo = null;
	/**
	 * Connection-choice dialog and its inflated views, created lazily by
	 * CreateConnectWifiHintDialog and then reused.
	 */
	private AlertDialog m_ConnectWifiHintDialog = null;
	private View m_ConnectWifiDialogView = null;
	private RadioButton m_CurrentConnectRadioButton = null;
	private RadioButton m_LastConnectRadioButton = null;
	private Button m_CancelButton = null;
	private Button m_OKButton = null;
	
	/**
	 * Network name and password the printer reported in EndSendingPhoto; after a successful job
	 * they are compared with the saved default connection.
	 */
	private String m_SSID = "";
	private String m_Password = "";
	/**
	 * Whether the EDM overlay is shown. It is saved across recreation and set to false for good
	 * once the overlay is closed.
	 */
	private boolean m_boShowEDM = true;	
	private RelativeLayout m_EMDRelativeLayout = null;
	private EDMView m_EDMView = null;
	private ImageButton m_EDMBackImageButton = null;
	
	/**
	 * Pending "print complete" dialog for Snap mode; onResume shows it if it is still pending.
	 */
	private boolean mbSnapDialogWillShown = false;
	Verify.PrintMode	m_PrintMode = Verify.PrintMode.NormalPrint;
	/**
	 * Media store row of the Snap photo. DeleteSnapPhoto sets it to -1 after deleting, so the row
	 * is removed once.
	 */
	long				m_PhotoID = 0;
	/**
	 * Cleared by Exit and onDestroy; the dialog helpers return early when it is false.
	 */
	boolean 			mbActive = true;
	NFCInfo				mNFCInfo = null;
	/**
	 * Polled by the NFC check through IsStop; onPause sets it to end the check.
	 */
	boolean				m_NfcCheckStop = false;

	/**
	 * Non-null only between startPrintService and stopPrintService; SetPrintingStatusTextView uses
	 * it to update the service notification.
	 */
	PrintConnection mPrintConnection = null;

	/**
	 * Set on return from the location setting or permission request, so that the next onResume
	 * skips its usual work once.
	 */
	private boolean mLocationSettingOpen = false;
	
	String TAG = getClass().getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to be called before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_printer);
		
		LOG = new LogManager(0);
		LOG.i(TAG, "onCreate" );
		
		// Stops the upload service when this screen opens.
		UploadUtility.stopUploadService(this);
		
		m_WifiAutoConnectInfo = new GlobalVariable_WifiAutoConnectInfo(PrinterActivity.this);
    	m_GVPrinterInfo = new GlobalVariable_PrinterInfo(PrinterActivity.this);
    	m_OnPrintingPhotoListener = new OnPrintingPhotoListener();
    	
		// Must run before SetPreviewBitmap and CheckWifiAndReadyPrint, because it sets the paths,
		// the mode and the NFC data they read.
		GetBundle(savedInstanceState);
		
		DisplayMetrics dm = new DisplayMetrics();        
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		m_iScreenWidth = dm.widthPixels;
		m_iScreenHeight = dm.heightPixels;	
		
		m_TitleTextView = (TextView)findViewById(R.id.m_TitleTextView);
		final String TITLE = (String)getResources().getText(R.string.PrinterActivity_m_TitleTextView);
		m_TitleTextView.setText(TITLE);	
		m_BackButton = (ImageButton)findViewById(R.id.m_BackButton);
		m_BackButton.setOnClickListener(new Button.OnClickListener() {
		    @Override
		    public void onClick(View view) {
		    	onBackButtonClicked(view);
		    }
		});
		
		m_WiFiSSIDTextView = (TextView)findViewById(R.id.m_WiFiSSIDTextView);
		SetWifiSSID();
				
		m_ProgressBar = (ProgressBar)findViewById(R.id.loadThumbnailProgressBar);
		m_ProgressBar.setVisibility(View.VISIBLE);
		m_ProgressBar.setIndeterminate(true);	

		m_PrintingStatusTextView = (TextView)findViewById(R.id.m_PrintingStatusTextView);
		m_PrintCountTextView = (TextView)findViewById(R.id.m_PrintCountTextView);
		m_PrintHintTextView = (TextView)findViewById(R.id.m_PrintHintTextView);
		m_PreviewImageView = (ImageView)findViewById(R.id.m_PreviewImageView);
		// Makes the preview a square as wide as the screen, e.g. 1080×1080 on a 1080-pixel-wide
		// display.
		m_PreviewImageView.getLayoutParams().height = m_iScreenWidth;
		m_PreviewImageView.getLayoutParams().width  = m_iScreenWidth;
		
		// The layout is always null at this point in onCreate, so the EDM views are looked up and
		// wired here.
		if(m_EMDRelativeLayout==null)
		{
			m_EMDRelativeLayout = (RelativeLayout)findViewById(R.id.m_EMDRelativeLayout);
			
			m_EDMView = (EDMView)findViewById(R.id.m_EDMView);
			m_EDMView.SetEDMViewListener(new OnEDMViewListener());
			m_EDMBackImageButton = (ImageButton)findViewById(R.id.m_EDMBackImageButton);
			m_EDMBackImageButton.setOnClickListener(new Button.OnClickListener() {
			    @Override
			    public void onClick(View view) {
			    	onEDMBackImageButtonClicked(view);
			    }
			});			
			// The EDM back button starts hidden; the overlay is closed through
			// onEDMBackImageButtonClicked.
			m_EDMBackImageButton.setVisibility(View.GONE);
		}		
		
		// SetPreviewBitmap returns 0 on success or a BitmapMonitorResult error code. On an error,
		// a dialog is shown whose OK leaves the screen; on success the Wi-Fi check and printing
		// start straight away from onCreate.
		int iResult = SetPreviewBitmap();
		if(iResult!=0)
		{
			ShowLeaveAlertDialog(BitmapMonitorResult.GetError(this,iResult));
		}
		else
		{
			CheckWifiAndReadyPrint();			
		}
    }    

	@Override
	protected void onStart() 
	{		
		LOG.i("onStart()","PrinterActivity");
		
		// Re-armed on each start; Exit and onDestroy clear it.
		mbActive = true;
		
		super.onStart();
		// Runs on every start. Once the overlay has been closed, m_boShowEDM keeps it hidden.
		ShowEDM();
	}
	
	@Override
	protected void onNewIntent(Intent intent) 
	{		
		super.onNewIntent(intent);		
	}
	
	@Override
	protected void onResume() 
	{		
		super.onResume();

		// After the location setting or permission request, onLocationSettingOpen has already
		// started changeSSID, so NFC setup and the SSID refresh are skipped this one time.
		if( mLocationSettingOpen )
		{
			mLocationSettingOpen = false;
			return;
		}

        // Resets the stop flag before each check so the NFC callback keeps running until the next
        // onPause; GetNfcData stores any tag read for the next Snap connection.
        m_NfcCheckStop = false;
        NFCInfo.CheckNFC( new NfcListener(), this, new NFCInfo.INfcPreview()
        {
            @Override
            public void GetNfcData( NFCInfo nfcInfo )
            {
                mNFCInfo = nfcInfo;
            }

            @Override
            public boolean IsStop()
            {
                return m_NfcCheckStop;
            }
        } );
		
		LOG.i("onResume()","PrinterActivity");		
		
		SetWifiSSID();
		// Shows a Snap completion dialog that was deferred because the activity was finishing when
		// the job ended.
		if(mbSnapDialogWillShown)
			ShowSnapPrintFinishDialog();		
	}
	
	@Override
	protected void onPause() 
	{	
        // Ends the NFC polling and foreground dispatch before the activity loses focus.
        m_NfcCheckStop = true;
        NFCInfo.disableForegroundDispatch( mNFCInfo, this );
		super.onPause();
		LOG.i("onPause()","PrinterActivity");
		// Lets the screen sleep while paused; CheckWifiAndReadyPrint and StartSendingPhoto turn
		// keep-screen-on back on.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);		
		m_EDMView.Stop();
	}
	
	@Override
	protected void onStop() 
	{
		super.onStop();
		LOG.i("onStop()","PrinterActivity");		
		// The print service is stopped whenever the screen is no longer visible, so a job does not
		// continue with the activity stopped.
		stopPrintService();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		LOG.i("onDestroy","PrinterActivity");
		m_EDMView.Stop();
		mbActive = false;
		// Recycles the preview bitmap made by SetPreviewBitmap, since nothing else frees it.
		Drawable drawable = m_PreviewImageView.getDrawable();
		if( drawable instanceof BitmapDrawable)
		{
			Bitmap bitmap = ( (BitmapDrawable)drawable ).getBitmap();
			bitmap.recycle();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{		
		super.onActivityResult(requestCode, resultCode, data);
		LOG.i("onActivityResult","PrinterActivity");
		switch(requestCode)
		{
			// back from the Wi-Fi settings screen
			case 10:
				LOG.i("REQUEST_OPEN_WIFI", " REQUEST_OPEN_WIFI");
				CheckWifiAndReadyPrint();
				break;
			// back from the location setting request
			case LocationSetting.REQUEST_CHECK_SETTINGS:
				// Sets the flag so the following onResume does no work, then tries to join the
				// saved network through onLocationSettingOpen(true) → changeSSID.
				mLocationSettingOpen = true;
				onLocationSettingOpen( true );
				break;
		}		
	}	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) 
	{
		LOG.i("onSaveInstanceState","PrinterActivity");
		// Writes the EDM flag under the same key GetBundle reads on recreation.
		outState.remove("BUNDLE_MSG_SHOW_EDM");
		outState.putBoolean("BUNDLE_MSG_SHOW_EDM",m_boShowEDM);
		
		// Each mode saves the keys that GetBundle reads back for that mode. Any other mode saves
		// only the EDM flag, so on restore the fields keep their defaults.
		if(m_PrintMode==Verify.PrintMode.NormalPrint)
		{
			outState.putString("BUNDLE_MSG_PRINT_PICTURE_MODE",m_PrintMode.toString());
			outState.putString("BUNDLE_MSG_PRINT_PHOTO_PATH",m_strEditPath);
			outState.putString("BUNDLE_MSG_PRINT_MASK_PATH",m_strMaskPath);
			outState.putInt("BUNDLE_MSG_PRINT_COUNT",m_iPrintCount);
		}
		else if(m_PrintMode==Verify.PrintMode.Snap)
		{
			outState.putString("BUNDLE_MSG_PRINT_PICTURE_MODE",m_PrintMode.toString());
			outState.putString("BUNDLE_MSG_SNAP_PRINT_PICTURE_PATH",m_strEditPath);
			outState.putLong("BUNDLE_MSG_SELECT_PHOTO_ID",m_PhotoID);
		}
	}	

	/**
	 * Clears mbActive before stopping connections, so dialogs raised by the stopping service are
	 * suppressed. The caller gets RESULT_CANCELED.
	 */
	private void Exit() 
	{
		mbActive = false;
		StopAllConnection();
		Intent intent = new Intent();
		setResult(RESULT_CANCELED, intent);
		finish();
	}
	
	/**
	 * Used after a completed Snap print; it returns result code 44 instead of RESULT_CANCELED and
	 * leaves mbActive unchanged.
	 */
	private void SnapExit() 
	{		
		StopAllConnection();
		Intent intent = new Intent();
		setResult(44, intent);
		finish();
	}	
    
    public void onBackButtonClicked(View view)
    {
    	Exit();
    }
    
    @Override
	public void onBackPressed() 
	{    	
    	LOG.i("onBackPressed","PrinterActivity");
    	// The system back key takes the same path as the on-screen back button and always leaves
    	// through Exit.
    	onBackButtonClicked(null);
    	return;
	}
    
    /**
     * Saved state is preferred to the intent extras. A missing mode string counts as NormalPrint,
     * and an unknown one leaves every field at its default. In Snap mode the NFC data always comes
     * from the intent, even on restore, with an empty NFCInfo when none is packed.
     */
    private void GetBundle(Bundle savedInstanceState)
    {
    	LOG.i("GetBundle() saveinStance","=" + savedInstanceState );
    	
    	Bundle bundle = null;   
    	
    	if(savedInstanceState!=null)
    	{
    		m_boShowEDM = savedInstanceState.getBoolean("BUNDLE_MSG_SHOW_EDM");
    		bundle = savedInstanceState;
    	}
    	else
    	{
    		if(this.getIntent()!=null)
        		bundle = this.getIntent().getExtras();
    	}
    	
    	if(bundle!=null)
    	{
    		String strPrintMode = bundle.getString("BUNDLE_MSG_PRINT_PICTURE_MODE");
    		
    		if(strPrintMode==null || strPrintMode.equals(Verify.PrintMode.NormalPrint.toString()))
    		{
    			m_PrintMode = Verify.PrintMode.NormalPrint;
    			m_strEditPath = bundle.getString("BUNDLE_MSG_PRINT_PHOTO_PATH");
    			m_strMaskPath = bundle.getString("BUNDLE_MSG_PRINT_MASK_PATH");
    			m_iPrintCount = bundle.getInt("BUNDLE_MSG_PRINT_COUNT");
    		}
    		else if(strPrintMode.equals(Verify.PrintMode.Snap.toString()))
    		{
    			m_PrintMode = Verify.PrintMode.Snap;
    			m_strEditPath = bundle.getString("BUNDLE_MSG_SNAP_PRINT_PICTURE_PATH");
    			m_PhotoID = bundle.getLong("BUNDLE_MSG_SELECT_PHOTO_ID");
    			mNFCInfo = NFCInfo.GetNFCPackData( getIntent() );
    			if( mNFCInfo == null )
    				mNFCInfo = new NFCInfo();
    			LOG.i("GetBundle:PrintMode",m_PrintMode+"");
    			LOG.i("GetBundle:path",m_strEditPath+"");
    		}    		   		
    	}  
    }
	
	/**
	 * Stops sending, the Wi-Fi join and the service, then in Snap mode deletes both the media row
	 * and the photo file at m_strEditPath.
	 */
	private void StopAllConnection()
	{
		if(m_PrintingPhotoUtility!=null)
			m_PrintingPhotoUtility.Stop();
		if(m_ConnectPrinter!=null)
			m_ConnectPrinter.SetStop(true);
		stopPrintService();
		
		DeleteSnapPhoto(true);
	}		
	
	@SuppressLint("SetJavaScriptEnabled")
	private void ShowEDM()
	{
		GlobalVariable_UserInfo userInfo = new GlobalVariable_UserInfo(this);		
    	userInfo.RestoreGlobalVariable();
    	
		// The printing hint is hidden for users without verification, both here and in the EDM
		// overlay below.
		if(UploadUtility.HaveVerify(userInfo)==false)
		{
			m_PrintHintTextView.setVisibility(View.GONE);
		}
    	
    	LOG.i("ShowEDM HaveVerify", UploadUtility.HaveVerify(userInfo) + "" );
    	
		if(m_boShowEDM==true)
		{
			m_EMDRelativeLayout.setVisibility(View.VISIBLE);
			
			GlobalVariable_UploadInfo UploadInfo = new GlobalVariable_UploadInfo(this);
        	UploadInfo.RestoreGlobalVariable();
        	
        	// Uses the URL pair for the saved uploader and falls back to the public pair; only the
        	// first element, the EDM URL, is used.
        	Pair<String,String> userUP = UserInfo.GetUP(this,UploadInfo.GetUploader());
        	if(userUP==null)
        		userUP = UserInfo.GetPublicUP(this);
        	
        	String strEDMURL = userUP.first;

			m_EDMView.setBackgroundColor(getResources().getColor(R.color.BLACK));
			m_EDMView.SetEDMVideoViewLoadProgressBarEnable(false);
			m_EDMView.SetDisablePlayCountState();
			if(UploadUtility.HaveVerify(userInfo) == false)
				m_EDMView.SetEDMPrintingHintStatusText("");
			else
				m_EDMView.SetEDMPrintingHintStatusText(getString(R.string.PRINTTING_HINT));
			m_EDMView.SetEDMPrintingHintStatusTextColor(getResources().getColor(R.color.WHITE));
			m_EDMView.SetEDMPrintingStatusTextColor(getResources().getColor(R.color.WHITE));
			m_EDMView.SetEDMPlayCountStatusTextColor(getResources().getColor(R.color.WHITE));
			m_EDMView.ShowEDMView(strEDMURL,m_iScreenWidth,m_iScreenHeight,-1,R.drawable.edm_background);			
		}
		else
		{
			m_EMDRelativeLayout.setVisibility(View.GONE);
		}			
	}
	
	public void onEDMBackImageButtonClicked(View view)
    {
		// Undoes the landscape switch made by OnEDMViewListener.PreparePlayVideo before the
		// overlay goes away.
		if(getRequestedOrientation()==ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// With the flag false, ShowEDM keeps the overlay hidden on later starts, and
		// onSaveInstanceState carries false across recreation.
		m_boShowEDM = false;
		m_EMDRelativeLayout.setVisibility(View.GONE);
		m_EMDRelativeLayout.removeAllViews();
		m_EDMView.Stop();
    }
	
	/**
	 * Builds the preview: loads the photo, halves both sides (e.g. 3000×2000 becomes 1500×1000)
	 * and recycles the full-size bitmap. If there is a mask, it is loaded, halved the same way and
	 * drawn at the origin on top of the photo. Returns 0 on success, otherwise the first
	 * BitmapMonitorResult error code met, or ERROR_NO_PHOTO when there is no photo path.
	 */
	private int SetPreviewBitmap()
	{
		Bitmap bitmap = null;
		
		if(m_strEditPath!=null)
		{
			BitmapMonitorResult bmr = BitmapMonitor.GetBitmapFromFile(this, m_strEditPath,false);
			if(bmr.IsSuccess()==false)
			{
				return bmr.GetResult();
			}
			
			bitmap = bmr.GetBitmap();
		}
		
		// no preview bitmap available
		if(bitmap==null)
			return BitmapMonitorResult.ERROR_NO_PHOTO;
		
		BitmapMonitorResult bmr = BitmapMonitor.CreateScaledBitmap(bitmap, bitmap.getWidth()/2, bitmap.getHeight()/2, true);
		if(bmr.IsSuccess()==false)
		{
			return bmr.GetResult();
		}
		
		Bitmap bmp = bmr.GetBitmap();
		bitmap.recycle();
		
		if(m_strMaskPath!=null)
		{
			BitmapMonitorResult mask_bmr = BitmapMonitor.GetBitmapFromFile(this, m_strMaskPath,false);
			if(mask_bmr.IsSuccess()==false)
			{
				return mask_bmr.GetResult();
			}
			
			Bitmap mask_bitmap = mask_bmr.GetBitmap();
			
			BitmapMonitorResult mask_scale_bmr = BitmapMonitor.CreateScaledBitmap(mask_bitmap, (mask_bitmap.getWidth())/2, (mask_bitmap.getHeight())/2, true);
			if(mask_scale_bmr.IsSuccess()==false)
			{
				return mask_scale_bmr.GetResult();
			}
			
			Bitmap mask_bmp = mask_scale_bmr.GetBitmap();
			mask_bitmap.recycle();
			
			// Drawing at (0,0) lines the mask up with the photo only because both were halved with
			// the same factor.
			Canvas cv = new Canvas(bmp);
			cv.drawBitmap(mask_bmp,0,0,null);
			mask_bmp.recycle();
		}		
		
		m_PreviewImageView.setBackgroundColor(0);
		m_PreviewImageView.setImageBitmap(bmp);
		
		return 0;
	}
		
	/**
	 * One status string goes to three places: the EDM overlay (with the PRINTER_STATUS prefix),
	 * the on-screen text and, while the service runs, its notification.
	 */
	private void SetPrintingStatusTextView(String strStatus)
	{
		if(m_EDMView!=null)
			m_EDMView.SetEDMPrintingStatusText(getString(R.string.PRINTER_STATUS)+strStatus);
		m_PrintingStatusTextView.setText(strStatus);
		
		if( mPrintConnection != null )
			PrintBinder.updateNotification( mPrintConnection, strStatus );
	}
	
	private void SetPrintCountTextView(String strStatus)
	{
		if(m_EDMView!=null)
			m_EDMView.SetEDMPlayCountStatusText(getString(R.string.PRINT_COUNT)+strStatus);
		m_PrintCountTextView.setText(strStatus);
	}
	
	/**
	 * Chooses how to reach the printer. If Wi-Fi is on, Snap mode with an NFC SSID goes to
	 * ConnectWithNFCInfo; a current network whose name contains the saved SSID goes straight to
	 * cropping or printing; any other network opens the choice dialog. If Wi-Fi is off, an active
	 * mobile connection leads to an explanation dialog; otherwise it joins the NFC network, then
	 * the saved one, and shows the no-Wi-Fi dialog when neither is known.
	 */
	private void CheckWifiAndReadyPrint()
	{   	
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);		
		SetPrintingStatusTextView(getString(R.string.CONNECT_PRINTER));
		// The count starts at zero sent, e.g. "0/3" for three copies.
		SetPrintCountTextView("0/"+String.valueOf(m_iPrintCount));
		
		m_WifiAutoConnectInfo.RestoreGlobalVariable();
		
		LOG.i(TAG, "CheckWifiAndReadyPrint connected:" + WifiSetting.IsWifiConnected(this) );
		
		if(WifiSetting.IsWifiConnected(this))
		{
			String strSSID = GetSSID();
			
			if( m_PrintMode.equals(Verify.PrintMode.Snap) && mNFCInfo != null && mNFCInfo.mSSID != null )
			{
				ConnectWithNFCInfo( strSSID );
				return;
			}

			// contains rather than equals lets a match survive the double quotes WifiInfo.getSSID
			// adds around UTF-8 names. An empty saved SSID is contained in any name, so printing
			// then goes ahead on the current network.
			if(strSSID.contains(m_WifiAutoConnectInfo.GetSSID())==false)
			{
				CreateConnectWifiHintDialog(strSSID,m_WifiAutoConnectInfo.GetSSID());
				m_ConnectWifiHintDialog.show();
			}
			else
			{
				SetWifiSSID();
				if(m_PrintMode.equals(Verify.PrintMode.Snap))
					CropSnapPicture();
				else
					StartPrintingProcess();
			}
		}
		else
		{
			if(WifiSetting.IsMobileSignalConnected(this))
			{
				showNoMobileSignalDialog();
			}
			else
			{
				String strSSID = "";
				String strPwd = "";				
				
				if(m_PrintMode.equals(Verify.PrintMode.Snap) && mNFCInfo != null && mNFCInfo.mSSID != null )
				{
					strSSID = mNFCInfo.mSSID;
					strPwd = mNFCInfo.mPassword;
					// NFC credentials are used once; later retries fall back to the saved
					// connection.
					mNFCInfo = null;
				}
				
				// Also covers an NFC tag whose SSID is an empty string, which falls through to the
				// saved connection.
				if( strSSID.length() == 0 )
				{
					strSSID = m_WifiAutoConnectInfo.GetSSID();
					strPwd = m_WifiAutoConnectInfo.GetPassword();					
				}
				
				if( strSSID.length() != 0 )
				{
					m_ConnectPrinter = new ConnectPrinter(this, strSSID, strPwd);
					m_ConnectPrinter.execute();
				}
				else
					ShowNoWiFiDialog();
			}
		}
	}

	/**
	 * Joins the network from the NFC tag unless the current name already contains it, in which
	 * case it goes straight to cropping. In both cases the NFC data is cleared afterwards, so it
	 * is not used again.
	 */
	private void ConnectWithNFCInfo( String strSSID )
	{
		LOG.i( "ConnectWithNFCInfo", strSSID + "" );
		if( strSSID.contains(mNFCInfo.mSSID)==false)
		{
			m_ConnectPrinter = new ConnectPrinter(this, mNFCInfo.mSSID, mNFCInfo.mPassword);
			m_ConnectPrinter.execute();
		}
		else
		{
			SetWifiSSID();
			CropSnapPicture();
		}
		mNFCInfo = null;
	}
	/**
	 * Restarts the print service instead of reusing it; the new service's startPrint callback
	 * creates a fresh PrintingPhotoUtility that does the sending.
	 */
	private void StartPrintingProcess()
	{  	
		LOG.i("StartPrintingProcess","Mode:"+m_PrintMode);
		SetPrintingStatusTextView(getString(R.string.CHECK_PRINTER_STATUS));
		stopPrintService();
		startPrintService();
	}
	
	/**
	 * This and the four readers below reload the printer settings on every call and return the
	 * default (false, 1 or 0) when the settings wrapper is null.
	 */
	private boolean IsFlashCard()
	{
		boolean boIsFlashCard = false;
		if(m_GVPrinterInfo!=null)
		{
			m_GVPrinterInfo.RestoreGlobalVariable();
			boIsFlashCard = m_GVPrinterInfo.GetFlashCard();
		}
		return boIsFlashCard;
	}
	
	private boolean IsMirror()
	{
		boolean boIsMirror = false;
		if(m_GVPrinterInfo!=null)
		{
			m_GVPrinterInfo.RestoreGlobalVariable();
			boIsMirror = m_GVPrinterInfo.GetMirror();
		}
		return boIsMirror;
	}
	
	private byte GetPrintMethod()
	{
		int iMethod = 1;
		byte bytePrintMethod = 1;
		
		if(m_GVPrinterInfo!=null)
		{
			m_GVPrinterInfo.RestoreGlobalVariable();
			iMethod = m_GVPrinterInfo.GetPrintMethod();
		}
		
		LOG.i("GetPrintMethod Method", "="+iMethod);
		
		// stored setting 0/1/2 maps to protocol print method 1/2/3
		if(iMethod==0)
			bytePrintMethod = 1;
		else if(iMethod==1)
			bytePrintMethod = 2;
		else if(iMethod==2)
			bytePrintMethod = 3;

		return bytePrintMethod;
	}
	
	private int GetMaskColor()
	{
		int iMaskColor = 0;
		if(m_GVPrinterInfo!=null)
		{
			m_GVPrinterInfo.RestoreGlobalVariable();
			iMaskColor = m_GVPrinterInfo.GetMaskColor();
		}
		return iMaskColor;
	}
	
	private boolean GetMetalEnable()
	{
		boolean boMetalEnable = false;
		if(m_GVPrinterInfo!=null)
		{
			m_GVPrinterInfo.RestoreGlobalVariable();
			boMetalEnable = m_GVPrinterInfo.GetMetalEnable();
		}
		return boMetalEnable;
	}
	
	/**
	 * Picks an HTML help page for a printer error message by comparing it with the localized error
	 * strings. Only ERROR_PRINTER_0400 yields a page (PAPER_FEED_PATH); every other message,
	 * listed or not, gives null, and the dialog then shows plain text.
	 */
	private String GetErrorHtmlPath(String strMsg)
	{
		String strPath = null;
		
		if(strMsg.equals(getString(R.string.ERROR_PRINTER_0100)) ||
			strMsg.equals(getString(R.string.ERROR_PRINTER_0300)) ||
			strMsg.equals(getString(R.string.ERROR_PRINTER_0301)))
		{
			strPath = null;
		}
		else if(strMsg.equals(getString(R.string.ERROR_PRINTER_0400)))
		{
			strPath = PAPER_FEED_PATH;
		}
		else if(strMsg.equals(getString(R.string.ERROR_PRINTER_0500)) ||
				strMsg.equals(getString(R.string.ERROR_PRINTER_0501)) ||
				strMsg.equals(getString(R.string.ERROR_PRINTER_0502)) ||
				strMsg.equals(getString(R.string.ERROR_PRINTER_0503)) ||
				strMsg.equals(getString(R.string.ERROR_PRINTER_1300)) ||
				strMsg.equals(getString(R.string.ERROR_PRINTER_1400)) ||
				strMsg.equals(getString(R.string.ERROR_PRINTER_0001)) ||
				strMsg.equals(getString(R.string.ERROR_PRINTER_0800)))
		{
			strPath = null;
		}
		else if(strMsg.equals(getString(R.string.ERROR_PRINTER_UNKNOWN)))
		{
			strPath = null;
		}
		
		return strPath;
	}
	
	private void OpenWifi()
	{
		Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);     
		// Request code 10 comes back through onActivityResult, which runs CheckWifiAndReadyPrint
		// again.
		startActivityForResult(intent, 10);
	}
	
	private void SetWifiSSID()
	{
		// SSID of the current Wi-Fi connection
		WifiManager WifiMgr = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
		WifiInfo WifiInfo = WifiMgr.getConnectionInfo();
		// A null SSID is shown as an empty string.
		String strSSID = (WifiInfo.getSSID()==null)?"":WifiInfo.getSSID();		
		m_WiFiSSIDTextView.setText(strSSID);
	}
	
	private String GetSSID()
	{
		// SSID of the current Wi-Fi connection
		WifiManager WifiMgr = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
		WifiInfo WifiInfo = WifiMgr.getConnectionInfo();
		String strSSID = (WifiInfo.getSSID()==null)?"":WifiInfo.getSSID();
		return strSSID;
	}	

	/**
	 * Called in two phases. With boPrintSuccess false (from EndSendingPhoto), it records the
	 * network the printer reported and may store it as the default. With true (after a finished
	 * job), it offers to replace the saved default when the saved SSID does not contain m_SSID or
	 * the passwords differ, e.g. saved "PrinterA" versus reported "PrinterB"; otherwise, in Snap
	 * mode, it goes to the completion dialog.
	 */
	private void SetDefaultWifi(boolean boPrintSuccess,String strAttrSSID,String strAttrPwd)
	{		
		if(mbActive==false)
			return;
		
		m_WifiAutoConnectInfo.RestoreGlobalVariable();
		
		LOG.i("SetDefaultWifi", "strAttrSSID:"+strAttrSSID);
		
		if(boPrintSuccess==true)
		{						
			if(m_WifiAutoConnectInfo.GetSSID().length()>0 && m_SSID.length()>0)
			{
				if(m_WifiAutoConnectInfo.GetSSID().contains(m_SSID)==false)
				{
					String strNotice = getString(R.string.WARNNING);
			    	String strShowMessage = getString(R.string.MODIFY_DEFAULT_CONNECTION_1)+m_SSID+getString(R.string.MODIFY_DEFAULT_CONNECTION_2);
			    	ShowModifyDefaultWifiAlertDialog(strShowMessage, strNotice, android.R.drawable.ic_menu_info_details);
				}
				else if(m_WifiAutoConnectInfo.GetPassword()!=null)
				{
					if(m_WifiAutoConnectInfo.GetPassword().equals(m_Password)==false)
					{
						String strNotice = getString(R.string.WARNNING);
				    	String strShowMessage = getString(R.string.MODIFY_DEFAULT_CONNECTION_1)+m_SSID+getString(R.string.MODIFY_DEFAULT_CONNECTION_2);
				    	ShowModifyDefaultWifiAlertDialog(strShowMessage, strNotice, android.R.drawable.ic_menu_info_details);
					}
					else if(m_PrintMode.equals(Verify.PrintMode.Snap))
       				{
       					// The flag stays set when the activity is finishing, so the dialog can
       					// still be shown from onResume.
       					mbSnapDialogWillShown = true;
       					if(isFinishing()==false)
       						ShowSnapPrintFinishDialog();
       				}
				}
				else
				{
					if(m_PrintMode.equals(Verify.PrintMode.Snap))
       				{
       					mbSnapDialogWillShown = true;
       					if(isFinishing()==false)
       						ShowSnapPrintFinishDialog();
       				}
				}
			}
			else
			{
				if(m_PrintMode.equals(Verify.PrintMode.Snap))
   				{
   					mbSnapDialogWillShown = true;
   					if(isFinishing()==false)
   						ShowSnapPrintFinishDialog();
   				}
			}			
		}
		else
		{
			// A null SSID from the printer keeps the previously recorded network; a null password
			// is stored as an empty string.
			if(strAttrSSID!=null)
			{
				m_SSID = strAttrSSID;
				if(strAttrPwd==null)
					m_Password = "";
				else				
					m_Password = strAttrPwd;
			}
			
			if(m_WifiAutoConnectInfo.GetSSID()=="")
			{
				if(m_SSID!="")
				{
					m_WifiAutoConnectInfo.SetSSID(m_SSID);
					m_WifiAutoConnectInfo.SetPassword(m_Password);
					m_WifiAutoConnectInfo.SaveGlobalVariableForever();				
					LOG.i("Set Default m_MyGlobal.m_SSID ", m_WifiAutoConnectInfo.GetSSID());
				}
			}
		}
	}
	
	private void ShowBurnFWDialog(final HitiPPR_GetPrinterInfo getInfo)
	{		
		final String strError = getString(R.string.ERROR);
		final String strShowMessage = getString(R.string.SUGGEST_UPDATE_FIRMWARE);
		
		// Built once and reused. Later calls only show it again, for the latest request.
		m_BurnFWGetInfo = getInfo;
		if(m_CheckBurnFWAlertDialog==null)
		{
			m_CheckBurnFWAlertDialog = new AlertDialog.Builder(PrinterActivity.this).create();
			m_CheckBurnFWAlertDialog.setCancelable(false);
			m_CheckBurnFWAlertDialog.setCanceledOnTouchOutside(false);
			m_CheckBurnFWAlertDialog.setIcon(android.R.drawable.ic_menu_info_details);
			m_CheckBurnFWAlertDialog.setTitle(strError);
			m_CheckBurnFWAlertDialog.setMessage(strShowMessage);
			m_CheckBurnFWAlertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.OK), new DialogInterface.OnClickListener() 
			{
				
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					// OK stops the pending printer-info request, opens the firmware activity with
					// the product ID and finishes this screen.
					if(m_BurnFWGetInfo!=null)
					{
						m_BurnFWGetInfo.Stop();						
					}
					
					Intent intent = new Intent(getApplicationContext(), BurnFirmwareActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("BUNDLE_MSG_WIRELESS_TYPE", m_strProductIDString);
					intent.putExtras(bundle);
					startActivityForResult(intent, 0);
					finish();
				}
			});
			m_CheckBurnFWAlertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.CANCEL), new DialogInterface.OnClickListener() 
			{
				
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{									
					// Cancel skips the update and carries on sending over the socket of the
					// printer-info request.
					m_PrintingPhotoUtility.ContinueSendPhoto(m_BurnFWGetInfo.GetSocket());
					
				}
			});
		}
		
		m_CheckBurnFWAlertDialog.show();
	}
	
	private void ShowNoWiFiDialog()
	{
		if(mbActive==false)
			return;
		
		// OK opens the system Wi-Fi settings; the return goes back through onActivityResult into
		// CheckWifiAndReadyPrint.
		DialogInterface.OnClickListener PositiveOnClick = new DialogInterface.OnClickListener() 
		{			
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				OpenWifi();
			}
		};
		
		DialogInterface.OnClickListener NegativeOnClick = new DialogInterface.OnClickListener() 
		{			
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				onBackButtonClicked(null);
			}
		};
		
		String strTitle = getString(R.string.PLEASE_SELECT_NETWORK);
		String strMsg = getString(R.string.UNABLE_TO_CONNECT_TO_PRINTER);
		int iStatus = android.R.drawable.ic_menu_info_details;
		AlertDialogUtility.ShowAlertDialog(PrinterActivity.this, strTitle, strMsg, iStatus, PositiveOnClick, NegativeOnClick, false);
	}
	
	/**
	 * Error and warning dialog. Its OK always runs SetDefaultWifi(true, …), so closing even an
	 * error can lead to the default-network prompt and, in Snap mode, to the completion dialog.
	 */
	private void ShowAlertDialog(String strShowMessage, String strTitle, int iResIcon)
	{		
		if(mbActive==false)
			return;
		
		AlertDialog NoticeAlertDialog = new AlertDialog.Builder(this).create();
		NoticeAlertDialog.setCancelable(false);
		NoticeAlertDialog.setCanceledOnTouchOutside(false);
		NoticeAlertDialog.setIcon(iResIcon);
		NoticeAlertDialog.setTitle(strTitle);
		NoticeAlertDialog.setMessage(strShowMessage);
		NoticeAlertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.OK), new DialogInterface.OnClickListener() 
		{			
			public void onClick(DialogInterface dialog, int which)
			{
				SetDefaultWifi(true,null,null);
			}
		});
		NoticeAlertDialog.show();		
	}
	
	/**
	 * Printer-side error dialog: it shows the HTML help page when strPath is set and the plain
	 * message otherwise. OK asks the utility to send the photo again; Cancel leaves the screen.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void ShowCancelAlertDialog(String strShowMessage, String strPath, String strTitle, int iResIcon)
	{
		if(mbActive==false)
			return;
		
		AlertDialog NoticeAlertDialog = new AlertDialog.Builder(this).create();
		NoticeAlertDialog.setCancelable(false);
		NoticeAlertDialog.setCanceledOnTouchOutside(false);
		NoticeAlertDialog.setIcon(iResIcon);
		NoticeAlertDialog.setTitle(strTitle);
		if(strPath!=null)
		{
			LayoutInflater Inflater = getLayoutInflater();
			View ErrorView = Inflater.inflate(R.layout.dialog_show_error_by_html, null);
			WebView m_ShowErrorWebView = (WebView)ErrorView.findViewById(R.id.m_ShowErrorWebView);
			WebSettings webSettings = m_ShowErrorWebView.getSettings();   		
			webSettings.setJavaScriptEnabled(true);			
			m_ShowErrorWebView.loadUrl(strPath);
			NoticeAlertDialog.setView(ErrorView);
		}
		else
		{
			NoticeAlertDialog.setMessage(strShowMessage);							
		}
		NoticeAlertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.OK), new DialogInterface.OnClickListener() 
		{			
			@Override
			public void onClick(DialogInterface dialog, int which)
			{    				
				if(m_PrintingPhotoUtility!= null)
				{
					m_PrintingPhotoUtility.ReSendingPhoto();
				}
			}
		});
		NoticeAlertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.CANCEL), new DialogInterface.OnClickListener() 
		{			
			@Override
			public void onClick(DialogInterface dialog, int which)
			{    				
				onBackButtonClicked(null);
			}
		});		
		LOG.i("ShowCancelAlertDialog", strShowMessage+"");
		NoticeAlertDialog.show();		
	}	
	
	/**
	 * Offers to store m_SSID and m_Password as the default connection. In Snap mode both buttons
	 * go on to the completion dialog, so the flow ends the same way either way.
	 */
	private void ShowModifyDefaultWifiAlertDialog(String strShowMessage, String strTitle, int iResIcon)
	{
		if(mbActive==false)
			return;
		
		AlertDialog NoticeAlertDialog = new AlertDialog.Builder(this).create();
		NoticeAlertDialog.setIcon(iResIcon);
		NoticeAlertDialog.setTitle(strTitle);
		NoticeAlertDialog.setMessage(strShowMessage);
		NoticeAlertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.OK), new DialogInterface.OnClickListener() 
		{			
			@Override
			public void onClick(DialogInterface dialog, int which)
			{    				
				m_WifiAutoConnectInfo.RestoreGlobalVariable();
				m_WifiAutoConnectInfo.SetSSID(m_SSID);
				m_WifiAutoConnectInfo.SetPassword(m_Password);
				
				m_WifiAutoConnectInfo.SaveGlobalVariableForever();
				LOG.i("Set Default m_WifiAutoConnectInfo.GetSSID()", m_WifiAutoConnectInfo.GetSSID());
				
				if(m_PrintMode.equals(Verify.PrintMode.Snap))
					ShowSnapPrintFinishDialog();
			}
		});
		NoticeAlertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.CANCEL), new DialogInterface.OnClickListener() 
		{			
			@Override
			public void onClick(DialogInterface dialog, int which)
			{    				
				if(m_PrintMode.equals(Verify.PrintMode.Snap))
					ShowSnapPrintFinishDialog();
			}
		});	
		NoticeAlertDialog.show();
	}
	
	/**
	 * The dialog and its listeners are built only once; the two radio labels are updated with the
	 * current and saved SSIDs on each call. Callers show the dialog themselves.
	 */
	private void CreateConnectWifiHintDialog(String strCurrentSSID,String strLastSSID)
	{
		if(mbActive==false)
			return;
		
		if(m_ConnectWifiHintDialog==null)
		{
			m_ConnectWifiHintDialog = new AlertDialog.Builder(PrinterActivity.this).create();
			m_ConnectWifiHintDialog.setCanceledOnTouchOutside(false);
			m_ConnectWifiHintDialog.setCancelable(false);
			m_ConnectWifiHintDialog.setTitle(getString(R.string.SELECT_CONNECTION));		
			
			LayoutInflater MyInflater = getLayoutInflater();		
			m_ConnectWifiDialogView = MyInflater.inflate(R.layout.dialog_connect_wifi, null);
			
			m_CurrentConnectRadioButton = (RadioButton)m_ConnectWifiDialogView.findViewById(R.id.m_CurrentConnectRadioButton);
			m_LastConnectRadioButton = (RadioButton)m_ConnectWifiDialogView.findViewById(R.id.m_LastConnectRadioButton);
			m_CancelButton = (Button)m_ConnectWifiDialogView.findViewById(R.id.m_CancelButton);
			m_OKButton = (Button)m_ConnectWifiDialogView.findViewById(R.id.m_OKButton);
			
			m_CancelButton.setOnClickListener(new View.OnClickListener() 
			{				
				@Override
				public void onClick(View v) 
				{
					m_ConnectWifiHintDialog.dismiss();
					onBackButtonClicked(v);
				}
			});
			
			m_OKButton.setOnClickListener(new View.OnClickListener() 
			{				
				@Override
				public void onClick(View v) 
				{
					// "Current" prints on the network already joined.
					if(m_CurrentConnectRadioButton.isChecked())
					{
						SetWifiSSID();
						
						if(m_PrintMode.equals(Verify.PrintMode.Snap))
							CropSnapPicture();
						else
							StartPrintingProcess();						
					}
					
					// "Last" joins the saved network. From API 23 the location setting is
					// requested first, and the result reaches changeSSID through onActivityResult
					// or onRequestPermissionsResult and then onLocationSettingOpen.
					if(m_LastConnectRadioButton.isChecked())
					{
						if( Build.VERSION.SDK_INT >= 23 )
							LocationSetting.start( PrinterActivity.this, LocationSetting.REQUEST_CHECK_SETTINGS); 
						else
							changeSSID();
					}
					
					m_ConnectWifiHintDialog.dismiss();
				}
			});
			
			m_ConnectWifiHintDialog.setView(m_ConnectWifiDialogView);
		}		
		
		final String CURRENT_CONNECTION = getString(R.string.CURRENT_CONNECTION);
		final String LAST_CONNECTION = getString(R.string.LAST_CONNECTION);
		
		m_CurrentConnectRadioButton.setText(CURRENT_CONNECTION+strCurrentSSID);
		m_LastConnectRadioButton.setText(LAST_CONNECTION+strLastSSID);
	}

	/**
	 * Reloads the saved connection and starts a new join task; ConnectPrinter's callbacks continue
	 * the flow.
	 */
	void changeSSID()
	{
		m_WifiAutoConnectInfo.RestoreGlobalVariable();
		m_ConnectPrinter = new ConnectPrinter(PrinterActivity.this, m_WifiAutoConnectInfo.GetSSID(),m_WifiAutoConnectInfo.GetPassword());
		m_ConnectPrinter.execute();
	}

	/**
	 * Fatal dialog with OK only, which leaves the screen through Exit.
	 */
	private void ShowLeaveAlertDialog(String strMessage)
	{
		if(mbActive==false)
			return;
		
		AlertDialog NoticeAlertDialog = new AlertDialog.Builder(PrinterActivity.this).create();
		NoticeAlertDialog.setCancelable(false);
		NoticeAlertDialog.setCanceledOnTouchOutside(false);
		NoticeAlertDialog.setIcon(android.R.drawable.ic_menu_info_details);
		NoticeAlertDialog.setTitle(getString(R.string.ERROR));
		NoticeAlertDialog.setMessage(strMessage);
		
		NoticeAlertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.OK), new DialogInterface.OnClickListener() 
		{			
			public void onClick(DialogInterface dialog, int which)
			{
				onBackButtonClicked(null);
			}
		});
		NoticeAlertDialog.show();	
	}
	
	private void ShowSnapPrintFinishDialog()
	{
		// Clears the pending flag first, so onResume does not show a second copy.
		mbSnapDialogWillShown = false;
		
		AlertDialog NoticeAlertDialog = new AlertDialog.Builder(PrinterActivity.this).create();
		NoticeAlertDialog.setCancelable(false);
		NoticeAlertDialog.setCanceledOnTouchOutside(false);
		NoticeAlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		NoticeAlertDialog.setMessage(getString(R.string.PRINTTING_COMPLETE));
		
		NoticeAlertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.OK), new DialogInterface.OnClickListener() 
		{			
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				SnapExit();
			}
		});
		NoticeAlertDialog.show();
	}	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Crops the Snap photo within the side limits read from string resources as integers. On
	 * success it deletes the media row but keeps the file, points m_strEditPath at the cropped
	 * file and starts printing. On failure it uses the out-of-memory text when no error is given
	 * and shows it in ShowAlertDialog.
	 */
	void CropSnapPicture()
	{
		int iShortSideLimit = Integer.parseInt(getString(R.string.SHORT_SIDE_LIMIT));
		int iLongSideLimit  = Integer.parseInt(getString(R.string.LONG_SIDE_LIMIT));
		SnapPrintCrop cropTask = new SnapPrintCrop(this,iShortSideLimit,iLongSideLimit);
		cropTask.SetSnaplistener(new SnapPrintCrop.SnapCropListener()
		{
			@Override
			public void SetProgress(boolean show)
			{
				
			}
			
			@Override
			public void CropSuccess(String strPath)
			{
				DeleteSnapPhoto(false);
				m_strEditPath = strPath;
				StartPrintingProcess();
			}
			
			@Override
			public void CropFail(String strError)
			{
				String strMessage = getString(R.string.ERROR);						

				DeleteSnapPhoto(false);
				
				if(strError==null)
					strError = getString(R.string.CREATE_BITMAP_OUT_OF_MEMORY);
				
				ShowAlertDialog(strError,strMessage, android.R.drawable.ic_menu_info_details);
			}
		});
		cropTask.execute(m_strEditPath);
	}
	
	/**
	 * Acts only in Snap mode. It removes the media store row once (the ID then becomes -1) and,
	 * when asked, deletes the file at the current m_strEditPath, which after a crop is the cropped
	 * copy. A null path is passed on as the text "null".
	 */
	void DeleteSnapPhoto(boolean boWithFile)
	{
		if( m_PrintMode.equals(Verify.PrintMode.Snap) )
		{
			if(m_PhotoID>0)
			{
				getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,MediaStore.Images.Media._ID+"=?",new String[]{String.valueOf(m_PhotoID)});
				m_PhotoID = -1;
			}
			if(boWithFile)
				FileUtility.DeleteFile(m_strEditPath+"");
		}
	}

	void stopPrintService()
	{
		// Safe to call repeatedly: with no connection it only keeps the field null.
		if( mPrintConnection != null )
		{
			PrintBinder.stopService( this, mPrintConnection );
		}
		mPrintConnection = null;
	}

	void startPrintService()
	{
		// The service calls startPrint when it is ready; the PrintingPhotoUtility built there
		// reads the print settings at that moment, so changes saved before the start are used.
		mPrintConnection = PrintBinder.startService( PrinterActivity.this, new ICallback.IBinder()
		{
			@Override
			public void startPrint()
			{
				LOG.d( "PrinterActivity", "SendPhoto" );
				m_PrintingPhotoUtility = new PrintingPhotoUtility(PrinterActivity.this, m_strEditPath, m_strMaskPath, IsFlashCard(), IsMirror(), m_iPrintCount, GetMaskColor(), GetMetalEnable(), m_PrintMode, GetPrintMethod());
				m_PrintingPhotoUtility.SetPrintingPhotoListener(m_OnPrintingPhotoListener);
				m_PrintingPhotoUtility.SendPhoto();
			}

			@Override
			public PrintService.NotifyInfo setNotifyInfo( PrintService.NotifyInfo info )
			{
				info.icon = R.drawable.gcm_icon;
				info.title = getString( R.string.app_name );
				info.message = getString( R.string.PRINTER_STATUS_INITIALIZING );
				return info;
			}
		} );
	}
	
	/**
	 * Receives the printing utility's events. Each failure stops the print service before checking
	 * mbActive, so the service ends even while the activity is leaving; only the dialog is
	 * skipped.
	 */
	class OnPrintingPhotoListener extends PrintingPhotoListener
	{
		@Override
		public void StartCheckPrintInfo()
		{
			SetPrintingStatusTextView(getString(R.string.CHECK_PRINTER_STATUS));
		}

		@Override
		public void EndCheckPrintInfo( String strWirelessType, String strProductID )
		{
			m_strProductIDString = strProductID;
		}

		@Override
		public void ErrorCheckPrintInfo( Message msg )
		{
			Bundle data = msg.getData();
			String strTitle = getString(R.string.ERROR);
			String strShowMessage = null;			
			if(data!=null)
				strShowMessage = data.getString("MSG");
			
			// Stopped before the mbActive check so a leaving activity still releases the service.
			stopPrintService();
			if(mbActive==false)
				return;
			ShowAlertDialog(strShowMessage,strTitle, android.R.drawable.ic_menu_info_details);
		}

		@Override
		public void StartBurnFW( String strWirelessType, String strProductID, HitiPPR_GetPrinterInfo GetInfo )
		{
			if(mbActive==false)
				return;
			ShowBurnFWDialog( GetInfo );
		}

		@Override
		public void StartSendingPhoto( int iSended, int iPrintCount )
		{
			// Sending can start after onPause cleared the flag, so keep-screen-on is set again
			// here.
			getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
			SetPrintingStatusTextView(getString(R.string.SENDDING));
			SetPrintCountTextView(String.valueOf(iSended)+"/"+String.valueOf(iPrintCount));
		}

		@Override
		public void ErrorPreparePhoto( int iResult )
		{
			stopPrintService();
			if(mbActive==false)
				return;
			ShowLeaveAlertDialog(BitmapMonitorResult.GetError(PrinterActivity.this,iResult));
		}

		@Override
		public void EndSendingPhoto( String strPrintSSID, String strPrintPassword )
		{
			LOG.i("EndSendingPhoto", ":" + strPrintSSID);
			// Only records the printer's network; the default-network prompt comes after
			// EndCheckPrinting.
			SetDefaultWifi(false, strPrintSSID, strPrintPassword);
		}

		@Override
		public void ErrorSendingPhotoDuetoPrinter(Message msg)
		{
			stopPrintService();
			if(mbActive==false)
				return;
			LOG.i("ErrorSendingPhotoDuetoPrinter",msg+"");
			Bundle data = msg.getData();
			String strTitle = getString(R.string.ERROR);
			String strShowMessage = null;
			String strPath = null;
			if(data!=null)
			{
				// The display text adds the "please check the printer" hint, while the help page
				// is looked up from the raw message.
				strShowMessage = data.getString("MSG")+"\n"+getString(R.string.ERROR_PRINTER_CHECKED);
				strPath = GetErrorHtmlPath(data.getString("MSG"));
			}
			ShowCancelAlertDialog(strShowMessage,strPath, strTitle, android.R.drawable.ic_menu_info_details);
		}

		@Override
		public void ErrorSendingPhoto( Message msg )
		{
			stopPrintService();
			if(mbActive==false)
				return;
			Bundle data = msg.getData();
			String strTitle = getString(R.string.ERROR);
			String strShowMessage = null;
			if(data!=null)
				strShowMessage = data.getString("MSG");
			ShowAlertDialog(strShowMessage,strTitle, android.R.drawable.ic_menu_info_details);
		}

		@Override
		public void StartCheckPrinting()
		{
			SetPrintingStatusTextView(getString(R.string.FEED_CONSUMABLE));
		}

		@Override
		public void OnPrintingStatusChange( Message msg )
		{
			Bundle data = msg.getData();
			String strMessage = null;
						
			if(data!=null)
				strMessage = data.getString("MSG");
			
			LOG.e("OnPrintingStatusChange", ""+strMessage);
			SetPrintingStatusTextView(strMessage);
		}
		
		@Override
		public void OnPrintingCountChange( int iSended, int iPrintCount )
		{
			SetPrintCountTextView( String.valueOf(iSended) + "/" + String.valueOf(iPrintCount) );
		}

		/**
		 * Finishes the job: hides the spinner, lets the screen sleep and shows completion. A resin
		 * mismatch shows a warning first, whose OK runs SetDefaultWifi(true, …) just like the
		 * direct path.
		 */
		@Override
		public void EndCheckPrinting( String strError )
		{
			stopPrintService();
			if(mbActive==false)
				return;
			m_ProgressBar.setVisibility(View.GONE);				
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			SetPrintingStatusTextView(getString(R.string.PRINTTING_COMPLETE));
			if( strError !=null && strError.contains("RESIN_TYPE_NOT_MATCH") )
			{
				String strNotice = getString(R.string.RESIN_NOT_MATCH);
				String strShowMessage = getString(R.string.WARNNING);
				ShowAlertDialog(strNotice,strShowMessage, android.R.drawable.ic_menu_info_details);
			}
			else
			{
				SetDefaultWifi(true,null,null);
			}
		}

		@Override
		public void ErrorCheckPrintingDuetoPrinter( Message msg )
		{
			stopPrintService();
			if(mbActive==false)
				return;
			Bundle data = msg.getData();
			String strTitle = getString(R.string.ERROR);
			
			String strShowMessage = null;
			String strPath = null;
			if(data!=null)
			{
				strShowMessage = data.getString("MSG")+"\n"+getString(R.string.ERROR_PRINTER_CHECKED);
				strPath = GetErrorHtmlPath(data.getString("MSG"));
				LOG.e("ErrorCheckPrintingDuetoPrinter", ""+strPath);
			}
			ShowCancelAlertDialog(strShowMessage,strPath, strTitle, android.R.drawable.ic_menu_info_details);
		}		
		
		@Override
		public void ErrorCheckPrinting( Message msg )
		{
			stopPrintService();
			if(mbActive==false)
				return;
			Bundle data = msg.getData();
			String strTitle = getString(R.string.ERROR);
			String strShowMessage = null;
			if(data!=null)
				strShowMessage = data.getString("MSG");
			
			ShowAlertDialog(strShowMessage,strTitle, android.R.drawable.ic_menu_info_details);
		}

		@Override
		public void ErrorTimeOut( Message msg )
		{
			stopPrintService();
			if(mbActive==false)
				return;
			Bundle data = msg.getData();
			String strTitle = getString(R.string.ERROR);
			String strShowMessage = null;
			if(data!=null)
				strShowMessage = data.getString("MSG");
			
			ShowAlertDialog(strShowMessage,strTitle, android.R.drawable.ic_menu_info_details);
		}

		/**
		 * Has no mbActive check of its own; ShowAlertDialog returns early when the activity is
		 * inactive.
		 */
		@Override
		public void ErrorRecoveryPrinter( Message msg )
		{
			Bundle data = msg.getData();
			String strTitle = getString(R.string.ERROR);
			String strShowMessage = null;
			if(data!=null)
				strShowMessage = data.getString("MSG");
			
			stopPrintService();
			ShowAlertDialog(strShowMessage,strTitle, android.R.drawable.ic_menu_info_details);
		}
	}	
	
	/**
	 * Wi-Fi join task. Success continues exactly as when the phone is already on the right
	 * network; failure shows the no-Wi-Fi dialog.
	 */
	public class ConnectPrinter extends WifiAutoConnect 
	{
		ConnectPrinter(Context context, String strAttrSSID,String strAttrPassword) 
		{
			super(context, strAttrSSID, strAttrPassword);
		}

		@Override
		public void ConnectionSuccess() 
		{				
			LOG.e("ConnectionSuccess", String.valueOf(GetSSID()));
			SetWifiSSID();
			if(m_PrintMode.equals(Verify.PrintMode.Snap))
				CropSnapPicture();
			else
				StartPrintingProcess();
		}

		@Override
		public void ConnectionFail() 
		{
			LOG.e("ConnectionFail", String.valueOf(GetSSID()));
			ShowNoWiFiDialog();
		}		
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		// Set before anything else so the following onResume does no work. Both the granted and
		// the denied result call onLocationSettingOpen(true), so the saved network is tried either
		// way.
		mLocationSettingOpen = true;

		if( requestCode == LocationSetting.REQUEST_CHECK_SETTINGS )
		{
			if( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED )
			{
				onLocationSettingOpen( true );
			}
			else
			{
				onLocationSettingOpen( true );
			}
		}
	}

	@Override
	public String getExplainMessage()
	{
		return getString( R.string.LOCATION_SETTING_OPEN_HINT );
	}

	/**
	 * Callback for the location setting flow: true joins the saved network, false leaves the
	 * screen.
	 */
	@Override
	public void onLocationSettingOpen(boolean open)
	{
		if( open )
			changeSSID();
		else
			onBackButtonClicked(null);
	}

	/**
	 * Explains that mobile data must be turned off; closing the explanation leaves the screen
	 * through Exit.
	 */
	private void showNoMobileSignalDialog()
	{
		PermissionAsk.ShowExplanationDialog(this, new PermissionAsk.IShowExplain()
		{
			@Override
			public void explainClose()
			{
				PrinterActivity.this.onBackButtonClicked(null);
			}

			@Override
			public String getMessage()
			{
				return PrinterActivity.this.getString( R.string.MOBILE_SIGNAL_NEED_CLOSE );
			}
		});
	}

    /**
     * Rotates the screen to landscape for video items and back to portrait for photos, and closes
     * the overlay when there is nothing to play.
     */
    private class OnEDMViewListener extends EDMViewListener
    {
        @Override
        public void PreparePlayVideo(String strPath,int iPlayCount)
        {
            if(getRequestedOrientation()==ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        @Override
        public void PreparePlayPhoto(String strPath, int iPlayCount)
        {
            if(getRequestedOrientation()==ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        @Override
        public void NoPlayItem()
        {
            onEDMBackImageButtonClicked(null);
        }

        @Override
        public void PlayCountStatus(String strError)
        {

        }

    }
}
