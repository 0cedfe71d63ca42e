package com.evreza.libactivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.evreza.Flurry.FlurryUtility;
import com.evreza.ImageFilter.ImageFilter;
import com.evreza.bitmapmanager.BitmapMonitorResult;
import com.evreza.nfc.utility.NFCInfo;
import com.evreza.nfc.utility.NfcListener;
import com.evreza.patch.HitiPatch;
import com.evreza.prinfan.R;
import com.evreza.service.upload.UploadUtility;
import com.evreza.trace.GlobalVariable_PrinterInfo;
import com.evreza.trace.GlobalVariable_UploadInfo;
import com.evreza.trace.GlobalVariable_UserInfo;
import com.evreza.ui.drawview.DrawView;
import com.evreza.ui.drawview.garnishitem.security.GarnishSecurity;
import com.evreza.utility.FileUtility;
import com.evreza.utility.LogBuffer;
import com.evreza.utility.LogManager;
import com.evreza.utility.UserInfo;
import com.evreza.utility.Verify;
import com.evreza.utility.VerifySnap;
import java.io.File;

/**
 * This is the photo edit screen. onCreate sizes a DrawView from the print size and the view scale,
 * wires the edit buttons, and then either restores the last edit or starts a new one. Results from
 * the text, QR code, snow globe, brush color, verify, card and download center screens come back
 * through onActivityResult.
 */
public class PictureEditActivity extends Activity
{	
	String m_strSaveFolder = null;
	
	float m_ViewScale = 0.0f;
	
	int m_EditDrawViewBottom = 0;
	
	int m_iW4x6 = 0;
	int m_iH4x6 = 0;
	
	int SHORT_SIDE_LIMIT = 0;
	int LONG_SIDE_LIMIT = 0;
	
	ImageButton m_BackButton = null;
	ImageButton m_DeleteImageButton = null;
	ImageButton m_RotateImageButton = null;
	ImageButton m_PrintImageButton = null;
	ImageButton m_SnowGlobeImageButton = null;
	
	ImageButton m_CollageImageButton = null;
	
	ImageButton m_BusinessCardImageButton = null;
	ImageButton m_GreetingCardImageButton = null;
	ImageButton m_BusinessCardAndGreetingCardImageButton = null;
	
	
	LinearLayout m_BusinessCardAndGreetingCardLinearLayout = null;
	
	private AlertDialog m_WaitingHintDialog = null;
	
	ImageButton m_SaveImageButton = null;
	
	String m_strEditFile = null;
	
	ImageButton m_FilterImageButton = null;
	ImageButton m_FilterColorSelectImageButton = null;
	
	ImageButton m_BrushAndRollerImagebutton = null;
	
	LinearLayout m_BrushAndRollerLinearLayout = null;
	
	ImageButton m_BrushImageButton = null;
	ImageButton m_RollerImageButton = null;
	

	int m_iCurrentRollerCatalog = -1;

	GarnishSecurity m_RollerGarnishSecurity = null;
	
	
	int m_iSelectRoller = -1;		
	
	ImageButton m_TextImageButton = null;
	ImageButton m_QRCodeImageButton = null;
	
	ImageButton m_BorderImageButton = null;
	int m_iSelectBorder = -1;

	Paint m_NormalPaint = new Paint();
	
	int m_iSelectBorderCatalog = -1;
	
	ImageButton m_ColorGarnishImageButton = null;
	
	PictureEditHandler m_PictureEditHandler = null;
	
	AssetManager m_AssetManager = null;

	RelativeLayout m_ImageRelativeLayout = null;
	
	DrawView m_EditDrawView = null;
	boolean m_boFirstLoadPhotoVertical = true;
	
	LinearLayout m_EditButtonGroupLinearLayout;				
	RelativeLayout m_EditButtonGroupRelativeLayout;
	
	ImageFilter m_ImageFilter;	
	
	private GlobalVariable_UserInfo m_GVUserInfo;
	private GlobalVariable_UploadInfo m_GVUploadInfo;
	private GlobalVariable_PrinterInfo m_GVPrinterInfo;
	
