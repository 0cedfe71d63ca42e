package com.evreza.libactivity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Region;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import com.evreza.bitmapmanager.BitmapMonitor;
import com.evreza.bitmapmanager.BitmapMonitorResult;
import com.evreza.prinfan.R;
import com.evreza.ui.drawview.DrawView;
import com.evreza.ui.drawview.garnishitem.GarnishItem;
import com.evreza.ui.drawview.garnishitem.PathLoader.RollerCatalogLoader;
import com.evreza.ui.drawview.garnishitem.PathLoader.RollerLoader;
import com.evreza.ui.drawview.garnishitem.security.GarnishSecurity;
import com.evreza.ui.drawview.garnishitem.utility.GarnishItemUtility;
import com.evreza.ui.horizontallistview.HorizontalListView;
import com.evreza.utility.FileUtility;
import com.evreza.utility.LogManager;
import com.evreza.utility.Verify;
import java.util.ArrayList;

public class PictureEditActivity extends Activity
{
	LogManager LOG;

	//Brush
	float m_ViewScale = 0f;

	ImageButton m_BrushAndRollerImagebutton = null;
	RelativeLayout m_BrushRelativeLayout = null;
	HorizontalListView m_BrushHorizontalListView = null;
	int m_BrushViewHorizontalSpacing = 0;
	SeekBar m_BrushSeekBar = null;
	BrushSeekBarListener m_BrushSeekBarListener = null;

	BrushAdapter m_BrushAdapter = null;
	ArrayList<Integer> m_iRecentBrushList = null;
	int m_iBrushItemSize = 0;

	Button m_ApplyBrushButton = null;
	Button m_CancelBrushButton = null;
	Button m_ClearBrushButton = null;

	ImageButton m_GSBrushImageButton = null;
	ImageButton m_ColorPaintBrushImageButton = null;

	class BrushSeekBarListener implements SeekBar.OnSeekBarChangeListener
	{

		/**
		 * The progress is passed straight through as the brush size, including changes made from
		 * code, because fromUser is ignored.
		 */
		@Override
		public void onProgressChanged( SeekBar seekBar, int progress, boolean fromUser )
		{
			m_EditDrawView.SetBrushSize( progress );
		}

		@Override
		public void onStartTrackingTouch( SeekBar seekBar )
		{
		}

		@Override
		public void onStopTrackingTouch( SeekBar seekBar )
		{

		}
	}

	//Roller
	ImageButton m_OpenRollerListImageButton = null;

	RelativeLayout m_RollerGroupRelativeLayout = null;
	ImageButton m_RollerDownloadCenterImageButton = null;

	RelativeLayout m_RollerListRelativeLayout = null;

	RollerCatalogLoader m_RollerCatalogLoader = null;
	RollerCatalogLoadFinishListener m_RollerCatalogLoadFinishListener = null;
	ArrayList< String > m_strRollerCatalogPathList = null;

	GarnishSecurity m_RollerGarnishSecurity = null;

	HorizontalListView m_RollerCatalogHorizontalListView = null;
	RollerCatalogAdapter m_RollerCatalogAdapter = null;

	HorizontalListView m_RollerHorizontalListView = null;
	int m_RollerViewHorizontalSpacing = 0;
	RelativeLayout m_RollerCatalogRelativeLayout = null;
	RollerAdapter m_RollerAdapter = null;

	RollerLoader m_RollerLoader = null;
	RollerLoadFinishListener m_RollerLoadFinishListener = null;
	ArrayList< String > m_strRollerThumbnailPathList = null;

	int m_iRollerItemSize = 0;

	Button m_ApplyRollerButton = null;
	Button m_CancelRollerButton = null;
	Button m_ClearRollerButton = null;

	int m_iBorderCatalogItemSize = 0;
	int m_BorderCatalogrViewHorizontalSpacing = 0;

	ImageButton m_ColorGarnishImageButton = null;
	DrawView m_EditDrawView = null;

