package com.evreza.libactivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.evreza.bitmapmanager.BitmapMonitor;
import com.evreza.bitmapmanager.BitmapMonitorResult;
import com.evreza.prinfan.R;
import com.evreza.pringo3.DownloadCenterActivity;
import com.evreza.pringo3.ForceVerifyActivity;
import com.evreza.ui.dragslidingdrawer.DragSlidingDrawer;
import com.evreza.ui.drawview.DrawView;
import com.evreza.ui.drawview.garnishitem.PathLoader.BorderCatalogLoader;
import com.evreza.ui.drawview.garnishitem.PathLoader.BorderLoader;
import com.evreza.ui.drawview.garnishitem.PathLoader.GarnishCatalogLoader;
import com.evreza.ui.drawview.garnishitem.PathLoader.GarnishLoader;
import com.evreza.ui.drawview.garnishitem.PathLoader.LoadFinishListener;
import com.evreza.ui.drawview.garnishitem.security.GarnishSecurity;
import com.evreza.ui.drawview.garnishitem.utility.GarnishItemUtility;
import com.evreza.ui.horizontallistview.HorizontalListView;
import com.evreza.utility.FileUtility;
import com.evreza.utility.LogManager;
import com.evreza.utility.Verify;
import com.evreza.utility.VerifySnap;
import java.util.ArrayList;

/**
 * Edits a picture in m_EditDrawView and offers border and garnish catalogs. Each catalog and its
 * items load asynchronously, and catalog items are checked through a GarnishSecurity before their
 * thumbnails load.
 */
public class PictureEditActivity extends Activity
{
	//------------
	// Garnish
	GarnishLoadFinishListener       m_GarnishLoadFinishListener = null;
	GarnishLoader                   m_GarnishLoader             = null;
	ArrayList<String>               m_strGarnishThumbnailPathList       = null;
	
	GarnishAdapter                  m_GarnishAdapter            = null;
	GridView                        m_GarnishGridView           = null;
	ImageButton                     m_OpenBorderListImageButton     = null;
	
	//------------
	// Border List
	RelativeLayout                  m_BorderListRelativeLayout   = null;
	ImageButton                     m_BorderDownloadCenterImageButton  = null; 
	HorizontalListView              m_BorderHorizontalListView   = null;
	BorderAdapter                   m_BorderAdapter              = null;
	BorderLoader                    m_BorderLoader               = null;
	BorderLoadFinishListener        m_BorderLoadFinishListener   = null;
	ArrayList<String>               m_strBorderThumbnailPathList         = null;
	int                             m_iBorderItemSize            = 0;
	int                             m_iBorderCatalogItemSize               = 0;
	int                             m_BorderCatalogrViewHorizontalSpacing              = 0;
	
	// Border Catalog
	RelativeLayout                  m_BorderGroupRelativeLayout        = null;
	RelativeLayout                  m_BorderCatalogRelativeLayout              = null;
	HorizontalListView              m_BorderCatalogHorizontalListView              = null;	
	BorderCatalogAdapter            m_BorderCatalogAdapter         = null;
	BorderCatalogLoader             m_BorderCatalogLoader          = null;
	BorderCatalogLoadFinishListener m_BorderCatalogLoadFinishListener = null;
	ArrayList<String>               m_strBorderCatalogPathList             = null;
	
	DragSlidingDrawer               m_SlidingDrawer                = null;
	
	Bitmap                          m_bpDefaultGarnishCatalogPicture      = null;	
    /***************** Garnish Catalog *****************/
	RelativeLayout                  m_GarnishCatalogRelativeLayout          = null;
	LinearLayout                    m_GarnishCatalogLinearLayout            = null;
	LinearLayout                    m_GarnishCatalogGridViewLinearLayout    = null;
	GarnishCatalogGridView          m_GarnishCatalogGridView                = null;
	GarnishCatalogAdapter           m_GarnishCatalogAdapter                 = null;
	GarnishCatalogLoader            m_GarnishCatalogLoader                  = null;
	GarnishCatalogLoadFinishListener m_GarnishCatalogLoadFinishListener     = null;
	ArrayList<String>     			m_strGarnishCatalogPathList                     = null;
	int                             m_iGarnishCatalogItemSize                     = 0;	
	ImageButton                     m_GarnishCatalogDownloadCenterImageButton        = null;	
	int                             m_GarnishCatalogrViewHorizontalSpacing          = 0;
	
