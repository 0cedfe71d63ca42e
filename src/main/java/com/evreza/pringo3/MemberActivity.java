/*
 * Hosts a member area shown in a HitiWebView, with tab buttons above it and an in-app billing
 * panel that can replace it. onCreate reads the BUNDLE_MSG_TO_WHERE extra into m_ToWhere, wires
 * the buttons and calls SetupWebView. SetupWebView either opens an album view directly, or gets
 * the last known location, resolves a country code and lets MemberTabChoose pick the first tab.
 * The inner OnHitiWebViewListener receives page, error and download events: it maps loaded URLs
 * back to a highlighted tab, drives the pull-to-refresh spinner as a loading indicator, and ends
 * the activity with a photo result after a download. m_iSelectTab, m_bIABTabCliked and
 * m_IabUtility are shared by the tab handlers, the listener and the lifecycle methods.
 */
package com.evreza.pringo3;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.evreza.Flurry.FlurryUtility;
import com.evreza.errorstring.HitiErrorString;
import com.evreza.location.ILocation;
import com.evreza.location.LocationSetting;
import com.evreza.multiupload.MultiUpload;
import com.evreza.nfc.utility.NFCInfo;
import com.evreza.nfc.utility.NfcListener;
import com.evreza.trace.GlobalVariable_OtherSetting;
import com.evreza.ui.hitiwebview.HitiWebView;
import com.evreza.ui.hitiwebview.HitiWebViewListener;
import com.evreza.utility.Install.ZIP_AND_COPY_INSTALLER_ERROR;
import com.evreza.utility.LogManager;
import com.evreza.utility.UserInfo;
import com.evreza.vending.util.IabUtility;
import com.evreza.web.download.WEB_DOWNLOAD_ERROR;
import com.evreza.webhiti.GetCountryCode;

public class MemberActivity extends Activity  {
	/**
	 * Starts as GO_TO_MEMBER and changes only when GetBundle finds the extra, so a launch without
	 * extras opens the member tabs.
	 */
	private MEMBER_ACTIVITY_LOAD_PATH m_ToWhere = MEMBER_ACTIVITY_LOAD_PATH.GO_TO_MEMBER;
	
	// UI
    private SwipeRefreshLayout m_SwipeRefreshLayout = null;
    private LinearLayout m_MemberButtonGrouplinearLayout = null;
    private Button m_PreferentialButton = null;
    private Button m_RewardPointsQureyButton = null;
    private Button m_EDMButton = null;
    private Button m_MemberInfoButton = null;
    private ImageView m_PreferentialImageView = null;
    private ImageView m_MemberInfoImageView = null;
    private ImageView m_RewardPointsQureyImageView = null;
    private ImageView m_IABImageView = null;
    private HitiWebView m_HitiWebView = null;
    /**
     * Shares m_OnHitiWebViewListener with m_HitiWebView, so page events from the info dialog also
     * move the spinner and the tab highlight.
     */
    private HitiWebView m_IabInfoWebView = null;
    private OnHitiWebViewListener m_OnHitiWebViewListener = null;
    private ImageView m_HitiWebViewLoadImageView = null;
    private TextView m_HitiWebViewLoadTextView = null;
    private TextView m_TitleTextView = null;
    private ImageButton m_BackButton = null;
    private ImageButton m_GoHomeButton = null;
    private AlertDialog m_EditPictureHintDialog = null;
    private View m_EditPictureDialogView = null;
    private ProgressBar m_EditPictureProgressBar = null;
    private TextView m_EditPictureMSGTextView = null;
    private AlertDialog m_DownloadPhotoHintDialog = null;
	private View m_DownloadPhotoDialogView = null;
	private Button m_CancelButton = null;
	private ProgressBar m_DownloadPhotoProgressBar = null;
	/**
	 * Hidden in onCreate and made visible only when MemberTabChoose is called with true.
	 */
	private FrameLayout m_PreferentialTab=null;
	
	private GetCountryCode m_GetCountryCode=null;
    
    
    //===========================
    String TAG = this.getClass().getSimpleName();
    /**
     * Created at the start of onCreate; every LOG call in this class comes after that point.
     */
    LogManager LOG = null;
    
    // IAB
    private ListView m_ProductListView = null;   
    /**
     * Built lazily on the first setWaitScreen call and reused afterwards.
     */
    private Dialog m_WaitingHintDialog = null;    
    private Dialog m_IabInfoDialog = null;    
    private TextView m_CouponSumTextView = null;
    private ImageButton m_IabQueryCouponImageButton = null;
    private ImageButton m_IABInfoImageButton = null;
    private RelativeLayout m_IABLayout = null;
    /**
     * Non-null only while the billing panel is in use: IABPurchaseProcess replaces it, and
     * SetIabLayoutState(false) and onDestroy close it.
     */
    private IabUtility m_IabUtility = null;
    
    // System Setting
    private boolean m_bIsIabLoginCheck = false;
    /**
     * True while the billing panel replaces the web view; most listener callbacks return early
     * when it is set, so page events cannot change the spinner or the tabs.
     */
    private boolean m_bIABTabCliked = false;
    /**
     * Set in onResume and cleared in onPause; billing alerts are shown only while it is true.
     */
    private boolean m_bForeground = false;
    private GlobalVariable_OtherSetting m_GVOtherInfo = null;  
    /**
     * Screen width in density-independent pixels, passed to LoadCloudAlbum. For example, 1440 px
     * at density 3.5 gives 411.43, truncated to 411.
     */
    private int m_iScreenWidthDp = 0;
    /**
     * View id of the last tab given to DecideEditButtonState, or 0 before any tab has been chosen;
     * RefreshTab and the back handler read it.
     */
    private int m_iSelectTab = 0;
    
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, which Android rejects
        // once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);                
        setContentView(R.layout.activity_member);
        
		LOG = new LogManager(0);
		
		// Flurry
	    FlurryUtility.init(this,"YOUR_FLURRY_API_KEY");
		FlurryUtility.setLogEnabled(true);
        
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The cast truncates toward zero, so 1080 px at density 3.0 gives exactly 360.
        m_iScreenWidthDp = (int)(dm.widthPixels  / dm.density);
        LOG.i("m_iScreenWidthDp", "" + m_iScreenWidthDp);
        
        m_TitleTextView = (TextView) findViewById(R.id.m_TitleTextView);     
        String Title = (String) getResources().getText(R.string.MemberActivity_m_TitleTextView);
        m_TitleTextView.setText(Title);
        
