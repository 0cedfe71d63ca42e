/*
 * Runs a collage editor screen: the user picks a template from a horizontal thumbnail strip, fills
 * its photo slots, nudges each photo and saves the composed image. CreateCollage picks a template
 * folder from the orientation and mode, builds a CollageAdapter and starts a CollageLoader. When
 * loading finishes, CollageLoadFinishListener attaches the adapter and clicks the selected item.
 * OnClickItem checks the template and calls SelectCollage. CollageInfoLoader parses the template
 * XML, InitCollage builds a new CollageView, and EditPhotoLoader loads the photos before swapping
 * that view onto the screen. The slot photo paths, the selected slot and template, and the
 * orientation with its swapped size limits are shared by all these steps and are saved across
 * recreation. Next runs SaveImage, which writes a PNG and then either returns it to the caller or
 * opens a card info screen.
 */
package com.evreza.libactivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evreza.HitiChunk.HitiChunk;
import com.evreza.HitiChunk.HitiChunkUtility;
import com.evreza.bitmapmanager.BitmapMonitor;
import com.evreza.bitmapmanager.BitmapMonitorResult;
import com.evreza.nfc.utility.NFCInfo;
import com.evreza.nfc.utility.NfcListener;
import com.evreza.prinfan.R;
import com.evreza.pringo3.DownloadCenterActivity;
import com.evreza.pringo3.ForceVerifyActivity;
import com.evreza.pringo3.SelectSourceAlbumActivity;
import com.evreza.ui.cacheadapter.CacheAdapter;
import com.evreza.ui.cacheadapter.viewholder.BaseViewHolder;
import com.evreza.ui.cacheadapter.viewholder.CollageViewHolder;
import com.evreza.ui.collageview.BusinessCardInfo;
import com.evreza.ui.collageview.CollageInfoGroup;
import com.evreza.ui.collageview.CollageParser;
import com.evreza.ui.collageview.CollageView;
import com.evreza.ui.collageview.CollageViewTouchListener;
import com.evreza.ui.collageview.GreetingCardInfo;
import com.evreza.ui.drawview.garnishitem.PathLoader.CollageLoader;
import com.evreza.ui.drawview.garnishitem.PathLoader.LoadFinishListener;
import com.evreza.ui.drawview.garnishitem.security.GarnishSecurity;
import com.evreza.ui.horizontallistview.HorizontalListView;
import com.evreza.utility.FileUtility;
import com.evreza.utility.LogManager;
import com.evreza.utility.Verify;
import com.evreza.utility.VerifySnap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class CollageActivity extends Activity 
{	    
	/**
	 * Built once by CreateWaitingHintDialog and reused. It is shown while a template or a save is
	 * in progress and dismissed by EditPhotoLoader.onPostExecute or SaveImage.onPostExecute.
	 */
	private AlertDialog   				  m_WaitingHintDialog 				= null;
	private View		  				  m_WaitingDialogView				= null;
	private ProgressBar 				  m_WaitingProgressBar				=  null;
	private TextView 	 				  m_WaitingMSGTextView 				= null;
	
	/**
	 * Parsed description of the template on screen. CollageInfoLoader.onPostExecute replaces it,
	 * and the two Create*InfoBundle methods read its card layout.
	 */
	private CollageInfoGroup              m_CollageInfoGroup			    = null;	
	/**
	 * Template view currently attached to m_ImageRelativeLayout. It stays null until the first
	 * EditPhotoLoader finishes, and saving, state saving and onDestroy check for that.
	 */
	private CollageView 				  m_CollageView				        = null;	
						  					  
	/**
	 * One photo path per template slot, indexed like the draw views. InitCollage pads it by
	 * repeating entry 0, and ChangeCollageViewPhoto replaces one entry in place.
	 */
	private ArrayList<String>  			  m_CollageEditPhotoPaths			= null;
	/**
	 * Temp XML files holding each draw view's edit state. They are written in onSaveInstanceState,
	 * read back by HaveLastEdit and consumed by EditPhotoLoader during a restore.
	 */
	private ArrayList<String>  			  m_CollageLastEditPhotoXMLs		= null;
	/**
	 * Slot index taken from the tapped add-photo button's view id. It is -1 until a slot has been
	 * tapped, and request 28's result writes the picked photo into this slot.
	 */
	int                                   m_iSelectCollageView              = -1;  
	
	/**
	 * Album lookup fallback used by onAddPhotoImageButtonClicked when the slot's own photo has no
	 * MediaStore entry.
	 */
	private String                		  m_strDefaultEditFile			    = null;
	/**
	 * 0 selects plain collages, 1 business cards and 2 greeting cards, as tested by
	 * IsBusinessCardMode and IsGreetingCardMode.
	 */
	private int                   	   	  m_CollageMode 				    = 0;
	 
	/**
	 * Divisor from template pixel size to strip thumbnail size, used for both the cell size and
	 * the placeholder bitmap in CreateCollage.
	 */
	int		 							  m_DefaultOrgThumbnailViewScale    = 4;     
	
	/**
	 * The H groups are shown for landscape templates and the V groups for portrait ones.
	 * ShowFineButtonGroup binds all of them on its first call.
	 */
	RelativeLayout                        m_H1FineButtonGroupRelativeLayout = null;
	ImageButton                           m_HFineSacleUpImageButton         = null;
	ImageButton                           m_HFineSacleDownImageButton       = null;
	RelativeLayout                        m_H2FineButtonGroupRelativeLayout = null;
	ImageButton                           m_HFineUpImageButton              = null;
	ImageButton                           m_HFineDownImageButton            = null;
	ImageButton                           m_HFineLeftImageButton            = null;
	ImageButton                           m_HFineRightImageButton           = null;
	 
	RelativeLayout                        m_V1FineButtonGroupRelativeLayout = null;
	ImageButton                           m_VFineSacleUpImageButton         = null;
	ImageButton                           m_VFineSacleDownImageButton       = null;
	RelativeLayout                        m_V2FineButtonGroupRelativeLayout = null;
	ImageButton                           m_VFineUpImageButton              = null;
	ImageButton                           m_VFineDownImageButton            = null;
	ImageButton                           m_VFineLeftImageButton            = null;
	ImageButton                           m_VFineRightImageButton           = null;
	
	/**
	 * One checker per orientation. CreateCollage hands the one matching the folder to the loader,
	 * and CheckVerifyCollage picks one from the path.
	 */
	GarnishSecurity 					  m_VCollageGarnishSecurity        = null;
	GarnishSecurity 					  m_HCollageGarnishSecurity        = null;
	
	ImageButton 						  m_RotateCollageImageButton	    = null;
	
	RelativeLayout      	    		  m_CollageRelativeLayout		    = null;
	HorizontalListView                    m_CollageHorizontalListView        = null;
	/**
	 * Added to each strip cell's width only, not its height.
	 */
	int                                   m_CollageViewHorizontalSpacing     = 12;
	CollageAdapter                        m_CollageAdapter                   = null;
	/**
	 * Asset-relative folder of the template set being listed; CreateCollage recomputes it on every
	 * call.
	 */
	String                                m_strCollageFolderPath             = null;
	/**
	 * Folder of the last template actually loaded. Resetting it to "" makes OnClickItem reload
	 * even when the same index is clicked again.
	 */
	String                                m_strLastCollageFolderPath         = "";
	CollageLoader                         m_CollageLoader                    = null;
	CollageLoadFinishListener             m_CollageLoadFinishListener        = null;
	/**
	 * Thumbnail paths of the current set. The same instance is handed to CollageLoader and read by
	 * the adapter, so CreateCollage clears it rather than replacing it.
	 */
	ArrayList<String> 	 			      m_strCollageFilePathList           = null;
	int                                   m_iCollageFileCount                = 0;
	/**
	 * Index into m_strCollageFilePathList of the selected template; it is saved in instance state
	 * and reset to 0 in card modes.
	 */
	int                                   m_iSelectCollageFile               = 0;
	/**
	 * Current orientation. It starts true, but onCreate's call to onRotateCollageButtonClicked
	 * flips it to false before the first CreateCollage runs.
	 */
	boolean                               m_boVertical                       = true;
	/**
	 * Orientation read from saved state; WillInitCollageByLastEdit compares it with m_boVertical.
	 */
	boolean                               m_boLastVertical                   = true;
	/**
	 * Strip cell size in pixels, derived in CreateCollage and applied in InitItem and LoadFinish.
	 */
	int               					  m_iCollageItemSizeWidth   		= 0;
	int               					  m_iCollageItemSizeHeight   		= 0;
	
	/**
	 * Latest background loaders. Each is stopped before a new one is created, so only the newest
	 * one's onPostExecute acts.
	 */
	CollageInfoLoader                     m_CollageInfoLoader                = null;
	EditPhotoLoader					      m_EditPhotoLoader                  = null;
	/**
	 * White placeholder shown in strip cells until their thumbnail arrives.
	 */
	Bitmap                                m_DefaultCollageThumbnailBmp       = null;

	/**
	 * True from WillInitCollageByLastEdit until EditPhotoLoader has loaded the saved XML state.
	 * While it is set, a photo picked in the album is parked in m_InterruptLastEditPhotoPath
	 * instead of being applied.
	 */
	private boolean                  	 m_FromLastEdit						= false;
	private String                		 m_InterruptLastEditPhotoPath		= null;
	
	Object 			  		             m_Lock								= new Object();
	
	AssetManager                          m_AssetManager                     = null;
	
	TextView                              m_TitleTextView                    = null;
	ProgressBar                           m_ProgressBar                      = null;
	ImageButton                           m_BackButton                       = null;
	ImageButton                           m_NextButton                       = null;
	     
	RelativeLayout             			  m_ImageRelativeLayout			   	= null;
	
	ImageButton                           m_CollageDownloadCenterImageButton    = null;
	
	/**
	 * Cache and pending-queue limits passed to every new CollageAdapter.
	 */
	public static final int               HORIZONTAL_CACHE_BITMAP_SIZE       = 8;
	public static final int               PENDDING_SIZE                      = 32;
	
	/**
	 * Sent to the album picker under BUNDLE_MSG_COLLAGE_FOLLOW when a slot is tapped.
	 */
	public static final int 			  IN_COLLAGE_FOLLOW_START	     	= 1;
	public static final int 			  IN_COLLAGE_FOLLOW_PERIOD	     	= 2;	
	
	
	/**
	 * Side of the square download-center button, one sixth of the screen width. For example, a
	 * 1080-pixel screen gives 180.
	 */
	int                                   m_iCollageItemSize                 = 0; 
	/**
	 * Left and right margin of the download-center button.
	 */
	int                                   m_CollagerViewHorizontalSpacing    = 0;   
	 
	LogManager                            LOG                                = null;
	/**
	 * Template pixels per on-screen pixel, set by CalculateUIScale. Template sizes are divided by
	 * it to get view sizes.
	 */
	float                                 m_ViewScale 			  		= 0;    
	int                                   m_iScreenWidth               		= 0;
	int                                   m_iScreenHeight              		= 0;
	/**
	 * Template short and long side limits from string resources. Every rotation swaps them, so the
	 * pair always matches m_boVertical.
	 */
	int                      			  m_iW4x6                      	    = 0;
	int                         		  m_iH4x6                      		= 0;  
	int                         		  m_iEditDrawViewWidth         		= 0;
	int                         		  m_iEditDrawViewHeight        		= 0;
	
	/**
	 * Drawables for the strip check mark; card modes replace them in onCreate.
	 */
	int 								  m_iVSelectID 				= 0;	
	int 								  m_iHSelectID 				= 0;	
	
	/**
	 * Shows the login and verify flow before the download center opens.
	 */
	VerifySnap                            m_VerifyDialog						= null;
	
	/**
	 * NFC state captured in onResume and released in onPause.
	 */
	NFCInfo								 mNFCInfo= null;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		// Must come before setContentView, or the platform refuses the window feature.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_collage);  
		
		// LOG is created first because CalculateUISize logs through it.
		LOG = new LogManager(0);
		m_AssetManager = getAssets();  
		m_VerifyDialog = new VerifySnap(this);
		
		// Created before GetBundle, which appends the intent's photo path to it.
		m_CollageEditPhotoPaths    = new ArrayList<String>(); 
		m_VCollageGarnishSecurity  = new GarnishSecurity(this);
		m_HCollageGarnishSecurity  = new GarnishSecurity(this);
		
		// GetBundle must run before CalculateUISize, and both before any view setup, because the
		// mode, sizes and scale feed the layout code below.
		GetBundle(CollageActivity.this.getIntent().getExtras());
		CalculateUISize();
		CalculateUIScale();
		
		m_TitleTextView = (TextView)findViewById(R.id.m_TitleTextView);
		m_TitleTextView.setText(getString(R.string.CollageActivity_m_TitleTextView));
		
		m_CollageDownloadCenterImageButton = (ImageButton) findViewById(R.id.m_CollageDownloadCenterImageButton);
		m_CollageDownloadCenterImageButton.setOnClickListener(new View.OnClickListener()
		{ 
			@Override
			public void onClick(View v) 
			{
				// The download center opens only after verification. HaveVerified opens it at
				// once, while GoToVerifyPage starts the verify screen under request 12, and
				// onActivityResult then opens the download center when that screen returns data.
				m_VerifyDialog.ShowVerifyLoginDialog(null, new VerifySnap.VerifyListener()
				{
					@Override 
					public void HaveVerified(Verify.VerifyToWhere where)
					{
						onCollageDownloadCenterImageButtonClicked(null);
					}  

					@Override
					public void GoToVerifyPage(Intent intent) 
					{ 
						startActivityForResult(intent, 12);
					} 

					@Override 
					public Intent SetVerifyPage() 
					{ 
						return new Intent(CollageActivity.this, ForceVerifyActivity.class);
					}
				}); 
			}  
		}); 
		// Square button of m_iCollageItemSize, which CalculateUISize has already set.
		m_CollageDownloadCenterImageButton.getLayoutParams().height = m_iCollageItemSize;
		m_CollageDownloadCenterImageButton.getLayoutParams().width = m_iCollageItemSize;	
		
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) m_CollageDownloadCenterImageButton.getLayoutParams();
		// Margins set on the same params object still attached to the button, so no
		// setLayoutParams call is made.
		lp.setMargins(m_CollagerViewHorizontalSpacing,0,m_CollagerViewHorizontalSpacing,0);
		
		m_iVSelectID = R.drawable.v_collage_select;
		m_iHSelectID = R.drawable.h_collage_select;
		
		// Card modes change the title and the check-mark drawables. If the mode value is neither 1
		// nor 2, the collage defaults remain.
		if(IsBusinessCardMode())
		{
			m_TitleTextView.setText(getString(R.string.CollageActivity_FOR_BUSINESS_CARD_m_TitleTextView));
			
			m_iVSelectID = R.drawable.v_business_card_select;
			m_iHSelectID = R.drawable.h_business_card_select;
		}

		if(IsGreetingCardMode())
		{
			m_TitleTextView.setText(getString(R.string.CollageActivity_FOR_GREETING_CARD_m_TitleTextView));
			//Change greeting card icon
			m_iVSelectID = R.drawable.v_business_card_select;
			m_iHSelectID = R.drawable.h_business_card_select;
		}
		
		m_ProgressBar = (ProgressBar)findViewById(R.id.m_ProgressBar);
		m_BackButton = (ImageButton)findViewById(R.id.m_BackButton);
		m_BackButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				onBackButtonClicked(v);			
			}  
		}); 
		m_NextButton = (ImageButton)findViewById(R.id.m_NextButton);
		m_NextButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				onNextButtonClicked(v);			
			}  
		}); 
		m_ProgressBar.setVisibility(View.GONE);		
		
		// Placeholder only; CreateCollage overwrites it from the mode and orientation.
		m_strCollageFolderPath = "IMG_PRINGO/vcollage";  
		
		m_ImageRelativeLayout = (RelativeLayout)findViewById(R.id.m_ImageRelativeLayout); 
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)m_ImageRelativeLayout.getLayoutParams();
		// The edit area is a square as wide as the screen, matching m_iEditDrawViewWidth and
		// m_iEditDrawViewHeight.
		params.width = params.height = m_iScreenWidth;
		m_ImageRelativeLayout.setLayoutParams(params);
		m_ImageRelativeLayout.setBackgroundColor(getResources().getColor(R.color.COLLAGE_VIEW_BACKGROUND_COLOR)); 
		
		// The first call also binds every fine-adjust button. They stay hidden until a template
		// view is attached.
		ShowFineButtonGroup(false);
		
		// Flips the initial portrait flag to landscape, swaps the limits and starts the first
		// CreateCollage.
		onRotateCollageButtonClicked(null);
		// A restore realigns orientation and sets the last-edit flag. When the saved orientation
		// differs, the template list requested by the rotation above is requested again for it.
		if(HaveLastEdit(savedInstanceState))
		{ 
			WillInitCollageByLastEdit();
			LOG.i("WillInitCollageByLastEdit","OnCreate");
		} 
		
		
		// Covers the screen until EditPhotoLoader.onPostExecute dismisses it.
		CreateWaitingHintDialog();
		m_WaitingHintDialog.show();
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		
		LOG.i("onStart()", "CollageActivity"); 
	}
	
	@Override
	protected void onNewIntent(Intent intent)
	{
		// Makes getIntent return the new intent. GetBundle only reads extras in onCreate, so the
		// new extras are not applied to this instance.
		setIntent(intent);
		super.onNewIntent(intent);
	}
	
	@Override
    protected void onResume() { 
		super.onResume();

		// IsStop returning false keeps the NFC check active. The delivered NFCInfo is kept so
		// onPause can disable foreground dispatch on it.
		NFCInfo.CheckNFC(new NfcListener(),this,new NFCInfo.INfcPreview()
		{
			@Override
			public boolean IsStop() 
			{
				return false;
			}
			
			@Override
			public void GetNfcData(NFCInfo info) 
			{
				mNFCInfo = info;
			}
		});
		
		LOG.i("onResume()", "CollageActivity");
	}
	
	@Override
	protected void onPause()
	{
		// Foreground dispatch is turned off before super.onPause, while the activity is still
		// resumed.
		NFCInfo.disableForegroundDispatch(mNFCInfo, this);
		super.onPause();
		
		LOG.i("onPause()", "CollageActivity");
	}
	
	@Override
	public void onStop() { 
		super.onStop();	
		
		LOG.i("onStop","CollageActivity");
	} 

	@Override
	public void onDestroy() { 
		super.onDestroy();	
		
		LOG.i("onDestroy","CollageActivity");
		
		// Detaches the template view so its child views are released along with the activity.
		if(m_CollageView != null) 
		{
			m_CollageView.RemoveAllView();
			m_ImageRelativeLayout.removeView(m_CollageView);
		}
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    	super.onActivityResult(requestCode, resultCode, data); 
    	
		// A result without data is ignored for every request code, including a verify screen
		// closed without data.
		if (data == null) 
		{
			return;
		} 
		
		LOG.i("onActivityResult","CollageActivity");

		switch (requestCode) 									
		{	 
		// 36 and 37 are the request codes of StartBusinessCardInfo and StartGreetingCardInfo. The
		// card screen's extras are passed on unchanged through StartPictureEdit(Bundle), which
		// finishes with result 18.
		case 36:
		case 37:
			if (data.getExtras() == null) {
				return;
			}
			
			StartPictureEdit(data.getExtras());
			// falls through to the download center result check
		case 34:		
			// Request 34 comes from onDownloadCenterImageButtonClicked. Result 35 clears the last
			// folder so OnClickItem reloads the template even at the same index, then the strip is
			// rebuilt.
			if (resultCode == 35)		
			{		
				m_strLastCollageFolderPath = "";
				LOG.e("RESULT_DOWNLOAD_CENTER_ACTIVITY", "RESULT_DOWNLOAD_CENTER_ACTIVITY");
				CreateCollage();
			}
			break;		
		// Returning from the verify screen started under request 12 opens the download center.
		case 12: 
			onCollageDownloadCenterImageButtonClicked(null);
			break;
		// Request 28 comes from the album picker opened in onAddPhotoImageButtonClicked. Result 29
		// carries the chosen photo path for slot m_iSelectCollageView.
		case 28:
			if(resultCode == 29) {	
				if (data.getExtras() == null) {
					return;
				}
				
				String strPhotoPath = data.getExtras().getString("BUNDLE_MSG_SELECT_PHOTO_PATH");
				// During a restore the new template view may not be attached yet, so the path
				// waits for HaveInterruptLastEditPhoto to apply it after the swap.
				if(GetFromLastEdit())
				{
					m_InterruptLastEditPhotoPath = strPhotoPath;
				}
				else 
				{
					ChangeCollageViewPhoto(strPhotoPath);
				}	                	            	                
			}
			break;
		default:
			break;
		}							
    }
    
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Without a CollageView nothing more is saved. The XML list key is then absent from the
		// bundle, so HaveLastEdit returns false on recreate.
		if(m_CollageView == null) return;
		
		LOG.i("onSaveInstanceState", "CollageActivity");
		
		// Files from the previous save are deleted first, so only one set of temp XMLs exists per
		// saved state.
		if( m_CollageLastEditPhotoXMLs == null ) {
			m_CollageLastEditPhotoXMLs = new ArrayList<String>();
		}
		
		/*
		*	remove last time save xml
		*/
		for (int i = 0; i < m_CollageLastEditPhotoXMLs.size(); i++) 
		{
			FileUtility.DeleteFile(m_CollageLastEditPhotoXMLs.get(i));
		}
		m_CollageLastEditPhotoXMLs.clear();
		
		
		// Each key is removed before it is put, so a value from an earlier save in the same bundle
		// cannot survive.
		outState.remove("BUNDLE_MSG_COLLAGE_EDIT_PHOTO_PATHS");
		outState.remove("BUNDLE_MSG_COLLAGE_SELECT_VIEW_INDEX");
		outState.remove("BUNDLE_MSG_COLLAGE_SELECT_COLLAGE_FILE");
		outState.putStringArrayList("BUNDLE_MSG_COLLAGE_EDIT_PHOTO_PATHS", m_CollageEditPhotoPaths);
		outState.putInt("BUNDLE_MSG_COLLAGE_SELECT_VIEW_INDEX", m_iSelectCollageView);
		outState.putInt("BUNDLE_MSG_COLLAGE_SELECT_COLLAGE_FILE", m_iSelectCollageFile);
		// One fresh temp XML path per draw view, so the list size equals GetDrawViewNumbers when
		// SaveGarnish2XML receives it.
		for (int i = 0; i < m_CollageView.GetDrawViewNumbers(); i++) 
		{
			String strTemp = FileUtility.GetSDAppRootPath(this) + "/temp" + "/" + FileUtility.GetNewName(".xml", "");
			m_CollageLastEditPhotoXMLs.add(strTemp);		
		}
		
		outState.remove("BUNDLE_MSG_COLLAGE_LAST_EDIT_PHOTO_XMLS");
		outState.remove("BUNDLE_MSG_COLLAGE_FILE_VERTICAL");
		outState.putStringArrayList("BUNDLE_MSG_COLLAGE_LAST_EDIT_PHOTO_XMLS", m_CollageLastEditPhotoXMLs);
		outState.putBoolean("BUNDLE_MSG_COLLAGE_FILE_VERTICAL", m_boVertical);
		
		
		
		LOG.i("onSaveInstanceState", "GetDrawViewNumbers: " + m_CollageView.GetDrawViewNumbers());
		LOG.i("onSaveInstanceState", "m_CollageLastEditPhotoXMLs size: " + m_CollageLastEditPhotoXMLs.size());
		// The temp folder is created before SaveLastEditProgress writes into it.
		FileUtility.CreateFolder(FileUtility.GetSDAppRootPath(this) + "/temp");
		SaveLastEditProgress(m_CollageLastEditPhotoXMLs);
	}
	
	/**
	 * Writes each draw view's garnish state into the matching file in the list and returns the
	 * view's success flag.
	 */
	boolean SaveLastEditProgress(ArrayList<String> CollageLastEditPhotoXMLs) 
	{
		return m_CollageView.SaveGarnish2XML(CollageLastEditPhotoXMLs);		
	}
	
	boolean HaveLastEdit(Bundle savedInstanceState)
	{
		// Reset first, so a fresh start or a bundle without the key leaves no stale XML list
		// behind.
		m_CollageLastEditPhotoXMLs = null;
		
		if( savedInstanceState != null && savedInstanceState.containsKey("BUNDLE_MSG_COLLAGE_LAST_EDIT_PHOTO_XMLS") ) 
		{	
			LOG.i("HaveLastEdit", "Get savedInstanceState");
			
		    // This replaces the list built from the intent in GetBundle with the saved list. A state
		    // saved before any collage was shown keeps the intent's list.
		    m_CollageEditPhotoPaths = savedInstanceState.getStringArrayList("BUNDLE_MSG_COLLAGE_EDIT_PHOTO_PATHS");
		    m_iSelectCollageView    = savedInstanceState.getInt("BUNDLE_MSG_COLLAGE_SELECT_VIEW_INDEX");
		    m_iSelectCollageFile    = savedInstanceState.getInt("BUNDLE_MSG_COLLAGE_SELECT_COLLAGE_FILE");
		    m_CollageLastEditPhotoXMLs      = savedInstanceState.getStringArrayList("BUNDLE_MSG_COLLAGE_LAST_EDIT_PHOTO_XMLS");
		    m_boLastVertical          = savedInstanceState.getBoolean("BUNDLE_MSG_COLLAGE_FILE_VERTICAL");
		    
		    // True only when a saved XML list is present. onCreate then starts the restore path.
		    return m_CollageLastEditPhotoXMLs != null;
		}
		
		return false;
	}
	
	public void onBackButtonClicked(View v)
	{
		LOG.i("onBackButtonClicked", "CollageActivity");
		Exit(RESULT_CANCELED, null);
	}
	
	@Override
	public void onBackPressed() 
	{
		LOG.i("onBackPressed", "CollageActivity");
		onBackButtonClicked(null);
	}
	
	/**
	 * All exits go through here, and a result intent is passed even when the caller gives null.
	 */
	void Exit(int iResultId, Intent resultIntent)
	{
		setResult(iResultId, resultIntent == null ? new Intent() : resultIntent);
		finish();
	}
	
	public void onNextButtonClicked(View v) //save image
	{
		// Nothing to save while no template is on screen (e.g. the selected one failed its check).
		if(m_CollageView == null) return;
		
		CreateWaitingHintDialog();
		m_WaitingHintDialog.show();
		
		LOG.i("onNextButtonClicked", "CollageActivity");
		new SaveImage().execute();
	}
	
	/**
	 * Renders the current template off the UI thread, writes it as PNG, and in onPostExecute
	 * routes the file by mode. It returns 0 on success or an error code for
	 * BitmapMonitorResult.GetError.
	 */
	class SaveImage extends AsyncTask<Void, String, Integer>
	{
		/**
		 * Set in doInBackground and read in onPostExecute.
		 */
		String m_strSavePath = null;
		@Override
		protected Integer doInBackground(Void... arg0) 
		{
			/*
			 * create folder if not exist!!
			 */
			FileUtility.CreateFolder(FileUtility.GetSDAppRootPath(CollageActivity.this) + "/temp");
			
			// Fixed file name, so every save overwrites the previous output.
			m_strSavePath = FileUtility.GetSDAppRootPath(CollageActivity.this) + "/temp" + "/" + "PRINGO_COLLAGE_FILE" + ".png";
			
			// Asks for a collection before allocating the full-size collage bitmap.
			BitmapMonitor.TrySystemGC();
			BitmapMonitorResult CollageResult = m_CollageView.GetCollageBitmap();
			if(!CollageResult.IsSuccess()) return CollageResult.GetResult();
			
	        OutputStream outputStream;
			try 
			{
				outputStream = new FileOutputStream(new File(m_strSavePath));
				// PNG is lossless, so the quality value of 100 has no effect on the output.
				boolean boWritten = CollageResult.GetBitmap().compress(Bitmap.CompressFormat.PNG, 100, outputStream);
	    		outputStream.close();
	    		// The bitmap is recycled as soon as it is written, before the optional mask step
	    		// allocates another one.
	    		CollageResult.GetBitmap().recycle();
				if(!boWritten) return BitmapMonitorResult.ERROR_UNKNOWN;
				
				// When the template has a GS mask, a second bitmap is rendered and added to the
				// saved PNG as a chunk through HitiChunkUtility.
				if(m_CollageView.HaveGSMask())
				{
					BitmapMonitorResult GSMaskResult = m_CollageView.GetCollageGSMaskBitmap();
					if(!GSMaskResult.IsSuccess()) return GSMaskResult.GetResult();
					
					boolean boMasked = HitiChunkUtility.AddHiTiChunk(m_strSavePath, GSMaskResult.GetBitmap(), HitiChunk.ChunkType.PNG);
					GSMaskResult.GetBitmap().recycle();
					BitmapMonitor.TrySystemGC();
					if(!boMasked) return BitmapMonitorResult.ERROR_UNKNOWN;
				}
				return 0;
			} catch (FileNotFoundException e) 
			{
				e.printStackTrace();
			} catch (IOException e) 
			{
				e.printStackTrace();
			}	        
			
			LOG.i("Save complete", m_strSavePath);
			
			// Reached only after an IOException, including a missing file from FileOutputStream.
			return BitmapMonitorResult.ERROR_UNKNOWN;
		} 
		
		@Override 
		protected void onPostExecute(Integer iResult)
		{		
			if(m_WaitingHintDialog != null) m_WaitingHintDialog.dismiss(); 
			
			// A non-zero code comes from BitmapMonitor or a failed write. Its error dialog always
			// leaves the activity with RESULT_CANCELED.
			if(iResult != 0) 
			{
				ShowGetBitmapErrorAlertDialog(BitmapMonitorResult.GetError(CollageActivity.this, iResult));
				return;
			}
			
			// Business cards and greeting cards go on to their info screens; plain collages return
			// the file to the caller with result 18.
			if(IsBusinessCardMode())
			{
				StartBusinessCardInfo(m_strSavePath);
			}
			else if(IsGreetingCardMode())
			{
				StartGreetingCardInfo(m_strSavePath);
			}
			else 
			{
				StartPictureEdit(m_strSavePath);
			}			
		}
	}  
	
	/**
	 * Picks the download center destination value by mode (4 for business cards, 5 for greeting
	 * cards, 3 otherwise) and passes it through onDownloadCenterImageButtonClicked.
	 */
	public void onCollageDownloadCenterImageButtonClicked(View v)
	{ 
		if(IsBusinessCardMode())
		{
			onDownloadCenterImageButtonClicked(v, 4);
		}
		else if(IsGreetingCardMode())
		{
			onDownloadCenterImageButtonClicked(v, 5);
		}
		else
		{
			onDownloadCenterImageButtonClicked(v, 3);
		}
	}
	
	public void onDownloadCenterImageButtonClicked(View v, int iFromWhere)
	{
		Intent  intent = new Intent(); 
		intent.setClass(this, DownloadCenterActivity.class);
			
		Bundle bundle = new Bundle();
		bundle.putInt("BUNDLE_MSG_DOWNLOAD_CENTER_GO_TO_WHERE", iFromWhere);
		intent.putExtras(bundle);	
		
		// Started under request 34, which onActivityResult checks for result 35.
		startActivityForResult(intent, 34);		
	}	
	
	/**
	 * Finds the MediaStore row whose DATA column equals the path and returns its bucket id and
	 * bucket name. It returns null when no row matches or when any exception occurs, including one
	 * caused by a null cursor.
	 */
	public Pair<String, String> GetAlbumInfo(String strSelectPath)
	{		
		String selection = MediaStore.Images.Media.DATA + " = ?";
		String[] selectionArgs = { String.valueOf(strSelectPath) };
		
		String[] projection = {
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
				MediaStore.Images.Media.BUCKET_ID };
		
		Pair<String, String> AlbumInfo = null;
		try
		{
			Cursor cursor = this.getContentResolver().query(
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					projection, selection, selectionArgs, null);
			
			int bucket_column_id = cursor
					.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
			int bucket_column_name = cursor
					.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
			
			
			// Only the first matching row is used.
			if (cursor.moveToFirst()) 
			{
				String AlbumID = cursor.getString(bucket_column_id);
				String AlbumName = cursor.getString(bucket_column_name);
				
				LOG.e("1.Get Album id", AlbumID);
				LOG.e("2.Get Album Name", AlbumName);
				
				AlbumInfo = new Pair<String, String>(AlbumID, AlbumName);
			}
			
			cursor.close();
		}
		catch (Exception e)
		{
			Log.i("ERROR", "failed:", e);
		} 
		
		return AlbumInfo;
	}	
	
	/**
	 * Binds the fine-adjust buttons on the first call, using the null H1 layout as the marker,
	 * then shows the group for the current orientation or hides all of them. Each button acts on
	 * the last selected draw view and does nothing when that view is null. Scale buttons step by
	 * 0.1 and move buttons step by 3 pixels: down is (0,3), up (0,-3), left (3,0) and right
	 * (-3,0). The H and V sets behave the same.
	 */
	void ShowFineButtonGroup(boolean boShow)
	{
		if(m_H1FineButtonGroupRelativeLayout == null)
		{
			m_H1FineButtonGroupRelativeLayout = (RelativeLayout)findViewById(R.id.m_H1FineButtonGroupRelativeLayout);
			m_HFineSacleDownImageButton = (ImageButton) findViewById(R.id.m_HFineSacleDownImageButton);
			m_HFineSacleDownImageButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{ 
					if(m_CollageView.GetDrawView(m_CollageView.GetLastSelectDrawView()) != null) 
						m_CollageView.GetDrawView(m_CollageView.GetLastSelectDrawView()).SetEditPhotoGarnishScale(-.1f);
				}  
			});
			
			m_HFineSacleUpImageButton = (ImageButton) findViewById(R.id.m_HFineSacleUpImageButton);
			m_HFineSacleUpImageButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					if(m_CollageView.GetDrawView(m_CollageView.GetLastSelectDrawView()) != null) 
						m_CollageView.GetDrawView(m_CollageView.GetLastSelectDrawView()).SetEditPhotoGarnishScale(.1f);
				}  
			});	
			
			m_H2FineButtonGroupRelativeLayout = (RelativeLayout)findViewById(R.id.m_H2FineButtonGroupRelativeLayout);
			m_HFineDownImageButton = (ImageButton) findViewById(R.id.m_HFineDownImageButton);
			m_HFineDownImageButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{ 
					if(m_CollageView.GetDrawView(m_CollageView.GetLastSelectDrawView()) != null) 
						m_CollageView.GetDrawView(m_CollageView.GetLastSelectDrawView()).SetEditPhotoGarnishTrans(0, 3);
				}  
			});
			m_HFineUpImageButton = (ImageButton) findViewById(R.id.m_HFineUpImageButton);
			m_HFineUpImageButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{ 
					if(m_CollageView.GetDrawView(m_CollageView.GetLastSelectDrawView()) != null) 
						m_CollageView.GetDrawView(m_CollageView.GetLastSelectDrawView()).SetEditPhotoGarnishTrans(0, -3);
				}  
			});
			m_HFineLeftImageButton = (ImageButton) findViewById(R.id.m_HFineLeftImageButton);
			m_HFineLeftImageButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{ 
					if(m_CollageView.GetDrawView(m_CollageView.GetLastSelectDrawView()) != null) 
						m_CollageView.GetDrawView(m_CollageView.GetLastSelectDrawView()).SetEditPhotoGarnishTrans(3, 0);
				}  
			});
			m_HFineRightImageButton = (ImageButton) findViewById(R.id.m_HFineRightImageButton);
			m_HFineRightImageButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{ 
					if(m_CollageView.GetDrawView(m_CollageView.GetLastSelectDrawView()) != null) 
						m_CollageView.GetDrawView(m_CollageView.GetLastSelectDrawView()).SetEditPhotoGarnishTrans(-3, 0);
				}  
			});
			
			m_V1FineButtonGroupRelativeLayout = (RelativeLayout)findViewById(R.id.m_V1FineButtonGroupRelativeLayout);
			m_VFineSacleDownImageButton = (ImageButton) findViewById(R.id.m_VFineSacleDownImageButton);
			m_VFineSacleDownImageButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{ 
					if(m_CollageView.GetDrawView(m_CollageView.GetLastSelectDrawView()) != null) 
						m_CollageView.GetDrawView(m_CollageView.GetLastSelectDrawView()).SetEditPhotoGarnishScale(-.1f);
				}  
			});
			
			m_VFineSacleUpImageButton = (ImageButton) findViewById(R.id.m_VFineSacleUpImageButton);
			m_VFineSacleUpImageButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					if(m_CollageView.GetDrawView(m_CollageView.GetLastSelectDrawView()) != null) 
						m_CollageView.GetDrawView(m_CollageView.GetLastSelectDrawView()).SetEditPhotoGarnishScale(.1f);
				}  
			});	
			
			m_V2FineButtonGroupRelativeLayout = (RelativeLayout)findViewById(R.id.m_V2FineButtonGroupRelativeLayout);						
			m_VFineDownImageButton = (ImageButton) findViewById(R.id.m_VFineDownImageButton);
			m_VFineDownImageButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{ 
					if(m_CollageView.GetDrawView(m_CollageView.GetLastSelectDrawView()) != null) 
						m_CollageView.GetDrawView(m_CollageView.GetLastSelectDrawView()).SetEditPhotoGarnishTrans(0, 3);
				}  
			});
			m_VFineUpImageButton = (ImageButton) findViewById(R.id.m_VFineUpImageButton);
			m_VFineUpImageButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{ 
					if(m_CollageView.GetDrawView(m_CollageView.GetLastSelectDrawView()) != null) 
						m_CollageView.GetDrawView(m_CollageView.GetLastSelectDrawView()).SetEditPhotoGarnishTrans(0, -3);
				}  
			});
			m_VFineLeftImageButton = (ImageButton) findViewById(R.id.m_VFineLeftImageButton);
			m_VFineLeftImageButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{ 
					if(m_CollageView.GetDrawView(m_CollageView.GetLastSelectDrawView()) != null) 
						m_CollageView.GetDrawView(m_CollageView.GetLastSelectDrawView()).SetEditPhotoGarnishTrans(3, 0);
				}  
			});
			m_VFineRightImageButton = (ImageButton) findViewById(R.id.m_VFineRightImageButton);
			m_VFineRightImageButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{ 
					if(m_CollageView.GetDrawView(m_CollageView.GetLastSelectDrawView()) != null) 
						m_CollageView.GetDrawView(m_CollageView.GetLastSelectDrawView()).SetEditPhotoGarnishTrans(-3, 0);
				}  
			});
		}
		
		// false hides all four groups whatever the orientation.
		if(!boShow)
		{
			m_H1FineButtonGroupRelativeLayout.setVisibility(View.GONE);
			m_H2FineButtonGroupRelativeLayout.setVisibility(View.GONE);
			
			m_V1FineButtonGroupRelativeLayout.setVisibility(View.GONE);
			m_V2FineButtonGroupRelativeLayout.setVisibility(View.GONE);
			
			return;
		}
		
		// Portrait shows only the V groups and landscape only the H groups.
		if(m_boVertical)
		{
			m_H1FineButtonGroupRelativeLayout.setVisibility(View.GONE);
			m_H2FineButtonGroupRelativeLayout.setVisibility(View.GONE);
			
			m_V1FineButtonGroupRelativeLayout.setVisibility(View.VISIBLE);
			m_V2FineButtonGroupRelativeLayout.setVisibility(View.VISIBLE);
		}
		else 
		{
			m_H1FineButtonGroupRelativeLayout.setVisibility(View.VISIBLE);
			m_H2FineButtonGroupRelativeLayout.setVisibility(View.VISIBLE);
			
			m_V1FineButtonGroupRelativeLayout.setVisibility(View.GONE);
			m_V2FineButtonGroupRelativeLayout.setVisibility(View.GONE);
		}
	}
	
	public void onAddPhotoImageButtonClicked(View v)
	{					
		// The button's view id doubles as its slot index, as ChangeSelectButtonBackground compares
		// it with the draw view indices.
		int iSelect = v.getId();
		ChangeSelectButtonBackground(iSelect);
		
		// With no photos there is no album to open; the highlight above still happens.
		if(m_CollageEditPhotoPaths.size() == 0) return;
		// An id past the end of the list falls back to slot 0's photo. For example, with 3 paths,
		// id 5 looks up path 0.
		int iPathIndex = iSelect >= m_CollageEditPhotoPaths.size() ? 0 : iSelect; 
		
		Pair<String, String> AlbumInfo = GetAlbumInfo(m_CollageEditPhotoPaths.get(iPathIndex));
		// If neither the slot photo nor the default file has an album, no picker opens and the
		// selected slot is left as it was.
		if(AlbumInfo == null) AlbumInfo = GetAlbumInfo(m_strDefaultEditFile);
		if(AlbumInfo == null) return;
		
		// Recorded only when the picker will open, so request 28's result targets the slot that
		// was tapped.
		m_iSelectCollageView = iSelect;
		
		Intent intent = new Intent(getApplicationContext(), SelectSourceAlbumActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("BUNDLE_MSG_ALBUM_ID", AlbumInfo.first);
		bundle.putString("BUNDLE_MSG_ALBUM_NAME", AlbumInfo.second);
		bundle.putInt("BUNDLE_MSG_COLLAGE_FOLLOW", IN_COLLAGE_FOLLOW_START);
		intent.putExtras(bundle);	
		
		startActivityForResult(intent, 28);		
	}
	
	/**
	 * Linked views are re-highlighted through the group call in two passes, focus then select.
	 * Otherwise the matching index gets the focus background and all others the select background.
	 * For example, with 3 views and id 1, view 1 is focused and views 0 and 2 are reset.
	 */
	void ChangeSelectButtonBackground(int iResourceId)
	{
		if(m_CollageView.IsPhotoActionConnection())
		{
			m_CollageView.ResetAddPhotoImageButtonBackgroundByGroup(iResourceId, R.drawable.button_focus_collage_photo, true);
			m_CollageView.ResetAddPhotoImageButtonBackgroundByGroup(iResourceId, R.drawable.button_select_collage_photo, false);
		}
		else 
		{
			for (int i = 0; i < m_CollageView.GetDrawViewNumbers(); i++) 
			{
				if(iResourceId == i) 
				{
					m_CollageView.ResetAddPhotoImageButtonBackground(iResourceId, R.drawable.button_focus_collage_photo);
				}
				else 
				{
					m_CollageView.ResetAddPhotoImageButtonBackground(i, R.drawable.button_select_collage_photo);
				}
			}
		}			
	}
	
	public void onRotateCollageButtonClicked(View v)
	{
		// Swapping keeps the short and long limits matched to the new orientation. For example,
		// limits of 1200 by 1800 become 1800 by 1200.
		int iTemp = m_iW4x6;
		m_iW4x6 = m_iH4x6;		
		m_iH4x6 = iTemp;

		m_boVertical = !m_boVertical;
		
		// Rebuilds the thumbnail strip from the folder for the new orientation.
		CreateCollage();
	}	
	
	private void GetBundle(Bundle bundle)
	{
		// With no extras, the mode stays 0 and the photo list stays empty.
		if(bundle == null) return;
		
		m_CollageMode        = bundle.getInt("BUNDLE_MSG_COLLAGE_MODE", 0);
		if(bundle.getString("BUNDLE_MSG_SELECT_PHOTO_PATH") != null) 
		{
			m_CollageEditPhotoPaths.add(bundle.getString("BUNDLE_MSG_SELECT_PHOTO_PATH"));
		}
		
		if(bundle.getString("BUNDLE_MSG_COLLAGE_DEFAULT_PHOTO_PHOTO_PATH") != null) 
		{
			m_strDefaultEditFile = bundle.getString("BUNDLE_MSG_COLLAGE_DEFAULT_PHOTO_PHOTO_PATH");
		}
	}
	
	/**
	 * A string resource that is not a number throws NumberFormatException. Width is set to the
	 * short side and height to the long side, which is the portrait layout.
	 */
	private void GetMaxSizeConfig()
	{
		m_iW4x6 = Integer.parseInt(getString(R.string.SHORT_SIDE_LIMIT));
		m_iH4x6 = Integer.parseInt(getString(R.string.LONG_SIDE_LIMIT));
	}
	
	private void CalculateUISize()
	{		
		GetMaxSizeConfig();
		
		DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
		m_iScreenWidth = dm.widthPixels;
		m_iScreenHeight = dm.heightPixels;
		
		// The edit area is square, so its height equals the screen width.
		m_iEditDrawViewWidth = m_iEditDrawViewHeight = m_iScreenWidth;
		
		m_iCollageItemSize  = m_iScreenWidth/6;
		m_CollagerViewHorizontalSpacing   = 12;
		
		LOG.i("Screen width", String.valueOf(dm.widthPixels));
		LOG.i("Screen height", String.valueOf(dm.heightPixels));
	}	

	private void CalculateUIScale()
	{		
		// For example, a long limit of 1800 on a 1080-pixel screen gives about 1.667 template
		// pixels per view pixel.
		m_ViewScale = (float)m_iH4x6 /(float) m_iEditDrawViewHeight;
		LOG.i("m_ViewScale", String.valueOf(m_ViewScale));		
	}
	
	/**
	 * The return value is not used by onCreate. When the saved orientation equals the current one,
	 * no second CreateCollage is started.
	 */
	private boolean WillInitCollageByLastEdit()
	{
		SetFromLastEdit(true);
		
		if(m_boVertical != m_boLastVertical)
		{	
			int iTemp = m_iW4x6;
			m_iW4x6 = m_iH4x6;		
			m_iH4x6 = iTemp;

			m_boVertical = m_boLastVertical;			
			CreateCollage();
		}
		
		return true;
	}
	
	private boolean GetFromLastEdit()
	{
		return m_FromLastEdit;
	}
	
	private void SetFromLastEdit(boolean bFromLastEdit)
	{
		m_FromLastEdit = bFromLastEdit;
	}
	
	private boolean CreateCollage()
	{
		// The thumbnail cell size is the template's long or short limit scaled to view pixels,
		// divided by m_DefaultOrgThumbnailViewScale, and the cell width gets the 12-pixel
		// m_CollageViewHorizontalSpacing added. For example, with a width limit of 1800 and
		// m_ViewScale 1.5: (int)(1800 / 1.5) = 1200, 1200 / 4 = 300, plus 12 gives 312. Integer
		// division truncates at each step.
		m_iCollageItemSizeWidth = (int)(m_iW4x6/m_ViewScale)/m_DefaultOrgThumbnailViewScale + m_CollageViewHorizontalSpacing;
		m_iCollageItemSizeHeight= (int)(m_iH4x6/m_ViewScale)/m_DefaultOrgThumbnailViewScale;
		
		// The placeholder uses the template size divided by the same thumbnail divisor. If
		// allocation fails, the method returns before the old adapter or loader is touched.
		BitmapMonitorResult CollageThumbnailResult = BitmapMonitor.CreateBitmap(m_iW4x6/m_DefaultOrgThumbnailViewScale, m_iH4x6/m_DefaultOrgThumbnailViewScale, Bitmap.Config.ARGB_8888);
		if(!CollageThumbnailResult.IsSuccess()) return false;
		
		m_DefaultCollageThumbnailBmp = CollageThumbnailResult.GetBitmap(); 
		m_DefaultCollageThumbnailBmp.eraseColor(Color.WHITE);
		
		// Bound once, on the first call.
		if(m_CollageRelativeLayout == null)
		{
			m_CollageRelativeLayout = (RelativeLayout)findViewById(R.id.m_CollageRelativeLayout);
		    m_CollageHorizontalListView = (HorizontalListView)findViewById(R.id.m_CollageHorizontalListView);		       
		    
			m_RotateCollageImageButton = (ImageButton)findViewById(R.id.m_RotateCollageImageButton);
			m_RotateCollageImageButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					onRotateCollageButtonClicked(v);			
				}  
			}); 
		}
	    
	    // The old adapter is detached from the list before its thumbnail refresh stops and its
	    // cache is cleared.
	    if(m_CollageAdapter != null)
	    {
	    	m_CollageHorizontalListView.setAdapter(null);
	    	m_CollageAdapter.StopReflashThumbnail();
	    	m_CollageAdapter.ClearCache();	    	
	    	m_CollageAdapter = null;
	    }
		m_CollageAdapter = new CollageAdapter(CollageActivity.this,m_CollageHorizontalListView,HORIZONTAL_CACHE_BITMAP_SIZE,PENDDING_SIZE);
	    
		// The previous loader is stopped and dropped before a new one starts for the new folder.
		if(m_CollageLoader != null) 
		{
			m_CollageLoader.Stop();
			m_CollageLoader = null;
		}
		
		if(m_CollageLoadFinishListener == null) m_CollageLoadFinishListener = new CollageLoadFinishListener();
		if(m_strCollageFilePathList == null) m_strCollageFilePathList = new ArrayList<String>();
		// Cleared in place because the adapter and the new loader share this instance.
		m_strCollageFilePathList.clear();
		m_strCollageFolderPath = "IMG_PRINGO/vcollage";
		
		// Mode overrides orientation for the folder choice, and the checker follows orientation.
		// For example, greeting mode in landscape gives IMG_PRINGO/hgreetingcard with the H
		// checker.
		GarnishSecurity CollageGarnishSecurity = m_VCollageGarnishSecurity;
		if(!m_boVertical) 
		{
			m_strCollageFolderPath = "IMG_PRINGO/hcollage";
			CollageGarnishSecurity = m_HCollageGarnishSecurity;
		}
		
		if(IsBusinessCardMode())
		{
			m_strCollageFolderPath = "IMG_PRINGO/vbusinesscard";
			CollageGarnishSecurity = m_VCollageGarnishSecurity;
			if(!m_boVertical) 
			{
				m_strCollageFolderPath = "IMG_PRINGO/hbusinesscard";
				CollageGarnishSecurity = m_HCollageGarnishSecurity;
			}
		}
		
		if(IsGreetingCardMode())
		{
			m_strCollageFolderPath = "IMG_PRINGO/vgreetingcard";
			CollageGarnishSecurity = m_VCollageGarnishSecurity;
			if(!m_boVertical) 
			{
				m_strCollageFolderPath = "IMG_PRINGO/hgreetingcard";
				CollageGarnishSecurity = m_HCollageGarnishSecurity;
			}
		}
		
		m_CollageLoader = new CollageLoader(CollageActivity.this, CollageGarnishSecurity, m_CollageLoadFinishListener);
		// Config is looked up under the app's SD root, and thumbnails by the asset-relative
		// folder. Results go into m_strCollageFilePathList.
		m_CollageLoader.LoadThumbnailFromSDCardAndAssets(FileUtility.GetSDAppRootPath(this) + "/" + m_strCollageFolderPath + "/" + "config", 
				                                         m_strCollageFolderPath + "/" + "thumb", m_strCollageFilePathList);
		m_CollageLoader.execute();
		
		return true;
	}
	
	private boolean SelectCollage(String strXMLPath)
	{
		// Stopping the earlier parser means only the latest selection reaches InitCollage.
		if(m_CollageInfoLoader != null) m_CollageInfoLoader.Stop();
		
		m_CollageInfoLoader = new CollageInfoLoader(this);
		m_CollageInfoLoader.execute(strXMLPath);
		
		return true;
	}
	
	/**
	 * Builds a new template view sized from the parsed photo size and fills its slots. It returns
	 * false after showing an error dialog when the template cannot be set. The view is not
	 * attached here; EditPhotoLoader swaps it in once the photos have loaded.
	 */
	private boolean InitCollage(CollageInfoGroup collageInfoGroup)
	{		
		// A photo load still running for an earlier template is stopped.
		if(m_EditPhotoLoader != null) m_EditPhotoLoader.Stop();
		
		CollageView NewCollageView = new CollageView(this);
		// Template pixels are converted to view pixels. For example, 1800 divided by 1.667 gives
		// about 1080.
		float fImageWidth = (float)collageInfoGroup.GetPhotoWidth() / m_ViewScale;
		float fImageHeight = (float)collageInfoGroup.GetPhotoHeight() / m_ViewScale;
		
		NewCollageView.InitCollageView(fImageWidth, fImageHeight, fImageWidth, fImageHeight); 
		NewCollageView.SetGSMaskColor(this.getResources().getColor(R.color.GS_COLOR_NO_ALPHA)); 
		
		// Missing slots get copies of entry 0. For example, 1 path and a 4-slot template give four
		// copies of that path.
		for (int i = m_CollageEditPhotoPaths.size(); i < collageInfoGroup.GetCollageNumbers(); i++) 
		{
			m_CollageEditPhotoPaths.add(m_CollageEditPhotoPaths.get(0));
		}
		
		// A non-zero code is a BitmapMonitor error and ends this template load.
		int iSuccess = NewCollageView.SetCollageTemplete(m_ViewScale, m_CollageEditPhotoPaths, collageInfoGroup, R.drawable.button_select_collage_photo,
				                                         Integer.parseInt(getString(R.string.SHORT_SIDE_LIMIT)), Integer.parseInt(getString(R.string.LONG_SIDE_LIMIT)));
		
		if(iSuccess != 0) 
		{
			ShowGetBitmapErrorAlertDialog(BitmapMonitorResult.GetError(this, iSuccess));
			return false;
		}
		
		m_EditPhotoLoader = new EditPhotoLoader(this);
		m_EditPhotoLoader.SetEditPhotoInfo(NewCollageView, m_CollageEditPhotoPaths);
		m_EditPhotoLoader.execute();
		
		return true;			
	}
	
	/**
	 * Loads the photos into a not-yet-attached CollageView off the UI thread, then in
	 * onPostExecute replaces the attached view with it and wires its listeners.
	 */
	class EditPhotoLoader extends AsyncTask<Void, String, Integer>
	{
		private Context              m_Context                = null;
		private boolean                                 m_boStop                 = false;
		private CollageView                             m_NewCollageView         = null;
		private ArrayList<String>                       m_strPhotoPathList       = null;
		
		EditPhotoLoader(Context context)
		{
			m_Context = context;
		}
		
		void SetEditPhotoInfo(CollageView NewCollageView, ArrayList<String> strPhotoPathList)
		{
			m_NewCollageView   = NewCollageView;
			m_strPhotoPathList = strPhotoPathList;
		}
		
		@Override
		protected Integer doInBackground(Void... params) 
		{
			// Stopped before starting: nothing is loaded, and onPostExecute only dismisses the
			// dialog.
			if(m_boStop) return 0;
			
			if(m_NewCollageView == null || m_strPhotoPathList == null) return 0;
			
			// A restore loads each draw view from its saved XML instead of from the paths. The
			// flag is then cleared so later templates load from paths again.
			if(GetFromLastEdit())
			{
				int iRet = m_NewCollageView.LoadAllLastEditPhoto(m_CollageLastEditPhotoXMLs);
				
				SetFromLastEdit(false);
				return iRet;
			}
			
			return m_NewCollageView.LoadAllEditPhoto(m_strPhotoPathList);
		}
        @Override
        protected void onPostExecute(Integer iResult)
        {
        	// A stopped load leaves the current view in place.
        	if(m_boStop)
        	{
        		if(m_WaitingHintDialog != null) m_WaitingHintDialog.dismiss();
        		return;
        	}
        	
        	if(iResult != 0) 
        	{
        		ShowGetBitmapErrorAlertDialog(BitmapMonitorResult.GetError(m_Context, iResult));
				return;
        	}
        	
        	// The old view is detached only after the new one loaded without error.
        	if(m_CollageView != null) 
        	{
        		m_CollageView.RemoveAllView();
        		m_ImageRelativeLayout.removeView(m_CollageView);
        	}
        	
        	m_CollageView = m_NewCollageView;        	
			m_ImageRelativeLayout.addView(m_CollageView);
			
			m_CollageView.SetAddPhotoImageButtonClickListener(new AddPhotoImageButtonClickListener());
			m_CollageView.SetCollageViewTouchListener(new OnCollageViewTouchListener());
			m_CollageView.setBackgroundColor(Color.WHITE);
			m_CollageView.invalidate();
			
			// Applies a photo picked while the restore was in progress, now that m_CollageView is
			// the new view.
			HaveInterruptLastEditPhoto();
			
			if(m_WaitingHintDialog != null) m_WaitingHintDialog.dismiss();
			
			// Fine-adjust buttons appear only once a template view is on screen.
			ShowFineButtonGroup(true);
        }
        
        public void Stop()
        {
        	m_boStop = true;
        }
	}
	
	/**
	 * Strip adapter over m_strCollageFilePathList. Cells start with a spinner and the white
	 * placeholder until a thumbnail loads, and a click loads that template unless it is already
	 * shown from the same folder.
	 */
	public class CollageAdapter extends CacheAdapter
	{
		public CollageAdapter(Context context, AdapterView<?> AdapterView, int iMaxCacheSize, int iMaxPennddingSize) {
			super(context, AdapterView, iMaxCacheSize, iMaxPennddingSize);
		}

		@Override
		public View InitItem(int position, View convertView, ViewGroup parent) {
			CollageViewHolder holder;
			
			// A view is inflated only when none is recycled. The holder is kept in the tag for
			// reuse.
			if (convertView == null) 
			{
				convertView = m_Inflater.inflate(R.layout.item_collage, null);
				
				holder = new CollageViewHolder();
				
				holder.m_HolderImageView = (ImageView)convertView.findViewById(R.id.CollageImageView);
				holder.m_CheckView       = (ImageView)convertView.findViewById(R.id.CollageCheckImageView);
				holder.m_ProgressBar     = (ProgressBar)convertView.findViewById(R.id.CollageProgressBar);
				
				convertView.setTag(holder);
			} else {
				holder = (CollageViewHolder)convertView.getTag();
			}
			
			// Sizes are reapplied on every bind because they change when CreateCollage runs again
			// after a rotation.
			holder.m_HolderImageView.getLayoutParams().height = m_iCollageItemSizeHeight;
			holder.m_HolderImageView.getLayoutParams().width = m_iCollageItemSizeWidth;
			holder.m_CheckView.getLayoutParams().height = m_iCollageItemSizeHeight;
			holder.m_CheckView.getLayoutParams().width = m_iCollageItemSizeWidth;
			
			holder.m_ProgressBar.setVisibility(View.VISIBLE);			
			holder.m_HolderImageView.setImageBitmap(m_DefaultCollageThumbnailBmp);
			
			// The check drawable follows orientation; ReflashCheckState controls whether it is
			// visible.
			holder.m_CheckView.setImageResource(m_iVSelectID);
			if(!m_boVertical) holder.m_CheckView.setImageResource(m_iHSelectID);
			
			return convertView;
		}
		
		@Override
		public void GetCachePhoto(BaseViewHolder holder,Bitmap bmp) 
		{
			CollageViewHolder CollageHolder = (CollageViewHolder)holder;
			// A null cached bitmap keeps the placeholder and the spinner.
			if(bmp == null)
			{
				CollageHolder.m_HolderImageView.setImageBitmap(m_DefaultCollageThumbnailBmp);
			}
			else 
			{
				CollageHolder.m_HolderImageView.setImageBitmap(bmp);
				CollageHolder.m_ProgressBar.setVisibility(View.GONE);
			}
		}
		
		@Override
		public BitmapMonitorResult LoadThumbnail(int iIndex) 
		{
			BitmapMonitorResult ThumbnailResult = null;
			try  
			{  
				String strThumbnailPath = m_strCollageFilePathList.get(iIndex);
				
				// Paths under the SD card are read as files, and any other path is opened from the
				// app's assets. An IOException leaves the result null.
				if(FileUtility.IsFromSDCard(CollageActivity.this, strThumbnailPath))
					ThumbnailResult = BitmapMonitor.CreateBitmap(strThumbnailPath, false);
				else
					ThumbnailResult = BitmapMonitor.CreateBitmap(m_AssetManager.open(strThumbnailPath),false);
			} catch (IOException ex) 
			{  
				ex.printStackTrace();   
			}
			
			return ThumbnailResult;
		}
		
		@Override
		public void OnClickItem(int position)
		{			
			LOG.e("OnClickItem", String.valueOf(m_iSelectCollageFile));

			// Reloads when another index is clicked or the folder changed since the last load, as
			// after a rotation or a download center result. Clicking the shown template again does
			// nothing.
			if(m_iSelectCollageFile != position || m_strLastCollageFolderPath.compareTo(m_strCollageFolderPath) != 0)
			{
				LOG.e("OnClickItem", "OnClickItem2");

				CreateWaitingHintDialog();
				m_WaitingHintDialog.show();
				
				// The index is updated before the check, so a failed check still moves the
				// selection while leaving the last folder unchanged.
				m_iSelectCollageFile = position;
				if(!CheckVerifyCollage(m_strCollageFilePathList.get(position))) 
				{
					m_WaitingHintDialog.dismiss();
					return;
				}
						
				// The template XML path is the thumbnail's folder with "/thumb" removed, then a
				// subfolder named after the thumbnail, then that name with ".xml".
				String strFolderName = FileUtility.GetFileNameWithoutExt(m_strCollageFilePathList.get(position));
				String strFulFolderPath = FileUtility.GetFolderFullPath(m_strCollageFilePathList.get(position)).replace("/" + "thumb", "");
				LOG.e("SelectCollage", strFulFolderPath + "/" + strFolderName + "/" + strFolderName + ".xml");	
				SelectCollage(strFulFolderPath + "/" + strFolderName + "/" + strFolderName + ".xml");
				m_strLastCollageFolderPath = m_strCollageFolderPath;
			}
			
		}
		
		@Override
		public void LoadThumbnailFail(int iResultId) 
		{
			ShowGetBitmapErrorAlertDialog(BitmapMonitorResult.GetError(CollageActivity.this, iResultId));
		}
		
		@Override
		public void LoadThumbnailSuccess(BaseViewHolder holder, Bitmap bmp) 
		{
			CollageViewHolder CollageHolder = (CollageViewHolder)holder;
			
			CollageHolder.m_ProgressBar.setVisibility(View.GONE);
			CollageHolder.m_HolderImageView.setImageBitmap(bmp);			
		}

		@Override
		public void ReflashCheckState(BaseViewHolder holder) {
			CollageViewHolder CollageHolder = (CollageViewHolder)holder;
			
			CollageHolder.m_CheckView.setVisibility(View.INVISIBLE);
			// Only the cell whose id equals the selected index shows its check mark.
			if(m_iSelectCollageFile == CollageHolder.m_iID)
			{
				LOG.e("ReflashCheckState", String.valueOf(m_iSelectCollageFile));
				CollageHolder.m_CheckView.setVisibility(View.VISIBLE);
			}
		}
		
		@Override
		public void ReflashBackground(BaseViewHolder holder){ 
			LOG.e("ReflashBackground", String.valueOf(holder.m_iID));
		}

		@Override
		public int GetListSize() {
			return  m_strCollageFilePathList.size();
		}
	}
	
	/**
	 * Runs when CollageLoader has filled the path list. It sizes the strip, attaches the adapter
	 * and loads the selected template through OnClickItem.
	 */
	class CollageLoadFinishListener extends LoadFinishListener
	{	
		@Override
		public void LoadFinish() 
		{
			if(m_CollageAdapter != null)
			{
				m_CollageHorizontalListView.getLayoutParams().height = m_iCollageItemSizeHeight;
				m_CollageHorizontalListView.setAdapter(m_CollageAdapter);
				// Card modes start from the first template rather than a restored index.
				if(IsBusinessCardMode()) {
					m_iSelectCollageFile = 0;
				}
				if(IsGreetingCardMode()) {
					m_iSelectCollageFile = 0;
				}
				// On the first load the last folder is "", and after a rotation it differs from
				// the new folder, so this click loads a template.
				m_CollageAdapter.OnClickItem(m_iSelectCollageFile);
				
				m_CollageAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Parses one template XML off the UI thread. onPostExecute then calls InitCollage and adopts
	 * the parsed group.
	 */
	class CollageInfoLoader extends AsyncTask<String, String, Integer>
	{
		private Context              m_Context                = null;
		private boolean                                 m_boStop                 = false;
		private CollageInfoGroup                             m_NewCollageInfoGroup         = null;
		
		CollageInfoLoader(Context context)
		{
			m_Context = context;
		}
		
		@Override
		protected Integer doInBackground(String... strXMLPaths) 
		{
			if(m_boStop) return 0;
			m_NewCollageInfoGroup = CollageParser.GetCollageInfoGroup(m_Context, strXMLPaths[0]);
			
			return 0;
		}
        @Override
        protected void onPostExecute(Integer iResult)
        {
        	if(m_boStop) return;
        	// A failed parse leaves the current template and info group unchanged.
        	if(m_NewCollageInfoGroup == null) return;
        	
        	// InitCollage runs before the old group is cleared and replaced, so m_CollageInfoGroup
        	// describes the new template from here on.
        	InitCollage(m_NewCollageInfoGroup);
        	
        	if(m_CollageInfoGroup != null) m_CollageInfoGroup.Clear();
        	m_CollageInfoGroup = m_NewCollageInfoGroup;        	
        }
        
        public void Stop()
        {
        	m_boStop = true;
        }
	}
	
	void HaveInterruptLastEditPhoto()
	{
		if(m_InterruptLastEditPhotoPath != null) 
		{
			ChangeCollageViewPhoto(m_InterruptLastEditPhotoPath);
			m_InterruptLastEditPhotoPath = null;
		}
	}
	
	/**
	 * Null paths are ignored. The view's slot photo is replaced, and the list entry at the same
	 * index is swapped so later saves and template switches keep the new photo.
	 */
	private void ChangeCollageViewPhoto(String strEditFile)
	{
		if(strEditFile == null) return;        	        	                
    	m_CollageView.ChangeEditPhoto(m_iSelectCollageView, strEditFile);
    	m_CollageEditPhotoPaths.remove(m_iSelectCollageView);
    	m_CollageEditPhotoPaths.add(m_iSelectCollageView, strEditFile);
	}
	
	void StartPictureEdit(String strPhotoPath)
	{
		Intent resultIntent = new Intent();
        Bundle bundle       = new Bundle();
        // -1 is sent as the photo id with the path of the saved collage.
        bundle.putString("BUNDLE_MSG_SELECT_PHOTO_PATH", strPhotoPath);
        bundle.putLong("BUNDLE_MSG_SELECT_PHOTO_ID", -1L);
        resultIntent.putExtras(bundle);								                							
		Exit(18, resultIntent);
	}
	
	void StartPictureEdit(Bundle NewBundle)
	{
		Intent resultIntent = new Intent();
        resultIntent.putExtras(NewBundle);								                							
		Exit(18, resultIntent);
	}
	
	/**
	 * Opens the business card info screen under request 36 with the saved image path. The layout
	 * values are added when the template has them, otherwise only the path and id are sent.
	 */
	void StartBusinessCardInfo(String strPhotoPath)
	{		
		Intent intent = new Intent(getApplicationContext(), BusinessCardInfoActivity.class);
		Bundle bundle = CreateBusinessCardInfoBundle();
		if(bundle == null) bundle = new Bundle();
		
		bundle.putString("BUNDLE_MSG_SELECT_PHOTO_PATH", strPhotoPath);
		bundle.putLong("BUNDLE_MSG_SELECT_PHOTO_ID", -1L);
		intent.putExtras(bundle);	
		
		startActivityForResult(intent, 36);		
	} 
	
	/**
	 * Opens the greeting card info screen under request 37, in the same way as
	 * StartBusinessCardInfo.
	 */
	void StartGreetingCardInfo(String strPhotoPath)
	{		
		Intent intent = new Intent(getApplicationContext(), GreetingCardInfoActivity.class);
		Bundle bundle = CreateGreetingCardInfoBundle();
		if(bundle == null) bundle = new Bundle();
		
		bundle.putString("BUNDLE_MSG_SELECT_PHOTO_PATH", strPhotoPath);
		bundle.putLong("BUNDLE_MSG_SELECT_PHOTO_ID", -1L);
		intent.putExtras(bundle);	
		
		startActivityForResult(intent, 37);		
	}
	
	/**
	 * Copies the template's alignment, position, font size and font color for the three greeting
	 * text fields. It returns null when the template has none. m_CollageInfoGroup is set before
	 * any view can be saved, so it is non-null when SaveImage reaches here.
	 */
	Bundle CreateGreetingCardInfoBundle()
	{
		GreetingCardInfo inputGCI = m_CollageInfoGroup.GetGreetingCardInfo();
		
		if(inputGCI == null) return null;		
		Bundle bundle = new Bundle();		
		
		bundle.putInt("BUNDLE_MSG_GCI_TOSOMEONE_ALIGN", inputGCI.GetToSomeoneAlign());
		bundle.putInt("BUNDLE_MSG_GCI_CONTENTTYPE_ALIGN", inputGCI.GetContentTypeAlign());
		bundle.putInt("BUNDLE_MSG_GCI_FROMSOMEONE_ALIGN", inputGCI.GetFromSomeoneAlign()); 
		
		bundle.putFloat("BUNDLE_MSG_GCI_TOSOMEONE_LEFT", inputGCI.GetToSomeoneLeft());
		bundle.putFloat("BUNDLE_MSG_GCI_CONTENTTYPE_LEFT", inputGCI.GetContentTypeLeft());
		bundle.putFloat("BUNDLE_MSG_GCI_FROMSOMEONE_LEFT", inputGCI.GetFromSomeoneLeft());
		bundle.putFloat("BUNDLE_MSG_GCI_TOSOMEONE_TOP", inputGCI.GetToSomeoneTop());
		bundle.putFloat("BUNDLE_MSG_GCI_CONTENTTYPE_TOP", inputGCI.GetContentTypeTop());
		bundle.putFloat("BUNDLE_MSG_GCI_FROMSOMEONE_TOP", inputGCI.GetFromSomeoneTop());
		
		bundle.putInt("BUNDLE_MSG_GCI_TOSOMEONE_FONT_SIZE", inputGCI.GetToSomeoneFontSize());
		bundle.putInt("BUNDLE_MSG_GCI_CONTENTTYPE_FONT_SIZE", inputGCI.GetContentTypeFontSize());
		bundle.putInt("BUNDLE_MSG_GCI_FROMSOMEONE_FONT_SIZE", inputGCI.GetFromSomeoneFontSize()); 
		
		bundle.putInt("BUNDLE_MSG_GCI_TOSOMEONE_FONT_COLOR", inputGCI.GetToSomeoneFontColor());
		bundle.putInt("BUNDLE_MSG_GCI_CONTENTTYPE_FONT_COLOR", inputGCI.GetContentTypeFontColor());
		bundle.putInt("BUNDLE_MSG_GCI_FROMSOMEONE_FONT_COLOR", inputGCI.GetFromSomeoneFontColor()); 
		
		return bundle;
	}
	
	/**
	 * Copies alignment, left and top for the QR code and eight text fields, plus QR width and
	 * height, and font size and color for the text fields only. It returns null when the template
	 * carries no business card info.
	 */
	Bundle CreateBusinessCardInfoBundle()
	{
		BusinessCardInfo inputBCI = m_CollageInfoGroup.GetBusinessCardInfo();
		
		if(inputBCI == null) return null;		
		Bundle bundle = new Bundle();		
		
		bundle.putInt("BUNDLE_MSG_BCI_QRCODE_ALIGN", inputBCI.GetQRCodeAlign());
		bundle.putInt("BUNDLE_MSG_BCI_NAME_ALIGN", inputBCI.GetNameAlign());
		bundle.putInt("BUNDLE_MSG_BCI_TELEPHONE_ALIGN", inputBCI.GetTelephoneAlign()); 
		bundle.putInt("BUNDLE_MSG_BCI_MOBILE_PHONE_ALIGN", inputBCI.GetMobilePhoneAlign());
		bundle.putInt("BUNDLE_MSG_BCI_EMAIL_ALIGN", inputBCI.GetEmailAlign());
		bundle.putInt("BUNDLE_MSG_BCI_WEBSITE_ALIGN", inputBCI.GetWebsiteAlign());
		bundle.putInt("BUNDLE_MSG_BCI_COMPANY_ALIGN", inputBCI.GetCompanyAlign()); 
		bundle.putInt("BUNDLE_MSG_BCI_TITLE_ALIGN", inputBCI.GetTitleAlign());
		bundle.putInt("BUNDLE_MSG_BCI_MISC_ALIGN", inputBCI.GetMISCAlign());		
		
		bundle.putFloat("BUNDLE_MSG_BCI_QRCODE_LEFT", inputBCI.GetQRCodeLeft());
		bundle.putFloat("BUNDLE_MSG_BCI_QRCODE_TOP", inputBCI.GetQRCodeTop());
		bundle.putInt("BUNDLE_MSG_BCI_QRCODE_WIDTH", inputBCI.GetQRCodeWidth());
		bundle.putInt("BUNDLE_MSG_BCI_QRCODE_HEIGHT", inputBCI.GetQRCodeHeight());
		
		bundle.putFloat("BUNDLE_MSG_BCI_NAME_LEFT", inputBCI.GetNameLeft());
		bundle.putFloat("BUNDLE_MSG_BCI_TELEPHONE_LEFT", inputBCI.GetTelephoneLeft());
		bundle.putFloat("BUNDLE_MSG_BCI_MOBILE_PHONE_LEFT", inputBCI.GetMobilePhoneLeft()); 
		bundle.putFloat("BUNDLE_MSG_BCI_EMAIL_LEFT", inputBCI.GetEmailLeft());
		bundle.putFloat("BUNDLE_MSG_BCI_WEBSITE_LEFT", inputBCI.GetWebsiteLeft());
		bundle.putFloat("BUNDLE_MSG_BCI_COMPANY_LEFT", inputBCI.GetCompanyLeft());
		bundle.putFloat("BUNDLE_MSG_BCI_TITLE_LEFT", inputBCI.GetTitleLeft()); 
		bundle.putFloat("BUNDLE_MSG_BCI_MISC_LEFT", inputBCI.GetMISCLeft());
		
		bundle.putFloat("BUNDLE_MSG_BCI_NAME_TOP", inputBCI.GetNameTop());
		bundle.putFloat("BUNDLE_MSG_BCI_TELEPHONE_TOP", inputBCI.GetTelephoneTop());
		bundle.putFloat("BUNDLE_MSG_BCI_MOBILE_PHONE_TOP", inputBCI.GetMobilePhoneTop()); 
		bundle.putFloat("BUNDLE_MSG_BCI_EMAIL_TOP", inputBCI.GetEmailTop());
		bundle.putFloat("BUNDLE_MSG_BCI_WEBSITE_TOP", inputBCI.GetWebsiteTop());
		bundle.putFloat("BUNDLE_MSG_BCI_COMPANY_TOP", inputBCI.GetCompanyTop());
		bundle.putFloat("BUNDLE_MSG_BCI_TITLE_TOP", inputBCI.GetTitleTop()); 
		bundle.putFloat("BUNDLE_MSG_BCI_MISC_TOP", inputBCI.GetMISCTop());
		
		bundle.putInt("BUNDLE_MSG_BCI_NAME_FONT_SIZE", inputBCI.GetNameFontSize());
		bundle.putInt("BUNDLE_MSG_BCI_TELEPHONE_FONT_SIZE", inputBCI.GetTelephoneFontSize());
		bundle.putInt("BUNDLE_MSG_BCI_MOBILE_PHONE_FONT_SIZE", inputBCI.GetMobilePhoneFontSize()); 
		bundle.putInt("BUNDLE_MSG_BCI_EMAIL_FONT_SIZE", inputBCI.GetEmailFontSize());
		bundle.putInt("BUNDLE_MSG_BCI_WEBSITE_FONT_SIZE", inputBCI.GetWebsiteFontSize());
		bundle.putInt("BUNDLE_MSG_BCI_COMPANY_FONT_SIZE", inputBCI.GetCompanyFontSize());
		bundle.putInt("BUNDLE_MSG_BCI_TITLE_FONT_SIZE", inputBCI.GetTitleFontSize()); 
		bundle.putInt("BUNDLE_MSG_BCI_MISC_FONT_SIZE", inputBCI.GetMISCFontSize());
		
		bundle.putInt("BUNDLE_MSG_BCI_NAME_FONT_COLOR", inputBCI.GetNameFontColor());
		bundle.putInt("BUNDLE_MSG_BCI_TELEPHONE_FONT_COLOR", inputBCI.GetTelephoneFontColor());
		bundle.putInt("BUNDLE_MSG_BCI_MOBILE_PHONE_FONT_COLOR", inputBCI.GetMobilePhoneFontColor()); 
		bundle.putInt("BUNDLE_MSG_BCI_EMAIL_FONT_COLOR", inputBCI.GetEmailFontColor());
		bundle.putInt("BUNDLE_MSG_BCI_WEBSITE_FONT_COLOR", inputBCI.GetWebsiteFontColor());
		bundle.putInt("BUNDLE_MSG_BCI_COMPANY_FONT_COLOR", inputBCI.GetCompanyFontColor());
		bundle.putInt("BUNDLE_MSG_BCI_TITLE_FONT_COLOR", inputBCI.GetTitleFontColor()); 
		bundle.putInt("BUNDLE_MSG_BCI_MISC_FONT_COLOR", inputBCI.GetMISCFontColor());
		
		return bundle;
	}
	
	/**
	 * A touch on the template view moves the button highlight to the draw view that was just
	 * selected.
	 */
	class OnCollageViewTouchListener extends CollageViewTouchListener
	{		
		@Override
		public void onCollageViewTouch(View view) 
		{			
			ChangeSelectButtonBackground(m_CollageView.GetLastSelectDrawView());
		}
	}
	
	/**
	 * The dialog cannot be cancelled, so its OK button is the only way out, and it leaves the
	 * activity with RESULT_CANCELED through onBackButtonClicked.
	 */
	private void ShowGetBitmapErrorAlertDialog(String strErrorMSG)
	{
		AlertDialog alertDialog = new AlertDialog.Builder(CollageActivity.this).create();

		alertDialog.setCancelable(false);
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setIcon(android.R.drawable.ic_menu_info_details);
		alertDialog.setTitle(getString(R.string.ERROR));
		alertDialog.setMessage(strErrorMSG);
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(com.evreza.pringo3.R.string.OK), new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				onBackButtonClicked(null);
			}
		});

		alertDialog.show();
	}
	
	/**
	 * The dialog is built only when none exists; later calls reuse the same dialog and view.
	 */
	private void CreateWaitingHintDialog()
	{
		if(m_WaitingHintDialog == null)
		{
			m_WaitingHintDialog = new AlertDialog.Builder(CollageActivity.this).create();
			// The no-title feature is requested before the dialog is ever shown, as the platform
			// requires.
			m_WaitingHintDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);			
			m_WaitingHintDialog.setCanceledOnTouchOutside(false);
			m_WaitingHintDialog.setCancelable(false);
			
	        m_WaitingDialogView = getLayoutInflater().inflate(R.layout.dialog_waiting, null);
	        m_WaitingProgressBar = (ProgressBar)m_WaitingDialogView.findViewById(R.id.m_WaitingProgressBar);
	        m_WaitingProgressBar.setVisibility(View.VISIBLE);
	        m_WaitingProgressBar.setIndeterminate(true);	       
	        m_WaitingMSGTextView = (TextView)m_WaitingDialogView.findViewById(R.id.m_WaitingMSGTextView);
	        m_WaitingMSGTextView.setText("\n" + getString(com.evreza.pringo3.R.string.PLEASE_WAIT) + "\n");
	        m_WaitingHintDialog.setView(m_WaitingDialogView);
		}
	}
	
	private boolean IsBusinessCardMode()
	{
		return m_CollageMode == 1;
	}
	
	private boolean IsGreetingCardMode()
	{
		return m_CollageMode == 2;
	}
	
	/**
	 * Returns false for a null path. Paths naming a portrait folder are checked with the V checker
	 * and all others with the H checker, and the checker's result is returned.
	 */
	boolean CheckVerifyCollage(String strCollageFile)
	{
		if(strCollageFile == null) return false;
		
		GarnishSecurity NewGarnishSecurity = m_HCollageGarnishSecurity;
		if(strCollageFile.contains("vcollage") 
		|| strCollageFile.contains("vbusinesscard") 
		|| strCollageFile.contains("vgreetingcard") ) NewGarnishSecurity = m_VCollageGarnishSecurity;
		
		if( !NewGarnishSecurity.CheckItemVerify(strCollageFile) ) return false;
		
		return true;
	}
	
	/**
	 * Forwards each add-photo button click to onAddPhotoImageButtonClicked, which uses the
	 * button's id as the slot index.
	 */
	private class AddPhotoImageButtonClickListener implements View.OnClickListener 
	{
		@Override
		public void onClick(View v) 
		{
			onAddPhotoImageButtonClicked(v);					
		}
	}
	
}
