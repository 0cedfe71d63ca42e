/*
 * Keeps an ordered list of GarnishItems whose index is the draw order, with index 0 at the bottom.
 * It also holds two brush bitmaps and two roller bitmaps the size of the view, each pair indexed 0
 * for colour and 1 for GS. Touches are mapped from screen to canvas through m_fZoom and m_fPanX/Y,
 * then routed by m_iMode to stroke drawing, item picking and moving, or a two-finger zoom or
 * scale-and-turn. Listener callbacks report focus changes, zooms and the end of each touch.
 * InitDrawView must run before any brush or roller drawing, since the layers stay null until then.
 * The code groups item types as 0 background, 1 photo, 2 and 5 borders, 3, 4 and 6 stamps, and 6
 * and 7 GS.
 */
package com.evreza.ui.drawview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.MotionEvent;
import android.view.View;

import com.evreza.bitmapmanager.BitmapMonitor;
import com.evreza.bitmapmanager.BitmapMonitorResult;
import com.evreza.debug.DebugLog;
import com.evreza.prinfan.R;
import com.evreza.ui.drawview.garnishitem.GarnishItem;
import com.evreza.ui.drawview.garnishitem.parser.GarnishItemXMLCreator;
import com.evreza.utility.FileUtility;
import com.evreza.utility.LogManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Random;

/**
 * The edit canvas: a print area of InitDrawView's size (print pixels divided by the view scale)
 * centred in the view, holding layered GarnishItems (background, photo, borders, stamps, text, QR
 * codes, GS mask), plus a brush and a roller layer, each split into colour (0) and GS (1).
 * <p>
 * Touch: in the garnish mode one finger moves the touched stamp and two fingers scale and turn it;
 * in the filter and border modes the same applies to the photo; the brush and roller modes draw.
 * Two fingers with nothing picked zoom the view. The composite and the GS mask render at print
 * size (GetEditPhoto, GetGSGarnish); the layers save to and load from XML.
 * <p>
 * Modes: 94 filter, 95 roller, 96 brush, 97 garnish, 99 border, 100 none.
 */
public class DrawView extends View
{
	private static final String TAG = "DrawView";

	public static final int MODE_FILTER = 94;
	public static final int MODE_ROLLER = 95;
	public static final int MODE_BRUSH = 96;
	public static final int MODE_GARNISH = 97;
	public static final int MODE_BORDER = 99;
	public static final int MODE_NONE = 100;

	LogManager LOG = new LogManager(DebugLog.DrawView_DEBUG_LOG);

	private Context m_Context = null;
	private DrawViewListener m_Listener = null;
	private final ArrayList<GarnishItem> m_GarnishList = new ArrayList<GarnishItem>();
	private GarnishItem m_FocusGarnish = null;

	private float m_fWidth = 0;
	private float m_fHeight = 0;
	private int m_iViewWidth = 0;
	private int m_iViewHeight = 0;
	/**
	 * Flipped along with the sides by the quarter-turn methods, and written into the saved XML.
	 */
	private boolean m_boVertical = true;
	private int m_iShortSideLimit = 0;
	private int m_iLongSideLimit = 0;
	/**
	 * Passed to each new item's InitUIView and to the XML writer.
	 */
	private float m_fViewScale = 1f;

	private int m_iMode = MODE_NONE;
	private boolean m_boEdit = false;
	private int m_iGSColor = 0;

	private final Paint m_Paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private final Paint m_GSPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private final Paint m_FocusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	// View zoom: screen = content * zoom + pan
	private float m_fZoom = 1f;
	private float m_fPanX = 0;
	private float m_fPanY = 0;

	// Touch state
	private float m_fLastX, m_fLastY;
	/**
	 * Captured when the second finger lands. MoveTwoFinger measures against these start values
	 * rather than step by step, so rounding does not build up over a gesture.
	 */
	private float m_fStartDistance, m_fStartAngle, m_fStartValue, m_fStartDegree;
	private float m_fStartMidX, m_fStartMidY, m_fStartPanX, m_fStartPanY;
	/**
	 * Once a second finger lands, m_boTwoFinger blocks one-finger drawing and moving for the rest
	 * of the gesture. m_boZooming says whether the two fingers zoom the view rather than the
	 * picked item.
	 */
	private boolean m_boTwoFinger = false;
	private boolean m_boZooming = false;
	/**
	 * Set by any one-finger move or any two-finger item change. At the up event it marks the view
	 * edited and lets the filter and border modes report.
	 */
	private boolean m_boMoved = false;

	// Brush: layer 0 colour, 1 GS
	private final Bitmap[] m_BrushLayer = new Bitmap[2];
	/**
	 * Per layer, the union of the stroke segments' end-point boxes, without stroke width. The
	 * widest stroke is kept apart in m_fMaxBrushSize.
	 */
	private final Region[] m_BrushRegion = { new Region(), new Region() };
	private final float[] m_fMaxBrushSize = new float[2];
	private final Paint m_BrushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float m_fBrushSize = 10f;
	private int m_iBrushType = 0;

	// Roller: layer 0 colour, 1 GS; region 2 holds the strokes of the colour-and-GS roller
	private final Bitmap[] m_RollerLayer = new Bitmap[2];
	/**
	 * Each region collects 1-pixel rectangles at the stamp centres. Piece size is tracked
	 * separately in m_fMaxRollerSize.
	 */
	private final Region[] m_RollerRegion = { new Region(), new Region(), new Region() };
	private final float[] m_fMaxRollerSize = new float[3];
	/**
	 * Parallel lists holding the piece bitmap and its type at the same index. ResetRollerBitmap
	 * recycles the pieces.
	 */
	private final ArrayList<Bitmap> m_RollerPieceList = new ArrayList<Bitmap>();
	private final ArrayList<Integer> m_RollerPieceTypeList = new ArrayList<Integer>();
	private int m_iRollerType = 0;
	private int m_iRollerMethod = 0;
	/**
	 * Per-layer counters for handing out pieces in turn.
	 */
	private final int[] m_iNextRollerPiece = new int[2];
	/**
	 * Distance moved since the last roller stamp. It carries across move events so that stamps
	 * stay one step apart.
	 */
	private float m_fRollerDistance = 0;
	private final Random m_Random = new Random();

