package com.evreza.libactivity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import com.evreza.ImageFilter.ImageFilter;
import com.evreza.ImageFilter.ImageFilter.IMAGE_FILTER_TYPE;
import com.evreza.bitmapmanager.BitmapMonitor;
import com.evreza.bitmapmanager.BitmapMonitorResult;
import com.evreza.plugins.common.FilterColorSelector;
import com.evreza.plugins.qrcode.QRCodePluginActivity;
import com.evreza.prinfan.R;
import com.evreza.trace.GlobalVariable_ColorHistoryInfo;
import com.evreza.ui.drawview.DrawView;
import com.evreza.ui.drawview.garnishitem.FilterColorValue;
import com.evreza.ui.drawview.garnishitem.GarnishItem;
import com.evreza.ui.horizontallistview.HorizontalListView;
import com.evreza.utility.LogManager;
import java.util.ArrayList;

/**
 * Picture editing screen with brush and roller strokes and filter items. Bitmap allocations go
 * through BitmapMonitor, and each failure shows an error dialog instead of throwing.
 */
public class PictureEditActivity extends Activity
{
	//Logger
	LogManager LOG;
	
	//----------------------------------------------------------------------
	//Residents 
	//----------------------------------------------------------------------
	Bitmap m_DefaultOrgThumbnailNoMatrixBmp = null;
	
	//Edit
	DrawView m_EditDrawView = null;
	
	//paint//draw
	ImageButton m_BrushAndRollerImagebutton = null;
	BrushAdapter m_BrushAdapter = null;
	/**
	 * -1 means no brush item is selected in the brush list.
	 */
	int m_iSelectBrush = -1;
		
	//filter
	float m_ViewScale = 0;
	ImageButton m_FilterColorSelectImageButton = null;
	FilterColorSelector m_FilterColorSelector = null;
	RelativeLayout m_FilterRelativeLayout = null;
	HorizontalListView m_FilterHorizontalListView = null;
	/**
	 * Stays null until the first filter load, then keeps one entry per filter, including any
	 * colour adjustments made by the user.
	 */
	ArrayList<FilterColorValue> m_FilterColorValueList = null;
	FilterAdapter m_FilterAdapter = null;
	int m_iFilterCount = 0;
	int m_iFilterItemSizeWidth = 0;
	int m_iFilterItemSizeHeight = 0;
	int m_iFilterItemNameSizeHeight = 0;
	
	//ImageFilter
	ImageFilter m_ImageFilter = null;