	DrawView                        m_EditDrawView              = null;
	
	/**
	 * One security object covers garnish catalogs and one covers each border orientation.
	 */
	GarnishSecurity                 m_GarnishCatalogSecurity              = null;
	GarnishSecurity                 m_VBorderGarnishSecurity            = null;
	GarnishSecurity                 m_HBorderGarnishSecurity            = null;
	
	
	/***************** Verify *****************/
	VerifySnap m_VerifyDialog = null;
	/***************** Log *****************/
	LogManager LOG;
    
	
	//================================================================
	// Garnish Catalog Load Finish Listener
	//----------------------------------------------------------------	
	class GarnishCatalogLoadFinishListener extends LoadFinishListener
	{		
		public void LoadFinish()
		{
			// Widen the container so every catalog item fits in one row
			LinearLayout.LayoutParams Layout = new LinearLayout.LayoutParams( m_iGarnishCatalogItemSize * m_strGarnishCatalogPathList.size(), LinearLayout.LayoutParams.MATCH_PARENT );
			m_GarnishCatalogGridViewLinearLayout.setLayoutParams(Layout);
			m_GarnishCatalogGridView.setAdapter(m_GarnishCatalogAdapter);
			m_GarnishCatalogAdapter.notifyDataSetChanged();
			
			// The first catalog is opened automatically so the garnish grid is never left empty
			// after a catalog load.
			if( m_strGarnishCatalogPathList.size() > 0 )
				CreateGarnish( m_strGarnishCatalogPathList.get(0) );
		}	
	}
	
	//================================================================
	// Garnish Catalog Grid View
	//----------------------------------------------------------------	
	class GarnishCatalogGridView extends GridView
	{
		public GarnishCatalogGridView( Context context, int iColumnWidth )
		{
			super(context);
			// AUTO_FIT with the column width equal to one catalog item lets the container width
			// decide the number of columns.
			setColumnWidth(iColumnWidth);
			setNumColumns(GridView.AUTO_FIT);
			setGravity(Gravity.CENTER);
			// A transparent selector means no highlight is drawn behind a tapped item.
			setSelector(new ColorDrawable(0));
		}
	}
	
	//================================================================
	// Border Load Finish Listener
	//----------------------------------------------------------------	
	class BorderLoadFinishListener extends LoadFinishListener
	{		
		public void LoadFinish()
		{
			// The list gets its height, adapter and visibility only once loading has finished. The
			// toggle button then switches to its close state.
			m_BorderHorizontalListView.getLayoutParams().height = m_iBorderItemSizeHeight;
			m_BorderHorizontalListView.setAdapter(m_BorderAdapter);
			m_BorderHorizontalListView.setVisibility(View.VISIBLE);
			m_OpenBorderListImageButton.setBackgroundResource(R.drawable.button_close_border_list);
			m_BorderAdapter.notifyDataSetChanged();
		}	
	}
	
