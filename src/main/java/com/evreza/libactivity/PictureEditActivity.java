package com.evreza.libactivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import com.evreza.ImageFilter.ImageFilter;
import com.evreza.nfc.utility.NFCInfo;
import com.evreza.nfc.utility.NfcListener;
import com.evreza.plugins.common.FilterColorSelector;
import com.evreza.prinfan.R;
import com.evreza.trace.GlobalVariable_PrinterInfo;
import com.evreza.trace.GlobalVariable_UploadInfo;
import com.evreza.trace.GlobalVariable_UserInfo;
import com.evreza.ui.dragslidingdrawer.DragSlidingDrawer;
import com.evreza.ui.drawview.DrawView;
import com.evreza.ui.drawview.garnishitem.FilterColorValue;
import com.evreza.ui.drawview.garnishitem.PathLoader.BorderCatalogLoader;
import com.evreza.ui.drawview.garnishitem.PathLoader.BorderLoader;
import com.evreza.ui.drawview.garnishitem.PathLoader.GarnishCatalogLoader;
import com.evreza.ui.drawview.garnishitem.PathLoader.GarnishLoader;
import com.evreza.ui.drawview.garnishitem.PathLoader.LoadFinishListener;
import com.evreza.ui.drawview.garnishitem.PathLoader.RollerCatalogLoader;
import com.evreza.ui.drawview.garnishitem.PathLoader.RollerLoader;
import com.evreza.ui.drawview.garnishitem.security.GarnishSecurity;
import com.evreza.ui.gifwebview.GifWebView;
import com.evreza.ui.horizontallistview.HorizontalListView;
import com.evreza.utility.LogBuffer;
import com.evreza.utility.LogManager;
import com.evreza.utility.VerifySnap;
import java.util.ArrayList;

public class PictureEditActivity extends Activity
{
	/**
	 * This holds a color resource ID, not a color value. It must be resolved through the resources
	 * before being used as a color.
	 */
	final int m_EditDrawViewBackgroundColor = R.color.WHITE;
	
	private final static int HANDLE_ADD_CARD = 1;
	private final static int HANDLE_ADD_CARD_ERROR = 2;
	
	public final static int GARNISH_CACHE_BITMAP_SIZE = 32;
	public final static int HORIZONTAL_CACHE_BITMAP_SIZE = 8;
	
	private static final String PRINGO_EDIT_XML = "PRINGO_EDIT.xml"; 
	public static final int PENDDING_SIZE = 32;
	private static final int ROLLER_BITMAP_OFFSET = 0;
	private static final int BRUSH_BITMAP_OFFSET = 30;
	String m_strXMLPath = null;
	
	String m_strSaveFolder = null;	
	float m_ViewScale = 0;
	int m_EditDrawViewBottom = 0;
	int m_iW4x6 = 0;
	int m_iH4x6 = 0;
	
	int SHORT_SIDE_LIMIT = 0;
	int LONG_SIDE_LIMIT = 0;
	ImageButton m_BackButton = null;
	ImageButton m_RecoverImageButton = null;	 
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
	private View m_WaitingDialogView = null;
	private ProgressBar m_WaitingProgressBar = null;
	private TextView m_WaitingMSGTextView = null;	
	
	ImageButton m_SaveImageButton = null;	
	String m_strEditFile = null;
	String m_strDefaultEditFile = null;
	Uri m_EditFileUri = null;
	SaveImage m_SaveImage = null;
	AlertDialog m_SavePictureHintDialog = null;
	View m_SavePictureDialogView = null;
	ProgressBar m_SavePictureProgressBar = null;
	TextView m_SavePictureMSGTextView = null;

	ImageButton m_FilterImageButton = null;
	ImageButton m_FilterColorSelectImageButton = null;
	
	FilterColorSelector m_FilterColorSelector = null;
	
	RelativeLayout m_FilterRelativeLayout = null;
	HorizontalListView m_FilterHorizontalListView = null;	
	int m_FilterViewHorizontalSpacing = 0;		
	ArrayList<FilterColorValue> m_FilterColorValueList = null;		
	FilterAdapter m_FilterAdapter = null;
	int m_iFilterCount = 0;
	int m_iSelectFilter = 0;
	int m_iFilterItemSize = 0;
	int m_iFilterItemSizeWidth = 0;
	int m_iFilterItemSizeHeight = 0;
	int m_iFilterItemNameSizeHeight = 0;
	