		m_GoHomeButton = (ImageButton) findViewById(R.id.m_GoHomeButton);
		m_GoHomeButton.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				Exit(Activity.RESULT_CANCELED, null);
			}});
		
		// Without web history support, the back button always exits (see onBackButtonClicked), so
		// the home button would do the same thing and is hidden.
		if(!HitiWebView.SupportGoBack()){
			m_GoHomeButton.setVisibility(View.GONE);
		}
		
        m_BackButton = (ImageButton) findViewById(R.id.m_BackButton);
        m_BackButton.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				onBackButtonClicked(v);
			}});

        // Has to run before SetupWebView, because SetupWebView branches on the m_ToWhere value set
        // here.
        GetBundle(getIntent().getExtras());		        
        
        m_SwipeRefreshLayout=(SwipeRefreshLayout)findViewById(R.id.m_MemberSwipeFreshLayout);
        m_MemberButtonGrouplinearLayout = (LinearLayout) findViewById(R.id.m_MemberButtonGrouplinearLayout);
        
		// A pull gesture turns the spinner on and reloads whichever tab or album is current; the
		// spinner is turned off when the page finishes or fails.
		m_SwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){				
				@Override
				public void onRefresh() {
                    WebViewProgress(true);
					RefreshTab();
				}
			}
        );
		
		m_SwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_red_light,
				android.R.color.holo_blue_light,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light);	
        
        /*
         * Tabs : Preferential/ MemberInfo/ RewardPointsQurey/ EDM/ IAB
         */
        m_PreferentialImageView = (ImageView) findViewById(R.id.m_PreferentialImageView);
        m_PreferentialButton = (Button) findViewById(R.id.m_PreferentialButton);
        m_PreferentialButton.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				onPreferentialButtonClicked(v);
			}});
              
        m_MemberInfoImageView = (ImageView) findViewById(R.id.m_MemberInfoImageView);
        m_MemberInfoButton = (Button) findViewById(R.id.m_MemberInfoButton);
        m_MemberInfoButton.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				onMemberInfoButtonClicked(v);
			}});
        
        m_RewardPointsQureyImageView = (ImageView) findViewById(R.id.m_RewardPointsQureyImageView);
        m_RewardPointsQureyButton = (Button) findViewById(R.id.m_RewardPointsQureyButton);
        m_RewardPointsQureyButton.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				onRewardPointsQureyButtonClicked(v);
			}});
                
        m_EDMButton = (Button) findViewById(R.id.m_EDMButton);
        m_EDMButton.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				onEDMButtonClicked(v);
			}});
        
        m_IABImageView = (ImageView) findViewById(R.id.m_IABImageView);
        // The billing tab is hidden when Google Play services is not reported as available on the
        // device.
        if (!checkPlayServices()) m_IABImageView.setVisibility(View.GONE);
        
        m_PreferentialTab = (FrameLayout)findViewById(R.id.m_PreferentialTab);
        // The preferential tab stays hidden until the country lookup completes, then
        // MemberTabChoose decides whether to show it.
        m_PreferentialTab.setVisibility(View.GONE);
        
        // WebView
        SetupWebView();
        
        LOG.i("onCreate()", TAG);             
    }
   
    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onEndSession in onStop, so one analytics session covers one visible period.
        FlurryUtility.onStartSession(this, "YOUR_FLURRY_API_KEY");
        LOG.i("onStart()", TAG);
    }
    
    @Override
    protected void onNewIntent(Intent intent) {        
    	super.onNewIntent(intent);
	}
    
	@Override
	protected void onResume() {
        LOG.i("onResume()", TAG); 
                
        super.onResume();
        
        m_bForeground = true;		
        // The NFC check runs on every resume; its callback stores the result in mNFCInfo, which
        // onPause and StartPictureEdit use.
        NFCInfo.CheckNFC(new NfcListener(), MemberActivity.this, new NFCInfo.INfcPreview(){
    		@Override
    		public void GetNfcData(NFCInfo nfcInfo) {
    			mNFCInfo=nfcInfo;
    		}
    		@Override
    		public boolean IsStop() {return false;}});
        
        // DownloadSuccess shows this hint just before the activity finishes, so it is closed here
        // if the activity comes back to the front.
        if(m_EditPictureHintDialog != null) m_EditPictureHintDialog.dismiss();
	}

	@Override
	protected void onPause() {			
		m_bForeground = false;
		
		// The billing log is saved only while the billing panel is active and a billing helper
		// exists.
		if(IsIABTabState() && m_IabUtility != null) m_IabUtility.SaveLog();
		NFCInfo.disableForegroundDispatch(mNFCInfo, this); // NFC
		
        super.onPause();
        
        LOG.i("onPause()", TAG);  
	}
	
	@Override
	protected void onStop() {
        super.onStop();
        FlurryUtility.onEndSession(this);
        
        LOG.i("onStop()", TAG);
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		
        LOG.i("onDestroy", TAG);
        
        // Releases the web view before the dialogs and the billing helper; ReleaseWebView catches
        // its own exceptions, so the cleanup after it still runs.
        ReleaseWebView();
        
        if(m_EditPictureHintDialog != null) m_EditPictureHintDialog.dismiss();
        
		if(m_IabUtility != null) m_IabUtility.CloseHelper();
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// While a billing helper exists, it handles the result first and the method returns, so
		// the album and gallery handling below runs only when m_IabUtility is null.
		if(m_IabUtility != null) {
			if (!m_IabUtility.onActivityResult(requestCode, resultCode, data)) {
				super.onActivityResult(requestCode, resultCode, data);
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);

		LOG.v(TAG, "requestCode: " + requestCode);
		LOG.v(TAG, "resultCode: " + resultCode);
		
		switch(requestCode) {          
         // Request code 15 is used for every AlbumActivity and GalleryActivity launch in this
         // class. For example, a result of 31 with extras reopens GalleryActivity under code 15,
         // so results keep arriving here. Codes 34 and 39, used for the download center and the
         // video view, fall to default.
         case 15:
        	switch(resultCode) {
        	case Activity.RESULT_OK:
        		m_HitiWebView.ReloadPage();
        		
        	break;
        	case Activity.RESULT_CANCELED:
        		// A cancelled album returns the user to the cloud album view at the current width.
        		m_HitiWebView.SetViewMode(HitiWebView.VIEW_MODE.CLOUD_ALBUM);
        		m_HitiWebView.LoadCloudAlbum("Y", m_iScreenWidthDp);
        		
        	break;
        	case 33: 
        		JumpAlbumActivity(data);
        		
        	break;
        	case 31:
        		JumpGalleryActivity(data);
        		
        	break;  
        	}
         break;         
         default:
	     break;
        }
	}
	
	/**
	 * Back is handled in this order: close the billing info dialog, then step back in the web
	 * history, and only then leave the activity.
	 */
	public void onBackButtonClicked(View v){
		// m_iSelectTab holds the info button id only after onIabInfoButtonClicked, so back closes
		// the info dialog, while it is shown, instead of leaving the screen.
		if(m_iSelectTab == R.id.m_IABInfoImageButton && m_IabInfoDialog.isShowing())
		{
			m_IabInfoDialog.dismiss();
		}
		else
		{
			if(HitiWebView.SupportGoBack() 
					&& m_HitiWebView != null
					&& m_HitiWebView.GoBackInWebView())
			{
				// the web view went back in its history
			}
			else
			{
				Exit(Activity.RESULT_CANCELED, null);
			}
		}
	}
	
	@Override
    public void onBackPressed(){
		// Sends the hardware back key through the same logic; the view argument is not read, so
		// null is passed.
		onBackButtonClicked(null);
	}
	
	/**
	 * Always hands setResult a non-null Intent, so the caller never receives null data from this
	 * activity.
	 */
	void Exit(int ResultCode, Intent intent){
		setResult(ResultCode, intent != null ? intent : new Intent());
		finish();
	}
	
	/**
	 * A missing bundle or missing key keeps the default path. Enum.valueOf throws
	 * IllegalArgumentException for a name that matches no MEMBER_ACTIVITY_LOAD_PATH constant.
	 */
	void GetBundle(Bundle bundle){
		if(bundle == null) return;
		
		// Cloud Album
		String strToWhere = bundle.getString("BUNDLE_MSG_TO_WHERE");
		if(strToWhere != null){
			m_ToWhere = MEMBER_ACTIVITY_LOAD_PATH.valueOf(strToWhere);
		}
	}
	
	/*
	 * HitiWebView
	 *****************************************************************************/	
	private void SetupWebView(){
		LOG.i(TAG, "SetupWebView: " + m_ToWhere);
		
		
		m_HitiWebView = (HitiWebView)findViewById(R.id.m_HitiWebView);               
        m_HitiWebViewLoadTextView = (TextView) findViewById(R.id.m_HitiWebViewLoadTextView);
        m_HitiWebViewLoadImageView = (ImageView) findViewById(R.id.m_HitiWebViewLoadImageView);
		
		m_OnHitiWebViewListener = new OnHitiWebViewListener();
		// The listener is attached before any page is loaded, so the first load's start, finish
		// and error events reach it.
		m_HitiWebView.SetHitiWebViewListener(m_OnHitiWebViewListener);
		
		// Cloud Album		
		if(m_ToWhere == MEMBER_ACTIVITY_LOAD_PATH.GO_TO_CLOUD_ALBUM){
			m_MemberButtonGrouplinearLayout.setVisibility(View.GONE); //Hides the layout containing member button.
			m_SwipeRefreshLayout.setEnabled(false); //disable the refresh
            String Title = (String) getResources().getText(R.string.MemberActivity_m_TitleTextView_For_Cloud_Album);
            m_TitleTextView.setText(Title);
			m_HitiWebView.SetViewMode(HitiWebView.VIEW_MODE.CLOUD_ALBUM);
            m_HitiWebView.LoadCloudAlbum("Y",m_iScreenWidthDp);
            
		}
		else if(m_ToWhere == MEMBER_ACTIVITY_LOAD_PATH.GO_TO_PRINTING_SAMPLE_ALBUM){
            m_MemberButtonGrouplinearLayout.setVisibility(View.GONE);
            String Title = (String) getResources().getText(R.string.MemberActivity_m_TitleTextView_For_Printing_Sample_Album);
            m_TitleTextView.setText(Title);
            m_HitiWebView.SetViewMode(HitiWebView.VIEW_MODE.CLOUD_ALBUM);
            m_HitiWebView.LoadCloudAlbum("N",m_iScreenWidthDp);
		}
		else{// Member
			m_HitiWebView.SetViewMode(HitiWebView.VIEW_MODE.MEMBER);	
            // The spinner is switched on before the asynchronous location and country lookups,
            // because no page starts loading until MemberTabChoose calls a tab handler.
            WebViewProgress(true);
            LocationSetting.getLastKnownLocation(MemberActivity.this, new ILocation.IGetLastKnown() {
                @Override
                public void setLocation(Location location) {
                    CheckCountryCode(location);
                }

                @Override
                public String getExplainMessage() {
                    // Returning null supplies no explanation text to the location request.
                    return null;
                }
            });
		}
		
		
		// Done on every path, including both album paths.
		m_HitiWebView.setOnScrollListener(m_SwipeRefreshLayout);
        
	}
    /**
     * Creates a new GetCountryCode on each call. Both outcomes end in MemberTabChoose, so the
     * first tab is chosen whether the lookup answers or times out.
     */
    private void CheckCountryCode(Location location) {
        LOG.i(TAG,"CheckCountryCode");
        m_GetCountryCode=new GetCountryCode(MemberActivity.this);
        m_GetCountryCode.SetListener(new GetCountryCode.IGetCountryCodeListener(){
            @Override
            public void Timeout(){
                LOG.i(TAG, "Timeout");
                MemberTabChoose(false);
            }

            @Override
            public void GetCountryCodeFinish(String CountryCode){
                // "886".equals(CountryCode) is false for null, so a missing code cannot throw
                // here.
                LOG.i(TAG, "GetCountryCodeFinish: "+CountryCode);
                // No code (the server could not tell) is treated like a timeout: not Taiwan.
                MemberTabChoose( "886".equals(CountryCode));
            }
        });
        m_GetCountryCode.Start(location);
    }
    /**
     * Shows or hides the preferential tab, then opens a first tab by path. GO_TO_MEMBER opens
     * preferential if the flag is true, otherwise member info. GO_TO_QUERY_POINT opens
     * preferential or reward points. GO_TO_IAB loads nothing. GO_TO_BANNER reaches the default
     * label and behaves like GO_TO_MEMBER. For example, GO_TO_QUERY_POINT with false opens reward
     * points.
     */
    void MemberTabChoose(boolean bInTW){
        LOG.i(TAG, "MemberTabChoose: "+bInTW);
        if (bInTW){
            m_PreferentialTab.setVisibility(View.VISIBLE);
		}else{
            m_PreferentialTab.setVisibility(View.GONE);
        }
        switch (m_ToWhere) {
            case GO_TO_MEMBER:
            default:
                if(bInTW) {
                    onPreferentialButtonClicked(m_PreferentialButton);
                }else{
                    onMemberInfoButtonClicked(m_MemberInfoButton);
                }
                break;
            case GO_TO_QUERY_POINT:
                if(bInTW) {
                    onPreferentialButtonClicked(m_PreferentialButton);
                }else{
                    onRewardPointsQureyButtonClicked(m_RewardPointsQureyButton);
                }
                break;
            case GO_TO_IAB:
                break; // don't do anything
        }
    }
	/**
	 * Stops loading, detaches the view from its parent, and only then destroys it. Any exception,
	 * such as a null parent, is printed and swallowed so that onDestroy continues.
	 */
	private void ReleaseWebView(){
		try {
			m_HitiWebView.StopLoading();
			
			ViewGroup parent = (ViewGroup)m_HitiWebView.getParent();
			parent.removeView(m_HitiWebView);
			
			m_HitiWebView.Destroy();
			m_HitiWebViewLoadImageView.setVisibility(View.GONE);
			m_HitiWebViewLoadTextView.setVisibility(View.GONE);
		}
		catch (Exception e) { 
			e.printStackTrace();
    	} 
	}
	/**
	 * Hides and clears the web view and shows a placeholder: -1 selects the text placeholder, and
	 * any other value is used as a background drawable for the image placeholder.
	 */
	void ClearWebView(int DrawableID){
		m_HitiWebView.setVisibility(View.GONE);
		m_HitiWebView.ClearWebView();
		
		if(DrawableID == -1){
			m_HitiWebViewLoadTextView.setVisibility(View.VISIBLE);
			m_HitiWebViewLoadImageView.setVisibility(View.GONE);
		}
		else{
			m_HitiWebViewLoadTextView.setVisibility(View.GONE);
			m_HitiWebViewLoadImageView.setVisibility(View.VISIBLE);
			m_HitiWebViewLoadImageView.setBackgroundResource(DrawableID);
		}				
	}
	/**
	 * Closes the billing panel, which also closes the billing helper, and then loads the fixed
	 * collect-point page in the main web view.
	 */
	public void onBannerButtonClicked(){
		SetIabLayoutState(false);
		m_HitiWebView.LordUrl("https://www.vendor-site.example/page/collectpoint/");	
	}

	
	//============================  ============================  ============================
	public void onPreferentialButtonClicked(View v){
        LOG.i(TAG,"onPreferentialButtonClicked");
		DecideEditButtonState(v.getId());		
		m_HitiWebView.LoadPreferential();
	}
	
	//============================  ============================  ============================
	public void onRewardPointsQureyButtonClicked(View v){
		DecideEditButtonState(v.getId());
		m_HitiWebView.LoadRewardPointsQurey();
	}

	//============================  ============================  ============================
	public void onEDMButtonClicked(View v){
        LOG.i(TAG,"onEDMButtonClicked");
		DecideEditButtonState(v.getId());
        
        m_HitiWebView.LoadEDM();
	}
	
	//============================  ============================  ============================
	public void onMemberInfoButtonClicked(View v){
        LOG.i(TAG,"onMemberInfoButtonClicked");
		DecideEditButtonState(v.getId());
		
		m_HitiWebView.LoadMemberInfo();
	}
	
	//============================  ============================  ============================
	public void onInAppBillingButtonClicked(View v){
		FlurryUtility.logEvent("UI_PAGE_member_TARGET_iab_tab");
		SetIabLayoutState(true);
		DecideEditButtonState(v.getId());
		IABPurchaseProcess();
	}
	
	//============================  ============================  ============================
	public void onIabInfoButtonClicked(View v){
		DecideEditButtonState(v.getId());
		
		if(m_IabInfoDialog == null){
		    m_IabInfoDialog = new Dialog(this);
		    m_IabInfoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		    View view = getLayoutInflater().inflate(R.layout.dialog_webview, null);
		    m_IabInfoWebView = (HitiWebView) view.findViewById(R.id.m_DialogHitiWebView);
            m_IabInfoWebView.SetHitiWebViewListener(m_OnHitiWebViewListener);
		    m_IabInfoDialog.setContentView(view);
		    m_IabInfoDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling the dialog also dismisses it, so the same dialog can be shown
					// again.
					dialog.dismiss();			
				}
			});
		}
		
		if(m_IabInfoWebView != null)
		{
			m_IabInfoWebView.LoadIabInfo();
			m_IabInfoDialog.show();
		}		
	}	
	
	/*
	 * Member Editor Control
	 *****************************************************************************/
	/*
	 * Preferential/ MemberInfo/ RewardPointsQurey/ EDM/ IAB
	 */
	void DecideEditButtonState(int tab){
		if(tab == R.id.m_PreferentialButton){
			SetIabLayoutState(false);
			
			m_PreferentialImageView.setImageResource(R.drawable.preferential_button_clicked);
            m_MemberInfoImageView.setImageResource(R.drawable.member_info_button);
            m_RewardPointsQureyImageView.setImageResource(R.drawable.reward_points_qurey_button);
			m_EDMButton.setBackgroundResource(R.drawable.edm_button);
			m_IABImageView.setImageResource(R.drawable.iab_tab_button);
		}
		else if(tab == R.id.m_RewardPointsQureyButton){
			SetIabLayoutState(false);
			
			m_PreferentialImageView.setImageResource(R.drawable.preferential_button);
            m_MemberInfoImageView.setImageResource(R.drawable.member_info_button);
            m_RewardPointsQureyImageView.setImageResource(R.drawable.reward_points_qurey_button_clicked);
			m_EDMButton.setBackgroundResource(R.drawable.edm_button);
			m_IABImageView.setImageResource(R.drawable.iab_tab_button);
		}
		else if(tab == R.id.m_EDMButton){
			SetIabLayoutState(false);
			
			m_PreferentialImageView.setImageResource(R.drawable.preferential_button);
            m_MemberInfoImageView.setImageResource(R.drawable.member_info_button);
            m_RewardPointsQureyImageView.setImageResource(R.drawable.reward_points_qurey_button);
			m_EDMButton.setBackgroundResource(R.drawable.edm_button_clicked);
			m_IABImageView.setImageResource(R.drawable.iab_tab_button);
		}
		else if(tab == R.id.m_MemberInfoButton){
			SetIabLayoutState(false);
			
			m_PreferentialImageView.setImageResource(R.drawable.preferential_button);
            m_MemberInfoImageView.setImageResource(R.drawable.member_info_button_clicked);
            m_RewardPointsQureyImageView.setImageResource(R.drawable.reward_points_qurey_button);
			m_EDMButton.setBackgroundResource(R.drawable.edm_button);	
			m_IABImageView.setImageResource(R.drawable.iab_tab_button);
		}
		
		m_iSelectTab = tab;
		
		LOG.v(TAG, "DecideEditButtonState: "+m_iSelectTab);
	}	
	/**
	 * Matches by substring, and the first match wins. For example, a URL containing
	 * "/mobile/bonus/bonuslist" highlights reward points. A URL that matches none of the checks
	 * leaves the current highlight and m_iSelectTab unchanged.
	 */
	void DecideEditButtonState(String Url){
		if(Url == null) return;
		if(Url == "") return;
		
		// Preferential
		if(Url.contains("goodies.vendor-site.example")){
			DecideEditButtonState(R.id.m_PreferentialButton);
		}
		// Member Info
		else if(Url.contains("/mobile/user/editme1")){
			DecideEditButtonState(R.id.m_MemberInfoButton);
		}
		// Reward Point Qurey
		else if(Url.contains("/mobile/bonus/home") || Url.contains("/mobile/bonus/bonuslist")){
			DecideEditButtonState(R.id.m_RewardPointsQureyButton);
		}
		// EDM home
		else if(Url.contains("/mobile/index/home")){
			DecideEditButtonState(R.id.m_EDMButton);
		}
	}

	/*
	 * External View and WebView Control
	 *****************************************************************************/	
	public void ShowExternalVideoView(String VideoPath, String videoId, String country,
			String ViewPoint){
		// The extras below are keyed by string names that VideoViewActivity has to read under the
		// same names. Request code 39 has no case in onActivityResult.
		Intent intent = new Intent(getApplicationContext(), VideoViewActivity.class);
    	Bundle bundle = new Bundle();
    	bundle.putString("BUNDLE_MSG_AD_VIDEO_PATH", VideoPath);
        bundle.putString("BUNDLE_MSG_AD_VIDEO_ID", videoId);
        bundle.putString("BUNDLE_MSG_AD_VIDEO_COUNTRY", country);
        bundle.putString("BUNDLE_MSG_AD_VIDEO_WATCH_POINT", ViewPoint);
    	intent.putExtras(bundle);
    	startActivityForResult(intent, 39);
	}
	
	/**
	 * Shows the page's message with a single OK button whose handler has an empty body.
	 */
	public void ShowJSAlertDialog(String Message, final JsResult result){
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
		 builder.setMessage(Message);
		 builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {							
		     public void onClick(DialogInterface dialog, int which) {
		     }
		 });
		 builder.show();
	}
	
	/**
	 * OK calls result.confirm(); the cancel button and cancelling the dialog (for example, with
	 * back) both call result.cancel().
	 */
	public void ShowJSConfirmDialog(String Message, final JsResult result){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		 builder.setMessage(Message);
		 builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {							
			 @Override
		     public void onClick(DialogInterface dialog, int which) {
				 Log.e("ShowJSConfirmDialog", "setPositiveButton");
		         result.confirm();
		     }
		 });
		 builder.setNeutralButton(android.R.string.cancel, new DialogInterface.OnClickListener() {							
			 @Override
		     public void onClick(DialogInterface dialog, int which) {
				 Log.e("ShowJSConfirmDialog", "setNeutralButton");
		         result.cancel();
		     }
		 });
		 builder.setOnCancelListener(new DialogInterface.OnCancelListener() {							
			 @Override
		     public void onCancel(DialogInterface dialog) {
				 Log.e("ShowJSConfirmDialog", "OnCancelListener");
		         result.cancel();
		     }
		 });
		 

		 builder.show();
	}

	
	/**
	 * Only toggles the swipe spinner. IsIabRunning reads the same state back, so billing progress
	 * and page loading share this one indicator.
	 */
	void WebViewProgress(boolean bWait){
		LOG.i(TAG,"WebViewProgress "+bWait);
		if(bWait){
			m_SwipeRefreshLayout.setRefreshing(true);
		}else{
			m_SwipeRefreshLayout.setRefreshing(false);
		}
		
	}
	
	
	/**
	 * Any exception from starting the viewer, such as no installed app handling the URL, is
	 * printed and ignored.
	 */
	void BrowserInternet(String Url){
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Url)));
		} catch (Exception ex) {
			ex.printStackTrace();
        }
	}
	void MailInternet(String Address){
		try {
			// Only the first "mailto:" is removed, so "mailto:" followed by an address leaves just
			// the address.
			String EmailAddress = Address.replaceFirst("mailto:", "");
			Intent i = new Intent(android.content.Intent.ACTION_SEND);
			i.setType("text/plain");
			i.putExtra(android.content.Intent.EXTRA_EMAIL, EmailAddress);
			// Uses the same key as the line above, so this array value replaces the plain string.
			i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{EmailAddress});
			startActivity(Intent.createChooser(i, "Send Email"));
			
		} catch (Exception ex) {
			ex.printStackTrace(); 
		}
	}
	
	
	/*
	 * Edit Picture Hint Dialog
	 *****************************************************************************/
	void CreateEditPictureHintDialog(){
		if(m_EditPictureHintDialog == null){
			m_EditPictureHintDialog = new AlertDialog.Builder(this).create();
			m_EditPictureHintDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			m_EditPictureHintDialog.setCanceledOnTouchOutside(false);
			m_EditPictureHintDialog.setCancelable(false);		
			
			m_EditPictureDialogView = getLayoutInflater().inflate(R.layout.dialog_edit_picture, null); 
			m_EditPictureProgressBar = (ProgressBar) m_EditPictureDialogView.findViewById(R.id.m_EditPictureProgressBar);	
			m_EditPictureProgressBar.setVisibility(View.VISIBLE);
			m_EditPictureProgressBar.setIndeterminate(true);
			m_EditPictureMSGTextView = (TextView) m_EditPictureDialogView.findViewById(R.id.m_EditPictureMSGTextView);
			m_EditPictureMSGTextView.setText("\n"+ getString(R.string.PLEASE_WAIT) +"\n");
			
			m_EditPictureHintDialog.setView(m_EditPictureDialogView);
		}
	}
	
    /**
     * Built once and reused. It cannot be cancelled by back or by an outside tap, so its cancel
     * button is the user's only way to stop the download and close it.
     */
    void CreateDownloadPhotoHintDialog(){
        if(m_DownloadPhotoHintDialog == null){
        	m_DownloadPhotoHintDialog = new AlertDialog.Builder(this).create();
        	m_DownloadPhotoHintDialog.setCanceledOnTouchOutside(false);
        	m_DownloadPhotoHintDialog.setCancelable(false);
        	m_DownloadPhotoHintDialog.setTitle(getString(R.string.DOWNLOAD_PHOTO));
            
        	m_DownloadPhotoDialogView = getLayoutInflater().inflate(R.layout.dialog_download_photo, null); 
        	m_DownloadPhotoProgressBar = (ProgressBar) m_DownloadPhotoDialogView.findViewById(R.id.m_DownloadPhotoProgressBar);
	        m_CancelButton = (Button)m_DownloadPhotoDialogView.findViewById(R.id.m_CancelButton);
        	m_CancelButton.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					m_DownloadPhotoHintDialog.dismiss();
					m_HitiWebView.StopDownloadPhoto();
				}});
        	
        	m_DownloadPhotoHintDialog.setView(m_DownloadPhotoDialogView);
       }    	
    }
    
    /**
     * Builds a new dialog on each call; the OK button only closes it.
     */
    public void ShowAlertDialog(String Message, String title , int resID){
    	AlertDialog dialog = new AlertDialog.Builder(this).create();
	    dialog.setIcon(resID);
	    dialog.setTitle(title);
	    dialog.setMessage(Message);
	    dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.OK),
					new DialogInterface.OnClickListener() {
					   public void onClick(DialogInterface dialog,int which) {
					   }});
	    dialog.show();
    }
    
	/**
	 * Starts from the packed NFC data and adds the photo path and id, then finishes the activity
	 * with result code 16 for the caller to read.
	 */
	void StartPictureEdit(String PhotoPath, long PhotoID){
		Intent intent = new Intent();
		
    	Bundle bundle = NFCInfo.PackNFCData(mNFCInfo);
        bundle.putString("BUNDLE_MSG_SELECT_PHOTO_PATH", PhotoPath);
        bundle.putLong("BUNDLE_MSG_SELECT_PHOTO_ID", PhotoID);        
        intent.putExtras(bundle);
		
		Exit(16, intent);
	}
	/**
	 * Written by the NFC callback registered in onResume and read by onPause and StartPictureEdit.
	 */
	NFCInfo mNFCInfo=null;
	
	/*
	 * In App Billing
	 *****************************************************************************/
	
   boolean IsIabLoginCheck(){
	   return m_bIsIabLoginCheck;
   }
   boolean IsIABTabState(){
	   return m_bIABTabCliked;
   }
   void SetIabLoginCheck(boolean bCheck){
	   m_bIsIabLoginCheck = bCheck;
   }
   /**
    * Every tab switch passes through here. True builds the panel on first use, swaps it in for the
    * web view, and clears the coupon count and the product list. False shows the web view again,
    * hides the panel, and closes and drops any billing helper.
    */
   void SetIabLayoutState(boolean bState){
	   LOG.i(TAG, "IABLayoutLaunch Iab: " + bState);
	   
	   m_bIABTabCliked = bState;
	   if(m_bIABTabCliked){
		   if(m_IABLayout == null){
			   InitialIabView();
		   }
		   
		   m_IABLayout.setVisibility(View.VISIBLE);  
		   m_HitiWebView.setVisibility(View.GONE);
		   
		   // reset the IAB views
		   m_CouponSumTextView.setText("");
		   m_ProductListView.setAdapter(null);
		   m_ProductListView.setVisibility(View.GONE);
		   		   
	   }
	   else{
		   m_HitiWebView.setVisibility(View.VISIBLE); 
		   
		   if(m_IABLayout != null){
			   m_IABLayout.setVisibility(View.GONE);  
		   }
		   if(m_IabUtility != null){
			    m_IabUtility.CloseHelper();
			    m_IabUtility = null;
			}
	   }
   }
   /**
    * Finds the billing views and hides the panel until SetIabLayoutState shows it. The coupon
    * button opens the reward points tab, which closes the panel again through
    * DecideEditButtonState.
    */
   void InitialIabView(){
	   m_ProductListView = (ListView) findViewById(R.id.m_ProductListView);
	   	  	  	  
	   m_IABLayout = (RelativeLayout) findViewById(R.id.m_IABLayout); 
	   m_CouponSumTextView = (TextView) findViewById(R.id.m_CouponSumTextView);       
	   m_IabQueryCouponImageButton = (ImageButton) findViewById(R.id.m_IabQueryCouponImageButton);
	   m_IABInfoImageButton = (ImageButton) findViewById(R.id.m_IABInfoImageButton);
	   
	   m_IABLayout.setVisibility(View.GONE); 
	   
		m_IabQueryCouponImageButton.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {					
										
					onRewardPointsQureyButtonClicked(m_RewardPointsQureyButton);
				}});		
		
		m_IABInfoImageButton.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {		
				
				onIabInfoButtonClicked(v);
			}});
   }
   
   /**
    * Any earlier helper is closed before a new one is created, so at most one helper is kept. This
    * relies on m_ProductListView and m_CouponSumTextView already existing;
    * onInAppBillingButtonClicked ensures that by calling SetIabLayoutState(true) first.
    */
   void IABPurchaseProcess(){
	   LOG.v(TAG,"IABPurchaseProcess");
		   
	   if(m_IabUtility != null){
		   m_IabUtility.CloseHelper();
		   m_IabUtility = null;
		}
	   
	   m_IabUtility = new IabUtility(this, new IabUtility.onIabUIListener(){

		    @Override
			public ListView SetProductList() {				
				return m_ProductListView;
			}

			@Override
			public void SetWaitScreen(boolean b) {
					
				WebViewProgress(b);
			}

			@Override
			public boolean IsIabRunning() {		
				return m_SwipeRefreshLayout.isRefreshing();
			}

			@Override
			public void AlertMessage(String Message) {			
				
				// Stops the spinner before showing the message. The alert is skipped while the
				// activity is in the background, but the spinner still stops.
				WebViewProgress(false);
				
				if(m_bForeground){
					alert(Message);
				}
			}

			@Override
			public void ShowTotalCoupon(int iCount) {		
				
				m_CouponSumTextView.setText(String.valueOf(iCount));
			}

			@Override
			public void Logout() {
				LOG.i(TAG,"IAB Logout");
			}

			@Override
			public void GetCurrencySign(String Sign) {
				LOG.v(TAG,"GetCurrencySign "+Sign);	
				// When the currency sign equals "TWD", the hint view m_Hint3TextView is hidden.
				if(Sign.equals("TWD")) findViewById(R.id.m_Hint3TextView).setVisibility(View.GONE);
			}});
	   
	   m_IabUtility.StartIAB();			
   }
   
   /**
    * Raises the login-check flag, returns to the web view and asks the page to verify the login.
    * The UserLogin callback then clears the flag through IabLoginCheckEnd.
    */
   void IabLoginCheckStart(View v){		  
		LOG.i(TAG,"IabLoginCheck");
		
		SetIabLoginCheck(true);
		SetIabLayoutState(false);		
		
		m_HitiWebView.VerifyLoginForIab();
  }

   /**
    * Returns true and clears the flag only if a check was pending, so a second call returns false.
    */
   boolean IabLoginCheckEnd(){
	   LOG.v(TAG,"IabLoginCheckEnd "+IsIabLoginCheck());
	   
	   if(IsIabLoginCheck()){
		    	SetIabLoginCheck(false);
		    	return true;
	   }
	   else return false;
   }
	
   /*
	 * Error Control
	 *****************************************************************************/
	void alert(String Message){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		final String ErrorFlag = Message;	
		if(Message.contains("1500")) Message = Message.split("1500:")[1];		
		
		builder.setMessage(Message);
		builder.setCancelable(false);
		
		builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				
				// A message containing "1500" logs the user out and closes the activity. One
				// containing "1201" only closes it; any other message just dismisses the dialog.
				if(ErrorFlag.contains("1500")){
					UserInfo.UserLogout(MemberActivity.this);
					
					Exit(Activity.RESULT_CANCELED, null);
				}
				else if(ErrorFlag.contains("1201")){
					Exit(Activity.RESULT_CANCELED, null);
	    		}
			}
		});
		
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * Builds the dialog on first use; after that, true shows it and false cancels it. The user
	 * cannot dismiss it.
	 */
	void setWaitScreen(boolean bWait){
		
		if(m_WaitingHintDialog == null){
			m_WaitingHintDialog = new Dialog(this);
			m_WaitingHintDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			m_WaitingHintDialog.setCanceledOnTouchOutside(false);
			m_WaitingHintDialog.setCancelable(false);
		    
		    View view = getLayoutInflater().inflate(R.layout.dialog_waiting, null);
		    ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.m_WaitingProgressBar);
		    progressBar.setVisibility(View.VISIBLE);
		    progressBar.setIndeterminate(true);
		        
		    TextView textView = (TextView) view.findViewById(R.id.m_WaitingMSGTextView);
		    textView.setText("\n"+ getString(R.string.PLEASE_WAIT) +"\n");
		    
		    m_WaitingHintDialog.setContentView(view);
		}
		
		if(bWait) m_WaitingHintDialog.show();
		else m_WaitingHintDialog.cancel();
	}
	
	/**
	 * These constant names travel as strings in the BUNDLE_MSG_TO_WHERE extra, read by GetBundle
	 * and written by onStartCloudUploadPhotoFlow, so renaming a constant changes what those
	 * strings must contain.
	 */
	public enum MEMBER_ACTIVITY_LOAD_PATH{
		GO_TO_MEMBER,
		GO_TO_CLOUD_ALBUM,
        GO_TO_PRINTING_SAMPLE_ALBUM,
        GO_TO_IAB,
        GO_TO_BANNER,
		GO_TO_QUERY_POINT,
	}
	
	
	/*
	 * Back from others
	 *****************************************************************************/	
    // Reopen AlbumActivity, passing on the returned extras
	void JumpAlbumActivity(Intent inData){
		Intent intent = new Intent(MemberActivity.this, AlbumActivity.class);
		Bundle bundle = inData != null ? inData.getExtras() : null; 		
		if(bundle != null){
			intent.putExtras(bundle);
		}
		// Code 15 sends the result back to the album case in onActivityResult.
		startActivityForResult(intent, 15);
	}
	
    // Open GalleryActivity, passing on the returned extras
	void JumpGalleryActivity(Intent inData){
		Intent intent = new Intent(MemberActivity.this, GalleryActivity.class);
		Bundle bundle = inData != null ? inData.getExtras() : null; 		
		if(bundle != null){
			intent.putExtras(bundle);
		}
		startActivityForResult(intent, 15);
	}
	

	/*
	 * System Setting
	 *****************************************************************************/	
	void ClearVerifyHintSetting(){
		if(m_GVOtherInfo == null) m_GVOtherInfo = new GlobalVariable_OtherSetting(this);
		
		m_GVOtherInfo.RestoreGlobalVariable();
		m_GVOtherInfo.SetEditPrintNotAskAgain(false);
		m_GVOtherInfo.SetSnapPrintNotAskAgain(false);
		m_GVOtherInfo.SaveGlobalVariable();
	}
	
	
	/**
	 * Clears any pending upload information, then opens AlbumActivity with the cloud album path
	 * and, if one is given, the Pid, using request code 15.
	 */
	public void onStartCloudUploadPhotoFlow(String Pid){
		LOG.v(TAG, "onStartCloudUploadPhotoFlow url: "+ m_HitiWebView.GetUrl());

		MultiUpload MultiUploadUtility = new MultiUpload(this);		
		MultiUploadUtility.CleanUploadPhotoInfo();
		
		Intent intent = new Intent(MemberActivity.this, AlbumActivity.class);	
		intent.putExtra("BUNDLE_MSG_TO_WHERE", MEMBER_ACTIVITY_LOAD_PATH.GO_TO_CLOUD_ALBUM.toString());
		if(Pid != null) intent.putExtra("BUNDLE_MSG_CLOUD_ALBUM_PID", Pid);
		
		startActivityForResult(intent, 15);
	}
	/**
	 * Album modes simply reload the current page. Otherwise the stored tab is clicked again; an id
	 * with no case, such as 0, the billing tab or the info button, reloads nothing.
	 */
	private void RefreshTab(){
        LOG.i(TAG,"RefreshTab "+m_iSelectTab);
        if(m_ToWhere == MEMBER_ACTIVITY_LOAD_PATH.GO_TO_CLOUD_ALBUM ||
				m_ToWhere == MEMBER_ACTIVITY_LOAD_PATH.GO_TO_PRINTING_SAMPLE_ALBUM){
			m_HitiWebView.ReloadPage();
		}else{
			switch (m_iSelectTab){
				case R.id.m_EDMButton:
					onEDMButtonClicked(m_EDMButton);
					break;
				case R.id.m_MemberInfoButton:
					onMemberInfoButtonClicked(m_MemberInfoButton);
					break;
				case R.id.m_PreferentialButton:
					onPreferentialButtonClicked(m_PreferentialButton);
					break;
				case R.id.m_RewardPointsQureyButton:
					onRewardPointsQureyButtonClicked(m_RewardPointsQureyButton);
					break;
			}
		}
	}

	private boolean checkPlayServices() {
		GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
		int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
		// Any result other than ConnectionResult.SUCCESS, including a service that is only out of
		// date, counts as unavailable.
		return resultCode==ConnectionResult.SUCCESS;
	}
	
    /*****************************
     * HitiWebViewListener
     ***************************/
    class OnHitiWebViewListener extends HitiWebViewListener{
		@Override
		public void StartVideoView(String VideoPath, String videoId, String country,
				String ViewPointInfo) {
			
			WebViewProgress(false);
			ShowExternalVideoView(VideoPath, videoId, country, ViewPointInfo);
		}

		@Override
		public void StartLoadMemberInfo() {
			
		}

		@Override
		public void StartLoadCloudAlbum() {

		}

		@Override
		public void StartLoadDownloadCenter() {
			
		}

		@Override
		public void StartLoadEDM() {
			
		}

		@Override
		public void StartLoadPreferential() {
			
		}

		@Override
		public void StartLoadRewardPointsQurey() {
			
		}

		@Override
		public void StartLoadVerify() {
			
		}

		@Override
		public void StartMember() {
			
		}	 
		
		@Override
		public void InstallFail(ZIP_AND_COPY_INSTALLER_ERROR error) {
			
		}

		@Override
		public void InstallSuccess(String Path) {
			
		}

		@Override
		public void StartInstall() {
			
		}	

		@Override
		public void StartInAppBillingList() {
			
		}
		
		@Override
		public void StartDownloadCenter() {
			
			LOG.e("StartDownloadCenter", "StartDownloadCenter");
			
			// Request code 34 has no case in onActivityResult, so its result is not acted on.
			Intent intent = new Intent(getApplicationContext(), DownloadCenterActivity.class);
			startActivityForResult(intent , 34);	
		}

		@Override
		public void StartDownloadStamp(String url, String FileName,
				int AssetTotal) {
			
		}

		
		@Override
		public void OnUrlChange(String url) {
			
			// While billing owns the shared spinner, URL changes must not switch it on or change
			// the tab highlight.
			if(IsIABTabState()) return;
			
			WebViewProgress(true);
			
			DecideEditButtonState(url);
		}

		@Override
		public void OnPageStarted(String url) {
			if(IsIABTabState()) return;
			
			WebViewProgress(true);
		}

		@Override
		public void OnPageFinished(String url) {
			LOG.v(TAG,"OnPageFinished");
			if(IsIABTabState()) return; 
			
			WebViewProgress(false);	
			
			// During a login check the loaded page may be a login page, so it must not move the
			// tab highlight.
			if(!IsIabLoginCheck()) DecideEditButtonState(url);
		}

		@Override
		public void OnReceivedError(int errorCode, String description,
				String failingUrl) {
			
			if(IsIABTabState()) return;
			
			WebViewProgress(false);
			
			// SSL handshake, redirect loop and authentication errors show the maintenance image.
			// Network errors, an unknown error and a bad URL show the text placeholder. Any other
			// code leaves the page as it is, with the spinner already stopped.
			switch(errorCode)
	    	{
				case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE:
				case WebViewClient.ERROR_REDIRECT_LOOP:
				case WebViewClient.ERROR_AUTHENTICATION:
					ClearWebView(R.drawable.maintenance);
				break;
				case WebViewClient.ERROR_UNKNOWN:
				case WebViewClient.ERROR_HOST_LOOKUP:
				case WebViewClient.ERROR_PROXY_AUTHENTICATION:
				case WebViewClient.ERROR_CONNECT:
				case WebViewClient.ERROR_IO:
				case WebViewClient.ERROR_TIMEOUT:
				case WebViewClient.ERROR_BAD_URL:
					ClearWebView(-1);
				break;
				
	    	}
		}
		
		@Override
		public void onJsAlert(String url, String message, JsResult result) {
			ShowJSAlertDialog(message,result);
		}

		@Override
		public void onJsConfirm(String url, String message, JsResult result) {			
			ShowJSConfirmDialog(message,result);
		}
		
		@Override
        public void StartDefaultBrowser(String url){
			WebViewProgress(false);
			BrowserInternet(url);
		}

		@Override
		public void StartDownloadCloudPhoto(String url, String FileName,
				int AssetTotal) {			
			
			// Resets the bar to 0 out of 100 before showing the reused dialog, so a new download
			// does not keep the previous progress.
			CreateDownloadPhotoHintDialog();
			m_DownloadPhotoProgressBar.setMax(100);
			m_DownloadPhotoProgressBar.setProgress(0);
			m_DownloadPhotoHintDialog.show();
		}

		@Override
		public void DownloadSuccess(String PhotoPath, long PhotoID) {
			LOG.v(TAG, "DownloadSuccess " + PhotoPath);
			
			if(m_DownloadPhotoHintDialog != null) m_DownloadPhotoHintDialog.dismiss();
			
			CreateEditPictureHintDialog();
			m_EditPictureHintDialog.show();
			
			// The edit hint is shown first; StartPictureEdit then finishes the activity, and
			// onDestroy dismisses the hint. With a null path the hint stays on screen and the
			// activity stays open.
			if(PhotoPath != null) StartPictureEdit(PhotoPath, PhotoID);
		}
		
		@Override
		public void DownloadProgress(String url, int Percent) {
			// incrementProgressBy adds Percent to the bar's current value, with the bar capped at
			// the maximum of 100 set when the download started.
			if(m_DownloadPhotoHintDialog != null) m_DownloadPhotoProgressBar.incrementProgressBy(Percent);
		}

		@Override
		public void DownloadFail(String url, WEB_DOWNLOAD_ERROR error) {
			
			if(m_DownloadPhotoHintDialog != null) m_DownloadPhotoHintDialog.dismiss();
			
			String Title = getString(R.string.ERROR);
			// The localized prefix is joined directly to the error text, with no separator added
			// between them.
			String Msg = getString(R.string.WEB_DOWNLOAD_ERROR) + HitiErrorString.WebDownloadErrorToString(MemberActivity.this, error);
			ShowAlertDialog(Msg, Title, android.R.drawable.ic_menu_info_details);
			
			LOG.e("DownloadFail", Msg);
		}

		@Override
		public void DownloadCancel(String url) {
			if(m_DownloadPhotoHintDialog != null) m_DownloadPhotoHintDialog.dismiss();	
			
			LOG.e("DownloadCancel", "DownloadCancel");
		}

		@Override
		public void StartMailto(String MailString) {
			MailInternet(MailString);
		}
		
		@Override
		public void UserLogin() {
			LOG.e("UserLogin", "IsIabLoginCheck " + IsIabLoginCheck());
			
			 // The boolean result is not used; the call only clears a pending login check.
			 IabLoginCheckEnd();
		}

		@Override
		public void UserLogout() {
			LOG.i(TAG, "UserLogout");
			
			// Resets the verify hint settings before leaving, so both not-ask-again choices are
			// cleared for the next login.
			ClearVerifyHintSetting();			
			Exit(Activity.RESULT_CANCELED, null);
		}

		@Override
		public void UploadPhotoToCloudAlbum(String Pid) {
			onStartCloudUploadPhotoFlow(Pid);
		}
    } 
	
}