	GarnishSecurity m_GarnishCatalogSecurity;
	GarnishSecurity m_VBorderGarnishSecurity;
	GarnishSecurity m_HBorderGarnishSecurity;
	
	int m_iEditDrawViewWidth;
	int m_iEditDrawViewHeight;
		
	VerifySnap m_VerifyDialog;

	NFCInfo mNFCInfo;	
    LogManager LOG;
    
    LogBuffer m_LogFile;
    
    @Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView adds content, so this line has
		// to stay first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);	
	    
	    setContentView(R.layout.activity_picture_edit);
	    
	    // Each step below is appended with AddAndSave, so the log file shows the last step
	    // onCreate reached before a failure.
	    m_LogFile = new LogBuffer(this, "PictureEditActivity.txt");
	    
	    m_LogFile.AddAndSave("onCreate");
	    
	    m_LogFile.AddAndSave("onCreate after setContentView");
	    
	    LOG = new LogManager(0);
	    LOG.e("onCreate", "PictureEditActivity");
		
	    UploadUtility.stopUploadService(this);
	    
	    m_LogFile.AddAndSave("onCreate after stopUploadService");
	    
	    HitiPatch.Patch001(this);
	    // The result is kept here, but its hint is shown only at the end of onCreate, after the
	    // whole screen is built.
	    final boolean boDoPatch002 = HitiPatch.Patch002(this);	     
		
	    m_LogFile.AddAndSave("onCreate after Patch001 & Patch002");
		

    	// Flurry
        FlurryUtility.init(this, "FLURRY_API_KEY");
        FlurryUtility.setLogEnabled(true); 
        
        m_LogFile.AddAndSave("onCreate after FlurryUtility.setLogEnabled");
        
        m_VerifyDialog = new VerifySnap(this);	
        		
		m_GVUserInfo = new GlobalVariable_UserInfo(this);
		m_GVUploadInfo = new GlobalVariable_UploadInfo(this);
		m_GVPrinterInfo = new GlobalVariable_PrinterInfo(this);
	    
	    m_AssetManager = getAssets();
	    
	    m_PictureEditHandler = new PictureEditHandler();
		
	    m_ImageFilter = new ImageFilter(this);
		m_GarnishCatalogSecurity = new GarnishSecurity(this);
		m_VBorderGarnishSecurity = new GarnishSecurity(this);
		m_HBorderGarnishSecurity = new GarnishSecurity(this);
		
		m_RollerGarnishSecurity = new GarnishSecurity(this);
		
		m_LogFile.AddAndSave("onCreate after getAssets");
	    
	    GetMaxSizeConfig();	 
	    
	    m_LogFile.AddAndSave("onCreate after GetMaxSizeConfig");
	    
	    GetBundle(savedInstanceState);
	    
	    m_LogFile.AddAndSave("onCreate after GetBundle");
	    
		// Calculate UI Size
		CalculateUISize();
	    
	    m_LogFile.AddAndSave("onCreate after CalculateUISize");
		
		
		// This reads m_strEditFile, which GetBundle sets, so it must stay after GetBundle. It also
		// has to run before the layout params below take m_iEditDrawViewWidth and
		// m_iEditDrawViewHeight.
		CalculateUIScale(m_strEditFile);
		
		m_LogFile.AddAndSave("onCreate after CalculateUIScale");
		
	    // new RelativeLayout.LayoutParams
	    RelativeLayout.LayoutParams iImageParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	    
	    iImageParam.height = m_iEditDrawViewHeight;
	    iImageParam.width = m_iEditDrawViewWidth;
	    
	    m_LogFile.AddAndSave("onCreate after new RelativeLayout.LayoutParams");
	    

	    m_EditDrawView = new DrawView(this);
	    m_EditDrawView.setLayoutParams(iImageParam);	    
	    
	    m_LogFile.AddAndSave("onCreate after new DrawView");
	    