	ImageButton m_BrushAndRollerImagebutton = null;
	LinearLayout m_BrushAndRollerLinearLayout = null;
	
	ImageButton m_BrushImageButton = null;	
	RelativeLayout m_BrushRelativeLayout = null;
	HorizontalListView m_BrushHorizontalListView = null;	
	int m_BrushViewHorizontalSpacing = 0;
	SeekBar m_BrushSeekBar = null;
	BrushSeekBarListener m_BrushSeekBarListener = null;
	BrushAdapter m_BrushAdapter = null;
	ArrayList<Integer> m_iRecentBrushList = null;		//insert Brush source 
	/**
	 * The value starts at -1, below every valid index, until a brush is picked.
	 */
	int m_iSelectBrush = -1;
	int m_iBrushItemSize = 0;
	Button m_ApplyBrushButton = null;
	Button m_CancelBrushButton = null;		
	Button m_ClearBrushButton = null;	
	
	ImageButton m_GSBrushImageButton = null;	
	ImageButton m_ColorPaintBrushImageButton = null;	
	
	ImageButton m_OpenRollerListImageButton = null;		
	ImageButton m_RollerImageButton = null;			
	RelativeLayout m_RollerGroupRelativeLayout = null;
	ImageButton m_RollerDownloadCenterImageButton = null;
	
	RelativeLayout m_RollerListRelativeLayout = null;
	
	RollerCatalogLoader m_RollerCatalogLoader = null;
	RollerCatalogLoadFinishListener m_RollerCatalogLoadFinishListener = null;
	/**
	 * The current and the selected roller catalog are kept in separate fields. Both start at -1,
	 * before any catalog index.
	 */
	int m_iCurrentRollerCatalog = -1;
	int m_iSelectRollerCatalog = -1;
	ArrayList<String> m_strRollerCatalogPathList = null;
	GarnishSecurity m_RollerGarnishSecurity = null;
	
	HorizontalListView m_RollerCatalogHorizontalListView = null;
	RollerCatalogAdapter m_RollerCatalogAdapter = null;
	HorizontalListView m_RollerHorizontalListView = null;
	
	int m_RollerViewHorizontalSpacing = 0;
	RelativeLayout m_RollerCatalogRelativeLayout = null;
	
	boolean m_bRollerClick = false;
	
	RollerAdapter m_RollerAdapter = null;
	RollerLoader m_RollerLoader = null;
	RollerLoadFinishListener m_RollerLoadFinishListener = null;	
	ArrayList<String> m_strRollerThumbnailPathList = null;
	int m_iSelectRoller = -1;
	int m_iRollerItemSize = 0;
	Button m_ApplyRollerButton = null;
	Button m_CancelRollerButton = null;		
	Button m_ClearRollerButton = null;	
	
	ImageButton m_TextImageButton = null;	 
	ImageButton m_QRCodeImageButton = null;	
		
	GarnishLoadFinishListener m_GarnishLoadFinishListener = null;
	GarnishLoader m_GarnishLoader = null;
	ArrayList<String> m_strGarnishThumbnailPathList = null;
	GarnishAdapter m_GarnishAdapter = null;
	GridView m_GarnishGridView = null;
	int m_iGarnishItemSize = 0;
	ImageButton m_BorderImageButton = null;
	ImageButton m_OpenBorderListImageButton = null;
	RelativeLayout m_BorderListRelativeLayout = null;
	ImageButton m_BorderDownloadCenterImageButton = null;
	HorizontalListView m_BorderHorizontalListView = null;	
	int m_BorderViewHorizontalSpacing = 0;			
	BorderAdapter m_BorderAdapter = null;
	BorderLoader m_BorderLoader = null;	
	BorderLoadFinishListener m_BorderLoadFinishListener = null;				
	ArrayList<String> m_strBorderThumbnailPathList = null;
	/**
	 * The value starts at -1, below every valid border index.
	 */
	int m_iSelectBorder = -1;
	/**
	 * Unlike most fields here, this is created with the activity, so it is never null.
	 */
	Paint m_NormalPaint = new Paint();	
	int m_iBorderItemSizeWidth = 0;
	int m_iBorderItemSizeHeight = 0;	
	int m_iBorderItemSize = 0;
	int m_iBorderCatalogItemSize = 0;
	