	/**
	 * Always returns true. The thumbnails load asynchronously through
	 * m_RollerCatalogLoadFinishListener.
	 */
	boolean CreateRollerCatalog()
	{
		// Views are looked up and listeners attached only on the first call. Later calls reuse
		// them and only rebuild the adapter and loader.
		if( m_RollerGroupRelativeLayout == null )
		{
			m_RollerViewHorizontalSpacing = 12;

			m_RollerCatalogHorizontalListView = ( HorizontalListView )findViewById( R.id.m_RollerCatalogHorizontalListView );
			m_RollerCatalogRelativeLayout = ( RelativeLayout )findViewById( R.id.m_RollerCatalogRelativeLayout );

			m_RollerListRelativeLayout = ( RelativeLayout )findViewById( R.id.m_RollerListRelativeLayout );
			// The list height is fixed once from m_iRollerItemSize, so that size must be set
			// before the first call. With an item size of 100 and spacing 12, the height is 100 +
			// 48 = 148.
			RelativeLayout.LayoutParams  RollerListRelativeLayout_LP = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, m_iRollerItemSize + ( m_RollerViewHorizontalSpacing * 4 ) );
			RollerListRelativeLayout_LP.addRule( RelativeLayout.ALIGN_PARENT_LEFT , 1 );
			RollerListRelativeLayout_LP.addRule( RelativeLayout.ABOVE, R.id.m_RollerCatalogRelativeLayout );
			m_RollerListRelativeLayout.setLayoutParams( RollerListRelativeLayout_LP );

			m_OpenRollerListImageButton = ( ImageButton )findViewById( R.id.m_OpenRollerListImageButton );
			m_OpenRollerListImageButton.setOnClickListener( new ImageButton.OnClickListener()
			{
				@Override
				public void onClick( View v )
				{
					onOpenRollerListImageButton( v );
				}
			} );

			m_RollerDownloadCenterImageButton = ( ImageButton )findViewById( R.id.m_RollerDownloadCenterImageButton );
			m_RollerDownloadCenterImageButton.getLayoutParams().height = m_iBorderCatalogItemSize;
			m_RollerDownloadCenterImageButton.getLayoutParams().width = m_iBorderCatalogItemSize;
			RelativeLayout.LayoutParams BorderDownloadCenterImageButton_LP = ( RelativeLayout.LayoutParams )m_RollerDownloadCenterImageButton.getLayoutParams();
			BorderDownloadCenterImageButton_LP.setMargins( 
					m_BorderCatalogrViewHorizontalSpacing, 
					0, 
					m_BorderCatalogrViewHorizontalSpacing, 
					0 );
			m_RollerDownloadCenterImageButton.setOnClickListener( new ImageButton.OnClickListener()
			{
				@Override
				public void onClick( View v )
				{
					onVerifyBeforeDownloadCeneter( Verify.VerifyToWhere.RollerPage );
				}
			} );

			m_RollerGroupRelativeLayout = ( RelativeLayout )findViewById( R.id.m_RollerGroupRelativeLayout );

			m_RollerHorizontalListView = (HorizontalListView)findViewById( R.id.m_RollerHorizontalListView );

			m_ApplyRollerButton = ( Button )findViewById( R.id.m_ApplyRollerButton );
			m_ApplyRollerButton.setOnClickListener( new Button.OnClickListener()
			{
				@Override
				public void onClick( View v )
				{
					onApplyRollerButtonClicked( v );
				}
			} );


			m_CancelRollerButton = ( Button )findViewById( R.id.m_CancelRollerButton );
			m_CancelRollerButton.setOnClickListener( new Button.OnClickListener()
			{
				@Override
				public void onClick( View v )
				{
					onCancelRollerButtonClicked( v );
				}
			} );

			m_ClearRollerButton = ( Button )findViewById( R.id.m_ClearRollerButton );
			m_ClearRollerButton.setOnClickListener( new Button.OnClickListener()
			{
				@Override
				public void onClick( View v )
				{
					onClearRollerButtonClicked( v );
				}
			} );

			m_RollerGroupRelativeLayout = ( RelativeLayout )findViewById( R.id.m_RollerGroupRelativeLayout );
		}

		m_RollerHorizontalListView.setVisibility( View.INVISIBLE );

		if( m_RollerCatalogAdapter != null )
		{
			// The list is detached from the old adapter before that adapter stops refreshing and
			// clears its cache.
			m_RollerCatalogHorizontalListView.setAdapter( null );

			m_RollerCatalogAdapter.StopReflashThumbnail();
			m_RollerCatalogAdapter.ClearCache();
			m_RollerCatalogAdapter = null;
		}