	    m_GVPrinterInfo.RestoreGlobalVariable();

	    
	    m_LogFile.AddAndSave("onCreate after RestoreGlobalVariable");
	    
	    
	    // The print size is converted into view units before it reaches the view. For example, a
	    // width of 1800 with m_ViewScale 2.0 gives 900. SHORT_SIDE_LIMIT and LONG_SIDE_LIMIT are
	    // read here, so they must be set before this call.
	    int iReturnState = m_EditDrawView.InitDrawView(m_iW4x6 / m_ViewScale, 
	 			          			               m_iH4x6 / m_ViewScale, 
	 			          			               m_iEditDrawViewWidth, 
	 			          			               m_iEditDrawViewHeight, 
	 			          			               m_boFirstLoadPhotoVertical, 
	 			          			               SHORT_SIDE_LIMIT, 
	 			          			               LONG_SIDE_LIMIT);			
	    		
	    // 0 means the bitmap was loaded successfully
	    if(iReturnState != 0)
		{
	    	m_LogFile.AddAndSave("onCreate after InitDrawView failed");
	    	    	    
	    	ShowGetBitmapErrorAlertDialog(BitmapMonitorResult.GetError(this, iReturnState));
			
			// Returning here leaves every button unwired and no garnish set up, so the error
			// dialog is the only thing the user can act on.
			return;
		}
	    
	    m_LogFile.AddAndSave("onCreate after InitDrawView");
	    	    
	    m_EditDrawView.SetViewScale(m_ViewScale);
	    m_EditDrawView.SetDrawViewListener(new OnDrawViewListener());
	    m_EditDrawView.setBackgroundColor(getResources().getColor(R.color.WHITE));
	    
	    m_LogFile.AddAndSave("onCreate after m_EditDrawView set");
	    
	    m_ImageRelativeLayout = (RelativeLayout) findViewById(R.id.m_ImageRelativeLayout);
	    m_ImageRelativeLayout.addView(m_EditDrawView);
	    // The same params object sizes both the DrawView and its container, so both take
	    // m_iEditDrawViewWidth by m_iEditDrawViewHeight.
	    m_ImageRelativeLayout.setLayoutParams(iImageParam);
	    
	    m_LogFile.AddAndSave("onCreate after m_ImageRelativeLayout");
	    
	    // Set Save Folder
	    m_strSaveFolder = Environment.getExternalStorageDirectory().getPath() + File.separator + "Pringo3";
	    
	    // Back Button
        m_BackButton = (ImageButton) findViewById(R.id.m_BackButton);
        
	    m_BackButton.setOnClickListener(new View.OnClickListener()
	    {
			@Override
			public void onClick(View view)
			{
				onBackButtonClicked(view);
			}
	    });
	    
	    // Delete Image Button 
	    m_DeleteImageButton = (ImageButton) findViewById(R.id.m_DeleteImageButton);
	    m_DeleteImageButton.setOnClickListener(new View.OnClickListener()
	    {
			@Override
			public void onClick(View view)
			{
				onDeleteImageButtonClicked(view);
			}
	    });
	    
	    // Rotate Image Button
	    m_RotateImageButton = (ImageButton) findViewById(R.id.m_RotateImageButton);
	    m_RotateImageButton.setOnClickListener(new View.OnClickListener()
	    {
			@Override
			public void onClick(View view)
			{
				onRotateImageButtonClicked(view);
			}
	    });
	    
	    // Save Image Button
	    m_SaveImageButton = (ImageButton) findViewById(R.id.m_SaveImageButton);
	    m_SaveImageButton.setOnClickListener(new View.OnClickListener()
	    {
			@Override
			public void onClick(View view)
			{
				onSaveImageButtonClicked(view);
			}
	    });
	    
	    // Print Image Button
	    m_PrintImageButton = (ImageButton) findViewById(R.id.m_PrintImageButton);	 
	    m_PrintImageButton.setOnClickListener(new View.OnClickListener()
	    {
			@Override
			public void onClick(View view)
			{
				onPrintImageButtonClicked(view);
			}
	    });
	    