	//================================================================
	// Create Border Catalog
	//----------------------------------------------------------------
	boolean CreateBorderCatalog()
	{
		// Views are looked up and sized only on the first call. Later calls just rebuild the
		// adapter and loader.
		if( null == m_BorderGroupRelativeLayout )
		{			
			// Spacing in pixels, used as the download button's left and right margins.
			m_BorderCatalogrViewHorizontalSpacing = 12;
			
			m_BorderGroupRelativeLayout = (RelativeLayout)findViewById(R.id.m_BorderGroupRelativeLayout);
			m_BorderCatalogRelativeLayout       = (RelativeLayout)findViewById(R.id.m_BorderCatalogRelativeLayout);
			m_BorderCatalogHorizontalListView       = (HorizontalListView)findViewById(R.id.m_BorderCatalogHorizontalListView );
			
			m_BorderListRelativeLayout = (RelativeLayout)findViewById(R.id.m_BorderListRelativeLayout);
			// The border list is twice the border item height and sits directly above the catalog
			// row. For example, an item size of 80 gives 160 px.
			RelativeLayout.LayoutParams Layout = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.FILL_PARENT, m_iBorderItemSize*2 );
        	Layout.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
        	Layout.addRule(RelativeLayout.ABOVE,R.id.m_BorderCatalogRelativeLayout);
        	m_BorderListRelativeLayout.setLayoutParams(Layout);
        	m_BorderListRelativeLayout.setClickable(true);
			
			m_BorderHorizontalListView = (HorizontalListView)findViewById(R.id.m_BorderHorizontalListView);
			
			m_OpenBorderListImageButton = (ImageButton)findViewById(R.id.m_OpenBorderListImageButton);
			m_OpenBorderListImageButton.setOnClickListener( new View.OnClickListener()
			{
				public void onClick(View v) { onOpenBorderListImageButton( v ); }
			});						
			
			m_BorderDownloadCenterImageButton = (ImageButton)findViewById(R.id.m_BorderDownloadCenterImageButton);
			// The download center button is a square of one catalog item, with the catalog spacing
			// as its left and right margins.
			m_BorderDownloadCenterImageButton.getLayoutParams().height = m_iBorderCatalogItemSize;
			m_BorderDownloadCenterImageButton.getLayoutParams().width  = m_iBorderCatalogItemSize;	
			
			RelativeLayout.LayoutParams BorderDownloadCenterImageButtonLayout = (RelativeLayout.LayoutParams)m_BorderDownloadCenterImageButton.getLayoutParams();        	
			BorderDownloadCenterImageButtonLayout.setMargins(m_BorderCatalogrViewHorizontalSpacing, 0, m_BorderCatalogrViewHorizontalSpacing, 0);
			
			m_BorderDownloadCenterImageButton.setOnClickListener( new View.OnClickListener()
			{
				public void onClick(View v) { onVerifyBeforeDownloadCeneter(Verify.VerifyToWhere.BorderPage); }
			});						
			
		}	
		
		// Initial Horizontal ListView
		m_BorderHorizontalListView.setVisibility(View.INVISIBLE);
		
		// Clear Thumbnail From HorizontalListView And Cancel Reflash Thread
		if( null != m_BorderCatalogAdapter )
		{
			m_BorderCatalogHorizontalListView.setAdapter(null);
			m_BorderCatalogAdapter.StopReflashThumbnail();
			m_BorderCatalogAdapter.ClearCache();
			m_BorderCatalogAdapter = null;
		}
		
		/***************** Border Catalog Adapter *****************/
		m_BorderCatalogAdapter= new BorderCatalogAdapter( this , m_BorderCatalogHorizontalListView, 8 , 32 );

		GarnishSecurity garnishSecurity = m_VBorderGarnishSecurity;
		String strPathPath = "IMG_PRINGO/hborder";
		// The draw view's orientation picks both the catalog folder and the security object.
		// Vertical gives IMG_PRINGO/vborder with m_VBorderGarnishSecurity, otherwise
		// IMG_PRINGO/hborder with m_HBorderGarnishSecurity.
		boolean boIsVertical = m_EditDrawView.IsVertical();
	    if( boIsVertical )
		{
			strPathPath = "IMG_PRINGO/vborder";
			garnishSecurity = m_VBorderGarnishSecurity;
		}
	    else garnishSecurity = m_HBorderGarnishSecurity;
	   	    	 
		/***************** Border Catalog Loader *****************/
		if( null != m_BorderCatalogLoader )
		{
			// The listener instance is shared by every loader, so the previous load is stopped
			// before a new one can report into it.
			m_BorderCatalogLoader.Stop();
			m_BorderCatalogLoader = null;
		}		