	int m_BorderCatalogrViewHorizontalSpacing = 0;
	RelativeLayout m_BorderGroupRelativeLayout = null;	
	RelativeLayout m_BorderCatalogRelativeLayout = null;
	HorizontalListView m_BorderCatalogHorizontalListView = null;
	BorderCatalogAdapter m_BorderCatalogAdapter = null;
	BorderCatalogLoader m_BorderCatalogLoader = null;
	BorderCatalogLoadFinishListener m_BorderCatalogLoadFinishListener = null;		
	ArrayList<String> m_strBorderCatalogPathList = null;
	/**
	 * The selected and current border catalogs are tracked separately, and both start at -1.
	 */
	int m_iSelectBorderCatalog = -1;
	int m_iCurrentBorderCatalog = -1;
	
	
	DragSlidingDrawer m_SlidingDrawer = null;
	
	ImageButton m_ColorGarnishImageButton = null;		
	Bitmap m_bpDefaultGarnishCatalogPicture = null;
	
	RelativeLayout m_GarnishCatalogRelativeLayout = null;
	HorizontalScrollView m_GarnishCatalogHorizontalScrollView = null;
	LinearLayout m_GarnishCatalogLinearLayout = null;
	LinearLayout m_GarnishCatalogGridViewLinearLayout = null;	
	
	GarnishCatalogGridView m_GarnishCatalogGridView = null;		
	GarnishCatalogAdapter m_GarnishCatalogAdapter = null;	
	GarnishCatalogLoader m_GarnishCatalogLoader = null;	
	GarnishCatalogLoadFinishListener m_GarnishCatalogLoadFinishListener = null;
	
	ArrayList<String> m_strGarnishCatalogPathList = null;	
	/**
	 * The value starts at -1, below every valid catalog index.
	 */
	int m_iSelectGarnishCatalog = -1;
	int m_iGarnishCatalogItemSize = 0;	
	ImageButton m_GarnishCatalogDownloadCenterImageButton = null;	
	int m_GarnishCatalogrViewHorizontalSpacing = 0;
	
	//Fine tuning
	RelativeLayout m_H1FineButtonGroupRelativeLayout = null;
	ImageButton m_HFineSacleUpImageButton = null;
	ImageButton m_HFineSacleDownImageButton = null;
	ImageButton m_HRecoveryImageButton = null;
	ImageButton m_HReflashImageButton = null;
	
	RelativeLayout m_H2FineButtonGroupRelativeLayout = null;
	ImageButton m_HFineUpImageButton= null;
	ImageButton m_HFineDownImageButton = null;
	ImageButton m_HFineLeftImageButton = null;
	ImageButton m_HFineRightImageButton = null;
	
	RelativeLayout m_V1FineButtonGroupRelativeLayout = null;
	ImageButton m_VFineSacleUpImageButton = null;
	ImageButton m_VFineSacleDownImageButton = null;
	ImageButton m_VRecoveryImageButton = null;
	ImageButton m_VReflashImageButton = null;
	
	RelativeLayout m_V2FineButtonGroupRelativeLayout = null;
	ImageButton m_VFineUpImageButton = null;
	ImageButton m_VFineDownImageButton = null;
	ImageButton m_VFineLeftImageButton = null;
	ImageButton m_VFineRightImageButton = null;
	
	ImageButton m_GarnishLayerButton = null;

	RelativeLayout m_VGarnishMoveLayerRelativeLayout = null;
	ImageButton m_VGarnishLayerUpButton = null;
	ImageButton m_VGarnishLayerDownButton = null;
	
	RelativeLayout m_HGarnishMoveLayerRelativeLayout = null;
	ImageButton m_HGarnishLayerUpButton = null;
	ImageButton m_HGarnishLayerDownButton = null;
	
	PictureEditHandler m_PictureEditHandler = null;
	AssetManager m_AssetManager = null;
    