	public DrawView(Context context)
	{
		super(context);
		m_Context = context;
		// The alpha is forced opaque so the filter colour is at full strength. Through SRC_IN,
		// each item's own alpha still shapes where the GS colour lands.
		m_iGSColor = context.getResources().getColor(R.color.GS_COLOR_NO_ALPHA) | 0xff000000;
		m_GSPaint.setColorFilter(new PorterDuffColorFilter(m_iGSColor, PorterDuff.Mode.SRC_IN));
		m_FocusPaint.setStyle(Paint.Style.STROKE);
		m_FocusPaint.setStrokeWidth(2f);
		m_FocusPaint.setColor(Color.RED);
		m_BrushPaint.setStyle(Paint.Style.STROKE);
		m_BrushPaint.setStrokeCap(Paint.Cap.ROUND);
		m_BrushPaint.setStrokeJoin(Paint.Join.ROUND);
		m_BrushPaint.setColor(Color.BLACK);
	}

	/**
	 * Sets the print area (fWidth x fHeight view units) inside a view of iViewWidth x iViewHeight
	 * and makes the brush and roller layers. Gives 0 or a BitmapMonitorResult error code.
	 */
	public int InitDrawView(float fWidth, float fHeight, int iViewWidth, int iViewHeight, boolean boVertical, int iShortSideLimit, int iLongSideLimit)
	{
		m_fWidth = fWidth;
		m_fHeight = fHeight;
		m_iViewWidth = iViewWidth;
		m_iViewHeight = iViewHeight;
		m_boVertical = boVertical;
		m_iShortSideLimit = iShortSideLimit;
		m_iLongSideLimit = iLongSideLimit;

		// Both layers are view-sized, because strokes are stored in unzoomed view coordinates. A
		// failed allocation returns its error code at once.
		for(int i = 0; i < 2; i++)
		{
			BitmapMonitorResult bmrBrush = BitmapMonitor.CreateBitmap(iViewWidth, iViewHeight, Bitmap.Config.ARGB_8888);
			if(!bmrBrush.IsSuccess())
				return bmrBrush.GetResult();
			m_BrushLayer[i] = bmrBrush.GetBitmap();

			BitmapMonitorResult bmrRoller = BitmapMonitor.CreateBitmap(iViewWidth, iViewHeight, Bitmap.Config.ARGB_8888);
			if(!bmrRoller.IsSuccess())
				return bmrRoller.GetResult();
			m_RollerLayer[i] = bmrRoller.GetBitmap();
		}

		LOG.i(TAG, "InitDrawView " + fWidth + "x" + fHeight + " in " + iViewWidth + "x" + iViewHeight);
		return 0;
	}

	public void SetViewScale(float fViewScale)
	{
		m_fViewScale = fViewScale;
	}

	public void SetDrawViewListener(DrawViewListener listener)
	{
		m_Listener = listener;
	}

	public int GetMode()
	{
		return m_iMode;
	}

	public void SetMode(int iMode)
	{
		m_iMode = iMode;
		invalidate();
	}

	/** True when something changed since the last SetEdit(false). */
	public boolean IsEdit()
	{
		return m_boEdit;
	}

	public void SetEdit(boolean boEdit)
	{
		m_boEdit = boEdit;
	}

	public boolean IsVertical()
	{
		return m_boVertical;
	}

	/** Left edge of the print area in the view. */
	public float GetBoundX()
	{
		// The print area is centred in the view. For example, a view width of 1080 and an area
		// width of 900 give a left edge of 90.
		return (m_iViewWidth - m_fWidth) / 2f;
	}

	/** Top edge of the print area in the view. */
	public float GetBoundY()
	{
		return (m_iViewHeight - m_fHeight) / 2f;
	}

	/** Centre of the part of the canvas on screen, in canvas (unzoomed view) coordinates. */
	public float GetViewWindowCenterX()
	{
		// Inverts screen = canvas * zoom + pan at the view centre. With width 1000, pan -500 and
		// zoom 2, the result is (500 + 500) / 2 = 500.
		return (m_iViewWidth / 2f - m_fPanX) / m_fZoom;
	}

	public float GetViewWindowCenterY()
	{
		return (m_iViewHeight / 2f - m_fPanY) / m_fZoom;
	}

	public void ResetZoom()
	{
		m_fZoom = 1f;
		m_fPanX = 0;
		m_fPanY = 0;
		invalidate();
	}

	// ------------------------------------------------------------------ garnish list

	/**
	 * Adds the item on top. An item with the ID of one already in the view takes its place and
	 * layer; a background (type 0) or photo (type 1) replaces the one there.
	 */
	public void AddGarnish(GarnishItem gi)
	{
		if(gi == null)
			return;

		// Finds a slot to replace: the same ID, or for types 0 and 1 any item of that type. This
		// keeps at most one background and one photo.
		int iIndex = -1;
		for(int i = 0; i < m_GarnishList.size(); i++)
		{
			GarnishItem old = m_GarnishList.get(i);
			if(old.GetID() == gi.GetID() || ((gi.GetType() == 0 || gi.GetType() == 1) && old.GetType() == gi.GetType()))
			{
				iIndex = i;
				break;
			}
		}

		if(iIndex >= 0)
		{
			// Replacing in place keeps the old item's layer. A focused old item loses focus
			// without a listener call, and the old item is released unless the same object was
			// added again.
			GarnishItem old = m_GarnishList.set(iIndex, gi);
			if(old == m_FocusGarnish)
				m_FocusGarnish = null;
			if(old != gi)
				old.Release();
		}
		else if(gi.GetType() == 0)
			m_GarnishList.add(0, gi);
		else
			m_GarnishList.add(gi);

		// Background and photo changes don't count as edits; every other type does.
		if(gi.GetType() != 0 && gi.GetType() != 1)
			m_boEdit = true;
		invalidate();
	}