	// Brush
	boolean AddBrush( int type )
	{
		// A null or empty region means nothing was drawn, so no bitmap is allocated and no garnish
		// is added.
		Region brush_res = m_EditDrawView.GetBrushRegion( type );
		if( brush_res == null )
		{
			return false;
		}
		else if( brush_res.isEmpty() )
		{
			return false;
		}

		Rect brush_res_bounds = brush_res.getBounds();

		float max_brush_size = m_EditDrawView.GetMaxBrushSize( type );
		float spec = 30;			
			max_brush_size += spec;
		
		// Pad the brush bounds by the largest brush size plus a 30 px margin, half on each side,
		// so strokes on the region edge are not cut off. Example: bounds at (100, 50), 200x80, max
		// size 20 gives a padding of 50, so the capture area is at (75, 25) and is 250x130.
		int iX = (int)( brush_res_bounds.left - max_brush_size / 2);
		int iY = (int)( brush_res_bounds.top - max_brush_size / 2);
		int iWidth = (int)( brush_res_bounds.width() + max_brush_size);
		int iHeight = (int)( brush_res_bounds.height() + max_brush_size);
		
		// The capture is resized by the view scale before it becomes a garnish. With a scale of
		// 0.5 the 250x130 capture becomes 125x65.
		int iViewWidth = (int)( iWidth * m_ViewScale );
		int iViewHeight = (int)( iHeight * m_ViewScale );			
		
		LOG.i("Brush X",  String.valueOf( iX ) );
		LOG.i("Brush Y",  String.valueOf( iY ) );
		LOG.i("Brush iWidth",  String.valueOf( iWidth ) );
		LOG.i("Brush iHeight",  String.valueOf( iHeight ) );
		
		BitmapMonitorResult res = BitmapMonitor.CreateBitmap( iWidth, iHeight, android.graphics.Bitmap.Config.ARGB_8888 );
		if( !res.IsSuccess() )
		{
			ShowGetBitmapErrorAlertDialog( BitmapMonitorResult.GetError( this, res.GetResult( ) ) );
			return false;
		}
		
		Bitmap brush_bitmap = res.GetBitmap();
				
		// Copies the strokes into the new bitmap, shifted so that (iX, iY) lands at the bitmap
		// origin.
		m_EditDrawView.GetBrushBitmap( brush_bitmap, iX, iY, type );					
		
		BitmapMonitorResult res_zoom_brush_bitmap = BitmapMonitor.CreateScaledBitmap( brush_bitmap, iViewWidth, iViewHeight, true);
		if( !res_zoom_brush_bitmap.IsSuccess() )
		{
			ShowGetBitmapErrorAlertDialog( BitmapMonitorResult.GetError( this, res_zoom_brush_bitmap.GetResult( ) ) );
			return false;
		}
		
		Bitmap brush_zoomout_bitmap = res_zoom_brush_bitmap.GetBitmap();		

		// Garnish type passed to AddGarnish: 3 for roller, 6 for brush
		int gt;
		// Any type other than 0 or 1 falls back to the roller garnish type.
		if( type == 0 ) // roller
		{
			gt = 3;
		}
		else if( type == 1 ) //brush
		{
			gt = 6;
		}
		else
		{
			gt = 3;
		}

		// The garnish is centred on the unpadded brush bounds. The padding is symmetric, so the
		// strokes keep their on-screen position.
		long lGarnishID = m_EditDrawView.AddGarnish( brush_zoomout_bitmap, new PointF( brush_res_bounds.centerX(), brush_res_bounds.centerY() ), gt, null, 0 );
		// -1 is the only failure value checked here, and it is reported as out of memory.
		if( lGarnishID == -1L )
		{
			ShowGetBitmapErrorAlertDialog( getString( R.string.CREATE_BITMAP_OUT_OF_MEMORY ) );
			return false;
		}
		
		// Save Original Bitmap
		GarnishItem.SaveGarnishORGBitmap( this, "/temp", m_EditDrawView.GetGarnishFromLast( lGarnishID ), brush_zoomout_bitmap );
		
		// Both bitmaps are recycled only after the original has been saved, because the save still
		// reads the scaled bitmap.
		brush_zoomout_bitmap.recycle();
		brush_bitmap.recycle();
		
		return true;
	}
	
	//--------------------------------------------------------------------------------------------------------------------
	// Brush Onclick
	//--------------------------------------------------------------------------------------------------------------------
	public void onCancelBrushButtonClicked( View view )
	{
		//Scale back
		m_EditDrawView.ResetZoom();
		
		//Invisiable edit button
		onBrushAndRollerImageButtonClicked( m_BrushAndRollerImagebutton );
		
		// The brush is cleared last, after the zoom reset and the toggle back out of edit mode.
		m_EditDrawView.ClearBrush();
	}
	
	public void onClearBrushButtonClicked( View view )
	{		
		//Clean Brush
		m_EditDrawView.ClearBrush();
	}
	
	public void onGSBrushImageButtonClicked( View view )
	{
		//Set brush color
		SetBrushColor( getResources().getColor( R.color.GS_COLOR ) );            		
		// Cancelling the selected brush item means the list must be redrawn to drop its highlight.
		SetBrushType( 1 );
		m_iSelectBrush = -1;
		m_BrushAdapter.ReflashViewScope();
	}
			
	public void onColorPaintBrushImageButtonClicked( View view )
	{
		// ACTION_COLORPAINTPAGE		
		Intent intent = new Intent();
		intent.setClass( this, QRCodePluginActivity.class );
		Bundle bundle = new Bundle();

		bundle.putInt( "ONLYPAGE", 2 );
		intent.putExtras( bundle );	
		// The colour picker is opened on page 2 only. 27 is the request code its result comes back
		// under.
		startActivityForResult( intent, 27 );	
	}
		
