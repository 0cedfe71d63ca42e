/*
 * Shows the photos of one album as a four-column grid of square thumbnails and returns the photo
 * the user picks to the caller, or, in cloud-upload mode, lets the user pick several photos and
 * uploads them to a cloud album. onCreate reads saved state and then intent extras. onResume
 * checks NFC and then, depending on the print mode, either reloads thumbnails through PhotoLoader
 * or refreshes the MultiContainer, whose InitialDone callback calls ReLoadThumbnail. PhotoLoader
 * fills the shared parallel ID and path lists, and LoadFinish attaches GlideAdpater to the grid.
 * Taps on a cell pass through IsPhotoLegalRatio before the photo is returned or added to the
 * multi-selection, and upload progress comes back through UploadPhotoListener.
 */
package com.evreza.pringo3;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evreza.bitmapmanager.BitmapMonitor;
import com.evreza.bitmapmanager.BitmapMonitorResult;
import com.evreza.errorstring.HitiErrorString;
import com.evreza.multiupload.MultiContainer;
import com.evreza.multiupload.MultiUpload;
import com.evreza.multiupload.WEB_UPLOAD_ERROR;
import com.evreza.nfc.utility.NFCInfo;
import com.evreza.nfc.utility.NfcListener;
import com.evreza.ui.cacheadapter.viewholder.BaseViewHolder;
import com.evreza.ui.cacheadapter.viewholder.GalleryViewHolder;
import com.evreza.ui.drawview.garnishitem.PathLoader.ThumbnailLoader;
import com.evreza.ui.horizontallistview.HorizontalListView;
import com.evreza.utility.ImageAdapter;
import com.evreza.utility.LogBuffer;
import com.evreza.utility.LogManager;
import com.evreza.utility.Verify;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.InputStream;
import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class GalleryActivity extends Activity {

	/**
	 * Gallery
	 */
	private String m_strAlbumName = null;
	/**
	 * Both the album name and its ID come from intent extras in GetBundle and are handed to
	 * PhotoLoader.LoadPhoto.
	 */
	private String m_strAlbumID = null;

	/**
	 * Number of cells the adapter reports. It stays zero while a load runs and is set from the
	 * path list size in LoadFinish.
	 */
	private int m_iTotalThumbnail = 0;					//total thumbnail
	
	/**
	 * True when the album name contains "Pringo3". The loader then also fills m_lEditPhotoIDList,
	 * and SetItem shows an edit mark on those photos.
	 */
	private boolean m_boCheckEdit = false;
		
	private PhotoLoader m_PhotoLoader = null;			//loader
	private GlideAdpater m_ImageAdapter = null;		//adapter
	private GridView m_ImageGridView = null;				//grid view
	
	/**
	 * Parallel with m_strPhotoPathList: index i of both lists is the same photo, and that index is
	 * also the grid position and the view ID that SetItem assigns.
	 */
	private ArrayList<Long> m_lPhotoIDList = null;
	private ArrayList<String> m_strPhotoPathList = null;		// Fixme: if you want ,you can construct a class to record album structure
	/**
	 * IDs of photos to be shown with the edit mark. This list is filled only when m_boCheckEdit is
	 * true.
	 */
	private ArrayList<Long> m_lEditPhotoIDList = null;
	private TextView m_TitleTextView = null;
	private ProgressBar m_ProgressBar = null;
	private ImageButton m_BackButton = null;
	private ImageButton m_NextButton = null;

	/**
	 * device info
	 */
	private int m_iScreenWidth = 0;
	private int m_iScreenHeight = 0;
	/**
	 * Edge of each square cell in pixels, a quarter of the screen width; for example, 1080 px
	 * gives 270. The multi-select container also receives it as its size.
	 */
	private int m_iItemSize = 0;
	
	/**
	 * Called by IsPhotoLegalRatio only after the photo passes the ratio check, with the grid
	 * position that was tapped.
	 */
	protected interface SelectListener{
		
		void SelectDone(int iID);
		
	}
	
	/**
	 * waiting
	 */
	private AlertDialog m_WaitingHintDialog = null;
	private View m_WaitingDialogView = null;
	private ProgressBar m_WaitingProgressBar = null;
	private TextView m_WaitingMSGTextView = null;
	
	/**
	 * Grid position of the chosen photo. -1 means none, and SelectPicture accepts a tap only then.
	 * MultiContainerListener may set it to -2, which matches no cell. MultiContainerCheck puts it
	 * back to -1.
	 */
	private int m_SelectImageID = -1; 
    private String m_strSelectPhotoPath = "";
    private long m_lSelectPhotoID = -1;
    
    /**
     * for select photo
     */
	private MultiContainer m_MultiContainer = null;
    /**
     * Position just deselected in multi-select, whose check mark SetItem hides. -1 or -2 means no
     * such position.
     */
    private int m_RemoveItemID = -1;
    
    private MultiUpload m_MultiUpload = null;
    /**
     * When it equals the GO_TO_CLOUD_ALBUM name, the screen runs in cloud-upload mode. A value
     * restored from saved state takes priority over the intent extra.
     */
    private String mToWhere = "";
    private String mAlbumPID = "";
    
    
    /**
     * progress dialog
     */
    private ProgressBar mUploadProgressBar = null;
    private TextView mUploadMsgTextView = null;
    /**
     * Percent added to the upload bar per finished file, for example 100 / 3 = 33. Because of
     * integer division, the bar ends at 99.
     */
    private int mUploadTotalNumber = 0;
    private int mUploadIncrement = 0;    

	// NFC Module
	NFCInfo mNFCInfo = null;
	
	/**
	 * Log
	 */
    private String TAG = this.getClass().getSimpleName();
    private LogManager LOG = null;
    LogBuffer m_LogFile = null;  
    	
    //=====================================================================
    //        Activity Event
    //=====================================================================
    @Override
	public void onCreate(Bundle savedInstanceState) {				
		super.onCreate(savedInstanceState);		
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		m_LogFile = new LogBuffer( this , "GalleryActivity.txt");
		m_LogFile.AddAndSave("onCreate");
      		
		setContentView(R.layout.activity_gallery);
		m_LogFile.AddAndSave("onCreate after setContentView");
	      
		LOG = new LogManager( 0 );
		
		m_iTotalThumbnail = 0;
		m_lPhotoIDList = new ArrayList<Long>();
		m_strPhotoPathList = new ArrayList<String>();
		m_lEditPhotoIDList = new ArrayList<Long>();
		
		// Saved state is applied before GetBundle, so the restored mToWhere and mAlbumPID win over
		// the intent extras.
		if ( savedInstanceState != null )
		{
			m_LogFile.AddAndSave("onCreate after savedInstanceState != null");
			LOG.i(TAG , "OnCreate saveInstance");
			long lPhotoIDList[] = savedInstanceState.getLongArray("BUNDLE_MSG_SELECT_PHOTO_ID_LIST");
			if ( lPhotoIDList != null )
			{
				for ( int i = 0 ; i < lPhotoIDList.length ; i++ )
				{
					m_lPhotoIDList.add(lPhotoIDList[i]);
				}				
			}
			
			// Replaces the empty list created above with the saved list, which is null if the key
			// is absent.
			m_strPhotoPathList = savedInstanceState.getStringArrayList("BUNDLE_MSG_SELECT_PHOTO_PATH_LIST");
			
			m_iTotalThumbnail = savedInstanceState.getInt("BUNDLE_MSG_TOTAL_THUMBNAILS");
			
			mToWhere = savedInstanceState.getString("BUNDLE_MSG_TO_WHERE");
			mAlbumPID = savedInstanceState.getString("BUNDLE_MSG_CLOUD_ALBUM_PID");
			
			if ( mToWhere == null ) mToWhere = "";
			if ( mAlbumPID == null ) mAlbumPID = "";			
		}	
		m_LogFile.AddAndSave("onCreate after savedInstanceState");
		
		Bundle bundle = getIntent().getExtras();
		GetBundle(bundle);
		
		m_LogFile.AddAndSave("onCreate after GetBundle");
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		m_iScreenWidth = metrics.widthPixels;
		m_iScreenHeight = metrics.heightPixels;
		
		m_iItemSize = ( m_iScreenWidth / 4 );
				
		m_TitleTextView = (TextView)findViewById( R.id.m_TitleTextView );
		m_TitleTextView.setText( getString(R.string.GalleryActivity_m_TitleTextView) );
		m_ProgressBar = (ProgressBar)findViewById( R.id.m_ProgressBar );
		m_BackButton = (ImageButton)findViewById( R.id.m_BackButton );
		
		m_BackButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				onBackButtonClicked(v);
			}
		});
	
		//Get Edit Photo ID.	
		if(m_strAlbumName.contains("Pringo3")) {
			
			m_boCheckEdit = true;
		}
		
		m_ImageGridView = (GridView)findViewById( R.id.m_ImageGridView );
		// The adapter is created here but only attached to the grid in PhotoLoader.LoadFinish.
		m_ImageAdapter = new GlideAdpater(this, ImageAdapter.Type.Gallery);
		m_LogFile.AddAndSave("onCreate after buttons");
		
		//choose image for cloud
		if ( IsCloudUploadMode() ) {
			
			m_LogFile.AddAndSave("onCreate after IsCloudUploadMode");
			m_NextButton = (ImageButton)findViewById( R.id.m_NextButton );
			m_NextButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {					

					UploadPhotoToCloudAlbum();
				}
			});
			m_NextButton.setVisibility( View.VISIBLE );
			
			m_MultiContainer = new MultiContainer( this );
			m_MultiContainer.SetListener( new MultiContainerListener() );
			m_MultiContainer.CreateContainer();
		}
		
		m_LogFile.AddAndSave("onCreate finished");
	}

    @Override
    protected void onStart() {
    	super.onStart();

	  	LOG.i("onStart()", TAG);
      
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
	  	  
	  	// Replaces the intent that later getIntent calls return. onCreate has already read the
	  	// extras by this point.
	  	setIntent(intent);
	  	
	  	super.onNewIntent(intent);   
    }  
    
    @Override
    protected void onResume() {
  	  
  	  LOG.i("onResume()", TAG);    	  
  	  super.onResume();  	  
  	  
  	  // The listener stores the NFC result in mNFCInfo, which the lines below read in this same
  	  // method. IsStop always returns false.
  	  NFCInfo.CheckNFC(new NfcListener(), this, new NFCInfo.INfcPreview(){

			@Override
			public boolean IsStop() {
				
				return false;
			}

			@Override
			public void GetNfcData(NFCInfo nfcInfo) {

				mNFCInfo = nfcInfo;
			}});	 
      
      // Closes the waiting dialog that SelectPicture showed before leaving this screen.
      if ( m_WaitingHintDialog != null)
    	{
    		m_WaitingHintDialog.dismiss();
    	}
      
		// The grid is refreshed only in the NormalMain and PassNFCData print modes. In other modes
		// it is left as it is.
		if ( mNFCInfo.mPrintMode == Verify.PrintMode.NormalMain || mNFCInfo.mPrintMode == Verify.PrintMode.PassNFCData)
		{
			if ( IsCloudUploadMode() )
			{
				MultiContainerCheck();
			}
			else
			{
				ReLoadThumbnail();
			}			
		}		
    }
    
    @Override
    protected void onPause() {
  	  
  	  LOG.i("onPause()", TAG);
  	  NFCInfo.disableForegroundDispatch(mNFCInfo, this);	
  	  super.onPause();  	  
  	  
  	  // The current multi-selection is saved each time the screen leaves the foreground.
  	  if ( IsCloudUploadMode() )
  	  {
  		  m_MultiContainer.SaveSelection();	  
  	  } 
    }
    
    @Override
    public void onStop() {
    	
        LOG.i("onStop", TAG);
        super.onStop();
    }
 
    @Override
    public void onDestroy() {
    	
        LOG.i("onDestroy", TAG);
        super.onDestroy();   
        
        if(m_WaitingHintDialog != null) {
        	
        	m_WaitingHintDialog.dismiss();
        }
        
        try {
        	
	        // The adapter is detached and stopped, and the loader is stopped, before both fields
	        // are nulled. LoadFinish checks m_ImageAdapter for null before using it.
	        m_ImageGridView.setAdapter(null);
	        if ( m_ImageAdapter != null)
	        {
	        	m_ImageAdapter.Stop();
	        	m_ImageAdapter = null;
	        }
	        
	        if ( m_PhotoLoader != null )
	    	{
	        	m_PhotoLoader.Stop();
	        	m_PhotoLoader = null;
	    	}
	        
	        if ( IsCloudUploadMode() )
	    	{
	        	m_MultiContainer.CleanContainer();
	        	m_MultiContainer = null;
	    	}
        } catch (Exception e) {
        	
			LOG.i("Error", "onBackButtonClicked");
			e.printStackTrace();
	    }        
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
  	    	  
  	  LOG.i("onActivityResult", TAG);
  	     
  	  super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
  	  
  	  LOG.i("onSaveInstanceState", TAG);
  	  super.onSaveInstanceState(outState);
  	     
  	  	// The old entries are removed before rewriting. The ID list is copied into a primitive
  	  	// long[] for putLongArray.
  	  	outState.remove("BUNDLE_MSG_SELECT_PHOTO_ID_LIST");
  	  	outState.remove("BUNDLE_MSG_SELECT_PHOTO_PATH_LIST");
  	  	outState.remove("BUNDLE_MSG_TOTAL_THUMBNAILS");
  	  	
		long lPhotoIDList[] = new long [ m_lPhotoIDList.size() ]; 
	  	for( int i = 0 ; i < lPhotoIDList.length ; i++ )
	  	{
	  		lPhotoIDList[i] = m_lPhotoIDList.get(i);
	  	}
	  	outState.putLongArray("BUNDLE_MSG_SELECT_PHOTO_ID_LIST", lPhotoIDList);
		outState.putStringArrayList("BUNDLE_MSG_SELECT_PHOTO_PATH_LIST", m_strPhotoPathList);
		outState.putInt("BUNDLE_MSG_TOTAL_THUMBNAILS", m_iTotalThumbnail);
		outState.putString("BUNDLE_MSG_TO_WHERE", mToWhere);
		outState.putString("BUNDLE_MSG_CLOUD_ALBUM_PID", mAlbumPID);
    }   
    
    //=====================================================================
    //        Button Controller
    //=====================================================================
    public void onBackButtonClicked(View v){

    	LOG.i("onBackButtonClicked", TAG);
    
    	// In cloud mode, the selection is saved and the code returns result 33 with extras telling
    	// the caller to go back to the cloud album with mAlbumPID. Otherwise the result is
    	// RESULT_CANCELED.
    	if ( IsCloudUploadMode() )
    	{
    		m_MultiContainer.SaveSelection();
    		
    		Intent intent = new Intent();
    		intent.putExtra("BUNDLE_MSG_TO_WHERE", MemberActivity.MEMBER_ACTIVITY_LOAD_PATH.GO_TO_CLOUD_ALBUM.toString());
    		intent.putExtra("BUNDLE_MSG_CLOUD_ALBUM_PID", mAlbumPID);
    		Exit(33, intent);
    	}
    	else
    	{
    		Exit( RESULT_CANCELED , null );
    	}
    }
    
    @Override
    public void onBackPressed()
    {
    	onBackButtonClicked(null);
    }
    
    //=====================================================================
    //        Function
    //=====================================================================
    void Exit( int iResult , Intent intentData )
    {
    	LOG.v(TAG, "Exit: " + String.valueOf(iResult));    	
    	// The caller always receives a non-null result intent.
    	if ( intentData == null )
    	{
    		intentData = new Intent();
    	}    	
    	setResult(iResult, intentData);		
		finish();
    }
    
    void GetBundle( Bundle bundle )
    {
    	// With no extras, the album name stays null.
    	if ( bundle == null )
    	{
    		return;
    	}
	  
		m_strAlbumName = bundle.getString("BUNDLE_MSG_ALBUM_NAME");
		m_strAlbumID = bundle.getString("BUNDLE_MSG_ALBUM_ID");
		
		String strToWhere = bundle.getString("BUNDLE_MSG_TO_WHERE");
		String strAlbumPID = bundle.getString("BUNDLE_MSG_CLOUD_ALBUM_PID");
		
		// A non-empty current value, such as one restored from saved state, is kept. Otherwise the
		// extra is used, with null becoming "". For example, restored "A" with extra "B" stays
		// "A"; restored "" with a null extra becomes "".
		mToWhere = mToWhere.isEmpty() ? ( strToWhere == null ? "" : strToWhere ) : mToWhere;
		mAlbumPID = mAlbumPID.isEmpty() ? ( strAlbumPID == null ? "" : strAlbumPID ) : mAlbumPID;
		
		LOG.i(TAG, "GetBundle mToWhere: " + mToWhere);
		LOG.i(TAG, "GetBundle mAlbumPID: " + mAlbumPID);
    } 
   
    void ReLoadThumbnail()
    {
    	try {
	    	
    		// Does nothing until onCreate has built the adapter.
    		if ( m_ImageAdapter == null )
	    	{
	    		return;
	    	}
	    	
	    	//reset
	    	if ( m_PhotoLoader != null)
	    	{
	    		m_PhotoLoader.Stop();
	    		m_PhotoLoader = null;
	    	}
	    	 	
	    	LOG.i(TAG , "ReLoadThumbnail");
	    	// The adapter is detached, the lists are cleared and the count is zeroed before the
	    	// new loader fills the same list objects, so the grid holds no stale rows.
	    	m_ImageGridView.setAdapter(null); 
			m_lPhotoIDList.clear();
			m_strPhotoPathList.clear();
			m_lEditPhotoIDList.clear();
			
		    m_iTotalThumbnail = 0;		    
			    	
	    	m_PhotoLoader = new PhotoLoader( GalleryActivity.this );
	    	
			if ( m_PhotoLoader != null )
			{		
				m_ProgressBar.setVisibility( View.VISIBLE );
				m_ProgressBar.setIndeterminate( true );
				// The edit-aware overload also fills m_lEditPhotoIDList.
				if ( m_boCheckEdit )
		        {
			        m_PhotoLoader.LoadPhoto( m_strPhotoPathList , m_lPhotoIDList , m_lEditPhotoIDList , m_strAlbumName , m_strAlbumID );
	        	}
		        else
		        {
			        m_PhotoLoader.LoadPhoto( m_strPhotoPathList , m_lPhotoIDList , m_strAlbumName , m_strAlbumID );
		        }
				// Starts the background load. PhotoLoader.LoadFinish then sets the count and
				// attaches the adapter.
				m_PhotoLoader.execute("");
			}
    	}
    	catch (Exception e) 
    	{			
			e.printStackTrace();
		}
    }
    
    void MultiSelectPhoto( View v )
    {
    	// The view ID was set to the grid position in SetItem, so it indexes the parallel lists
    	// directly.
    	IsPhotoLegalRatio( v.getId(),  new SelectListener(){

			@Override
			public void SelectDone(int iID) {
				
				m_MultiContainer.SelectPhoto(m_strSelectPhotoPath , m_lSelectPhotoID , iID);				
			}});    	 	
    }
    
    void SelectPicture( View v )
    {
        // Once a photo is chosen, further taps are ignored until m_SelectImageID is reset to -1.
        if ( m_SelectImageID != -1 )
        {
        	return;
        }
        
        IsPhotoLegalRatio( v.getId(),  new SelectListener(){

			@Override
			public void SelectDone(int iID) {				
			
				// Redraws the grid so the check mark appears on the chosen cell, shows the waiting
				// dialog, then returns the photo.
				m_ImageAdapter.notifyDataSetChanged();
				
				CreateWaitingHintDialog();
				m_WaitingHintDialog.show();
				
				StartPictureEdit();
			}});        
    }

    private void CreateWaitingHintDialog()
	{
		// Built once and reused. onResume and onDestroy dismiss it.
		if ( m_WaitingHintDialog == null )
		{
			m_WaitingHintDialog = new AlertDialog.Builder(this).create();
			m_WaitingHintDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			m_WaitingHintDialog.setCanceledOnTouchOutside(false);
			m_WaitingHintDialog.setCancelable(false);
			
			m_WaitingDialogView = getLayoutInflater().inflate(R.layout.dialog_waiting, null);
			m_WaitingProgressBar = (ProgressBar)m_WaitingDialogView.findViewById( R.id.m_WaitingProgressBar );
			m_WaitingProgressBar.setVisibility( View.VISIBLE );
			m_WaitingProgressBar.setIndeterminate( true );
			m_WaitingMSGTextView = (TextView)m_WaitingDialogView.findViewById( R.id.m_WaitingMSGTextView );
			m_WaitingMSGTextView.setText( "\n" + getString(R.string.PLEASE_WAIT) + "\n" );
			
			m_WaitingHintDialog.setView(m_WaitingDialogView);
		}
	}
    
    void StartPictureEdit() {
    	
    	Intent intent = new Intent();    	

    	// NFC mode is turned into PassNFCData before packing, so the receiving screen gets the NFC
    	// data as passed-through data. The result code is 33.
    	if ( mNFCInfo.mPrintMode == Verify.PrintMode.NFC )
    	{
    		mNFCInfo.mPrintMode = Verify.PrintMode.PassNFCData;
    	}
    	
		Bundle bundle = NFCInfo.PackNFCData(mNFCInfo);
		bundle.putString( "BUNDLE_MSG_SELECT_PHOTO_PATH" , m_strSelectPhotoPath );
		bundle.putLong( "BUNDLE_MSG_SELECT_PHOTO_ID" , m_lSelectPhotoID );
		intent.putExtras(bundle);

		Exit(33, intent);
    }
    
    public void ShowAlertDialog(String strMsg , String strTitle , int iIcon)
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setIcon(iIcon);
        alert.setTitle(strTitle);
        alert.setMessage(strMsg);
        // The OK button has no action beyond closing the dialog.
        alert.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	
            }
        });

        alert.show();
	}
    
    boolean IsCloudUploadMode()
    {
    	if ( mToWhere.equals(MemberActivity.MEMBER_ACTIVITY_LOAD_PATH.GO_TO_CLOUD_ALBUM.toString()) )
    	{
    		return true;
    	}
    	else
    	{
    		return false;
    	}
    }
    
    void UploadPhotoToCloudAlbum()
    {
    	LOG.i(TAG, "UploadPhoto mAlbumPID:" + mAlbumPID);
    	// Next stays disabled until one of the UploadPhotoListener callbacks re-enables it. The
    	// MultiUpload instance is created once and reused.
    	m_NextButton.setEnabled(false);
    	m_MultiContainer.SaveSelection();
    	
    	if ( m_MultiUpload == null ) m_MultiUpload = new MultiUpload(GalleryActivity.this, new UploadPhotoListener() , mAlbumPID);
    	m_MultiUpload.StartUpload();
    }
    
    void MultiContainerCheck()
    {    	
    	// Resets the single-selection marker so taps are accepted again, then saves and refreshes
    	// the container.
    	m_SelectImageID = -1;
    	
    	m_MultiContainer.SaveSelection();
    	m_MultiContainer.Refresh();
    }
   
    void IsPhotoLegalRatio( int iID , SelectListener listener )
    {    	
    	// The stored path is turned into a file URI for the ratio check. On success, the position,
    	// ID and path are recorded before the listener runs. The two known error results show an
    	// alert, and any other result does nothing.
    	BitmapMonitorResult result = BitmapMonitor.IsLegalRatio(GalleryActivity.this , Uri.parse("file://" + m_strPhotoPathList.get(iID)));
        if ( result.GetResult() == BitmapMonitorResult.SUCCESS )
        {
        	m_SelectImageID = iID;
        	m_lSelectPhotoID = m_lPhotoIDList.get( m_SelectImageID );
        	m_strSelectPhotoPath = m_strPhotoPathList.get( m_SelectImageID );
        	
        	if ( listener != null )
        	{
        		listener.SelectDone(iID);
        	}
        }
        else if ( result.GetResult() == BitmapMonitorResult.ERROR_ILLEGAL_RATIO )
        {
        	ShowAlertDialog(getString(R.string.ILLEGAL_PHOTO_RATIO), getString(R.string.ERROR), android.R.drawable.ic_menu_info_details);
        }
        else if ( result.GetResult() == BitmapMonitorResult.ERROR_SOURCE_NOT_FOUND )
        {
        	ShowAlertDialog(getString(R.string.ILLEGAL_PHOTO_NOT_EXIST), getString(R.string.ERROR), android.R.drawable.ic_menu_info_details);
        }    	
    }

    /**
     * Multi-selection implement
     */
    class MultiContainerListener implements MultiContainer.ContainerInterface
    {
		/**
		 * Supplies views, sizes and callbacks to MultiContainer, and routes its selection changes
		 * into this activity's shared fields.
		 */
		@Override
		public int SetIdeaSize() {
			
			return m_iItemSize;
		}

		@Override
		public HorizontalListView SetContainerListView() {
			
			return (HorizontalListView)findViewById(R.id.m_BorderHorizontalListView);
		}

		@Override
		public CheckBox SetSellAllButton() {
			
			return (CheckBox)findViewById(R.id.m_SelectAllCheckBox);
		}

		@Override
		public View SetBorderItemView(LayoutInflater inflater) {				
			
			return inflater.inflate(R.layout.item_multi_sel, null);
		}

		@Override
		public MultiContainer.BorderViewHolder SetBorderHolder(View v, MultiContainer.BorderViewHolder holder) {
			
			holder.m_DefaultImageView = (ImageView)v.findViewById( R.id.DefaultBorderImageView );
			holder.m_HolderImageView = (ImageView)v.findViewById( R.id.BorderImageView );
			holder.m_ProgressBar = (ProgressBar)v.findViewById( R.id.BorderProgressBar );
			holder.m_DelButton = (ImageButton)v.findViewById( R.id.m_DelImageButton );				
			return holder;
		}

		@Override
		public InputStream SetDefaultErrorPhoto() {
			
			return getResources().openRawResource(R.drawable.default_error_picture);
		}

		@Override
		public void SelectDone(boolean iSelect, int iID) {
			
			// Each branch sets the other marker to -2 so SetItem hides or shows only the cell just
			// changed. For example, deselecting position 4 sets m_RemoveItemID to 4 and hides that
			// check mark.
			if ( iSelect )
			{
				m_SelectImageID = iID;
				m_RemoveItemID = -2;
			}
			else
			{
				m_RemoveItemID = iID;
				m_SelectImageID = -2;
			}
		}

		@Override
		public boolean IsAllSelected(ArrayList<Long> selectIDList) {
			
			// Compares only the counts: 10 selected IDs against 10 loaded photos counts as all
			// selected.
			return selectIDList.size() == m_lPhotoIDList.size();
		}

		@Override
		public void SelectAll() {
			
			m_MultiContainer.SelectAll(m_strPhotoPathList , m_lPhotoIDList);	
		}

		@Override
		public void InitialDone() {
			
			// The container's initial setup ends by loading the grid.
			ReLoadThumbnail(); 
		}

		@Override
		public void Refresh() {
			
			if ( m_ImageAdapter != null )
			{
				m_ImageAdapter.notifyDataSetChanged();
			}
		}       	
    }
    
    class UploadPhotoListener implements MultiUpload.MultiUploadInterface
    {
		/**
		 * Reacts to MultiUpload results and drives the progress dialog.
		 */
		@Override
		public void UploadFail() {
			
	    	// After a failure, Next is re-enabled and the selection is saved and refreshed.
	    	m_NextButton.setEnabled(true);
	    	MultiContainerCheck();
		}

		@Override
		public void UploadComplete() {
			
			m_NextButton.setEnabled(true);
			// A finished upload closes the screen with RESULT_OK.
			Exit( RESULT_OK , null );
		}

		@Override
		public void UploadCancel() {
			
			m_NextButton.setEnabled(true);
		}

		@Override
		public View SetProgressDialogView(int iTotalNumber) {
			
			View v = getLayoutInflater().inflate(R.layout.dialog_upload_photo, null);
			mUploadProgressBar = (ProgressBar)v.findViewById( R.id.m_UploadPhotoProgressBar );
			mUploadMsgTextView = (TextView)v.findViewById( R.id.m_NumberTextView );
			
			mUploadProgressBar.setMax(100);
			mUploadProgressBar.setProgress(0);
			mUploadMsgTextView.setText( "(0/" + iTotalNumber + ")" );
			
			mUploadTotalNumber = iTotalNumber;
			// The per-file step is fixed when the dialog is built, from the total number of files.
			mUploadIncrement = (int) ( 100.f / mUploadTotalNumber );
			return v;
		}

		@Override
		public void SetProgressTextView(View customView , int iTotalNumber) {				
			
			mUploadMsgTextView = (TextView)customView.findViewById( R.id.m_NumberTextView );
			mUploadProgressBar.setProgress(0);
			mUploadMsgTextView.setText( "(0/" + iTotalNumber + ")" );					
		}

		@Override
		public void onProgress(int iSize, String deleteFileName) {
			
			// iSize is the number of files still left. For example, a total of 5 and iSize 3 shows
			// "(2/5)".
			String strFileNumber = "(" + ( mUploadTotalNumber - iSize ) + "/" + mUploadTotalNumber + ")";
			mUploadMsgTextView.setText( strFileNumber );				
			LOG.i(TAG, String.valueOf(deleteFileName));
			
			// When iSize equals the total, nothing has finished yet, so the bar and container are
			// left unchanged. Otherwise the bar advances one step and the file just uploaded
			// leaves the container.
			if ( iSize < mUploadTotalNumber )
			{
				mUploadProgressBar.incrementProgressBy(mUploadIncrement);		
				m_MultiContainer.RemoveUploadItem(deleteFileName);
			}
			
			// Each progress event asks MultiUpload to continue with the remaining count.
			m_MultiUpload.NextUpload(iSize);
		}

		@Override
		public Button SetDialogButton(View customView)
		{			
			return (Button)customView.findViewById( R.id.m_CancelButton );
		}

		@Override
		public String SetErrorAlertBtn()
		{			
			return getString(R.string.OK);
		}

		@Override
		public String SetErrorAlertMessage(WEB_UPLOAD_ERROR result)
		{			
			return HitiErrorString.WebUploadErrorToString(GalleryActivity.this, result);
		}
    }
    
    /**
	 * Gridview Adapter implement
	 */
	class GlideAdpater extends ImageAdapter
	{

		public GlideAdpater(Context context, ImageAdapter.Type type) {
			super(context, type);			
		}

		@Override
		public View SetHodler(LayoutInflater inflater, BaseViewHolder holder) {
			
			GalleryViewHolder GMHolder = (GalleryViewHolder)holder;			
			
			View view = inflater.inflate( R.layout.item_gallery , null );
			
			GMHolder.m_HolderImageView = (ImageView)view.findViewById( R.id.thumbImage );
			GMHolder.m_HolderImageView.getLayoutParams().height = m_iItemSize;
			GMHolder.m_HolderImageView.getLayoutParams().width = m_iItemSize;
			
			GMHolder.m_CheckView = (ImageView)view.findViewById( R.id.checkImage );
			GMHolder.m_CheckView.getLayoutParams().height = m_iItemSize;
			GMHolder.m_CheckView.getLayoutParams().width = m_iItemSize;
			
			GMHolder.m_EditView = (ImageView)view.findViewById( R.id.editImage );			
			GMHolder.m_EditView.getLayoutParams().height = m_iItemSize;
			GMHolder.m_EditView.getLayoutParams().width = m_iItemSize;
			
			GMHolder.m_EditView.setVisibility( View.GONE );
			
			GMHolder.m_CheckView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					if ( IsCloudUploadMode() )
					{
						MultiSelectPhoto(v);
					}
					else
					{
						SelectPicture( v );	
					}
				}
			});
			
			GMHolder.m_HolderImageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					if ( IsCloudUploadMode() )
					{
						MultiSelectPhoto(v);	
					}
					else
					{
						SelectPicture( v );
					}
				}
			});
			
			return view;
		}

		@Override
		public void SetItem(BaseViewHolder holder) {
			
			GalleryViewHolder GMHolder = (GalleryViewHolder)holder;
			// The cell's views get the grid position as their ID, and the click handlers read it
			// back with getId.
			int iID = GMHolder.m_iID;

			GMHolder.m_CheckView.setId( iID );                 	
        	GMHolder.m_EditView.setId( iID );                
        	GMHolder.m_HolderImageView.setId( iID );
			
			if ( m_boCheckEdit )
            {
	            if ( m_lEditPhotoIDList.contains( m_lPhotoIDList.get( GMHolder.m_iID ) ) )
	        	{
	        		GMHolder.m_EditView.setVisibility( View.VISIBLE );
	        	}
	            else
	            {
	            	GMHolder.m_EditView.setVisibility( View.GONE );
	            }
            }
			
			// In single mode, the check mark shows only on m_SelectImageID. In cloud mode, the
			// position just removed is hidden, and other cells follow the container's selection.
			if ( !IsCloudUploadMode() )
			{
				if ( m_SelectImageID == GMHolder.m_iID )
				{
					GMHolder.m_CheckView.setVisibility( View.VISIBLE );
				}
				else
				{
					GMHolder.m_CheckView.setVisibility( View.GONE );
				}
			}
			else
			{	
				
				if ( m_RemoveItemID == GMHolder.m_iID )
				{
					GMHolder.m_CheckView.setVisibility( View.GONE );
				}
				else
				{
					if ( m_MultiContainer.SelectedContain( m_lPhotoIDList.get( GMHolder.m_iID ) ) )
					{
						GMHolder.m_CheckView.setVisibility( View.VISIBLE );
					}
					else
					{
						GMHolder.m_CheckView.setVisibility( View.GONE );
					}
				}
			}
		}

		@Override
		public void SetImageView(BaseViewHolder holder) {
			
			// Picasso loads the file, resizes and centre-crops it to the cell edge, and shows
			// default_picture while loading. On error, GridCallBack calls PenddingReflash for the
			// holder.
			Picasso.with(getApplication())
					.load(Uri.parse("file://" + m_strPhotoPathList.get(holder.m_iID)))
					.resize(m_iItemSize, m_iItemSize)
					.centerCrop()
					.placeholder(R.drawable.default_picture)
					.noFade()
        			.into(holder.m_HolderImageView , new GridCallBack(holder));
		}

		@Override
		public int SetTotalCount() {
			
			return m_iTotalThumbnail;
		}

		@Override
		public long GetPhotoID(int iID) {
			
			return m_lPhotoIDList.get(iID);
		} 
		
		/**
		 * Keeps the holder so a failed load can be handed back to PenddingReflash.
		 */
		class GridCallBack implements Callback
		{	 
			BaseViewHolder holder = null;
			public GridCallBack( BaseViewHolder hHolder)
			{
				holder = hHolder;
			}
	
			@Override
			public void onSuccess() {
				
			}
	
			@Override
			public void onError() {
				
					PenddingReflash( holder );					
			}
		}
	}
	
	/**
	 * Loads the album's photos into the shared lists passed to LoadPhoto, and on completion
	 * installs the adapter.
	 */
	class PhotoLoader extends ThumbnailLoader
	{
		public PhotoLoader(Context context) {
			super(context , null , null);
		}

		@Override
		public void BeforeLoadFinish() {
			
		}

		@Override
		public void LoadFinish() {
			
			LOG.v(TAG, "LoadFinish m_ImageAdapter=" + String.valueOf(m_ImageAdapter) );
			
			m_ProgressBar.setVisibility( View.GONE );
			if ( m_ImageAdapter != null )
			{
				// The count is taken from the filled path list and the adapter gets the ID list.
				// The grid is then scrolled to the last item, for example position 39 for 40
				// photos.
				m_iTotalThumbnail = m_strPhotoPathList.size();
				LOG.v(TAG, "LoadFinish m_iTotalThumbnail: " + String.valueOf(m_iTotalThumbnail) );
				
				m_ImageAdapter.ClearCache();
				m_ImageAdapter.SetImageData( m_lPhotoIDList , R.drawable.default_error_picture );

				m_ImageGridView.setAdapter(m_ImageAdapter);
				m_ImageGridView.setSelection(m_ImageAdapter.getCount() - 1);
				m_ImageAdapter.notifyDataSetChanged();
			}										
		}
	}
}