		if( null == m_BorderCatalogLoadFinishListener )
			m_BorderCatalogLoadFinishListener = new BorderCatalogLoadFinishListener();

		if( null == m_strBorderCatalogPathList )
			m_strBorderCatalogPathList = new ArrayList<String>();

		
		m_BorderCatalogLoader = new BorderCatalogLoader( this , garnishSecurity , m_BorderCatalogLoadFinishListener, boIsVertical );
        // Config is read from the SD app root and catalog thumbnails from the relative catthumb
        // path. For vertical: <SD root>/IMG_PRINGO/vborder/config and IMG_PRINGO/vborder/catthumb.
        m_BorderCatalogLoader.LoadThumbnailFromSDCardAndAssets( FileUtility.GetSDAppRootPath( this )+"/"+strPathPath+"/config",strPathPath+"/catthumb" , m_strBorderCatalogPathList );
        m_BorderCatalogLoader.execute();
		
		return true;
	}
	
	//================================================================
	// Create Border
	//----------------------------------------------------------------
	boolean CreateBorder( String strCatalogFilePath )
	{
	    // If the edit thumbnail cannot be made, nothing is replaced and the current border list
	    // stays as it is.
	    if( false == CreatePictureEditThumbnail() ) return false;
		
		// Clear Thumbnail From HorizontalListView And Cancel Reflash Thread
		if( null != m_BorderAdapter )
		{
			// The adapter is detached first so the list stops asking it for views. Only then are
			// its refresh thread stopped and its cache cleared.
			m_BorderHorizontalListView.setAdapter(null);
			m_BorderAdapter.StopReflashThumbnail();
			m_BorderAdapter.ClearCache();
			m_BorderAdapter = null;
		}
		
		/***************** Border Adapter *****************/
		m_BorderAdapter= new BorderAdapter(this , m_BorderHorizontalListView, 8 , 32 );
		
		GarnishSecurity garnishSecurity = m_VBorderGarnishSecurity;
	    // Any catalog path outside IMG_PRINGO/vborder is checked with the horizontal border
	    // security.
	    if( false == strCatalogFilePath.contains("IMG_PRINGO/vborder") )
	    	garnishSecurity = m_HBorderGarnishSecurity;
		
		/***************** Border Loader *****************/
		if( null == m_strBorderThumbnailPathList )
			m_strBorderThumbnailPathList = new ArrayList<String>();
		
		String strPrefexThumbnailPath = GarnishItemUtility.GetCatalogFolderName( strCatalogFilePath );
		// If the catalog file sits in .../vborder/catthumb, item thumbnails are read from
		// .../vborder/<catalog folder name>/thumb. Every "/catthumb" in the folder path is
		// removed.
		strPrefexThumbnailPath = FileUtility.GetFolderFullPath( strCatalogFilePath ).replace( "/catthumb", "" )+"/"+strPrefexThumbnailPath+"/thumb";
		if( null != m_BorderLoader )
		{
			m_BorderLoader.Stop();
			m_BorderLoader = null;
		}		

		if( null == m_BorderLoadFinishListener )
			m_BorderLoadFinishListener = new BorderLoadFinishListener();
		
		LOG.i("CheckItemVerify strCatalogFilePath", strCatalogFilePath);
		// A failed item check returns after the old adapter and loader are already gone. The list
		// is then left without an adapter.
		if( false ==  garnishSecurity.CheckItemVerify( strCatalogFilePath ) ) return false;
		
		// No security object is passed because the item was already checked just above.
		m_BorderLoader = new BorderLoader( this , null , m_BorderLoadFinishListener );
        m_BorderLoader.LoadThumbnailFromSDCardAndAssets( strPrefexThumbnailPath,strPrefexThumbnailPath,m_strBorderThumbnailPathList );
        m_BorderLoader.execute();
		
		return true;
	}
	
	//----------------------------------------------------------------	
	private void onVerifyBeforeDownloadCeneter(final Verify.VerifyToWhere verifyToWhere)
	{
		// Verified users go straight to the download center. Others are sent to
		// ForceVerifyActivity with request code 12.
		m_VerifyDialog.ShowVerifyLoginDialog(verifyToWhere, new VerifySnap.VerifyListener() 
		{
			
			public void HaveVerified(Verify.VerifyToWhere verifyToWhere) 
			{
				// No view is passed here; only the destination page matters.
				onDownloadCenterImageButtonClicked( null, verifyToWhere);
			}
			
			public void GoToVerifyPage(Intent in) 
			{
				startActivityForResult(in, 12);
			}
			
			public Intent SetVerifyPage() 
			{
				return new Intent(PictureEditActivity.this, ForceVerifyActivity.class);
			}
		});
	}
	
	//----------------------------------------------------------------	
	public void onDownloadCenterImageButtonClicked( View v  ,Verify.VerifyToWhere verifyToWhere )
	{	
		int iDownloadTo = GetToWhere(verifyToWhere);
		
		Intent intent = new Intent();
		intent.setClass(PictureEditActivity.this, DownloadCenterActivity.class);
		
		Bundle bundle = new Bundle();
		bundle.putInt("BUNDLE_MSG_DOWNLOAD_CENTER_GO_TO_WHERE", iDownloadTo );	                
		intent.putExtras(bundle);
		
		// Request code 34 identifies the return from the download center.
		startActivityForResult(intent, 34);
	}	
	//----------------------------------------------------------------
	private int GetToWhere(Verify.VerifyToWhere verifyToWhere)
	{		
		// The mapping is BorderPage to 1, StampPage to 2 and RollerPage to 6. Any other value or
		// null gives -1. The result is sent to DownloadCenterActivity.
		if( null != verifyToWhere )
		{
			switch(verifyToWhere)
			{
				case BorderPage:
				{
					return 1;
				}			
				case StampPage:
				{
					return 2;
				}
				case RollerPage:
				{
					return 6;
				}
				default:
				{
					return -1;
				}		
			}
		}
		
		return -1;
	}
	
	//================================================================
	// On Click Border Open List Image Button
	//----------------------------------------------------------------
	public void onOpenBorderListImageButton( View v )
	{
		// isShown is false while the enclosing m_BorderListRelativeLayout is GONE, so this toggles
		// on the container. Until BorderLoadFinishListener runs the list itself stays INVISIBLE. A
		// tap then only reveals the empty container.
		if( m_BorderHorizontalListView.isShown()  )
		{	
			m_BorderListRelativeLayout.setVisibility( View.GONE );
			m_OpenBorderListImageButton.setBackgroundResource(R.drawable.button_open_border_list);
		}
		else 
		{	
			m_BorderListRelativeLayout.setVisibility( View.VISIBLE );
			m_OpenBorderListImageButton.setBackgroundResource(R.drawable.button_close_border_list);
		}
	}
	
	//================================================================
	// Create Garnish
	//----------------------------------------------------------------
	void CreateGarnish( String strCatalogFilePath )
	{
		LOG.i("strCatalogFilePath", strCatalogFilePath);
		// Insert Grid View
		if( null == m_GarnishGridView )
		{
			m_GarnishGridView= (GridView)findViewById(R.id.m_GarnishGridView);	
			
			m_GarnishGridView.setSelector(new ColorDrawable(0));
		}
		
		// Clear Thumbnail From GridView And Cancel Reflash Thread
		if( null != m_GarnishAdapter )
		{
			m_GarnishGridView.setAdapter(null);
			m_GarnishAdapter.StopReflashThumbnail();
			m_GarnishAdapter.ClearCache();
			m_GarnishAdapter = null;
		}
		
		/***************** Garnish Adapter *****************/
		m_GarnishAdapter= new GarnishAdapter( this , m_GarnishGridView, 32 , 32 );	
		
		/***************** Garnish Loader *****************/
		if( null == m_strGarnishThumbnailPathList )
			m_strGarnishThumbnailPathList = new ArrayList<String>();

		// Cleared on every call so the loader fills only this catalog's thumbnails.
		m_strGarnishThumbnailPathList.clear();
		
		String strPrefexThumbnailPath = GarnishItemUtility.GetCatalogFolderName( strCatalogFilePath );
		// Same path rule as for borders. A catalog file in .../X/catthumb gives .../X/<catalog
		// folder name>/thumb.
		strPrefexThumbnailPath = FileUtility.GetFolderFullPath( strCatalogFilePath ).replace("/catthumb", "")+"/"+strPrefexThumbnailPath+"/thumb";

		if( null != m_GarnishLoader )
		{
			m_GarnishLoader.Stop();
			m_GarnishLoader = null;
		}		

		if( null == m_GarnishLoadFinishListener )
			m_GarnishLoadFinishListener = new GarnishLoadFinishListener();
		
		LOG.i("CheckItemVerify strCatalogFilePath", strCatalogFilePath);
		// On a failed check the grid keeps no adapter and the thumbnail list stays empty.
		if( false ==  m_GarnishCatalogSecurity.CheckItemVerify( strCatalogFilePath ) ) return;
		
		m_GarnishLoader = new GarnishLoader( this , null , m_GarnishLoadFinishListener );
        m_GarnishLoader.LoadThumbnailFromSDCardAndAssets( strPrefexThumbnailPath,strPrefexThumbnailPath,m_strGarnishThumbnailPathList );
        m_GarnishLoader.execute();
	}
	
	//================================================================
	// Garnish Load Finish Listener
	//----------------------------------------------------------------	
	class GarnishLoadFinishListener extends LoadFinishListener
	{		
		public void LoadFinish()
		{					
			// The adapter is attached only after loading completes, so the grid stays empty while
			// thumbnails load.
			m_GarnishGridView.setAdapter(m_GarnishAdapter);
			m_GarnishAdapter.notifyDataSetChanged();
		}	
	}
	
	//================================================================
	// Create Garnish Catalog
	//----------------------------------------------------------------
	boolean CreateGarnishCatalog(String downloadPath)
	{				
		// The default catalog picture is recreated on every call as a transparent square of one
		// catalog item.
		if( null != m_bpDefaultGarnishCatalogPicture )
		{
			m_bpDefaultGarnishCatalogPicture.recycle();
			m_bpDefaultGarnishCatalogPicture = null;
		}
		// Create Default Background Picture
		BitmapMonitorResult createRes = BitmapMonitor.CreateBitmap(m_iGarnishCatalogItemSize ,m_iGarnishCatalogItemSize,Bitmap.Config.ARGB_8888);
		if( !createRes.IsSuccess() ){
			ShowGetBitmapErrorAlertDialog(BitmapMonitorResult.GetError(this, createRes.GetResult()));
			return false;
		}
		m_bpDefaultGarnishCatalogPicture = createRes.GetBitmap();
		m_bpDefaultGarnishCatalogPicture.eraseColor(Color.TRANSPARENT);
		
		
		
		if( null == m_GarnishCatalogRelativeLayout )
		{	
			m_GarnishCatalogrViewHorizontalSpacing = 12;
			m_SlidingDrawer  = (DragSlidingDrawer)findViewById(R.id.m_SlidingDrawer);
			m_GarnishCatalogRelativeLayout         = (RelativeLayout)findViewById(R.id.m_GarnishCatalogRelativeLayout);
			m_GarnishCatalogLinearLayout           = (LinearLayout)findViewById(R.id.m_GarnishCatalogLinearLayout);
			// The grid and its sized container are built in code once and added to the layout.
			// Their width is set later by GarnishCatalogLoadFinishListener.
			m_GarnishCatalogGridViewLinearLayout   = new LinearLayout(this);
			m_GarnishCatalogLinearLayout.addView( m_GarnishCatalogGridViewLinearLayout );
			m_GarnishCatalogGridView               = new GarnishCatalogGridView(this,m_iGarnishCatalogItemSize);
			m_GarnishCatalogGridViewLinearLayout.addView(m_GarnishCatalogGridView);			
			
			m_GarnishCatalogDownloadCenterImageButton = (ImageButton)findViewById(R.id.m_GarnishCatalogDownloadCenterImageButton);
			m_GarnishCatalogDownloadCenterImageButton.setOnClickListener( new View.OnClickListener()
			{
				public void onClick(View v) { onGarnishCatalogDownloadCenterImageButtonClicked(v); }
			});						
				
			m_GarnishCatalogDownloadCenterImageButton.getLayoutParams().height = m_iGarnishCatalogItemSize;
			m_GarnishCatalogDownloadCenterImageButton.getLayoutParams().width  = m_iGarnishCatalogItemSize;
			
			RelativeLayout.LayoutParams GarnishCatalogDownloadCenterImageButtonLayout = (RelativeLayout.LayoutParams)m_GarnishCatalogDownloadCenterImageButton.getLayoutParams();
        	GarnishCatalogDownloadCenterImageButtonLayout.setMargins(m_GarnishCatalogrViewHorizontalSpacing, 0, m_GarnishCatalogrViewHorizontalSpacing, 0);
		}
		
		
		
		// Clear Thumbnail From GridView And Cancel Reflash Thread
		if( null != m_GarnishCatalogAdapter )
		{
			m_GarnishCatalogGridView.setAdapter(null);
			// The grid is detached before anything is torn down, so it never draws from the
			// bitmaps recycled below. The refresh thread is cancelled and m_boCancel is raised
			// only while the thread has not finished.
			if( null != m_GarnishCatalogAdapter.m_ReflashThread &&
				m_GarnishCatalogAdapter.m_ReflashThread.getStatus() != AsyncTask.Status.FINISHED  )
			{
				m_GarnishCatalogAdapter.m_ReflashThread.cancel(true);
				m_GarnishCatalogAdapter.m_boCancel = true;
			}
			m_GarnishCatalogAdapter.m_ReflashThread = null;
			m_GarnishCatalogAdapter.m_PenddingGroup.clear();
			// Each cached thumbnail is recycled here because the adapter is dropped right after.
			// Its bitmaps must not be reached again once this loop runs.
			for( int i = 0; i< m_GarnishCatalogAdapter.m_BitmapGroup.size(); i++)
				m_GarnishCatalogAdapter.m_BitmapGroup.get(i).recycle();
			m_GarnishCatalogAdapter.m_IDGroup.clear();			
			m_GarnishCatalogAdapter = null;
		}
		
		/***************** Garnish Catalog Adapter *****************/
		m_GarnishCatalogAdapter = new GarnishCatalogAdapter();
		
		
		/***************** Garnish Catalog Loader *****************/
		if( null != m_GarnishCatalogLoader )
		{
			m_GarnishCatalogLoader.Stop();
			m_GarnishCatalogLoader = null;
		}		

		if( null == m_GarnishCatalogLoadFinishListener )
			m_GarnishCatalogLoadFinishListener = new GarnishCatalogLoadFinishListener();

		// A fresh or emptied list is required because LoadFinish sizes the row from its count.
		if( null == m_strGarnishCatalogPathList )
			m_strGarnishCatalogPathList = new ArrayList<String>();
		else
			m_strGarnishCatalogPathList.clear();
		
		m_GarnishCatalogLoader = new GarnishCatalogLoader( this , m_GarnishCatalogSecurity , m_GarnishCatalogLoadFinishListener  );
        // For downloadPath P, config comes from <SD root>/P/config and catalog thumbnails from
        // P/catthumb.
        m_GarnishCatalogLoader.LoadThumbnailFromSDCardAndAssets( FileUtility.GetSDAppRootPath( this )+"/"+downloadPath+"/config", downloadPath+"/catthumb" , m_strGarnishCatalogPathList );
        m_GarnishCatalogLoader.execute();
						
		return true;
	}

}