	public void SetBrushFromColorPaint( Intent data )
	{
		// A missing extra falls back to opaque black and colour type 0, which gives brush type 0.
		int iColor = data.getIntExtra ("color", 0xff000000);
		int iSelectPage = data.getIntExtra ("color_type", 0);
		
		//Set brush color
		SetBrushColor( iColor );
		
		//Set brush type
		if( iSelectPage == 0 )
		{
			SetBrushType( 0 );
		}
		else
		{
			SetBrushType( 1 );
		}
		
		//Add history
		if( iSelectPage == 0 )
		{
			//Instan GetGlobalVariable_ColorHistory
			GlobalVariable_ColorHistoryInfo mGlobalVariable_RestorColorHistoryInfo = new GlobalVariable_ColorHistoryInfo( this );
			// The stored history is restored first, so the new colour is added to it and saving
			// does not overwrite older entries.
			mGlobalVariable_RestorColorHistoryInfo.RestoreGlobalVariable();
			mGlobalVariable_RestorColorHistoryInfo.AddNewColor( iColor );
			
			//Save Global Variable
			mGlobalVariable_RestorColorHistoryInfo.SaveGlobalVariableForever();
		}
	}
	// Filter
	boolean CreateFilter()
	{		
		//Add Photo
		if( !CreatePictureEditThumbnail() )
		{
			// Without the thumbnail there is nothing to preview filters on, so the filter UI is
			// not built.
			return false;
		}
		
		// Views are looked up only once and reused on later calls.
		if( m_FilterColorSelector == null )
		{

			m_FilterColorSelector = (FilterColorSelector)this.findViewById( R.id.m_FilterColorSelector );
			m_FilterColorSelector.setOnColorChangedListener( new FilterColorSelectorListener() );
		}
		
		if( m_FilterColorSelectImageButton == null )
		{
			m_FilterColorSelectImageButton = (ImageButton)findViewById( R.id.m_FilterColorSelectImageButton );
		}
		
		if( m_FilterRelativeLayout == null )
		{
			m_FilterRelativeLayout = (RelativeLayout)findViewById( R.id.m_FilterRelativeLayout );
			m_FilterHorizontalListView = (HorizontalListView)findViewById( R.id.m_FilterHorizontalListView );
		}

		if( m_FilterAdapter != null )
		{
			// The list is detached before the old adapter stops its refresh and clears its cache,
			// so the list never draws from the cleared cache.
			m_FilterHorizontalListView.setAdapter( null );
			m_FilterAdapter.StopReflashThumbnail();
			m_FilterAdapter.ClearCache();
			m_FilterAdapter = null;
		}
		
		//to show outside loading
		m_FilterAdapter = new FilterAdapter( this, m_FilterHorizontalListView, 8, 32 );
		
		//to load filter icon item
		m_FilterAdapter.SetOrgThumbnail( m_DefaultOrgThumbnailNoMatrixBmp );
		
		//to load filter item
		FakeLoadFilterFromSDCard();
		
		return true;
	}		
	
