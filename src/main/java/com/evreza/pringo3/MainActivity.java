/*
 * Runs the main menu screen: it wires the menu buttons, restores saved or launch state, and drives
 * the startup sequence. That sequence is the location-settings check, then onResume's NFC preview,
 * then either the opening animation or FlurryRecord directly; FlurryRecord unlocks the buttons and
 * starts the country-code lookup, whose callback registers GCM, starts uploads and asks for
 * permissions. The camera snap-print path runs from OpenCamera, which creates a MediaStore row, to
 * result 11 and GetCameraPhoto, then to StartSnapPrint or a wait for printer WiFi tracked in
 * mWifiFlag. Shared flags tie the steps together: m_boProtected gates the buttons, locationChecked
 * gates onResume, and m_NfcCheckStop stops NFC callbacks.
 */
package com.evreza.pringo3;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.FirebaseApp;
import com.google.firebase.database.FirebaseDatabase;
import com.evreza.AppInfo.AppInfo.APP_MODE;
import com.evreza.Flurry.FlurryUtility;
import com.evreza.animation.Animation;
import com.evreza.beacon.Utils;
import com.evreza.beacon.service.BeaconReciver;
import com.evreza.beacon.service.PringoBeaconService;
import com.evreza.bitmapmanager.BitmapMonitor;
import com.evreza.bitmapmanager.BitmapMonitorResult;
import com.evreza.gcm.GCMUtility;
import com.evreza.jni.hello.Hello;
import com.evreza.jumpinfo.JumpInfoUtility;
import com.evreza.libactivity.PictureEditActivity;
import com.evreza.location.ILocation;
import com.evreza.location.LocationSetting;
import com.evreza.nfc.utility.ConnectPrinter;
import com.evreza.nfc.utility.NFCInfo;
import com.evreza.nfc.utility.NfcListener;
import com.evreza.patch.HitiPatch;
import com.evreza.service.upload.UploadUtility;
import com.evreza.sql.oadc.OADCItemUtility;
import com.evreza.sql.offlineaddownloadinfo.OfflineADDownloadItemUtility;
import com.evreza.sql.printerInfo.PrintingInfoUtility;
import com.evreza.trace.GlobalVariable_OtherSetting;
import com.evreza.trace.GlobalVariable_UserInfo;
import com.evreza.ui.gifwebview.GifWebView;
import com.evreza.ui.hitiwebview.HitiWebView;
import com.evreza.utility.FileUtility;
import com.evreza.utility.GetHashCode;
import com.evreza.utility.LogBuffer;
import com.evreza.utility.LogManager;
import com.evreza.utility.MobileInfo;
import com.evreza.utility.UserInfo;
import com.evreza.utility.Verify;
import com.evreza.utility.Verify.PrintMode;
import com.evreza.utility.Verify.VerifyToWhere;
import com.evreza.utility.VerifySnap;
import com.evreza.utility.permissionRequest.PermissionAsk;
import com.evreza.utility.time.PhotoDetectReciver;
import com.evreza.webhiti.GetCountryCode;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.util.Locale;

/**
 * ILocation.ISetting supplies getExplainMessage and onLocationSettingOpen, the callbacks
 * LocationSetting.settingCheck reports to, since this activity passes itself as the setting.
 */
public class MainActivity extends Activity implements ILocation.ISetting{
	/**
	 * Store page that onLikodaImageButtonClicked opens through BrowserInternet.
	 */
	private final static String INSTALL_LIKODA_PATH = "https://play.google.com/store/apps/details?id=com.evreza.likoda&hl=zh_TW";
	
	/**
	 * OpenCamera sets this trio together and DeleteTmpFile clears it together. It holds the
	 * camera's MediaStore row URI, its file path and its row id; an id of -1 means no row is held.
	 */
	private Uri		m_TmpFileUri = null;
	private String m_TmpFilePath = null;
	private long 	m_TmpFileID = -1;
	
	/**
	 * True until the opening animation finishes or another path turns it off: a new intent, result
	 * 84, the location settings result, or an NFC mode. normalFlow reads it to choose between
	 * PrepareAnimation and FlurryRecord.
	 */
	private boolean m_boShowBeginningOfAnimation = true;
	
	/**
	 * Jump target taken from the launch intent; only 34 is acted on, by JumpOtherActivity, which
	 * resets it to -1 after one use.
	 */
	private int     m_iJumpInfo = -1;
	/**
	 * Uploader name passed in by the launch intent; ChangeUserDueToOtherApp consumes it and leaves
	 * it empty.
	 */
	private String  m_strUploader = "";
	
	private LinearLayout      m_MenuLinearLayout = null;
	private RelativeLayout    m_MainTitleFrameLayout = null;
	private ImageButton       m_InfoImageButton = null;  
	private ImageButton       m_SelectSettingImageButton = null;  
	private ImageButton       m_PhotoImageButton = null; 
	private ImageButton       m_CameraImageButton = null;
	private ImageButton       m_DownloadCenterImageButton = null;
	private ImageButton		  m_LikodaImageButton = null;
	private ImageButton		  m_TranLikodaImageButton = null;
	private ImageButton		  m_MemberImageButton = null;
	
	private RelativeLayout    m_BonusBannerLayout = null;
	private ImageView         m_BonusBannerImageView = null;
	
	private ImageView         m_NewDownloadImageView = null;
	
	private Toast			  m_Toast = null;
	
	/**
	 * Time of the last back press that showed the hint; a second press within 2000 ms of it closes
	 * the app.
	 */
	private long      		  m_lExitTime = 0;
	
	/**
	 * Chooses the animation in PrepareAnimation: 0 loads the web-view animation, any other value,
	 * such as this 1, shows the photo layout.
	 */
	private int               m_iAnimateType = 1;
	
	private RelativeLayout    m_AnimateRelativeLayout = null;
	private RelativeLayout    m_AnimatePhotoRelativeLayout = null;
	private GifWebView        m_AnimationWebView = null;
	
	/**
	 * Running opening-animation task, kept so TrulyCloseApp can stop its post-execute step.
	 */
	private BeginningOfAnimation m_ShowBeginningOfAnimation = null;
	
	private Dialog            m_VerifyLoginAlertDialog = null;
	private View              m_VerifyLoginDialogView = null;
	private Button            m_VerifyLoginOKButton = null;
	private Button            m_VerifyLoginRegisterButton = null;
	private Button            m_VerifyLoginNoButton = null;
	private ImageView		  m_LoginHintImageView = null;
	
	private GlobalVariable_UserInfo  m_GVUserInfo = null;
	private GlobalVariable_OtherSetting m_GVOtherSetting = null;
	
	private GCMUtility    m_GCMUtility = null;
	private GetCountryCode m_GetCountryCode = null;
	
	private VerifySnap     m_VerifyDialog = null;
	
	/**
	 * Sizes written into the animation layouts' parameters by PrepareAnimation.
	 */
	private int               m_iScreenWidth = 0;
	private int               m_iScreenHeight = 0;
	
	/**
	 * While true, every menu handler except the info button returns at once. FlurryRecord,
	 * NfcCheck and JumpBLEActivity clear it, so the buttons act only after the startup flow
	 * reaches one of them.
	 */
	private boolean           m_boProtected = true;
	
	/**
	 * Holds the NFC and print state; its mPrintMode steers onResume, CheckNFC and the camera
	 * result. It stays null until GetBundle rebuilds it or an NFC preview delivers one.
	 */
	NFCInfo	  mNFCInfo = null;
	/**
	 * One listener instance handed to PreviewNFCData; InitNFCListener attaches the WiFi callbacks
	 * that move mWifiFlag.
	 */
	NfcListener mNfcListener = new NfcListener();
	
	/**
	 * Snap-print WiFi state: Normal when idle, WifiSearching while connecting, WifiConnected after
	 * success, AfterCamera when a photo waits for the connection.
	 */
	SnapWifi  mWifiFlag = SnapWifi.Normal;
	
	/**
	 * Indeterminate wait dialog built lazily by ShowSnapWifiWaitingHintDialog; onResume shows it
	 * while a photo waits for printer WiFi.
	 */
	private AlertDialog       m_WaitingHintDialog = null;
	private View              m_WaitingDialogView = null;
	private ProgressBar       m_WaitingProgressBar = null;
	private TextView          m_WaitingMSGTextView = null;
	
	/**
	 * Polled through IsStop by the NFC preview and check callbacks. onPause sets it; onResume and
	 * onLocationSettingOpen clear it.
	 */
	private boolean m_NfcCheckStop = false;
	
	/**
	 * Set when the launch came from a notification. onStart then logs a Flurry event, and
	 * ShowNewDownload shows the new-download badge once and clears it.
	 */
	private boolean m_bGCMClicked = false;
	/**
	 * Set from a beacon bundle; onPhotoImageButtonClicked passes it on as a "BLE" extra and clears
	 * it, so it applies once.
	 */
	private boolean m_bBLEClicked = false;
	
	/**
	 * Path from a photo-detect intent. When set, GetBundle skips the other extras, onCreate starts
	 * the photo-detect flow with it, and onCheckNFC clears it and skips one NFC check.
	 */
	private String m_strNewPhotoPath = null;
	
	private Animation mAnimation = null;
	
	/**
	 * Created near the end of onCreate; the button handlers that use it can only run after that.
	 */
	PermissionAsk mPermissionAsk = null;
	
	/**
	 * Set by TrulyCloseApp so a country-code callback that arrives late does not start a
	 * permission request.
	 */
	boolean mLeave = false;
	/**
	 * Set when PermissionAsk runs and saved across recreation. Once it is true, country-code
	 * results and activity results only restart the upload service.
	 */
	boolean AfterPermissionChecked = false;
	/**
	 * Gate for onResume: it is false while the location check or a permission dialog is pending,
	 * and onResume does nothing until a result sets it true.
	 */
	boolean locationChecked = false;
	
	private String TAG = getClass().getSimpleName();
	private LogManager LOG = null;
	