		m_RollerCatalogAdapter = new RollerCatalogAdapter( this, m_RollerCatalogHorizontalListView, 8, 32 );

		// Any running catalog load is stopped before a new loader replaces it, so two loaders
		// never fill the list at once.
		if( m_RollerCatalogLoader != null )
		{
			m_RollerCatalogLoader.Stop();
			m_RollerCatalogLoader = null;
		}

		if( m_RollerCatalogLoadFinishListener == null )
		{
			m_RollerCatalogLoadFinishListener = new RollerCatalogLoadFinishListener();
		}

		// The path list is created once and reused. It is not cleared here.
		if( m_strRollerCatalogPathList == null )
		{
			m_strRollerCatalogPathList = new ArrayList< String >();
		}

		m_RollerCatalogLoader = new RollerCatalogLoader( this, m_RollerGarnishSecurity, m_RollerCatalogLoadFinishListener );
		String strRollerFolderPath = "/IMG_PRINGO/roller/config";
		String strAssetsAndroidPath = "IMG_PRINGO/roller" + "/" + "catthumb";
		m_RollerCatalogLoader.LoadThumbnailFromSDCardAndAssets(
				FileUtility.GetSDAppRootPath( this ) + strRollerFolderPath,
				strAssetsAndroidPath,
				m_strRollerCatalogPathList );
		// The paths are handed over by the call above, so execute gets no arguments and must run
		// after that call.
		m_RollerCatalogLoader.execute( new String[0] );