	void FakeLoadFilterFromSDCard()
	{	
		// The name list and the type list below must both hold exactly this many entries, in the
		// same order. Entry i pairs name i with type i.
		m_iFilterCount = 36;

		//to create filter object
		if( m_FilterColorValueList == null )
		{
			// The list is built once. Later calls keep it, along with any adjustments stored in
			// it.
			m_FilterColorValueList = new ArrayList<FilterColorValue>();
			
			//add blank
			for( int i = 0; i < m_iFilterCount; i++ )
			{
				m_FilterColorValueList.add( new FilterColorValue( ) );
			}
					
			int iIndex = 0;
			// Entry 0 is the no-filter item, so it has no name resource (-1).
			m_FilterColorValueList.get( iIndex++ ).m_iFilterName = -1;
			m_FilterColorValueList.get( iIndex++ ).m_iFilterName = R.string.FN_DREAM;
			m_FilterColorValueList.get( iIndex++ ).m_iFilterName = R.string.FN_PINK;
			m_FilterColorValueList.get( iIndex++ ).m_iFilterName = R.string.FN_DEW;
			m_FilterColorValueList.get( iIndex++ ).m_iFilterName = R.string.FN_BLOOM;
			m_FilterColorValueList.get( iIndex++ ).m_iFilterName = R.string.FN_MORNING;
			m_FilterColorValueList.get( iIndex++ ).m_iFilterName = R.string.FN_MODEL;
			m_FilterColorValueList.get( iIndex++ ).m_iFilterName = R.string.FN_NIGHT;
			m_FilterColorValueList.get( iIndex++ ).m_iFilterName = R.string.FN_NEPTUNE;
			m_FilterColorValueList.get( iIndex++ ).m_iFilterName = R.string.FN_DAWN;
			m_FilterColorValueList.get( iIndex++ ).m_iFilterName = R.string.FN_FOREST;
			m_FilterColorValueList.get( iIndex++ ).m_iFilterName = R.string.FN_BABY;
			m_FilterColorValueList.get( iIndex++ ).m_iFilterName = R.string.FN_JOYFUL;
			m_FilterColorValueList.get( iIndex++ ).m_iFilterName = R.string.FN_FOOD;
			m_FilterColorValueList.get( iIndex++ ).m_iFilterName = R.string.FN_FOG;
			m_FilterColorValueList.get( iIndex++ ).m_iFilterName = R.string.FN_HAPPY;
			m_FilterColorValueList.get( iIndex++ ).m_iFilterName = R.string.FN_STRONG;
			m_FilterColorValueList.get( iIndex++ ).m_iFilterName = R.string.FN_BRIGHT;
			m_FilterColorValueList.get( iIndex++ ).m_iFilterName = R.string.FN_WARM;		
			m_FilterColorValueList.get( iIndex++ ).m_iFilterName = R.string.FN_SHY;
			m_FilterColorValueList.get( iIndex++ ).m_iFilterName = R.string.FN_CANDY;
			m_FilterColorValueList.get( iIndex++ ).m_iFilterName = R.string.FN_DARK;				
			m_FilterColorValueList.get( iIndex++ ).m_iFilterName = R.string.FN_FAIRY;					
			m_FilterColorValueList.get( iIndex++ ).m_iFilterName = R.string.FN_SMILE;
			m_FilterColorValueList.get( iIndex++ ).m_iFilterName = R.string.FN_GREEN;
			m_FilterColorValueList.get( iIndex++ ).m_iFilterName = R.string.FN_WORN;
			m_FilterColorValueList.get( iIndex++ ).m_iFilterName = R.string.FN_LIGHT;
			m_FilterColorValueList.get( iIndex++ ).m_iFilterName = R.string.FN_BEIGE;
			m_FilterColorValueList.get( iIndex++ ).m_iFilterName = R.string.FN_SUNSET;
			m_FilterColorValueList.get( iIndex++ ).m_iFilterName = R.string.FN_STAR;
			m_FilterColorValueList.get( iIndex++ ).m_iFilterName = R.string.FN_BLUSH;
			m_FilterColorValueList.get( iIndex++ ).m_iFilterName = R.string.FN_LOVE;
			m_FilterColorValueList.get( iIndex++ ).m_iFilterName = R.string.FN_SNOW;
			m_FilterColorValueList.get( iIndex++ ).m_iFilterName = R.string.FN_DUSK;
			m_FilterColorValueList.get( iIndex++ ).m_iFilterName = R.string.FN_SEPIA;
			m_FilterColorValueList.get( iIndex++ ).m_iFilterName = R.string.FN_RANDW;			
			
					
			iIndex = 0;
			m_FilterColorValueList.get( iIndex++ ).m_FilterType = IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_NON;
			m_FilterColorValueList.get( iIndex++ ).m_FilterType = IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_IP_28;
			m_FilterColorValueList.get( iIndex++ ).m_FilterType = IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_IP_29;
			m_FilterColorValueList.get( iIndex++ ).m_FilterType = IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_IP_30;
			m_FilterColorValueList.get( iIndex++ ).m_FilterType = IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_IP_31;
			m_FilterColorValueList.get( iIndex++ ).m_FilterType = IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_IP_32;
			m_FilterColorValueList.get( iIndex++ ).m_FilterType = IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_IP_33;
			m_FilterColorValueList.get( iIndex++ ).m_FilterType = IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_IP_34;
			m_FilterColorValueList.get( iIndex++ ).m_FilterType = IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_IP_35;			
			m_FilterColorValueList.get( iIndex++ ).m_FilterType = IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_IP_36;
			m_FilterColorValueList.get( iIndex++ ).m_FilterType = IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_IP_37;
			m_FilterColorValueList.get( iIndex++ ).m_FilterType = IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_IP_38;
			m_FilterColorValueList.get( iIndex++ ).m_FilterType = IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_IP1;			
			m_FilterColorValueList.get( iIndex++ ).m_FilterType = IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_IP2;
			m_FilterColorValueList.get( iIndex++ ).m_FilterType = IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_IP3;
			m_FilterColorValueList.get( iIndex++ ).m_FilterType = IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_IP4;
			m_FilterColorValueList.get( iIndex++ ).m_FilterType = IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_IP5;		
			m_FilterColorValueList.get( iIndex++ ).m_FilterType = IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_IP6;
			m_FilterColorValueList.get( iIndex++ ).m_FilterType = IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_IP7;
			m_FilterColorValueList.get( iIndex++ ).m_FilterType = IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_IP8;				
			m_FilterColorValueList.get( iIndex++ ).m_FilterType = IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_IP9;					
			m_FilterColorValueList.get( iIndex++ ).m_FilterType = IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_IP10;
			m_FilterColorValueList.get( iIndex++ ).m_FilterType = IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_IP11;
			m_FilterColorValueList.get( iIndex++ ).m_FilterType = IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_IP12;
			m_FilterColorValueList.get( iIndex++ ).m_FilterType = IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_IP13;
			m_FilterColorValueList.get( iIndex++ ).m_FilterType = IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_IP14;
			m_FilterColorValueList.get( iIndex++ ).m_FilterType = IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_IP15;
			m_FilterColorValueList.get( iIndex++ ).m_FilterType = IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_IP16;			
			m_FilterColorValueList.get( iIndex++ ).m_FilterType = IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_IP17;
			m_FilterColorValueList.get( iIndex++ ).m_FilterType = IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_IP18;	
			m_FilterColorValueList.get( iIndex++ ).m_FilterType = IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_IP19;
			m_FilterColorValueList.get( iIndex++ ).m_FilterType = IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_IP20;
			m_FilterColorValueList.get( iIndex++ ).m_FilterType = IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_IP21;
			m_FilterColorValueList.get( iIndex++ ).m_FilterType = IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_IP22;							
			m_FilterColorValueList.get( iIndex++ ).m_FilterType = IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_OLD1;
			m_FilterColorValueList.get( iIndex++ ).m_FilterType = IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_GRAY1;
			
			
			// The name strip height is one seventh of the larger item side. Example: a 140x105
			// item gives 140 / 7 = 20, so the list becomes 105 + 20 = 125 tall.
			m_iFilterItemNameSizeHeight = m_iFilterItemSizeHeight / 7;
			
			if( m_iFilterItemSizeHeight < m_iFilterItemSizeWidth )
			{
				m_iFilterItemNameSizeHeight = m_iFilterItemSizeWidth / 7;
			}
		}
		
		//to adjust adapter
		m_FilterHorizontalListView.getLayoutParams().height = m_iFilterItemSizeHeight + m_iFilterItemNameSizeHeight;
		m_FilterHorizontalListView.setAdapter( m_FilterAdapter );
		m_FilterAdapter.notifyDataSetChanged();
	}