	public void AddGarnish(ArrayList<GarnishItem> list)
	{
		// Each item follows the single-item rules in list order, so a later item with an ID
		// already present replaces the earlier one.
		for(GarnishItem gi : list)
			AddGarnish(gi);
	}

	/** Makes a garnish of iType from bmp (print size) centred on point. Gives its ID, or -1. */
	public long AddGarnish(Bitmap bmp, PointF point, int iType, String strPath, int iFromType)
	{
		GarnishItem gi = new GarnishItem(m_Context, iType);
		// A non-zero InitUIView result means the item was not set up, so nothing is added.
		if(gi.InitUIView(bmp, point, m_fViewScale, strPath, iFromType) != 0)
			return -1;
		AddGarnish(gi);
		return gi.GetID();
	}

	/** As above, with the compose ID that groups the new item with others. */
	public long AddGarnish(Bitmap bmp, PointF point, int iType, String strPath, int iFromType, long lComposeID)
	{
		GarnishItem gi = new GarnishItem(m_Context, iType);
		if(gi.InitUIView(bmp, point, m_fViewScale, strPath, iFromType) != 0)
			return -1;
		gi.SetComposeID(lComposeID);
		AddGarnish(gi);
		return gi.GetID();
	}

	public ArrayList<GarnishItem> GetGarnishList()
	{
		// Returns the live list, not a copy. Changes made through it neither set the edit flag nor
		// trigger a redraw.
		return m_GarnishList;
	}

	public GarnishItem GetGarnishItem(long lID)
	{
		for(GarnishItem gi : m_GarnishList)
			if(gi.GetID() == lID)
				return gi;
		return null;
	}

	/** Looks for the ID from the top layer down. */
	public GarnishItem GetGarnishFromLast(long lID)
	{
		// Searches top down, so with duplicate IDs this finds the topmost, while GetGarnishItem
		// finds the lowest.
		for(int i = m_GarnishList.size() - 1; i >= 0; i--)
			if(m_GarnishList.get(i).GetID() == lID)
				return m_GarnishList.get(i);
		return null;
	}

	/** The border of type 2 (colour) or 5 (GS), or null. */
	public GarnishItem GetBorderGarnishItem(int iType)
	{
		return GetFirstOfType(iType);
	}

	public GarnishItem GetEditPhotoGarnishItem()
	{
		return GetFirstOfType(1);
	}

	private GarnishItem GetFirstOfType(int iType)
	{
		for(GarnishItem gi : m_GarnishList)
			if(gi.GetType() == iType)
				return gi;
		return null;
	}

	public void RemoveBorder()
	{
		RemoveIf(new int[] { 2, 5 });
	}

	/** Removes everything but the background and the photo. */
	public void DeleteALLGarnish()
	{
		RemoveIf(new int[] { 2, 3, 4, 5, 6, 7 });
		SetFocus(null);
	}

	/** Removes the picked stamp, text or QR code with the items sharing its compose ID. */
	public void DeleteStampGarnish()
	{
		if(m_FocusGarnish == null || !IsStamp(m_FocusGarnish))
			return;

		long lComposeID = m_FocusGarnish.GetComposeID();
		// Walks backwards so removals don't shift the indices still to be visited. With compose ID
		// -1, only the picked item is removed.
		for(int i = m_GarnishList.size() - 1; i >= 0; i--)
		{
			GarnishItem gi = m_GarnishList.get(i);
			if(gi == m_FocusGarnish || (lComposeID != -1 && gi.GetComposeID() == lComposeID))
			{
				m_GarnishList.remove(i);
				gi.Release();
			}
		}
		m_FocusGarnish = null;
		m_boEdit = true;
		if(m_Listener != null)
			m_Listener.OnMissFocusGarnish();
		invalidate();
	}

	private void RemoveIf(int[] types)
	{
		// Walks backwards for the same reason. The break stops checking types once the item is
		// gone, and the edit flag is set only when something is removed.
		for(int i = m_GarnishList.size() - 1; i >= 0; i--)
		{
			GarnishItem gi = m_GarnishList.get(i);
			for(int t : types)
			{
				if(gi.GetType() == t)
				{
					m_GarnishList.remove(i);
					if(gi == m_FocusGarnish)
						m_FocusGarnish = null;
					gi.Release();
					m_boEdit = true;
					break;
				}
			}
		}
		invalidate();
	}

	/** Frees every item and layer. */
	public void Clear()
	{
		for(GarnishItem gi : m_GarnishList)
			gi.Release();
		m_GarnishList.clear();
		m_FocusGarnish = null;
		ClearBrush();
		ClearRoller();
		// Also recycles the roller pieces, so AddRoller must be called again before any more
		// rolling.
		ResetRollerBitmap();
	}

	private static boolean IsStamp(GarnishItem gi)
	{
		int t = gi.GetType();
		return t == 3 || t == 4 || t == 6;
	}

	private static boolean IsGS(GarnishItem gi)
	{
		return gi.GetType() == 6 || gi.GetType() == 7;
	}

	public boolean HaveGSGarnish()
	{
		for(GarnishItem gi : m_GarnishList)
			if(IsGS(gi))
				return true;
		return false;
	}