    RelativeLayout m_ImageRelativeLayout = null;    
	DrawView m_EditDrawView = null;
	
	boolean m_boFirstLoadPhotoVertical = true;
	boolean m_boLastVertical = true;
	int m_iLastDVLState = 2;
	int m_iLastDVLMode = 5;
	
	boolean m_bSnowBallClicked = false;
	LinearLayout m_EditButtonGroupLinearLayout = null;
	RelativeLayout m_EditButtonGroupRelativeLayout = null;
	
	FrameLayout m_HintEditButtonGroupFrameLayout = null;	
	GifWebView m_HintEditButtonGroupWebView = null;
	
	int DEFAULT_ORG_THUMBNAIL_VIEW_SCALE = 4;
	
	Bitmap m_DefaultUIThumbnailBmp = null;
	
	//default
	Bitmap m_DefaultOrgThumbnailBmp = null;
	Bitmap m_DefaultOrgThumbnailNoMatrixBmp = null;
	
	Matrix m_DefaultOrgThumbnailMatrix = null;
	
	
/////////////////////////////////////////////////////////////////
//------------Verify Login----------------
/////////////////////////////////////////////////////////////////	
	private Dialog m_VerifyLoginAlertDialog = null;
	private View m_VerifyLoginDialogView = null;
	private TextView m_VerifyLoginTextView = null;
	private Button m_VerifyLoginRegisterButton = null;
	private Button m_VerifyLoginOKButton = null ;
	private Button m_VerifyLoginNoButton = null;
	
/////////////////////////////////////////////////////////////////
//------------Print Count----------------------------------------
/////////////////////////////////////////////////////////////////
	
	Dialog m_PrintCountAlertDialog = null;
	View m_PrintCountView = null;
	CheckBox m_PrintCountApplyUploadCheckbox = null;
	TextView m_PrintCountQuestionUploadTextView = null;
	TextView m_PrintCountHintUploadTextView = null;
	TextView m_PrintCountSelectTextView = null;
	Spinner m_PrintCountSpinner = null;
	Button m_PrintCountOKButton = null ;
	Button m_PrintCountNoButton = null;

////////////////////////////////////////////////////////////////////
//-----------Metal Setting------------------------
////////////////////////////////////////////////////////////////////

	RelativeLayout m_MetalSettingRelativeLayout = null;
	RelativeLayout m_QualityLayout = null;
	RadioButton m_SilverRadioButton = null;
	RadioButton m_GoldRadioButton = null;
	CheckBox m_SelectFlashCardCheckBox = null;
	
	RadioButton m_QualityRefineRadio = null;
	RadioButton m_QualityNormalRadio = null;
	
	ImageButton m_InfoHODImageButton = null;
	
	Dialog m_HODinfoDialog = null;
	View m_HODinfoView = null;
	Button m_HODOKButton = null;
	
	
	ImageFilter m_ImageFilter = null;
	
	
	private GlobalVariable_UserInfo m_GVUserInfo = null;
	private GlobalVariable_UploadInfo m_GVUploadInfo = null;
	private GlobalVariable_PrinterInfo m_GVPrinterInfo = null;
	
	GarnishSecurity m_GarnishCatalogSecurity = null;
	GarnishSecurity m_VBorderGarnishSecurity = null;
	GarnishSecurity m_HBorderGarnishSecurity = null;
	
	/****************************************************************************************
	 *------------------Garnish Setting----------------------------------------------------*
	 ****************************************************************************************/
	
	//LANDSCAPE data
	int m_iScreenWidth = 0;
	int m_iScreenHeight = 0;
	int m_iItemSize = 0;
	
	int m_iEditDrawViewWidth = 0;
	int m_iEditDrawViewHeight = 0;
	
	VerifySnap m_VerifyDialog = null;
	
	//NFC
	NFCInfo mNFCInfo = null;
	/**
	 * This is created with the activity rather than left null like the other fields.
	 */
	NfcListener mNfcListener = new NfcListener();
	