	    // Color Garnish Image Button
	    m_ColorGarnishImageButton = (ImageButton) findViewById(R.id.m_ColorGarnishImageButton);
	    m_ColorGarnishImageButton.setOnClickListener(new View.OnClickListener()
	    {
			@Override
			public void onClick(View view)
			{
				// The same asset path is passed in onCreate and in onActivityResult, so all three
				// places must stay in step.
				onGarnishImageButtonClicked(view, "IMG_PRINGO/cgarnish");
			}
	    });
	    
	    // Snow Globe Image Button
	    m_SnowGlobeImageButton = (ImageButton) findViewById(R.id.m_SnowGlobeImageButton);
	    m_SnowGlobeImageButton.setOnClickListener(new View.OnClickListener()
	    {
			@Override
			public void onClick(View view)
			{
				onSnowGlobeImageButtonClicked(view);
			}
	    });
	    
	    // Filter Image Button
	    m_FilterImageButton = (ImageButton) findViewById(R.id.m_FilterImageButton);
	    m_FilterImageButton.setOnClickListener(new View.OnClickListener()
	    {
			@Override
			public void onClick(View view)
			{
				onFilterImageButtonClicked(view);
			}
	    });
	    
	    // Filter Color Select Image Button
	    m_FilterColorSelectImageButton = (ImageButton) findViewById(R.id.m_FilterColorSelectImageButton);	    	    
	    m_FilterColorSelectImageButton.setOnClickListener(new View.OnClickListener()
	    {
			@Override
			public void onClick(View view)
			{
				onFilterColorSelectImageButtonClicked(view);
			}
	    });
	    	    
	    // Border Image Button
	    m_BorderImageButton = (ImageButton) findViewById(R.id.m_BorderImageButton);
	    m_BorderImageButton.setOnClickListener(new View.OnClickListener()
	    {
			@Override
			public void onClick(View view)
			{
				onBorderImageButtonClicked(view);
			}
	    });
	    
	    // Brush And Roller Image Button
	    m_BrushAndRollerImagebutton = (ImageButton) findViewById(R.id.m_BrushAndRollerImagebutton);
	    m_BrushAndRollerImagebutton.setOnClickListener(new View.OnClickListener()
	    {
			@Override
			public void onClick(View view)
			{
				onBrushAndRollerImageButtonClicked(view);
			}
	    });
	    
	    // Brush And Roller LinearLayout
	    m_BrushAndRollerLinearLayout = (LinearLayout) findViewById(R.id.m_BrushAndRollerLinearLayout);	    
	    
	    // Brush Image Button
	    m_BrushImageButton = (ImageButton) findViewById(R.id.m_BrushImageButton);
	    m_BrushImageButton.setOnClickListener(new View.OnClickListener()
	    {
			@Override
			public void onClick(View view)
			{
				onBrushImageButtonClicked(view);
			}
	    });
	    
	    // Roller Image Button
	    m_RollerImageButton = (ImageButton) findViewById(R.id.m_RollerImageButton);	    
	    m_RollerImageButton.setOnClickListener(new View.OnClickListener()
	    {
			@Override
			public void onClick(View view)
			{
				onRollerImageButtonClicked(view);
			}
	    });
	    
	    // Business Card And Greeting Card LinearLayout
	    m_BusinessCardAndGreetingCardLinearLayout = (LinearLayout) findViewById(R.id.m_BusinessCardAndGreetingCardLinearLayout);
	    
	    // Business Card And Greeting Card Button
	    m_BusinessCardAndGreetingCardImageButton = (ImageButton) findViewById(R.id.m_BusinessCardAndGreetingCardImageButton);
	    m_BusinessCardAndGreetingCardImageButton.setOnClickListener(new View.OnClickListener()
	    {
			@Override
			public void onClick(View view)
			{
				onBusinessCardAndGreetingCardImageButtonClicked(view);
			}
	    });
	    