	// ------------------------------------------------------------------ fine adjust and layers

	private void SetFocus(GarnishItem gi)
	{
		// The listener hears only real changes; picking the same item again is silent.
		boolean boChanged = gi != m_FocusGarnish;
		m_FocusGarnish = gi;
		if(boChanged && m_Listener != null)
		{
			if(gi != null)
				m_Listener.OnFocusGarnish();
			else
				m_Listener.OnMissFocusGarnish();
		}
	}

	public GarnishItem GetFocusGarnish()
	{
		return m_FocusGarnish;
	}

	/** Changes the picked item's scale by fDelta (e.g. 0.1 = 10 % of its own size). */
	public void SetFocusGarnishScale(float fDelta)
	{
		ScaleGarnish(m_FocusGarnish, fDelta);
	}

	public void SetFocusGarnishTrans(float fDX, float fDY)
	{
		MoveGarnish(m_FocusGarnish, fDX, fDY);
	}

	public void SetEditPhotoGarnishScale(float fDelta)
	{
		ScaleGarnish(GetEditPhotoGarnishItem(), fDelta);
	}

	public void SetEditPhotoGarnishTrans(float fDX, float fDY)
	{
		MoveGarnish(GetEditPhotoGarnishItem(), fDX, fDY);
	}

	private void ScaleGarnish(GarnishItem gi, float fDelta)
	{
		if(gi == null)
			return;
		// Additive, with a floor of 0.1. A scale of 0.15 with a delta of -0.1 gives 0.1, not 0.05.
		gi.SetScale(Math.max(0.1f, gi.GetScale() + fDelta));
		m_boEdit = true;
		invalidate();
	}

	private void MoveGarnish(GarnishItem gi, float fDX, float fDY)
	{
		if(gi == null)
			return;
		// Moves by a delta from the current position; SetTransMatrix receives the resulting
		// absolute position.
		gi.SetTransMatrix(gi.GetX() + fDX, gi.GetY() + fDY);
		m_boEdit = true;
		invalidate();
	}

	/** The picked item back to the size and angle it was placed with. */
	public void Recovery()
	{
		if(m_FocusGarnish == null)
			return;
		m_FocusGarnish.Recovery();
		m_boEdit = true;
		invalidate();
	}

	/** Mirrors the picked item left to right. */
	public void Reflash()
	{
		if(m_FocusGarnish == null)
			return;
		// Toggles the mirror, so calling it twice restores the item.
		m_FocusGarnish.SetMirror(!m_FocusGarnish.IsMirror());
		m_boEdit = true;
		invalidate();
	}

	/** Moves the picked stamp one stamp layer up (true) or down (false). */
	public void SwapGarnishLayer(boolean boUp)
	{
		int iFrom = m_GarnishList.indexOf(m_FocusGarnish);
		// Swaps with the nearest stamp above or below, stepping over non-stamp items that stay
		// where they are. With nothing picked, indexOf gives -1 and nothing happens.
		int iTo = NextStampIndex(iFrom, boUp);
		if(iFrom < 0 || iTo < 0)
			return;
		m_GarnishList.set(iFrom, m_GarnishList.get(iTo));
		m_GarnishList.set(iTo, m_FocusGarnish);
		m_boEdit = true;
		invalidate();
	}

	public boolean CanGarnishMoveUpLayer()
	{
		// True only when the picked item is a stamp and another stamp lies in that direction.
		return m_FocusGarnish != null && IsStamp(m_FocusGarnish) && NextStampIndex(m_GarnishList.indexOf(m_FocusGarnish), true) >= 0;
	}

	public boolean CanGarnishMoveDownLayer()
	{
		return m_FocusGarnish != null && IsStamp(m_FocusGarnish) && NextStampIndex(m_GarnishList.indexOf(m_FocusGarnish), false) >= 0;
	}

	private int NextStampIndex(int iFrom, boolean boUp)
	{
		if(iFrom < 0)
			return -1;
		// Starts at the neighbour of iFrom in the chosen direction and stops at either end of the
		// list.
		for(int i = iFrom + (boUp ? 1 : -1); i >= 0 && i < m_GarnishList.size(); i += boUp ? 1 : -1)
			if(IsStamp(m_GarnishList.get(i)))
				return i;
		return -1;
	}

	// ------------------------------------------------------------------ rotation

	/** Turns the print area and everything on it a quarter turn; borders stay centred. Gives 0. */
	public int Rotate90WithContent()
	{
		// Turns about the view centre, which is also the print area's centre because the area is
		// centred in the view.
		float fCX = m_iViewWidth / 2f;
		float fCY = m_iViewHeight / 2f;
		// Swapping the sides also resets the zoom, so the turned area shows whole.
		SwapSides();
		for(GarnishItem gi : m_GarnishList)
		{
			// Borders are re-centred instead of turned.
			if(gi.GetType() == 2 || gi.GetType() == 5)
				gi.SetTransMatrix(fCX, fCY);
			else
				gi.Rotate90(fCX, fCY);
		}
		// The stroke layers are erased, not turned with the content.
		ClearBrush();
		ClearRoller();
		m_boEdit = true;
		invalidate();
		return 0;
	}

	/** Turns the print area a quarter turn; only the background follows. Gives 0. */
	public int Rotate90WithoutContent()
	{
		SwapSides();
		// Other items keep their places and the stroke layers are kept; only the background turns.
		for(GarnishItem gi : m_GarnishList)
			if(gi.GetType() == 0)
				gi.Rotate90(m_iViewWidth / 2f, m_iViewHeight / 2f);
		invalidate();
		return 0;
	}

	private void SwapSides()
	{
		float f = m_fWidth;
		m_fWidth = m_fHeight;
		m_fHeight = f;
		m_boVertical = !m_boVertical;
		ResetZoom();
	}