	///////////////////////////////////////////////////////////////////////
	//--------------Log Initialize--------------------------------
	///////////////////////////////////////////////////////////////////////
	LogManager LOG = null;
	LogBuffer m_LogFile = null;
	
	
	/**
	 * This is an inner class so it can reach m_EditDrawView.
	 */
	class BrushSeekBarListener implements SeekBar.OnSeekBarChangeListener
	{
		public void onProgressChanged( SeekBar seekBar , int progress , boolean fromUser )
		{			
			// The seek bar value is used directly as the brush size, so the allowed range is 0 up
			// to the bar's max. Because fromUser is ignored, a setProgress call from code also
			// resizes the brush. m_EditDrawView must be set before the bar can change.
			m_EditDrawView.SetBrushSize( progress );
		}

		/**
		 * This is left empty on purpose; only value changes matter.
		 */
		public void onStartTrackingTouch( SeekBar seekBar ){}

		public void onStopTrackingTouch( SeekBar seekBar ){}
	};
	
	
	/**
	 * Reacts to the garnish loader finishing by filling the garnish grid.
	 */
	class GarnishLoadFinishListener extends LoadFinishListener
	{
		public void LoadFinish()
		{			
			// The grid gets its adapter only from this callback, i.e. once the loader reports
			// completion.
			m_GarnishGridView.setAdapter( m_GarnishAdapter );
			m_GarnishAdapter.notifyDataSetChanged();
		}
	};
	
	
	class BorderLoadFinishListener extends LoadFinishListener
	{		
		/**
		 * Shows the border list once the border thumbnails have finished loading.
		 */
		public void LoadFinish()
		{			
			// This changes the existing layout params in place, so the list must already have
			// layout params (i.e. be attached to a parent), or this line throws. It uses the
			// border item height rather than a general item size.
			m_BorderHorizontalListView.getLayoutParams().height = m_iBorderItemSizeHeight; 
			m_BorderHorizontalListView.setAdapter( m_BorderAdapter );
			m_BorderHorizontalListView.setVisibility( HorizontalListView.VISIBLE );
			// The toggle button switches to its close icon because the border list has just been
			// made visible.
			m_OpenBorderListImageButton.setBackgroundResource( R.drawable.button_close_border_list );
			m_BorderAdapter.notifyDataSetChanged();
		}
	};
	
	
	class GarnishCatalogLoadFinishListener extends LoadFinishListener
	{
		/**
		 * Called when the catalog loader finishes. The row width is set first, then the adapter is
		 * attached, then the first catalog is opened.
		 */
		public void LoadFinish()
		{					
			// The row is sized to exactly one catalog item per path, e.g. 6 catalogs at an item
			// size of 120 px give a 720 px wide row, so the surrounding scroll view can scroll
			// through all of them. An empty list gives a width of 0.
			LinearLayout.LayoutParams GarnishLayoutParams = new LinearLayout.LayoutParams( m_iGarnishCatalogItemSize * m_strGarnishCatalogPathList.size() , LinearLayout.LayoutParams.FILL_PARENT );
			m_GarnishCatalogGridViewLinearLayout.setLayoutParams( GarnishLayoutParams );
			
			m_GarnishCatalogGridView.setAdapter( m_GarnishCatalogAdapter ); 
			m_GarnishCatalogAdapter.notifyDataSetChanged();
			
			// The guard is needed because get( 0 ) on an empty list would throw. When catalogs
			// exist, the first one is always loaded as the starting garnish set.
			if ( m_strGarnishCatalogPathList.size() > 0 )
			{				
				CreateGarnish( m_strGarnishCatalogPathList.get( 0 ) );
			}
		}
	};
	
	/**
	 * A grid for garnish catalogs whose column width is fixed when it is constructed.
	 */
	class GarnishCatalogGridView extends GridView
	{
		public GarnishCatalogGridView( Context context , int ColumnWidth )
		{
			super( context );
			// With AUTO_FIT the column count follows the available width, e.g. 600 px of width at
			// a column width of 120 px gives 5 columns.
			this.setColumnWidth( ColumnWidth );
			this.setNumColumns( GridView.AUTO_FIT );
			this.setGravity( Gravity.CENTER );			
			// The transparent selector hides the default highlight on pressed or selected cells.
			this.setSelector( new ColorDrawable( Color.TRANSPARENT ) );
		}
	}
}