	void SetImageFilter( GarnishItem Item, IMAGE_FILTER_TYPE FilterType )
	{
		// Each filter starts from the unfiltered backup, so choosing filters one after another
		// replaces the last filter instead of stacking on it. The backup must already exist here,
		// because this method does not create it.
		BitmapMonitorResult	copyToMatrix = BitmapMonitor.Copy( Item.GetBackUpViewScaleBitmap( ), Bitmap.Config.ARGB_8888, true );			
		if( !copyToMatrix.IsSuccess() )
		{
			ShowGetBitmapErrorAlertDialog( BitmapMonitorResult.GetError( this, copyToMatrix.GetResult() ) );
			return;
		}

		Bitmap		mViewScaleBitmap = copyToMatrix.GetBitmap();
		
		m_ImageFilter.ProcessImage( mViewScaleBitmap, FilterType );
		
		// A non-zero code is a BitmapMonitor error, and the item keeps its previous filter.
		int ErrorCode = Item.SetFilterViewScaleBitmap(  mViewScaleBitmap, FilterType.toString() );
		if( ErrorCode != 0 )
		{
			ShowGetBitmapErrorAlertDialog( BitmapMonitorResult.GetError( this, ErrorCode ) );
			return;
		}
		
		//Set Edit
		m_EditDrawView.SetEdit( true );

		m_EditDrawView.invalidate();
	}
	