	// ------------------------------------------------------------------ render at print size

	/**
	 * The picture at iWidth x iHeight from every item's print-size bitmap. For print the GS items
	 * are left out (they go to the printer as the mask); otherwise they show in the GS colour.
	 */
	public BitmapMonitorResult GetEditPhoto(int iWidth, int iHeight, boolean boForPrint)
	{
		BitmapMonitorResult bmr = BitmapMonitor.CreateBitmap(iWidth, iHeight, Bitmap.Config.ARGB_8888);
		if(!bmr.IsSuccess())
			return bmr;

		Canvas canvas = new Canvas(bmr.GetBitmap());
		// View units map to output pixels by width. For example, a 900-wide area rendered 3600
		// wide draws at 4x. The height uses the same factor and is not checked against iHeight.
		float fScale = iWidth / m_fWidth;
		for(GarnishItem gi : m_GarnishList)
		{
			if(IsGS(gi) && boForPrint)
				continue;
			// The area's view offset goes along with the scale, and list order keeps the on-screen
			// layering. Brush and roller layers are not part of this render.
			gi.DrawOrg(canvas, fScale, GetBoundX(), GetBoundY(), IsGS(gi) ? m_GSPaint : m_Paint);
		}
		return bmr;
	}

	/** The GS layer at iWidth x iHeight: the GS items in the GS colour on transparent. */
	public BitmapMonitorResult GetGSGarnish(int iWidth, int iHeight, boolean boForPrint)
	{
		BitmapMonitorResult bmr = BitmapMonitor.CreateBitmap(iWidth, iHeight, Bitmap.Config.ARGB_8888);
		if(!bmr.IsSuccess())
			return bmr;

		Canvas canvas = new Canvas(bmr.GetBitmap());
		float fScale = iWidth / m_fWidth;
		// Unlike GetEditPhoto, only types 6 and 7 are drawn here, always through the GS paint.
		for(GarnishItem gi : m_GarnishList)
			if(IsGS(gi))
				gi.DrawOrg(canvas, fScale, GetBoundX(), GetBoundY(), m_GSPaint);
		return bmr;
	}

	// ------------------------------------------------------------------ save and restore

	/** Writes the print-size bitmap of every item with no source file into strFolder. Gives 0 or -1. */
	public int SaveNonORGPathGarnishItam(String strFolder)
	{
		FileUtility.CreateFolder(strFolder);
		for(GarnishItem gi : m_GarnishList)
		{
			// Items already backed by a file are skipped, so only generated bitmaps are written.
			if(gi.GetGarnishPath() != null)
				continue;
			// Each file is named by the item ID. The item's path is set after saving, so a later
			// call skips that item.
			String strPath = strFolder + "/" + gi.GetID() + ".png";
			// Stops at the first failure; items saved before it keep their new paths.
			if(!FileUtility.SaveBitmap(strPath, gi.GetOrgBitmap(), Bitmap.CompressFormat.PNG))
				return -1;
			gi.SetGarnishPath(strPath, 2);
		}
		return 0;
	}

	/** Writes the item list as XML (GarnishItemXMLCreator reads it back). */
	public boolean SaveGarnish2XML(String strPath)
	{
		Writer writer = null;
		try
		{
			// A UTF-8 writer over the file. The whole XML is built as one string first.
			writer = new OutputStreamWriter(new FileOutputStream(strPath), "UTF-8");
			writer.write(GarnishItemXMLCreator.CreateGarnishXML(m_GarnishList, m_fViewScale, m_boVertical));
			return true;
		}
		catch(IOException e)
		{
			LOG.e(TAG, "SaveGarnish2XML " + strPath + ": " + e);
			return false;
		}
		finally
		{
			if(writer != null)
			{
				try
				{
					// Closing also flushes the writer's buffered text to the file. An error while
					// closing is ignored.
					writer.close();
				}
				catch(IOException e)
				{
				}
			}
		}
	}

	// ------------------------------------------------------------------ brush

	public void SetBrushSize(float fSize)
	{
		m_fBrushSize = fSize;
	}

	public void SetBrushColor(int iColor)
	{
		m_BrushPaint.setColor(iColor);
	}

	/** 0 colour, 1 GS. */
	public void SetBrushType(int iType)
	{
		m_iBrushType = iType;
	}

	public boolean HaveBrush(int iType)
	{
		// True once any segment or dot has been drawn on that layer since the last ClearBrush.
		return !m_BrushRegion[iType].isEmpty();
	}

	public Region GetBrushRegion(int iType)
	{
		// Returns a copy, so changing the result leaves the stored region as it was.
		return new Region(m_BrushRegion[iType]);
	}

	public float GetMaxBrushSize(int iType)
	{
		return m_fMaxBrushSize[iType];
	}

	/** Copies the strokes of iType into dst, the view point (iX, iY) at dst's origin. */
	public void GetBrushBitmap(Bitmap dst, int iX, int iY, int iType)
	{
		// Draws the layer shifted by (-iX, -iY) over dst's existing pixels, which stay visible
		// under transparent parts.
		new Canvas(dst).drawBitmap(m_BrushLayer[iType], -iX, -iY, null);
	}

	public void ClearBrush()
	{
		for(int i = 0; i < 2; i++)
		{
			if(m_BrushLayer[i] != null)
				m_BrushLayer[i].eraseColor(Color.TRANSPARENT);
			m_BrushRegion[i].setEmpty();
			m_fMaxBrushSize[i] = 0;
		}
		invalidate();
	}