	/**
	 * Builds the screen and starts the background work. GetBundle must run before
	 * ChangeUserDueToOtherApp because the uploader comes from the intent, and InitNFCListener must
	 * run before onResume passes mNfcListener to the NFC preview.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires requestWindowFeature to be called before setContentView, or it throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Fabric.with(this, new Crashlytics());
		setContentView(R.layout.activity_main);
		
		LogBuffer.Clear(this);
		LOG = new LogManager(0);
		LOG.d(TAG, "onCreate " + "savedInstanceState: " + savedInstanceState);
		
		BitmapMonitor.ShowHeapSize(this);
		
		// FirebaseDatabase.getInstance needs an initialized FirebaseApp, and persistence must be
		// set before any other database use, so it is enabled only when an app exists.
		if (!FirebaseApp.getApps(this).isEmpty()) {
			FirebaseDatabase.getInstance().setPersistenceEnabled(true);
		}
		
		FlurryUtility.init(this, "YOUR_FLURRY_API_KEY");
		FlurryUtility.setLogEnabled(true);
		
		m_VerifyDialog = new VerifySnap(this);
		
		HitiPatch.Patch001(this);
		
		m_GVUserInfo = new GlobalVariable_UserInfo(this);
		m_GVOtherSetting = new GlobalVariable_OtherSetting(this);
		
		// Fills the temp file, NFC and jump fields from saved state or the launch intent before
		// any of them is read below.
		GetBundle(savedInstanceState);
		
		ChangeUserDueToOtherApp();
		
		m_InfoImageButton = (ImageButton) findViewById(R.id.m_InfoImageButton);
		m_InfoImageButton.setOnClickListener(new View.OnClickListener() 
		{				
			@Override
			public void onClick(View v) 
			{
				// Logs the value from GetHashcode, or a fixed marker when it returns null, before
				// opening the info page.
				String strTest = GetHashCode.GetHashcode(getApplicationContext());
				if(strTest != null)
				{
					Log.e("Dev says: ", strTest);
				}
				else
				{
					Log.e("Dev says: ", "5858588");
				}
				
				onInfoImageButtonClicked(v);
			}
		});
		
		m_SelectSettingImageButton = (ImageButton) findViewById(R.id.m_SelectSettingImageButton);
		m_SelectSettingImageButton.setOnClickListener(new View.OnClickListener() 
		{				
			@Override
			public void onClick(View v) 
			{	
				onSelectSettingImageButtonClicked(v);
			}
		});
		
		m_MenuLinearLayout = (LinearLayout) findViewById(R.id.m_MenuLinearLayout);
		m_MainTitleFrameLayout = (RelativeLayout) findViewById(R.id.m_MainTitleFrameLayout); 
		
		m_PhotoImageButton = (ImageButton) findViewById(R.id.m_PhotoImageButton);
		m_PhotoImageButton.setOnClickListener(new View.OnClickListener() 
		{				
			@Override
			public void onClick(View v) 
			{
				// PermissionAsk.Request returns true when it had to ask. The album then opens
				// later, from AskSataCallback, once the grant is seen in onResume.
				if(!PermissionAsk.Request(MainActivity.this, 1))
				{	
					onPhotoImageButtonClicked();
				}
			}
		});
		
		m_CameraImageButton = (ImageButton) findViewById(R.id.m_CameraImageButton);
		m_CameraImageButton.setOnClickListener(new View.OnClickListener() 
		{				
			@Override
			public void onClick(View v) 
			{
				// RequestList returns true when it shows a dialog; a later grant of 6 or 3 reaches
				// onCameraVerify through AskSataCallback.
				if(!mPermissionAsk.RequestList(MainActivity.this, 6, getString(R.string.permission_phone_state), 3, 1))
				{
					onCameraVerify();
				}
			}
		});
		
		m_MemberImageButton = (ImageButton) findViewById(R.id.m_MemberImageButton);
		m_MemberImageButton.setOnClickListener(new View.OnClickListener() 
		{				
			@Override
			public void onClick(View v) 
			{
				// Returns true when the user is not verified and the login dialog opens. After a
				// successful verify, the member page opens from case 12 in onActivityResult
				// instead.
				if(!ShowVerifyLoginAlertDialog(VerifyToWhere.Member))
				{
					onMemberImageButtonClicked();
				}
			}
		});
		
		m_DownloadCenterImageButton = (ImageButton) findViewById(R.id.m_DownloadCenterImageButton);
		m_DownloadCenterImageButton.setOnClickListener(new View.OnClickListener() 
		{				
			@Override
			public void onClick(View v) 
			{
				if(!ShowVerifyLoginAlertDialog(VerifyToWhere.DownLoadCenter))
				{
					onDownloadCenterImageButtonClicked();
				}
			}
		});
		
		m_LikodaImageButton = (ImageButton) findViewById(R.id.m_LikodaImageButton);
		// Hidden until the country-code result decides whether to show it.
		m_LikodaImageButton.setVisibility(View.GONE);
		m_LikodaImageButton.setOnClickListener(new View.OnClickListener() 
		{				
			@Override
			public void onClick(View v) 
			{
				onLikodaImageButtonClicked(v);
			}
		});
		
		m_TranLikodaImageButton = (ImageButton) findViewById(R.id.m_TranLikodaImageButton);
		
		m_NewDownloadImageView = (ImageView) findViewById(R.id.m_NewDownloadImageView);
		
		// Both animation layouts stay hidden until PrepareAnimation shows one of them.
		m_AnimateRelativeLayout       = (RelativeLayout) findViewById(R.id.m_AnimateRelativeLayout);
		m_AnimateRelativeLayout.setVisibility(View.GONE);
		
		m_AnimatePhotoRelativeLayout  = (RelativeLayout) findViewById(R.id.m_AnimatePhotoRelativeLayout);
		m_AnimatePhotoRelativeLayout.setVisibility(View.GONE);
		
		// The bonus banner shows only after the country-code result, and onStop hides it again.
		m_BonusBannerLayout = (RelativeLayout) findViewById(R.id.BonusBannerLayout);
		m_BonusBannerLayout.setVisibility(View.GONE);
		
		m_BonusBannerImageView = (ImageView) findViewById(R.id.m_BonusBannerImageView);
		m_BonusBannerImageView.setOnClickListener(new View.OnClickListener() 
		{				
			@Override
			public void onClick(View v) 
			{
				if(!ShowVerifyLoginAlertDialog(VerifyToWhere.Member))
				{
					onBannerImageButtonClicked();
				}
			}
		});
		
		m_LoginHintImageView = (ImageView) findViewById(R.id.m_LoginHintImageView);
		
		mAnimation = new Animation(this);
		// Starts the shine on the login hint; CheckLoginAnimation later keeps it only for users
		// who are not logged in, and onPause removes it.
		mAnimation.Set(m_LoginHintImageView, R.anim.shine);
		
		// Only builds the lookup and its listener; FlurryRecord starts it when the startup flow
		// ends.
		PrepareGetCountryCode();
		
		InitNFCListener();
		
		// Restarts the beacon service only when it is not already running.
		if(!Utils.isServiceActivate(this, PringoBeaconService.class))
		{
			BeaconReciver.RestartService(this, true);
		}
		
        if(m_strNewPhotoPath != null)
        {
        	PhotoDetectReciver.ToNewPhotoDetectFlow(this, SelectSourceAlbumActivity.class, m_strNewPhotoPath);
        }
        
        mPermissionAsk = new PermissionAsk();
        
        // Creates the blank Default.jpg at once when permission 1 is already granted; otherwise
        // the grant in onRequestPermissionsResult case 1 does it.
        if(PermissionAsk.IsGranted(this, 1))
        {
        	CreateHitiDefaultPhoto();
        }
        
        // On Android 6 and later onResume waits for LocationSetting's answer; older versions open
        // the gate at once.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
        	LocationSetting.start(this, LocationSetting.REQUEST_CHECK_SETTINGS);
        }
        else
        {
        	locationChecked = true;
        }
	}
	
	/**
	 * Both outcomes run the same follow-up. The first time, they register GCM, start the upload
	 * job and call PermissionAsk, which sets AfterPermissionChecked; after that, they only restart
	 * the upload service. A timeout stores an empty country code.
	 */
	private void PrepareGetCountryCode()
	{
		LOG.d(TAG, "PrepareGetCountryCode");
		m_GetCountryCode = new GetCountryCode(this);
        m_GetCountryCode.SetListener(new GetCountryCode.IGetCountryCodeListener() {
			@Override
			public void GetCountryCodeFinish(String strCountryCode) 
			{
				LOG.i(TAG, "GetCountryCodeFinish: " + strCountryCode);
				
				if(strCountryCode != null)
				{
					MobileInfo.SetAppCountryCode(MainActivity.this, strCountryCode);
				}
				
				if(!AfterPermissionChecked)
				{
					GCMRegister();
					UploadUtility.startJobService(MainActivity.this, APP_MODE.PRINGO);
					PermissionAsk();
				}
				else
				{
					startUploadService();
				}

				if(strCountryCode != null)
				{
					// Only the code "886" shows the bonus banner and the m_LikodaImageButton; any
					// other non-null code hides both, and null leaves them as they were.
					if(strCountryCode.equals("886"))
					{
						m_BonusBannerLayout.setVisibility(View.VISIBLE);						
						
						m_LikodaImageButton.setVisibility(View.VISIBLE);
					}
					else
					{
						m_BonusBannerLayout.setVisibility(View.GONE);
						
						m_LikodaImageButton.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void Timeout() 
			{
				LOG.i(TAG, "PrepareGetCountryCode Timeout");
				MobileInfo.SetAppCountryCode(MainActivity.this, "");
				
				if(!AfterPermissionChecked)
				{
					GCMRegister();
					UploadUtility.startJobService(MainActivity.this, APP_MODE.PRINGO);
					PermissionAsk();
				}
				else
				{
					startUploadService();
				}
			}
		});
	}
	
	 /**
	  * Shared entry for restarting uploads, used by the lookup callbacks, activity results and
	  * permission results.
	  */
	 void startUploadService()
	 {
		 LOG.i(TAG, "startUploadService");
		 
		 UploadUtility.startUploadService(MainActivity.this, APP_MODE.PRINGO);
	 }

	/**
	 * The notification event is logged after the session opens, on every start until
	 * ShowNewDownload clears m_bGCMClicked.
	 */
	@Override
	public void onStart() 
	{
		LOG.i(getClass().getSimpleName(), "onStart");
		FlurryUtility.onStartSession(this, "YOUR_FLURRY_API_KEY");
		if(m_bGCMClicked)
		{
			FlurryUtility.logEvent("GCM_TARGET_send_notification");
		}
		super.onStart();
	}

	/**
	 * A new intent reaches an activity that is already running, so the opening animation is
	 * skipped. setIntent lets the NFC preview in onResume read the new tag data.
	 */
	@Override
	protected void onNewIntent(Intent intent) 
	{
		LOG.i(TAG, "onNewIntent");
		
		m_boShowBeginningOfAnimation = false;
		setIntent(intent);
		locationChecked = true; // CheckNFC cleared it: without this onResume skips a tag handed over now
		super.onNewIntent(intent);
	}
    
    /**
     * Does nothing until locationChecked is true. In Snap mode with a photo waiting for WiFi, it
     * only re-shows the wait dialog. Otherwise it re-enables NFC callbacks, handles a pending
     * permission outcome first (which may open a page and end this resume), then starts the NFC
     * preview.
     */
    @Override
    public void onResume() 
    {
    	super.onResume();
    	
    	if(!locationChecked)return;
    	
    	LOG.i(TAG, "onResume ");
    	
        if(mNFCInfo != null && mNFCInfo.mPrintMode == PrintMode.Snap)
        {
        	if(mWifiFlag == SnapWifi.AfterCamera ||
        			mWifiFlag == SnapWifi.WifiSearching)
        	{
        		// onPause dismissed the dialog, so it is shown again here if it is not already up.
        		if(m_WaitingHintDialog != null && !m_WaitingHintDialog.isShowing())m_WaitingHintDialog.show();
			}
        }
        else
        {
        	m_NfcCheckStop = false;
        	
            if(PermissionStateCheck())return;

        	onCheckNFC();
        }
    }
	
	/**
	 * Stops NFC callbacks through m_NfcCheckStop, releases foreground dispatch and drops the wait
	 * dialog; onResume re-shows the dialog if it is still needed.
	 */
	@Override
    protected void onPause() 
	{
		m_NfcCheckStop = true;
		
		LOG.i(TAG, "onPause");
		
		NFCInfo.disableForegroundDispatch(mNFCInfo, this);
		
		mAnimation.Remove(m_LoginHintImageView, R.anim.shine);
		
		if(m_WaitingHintDialog != null)m_WaitingHintDialog.dismiss();
		
		super.onPause();
	}
	
	/**
	 * Stops the GCM and country-code work started during startup and hides the banner; the next
	 * lookup result can show it again.
	 */
	@Override
	public void onStop() {
		
		LOG.i(getClass().getSimpleName(), "onStop");
		
		super.onStop();
		
		if(m_VerifyLoginAlertDialog != null)m_VerifyLoginAlertDialog.dismiss();
		
		if(m_GCMUtility != null)m_GCMUtility.StopGCM();
		if(m_GetCountryCode != null)m_GetCountryCode.Stop();
		
		m_BonusBannerLayout.setVisibility(View.GONE);
		
		// The Flurry session and stay-time event end only when mNFCInfo belongs to this app, the
		// same test onCheckNFC uses before continuing.
		if(NFCInfo.IsNFCForHitiApp(mNFCInfo))
		{
			FlurryUtility.endTimedEvent("UI_PAGE_main_TARGET_stay_time");
			FlurryUtility.onEndSession(this);
		}
	}

	@Override
	public void onDestroy() {
		LOG.i(getClass().getSimpleName(), "onDestroy");
		
		super.onDestroy();
		
		if(m_GCMUtility != null)m_GCMUtility.StopGCM();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		
		// Every inflated item is hidden, so the menu offers nothing.
		int iItemCount = menu.size();
		for(int i = 0; i < iItemCount; i++)
		{
			menu.getItem(i).setVisible(false);
		}
		
		return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {		
		super.onActivityResult(requestCode, resultCode, data);
		
		LOG.i(TAG, "onActivityResult " + requestCode);
		
		// StartSnapPrint and a first back press stop the upload service, so every returning page
		// restarts it once permissions have been asked.
		if(AfterPermissionChecked)
		{
			startUploadService();
		}
		
		switch (requestCode) 
        {
	        // Camera result from OpenCamera: OK processes the photo when NFC info exists; cancel
	        // drops the MediaStore row and returns to normal mode.
	        case 11:
	        	switch (resultCode)
				{
					case Activity.RESULT_OK:
						if(mNFCInfo != null)GetCameraPhoto();
						break;
					case Activity.RESULT_CANCELED:
						DeleteTmpFile();
						if(mNFCInfo != null)mNFCInfo.mPrintMode = PrintMode.NormalMain;
						break;
				}
	        	break;
	        // Picture edit (17) and settings (21) need no follow-up.
	        case 17:
	        case 21:
	        	break;
	        // Result 84 only stops the opening animation from replaying.
	        case 84:
	        	m_boShowBeginningOfAnimation = false;
	        	break;
	        // Snap-print result from StartSnapPrint: result code 44 reopens the camera for another
	        // shot, and cancel returns to normal mode.
	        case 45:
	        	if(resultCode == 44)
	        	{
	        		onCameraImageButtonClicked(null);
	        	}
	        	else if(resultCode == Activity.RESULT_CANCELED)
	        	{
	        		if(mNFCInfo !=null)mNFCInfo.mPrintMode = PrintMode.NormalMain;
	        	}
	        	break;
	        // Verify result from VerifyProcess. Result code 42 with data closes the resume gate
	        // and opens the page named by the trigger extra, which VerifyProcess stored.
	        case 12:
	        	if(resultCode == 42 && data != null)
	        	{
	        		locationChecked = false;
				
	        		String strFrom = data.getStringExtra("BUNDLE_MSG_VERIFY_TRIGGER_BUTTON");
				
	        		if(strFrom != null)
	        		{
	        			VerifyToWhere Where = VerifyToWhere.valueOf(strFrom);
					
	        			switch(Where)
	        			{
	        				case Member:
	        					onMemberImageButtonClicked();
	        					break;
	        				case DownLoadCenter:
	        					onDownloadCenterImageButtonClicked();
	        					break;
	        			}
	        		}
	        	}
	        	break;
	        // The location settings answer opens the resume gate and skips the animation.
	        case LocationSetting.REQUEST_CHECK_SETTINGS:
	        	locationChecked = true;
	        	m_boShowBeginningOfAnimation = false;
	        	break;
	        // Returning from the album always resets the print mode to normal.
	        case 28:
	        	if(mNFCInfo !=null)mNFCInfo.mPrintMode = PrintMode.NormalMain;
	    		break;
        }
	}
	
	/**
	 * Empties the bundle and writes only this activity's keys, which GetBundle reads back. NFC
	 * fields are saved only when mNFCInfo exists, and the temp file only when both its path and id
	 * are set.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) 
	{
		LOG.i(TAG, "onSaveInstanceState");
		
		outState.remove("BUNDLE_MSG_TEMP_FILE_PATH");
		outState.remove("BUNDLE_MSG_TEMP_FILE_ID");
		outState.remove("BUNDLE_MSG_BEGINNING_OF_ANIMATION");
		outState.remove("BUNDLE_MSG_JUMP_INFO");
		outState.remove("BUNDLE_MSG_JUMP_INFO_UPLOADER");
		outState.remove("BUNDLE_MSG_PRINT_PICTURE_MODE");
		outState.remove("BUNDLE_MSG_SNAP_PRINT_NFC_SSID");
		outState.remove("BUNDLE_MSG_SNAP_PRINT_NFC_PASSWORD");
		outState.remove("BUNDLE_MSG_PRINT_MODE");
		outState.remove("BUNDLE_MSG_PERMISSIN_CHECK");
		
		outState.clear();
		
		if(mNFCInfo != null)
		{
			outState.putString("BUNDLE_MSG_SNAP_PRINT_NFC_SSID", mNFCInfo.mSSID);
			outState.putString("BUNDLE_MSG_SNAP_PRINT_NFC_PASSWORD", mNFCInfo.mPassword);
			outState.putString("BUNDLE_MSG_PRINT_PICTURE_MODE", mNFCInfo.mPrintMode.toString());
        }
		
		if(m_TmpFilePath != null && m_TmpFileID != -1)
		{
			outState.putString("BUNDLE_MSG_TEMP_FILE_PATH", m_TmpFilePath);
			outState.putLong("BUNDLE_MSG_TEMP_FILE_ID", m_TmpFileID);
		}
		
		outState.putBoolean("BUNDLE_MSG_BEGINNING_OF_ANIMATION", m_boShowBeginningOfAnimation);
		
		outState.putInt("BUNDLE_MSG_JUMP_INFO", m_iJumpInfo);
		outState.putString("BUNDLE_MSG_JUMP_INFO_UPLOADER", m_strUploader);
		
		outState.putBoolean("BUNDLE_MSG_PERMISSIN_CHECK", AfterPermissionChecked);
	}
	
	/**
	 * Reads one of two sources. Saved state restores the temp file, animation flag, jump info, NFC
	 * fields and permission flag; a fresh start reads the launch intent's extras instead.
	 */
	void GetBundle(Bundle savedInstanceState)
	{
		LOG.i(TAG, "GetBundle " + "savedInstanceState: " + savedInstanceState);
		
		Bundle NewBundle = null;
		
		if(savedInstanceState != null)
		{
			m_TmpFilePath = savedInstanceState.getString("BUNDLE_MSG_TEMP_FILE_PATH");
			m_TmpFileID   = savedInstanceState.getLong("BUNDLE_MSG_TEMP_FILE_ID");
			// The URI is rebuilt from the saved id; for example, id 57 gives EXTERNAL_CONTENT_URI
			// with /57 appended.
			if(m_TmpFilePath != null)m_TmpFileUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, m_TmpFileID);
			m_boShowBeginningOfAnimation = savedInstanceState.getBoolean("BUNDLE_MSG_BEGINNING_OF_ANIMATION", true);
			
			m_iJumpInfo    = savedInstanceState.getInt("BUNDLE_MSG_JUMP_INFO");
			m_strUploader  = savedInstanceState.getString("BUNDLE_MSG_JUMP_INFO_UPLOADER");
			
			// After recreation an NFCInfo always exists, even when no NFC fields were saved; the
			// print mode is replaced only when a saved name is present.
			mNFCInfo = NFCInfo.NewNFCInfo(null);
			mNFCInfo.mSSID = savedInstanceState.getString("BUNDLE_MSG_SNAP_PRINT_NFC_SSID");
			mNFCInfo.mPassword = savedInstanceState.getString("BUNDLE_MSG_SNAP_PRINT_NFC_PASSWORD");
			String strNFC_Mode = savedInstanceState.getString("BUNDLE_MSG_PRINT_PICTURE_MODE");
            if(strNFC_Mode != null)mNFCInfo.mPrintMode = PrintMode.valueOf(strNFC_Mode);
            
            AfterPermissionChecked = savedInstanceState.getBoolean("BUNDLE_MSG_PERMISSIN_CHECK");
		}
		else
		{
			if(getIntent() != null)NewBundle = getIntent().getExtras();
			
			// A photo-detect intent takes priority: jump info, uploader, notification and beacon
			// flags are not read.
			m_strNewPhotoPath = PhotoDetectReciver.PhotoDetectGetBundle(getIntent());
			if(m_strNewPhotoPath != null)
			{
				return;
			}
		
			if(NewBundle != null)
			{
				// The default of -1 marks a missing extra, so an existing m_iJumpInfo is kept
				// unless the intent gives a value.
				if(NewBundle.getInt("BUNDLE_MSG_JUMP_INFO", -1) != -1)m_iJumpInfo = NewBundle.getInt("BUNDLE_MSG_JUMP_INFO");
				if(NewBundle.getString("BUNDLE_MSG_JUMP_INFO_UPLOADER") != null)m_strUploader = NewBundle.getString("BUNDLE_MSG_JUMP_INFO_UPLOADER");
			
				if(NewBundle.getBoolean("BUNDLE_MSG_GCM_NOTIFICATIO_CLICKED"))
				{
					m_bGCMClicked = true;
				}
				
				m_bBLEClicked = BeaconReciver.CheckBLEBundle(NewBundle);
			}
		}
	}
	
	/**
	 * Stops the upload service, then switches the user to the passed uploader; emptying
	 * m_strUploader makes this a one-time step.
	 */
	private void ChangeUserDueToOtherApp()
	{
		if(m_strUploader != null && m_strUploader.length() > 0)
		{
			UploadUtility.stopUploadService(this);
			UserInfo.ChangeUserDueToOtherApp(this, m_strUploader);
			
			m_strUploader = "";
		}
	}

	@Override
	public void onBackPressed() 
	{
		Exit();
	}
	
	/**
	 * Two-press exit: a press more than 2000 ms after the last hint shows the hint again and stops
	 * the upload service and job, and a press within 2000 ms closes the app. Example: presses at 0
	 * and 1500 ms close it; presses at 0 and 2500 ms only show the hint twice.
	 */
	public void Exit()
	{
		LOG.i("Exit()", "Exit()");
		
		if(System.currentTimeMillis() - m_lExitTime > 2000L)
		{
			if(m_Toast == null)m_Toast = Toast.makeText(getApplicationContext(), getString(R.string.BACK_HINT), Toast.LENGTH_SHORT);
			m_Toast.show();	
			m_lExitTime = System.currentTimeMillis();
			
			UploadUtility.stopUploadService(this);
			UploadUtility.stopJobService(this);
		}
		else
		{		   
		   	TrulyCloseApp();
		}
	}
	
	/**
	 * mLeave blocks a later PermissionAsk, and stopping the animation task keeps its post step
	 * from touching views. RestartService gets false here, against true in onCreate. System.exit
	 * ends the process after finish.
	 */
	private  void TrulyCloseApp()
	{
		LOG.v(TAG, "TrulyCloseApp");
		
		mLeave = true;
		
		if(m_Toast != null)m_Toast.cancel();
		if(m_ShowBeginningOfAnimation != null)m_ShowBeginningOfAnimation.Stop();
		NFCInfo.disableForegroundDispatch(mNFCInfo, this);
		
		BeaconReciver.RestartService(this, false);
		
		finish();
		System.exit(0);
	}

	private void onLikodaImageButtonClicked(View v)
	{
		FlurryUtility.logEvent("UI_PAGE_main_TARGET_go_to_likoda");
		BrowserInternet(INSTALL_LIKODA_PATH);	
	}

	/**
	 * Unlike the other menu handlers, this one has no m_boProtected check, so it works during
	 * startup.
	 */
	private void onInfoImageButtonClicked(View v) 
	{
		FlurryUtility.logEvent("UI_PAGE_main_TARGET_go_to_user_info");
		if(!FileUtility.SDCardState())
		{
			ShowAlertDialog(getString(R.string.SD_CARD_NOT_READYING), getString(R.string.WARNNING), android.R.drawable.ic_menu_info_details);
		}
		else
		{
			Intent intent = new Intent(getApplicationContext(),InfoActivity.class);
		    startActivityForResult(intent, 13);
		}
	}

	private void onPhotoImageButtonClicked() 
	{
		FlurryUtility.logEvent("UI_PAGE_main_TARGET_go_to_album");
		if(m_boProtected)return;
		
		if(!FileUtility.SDCardState())
		{
			ShowAlertDialog(getString(R.string.SD_CARD_NOT_READYING), getString(R.string.WARNNING), android.R.drawable.ic_menu_info_details);
		}
		else
		{
			// The "BLE" extra is added only once, because m_bBLEClicked is cleared as it is used.
			Intent intent = new Intent(getApplicationContext(), SelectSourceAlbumActivity.class);
			
			if(m_bBLEClicked)
			{
				m_bBLEClicked = false;
				Bundle bundle = new Bundle();
				bundle.putBoolean("BLE", true);
				intent.putExtras(bundle);
			}

		    startActivityForResult(intent, 28);
		}
	}

	private void onCameraImageButtonClicked(View v) 
	{
		FlurryUtility.logEvent("UI_PAGE_main_TARGET_open_camera_snapprint");
		if(m_boProtected)return;
		
		if(!FileUtility.SDCardState())
		{
			ShowAlertDialog(getString(R.string.SD_CARD_NOT_READYING), getString(R.string.WARNNING), android.R.drawable.ic_menu_info_details);
		}
		else
		{
			// The Pringo3 folder must exist before OpenCamera builds the capture path inside it.
			String strFolder = Environment.getExternalStorageDirectory().getPath() + File.separator + "Pringo3";
			FileUtility.CreateFolder(strFolder);
			OpenCamera();
		}
	}
	
	/**
	 * Launches the package when it is installed. Otherwise it opens its store page through a
	 * market: link, falling back to a web link when no app handles that scheme.
	 */
	private void GoToPrinsnap()
	{
		String PRINSNAP_PACKAGE = "com.evreza.prinsnap";
		
		if(JumpInfoUtility.CheckApkExist(this, PRINSNAP_PACKAGE))
		{
			startActivity(getPackageManager().getLaunchIntentForPackage(PRINSNAP_PACKAGE));
		}
		else
		{
			try 
			{
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PRINSNAP_PACKAGE)));
			} 
			catch (ActivityNotFoundException anfe) 
			{
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + PRINSNAP_PACKAGE)));
			}
		}
	}
	
	private void onBannerImageButtonClicked()
	{
		FlurryUtility.logEvent("UI_PAGE_main_TARGET_go_to_member_center");
		if(m_boProtected)return;
		
		// Opens the collect-point page in the app's own web view rather than an outside browser.
		HitiWebView.BrowserInternet(this, "https://www.shop.example/page/collectpoint/");
	}
	
	private void onMemberImageButtonClicked()
	{
		FlurryUtility.logEvent("UI_PAGE_main_TARGET_go_to_member_center");
		if(m_boProtected)return;
		
		Intent intent = new Intent(getApplicationContext(), MemberActivity.class);
		intent.putExtra("BUNDLE_MSG_TO_WHERE", MemberActivity.MEMBER_ACTIVITY_LOAD_PATH.GO_TO_MEMBER.toString());
	    startActivityForResult(intent, 14);
	}
	
	/**
	 * A stored notification type other than -1 is reset to -1 and saved, so ShowNewDownload stops
	 * showing the badge that type 1 turned on.
	 */
	private void onDownloadCenterImageButtonClicked()
	{
		FlurryUtility.logEvent("UI_PAGE_main_TARGET_go_to_prinfan_store");
		if(m_boProtected)return;
		
		m_GVOtherSetting.RestoreGlobalVariable();
		
		if(m_GVOtherSetting.GetGCMType() != -1)
		{
			m_GVOtherSetting.SetGCMType(-1);
			m_GVOtherSetting.SaveGlobalVariableForever();
		}
		
		Intent intent = new Intent(getApplicationContext(), DownloadCenterActivity.class);
	    startActivityForResult(intent, 34);
	}
	
	private void onSelectSettingImageButtonClicked(View v) 
	{
		FlurryUtility.logEvent("UI_PAGE_main_TARGET_go_to_setting");
		if(m_boProtected)return;
		
		Intent intent = new Intent(getApplicationContext(),SelectSettingActivity.class);
		startActivityForResult(intent, 21);
	}
	
	/**
	 * The OK button's listener is empty; the dialog dismisses itself on any button press.
	 */
	private void ShowAlertDialog(String strMSG, String strTitle, int iIconID) 
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(iIconID);
		builder.setTitle(strTitle);
		builder.setMessage(strMSG);	
		builder.setPositiveButton( getString(R.string.OK), new DialogInterface.OnClickListener()
		{				
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{					
			}
		});
		builder.show();
	}
	
	/**
	 * Inserts a MediaStore row first so the camera app writes into that row's URI; the row id is
	 * kept to update the row after capture or delete it on cancel.
	 */
	private void OpenCamera()
	{
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		
		String strFilePath = Environment.getExternalStorageDirectory().getPath() + File.separator + "Pringo3";
		
		m_TmpFilePath = strFilePath + File.separator + FileUtility.GetNewNameWithExt(".jpg", "HITI_IMG");
		
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
		values.put(MediaStore.Images.Media.TITLE, m_TmpFilePath);
		// Android 10 and later place the row's file themselves (at the same path) and refuse a given DATA
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
		{
			values.put(MediaStore.Images.Media.DISPLAY_NAME, new File(m_TmpFilePath).getName());
			values.put(MediaStore.Images.Media.RELATIVE_PATH, "Pringo3");
		}
		else values.put(MediaStore.Images.Media.DATA, m_TmpFilePath);
		
		m_TmpFileUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		// parseId takes the number at the end of the URI, for example .../images/media/123 gives
		// 123.
		m_TmpFileID = ContentUris.parseId(m_TmpFileUri);
		
		LOG.i("OpenCamera m_TmpFilePath", m_TmpFilePath);
		LOG.i("OpenCamera m_TmpFileUri", "-> uri=" + m_TmpFileUri);
		
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, m_TmpFileUri);
	    startActivityForResult(cameraIntent, 11);
	}
	
	/**
	 * A null path means the capture state was lost, so the row is dropped. Otherwise BitmapMonitor
	 * checks the picture's ratio; a good photo switches to Snap mode, updates its row, triggers a
	 * media scan, and then takes the next step chosen by mWifiFlag.
	 */
	private void GetCameraPhoto()
	{
		LOG.i(TAG, "GetCameraPhoto " + m_TmpFilePath);
		LOG.i(TAG, "GetCameraPhoto mNFCInfo:" + (mNFCInfo != null ? "exist":"null"));
		
		if(m_TmpFilePath == null)
		{
			DeleteTmpFile();
			return;
		}
		else if(BitmapMonitor.IsLegalRatio(this, Uri.parse("file://" + m_TmpFilePath)).GetResult() == BitmapMonitorResult.SUCCESS)
		{
			if(mNFCInfo != null)mNFCInfo.mPrintMode = PrintMode.Snap;
			
			// Stamp the camera picture with the current time and its real size
			ContentValues values=new ContentValues();
		
			File f = new File(m_TmpFilePath);
				
			long time = System.currentTimeMillis();
			
			values.put(MediaStore.Images.Media.DATE_TAKEN, time);
			values.put(MediaStore.Images.Media.SIZE, f.length());

			getContentResolver().update(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values, MediaStore.Images.Media._ID + "=?", new String[]{String.valueOf(m_TmpFileID)});

			// Scans the external storage root; the completion callback does nothing.
			MediaScannerConnection.scanFile(this,new String[] { Environment.getExternalStorageDirectory().toString() }, null, new MediaScannerConnection.OnScanCompletedListener() 
			{
				@Override
				public void onScanCompleted(String path, Uri uri) 
				{
					
				}
			});
			
			if(mNFCInfo != null)
			{
				if(mWifiFlag == SnapWifi.WifiConnected)
				{
					if(mNFCInfo.mSSID != null)
					{
						// WifiInfo.getSSID wraps a UTF-8 name in quotes, so the check is
						// containment: a current SSID of "AB" in quotes contains AB. With a
						// different network, or when the state is AfterCamera, nothing starts
						// here.
						if(GetSSID().contains(mNFCInfo.mSSID))
						{
							StartSnapPrint();
						}
					}
				}
				else if(mWifiFlag == SnapWifi.Normal)
				{
					// No WiFi connect is pending, so printing starts at once.
					StartSnapPrint();
				}
				else if(mWifiFlag == SnapWifi.WifiSearching)
				{
					// The photo now waits for the connection. This only builds the dialog;
					// onResume shows it when the camera returns, and AfterWifiConnect starts
					// printing.
					mWifiFlag = SnapWifi.AfterCamera;
					ShowSnapWifiWaitingHintDialog();
				}
			}
		}
		else
		{
			// The picture failed the ratio check, so the user is told to use another camera app
			// and the row is removed.
			ShowAlertDialog(getString(R.string.PLEASE_SELECT_OTHER_CAMERA_APP), getString(R.string.WARNNING), android.R.drawable.ic_menu_info_details);

			DeleteTmpFile();
		}
	}
	
	/**
	 * Deletes the MediaStore row by id and resets the trio only when a URI is held. Print mode,
	 * WiFi state and the wait dialog are reset in every case.
	 */
	private void DeleteTmpFile()
	{
		LOG.i("DeleteTmpFile", "" + m_TmpFileUri);
		
		if(m_TmpFileUri != null)
 		{
			getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media._ID + "=?", new String[]{String.valueOf(m_TmpFileID)});
			
			m_TmpFileUri = null;
			m_TmpFileID = -1;
			m_TmpFilePath = null;
		}
		
		if(mNFCInfo != null)mNFCInfo.mPrintMode = PrintMode.NormalMain;
		mWifiFlag = SnapWifi.Normal;
		
		if(m_WaitingHintDialog != null)m_WaitingHintDialog.dismiss();
	}
	
	/**
	 * Hands the path and id to the editor, then clears them so onSaveInstanceState stops saving
	 * them; m_TmpFileUri is left set.
	 */
	private void StartPictureEdit()
	{
		try
		{
			Intent intent = new Intent(getApplicationContext(), PictureEditActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("BUNDLE_MSG_SELECT_PHOTO_PATH", m_TmpFilePath);
			bundle.putLong("BUNDLE_MSG_SELECT_PHOTO_ID", m_TmpFileID);
			intent.putExtras(bundle);
			
			startActivityForResult(intent, 17);
			
			m_TmpFilePath = null;
			m_TmpFileID = -1;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Resets WiFi state first, so the listener's SetStop reports a stop. It packs the NFC data
	 * plus mode, path and id, then clears path and id after starting the printer page. The upload
	 * service stays stopped until onActivityResult restarts it.
	 */
	private void StartSnapPrint()
	{
		LOG.i(TAG, "StartSnapPrint");
		
		mWifiFlag = SnapWifi.Normal;
		
		try
		{
			Intent intent = new Intent(getApplicationContext(), PrinterActivity.class);
			
			Bundle bundle = NFCInfo.PackNFCData(mNFCInfo);
			if(bundle != null)
			{
				if(mNFCInfo != null)bundle.putString("BUNDLE_MSG_PRINT_PICTURE_MODE", mNFCInfo.mPrintMode.toString());
				bundle.putString("BUNDLE_MSG_SNAP_PRINT_PICTURE_PATH", m_TmpFilePath);
				bundle.putLong("BUNDLE_MSG_SELECT_PHOTO_ID", m_TmpFileID);
			}
			
			intent.putExtras(bundle);
			startActivityForResult(intent, 45);
			
			m_TmpFilePath = null;
			m_TmpFileID = -1;
			
			FlurryUtility.logEvent("UI_PAGE_main_TARGET_go_to_snapprint");
			
			UploadUtility.stopUploadService(this);
		}
		catch(Exception e) 
		{
			e.printStackTrace();
			mNFCInfo.mPrintMode = PrintMode.NormalMain;
		}
	}
	
	/**
	 * Any failure to start a viewer, such as no app handling the URL, is only printed.
	 */
	private void BrowserInternet(String strURL)
    {
		try
		{
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			//設定此intent所要前往的位址
			intent.setData(Uri.parse(strURL));
			//激活瀏覽器
			startActivity(intent);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
    }
	
	/**
	 * True when the default language contains "zh": for example "zh" gives true and "en" gives
	 * false.
	 */
	private boolean ShowLikoda()
	{
		return (Locale.getDefault().getLanguage().contains("zh"));
	}
	
	/**
	 * Shows the badge when the stored notification type is 1 or the launch came from a
	 * notification; the notification flag is used up here.
	 */
	private void ShowNewDownload()
	{
		m_NewDownloadImageView.setVisibility(View.GONE);
		
		m_GVOtherSetting.RestoreGlobalVariable();
		LOG.i(TAG, "ShowNewDownload GetGCMType:" + m_GVOtherSetting.GetGCMType());
		
		if(m_GVOtherSetting.GetGCMType() == 1 || 
				m_bGCMClicked)
		{
			m_NewDownloadImageView.setVisibility(View.VISIBLE);
		}
		
		m_bGCMClicked = false;
	}

	/**
	 * Final startup step: it updates the login hint, unlocks the buttons, and logs the stay time
	 * keyed by the logged-in user or else the public user's first value. It then starts the
	 * country-code lookup, whose callback continues with GCM, uploads and permissions.
	 */
	void FlurryRecord()
	{
		LOG.i(TAG, "FlurryRecord");
		
		CheckLoginAnimation();
		
		m_boProtected = false;
		String strUser = UserInfo.GetUser(this);
		FlurryUtility.logEvent("UI_PAGE_main_TARGET_stay_time", "User", 
				String.valueOf(strUser != null ? strUser : UserInfo.GetPublicUP(this).first));
	
		LOG.i(TAG, "m_GetCountryCode");
        m_GetCountryCode.Start(null);
	}
		
    /**
     * Hides the menu and title while the animation plays. Type 0 loads an HTML animation into a
     * transparent web view with JavaScript on; other types show the photo layout. Either task
     * restores the menu after its wait and calls FlurryRecord.
     */
    @SuppressLint("SetJavaScriptEnabled")
	void PrepareAnimation()
    {
		m_MainTitleFrameLayout.setVisibility(View.GONE);
		m_MenuLinearLayout.setVisibility(View.GONE);
		
		if(m_iAnimateType == 0)
		{
			m_AnimateRelativeLayout.setVisibility(View.VISIBLE);
			m_AnimateRelativeLayout.getLayoutParams().height = m_iScreenHeight;
			m_AnimateRelativeLayout.getLayoutParams().width = m_iScreenWidth;

			m_AnimationWebView = (GifWebView) findViewById(R.id.m_AnimationWebView);
			m_AnimationWebView.getLayoutParams().height = m_iScreenHeight;
			m_AnimationWebView.getLayoutParams().width = m_iScreenWidth;
			WebSettings settings = m_AnimationWebView.getSettings();
			settings.setSupportZoom(false);
			settings.setBuiltInZoomControls(false);
			settings.setJavaScriptEnabled(true); 
			m_AnimationWebView.setBackgroundColor(0x00000000);
			m_AnimationWebView.getBackground().setAlpha(0);
			m_AnimationWebView.loadUrl("file:///android_asset/ANIM_PRINGO/main_animation.html");  
			
			m_ShowBeginningOfAnimation = new BeginningOfAnimation();
		}
		else
		{
			m_AnimatePhotoRelativeLayout.setVisibility(View.VISIBLE);
			m_AnimatePhotoRelativeLayout.getLayoutParams().height = m_iScreenHeight;
			m_AnimatePhotoRelativeLayout.getLayoutParams().width = m_iScreenWidth;
			
			m_ShowBeginningOfAnimation = new BeginningOfAnimationPhoto();
		}
		
		if(m_ShowBeginningOfAnimation != null)m_ShowBeginningOfAnimation.execute(new String[] {""});
    }
    
    /**
     * Jump info 34 opens the download center once; a true return stops onCheckNFC's flow before
     * CheckNFC and normalFlow.
     */
    private boolean JumpOtherActivity()
    {
    	if(m_iJumpInfo == 34)
    	{
    		m_iJumpInfo = -1;
    		
    		Intent intent = new Intent(getApplicationContext(), DownloadCenterActivity.class);
    	    startActivityForResult(intent, 34);
    	    LOG.e("JumpOtherActivity", "JUMP REQUEST_DOWNLOAD_CENTER_ACTIVITY");
    	    return true;
    	}
    	
    	return false;
    }
    
    /**
     * m_boProtected is cleared first because onPhotoImageButtonClicked returns at once while it is
     * set; the animation is turned off so later resumes do not replay it.
     */
    private boolean JumpBLEActivity()
    {
    	if(m_bBLEClicked)
    	{
    		m_boProtected = false;
    		
    		m_boShowBeginningOfAnimation = false;
    		onPhotoImageButtonClicked();
    		
    		return true;
    	}
    	
    	return false;
    }
    
    /**
     * Reloads the stored user info before the verify test; a true return tells the caller the
     * dialog is up and to skip its own action.
     */
    private boolean ShowVerifyLoginAlertDialog(VerifyToWhere Where)
	{
    	m_GVUserInfo.RestoreGlobalVariable();
    	if(!UploadUtility.HaveVerify(m_GVUserInfo))
    	{
    		CreateVerifyLoginAlertDialog(Where);
    		m_VerifyLoginAlertDialog.show();
    		
    		return true;
    	}
    	
    	return false;
	}
    
    /**
     * Shows the dialog whenever the stored verify value is not 1, with no target page.
     */
    private void ShowVerifyLoginAlertDialog()
	{
    	m_GVUserInfo.RestoreGlobalVariable();
    	if(m_GVUserInfo.GetVerify() != 1)
    	{
    		CreateVerifyLoginAlertDialog(null);
    		m_VerifyLoginAlertDialog.show();
    	}
	}
    
    /**
     * The dialog, its views and the No button are built once. The OK and Register listeners are
     * replaced on every call so they use the latest Where.
     */
    private void CreateVerifyLoginAlertDialog(VerifyToWhere Where)
    {
    	if(m_VerifyLoginAlertDialog == null)
	    {
    		m_VerifyLoginAlertDialog = new Dialog(this);
    		m_VerifyLoginAlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    		
	    	LayoutInflater layoutFactory = LayoutInflater.from(this);
	    	m_VerifyLoginDialogView = layoutFactory.inflate(R.layout.dialog_verify_login, null);
	  
	    	m_VerifyLoginOKButton = (Button) m_VerifyLoginDialogView.findViewById(R.id.m_VerifyLoginOKButton);
	    	m_VerifyLoginRegisterButton = (Button) m_VerifyLoginDialogView.findViewById(R.id.m_VerifyLoginRegisterButton);
	    	m_VerifyLoginNoButton = (Button) m_VerifyLoginDialogView.findViewById(R.id.m_VerifyLoginNoButton);
	        
	        m_VerifyLoginAlertDialog.setContentView(m_VerifyLoginDialogView);
	        
	        m_VerifyLoginNoButton.setOnClickListener(new View.OnClickListener() 
	    	{				
	    		@Override
	    		public void onClick(View arg0) 
	    		{
	    			m_VerifyLoginAlertDialog.dismiss();
	    		}
	    	});
	    }
    	
    	m_VerifyLoginOKButton.setOnClickListener(new View.OnClickListener() 
    	{				
    		@Override
    		public void onClick(View arg0) 
    		{
    			VerifyProcess(false, Where);
    			m_VerifyLoginAlertDialog.dismiss();
    		}
    	});
	    	
    	m_VerifyLoginRegisterButton.setOnClickListener(new View.OnClickListener() 
    	{				
    		@Override
    		public void onClick(View arg0) 
    		{
    			VerifyProcess(true, Where);
    			m_VerifyLoginAlertDialog.dismiss();
    		}
    	});
    	
    	m_GVUserInfo.RestoreGlobalVariable();
    }

    /**
     * Login or register is chosen by boRegister; the trigger button's name travels with the
     * request and comes back in the data that case 12 of onActivityResult reads.
     */
    private void VerifyProcess(boolean boRegister, VerifyToWhere Where)
	{			
		Bundle NewBundle =  new Bundle();

		if(boRegister)
		{
			NewBundle.putString("BUNDLE_MSG_VERIFY_PROCESS", VerifySnap.VERIFY_PROCESS.REGISTER.toString());
		}
		else
		{
			NewBundle.putString("BUNDLE_MSG_VERIFY_PROCESS", VerifySnap.VERIFY_PROCESS.LOGIN.toString());
		}
		
		NewBundle.putString("BUNDLE_MSG_VERIFY_TRIGGER_BUTTON", Where.toString());
		
		Intent NewIntent = new Intent(getApplicationContext(), ForceVerifyActivity.class);
		NewIntent.putExtras(NewBundle);
		startActivityForResult(NewIntent, 12);
	}
    
    /**
     * Creates the Pringo3 folder when needed and skips the work when Default.jpg already exists;
     * the image is written on a separate thread.
     */
    public void CreateHitiDefaultPhoto()
	{
		if(!FileUtility.SDCardState())
		{
			return;
		}

		String sdPath = FileUtility.GetSDRootPath() + File.separator + "Pringo3";
		if(!FileUtility.FileExist(sdPath))
		{
			FileUtility.CreateFolder(sdPath);
		}
		
		String sdFullFileName = sdPath + File.separator + "Default.jpg";
		
		if(FileUtility.FileExist(sdFullFileName))
		{
			return;
		}

		Thread thread = new CreateDefaultPringoPhoto(this, sdFullFileName);
		thread.start();
	}
    
	/**
	 * Builds a bitmap whose short and long sides come from string resources parsed as integers,
	 * fills it white and saves it as JPEG. A failed bitmap creation returns without saving.
	 */
	class CreateDefaultPringoPhoto extends Thread
	{
		Context			m_Context = null;
		String			m_strSavePath = null;
		
		public CreateDefaultPringoPhoto(Context Context, String strSavePath)
		{
			m_Context =  Context;
			m_strSavePath = strSavePath;
		}
		
		@Override
		public void run()
		{
			BitmapMonitorResult result = BitmapMonitor.CreateBitmap(Integer.parseInt(getString(R.string.SHORT_SIDE_LIMIT)), 
					Integer.parseInt(getString(R.string.LONG_SIDE_LIMIT)), Bitmap.Config.ARGB_8888);
			
			if(!result.IsSuccess())
			{
				return;
			}
			
			Bitmap newMap = result.GetBitmap();
		    
		    Canvas canvas = new Canvas(newMap);
		    canvas.drawColor(getResources().getColor(R.color.WHITE)); 
		    
		    FileUtility.SavePhoto(MainActivity.this, m_strSavePath, newMap, Bitmap.CompressFormat.JPEG);
		}
	}
    
    
	/**
	 * Writes diagnostics to the log: the uploader, the intent's "GOTO" extra, the contents of
	 * three tables, and a series of Hello results.
	 */
	void Test()
    {
    	String strUploader = UserInfo.GetUploader(this);
    	LOG.e("UserInfo.GetUploader(context)", strUploader);
    	
    	Bundle bundle = getIntent().getExtras();
    	if(bundle != null)
    	{
    		LOG.e("GET GET GET", String.valueOf(bundle.getInt("GOTO")));
    	}
    	
    	PrintingInfoUtility PITblUtility = new PrintingInfoUtility(getBaseContext());
		
		PITblUtility.PrintPrintingInfo();
		PITblUtility.Close();
		
		OfflineADDownloadItemUtility OADDownloadItemUtility = new OfflineADDownloadItemUtility(getBaseContext());
		
		OADDownloadItemUtility.PrintOADDI("_AD_SHOW_COUNT");
		OADDownloadItemUtility.Close();
		
		OADCItemUtility OADCUtility = new OADCItemUtility(getBaseContext());
		
		OADCUtility.PrintOADC();
		OADCUtility.Close();
		
		String strLogTest = "";
		
		PackageInfo t = null;
		String appName = t.signatures[0].hashCode() + "\n";
		
		strLogTest += appName;
		strLogTest += Hello.SayHello(this, 314);
		strLogTest += "\n";
		strLogTest += Hello.SayHello(this, 1013);
		strLogTest += "\n";
		strLogTest += Hello.SayHello(this, 1221);
		strLogTest += "\n";
		strLogTest += Hello.SayHello(this, 604);
		strLogTest += "\n";
		strLogTest += Hello.SayHello(this, 921);
		strLogTest += "\n";
		strLogTest += Hello.SayHello(this, 831);
		strLogTest += "\n";
		strLogTest += Hello.SayGoodBye(this, 314);
		strLogTest += "\n";
		strLogTest += Hello.SayGoodBye(this, 1013);
		strLogTest += "\n";
		strLogTest += Hello.SayGoodBye(this, 1221);
		strLogTest += "\n";
		strLogTest += Hello.SayGoodBye(this, 604);
		strLogTest += "\n";
		strLogTest += Hello.SayGoodBye(this, 921);
		strLogTest += "\n";
		
		LOG.e("Hello", strLogTest);
 	}

	/**
	 * Closes the resume gate first. A non-normal mode enables NDEF exchange, skips the animation
	 * and runs NfcCheck directly. Normal mode asks NFCInfo.CheckNFC with a new listener, whose
	 * result replaces mNFCInfo and runs NfcCheck, then clears the intent so the same tag is not
	 * read again.
	 */
	void CheckNFC()
	{
		LOG.i(TAG, "CheckNFC " + mNFCInfo.mPrintMode.name());
		
		locationChecked = false;
		
		if(mNFCInfo != null)
		{
			if(mNFCInfo.mPrintMode != PrintMode.NormalMain)
			{
				mNFCInfo = NFCInfo.NfcEnableNdefExchangeMode(mNFCInfo, this);
				
				m_boShowBeginningOfAnimation = false;
				NfcCheck();
			}
			else
			{
				NFCInfo.CheckNFC(new NfcListener(), this, new NFCInfo.INfcPreview() {

					@Override
					public void GetNfcData(NFCInfo Info) {
						mNFCInfo = Info;
						
						NfcCheck();
						
						setIntent(null);
					}

					@Override
					public boolean IsStop() {
						return m_NfcCheckStop;
					}
				});
			}
		}
	}
	
	/**
	 * NFC mode switches back to normal, unlocks the buttons and goes toward the camera, first
	 * through the permission list if a request is needed. Init mode only skips the animation.
	 */
	void NfcCheck()
	{
		LOG.i(TAG, "NfcCheck");
		
		if(mNFCInfo.mPrintMode == PrintMode.NFC)
		{
			if(mNFCInfo != null)mNFCInfo.mPrintMode = PrintMode.NormalMain;
			m_boProtected = false;
			m_boShowBeginningOfAnimation = false;
			
			if(mPermissionAsk.RequestList(MainActivity.this, 6, getString(R.string.permission_phone_state), 3, 1))return;
			
			onCameraVerify();
		}
		else if(mNFCInfo.mPrintMode == PrintMode.Init)
		{
			m_boShowBeginningOfAnimation = false;
		}
	}
	
	/**
	 * Called on success, failure and stop. A waiting photo is printed in Snap mode on success or
	 * failure; onConnectStop sets Normal first, so a stop only resets the state and hides the
	 * dialog.
	 */
	private void AfterWifiConnect()
	{
		LOG.i(TAG, "AfterWifiConnect: " + mWifiFlag);
        
		if(mWifiFlag == SnapWifi.AfterCamera)
		{
			mNFCInfo.mPrintMode = PrintMode.Snap;
        	StartSnapPrint();
		}
		else
		{
			mWifiFlag = SnapWifi.Normal;
			if(m_WaitingHintDialog != null)m_WaitingHintDialog.dismiss();
		}
	}
	
	/**
	 * Only builds the dialog. Cancelling it sets Normal, so later connect callbacks return at once
	 * and a waiting photo is not printed.
	 */
	private void ShowSnapWifiWaitingHintDialog()
	{
		if(m_WaitingHintDialog == null)
		{
			m_WaitingHintDialog = new AlertDialog.Builder(this).create();
			m_WaitingHintDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			m_WaitingHintDialog.setCanceledOnTouchOutside(true);
			m_WaitingHintDialog.setCancelable(true);

			m_WaitingDialogView = getLayoutInflater().inflate(R.layout.dialog_waiting , null);
			m_WaitingProgressBar = (ProgressBar) m_WaitingDialogView.findViewById(R.id.m_WaitingProgressBar);
			m_WaitingProgressBar.setVisibility(View.VISIBLE);
			m_WaitingProgressBar.setIndeterminate(true);
			
			m_WaitingMSGTextView = (TextView) m_WaitingDialogView.findViewById(R.id.m_WaitingMSGTextView);
			m_WaitingMSGTextView.setText("\n" + getString(R.string.PLEASE_WAIT) + "\n");
			m_WaitingHintDialog.setView(m_WaitingDialogView);
			
			m_WaitingHintDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.cancel();
					mWifiFlag = SnapWifi.Normal;
				}
				
			});
		}
	}
	
	/**
	 * IsRunning(true) moves to WifiSearching, success to WifiConnected unless the state is
	 * AfterCamera, and a camera photo during the search to AfterCamera. StartSnapPrint, stop,
	 * cancel and DeleteTmpFile return it to Normal.
	 */
	enum SnapWifi
	{
		Normal,
		WifiSearching,
		WifiConnected,
		AfterCamera,
	}
	
	/**
	 * Never returns null: a null SSID becomes an empty string, so contains tests on it are safe to
	 * call.
	 */
	private String GetSSID()
	{
		WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		
		String strSSID = null;
		if(wifiInfo.getSSID() == null)strSSID = "";
		else strSSID = wifiInfo.getSSID();
		
		LOG.i("GetSSID", "mSSID=" + strSSID);
		
		return strSSID;
	}
	
	/**
	 * Builds a new GCMUtility each time; onStop and onDestroy stop the latest one.
	 */
	void GCMRegister()
	{
		LOG.d(TAG, "GCM register");
		
		m_GCMUtility = new GCMUtility(this, APP_MODE.PRINGO);
	    m_GCMUtility.StartGCM();
	}
	
	/**
	 * When a photo-detect path is pending, it clears the path and does nothing this time, as
	 * onCreate already started that flow. Otherwise the NFC preview runs. Data not meant for this
	 * app finishes the activity; other data updates the badge, may jump to the download center,
	 * runs CheckNFC only while the process is in the foreground, and then continues with
	 * normalFlow.
	 */
	void onCheckNFC()
	{
		LOG.i(TAG, "onCheckNFC " + (mNFCInfo == null ? "nfc info null" : mNFCInfo.mPrintMode.name()));
		
		if(m_strNewPhotoPath != null)
		{
			m_strNewPhotoPath = null;
			
			return;
		}
		
		NFCInfo.PreviewNFCData(this, new NFCInfo.INfcPreview() {
			@Override
			public void GetNfcData(NFCInfo nfcInfo) 
			{
				mNFCInfo = nfcInfo;
				
				LOG.i(TAG, "onResume GetNfcData:" + mNFCInfo.mPrintMode);
				
				if(!NFCInfo.IsNFCForHitiApp(mNFCInfo))
				{
					finish();
				}
				else
				{
					ShowNewDownload();
					
					if(JumpOtherActivity())
					{
						return;
					}
					
					if(Utils.isAppProcessForeground(MainActivity.this))
					{
						CheckNFC();
					}
						
					normalFlow();
				}
			}

			@Override
			public boolean IsStop() {
				return m_NfcCheckStop;
			}
		},
		mNfcListener);
	}
	
	/**
	 * The animation runs only once; every later pass goes straight to FlurryRecord.
	 */
	void normalFlow()
	{
		if(m_boShowBeginningOfAnimation)
		{
			PrepareAnimation();
		}
		else
		{
			FlurryRecord();
		}
	}
	
	/**
	 * IsStop keeps Set and Remove from being applied twice to the hint image.
	 */
	void CheckLoginAnimation()
	{
		LOG.i(TAG, "CheckLoginAnimation " + UserInfo.HaveLogin(this));
		
		if(!UserInfo.HaveLogin(this))
		{
			if(mAnimation.IsStop())mAnimation.Set(m_LoginHintImageView, R.anim.shine);				
		}
		else
		{
			if(!mAnimation.IsStop())mAnimation.Remove(m_LoginHintImageView, R.anim.shine);	
		}
	}
	
	/**
	 * In Normal state no photo or print is waiting, so success and failure are ignored, and
	 * SetStop returns true to report a stop. Example: IsRunning(true) sets WifiSearching, a
	 * success moves it to WifiConnected, and AfterWifiConnect then resets to Normal because no
	 * photo is waiting.
	 */
	void InitNFCListener()
	{
		mNfcListener.SetNfcListener(new ConnectPrinter.WiFiListener() {

			@Override
			public void onConnectSuccess() {
				
				LOG.i(TAG, "mNfcListener onConnectSuccess : " + mWifiFlag);
				
				if(mWifiFlag == SnapWifi.Normal)return;
				
				if(mWifiFlag != SnapWifi.AfterCamera)
				{
					mWifiFlag = SnapWifi.WifiConnected;
				}
				
				AfterWifiConnect();
			}

			@Override
			public void onConnectFail() {
				
				LOG.i(TAG, "mNfcListener onConnectFail : " + mWifiFlag);
				
				if(mWifiFlag == SnapWifi.Normal)return;
				
				AfterWifiConnect();
			}

			@Override
			public void onConnectStop() {
				
				LOG.i(TAG, "mNfcListener onConnectStop : " + mWifiFlag);
				
				mWifiFlag = SnapWifi.Normal;
				
				AfterWifiConnect();
			}

			@Override
			public boolean SetStop() {
				return (mWifiFlag == SnapWifi.Normal);
			}

			@Override
			public void IsRunning(boolean IsRunning) {
				if(IsRunning)mWifiFlag = SnapWifi.WifiSearching;
				
				LOG.i(TAG, "mNfcListener IsRunning : " + mWifiFlag);
			}
			
		});
	}
	
	/**
	 * Returns at once after TrulyCloseApp. On Android 6 and later, when RequestList opens a
	 * dialog, the upload service starts from case 5 of onRequestPermissionsResult instead of here.
	 */
	void PermissionAsk()
	{
		if(mLeave)return;
		
		AfterPermissionChecked = true;
		LOG.e(TAG, "PermissionAsk");
		
		if(Build.VERSION.SDK_INT >= 23)
		{
			if(mPermissionAsk.RequestList(MainActivity.this, 5, getString(R.string.permission_phone_state), 4))
			{
				return;
			}
			else
			{
				startUploadService();
			}
		}
		else
		{
			startUploadService();
		}
	}

	/**
	 * Shows the snap-print hint; continuing from it opens the camera through
	 * onCameraImageButtonClicked.
	 */
	void onCameraVerify()
	{
		LOG.i(TAG, "onCameraVerify");

		m_VerifyDialog.ShowVerifyHintDialog(Verify.HintType.SnapPrint, new VerifySnap.VerifyHintListener() {
			
			@Override
			public void ContinueProcess() {
				onCameraImageButtonClicked(null);
			}
		});
	}

	/**
	 * Records which request finished so the next onResume's PermissionStateCheck acts on it; cases
	 * 1, 3 and 6 also reopen the resume gate.
	 */
	@Override
	public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) 
	{
		LOG.i(TAG, "onRequestPermissionsResult: " + requestCode);
		
		mPermissionAsk.SetRequestState(false);
		mPermissionAsk.SetNowRequestCheck(requestCode);
		
		switch(requestCode)
		{
			case 1:
				
				locationChecked = true;
				
				// An empty grantResults, as with a cancelled request, counts as denied.
				boolean Allow = (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
				
				mPermissionAsk.SetAskState(requestCode, Allow ? PermissionAsk.ASK_STATE_GRANTED : PermissionAsk.ASK_STATE_DENIED);
				if(Allow)
				{
					CreateHitiDefaultPhoto();
				}

				break;
			case 3:
				{
					locationChecked = true;
					
					Allow = (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
					mPermissionAsk.SetAskState(requestCode, Allow ? PermissionAsk.ASK_STATE_GRANTED : PermissionAsk.ASK_STATE_DENIED);
				}
				
				break;
			case 5:
				
				startUploadService();
				
				break;
			
			case 6:
				
				locationChecked = true;
				
				for(String str : permissions)
				{
					LOG.d(TAG, "permission: " + str);
				}
				
				for(int grant : grantResults)
				{
					LOG.d(TAG, "grant: " + grant);
				}
				
				// permissions and grantResults share indexes, so index walks both together.
				// Example: [permission 3, permission 1] with [GRANTED, DENIED] marks 3 granted and
				// 1 denied.
				int index = 0;
				for(String str : permissions)
				{
					if(str.equals(PermissionAsk.GetPermission(3)))
					{
						mPermissionAsk.SetAskState(3, (grantResults[index] == PackageManager.PERMISSION_GRANTED) ? PermissionAsk.ASK_STATE_GRANTED : PermissionAsk.ASK_STATE_DENIED);
					}
					
					if(str.equals(PermissionAsk.GetPermission(1)))
					{
						mPermissionAsk.SetAskState(1, (grantResults[index] == PackageManager.PERMISSION_GRANTED) ? PermissionAsk.ASK_STATE_GRANTED : PermissionAsk.ASK_STATE_DENIED);
					}
					
					index++;
				}
				
				break;
				
			// A denied location permission sets the LocationPermissionDenied mode; a grant returns
			// to normal mode.
			case LocationSetting.REQUEST_LOCATION_PERMISSION:
				
				if(mNFCInfo != null)mNFCInfo.mPrintMode = (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) ? PrintMode.NormalMain : PrintMode.LocationPermissionDenied;
				
				if(mNFCInfo != null)LOG.i(TAG, "mNFCInfo: printMode: " + mNFCInfo.mPrintMode.name());
				
				break;
			// On a grant, settingCheck answers through onLocationSettingOpen; on a denial, the
			// gate opens here and the animation is skipped.
			case LocationSetting.REQUEST_CHECK_SETTINGS:
				
				if((grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED))
				{
					LocationSetting.settingCheck(this, this);
				}
				else
				{
					locationChecked = true;
		        	m_boShowBeginningOfAnimation = false;
				}
				
				break;
		}
	}
	
	/**
	 * Reads the stored request code and resets it to 0, so each result is handled once; a true
	 * return from CheckAskedState makes onResume skip the NFC check.
	 */
	boolean PermissionStateCheck()
	{
		LOG.d(TAG, "PermissionStateCheck");
		
		if(Build.VERSION.SDK_INT >= 23)
		{
			int nowRequestCodde = mPermissionAsk.GetNowRequestCheck();
			mPermissionAsk.SetNowRequestCheck(0);
			
			return mPermissionAsk.CheckAskedState(nowRequestCodde, new AskSataCallback());
		}
		
		return false;
	}
	
	/**
	 * Each outcome marks the permission consumed so it is not acted on again. A grant resumes the
	 * action that asked: 6 or 3 goes to the camera hint, and 1 goes to the album.
	 */
	class AskSataCallback implements PermissionAsk.IState
	{
		@Override
		public void AskStateGrant(int iPermission) {
			
			LOG.d(TAG, "AskStateGrant: " + iPermission);
			
			mPermissionAsk.SetAskState(iPermission, PermissionAsk.ASK_STATE_CONSUMED);
			
			if(iPermission == 6)
			{
				onCameraVerify();
			}
			else if(iPermission == 1)
			{
				onPhotoImageButtonClicked();
			}
			else if(iPermission == 3)
			{
				onCameraVerify();
			}
		}

		@Override
		public void AskStateDenied(int iPermission) {
			
			LOG.d(TAG, "AskStateDenied: " + iPermission);
			
			mPermissionAsk.SetAskState(iPermission, PermissionAsk.ASK_STATE_CONSUMED);
		}
	}
	
	/**
	 * Text that LocationSetting shows when asking the user to turn location on.
	 */
	@Override
	public String getExplainMessage() 
	{
		return getString(R.string.NFC_LOCATION_SETTING_OPEN_HINT);
	}
	
	/**
	 * Runs the NFC check itself, because the onResume that waited for this answer has already
	 * passed. A closed setting only adds a warning toast; the check still runs.
	 */
	@Override
	public void onLocationSettingOpen(boolean boOpen) 
	{
		locationChecked = true;
		m_NfcCheckStop = false; // the answer comes after onResume, which returned before clearing it
		
		LOG.i(TAG, "onLocationSettingOpen " + boOpen);
		if(!boOpen)
        {
        	// Show Message if user cancels to set Location setting
        	Toast.makeText(this, "we cannot switch wifi due to the location setting close.", Toast.LENGTH_SHORT).show();
        }
        
        onCheckNFC();
	}
	
    /**
     * Keeps the opening animation on screen for a while, then shows the main menu.
     */
    class BeginningOfAnimation extends AsyncTask<String, Integer, Object> 
    {
    	/**
    	 * Set by Stop and checked in onPostExecute, so a stopped task leaves the views alone.
    	 */
    	protected boolean m_boStop = false;
    	
    	public void Stop()
    	{
    		m_boStop = true;
    	}

		/**
		 * Waits 4000 ms off the main thread; an interruption only ends the wait early.
		 */
		@Override
		protected Object doInBackground(String... params) 
		{
			try 
			{
				Thread.sleep(4000);
			} 
			catch (InterruptedException e) 
			{
				e.printStackTrace();
			}
			
			return null;
		}
		
		/**
		 * Runs on the main thread. Clearing the flag makes later resumes skip the animation, and
		 * the menu and title come back before FlurryRecord continues the startup.
		 */
		@Override
		protected void onPostExecute(final Object result) 
		{
			if(m_boStop)return;
			
			m_boShowBeginningOfAnimation = false;
			
			m_MenuLinearLayout.setVisibility(View.VISIBLE);
			m_MainTitleFrameLayout.setVisibility(View.VISIBLE);
			
			// For a language without "zh", the m_LikodaImageButton is hidden and the
			// m_TranLikodaImageButton is shown; the country-code result started in FlurryRecord
			// can show the former again.
			if(!ShowLikoda())
			{
				m_LikodaImageButton.setVisibility(View.GONE);
				
				m_TranLikodaImageButton.setVisibility(View.VISIBLE);
			}
			
			m_AnimateRelativeLayout.setVisibility(View.GONE);
			
			if(m_AnimationWebView != null)m_AnimationWebView.stopLoading(); 
			
			FlurryRecord();
		}
    }
    
    /**
     * Photo variant: it waits 3000 ms with SystemClock.sleep, which does not stop on interrupt,
     * and ignores progress updates.
     */
    class BeginningOfAnimationPhoto extends BeginningOfAnimation
    {
		@Override
		protected Object doInBackground(String... params) 
		{
			SystemClock.sleep(3000);
			return null;
		}

		@Override
		public void onProgressUpdate(Integer... progress)
		{
			
		}
		
		@Override
		protected void onPostExecute(final Object result) 
		{
			if(m_boStop)return;
			
			m_boShowBeginningOfAnimation = false;
			
			m_MenuLinearLayout.setVisibility(View.VISIBLE);
			m_MainTitleFrameLayout.setVisibility(View.VISIBLE);
			
			if(!ShowLikoda())
			{
				m_LikodaImageButton.setVisibility(View.GONE);
				
				m_TranLikodaImageButton.setVisibility(View.VISIBLE);
			}
			
			// Attaches the animation_main animation to the photo layout as the layout is hidden.
			m_AnimatePhotoRelativeLayout.setAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.animation_main));
			m_AnimatePhotoRelativeLayout.setVisibility(View.GONE);
			
			FlurryRecord();
		}
    }
}