	void AdjustImageFilter( GarnishItem Item, FilterColorValue mFilterColorValue )
	{
		// Nothing changes unless a colour value has been modified.
		if( !mFilterColorValue.HaveModifyHSLCValue() )
		{
			return;
		}
		
		if( Item.GetBackUpViewScaleBitmap() == null )
		{
			Item.SetBackUpViewScaleBitmap();
		}
		
		if( Item.GetBackUpFilterViewScaleBitmap() == null )
		{
			Item.SetBackUpFilterViewScaleBitmap();
		}			
		
		// Adjustments start from the filtered backup, so they sit on top of the chosen filter and
		// repeated slider moves do not add up.
		BitmapMonitorResult	copyToMatrix = BitmapMonitor.Copy( Item.GetBackUpFilterViewScaleBitmap(), Bitmap.Config.ARGB_8888, true );			
		if( !copyToMatrix.IsSuccess() )
		{
			ShowGetBitmapErrorAlertDialog( BitmapMonitorResult.GetError( this, copyToMatrix.GetResult() ) );
			return;
		}

		Bitmap mViewScaleBitmap = copyToMatrix.GetBitmap();
		
		// Hue is passed as 0 to the processing call, but the item still stores the selected hue
		// below.
		m_ImageFilter.ProcessImage_HSBC( mViewScaleBitmap, 
				 IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_adjust_S_B_C_new, 
				 0,
				 mFilterColorValue.m_fSaturation,
				 mFilterColorValue.m_fLight,
				 mFilterColorValue.m_fContrast );
		int ErrorCode = Item.SetFilterColorViewScaleBitmap(  mViewScaleBitmap,
															 mFilterColorValue.m_fHue,
															 mFilterColorValue.m_fSaturation,
															 mFilterColorValue.m_fLight,
															 mFilterColorValue.m_fContrast,
															 mFilterColorValue.m_fRed,
															 mFilterColorValue.m_fGreen,
															 mFilterColorValue.m_fBlue );
		if( ErrorCode != 0 )
		{
			ShowGetBitmapErrorAlertDialog( BitmapMonitorResult.GetError( this, ErrorCode ) );
			return;
		}
		
		//Set Edit
		m_EditDrawView.SetEdit( true );

		m_EditDrawView.invalidate();		
	}
	
	//Set méthode
	void SetFilterColorValue( int iWhich,
							  float m_fHue,
							  float m_fSaturation,
							  float m_fLight,
							  float m_fContrast )
	{
		//Main 4 value
		m_FilterColorValueList.get( iWhich ).m_fHue = m_fHue;
		// iWhich must be a valid index into the filter list, and the list must already be built.
		m_FilterColorValueList.get( iWhich ).m_fSaturation = m_fSaturation;
		m_FilterColorValueList.get( iWhich ).m_fLight = m_fLight;
		m_FilterColorValueList.get( iWhich ).m_fContrast = m_fContrast;

		LOG.e("FilterColorSelectorListener", " fHue " + String.valueOf( m_fHue ) + " fSaturation " + String.valueOf( m_fSaturation ) + " fLight " + String.valueOf( m_fLight ) + " fContrast " + String.valueOf( m_fContrast ) );
	}
	
	//Init Object's information
	void InitFilterColorHSLCPosition( int iWhich )
	{
		// Moves the selector controls to the values stored for this filter, so reopening it shows
		// its earlier adjustment.
		m_FilterColorSelector.SetHSLCAndPostion( m_FilterColorValueList.get( iWhich ).m_fHue,
												 m_FilterColorValueList.get( iWhich ).m_fSaturation,
												 m_FilterColorValueList.get( iWhich ).m_fLight,
												 m_FilterColorValueList.get( iWhich ).m_fContrast );
	}
}