		return true;
	}

	public void onOpenRollerListImageButton( View v )
	{
		// isShown is true only when this view and all its ancestors are visible. While the list is
		// still INVISIBLE, a tap always opens the panel.
		if( m_RollerHorizontalListView.isShown() )
		{
			m_RollerListRelativeLayout.setVisibility( View.GONE );
			m_OpenRollerListImageButton.setBackgroundResource( R.drawable.button_open_border_list );
		}
		else
		{
			m_RollerListRelativeLayout.setVisibility( View.VISIBLE );
			m_OpenRollerListImageButton.setBackgroundResource( R.drawable.button_close_border_list );
		}
	}

	boolean CreateRoller( String strCatalogFilePath )
	{
		if( m_RollerAdapter != null )
		{
			m_RollerHorizontalListView.setAdapter( null );

			m_RollerAdapter.StopReflashThumbnail();
			m_RollerAdapter.ClearCache();
			m_RollerAdapter = null;
		}

		m_RollerAdapter = new RollerAdapter( this, m_RollerHorizontalListView, 8, 32 );

		GarnishSecurity mGarnishSecurity = m_RollerGarnishSecurity;

		if( m_strRollerThumbnailPathList == null )
		{
			m_strRollerThumbnailPathList = new ArrayList< String >();
		}

		// thumbnails live in "<catalog parent>/<catalog folder name>/thumb"
		String strAssetsPath = GarnishItemUtility.GetCatalogFolderName( strCatalogFilePath );
		String strAssetsAndroidPath = FileUtility.GetFolderFullPath( strCatalogFilePath ).replace( "/catthumb", "" ) + "/"
				+ strAssetsPath + "/thumb";

		if( m_RollerLoader != null )
		{
			m_RollerLoader.Stop();
			m_RollerLoader = null;
		}

		if( m_RollerLoadFinishListener == null )
		{
			m_RollerLoadFinishListener = new RollerLoadFinishListener();
		}

		// The old adapter and loader are already replaced before the security check. A rejected
		// catalog leaves an empty adapter and no loader running. m_RollerGarnishSecurity must be
		// set before this is called.
		LOG.i( "CheckItemVerify strCatalogFilePath", strCatalogFilePath );

		if( !mGarnishSecurity.CheckItemVerify( strCatalogFilePath ) )
		{
			return false;
		}

		m_RollerLoader = new RollerLoader( this, 
				null,
				m_RollerLoadFinishListener );

		// The same folder is passed as both the SD card path and the assets path. Unlike the
		// catalog loader, this loader gets no security object.
		m_RollerLoader.LoadThumbnailFromSDCardAndAssets(
				strAssetsAndroidPath,
				strAssetsAndroidPath,
				m_strRollerThumbnailPathList );

		m_RollerLoader.execute( new String[0] );

		return true;
	}

	public void onApplyRollerButtonClicked( View v )
	{
		m_EditDrawView.ResetZoom();

		// Type 2 takes precedence. When it is present, types 0 and 1 are not added on their own.
		if( HaveRoller( 2 ) )
		{
			onGarnishImageButtonClicked( m_ColorGarnishImageButton, "IMG_PRINGO/cgarnish" );
			AddRoller( 2 );
		}
		else
		{
			if( HaveRoller( 0 ) )
			{
				onGarnishImageButtonClicked( m_ColorGarnishImageButton, "IMG_PRINGO/cgarnish" );
				AddRoller( 0 );
			}

			if( HaveRoller( 1 ) )
			{
				onGarnishImageButtonClicked( m_ColorGarnishImageButton, "IMG_PRINGO/cgarnish" );
				AddRoller( 1 );
			}
		}

		// The roller strokes are cleared whether or not AddRoller succeeded, so a failed add still
		// discards them.
		m_EditDrawView.ClearRoller();
	}

	boolean HaveRoller( int iRollerType )
	{
		return m_EditDrawView.HaveRoller( iRollerType );
	}

	boolean AddRoller( int iRollerType )
	{
		// A null or empty region returns false with no dialog. Only bitmap and garnish failures
		// show an alert.
		Region rollerRegion = m_EditDrawView.GetRollerRegion( iRollerType );
		if( rollerRegion == null )
		{
			return false;
		}

		if( rollerRegion.isEmpty() )
		{
			return false;
		}

		Rect rectRoller = rollerRegion.getBounds();

		// grow the region bounds by the largest roller size so the stroke edges are kept
		float fRollerMaxSize = m_EditDrawView.GetMaxRollerSize( iRollerType ) + 0f;

		// Each side grows by half the largest roller size, so a stroke centred on the region edge
		// is not cut off. With bounds left 100, top 50, width 200, height 80 and a max size of 20:
		// X 90, Y 40, width 220, height 100. The int casts truncate, so odd sizes lose a fraction.
		int iGarnishX = ( int )( rectRoller.left - fRollerMaxSize / 2f );
		int iGarnishY = ( int )( rectRoller.top - fRollerMaxSize / 2f );
		int iGarnishWidth = ( int )( rectRoller.width() + fRollerMaxSize );
		int iGarnishHeight = ( int )( rectRoller.height() + fRollerMaxSize );
		// m_ViewScale starts at 0f and must be set to a positive scale before any roller is
		// applied, or the scaled size is 0. With 220 x 100 and a scale of 0.5 the garnish becomes
		// 110 x 50.
		int iScaledWidth = ( int )( iGarnishWidth * m_ViewScale );
		int iScaledHeight = ( int )( iGarnishHeight * m_ViewScale );

		LOG.i( "Roller X", String.valueOf( iGarnishX ) );

		LOG.i( "Roller Y", String.valueOf( iGarnishY ) );

		LOG.i( "Roller iWidth", String.valueOf( iGarnishWidth ) );
		LOG.i( "Roller iHeight", String.valueOf( iGarnishHeight ) );

		BitmapMonitorResult setScaleBitmapResult = null;
		long lGarnishID = 0;

		long lComposeID = GarnishItem.CreateComposeID();

		// roller type 2 is split into two garnishes (types 0 and 1) sharing one compose ID
		int iDoCount = 1;
		if( iRollerType == 2 )
		{
			iDoCount = 2;
		}

		int iAnchorPosition = 3;

		// Type 2 runs twice, first as garnish type 0 and then as type 1. Both garnishes are added
		// with the same lComposeID. If the second pass fails, the first garnish has already been
		// added.
		for( int i = 1; i <= iDoCount; i += 1 )
		{
			BitmapMonitorResult bitmapMonitorResult = BitmapMonitor.CreateBitmap(
					iGarnishWidth, 
					iGarnishHeight, 
					Bitmap.Config.ARGB_8888 );

			if( !bitmapMonitorResult.IsSuccess() )
			{
				ShowGetBitmapErrorAlertDialog( BitmapMonitorResult.GetError( this, bitmapMonitorResult.GetResult() ) );
				return false;
			}

			Bitmap createBitmap = bitmapMonitorResult.GetBitmap();

			int iGarnishType = iRollerType;
			if( iRollerType == 2 )
			{
				if( i == 1 )
				{
					iGarnishType = 0;
				}
				else
				{
					iGarnishType = 1;
				}
			}

			m_EditDrawView.GetRollerBitmap( createBitmap, iGarnishX, iGarnishY, iGarnishType );

			setScaleBitmapResult = BitmapMonitor.CreateScaledBitmap( createBitmap, iScaledWidth, iScaledHeight, true );

			if( !setScaleBitmapResult.IsSuccess() )
			{
				ShowGetBitmapErrorAlertDialog( BitmapMonitorResult.GetError( this, setScaleBitmapResult.GetResult() ) );
				return false;
			}

			Bitmap setGarnishBitmap = setScaleBitmapResult.GetBitmap();

			int xMoveDirection_New = 0;

			// The anchor depends only on the garnish type. For type 2 it switches between the two
			// passes.
			if( iGarnishType == 0 )
			{
				iAnchorPosition = 3;
			}
			else if( iGarnishType == 1 )
			{
				iAnchorPosition = 6;
			}

			if( iRollerType == 2 )
			{
				lGarnishID = m_EditDrawView.AddGarnish( setGarnishBitmap, new PointF( rectRoller.centerX(), rectRoller.centerY() ), iAnchorPosition, null, xMoveDirection_New, lComposeID );
			}
			else
			{
				lGarnishID = m_EditDrawView.AddGarnish( setGarnishBitmap, new PointF( rectRoller.centerX(), rectRoller.centerY() ), iAnchorPosition, null, xMoveDirection_New );
			}

			// AddGarnish returns -1 on failure, and that is reported as out of memory.
			if( lGarnishID == -1L )
			{
				ShowGetBitmapErrorAlertDialog( getString( R.string.CREATE_BITMAP_OUT_OF_MEMORY ) );
				return false;
			}

			GarnishItem saveGarnishItem = m_EditDrawView.GetGarnishFromLast( lGarnishID );
			GarnishItem.SaveGarnishORGBitmap( this, "/temp", saveGarnishItem, setGarnishBitmap );

			// Both bitmaps are recycled only after SaveGarnishORGBitmap has used setGarnishBitmap,
			// so the save must stay before these lines.
			setGarnishBitmap.recycle();
			createBitmap.recycle();
		}

		return true;
	}

	/**
	 * Cancel discards the roller strokes without adding any garnish.
	 */
	public void onCancelRollerButtonClicked( View v )
	{
		m_EditDrawView.ResetZoom();

		onBrushAndRollerImageButtonClicked( m_BrushAndRollerImagebutton );
		m_EditDrawView.ClearRoller();
	}

	public void onClearRollerButtonClicked( View v )
	{
		m_EditDrawView.ClearRollerScreen();
	}

	void SetRollerType( int iRollerType )
	{
		m_EditDrawView.SetRollerType( iRollerType );
	}

	void SetRollerMethod( int iRollerMethod )
	{
		m_EditDrawView.SetRollerMethod( iRollerMethod );
	}

	void CreateBrush()
	{
		if( m_BrushRelativeLayout == null )
		{
			m_BrushViewHorizontalSpacing = 12;

			m_BrushRelativeLayout = ( RelativeLayout )findViewById( R.id.m_BrushRelativeLayout );

			m_BrushHorizontalListView = ( HorizontalListView )findViewById( R.id.m_BrushHorizontalListView );

			m_BrushSeekBarListener = new BrushSeekBarListener();
			m_BrushSeekBar = ( SeekBar )findViewById( R.id.m_BrushSeekBar );
			m_BrushSeekBar.setOnSeekBarChangeListener( m_BrushSeekBarListener );

			m_ApplyBrushButton = ( Button )findViewById( R.id.m_ApplyBrushButton );
			m_ApplyBrushButton.setOnClickListener( new Button.OnClickListener()
			{
				@Override
				public void onClick( View v )
				{
					onApplyBrushButtonClicked( v );
				}
			} );

			m_CancelBrushButton = ( Button )findViewById( R.id.m_CancelBrushButton );
			m_CancelBrushButton.setOnClickListener( new Button.OnClickListener()
			{
				@Override
				public void onClick( View v )
				{
					onCancelBrushButtonClicked( v );
				}
			} );

			m_ClearBrushButton = ( Button )findViewById( R.id.m_ClearBrushButton );
			m_ClearBrushButton.setOnClickListener( new Button.OnClickListener()
			{
				@Override
				public void onClick( View v )
				{
					onClearBrushButtonClicked( v );
				}
			} );

			m_GSBrushImageButton = ( ImageButton )findViewById( R.id.m_GSBrushImageButton );
			m_GSBrushImageButton.setOnClickListener( new ImageButton.OnClickListener()
			{
				@Override
				public void onClick( View v )
				{
					onGSBrushImageButtonClicked( v );
				}
			} );
			m_GSBrushImageButton.getLayoutParams().height = m_iBrushItemSize;
			m_GSBrushImageButton.getLayoutParams().width = m_iBrushItemSize;
			RelativeLayout.LayoutParams GSBrushImageButton_LP = ( RelativeLayout.LayoutParams )m_GSBrushImageButton.getLayoutParams();

			GSBrushImageButton_LP.setMargins( 
					0, 
					0, 
					m_BrushViewHorizontalSpacing, 
					0 );

			m_ColorPaintBrushImageButton = ( ImageButton )findViewById( R.id.m_ColorPaintBrushImageButton );
			m_ColorPaintBrushImageButton.setOnClickListener( new ImageButton.OnClickListener()
			{
				@Override
				public void onClick( View v )
				{
					onColorPaintBrushImageButtonClicked( v );
				}
			} );
			m_ColorPaintBrushImageButton.getLayoutParams().height = m_iBrushItemSize;
			m_ColorPaintBrushImageButton.getLayoutParams().width = m_iBrushItemSize;
			RelativeLayout.LayoutParams ColorPaintBrushImageButton_LP = ( RelativeLayout.LayoutParams )m_ColorPaintBrushImageButton.getLayoutParams();

			ColorPaintBrushImageButton_LP.setMargins( 
					0, 
					0, 
					m_BrushViewHorizontalSpacing, 
					0 );
		}

		// The brush adapter is rebuilt on every call, while the views above are set up only once.
		if( m_BrushAdapter != null )
		{
			m_BrushAdapter = null;
		}

		m_BrushAdapter = new BrushAdapter( this, m_BrushHorizontalListView );

		BrushLoader brushLoader = new BrushLoader();
		brushLoader.LoadThumbnail();
	}

	/**
	 * An index past the end of the recent list returns 0. A negative index is not checked.
	 */
	int FakeReflashBrushImage( int iIndex )
	{
		if( iIndex < m_iRecentBrushList.size() )
		{
			return ( int )m_iRecentBrushList.get( iIndex );
		}
		else
		{
			return 0;
		}
	}

	void SetBrushColor( int iColor )
	{
		m_EditDrawView.SetBrushColor( iColor );
	}

	void SetBrushType( int iBrushType )
	{
		m_EditDrawView.SetBrushType( iBrushType );
	}

	public void onApplyBrushButtonClicked( View v )
	{
		m_EditDrawView.ResetZoom();

		// Brush types 0 and 1 are applied independently, each after the garnish button handler
		// runs. The strokes are cleared afterwards either way.
		if( HaveBrush( 0 ) )
		{
			onGarnishImageButtonClicked( m_ColorGarnishImageButton, "IMG_PRINGO/cgarnish" );
			AddBrush( 0 );
		}

		if( HaveBrush( 1 ) )
		{
			onGarnishImageButtonClicked( m_ColorGarnishImageButton, "IMG_PRINGO/cgarnish" );
			AddBrush( 1 );
		}

		m_EditDrawView.ClearBrush();
	}

	boolean HaveBrush( int iBrushType )
	{
		return m_EditDrawView.HaveBrush( iBrushType );
	}

}