	private void BrushLine(float fX0, float fY0, float fX1, float fY1)
	{
		if(m_BrushLayer[m_iBrushType] == null)
			return;
		m_BrushPaint.setStrokeWidth(m_fBrushSize);
		Canvas canvas = new Canvas(m_BrushLayer[m_iBrushType]);
		// A zero-length segment, as at a press, is drawn as a filled circle with the brush width
		// as its diameter.
		if(fX0 == fX1 && fY0 == fY1)
		{
			// A copy, so the shared stroke paint keeps its STROKE style.
			Paint dot = new Paint(m_BrushPaint);
			dot.setStyle(Paint.Style.FILL);
			canvas.drawCircle(fX1, fY1, m_fBrushSize / 2f, dot);
		}
		else
			canvas.drawLine(fX0, fY0, fX1, fY1, m_BrushPaint);

		// The region grows by the segment's end-point box only, without the stroke width. A
		// segment from (10,20) to (30,5) adds the rectangle 10,5 to 31,21.
		m_BrushRegion[m_iBrushType].op(new Rect((int) Math.min(fX0, fX1), (int) Math.min(fY0, fY1),
				(int) Math.max(fX0, fX1) + 1, (int) Math.max(fY0, fY1) + 1), Region.Op.UNION);
		// Keeps the widest brush used on this layer.
		m_fMaxBrushSize[m_iBrushType] = Math.max(m_fMaxBrushSize[m_iBrushType], m_fBrushSize);
	}

	// ------------------------------------------------------------------ roller

	/** 0 colour pieces, 1 GS pieces, 2 both at each step. */
	public void SetRollerType(int iType)
	{
		m_iRollerType = iType;
	}

	/** 0 pieces in turn, any other value pieces at random. */
	public void SetRollerMethod(int iMethod)
	{
		m_iRollerMethod = iMethod;
	}

	/** Adds one roller piece (view size); iPatchType 0 colour, 1 GS, 2 both. */
	public void AddRoller(Bitmap bmp, int iPatchType)
	{
		m_RollerPieceList.add(bmp);
		m_RollerPieceTypeList.add(iPatchType);
	}

	/** Drops the pieces of the roller. */
	public void ResetRollerBitmap()
	{
		for(Bitmap bmp : m_RollerPieceList)
			bmp.recycle();
		m_RollerPieceList.clear();
		m_RollerPieceTypeList.clear();
		// The counters restart, so the next stroke begins with the first piece.
		m_iNextRollerPiece[0] = m_iNextRollerPiece[1] = 0;
	}

	public boolean HaveRoller(int iType)
	{
		return !m_RollerRegion[iType].isEmpty();
	}

	public Region GetRollerRegion(int iType)
	{
		return new Region(m_RollerRegion[iType]);
	}

	public float GetMaxRollerSize(int iType)
	{
		return m_fMaxRollerSize[iType];
	}

	/** Copies the roller strokes of layer iType (0 colour, 1 GS) into dst, (iX, iY) at its origin. */
	public void GetRollerBitmap(Bitmap dst, int iX, int iY, int iType)
	{
		new Canvas(dst).drawBitmap(m_RollerLayer[iType], -iX, -iY, null);
	}

	public void ClearRoller()
	{
		for(int i = 0; i < 2; i++)
			if(m_RollerLayer[i] != null)
				m_RollerLayer[i].eraseColor(Color.TRANSPARENT);
		for(int i = 0; i < 3; i++)
		{
			m_RollerRegion[i].setEmpty();
			m_fMaxRollerSize[i] = 0;
		}
		invalidate();
	}

	public void ClearRollerScreen()
	{
		ClearRoller();
	}

	private void RollerStamp(float fX, float fY)
	{
		for(int iLayer = 0; iLayer < 2; iLayer++)
		{
			// Type 2 stamps both layers at each point; otherwise only the layer matching the type
			// is stamped.
			if(m_iRollerType != 2 && m_iRollerType != iLayer)
				continue;

			Bitmap piece = NextRollerPiece(iLayer);
			if(piece == null || m_RollerLayer[iLayer] == null)
				continue;

			// only the part of the piece inside the layer is drawn
			int iLeft = Math.round(fX - piece.getWidth() / 2f);
			int iTop = Math.round(fY - piece.getHeight() / 2f);
			// Centres the piece on the point. For example, a 40x30 piece at (100, 50) covers x 80
			// to 120 and y 35 to 65.
			Rect dst = new Rect(iLeft, iTop, iLeft + piece.getWidth(), iTop + piece.getHeight());
			// intersect clips dst to the layer and returns false when none of the piece overlaps
			// it.
			if(dst.intersect(0, 0, m_RollerLayer[iLayer].getWidth(), m_RollerLayer[iLayer].getHeight()))
			{
				Rect src = new Rect(dst);
				// The source rect is the same clipped part, expressed in piece coordinates.
				src.offset(-iLeft, -iTop);
				// Pieces on layer 1 draw through the GS paint, so they take the GS colour.
				new Canvas(m_RollerLayer[iLayer]).drawBitmap(piece, src, dst, iLayer == 1 ? m_GSPaint : m_Paint);
			}

			// Only a 1-pixel rect at the stamp centre joins the region. The piece's larger side
			// goes to the max size.
			Rect rect = new Rect((int) fX, (int) fY, (int) fX + 1, (int) fY + 1);
			float fSize = Math.max(piece.getWidth(), piece.getHeight());
			// With roller type 2, the centre is also added to region 2 and its max size.
			int iRegion = m_iRollerType == 2 ? 2 : iLayer;
			m_RollerRegion[iLayer].op(rect, Region.Op.UNION);
			m_fMaxRollerSize[iLayer] = Math.max(m_fMaxRollerSize[iLayer], fSize);
			if(iRegion == 2)
			{
				m_RollerRegion[2].op(rect, Region.Op.UNION);
				m_fMaxRollerSize[2] = Math.max(m_fMaxRollerSize[2], fSize);
			}
		}
	}