	    // Business Card Button
	    m_BusinessCardImageButton = (ImageButton) findViewById(R.id.m_BusinessCardImageButton);
	    m_BusinessCardImageButton.setOnClickListener(new View.OnClickListener()
	    {
			@Override
			public void onClick(View view)
			{
				onBusinessCardImageButtonClicked(view);
			}
	    });
	    
	    // Greeting Card Button
	    m_GreetingCardImageButton = (ImageButton) findViewById(R.id.m_GreetingCardImageButton);
	    m_GreetingCardImageButton.setOnClickListener(new View.OnClickListener()
	    {
			@Override
			public void onClick(View view)
			{
				onGreetingCardImageButtonClicked(view);
			}
	    });
	    
	    // Collage Button
	    m_CollageImageButton = (ImageButton) findViewById(R.id.m_CollageImageButton);
	    m_CollageImageButton.setOnClickListener(new View.OnClickListener()
	    {
			@Override
			public void onClick(View view)
			{
				onCollageImageButtonClicked(view);
			}
	    });
	    
	    // Text Button
	    m_TextImageButton = (ImageButton) findViewById(R.id.m_TextImageButton);
	    m_TextImageButton.setOnClickListener(new View.OnClickListener()
	    {
			@Override
			public void onClick(View view)
			{
				onTextImageButtonButtonClicked(view);
			}
	    });
	    
	    // QRCode Button
	    m_QRCodeImageButton = (ImageButton) findViewById(R.id.m_QRCodeImageButton);
	    m_QRCodeImageButton.setOnClickListener(new View.OnClickListener()
	    {
			@Override
			public void onClick(View view)
			{
				onQRcodeImageButtonButtonClicked(view);
			}
	    });
	    
	    m_LogFile.AddAndSave("onCreate after buttons");
	    
	    // HaveLastEdit based on whether the activity is re-created
	    if(HaveLastEdit(savedInstanceState))
	    {
	    	m_LogFile.AddAndSave("onCreate after HaveLastEdit");
	    	
	    	if(!InitGarnishByLastEdit())
	    	{
	    		m_LogFile.AddAndSave("onCreate after InitGarnishByLastEdit failed");
	    		
	    		return;
	    	}
	    }	    
	    else
	    {
	    	m_LogFile.AddAndSave("onCreate after HaveLastEdit failed");
	    	
	    	if(!InitGarnish())
	    	{
	    		m_LogFile.AddAndSave("onCreate after InitGarnish failed");
	    		
	    		return;
	    	}	    		
	    }
	    
	    m_LogFile.AddAndSave("onCreate after HaveLastEdit all");
	    
	    m_EditButtonGroupLinearLayout = (LinearLayout) findViewById(R.id.m_EditButtonGroupLinearLayout);				
	    m_EditButtonGroupRelativeLayout = (RelativeLayout) findViewById(R.id.m_EditButtonGroupRelativeLayout);
	    
	    // Paint
	    m_NormalPaint.setAntiAlias(true);
	    m_NormalPaint.setFilterBitmap(true);
	    
	    m_LogFile.AddAndSave("onCreate after m_NormalPaint");
	    	    
	    CreateFilter();
	    
	    m_LogFile.AddAndSave("onCreate after CreateFilter");
	    
	    CreateBorderCatalog();
	    
	    m_LogFile.AddAndSave("onCreate after CreateBorderCatalog");
	    
	    CreateGarnishCatalog("IMG_PRINGO/cgarnish");
	    
	    m_LogFile.AddAndSave("onCreate after CreateGarnishCatalog");
	    
	    CreateBrush();
	    m_LogFile.AddAndSave("onCreate after CreateBrush");
	    
	    CreateRollerCatalog();
	    
	    m_LogFile.AddAndSave("onCreate after CreateRollerCatalog");
	    
	    CreateHint();
	    
	    m_LogFile.AddAndSave("onCreate after CreateHint");
	    
	    // The filter button is the edit state selected when the screen opens.
	    DecideEditButtonState(R.id.m_FilterImageButton);
	    
	    m_LogFile.AddAndSave("onCreate after DecideEditButtonState");
	    
