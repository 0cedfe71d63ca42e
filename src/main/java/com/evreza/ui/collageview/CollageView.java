/*
 * Lays a template out as child views of a RelativeLayout. InitCollageView must come first, since
 * SetCollageTemplete centres the slots using the collage size it records. SetCollageTemplete adds
 * the slot DrawViews, then the frame and mask overlays, then the add-photo buttons, so each later
 * child draws above the earlier ones. Photos enter as GarnishItems of each slot's DrawView,
 * through LoadAllEditPhoto, ChangeEditPhoto or LoadAllLastEditPhoto. m_DrawViewList,
 * m_AddPhotoButtonList and the template's slot list share one index, and RemoveAllView empties the
 * view lists. The output bitmaps are rendered from the template in output pixels, independent of
 * the layout on screen.
 */
package com.evreza.ui.collageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evreza.bitmapmanager.BitmapMonitor;
import com.evreza.bitmapmanager.BitmapMonitorResult;
import com.evreza.debug.DebugLog;
import com.evreza.ui.drawview.DrawView;
import com.evreza.ui.drawview.garnishitem.GarnishItem;
import com.evreza.ui.drawview.garnishitem.parser.GarnishItemXMLCreator;
import com.evreza.utility.FileUtility;
import com.evreza.utility.LogManager;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * A collage on screen, built from a template (CollageInfoGroup): one DrawView per photo slot, in
 * which the user moves (one finger) and scales (two fingers) the slot's photo; the template's frame
 * and GS mask over the slots; and an add-photo button in each slot, whose view id is the slot's
 * index. Sizes on screen are the template's output pixels divided by the view scale.
 * <p>
 * GetCollageBitmap renders the collage at output size (white, the photos, the frame),
 * GetCollageGSMaskBitmap the GS mask in the GS colour. The slots save to and load from one XML
 * file each (DrawView's garnish XML).
 */
public class CollageView extends RelativeLayout
{
	private static final String TAG = "CollageView";

	LogManager LOG = new LogManager(DebugLog.CollageView_DEBUG_LOG);

	private Context m_Context = null;
	/**
	 * The collage's width and height in view pixels, as given to InitCollageView. They size the
	 * overlays and, together with the layout size, centre the collage.
	 */
	private float m_fViewWidth = 0;
	private float m_fViewHeight = 0;
	/**
	 * Output pixels per view pixel: a slot 1080 wide at scale 2 is 540 view pixels wide.
	 */
	private float m_fViewScale = 1f;
	private int m_iGSMaskColor = Color.BLACK;
	private CollageInfoGroup m_CollageInfoGroup = null;

	private final ArrayList<DrawView> m_DrawViewList = new ArrayList<DrawView>();
	private final ArrayList<ImageButton> m_AddPhotoButtonList = new ArrayList<ImageButton>();
	private final ArrayList<Bitmap> m_OverlayBitmapList = new ArrayList<Bitmap>();
	/**
	 * Index of the slot touched last, shared by GetLastSelectDrawView and reset by RemoveAllView.
	 */
	private int m_iLastSelectDrawView = -1;

	private View.OnClickListener m_AddPhotoClickListener = null;
	private CollageViewTouchListener m_CollageViewTouchListener = null;

	public CollageView(Context context)
	{
		super(context);
		m_Context = context;
	}

	/**
	 * Sizes the view (fViewWidth x fViewHeight) and the collage inside it (fWidth x fHeight,
	 * centred), both in view pixels.
	 */
	public void InitCollageView(float fViewWidth, float fViewHeight, float fWidth, float fHeight)
	{
		// These fields take the collage size, not the view size; fViewWidth and fViewHeight go
		// only into the layout params.
		m_fViewWidth = fWidth;
		m_fViewHeight = fHeight;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) fViewWidth, (int) fViewHeight);
		// CENTER_IN_PARENT takes effect only when the parent is a RelativeLayout.
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		setLayoutParams(params);
	}

	/** Colour of the GS (gold/silver) mask, on screen and in GetCollageGSMaskBitmap. */
	public void SetGSMaskColor(int iColor)
	{
		// OR-ing in 0xff000000 forces full alpha, so 0x00ff8800 becomes 0xffff8800. Call this
		// before SetCollageTemplete for the mask on screen to use the colour, since that is when
		// the overlay's filter is built.
		m_iGSMaskColor = iColor | 0xff000000;
	}

	/**
	 * Builds the slots of the template: a DrawView per slot, the frame and GS mask over them and an
	 * add-photo button (background iAddPhotoButtonResource, id = slot index) in each. The photos
	 * come later (LoadAllEditPhoto). Gives 0, or a BitmapMonitorResult error code.
	 */
	public int SetCollageTemplete(float fViewScale, ArrayList<String> strPhotoPathList, CollageInfoGroup collageInfoGroup,
			int iAddPhotoButtonResource, int iShortSideLimit, int iLongSideLimit)
	{
		m_fViewScale = fViewScale;
		m_CollageInfoGroup = collageInfoGroup;
		// The offsets centre the collage in the layout: a view 720 wide with a collage 600 wide
		// gives 60 on each side. With no positive layout width the collage width is used, and the
		// offset is 0.
		float fOffsetX = (GetLayoutWidth() - m_fViewWidth) / 2f;
		float fOffsetY = (GetLayoutHeight() - m_fViewHeight) / 2f;

		for(int i = 0; i < collageInfoGroup.GetCollageNumbers(); i++)
		{
			CollageInfoGroup.CollageInfo info = collageInfoGroup.GetCollageInfo(i);
			// Slot size in view pixels, at least 1: 1080 output pixels at scale 2 gives 540.
			int iW = Math.max(1, Math.round(info.m_fWidth / fViewScale));
			int iH = Math.max(1, Math.round(info.m_fHeight / fViewScale));

			DrawView drawView = new DrawView(m_Context);
			int iResult = drawView.InitDrawView(iW, iH, iW, iH, iH >= iW, iShortSideLimit, iLongSideLimit);
			// On an error the method returns at once, and the slots added so far stay as children
			// until RemoveAllView.
			if(iResult != 0)
				return iResult;
			drawView.SetViewScale(fViewScale);
			drawView.SetMode(DrawView.MODE_FILTER);
			final int iIndex = i;
			drawView.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					if(event.getActionMasked() == MotionEvent.ACTION_DOWN)
					{
						// Only a press (ACTION_DOWN) records the slot, so a drag that ends over
						// another slot does not change it.
						m_iLastSelectDrawView = iIndex;
						if(m_CollageViewTouchListener != null)
							m_CollageViewTouchListener.onCollageViewTouch(v);
					}
					// the DrawView still moves and scales its photo
					return false;
				}
			});
			// The slot's position is the offset plus the template's left and top divided by the
			// scale: left 60 at scale 2 with an offset of 60 gives 90.
			addView(drawView, SlotParams(fOffsetX + info.m_fLeft / fViewScale, fOffsetY + info.m_fTop / fViewScale, iW, iH));
			m_DrawViewList.add(drawView);
		}

		// The frame is added after all slots so it draws over them, and the mask after the frame
		// so it draws over both.
		int iResult = AddOverlay(collageInfoGroup.GetFramePath(), null, fOffsetX, fOffsetY);
		if(iResult != 0)
			return iResult;
		// SRC_IN keeps the mask picture's alpha and replaces its colour with the GS colour.
		iResult = AddOverlay(collageInfoGroup.GetGSMaskPath(), new PorterDuffColorFilter(m_iGSMaskColor, PorterDuff.Mode.SRC_IN),
				fOffsetX, fOffsetY);
		if(iResult != 0)
			return iResult;

		for(int i = 0; i < collageInfoGroup.GetCollageNumbers(); i++)
		{
			CollageInfoGroup.CollageInfo info = collageInfoGroup.GetCollageInfo(i);
			// The button's side is a quarter of the slot's shorter side in view pixels: for 1080 x
			// 800 at scale 2, 800 / 2 / 4 = 100.
			int iSize = Math.max(1, (int) (Math.min(info.m_fWidth, info.m_fHeight) / fViewScale / 4f));
			ImageButton button = new ImageButton(m_Context);
			// The id equals the slot index, so the shared click listener can read v.getId() to
			// know which slot was tapped.
			button.setId(i);
			button.setBackgroundResource(iAddPhotoButtonResource);
			button.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if(m_AddPhotoClickListener != null)
						m_AddPhotoClickListener.onClick(v);
				}
			});
			// The slot's centre in view pixels minus half the button: left 60 and width 1080 at
			// scale 2, with an offset of 60, gives (60 + 540) / 2 + 60 - 50 = 310.
			addView(button, SlotParams(fOffsetX + (info.m_fLeft + info.m_fWidth / 2f) / fViewScale - iSize / 2f,
					fOffsetY + (info.m_fTop + info.m_fHeight / 2f) / fViewScale - iSize / 2f, iSize, iSize));
			m_AddPhotoButtonList.add(button);
		}
		LOG.i(TAG, "SetCollageTemplete " + m_DrawViewList.size() + " slots");
		return 0;
	}

	private float GetLayoutWidth()
	{
		// Falls back to the collage width when the layout width is unset or not positive, such as
		// MATCH_PARENT (-1), which gives a zero offset.
		return getLayoutParams() != null && getLayoutParams().width > 0 ? getLayoutParams().width : m_fViewWidth;
	}

	private float GetLayoutHeight()
	{
		return getLayoutParams() != null && getLayoutParams().height > 0 ? getLayoutParams().height : m_fViewHeight;
	}

	private static RelativeLayout.LayoutParams SlotParams(float fLeft, float fTop, int iWidth, int iHeight)
	{
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(iWidth, iHeight);
		params.leftMargin = Math.round(fLeft);
		params.topMargin = Math.round(fTop);
		return params;
	}

	/** Shows the picture over the whole collage, at view size; nothing when there is no picture. */
	private int AddOverlay(String strPath, PorterDuffColorFilter filter, float fOffsetX, float fOffsetY)
	{
		if(strPath == null)
			return 0;
		BitmapMonitorResult result = LoadPicture(strPath);
		if(!result.IsSuccess())
			return result.GetResult();
		Bitmap org = result.GetBitmap();
		int iW = Math.max(1, Math.round(m_fViewWidth));
		int iH = Math.max(1, Math.round(m_fViewHeight));
		// Scaled to the collage's size in view pixels, with filtering.
		BitmapMonitorResult scaled = BitmapMonitor.CreateScaledBitmap(org, iW, iH, true);
		// The original is recycled only when scaling made a new bitmap; if the same object came
		// back, it is kept as the overlay.
		if(scaled.GetBitmap() != org)
			org.recycle();
		if(!scaled.IsSuccess())
			return scaled.GetResult();
		m_OverlayBitmapList.add(scaled.GetBitmap());

		ImageView imageView = new ImageView(m_Context);
		imageView.setImageBitmap(scaled.GetBitmap());
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		if(filter != null)
			imageView.setColorFilter(filter);
		addView(imageView, SlotParams(fOffsetX, fOffsetY, iW, iH));
		return 0;
	}

	private BitmapMonitorResult LoadPicture(String strPath)
	{
		try
		{
			// Absolute SD card paths are read as files and anything else as an asset path. A
			// missing asset throws and becomes ERROR_SOURCE_NOT_FOUND.
			if(FileUtility.IsFromSDCard(m_Context, strPath))
				return BitmapMonitor.CreateBitmap(strPath, false);
			return BitmapMonitor.CreateBitmap(m_Context.getAssets().open(strPath), false);
		}
		catch(Exception e)
		{
			LOG.e(TAG, "LoadPicture " + strPath + ": " + e);
			return Fail(BitmapMonitorResult.ERROR_SOURCE_NOT_FOUND);
		}
	}

	/** Puts the photos into the slots, slot i taking path i (the first path when there are fewer). Gives 0 or an error code. */
	public int LoadAllEditPhoto(ArrayList<String> strPhotoPathList)
	{
		for(int i = 0; i < m_DrawViewList.size(); i++)
		{
			// With fewer paths than slots, the extra slots take the first path: 3 slots with paths
			// [a, b] load a, b, a. The loop stops at the first error, and earlier slots stay
			// filled.
			int iResult = LoadEditPhoto(i, strPhotoPathList.get(i < strPhotoPathList.size() ? i : 0));
			if(iResult != 0)
				return iResult;
		}
		return 0;
	}

	/** The photo, cut to the slot's shape at output size, becomes the slot's photo, centred. */
	private int LoadEditPhoto(int iIndex, String strPath)
	{
		CollageInfoGroup.CollageInfo info = m_CollageInfoGroup.GetCollageInfo(iIndex);
		BitmapMonitorResult result = BitmapMonitor.CreateCroppedBitmapNew(m_Context,
				Uri.parse(strPath.startsWith("file://") ? strPath : "file://" + strPath),
				Math.round(info.m_fWidth), Math.round(info.m_fHeight));
		if(!result.IsSuccess())
			return result.GetResult();

		DrawView drawView = m_DrawViewList.get(iIndex);
		GarnishItem gi = new GarnishItem(m_Context, 1);
		// Places the photo at the slot's centre, measured from the DrawView's bound origin in view
		// pixels.
		int iResult = gi.InitUIView(result.GetBitmap(), new PointF(drawView.GetBoundX() + SlotWidth(iIndex) / 2f,
				drawView.GetBoundY() + SlotHeight(iIndex) / 2f), m_fViewScale, strPath, 2);
		// The cropped bitmap is recycled right after InitUIView, whether it succeeded or not.
		result.GetBitmap().recycle();
		if(iResult != 0)
			return iResult;
		drawView.AddGarnish(gi);
		return 0;
	}

	private int SlotWidth(int iIndex)
	{
		return Math.max(1, Math.round(m_CollageInfoGroup.GetCollageInfo(iIndex).m_fWidth / m_fViewScale));
	}

	private int SlotHeight(int iIndex)
	{
		return Math.max(1, Math.round(m_CollageInfoGroup.GetCollageInfo(iIndex).m_fHeight / m_fViewScale));
	}

	/**
	 * Rebuilds the slots from the XML files SaveGarnish2XML wrote, file i for slot i. Gives 0, or
	 * ERROR_SOURCE_NOT_FOUND when a file or its photo cannot be read.
	 */
	public int LoadAllLastEditPhoto(ArrayList<String> strXMLPathList)
	{
		// Runs up to the shorter of the slot list and the path list; slots beyond the path list
		// keep what they had.
		for(int i = 0; i < m_DrawViewList.size() && i < strXMLPathList.size(); i++)
		{
			InputStream is = null;
			try
			{
				CollageInfoGroup.CollageInfo info = m_CollageInfoGroup.GetCollageInfo(i);
				is = new FileInputStream(strXMLPathList.get(i));
				m_DrawViewList.get(i).AddGarnish(GarnishItemXMLCreator.ReadGarnishXML(is, m_Context,
						Math.round(info.m_fWidth), Math.round(info.m_fHeight)));
			}
			catch(Exception e)
			{
				LOG.e(TAG, "LoadAllLastEditPhoto " + strXMLPathList.get(i) + ": " + e);
				// Any failure, whether opening or parsing, gives ERROR_SOURCE_NOT_FOUND and ends
				// the loop; slots already loaded keep their photos.
				return BitmapMonitorResult.ERROR_SOURCE_NOT_FOUND;
			}
			finally
			{
				if(is != null)
				{
					try
					{
						is.close();
					}
					catch(Exception e)
					{
					}
				}
			}
		}
		return 0;
	}

	/** Writes slot i to the XML file at path i. False when one cannot be written. */
	public boolean SaveGarnish2XML(ArrayList<String> strXMLPathList)
	{
		// strXMLPathList needs at least as many paths as there are slots. The loop stops at the
		// first slot that fails, and the files of earlier slots stay written.
		for(int i = 0; i < m_DrawViewList.size(); i++)
		{
			if(!m_DrawViewList.get(i).SaveGarnish2XML(strXMLPathList.get(i)))
				return false;
		}
		return true;
	}

	/**
	 * Gives slot iIndex a new photo; with linked photo actions the other slots of its group take it
	 * too. Gives 0 or an error code.
	 */
	public int ChangeEditPhoto(int iIndex, String strPath)
	{
		if(iIndex < 0 || iIndex >= m_DrawViewList.size() || strPath == null)
			return BitmapMonitorResult.ERROR_SOURCE_NOT_FOUND;
		for(int i = 0; i < m_DrawViewList.size(); i++)
		{
			// Loads slot iIndex, and also the other slots with its group number when the template
			// links them. Example: groups [0, 0, 1], linked, index 0 loads slots 0 and 1.
			if(i != iIndex && !(IsPhotoActionConnection() && SameGroup(i, iIndex)))
				continue;
			int iResult = LoadEditPhoto(i, strPath);
			if(iResult != 0)
				return iResult;
		}
		return 0;
	}

	private boolean SameGroup(int i, int j)
	{
		return m_CollageInfoGroup.GetCollageInfo(i).m_iGroup == m_CollageInfoGroup.GetCollageInfo(j).m_iGroup;
	}

	public int GetDrawViewNumbers()
	{
		return m_DrawViewList.size();
	}

	/** The slot's DrawView, or null for an index that is no slot. */
	public DrawView GetDrawView(int iIndex)
	{
		if(iIndex < 0 || iIndex >= m_DrawViewList.size())
			return null;
		return m_DrawViewList.get(iIndex);
	}

	/** The slot touched last, -1 before any. */
	public int GetLastSelectDrawView()
	{
		return m_iLastSelectDrawView;
	}

	/** True when the template links the slots of a group (they take a new photo together). */
	public boolean IsPhotoActionConnection()
	{
		return m_CollageInfoGroup != null && m_CollageInfoGroup.IsPhotoActionConnection();
	}

	/** Gives the buttons of the slot's group (boInGroup true), or of all other slots (false), the background. */
	public void ResetAddPhotoImageButtonBackgroundByGroup(int iIndex, int iResource, boolean boInGroup)
	{
		if(iIndex < 0 || iIndex >= m_AddPhotoButtonList.size())
		{
			// no slot chosen: no slot is in its group
			if(!boInGroup)
				for(ImageButton button : m_AddPhotoButtonList)
					button.setBackgroundResource(iResource);
			return;
		}
		for(int i = 0; i < m_AddPhotoButtonList.size(); i++)
		{
			// true picks the slots sharing iIndex's group, iIndex included; false picks all the
			// others. Example: groups [0, 0, 1], index 1, false changes only slot 2.
			if(SameGroup(i, iIndex) == boInGroup)
				m_AddPhotoButtonList.get(i).setBackgroundResource(iResource);
		}
	}

	public void ResetAddPhotoImageButtonBackground(int iIndex, int iResource)
	{
		if(iIndex >= 0 && iIndex < m_AddPhotoButtonList.size())
			m_AddPhotoButtonList.get(iIndex).setBackgroundResource(iResource);
	}

	public void SetAddPhotoImageButtonClickListener(View.OnClickListener listener)
	{
		m_AddPhotoClickListener = listener;
	}

	public void SetCollageViewTouchListener(CollageViewTouchListener listener)
	{
		m_CollageViewTouchListener = listener;
	}

	/** The collage at output size: white, each slot's photo as placed, then the frame. */
	public BitmapMonitorResult GetCollageBitmap()
	{
		// The size comes from the template, not the screen: a 1200 x 1800 template gives a 1200 x
		// 1800 bitmap whatever the view's size.
		int iWidth = m_CollageInfoGroup.GetPhotoWidth();
		int iHeight = m_CollageInfoGroup.GetPhotoHeight();
		BitmapMonitorResult result = BitmapMonitor.CreateBitmap(iWidth, iHeight, Bitmap.Config.ARGB_8888);
		if(!result.IsSuccess())
			return result;
		// White fills whatever no slot covers.
		result.GetBitmap().eraseColor(Color.WHITE);
		Canvas canvas = new Canvas(result.GetBitmap());
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

		for(int i = 0; i < m_DrawViewList.size(); i++)
		{
			CollageInfoGroup.CollageInfo info = m_CollageInfoGroup.GetCollageInfo(i);
			// Each slot renders at its output size and is drawn at its output position. It is
			// recycled once drawn, so only one slot bitmap exists beside the canvas at a time.
			BitmapMonitorResult slot = m_DrawViewList.get(i).GetEditPhoto(Math.round(info.m_fWidth), Math.round(info.m_fHeight), true);
			if(!slot.IsSuccess())
			{
				// On a slot error the partial collage is recycled and the slot's own result is
				// returned, carrying its error code.
				result.GetBitmap().recycle();
				return slot;
			}
			canvas.drawBitmap(slot.GetBitmap(), info.m_fLeft, info.m_fTop, paint);
			slot.GetBitmap().recycle();
		}

		// The frame is drawn after all photos so it covers their edges. The GS mask is left out
		// here and drawn only by GetCollageGSMaskBitmap.
		int iResult = DrawPicture(canvas, m_CollageInfoGroup.GetFramePath(), paint, iWidth, iHeight);
		if(iResult != 0)
		{
			result.GetBitmap().recycle();
			return Fail(iResult);
		}
		return result;
	}

	/** True when the template has a GS mask. */
	public boolean HaveGSMask()
	{
		return m_CollageInfoGroup != null && m_CollageInfoGroup.GetGSMaskPath() != null;
	}

	/** The template's GS mask at output size, in the GS colour on transparent. */
	public BitmapMonitorResult GetCollageGSMaskBitmap()
	{
		int iWidth = m_CollageInfoGroup.GetPhotoWidth();
		int iHeight = m_CollageInfoGroup.GetPhotoHeight();
		BitmapMonitorResult result = BitmapMonitor.CreateBitmap(iWidth, iHeight, Bitmap.Config.ARGB_8888);
		if(!result.IsSuccess())
			return result;
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		// Every pixel the mask covers takes the GS colour, with the mask's own alpha.
		paint.setColorFilter(new PorterDuffColorFilter(m_iGSMaskColor, PorterDuff.Mode.SRC_IN));
		int iResult = DrawPicture(new Canvas(result.GetBitmap()), m_CollageInfoGroup.GetGSMaskPath(), paint, iWidth, iHeight);
		if(iResult != 0)
		{
			result.GetBitmap().recycle();
			return Fail(iResult);
		}
		return result;
	}

	/** Draws the picture stretched over the whole output; 0 when there is none. */
	private int DrawPicture(Canvas canvas, String strPath, Paint paint, int iWidth, int iHeight)
	{
		// Having no picture counts as success, so a template without a frame or mask renders
		// without it.
		if(strPath == null)
			return 0;
		BitmapMonitorResult picture = LoadPicture(strPath);
		if(!picture.IsSuccess())
			return picture.GetResult();
		// A null source rect takes the whole picture, and the destination stretches it over the
		// full output whatever its aspect.
		canvas.drawBitmap(picture.GetBitmap(), null, new Rect(0, 0, iWidth, iHeight), paint);
		picture.GetBitmap().recycle();
		return 0;
	}

	private static BitmapMonitorResult Fail(int iResult)
	{
		// Wraps a bare error code for callers that return a BitmapMonitorResult.
		BitmapMonitorResult result = new BitmapMonitorResult();
		result.SetResult(iResult);
		return result;
	}

	/** Frees the slots, their photos and the overlays. */
	public void RemoveAllView()
	{
		for(DrawView drawView : m_DrawViewList)
			drawView.Clear();
		removeAllViews();
		m_DrawViewList.clear();
		m_AddPhotoButtonList.clear();
		for(Bitmap bmp : m_OverlayBitmapList)
			bmp.recycle();
		m_OverlayBitmapList.clear();
		// Reset to -1, as before any touch, because the old indices no longer name slots.
		m_iLastSelectDrawView = -1;
	}
}