	private Bitmap NextRollerPiece(int iLayer)
	{
		// Pieces of type 2 serve both layers.
		ArrayList<Bitmap> pieces = new ArrayList<Bitmap>();
		for(int i = 0; i < m_RollerPieceList.size(); i++)
		{
			int t = m_RollerPieceTypeList.get(i);
			if(t == iLayer || t == 2)
				pieces.add(m_RollerPieceList.get(i));
		}
		if(pieces.isEmpty())
			return null;

		int iIndex;
		// In turn, the counter keeps rising and the modulo wraps it; with 3 pieces the order is 0,
		// 1, 2, 0.
		if(m_iRollerMethod == 0)
			iIndex = m_iNextRollerPiece[iLayer]++ % pieces.size();
		else
			iIndex = m_Random.nextInt(pieces.size());
		return pieces.get(iIndex);
	}

	private float RollerStep()
	{
		float fStep = 0;
		// The step is the width of the widest piece of any type. It is at least 1, so the line
		// loop always advances.
		for(Bitmap bmp : m_RollerPieceList)
			fStep = Math.max(fStep, bmp.getWidth());
		return Math.max(1f, fStep);
	}

	private void RollerLine(float fX0, float fY0, float fX1, float fY1)
	{
		float fDX = fX1 - fX0, fDY = fY1 - fY0;
		float fLength = (float) Math.hypot(fDX, fDY);
		float fStep = RollerStep();
		float fDone = 0;
		// Stamps once for every fStep of travel, counting distance carried from earlier moves.
		// With a step of 40, 30 carried and a 25-long segment, one stamp lands 10 along the
		// segment and 15 is carried on. The carried distance is always under one step, so a
		// zero-length move never enters the loop and fLength is never 0 inside it.
		while(m_fRollerDistance + (fLength - fDone) >= fStep)
		{
			fDone += fStep - m_fRollerDistance;
			m_fRollerDistance = 0;
			RollerStamp(fX0 + fDX * fDone / fLength, fY0 + fDY * fDone / fLength);
		}
		m_fRollerDistance += fLength - fDone;
	}

	// ------------------------------------------------------------------ drawing and touch

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		canvas.save();
		// Translate, then scale, so a canvas point shows on screen at point * zoom + pan, matching
		// the inverse in onTouchEvent.
		canvas.translate(m_fPanX, m_fPanY);
		canvas.scale(m_fZoom, m_fZoom);
		// Everything drawn below is clipped to the print area.
		canvas.clipRect(GetBoundX(), GetBoundY(), GetBoundX() + m_fWidth, GetBoundY() + m_fHeight);

		for(GarnishItem gi : m_GarnishList)
			gi.Draw(canvas, IsGS(gi) ? m_GSPaint : m_Paint);

		// The stroke layers draw over every item: for each layer, the brush and then the roller.
		for(int i = 0; i < 2; i++)
		{
			if(m_BrushLayer[i] != null)
				canvas.drawBitmap(m_BrushLayer[i], 0, 0, null);
			if(m_RollerLayer[i] != null)
				canvas.drawBitmap(m_RollerLayer[i], 0, 0, null);
		}