	    // The patch hint is shown only when Patch002 returned true, and only if onCreate got past
	    // every early return.
	    if(boDoPatch002)
	    {
	    	m_LogFile.AddAndSave("onCreate after boDoPatch002 false");
	    	
	    	ShowAlertDialog(getString(R.string.HINT_PATCH_002), getString(R.string.WARNNING), android.R.drawable.ic_menu_info_details, false);
	    }

	    m_LogFile.AddAndSave("onCreate finished");
	}
    
	@Override
	protected void onStart()
	{
		super.onStart();	
		
		FlurryUtility.onStartSession(this, "FLURRY_API_KEY");
		
		m_LogFile.AddAndSave("onStart");
		m_GVUserInfo.RestoreGlobalVariable();
		if(m_GVUserInfo.GetVerify() == 1)
		{			
			FlurryUtility.logEvent(	"UI_PAGE_edit_photo_TARGET_stay_time", 
									"User", UserInfo.GetUser(this));
		}
		
		m_LogFile.AddAndSave("onStart finished");
		LOG.i("onStart()", "PictureEditActivity");
	}
	
    @Override
    protected void onNewIntent(Intent intent) 
    {
        //
        // onNewIntent is called when this Activity has already 
        // been launched. so we have to update our Intent.
        //
        setIntent(intent);
        super.onNewIntent(intent);
    } 	
	
	@Override
	protected void onResume() 
	{	
		super.onResume();				
				
		// The NFC info delivered here is kept so onPause can pass it back when foreground dispatch
		// is disabled. IsStop always returns false.
		NFCInfo.CheckNFC(new NfcListener(), this, new NFCInfo.INfcPreview() {
			
			@Override
			public void GetNfcData(NFCInfo info) {
				mNFCInfo = info;
			}
			
			@Override
			public boolean IsStop() {
				return false;
			}
		});
		
        // The snow globe flag is cleared on every resume, as well as when a snow globe result (38)
        // arrives.
        if(GetSnowBallButtoncliked())
    	{   		
        	SetSnowBallButtonClicked(false);
      	}
        
        LOG.i("onResume()", "PictureEditActivity");
	}
	
	@Override
	protected void onPause()
	{		
		// Dispatch is released before super.onPause, while the activity is still in the
		// foreground.
		NFCInfo.disableForegroundDispatch(mNFCInfo, this);
		
		super.onPause();		
			
		LOG.i("onPause()", "PictureEditActivity");
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		
		// The timed event is ended on every stop, even though onStart logs it only for a verified
		// user.
		FlurryUtility.endTimedEvent("UI_PAGE_edit_photo_TARGET_stay_time");         
		FlurryUtility.onEndSession(this);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		
		// The bottom edge is read here because the view has been laid out by the time focus
		// arrives. Until the first focus change it stays 0.
		m_EditDrawViewBottom = m_EditDrawView.getBottom();
	}	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// A result without an Intent is dropped before the switch. So even a download center
		// result (34) with no data does not rebuild the catalogs.
		if(data == null)
		{
			return;
		}
		
	    switch(requestCode)
	    {    
	    	// Download center
	    	case 34:
    		// Only result 35 resets the border and roller selections to -1 and removes the border.
    		// The catalogs below are rebuilt for any result code.
    		if(resultCode == 35)
    		{        			
    			m_iSelectBorder = -1;
    	    	m_iSelectBorderCatalog = -1;
    			m_iSelectRoller = -1;
    			m_iCurrentRollerCatalog = -1;
    			
    			m_EditDrawView.RemoveBorder();
    			m_EditDrawView.invalidate();
    			
    			LOG.e("RESULT_DOWNLOAD_CENTER_ACTIVITY", "RESULT_DOWNLOAD_CENTER_ACTIVITY");
    		}    		
    		
    		CreateGarnishCatalog("IMG_PRINGO/cgarnish");
        	CreateBorderCatalog();        	
        	CreateRollerCatalog();		    
			break;
			
	    	// Text
	    	case 25:
				AddText(data);
				
				break;	    		
	    	// Verify
	    	case 12:
	    		
	    		// Only result 42 goes on. The extra must match a Verify.VerifyToWhere constant
	    		// name exactly, or valueOf throws IllegalArgumentException.
	    		if(resultCode == 42)
	    		{
	    			if(data != null)
	        		{        				
	        			Bundle BunLoginData = data.getExtras();
	        			if(BunLoginData != null)
	        			{    	
	        				String strButtonKey = data.getStringExtra("BUNDLE_MSG_VERIFY_TRIGGER_BUTTON");
	        				
	        				if(strButtonKey != null)
	        				{ 	        					
	        					onDownloadCenterImageButtonClicked(null, Verify.VerifyToWhere.valueOf(strButtonKey));
	        				}
	        			}	        			
	        		}  
	    		}
	    		
	    		break;

	    	// QR code
	    	case 26:
	    		
	    		AddQRCode(data);
	    		break;
	    	
	    	// Snow globe edit
	    	case 38:

	    		SetSnowBallButtonClicked(false);
	    		AddSnowGlobe(data);
	    		
	    		break;	   
	    		
	    	// Brush color pick
	    	case 27:
				//get and set brush color
	    	
				SetBrushFromColorPaint(data);	
				
				break;
	    		
	    	// Select photo for business card or greeting card
	    	case 18:
	    		if(data != null)
        		{        				
        			Bundle BunBCIData = data.getExtras();
        			if(BunBCIData != null)
        			{      
        				String strEditFilePath = BunBCIData.getString("BUNDLE_MSG_SELECT_PHOTO_PATH");
        				
        				// This is called with the new path before m_strEditFile is overwritten, so
        				// it still sees the photo that was being edited. Swapping these two lines
        				// would change what it compares.
        				HaveInterruptLastEditPhoto(strEditFilePath);
        				
        				m_strEditFile = strEditFilePath;
        				
        				String strUserBCINameOnCard = BunBCIData.getString("BUNDLE_MSG_BCI_NAME");
        				String strToSomeone = BunBCIData.getString("BUNDLE_MSG_GCI_TOSOMEONE");
        				
        				// The background thread starts only when a name or a recipient was passed.
        				// The waiting dialog is shown before the thread starts, so it is already
        				// up while the card info is added.
        				if(strUserBCINameOnCard != null || strToSomeone != null)
            			{	 
            				CreateWaitingHintDialog();
        	    			m_WaitingHintDialog.show();        	    			
        	    			
        	    			(new AddCardInfoThread(BunBCIData)).start();	
            			}  
        			}	        			
        		}  
	    		
	    		break;
	    		
	    	default:
	    		
	    		break;
	    }
	    
	    LOG.i("onActivityResult", "PictureEditActivity");
	}
	
	public void onBackButtonClicked(View view)
	{		
		CanLeave();		
	}
	
	@Override
	public void onBackPressed()
	{
		// 96: brush mode
		if(m_EditDrawView.GetMode() == 96)
		{
			onCancelBrushButtonClicked(null);
		}
		// 95: roller mode
		else if(m_EditDrawView.GetMode() == 95)
		{
			onCancelRollerButtonClicked(null);
		}
		else
		{
			onBackButtonClicked(null);
		}
	}
	
	/**
	 * Unsaved edits bring up the leave dialog. With no edits the screen exits at once.
	 */
	void CanLeave()
	{
		if(m_EditDrawView.IsEdit())
		{
			ShowLeaveAlertDialog();
		}
		else
		{
			Exit();
		}			
	}
	
	/**
	 * The screen always finishes with RESULT_CANCELED and an empty Intent. The drawing is cleared,
	 * and the temp folder under the app root is deleted before finish.
	 */
	void Exit()
	{
		LOG.i("onBackPressed", "PictureEditActivity");		
		
		setResult(RESULT_CANCELED, new Intent());
		
		m_EditDrawView.Clear();

		FileUtility.DeleteFolder(FileUtility.GetSDAppRootPath(this) + "/temp");
        
		finish();		
	}
}
