/*
 * Runs the photo editing screen. The chosen photo becomes the base item of a DrawView sized to the
 * print resolution. Borders, stickers, text, QR codes, brush and roller strokes, snow globe layers
 * and colour filters are stacked on top of it as further garnish items. onCreate reads the print
 * size limits and resolves the photo path, then derives m_ViewScale as print height over view
 * height. It either reloads the saved edit XML or starts fresh, and then builds each thumbnail
 * strip. Each catalog strip loads through a loader that calls a LoadFinish listener, and
 * CacheAdapter subclasses fill the thumbnails. Save, print and snow globe render print-size
 * bitmaps to PNG files; print and card-info work runs off the UI thread and reports back through
 * onPostExecute or PictureEditHandler.
 */
package com.evreza.libactivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import com.evreza.Flurry.FlurryUtility;
import com.evreza.HitiChunk.HitiChunk;
import com.evreza.HitiChunk.HitiChunkUtility;
import com.evreza.ImageFilter.ImageFilter;
import com.evreza.ImageFilter.ImageFilter.IMAGE_FILTER_TYPE;
import com.evreza.bitmapmanager.BitmapMonitor;
import com.evreza.bitmapmanager.BitmapMonitorResult;
import com.evreza.nfc.utility.ConnectPrinter;
import com.evreza.nfc.utility.NFCInfo;
import com.evreza.nfc.utility.NfcListener;
import com.evreza.patch.HitiPatch;
import com.evreza.plugins.common.FilterColorSelector;
import com.evreza.plugins.common.OnFilterColorSelectChangedListener;
import com.evreza.plugins.drawer.QRCodeDrawer;
import com.evreza.plugins.drawer.TextDrawer;
import com.evreza.plugins.qrcode.QRCodePluginActivity;
import com.evreza.plugins.text.TextPluginActivity;
import com.evreza.prinfan.R;
import com.evreza.pringo3.DownloadCenterActivity;
import com.evreza.pringo3.ForceVerifyActivity;
import com.evreza.pringo3.PrinterActivity;
import com.evreza.service.upload.UploadUtility;
import com.evreza.trace.GlobalVariable_ColorHistoryInfo;
import com.evreza.trace.GlobalVariable_PrinterInfo;
import com.evreza.trace.GlobalVariable_UploadInfo;
import com.evreza.trace.GlobalVariable_UserInfo;
import com.evreza.ui.cacheadapter.CacheAdapter;
import com.evreza.ui.cacheadapter.viewholder.BaseViewHolder;
import com.evreza.ui.cacheadapter.viewholder.BorderViewHolder;
import com.evreza.ui.cacheadapter.viewholder.BrushViewHolder;
import com.evreza.ui.cacheadapter.viewholder.FilterViewHolder;
import com.evreza.ui.cacheadapter.viewholder.GarnishViewHolder;
import com.evreza.ui.cacheadapter.viewholder.RollerViewHolder;
import com.evreza.ui.dragslidingdrawer.DragSlidingDrawer;
import com.evreza.ui.drawview.DrawView;
import com.evreza.ui.drawview.DrawViewListener;
import com.evreza.ui.drawview.garnishitem.FilterColorValue;
import com.evreza.ui.drawview.garnishitem.GarnishItem;
import com.evreza.ui.drawview.garnishitem.PathLoader.BorderCatalogLoader;
import com.evreza.ui.drawview.garnishitem.PathLoader.BorderLoader;
import com.evreza.ui.drawview.garnishitem.PathLoader.GarnishCatalogLoader;
import com.evreza.ui.drawview.garnishitem.PathLoader.GarnishLoader;
import com.evreza.ui.drawview.garnishitem.PathLoader.LoadFinishListener;
import com.evreza.ui.drawview.garnishitem.PathLoader.RollerCatalogLoader;
import com.evreza.ui.drawview.garnishitem.PathLoader.RollerLoader;
import com.evreza.ui.drawview.garnishitem.parser.GarnishItemXMLCreator;
import com.evreza.ui.drawview.garnishitem.security.GarnishSecurity;
import com.evreza.ui.drawview.garnishitem.utility.GarnishItemUtility;
import com.evreza.ui.gifwebview.GifWebView;
import com.evreza.ui.horizontallistview.HorizontalListView;
import com.evreza.utility.FileUtility;
import com.evreza.utility.LogBuffer;
import com.evreza.utility.LogManager;
import com.evreza.utility.UserInfo;
import com.evreza.utility.Verify;
import com.evreza.utility.VerifySnap;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * This is the photo edit screen. onCreate sizes a DrawView from the print size and the view scale,
 * wires the edit buttons, and then either restores the last edit or starts a new one. Results from
 * the text, QR code, snow globe, brush color, verify, card and download center screens come back
 * through onActivityResult.
 * <p>
 * Activity that places text garnish items from a Bundle onto a DrawView. It also offers button
 * groups for fine scaling and moving of the focused item.
 * <p>
 * Picture editing screen with brush and roller strokes and filter items. Bitmap allocations go
 * through BitmapMonitor, and each failure shows an error dialog instead of throwing.
 * <p>
 * Edits a picture in m_EditDrawView and offers border and garnish catalogs. Each catalog and its
 * items load asynchronously, and catalog items are checked through a GarnishSecurity before their
 * thumbnails load.
 * <p>
 * Editing screen that adds garnishes and borders, picked from a grid and horizontal lists, onto
 * the picture in m_EditDrawView.
 * <p>
 * Activity holding the brush and roller pickers that feed the DrawView.
 */
public class PictureEditActivity extends Activity
{
	/**
	 * Holds a colour resource id, not a resolved ARGB value, so it has to pass through
	 * getResources().getColor before it can be used as a colour; onCreate resolves R.color.WHITE
	 * itself rather than reading this field.
	 */
	final int m_EditDrawViewBackgroundColor = R.color.WHITE;
	
	/**
	 * Message codes that AddCardInfoThread posts to PictureEditHandler. HANDLE_ADD_CARD carries
	 * the finished list of garnish items in msg.obj, and HANDLE_ADD_CARD_ERROR carries a boxed
	 * Integer error code that handleMessage turns back into an int.
	 */
	private final static int HANDLE_ADD_CARD = 1;
	private final static int HANDLE_ADD_CARD_ERROR = 2;
	
	/**
	 * Passed as the cache size of the GarnishAdapter that fills the sticker grid; the horizontal
	 * strips (border, filter, roller and their catalogs) pass HORIZONTAL_CACHE_BITMAP_SIZE
	 * instead.
	 */
	public final static int GARNISH_CACHE_BITMAP_SIZE = 32;
	public final static int HORIZONTAL_CACHE_BITMAP_SIZE = 8;
	
	/**
	 * File name of the edit XML. onSaveInstanceState writes it under <app root>/temp and puts the
	 * full path in the state bundle, and HaveLastEdit reads that path back so
	 * InitGarnishByLastEdit can rebuild every item.
	 */
	private static final String PRINGO_EDIT_XML = "PRINGO_EDIT.xml"; 
	/**
	 * Pending-queue size handed to each CacheAdapter subclass. GarnishCatalogAdapter declares its
	 * own PENDDING_SIZE of 64, which hides this one inside that inner class.
	 */
	public static final int PENDDING_SIZE = 32;
	/**
	 * Extra pixels added to the largest stroke size when AddRoller pads the captured region. At 0,
	 * a roller region is padded only by half of its own largest piece size on each side.
	 */
	private static final int ROLLER_BITMAP_OFFSET = 0;
	/**
	 * Extra pixels AddBrush adds to the largest brush size before padding. For example, a largest
	 * brush of 20 becomes 50, so the captured bitmap grows by 25 px on every side of the stroke
	 * bounds and soft stroke edges are not cut off.
	 */
	private static final int BRUSH_BITMAP_OFFSET = 30;
	/**
	 * XML Path
	 */
	String m_strXMLPath = null;
	
	// Parameters
	/**
	 * Save Folder
	 */
	String m_strSaveFolder = null;	
	// Parameter
	//Brush
	//filter
	/**
	 * Scale passed to every garnish's InitUIView.
	 * <p>
	 * Divisor for roller piece widths. It must be set above zero before any roller is clicked.
	 */
	float m_ViewScale = 0;
	/**
	 * Refreshed from the DrawView's bottom edge each time the window gains or loses focus, so it
	 * holds the value from the most recent layout the user saw.
	 */
	int m_EditDrawViewBottom = 0;
	// Zoom ratio of view
	/**
	 * Target size for cropping photos and for reading the garnish XML.
	 * <p>
	 * These are the output size passed to every render and center calculation. They stay 0 until
	 * set.
	 */
	int m_iW4x6 = 0;
	/**
	 * GetMaxSizeConfig sets width to the short side and height to the long side, which is
	 * portrait. CalculateUIScale, SwapVHBorder and RotateEditDrawViewWithoutContent swap the two,
	 * so after a rotation m_iW4x6 holds the long side.
	 */
	int m_iH4x6 = 0;
	
	/**
	 * Parsed with Integer.parseInt from string resources in GetMaxSizeConfig. A resource that
	 * isn't a plain integer throws NumberFormatException from onCreate before any view is built.
	 */
	int SHORT_SIDE_LIMIT = 0;
	int LONG_SIDE_LIMIT = 0;
	// Top bar
	ImageButton m_BackButton = null;
	/**
	 * Top bar and tool buttons are bound once in onCreate. DecideEditButtonState shows and hides
	 * them without null checks, so onCreate must have reached its end before any tool switch.
	 */
	ImageButton m_RecoverImageButton = null;	 
	ImageButton m_DeleteImageButton = null;	
	ImageButton m_RotateImageButton = null;	
	ImageButton m_PrintImageButton = null;
	ImageButton m_SnowGlobeImageButton = null;
	ImageButton m_CollageImageButton = null;
	ImageButton m_BusinessCardImageButton = null;
	ImageButton m_GreetingCardImageButton = null;	
	ImageButton m_BusinessCardAndGreetingCardImageButton = null;	
	/**
	 * Submenu row holding the collage, business card and greeting card buttons. It is visible only
	 * while the combined card button is the active tool.
	 */
	LinearLayout m_BusinessCardAndGreetingCardLinearLayout = null;		
	// Waiting Dialog
	//Waiting
	private AlertDialog m_WaitingHintDialog = null;
	/**
	 * Parts of the shared waiting dialog that CreateWaitingHintDialog builds once. The print flow,
	 * the NFC connect flow and the card info thread all reuse the same dialog instance.
	 */
	private View m_WaitingDialogView = null;
	private ProgressBar m_WaitingProgressBar = null;
	private TextView m_WaitingMSGTextView = null;	
	
	// Edit Button
	ImageButton m_SaveImageButton = null;	
	//Edit file
	//Edit Photo
	String m_strEditFile = null;
	/**
	 * Photo path from the launching intent. Unlike m_strEditFile it is not replaced when a collage
	 * or card result comes back, so the collage screens always receive the first photo as their
	 * default.
	 */
	String m_strDefaultEditFile = null;
	/**
	 * Set on SaveImage's background thread after FileUtility.SavePhoto returns a URI.
	 * onPostExecute offers the share dialog only when it is non-null, and the share button sends
	 * this URI.
	 */
	Uri m_EditFileUri = null;
	//SAVE
	SaveImage m_SaveImage = null;
	/**
	 * Save progress dialog, built once by CreateSavePictureHintDialog. onSaveImageButtonClicked
	 * returns early while it is showing, and StartPrint does nothing while a save is in progress.
	 */
	AlertDialog m_SavePictureHintDialog = null;
	View m_SavePictureDialogView = null;
	ProgressBar m_SavePictureProgressBar = null;
	TextView m_SavePictureMSGTextView = null;

	// Filter Strip View
	//Filter
	ImageButton m_FilterImageButton = null;
	ImageButton m_FilterColorSelectImageButton = null;
	
	/**
	 * Hue, saturation, light and contrast picker, bound once by CreateFilter. Its listener writes
	 * values into the entry of m_FilterColorValueList for the selected filter.
	 */
	FilterColorSelector m_FilterColorSelector = null;
	
	RelativeLayout m_FilterRelativeLayout = null;
	HorizontalListView m_FilterHorizontalListView = null;	
	// UI thumbnail bitmap
	int m_FilterViewHorizontalSpacing = 0;		
	/**
	 * One entry per position in the filter strip, 36 in all, built once by
	 * FakeLoadFilterFromSDCard. Entry 0 is the unfiltered photo. Each entry also keeps the HSLC
	 * values the user set while that filter was selected, so switching filters restores them.
	 */
	ArrayList<FilterColorValue> m_FilterColorValueList = null;		
	FilterAdapter m_FilterAdapter = null;
	int m_iFilterCount = 0;
	/**
	 * Index into m_FilterColorValueList; 0 means no filter. It is saved and restored through
	 * BUNDLE_MSG_LAST_FILTER_ID and read by the thumbnail check marks and the colour selector.
	 */
	int m_iSelectFilter = 0;
	int m_iFilterItemSize = 0;
	/**
	 * Set in CreatePictureEditThumbnail from the print size at one quarter of view scale, plus 12
	 * px spacing on the width. They change on every rotation because m_iW4x6 and m_iH4x6 swap.
	 */
	int m_iFilterItemSizeWidth = 0;
	int m_iFilterItemSizeHeight = 0;
	/**
	 * One seventh of the larger of the filter item's height and width, set in
	 * FakeLoadFilterFromSDCard. The filter strip adds this to its height so the name label fits
	 * under each thumbnail.
	 */
	int m_iFilterItemNameSizeHeight = 0;
	
	//paint//draw
	// Brush & Roller Strip View
	ImageButton m_BrushAndRollerImagebutton = null;
	LinearLayout m_BrushAndRollerLinearLayout = null;
	
	ImageButton m_BrushImageButton = null;	
	RelativeLayout m_BrushRelativeLayout = null;
	//Brush
	HorizontalListView m_BrushHorizontalListView = null;	
	int m_BrushViewHorizontalSpacing = 0;
	//Brush
	SeekBar m_BrushSeekBar = null;
	BrushSeekBarListener m_BrushSeekBarListener = null;
	BrushAdapter m_BrushAdapter = null;
	/**
	 * Colours listed in the brush strip, one per item, created empty by BrushLoader when null.
	 * BrushAdapter.getCount, FakeReflashBrushImage and OnClickItem all index into it.
	 */
	ArrayList<Integer> m_iRecentBrushList = null;		//insert Brush source 
	/**
	 * The value starts at -1, below every valid index, until a brush is picked.
	 * <p>
	 * -1 means no brush item is selected in the brush list.
	 * <p>
	 * -1 means no brush is selected.
	 */
	int m_iSelectBrush = -1;
	/**
	 * Screen width divided by 5, set in CalculateUISize. It sizes each brush item and the GS and
	 * colour paint buttons.
	 */
	int m_iBrushItemSize = 0;
	Button m_ApplyBrushButton = null;
	Button m_CancelBrushButton = null;		
	Button m_ClearBrushButton = null;	
	
	ImageButton m_GSBrushImageButton = null;	
	ImageButton m_ColorPaintBrushImageButton = null;	
	
	//Roller
	ImageButton m_OpenRollerListImageButton = null;		
	ImageButton m_RollerImageButton = null;			
	RelativeLayout m_RollerGroupRelativeLayout = null;
	/**
	 * Download button at the end of the roller catalog strip. It takes the border catalog item
	 * size and margins, and it opens the verify dialog for the roller page.
	 */
	ImageButton m_RollerDownloadCenterImageButton = null;
	
	RelativeLayout m_RollerListRelativeLayout = null;
	
	/**
	 * Loader for the roller catalog thumbnails. CreateRollerCatalog stops and replaces it on every
	 * call, so only the newest load can call RollerCatalogLoadFinishListener.
	 */
	RollerCatalogLoader m_RollerCatalogLoader = null;
	RollerCatalogLoadFinishListener m_RollerCatalogLoadFinishListener = null;
	/**
	 * The current and the selected roller catalog are kept in separate fields. Both start at -1,
	 * before any catalog index.
	 * <p>
	 * -1 means no catalog chosen yet. Catalog loading turns it into 0.
	 */
	int m_iCurrentRollerCatalog = -1;
	//Garnish
	int m_iSelectRollerCatalog = -1;
	/**
	 * Filled by RollerCatalogLoader. The same list object is kept across reloads and handed to
	 * each new loader.
	 */
	ArrayList<String> m_strRollerCatalogPathList = null;
	/**
	 * Security checker shared by the roller catalog loader and by CreateRoller's CheckItemVerify
	 * call. Roller item loaders receive null instead.
	 */
	GarnishSecurity m_RollerGarnishSecurity = null;
	
	HorizontalListView m_RollerCatalogHorizontalListView = null;
	RollerCatalogAdapter m_RollerCatalogAdapter = null;
	HorizontalListView m_RollerHorizontalListView = null;
	
	/**
	 * Spacing set to 12 on the first CreateRollerCatalog call. The roller list panel height adds
	 * four of these and each roller item's frame width adds three.
	 */
	int m_RollerViewHorizontalSpacing = 0;
	RelativeLayout m_RollerCatalogRelativeLayout = null;
	
	//Roller
	boolean m_bRollerClick = false;
	
	/**
	 * Adapter for the items of the current roller catalog. It is rebuilt by CreateRoller, which
	 * stops its thumbnail thread and clears its cache first.
	 */
	RollerAdapter m_RollerAdapter = null;
	RollerLoader m_RollerLoader = null;
	RollerLoadFinishListener m_RollerLoadFinishListener = null;	
	ArrayList<String> m_strRollerThumbnailPathList = null;
	/**
	 * Position of the picked roller inside m_iSelectRollerCatalog. RollerLoadFinishListener clicks
	 * item 0 after every load, so after any load this names a real item.
	 */
	int m_iSelectRoller = -1;
	int m_iRollerItemSize = 0;
	/**
	 * Apply, cancel and clear buttons of the roller panel, bound once in CreateRollerCatalog.
	 */
	Button m_ApplyRollerButton = null;
	Button m_CancelRollerButton = null;		
	Button m_ClearRollerButton = null;	
	
	ImageButton m_TextImageButton = null;	 
	ImageButton m_QRCodeImageButton = null;	
		
	//------------
	// Garnish
	GarnishLoadFinishListener m_GarnishLoadFinishListener = null;
	GarnishLoader m_GarnishLoader = null;
	// Garnish
	ArrayList<String> m_strGarnishThumbnailPathList = null;
	/**
	 * Adapter for the sticker grid inside the sliding drawer. CreateGarnish replaces it for each
	 * catalog, and GarnishLoadFinishListener attaches it only once the path list is full.
	 */
	GarnishAdapter m_GarnishAdapter = null;
	GridView m_GarnishGridView = null;
	// Resource
	int m_iGarnishItemSize = 0;
	// Border Strip View
	ImageButton m_BorderImageButton = null;
	// Border
	ImageButton m_OpenBorderListImageButton = null;
	//------------
	// Border List
	RelativeLayout m_BorderListRelativeLayout = null;
	/**
	 * Download button at the end of the border catalog strip, sized to one border catalog item.
	 */
	ImageButton m_BorderDownloadCenterImageButton = null;
	HorizontalListView m_BorderHorizontalListView = null;	
	// Border /////////////////////////////////////////////////////////////////////////////
	int m_BorderViewHorizontalSpacing = 0;			
	/**
	 * Adapter for the borders of the current border catalog, rebuilt by CreateBorder.
	 * CreatePictureEditThumbnail also asks it to refresh the photo background behind each visible
	 * border.
	 */
	BorderAdapter m_BorderAdapter = null;
	BorderLoader m_BorderLoader = null;	
	BorderLoadFinishListener m_BorderLoadFinishListener = null;				
	ArrayList<String> m_strBorderThumbnailPathList = null;
	/**
	 * The value starts at -1, below every valid border index.
	 * <p>
	 * Position of the selected border inside its catalog, or -1 when no border is applied. It only
	 * means something together with m_iSelectBorderCatalog.
	 */
	int m_iSelectBorder = -1;
	/**
	 * Anti-aliasing and bitmap filtering are switched on in onCreate. Thumbnail drawing in
	 * CreateDefaultOrgThumbnail, CreateDefaultUIThumbnail and FilterAdapter.LoadThumbnail all use
	 * this one paint.
	 */
	Paint m_NormalPaint = new Paint();	
	/**
	 * Border item size, recomputed by CreatePictureEditThumbnail before each border load. The
	 * width includes 12 px spacing, and BorderLoadFinishListener sets the list height to the
	 * height value.
	 */
	int m_iBorderItemSizeWidth = 0;
	int m_iBorderItemSizeHeight = 0;	
	//the size of all picture edit item
	int m_iBorderItemSize = 0;
	// Border Catalog
	//Border catalog item size
	int m_iBorderCatalogItemSize = 0;
	
	/**
	 * Set to 12 the first time CreateBorderCatalog runs. CreateRollerCatalog reuses it as the
	 * margin of its download button; onCreate calls CreateBorderCatalog before
	 * CreateRollerCatalog, so the value is already set then.
	 */
	int m_BorderCatalogrViewHorizontalSpacing = 0;
	// Border Catalog
	RelativeLayout m_BorderGroupRelativeLayout = null;	
	/**
	 * Border catalog strip and its list view, bound once. CreateBorderCatalog reloads the content
	 * on each call to match the current orientation.
	 */
	RelativeLayout m_BorderCatalogRelativeLayout = null;
	HorizontalListView m_BorderCatalogHorizontalListView = null;
	BorderCatalogAdapter m_BorderCatalogAdapter = null;
	BorderCatalogLoader m_BorderCatalogLoader = null;
	BorderCatalogLoadFinishListener m_BorderCatalogLoadFinishListener = null;		
	ArrayList<String> m_strBorderCatalogPathList = null;
	/**
	 * The selected and current border catalogs are tracked separately, and both start at -1.
	 * <p>
	 * Catalog that m_iSelectBorder was chosen from. Positions repeat across catalogs, so both
	 * values are needed to identify one border.
	 */
	int m_iSelectBorderCatalog = -1;
	/**
	 * Catalog whose borders are listed now. It stays -1 until the catalog list finishes loading.
	 * <p>
	 * -1 while no border catalog has been chosen.
	 */
	int m_iCurrentBorderCatalog = -1;
	
	
	// Sliding View
	// SlidingDrawer
	DragSlidingDrawer m_SlidingDrawer = null;
	
	// manage garnishes
	/**
	 * top button
	 */
	ImageButton m_ColorGarnishImageButton = null;		
	/**
	 * Transparent placeholder one catalog item square. It is shown until a catalog thumbnail
	 * arrives, and it is recycled and recreated on each CreateGarnishCatalog call.
	 */
	Bitmap m_bpDefaultGarnishCatalogPicture = null;
	
	/***************** Garnish Catalog *****************/
	RelativeLayout m_GarnishCatalogRelativeLayout = null;
	HorizontalScrollView m_GarnishCatalogHorizontalScrollView = null;
	LinearLayout m_GarnishCatalogLinearLayout = null;
	LinearLayout m_GarnishCatalogGridViewLinearLayout = null;	
	
	/**
	 * Catalog grid created in code rather than from layout. GarnishCatalogLoadFinishListener
	 * widens its parent to fit every catalog in one row.
	 */
	GarnishCatalogGridView m_GarnishCatalogGridView = null;		
	GarnishCatalogAdapter m_GarnishCatalogAdapter = null;	
	GarnishCatalogLoader m_GarnishCatalogLoader = null;	
	GarnishCatalogLoadFinishListener m_GarnishCatalogLoadFinishListener = null;
	
	ArrayList<String> m_strGarnishCatalogPathList = null;	
	/**
	 * Catalog that shows the check mark in the garnish catalog row; -1 shows none. Only a tap sets
	 * it, so the automatic load of catalog 0 leaves no mark.
	 */
	int m_iSelectGarnishCatalog = -1;
	int m_iGarnishCatalogItemSize = 0;	
	ImageButton m_GarnishCatalogDownloadCenterImageButton = null;	
	/**
	 * Set to 12 on the first CreateGarnishCatalog call and used as the side margins of the garnish
	 * download button.
	 */
	int m_GarnishCatalogrViewHorizontalSpacing = 0;
	
	//Fine tuning
	// H1_FineButtonGroup
	RelativeLayout m_H1FineButtonGroupRelativeLayout = null;
	/**
	 * Fine-tune buttons come in four groups: H1 and H2 act in landscape, V1 and V2 in portrait.
	 * ShowFineButtonGroup binds all of them on its first call and then shows the pair that matches
	 * the DrawView's orientation.
	 */
	ImageButton m_HFineSacleUpImageButton = null;
	ImageButton m_HFineSacleDownImageButton = null;
	ImageButton m_HRecoveryImageButton = null;
	ImageButton m_HReflashImageButton = null;
	
	// H2_FineButtonGroup
	RelativeLayout m_H2FineButtonGroupRelativeLayout = null;
	ImageButton m_HFineUpImageButton= null;
	ImageButton m_HFineDownImageButton = null;
	ImageButton m_HFineLeftImageButton = null;
	ImageButton m_HFineRightImageButton = null;
	
	// V1_FineButtonGroup
	RelativeLayout m_V1FineButtonGroupRelativeLayout = null;
	ImageButton m_VFineSacleUpImageButton = null;
	ImageButton m_VFineSacleDownImageButton = null;
	ImageButton m_VRecoveryImageButton = null;
	ImageButton m_VReflashImageButton = null;
	
	// V2_FineButtonGroup
	RelativeLayout m_V2FineButtonGroupRelativeLayout = null;
	ImageButton m_VFineUpImageButton = null;
	ImageButton m_VFineDownImageButton = null;
	ImageButton m_VFineLeftImageButton = null;
	ImageButton m_VFineRightImageButton = null;
	
	/**
	 * Toggle for the layer up/down panels, bound lazily in ShowGarnishLayerButton.
	 */
	ImageButton m_GarnishLayerButton = null;

	/**
	 * Portrait layer panel. Only one of it and the landscape panel below is visible at a time, as
	 * chosen by SetVHGarnishLayerButtonEnableState.
	 */
	RelativeLayout m_VGarnishMoveLayerRelativeLayout = null;
	ImageButton m_VGarnishLayerUpButton = null;
	ImageButton m_VGarnishLayerDownButton = null;
	
	RelativeLayout m_HGarnishMoveLayerRelativeLayout = null;
	ImageButton m_HGarnishLayerUpButton = null;
	ImageButton m_HGarnishLayerDownButton = null;
	
	/**
	 * Created in onCreate on the UI thread, so the Handler binds to the main Looper and card
	 * results from AddCardInfoThread are handled on the UI thread.
	 */
	PictureEditHandler m_PictureEditHandler = null;
	//Draw view
	// For Border
	/**
	 * opens bitmaps from assets *
	 */
	AssetManager m_AssetManager = null;
    
    /**
     * Container of the DrawView. onCreate gives it the same square layout parameters as the view.
     */
    RelativeLayout m_ImageRelativeLayout = null;    
	// DrawView
	//Edit
	// Edit Drawview
	DrawView m_EditDrawView = null;
	
	/**
	 * Cleared by CalculateUIScale when the photo is landscape, and passed to InitDrawView so the
	 * view starts in the photo's orientation.
	 */
	boolean m_boFirstLoadPhotoVertical = true;
	//Rotation
	boolean m_boLastVertical = true;
	// draw view state: 1 = zooming, 2 = idle
	int m_iLastDVLState = 2;
	// Draw view mode of the last selected edit function
	int m_iLastDVLMode = 5;
	
	//Snow globe
	boolean m_bSnowBallClicked = false;
	// Edit Button Group
	LinearLayout m_EditButtonGroupLinearLayout = null;
	/**
	 * Edit button bar. Each tool state that keeps the bar on shows both of these layouts together.
	 */
	RelativeLayout m_EditButtonGroupRelativeLayout = null;
	
	// Show App hint
	FrameLayout m_HintEditButtonGroupFrameLayout = null;	
	/**
	 * Plays the one-time animated hint from an asset HTML page. CreateHint binds it only on the
	 * first launch.
	 */
	GifWebView m_HintEditButtonGroupWebView = null;
	
	/**
	 * Divisor for every thumbnail. For example, print limits of 1200 x 1800 would give 300 x 450
	 * px thumbnails, one sixteenth of the pixels.
	 */
	int DEFAULT_ORG_THUMBNAIL_VIEW_SCALE = 4;
	
	/**
	 * Photo drawn from its current UI bitmap, so filters are included. BorderAdapter shows it
	 * behind each border thumbnail.
	 */
	Bitmap m_DefaultUIThumbnailBmp = null;
	
	//default
	// Adapter ////////////////////////////////////////////////////////////////////////////////
	Bitmap m_DefaultOrgThumbnailBmp = null;
	// Original thumbnail bitmap
	//----------------------------------------------------------------------
	//Residents
	Bitmap m_DefaultOrgThumbnailNoMatrixBmp = null;
	
	// Original thumbnail bitmap No Matrix
	Matrix m_DefaultOrgThumbnailMatrix = null;
	
	
/////////////////////////////////////////////////////////////////
//------------Verify Login----------------
/////////////////////////////////////////////////////////////////	
	/**
	 * verify login
	 */
	private Dialog m_VerifyLoginAlertDialog = null;
	/**
	 * Login prompt views. CreateVerifyLoginAlertDialog builds them once and wires the OK, register
	 * and no buttons.
	 */
	private View m_VerifyLoginDialogView = null;
	private TextView m_VerifyLoginTextView = null;
	private Button m_VerifyLoginRegisterButton = null;
	private Button m_VerifyLoginOKButton = null ;
	private Button m_VerifyLoginNoButton = null;
	
/////////////////////////////////////////////////////////////////
//------------Print Count----------------------------------------
/////////////////////////////////////////////////////////////////
	
	Dialog m_PrintCountAlertDialog = null;
	/**
	 * Print count dialog views, bound once by CreatePrintCountAlertDialog and refreshed from
	 * stored settings each time the dialog opens.
	 */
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
	//Quality
	RelativeLayout m_QualityLayout = null;
	/**
	 * Mask colour choice: silver is stored as 0, gold as 1. The whole block is hidden when the
	 * printer info reports metal printing is off.
	 */
	RadioButton m_SilverRadioButton = null;
	RadioButton m_GoldRadioButton = null;
	CheckBox m_SelectFlashCardCheckBox = null;
	
	RadioButton m_QualityRefineRadio = null;
	RadioButton m_QualityNormalRadio = null;
	
	/**
	 * Opens the quality info dialog from the print count dialog.
	 */
	ImageButton m_InfoHODImageButton = null;
	
	/**
	 * Quality info dialog, built once and cancelable by back press or an outside tap.
	 */
	Dialog m_HODinfoDialog = null;
	View m_HODinfoView = null;
	Button m_HODOKButton = null;
	
	
	//ImageFilter
	ImageFilter m_ImageFilter = null;
	
	
	//Variable
	//Image
	// print count
	private GlobalVariable_UserInfo m_GVUserInfo = null;
	/**
	 * Wrappers around persisted settings. Every read in this class calls RestoreGlobalVariable
	 * first so it sees values written by other screens.
	 */
	private GlobalVariable_UploadInfo m_GVUploadInfo = null;
	private GlobalVariable_PrinterInfo m_GVPrinterInfo = null;
	
	/**
	 * Separate security checkers for the garnish catalogs, the vertical borders and the horizontal
	 * borders. The border pair is chosen by orientation in CreateBorderCatalog and by path in
	 * CreateBorder.
	 */
	GarnishSecurity m_GarnishCatalogSecurity = null;
	GarnishSecurity m_VBorderGarnishSecurity = null;
	GarnishSecurity m_HBorderGarnishSecurity = null;
	
	/****************************************************************************************
	 *------------------Garnish Setting----------------------------------------------------*
	 ****************************************************************************************/
	
	//LANDSCAPE data
	//Screen
	int m_iScreenWidth = 0;
	/**
	 * Screen size in pixels from the display metrics. Every strip item size in CalculateUISize is
	 * a fraction of the width.
	 */
	int m_iScreenHeight = 0;
	//UI Width & Height
	int m_iItemSize = 0;
	
	/**
	 * Both are set to the screen width, so the edit area is a square as wide as the screen.
	 */
	int m_iEditDrawViewWidth = 0;
	int m_iEditDrawViewHeight = 0;
	
	/***************** Verify *****************/
	VerifySnap m_VerifyDialog = null;
	
	//NFC
	//nfc wifi
	NFCInfo mNFCInfo = null;
	/**
	 * Listener instance kept in a field; onResume passes a fresh NfcListener to CheckNFC.
	 */
	NfcListener mNfcListener = new NfcListener();
	
	///////////////////////////////////////////////////////////////////////
	//--------------Log Initialize--------------------------------
	///////////////////////////////////////////////////////////////////////
	//<==== SaveImage()
	// Show App hint
	//Logger
	// LogManager
	LogManager LOG = null;
	/**
	 * Log file that onCreate appends to after each setup step, so the last step reached can be
	 * read after a failed start.
	 */
	LogBuffer m_LogFile = null;
	
	
	/**
	 * Hands the seek bar value straight to the DrawView as brush size. onBrushImageButtonClicked
	 * sets both the progress and the size to 10 so the two start in step.
	 */
	class BrushSeekBarListener implements SeekBar.OnSeekBarChangeListener
	{
		public void onProgressChanged( SeekBar seekBar , int progress , boolean fromUser )
		{			
			m_EditDrawView.SetBrushSize( progress );
		}

		public void onStartTrackingTouch( SeekBar seekBar ){}

		public void onStopTrackingTouch( SeekBar seekBar ){}
	};
	
	
	//================================================================
	// Garnish Load Finish Listener
	//----------------------------------------------------------------
	class GarnishLoadFinishListener extends LoadFinishListener
	{
		/**
		 * Runs once GarnishLoader has filled m_strGarnishThumbnailPathList. Attaching the adapter
		 * only at this point makes the grid read the final list size.
		 */
		public void LoadFinish()
		{			
			m_GarnishGridView.setAdapter( m_GarnishAdapter );
			m_GarnishAdapter.notifyDataSetChanged();
		}
	};
	
	
	//================================================================
	// Border Load Finish Listener
	//----------------------------------------------------------------
	class BorderLoadFinishListener extends LoadFinishListener
	{		
		/**
		 * The height comes from m_iBorderItemSizeHeight, which CreateBorder always refreshes first
		 * through CreatePictureEditThumbnail. The list that CreateBorderCatalog set INVISIBLE is
		 * shown again here, and the open button switches to its close icon.
		 */
		public void LoadFinish()
		{			
			m_BorderHorizontalListView.getLayoutParams().height = m_iBorderItemSizeHeight; 
			m_BorderHorizontalListView.setAdapter( m_BorderAdapter );
			m_BorderHorizontalListView.setVisibility( HorizontalListView.VISIBLE );
			m_OpenBorderListImageButton.setBackgroundResource( R.drawable.button_close_border_list );
			m_BorderAdapter.notifyDataSetChanged();
		}
	};
	
	
	//================================================================
	// Garnish Catalog Load Finish Listener
	//----------------------------------------------------------------
	class GarnishCatalogLoadFinishListener extends LoadFinishListener
	{
		/**
		 * Sizes the catalog row to hold every catalog side by side. For example, 10 catalogs of
		 * 180 px make an 1800 px wide row, which the outer HorizontalScrollView scrolls.
		 */
		public void LoadFinish()
		{					
			LinearLayout.LayoutParams GarnishLayoutParams = new LinearLayout.LayoutParams( m_iGarnishCatalogItemSize * m_strGarnishCatalogPathList.size() , LinearLayout.LayoutParams.FILL_PARENT );
			m_GarnishCatalogGridViewLinearLayout.setLayoutParams( GarnishLayoutParams );
			
			m_GarnishCatalogGridView.setAdapter( m_GarnishCatalogAdapter ); 
			m_GarnishCatalogAdapter.notifyDataSetChanged();
			
			// Loads the items of the first catalog, so the grid is never empty after a catalog
			// load that found at least one catalog.
			if ( m_strGarnishCatalogPathList.size() > 0 )
			{				
				CreateGarnish( m_strGarnishCatalogPathList.get( 0 ) );
			}
		}
	};
	
	//================================================================
	// Garnish Catalog Grid View
	//----------------------------------------------------------------
	class GarnishCatalogGridView extends GridView
	{
		/**
		 * With AUTO_FIT and one item as the column width inside a parent as wide as all items, the
		 * grid lays every catalog out in one row. The transparent selector hides the press
		 * highlight.
		 */
		public GarnishCatalogGridView( Context context , int ColumnWidth )
		{
			super( context );
			this.setColumnWidth( ColumnWidth );
			this.setNumColumns( GridView.AUTO_FIT );
			this.setGravity( Gravity.CENTER );			
			this.setSelector( new ColorDrawable( Color.TRANSPARENT ) );
		}
	}
    
    /**
     * Setup order matters: the print size limits, the photo path, the screen size and the view
     * scale must all exist before the DrawView is initialised. Garnish items need the view, and
     * DecideEditButtonState at the end needs every panel that the Create methods bind.
     */
    @Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// Must run before setContentView; Android throws if a window feature is requested after
		// content has been set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);	
	    
	    setContentView(R.layout.activity_picture_edit);
	    
	    // Each AddAndSave below records how far onCreate got.
	    m_LogFile = new LogBuffer(this, "PictureEditActivity.txt");
	    
	    m_LogFile.AddAndSave("onCreate");
	    
	    m_LogFile.AddAndSave("onCreate after setContentView");
	    
	    LOG = new LogManager(0);
	    LOG.e("onCreate", "PictureEditActivity");
		
	    // Stops the background photo upload service while editing; PreparePrintPictureBundle can
	    // queue new uploads.
	    UploadUtility.stopUploadService(this);
	    
	    m_LogFile.AddAndSave("onCreate after stopUploadService");
	    
	    // Patch002's result is kept so a warning dialog can be shown at the very end of onCreate,
	    // after the screen is built.
	    HitiPatch.Patch001(this);
	    final boolean boDoPatch002 = HitiPatch.Patch002(this);	     
		
	    m_LogFile.AddAndSave("onCreate after Patch001 & Patch002");
		

    	// Flurry
        FlurryUtility.init(this, "FLURRY_API_KEY");
        FlurryUtility.setLogEnabled(true); 
        
        m_LogFile.AddAndSave("onCreate after FlurryUtility.setLogEnabled");
        
        // Verify helper used by the print and download center flows.
        m_VerifyDialog = new VerifySnap(this);	
        		
		// Settings wrappers are created here; each one is restored on demand before it is read.
		m_GVUserInfo = new GlobalVariable_UserInfo(this);
		m_GVUploadInfo = new GlobalVariable_UploadInfo(this);
		m_GVPrinterInfo = new GlobalVariable_PrinterInfo(this);
	    
	    // Asset manager used for every thumbnail, border, garnish and roller that is not on the SD
	    // card.
	    m_AssetManager = getAssets();
	    
	    // Must be created on the UI thread before any card info thread can post to it.
	    m_PictureEditHandler = new PictureEditHandler();
		
	    // One checker per content family; see the field comments for how the border pair is
	    // chosen.
	    m_ImageFilter = new ImageFilter(this);
		m_GarnishCatalogSecurity = new GarnishSecurity(this);
		m_VBorderGarnishSecurity = new GarnishSecurity(this);
		m_HBorderGarnishSecurity = new GarnishSecurity(this);
		
		m_RollerGarnishSecurity = new GarnishSecurity(this);
		
		m_LogFile.AddAndSave("onCreate after getAssets");
	    
	    // Runs first because CalculateUIScale divides by m_iH4x6 and InitDrawView needs the
	    // limits.
	    GetMaxSizeConfig();	 
	    
	    m_LogFile.AddAndSave("onCreate after GetMaxSizeConfig");
	    
	    // Resolves m_strEditFile, which CalculateUIScale and InitGarnish_EditPhoto both need.
	    GetBundle(savedInstanceState);
	    
	    m_LogFile.AddAndSave("onCreate after GetBundle");
	    
		// Calculate UI Size
		CalculateUISize();
	    
	    m_LogFile.AddAndSave("onCreate after CalculateUISize");
		
		
		// Needs the long print side from GetMaxSizeConfig and the view height from
		// CalculateUISize. For example, a 1800 px long side on a 1080 px screen gives m_ViewScale
		// 1.667. The scale is taken before any landscape swap, so it always uses the long side.
		CalculateUIScale(m_strEditFile);
		
		m_LogFile.AddAndSave("onCreate after CalculateUIScale");
		
	    // new RelativeLayout.LayoutParams
	    RelativeLayout.LayoutParams iImageParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	    
	    // The DrawView and its container are both given this square size.
	    iImageParam.height = m_iEditDrawViewHeight;
	    iImageParam.width = m_iEditDrawViewWidth;
	    
	    m_LogFile.AddAndSave("onCreate after new RelativeLayout.LayoutParams");
	    

	    // Created before RestoreGlobalVariable and InitDrawView so that a failed init can still
	    // show the error dialog, whose OK button reads the view's edit state.
	    m_EditDrawView = new DrawView(this);
	    m_EditDrawView.setLayoutParams(iImageParam);	    
	    
	    m_LogFile.AddAndSave("onCreate after new DrawView");
	    
	    // Loads the stored printer settings before the view is initialised.
	    m_GVPrinterInfo.RestoreGlobalVariable();

	    
	    m_LogFile.AddAndSave("onCreate after RestoreGlobalVariable");
	    
	    
	    // The print size is passed in view pixels. For example, 1200 / 1.667 = 720 and 1800 /
	    // 1.667 = 1080, so a portrait page fills the 1080 px square in height. If the photo is
	    // landscape, the sizes were already swapped by CalculateUIScale.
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
	    	    	    
	    	// The error dialog's OK button leads to onBackButtonClicked, and the early return
	    	// leaves every panel unbound, so nothing else on the screen may be used after this.
	    	ShowGetBitmapErrorAlertDialog(BitmapMonitorResult.GetError(this, iReturnState));
			
			return;
		}
	    
	    m_LogFile.AddAndSave("onCreate after InitDrawView");
	    	    
	    // Scale and listener are set before any garnish is added; garnish items are built with the
	    // same m_ViewScale.
	    m_EditDrawView.SetViewScale(m_ViewScale);
	    m_EditDrawView.SetDrawViewListener(new OnDrawViewListener());
	    m_EditDrawView.setBackgroundColor(getResources().getColor(R.color.WHITE));
	    
	    m_LogFile.AddAndSave("onCreate after m_EditDrawView set");
	    
	    // The DrawView is placed inside the layout's container, and the container gets the same
	    // square size.
	    m_ImageRelativeLayout = (RelativeLayout) findViewById(R.id.m_ImageRelativeLayout);
	    m_ImageRelativeLayout.addView(m_EditDrawView);
	    m_ImageRelativeLayout.setLayoutParams(iImageParam);
	    
	    m_LogFile.AddAndSave("onCreate after m_ImageRelativeLayout");
	    
	    // Set Save Folder
	    m_strSaveFolder = Environment.getExternalStorageDirectory().getPath() + File.separator + "Pringo3";
	    
	    // Back Button
        m_BackButton = (ImageButton) findViewById(R.id.m_BackButton);
        
	    // Every button forwards to a named handler. The handlers are also called directly with
	    // other views, for example the card and roller flows pass m_ColorGarnishImageButton to
	    // switch into garnish mode.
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
				// The garnish button names the colour garnish asset folder; the same folder is
				// used whenever other flows switch to garnish mode.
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
	    	
	    	// A re-created activity rebuilds every item from the saved XML, while a fresh start
	    	// adds a white background and the photo. On failure the inner method has already shown
	    	// the error dialog, and the return leaves the panels unbuilt.
	    	if(!InitGarnishByLastEdit())
	    	{
	    		m_LogFile.AddAndSave("onCreate after InitGarnishByLastEdit failed");
	    		
	    		return;
	    	}
	    }	    
	    else
	    {
	    	m_LogFile.AddAndSave("onCreate after HaveLastEdit failed");
	    	
	    	// A fresh start fails if the photo is missing or can't be decoded.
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
	    // Filtering smooths the down-scaled thumbnails drawn with this paint.
	    m_NormalPaint.setFilterBitmap(true);
	    
	    m_LogFile.AddAndSave("onCreate after m_NormalPaint");
	    	    
	    // CreateFilter runs first because its CreatePictureEditThumbnail call sets the thumbnail
	    // sizes and bitmaps that the border and filter strips use. Each Create call binds panels
	    // that DecideEditButtonState later shows or hides without null checks.
	    CreateFilter();
	    
	    m_LogFile.AddAndSave("onCreate after CreateFilter");
	    
	    CreateBorderCatalog();
	    
	    m_LogFile.AddAndSave("onCreate after CreateBorderCatalog");
	    
	    // Loads the colour garnish catalogs, and through their finish listener the first catalog's
	    // stickers.
	    CreateGarnishCatalog("IMG_PRINGO/cgarnish");
	    
	    m_LogFile.AddAndSave("onCreate after CreateGarnishCatalog");
	    
	    // Binds the brush panel and selects the GS brush by default, since the recent colour list
	    // starts empty.
	    CreateBrush();
	    m_LogFile.AddAndSave("onCreate after CreateBrush");
	    
	    CreateRollerCatalog();
	    
	    m_LogFile.AddAndSave("onCreate after CreateRollerCatalog");
	    
	    // Shows the animated tool hint only on the first launch.
	    CreateHint();
	    
	    m_LogFile.AddAndSave("onCreate after CreateHint");
	    
	    // The screen opens in filter mode.
	    DecideEditButtonState(R.id.m_FilterImageButton);
	    
	    m_LogFile.AddAndSave("onCreate after DecideEditButtonState");
	    
	    // The patch warning is shown last so it appears on top of the finished screen; it can't be
	    // dismissed by an outside tap.
	    if(boDoPatch002)
	    {
	    	m_LogFile.AddAndSave("onCreate after boDoPatch002 false");
	    	
	    	ShowAlertDialog(getString(R.string.HINT_PATCH_002), getString(R.string.WARNNING), android.R.drawable.ic_menu_info_details, false);
	    }

	    m_LogFile.AddAndSave("onCreate finished");
	}
    
	/**
	 * The page stay timer is logged only for verified users, with the user name attached.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();	
		
		// Opens the analytics session that onStop ends.
		FlurryUtility.onStartSession(this, "FLURRY_API_KEY");
		
		m_LogFile.AddAndSave("onStart");
		// Reads the stored verify flag fresh, since the verify screen may have changed it.
		m_GVUserInfo.RestoreGlobalVariable();
		if(m_GVUserInfo.GetVerify() == 1)
		{			
			FlurryUtility.logEvent(	"UI_PAGE_edit_photo_TARGET_stay_time", 
									"User", UserInfo.GetUser(this));
		}
		
		m_LogFile.AddAndSave("onStart finished");
		LOG.i("onStart()", "PictureEditActivity");
	}
	
    /**
     * Only the stored intent is replaced here; GetBundle runs in onCreate, so a new photo in the
     * intent is not loaded until the activity is created again.
     */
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
	
	/**
	 * NFC setup runs on every resume. The callback stores the detected info that CheckNfcWifi
	 * reads later, and IsStop always answers false.
	 */
	@Override
	protected void onResume() 
	{	
		super.onResume();				
				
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
		
        // Clears the snow globe guard so the button works again after returning from any screen,
        // even one that returned no data.
        if(GetSnowBallButtoncliked())
    	{   		
        	SetSnowBallButtonClicked(false);
      	}
        
        LOG.i("onResume()", "PictureEditActivity");
	}
	
	@Override
	protected void onPause()
	{		
		// Foreground dispatch has to be disabled before the activity leaves the foreground, so
		// this comes before super.onPause.
		NFCInfo.disableForegroundDispatch(mNFCInfo, this);
		
		super.onPause();		
			
		LOG.i("onPause()", "PictureEditActivity");
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		
		// Closes the timed page event and the session opened in onStart.
		FlurryUtility.endTimedEvent("UI_PAGE_edit_photo_TARGET_stay_time");         
		FlurryUtility.onEndSession(this);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		
		// Records the view's bottom after layout, which is only final once the window has focus.
		m_EditDrawViewBottom = m_EditDrawView.getBottom();
	}	
	
	/**
	 * Request codes: 34 download center, 25 text, 12 verify, 26 QR code, 38 snow globe, 27 brush
	 * colour, 18 collage and cards. PrinterActivity's 19 falls through to default.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Results with no Intent are dropped before the switch, including every cancelled screen
		// that returns no data.
		if(data == null)
		{
			return;
		}
		
	    switch(requestCode)
	    {    
	    	// Download center
	    	case 34:
    		// On result code 35 the border and roller selections are cleared and the border
    		// removed, because positions in the reloaded lists may differ. All three catalogs
    		// reload on every return from the download center.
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
				// Adds the text item built from the text screen's extras.
				AddText(data);
				
				break;	    		
	    	// Verify
	    	case 12:
	    		
	    		// Result 42 with a trigger key goes straight on to the download center page that
	    		// started the verify flow.
	    		if(resultCode == 42)
	    		{
	    			if(data != null)
	        		{        				
	        			Bundle BunLoginData = data.getExtras();
	        			if(BunLoginData != null)
	        			{    	
	        				// The key holds a VerifyToWhere name, and valueOf throws for any
	        				// string that isn't one.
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

	    		// Clears the guard before adding layers, so the snow globe button works again.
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
	    		// A collage or card result replaces the photo. When the bundle carries a card name
	    		// or recipient, text and QR items are built off the UI thread behind the waiting
	    		// dialog.
	    		if(data != null)
        		{        				
        			Bundle BunBCIData = data.getExtras();
        			if(BunBCIData != null)
        			{      
        				String strEditFilePath = BunBCIData.getString("BUNDLE_MSG_SELECT_PHOTO_PATH");
        				
        				// Runs before m_strEditFile is replaced; the photo swap uses the new path
        				// passed as its argument.
        				HaveInterruptLastEditPhoto(strEditFilePath);
        				
        				m_strEditFile = strEditFilePath;
        				
        				String strUserBCINameOnCard = BunBCIData.getString("BUNDLE_MSG_BCI_NAME");
        				String strToSomeone = BunBCIData.getString("BUNDLE_MSG_GCI_TOSOMEONE");
        				
        				// Only card results carry these keys; a plain collage result just swaps
        				// the photo.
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
	
	/**
	 * Back goes through CanLeave so unsaved edits prompt first.
	 */
	public void onBackButtonClicked(View view)
	{		
		CanLeave();		
	}
	
	@Override
	public void onBackPressed()
	{
		// In brush or roller mode, back cancels the strokes and returns to the brush and roller
		// menu instead of leaving the screen.
		if(m_EditDrawView.GetMode() == DrawView.MODE_BRUSH)
		{
			onCancelBrushButtonClicked(null);
		}
		else if(m_EditDrawView.GetMode() == DrawView.MODE_ROLLER)
		{
			onCancelRollerButtonClicked(null);
		}
		else
		{
			onBackButtonClicked(null);
		}
	}
	
	/**
	 * Asks before leaving only when the DrawView reports edits; SetEdit(false) after a save or a
	 * restore lets the user leave without a prompt.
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
	
	void Exit()
	{
		LOG.i("onBackPressed", "PictureEditActivity");		
		
		// The result is always RESULT_CANCELED; the edited photo reaches other screens only
		// through saved or printed files.
		setResult(RESULT_CANCELED, new Intent());
		
		m_EditDrawView.Clear();

		// Deletes the temp folder holding item originals, the edit XML and the snow globe files,
		// so nothing is carried over to the next session.
		FileUtility.DeleteFolder(FileUtility.GetSDAppRootPath(this) + "/temp");
        
		finish();		
	}
    
    //SaveImage() ===>
	interface ISaveImage
    {
    	/**
    	 * Lets SaveImage render through the DrawView without reading activity fields; the save
    	 * callbacks pass false as the third argument, while the print path passes true.
    	 */
    	public BitmapMonitorResult getEditPhoto();
    	
    	public boolean haveGSGarnish();
    	public BitmapMonitorResult getGSGarnish();
    }
	
	// {{ Listener
	
	void onFilterImageButtonClicked(View view) 
	{
		// Zoom is reset before the thumbnails are rebuilt, because CreatePictureEditThumbnail
		// reads the photo item's matrix.
		FlurryUtility.logEvent("UI_PAGE_edit_photo_TARGET_click_filter");
		m_EditDrawView.ResetZoom();
		DecideEditButtonState(view.getId());
		m_EditDrawView.SetMode(DrawView.MODE_FILTER);
		CreatePictureEditThumbnail();	
	}
	
	void onFilterColorSelectImageButtonClicked(View view) 
	{
		// Opens the colour selector on top of the filter strip without rebuilding the thumbnails.
		m_EditDrawView.ResetZoom();
		DecideEditButtonState(view.getId());
	}
	
	void onBorderImageButtonClicked(View view) 
	{
		// Border mode rebuilds the thumbnails so border items show the photo as it is now.
		FlurryUtility.logEvent("UI_PAGE_edit_photo_TARGET_click_border");
		m_EditDrawView.ResetZoom();
		DecideEditButtonState(view.getId());
		m_EditDrawView.SetMode(DrawView.MODE_BORDER);
		CreatePictureEditThumbnail();
	}
	
	/**
	 * The catalog is built from the given garnish folder. Unlike the other mode buttons, this one
	 * does not reset zoom.
	 */
	void onGarnishImageButtonClicked(View view, String strGarnishFolderPath) 
	{
		FlurryUtility.logEvent("UI_PAGE_edit_photo_TARGET_click_garnish");
		CreateGarnishCatalog(strGarnishFolderPath);	
		DecideEditButtonState(view.getId());
		m_EditDrawView.SetMode(DrawView.MODE_GARNISH);
	}
	
	void onSnowGlobeImageButtonClicked(View view) 
	{
		// The flag blocks repeated taps until onActivityResult or onResume clears it.
		FlurryUtility.logEvent("UI_PAGE_edit_photo_TARGET_click_snow_globe");
		
		if(GetSnowBallButtoncliked()==false)
		{
			SetSnowBallButtonClicked(true);
			m_EditDrawView.ResetZoom();
			
			Bundle bundle = PrepareSnowGlobeBundle();
			// A picture that could not be written opens no snow globe: the error shows, as for a print.
			if(bundle == null)
			{
				SetSnowBallButtonClicked(false);
				ShowGetBitmapErrorAlertDialog(getString(R.string.CREATE_BITMAP_OUT_OF_MEMORY));
				return;
			}
			
		    Intent intent = new Intent(getApplicationContext(), SnowGlobeActivity.class);
		    
			intent.putExtras(bundle);
			
			startActivityForResult(intent, 38);
			
		}
	}
	/**
	 * Guard accessors for the snow globe launch.
	 */
	boolean  GetSnowBallButtoncliked(){
		
		return m_bSnowBallClicked;
	}
	 void  SetSnowBallButtonClicked(boolean bClick){
		
		m_bSnowBallClicked = bClick;
	}
	/**
	 * Shows the brush and roller submenu; drawing starts only once a brush or roller is picked.
	 */
	void onBrushAndRollerImageButtonClicked(View view) 
	{
		FlurryUtility.logEvent("UI_PAGE_edit_photo_TARGET_click_brush_and_roller");
		m_EditDrawView.ResetZoom();
		DecideEditButtonState(view.getId());
		m_EditDrawView.SetMode(DrawView.MODE_NONE);	
	}
	
	void onBrushImageButtonClicked(View view) 
	{
		// Brush size and seek bar are both reset to 10 on every entry, and CreateBrush restores
		// the last picked colour.
		FlurryUtility.logEvent("UI_PAGE_edit_photo_TARGET_click_brush");
		m_EditDrawView.ResetZoom();
		DecideEditButtonState(view.getId()); 
		m_EditDrawView.SetMode(DrawView.MODE_BRUSH);
		m_BrushSeekBar.setProgress(10);
		m_EditDrawView.SetBrushSize(10.0F);
		CreateBrush();
	}
	
	void onRollerImageButtonClicked(View view) 
	{
		// Set before the catalog reload so the roller item load that follows can switch the
		// DrawView into roller mode.
		SetRollerClick(true);
		
		FlurryUtility.logEvent("UI_PAGE_edit_photo_TARGET_click_roller");
		m_EditDrawView.ResetZoom();
		DecideEditButtonState(view.getId());
		m_EditDrawView.SetMode(DrawView.MODE_NONE);
		CreateRollerCatalog();
	}
	void SetRollerClick(boolean clik){
		m_bRollerClick = clik;
	}
	boolean GetRollerClick(){
		return m_bRollerClick ;
	}
	
	void onCollageImageButtonClicked(View view) 
	{
		// The collage, business card and greeting card buttons open the same screen with mode 0, 1
		// or 2; all three results come back as request 18.
		FlurryUtility.logEvent("UI_PAGE_edit_photo_TARGET_click_collage");
		m_EditDrawView.ResetZoom();

		Intent i = new Intent( 
				getApplicationContext(), 
				CollageActivity.class);
		
		Bundle bundle = new Bundle();
		
		bundle.putString("BUNDLE_MSG_SELECT_PHOTO_PATH", m_strEditFile);
		bundle.putString("BUNDLE_MSG_COLLAGE_DEFAULT_PHOTO_PHOTO_PATH", m_strDefaultEditFile);
		// Mode 0 is the plain collage.
		bundle.putInt("BUNDLE_MSG_COLLAGE_MODE", 0);
		
		i.putExtras(bundle);
		startActivityForResult(i, 18);
		
	}
	
	void onBusinessCardAndGreetingCardImageButtonClicked(View view) 
	{
		// Shows the card submenu only; the view stays in no-mode until a card screen returns.
		FlurryUtility.logEvent("UI_PAGE_edit_photo_TARGET_click_business_and_greeting_cards");
		m_EditDrawView.ResetZoom();
		DecideEditButtonState(view.getId());	
		m_EditDrawView.SetMode(DrawView.MODE_NONE);	
	}
	
	void onGreetingCardImageButtonClicked(View view) 
	{
		// Greeting card uses mode 2.
		FlurryUtility.logEvent("UI_PAGE_edit_photo_TARGET_click_greeting_card");
		m_EditDrawView.ResetZoom();
		
		Intent i = new Intent( 
				getApplicationContext(), 
				CollageActivity.class);
		
		Bundle bundle = new Bundle();
		
		bundle.putString("BUNDLE_MSG_SELECT_PHOTO_PATH", m_strEditFile);
		bundle.putString("BUNDLE_MSG_COLLAGE_DEFAULT_PHOTO_PHOTO_PATH", m_strDefaultEditFile);
		// The greeting card screen receives the current photo and the original photo.
		bundle.putInt("BUNDLE_MSG_COLLAGE_MODE", 2);
		
		i.putExtras(bundle);
		startActivityForResult(i, 18);
	}
	
	void onBusinessCardImageButtonClicked(View view) 
	{
		// Business card uses mode 1.
		FlurryUtility.logEvent("UI_PAGE_edit_photo_TARGET_click_business_card");
		m_EditDrawView.ResetZoom();

		Intent i = new Intent( 
				getApplicationContext(), 
				CollageActivity.class);
		
		Bundle bundle = new Bundle();
		
		bundle.putString("BUNDLE_MSG_SELECT_PHOTO_PATH", m_strEditFile);
		bundle.putString("BUNDLE_MSG_COLLAGE_DEFAULT_PHOTO_PHOTO_PATH", m_strDefaultEditFile);
		// Mode 1 results carry the business card text keys read by CreateTextGarnishItemList.
		bundle.putInt("BUNDLE_MSG_COLLAGE_MODE", 1);
		
		i.putExtras(bundle);
		startActivityForResult(i, 18);
		
	}
	
	void onTextImageButtonButtonClicked(View view) 
	{
		// The text screen returns its message, font path and colour as request 25.
		FlurryUtility.logEvent("UI_PAGE_edit_photo_TARGET_click_text");
        
        Intent intent = new Intent();
        intent.setClass(this, TextPluginActivity.class);
        
        startActivityForResult(intent, 25);	
	}
	
	void onQRcodeImageButtonButtonClicked(View view) 
	{
		// ONLYPAGE -1 opens the QR screen normally; the brush colour flow passes 2 instead.
		FlurryUtility.logEvent("UI_PAGE_edit_photo_TARGET_click_qrcode");
        
        Intent intent = new Intent();
        intent.setClass(this, QRCodePluginActivity.class);
        
        Bundle bundle = new Bundle();
        // -1 opens every page of the QR screen.
        bundle.putInt("ONLYPAGE", -1);
        
        intent.putExtras(bundle);
        
        startActivityForResult(intent, 26);
		
	}
	
	/**
	 * Removes the focused sticker item from the view.
	 */
	void onDeleteImageButtonClicked(View view) {
	    
	    m_EditDrawView.DeleteStampGarnish();
	    
	}
	
	/**
	 * Synchronized so two quick taps can't interleave. SwapVHBorder goes first because it swaps
	 * the print size and rebuilds the border for the orientation the view is about to take. The
	 * view then rotates with its content, and the border and filter thumbnails are rebuilt for the
	 * new shape.
	 */
	synchronized void onRotateImageButtonClicked(View view)
	{
		SwapVHBorder();
		// A non-zero result is a BitmapMonitor error code, shown in the error dialog.
		int result = m_EditDrawView.Rotate90WithContent();
		if(result != 0)
		{
			ShowGetBitmapErrorAlertDialog( BitmapMonitorResult.GetError(this, result));
			return;
		}
		else
		{
			// The border catalog reloads from the other orientation's folder.
			if(!CreateBorderCatalog())
				return;
		}
		
		// CreateFilter rebuilds the thumbnails at the swapped size.
		if(!CreateFilter())
			return;
	}

	/**
	 * Used when restoring a saved edit whose orientation differs from the fresh view: only the
	 * print size and the empty view are turned, because the items from the XML already hold their
	 * own positions.
	 */
	boolean RotateEditDrawViewWithoutContent()
	{
		int temp = m_iW4x6;
		m_iW4x6 = m_iH4x6;
		m_iH4x6 = temp;
		
		// Non-zero results are BitmapMonitor error codes.
		int result = m_EditDrawView.Rotate90WithoutContent();
		if(result != 0)
		{
			ShowGetBitmapErrorAlertDialog( BitmapMonitorResult.GetError(this, result));
			return false;
		}
		
		return true;
	}
	
	/**
	 * Swaps the print size and replaces both border pieces, item types 2 and 5, with their
	 * versions from the other orientation's folder.
	 */
	private void SwapVHBorder()
	{
		int temp = m_iW4x6;
		m_iW4x6 = m_iH4x6;
		m_iH4x6 = temp;
		
		// Type 2 is the piece BorderAdapter adds for pbc_ files, and type 5 the piece for pbs_
		// files.
		GarnishItem borderGarnishItem = m_EditDrawView.GetBorderGarnishItem(2);
		GarnishItem hborderGarnishItem = m_EditDrawView.GetBorderGarnishItem(5);
		
		if(borderGarnishItem != null)
			SwapVHBorderGarnish(borderGarnishItem);
		if(hborderGarnishItem != null)
			SwapVHBorderGarnish(hborderGarnishItem);
	}
	
	/**
	 * Builds a replacement for one border piece from the other orientation's folder. It keeps the
	 * old ID and compose ID so the two pieces still point at each other.
	 */
	private void SwapVHBorderGarnish(GarnishItem garnish)
	{
		String strVSrcPath = null;
		Long garnishID = 0L;
		Long composeID = 0L;
		int resourceType = 0;
		int bitmapType = 0;
		
		garnishID = 0L;
		composeID = 0L;
		
		// A null item is skipped without any change.
		if(garnish != null)
		{
			strVSrcPath = garnish.GetGarnishPath();
			garnishID = garnish.GetID();
			composeID = garnish.GetComposeID();
			resourceType = garnish.GetType();
			
			bitmapType = garnish.GetFromType();
			
			// Switch the border between the horizontal and vertical folder
			if(m_EditDrawView.IsVertical() == false)
			{
				// The folder is picked from the orientation before the rotation: a landscape view
				// is about to become portrait, so horizontal paths become vertical ones, and the
				// other way round.
				if(strVSrcPath.contains("IMG_PRINGO/hborder"))
					strVSrcPath = strVSrcPath.replace("IMG_PRINGO/hborder", "IMG_PRINGO/vborder");
			}
			else
			{
				if(strVSrcPath.contains("IMG_PRINGO/vborder"))
					strVSrcPath = strVSrcPath.replace("IMG_PRINGO/vborder", "IMG_PRINGO/hborder");
			}
			
		}
		else
			return;
		
		InputStream is = null;
		Bitmap bitmap = null;
		try
		{
			// From-type 2 means the path is a file on the SD card; any other type is opened from
			// the assets.
			BitmapMonitorResult bitmapMonitorResult;
			
			// Type 2 is loaded from a file path, the others from the assets
			if(bitmapType == 2)
				bitmapMonitorResult = BitmapMonitor.CreateBitmap(strVSrcPath, false);
			else
			{
				is = m_AssetManager.open(strVSrcPath);
				// The asset stream is closed right after decoding.
				bitmapMonitorResult = BitmapMonitor.CreateBitmap(is, false);
				is.close();
			}
			
			// A decode failure shows the error dialog and leaves the old border in place.
			if(bitmapMonitorResult.IsSuccess() == false)
			{
				ShowGetBitmapErrorAlertDialog(BitmapMonitorResult.GetError(this, bitmapMonitorResult.GetResult()));
				return;
			}
			
			bitmap = bitmapMonitorResult.GetBitmap();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}

		// The new item keeps the old item's resource type and is centred in the view window.
		GarnishItem swappedGarnishItem = new GarnishItem(this, resourceType);
		
		int result = 0;
		// The print-scale bitmap is turned into view-scale UI state by InitUIView.
		result = swappedGarnishItem.InitUIView(
				bitmap,
				new PointF(m_EditDrawView.GetViewWindowCenterX(), m_EditDrawView.GetViewWindowCenterY()),
				m_ViewScale,
				strVSrcPath,
				bitmapType);
		if(result != 0)
		{
			ShowGetBitmapErrorAlertDialog( BitmapMonitorResult.GetError(this, result));
			return;
		}
		
		// The decoded source is recycled once InitUIView has returned.
		bitmap.recycle();
		
		// IDs are copied so the compose links between the two border pieces stay valid.
		swappedGarnishItem.SetID(garnishID);
		swappedGarnishItem.SetComposeID(composeID);
		
		m_EditDrawView.AddGarnish(swappedGarnishItem);
	}
	
	/**
	 * Verified users go straight to the print count dialog; others first see the verify hint,
	 * whose continue callback opens the same dialog.
	 */
	void onPrintImageButtonClicked(View view) 
	{
		FlurryUtility.logEvent("UI_PAGE_edit_photo_TARGET_click_printing");
		m_GVUserInfo.RestoreGlobalVariable();
		if(m_GVUserInfo.GetVerify() == 1)
		{
			SelectPrintCount();
		}
		else
		{
			m_VerifyDialog.ShowVerifyHintDialog(Verify.HintType.GeneralPrint, new VerifySnap.VerifyHintListener() {
				
				@Override
				public void ContinueProcess() {
					SelectPrintCount();
				}
			});
		}
	}
	
	/**
	 * Saves the edit as a new PNG in the save folder on a background task and then offers to share
	 * it.
	 */
	void onSaveImageButtonClicked(View view) 
	{
	    
		// Ignores taps while a save is already running.
		if(m_SavePictureHintDialog != null)
		{
			if(m_SavePictureHintDialog.isShowing())
			{
				return;
			}
		}
		
		// Zoom is reset so the full photo is rendered.
		m_EditDrawView.ResetZoom();
	    CreateSavePictureHintDialog();
		m_SavePictureHintDialog.show();
		
		// Check whether the SD card is ready.
		if(FileUtility.SDCardState() == false)
		{
			m_SavePictureHintDialog.dismiss();
			ShowAlertDialog(getString(R.string.SD_CARD_NOT_READYING), 
					getString(R.string.WARNNING), 
					android.R.drawable.ic_menu_info_details); 
		}
		else
		{
            // The callbacks render at print size when SaveImage runs in the background.
            m_SaveImage = new SaveImage(new ISaveImage()
            {
				@Override
				public BitmapMonitorResult getEditPhoto()
				{
					// Renders the whole composition at print size; the third argument is false
					// here.
					return m_EditDrawView.GetEditPhoto(m_iW4x6, m_iH4x6, false);
				}
				
				@Override
				public boolean haveGSGarnish()
				{
					return m_EditDrawView.HaveGSGarnish();
				}
				
				@Override
				public BitmapMonitorResult getGSGarnish()
				{
					// The GS mask is rendered at the same print size as the photo, so both line up
					// in the saved file.
					return m_EditDrawView.GetGSGarnish(m_iW4x6, m_iH4x6, false);
				}
            });
            
            if(m_SaveImage != null)
            {
            	LOG.e("Prepare save", "Prepare save");
            	m_SaveImage.execute();
            }

		}
        
	}
	
	// }} Listener

	// {{ Private method
	
	void CalculateUISize()
	{	
		// For example, a 1080 px wide screen gives 216 px brush, roller, border and filter items,
		// 180 px catalog items, 270 px garnish items and a 1080 x 1080 edit view.
		DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
		m_iScreenWidth = metrics.widthPixels;
		m_iScreenHeight = metrics.heightPixels;
		
		// Every size is a fraction of the width, so the strips fit the same number of items on any
		// screen.
		m_iItemSize = m_iScreenWidth / 5;
		m_iBorderItemSize = m_iScreenWidth / 5;
		m_iBorderCatalogItemSize = m_iScreenWidth / 6;
		m_iGarnishItemSize = m_iScreenWidth / 4;
		m_iGarnishCatalogItemSize = m_iScreenWidth / 6;
		m_iBrushItemSize = m_iScreenWidth / 5;
		m_iRollerItemSize = m_iScreenWidth / 5;
		m_iFilterItemSize = m_iScreenWidth / 5;
		
		// The edit view is square, as wide as the screen.
		m_iEditDrawViewWidth = m_iScreenWidth;
		m_iEditDrawViewHeight = m_iScreenWidth;
				
		LOG.i("Screen width", String.valueOf(metrics.widthPixels));
		LOG.i("Screen height", String.valueOf(metrics.heightPixels));
	}
	
	/**
	 * Derives the view scale and turns the print size to landscape when the photo is landscape.
	 */
	void CalculateUIScale(String strFullPath)
	{
		// Long print side over view height, for example 1800 / 1080 = 1.667, taken before any swap
		// so it never depends on the photo's orientation.
		m_ViewScale = (float)m_iH4x6/(float)m_iEditDrawViewHeight;
		
		// DecideAutoRotate is true for a photo that is not vertical; the print size then becomes
		// landscape and the DrawView starts in landscape.
		if(DecideAutoRotate(Uri.parse("file://" + strFullPath)))
		{
			int temp = m_iW4x6;
			m_iW4x6 = m_iH4x6;
			m_iH4x6 = temp;
			m_boFirstLoadPhotoVertical = false;
		}
		
		LOG.i("m_ViewScale", String.valueOf(m_ViewScale));
		LOG.i("m_boFirstLoadPhotoVertical", String.valueOf(m_boFirstLoadPhotoVertical));
	}
	
	/**
	 * Reads the print size limits and starts with a portrait page: short side as width, long side
	 * as height.
	 */
	void GetMaxSizeConfig()
	{
		// Max print resolution comes from the config strings
		SHORT_SIDE_LIMIT = Integer.parseInt(getString(R.string.SHORT_SIDE_LIMIT));
		LONG_SIDE_LIMIT = Integer.parseInt(getString(R.string.LONG_SIDE_LIMIT));
		// Overwritten by a swap in CalculateUIScale when the photo is landscape.
		m_iW4x6 = SHORT_SIDE_LIMIT;
		m_iH4x6 = LONG_SIDE_LIMIT;
	}
	
	/**
	 * Sources in priority order: an explicit photo path, then a shared stream URI, then the intent
	 * data URI. A path in the saved instance state overrides all of them.
	 */
	void GetBundle(Bundle savedInstanceState)
	{
		// A launch with none of these leaves m_strEditFile null, and InitGarnish_EditPhoto then
		// fails its existence check.
		Bundle bundle = getIntent().getExtras();
		// Both picked paths are kept: m_strDefaultEditFile is not changed by later collage
		// results.
		if(bundle != null && bundle.getString("BUNDLE_MSG_SELECT_PHOTO_PATH") != null)
		{
			m_strEditFile = bundle.getString("BUNDLE_MSG_SELECT_PHOTO_PATH");
			m_strDefaultEditFile = m_strEditFile;
		}
		else if(bundle != null && bundle.get(Intent.EXTRA_STREAM) != null)
		{
			LOG.i("onCreate", "android.intent.extra.STREAM");
			for(String key : bundle.keySet())
			{
				LOG.i("key", key);
			}
			
			// A shared stream is turned into a file path through the media store's DATA column.
			Uri uri = (Uri)bundle.get(Intent.EXTRA_STREAM);
			
			String[] filePathColumn = {MediaStore.Images.Media.DATA};

			// A null cursor means the provider doesn't answer the query, so the URI's own path is
			// used instead.
			Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
			if(cursor != null) 
			{
				cursor.moveToFirst();
				
				if(cursor.getCount()>0)
				{
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					m_strEditFile = cursor.getString(columnIndex);  
				}
				
				cursor.close();

			}
			else
			{
				// The path portion of the URI is taken as-is.
				m_strEditFile = uri.getPath();
			}
			
			// Last fallback: the full URI string is used as the path.
			if(m_strEditFile ==  null)
			{
			    Uri my_uri = (Uri) getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
			    m_strEditFile = my_uri.toString();
			    LOG.e("FUCK", m_strEditFile);
			}
			
		}
		else if(getIntent().getData() != null)
		{
			LOG.i("onCreate", "getIntent().getData()");
			// For a view or edit intent the path part of the data URI is used directly.
			m_strEditFile = getIntent().getData().getPath();
		}
		
		// A re-created activity keeps the photo it was showing, including one swapped in by a
		// collage result.
		if(savedInstanceState != null)
		{
			m_strEditFile = savedInstanceState.getString("BUNDLE_MSG_SELECT_PHOTO_PATH");
		}
		
		LOG.i("m_strEditFile", m_strEditFile);
	}
	
	/**
	 * The white background goes in first so the photo item sits above it.
	 */
	boolean InitGarnish()
	{
		// Either step shows its own error dialog before returning false.
		if(InitGarnish_Background() == false)
			return false;
		
		if(InitGarnish_EditPhoto(m_strEditFile) == false)
			return false;
		
		return  true;
	}
	
	/**
	 * Adds a white, print-sized type 0 item that fills the page behind the photo.
	 */
	boolean InitGarnish_Background()
	{		
		// The page is sized at the current print size, so it follows a landscape swap.
		BitmapMonitorResult bitmapMonitorResult = BitmapMonitor.CreateBitmap(
				m_iW4x6,
				m_iH4x6,
				Bitmap.Config.ARGB_8888
				);

		if(bitmapMonitorResult.IsSuccess() == false)
		{
			ShowGetBitmapErrorAlertDialog( BitmapMonitorResult.GetError(this, bitmapMonitorResult.GetResult()));
			return false;
		}
		
		// Erased to white so transparent photo areas print white.
		bitmapMonitorResult.GetBitmap().eraseColor(getResources().getColor(R.color.WHITE));
		
		// The 0 after the centre point is the garnish type.
		long garnishID = m_EditDrawView.AddGarnish(
				bitmapMonitorResult.GetBitmap(), 
				new PointF(m_EditDrawView.GetViewWindowCenterX(), m_EditDrawView.GetViewWindowCenterY()), 
				0, 
				null,
				0);	
		// An ID of zero or below means AddGarnish failed, shown as out of memory.
		if (garnishID <= 0)
		{
			ShowGetBitmapErrorAlertDialog(getString(R.string.CREATE_BITMAP_OUT_OF_MEMORY));
			return false;
		}
		
		// Recycled after AddGarnish has taken the bitmap.
		bitmapMonitorResult.GetBitmap().recycle();
		
		return true;
	}
	
///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	
	
	/*====================================================================================================*\
	 |  * Garnish
	 \*====================================================================================================*/
	boolean InitGarnish_EditPhoto(String strFilePath)
	{
		// Loads the photo as the type 1 item and, when the file carries one, its GS mask as a type
		// 7 item above it.
		if(!BitmapMonitor.BitmapExist(PictureEditActivity.this, strFilePath))
		{
			ShowGetBitmapErrorAlertDialog(getString(R.string.CREATE_BITMAP_SOURCE_NOT_FOUND));
			
			return false;
		}
		
		Uri uri = Uri.parse("file://" + strFilePath);
		
		// Create Cropped Bitmap
		BitmapMonitorResult bmr = BitmapMonitor.CreateCroppedBitmapNew(PictureEditActivity.this, uri, m_iW4x6, m_iH4x6);
				
		// Cropping fits the photo to the print size before it becomes an item.
		if(!bmr.IsSuccess())
		{
			int iResult = bmr.GetResult();
			
			ShowGetBitmapErrorAlertDialog(BitmapMonitorResult.GetError(PictureEditActivity.this, iResult));
			
			return false;
		}	
		
		Bitmap bm = bmr.GetBitmap();
		
		// Type 1 is the edit photo item; GetEditPhotoGarnishItem returns it later for filters and
		// thumbnails.
		GarnishItem gi = new GarnishItem(PictureEditActivity.this, 1);
		
		int iResult = gi.InitUIView(bm, new PointF(m_EditDrawView.GetViewWindowCenterX(), m_EditDrawView.GetViewWindowCenterY()), m_ViewScale, "file://" + strFilePath, 2);
		
		if(iResult != 0)
		{
			ShowGetBitmapErrorAlertDialog(BitmapMonitorResult.GetError(PictureEditActivity.this, iResult));
			
			return false;
		}

		// Only the width and height are needed after this, so the bitmap is recycled before the
		// mask is built.
		m_EditDrawView.AddGarnish(gi);
		
		int iOrgW = bm.getWidth();
		int iOrgH = bm.getHeight();
		// Recycled as soon as its size has been read.
		bm.recycle();
		
		// Only the collage output file, or a file in the save folder that still exists there, can
		// carry a mask; every other photo returns here with just the photo item.
		if((!strFilePath.contains("PRINGO_COLLAGE_FILE.png")))
				{
					if(!strFilePath.contains("Pringo3"))
						return true;
						
					String strFileName = FileUtility.GetFileName(strFilePath);
					if(!FileUtility.FileExist(m_strSaveFolder + "/" + strFileName))
						return true;
				}
		
		// Create bg mask bitmap
		BitmapMonitorResult bmrMask = BitmapMonitor.CreateBitmap(iOrgW, iOrgH, Bitmap.Config.ARGB_8888);
		
		// The mask bitmap has the cropped photo's size.
		if(!bmrMask.IsSuccess())
		{
			int iResultMask = bmrMask.GetResult();
			
			ShowGetBitmapErrorAlertDialog(BitmapMonitorResult.GetError(PictureEditActivity.this, iResultMask));
			
			return false;
		}
		
		Bitmap bmBG = bmrMask.GetBitmap();
		
		// Reads a mask stored in the file into bmBG, drawn in the GS colour; false means the file
		// has none.
		boolean boSuccess = HitiChunkUtility.GetMaskFromFile(strFilePath, bmBG, getResources().getColor(R.color.GS_COLOR_NO_ALPHA));
		
		// Without a mask only the photo item is kept, and the empty mask bitmap is recycled below.
		if(boSuccess)
		{
			// Type 7 holds the restored mask layer.
			GarnishItem giBG = new GarnishItem(PictureEditActivity.this, 7);
			
			iResult = giBG.InitUIView(bmBG, new PointF(m_EditDrawView.GetViewWindowCenterX(), m_EditDrawView.GetViewWindowCenterY()), m_ViewScale, null, 0);
			
			if(iResult != 0)
			{
				ShowGetBitmapErrorAlertDialog(BitmapMonitorResult.GetError(PictureEditActivity.this, iResult));
				
				return false;
			}
			
			// The mask's original is written to temp so the item can be saved and reloaded later.
			GarnishItem.SaveGarnishORGBitmap(this, "/temp", giBG, bmBG);
			
			m_EditDrawView.AddGarnish(giBG);
		}
		
		// Recycled on both paths once its pixels have been copied.
		bmBG.recycle();
		
		return true;
	}
	
	/**
	 * Rebuilds a re-created edit from the XML written by onSaveInstanceState.
	 */
	boolean InitGarnishByLastEdit()
	{
		// The background is re-added first; its result is not checked here.
		InitGarnish_Background();
		
		LOG.e("InitGarnishByLastEdit", m_strXMLPath);

		// Get Garnish List
		ArrayList<GarnishItem> alGarnish = null;

		try
		{
			Uri uri = Uri.parse("file://" + m_strXMLPath);

			// Items come back at the current print size so their positions map onto the fresh
			// view.
			alGarnish = GarnishItemXMLCreator.ReadGarnishXML(	new BufferedInputStream(getContentResolver().openInputStream(uri)), 
					 											PictureEditActivity.this,
				                                                m_iW4x6,
				                                                m_iH4x6);

			for(GarnishItem gi: alGarnish)
			{
				// Items saved with a filter get it reapplied from a fresh backup; valueOf throws
				// for an unknown name, which the catch below turns into a source-not-found error.
				if(!gi.GetFilter().contains("NON_FILTER"))
				{
					ImageFilter.IMAGE_FILTER_TYPE ift = ImageFilter.IMAGE_FILTER_TYPE.valueOf(gi.GetFilter());
					
					// SetImageFilter copies this backup, so it must exist before the filter is
					// applied.
					gi.SetBackUpViewScaleBitmap();
					
					SetImageFilter(gi, ift);
				}
			}

			// The saved orientation is compared with the fresh view's, and only the view is
			// turned, because the items already carry their own positions.
			if(m_boLastVertical != m_EditDrawView.IsVertical())
			{
				if(!RotateEditDrawViewWithoutContent())
					return false;
			}
			
			// All restored items are added at once after the rotation.
			m_EditDrawView.AddGarnish(alGarnish);
		}
		catch(Exception ex)
		{
			// Any failure, including a missing XML file, is shown as source not found.
			ShowGetBitmapErrorAlertDialog(getString(R.string.CREATE_BITMAP_SOURCE_NOT_FOUND));
			ex.printStackTrace();
			return false;
		}

		// A freshly restored edit counts as unedited, so leaving right away doesn't prompt.
		m_EditDrawView.SetEdit(false);

		return true;
	}
	 
	/**
	 * Adds the snow globe's colour layer and GS layer as items centred in the view, linked by one
	 * compose ID when both exist.
	 */
	void AddSnowGlobe(Intent intentAddSnowglobe)
	{
		// Switches to garnish mode first so the new items can be moved with the fine-tune buttons
		// at once.
		onGarnishImageButtonClicked(m_ColorGarnishImageButton, "IMG_PRINGO/cgarnish");
		Bundle bundle = intentAddSnowglobe.getExtras();
		if(bundle == null)
			return;

		// Either path may be missing; an empty result adds nothing.
		String strSnowglobeColor = bundle.getString("BUNDLE_MSG_PARTICLE_COLOR_PATH");
		String strSnowglobe_gs = bundle.getString("BUNDLE_MSG_PARTICLE_GS_PATH");
		
		ArrayList<String> alGarnishID = new ArrayList<String>();

		if(strSnowglobeColor != null)
			alGarnishID.add(strSnowglobeColor);
		if(strSnowglobe_gs != null)
			alGarnishID.add(strSnowglobe_gs);

		// Nothing to add when both paths are absent.
		if(alGarnishID.size() == 0)
			return;

		Bitmap bmGarnish = null;

		BitmapMonitorResult bmr = null;
		int iSource = 0;
		
		// Both layers share the same centre so they stay aligned.
		PointF center = new PointF(m_EditDrawView.GetViewWindowCenterX(), m_EditDrawView.GetViewWindowCenterY());
				
		// A compose ID is created only when there are two layers; -1 leaves a single layer
		// unlinked.
		long lCompositeID = alGarnishID.size() > 1 ? GarnishItem.CreateComposeID() : -1;
		
		for(int i = 0; i < alGarnishID.size(); i++)
		{
			String strPath = alGarnishID.get(i);

			LOG.i("GarnishPath", strPath);

			try
			{					
				// SD card files are marked as source 2 and assets as source 1.
				if(FileUtility.IsFromSDCard(PictureEditActivity.this, strPath))
				{
					iSource = 2;
					bmr = BitmapMonitor.CreateBitmap(strPath, false);

				}
				else
				{
					iSource = 1;
					bmr = BitmapMonitor.CreateBitmap(m_AssetManager.open(strPath), false);
				}
				
				if(!bmr.IsSuccess())
				{
					int iResult = bmr.GetResult();
					
					ShowGetBitmapErrorAlertDialog(BitmapMonitorResult.GetError(PictureEditActivity.this, iResult));
					
					return;
				}
				
				bmGarnish = bmr.GetBitmap();

				long lNewID = -1;
								
				// The GS layer becomes type 6 and the colour layer type 3.
				if(strSnowglobe_gs != null && alGarnishID.get(i).contains(strSnowglobe_gs))
					lNewID = m_EditDrawView.AddGarnish(bmGarnish, center, 6, strPath, iSource, lCompositeID);
				else
					lNewID = m_EditDrawView.AddGarnish(bmGarnish, center, 3, strPath, iSource, lCompositeID);
				
				// AddGarnish has taken the pixels, so the decoded bitmap is recycled.
				bmGarnish.recycle();
				
				// A failed add stops the loop and shows out of memory.
				if(lNewID <= 0)
				{
					ShowGetBitmapErrorAlertDialog(getString(R.string.CREATE_BITMAP_OUT_OF_MEMORY));
					return;
				}
				
				m_EditDrawView.invalidate();

			} catch (Exception e)
			{
				// An exception on one layer reports source not found and moves on to the next
				// layer.
				e.printStackTrace();
				ShowGetBitmapErrorAlertDialog(getString(R.string.CREATE_BITMAP_SOURCE_NOT_FOUND));
				continue;
			}

		}

	}
	
	
	/**
	 * Builds a text item from the text screen result and centres it in the view.
	 */
	void AddText(Intent intent)
	{
		// Switches to garnish mode so the new text can be fine-tuned at once.
		onGarnishImageButtonClicked(m_ColorGarnishImageButton, "IMG_PRINGO/cgarnish");
		
		String strMessage 	= intent.getStringExtra("message");
		String strPath 		= intent.getStringExtra("font_path");
		int iColor 			= intent.getIntExtra("font_color", 0);
		int iColorType 		= intent.getIntExtra("color_type", 0);
		
		// Type 3 is a normal colour item; colour type 1 makes it a type 6 GS item.
		int iType = 3;
		
		if(iColorType == 1)
		{
			iType = 6;
		}
	
		GarnishItem gi = new GarnishItem(PictureEditActivity.this, iType);
		
		// Alignment 1 keeps the bitmap centred on the given point.
		int iAlign = 1;
		
		// Text is rendered at a fixed 80 px with padding.
		int iResult = InitTextGarnishItem(gi, new PointF(m_EditDrawView.GetViewWindowCenterX(), m_EditDrawView.GetViewWindowCenterY()), 
				                          strMessage, strPath, 80, iColor, iAlign, true);
		
		if(iResult != 0)
		{
			ShowGetBitmapErrorAlertDialog(BitmapMonitorResult.GetError(PictureEditActivity.this, iResult));
			return;
		}
		
		m_EditDrawView.AddGarnish(gi);
		
		m_EditDrawView.invalidate();
		
		// Only normal colours, colour type 0, are added to the colour history.
		if(iColorType == 0)
		{
			GlobalVariable_ColorHistoryInfo gvChi = new GlobalVariable_ColorHistoryInfo(this);
			
			gvChi.RestoreGlobalVariable();
			gvChi.AddNewColor(iColor);
			gvChi.SaveGlobalVariableForever();
		}
	}
	
	
	/**
	 * Renders text into a bitmap and sets it up as an item at the given point. Alignment 0 treats
	 * the point as the top-left corner, 2 as the top-right, and 1 as the centre. Returns 0 or a
	 * BitmapMonitor error code.
	 */
	int InitTextGarnishItem(GarnishItem gi, PointF point, String strMsg, String strPath, int iSize, int iColor, int iAlignment, boolean boNeedPadding)
	{
		TextDrawer td = new TextDrawer(this);
		td.setText(strMsg);

		// An empty font path selects the default monospace face; callers in this class pass "" for
		// card text.
		if(strPath.length() > 0)
			td.setFontFromPath(strPath);
		else
			td.setFont(Typeface.create(Typeface.MONOSPACE, 0));
		
		td.setTextColor(iColor);
		// The size is in raw pixels, so card sizes from the bundle are taken literally.
		td.setTextSize(TypedValue.COMPLEX_UNIT_PX, iSize);

		LOG.e("TEXT SIZE", String.valueOf(iSize));

		int iWidth  = td.getBitmapWidth();
		int iHeight = td.getBitmapHeight();
		
		// Card text asks for no padding so its box lines up with the layout position from the card
		// screen.
		if(!boNeedPadding)
		{
			iWidth 	= td.getBitmapWidthNoPadding();
			iHeight = td.getBitmapHeightNoPadding();
		}

		LOG.e("TEXT SIZE iHeight", String.valueOf(iHeight));

		// The bitmap is exactly the text drawer's reported size.
		BitmapMonitorResult bmr = BitmapMonitor.CreateBitmap(iWidth, iHeight, Bitmap.Config.ARGB_8888);

		if(!bmr.IsSuccess())
		{
			int iResult = bmr.GetResult();
			
			return iResult;
		}
		
		Bitmap 	 bm = bmr.GetBitmap();

		// The text is drawn into the empty bitmap before it becomes the item.
		td.drawBitmap(bm);
				
		// InitUIView centres the item on the point at the current view scale.
		int iResult = gi.InitUIView(bm, point, m_ViewScale, null, 0);
		
		if(iResult != 0)
		{
			return iResult;
		}
		
		
		// Alignment 0 shifts the centre right and down by half the UI bitmap, so the point becomes
		// the top-left corner. For example, a 120 x 36 UI bitmap at (100, 100) gets its centre at
		// (160, 118).
		if(iAlignment == 0)
		{
			float fX = gi.GetX() + (gi.GetUIBitmap().getWidth() / 2);
			float fY = gi.GetY() + (gi.GetUIBitmap().getHeight() / 2);

			gi.SetTransMatrix(fX, fY);

			gi.SetX(fX);
			gi.SetY(fY);
		}
		else if(iAlignment == 2)
		{
			// Alignment 2 shifts the centre left by half the width and down by half the height, so
			// the point becomes the top-right corner.
			float fX = gi.GetX() - (gi.GetUIBitmap().getWidth() / 2);
			float fY = gi.GetY() + (gi.GetUIBitmap().getHeight() / 2);

			gi.SetTransMatrix(fX, fY);

			gi.SetX(fX);
			gi.SetY(fY);
		}
		
		// The full-size original is saved to temp before the bitmap is recycled, so the item can
		// be re-rendered at print size.
		GarnishItem.SaveGarnishORGBitmap(this, "/temp", gi, bm);
		
		bm.recycle();

		return 0;
	}

	/**
	 * Builds a QR code item from the QR screen's bit matrix and colour and centres it in the view.
	 */
	void AddQRCode(Intent intent)
	{
		onGarnishImageButtonClicked(m_ColorGarnishImageButton, "IMG_PRINGO/cgarnish");

		// The matrix arrives as a serialized extra; black is the default colour.
		BitMatrix bm = 		   (BitMatrix)intent.getSerializableExtra("qrcode");
		int iColor 	 = 				    intent.getIntExtra	  	  ("color", Color.BLACK);
		String 	   strImagePath =           intent.getStringExtra ("image");
		
		// A result without a matrix adds nothing.
		if(bm == null)
			return;

		// Type 4 is the QR code item.
		GarnishItem gi = new GarnishItem(this, 4);

		// Alignment 1 centres it; -1 for both sizes keeps the drawer's own size.
		int iResult = InitQRCodeGarnishItem(gi, new PointF(m_EditDrawView.GetViewWindowCenterX(), m_EditDrawView.GetViewWindowCenterY()), bm, iColor, strImagePath, 1, -1, -1);

		if(iResult != 0)
		{
			ShowGetBitmapErrorAlertDialog(BitmapMonitorResult.GetError(this, iResult));
			return;
		}

		m_EditDrawView.AddGarnish(gi);

		m_EditDrawView.invalidate();

		{
			// The QR colour is added to the colour history every time a code is added, including the
			// default black.
			GlobalVariable_ColorHistoryInfo gvChi = new GlobalVariable_ColorHistoryInfo(this);
			
			gvChi.RestoreGlobalVariable();
			gvChi.AddNewColor(iColor);
			gvChi.SaveGlobalVariableForever();
		}
	}	
	
	/**
	 * Draws the matrix, optionally scales it, and sets it up like InitTextGarnishItem, with the
	 * same alignment rules. Returns 0 or a BitmapMonitor error code.
	 */
	int InitQRCodeGarnishItem(GarnishItem gi, PointF point, BitMatrix bm, int iColor, String strImagePath, int iAlignment, int iWidth, int iHeight)
	{
		// The drawer may overlay the image at strImagePath; card QR codes pass null.
		QRCodeDrawer qr = new QRCodeDrawer(this, bm, iColor, strImagePath);

		BitmapMonitorResult bmr = BitmapMonitor.CreateBitmap(qr.getBitmapWidth(), qr.getBitmapHeight(), Bitmap.Config.ARGB_8888);

		if(!bmr.IsSuccess())
		{
			int iResult = bmr.GetResult();
			
			return iResult;
		}
		
		Bitmap bmQR = bmr.GetBitmap();

		qr.drawBitmap(bmQR);
		
		// Scaling only happens when both sizes are given; -1 in either one keeps the drawn size.
		if(iWidth != -1 && iHeight != -1)
		{
			BitmapMonitorResult bmrScaled = BitmapMonitor.CreateScaledBitmap(bmQR, iWidth, iHeight, true);
			
			if(!bmrScaled.IsSuccess())
			{
				int iResult = bmrScaled.GetResult();
				
				return iResult;
			}
			
			// The unscaled bitmap is recycled only after the scaled copy succeeded.
			bmQR.recycle();
			
			bmQR = bmrScaled.GetBitmap();
		}

		// The item is centred on the point before alignment adjusts it.
		int iResult = gi.InitUIView(bmQR, point, m_ViewScale, null, 0);
		
		if(iResult != 0)
		{
			return iResult;
		}
		
		// Same shifts as text alignment 0 and 2.
		if(iAlignment == 0)
		{
			float fX = gi.GetX() + (gi.GetUIBitmap().getWidth() / 2);
			float fY = gi.GetY() + (gi.GetUIBitmap().getHeight() / 2);

			gi.SetTransMatrix(fX, fY);

			gi.SetX(fX);
			gi.SetY(fY);
		}
		else if(iAlignment == 2)
		{
			float fX = gi.GetX() - (gi.GetUIBitmap().getWidth() / 2);
			float fY = gi.GetY() + (gi.GetUIBitmap().getHeight() / 2);

			gi.SetTransMatrix(fX, fY);

			gi.SetX(fX);
			gi.SetY(fY);
		}

		// The original is saved to temp before recycling, as for text.
		GarnishItem.SaveGarnishORGBitmap(this, "/temp", gi, bmQR);
		
		bmQR.recycle();
		
		return 0;
	}

	/**
	 * Joins the non-empty business card fields, one per line, in a fixed order. For example, name
	 * "A" and email "b@c" give "A\nb@c\n"; a bundle with none of them gives "".
	 */
	String MakeBusinessCardInfoString(Bundle bundle)
	{
		String strInfo = "";
		String strTmp = null;

		// Null and empty fields are both skipped.
		if((strTmp = bundle.getString("BUNDLE_MSG_BCI_NAME")) != null)
			if(strTmp.length() > 0)
				strInfo += (strTmp + "\n");

		if((strTmp = bundle.getString("BUNDLE_MSG_BCI_TELEPHONE")) != null)
			if(strTmp.length() > 0)
				strInfo += (strTmp + "\n");

		if((strTmp = bundle.getString("BUNDLE_MSG_BCI_MOBILE_PHONE")) != null)
			if(strTmp.length() > 0)
				strInfo += (strTmp + "\n");

		if((strTmp = bundle.getString("BUNDLE_MSG_BCI_EMAIL")) != null)
			if(strTmp.length() > 0)
				strInfo += (strTmp + "\n");

		if((strTmp = bundle.getString("BUNDLE_MSG_BCI_WEBSITE")) != null)
			if(strTmp.length() > 0)
				strInfo += (strTmp + "\n");

		if((strTmp = bundle.getString("BUNDLE_MSG_BCI_COMPANY")) != null)
			if(strTmp.length() > 0)
				strInfo += (strTmp + "\n");

		if((strTmp = bundle.getString("BUNDLE_MSG_BCI_TITLE")) != null)
			if(strTmp.length() > 0)
				strInfo += (strTmp + "\n");

		if((strTmp = bundle.getString("BUNDLE_MSG_BCI_MISC")) != null)
			if(strTmp.length() > 0)
				strInfo += (strTmp + "\n");

		// Each line keeps its trailing newline, including the last.
		return strInfo;
	}

	/**
	 * Encodes the card info as a UTF-8 QR code placed where the card screen's layout puts it.
	 * Returns 0, a BitmapMonitor error code, or -1 when there is nothing to encode or encoding
	 * throws.
	 */
	int CreateBCIQRCordGarnishItem(Bundle bundle, GarnishItem gi)
	{
		// encoding method
		QRCodeWriter writer = new QRCodeWriter();

		try
		{
			// The character set hint lets non-ASCII names encode correctly.
			Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
			String strBusinessCardInfo = MakeBusinessCardInfoString(bundle);

			// With no card text there is nothing to encode, and the method returns -1.
			if(strBusinessCardInfo.length() > 0)
			{
				hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");

				// The 1 x 1 request asks for the smallest matrix; QRCodeWriter never renders below
				// the code's own module size.
				BitMatrix bm = writer.encode(strBusinessCardInfo, BarcodeFormat.QR_CODE, 1, 1, hints);

				if(bm == null)
					return -1;


				// get garnish information
				int iAlignement     = bundle.getInt	    ("BUNDLE_MSG_BCI_QRCODE_ALIGN", 		  0);
				// Layout values are in print pixels and default to 0 when missing.
				float fQRCode_Left 	= bundle.getFloat	("BUNDLE_MSG_BCI_QRCODE_LEFT",  		  0.0f);
				float fQRCode_Top 	= bundle.getFloat	("BUNDLE_MSG_BCI_QRCODE_TOP",   		  0.0f);
				
				int iQRCode_Width   = bundle.getInt	    ("BUNDLE_MSG_BCI_QRCODE_WIDTH", 		  0);
				int iQRCode_Height  = bundle.getInt	    ("BUNDLE_MSG_BCI_QRCODE_HEIGHT",		  0);

				// Print coordinates become view coordinates by dividing by the scale and adding
				// the view's bounds. For example, left 300 at scale 1.667 with bound 0 gives x
				// 180. The code is drawn in black.
				return InitQRCodeGarnishItem(gi, 
											 new PointF(fQRCode_Left / m_ViewScale + m_EditDrawView.GetBoundX(), fQRCode_Top / m_ViewScale + m_EditDrawView.GetBoundY()), 
											 bm, Color.BLACK, null, iAlignement, iQRCode_Width, iQRCode_Height);
			}

		}
		catch (Exception iae)
		{
		    iae.printStackTrace();
		}
		
		// Reached when the info is empty or encoding throws.
		return -1;
	}
	
	/**
	 * -999 is used as the default so a missing key can be told apart from alignment 0, which is a
	 * valid value.
	 */
	boolean NeedCreateQRCode(Bundle bundle)
	{
		int iAlignment = bundle.getInt("BUNDLE_MSG_BCI_QRCODE_ALIGN", -999);
		
		return iAlignment != -999;
	}  
	
    /**
     * Builds one type 3 text item for each non-empty card field: eight business card fields and
     * three greeting card fields. The first failure returns its error code; items already built
     * stay only in the list. Runs on AddCardInfoThread.
     */
    int CreateTextGarnishItemList(Bundle bundle, ArrayList<GarnishItem> p_TextGarnishItemArrayList)
    {
        int result = 0;

        //strText[BCI_TEXT_AREA_NAME]
        String strMSG = bundle.getString("BUNDLE_MSG_BCI_NAME");
        // Each field is optional: null or empty skips it.
        if(strMSG != null && strMSG.length() > 0)
        {
            LOG.e("name strMSG", strMSG);

            int	m_NameTextAlign = bundle.getInt("BUNDLE_MSG_BCI_NAME_ALIGN", 0);
            // Position conversion from print to view coordinates, as in
            // CreateBCIQRCordGarnishItem.
            float  m_NameTextBoxPosLeft = bundle.getFloat("BUNDLE_MSG_BCI_NAME_LEFT", 0) / m_ViewScale + m_EditDrawView.GetBoundX();
            float  m_NameTextBoxPosTop = bundle.getFloat("BUNDLE_MSG_BCI_NAME_TOP", 0) / m_ViewScale + m_EditDrawView.GetBoundY();
            int  m_NameTextSize = bundle.getInt("BUNDLE_MSG_BCI_NAME_FONT_SIZE", 0);
            int  m_NameTextColor = bundle.getInt("BUNDLE_MSG_BCI_NAME_FONT_COLOR", 0);

            GarnishItem oTextGarnishItem = new GarnishItem(PictureEditActivity.this, 3);
            // The default font and no padding keep the text box matching the card layout.
            result = InitTextGarnishItem(oTextGarnishItem, new PointF(m_NameTextBoxPosLeft, m_NameTextBoxPosTop), strMSG, "", m_NameTextSize, m_NameTextColor, m_NameTextAlign, false);

            if(result != 0)
            {				
                return result;
            }		  	
            else
            {		  	
                // Items are only collected here; PictureEditHandler adds them to the view on the
                // UI thread.
                p_TextGarnishItemArrayList.add(oTextGarnishItem);		  	
            }	
        }

        //strText[BCI_TEXT_AREA_TELEPHONE]
        strMSG = bundle.getString("BUNDLE_MSG_BCI_TELEPHONE");
        // Same steps for the telephone field.
        if(strMSG != null && strMSG.length() > 0)
        {
            int	m_TelTextAlign = bundle.getInt("BUNDLE_MSG_BCI_TELEPHONE_ALIGN", 0);
            float  m_TelTextBoxPosLeft = bundle.getFloat("BUNDLE_MSG_BCI_TELEPHONE_LEFT", 0) / m_ViewScale + m_EditDrawView.GetBoundX();
            float  m_TelTextBoxPosTop = bundle.getFloat("BUNDLE_MSG_BCI_TELEPHONE_TOP", 0) / m_ViewScale + m_EditDrawView.GetBoundY();
            int  m_TelTextSize = bundle.getInt("BUNDLE_MSG_BCI_TELEPHONE_FONT_SIZE", 0);
            int  m_TelTextColor = bundle.getInt("BUNDLE_MSG_BCI_TELEPHONE_FONT_COLOR", 0);

            GarnishItem oTextGarnishItem = new GarnishItem(PictureEditActivity.this, 3);
            result = InitTextGarnishItem(oTextGarnishItem, new PointF(m_TelTextBoxPosLeft, m_TelTextBoxPosTop), strMSG, "", m_TelTextSize, m_TelTextColor, m_TelTextAlign, false);

            if(result != 0)
            {				
                return result;
            }		  	
            else
            {		  	
                p_TextGarnishItemArrayList.add(oTextGarnishItem);		  	
            }	
        }

        //strText[BCI_TEXT_AREA_MOBILE_PHONE]
        strMSG = bundle.getString("BUNDLE_MSG_BCI_MOBILE_PHONE");
        // Same steps for the mobile phone field.
        if(strMSG != null && strMSG.length() > 0)
        {
            int	m_MobileTextAlign = bundle.getInt("BUNDLE_MSG_BCI_MOBILE_PHONE_ALIGN", 0);
            float  m_MobileTextBoxPosLeft = bundle.getFloat("BUNDLE_MSG_BCI_MOBILE_PHONE_LEFT", 0) / m_ViewScale + m_EditDrawView.GetBoundX();
            float  m_MobileTextBoxPosTop = bundle.getFloat("BUNDLE_MSG_BCI_MOBILE_PHONE_TOP", 0) / m_ViewScale + m_EditDrawView.GetBoundY();
            int  m_MobileTextSize = bundle.getInt("BUNDLE_MSG_BCI_MOBILE_PHONE_FONT_SIZE", 0);
            int  m_MobileTextColor = bundle.getInt("BUNDLE_MSG_BCI_MOBILE_PHONE_FONT_COLOR", 0);

            GarnishItem oTextGarnishItem = new GarnishItem(PictureEditActivity.this, 3);
            result = InitTextGarnishItem(oTextGarnishItem, new PointF(m_MobileTextBoxPosLeft, m_MobileTextBoxPosTop), strMSG, "", m_MobileTextSize, m_MobileTextColor, m_MobileTextAlign, false);

            if(result != 0)
            {				
                return result;
            }		  	
            else
            {		  	
                p_TextGarnishItemArrayList.add(oTextGarnishItem);		  	
            }	
        }

        //strText[BCI_TEXT_AREA_EMAIL]
        strMSG = bundle.getString("BUNDLE_MSG_BCI_EMAIL");
        // Same steps for the email field.
        if(strMSG != null && strMSG.length() > 0)
        {
            int	m_EmailTextAlign = bundle.getInt("BUNDLE_MSG_BCI_EMAIL_ALIGN", 0);
            float  m_EmailTextBoxPosLeft = bundle.getFloat("BUNDLE_MSG_BCI_EMAIL_LEFT", 0) / m_ViewScale + m_EditDrawView.GetBoundX();
            float  m_EmailTextBoxPosTop = bundle.getFloat("BUNDLE_MSG_BCI_EMAIL_TOP", 0) / m_ViewScale + m_EditDrawView.GetBoundY();
            int  m_EmailTextSize = bundle.getInt("BUNDLE_MSG_BCI_EMAIL_FONT_SIZE", 0);
            int  m_EmailTextColor = bundle.getInt("BUNDLE_MSG_BCI_EMAIL_FONT_COLOR", 0);

            GarnishItem oTextGarnishItem = new GarnishItem(PictureEditActivity.this, 3);
            result = InitTextGarnishItem(oTextGarnishItem, new PointF(m_EmailTextBoxPosLeft, m_EmailTextBoxPosTop), strMSG, "", m_EmailTextSize, m_EmailTextColor, m_EmailTextAlign, false);

            if(result != 0)
            {				
                return result;
            }		  	
            else
            {		  	
                p_TextGarnishItemArrayList.add(oTextGarnishItem);		  	
            }	
        }

        //strText[BCI_TEXT_AREA_WEBSITE]
        strMSG = bundle.getString("BUNDLE_MSG_BCI_WEBSITE");
        // Same steps for the website field.
        if(strMSG != null && strMSG.length() > 0)
        {
            int	m_WebsiteTextAlign = bundle.getInt("BUNDLE_MSG_BCI_WEBSITE_ALIGN", 0);
            float  m_WebsiteTextBoxPosLeft = bundle.getFloat("BUNDLE_MSG_BCI_WEBSITE_LEFT", 0) / m_ViewScale + m_EditDrawView.GetBoundX();
            float  m_WebsiteTextBoxPosTop = bundle.getFloat("BUNDLE_MSG_BCI_WEBSITE_TOP", 0) / m_ViewScale + m_EditDrawView.GetBoundY();
            int  m_WebsiteTextSize = bundle.getInt("BUNDLE_MSG_BCI_WEBSITE_FONT_SIZE", 0);
            int  m_WebsiteTextColor = bundle.getInt("BUNDLE_MSG_BCI_WEBSITE_FONT_COLOR", 0);

            GarnishItem oTextGarnishItem = new GarnishItem(PictureEditActivity.this, 3);
            result = InitTextGarnishItem(oTextGarnishItem, new PointF(m_WebsiteTextBoxPosLeft, m_WebsiteTextBoxPosTop), strMSG, "", m_WebsiteTextSize, m_WebsiteTextColor, m_WebsiteTextAlign, false);

            if(result != 0)
            {				
                return result;
            }		  	
            else
            {		  	
                p_TextGarnishItemArrayList.add(oTextGarnishItem);		  	
            }	
        }

        //strText[BCI_TEXT_AREA_COMPAMY]
        strMSG = bundle.getString("BUNDLE_MSG_BCI_COMPANY");
        // Same steps for the company field.
        if(strMSG != null && strMSG.length() > 0)
        {
            int	m_CompanyTextAlign = bundle.getInt("BUNDLE_MSG_BCI_COMPANY_ALIGN", 0);
            float  m_CompanyTextBoxPosLeft = bundle.getFloat("BUNDLE_MSG_BCI_COMPANY_LEFT", 0) / m_ViewScale + m_EditDrawView.GetBoundX();
            float  m_CompanyTextBoxPosTop = bundle.getFloat("BUNDLE_MSG_BCI_COMPANY_TOP", 0) / m_ViewScale + m_EditDrawView.GetBoundY();
            int  m_CompanyTextSize = bundle.getInt("BUNDLE_MSG_BCI_COMPANY_FONT_SIZE", 0);
            int  m_CompanyTextColor = bundle.getInt("BUNDLE_MSG_BCI_COMPANY_FONT_COLOR", 0);

            GarnishItem oTextGarnishItem = new GarnishItem(PictureEditActivity.this, 3);
            result = InitTextGarnishItem(oTextGarnishItem, new PointF(m_CompanyTextBoxPosLeft, m_CompanyTextBoxPosTop), strMSG, "", m_CompanyTextSize, m_CompanyTextColor, m_CompanyTextAlign, false);

            if(result != 0)
            {				
                return result;
            }		  	
            else
            {		  	
                p_TextGarnishItemArrayList.add(oTextGarnishItem);		  	
            }	
        }

        //strText[BCI_TEXT_AREA_TITLE]
        strMSG = bundle.getString("BUNDLE_MSG_BCI_TITLE");
        // Same steps for the title field.
        if(strMSG != null && strMSG.length() > 0)
        {
            int	m_TitleTextAlign = bundle.getInt("BUNDLE_MSG_BCI_TITLE_ALIGN", 0);
            float  m_TitleTextBoxPosLeft = bundle.getFloat("BUNDLE_MSG_BCI_TITLE_LEFT", 0) / m_ViewScale + m_EditDrawView.GetBoundX();
            float  m_TitleTextBoxPosTop = bundle.getFloat("BUNDLE_MSG_BCI_TITLE_TOP", 0) / m_ViewScale + m_EditDrawView.GetBoundY();
            int  m_TitleTextSize = bundle.getInt("BUNDLE_MSG_BCI_TITLE_FONT_SIZE", 0);
            int  m_TitleTextColor = bundle.getInt("BUNDLE_MSG_BCI_TITLE_FONT_COLOR", 0);

            GarnishItem oTextGarnishItem = new GarnishItem(PictureEditActivity.this, 3);
            result = InitTextGarnishItem(oTextGarnishItem, new PointF(m_TitleTextBoxPosLeft, m_TitleTextBoxPosTop), strMSG, "", m_TitleTextSize, m_TitleTextColor, m_TitleTextAlign, false);

            if(result != 0)
            {				
                return result;
            }		  	
            else
            {		  	
                p_TextGarnishItemArrayList.add(oTextGarnishItem);		  	
            }	
        }

        //strText[BCI_TEXT_AREA_MISC]
        strMSG = bundle.getString("BUNDLE_MSG_BCI_MISC");
        // Same steps for the misc field.
        if(strMSG != null && strMSG.length() > 0)
        {
            int	m_MiscTextAlign = bundle.getInt("BUNDLE_MSG_BCI_MISC_ALIGN", 0);
            float  m_MiscTextBoxPosLeft = bundle.getFloat("BUNDLE_MSG_BCI_MISC_LEFT", 0) / m_ViewScale + m_EditDrawView.GetBoundX();
            float  m_MiscTextBoxPosTop = bundle.getFloat("BUNDLE_MSG_BCI_MISC_TOP", 0) / m_ViewScale + m_EditDrawView.GetBoundY();
            int  m_MiscTextSize = bundle.getInt("BUNDLE_MSG_BCI_MISC_FONT_SIZE", 0);
            int  m_MiscTextColor = bundle.getInt("BUNDLE_MSG_BCI_MISC_FONT_COLOR", 0);

            GarnishItem oTextGarnishItem = new GarnishItem(PictureEditActivity.this, 3);
            result = InitTextGarnishItem(oTextGarnishItem, new PointF(m_MiscTextBoxPosLeft, m_MiscTextBoxPosTop), strMSG, "", m_MiscTextSize, m_MiscTextColor, m_MiscTextAlign, false);

            if(result != 0)
            {				
                return result;
            }		  	
            else
            {		  	
                p_TextGarnishItemArrayList.add(oTextGarnishItem);		  	
            }	
        }

        //strText[GCI_TEXT_AREA_TO_SOMEONE]
        strMSG = bundle.getString("BUNDLE_MSG_GCI_TOSOMEONE");
        // Greeting card fields start here; the recipient line.
        if(strMSG != null && strMSG.length() > 0)
        {
            int	m_ToSomeoneTextAlign = bundle.getInt("BUNDLE_MSG_GCI_TOSOMEONE_ALIGN", 0);
            float  m_ToSomeoneTextBoxPosLeft = bundle.getFloat("BUNDLE_MSG_GCI_TOSOMEONE_LEFT", 0) / m_ViewScale + m_EditDrawView.GetBoundX();
            float  m_ToSomeoneTextBoxPostop = bundle.getFloat("BUNDLE_MSG_GCI_TOSOMEONE_TOP", 0) / m_ViewScale + m_EditDrawView.GetBoundY();
            int  m_ToSomeoneTextSize = bundle.getInt("BUNDLE_MSG_GCI_TOSOMEONE_FONT_SIZE", 0);
            int  m_ToSomeoneTextColor = bundle.getInt("BUNDLE_MSG_GCI_TOSOMEONE_FONT_COLOR", 0);

            GarnishItem oTextGarnishItem = new GarnishItem(PictureEditActivity.this, 3);
            result = InitTextGarnishItem(oTextGarnishItem, new PointF(m_ToSomeoneTextBoxPosLeft, m_ToSomeoneTextBoxPostop), strMSG, "", m_ToSomeoneTextSize, m_ToSomeoneTextColor, m_ToSomeoneTextAlign, false);

            if(result != 0)
            {				
                return result;
            }		  	
            else
            {		  	
                p_TextGarnishItemArrayList.add(oTextGarnishItem);		  	
            }	
        }

        //strText[GCI_TEXT_AREA_CONTENT_TYPE]
        strMSG = bundle.getString("BUNDLE_MSG_GCI_CONTENTTYPE");
        // Greeting card content type line.
        if(strMSG != null && strMSG.length() > 0)
        {
            int	m_ContentTypeTextAlign = bundle.getInt("BUNDLE_MSG_GCI_CONTENTTYPE_ALIGN", 0);
            float  m_ContentTypeTextBoxPosLeft = bundle.getFloat("BUNDLE_MSG_GCI_CONTENTTYPE_LEFT", 0) / m_ViewScale + m_EditDrawView.GetBoundX();
            float  m_ContentTypeTextBoxPostop = bundle.getFloat("BUNDLE_MSG_GCI_CONTENTTYPE_TOP", 0) / m_ViewScale + m_EditDrawView.GetBoundY();
            int  m_ContentTypeTextSize = bundle.getInt("BUNDLE_MSG_GCI_CONTENTTYPE_FONT_SIZE", 0);
            int  m_ContentTypeTextColor = bundle.getInt("BUNDLE_MSG_GCI_CONTENTTYPE_FONT_COLOR", 0);

            GarnishItem oTextGarnishItem = new GarnishItem(PictureEditActivity.this, 3);
            result = InitTextGarnishItem(oTextGarnishItem, new PointF(m_ContentTypeTextBoxPosLeft, m_ContentTypeTextBoxPostop), strMSG, "", m_ContentTypeTextSize, m_ContentTypeTextColor, m_ContentTypeTextAlign, false);

            if(result != 0)
            {				
                return result;
            }		  	
            else
            {		  	
                p_TextGarnishItemArrayList.add(oTextGarnishItem);		  	
            }	
        }

        //strText[GCI_TEXT_AREA_FROM_SOMEONE]
        strMSG = bundle.getString("BUNDLE_MSG_GCI_FROMSOMEONE");
        // Greeting card sender line.
        if(strMSG != null && strMSG.length() > 0)
        {
            int	m_FromSomeoneTextAlign = bundle.getInt("BUNDLE_MSG_GCI_FROMSOMEONE_ALIGN", 0);
            float  m_FromSomeoneTextBoxPosLeft = bundle.getFloat("BUNDLE_MSG_GCI_FROMSOMEONE_LEFT", 0) / m_ViewScale + m_EditDrawView.GetBoundX();
            float  m_FromSomeoneTextBoxPostop = bundle.getFloat("BUNDLE_MSG_GCI_FROMSOMEONE_TOP", 0) / m_ViewScale + m_EditDrawView.GetBoundY();
            int  m_FromSomeoneTextSize = bundle.getInt("BUNDLE_MSG_GCI_FROMSOMEONE_FONT_SIZE", 0);
            int  m_FromSomeoneTextColor = bundle.getInt("BUNDLE_MSG_GCI_FROMSOMEONE_FONT_COLOR", 0);

            GarnishItem oTextGarnishItem = new GarnishItem(PictureEditActivity.this, 3);
            result = InitTextGarnishItem(oTextGarnishItem, new PointF(m_FromSomeoneTextBoxPosLeft, m_FromSomeoneTextBoxPostop), strMSG, "", m_FromSomeoneTextSize, m_FromSomeoneTextColor, m_FromSomeoneTextAlign, false);

            if(result != 0)
            {				
                return result;
            }		  	
            else
            {		  	
                p_TextGarnishItemArrayList.add(oTextGarnishItem);		  	
            }	
        }

        // Reached only when every present field rendered.
        return 0;
    }

    /**
     * Binds the four fine-tune groups on the first call. Afterwards it hides them all, or shows
     * the pair for the current orientation. Scale buttons step the focused item by 0.1, and move
     * buttons by 3 px.
     */
    void ShowFineButtonGroup(boolean bShow)
    {
        // The H1 group doubles as the bound-once marker for all four groups.
        if(m_H1FineButtonGroupRelativeLayout == null)
        {
            //H1_FineButton
            m_H1FineButtonGroupRelativeLayout = (RelativeLayout) findViewById(R.id.m_H1FineButtonGroupRelativeLayout);	
                
                m_HFineSacleDownImageButton = (ImageButton) findViewById(R.id.m_HFineSacleDownImageButton);		
                m_HFineSacleDownImageButton.setOnClickListener(new View.OnClickListener() 
                {		
                    public void onClick(View v) 
                    {
                        // Scale steps are relative, passed to the DrawView for the focused item.
                        m_EditDrawView.SetFocusGarnishScale(-0.1f);
                    }
                });
                
                m_HFineSacleUpImageButton = (ImageButton) findViewById(R.id.m_HFineSacleUpImageButton);		
                m_HFineSacleUpImageButton.setOnClickListener(new View.OnClickListener() 
                {		
                    public void onClick(View v) 
                    {
                        m_EditDrawView.SetFocusGarnishScale(0.1f);
                    }
                });
                
                m_HRecoveryImageButton = (ImageButton) findViewById(R.id.m_HRecoveryImageButton);		
                m_HRecoveryImageButton.setOnClickListener(new View.OnClickListener() 
                {		
                    public void onClick(View v) 
                    {
                        m_EditDrawView.Recovery();
                    }
                });
                
                m_HReflashImageButton = (ImageButton) findViewById(R.id.m_HReflashImageButton);		
                m_HReflashImageButton.setOnClickListener(new View.OnClickListener() 
                {		
                    public void onClick(View v) 
                    {
                        m_EditDrawView.Reflash();		
                    }
                });

            //H2_FineButton
            m_H2FineButtonGroupRelativeLayout = (RelativeLayout) findViewById(R.id.m_H2FineButtonGroupRelativeLayout);

                m_HFineDownImageButton = (ImageButton) findViewById(R.id.m_HFineDownImageButton);		
                m_HFineDownImageButton.setOnClickListener(new View.OnClickListener() 
                {		
                    public void onClick(View v) 
                    {
                        // Move buttons pass a fixed 3 px offset on one axis.
                        m_EditDrawView.SetFocusGarnishTrans(0.0f, 3.0f);
                    }
                });
                
                m_HFineUpImageButton = (ImageButton) findViewById(R.id.m_HFineUpImageButton);		
                m_HFineUpImageButton.setOnClickListener(new View.OnClickListener()
                {		
                    public void onClick(View v) 
                    {
                        m_EditDrawView.SetFocusGarnishTrans(0.0f, -3.0f);
                    }
                });
                
                m_HFineLeftImageButton = (ImageButton) findViewById(R.id.m_HFineLeftImageButton);		
                m_HFineLeftImageButton.setOnClickListener(new View.OnClickListener()
                {		
                    public void onClick(View v) 
                    {
                        m_EditDrawView.SetFocusGarnishTrans(3.0f, 0.0f);
                    }
                });
                    
                m_HFineRightImageButton = (ImageButton) findViewById(R.id.m_HFineRightImageButton);		
                m_HFineRightImageButton.setOnClickListener(new View.OnClickListener()
                {		
                    public void onClick(View v) 
                    {
                        m_EditDrawView.SetFocusGarnishTrans(-3.0f, 0.0f);
                    }
                });

            //V1_FineButton
            m_V1FineButtonGroupRelativeLayout = (RelativeLayout) findViewById(R.id.m_V1FineButtonGroupRelativeLayout);	
                
                m_VFineSacleDownImageButton = (ImageButton) findViewById(R.id.m_VFineSacleDownImageButton);		
                m_VFineSacleDownImageButton.setOnClickListener(new View.OnClickListener() 
                {		
                    public void onClick(View v) 
                    {
                        m_EditDrawView.SetFocusGarnishScale(-0.1f);
                    }
                });
                
                m_VFineSacleUpImageButton = (ImageButton) findViewById(R.id.m_VFineSacleUpImageButton);		
                m_VFineSacleUpImageButton.setOnClickListener(new View.OnClickListener() 
                {		
                    public void onClick(View v) 
                    {
                        m_EditDrawView.SetFocusGarnishScale(0.1f);
                    }
                });
                
                m_VRecoveryImageButton = (ImageButton) findViewById(R.id.m_VRecoveryImageButton);		
                m_VRecoveryImageButton.setOnClickListener(new View.OnClickListener() 
                {		
                    public void onClick(View v) 
                    {
                        m_EditDrawView.Recovery();
                    }
                });
                
                m_VReflashImageButton = (ImageButton) findViewById(R.id.m_VReflashImageButton);		
                m_VReflashImageButton.setOnClickListener(new View.OnClickListener() 
                {		
                    public void onClick(View v) 
                    {
                        m_EditDrawView.Reflash();		
                    }
                });

            //V2_FineButton
            m_V2FineButtonGroupRelativeLayout = (RelativeLayout) findViewById(R.id.m_V2FineButtonGroupRelativeLayout);

                m_VFineDownImageButton = (ImageButton) findViewById(R.id.m_VFineDownImageButton);		
                m_VFineDownImageButton.setOnClickListener(new View.OnClickListener() 
                {		
                    public void onClick(View v) 
                    {
                        m_EditDrawView.SetFocusGarnishTrans(0.0f, 3.0f);
                    }
                });
                
                m_VFineUpImageButton = (ImageButton) findViewById(R.id.m_VFineUpImageButton);		
                m_VFineUpImageButton.setOnClickListener(new View.OnClickListener() 
                {		
                    public void onClick(View v) 
                    {
                        m_EditDrawView.SetFocusGarnishTrans(0.0f, -3.0f);
                    }
                });
                
                m_VFineLeftImageButton = (ImageButton) findViewById(R.id.m_VFineLeftImageButton);		
                m_VFineLeftImageButton.setOnClickListener(new View.OnClickListener() 
                {		
                    public void onClick(View v) 
                    {
                        m_EditDrawView.SetFocusGarnishTrans(3.0f, 0.0f);
                    }
                });
                    
                m_VFineRightImageButton = (ImageButton) findViewById(R.id.m_VFineRightImageButton);		
                m_VFineRightImageButton.setOnClickListener(new View.OnClickListener() 
                {		
                    public void onClick(View v) 
                    {
                        m_EditDrawView.SetFocusGarnishTrans(-3.0f, 0.0f);
                    }
                });            
        }
		
        // Hiding covers both orientations, so a rotation can't leave a stale group on screen.
        if(!bShow)
        {
            m_H1FineButtonGroupRelativeLayout.setVisibility(View.GONE);
            m_H2FineButtonGroupRelativeLayout.setVisibility(View.GONE);
            m_V1FineButtonGroupRelativeLayout.setVisibility(View.GONE);
            m_V2FineButtonGroupRelativeLayout.setVisibility(View.GONE);
        }
        else
        {
            // Portrait shows the V groups and landscape shows the H groups.
            if(m_EditDrawView.IsVertical())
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
    }



////////////////////////////////////////////////////////////////////////////////////////
// UI

    /**
     * Show garnish layer button
    */
    void ShowGarnishLayerButton(boolean bShowButton)
    {
        // Binds the toggle and both layer panels on the first call. Each up or down press swaps
        // the layer and then refreshes the panel so the enabled states match the new position.
        if (m_GarnishLayerButton == null)
        {
            m_GarnishLayerButton = (ImageButton) findViewById(R.id.m_GarnishLayerButton);
            m_GarnishLayerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OnShowVHGarnishLayerButtonClicked();
                }
            });

            m_VGarnishMoveLayerRelativeLayout = (RelativeLayout) findViewById(R.id.m_VGarnishMoveLayerRelativeLayout);
            m_VGarnishLayerUpButton = (ImageButton) findViewById(R.id.m_VGarnishLayerUpButton);
            m_VGarnishLayerUpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // True moves the focused item up a layer, false moves it down.
                    m_EditDrawView.SwapGarnishLayer(true);
                    OpenVHGarnishLayerButton();
                }
            });
            m_VGarnishLayerDownButton = (ImageButton) findViewById(R.id.m_VGarnishLayerDownButton);
            m_VGarnishLayerDownButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    m_EditDrawView.SwapGarnishLayer(false);
                    OpenVHGarnishLayerButton();
                }
            });

            m_HGarnishMoveLayerRelativeLayout = (RelativeLayout) findViewById(R.id.m_HGarnishMoveLayerRelativeLayout);
            m_HGarnishLayerUpButton = (ImageButton) findViewById(R.id.m_HGarnishLayerUpButton);
            m_HGarnishLayerUpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    m_EditDrawView.SwapGarnishLayer(true);
                    OpenVHGarnishLayerButton();
                }
            });
            m_HGarnishLayerDownButton = (ImageButton) findViewById(R.id.m_HGarnishLayerDownButton);
            m_HGarnishLayerDownButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    m_EditDrawView.SwapGarnishLayer(false);
                    OpenVHGarnishLayerButton();
                }
            });
        }

        // Hiding the toggle also closes both panels.
        if (bShowButton == true)
            m_GarnishLayerButton.setVisibility(View.VISIBLE);
        else {
            m_GarnishLayerButton.setVisibility(View.GONE);
            m_VGarnishMoveLayerRelativeLayout.setVisibility(View.GONE);
            m_HGarnishMoveLayerRelativeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Called when show garnish layer button clicked
    */
    void OnShowVHGarnishLayerButtonClicked()
    {
        // Acts as a toggle: if either panel is showing, both close; otherwise the panel for the
        // orientation opens.
        if (m_VGarnishMoveLayerRelativeLayout.isShown() || m_HGarnishMoveLayerRelativeLayout.isShown()) {
            CloseVHGarnishLayerButton();
        }
        else if (!m_VGarnishMoveLayerRelativeLayout.isShown() && !m_HGarnishMoveLayerRelativeLayout.isShown()) {
            OpenVHGarnishLayerButton();
        }
    }

    /**
     * Close garnish layer button
    */
    void CloseVHGarnishLayerButton()
    {
        // Closes both panels; called when no item has focus.
        m_VGarnishMoveLayerRelativeLayout.setVisibility(View.GONE);
        m_HGarnishMoveLayerRelativeLayout.setVisibility(View.GONE);
    }

    /**
     * Open garnish up/down layer button
    */
    void OpenVHGarnishLayerButton()
    {
        // Both panels are hidden before the matching one is shown, so a rotation between calls
        // can't leave the other orientation's panel visible.
        m_VGarnishMoveLayerRelativeLayout.setVisibility(View.GONE);
        m_HGarnishMoveLayerRelativeLayout.setVisibility(View.GONE);

        SetVHGarnishLayerButtonEnableState();
    }

    /**
     * Set garnish up/down layer button status
    */
    void SetVHGarnishLayerButtonEnableState()
    {
        // Check garnish layer up/down status
        if (m_EditDrawView.IsVertical()) {
            // Each button starts disabled and is enabled only when the DrawView allows that move.
            m_VGarnishMoveLayerRelativeLayout.setVisibility(View.VISIBLE);

            m_VGarnishLayerUpButton.setEnabled(false);
            if (true == m_EditDrawView.CanGarnishMoveUpLayer())
                m_VGarnishLayerUpButton.setEnabled(true);

            m_VGarnishLayerDownButton.setEnabled(false);
            if (true == m_EditDrawView.CanGarnishMoveDownLayer())
                m_VGarnishLayerDownButton.setEnabled(true);
        }
        else {
            m_HGarnishMoveLayerRelativeLayout.setVisibility(View.VISIBLE);

            m_HGarnishLayerUpButton.setEnabled(false);
            if (true == m_EditDrawView.CanGarnishMoveUpLayer())
                m_HGarnishLayerUpButton.setEnabled(true);

            m_HGarnishLayerDownButton.setEnabled(false);
            if (true == m_EditDrawView.CanGarnishMoveDownLayer())
                m_HGarnishLayerDownButton.setEnabled(true);
        }
    }
    //------------------------------------------------------------------------------------------------------------------------------------------------
    void CreateHint()
    {
        // The hint is shown once: the flag is saved before the hint appears, so it won't show on
        // later launches.
        GlobalVariable_UserInfo global = new GlobalVariable_UserInfo(this);
        global.RestoreGlobalVariable();

        // 0 means the hint has not been shown yet.
        if (global.GetShowEditHint() == 0) {

            global.SetShowEditHint(1);
            global.SaveGlobalVariable();

            m_HintEditButtonGroupFrameLayout = (FrameLayout) findViewById(R.id.m_HintEditButtonGroupFrameLayout);
            m_HintEditButtonGroupFrameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onHintEditButtonGroupRelativeLayoutClicked(v);
                }
            });
            // The whole overlay catches taps so one tap anywhere dismisses it.
            m_HintEditButtonGroupFrameLayout.setVisibility(View.VISIBLE);

            m_HintEditButtonGroupWebView = (GifWebView) findViewById(R.id.m_HintEditButtonGroupWebView);
            WebSettings webSettings = m_HintEditButtonGroupWebView.getSettings();
            webSettings.setSupportZoom(false);
            webSettings.setBuiltInZoomControls(false);
            // On Lollipop and later the web view height wraps its content.
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                m_HintEditButtonGroupWebView.getLayoutParams().height = WebView.LayoutParams.WRAP_CONTENT;
            }
            // Transparent background so only the animation covers the screen.
            m_HintEditButtonGroupWebView.setBackgroundColor(0);
            m_HintEditButtonGroupWebView.getBackground().setAlpha(0);

            // The hint page is loaded from the app's assets.
            m_HintEditButtonGroupWebView.loadUrl("file:///android_asset/HINT_PRINGO/edit_button_group_hint.html");
        }
    }
    //------------------------------------------------------------------------------------------------------------------------------------------------
    public void onHintEditButtonGroupRelativeLayoutClicked(View v)
    {
        // Stops playback and removes the web view so the animation stops using resources.
        m_HintEditButtonGroupWebView.stopLoading();
        m_HintEditButtonGroupFrameLayout.setVisibility(View.GONE);
        m_HintEditButtonGroupFrameLayout.removeAllViews();
    }
// UI
////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Create DefaultOrgThumbnail (Original bitmap includes matrix)
    */
    boolean CreateDefaultOrgThumbnail(float fScale, float fBoundX, float fBoundY)
    {
        // Builds the filter thumbnail at one quarter of print size from the original-quality
        // photo, plus an unmatrixed copy for the filter strip. For example, scale 1.667 gives
        // fScale 0.417, and a matrix x-translation of 50 with bound 20 gives a shift of 12.5 px.
        LOG.i("CreateDefaultOrgThumbnail", "CreateDefaultOrgThumbnail");

        float fMoveX = 0, fMoveY = 0;
        float values[] = new float[9];
        // The photo item supplies the position, rotation and scale of the photo on the page.
        GarnishItem editPhotoGarnishItem =  m_EditDrawView.GetEditPhotoGarnishItem();

        // The photo's translation is measured from the page's bounds and brought to thumbnail
        // scale, so the thumbnail crops like the printed page.
        editPhotoGarnishItem.GetMatrix().getValues(values);

        // Base on zoom
        fMoveX = (values[Matrix.MTRANS_X]*fScale)-(fBoundX*fScale);		// For crop short
        fMoveY = (values[Matrix.MTRANS_Y]*fScale)-(fBoundY*fScale);		// For crop long

        // Set matrix
        Matrix localMatrix = new Matrix();			// Must not recycle
        // Translation is set first and rotation and scale are pre-applied, so the bitmap is
        // scaled, then rotated, then moved, the same order the item's own matrix uses.
        localMatrix.setTranslate(fMoveX, fMoveY);
        // Rotation and scale come from the photo item.
        localMatrix.preRotate(editPhotoGarnishItem.GetDegree());
        localMatrix.preScale(editPhotoGarnishItem.GetScale(), editPhotoGarnishItem.GetScale());


        // The matrix is kept so FilterAdapter can draw filtered copies of the unmatrixed bitmap
        // into the same frame.
        CreateDefaultOrgThumbnailMatrix(localMatrix);
        // Previous thumbnail, recycled once the new one is in place
        Bitmap oldOrgThumbnailBmp = m_DefaultOrgThumbnailBmp;

        // Create fixed size thumbnail
        // Divide by DEFAULT_ORG_THUMBNAIL_VIEW_SCALE is to reduce its occupation
        BitmapMonitorResult bitmapMonitorResult =
                BitmapMonitor.CreateBitmap(m_iW4x6/DEFAULT_ORG_THUMBNAIL_VIEW_SCALE, m_iH4x6/DEFAULT_ORG_THUMBNAIL_VIEW_SCALE, Bitmap.Config.ARGB_8888);
        // On failure the old thumbnail is kept and not recycled.
        if(false == bitmapMonitorResult.IsSuccess())
            return false;

        Bitmap bmp = bitmapMonitorResult.GetBitmap();

        // Set bk color
        bmp.eraseColor(getResources().getColor(R.color.WHITE));


        Canvas canvas = new Canvas(bmp);
        // canvas.setMatrix replaces the canvas matrix, and the scale below is applied on top of
        // it.
        canvas.setMatrix(localMatrix);

        // Zoom ratio
        canvas.scale(fScale, fScale);
        // GetUIBitmap(true) gives the bitmap used for the original thumbnail;
        // CreateDefaultUIThumbnail calls it without the argument.
        canvas.drawBitmap( editPhotoGarnishItem.GetUIBitmap(true), 0, 0, m_NormalPaint);
        m_DefaultOrgThumbnailBmp = bmp;
        // The old thumbnail is recycled only after the new one has replaced it, so an ImageView
        // never shows a recycled bitmap in between.
        if(oldOrgThumbnailBmp != null)
            oldOrgThumbnailBmp.recycle();


        // The unmatrixed copy is always rebuilt, so filters work from the current photo.
        if(m_DefaultOrgThumbnailNoMatrixBmp != null)
            m_DefaultOrgThumbnailNoMatrixBmp.recycle();

        m_DefaultOrgThumbnailNoMatrixBmp = null;
        if( m_DefaultOrgThumbnailNoMatrixBmp == null )
        {
            // Divide by DEFAULT_ORG_THUMBNAIL_VIEW_SCALE is to reduce its occupation
            BitmapMonitorResult bitmapMonitorResultNoMatrixBmp =
                    BitmapMonitor.CreateBitmap( (int)(editPhotoGarnishItem.GetUIBitmap(true).getWidth()*m_ViewScale/DEFAULT_ORG_THUMBNAIL_VIEW_SCALE),
                            (int)(editPhotoGarnishItem.GetUIBitmap(true).getHeight()*m_ViewScale/DEFAULT_ORG_THUMBNAIL_VIEW_SCALE),
                            Bitmap.Config.ARGB_8888
                    );
            // Its size is the UI bitmap times m_ViewScale over 4, which is print-level size at one
            // quarter, matching the page thumbnail.
            if(false == bitmapMonitorResultNoMatrixBmp.IsSuccess())
                return false;

                m_DefaultOrgThumbnailNoMatrixBmp = bitmapMonitorResultNoMatrixBmp.GetBitmap();
            if(m_DefaultOrgThumbnailNoMatrixBmp == null)
                return false;

            // Drawn at the same fScale but without position, rotation or scale; FilterAdapter adds
            // the matrix after filtering.
            Canvas canvasNoMatrix = new Canvas(m_DefaultOrgThumbnailNoMatrixBmp);
            canvasNoMatrix.scale(fScale, fScale);		// 縮放
            canvasNoMatrix.drawBitmap( editPhotoGarnishItem.GetUIBitmap(true), 0, 0, m_NormalPaint);
        }

        return true;
    }

    /**
     * Create DefaultOrgThumbnail matrix
    */
    void CreateDefaultOrgThumbnailMatrix(Matrix matrix)
    {
        // One matrix object is reused and overwritten on each call.
        if(m_DefaultOrgThumbnailMatrix == null)
            m_DefaultOrgThumbnailMatrix = new Matrix();

        // set copies all values, so later changes to the caller's matrix don't reach this one.
        m_DefaultOrgThumbnailMatrix.reset();
        m_DefaultOrgThumbnailMatrix.set(matrix);
    }

    /**
     * Create fixed UI thumbnail bitmap
    */
    boolean CreateDefaultUIThumbnail(float fScale, float fBoundX, float fBoundY)
    {
        // Same framing as CreateDefaultOrgThumbnail, but drawn from the current UI bitmap, so an
        // applied filter shows behind border thumbnails.
        LOG.i("CreateDefaultUIThumbnail", "CreateDefaultUIThumbnail");

        float fMoveX = 0, fMoveY = 0;
        float values[] = new float[9];
        // The photo item's matrix gives the same page framing as the original thumbnail.
        GarnishItem editPhotoGarnishItem = m_EditDrawView.GetEditPhotoGarnishItem();
        editPhotoGarnishItem.GetMatrix().getValues(values);

        // Base on zoom
        fMoveX = (values[Matrix.MTRANS_X]*fScale)-(fBoundX*fScale);		// 裁切長編要補的
        fMoveY = (values[Matrix.MTRANS_Y]*fScale)-(fBoundY*fScale);		// 裁切寬編要補的

        // Set matrix
        Matrix localMatrix = new Matrix();			// this matrix never recycle
        // The same transform order as in CreateDefaultOrgThumbnail.
        localMatrix.setTranslate(fMoveX, fMoveY);
        localMatrix.preRotate(editPhotoGarnishItem.GetDegree());
        localMatrix.preScale(editPhotoGarnishItem.GetScale(), editPhotoGarnishItem.GetScale());

        // Writes the same values as the original thumbnail build, so the shared matrix stays
        // consistent.
        CreateDefaultOrgThumbnailMatrix(localMatrix);

        // Previous thumbnail, recycled once the new one is in place
        Bitmap oldUIThumbnailBmp = m_DefaultUIThumbnailBmp;

        // Create fixed size thumbnail
        // Divide by DEFAULT_ORG_THUMBNAIL_VIEW_SCALE is to reduce its occupation
        BitmapMonitorResult bitmapMonitorResult =
                BitmapMonitor.CreateBitmap(m_iW4x6/DEFAULT_ORG_THUMBNAIL_VIEW_SCALE, m_iH4x6/DEFAULT_ORG_THUMBNAIL_VIEW_SCALE, Bitmap.Config.ARGB_8888);
        // On failure the previous UI thumbnail stays in use.
        if(false == bitmapMonitorResult.IsSuccess())
            return false;

        Bitmap bmp = bitmapMonitorResult.GetBitmap();

        // Se bk color
        bmp.eraseColor(getResources().getColor(R.color.WHITE));

        // Be aware this bmp not recycle

        Canvas canvas = new Canvas(bmp);
        canvas.setMatrix(localMatrix);

        // Zoom ratio
        canvas.scale(fScale, fScale);
        // Drawn from the filtered UI bitmap rather than the original.
        canvas.drawBitmap( editPhotoGarnishItem.GetUIBitmap(), 0, 0, m_NormalPaint);
        m_DefaultUIThumbnailBmp = bmp;

        // The old bitmap is recycled only after the swap.
        if(oldUIThumbnailBmp != null)
            oldUIThumbnailBmp.recycle();

        return true;
    }

    /**
     * Generate thumbnail
    */
    boolean CreatePictureEditThumbnail()
    {
        // Recomputes the border and filter item sizes for the current print size and rebuilds both
        // page thumbnails. It then refreshes the border backgrounds and hands the filter adapter a
        // new original. Any bitmap failure shows out of memory and returns false.
        LOG.i("CreatePictureEditThumbnail", "CreatePictureEditThumbnail");

        // Thumbnail scale relative to the UI bitmap, for example 1.667 / 4 = 0.417.
        float fScale = m_ViewScale/DEFAULT_ORG_THUMBNAIL_VIEW_SCALE;

        // Set item space
        m_BorderViewHorizontalSpacing = 12;
        m_FilterViewHorizontalSpacing = 12;

        // Set item size
        m_iBorderItemSizeWidth = (int)(m_iW4x6/m_ViewScale/DEFAULT_ORG_THUMBNAIL_VIEW_SCALE) + m_BorderViewHorizontalSpacing;
        // For example, 1200 / 1.667 / 4 = 180, plus 12 spacing gives a 192 px wide item; 1800 /
        // 1.667 / 4 = 270 high.
        m_iBorderItemSizeHeight = (int)(m_iH4x6/m_ViewScale/DEFAULT_ORG_THUMBNAIL_VIEW_SCALE);

        // Filter items use the same size as border items.
        m_iFilterItemSizeWidth = (int)(m_iW4x6/m_ViewScale/DEFAULT_ORG_THUMBNAIL_VIEW_SCALE) + m_FilterViewHorizontalSpacing;
        m_iFilterItemSizeHeight = (int)(m_iH4x6/m_ViewScale/DEFAULT_ORG_THUMBNAIL_VIEW_SCALE);


        // Both thumbnails must succeed before the adapters are touched.
        if(CreateDefaultOrgThumbnail(fScale, m_EditDrawView.GetBoundX(), m_EditDrawView.GetBoundY()) == false ) {
            ShowGetBitmapErrorAlertDialog(getString(R.string.CREATE_BITMAP_OUT_OF_MEMORY));
            return false;
        }

        // The UI thumbnail is shown behind each border.
        if(CreateDefaultUIThumbnail(fScale, m_EditDrawView.GetBoundX(), m_EditDrawView.GetBoundY()) == false ) {
            ShowGetBitmapErrorAlertDialog(getString(R.string.CREATE_BITMAP_OUT_OF_MEMORY));
            return false;
        }


        // Visible border items redraw their backgrounds with the new UI thumbnail.
        if(m_BorderAdapter != null) {
            m_BorderAdapter.ReflashViewScope();
        }

        // The cache is cleared first because every cached filter thumbnail was made from the old
        // photo.
        if(m_FilterAdapter != null) {
            m_FilterAdapter.ClearCache();
            m_FilterAdapter.SetOrgThumbnail(m_DefaultOrgThumbnailNoMatrixBmp);
            m_FilterAdapter.notifyDataSetChanged();
        }


        return true;
    }

	/**
	 * Binds the roller panel on the first call. Each call then restarts the catalog load: the old
	 * adapter and loader are stopped, a new adapter is made, and the catalog thumbnails load from
	 * the SD card config folder and the asset catthumb folder.
	 */
	boolean CreateRollerCatalog()
	{
		// The group layout doubles as the bound-once marker.
		if( m_RollerGroupRelativeLayout == null )
		{
			m_RollerViewHorizontalSpacing = 12;

			m_RollerCatalogHorizontalListView = ( HorizontalListView )findViewById( R.id.m_RollerCatalogHorizontalListView );
			m_RollerCatalogRelativeLayout = ( RelativeLayout )findViewById( R.id.m_RollerCatalogRelativeLayout );

			m_RollerListRelativeLayout = ( RelativeLayout )findViewById( R.id.m_RollerListRelativeLayout );
			// The list panel sits above the catalog strip and is one item tall plus four spacings.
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
			// The download button takes the border catalog size so both catalog strips match.
			m_RollerDownloadCenterImageButton.getLayoutParams().height = m_iBorderCatalogItemSize;
			m_RollerDownloadCenterImageButton.getLayoutParams().width = m_iBorderCatalogItemSize;
			RelativeLayout.LayoutParams BorderDownloadCenterImageButton_LP = ( RelativeLayout.LayoutParams )m_RollerDownloadCenterImageButton.getLayoutParams();
			// The margins use the border catalog spacing that CreateBorderCatalog set earlier in
			// onCreate.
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

			// Found again after the buttons; the same view is returned.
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

		// The item list stays hidden until RollerLoadFinishListener fills it.
		m_RollerHorizontalListView.setVisibility( View.INVISIBLE );

		// The old adapter is detached, its thumbnail work stopped and its cache cleared before
		// being dropped.
		if( m_RollerCatalogAdapter != null )
		{
			m_RollerCatalogHorizontalListView.setAdapter( null );

			m_RollerCatalogAdapter.StopReflashThumbnail();
			m_RollerCatalogAdapter.ClearCache();
			m_RollerCatalogAdapter = null;
		}

		// A fresh adapter each time, because the catalog list may change after a download.
		m_RollerCatalogAdapter = new RollerCatalogAdapter( this, m_RollerCatalogHorizontalListView, HORIZONTAL_CACHE_BITMAP_SIZE, PENDDING_SIZE );

		// Stopping the previous loader keeps a slower earlier load from calling the finish
		// listener later.
		if( m_RollerCatalogLoader != null )
		{
			m_RollerCatalogLoader.Stop();
			m_RollerCatalogLoader = null;
		}

		// One listener instance is reused by every loader.
		if( m_RollerCatalogLoadFinishListener == null )
		{
			m_RollerCatalogLoadFinishListener = new RollerCatalogLoadFinishListener();
		}

		// The loader fills this same list object each time.
		if( m_strRollerCatalogPathList == null )
		{
			m_strRollerCatalogPathList = new ArrayList< String >();
		}

		// Catalog entries pass through the roller security checker.
		m_RollerCatalogLoader = new RollerCatalogLoader( this, m_RollerGarnishSecurity, m_RollerCatalogLoadFinishListener );
		// SD card catalogs live under <app root>/IMG_PRINGO/roller/config, and built-in ones under
		// the asset catthumb folder.
		String strRollerFolderPath = "/IMG_PRINGO/roller/config";
		String strAssetsAndroidPath = "IMG_PRINGO/roller" + "/" + "catthumb";
		m_RollerCatalogLoader.LoadThumbnailFromSDCardAndAssets(
				FileUtility.GetSDAppRootPath( this ) + strRollerFolderPath,
				strAssetsAndroidPath,
				m_strRollerCatalogPathList );
		// Runs as an AsyncTask; the finish listener fires on completion.
		m_RollerCatalogLoader.execute( new String[0] );

		return true;
	}

	/**
	 * Toggles the roller item panel and swaps the open/close icon to match.
	 */
	public void onOpenRollerListImageButton( View v )
	{
		// The panel itself is checked, so a tap closes it even while the list is still INVISIBLE.
		if( m_RollerListRelativeLayout.isShown() )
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

	/**
	 * Loads the items of one roller catalog after its security check passes. For example, a
	 * catalog thumbnail at ".../roller/catthumb/x.png" with folder name N lists thumbnails from
	 * ".../roller/N/thumb". Returns false when the check fails; the new adapter is then left
	 * unattached.
	 */
	boolean CreateRoller( String strCatalogFilePath )
	{
		// The old adapter is torn down the same way as in CreateRollerCatalog.
		if( m_RollerAdapter != null )
		{
			m_RollerHorizontalListView.setAdapter( null );

			m_RollerAdapter.StopReflashThumbnail();
			m_RollerAdapter.ClearCache();
			m_RollerAdapter = null;
		}

		// A new adapter is bound to the item list.
		m_RollerAdapter = new RollerAdapter( this, m_RollerHorizontalListView, HORIZONTAL_CACHE_BITMAP_SIZE, PENDDING_SIZE );

		// Roller items are checked through the shared roller checker.
		GarnishSecurity mGarnishSecurity = m_RollerGarnishSecurity;

		if( m_strRollerThumbnailPathList == null )
		{
			m_strRollerThumbnailPathList = new ArrayList< String >();
		}

		// thumbnails live in "<catalog parent>/<catalog folder name>/thumb"
		String strAssetsPath = GarnishItemUtility.GetCatalogFolderName( strCatalogFilePath );
		// The path is built by dropping /catthumb from the catalog's folder and adding the catalog
		// folder name and /thumb; the same folder serves as both the SD card and asset location.
		String strAssetsAndroidPath = FileUtility.GetFolderFullPath( strCatalogFilePath ).replace( "/catthumb", "" ) + "/"
				+ strAssetsPath + "/thumb";

		// A running item load is stopped before a new one starts.
		if( m_RollerLoader != null )
		{
			m_RollerLoader.Stop();
			m_RollerLoader = null;
		}

		if( m_RollerLoadFinishListener == null )
		{
			m_RollerLoadFinishListener = new RollerLoadFinishListener();
		}

		LOG.i( "CheckItemVerify strCatalogFilePath", strCatalogFilePath );

		// A catalog that fails verification loads no items.
		if( !mGarnishSecurity.CheckItemVerify( strCatalogFilePath ) )
		{
			return false;
		}

		// Items don't need their own security check, so the loader gets null.
		m_RollerLoader = new RollerLoader( this, 
				null,
				m_RollerLoadFinishListener );

		m_RollerLoader.LoadThumbnailFromSDCardAndAssets(
				strAssetsAndroidPath,
				strAssetsAndroidPath,
				m_strRollerThumbnailPathList );

		// The finish listener shows the list and clicks item 0.
		m_RollerLoader.execute( new String[0] );

		return true;
	}

	/**
	 * Turns the drawn roller strokes into garnish items. Type 2 strokes are handled alone;
	 * otherwise types 0 and 1 are each converted when present. The stroke layer is cleared
	 * afterwards.
	 */
	public void onApplyRollerButtonClicked( View v )
	{
		// Zoom is reset so regions and bitmaps are taken at the base view scale.
		m_EditDrawView.ResetZoom();

		// Each conversion first switches to garnish mode so the result can be fine-tuned.
		if( HaveRoller( 2 ) )
		{
			onGarnishImageButtonClicked( m_ColorGarnishImageButton, "IMG_PRINGO/cgarnish" );
			AddRoller( 2 );
		}
		else
		{
			// Types 0 and 1 can both be present and are added as separate items.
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

		// Strokes are cleared whether or not anything was added.
		m_EditDrawView.ClearRoller();
	}

	/**
	 * Thin pass-through so callers check stroke presence per type.
	 */
	boolean HaveRoller( int iRollerType )
	{
		return m_EditDrawView.HaveRoller( iRollerType );
	}

	/**
	 * Captures one roller type's strokes as a bitmap, scales it to print resolution and adds it as
	 * an item. Type 2 becomes two items, types 0 and 1, sharing a compose ID. Returns false when
	 * there is no region or a bitmap step fails.
	 */
	boolean AddRoller( int iRollerType )
	{
		// A null or empty region means nothing was drawn for this type.
		Region rollerRegion = m_EditDrawView.GetRollerRegion( iRollerType );
		if( rollerRegion == null )
		{
			return false;
		}

		// An empty region adds nothing.
		if( rollerRegion.isEmpty() )
		{
			return false;
		}

		// For example, bounds left 100, top 50, 200 x 80 with a largest piece of 40 give x 80, y
		// 30 and a 240 x 120 capture, scaled by 1.667 to 400 x 200.
		Rect rectRoller = rollerRegion.getBounds();

		// grow the region bounds by the largest roller size so the stroke edges are kept
		float fRollerMaxSize = m_EditDrawView.GetMaxRollerSize( iRollerType ) + ROLLER_BITMAP_OFFSET;

		// Half the largest piece size is added on each side so piece edges past the region aren't
		// cut.
		int iGarnishX = ( int )( rectRoller.left - fRollerMaxSize / 2f );
		int iGarnishY = ( int )( rectRoller.top - fRollerMaxSize / 2f );
		int iGarnishWidth = ( int )( rectRoller.width() + fRollerMaxSize );
		int iGarnishHeight = ( int )( rectRoller.height() + fRollerMaxSize );
		// The capture is in view pixels; multiplying by m_ViewScale gives print pixels.
		int iScaledWidth = ( int )( iGarnishWidth * m_ViewScale );
		int iScaledHeight = ( int )( iGarnishHeight * m_ViewScale );

		LOG.i( "Roller X", String.valueOf( iGarnishX ) );

		LOG.i( "Roller Y", String.valueOf( iGarnishY ) );

		LOG.i( "Roller iWidth", String.valueOf( iGarnishWidth ) );
		LOG.i( "Roller iHeight", String.valueOf( iGarnishHeight ) );

		BitmapMonitorResult setScaleBitmapResult = null;
		long lGarnishID = 0;

		// The compose ID is only used when type 2 produces two items.
		long lComposeID = GarnishItem.CreateComposeID();

		// roller type 2 is split into two garnishes (types 0 and 1) sharing one compose ID
		int iDoCount = 1;
		// Type 2 runs the loop twice, once per part.
		if( iRollerType == 2 )
		{
			iDoCount = 2;
		}

		// Holds the value passed in AddGarnish's third argument, the slot other callers use for
		// the garnish type: 3 for type 0, 6 for type 1.
		int iAnchorPosition = 3;

		// Each pass makes a fresh capture bitmap of the padded size.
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

			// For type 2 the first pass captures type 0 and the second type 1.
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

			// Draws this type's strokes into the capture bitmap at the given origin.
			m_EditDrawView.GetRollerBitmap( createBitmap, iGarnishX, iGarnishY, iGarnishType );

			// Scaled with filtering to print size.
			setScaleBitmapResult = BitmapMonitor.CreateScaledBitmap( createBitmap, iScaledWidth, iScaledHeight, true );

			if( !setScaleBitmapResult.IsSuccess() )
			{
				ShowGetBitmapErrorAlertDialog( BitmapMonitorResult.GetError( this, setScaleBitmapResult.GetResult() ) );
				return false;
			}

			Bitmap setGarnishBitmap = setScaleBitmapResult.GetBitmap();

			int xMoveDirection_New = 0;

			// Type 0 becomes a 3 item and type 1 a 6 item.
			if( iGarnishType == 0 )
			{
				iAnchorPosition = 3;
			}
			else if( iGarnishType == 1 )
			{
				iAnchorPosition = 6;
			}

			// Only type 2 passes the shared compose ID; a single item gets none.
			if( iRollerType == 2 )
			{
				lGarnishID = m_EditDrawView.AddGarnish( setGarnishBitmap, new PointF( rectRoller.centerX(), rectRoller.centerY() ), iAnchorPosition, null, xMoveDirection_New, lComposeID );
			}
			else
			{
				lGarnishID = m_EditDrawView.AddGarnish( setGarnishBitmap, new PointF( rectRoller.centerX(), rectRoller.centerY() ), iAnchorPosition, null, xMoveDirection_New );
			}

			// -1 means the add failed.
			if( lGarnishID == -1L )
			{
				ShowGetBitmapErrorAlertDialog( getString( R.string.CREATE_BITMAP_OUT_OF_MEMORY ) );
				return false;
			}

			// The item just added is looked up by ID so its original can be saved to temp.
			GarnishItem saveGarnishItem = m_EditDrawView.GetGarnishFromLast( lGarnishID );
			GarnishItem.SaveGarnishORGBitmap( this, "/temp", saveGarnishItem, setGarnishBitmap );

			// Both bitmaps are recycled once the item and its saved original exist.
			setGarnishBitmap.recycle();
			createBitmap.recycle();
		}

		return true;
	}

	/**
	 * Drops the strokes and returns to the brush and roller menu.
	 */
	public void onCancelRollerButtonClicked( View v )
	{
		m_EditDrawView.ResetZoom();

		// Passing the menu button lets DecideEditButtonState highlight it.
		onBrushAndRollerImageButtonClicked( m_BrushAndRollerImagebutton );
		m_EditDrawView.ClearRoller();
	}

	/**
	 * Clears drawn strokes but stays in roller mode.
	 */
	public void onClearRollerButtonClicked( View v )
	{
		m_EditDrawView.ClearRollerScreen();
	}

	/**
	 * Thin pass-throughs that RollerAdapter uses to configure the DrawView.
	 */
	void SetRollerType( int iRollerType )
	{
		m_EditDrawView.SetRollerType( iRollerType );
	}

	void SetRollerMethod( int iRollerMethod )
	{
		m_EditDrawView.SetRollerMethod( iRollerMethod );
	}

	/**
	 * Binds the brush panel on the first call, then makes a new adapter and lets BrushLoader
	 * attach it and restore or reset the selection.
	 */
	void CreateBrush()
	{
		// The panel doubles as the bound-once marker.
		if( m_BrushRelativeLayout == null )
		{
			m_BrushViewHorizontalSpacing = 12;

			m_BrushRelativeLayout = ( RelativeLayout )findViewById( R.id.m_BrushRelativeLayout );

			m_BrushHorizontalListView = ( HorizontalListView )findViewById( R.id.m_BrushHorizontalListView );

			m_BrushSeekBarListener = new BrushSeekBarListener();
			m_BrushSeekBar = ( SeekBar )findViewById( R.id.m_BrushSeekBar );
			// The same listener instance is reused.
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
			// The GS and colour paint buttons are one brush item square, with spacing on the
			// right.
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

		// The old adapter is simply dropped; it has no thread or cache to stop.
		if( m_BrushAdapter != null )
		{
			m_BrushAdapter = null;
		}

		// The new adapter also takes over the list's item click listener.
		m_BrushAdapter = new BrushAdapter( this, m_BrushHorizontalListView );

		// Attaches the adapter and selects a brush.
		BrushLoader brushLoader = new BrushLoader();
		brushLoader.LoadThumbnail();
	}

	/**
	 * Returns the colour stored at iIndex, or 0 when the index is past the list, which gives a
	 * transparent background.
	 */
	int FakeReflashBrushImage( int iIndex )
	{
		if( iIndex < m_iRecentBrushList.size() )
		{
			return m_iRecentBrushList.get( iIndex );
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

	/**
	 * Turns the drawn brush strokes into items, type 0 and type 1 separately, then clears the
	 * stroke layer.
	 */
	public void onApplyBrushButtonClicked( View v )
	{
		m_EditDrawView.ResetZoom();

		// Each conversion switches to garnish mode first.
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

		// Strokes are cleared whether or not anything was added.
		m_EditDrawView.ClearBrush();
	}

	boolean HaveBrush( int iBrushType )
	{
		return m_EditDrawView.HaveBrush( iBrushType );
	}

	// Brush
	boolean AddBrush( int type )
	{
		// Same capture-and-scale steps as AddRoller, with BRUSH_BITMAP_OFFSET padding.
		Region brush_res = m_EditDrawView.GetBrushRegion( type );
		if( brush_res == null )
		{
			return false;
		}
		else if( brush_res.isEmpty() )
		{
			return false;
		}

		// For example, bounds left 100, top 40, 300 x 120 with a largest size 20 + 30 = 50 give x
		// 75, y 15 and a 350 x 170 capture.
		Rect brush_res_bounds = brush_res.getBounds();

		// Padding covers half the largest brush plus offset on every side.
		float max_brush_size = m_EditDrawView.GetMaxBrushSize( type );
		max_brush_size += BRUSH_BITMAP_OFFSET;
		
		// Integer casts truncate, so fractional half-sizes round toward zero.
		int iX = (int)( brush_res_bounds.left - max_brush_size / 2);
		int iY = (int)( brush_res_bounds.top - max_brush_size / 2);
		int iWidth = (int)( brush_res_bounds.width() + max_brush_size);
		int iHeight = (int)( brush_res_bounds.height() + max_brush_size);
		
		// Print-size dimensions used for the scaled copy.
		int iViewWidth = (int)( iWidth * m_ViewScale );
		int iViewHeight = (int)( iHeight * m_ViewScale );			
		
		LOG.i("Brush X",  String.valueOf( iX ) );
		LOG.i("Brush Y",  String.valueOf( iY ) );
		LOG.i("Brush iWidth",  String.valueOf( iWidth ) );
		LOG.i("Brush iHeight",  String.valueOf( iHeight ) );
		
		// The capture is in view pixels.
		BitmapMonitorResult res = BitmapMonitor.CreateBitmap( iWidth, iHeight, android.graphics.Bitmap.Config.ARGB_8888 );
		if( !res.IsSuccess() )
		{
			ShowGetBitmapErrorAlertDialog( BitmapMonitorResult.GetError( this, res.GetResult( ) ) );
			return false;
		}
		
		Bitmap brush_bitmap = res.GetBitmap();
				
		// Draws only this type's strokes, offset by the capture origin.
		m_EditDrawView.GetBrushBitmap( brush_bitmap, iX, iY, type );					
		
		// Scaled with filtering up to print size.
		BitmapMonitorResult res_zoom_brush_bitmap = BitmapMonitor.CreateScaledBitmap( brush_bitmap, iViewWidth, iViewHeight, true);
		if( !res_zoom_brush_bitmap.IsSuccess() )
		{
			ShowGetBitmapErrorAlertDialog( BitmapMonitorResult.GetError( this, res_zoom_brush_bitmap.GetResult( ) ) );
			brush_bitmap.recycle();
			return false;
		}
		
		Bitmap brush_zoomout_bitmap = res_zoom_brush_bitmap.GetBitmap();		

		// Garnish type passed to AddGarnish: 3 for roller, 6 for brush
		int iGarnishType;
		if( type == 0 ) // roller
		{
			iGarnishType = 3;
		}
		else if( type == 1 ) //brush
		{
			iGarnishType = 6;
		}
		else
		{
			iGarnishType = 3;
		}

		// Brush type 0 becomes a type 3 item, type 1 a type 6 item, and any other type falls back
		// to 3.
		long lGarnishID = m_EditDrawView.AddGarnish( brush_zoomout_bitmap, new PointF( brush_res_bounds.centerX(), brush_res_bounds.centerY() ), iGarnishType, null, 0 );
		if( lGarnishID == -1L )
		{
			ShowGetBitmapErrorAlertDialog( getString( R.string.CREATE_BITMAP_OUT_OF_MEMORY ) );
			brush_zoomout_bitmap.recycle();
			brush_bitmap.recycle();
			return false;
		}
		
		// Save Original Bitmap
		GarnishItem.SaveGarnishORGBitmap( this, "/temp", m_EditDrawView.GetGarnishFromLast( lGarnishID ), brush_zoomout_bitmap );
		
		// Both bitmaps are recycled after the add and the save.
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
		
		// Cancel discards strokes after returning to the menu.
		m_EditDrawView.ClearBrush();
	}
	
	/**
	 * Clears strokes but stays in brush mode.
	 */
	public void onClearBrushButtonClicked( View view )
	{		
		//Clean Brush
		m_EditDrawView.ClearBrush();
	}
	
	/**
	 * Selects the GS brush: GS colour with brush type 1, and clears the recent colour selection so
	 * no check mark shows.
	 */
	public void onGSBrushImageButtonClicked( View view )
	{
		//Set brush color
		SetBrushColor( getResources().getColor( R.color.GS_COLOR ) );            		
		// Type 1 marks GS strokes, which AddBrush turns into type 6 items.
		SetBrushType( 1 );
		// -1 leaves no recent colour checked.
		m_iSelectBrush = -1;
		m_BrushAdapter.ReflashViewScope();
	}
			
	public void onColorPaintBrushImageButtonClicked( View view )
	{
		// ACTION_COLORPAINTPAGE		
		Intent intent = new Intent();
		// The QR plugin screen doubles as the colour picker.
		intent.setClass( this, QRCodePluginActivity.class );
		Bundle bundle = new Bundle();

		// ONLYPAGE 2 opens only the colour page; the pick returns as request 27.
		bundle.putInt( "ONLYPAGE", 2 );
		intent.putExtras( bundle );	
		startActivityForResult( intent, 27 );	
	}
		
	/**
	 * Applies a picked brush colour. Colour type 0 is a normal brush saved to the colour history,
	 * and any other type is a GS brush.
	 */
	public void SetBrushFromColorPaint( Intent data )
	{
		// The default is opaque black when the extra is missing.
		int iColor = data.getIntExtra ("color", 0xff000000);
		int iSelectPage = data.getIntExtra ("color_type", 0);
		
		//Set brush color
		SetBrushColor( iColor );
		
		//Set brush type
		if( iSelectPage == 0 )
		{
			// Normal colours draw with brush type 0.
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
			// The history is restored, extended and saved, so other screens see the new colour.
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
			return false;
		}
		
		// CreatePictureEditThumbnail runs first because SetOrgThumbnail below copies the
		// unmatrixed thumbnail it produces.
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

		// The old adapter's thumbnail work stops and its cache clears before a new adapter
		// replaces it.
		if( m_FilterAdapter != null )
		{
			m_FilterHorizontalListView.setAdapter( null );
			m_FilterAdapter.StopReflashThumbnail();
			m_FilterAdapter.ClearCache();
			m_FilterAdapter = null;
		}
		
		//to show outside loading
		m_FilterAdapter = new FilterAdapter( this, m_FilterHorizontalListView, HORIZONTAL_CACHE_BITMAP_SIZE, PENDDING_SIZE );
		
		//to load filter icon item
		m_FilterAdapter.SetOrgThumbnail( m_DefaultOrgThumbnailNoMatrixBmp );
		
		//to load filter item
		FakeLoadFilterFromSDCard();
		
		// Fails only when the thumbnails can't be built.
		return true;
	}		
	
	/**
	 * Fills the fixed list of 36 filters once, then sizes the strip and attaches the adapter on
	 * every call.
	 */
	void FakeLoadFilterFromSDCard()
	{	
		// The count also sets the adapter's list size.
		m_iFilterCount = 36;

		//to create filter object
		if( m_FilterColorValueList == null )
		{
			// Built only once, so HSLC values the user set survive later CreateFilter calls.
			m_FilterColorValueList = new ArrayList<FilterColorValue>();
			
			//add blank
			for( int i = 0; i < m_iFilterCount; i++ )
			{
				m_FilterColorValueList.add( new FilterColorValue( ) );
			}
					
			// Names and types are filled in the same order, so each index pairs one name with one
			// filter.
			int iIndex = 0;
			// -1 marks the original, which shows no name label.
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
			// Index 0 is the no-filter entry.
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
			
			
			// For example, a 270 px high, 192 px wide item gives a 38 px label.
			m_iFilterItemNameSizeHeight = m_iFilterItemSizeHeight / 7;
			
			// The larger side sets the label height, so landscape thumbnails get a readable label.
			if( m_iFilterItemSizeHeight < m_iFilterItemSizeWidth )
			{
				m_iFilterItemNameSizeHeight = m_iFilterItemSizeWidth / 7;
			}
		}
		
		//to adjust adapter
		m_FilterHorizontalListView.getLayoutParams().height = m_iFilterItemSizeHeight + m_iFilterItemNameSizeHeight;
		// The strip is one thumbnail plus its label tall.
		m_FilterHorizontalListView.setAdapter( m_FilterAdapter );
		m_FilterAdapter.notifyDataSetChanged();
	}

	/**
	 * Applies a preset filter to the item's view-scale bitmap. It starts from the backup copy, so
	 * filters don't stack, then marks the edit as changed.
	 */
	void SetImageFilter( GarnishItem Item, IMAGE_FILTER_TYPE FilterType )
	{
		// A mutable copy of the unfiltered backup; the backup itself is never filtered.
		BitmapMonitorResult	copyToMatrix = BitmapMonitor.Copy( Item.GetBackUpViewScaleBitmap( ), Bitmap.Config.ARGB_8888, true );			
		if( !copyToMatrix.IsSuccess() )
		{
			ShowGetBitmapErrorAlertDialog( BitmapMonitorResult.GetError( this, copyToMatrix.GetResult() ) );
			return;
		}

		Bitmap		mViewScaleBitmap = copyToMatrix.GetBitmap();
		
		// Processes the copy in place.
		m_ImageFilter.ProcessImage( mViewScaleBitmap, FilterType );
		
		// The filter name is stored with the bitmap and read back as GetFilter when an edit is
		// restored.
		int ErrorCode = Item.SetFilterViewScaleBitmap(  mViewScaleBitmap, FilterType.toString() );
		if( ErrorCode != 0 )
		{
			ShowGetBitmapErrorAlertDialog( BitmapMonitorResult.GetError( this, ErrorCode ) );
			return;
		}
		
		//Set Edit
		m_EditDrawView.SetEdit( true );

		// Redraws with the filtered photo.
		m_EditDrawView.invalidate();
	}
	
	/**
	 * Applies the selected filter's HSLC values on top of its filtered bitmap. It does nothing
	 * when all values are untouched.
	 */
	void AdjustImageFilter( GarnishItem Item, FilterColorValue mFilterColorValue )
	{
		// Unchanged values leave the photo as the plain filter produced it.
		if( !mFilterColorValue.HaveModifyHSLCValue() )
		{
			return;
		}
		
		// The backups are created on demand, so the first adjustment still has a clean source.
		if( Item.GetBackUpViewScaleBitmap() == null )
		{
			Item.SetBackUpViewScaleBitmap();
		}
		
		if( Item.GetBackUpFilterViewScaleBitmap() == null )
		{
			Item.SetBackUpFilterViewScaleBitmap();
		}			
		
		// Each adjustment starts from the filtered backup, so moving a slider back undoes its
		// change instead of stacking.
		BitmapMonitorResult	copyToMatrix = BitmapMonitor.Copy( Item.GetBackUpFilterViewScaleBitmap(), Bitmap.Config.ARGB_8888, true );			
		if( !copyToMatrix.IsSuccess() )
		{
			ShowGetBitmapErrorAlertDialog( BitmapMonitorResult.GetError( this, copyToMatrix.GetResult() ) );
			return;
		}

		Bitmap mViewScaleBitmap = copyToMatrix.GetBitmap();
		
		// Hue is passed as 0 to the processing; saturation, light and contrast are applied.
		m_ImageFilter.ProcessImage_HSBC( mViewScaleBitmap, 
				 IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_adjust_S_B_C_new, 
				 0,
				 mFilterColorValue.m_fSaturation,
				 mFilterColorValue.m_fLight,
				 mFilterColorValue.m_fContrast );
		// All seven values are stored on the item, including hue and the RGB fields.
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
							  float fHue,
							  float fSaturation,
							  float fLight,
							  float fContrast )
	{
		//Main 4 value
		m_FilterColorValueList.get( iWhich ).m_fHue = fHue;
		// Stores the selector values for one filter index, overwriting earlier ones.
		m_FilterColorValueList.get( iWhich ).m_fSaturation = fSaturation;
		m_FilterColorValueList.get( iWhich ).m_fLight = fLight;
		m_FilterColorValueList.get( iWhich ).m_fContrast = fContrast;

		// Logs all four values.
		LOG.e("FilterColorSelectorListener", " fHue " + String.valueOf( fHue ) + " fSaturation " + String.valueOf( fSaturation ) + " fLight " + String.valueOf( fLight ) + " fContrast " + String.valueOf( fContrast ) );
	}
	
	//Init Object's information
	void InitFilterColorHSLCPosition( int iWhich )
	{
		// Moves the selector to the values stored for the given filter.
		m_FilterColorSelector.SetHSLCAndPostion( m_FilterColorValueList.get( iWhich ).m_fHue,
												 m_FilterColorValueList.get( iWhich ).m_fSaturation,
												 m_FilterColorValueList.get( iWhich ).m_fLight,
												 m_FilterColorValueList.get( iWhich ).m_fContrast );
	}
	
	//================================================================
	// Create Border Catalog
	//----------------------------------------------------------------
	boolean CreateBorderCatalog()
	{
		// Binds the border panel on the first call. Each call reloads the catalog for the current
		// orientation, with the matching security checker.
		if( null == m_BorderGroupRelativeLayout )
		{			
			m_BorderCatalogrViewHorizontalSpacing = 12;
			
			m_BorderGroupRelativeLayout = (RelativeLayout)findViewById(R.id.m_BorderGroupRelativeLayout);
			m_BorderCatalogRelativeLayout       = (RelativeLayout)findViewById(R.id.m_BorderCatalogRelativeLayout);
			m_BorderCatalogHorizontalListView       = (HorizontalListView)findViewById(R.id.m_BorderCatalogHorizontalListView );
			
			m_BorderListRelativeLayout = (RelativeLayout)findViewById(R.id.m_BorderListRelativeLayout);
			// The list panel is two border items tall and sits above the catalog strip.
			RelativeLayout.LayoutParams Layout = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.FILL_PARENT, m_iBorderItemSize*2 );
        	Layout.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
        	Layout.addRule(RelativeLayout.ABOVE,R.id.m_BorderCatalogRelativeLayout);
        	m_BorderListRelativeLayout.setLayoutParams(Layout);
        	// Clickable so taps on the panel don't reach the DrawView below it.
        	m_BorderListRelativeLayout.setClickable(true);
			
			m_BorderHorizontalListView = (HorizontalListView)findViewById(R.id.m_BorderHorizontalListView);
			
			// Toggles the border list panel.
			m_OpenBorderListImageButton = (ImageButton)findViewById(R.id.m_OpenBorderListImageButton);
			m_OpenBorderListImageButton.setOnClickListener( new View.OnClickListener()
			{
				public void onClick(View v) { onOpenBorderListImageButton( v ); }
			});						
			
			// The download button matches the catalog item size.
			m_BorderDownloadCenterImageButton = (ImageButton)findViewById(R.id.m_BorderDownloadCenterImageButton);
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
			// The old catalog adapter is detached, stopped and cleared before replacement.
			m_BorderCatalogHorizontalListView.setAdapter(null);
			m_BorderCatalogAdapter.StopReflashThumbnail();
			m_BorderCatalogAdapter.ClearCache();
			m_BorderCatalogAdapter = null;
		}
		
		/***************** Border Catalog Adapter *****************/
		m_BorderCatalogAdapter= new BorderCatalogAdapter( this , m_BorderCatalogHorizontalListView, HORIZONTAL_CACHE_BITMAP_SIZE , PENDDING_SIZE );

		// The folder and checker follow the orientation: vertical borders for portrait, horizontal
		// for landscape.
		GarnishSecurity garnishSecurity = m_VBorderGarnishSecurity;
		String strBorderFolderPath = "IMG_PRINGO/hborder";
		// Read from the view at call time, so a call after rotation loads the new orientation.
		boolean boIsVertical = m_EditDrawView.IsVertical();
	    if( boIsVertical )
		{
			strBorderFolderPath = "IMG_PRINGO/vborder";
			garnishSecurity = m_VBorderGarnishSecurity;
		}
	    else garnishSecurity = m_HBorderGarnishSecurity;
	   	    	 
		/***************** Border Catalog Loader *****************/
		if( null != m_BorderCatalogLoader )
		{
			// A running catalog load is stopped so it can't finish after this one.
			m_BorderCatalogLoader.Stop();
			m_BorderCatalogLoader = null;
		}		

		if( null == m_BorderCatalogLoadFinishListener )
			m_BorderCatalogLoadFinishListener = new BorderCatalogLoadFinishListener();

		if( null == m_strBorderCatalogPathList )
			m_strBorderCatalogPathList = new ArrayList<String>();

		
		// The loader also receives the orientation.
		m_BorderCatalogLoader = new BorderCatalogLoader( this , garnishSecurity , m_BorderCatalogLoadFinishListener, boIsVertical );
        // SD card catalogs come from <app root>/<folder>/config, and built-in ones from the asset
        // catthumb folder.
        m_BorderCatalogLoader.LoadThumbnailFromSDCardAndAssets( FileUtility.GetSDAppRootPath( this )+"/"+strBorderFolderPath+"/config",strBorderFolderPath+"/catthumb" , m_strBorderCatalogPathList );
        m_BorderCatalogLoader.execute();
		
		return true;
	}
	
	//================================================================
	// Create Border
	//----------------------------------------------------------------
	boolean CreateBorder( String strCatalogFilePath )
	{
	    // Thumbnails and item sizes are refreshed first so border items show the current photo at
	    // the right size.
	    if( false == CreatePictureEditThumbnail() ) return false;
		
		// Clear Thumbnail From HorizontalListView And Cancel Reflash Thread
		if( null != m_BorderAdapter )
		{
			// The old border adapter is torn down before replacement.
			m_BorderHorizontalListView.setAdapter(null);
			m_BorderAdapter.StopReflashThumbnail();
			m_BorderAdapter.ClearCache();
			m_BorderAdapter = null;
		}
		
		/***************** Border Adapter *****************/
		m_BorderAdapter= new BorderAdapter(this , m_BorderHorizontalListView, HORIZONTAL_CACHE_BITMAP_SIZE , PENDDING_SIZE );
		
		// The checker follows the catalog path rather than the view orientation.
		GarnishSecurity garnishSecurity = m_VBorderGarnishSecurity;
	    if( false == strCatalogFilePath.contains("IMG_PRINGO/vborder") )
	    	garnishSecurity = m_HBorderGarnishSecurity;
		
		/***************** Border Loader *****************/
		if( null == m_strBorderThumbnailPathList )
			m_strBorderThumbnailPathList = new ArrayList<String>();
		
		// Same derivation as CreateRoller: drop /catthumb and add the catalog folder name and
		// /thumb.
		String strPrefexThumbnailPath = GarnishItemUtility.GetCatalogFolderName( strCatalogFilePath );
		strPrefexThumbnailPath = FileUtility.GetFolderFullPath( strCatalogFilePath ).replace( "/catthumb", "" )+"/"+strPrefexThumbnailPath+"/thumb";
		if( null != m_BorderLoader )
		{
			m_BorderLoader.Stop();
			m_BorderLoader = null;
		}		

		if( null == m_BorderLoadFinishListener )
			m_BorderLoadFinishListener = new BorderLoadFinishListener();
		
		LOG.i("CheckItemVerify strCatalogFilePath", strCatalogFilePath);
		// A catalog that fails verification loads nothing and returns false.
		if( false ==  garnishSecurity.CheckItemVerify( strCatalogFilePath ) ) return false;
		
		// Items don't get their own security check.
		m_BorderLoader = new BorderLoader( this , null , m_BorderLoadFinishListener );
        m_BorderLoader.LoadThumbnailFromSDCardAndAssets( strPrefexThumbnailPath,strPrefexThumbnailPath,m_strBorderThumbnailPathList );
        m_BorderLoader.execute();
		
		return true;
	}
	
	//----------------------------------------------------------------	
	private void onVerifyBeforeDownloadCeneter(final Verify.VerifyToWhere verifyToWhere)
	{
		// Verified users go straight to the download center; others are sent to the verify page as
		// request 12, and result 42 comes back through onActivityResult.
		m_VerifyDialog.ShowVerifyLoginDialog(verifyToWhere, new VerifySnap.VerifyListener() 
		{
			
			// Called when verification is already done.
			public void HaveVerified(Verify.VerifyToWhere verifyToWhere) 
			{
				onDownloadCenterImageButtonClicked( null, verifyToWhere);
			}
			
			// Launches verification; the target page travels in the result's trigger key.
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
		// Maps the calling page to the download center's section number.
		int iDownloadTo = GetToWhere(verifyToWhere);
		
		Intent intent = new Intent();
		intent.setClass(PictureEditActivity.this, DownloadCenterActivity.class);
		
		Bundle bundle = new Bundle();
		bundle.putInt("BUNDLE_MSG_DOWNLOAD_CENTER_GO_TO_WHERE", iDownloadTo );	                
		intent.putExtras(bundle);
		
		// The download center result returns as request 34, which reloads all catalogs.
		startActivityForResult(intent, 34);
	}	
	//----------------------------------------------------------------
	private int GetToWhere(Verify.VerifyToWhere verifyToWhere)
	{		
		// Border maps to 1, stamp to 2 and roller to 6; null or any other page gives -1.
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
		// The panel itself is checked: until BorderLoadFinishListener runs the list stays
		// INVISIBLE, and a tap then opens or closes the empty container.
		if( m_BorderListRelativeLayout.isShown()  )
		{	
			// Collapses the border list and shows the open icon.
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
		// Loads the stickers of one garnish catalog into the sliding drawer grid after a security
		// check. A failed check leaves the new adapter unattached and the list empty.
		LOG.i("strCatalogFilePath", strCatalogFilePath);
		// Insert Grid View
		if( null == m_GarnishGridView )
		{
			// The grid is bound once with no press highlight.
			m_GarnishGridView= (GridView)findViewById(R.id.m_GarnishGridView);	
			
			m_GarnishGridView.setSelector(new ColorDrawable(0));
		}
		
		// Clear Thumbnail From GridView And Cancel Reflash Thread
		if( null != m_GarnishAdapter )
		{
			// The old adapter is detached, stopped and cleared.
			m_GarnishGridView.setAdapter(null);
			m_GarnishAdapter.StopReflashThumbnail();
			m_GarnishAdapter.ClearCache();
			m_GarnishAdapter = null;
		}
		
		/***************** Garnish Adapter *****************/
		m_GarnishAdapter= new GarnishAdapter( this , m_GarnishGridView, GARNISH_CACHE_BITMAP_SIZE , PENDDING_SIZE );	
		
		/***************** Garnish Loader *****************/
		if( null == m_strGarnishThumbnailPathList )
			m_strGarnishThumbnailPathList = new ArrayList<String>();

		// The list is cleared before loading so stale stickers never show.
		m_strGarnishThumbnailPathList.clear();
		
		// Thumbnails come from <catalog parent>/<catalog folder name>/thumb.
		String strPrefexThumbnailPath = GarnishItemUtility.GetCatalogFolderName( strCatalogFilePath );
		strPrefexThumbnailPath = FileUtility.GetFolderFullPath( strCatalogFilePath ).replace("/catthumb", "")+"/"+strPrefexThumbnailPath+"/thumb";

		if( null != m_GarnishLoader )
		{
			m_GarnishLoader.Stop();
			m_GarnishLoader = null;
		}		

		if( null == m_GarnishLoadFinishListener )
			m_GarnishLoadFinishListener = new GarnishLoadFinishListener();
		
		LOG.i("CheckItemVerify strCatalogFilePath", strCatalogFilePath);
		// Nothing loads when the catalog fails verification.
		if( false ==  m_GarnishCatalogSecurity.CheckItemVerify( strCatalogFilePath ) ) return;
		
		// The finish listener attaches the adapter once loading is done.
		m_GarnishLoader = new GarnishLoader( this , null , m_GarnishLoadFinishListener );
        m_GarnishLoader.LoadThumbnailFromSDCardAndAssets( strPrefexThumbnailPath,strPrefexThumbnailPath,m_strGarnishThumbnailPathList );
        m_GarnishLoader.execute();
	}
	
	//================================================================
	// Create Garnish Catalog
	//----------------------------------------------------------------
	boolean CreateGarnishCatalog(String downloadPath)
	{				
		// Rebuilds the placeholder, binds the catalog views once, tears down the old catalog
		// adapter by hand, and starts a new catalog load from the given folder.
		if( null != m_bpDefaultGarnishCatalogPicture )
		{
			m_bpDefaultGarnishCatalogPicture.recycle();
			m_bpDefaultGarnishCatalogPicture = null;
		}
		// Create Default Background Picture
		BitmapMonitorResult createRes = BitmapMonitor.CreateBitmap(m_iGarnishCatalogItemSize ,m_iGarnishCatalogItemSize,Bitmap.Config.ARGB_8888);
		// Failure shows the error and loads nothing.
		if( !createRes.IsSuccess() ){
			ShowGetBitmapErrorAlertDialog(BitmapMonitorResult.GetError(this, createRes.GetResult()));
			return false;
		}
		m_bpDefaultGarnishCatalogPicture = createRes.GetBitmap();
		// The placeholder is fully transparent.
		m_bpDefaultGarnishCatalogPicture.eraseColor(Color.TRANSPARENT);
		
		
		
		// The catalog layout doubles as the bound-once marker.
		if( null == m_GarnishCatalogRelativeLayout )
		{	
			m_GarnishCatalogrViewHorizontalSpacing = 12;
			m_SlidingDrawer  = (DragSlidingDrawer)findViewById(R.id.m_SlidingDrawer);
			m_GarnishCatalogRelativeLayout         = (RelativeLayout)findViewById(R.id.m_GarnishCatalogRelativeLayout);
			m_GarnishCatalogLinearLayout           = (LinearLayout)findViewById(R.id.m_GarnishCatalogLinearLayout);
			// The grid is wrapped in a LinearLayout whose width the finish listener sets.
			m_GarnishCatalogGridViewLinearLayout   = new LinearLayout(this);
			m_GarnishCatalogLinearLayout.addView( m_GarnishCatalogGridViewLinearLayout );
			// Each column is one catalog item wide.
			m_GarnishCatalogGridView               = new GarnishCatalogGridView(this,m_iGarnishCatalogItemSize);
			m_GarnishCatalogGridViewLinearLayout.addView(m_GarnishCatalogGridView);			
			
			m_GarnishCatalogDownloadCenterImageButton = (ImageButton)findViewById(R.id.m_GarnishCatalogDownloadCenterImageButton);
			m_GarnishCatalogDownloadCenterImageButton.setOnClickListener( new View.OnClickListener()
			{
				public void onClick(View v) { onGarnishCatalogDownloadCenterImageButtonClicked(v); }
			});						
				
			// The download button matches the catalog item size.
			m_GarnishCatalogDownloadCenterImageButton.getLayoutParams().height = m_iGarnishCatalogItemSize;
			m_GarnishCatalogDownloadCenterImageButton.getLayoutParams().width  = m_iGarnishCatalogItemSize;
			
			RelativeLayout.LayoutParams GarnishCatalogDownloadCenterImageButtonLayout = (RelativeLayout.LayoutParams)m_GarnishCatalogDownloadCenterImageButton.getLayoutParams();
        	GarnishCatalogDownloadCenterImageButtonLayout.setMargins(m_GarnishCatalogrViewHorizontalSpacing, 0, m_GarnishCatalogrViewHorizontalSpacing, 0);
		}
		
		
		
		// Clear Thumbnail From GridView And Cancel Reflash Thread
		if( null != m_GarnishCatalogAdapter )
		{
			// Detached first so no ImageView still shows a cached bitmap when it is recycled
			// below.
			m_GarnishCatalogGridView.setAdapter(null);
			// A running thumbnail task is cancelled, and m_boCancel makes its onPostExecute drop
			// the result.
			if( null != m_GarnishCatalogAdapter.m_ReflashThread &&
				m_GarnishCatalogAdapter.m_ReflashThread.getStatus() != AsyncTask.Status.FINISHED  )
			{
				m_GarnishCatalogAdapter.m_ReflashThread.cancel(true);
				m_GarnishCatalogAdapter.m_boCancel = true;
			}
			m_GarnishCatalogAdapter.m_ReflashThread = null;
			m_GarnishCatalogAdapter.m_PenddingGroup.clear();
			// This adapter keeps its own cache, so its bitmaps are recycled here.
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
			// A running load is stopped so only the new one calls the finish listener.
			m_GarnishCatalogLoader.Stop();
			m_GarnishCatalogLoader = null;
		}		

		if( null == m_GarnishCatalogLoadFinishListener )
			m_GarnishCatalogLoadFinishListener = new GarnishCatalogLoadFinishListener();

		// The list is cleared so the loader fills it from empty.
		if( null == m_strGarnishCatalogPathList )
			m_strGarnishCatalogPathList = new ArrayList<String>();
		else
			m_strGarnishCatalogPathList.clear();
		
		// Catalog entries pass through the garnish security checker.
		m_GarnishCatalogLoader = new GarnishCatalogLoader( this , m_GarnishCatalogSecurity , m_GarnishCatalogLoadFinishListener  );
        // SD card catalogs come from <app root>/<folder>/config, and built-in ones from
        // <folder>/catthumb in the assets.
        m_GarnishCatalogLoader.LoadThumbnailFromSDCardAndAssets( FileUtility.GetSDAppRootPath( this )+"/"+downloadPath+"/config", downloadPath+"/catthumb" , m_strGarnishCatalogPathList );
        m_GarnishCatalogLoader.execute();
						
		return true;
	}

	/**
	 * Garnish catalogs download under the stamp page.
	 */
	public void onGarnishCatalogDownloadCenterImageButtonClicked(View v) {

		onVerifyBeforeDownloadCeneter(Verify.VerifyToWhere.StampPage);
	}

	/**
	 * Hides every panel, resets every tool icon, then shows the panel for the chosen button id and
	 * records the mode in m_iLastDVLMode. The brush and roller buttons show only their own panel,
	 * so back, save and the edit bar stay hidden until apply or cancel returns to the menu.
	 */
	void DecideEditButtonState(int iCase) {

		// Default
		m_BackButton.setVisibility(View.GONE);
		// Everything starts hidden, so each case lists only what it shows.
		m_SaveImageButton.setVisibility(View.GONE);
		m_RotateImageButton.setVisibility(View.GONE);
		m_DeleteImageButton.setVisibility(View.GONE);
		m_FilterColorSelectImageButton.setVisibility(View.GONE);

		// Both helpers bind their views on first use.
		ShowFineButtonGroup(false);
		ShowGarnishLayerButton(false);

		m_EditButtonGroupLinearLayout.setVisibility(View.GONE);
		m_EditButtonGroupRelativeLayout.setVisibility(View.GONE);

		// These panels were bound by the Create calls in onCreate; none is checked for null.
		m_BorderGroupRelativeLayout.setVisibility(View.GONE);

		m_FilterRelativeLayout.setVisibility(View.GONE);

		m_FilterColorSelector.setVisibility(View.GONE);

		m_BrushRelativeLayout.setVisibility(View.GONE);

		m_RollerGroupRelativeLayout.setVisibility(View.GONE);

		m_GarnishCatalogRelativeLayout.setVisibility(View.GONE);

		// Closing the drawer as well as hiding it means it opens fresh next time.
		m_SlidingDrawer.setVisibility(View.GONE);
		m_SlidingDrawer.close();

		m_BrushAndRollerLinearLayout.setVisibility(View.GONE);

		m_BusinessCardAndGreetingCardLinearLayout.setVisibility(View.GONE);

		// Every tool icon returns to its unselected image.
		m_BorderImageButton
				.setImageResource(R.drawable.border_button);

		m_ColorGarnishImageButton
				.setImageResource(R.drawable.color_garnish_button);

		m_BrushAndRollerImagebutton
				.setImageResource(R.drawable.brush_and_roller_button);

		m_FilterImageButton
				.setImageResource(R.drawable.filter_button);

		m_BusinessCardAndGreetingCardImageButton
				.setImageResource(R.drawable.business_card_and_greeting_card_button);

		// Each State
		if (iCase == R.id.m_BorderImageButton) {

			// Border mode keeps back, save and rotate.
			m_BackButton.setVisibility(View.VISIBLE);
			m_SaveImageButton.setVisibility(View.VISIBLE);
			m_RotateImageButton.setVisibility(View.VISIBLE);

			m_EditButtonGroupLinearLayout.setVisibility(View.VISIBLE);
			m_EditButtonGroupRelativeLayout.setVisibility(View.VISIBLE);

			m_BorderGroupRelativeLayout.setVisibility(View.VISIBLE);

			m_BorderImageButton
					.setImageResource(R.drawable.border_button_clicked);

			// 5 marks border mode for OnGSGarnishMode.
			m_iLastDVLMode = 5;
			m_RotateImageButton.setVisibility(View.VISIBLE);
		}

		// Filter mode also shows the colour selector button.
		if (iCase == R.id.m_FilterImageButton) {

			m_BackButton.setVisibility(View.VISIBLE);
			m_SaveImageButton.setVisibility(View.VISIBLE);
			m_RotateImageButton.setVisibility(View.VISIBLE);
			m_FilterColorSelectImageButton.setVisibility(View.VISIBLE);
			m_FilterRelativeLayout.setVisibility(View.VISIBLE);

			m_FilterImageButton
					.setImageResource(R.drawable.filter_button_clicked);

			// 8 marks filter mode for OnGSGarnishMode.
			m_iLastDVLMode = 8;

			m_EditButtonGroupLinearLayout.setVisibility(View.VISIBLE);
			m_EditButtonGroupRelativeLayout.setVisibility(View.VISIBLE);
		}

		// Garnish mode shows delete, fine-tune, layer controls, the catalog row and the drawer.
		if (iCase == R.id.m_ColorGarnishImageButton) {

			m_BackButton.setVisibility(View.VISIBLE);
			m_SaveImageButton.setVisibility(View.VISIBLE);
			m_DeleteImageButton.setVisibility(View.VISIBLE);

			// The fine-tune pair shown depends on orientation.
			ShowFineButtonGroup(true);
			ShowGarnishLayerButton(true);

			m_EditButtonGroupLinearLayout.setVisibility(View.VISIBLE);
			m_EditButtonGroupRelativeLayout.setVisibility(View.VISIBLE);

			m_GarnishCatalogRelativeLayout.setVisibility(View.VISIBLE);
			m_SlidingDrawer.setVisibility(View.VISIBLE);

			m_ColorGarnishImageButton
					.setImageResource(R.drawable.color_garnish_button_clicked);

			// 4 is one of the modes whose zoom end brings back and save back.
			m_iLastDVLMode = 4;
		}

		// Menu mode shows the brush and roller submenu.
		if (iCase == R.id.m_BrushAndRollerImagebutton) {

			m_BackButton.setVisibility(View.VISIBLE);
			m_SaveImageButton.setVisibility(View.VISIBLE);

			m_EditButtonGroupLinearLayout.setVisibility(View.VISIBLE);
			m_EditButtonGroupRelativeLayout.setVisibility(View.VISIBLE);

			m_BrushAndRollerLinearLayout.setVisibility(View.VISIBLE);

			m_BrushAndRollerImagebutton
					.setImageResource(R.drawable.brush_and_roller_button_clicked);

			// The menu modes use 0.
			m_iLastDVLMode = 0;
		}

		// Brush drawing shows only the brush panel.
		if (iCase == R.id.m_BrushImageButton) {

			m_BrushRelativeLayout.setVisibility(View.VISIBLE);

			m_iLastDVLMode = 6;
		}

		// Roller drawing shows only the roller panel.
		if (iCase == R.id.m_RollerImageButton) {

			m_RollerGroupRelativeLayout.setVisibility(View.VISIBLE);

			m_iLastDVLMode = 7;
		}

		// Card menu mode shows the card submenu.
		if (iCase == R.id.m_BusinessCardAndGreetingCardImageButton) {

			m_BackButton.setVisibility(View.VISIBLE);
			m_SaveImageButton.setVisibility(View.VISIBLE);

			m_EditButtonGroupLinearLayout.setVisibility(View.VISIBLE);
			m_EditButtonGroupRelativeLayout.setVisibility(View.VISIBLE);

			m_BusinessCardAndGreetingCardLinearLayout
					.setVisibility(View.VISIBLE);

			m_BusinessCardAndGreetingCardImageButton
					.setImageResource(R.drawable.business_card_and_greeting_card_button_clicked);

			m_iLastDVLMode = 0;

		}

		// The single card buttons only set a mode value; their screens open directly.
		if (iCase == R.id.m_BusinessCardImageButton) {

			m_iLastDVLMode = 6;
		}

		if (iCase == R.id.m_GreetingCardImageButton) {

			m_iLastDVLMode = 7;
		}

		// Colour selector mode is the filter layout plus the selector itself.
		if (iCase == R.id.m_FilterColorSelectImageButton) {

			m_BackButton.setVisibility(View.VISIBLE);
			m_SaveImageButton.setVisibility(View.VISIBLE);
			m_RotateImageButton.setVisibility(View.VISIBLE);
			m_FilterColorSelectImageButton.setVisibility(View.VISIBLE);
			m_FilterRelativeLayout.setVisibility(View.VISIBLE);

			m_FilterImageButton
					.setImageResource(R.drawable.filter_button_clicked);

			m_iLastDVLMode = 8;

			m_EditButtonGroupLinearLayout.setVisibility(View.VISIBLE);
			m_EditButtonGroupRelativeLayout.setVisibility(View.VISIBLE);

			m_FilterColorSelector.setVisibility(View.VISIBLE);

			m_iLastDVLMode = 7;

			// Enables OK only if the selected filter already has HSLC changes.
			DecideFilterColorButtonState();
		}

	}

	/**
	 * Syncs the selector's OK button with the selected filter, and only while the selector is
	 * visible.
	 */
	void DecideFilterColorButtonState() {

		// isShown also requires every parent to be visible.
		if (m_FilterColorSelector.isShown()) {

			// Modified values enable OK; untouched ones disable it.
			if (m_FilterColorValueList.get(m_iSelectFilter)
					.HaveModifyHSLCValue()) {

				LOG.e("HaveModifyColorValue", "true");
				m_FilterColorSelector.SetOKButtonStatus(true);
			} else {

				LOG.e("HaveModifyColorValue", "false");
				m_FilterColorSelector.SetOKButtonStatus(false);
			}
		}
	}

	/**
	 * Builds the save progress dialog once; later calls reuse it.
	 */
	void CreateSavePictureHintDialog() {

		if (m_SavePictureHintDialog == null) {
			m_SavePictureHintDialog = new AlertDialog.Builder(this).create();
			// Neither back nor an outside tap cancels it; SaveImage dismisses it.
			m_SavePictureHintDialog.setCanceledOnTouchOutside(false);
			m_SavePictureHintDialog.setCancelable(false);
			m_SavePictureHintDialog.setTitle(R.string.SAVE_PICTURE);

			m_SavePictureDialogView = this.getLayoutInflater().inflate(
					R.layout.dialog_save_picture, null);

			m_SavePictureProgressBar = (ProgressBar) m_SavePictureDialogView
					.findViewById(R.id.m_SavePictureProgressBar);
			m_SavePictureProgressBar.setVisibility(View.VISIBLE);
			m_SavePictureProgressBar.setIndeterminate(true);

			m_SavePictureMSGTextView = (TextView) m_SavePictureDialogView
					.findViewById(R.id.m_SavePictureMSGTextView);
			m_SavePictureMSGTextView.setText("\n"
					+ getString(com.evreza.pringo3.R.string.PLEASE_WAIT) + "\n");

			m_SavePictureHintDialog.setView(m_SavePictureDialogView);
		}
	}

	/**
	 * Builds the waiting dialog once for print, NFC and card info work.
	 */
	private void CreateWaitingHintDialog() {

		// The title is removed and the dialog can't be cancelled.
		if (m_WaitingHintDialog == null) {
			m_WaitingHintDialog = new AlertDialog.Builder(this).create();
			m_WaitingHintDialog
					.requestWindowFeature(Window.FEATURE_NO_TITLE);
			m_WaitingHintDialog.setCanceledOnTouchOutside(false);
			m_WaitingHintDialog.setCancelable(false);

			m_WaitingDialogView = this.getLayoutInflater().inflate(
					R.layout.dialog_waiting, null);

			m_WaitingProgressBar = (ProgressBar) m_WaitingDialogView
					.findViewById(R.id.m_WaitingProgressBar);
			m_WaitingProgressBar.setVisibility(View.VISIBLE);
			m_WaitingProgressBar.setIndeterminate(true);

			m_WaitingMSGTextView = (TextView) m_WaitingDialogView
					.findViewById(R.id.m_WaitingMSGTextView);
			m_WaitingMSGTextView.setText("\n"
					+ getString(com.evreza.pringo3.R.string.PLEASE_WAIT) + "\n");

			m_WaitingHintDialog.setView(m_WaitingDialogView);
		}
	}

	/**
	 * Writes the print photo and, when a GS item exists, the mask to fixed PNG paths under the app
	 * root and returns a print bundle, or null on any failure. When upload is wanted, it also
	 * renders upload copies, whose failures still return the bundle. Runs on PreparePrintPicture's
	 * background thread.
	 */
	Bundle PreparePrintPictureBundle(int iPrintCount) {

		Bundle ResultBundle = new Bundle();

		// Asks for a GC before the large print-size renders.
		BitmapMonitor.TrySystemGC();

		// Fixed paths, so each print overwrites the previous files.
		String strPrintPhotoPath = FileUtility.GetSDAppRootPath(this)
				+ "/editPhoto.png";
		String strMaskPath = FileUtility.GetSDAppRootPath(this)
				+ "/maskPhoto.png";

		// The mask is rendered and written first, and only when a GS item exists.
		if (m_EditDrawView.HaveGSGarnish()) {
			// Print renders pass true as the third argument.
			BitmapMonitorResult tResult = m_EditDrawView.GetGSGarnish(
					m_iW4x6, m_iH4x6, true);
			if (tResult.IsSuccess() == true) {

				Bitmap ResultBmp = tResult.GetBitmap();
				if (FileUtility.SaveBitmap(strMaskPath, ResultBmp,
						Bitmap.CompressFormat.PNG) == true) {

					ResultBmp.recycle();
					BitmapMonitor.TrySystemGC();
					LOG.e("recycle", "PreparePrintPictureBundle");
				} else {
					// A failed write aborts the print with a null bundle.
					return null;
				}
			} else {
				return null;
			}
		} else {

			// A null mask path tells the printer screen there is no mask.
			strMaskPath = null;
		}

		// Save Print Photo
		BitmapMonitorResult Result = m_EditDrawView.GetEditPhoto(
				m_iW4x6, m_iH4x6, true);

		// The photo render must succeed and be written, or the print is aborted.
		if (Result.IsSuccess() == true) {

			Bitmap ResultBmp = Result.GetBitmap();

			if (FileUtility.SaveBitmap(strPrintPhotoPath, ResultBmp,
					Bitmap.CompressFormat.PNG) == true) {

				if (ResultBmp != null) {
					ResultBmp.recycle();
					BitmapMonitor.TrySystemGC();
					LOG.e("recycle", "PreparePrintPictureBundle");
				}

			} else {
				return null;
			}
		} else {
			return null;
		}

		// The bundle carries the mode, copy count and both paths.
		ResultBundle.putString("BUNDLE_MSG_PRINT_PICTURE_MODE",
				Verify.PrintMode.NormalPrint.toString());

		ResultBundle.putInt("BUNDLE_MSG_PRINT_COUNT", iPrintCount);

		ResultBundle.putString("BUNDLE_MSG_PRINT_PHOTO_PATH",
				strPrintPhotoPath);

		ResultBundle.putString("BUNDLE_MSG_PRINT_MASK_PATH",
				strMaskPath);

		// Without a pending upload the print bundle is returned as-is.
		if (UploadUtility.NeedUploadPhoto(this) == false) {
			return ResultBundle;
		}

		// Upload copies are rendered with false, as for saving.
		BitmapMonitorResult ResultUploadPhoto = m_EditDrawView
				.GetEditPhoto(m_iW4x6, m_iH4x6, false);

		// Upload failures never block the print.
		if (ResultUploadPhoto.IsSuccess() == false) {
			return ResultBundle;
		}

		Bitmap UploadPhotoBitmap = ResultUploadPhoto.GetBitmap();

		Bitmap UploadMaskBitmap = null;

		// The upload mask is rendered only with a GS item present.
		if (m_EditDrawView.HaveGSGarnish() == true) {
			// Save Garnish Image
			BitmapMonitorResult ResultUploadMask = m_EditDrawView
					.GetGSGarnish(m_iW4x6, m_iH4x6, false);

			if (ResultUploadMask.IsSuccess() == false) {
				return ResultBundle;
			}

			UploadMaskBitmap = ResultUploadMask.GetBitmap();
		}

		// Queues the photo and mask for upload before both are recycled.
		UploadUtility.AddUploadPhoto(this, UploadPhotoBitmap, UploadMaskBitmap);

		// Both upload bitmaps are recycled after queueing.
		if (UploadPhotoBitmap != null) {
			UploadPhotoBitmap.recycle();
			BitmapMonitor.TrySystemGC();
			LOG.e("recycle", "PreparePrintPictureBundle");
		}

		if (UploadMaskBitmap != null) {
			UploadMaskBitmap.recycle();
			BitmapMonitor.TrySystemGC();
			LOG.e("recycle", "PreparePrintPictureBundle");
		}

		return ResultBundle;
	}

	// Bundle
	// BUNDLE_MSG_PRINT_PHOTO_PATH : Edit Photo Path
	// BUNDLE_MSG_PRINT_MASK_PATH : Garnish Photo Path
	Bundle PrepareSnowGlobeBundle() {

		// Writes the photo and optional mask to temp for the snow globe screen and returns their
		// paths, or null on any failure.
		Bundle ResultBundle = new Bundle();

		BitmapMonitor.TrySystemGC();

		// The temp folder may have been deleted by Exit, so it is created first.
		FileUtility.CreateFolder(FileUtility.GetSDAppRootPath(this) + "/temp");

		// Fixed names in temp, overwritten on every launch and removed on exit.
		String strPhotoPath = FileUtility.GetSDAppRootPath(this)
				+ "/temp/SnowGlobePhoto.png";
		String strMaskPhotoPath = FileUtility.GetSDAppRootPath(this)
				+ "/temp/SnowGlobeMaskPhoto.png";

		// Edit Photo
		BitmapMonitorResult Result = m_EditDrawView.GetEditPhoto(
				m_iW4x6, m_iH4x6, false);

		// The photo is rendered with false, as for saving.
		if (Result.IsSuccess() == true) {

			Bitmap ResultBmp = Result.GetBitmap();

			if (FileUtility.SaveBitmap(strPhotoPath, ResultBmp,
					Bitmap.CompressFormat.PNG) == true) {

				if (ResultBmp != null) {
					ResultBmp.recycle();
					BitmapMonitor.TrySystemGC();
					LOG.e("recycle", "PreparePrintPictureBundle");
				}
			} else {

				return null;
			}
		} else {

			return null;
		}

		// Garnish Image
		if (m_EditDrawView.HaveGSGarnish() == true) {
			// The mask is only written when a GS item exists.
			BitmapMonitorResult ResultMask = m_EditDrawView
					.GetGSGarnish(m_iW4x6, m_iH4x6, false);

			if (ResultMask.IsSuccess() == true) {

				Bitmap ResultMaskBmp = ResultMask.GetBitmap();

				if (FileUtility.SaveBitmap(strMaskPhotoPath, ResultMaskBmp,
						Bitmap.CompressFormat.PNG) == true) {

					ResultMaskBmp.recycle();
					BitmapMonitor.TrySystemGC();
					LOG.e("recycle", "PreparePrintPictureBundle");
				} else {

					return null;
				}
			} else {

				return null;
			}

		} else {

			// A null mask path tells the snow globe screen there is no mask.
			strMaskPhotoPath = null;
		}

		// The same keys as the print bundle.
		ResultBundle.putString("BUNDLE_MSG_PRINT_PHOTO_PATH", strPhotoPath);

		ResultBundle.putString("BUNDLE_MSG_PRINT_MASK_PATH",
				strMaskPhotoPath);

		return ResultBundle;
	}

	/**
	 * Returns half of the print size left after the start offset, divided by the scale. For
	 * example, width 1200, start 200 and scale 1 give x 500. A scale of 0 is treated as 1 to avoid
	 * dividing by zero.
	 */
	public PointF GetCenterPoint(int iStartX, int iStartY, double dScaleValue) {

		if (dScaleValue == 0) {

			dScaleValue = 1;
		}

		// Double arithmetic, then narrowed to float for PointF.
		double dX = ((double) (m_iW4x6 - iStartX)) / (dScaleValue * 2);
		double dY = ((double) (m_iH4x6 - iStartY)) / (dScaleValue * 2);

		return new PointF((float) dX, (float) dY);
	}

	/**
	 * True for a photo that is not vertical, which makes the page landscape.
	 */
	public boolean DecideAutoRotate(Uri uriPhoto) {

		return !BitmapMonitor.IsVertical(this, uriPhoto);
	}

	/**
	 * Plain message dialog; OK only dismisses it.
	 */
	public void ShowAlertDialog(String strMSG, String strTitle, int iIcon) {

		AlertDialog.Builder _alertDialogBuilder = new AlertDialog.Builder(this); // 建立訊息視窗

		_alertDialogBuilder.setIcon(iIcon);
		_alertDialogBuilder.setTitle(strTitle); // 設定訊息視窗標題
		_alertDialogBuilder.setMessage(strMSG); // 設定顯示的訊息

		// The OK listener does nothing beyond the default dismissal.
		_alertDialogBuilder.setPositiveButton(getString(com.evreza.pringo3.R.string.OK),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});

		_alertDialogBuilder.show();// 顯示訊息視窗

	}

	/**
	 * The flag controls both back-button cancel and outside-touch cancel.
	 */
	void ShowAlertDialog(String strMSG, String strTitle, int iIcon,
			boolean bCanceledTouchOutside) {

		// The flag sets both cancel by back press and cancel by outside tap.
		AlertDialog alertDialogBuilder = new AlertDialog.Builder(this).create();
		alertDialogBuilder.setCancelable(bCanceledTouchOutside);
		alertDialogBuilder.setCanceledOnTouchOutside(bCanceledTouchOutside);
		alertDialogBuilder.setIcon(iIcon);
		alertDialogBuilder.setTitle(strTitle);
		alertDialogBuilder.setMessage(strMSG);
		alertDialogBuilder.setButton(AlertDialog.BUTTON_POSITIVE,
				getString(com.evreza.pringo3.R.string.OK), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		alertDialogBuilder.show();
	}

	/**
	 * Leave prompt: OK exits and discards unsaved edits, Cancel stays.
	 */
	public void ShowLeaveAlertDialog() {

		AlertDialog.Builder _alertDialogBuilder = new AlertDialog.Builder(this); // 建立訊息視窗

		_alertDialogBuilder.setMessage(getString(R.string.CHECK_SAVE_PHOTO));

		// OK runs Exit, which clears the view and deletes temp.
		_alertDialogBuilder.setPositiveButton(getString(com.evreza.pringo3.R.string.OK),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Exit();
					}
				});
		_alertDialogBuilder.setNegativeButton(getString(com.evreza.pringo3.R.string.CANCEL),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});

		_alertDialogBuilder.show();// 顯示訊息視窗
	}

	/**
	 * Error dialog that can't be cancelled. OK goes through onBackButtonClicked, so an edited
	 * photo gets the leave prompt and an unedited one exits.
	 */
	void ShowGetBitmapErrorAlertDialog(String strMSG) {

		AlertDialog alertDialogBuilder = new AlertDialog.Builder(this).create();
		// Must be acknowledged with OK.
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setCanceledOnTouchOutside(false);
		alertDialogBuilder.setIcon(android.R.drawable.ic_menu_info_details);
		alertDialogBuilder.setTitle(getString(R.string.ERROR));
		alertDialogBuilder.setMessage(strMSG);
		alertDialogBuilder.setButton(AlertDialog.BUTTON_POSITIVE,
				getString(com.evreza.pringo3.R.string.OK), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						// Every bitmap error ends in either the leave prompt or an exit.
						onBackButtonClicked(null);
					}
				});
		alertDialogBuilder.show();
	}

	/**
	 * Asks after a successful save whether to share the new file.
	 */
	void ShowSharePhotoAlertDialog() {

		AlertDialog.Builder _alertDialogBuilder = new AlertDialog.Builder(this); // 建立訊息視窗

		_alertDialogBuilder.setMessage(getString(R.string.CHECK_SHARE_PHOTO));

		// OK hands the saved file's URI to the share chooser.
		_alertDialogBuilder.setPositiveButton(getString(com.evreza.pringo3.R.string.OK),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

						OpenShareList(m_EditFileUri);
					}
				});
		_alertDialogBuilder.setNegativeButton(getString(com.evreza.pringo3.R.string.CANCEL),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

					}
				});

		_alertDialogBuilder.show();// 顯示訊息視窗
	}

	/**
	 * The stream is shared as image/png, the format SaveImage writes, and the user picks the
	 * target app from a chooser.
	 */
	void OpenShareList(Uri uriEditedPhoto) {

		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_STREAM, uriEditedPhoto);
		intent.setType("image/png");

		startActivity(Intent.createChooser(intent,
				getResources().getText(R.string.SHARE_PHOTO_TO)));
	}

	/**
	 * Writes originals of items that lack a source path to temp, then writes the XML; returns true
	 * only when both succeed.
	 */
	boolean SaveLastEditProgress(String strProjectFilePath) {

		// 0 means every original was written.
		if (m_EditDrawView.SaveNonORGPathGarnishItam(FileUtility
				.GetSDAppRootPath(this) + "/temp") == 0) {

			// The XML can point at the originals just written.
			if (m_EditDrawView.SaveGarnish2XML(strProjectFilePath) == true) {

				return true;
			}
		}

		return false;
	}

	/**
	 * Stores the photo path, the XML path, the orientation and every selection index, then writes
	 * the edit so onCreate can rebuild it through HaveLastEdit.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		LOG.i("onSaveInstanceState", "PictureEditActivity");
		// Stale keys are removed before new values go in.
		outState.remove("BUNDLE_MSG_LAST_EDIT");
		outState.remove("BUNDLE_MSG_LAST_ROTATE");
		outState.remove("BUNDLE_MSG_LAST_BORDER");
		outState.remove("BUNDLE_MSG_LAST_BORDER_CATALOG");
		outState.remove("BUNDLE_MSG_LAST_FILTER_ID");

		outState.remove("BUNDLE_MSG_SELECT_PHOTO_PATH");
		// The current photo, including one replaced by a collage result.
		outState.putString("BUNDLE_MSG_SELECT_PHOTO_PATH", m_strEditFile);

		// Fixed path under temp, overwritten on each save.
		m_strXMLPath = FileUtility.GetSDAppRootPath(this) + "/temp/" + PRINGO_EDIT_XML;

		outState.putString("BUNDLE_MSG_LAST_EDIT", m_strXMLPath);
		// Lets the rebuild decide whether to rotate the fresh view.
		outState.putBoolean("BUNDLE_MSG_LAST_ROTATE", m_EditDrawView.IsVertical());
		// Selection indices come back in HaveLastEdit for the check marks.
		outState.putInt("BUNDLE_MSG_LAST_BORDER", m_iSelectBorder);
		outState.putInt("BUNDLE_MSG_LAST_ROLLER", m_iSelectRoller);
		outState.putInt("BUNDLE_MSG_LAST_BORDER_CATALOG", m_iSelectBorderCatalog);
		outState.putInt("BUNDLE_MSG_LAST_ROLLER_CATALOG", m_iSelectRollerCatalog);
		outState.putInt("BUNDLE_MSG_LAST_FILTER_ID", m_iSelectFilter);


		// Created before writing, as Exit may have removed it.
		FileUtility.CreateFolder(FileUtility.GetSDAppRootPath(this) + "/temp");
		SaveLastEditProgress(m_strXMLPath);
	}

	/**
	 * Reads the saved edit state and returns true only when an XML path was saved.
	 */
	boolean HaveLastEdit(Bundle savedInstanceState) {
		// Reset first so a fresh start never reuses an old path.
		m_strXMLPath = null;
		// Indices are restored even when no XML path was saved.
		if(savedInstanceState != null){
			LOG.i("OnCreate", "Get savedInstanceState");
			m_strXMLPath = savedInstanceState.getString("BUNDLE_MSG_LAST_EDIT");
			m_boLastVertical = savedInstanceState.getBoolean("BUNDLE_MSG_LAST_ROTATE");
			m_iSelectBorder = savedInstanceState.getInt("BUNDLE_MSG_LAST_BORDER");
			m_iSelectBorderCatalog = savedInstanceState.getInt("BUNDLE_MSG_LAST_BORDER_CATALOG");
			m_iSelectRoller = savedInstanceState.getInt("BUNDLE_MSG_LAST_ROLLER");
			m_iSelectRollerCatalog = savedInstanceState.getInt("BUNDLE_MSG_LAST_ROLLER_CATALOG");
			m_iSelectFilter = savedInstanceState.getInt("BUNDLE_MSG_LAST_FILTER_ID");

			// The XML path alone decides which start-up path is taken.
			if (m_strXMLPath != null) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Replaces the photo with the collage or card result. Every item is cleared, the view is
	 * rotated if the new photo's orientation differs, the photo is loaded, and the screen returns
	 * to filter mode with no filter.
	 */
	void HaveInterruptLastEditPhoto(final String a_strFilePath) {
		LOG.e("HaveInterruptLastEditPhoto", a_strFilePath);

		// Clears every item, including borders and stickers.
		m_EditDrawView.DeleteALLGarnish();

		// The new photo's orientation is read from the file.
		boolean boVertical = BitmapMonitor.IsVertical(this, Uri.parse("file://" + a_strFilePath));

		// Rotates through the same handler as the button, which also swaps the print size and
		// reloads borders.
		if(m_EditDrawView.IsVertical() != boVertical){
			onRotateImageButtonClicked(null);
		}



		// Adds the new photo and any mask it carries.
		InitGarnish_EditPhoto(a_strFilePath);

		m_EditDrawView.invalidate();

		// Recycled and cleared; the filter click below rebuilds it through
		// CreatePictureEditThumbnail.
		m_DefaultOrgThumbnailNoMatrixBmp.recycle();
		m_DefaultOrgThumbnailNoMatrixBmp = null;

		// Filter mode rebuilds the thumbnails from the new photo.
		onFilterImageButtonClicked(m_FilterImageButton);
		// Selecting item 0 resets the filter on the new photo.
		if (m_FilterAdapter != null) {
			m_FilterAdapter.OnClickItem(0);
		}

    }
	/**
	 * Builds the login prompt once; OK goes to login, register goes to sign-up, and no closes it.
	 */
	private void CreateVerifyLoginAlertDialog() {
		// Built only on the first call.
		if (m_VerifyLoginAlertDialog == null) {
			//---------------------------------------------------------------
			m_VerifyLoginAlertDialog = new Dialog(PictureEditActivity.this);
			m_VerifyLoginAlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			//---------------------------------------------------------------
			m_VerifyLoginDialogView = View.inflate(PictureEditActivity.this, com.evreza.pringo3.R.layout.dialog_verify_login, null);
			//---------------------------------------------------------------
			m_VerifyLoginTextView = (TextView) m_VerifyLoginDialogView.findViewById(R.id.m_VerifyLoginTextView);
			//---------------------------------------------------------------
			m_VerifyLoginOKButton = (Button) m_VerifyLoginDialogView.findViewById(com.evreza.pringo3.R.id.m_VerifyLoginOKButton);
			m_VerifyLoginRegisterButton = (Button) m_VerifyLoginDialogView.findViewById(com.evreza.pringo3.R.id.m_VerifyLoginRegisterButton);
			m_VerifyLoginNoButton = (Button) m_VerifyLoginDialogView.findViewById(com.evreza.pringo3.R.id.m_VerifyLoginNoButton); 
			//---------------------------------------------------------------
			m_VerifyLoginAlertDialog.setContentView(m_VerifyLoginDialogView);
			//---------------------------------------------------------------
			m_VerifyLoginOKButton.setOnClickListener(new Button.OnClickListener() {

				@Override
				public void onClick(View v) {
					// go to login
					VerifyProcess(false);
					// Dismissed after the verify screen has been started.
					m_VerifyLoginAlertDialog.dismiss();
				}
			});
			m_VerifyLoginRegisterButton.setOnClickListener(new Button.OnClickListener() {

				@Override
				public void onClick(View v) {
					// go to register
					VerifyProcess(true);
					m_VerifyLoginAlertDialog.dismiss();
				}
			});
			//---------------------------------------------------------------
			m_VerifyLoginNoButton.setOnClickListener(new Button.OnClickListener() {

				@Override
				public void onClick(View v) {
					m_VerifyLoginAlertDialog.dismiss();
				}
			});
		}// null

	}
	
	/**
	 * Opens the verify screen for login or registration; the result returns as request 12.
	 */
	private void VerifyProcess(boolean isRegister) {
		Bundle bundle = new Bundle();

		// The process kind travels as the enum's name.
		if (isRegister) {
			bundle.putString("BUNDLE_MSG_VERIFY_PROCESS", VerifySnap.VERIFY_PROCESS.REGISTER.toString());
		} else {
			bundle.putString("BUNDLE_MSG_VERIFY_PROCESS", VerifySnap.VERIFY_PROCESS.LOGIN.toString());
		}

		Intent intent = new Intent(getApplicationContext(), ForceVerifyActivity.class);
		intent.putExtras(bundle);
		// Request 12 is handled in onActivityResult.
		startActivityForResult(intent, 12);
	}

	/**
	 * Starts the print preparation behind the waiting dialog, unless a save is in progress.
	 */
	void StartPrint() {
		// While a save is running the print request is ignored.
		if (m_SavePictureHintDialog != null && m_SavePictureHintDialog.isShowing()) {

		}else{

			// Zoom is reset so the full page is rendered.
			m_EditDrawView.ResetZoom();

			CreateWaitingHintDialog();
			m_WaitingHintDialog.show();
			LOG.i("onPrintImageButtonClicked", "StartPrint");

			// Execute
			new PreparePrintPicture(new IPreparePhoto() {

				@Override
				public int getSelectedCopies() {
					// The spinner lists 1..MAX starting at position 0, so the copy count is the
					// position plus one.
					return m_PrintCountSpinner.getSelectedItemPosition()+1;
				}
			}).execute();
		}
	}

	/**
	 * Builds the print count dialog once. Each call then refreshes it from stored settings: upload
	 * controls by verify state, metal and quality options, and a 1..MAX copy spinner.
	 */
	public void CreatePrintCountAlertDialog(){

		// Views and listeners are set up only once.
		if (m_PrintCountAlertDialog == null) {

			m_PrintCountAlertDialog = new Dialog(this);
			m_PrintCountAlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			m_PrintCountView = View.inflate(this, R.layout.dialog_print_count, null);

			m_PrintCountApplyUploadCheckbox = (CheckBox) m_PrintCountView.findViewById(R.id.m_PrintCountApplyUploadCheckbox);
			m_PrintCountApplyUploadCheckbox.setTextColor(getResources().getColor(R.color.DARK_GRAY));
			m_PrintCountApplyUploadCheckbox.setText(R.string.APPLY_UPLOAD);

			m_PrintCountQuestionUploadTextView = (TextView) m_PrintCountView.findViewById(R.id.m_PrintCountQuestionUploadTextView);
			m_PrintCountQuestionUploadTextView.setTextColor(getResources().getColor(R.color.DARK_GRAY));
			m_PrintCountQuestionUploadTextView.setText(R.string.QUESTION_UPLOAD);

			m_PrintCountHintUploadTextView = (TextView) m_PrintCountView.findViewById(R.id.m_PrintCountHintUploadTextView);
			m_PrintCountHintUploadTextView.setTextColor(getResources().getColor(R.color.DARK_GRAY));
			m_PrintCountHintUploadTextView.setText(R.string.QUESTION_UPLOAD_HINT);

			m_PrintCountSelectTextView = (TextView) m_PrintCountView.findViewById(R.id.m_PrintCountSelectTextView);
			m_PrintCountSelectTextView.setTextColor(getResources().getColor(R.color.DARK_GRAY));
			m_PrintCountSelectTextView.setText(R.string.PRINT_COUNT_SELECT);

			m_PrintCountSpinner = (Spinner) m_PrintCountView.findViewById(R.id.m_PrintCountSpinner);
			m_PrintCountSpinner.setPrompt(getString(R.string.PRINT_COUNT_SELECT));

			m_MetalSettingRelativeLayout = (RelativeLayout) m_PrintCountView.findViewById(R.id.m_MetalSettingRelativeLayout);
			m_SilverRadioButton = (RadioButton) m_PrintCountView.findViewById(R.id.m_SilverRadioButton);
			m_GoldRadioButton = (RadioButton) m_PrintCountView.findViewById(R.id.m_GoldRadioButton);

			m_SelectFlashCardCheckBox = (CheckBox) m_PrintCountView.findViewById(R.id.m_SelectFlashCardCheckBox);

			m_QualityLayout = (RelativeLayout) m_PrintCountView.findViewById(R.id.m_QualityLayout);

			m_QualityRefineRadio = (RadioButton) m_PrintCountView.findViewById(R.id.m_QualityRefineRadio);
			m_QualityNormalRadio = (RadioButton) m_PrintCountView.findViewById(R.id.m_QualityNormalRadio);
			m_InfoHODImageButton = (ImageButton) m_PrintCountView.findViewById(R.id.m_InfoHODImageButton);

			// The flash card option stays hidden, and a stored true is reset and saved.
			m_SelectFlashCardCheckBox.setVisibility(View.GONE);

			if (m_GVPrinterInfo.GetFlashCard()) {
				m_GVPrinterInfo.SetFlashCard(false);
				m_GVPrinterInfo.SaveGlobalVariable();
			}

			m_PrintCountOKButton = (Button) m_PrintCountView.findViewById(R.id.m_PrintCountOKButton);
			m_PrintCountNoButton = (Button) m_PrintCountView.findViewById(R.id.m_PrintCountNoButton);

			m_PrintCountAlertDialog.setContentView(m_PrintCountView);

			// print count dialog cannot be cancelled
			m_PrintCountAlertDialog.setCancelable(false);
			// The dialog can't be dismissed by an outside tap.
			m_PrintCountAlertDialog.setCanceledOnTouchOutside(false);

			// Opens the quality info dialog.
			m_InfoHODImageButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					CreateHODinfoDialog();
				}
			});

			// OK saves the choices, closes the dialog and starts the NFC or print flow.
			m_PrintCountOKButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					//upload 
					m_GVUploadInfo.RestoreGlobalVariable();

					// The upload choice is saved only while the checkbox is visible.
					if (m_PrintCountApplyUploadCheckbox.isShown()) {
						if (m_PrintCountApplyUploadCheckbox.isChecked()) {
							m_GVUploadInfo.SetUpload(1);
						}else{
							m_GVUploadInfo.SetUpload(0);
						}

						m_GVUploadInfo.SaveGlobalVariableForever();
					}

					//printer info
					m_GVPrinterInfo.RestoreGlobalVariable();

					// Silver saves 0, gold saves 1.
					if (m_SilverRadioButton.isChecked()) {
						m_GVPrinterInfo.SetMaskColor(0);
					}else{
						m_GVPrinterInfo.SetMaskColor(1);
					}
					//Flash Card
					if (m_SelectFlashCardCheckBox.isChecked()) {
						m_GVPrinterInfo.SetFlashCard(true);
					}else{
						m_GVPrinterInfo.SetFlashCard(false);
					}

					//Quality
					if (m_QualityRefineRadio.isChecked()) {
						m_GVPrinterInfo.SetPrintMethod(1);

					}else{
						m_GVPrinterInfo.SetPrintMethod(0);
					}

					// Printer settings are saved before printing reads them.
					m_GVPrinterInfo.SaveGlobalVariableForever();

					// Dismissed before CheckNfcWifi may show the waiting dialog.
					m_PrintCountAlertDialog.dismiss();
					// Printing starts through the NFC check.
					CheckNfcWifi();
				}
			});

			m_PrintCountNoButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					m_PrintCountAlertDialog.dismiss();

				}
			});

		}//if

		//---------------------------------------------------------------

		m_GVUserInfo.RestoreGlobalVariable();
		// Unverified users don't see the upload options.
		if (m_GVUserInfo.GetVerify()!= 1) {
			HideBakeUpButton(View.GONE);
		}else{
			HideBakeUpButton(View.VISIBLE);
		}

		//---------------------------------------------------------------

		m_GVPrinterInfo.RestoreGlobalVariable();

		// Metal settings are hidden when the printer doesn't support them.
		if (!m_GVPrinterInfo.GetMetalEnable()) {
			m_MetalSettingRelativeLayout.setVisibility(View.GONE);
		}

		// The stored mask colour checks the matching radio button.
		if (m_GVPrinterInfo.GetMaskColor() == 0) {
			m_SilverRadioButton.setChecked(true);

		}else if(m_GVPrinterInfo.GetMaskColor() == 1){
			m_GoldRadioButton.setChecked(true);

		}

		// The flash card box mirrors the stored flag.
		if (m_GVPrinterInfo.GetFlashCard()) {
			m_SelectFlashCardCheckBox.setChecked(true);
		}else{
			m_SelectFlashCardCheckBox.setChecked(false);
		}


		//Quality
		if(m_GVPrinterInfo.GetPrintMethod() == 1){
			// Quality 1 is refine, 0 is normal.
			m_QualityRefineRadio.setChecked(true);

		}else if (m_GVPrinterInfo.GetPrintMethod() == 0){
			m_QualityNormalRadio.setChecked(true);

		}

		//---------------------------------------------------------------
		int iMAX_COUNT = Integer.valueOf(getString(R.string.MAX_PRINT_COUNT));
		// For example, a maximum of 5 gives the items "1" to "5".
		String[] strCountList = new String[iMAX_COUNT];

		// Labels start at 1, so position + 1 is the copy count.
		for (int i = 0; i < iMAX_COUNT; i++) {
			strCountList[i] = String.valueOf(i+1);
		}

		// Standard platform spinner layouts.
		ArrayAdapter<String> CountAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, strCountList);
		CountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		m_PrintCountSpinner.setAdapter(CountAdapter);
		// Defaults to one copy each time the dialog opens.
		m_PrintCountSpinner.setSelection(0);

		// Applies the stored upload choice last, possibly hiding controls shown above.
		ShowUploadHint();
	}

	/**
	 * Refreshes and shows the print count dialog.
	 */
	void  SelectPrintCount() {
		CreatePrintCountAlertDialog();

		m_PrintCountAlertDialog.show();
	}

	/**
	 * Shows or hides the three upload controls together.
	 */
	void HideBakeUpButton(int a_iAction){
		m_PrintCountHintUploadTextView.setVisibility(a_iAction);
		m_PrintCountQuestionUploadTextView.setVisibility(a_iAction);
		m_PrintCountApplyUploadCheckbox.setVisibility(a_iAction);
	}

	/**
	 * Upload -1 and 0 both show the box pre-checked; 1 replaces the question with the auto-upload
	 * message and hides the box and hint.
	 */
	void ShowUploadHint(){
		m_GVUploadInfo.RestoreGlobalVariable();
		// -1 is an unset choice and is treated like 0.
		if (m_GVUploadInfo.GetUpload() == -1) {
			m_PrintCountApplyUploadCheckbox.setChecked(true);

		}else if(m_GVUploadInfo.GetUpload() == 0){
			m_PrintCountApplyUploadCheckbox.setChecked(true);


		}else if(m_GVUploadInfo.GetUpload() == 1){
			// With auto-upload on, there is nothing to ask.
			m_PrintCountQuestionUploadTextView.setText(R.string.USING_AUTO_UPLOAD);
			m_PrintCountApplyUploadCheckbox.setVisibility(View.GONE);
			m_PrintCountHintUploadTextView.setVisibility(View.GONE);
		}
	}
	/**
	 * Builds the quality info dialog once and shows it.
	 */
	public void CreateHODinfoDialog(){
		if (m_HODinfoDialog == null) {

			m_HODinfoDialog = new Dialog(this);
			m_HODinfoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			m_HODinfoView = View.inflate(this, R.layout.dialog_hod_info, null);
			m_HODOKButton = (Button) m_HODinfoView.findViewById(R.id.m_HODOKButton);

			m_HODOKButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					m_HODinfoDialog.dismiss();
				}
			});

			m_HODinfoDialog.setContentView(m_HODinfoView);

			// Unlike the print count dialog, this one can be dismissed.
			m_HODinfoDialog.setCancelable(true);
			m_HODinfoDialog.setCanceledOnTouchOutside(true);
		}

		m_HODinfoDialog.show();
		
	}
	/**
	 * An NFC-detected printer is connected over WiFi first; printing starts on success or failure,
	 * and a stop does nothing. Otherwise printing starts at once.
	 */
	void CheckNfcWifi(){

		// The print mode comes from the info stored by onResume's NFC callback.
		if (mNFCInfo.mPrintMode == Verify.PrintMode.PassNFCData) {
			// The waiting dialog is shown while the connection is running.
			ConnectPrinter.NfcAutoConnect(mNFCInfo, PictureEditActivity.this, new ConnectPrinter.WiFiListener() {

				@Override
				public void onConnectSuccess() {
					// A successful connection starts the print.
					StartPrint();
				}

				@Override
				public void onConnectStop() {

				}

				@Override
				public void onConnectFail() {
					// A failed connection still starts the print.
					StartPrint();
				}

				@Override
				public void IsRunning(boolean a_boIsRunning) {
					// The running state shows or cancels the shared waiting dialog.
					if (a_boIsRunning) {
						CreateWaitingHintDialog();
						m_WaitingHintDialog.show();
					}else{
						if (m_WaitingHintDialog != null) {
							m_WaitingHintDialog.cancel();
						}
					}
				}

				@Override
				public boolean SetStop() {
					// The connection is never asked to stop.
					return false;
				}
			});
		}else{
			// Without NFC data the print starts directly.
			StartPrint();
		}
	}

	/**
	 * Lets the print task ask for the copy count when it runs.
	 */
	interface IPreparePhoto{
		abstract int getSelectedCopies();
	}

	/**
	 * Renders the print files off the UI thread, then opens the printer screen or shows an error.
	 */
	class PreparePrintPicture extends AsyncTask<Void, String, Bundle>
	{
		/**
		 * Supplies the copy count.
		 */
		IPreparePhoto callBack;

		PreparePrintPicture(IPreparePhoto callBack)
		{
			this.callBack = callBack;
		}

		/**
		 * Runs on a background thread.
		 */
		@Override
		protected Bundle doInBackground(Void... params)
		{
			// Settings are refreshed before the upload check.
			m_GVUserInfo.RestoreGlobalVariable( );

			int iPrintCount;
			// Read when the task runs, from the spinner position.
			iPrintCount = callBack.getSelectedCopies();
			LOG.e( "m_PrintCountSpinner", String.valueOf( iPrintCount ) );

			// Null means rendering or writing failed.
			return PreparePrintPictureBundle( iPrintCount );
		}

		// 在doInBackground 执行完成后，onPostExecute 方法将被UI 线程调用
		@Override
		protected void onPostExecute( Bundle bundle )
		{
			// Dismissed on both outcomes.
			if( m_WaitingHintDialog != null )
				m_WaitingHintDialog.dismiss( );

			// A bundle opens the printer screen as request 19.
			if( bundle != null )
			{
				Intent intent = new Intent( getApplicationContext( ), PrinterActivity.class );
				intent.putExtras( bundle );

				startActivityForResult( intent, 19 );
			}
			else
			{
				// Every failure is reported as out of memory.
				String strMessage = getString( R.string.CREATE_BITMAP_OUT_OF_MEMORY );
				ShowGetBitmapErrorAlertDialog( strMessage );
			}
		}

		@Override
		public void onProgressUpdate( String... progress )
		{

		}
	};

	// Save bitmap
	class SaveImage extends AsyncTask<Void, String, String>
	{
		/**
		 * Renders the edit and the GS mask through the DrawView.
		 */
		ISaveImage callBack;

		SaveImage(ISaveImage callBack)
		{
			this.callBack = callBack;
		}

		/**
		 * Returns null on success or an error message to show.
		 */
		protected String doInBackground(Void... v)
		{
			// The new name keeps the photo's base name with a .png extension.
			String strEditFileName = FileUtility.ChangeFileExt( FileUtility.GetFileName( m_strEditFile ), ".png" );
			// GetNewName gives a file name based on this one with the given prefix.
			strEditFileName = FileUtility.GetNewName( strEditFileName, "HITI_EDIT" );
			// The file goes in the save folder set in onCreate.
			String strEditFile = m_strSaveFolder + "/" + strEditFileName;

			// Prepare
			FileUtility.CreateFolder( m_strSaveFolder );

			// Now get original bitmap
			BitmapMonitor.TrySystemGC( );
			// A failed render returns its error message.
			BitmapMonitorResult bpmr = callBack.getEditPhoto();
			// Fail
			if( bpmr.IsSuccess( ) == false )
				return bpmr.GetError( PictureEditActivity.this );
			Bitmap bpToSavePictureFile = bpmr.GetBitmap( );

			// Save picture
			Uri uri = FileUtility.SavePhoto( PictureEditActivity.this, strEditFile, bpToSavePictureFile, Bitmap.CompressFormat.PNG );

			// A failed write recycles the render and reports a save error.
			if( uri == null )
			{
				bpToSavePictureFile.recycle( );
				return getString( R.string.SAVE_FILE_ERROR );
			}
			// Assigned on this background thread; onPostExecute reads it after the task.
			m_EditFileUri = uri;

			// Release edit picture bitmap
			bpToSavePictureFile.recycle( );
			// The photo bitmap is released before the mask is rendered, so both are never held
			// together.
			BitmapMonitor.TrySystemGC( );

			// Save HiTi chunk
			if( callBack.haveGSGarnish() )
			{
				// The mask is added only when a GS item exists.
				bpmr = callBack.getGSGarnish();

				if( bpmr.IsSuccess( ) == false )
					return bpmr.GetError( PictureEditActivity.this );

				Bitmap bpToChunk = bpmr.GetBitmap( );

				// Adds the mask to the saved PNG as a chunk, where InitGarnish_EditPhoto can read
				// it back later.
				HitiChunkUtility.AddHiTiChunk( strEditFile, bpToChunk, HitiChunk.ChunkType.PNG );

				// Release garnish chunk bitmap
				bpToChunk.recycle( );
				BitmapMonitor.TrySystemGC( );
			}

			LOG.i( "Save complete", strEditFile );

			return null;
		}

		/**
		 * Runs on the UI thread after doInBackground.
		 */
		@Override
		protected void onPostExecute(String result)
		{
			// Cancel dialog
			m_SavePictureHintDialog.dismiss( );

			// Tell drawview was not edit, once the picture is saved
			if( result == null )
				m_EditDrawView.SetEdit( false );

			// Has error
			if( result != null )
				ShowGetBitmapErrorAlertDialog( result );
			// Success
			else
			{
				// Offers sharing only when a URI was recorded.
				if( m_EditFileUri != null )
					ShowSharePhotoAlertDialog( );
			}
		}

		@Override
		public void onProgressUpdate(String... progress)
		{
		}
	}

	/**
	 * Catalog thumbnail adapter with its own cache: m_IDGroup and m_BitmapGroup are parallel lists
	 * of position and bitmap. Holders waiting for a thumbnail sit in m_PenddingGroup, and one
	 * ReflashImage task at a time loads the head of that queue and starts the next.
	 */
	public class GarnishCatalogAdapter extends BaseAdapter
	{
		/**
		 * The cache keeps up to 65 bitmaps and the queue up to 65 holders; the oldest is dropped
		 * past 64.
		 */
		public static final int					CATCH_BITMAP_SIZE	= 64;
		public static final int					PENDDING_SIZE		= 64;
		/**
		 * At most one task runs; each finished task starts the next.
		 */
		ReflashImage		m_ReflashThread		= null;
		/**
		 * Index i in m_IDGroup names the position of m_BitmapGroup.get(i).
		 */
		ArrayList<Integer>	m_IDGroup			= null;
		ArrayList<Bitmap>	m_BitmapGroup		= null;
		/**
		 * Holders waiting for a thumbnail, oldest first.
		 */
		ArrayList<ViewHolder> m_PenddingGroup	= null;
		/**
		 * Set when CreateGarnishCatalog tears this adapter down; every later task result is
		 * ignored.
		 */
		boolean				m_boCancel			= false;

		private LayoutInflater mInflater;

		/**
		 * The inflater and all three lists are created empty.
		 */
		public GarnishCatalogAdapter()
		{
			mInflater = (LayoutInflater) PictureEditActivity.this.getSystemService( Context.LAYOUT_INFLATER_SERVICE );

			m_IDGroup = new ArrayList<Integer>( );
			m_BitmapGroup = new ArrayList<Bitmap>( );
			m_PenddingGroup = new ArrayList<ViewHolder>( );
		}

		/**
		 * The count follows the shared catalog path list.
		 */
		@Override
		public int getCount( )
		{
			return m_strGarnishCatalogPathList.size( );
		}

		@Override
		public Object getItem( int position )
		{
			return position;
		}

		@Override
		public long getItemId( int position )
		{
			return position;
		}

		/**
		 * Both the thumbnail and its check view use the position as view id, so a tap on either
		 * selects that catalog. Cached thumbnails show at once, and others show the placeholder
		 * and join the queue.
		 */
		@Override
		public View getView( final int position, View convertView, ViewGroup parent )
		{
			final ViewHolder holder;
			// Recycled rows keep their holder in the view tag.
			if( convertView == null )
			{
				holder = new ViewHolder( );
				convertView = mInflater.inflate( R.layout.item_garnish_catalog, parent, false );
				holder.imageview = (ImageView) convertView.findViewById( R.id.GarnishCatalogImageView );
				holder.imageview.getLayoutParams( ).height = m_iGarnishCatalogItemSize;
				holder.imageview.getLayoutParams( ).width = m_iGarnishCatalogItemSize;
				holder.checkview = (ImageView) convertView.findViewById( R.id.GarnishCatalogCheckImageView );
				holder.checkview.getLayoutParams( ).height = m_iGarnishCatalogItemSize;
				holder.checkview.getLayoutParams( ).width = m_iGarnishCatalogItemSize;
				holder.progressBar = (ProgressBar) convertView.findViewById( R.id.GarnishCatalogProgressBar );
				holder.progressBar.setVisibility( View.VISIBLE );
				convertView.setTag( holder );
			}
			else
			{
				holder = (ViewHolder) convertView.getTag( );
				// The progress bar is reset for the new position.
				holder.progressBar.setVisibility( View.VISIBLE );
			}
			// The check view sits on top of the thumbnail, so both need the listener.
			holder.checkview.setOnClickListener( new View.OnClickListener( )
			{

				@Override
				public void onClick( View v )
				{
					GarnishCatalogAdapter.this.SelectGarnishCatalog( v );
				}
			} );
			holder.imageview.setOnClickListener( new View.OnClickListener( )
			{

				@Override
				public void onClick( View v )
				{
					GarnishCatalogAdapter.this.SelectGarnishCatalog( v );
				}
			} );
			// The position is stored as view id and read back by SelectGarnishCatalog.
			holder.checkview.setId( position );
			holder.imageview.setId( position );
			// Links the thumbnail to its check view.
			holder.imageview.setTag( holder.checkview );

			// Only the tapped catalog shows a check.
			holder.checkview.setVisibility( View.INVISIBLE );
			if( m_iSelectGarnishCatalog == position )
			{
				holder.checkview.setVisibility( View.VISIBLE );
			}
			holder.id = position;
			try
			{
				// Positions in the cache are drawn from memory without a reload.
				if( !m_IDGroup.contains( holder.id ) )
				{
					// The placeholder is shown until the task delivers the thumbnail.
					holder.imageview.setImageBitmap( m_bpDefaultGarnishCatalogPicture );
					PenddingReflash( holder );
				}
				else
				{
					// indexOf on m_IDGroup finds the bitmap's slot in the parallel list.
					holder.imageview.setImageBitmap( m_BitmapGroup.get(
							m_IDGroup.indexOf( holder.id ) ) );
					holder.progressBar.setVisibility( View.GONE );
				}
			}
			catch( Exception e )
			{
				LOG.i( "Error", "ReflashImage" );
				e.printStackTrace( );
			}
			return convertView;
		}

		/**
		 * Queues a holder and starts a task when none is running; does nothing once the adapter
		 * has been cancelled.
		 */
		void PenddingReflash( ViewHolder holder )
		{
			// A cancelled adapter takes no new work.
			if( m_boCancel )
			{
				return;
			}
			// The oldest waiting holder is dropped once the queue passes 64.
			if( m_PenddingGroup.size( ) > PENDDING_SIZE )
			{
				m_PenddingGroup.remove( 0 );
				LOG.i( "PenddingReflash", "Remove " + String.valueOf( m_PenddingGroup.get( 0 ).id ) );
			}
			// New holders join the end of the queue.
			m_PenddingGroup.add( holder );
			LOG.i( "PenddingReflash", "Add " + String.valueOf( holder.id ) );
			// A new task starts only if there is none or the last one has finished.
			if( m_ReflashThread == null || m_ReflashThread.getStatus( ) == AsyncTask.Status.FINISHED )
			{
				m_ReflashThread = new ReflashImage( m_PenddingGroup.get( 0 ).id,
						m_PenddingGroup.get( 0 ) );
				m_ReflashThread.execute( );
			}
			if( m_ReflashThread.getStatus( ) == AsyncTask.Status.RUNNING )
			{
				LOG.i( "PenddingReflash", "Running" );
			}
		}

		/**
		 * Loads the tapped catalog's stickers, shows the drawer and redraws the check marks.
		 */
		void SelectGarnishCatalog( View view )
		{
			// The id is the position set in getView.
			int id = view.getId( );
			m_iSelectGarnishCatalog = id;
			CreateGarnish( m_strGarnishCatalogPathList.get( id ) );
			// The drawer is made visible even when it was hidden.
			m_SlidingDrawer.setVisibility( View.VISIBLE );

			// Lift the closed drawer so the garnish items can be seen
			if( !m_SlidingDrawer.isOpened( ) )
			{
				// For example, a handle top at 1500 px with 270 px items gives an offset of 1500 -
				// 675 = 825, showing about two and a half rows.
				m_SlidingDrawer.SetTopOffset( (int) ( m_SlidingDrawer.getHandle( ).getTop( ) - m_iGarnishItemSize * 2.5 ) );
			}
			// Redraws the check marks.
			m_GarnishCatalogAdapter.notifyDataSetChanged( );
		}

		/**
		 * Loads one catalog thumbnail. Errors are kept in m_iResult for onPostExecute, since
		 * dialogs must be shown on the UI thread.
		 */
		class ReflashImage extends AsyncTask<Object, String, Bitmap>
		{
			private ViewHolder	m_holder	= null;
			public int			m_ID		= 0;
			int					m_iResult	= 0;

			/**
			 * The id is the position the holder showed when it was queued.
			 */
			public ReflashImage(int id, ViewHolder holder)
			{
				m_holder = holder;
				m_ID = id;
				m_iResult = 0;
			}

			/**
			 * Runs on a background thread.
			 */
			@Override
			protected Bitmap doInBackground( Object... arg0 )
			{
				BitmapMonitorResult bpmResult;
				Bitmap bp = null;
				// A task cancelled before starting returns null.
				if( !isCancelled( ) )
				{
					try
					{
						// Skips work after teardown or when the list has shrunk below the
						// position.
						if( m_boCancel
								|| m_strGarnishCatalogPathList.size( ) <= m_ID
								|| m_strGarnishCatalogPathList.size( ) == 0 )
							return null;

						// SD card paths are decoded from the file, and everything else from the
						// assets.
						if( FileUtility.IsFromSDCard( PictureEditActivity.this,
								m_strGarnishCatalogPathList.get( m_ID ) ) )
						{
							bpmResult = BitmapMonitor.CreateBitmap( m_strGarnishCatalogPathList.get( m_ID ), false );
							if( !bpmResult.IsSuccess( ) )
							{
								m_iResult = bpmResult.GetResult( );
								return bp;
							}
						}
						else
						{
							bpmResult = BitmapMonitor.CreateBitmap( m_AssetManager.open( m_strGarnishCatalogPathList.get( m_ID ) ), false );
							if( !bpmResult.IsSuccess( ) )
							{
								m_iResult = bpmResult.GetResult( );
								return bp;
							}
						}
						bp = bpmResult.GetBitmap( );
					}
					catch( Exception e )
					{
						// Any exception is reported as source not found.
						m_iResult = BitmapMonitorResult.ERROR_SOURCE_NOT_FOUND;
						e.printStackTrace( );
					}
				}
				return bp;
			}

			/**
			 * Applies the thumbnail, caches it and starts the next queued holder.
			 */
			@Override
			protected void onPostExecute( Bitmap result )
			{
				// Any load error shows the error dialog and stops the chain.
				if( m_iResult != 0 )
				{
					ShowGetBitmapErrorAlertDialog( BitmapMonitorResult.GetError( PictureEditActivity.this, m_iResult ) );
					return;
				}
				// A torn-down adapter ignores the result.
				if( m_boCancel )
				{
					return;
				}
				// A holder reused for another position keeps its new content, and the bitmap is
				// not applied or cached.
				if( m_ID == m_holder.id )
				{
					if( result != null )
					{
						m_holder.imageview.setImageBitmap( result );
						m_holder.progressBar.setVisibility( View.GONE );
						// The oldest bitmap is dropped from the cache past 64 entries; it is
						// removed from the list but not recycled here.
						if( m_BitmapGroup.size( ) > CATCH_BITMAP_SIZE )
						{
							m_BitmapGroup.remove( 0 );
							m_IDGroup.remove( 0 );
						}
						m_BitmapGroup.add( result );
						m_IDGroup.add( m_ID );
						// The holder leaves the queue only after a successful load.
						m_PenddingGroup.remove( m_holder );
					}
				}
				// Each finished task starts the next one, so loads run one after another.
				if( m_PenddingGroup.size( ) > 0 )
				{
					m_ReflashThread = new ReflashImage( m_PenddingGroup.get( 0 ).id,
							m_PenddingGroup.get( 0 ) );
					m_ReflashThread.execute( );
				}
				else
				{
					LOG.i( "onPostExecute", "m_PenddingGroup < 0" );
				}
			}

			@Override
			public void onProgressUpdate( String... progress )
			{

			}
		}

		/**
		 * Per-row views and the position the row currently shows.
		 */
		class ViewHolder
		{
			int			id;
			ImageView	imageview;
			ImageView	checkview;
			ProgressBar	progressBar;
		}
	}

    // Garnish Adapter
    public class GarnishAdapter extends CacheAdapter {
        /**
         * Sticker grid adapter. CacheAdapter calls these hooks to build rows, load thumbnails and
         * show results, and OnClickItem adds the tapped sticker to the view.
         */
        public GarnishAdapter(Context context, AdapterView<?> gridView, int iMaxCacheSize,
                int iMaxPendingSize) {
            super(context, gridView, iMaxCacheSize, iMaxPendingSize);
        }

        /**
         * Rows are inflated once and reused through the view tag.
         */
        @Override
        public View InitItem(int iPosition, View convertView, ViewGroup parent) {
            if (convertView == null) {
                final GarnishViewHolder HolderViewer = new GarnishViewHolder();

                convertView = m_Inflater.inflate(R.layout.item_garnish, parent, false);

                HolderViewer.m_HolderImageView = (ImageView)
                        convertView.findViewById(R.id.GarnishImageView);
                HolderViewer.m_HolderImageView.getLayoutParams().height = m_iGarnishItemSize;
                HolderViewer.m_HolderImageView.getLayoutParams().width = m_iGarnishItemSize;

                HolderViewer.m_ProgressBar = (ProgressBar)
                        convertView.findViewById(R.id.GarnishProgressBar);
                // The progress bar shows until a thumbnail arrives.
                HolderViewer.m_ProgressBar.setVisibility(View.VISIBLE);

                convertView.setTag(HolderViewer);
            } else {
                final GarnishViewHolder HolderViewer = (GarnishViewHolder) convertView.getTag();

                HolderViewer.m_ProgressBar.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        /**
         * A cached bitmap hides the progress bar; a null one leaves it showing.
         */
        @Override
        public void GetCachePhoto(BaseViewHolder HolderViewer, Bitmap bmp) {
            GarnishViewHolder GarnishHolder = (GarnishViewHolder) HolderViewer;

            if (bmp != null)
                GarnishHolder.m_ProgressBar.setVisibility(View.GONE);
            GarnishHolder.m_HolderImageView.setImageBitmap(bmp);
        }

        /**
         * Loads from the SD card path or the assets; an IOException becomes source not found.
         */
        @Override
        public BitmapMonitorResult LoadThumbnail(int iPosition) {
            BitmapMonitorResult BmpMntRlt = new BitmapMonitorResult();
            InputStream InputStream;

            try {
                // IsFromSDCard decides between a file decode and an asset stream.
                if (FileUtility.IsFromSDCard(PictureEditActivity.this,
                        m_strGarnishThumbnailPathList.get(iPosition)))
                    BmpMntRlt = BitmapMonitor.CreateBitmap(m_strGarnishThumbnailPathList.get(iPosition), false);
                else {
                    InputStream = m_AssetManager.open(m_strGarnishThumbnailPathList.get(iPosition));
                    BmpMntRlt = BitmapMonitor.CreateBitmap(InputStream, false);
                }
            } catch (IOException e) {
                // The result carries the error instead of throwing.
                BmpMntRlt.SetResult(BitmapMonitorResult.ERROR_SOURCE_NOT_FOUND);
                e.printStackTrace();
            }

            return BmpMntRlt;
        }

        /**
         * Sticker items have no selection state and no background.
         */
        @Override
        public void ReflashCheckState(BaseViewHolder HolderViewer) {
        }

        @Override
        public void ReflashBackground(BaseViewHolder HolderViewer) {
        }

        /**
         * A loaded thumbnail replaces the progress bar.
         */
        @Override
        public void LoadThumbnailSuccess(BaseViewHolder HolderViewer, Bitmap bmp) {
            GarnishViewHolder GarnishHolder = (GarnishViewHolder) HolderViewer;

            GarnishHolder.m_HolderImageView.setImageBitmap(bmp);
            GarnishHolder.m_ProgressBar.setVisibility(View.GONE);
        }

        /**
         * The size follows the thumbnail list the loader filled.
         */
        @Override
        public int GetListSize() {
            return m_strGarnishThumbnailPathList.size();
        }

        /**
         * Adds every picture of the tapped sticker at the view centre and closes the drawer.
         * Multi-picture stickers share one compose ID, and GS pictures become type 6 items, the
         * rest type 3.
         */
        @Override
        public void OnClickItem(int iPosition) {
            BitmapMonitorResult BmpMntRlt;
            Bitmap GarnishBmp = null;

            // The second argument is 2 for stickers; borders pass 1 and rollers 3.
            ArrayList<String> strGarnishNameList = GarnishItemUtility.GetAllGarnishPictureName(
                    m_strGarnishThumbnailPathList.get(iPosition),
                    2);
            // The sticker's folder is named by its thumbnail.
            String strBasicFolderName = GarnishItemUtility.GetGarnishFolderName(
                    m_strGarnishThumbnailPathList.get(iPosition),
                    2);
            // Pictures sit next to the thumb folder, so /thumb is removed from the path.
            String strGarnishFullPath = FileUtility.GetFolderFullPath(
                    m_strGarnishThumbnailPathList.get(iPosition)).replace("/thumb", "");
            String strGarnishPath;
            // Every picture shares the same centre so multi-part stickers line up.
            PointF CurrentCenterPoint = new PointF(m_EditDrawView.GetViewWindowCenterX(),
                    m_EditDrawView.GetViewWindowCenterY());
            InputStream InputStream;
            int iGarnishFromSource = 1;
            long i64ComposeID = -1;
            long i64GarnishItemID = -1;

            // Garnishes made of several pictures share one compose ID
            if (strGarnishNameList.size() > 1)
                i64ComposeID = GarnishItem.CreateComposeID();

            // For example, a sticker with one colour and one GS picture adds two items sharing one
            // compose ID.
            for (int i = 0; i < strGarnishNameList.size(); i++) {
                // The path is the catalog folder, the sticker folder and the picture name.
                strGarnishPath = strGarnishFullPath + "/" +
                        strBasicFolderName + "/" + strGarnishNameList.get(i);

                LOG.i("GarnishPath", strGarnishPath);

                try {
                    // The source flag is 2 for SD card and 1 for assets.
                    if (FileUtility.IsFromSDCard(PictureEditActivity.this, strGarnishPath)) {
                        BmpMntRlt = BitmapMonitor.CreateBitmap(strGarnishPath, false);
                        iGarnishFromSource = 2;
                    } else {
                        InputStream = m_AssetManager.open(strGarnishPath);
                        BmpMntRlt = BitmapMonitor.CreateBitmap(InputStream, false);
                        iGarnishFromSource = 1;
                    }

                    if (BmpMntRlt.IsSuccess()) {
                        GarnishBmp = BmpMntRlt.GetBitmap();

                        // GS pictures become type 6 and the others type 3.
                        if (GarnishItemUtility.IsGSGarnish(strGarnishNameList.get(i))) {
                            i64GarnishItemID = m_EditDrawView.AddGarnish(GarnishBmp,
                                    CurrentCenterPoint, 6,
                                    strGarnishPath, iGarnishFromSource, i64ComposeID);
                        } else {
                            i64GarnishItemID = m_EditDrawView.AddGarnish(GarnishBmp,
                                    CurrentCenterPoint, 3,
                                    strGarnishPath, iGarnishFromSource, i64ComposeID);
                        }

                        // The decoded bitmap is recycled after AddGarnish.
                        GarnishBmp.recycle();

                        // A positive ID means the add succeeded; any other value stops with out of
                        // memory.
                        if (i64GarnishItemID > 0)
                            m_EditDrawView.invalidate();
                        else {
                            ShowGetBitmapErrorAlertDialog(getString(R.string.CREATE_BITMAP_OUT_OF_MEMORY));
                            return;
                        }
                    } else {
                        ShowGetBitmapErrorAlertDialog(BitmapMonitorResult.GetError(
                                PictureEditActivity.this, BmpMntRlt.GetResult()));
                        return;
                    }
                } catch (Exception e) {
                    // Exceptions on one picture are logged and the loop goes on.
                    e.printStackTrace();
                }
            }

            // The drawer closes so the new sticker is visible.
            m_SlidingDrawer.animateClose();
        }

        /**
         * Every thumbnail failure uses the shared error dialog.
         */
        @Override
        public void LoadThumbnailFail(int iResultID) {
            ShowGetBitmapErrorAlertDialog(BitmapMonitorResult.GetError(
                    PictureEditActivity.this, iResultID));
        }
    }

    // Border Adapter
    public class BorderAdapter extends CacheAdapter {
        /**
         * Border strip adapter. Each row shows the photo thumbnail behind the border thumbnail,
         * and a check appears only when both position and catalog match the applied border.
         * OnClickItem applies or toggles off a border.
         */
        public BorderAdapter(Context context, AdapterView<?> gridView, int iMaxCacheSize,
                int iMaxPendingSize) {
            super(context, gridView, iMaxCacheSize, iMaxPendingSize);
        }

        /**
         * A new holder object is made on every call but replaced by the tagged one when the row is
         * reused.
         */
        @Override
        public View InitItem(int iPosition, View convertView, ViewGroup parent) {
            // The holder from the tag is used for reused rows.
            BorderViewHolder HolderViewer = new BorderViewHolder();

            if (convertView == null) {
                convertView = m_Inflater.inflate(R.layout.item_border, parent, false);

                HolderViewer.m_DefaultImageView = (ImageView) convertView
                        .findViewById(R.id.DefaultBorderImageView);
                HolderViewer.m_HolderImageView = (ImageView) convertView
                        .findViewById(R.id.BorderImageView);
                HolderViewer.m_CheckView = (ImageView) convertView
                        .findViewById(R.id.BorderCheckImageView);
                HolderViewer.m_ProgressBar = (ProgressBar) convertView
                        .findViewById(R.id.BorderProgressBar);

                convertView.setTag(HolderViewer);
            } else
                HolderViewer = (BorderViewHolder) convertView.getTag();

            // Reset item sizes
            HolderViewer.m_DefaultImageView.getLayoutParams().height = m_iBorderItemSizeHeight;
            // Sizes are set on every bind, because rotation changes the border item size.
            HolderViewer.m_DefaultImageView.getLayoutParams().width = m_iBorderItemSizeWidth;

            HolderViewer.m_HolderImageView.getLayoutParams().height = m_iBorderItemSizeHeight;
            HolderViewer.m_HolderImageView.getLayoutParams().width = m_iBorderItemSizeWidth;

            HolderViewer.m_CheckView.getLayoutParams().height = m_iBorderItemSizeHeight;
            HolderViewer.m_CheckView.getLayoutParams().width = m_iBorderItemSizeWidth;

            // The progress bar shows until the thumbnail arrives.
            HolderViewer.m_ProgressBar.setVisibility(View.VISIBLE);
            HolderViewer.m_CheckView.setImageResource(R.drawable.v_border_select);

            // The check image matches the orientation.
            if (!m_EditDrawView.IsVertical())
                HolderViewer.m_CheckView.setImageResource(R.drawable.h_border_select);

            return convertView;
        }

        /**
         * A cached bitmap hides the progress bar.
         */
        @Override
        public void GetCachePhoto(BaseViewHolder HolderViewer, Bitmap bmp) {
            BorderViewHolder BorderHolder = (BorderViewHolder) HolderViewer;

            if (bmp != null)
                BorderHolder.m_ProgressBar.setVisibility(View.GONE);

            BorderHolder.m_HolderImageView.setImageBitmap(bmp);
        }

        /**
         * Loads from the SD card path or the assets; an IOException becomes source not found.
         */
        @Override
        public BitmapMonitorResult LoadThumbnail(int iPosition) {
            BitmapMonitorResult BmpMntRlt = new BitmapMonitorResult();
            InputStream InputStream;

            try {
                String strThumbnailPath = m_strBorderThumbnailPathList.get(iPosition);
                if (FileUtility.IsFromSDCard(PictureEditActivity.this, strThumbnailPath))
                    BmpMntRlt = BitmapMonitor.CreateBitmap(m_strBorderThumbnailPathList.get(iPosition), false);
                else {
                    InputStream = m_AssetManager.open(m_strBorderThumbnailPathList.get(iPosition));
                    BmpMntRlt = BitmapMonitor.CreateBitmap(InputStream, false);
                }
            } catch (IOException e) {
                BmpMntRlt.SetResult(BitmapMonitorResult.ERROR_SOURCE_NOT_FOUND);
                e.printStackTrace();
            }

            return BmpMntRlt;
        }

        /**
         * The check shows only when this position and the current catalog match the applied
         * border.
         */
        @Override
        public void ReflashCheckState(BaseViewHolder HolderViewer) {
            BorderViewHolder BorderHolder = (BorderViewHolder) HolderViewer;

            BorderHolder.m_CheckView.setVisibility(View.INVISIBLE);
            // The same position in another catalog is a different border.
            if (m_iSelectBorder == BorderHolder.m_iID) {
                if (m_iSelectBorderCatalog == m_iCurrentBorderCatalog)
                    BorderHolder.m_CheckView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * The background is the filtered page thumbnail.
         */
        @Override
        public void ReflashBackground(BaseViewHolder HolderViewer) {
            BorderViewHolder BorderHolder = (BorderViewHolder) HolderViewer;
            LOG.e("ReflashBackground", String.valueOf(HolderViewer.m_iID));
            // Reads the latest UI thumbnail, so a rebuilt thumbnail shows on refresh.
            BorderHolder.m_DefaultImageView.setImageBitmap(m_DefaultUIThumbnailBmp);
        }

        /**
         * Replaces the row's bitmap and recycles the one it showed before, unless it's the same
         * bitmap.
         */
        @Override
        public void LoadThumbnailSuccess(BaseViewHolder HolderViewer, Bitmap bmp) {
            BorderViewHolder BorderHolder = (BorderViewHolder) HolderViewer;
            BorderHolder.m_ProgressBar.setVisibility(View.GONE);

            // Read before the swap so the old bitmap can be recycled.
            Bitmap CurrentBmp = GetCurrentBmp(HolderViewer);
            BorderHolder.m_HolderImageView.setImageBitmap(bmp);

            // Already recycled bitmaps are skipped.
            if (CurrentBmp != null && CurrentBmp != bmp) {
                if (!CurrentBmp.isRecycled())
                    CurrentBmp.recycle();

                Log.e("Get Current Bmp", "Recycle");
            }
        }

        /**
         * The size follows the thumbnail list.
         */
        @Override
        public int GetListSize() {
            return m_strBorderThumbnailPathList.size();
        }

        /**
         * Tapping the applied border again removes it. Otherwise any border is removed and the new
         * one's pbc_ piece (type 2) and pbs_ piece (type 5) are added, and each piece stores the
         * other's ID as its compose ID.
         */
        @Override
        public void OnClickItem(int iPosition) {
            BitmapMonitorResult BmpMntRlt;
            Bitmap GarnishBmp = null;

            // Clicking the selected border again removes it
            if (m_iSelectBorder == iPosition && m_iSelectBorderCatalog == m_iCurrentBorderCatalog) {
                m_iSelectBorder = -1;
                m_EditDrawView.RemoveBorder();
                m_EditDrawView.invalidate();
                return;
            }

            // Reads the border's picture list, folder name and base path.
            try {
                // The second argument is 1 for borders.
                ArrayList<String> strBorderNameList = GarnishItemUtility.GetAllGarnishPictureName(
                        m_strBorderThumbnailPathList.get(iPosition), 1);
                String strBasicFolderName = GarnishItemUtility.GetGarnishFolderName(
                        m_strBorderThumbnailPathList.get(iPosition), 1);
                String strGarnishFullPath = FileUtility.GetFolderFullPath(
                        m_strBorderThumbnailPathList.get(iPosition)).replace("/thumb", "");
                String strBorderPath;
                InputStream InputStream;
                int iGarnishFromSource = 1;
                long i64PortraitGarnishItemID = -1;
                long i64LandscapeGarnishItemID = -1;

                // Zoom is reset and the old border removed before adding, so only one border is
                // ever applied.
                m_EditDrawView.ResetZoom();
                m_EditDrawView.RemoveBorder();
                // The selection is recorded before loading, so a later failure leaves it pointing
                // at the new border.
                m_iSelectBorder = iPosition;
                m_iSelectBorderCatalog = m_iCurrentBorderCatalog;

                for (int i = 0; i < strBorderNameList.size(); i++) {
                    strBorderPath = strGarnishFullPath + "/" +
                            strBasicFolderName + "/" + strBorderNameList.get(i);

                    // The source flag is 2 for SD card and 1 for assets.
                    if (FileUtility.IsFromSDCard(PictureEditActivity.this, strBorderPath))
                        iGarnishFromSource = 2;
                    else
                        iGarnishFromSource = 1;

                    // pbc_ files become type 2 items.
                    if (strBorderPath.contains("pbc_")) {
                        if (iGarnishFromSource == 1) {
                            InputStream = m_AssetManager.open(strBorderPath);
                            BmpMntRlt = BitmapMonitor.CreateBitmap(InputStream, false);
                        } else
                            BmpMntRlt = BitmapMonitor.CreateBitmap(strBorderPath, false);

                        if (BmpMntRlt.IsSuccess()) {
                            GarnishBmp = BmpMntRlt.GetBitmap();

                            // Both pieces are centred in the view window.
                            i64PortraitGarnishItemID = m_EditDrawView.AddGarnish(GarnishBmp,
                                    new PointF(m_EditDrawView.GetViewWindowCenterX(),
                                            m_EditDrawView.GetViewWindowCenterY()),
                                    2, strBorderPath, iGarnishFromSource);

                            GarnishBmp.recycle();

                            // An ID of zero or below stops with out of memory.
                            if (i64PortraitGarnishItemID <= 0) {
                                ShowGetBitmapErrorAlertDialog(getString(R.string.CREATE_BITMAP_OUT_OF_MEMORY));
                                return;
                            }
                        } else {
                            ShowGetBitmapErrorAlertDialog(BitmapMonitorResult.GetError(
                                    PictureEditActivity.this, BmpMntRlt.GetResult()));
                            return;
                        }
                    }

                    // pbs_ files become type 5 items.
                    if (strBorderPath.contains("pbs_")) {
                        if (iGarnishFromSource == 1) {
                            InputStream = m_AssetManager.open(strBorderPath);
                            BmpMntRlt = BitmapMonitor.CreateBitmap(InputStream, false);
                        } else
                            BmpMntRlt = BitmapMonitor.CreateBitmap(strBorderPath, false);

                        if (BmpMntRlt.IsSuccess()) {
                            GarnishBmp = BmpMntRlt.GetBitmap();

                            // Centred like the other piece.
                            i64LandscapeGarnishItemID = m_EditDrawView.AddGarnish(GarnishBmp,
                                    new PointF(m_EditDrawView.GetViewWindowCenterX(),
                                            m_EditDrawView.GetViewWindowCenterY()),
                                    5, strBorderPath, iGarnishFromSource);

                            GarnishBmp.recycle();

                            if (i64LandscapeGarnishItemID <= 0) {
                                ShowGetBitmapErrorAlertDialog(getString(R.string.CREATE_BITMAP_OUT_OF_MEMORY));
                                return;
                            }
                        } else {
                            ShowGetBitmapErrorAlertDialog(BitmapMonitorResult.GetError(
                                    PictureEditActivity.this, BmpMntRlt.GetResult()));
                            return;
                        }
                    }
                }

                // Link the two border items to each other
                if (i64PortraitGarnishItemID != -1 && i64LandscapeGarnishItemID != -1) {
                    m_EditDrawView.GetGarnishItem(i64LandscapeGarnishItemID).SetComposeID(
                            i64PortraitGarnishItemID);
                    m_EditDrawView.GetGarnishItem(i64PortraitGarnishItemID).SetComposeID(
                            i64LandscapeGarnishItemID);
                }

                // Redraws with the new border.
                m_EditDrawView.invalidate();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void LoadThumbnailFail(int iResultID) {
            ShowGetBitmapErrorAlertDialog(BitmapMonitorResult.GetError(
                    PictureEditActivity.this, iResultID));
        }
    }

    // Border Catalog Load Finish Listener
    class BorderCatalogLoadFinishListener extends LoadFinishListener {
        /**
         * Attaches the catalog adapter and loads the remembered catalog's borders, catalog 0 on
         * the first load.
         */
        @Override
        public void LoadFinish() {
            // The strip is one catalog item tall.
            m_BorderCatalogHorizontalListView.getLayoutParams().height = m_iBorderCatalogItemSize;
            m_BorderCatalogHorizontalListView.setAdapter(m_BorderCatalogAdapter);
            m_BorderCatalogAdapter.notifyDataSetChanged();

            // Nothing loads when the list is empty or the remembered index is past its end.
            if ((m_strBorderCatalogPathList.size() > 0) &&
                    (m_iCurrentBorderCatalog < m_strBorderCatalogPathList.size())) {
                // -1 becomes the first catalog.
                if (m_iCurrentBorderCatalog == -1)
                    m_iCurrentBorderCatalog = 0;

                // Loads that catalog's borders.
                CreateBorder(m_strBorderCatalogPathList.get(m_iCurrentBorderCatalog));
            }
        }
    }
		
	
	/**
	 * Connects the colour selector to the selected filter: changes are stored and applied, reset
	 * zeroes them, and OK hides the selector.
	 */
	class FilterColorSelectorListener extends OnFilterColorSelectChangedListener
	{

		/**
		 * Any change enables OK, stores the values for the selected filter, re-applies them and
		 * drops that filter's cached thumbnail so it redraws.
		 */
		@Override
		public void onColorChanged(float fHue, float fSaturation, float fLight, float fContrast) 
		{
			// A change makes OK available.
			m_FilterColorSelector.SetOKButtonStatus(true);
			GarnishItem garnishItem = m_EditDrawView.GetEditPhotoGarnishItem();	
			
			
			// Stored first, since AdjustImageFilter reads from the list.
			SetFilterColorValue(m_iSelectFilter, fHue, fSaturation, fLight, fContrast);
			
			// Applied to the photo item.
			AdjustImageFilter(garnishItem, m_FilterColorValueList.get(m_iSelectFilter));
			
			// Only the selected filter's cached thumbnail is invalid.
			if(m_FilterAdapter != null)
			{
				m_FilterAdapter.ClearCache(m_iSelectFilter);
				m_FilterAdapter.notifyDataSetChanged();
			}								
		}

		/**
		 * OK only hides the selector; the values are already applied.
		 */
		@Override
		public void onOKButtonClicked(View v)
		{
			m_FilterColorSelector.setVisibility(View.GONE);										
		}

		/**
		 * Restores the filtered bitmap without adjustments and sets all four values to 0.
		 */
		@Override
		public void onResetButtonClicked(View v)
		{
			m_FilterColorSelector.SetOKButtonStatus(false);
			
			GarnishItem garnishItem = m_EditDrawView.GetEditPhotoGarnishItem();			
			// Drops the HSLC changes from the photo item.
			garnishItem.ResetFilterViewScaleBitmap();
			
			m_EditDrawView.invalidate();
			
			// The selector, the stored values and the thumbnail are all zeroed.
			m_FilterColorSelector.SetHSLCAndPostion(0f, 0f, 0f, 0f);
			SetFilterColorValue(m_iSelectFilter, 0f, 0f, 0f, 0f);
			
			if(m_FilterAdapter != null)
			{
				m_FilterAdapter.ClearCache(m_iSelectFilter);
				m_FilterAdapter.notifyDataSetChanged();
			}			
		}		
	}
	
	
	/**
	 * Filter strip adapter. It keeps its own copy of the unmatrixed photo thumbnail under a lock
	 * and gives a fresh copy to each thumbnail load, because filters process bitmaps in place.
	 * OnClickItem applies the tapped filter to the photo item.
	 */
	public class FilterAdapter extends CacheAdapter
	{		
		
		/**
		 * Lock guarding m_ThumbnailBmp.
		 */
		private Object m_ProtectedThumbnailBmp = new Object();
		/**
		 * The adapter's own copy of the unmatrixed thumbnail.
		 */
		private Bitmap m_ThumbnailBmp = null;
		
		public FilterAdapter(Context context, AdapterView<?> AdapterView,
				int iCacheNumber, int iThreadNumber) 
		{
			super(context, AdapterView, iCacheNumber, iThreadNumber);			
		}
		
		/**
		 * Also recycles the private thumbnail, so SetOrgThumbnail must follow before new loads.
		 */
		public void ClearCache()
		{			
			// Clears the base cache first.
			super.ClearCache();
			
			synchronized (m_ProtectedThumbnailBmp) 
			{				
				if(m_ThumbnailBmp != null && m_ThumbnailBmp.isRecycled() == false)
				{
					m_ThumbnailBmp.recycle();
					m_ThumbnailBmp = null;
				}				
			}						
		}
		
		/**
		 * Copies the given bitmap; the old copy is recycled only after the new copy succeeds, and
		 * a null or failed copy keeps the old one.
		 */
		public void SetOrgThumbnail(Bitmap OrgBmp)
		{
			synchronized (m_ProtectedThumbnailBmp) 
			{
				if(OrgBmp != null)
				{
					// The caller keeps its own bitmap; this adapter holds an independent copy.
					BitmapMonitorResult bmpMonitor = BitmapMonitor.Copy(OrgBmp, Bitmap.Config.ARGB_8888, true);				
					
					if(bmpMonitor.IsSuccess())
					{
						if(m_ThumbnailBmp != null && m_ThumbnailBmp.isRecycled() == false)
						{
							m_ThumbnailBmp.recycle();
							m_ThumbnailBmp = null;
						}
						
						m_ThumbnailBmp = bmpMonitor.GetBitmap();
					}
				}				
			}
		}
		
		/**
		 * Returns a mutable copy, or source not found when no thumbnail is set.
		 */
		public BitmapMonitorResult GetOrgBmpThumbnail()
		{
			synchronized (m_ProtectedThumbnailBmp) 
			{
				BitmapMonitorResult result = new BitmapMonitorResult();
				
				if(m_ThumbnailBmp == null)
				{
					result.SetResult(BitmapMonitorResult.ERROR_SOURCE_NOT_FOUND);
					return result; 	
				}
				
				// Each load gets its own copy to filter.
				return BitmapMonitor.Copy(m_ThumbnailBmp, Bitmap.Config.ARGB_8888, true);
			}
		}

		
		/**
		 * Sizes every part of the row on each bind and sets the filter's name label.
		 */
		@Override
		public View InitItem(int iPosition, View inflatedItemView, ViewGroup viewGroup)
		{
			FilterViewHolder filterViewHolder = new FilterViewHolder();
						
			//if convertView is null, then get layout
			if(inflatedItemView == null)
	        {        	
	        	inflatedItemView = m_Inflater.inflate(R.layout.item_filter, viewGroup, false);
	        	
	        	filterViewHolder.m_DefaultImageView = (ImageView) inflatedItemView.findViewById(R.id.DefaultFilterImageView);	        	
	        	filterViewHolder.m_HolderImageView = (ImageView) inflatedItemView.findViewById(R.id.FilterImageView); 	
	        	
	        	filterViewHolder.m_CheckView = (ImageView) inflatedItemView.findViewById(R.id.FilterCheckImageView);
	        	
	        	filterViewHolder.m_ProgressBar = (ProgressBar) inflatedItemView.findViewById(R.id.FilterProgressBar);
	        	
	        	filterViewHolder.m_TextView = (TextView)inflatedItemView.findViewById(R.id.m_FilterNameTextView);
	        	
	        	inflatedItemView.setTag(filterViewHolder);	        	
	        }
			else
			{
				filterViewHolder = (FilterViewHolder) inflatedItemView.getTag();
			}					
			
			// Sizes are set on every bind, since rotation changes them.
			filterViewHolder.m_DefaultImageView.getLayoutParams().height = m_iFilterItemSizeHeight;
			filterViewHolder.m_DefaultImageView.getLayoutParams().width = m_iFilterItemSizeWidth;
			
			filterViewHolder.m_HolderImageView.getLayoutParams().height = m_iFilterItemSizeHeight;
			filterViewHolder.m_HolderImageView.getLayoutParams().width = m_iFilterItemSizeWidth;			
			
			filterViewHolder.m_CheckView.getLayoutParams().height = m_iFilterItemSizeHeight;
			filterViewHolder.m_CheckView.getLayoutParams().width = m_iFilterItemSizeWidth;						
			
			filterViewHolder.m_ProgressBar.setVisibility(View.VISIBLE);
			
			// The label is as wide as the item.
			filterViewHolder.m_TextView.getLayoutParams().height = m_iFilterItemNameSizeHeight;
			filterViewHolder.m_TextView.getLayoutParams().width = m_iFilterItemSizeWidth;		
			filterViewHolder.m_TextView.setTextColor(getResources().getColor(R.color.FILTER_TEXT_COLOR));
			// For example, a 38 px label gives text of about 25.3 px.
			filterViewHolder.m_TextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (m_iFilterItemNameSizeHeight / 1.5));
			filterViewHolder.m_TextView.setText("");
					
			// The position is checked against the list before reading a name.
			if(iPosition < m_FilterColorValueList.size())
			{
				int resFilterName = m_FilterColorValueList.get(iPosition).m_iFilterName; 
				
				// -1 is the original entry, which keeps an empty label.
				if(resFilterName != -1)
				{
					String strFilterName = getResources().getString(resFilterName);
					LOG.e("strFilterName",strFilterName);
					filterViewHolder.m_TextView.setText(strFilterName);
				}
				
				
			}
				
			//Default
			filterViewHolder.m_CheckView.setImageResource(R.drawable.v_filter_select);	
			
			// The check image follows the orientation.
			if(!m_EditDrawView.IsVertical())
			{
				filterViewHolder.m_CheckView.setImageResource(R.drawable.h_filter_select);	
			}
			
			return inflatedItemView;
		}

		/**
		 * The check shows only on the selected filter.
		 */
		@Override
		public void ReflashCheckState(BaseViewHolder baseViewHolder)
		{
			FilterViewHolder holder = (FilterViewHolder) baseViewHolder;
			
			holder.m_CheckView.setVisibility(View.INVISIBLE);			
			
			// Selection is by position alone.
			if(m_iSelectFilter == holder.m_iID)
			{
				LOG.e("ReflashCheckState", String.valueOf(m_iSelectFilter));
				holder.m_CheckView.setVisibility(View.VISIBLE);
			}		
		}

		/**
		 * The background is the unfiltered page thumbnail.
		 */
		@Override
		public void ReflashBackground(BaseViewHolder baseViewHolder)
		{
			FilterViewHolder holder = (FilterViewHolder) baseViewHolder;
			
			LOG.e("ReflashBackground", String.valueOf(holder.m_iID));
			
			// The filtered thumbnail is drawn over this background.
			holder.m_DefaultImageView.setImageBitmap(m_DefaultOrgThumbnailBmp);
		}

		/**
		 * A cached bitmap hides the progress bar.
		 */
		@Override
		public void GetCachePhoto(BaseViewHolder baseViewHolder,
				Bitmap CachePhotoBmp) 
		{
			FilterViewHolder holder = (FilterViewHolder) baseViewHolder;
			
			if(CachePhotoBmp != null)
			{
				holder.m_ProgressBar.setVisibility(View.GONE);
			}
			
			holder.m_HolderImageView.setImageBitmap(CachePhotoBmp);
		}

		/**
		 * The count is the fixed filter count.
		 */
		@Override
		public int GetListSize()
		{			
			return m_iFilterCount;
		}

		/**
		 * Builds one filter thumbnail: a copy of the photo thumbnail is filtered, HSLC-adjusted if
		 * the filter has changes, and drawn through the saved page matrix into a print-proportion
		 * bitmap.
		 */
		@Override
		public BitmapMonitorResult LoadThumbnail(int iPosition)
		{
			// Position 0 is transparent unless it has HSLC changes, because the background already
			// shows the unfiltered photo.
			if(iPosition == 0)
			{
				BitmapMonitorResult resultBmp = null;	
				
				// With changes, the original gets just the HSLC adjustment.
				if(m_FilterColorValueList.get(iPosition).HaveModifyHSLCValue())
				{
					resultBmp = BitmapMonitor.CreateBitmap(m_iW4x6/DEFAULT_ORG_THUMBNAIL_VIEW_SCALE
														, m_iH4x6/DEFAULT_ORG_THUMBNAIL_VIEW_SCALE
														, Bitmap.Config.ARGB_8888);
					if(!resultBmp.IsSuccess())
					{
						return resultBmp;
					}
					
					// The result bitmap is recycled if no source copy is available.
					BitmapMonitorResult OrgResultBmp = GetOrgBmpThumbnail();
					if(!OrgResultBmp.IsSuccess())
					{
						resultBmp.GetBitmap().recycle();
						return OrgResultBmp;
					}
					
					// Hue is passed as 0, as in AdjustImageFilter.
					m_ImageFilter.ProcessImage_HSBC(OrgResultBmp.GetBitmap(), 
							ImageFilter.IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_adjust_S_B_C_new, 
							0, 
							m_FilterColorValueList.get(iPosition).m_fSaturation, 
							m_FilterColorValueList.get(iPosition).m_fLight, 
							m_FilterColorValueList.get(iPosition).m_fContrast);
					
					// Drawn through the page matrix so the thumbnail frames the photo like the
					// page.
					Canvas canvas = new Canvas(resultBmp.GetBitmap());									
					// concat adds the matrix on top of the canvas identity.
					canvas.concat(m_DefaultOrgThumbnailMatrix);	
					canvas.drawBitmap(OrgResultBmp.GetBitmap(), 0, 0, m_NormalPaint);					
					
					// The filtered copy is recycled after drawing.
					OrgResultBmp.GetBitmap().recycle();	
				}
				else
				{
					// Without changes, position 0 is an empty transparent bitmap.
					resultBmp = BitmapMonitor.CreateBitmap(m_iW4x6/DEFAULT_ORG_THUMBNAIL_VIEW_SCALE
							, m_iH4x6/DEFAULT_ORG_THUMBNAIL_VIEW_SCALE
							, Bitmap.Config.ARGB_8888);
					
					if(resultBmp.IsSuccess())
					{
						// Only a successful allocation is erased.
						resultBmp.GetBitmap().eraseColor(Color.TRANSPARENT);
					}
				}								
				
				return resultBmp;
			}
						
			// The other positions always filter a fresh copy.
			BitmapMonitorResult resultBmp = BitmapMonitor.CreateBitmap(m_iW4x6/DEFAULT_ORG_THUMBNAIL_VIEW_SCALE
																	, m_iH4x6/DEFAULT_ORG_THUMBNAIL_VIEW_SCALE
																	, Bitmap.Config.ARGB_8888);
			
			if(!resultBmp.IsSuccess())
			{
				return resultBmp;
			}
			
			BitmapMonitorResult OrgResultBmp = GetOrgBmpThumbnail();
			if(!OrgResultBmp.IsSuccess())
			{
				resultBmp.GetBitmap().recycle();
				return OrgResultBmp;
			}
			
			// The preset filter is applied in place on the copy.
			m_ImageFilter.ProcessImage(OrgResultBmp.GetBitmap(), m_FilterColorValueList.get(iPosition).m_FilterType);
			
			// Stored adjustments for this filter are added on top.
			if(m_FilterColorValueList.get(iPosition).HaveModifyHSLCValue())
			{
				m_ImageFilter.ProcessImage_HSBC(OrgResultBmp.GetBitmap(), 
						ImageFilter.IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_adjust_S_B_C_new, 
						0, 
						m_FilterColorValueList.get(iPosition).m_fSaturation, 
						m_FilterColorValueList.get(iPosition).m_fLight, 
						m_FilterColorValueList.get(iPosition).m_fContrast);
			}
			
			// Drawn into the page frame, as for position 0.
			Canvas canvas = new Canvas(resultBmp.GetBitmap());									
			canvas.concat(m_DefaultOrgThumbnailMatrix);	
			canvas.drawBitmap(OrgResultBmp.GetBitmap(), 0, 0, m_NormalPaint);
			
			// The copy is recycled once drawn.
			OrgResultBmp.GetBitmap().recycle();			
			
			return resultBmp;
		}

		/**
		 * Tapping the selected filter or position 0 returns to the original; any other position
		 * applies that filter. The filtered backup is then rebuilt and the filter's stored HSLC
		 * values re-applied, and the selector is synced.
		 */
		@Override
		public void OnClickItem(int iPosition)
		{
			GarnishItem garnishItem = m_EditDrawView.GetEditPhotoGarnishItem();					
			// The unfiltered backup is refreshed before any filter is applied.
			garnishItem.SetBackUpViewScaleBitmap();
			
			// A second tap on the same filter turns it off.
			if(m_iSelectFilter == iPosition || iPosition == 0)
			{
				m_iSelectFilter = 0;
				// Returns the photo item to its unfiltered bitmap.
				garnishItem.ResetViewScaleBitmap();
			}
			else
			{
				// The new filter is applied from the backup.
				m_iSelectFilter = iPosition;
				
				ImageFilter.IMAGE_FILTER_TYPE filterType = m_FilterColorValueList.get(iPosition).m_FilterType;
				SetImageFilter(garnishItem, filterType);
			}						
			
			// The filter backup is rebuilt from the bitmap just set, so later HSLC changes start
			// from it.
			garnishItem.RemoveFilterViewScaleBitmap();
			garnishItem.SetBackUpFilterViewScaleBitmap();
			
			// Re-applies the values saved for this filter; untouched values change nothing.
			AdjustImageFilter(garnishItem, m_FilterColorValueList.get(m_iSelectFilter));
			
			// Syncs OK and the slider positions with the new selection.
			DecideFilterColorButtonState();	
			InitFilterColorHSLCPosition(m_iSelectFilter);
			
			m_EditDrawView.invalidate();
		}

		/**
		 * Every thumbnail failure uses the shared error dialog.
		 */
		@Override
		public void LoadThumbnailFail(int iResult) 
		{
			ShowGetBitmapErrorAlertDialog(BitmapMonitorResult.GetError(PictureEditActivity.this, iResult)); 
		}
		
		/**
		 * A loaded thumbnail replaces the progress bar.
		 */
		public void LoadThumbnailSuccess(BaseViewHolder baseViewHolder, Bitmap loadSuccBitmap)
		{
			FilterViewHolder holder = (FilterViewHolder) baseViewHolder;	
			
			holder.m_ProgressBar.setVisibility(View.GONE);		
			holder.m_HolderImageView.setImageBitmap(loadSuccBitmap);
		}		
	}
	
	
	
	/**
	 * Border catalog strip adapter. A tap makes the catalog current, loads its borders and opens
	 * the list; there is no check mark.
	 */
	public class BorderCatalogAdapter extends CacheAdapter
	{
		public BorderCatalogAdapter(Context context, AdapterView<?> AdapterView, int iCacheNumber, int iThreadNumber)
		{
			super(context, AdapterView, iCacheNumber, iThreadNumber);
		}
		
		/**
		 * A new holder object is made on every call but replaced by the tagged one when the row is
		 * reused.
		 */
		@Override
		public View InitItem(int iPosition, View inflatedItemView, ViewGroup viewGroup)		
		{		
			BorderViewHolder bitmapViewHolder = new BorderViewHolder();
			
			//if convertView is null, then get layout
			if(inflatedItemView == null)
	        {        	
	        	inflatedItemView = m_Inflater.inflate(R.layout.item_border_catalog, viewGroup, false);
	        	
	        	bitmapViewHolder.m_DefaultImageView = (ImageView) inflatedItemView.findViewById(R.id.DefaultBorderCatalogImageView);	        	
	        	bitmapViewHolder.m_HolderImageView = (ImageView) inflatedItemView.findViewById(R.id.BorderCatalogImageView); 	
	        	
	        	bitmapViewHolder.m_CheckView = (ImageView) inflatedItemView.findViewById(R.id.BorderCatalogCheckImageView);
	        	
	        	bitmapViewHolder.m_ProgressBar = (ProgressBar) inflatedItemView.findViewById(R.id.BorderCatalogProgressBar);	        	
	        	
	        	// Sized once at inflation; catalog sizes don't change with rotation.
	        	bitmapViewHolder.m_DefaultImageView.getLayoutParams().height = m_iBorderCatalogItemSize;
	        	bitmapViewHolder.m_DefaultImageView.getLayoutParams().width = m_iBorderCatalogItemSize + m_BorderCatalogrViewHorizontalSpacing;
	        	
	        	bitmapViewHolder.m_HolderImageView.getLayoutParams().height = m_iBorderCatalogItemSize;
	        	bitmapViewHolder.m_HolderImageView.getLayoutParams().width = m_iBorderCatalogItemSize + m_BorderCatalogrViewHorizontalSpacing;			
	        	
	        	bitmapViewHolder.m_CheckView.getLayoutParams().height = m_iBorderCatalogItemSize;
	        	bitmapViewHolder.m_CheckView.getLayoutParams().width = m_iBorderCatalogItemSize + m_BorderCatalogrViewHorizontalSpacing;			
	        	
	        	inflatedItemView.setTag(bitmapViewHolder);	        	
	        }
			else
			{
				bitmapViewHolder = (BorderViewHolder) inflatedItemView.getTag();
			}					
			
			// Every bind shows the progress bar until a thumbnail arrives.
			bitmapViewHolder.m_ProgressBar.setVisibility(View.VISIBLE);									
			
			return inflatedItemView;
		}
		
		/**
		 * The size follows the catalog path list.
		 */
		@Override
		public int GetListSize()
		{			
			return m_strBorderCatalogPathList.size();
		}
		
		/**
		 * Catalogs show no check and no background.
		 */
		@Override
		public void ReflashCheckState(BaseViewHolder bitmapViewHolder)
		{
		}		
		
		@Override
		public void ReflashBackground(BaseViewHolder bitmapViewHolder)
		{
		}

		/**
		 * A cached bitmap hides the progress bar.
		 */
		@Override
		public void GetCachePhoto(BaseViewHolder bitmapViewHolder, Bitmap CachePhotoBmp) 
		{
			BorderViewHolder holder = (BorderViewHolder) bitmapViewHolder;
			
			if(CachePhotoBmp != null)
			{
				holder.m_ProgressBar.setVisibility(View.GONE);
			}
			
			holder.m_HolderImageView.setImageBitmap(CachePhotoBmp);
		}		

		/**
		 * Makes the tapped catalog current and loads its borders.
		 */
		@Override
		public void OnClickItem(int iPosition)
		{			
			LOG.i("SelectBorder","SelectBorder");
			
			// BorderCatalogLoadFinishListener reopens this catalog on the next reload.
			m_iCurrentBorderCatalog = iPosition;
			
			// CreateBorder also rebuilds the thumbnails.
			CreateBorder(m_strBorderCatalogPathList.get(iPosition));
			
			// The list panel opens; its content stays hidden until the border load finishes.
			m_BorderListRelativeLayout.setVisibility(View.VISIBLE);
			
			m_BorderCatalogAdapter.notifyDataSetChanged();
		}		

		/**
		 * Loads from the SD card path or the assets, returning a failed result as-is; an
		 * IOException becomes source not found.
		 */
		@Override
		public BitmapMonitorResult LoadThumbnail(int iPosition)
		{
			BitmapMonitorResult resultBmp = new BitmapMonitorResult();				
			
			try 
			{								
				// IsFromSDCard decides between a file and an asset.
				if(FileUtility.IsFromSDCard(PictureEditActivity.this, m_strBorderCatalogPathList.get(iPosition)))									
				{
					resultBmp = BitmapMonitor.CreateBitmap(m_strBorderCatalogPathList.get(iPosition), false);
					
					if(!resultBmp.IsSuccess())
					{
						return resultBmp;
					}
				}
				else
				{
					resultBmp = BitmapMonitor.CreateBitmap
					(
								m_AssetManager.open(m_strBorderCatalogPathList.get(iPosition))
							  , false
					);
					
					if(!resultBmp.IsSuccess())
					{
						return resultBmp;
					}
				}
			} 
			catch (IOException e)
			{
				// The result carries the error instead of throwing.
				resultBmp.SetResult(BitmapMonitorResult.ERROR_SOURCE_NOT_FOUND);
				e.printStackTrace();
			}

			return resultBmp;
		}

		/**
		 * Every thumbnail failure uses the shared error dialog.
		 */
		@Override
		public void LoadThumbnailFail(int iResult)
		{
			ShowGetBitmapErrorAlertDialog(BitmapMonitorResult.GetError(PictureEditActivity.this, iResult)); 
		}
		
		/**
		 * Replaces the row's bitmap and recycles the one it showed before.
		 */
		public void LoadThumbnailSuccess(BaseViewHolder bitmapViewHolder, Bitmap loadSuccBitmap)
		{
			BorderViewHolder holder = (BorderViewHolder) bitmapViewHolder;
							  	
			
			holder.m_ProgressBar.setVisibility(View.GONE);		
			
			// Read before the swap so it can be recycled.
			Bitmap holderImageViewBMP = GetCurrentBmp(bitmapViewHolder);	
			
			holder.m_HolderImageView.setImageBitmap(loadSuccBitmap);	
			
			// recycle the bitmap previously shown in this holder
			if(holderImageViewBMP != null && holderImageViewBMP != loadSuccBitmap)
			{
				if(holderImageViewBMP.isRecycled() == false)
				{
					holderImageViewBMP.recycle();
				}
				
				Log.e("Get Current Bmp", "Recycle");
			}			
		}
	}
//*****************************************************************************************************
    class BrushLoader
    {
        /**
         * Attaches the brush adapter and restores the previous colour, or selects the GS brush
         * when no colour was picked or the list is empty.
         */
        void LoadThumbnail()
        {

            // Created empty on the first call.
            if (m_iRecentBrushList == null)
            {
                m_iRecentBrushList = new ArrayList<Integer>();
            }

            // The list is one brush item tall.
            m_BrushHorizontalListView.getLayoutParams().height = m_iBrushItemSize;
            m_BrushHorizontalListView.setAdapter(m_BrushAdapter);

            // A remembered colour is re-applied through the adapter.
            if (m_iRecentBrushList.size() != 0 && m_iSelectBrush != -1)
            {
                m_BrushAdapter.OnClickItem(m_iSelectBrush);
            }
            else
            {
                // Without a remembered colour the GS brush is the default.
                m_iSelectBrush = -1;
                onGSBrushImageButtonClicked(null);
            }

            // Redraws the rows.
            m_BrushAdapter.notifyDataSetChanged();

        }
    }
//*****************************************************************************************************
    class RollerCatalogLoadFinishListener extends LoadFinishListener
    {
        /**
         * Attaches the catalog adapter and loads the remembered catalog's rollers, catalog 0 on
         * the first load.
         */
        public void LoadFinish()
        {
            // The strip uses the border catalog item size.
            m_RollerCatalogHorizontalListView.getLayoutParams().height  = m_iBorderCatalogItemSize;
            m_RollerCatalogHorizontalListView.setAdapter(m_RollerCatalogAdapter);
            m_RollerCatalogAdapter.notifyDataSetChanged();
            // Nothing loads when the list is empty or the remembered index is past its end.
            if (m_strRollerCatalogPathList.size() > 0 && m_iCurrentRollerCatalog < m_strRollerCatalogPathList.size())
            {
                if (m_iCurrentRollerCatalog == -1)
                {
                    m_iCurrentRollerCatalog = 0;
                }
                // Loads that catalog's rollers.
                CreateRoller(m_strRollerCatalogPathList.get(m_iCurrentRollerCatalog));
            }
        }
    }
//*****************************************************************************************************
    class RollerLoadFinishListener extends LoadFinishListener
    {
        /**
         * Shows the loaded roller items, selects the first one, and enters roller mode only when
         * the roller button started the load.
         */
        public void LoadFinish()
        {
            // One roller item tall plus one spacing.
            m_RollerHorizontalListView.getLayoutParams().height = m_iRollerItemSize + m_RollerViewHorizontalSpacing;
            m_RollerHorizontalListView.setAdapter(m_RollerAdapter);

            m_RollerHorizontalListView.setVisibility(View.VISIBLE);
            m_OpenRollerListImageButton.setBackgroundResource(R.drawable.button_close_border_list);
            LOG.e("LoadFinish", "OnClickItem");
            // Item 0 is always selected after a load, so a roller is ready to draw.
            m_RollerAdapter.OnClickItem(0);
            m_RollerAdapter.notifyDataSetChanged();

            // Clearing the flag keeps later reloads from changing the mode.
            if (GetRollerClick())
            {
                m_EditDrawView.SetMode(DrawView.MODE_ROLLER);
                SetRollerClick(false);
            }
        }
    }
//*****************************************************************************************************
    public class RollerAdapter extends CacheAdapter
    {
        /**
         * Roller item strip adapter. A tap loads the roller's pieces into the DrawView, scaled to
         * view size, and sets the roller type and method.
         */
        public RollerAdapter
        (
                Context context, AdapterView<?> adapterView, int iMaxCacheSize, int iMaxPendingSize
        )
        {
            super(context, adapterView, iMaxCacheSize, iMaxPendingSize);
        }
        /**
         * Rows are sized once at inflation.
         */
        @Override
        public View InitItem(int position, View convertView, ViewGroup parent)
        {
            RollerViewHolder holder = new RollerViewHolder();
            if (convertView == null)
            {
                convertView = m_Inflater.inflate(R.layout.item_roller, parent, false);
                holder.m_DefaultImageView   = (ImageView) convertView.findViewById(R.id.DefaultRollerImageView);
                holder.m_HolderImageView    = (ImageView) convertView.findViewById(R.id.RollerImageView);
                holder.m_CheckView          = (ImageView) convertView.findViewById(R.id.RollerCheckImageView);
                holder.m_ProgressBar        = (ProgressBar) convertView.findViewById(R.id.RollerProgressBar);

                // Default Frame
                holder.m_DefaultImageView.getLayoutParams().height = m_iRollerItemSize;
                // The frame is three spacings wider than the thumbnail.
                holder.m_DefaultImageView.getLayoutParams().width = m_iRollerItemSize+(m_RollerViewHorizontalSpacing*3);
                // Photo Frame
                holder.m_HolderImageView.getLayoutParams().height = m_iRollerItemSize;
                holder.m_HolderImageView.getLayoutParams().width = m_iRollerItemSize;
                // Check Image View
                holder.m_CheckView.getLayoutParams().height = m_iRollerItemSize;
                holder.m_CheckView.getLayoutParams().width = m_iRollerItemSize;
                holder.m_ProgressBar.setVisibility(View.VISIBLE);

                convertView.setTag(holder);
            }
            else
            {
                holder = (RollerViewHolder) convertView.getTag();
            }
            // The check image is the same for both orientations.
            holder.m_CheckView.setImageResource(R.drawable.roller_select);
            return  convertView;
        }
        /**
         * A cached bitmap hides the progress bar.
         */
        @Override
        public void GetCachePhoto(BaseViewHolder holder, Bitmap image)
        {
            RollerViewHolder RH = (RollerViewHolder) holder;
            if (image != null)
            {
                RH.m_ProgressBar.setVisibility(View.GONE);
            }
            RH.m_HolderImageView.setImageBitmap(image);
        }
        /**
         * Loads from the SD card path or the assets, returning a failed result as-is.
         */
        @Override
        public BitmapMonitorResult LoadThumbnail(int position)
        {
        	BitmapMonitorResult ThumbResult;
            ThumbResult = new BitmapMonitorResult();

            try
            {
                if (FileUtility.IsFromSDCard(PictureEditActivity.this,m_strRollerThumbnailPathList.get(position)))
                {
                    ThumbResult = BitmapMonitor.CreateBitmap(m_strRollerThumbnailPathList.get(position), false);
                    if (!ThumbResult.IsSuccess())
                        return ThumbResult;
                }
                else
                {
                    ThumbResult  = BitmapMonitor.CreateBitmap(m_AssetManager.open(m_strRollerThumbnailPathList.get(position)), false);
                    if (!ThumbResult.IsSuccess())
                        return ThumbResult;
                }
            }
            catch (IOException e)
            {
                // An asset that cannot be opened is reported as source not found instead of
                // throwing.
                ThumbResult.SetResult(BitmapMonitorResult.ERROR_SOURCE_NOT_FOUND);
                e.printStackTrace();
            }
            return  ThumbResult;

        }
        /**
         * Every thumbnail failure uses the shared error dialog.
         */
        @Override
        public void LoadThumbnailFail(int result)
        {
            ShowGetBitmapErrorAlertDialog(BitmapMonitorResult.GetError(PictureEditActivity.this, result));
        }
        /**
         * A loaded thumbnail replaces the progress bar.
         */
        @Override
        public void LoadThumbnailSuccess(BaseViewHolder holder, Bitmap image)
        {
            RollerViewHolder RH = (RollerViewHolder) holder;
            RH.m_ProgressBar.setVisibility(View.GONE);
            RH.m_HolderImageView.setImageBitmap(image);
        }
        /**
         * The size follows the roller thumbnail list.
         */
        @Override
        public int GetListSize()
        {
            return m_strRollerThumbnailPathList.size();
        }
        /**
         * Resets the DrawView's rollers, then sets type and method from the tapped roller and adds
         * each of its pieces scaled to view size. The thumbnail name sets the type: trc_ 0, trs_
         * 1, tra_ 2. Piece names set each piece's type: prc_ 0, prs_ 1, pra_ 2.
         */
        @Override
        public void OnClickItem(int id)
        {
        	Bitmap RollerBmp = null;
            // Old pieces are cleared so only this roller's pieces are used.
            m_EditDrawView.ResetRollerBitmap();
            String RollerPath, RollerCatalog;
            int RollerMethod;
            double ratio;
            int ratio15;
            int RollerNpatchType;

            try
            {
                // The second argument is 3 for rollers; the context is passed as well.
                ArrayList<String> RollerGarnishFilePathList = GarnishItemUtility.GetAllGarnishPictureName
                        (
                                m_strRollerThumbnailPathList.get(id), 3, getApplicationContext()
                        );

                // The roller's folder is named by its thumbnail.
                RollerCatalog = GarnishItemUtility.GetGarnishFolderName(m_strRollerThumbnailPathList.get(id), 3);
                // Pieces sit next to the thumb folder.
                RollerPath = FileUtility.GetFolderFullPath(m_strRollerThumbnailPathList.get(id)).replace("/thumb", "");
                // The selection is recorded together with its catalog for the check mark.
                m_iSelectRoller = id;
                m_iSelectRollerCatalog = m_iCurrentRollerCatalog;

                // The method is read from the thumbnail path.
                RollerMethod = GarnishItemUtility.GetRollerMethod(m_strRollerThumbnailPathList.get(id));
                SetRollerMethod(RollerMethod);

                // A name matching none of the prefixes leaves the previous type.
                if(m_strRollerThumbnailPathList.get(id).contains("trc_"))
                {
                    SetRollerType(0);
                }
                else if(m_strRollerThumbnailPathList.get(id).contains("trs_"))
                {
                    SetRollerType(1);
                }
                else if(m_strRollerThumbnailPathList.get(id).contains("tra_"))
                {
                    SetRollerType(2);
                }

                // Only files named with a piece prefix are loaded.
                for (int i = 0; i < RollerGarnishFilePathList.size(); i++)
                {
                    String FileName = RollerPath + "/" + RollerCatalog + "/" + RollerGarnishFilePathList.get(i);

                    LOG.e("Get Roller",FileName);

                    // Other files in the folder are skipped.
                    if (FileName.contains("prc_") || FileName.contains("prs_") || FileName.contains("pra_"))
                    {
                    	BitmapMonitorResult GarnishResult = new BitmapMonitorResult();

                        // The source is the SD card or the assets.
                        if (FileUtility.IsFromSDCard(PictureEditActivity.this, FileName))
                        {
                            GarnishResult = BitmapMonitor.CreateBitmap(FileName, false);
                        }
                        else
                        {
                            GarnishResult = BitmapMonitor.CreateBitmap(m_AssetManager.open(FileName), false);
                        }

                        if (!GarnishResult.IsSuccess())
                        {
                            ShowGetBitmapErrorAlertDialog(BitmapMonitorResult.GetError(PictureEditActivity.this, GarnishResult.GetResult()));
                            return;
                        }
                        RollerBmp = GarnishResult.GetBitmap();

                        // Scale the roller bitmap down according to the view scale
                        ratio = RollerBmp.getWidth() / m_ViewScale;
                        // For example, a 300 px wide piece at scale 1.667 gives 180, divided by
                        // 1.5 gives 120 px.
                        ratio15 = (int) (ratio / 1.5);

                        // The height keeps the aspect ratio, for example a 150 px high piece
                        // becomes 150 x 120 / 300 = 60 px.
                        GarnishResult = BitmapMonitor.CreateScaledBitmap
                                (
                                        RollerBmp, ratio15,	RollerBmp.getHeight() * ratio15 / RollerBmp.getWidth(), true
                                );
                        if (!GarnishResult.IsSuccess())
                        {
                            ShowGetBitmapErrorAlertDialog(BitmapMonitorResult.GetError(PictureEditActivity.this, GarnishResult.GetResult()));
                            return;
                        }
                        Bitmap ScaledBmp = GarnishResult.GetBitmap();
                        // The unscaled piece is recycled once the scaled copy exists.
                        RollerBmp.recycle();

                        // The piece type defaults to 1 and is overridden by the name prefix.
                        RollerNpatchType = 1;

                        if(FileName.contains("prc_"))
                        {
                            RollerNpatchType = 0;
                        }
                        else if(FileName.contains("prs_"))
                        {
                            RollerNpatchType = 1;
                        }

                        // pra_ is checked last, so it wins over the other prefixes.
                        if(FileName.contains("pra_"))
                        {
                            RollerNpatchType = 2;
                        }

                        // The DrawView receives the scaled piece and its type.
                        m_EditDrawView.AddRoller(ScaledBmp, RollerNpatchType);
                    }
                }
            }
            catch (Exception e)
            {
                // Any failure is reported as source not found.
                e.printStackTrace();
                ShowGetBitmapErrorAlertDialog(getString(R.string.CREATE_BITMAP_SOURCE_NOT_FOUND));
            }
        }

        /**
         * The check shows only when the position and the current catalog match the selection.
         */
        @Override
        public void ReflashCheckState(BaseViewHolder holder)
        {
            RollerViewHolder H = (RollerViewHolder) holder;
            H.m_CheckView.setVisibility(View.INVISIBLE);
            LOG.e("ReflashCheckState-m_iSelectRoller",String.valueOf(m_iSelectRoller));
            LOG.e("m_iID", String.valueOf(H.m_iID));
            LOG.e("m_iSelectRollerCatalog", String.valueOf(m_iSelectRollerCatalog));
            LOG.e("m_iCurrentRollerCatalog",String.valueOf(m_iCurrentRollerCatalog));
            // Both must match, because positions repeat across catalogs.
            if (m_iSelectRoller == H.m_iID && m_iSelectRollerCatalog == m_iCurrentRollerCatalog)
            {
                H.m_CheckView.setVisibility(View.VISIBLE);
                LOG.e("ReflashCheckState-id", String.valueOf(m_iSelectRoller));
            }
        }
        /**
         * Roller items have no background.
         */
        @Override
        public void ReflashBackground(BaseViewHolder holder)
        {
        }
    }
//*****************************************************************************************************
    public class BrushAdapter extends BaseAdapter
    {
        /**
         * Plain adapter over m_iRecentBrushList. Each row is a fixed brush image whose background
         * shows the colour, and taps are handled through the list's item click listener.
         */
        private AdapterView<?>      m_AdapterView 	= null;
        private LayoutInflater      m_Inflater 		= null;
        /**
         * Held but not checked by this adapter.
         */
        boolean                     m_boCancel = false;

        /**
         * Takes over the list's item click listener.
         */
        public BrushAdapter
        (
        Context context, AdapterView<?> adapterView
        )
        {
            super();
            m_Inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            SetAdapterView(adapterView);

        }
        /**
         * The count follows the recent colour list.
         */
        @Override
        public int getCount()
        {
            return m_iRecentBrushList.size();
        }
        @Override
        public Object getItem(int position)
        {
            return position;
        }
        @Override
        public long getItemId(int position)
        {
            return position;
        }

        /**
         * Binds the row's position as id on both images, draws the brush over its colour, and sets
         * the check state.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A new holder object is made on every call but replaced by the tagged one when the
            // row is reused.
            BrushViewHolder holder = new BrushViewHolder();
            if (convertView == null)
            {
                convertView = m_Inflater.inflate(R.layout.item_brush, parent, false);
                holder.m_HolderImageView    = (ImageView) convertView.findViewById(R.id.BrushImageView);
                holder.m_CheckView          = (ImageView) convertView.findViewById(R.id.BrushCheckImageView);
                holder.m_ProgressBar        = (ProgressBar) convertView.findViewById(R.id.BrushProgressBar);
                // Brush Image View
                holder.m_HolderImageView.getLayoutParams().height   = m_iBrushItemSize;
                holder.m_HolderImageView.getLayoutParams().width    = m_iBrushItemSize;
                // Check Image View
                holder.m_CheckView.getLayoutParams().height = m_iBrushItemSize;
                holder.m_CheckView.getLayoutParams().width = m_iBrushItemSize + m_BrushViewHorizontalSpacing;

                holder.m_ProgressBar.setVisibility(View.VISIBLE);
                convertView.setTag(holder);
            }
            else
            {
                holder =(BrushViewHolder)convertView.getTag();
            }

            // The position is stored so ClickItem and the check state can read it back.
            holder.m_iID = position;
            holder.m_CheckView.setId(position);
            holder.m_HolderImageView.setId(position);

            // Every row uses the same brush image.
            holder.m_HolderImageView.setImageResource(R.drawable.brush);
            holder.m_CheckView.setImageResource(R.drawable.brush_select);

            // The check is updated on every bind.
            ReflashCheckState(holder);

            // The colour shows as the background behind the brush image.
            holder.m_HolderImageView.setBackgroundColor(FakeReflashBrushImage(holder.m_iID));

            // Colours need no loading, so the progress bar is hidden at once.
            holder.m_ProgressBar.setVisibility(View.GONE);
            return  convertView;
        }
        /**
         * Routes taps on list rows to ClickItem.
         */
        private void SetAdapterView(AdapterView<?> adapterView)
        {
            m_AdapterView = adapterView;
            // Replaces any listener the list had before.
            m_AdapterView.setOnItemClickListener
            (
                new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> parentView, View view, int position, long id)
                    {
                            ClickItem(view);
                    }
                }
            );
        }
        /**
         * Applies the colour at this position as a normal type 0 brush; positions past the list
         * are ignored.
         */
        void OnClickItem(int id)
        {
            LOG.i("SelectBrush", String.valueOf(id));
            
            // Out-of-range positions change nothing.
            if(id < (m_iRecentBrushList.size()))
            {
                SetBrushColor(m_iRecentBrushList.get(id));
                SetBrushType(0);
                m_iSelectBrush = id;
            }
        }
        /**
         * Reads the position from the tapped row's image id, applies it and redraws the checks.
         */
        void ClickItem(View view)
        {
        	// The row's holder is in its view tag.
        	BrushViewHolder H = (BrushViewHolder) view.getTag();
        	int id = H.m_HolderImageView.getId();
        	
            LOG.i("SelectBrush", String.valueOf(id));
            OnClickItem(id);
            ReflashViewScope();
        }

        /**
         * Only the visible child rows are refreshed; others update when rebound.
         */
        void ReflashViewScope()
        {
            // Each child's tag holds its holder.
            for (int i = 0; i < m_BrushHorizontalListView.getChildCount(); i++)
            {
            	BrushViewHolder H = (BrushViewHolder)m_BrushHorizontalListView.getChildAt(i).getTag();
                ReflashCheckState(H);
            }
        }

        /**
         * Only the row at m_iSelectBrush shows a check.
         */
        void ReflashCheckState(BrushViewHolder holder)
        {
            holder.m_CheckView.setVisibility(View.INVISIBLE);
            if (m_iSelectBrush == holder.m_iID)
            {
                holder.m_CheckView.setVisibility(View.VISIBLE);
                LOG.e("m_iSelectBrush", String.valueOf(m_iSelectBrush));
            }
        }
    }
	
	// ####################################
	// Inner Class
	// ####################################
	/**
	 * PictureEditHandler
	 */
	class PictureEditHandler extends Handler {

		/**
		 * Runs card results on the UI thread.
		 */
		@Override
		public void handleMessage(Message msg) {

			// Dispatches on the code AddCardInfoThread set.
			switch (msg.what) {
			// garnish items created
			case HANDLE_ADD_CARD:
				// msg.obj holds the list built on the worker thread.
				@SuppressWarnings("unchecked")
				ArrayList<GarnishItem> TextArrayList = (ArrayList<GarnishItem>) msg.obj;
				
				// Switches to garnish mode so the card items can be moved.
				onGarnishImageButtonClicked(m_ColorGarnishImageButton, "IMG_PRINGO/cgarnish");
				// The border is removed before the card items are added.
				m_iSelectBorder = -1;
				m_EditDrawView.RemoveBorder();
				
				// Every card item is added, in the order it was built.
				for(GarnishItem TmpGarnishItem : TextArrayList)
				{
					m_EditDrawView.AddGarnish(TmpGarnishItem);
				}

				m_EditDrawView.invalidate();
				
				// The waiting dialog closes once the items are on screen.
				if (m_WaitingHintDialog != null) {
					m_WaitingHintDialog.dismiss();
				}
				break;
	
			// garnish item creation failed, obj holds the error code
			case HANDLE_ADD_CARD_ERROR:
				
				// The boxed Integer from the thread is unboxed.
				int iErrorCode = (int) msg.obj;

				if (m_WaitingHintDialog != null) {
					m_WaitingHintDialog.dismiss();
				}
				
				// The error dialog appears after the waiting dialog is closed.
				ShowGetBitmapErrorAlertDialog(BitmapMonitorResult.GetError(PictureEditActivity.this, iErrorCode));
				break;
			}
		}
	}
	
	/**
	 * Builds card text and QR items off the UI thread and posts the result or the first error code
	 * to PictureEditHandler.
	 */
	class AddCardInfoThread extends Thread {

		/**
		 * The card bundle from the collage result.
		 */
		private Bundle	m_Bundle	= null;

		public AddCardInfoThread(Bundle bundle) {

			m_Bundle = bundle;
		}

		/**
		 * Texts are built first, then the QR code when its alignment key is present.
		 */
		@Override
		public void run() {
			
			// Collects the items for the handler.
			ArrayList<GarnishItem> TextArrayGarnishItem = new ArrayList<GarnishItem>();
			
			// Any non-zero result stops and posts the error code.
			int iCmd = CreateTextGarnishItemList(m_Bundle, TextArrayGarnishItem);
			if( iCmd != 0 )
			{
				Message FailMsg = new Message();
				FailMsg.what = HANDLE_ADD_CARD_ERROR;
				FailMsg.obj = iCmd;
				m_PictureEditHandler.sendMessage(FailMsg);
				
				return;
			}
			
			
			// The QR code is built only when the card screen sent a QR alignment.
			if( NeedCreateQRCode(m_Bundle) )
			{
				// Type 4 is the QR item.
				GarnishItem QR_CordGarnishItem = new GarnishItem(PictureEditActivity.this , 4);
				
				iCmd = CreateBCIQRCordGarnishItem(m_Bundle, QR_CordGarnishItem);
				if( iCmd != 0 )
				{
					Message FailMsg = new Message();
					FailMsg.what = HANDLE_ADD_CARD_ERROR;
					FailMsg.obj = iCmd;
					m_PictureEditHandler.sendMessage(FailMsg);
					
					return;
				}
				
				TextArrayGarnishItem.add(QR_CordGarnishItem);
			}
			
			// Success posts the whole list.
			Message SuccessMsg = new Message();
			SuccessMsg.what = HANDLE_ADD_CARD;
			SuccessMsg.obj = TextArrayGarnishItem;
			m_PictureEditHandler.sendMessage(SuccessMsg);
		}
	}
	
	// ####################################
	// UI
	// ####################################
	
	class OnDrawViewListener extends DrawViewListener {

		/**
		 * Hides back and save at zoom start; m_iLastDVLState makes this run once per gesture.
		 */
		@Override
		public void OnZoomStart(float _fOriZoom) {

			// Only a change from idle to zooming hides the buttons.
			if( m_iLastDVLState != 1 )
			{
				m_BackButton.setVisibility(View.GONE);
				m_SaveImageButton.setVisibility(View.GONE);				
			}

			// 1 marks zooming.
			m_iLastDVLState = 1;
		}

		/**
		 * Zoom end brings back and save back only in modes 3 and 4.
		 */
		@Override
		public void OnZoomEnd(float _fCurZoom) {

			if( m_iLastDVLState != 2 )
			{
				// Other modes keep their buttons as they were.
				if( m_iLastDVLMode == 3 || m_iLastDVLMode == 4 )
				{
					m_BackButton.setVisibility(View.VISIBLE);
					m_SaveImageButton.setVisibility(View.VISIBLE);
				}
			}
			
			m_iLastDVLState = 2;
		}

		/**
		 * Focusing an item opens the layer panel for the orientation.
		 */
		@Override
		public void OnFocusGarnish() {

			OpenVHGarnishLayerButton();
		}

		/**
		 * Losing focus closes both layer panels.
		 */
		@Override
		public void OnMissFocusGarnish() {

			CloseVHGarnishLayerButton();
		}

		/**
		 * Touching a GS item while in border (5) or filter (8) mode switches the screen to garnish
		 * mode.
		 */
		@Override
		public void OnGSGarnishMode() {
			
			// Other modes stay as they are.
			if( m_iLastDVLMode == 5 || m_iLastDVLMode == 8 )
			{
				CreateGarnishCatalog("IMG_PRINGO/cgarnish");
				DecideEditButtonState(R.id.m_ColorGarnishImageButton);
			}
		}

		/**
		 * No screen change for these modes.
		 */
		@Override
		public void OnRollerMode() {
			
		}

		/**
		 * Border and filter modes rebuild the thumbnails from the current photo.
		 */
		@Override
		public void OnBorderMode() {
			
			CreatePictureEditThumbnail();
		}

		/**
		 * Same rebuild as border mode.
		 */
		@Override
		public void OnFilterMode() {

			CreatePictureEditThumbnail();
		}

		/**
		 * No screen change for these modes.
		 */
		@Override
		public void OnColorGarnishMode() {
			
		}

		@Override
		public void OnBrushMode() {

		}

		@Override
		public void OnIDPhotoMode(Matrix matGarnishSticker) {
			
		}
	}
	
	// ####################################
	// Inner Adapter
	// ####################################
	public class RollerCatalogAdapter extends CacheAdapter {

		/**
		 * Roller catalog strip adapter. It reuses the border catalog row layout, and the check
		 * marks the catalog of the selected roller.
		 */
		public RollerCatalogAdapter(Context context, AdapterView<?> view, int _iCacheNum, int _iMaxTaskNum) {

			super(context, view, _iCacheNum, _iMaxTaskNum);
		}

		/**
		 * A new holder object is made on every call but replaced by the tagged one when the row is
		 * reused.
		 */
		@Override
		public View InitItem(int position, View convertView, ViewGroup parent) {

			RollerViewHolder HolderView = new RollerViewHolder();
			if (null == convertView) {
				
				// Borrows the border catalog item layout and its view ids.
				convertView = m_Inflater.inflate(R.layout.item_border_catalog, parent, false);

				HolderView.m_HolderImageView = (ImageView) convertView.findViewById(R.id.BorderCatalogImageView);				
				HolderView.m_CheckView = (ImageView) convertView.findViewById(R.id.BorderCatalogCheckImageView);
				HolderView.m_ProgressBar = (ProgressBar) convertView.findViewById(R.id.BorderCatalogProgressBar);
				
				// The width adds one roller spacing.
				HolderView.m_HolderImageView.getLayoutParams().height = m_iBorderCatalogItemSize;
				HolderView.m_HolderImageView.getLayoutParams().width = m_iBorderCatalogItemSize + m_RollerViewHorizontalSpacing;
				
				HolderView.m_CheckView.getLayoutParams().height = m_iBorderCatalogItemSize;
				HolderView.m_CheckView.getLayoutParams().width = m_iBorderCatalogItemSize + m_RollerViewHorizontalSpacing;

				convertView.setTag(HolderView);

			} else {

				HolderView = (RollerViewHolder) convertView.getTag();
			}

			HolderView.m_ProgressBar.setVisibility(View.VISIBLE);
			
			return convertView;
		}

		/**
		 * Loads from the SD card path or the assets, returning a failed result as-is.
		 */
		@Override
		public BitmapMonitorResult LoadThumbnail(int position) {

			BitmapMonitorResult BmpResult = new BitmapMonitorResult();

			try {

				if (FileUtility.IsFromSDCard( PictureEditActivity.this, m_strRollerCatalogPathList.get(position)) ) {

					BmpResult = BitmapMonitor.CreateBitmap(m_strRollerCatalogPathList.get(position), false);

					if (BmpResult.IsSuccess() == false) {

						return BmpResult;
					}

				} else {

					BmpResult = BitmapMonitor.CreateBitmap(m_AssetManager.open(m_strRollerCatalogPathList.get(position)), false);

					if (BmpResult.IsSuccess() == false) {

						return BmpResult;
					}
				}

			} catch (IOException e) {

				// A failed read is reported as source not found instead of throwing.
				BmpResult.SetResult(BitmapMonitorResult.ERROR_SOURCE_NOT_FOUND);
				e.printStackTrace();
			}

			return BmpResult;
		}

		/**
		 * Replaces the row's bitmap and recycles the one it showed before.
		 */
		@Override
		public void LoadThumbnailSuccess(BaseViewHolder BaseHolder, Bitmap BitMap) {

			RollerViewHolder HolderView = (RollerViewHolder) BaseHolder;

			HolderView.m_ProgressBar.setVisibility(View.GONE);

			// Read before the swap so it can be recycled.
			Bitmap CurBmp = GetCurrentBmp(BaseHolder);

			HolderView.m_HolderImageView.setImageBitmap(BitMap);

			if( CurBmp != null && CurBmp != BitMap ){
				
				if( !CurBmp.isRecycled() ){

					CurBmp.recycle();
				}
				
				Log.e("Get Current Bmp", "Recycle");
			}
		}

		/**
		 * The check follows the selected roller's catalog, not the one being viewed.
		 */
		@Override
		public void ReflashCheckState(BaseViewHolder BaseHolder) {

			RollerViewHolder HolderView = (RollerViewHolder) BaseHolder;
			HolderView.m_CheckView.setVisibility(View.INVISIBLE);

			// Only the matching catalog shows a check.
			if (m_iSelectRollerCatalog == HolderView.m_iID)
				HolderView.m_CheckView.setVisibility(View.VISIBLE);
		}

		/**
		 * The size follows the catalog path list.
		 */
		@Override
		public int GetListSize() {

			return m_strRollerCatalogPathList.size();
		}

		@Override
		public void ReflashBackground(BaseViewHolder BaseHolder) {
			
		}

		/**
		 * Every thumbnail failure uses the shared error dialog.
		 */
		@Override
		public void LoadThumbnailFail(int iErrorCode) {

			ShowGetBitmapErrorAlertDialog(BitmapMonitorResult.GetError(PictureEditActivity.this, iErrorCode));
		}

		/**
		 * The progress bar is hidden only for a non-null bitmap; the bitmap is set either way.
		 */
		@Override
		public void GetCachePhoto(BaseViewHolder BaseHolder, Bitmap Bmp) {

			RollerViewHolder HolderView = (RollerViewHolder) BaseHolder;
			
			if( Bmp != null ){

				HolderView.m_ProgressBar.setVisibility(View.GONE);	
				HolderView.m_HolderImageView.setImageBitmap(Bmp);
			}
			else{
				
				HolderView.m_HolderImageView.setImageBitmap(Bmp);
			}
		}

		/**
		 * Makes the tapped catalog current, loads its rollers and opens the list.
		 */
		@Override
		public void OnClickItem(int iSelectID) {
			
			LOG.i("SelectRoller", "SelectRoller");
			
			// RollerCatalogLoadFinishListener reopens this catalog on the next reload.
			m_iCurrentRollerCatalog = iSelectID;

			CreateRoller(m_strRollerCatalogPathList.get(m_iCurrentRollerCatalog));
			// The list panel opens; items show when their load finishes.
			m_RollerListRelativeLayout.setVisibility(View.VISIBLE);
			
			m_RollerCatalogAdapter.notifyDataSetChanged();
		}
	}

	// }} Private method
	

//*****************************************************************************************************
}