		// The red frame shows only in garnish mode. The item's matrix maps its UI bitmap bounds
		// into canvas space.
		if(m_FocusGarnish != null && m_FocusGarnish.GetUIBitmap() != null && m_iMode == MODE_GARNISH)
		{
			RectF rect = new RectF(0, 0, m_FocusGarnish.GetUIBitmap().getWidth(), m_FocusGarnish.GetUIBitmap().getHeight());
			m_FocusGarnish.GetMatrix().mapRect(rect);
			canvas.drawRect(rect, m_FocusPaint);
		}
		canvas.restore();
	}

	/** The top item at the canvas point, of a stamp type, or the photo when boPhoto. */
	private GarnishItem HitGarnish(float fX, float fY, boolean boPhoto)
	{
		// Searches from the top layer down, so the topmost hit wins.
		for(int i = m_GarnishList.size() - 1; i >= 0; i--)
		{
			GarnishItem gi = m_GarnishList.get(i);
			if((IsStamp(gi) || (boPhoto && gi.GetType() == 1)) && gi.Contains(fX, fY))
				return gi;
		}
		return null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Turns the first pointer's screen position into canvas coordinates. For example, x 600
		// with pan -200 and zoom 2 gives 400.
		float fX = (event.getX(0) - m_fPanX) / m_fZoom;
		float fY = (event.getY(0) - m_fPanY) / m_fZoom;

		switch(event.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				m_boMoved = false;
				m_boTwoFinger = false;
				m_fLastX = fX;
				m_fLastY = fY;
				// A press already makes a brush dot or a roller stamp, so a plain tap leaves a
				// mark.
				if(m_iMode == MODE_BRUSH)
					BrushLine(fX, fY, fX, fY);
				else if(m_iMode == MODE_ROLLER)
				{
					// The roller distance restarts, so the next stamp comes one full step after
					// this one.
					m_fRollerDistance = 0;
					RollerStamp(fX, fY);
				}
				else if(m_iMode == MODE_GARNISH || m_iMode == MODE_NONE)
					SetFocus(HitGarnish(fX, fY, false));
				else if(m_iMode == MODE_FILTER || m_iMode == MODE_BORDER)
				{
					// In filter and border modes the photo can be picked as well. Picking a stamp
					// switches to garnish mode and tells the listener.
					GarnishItem gi = HitGarnish(fX, fY, true);
					SetFocus(gi);
					if(gi != null && IsStamp(gi))
					{
						m_iMode = MODE_GARNISH;
						if(m_Listener != null)
							m_Listener.OnGSGarnishMode();
					}
				}
				break;

			case MotionEvent.ACTION_POINTER_DOWN:
				// Only the second finger starts the two-finger gesture; a third finger does not
				// restart it.
				if(event.getPointerCount() == 2)
					StartTwoFinger(event);
				break;

			case MotionEvent.ACTION_MOVE:
				// Once two-finger mode has begun, one-finger actions stay off even after a finger
				// lifts.
				if(m_boTwoFinger && event.getPointerCount() >= 2)
					MoveTwoFinger(event);
				else if(!m_boTwoFinger)
				{
					// Each move continues from the previous point, so strokes join segment to
					// segment.
					if(m_iMode == MODE_BRUSH)
						BrushLine(m_fLastX, m_fLastY, fX, fY);
					else if(m_iMode == MODE_ROLLER)
						RollerLine(m_fLastX, m_fLastY, fX, fY);
					else if(m_FocusGarnish != null)
						m_FocusGarnish.SetTransMatrix(m_FocusGarnish.GetX() + fX - m_fLastX, m_FocusGarnish.GetY() + fY - m_fLastY);
					m_boMoved = true;
					m_fLastX = fX;
					m_fLastY = fY;
				}
				break;

			case MotionEvent.ACTION_POINTER_UP:
				// Lifting one finger ends the zoom and reports it once. EndTouch does not report
				// it again, because m_boZooming is cleared.
				if(m_boZooming && m_Listener != null)
					m_Listener.OnZoomEnd(m_fZoom);
				m_boZooming = false;
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Only a moved, picked item counts as an edit; strokes do not set the flag here.
				if(m_boMoved && m_FocusGarnish != null)
					m_boEdit = true;
				EndTouch();
				break;
		}

		// Every touch event triggers a redraw and is consumed.
		invalidate();
		return true;
	}

	private void StartTwoFinger(MotionEvent event)
	{
		m_boTwoFinger = true;
		float fDX = event.getX(1) - event.getX(0);
		float fDY = event.getY(1) - event.getY(0);
		// Floored at 1 pixel so the later ratio never divides by zero.
		m_fStartDistance = Math.max(1f, (float) Math.hypot(fDX, fDY));
		m_fStartAngle = (float) Math.toDegrees(Math.atan2(fDY, fDX));
		m_fStartMidX = (event.getX(0) + event.getX(1)) / 2f;
		m_fStartMidY = (event.getY(0) + event.getY(1)) / 2f;

		// Zooms the view when nothing is picked or a drawing mode is on; otherwise the fingers
		// scale and turn the picked item.
		m_boZooming = m_FocusGarnish == null || m_iMode == MODE_BRUSH || m_iMode == MODE_ROLLER;
		if(m_boZooming)
		{
			m_fStartValue = m_fZoom;
			m_fStartPanX = m_fPanX;
			m_fStartPanY = m_fPanY;
			if(m_Listener != null)
				m_Listener.OnZoomStart(m_fZoom);
		}
		else
		{
			m_fStartValue = m_FocusGarnish.GetScale();
			m_fStartDegree = m_FocusGarnish.GetDegree();
		}
	}

	private void MoveTwoFinger(MotionEvent event)
	{
		float fDX = event.getX(1) - event.getX(0);
		float fDY = event.getY(1) - event.getY(0);
		// The ratio to the starting spread. Fingers 200 px apart at the start and 300 px apart now
		// give 1.5.
		float fRatio = (float) Math.hypot(fDX, fDY) / m_fStartDistance;

		if(m_boZooming)
		{
			// The zoom is clamped to between 1 and 4 times.
			float fZoom = Math.max(1f, Math.min(4f, m_fStartValue * fRatio));
			// keep the canvas point under the fingers' start midpoint in place
			float fCX = (m_fStartMidX - m_fStartPanX) / m_fStartValue;
			float fCY = (m_fStartMidY - m_fStartPanY) / m_fStartValue;
			float fMidX = (event.getX(0) + event.getX(1)) / 2f;
			float fMidY = (event.getY(0) + event.getY(1)) / 2f;
			m_fZoom = fZoom;
			// Pans so that the canvas point under the start midpoint lands under the current
			// midpoint, which lets the fingers pan while zooming. With a start midpoint of 500,
			// start pan 0 and start zoom 1, the point is 500; at zoom 2 with the midpoint still at
			// 500, the pan becomes -500.
			m_fPanX = fMidX - fCX * fZoom;
			m_fPanY = fMidY - fCY * fZoom;
		}
		else
		{
			float fAngle = (float) Math.toDegrees(Math.atan2(fDY, fDX));
			// The scale is the start scale times the ratio, floored at 0.1. The angle is the start
			// angle plus the fingers' turn, in degrees.
			m_FocusGarnish.SetScale(Math.max(0.1f, m_fStartValue * fRatio));
			m_FocusGarnish.SetDegree(m_fStartDegree + fAngle - m_fStartAngle);
			m_boMoved = true;
		}
	}

	private void EndTouch()
	{
		// Reports the zoom end if the fingers were still zooming when the gesture ended.
		if(m_boZooming && m_Listener != null)
			m_Listener.OnZoomEnd(m_fZoom);
		m_boZooming = false;
		m_boTwoFinger = false;

		if(m_Listener == null)
			return;

		// Filter and border modes report only after a move. Brush, roller and garnish modes report
		// after every touch, and the other modes report nothing.
		switch(m_iMode)
		{
			case MODE_FILTER:
				if(m_boMoved)
					m_Listener.OnFilterMode();
				break;
			case MODE_BORDER:
				if(m_boMoved)
					m_Listener.OnBorderMode();
				break;
			case MODE_BRUSH:
				m_Listener.OnBrushMode();
				break;
			case MODE_ROLLER:
				m_Listener.OnRollerMode();
				break;
			case MODE_GARNISH:
				m_Listener.OnColorGarnishMode();
				break;
		}
	}
}
