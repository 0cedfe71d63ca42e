/*
 * Keeps one layer's print-size and view-size bitmaps and its placement, and turns the placement
 * into a matrix for drawing, hit testing and print output. InitUIView must run first: until then
 * GetMatrix is the identity, Contains is false and nothing draws. Filters work through a chain of
 * backups. The unfiltered view bitmap is kept once, a filtered bitmap replaces the shown one and
 * may itself be kept, and a colour adjustment replaces it again, so each reset can copy a backup
 * back. Release frees every bitmap the item holds.
 */
package com.evreza.ui.drawview.garnishitem;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;

import com.evreza.ImageFilter.ImageFilter;
import com.evreza.bitmapmanager.BitmapMonitor;
import com.evreza.bitmapmanager.BitmapMonitorResult;
import com.evreza.debug.DebugLog;
import com.evreza.utility.FileUtility;
import com.evreza.utility.LogManager;

/**
 * One layer of the edit canvas (DrawView): the background, the photo, a border, a stamp, a text,
 * a QR code or a mask. It keeps the bitmap at print size (ORG) and a copy at view size (UI), and
 * places the UI bitmap in the view by its centre, scale, rotation and mirror.
 * <p>
 * Types: 0 background, 1 edit photo, 2 colour border (pbc_), 3 colour garnish or text, 4 QR code,
 * 5 GS border (pbs_), 6 GS garnish, 7 GS mask. Source (from type): 0 made in the app, 1 asset,
 * 2 file.
 * <p>
 * Filters work on the UI bitmap only; the print render applies the same filter to the ORG bitmap.
 */
public class GarnishItem
{
	private static final String TAG = "GarnishItem";
	public static final String NON_FILTER = "NON_FILTER";

	/**
	 * Last value given by CreateComposeID, shared by all items in the process and guarded by the
	 * class lock.
	 */
	private static long s_lLastID = 0;

	LogManager LOG = new LogManager(DebugLog.GarnishItem_DEBUG_LOG);

	private Context m_Context = null;
	private int m_iType = 0;
	private long m_lID = 0;
	/**
	 * Stays -1 until SetComposeID is called; the constructor sets only m_lID.
	 */
	private long m_lComposeID = -1;
	private String m_strPath = null;
	private int m_iFromType = 0;

	// Centre in view coordinates, and the transform around it
	private float m_fX = 0;
	private float m_fY = 0;
	private float m_fScale = 1f;
	private float m_fDegree = 0f;
	private boolean m_boMirror = false;
	/**
	 * Print pixels per view pixel, used to shrink the ORG bitmap into the UI bitmap.
	 */
	private float m_fViewScale = 1f;

	// Transform at InitUIView, for Recovery
	private float m_fInitScale = 1f;
	private float m_fInitDegree = 0f;

	private Bitmap m_OrgBitmap = null;
	private Bitmap m_UIBitmap = null;
	/**
	 * Unfiltered view bitmap, restored by ResetViewScaleBitmap.
	 */
	private Bitmap m_BackUpViewScaleBitmap = null;
	/**
	 * Filtered view bitmap before colour adjustment, restored by ResetFilterViewScaleBitmap.
	 */
	private Bitmap m_BackUpFilterViewScaleBitmap = null;

	private String m_strFilter = NON_FILTER;
	private float m_fHue = 0;
	private float m_fSaturation = 0;
	private float m_fLight = 0;
	private float m_fContrast = 0;
	private float m_fRed = 0;
	private float m_fGreen = 0;
	private float m_fBlue = 0;

	public GarnishItem(Context context, int iType)
	{
		m_Context = context;
		m_iType = iType;
		m_lID = CreateComposeID();
	}

	/** A new positive number, never given out before in this process (used for IDs too). */
	public static synchronized long CreateComposeID()
	{
		long lNow = System.currentTimeMillis();
		// Uses the clock unless it has not moved past the last value, and then counts up. Two
		// calls in the same millisecond at 1000 give 1000 and 1001, and a third call with the
		// clock set back to 900 gets 1002.
		s_lLastID = lNow > s_lLastID ? lNow : s_lLastID + 1;
		return s_lLastID;
	}

	/**
	 * Writes the print-size bitmap of the item to &lt;SDAppRoot&gt;&lt;strSubFolder&gt;/&lt;ID&gt;.png
	 * and makes that file the item's source, so an edit saved as XML can load it back.
	 */
	public static boolean SaveGarnishORGBitmap(Context context, String strSubFolder, GarnishItem gi, Bitmap bmp)
	{
		if(gi == null || bmp == null)
			return false;

		// The root path and strSubFolder are joined with no separator added between them.
		String strFolder = FileUtility.GetSDAppRootPath(context) + strSubFolder;
		FileUtility.CreateFolder(strFolder);
		String strPath = strFolder + "/" + gi.GetID() + ".png";

		if(!FileUtility.SaveBitmap(strPath, bmp, Bitmap.CompressFormat.PNG))
			return false;

		// The source changes only after the file is written, so on failure the item keeps its old
		// path and source type.
		gi.m_strPath = strPath;
		gi.m_iFromType = 2;
		return true;
	}

	/**
	 * Takes a copy of the print-size bitmap and makes the view-size one (divided by fViewScale),
	 * centred on point. The caller keeps (and may recycle) bm. Gives 0, or a BitmapMonitorResult
	 * error code.
	 */
	public int InitUIView(Bitmap bm, PointF point, float fViewScale, String strPath, int iFromType)
	{
		if(bm == null || bm.isRecycled())
			return BitmapMonitorResult.ERROR_SOURCE_NOT_FOUND;

		// ORG is a copy, so the caller may recycle bm afterwards without harming the item.
		BitmapMonitorResult bmrOrg = BitmapMonitor.Copy(bm, Bitmap.Config.ARGB_8888, true);
		if(!bmrOrg.IsSuccess())
			return bmrOrg.GetResult();

		// Divides by fViewScale and rounds: a 1200x900 bitmap at scale 3 gives a 400x300 UI
		// bitmap. Math.max keeps a tiny source at least 1 pixel wide and high.
		int iW = Math.max(1, Math.round(bm.getWidth() / fViewScale));
		int iH = Math.max(1, Math.round(bm.getHeight() / fViewScale));
		BitmapMonitorResult bmrUI = BitmapMonitor.CreateScaledBitmap(bm, iW, iH, true);
		if(!bmrUI.IsSuccess())
		{
			// Frees the ORG copy made above, so a failed scale leaves no stray bitmap and the item
			// unchanged.
			bmrOrg.GetBitmap().recycle();
			return bmrUI.GetResult();
		}

		// The old bitmaps, both filter backups included, are freed only after both new ones exist,
		// so any error return leaves the previous state drawable.
		Release();
		m_OrgBitmap = bmrOrg.GetBitmap();
		m_UIBitmap = bmrUI.GetBitmap();
		m_fViewScale = fViewScale;
		m_fX = point.x;
		m_fY = point.y;
		m_strPath = strPath;
		m_iFromType = iFromType;
		// The scale and angle current at placement become the target of Recovery.
		m_fInitScale = m_fScale;
		m_fInitDegree = m_fDegree;

		LOG.i(TAG, "InitUIView type " + m_iType + " " + iW + "x" + iH + " at " + m_fX + "," + m_fY);
		return 0;
	}

	public String GetGarnishPath()
	{
		return m_strPath;
	}

	/** Makes strPath (a file when iFromType is 2, an asset when 1) the item's source. */
	public void SetGarnishPath(String strPath, int iFromType)
	{
		m_strPath = strPath;
		m_iFromType = iFromType;
	}

	public long GetID()
	{
		return m_lID;
	}

	public void SetID(long lID)
	{
		m_lID = lID;
	}

	public long GetComposeID()
	{
		return m_lComposeID;
	}

	public void SetComposeID(long lComposeID)
	{
		m_lComposeID = lComposeID;
	}

	public int GetType()
	{
		return m_iType;
	}

	public int GetFromType()
	{
		return m_iFromType;
	}

	public float GetX()
	{
		return m_fX;
	}

	public float GetY()
	{
		return m_fY;
	}

	public void SetX(float fX)
	{
		m_fX = fX;
	}

	public void SetY(float fY)
	{
		m_fY = fY;
	}

	/** Moves the item so that its centre is at (fX, fY). */
	public void SetTransMatrix(float fX, float fY)
	{
		m_fX = fX;
		m_fY = fY;
	}

	public float GetDegree()
	{
		return m_fDegree;
	}

	public void SetDegree(float fDegree)
	{
		// The remainder keeps the sign, so 450 becomes 90 and -450 becomes -90.
		m_fDegree = fDegree % 360f;
	}

	public float GetScale()
	{
		return m_fScale;
	}

	public void SetScale(float fScale)
	{
		m_fScale = fScale;
	}

	public boolean IsMirror()
	{
		return m_boMirror;
	}

	public void SetMirror(boolean boMirror)
	{
		m_boMirror = boMirror;
	}

	/** Back to the size and angle the item had when it was placed. */
	public void Recovery()
	{
		m_fScale = m_fInitScale;
		m_fDegree = m_fInitDegree;
		m_boMirror = false;
	}

	/**
	 * View matrix of the UI bitmap: the bitmap origin goes to MTRANS, then the bitmap is scaled,
	 * mirrored and rotated around its centre, which sits at (GetX, GetY).
	 */
	public Matrix GetMatrix()
	{
		Matrix matrix = new Matrix();
		if(m_UIBitmap == null)
			return matrix;

		// Centring first makes scale, mirror and rotation pivot on the bitmap centre. A 400x300
		// bitmap at (500, 600) with scale 2 and no rotation spans x 100 to 900 and y 300 to 900.
		matrix.setTranslate(-m_UIBitmap.getWidth() / 2f, -m_UIBitmap.getHeight() / 2f);
		matrix.postScale(m_boMirror ? -m_fScale : m_fScale, m_fScale);
		matrix.postRotate(m_fDegree);
		matrix.postTranslate(m_fX, m_fY);
		return matrix;
	}

	/** True when the view point (fX, fY) falls on the item's bitmap rectangle. */
	public boolean Contains(float fX, float fY)
	{
		if(m_UIBitmap == null)
			return false;

		Matrix inverse = new Matrix();
		// A zero scale makes the matrix impossible to invert, and then no point hits.
		if(!GetMatrix().invert(inverse))
			return false;

		float[] pt = { fX, fY };
		inverse.mapPoints(pt);
		// Maps the touch back into bitmap pixels and tests a half-open rectangle, so a point on
		// the right or bottom edge misses.
		return pt[0] >= 0 && pt[1] >= 0 && pt[0] < m_UIBitmap.getWidth() && pt[1] < m_UIBitmap.getHeight();
	}

	public Bitmap GetUIBitmap()
	{
		return m_UIBitmap;
	}

	/** With boOrg true: the view-size bitmap before any filter (the current one if never filtered). */
	public Bitmap GetUIBitmap(boolean boOrg)
	{
		if(boOrg && m_BackUpViewScaleBitmap != null)
			return m_BackUpViewScaleBitmap;
		return m_UIBitmap;
	}

	public Bitmap GetOrgBitmap()
	{
		return m_OrgBitmap;
	}

	/** Draws the UI bitmap at its place in the view. */
	public void Draw(Canvas canvas, Paint paint)
	{
		if(m_UIBitmap != null && !m_UIBitmap.isRecycled())
			canvas.drawBitmap(m_UIBitmap, GetMatrix(), paint);
	}

	/**
	 * Draws the print-size bitmap, with the item's filter and colour values, onto a print canvas.
	 * fPrintScale is print pixels per view unit, (fBoundX, fBoundY) the view offset of the print
	 * area.
	 */
	public void DrawOrg(Canvas canvas, float fPrintScale, float fBoundX, float fBoundY, Paint paint)
	{
		if(m_OrgBitmap == null || m_OrgBitmap.isRecycled() || m_UIBitmap == null)
			return;

		Matrix matrix = new Matrix();
		// First shrinks ORG to UI size so the view matrix fits it (a 1200-wide ORG with a 400-wide
		// UI bitmap gets 1/3). The view placement follows, then the shift to the print area
		// origin, then fPrintScale.
		matrix.setScale(m_UIBitmap.getWidth() / (float) m_OrgBitmap.getWidth(), m_UIBitmap.getHeight() / (float) m_OrgBitmap.getHeight());
		matrix.postConcat(GetMatrix());
		matrix.postTranslate(-fBoundX, -fBoundY);
		matrix.postScale(fPrintScale, fPrintScale);

		Bitmap bmp = m_OrgBitmap;
		boolean boFiltered = !NON_FILTER.equals(m_strFilter) || HaveColorValue();
		if(boFiltered)
		{
			// The filters run on a copy, so the stored ORG bitmap stays unfiltered for later
			// renders.
			BitmapMonitorResult bmr = BitmapMonitor.Copy(m_OrgBitmap, Bitmap.Config.ARGB_8888, true);
			if(bmr.IsSuccess())
			{
				bmp = bmr.GetBitmap();
				ImageFilter filter = new ImageFilter(m_Context);
				if(!NON_FILTER.equals(m_strFilter))
					filter.ProcessImage(bmp, ImageFilter.IMAGE_FILTER_TYPE.valueOf(m_strFilter));
				if(HaveColorValue())
					filter.ProcessImage_HSBC(bmp, ImageFilter.IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_adjust_S_B_C_new, 0, m_fSaturation, m_fLight, m_fContrast);
			}
			else
				boFiltered = false;
		}

		canvas.drawBitmap(bmp, matrix, paint);

		if(boFiltered)
			bmp.recycle();
	}

	private boolean HaveColorValue()
	{
		// Hue is left out, matching what DrawOrg passes to the filter.
		return m_fSaturation != 0 || m_fLight != 0 || m_fContrast != 0;
	}

	/** Rotates the item 90 degrees clockwise around the view point (fCX, fCY). */
	public void Rotate90(float fCX, float fCY)
	{
		// Turns the offset from the pivot by 90 degrees in screen coordinates, where y points
		// down: an item 10 to the right of the pivot moves to 10 below it.
		float fDX = m_fX - fCX;
		float fDY = m_fY - fCY;
		m_fX = fCX - fDY;
		m_fY = fCY + fDX;
		SetDegree(m_fDegree + 90f);
		// The initial angle turns too, so Recovery keeps the quarter turns and undoes only the
		// free rotation.
		m_fInitDegree = (m_fInitDegree + 90f) % 360f;
	}

	// ---------------------------------------------------------------- filters

	/** "NON_FILTER", or the name of the IMAGE_FILTER_TYPE applied to the item. */
	public String GetFilter()
	{
		return m_strFilter;
	}

	public void SetFilter(String strFilter)
	{
		// A null name is stored as NON_FILTER, so DrawOrg treats the item as unfiltered.
		m_strFilter = strFilter == null ? NON_FILTER : strFilter;
	}

	/** Keeps the unfiltered view bitmap, once (later calls keep the first copy). */
	public void SetBackUpViewScaleBitmap()
	{
		// Taken before the first filter, so the backup is the plain image. A failed copy leaves it
		// null, and a later call tries again.
		if(m_BackUpViewScaleBitmap == null && m_UIBitmap != null)
			m_BackUpViewScaleBitmap = CopyOf(m_UIBitmap);
	}

	public Bitmap GetBackUpViewScaleBitmap()
	{
		return m_BackUpViewScaleBitmap;
	}

	/** Shows the filtered bitmap (the item takes it) and records the filter. Gives 0. */
	public int SetFilterViewScaleBitmap(Bitmap bmp, String strFilterName)
	{
		if(bmp == null)
			return BitmapMonitorResult.ERROR_SOURCE_NOT_FOUND;
		ReplaceUIBitmap(bmp);
		// The name must be an IMAGE_FILTER_TYPE constant name or NON_FILTER, because DrawOrg turns
		// it back with valueOf.
		m_strFilter = strFilterName;
		return 0;
	}

	/** Keeps the current (filtered, not yet colour-adjusted) view bitmap. */
	public void SetBackUpFilterViewScaleBitmap()
	{
		// An existing copy is kept until RemoveFilterViewScaleBitmap drops it.
		if(m_BackUpFilterViewScaleBitmap == null && m_UIBitmap != null)
			m_BackUpFilterViewScaleBitmap = CopyOf(m_UIBitmap);
	}

	public Bitmap GetBackUpFilterViewScaleBitmap()
	{
		return m_BackUpFilterViewScaleBitmap;
	}

	/** Drops the kept filtered bitmap, so the next SetBackUpFilterViewScaleBitmap takes a new one. */
	public void RemoveFilterViewScaleBitmap()
	{
		if(m_BackUpFilterViewScaleBitmap != null)
			m_BackUpFilterViewScaleBitmap.recycle();
		m_BackUpFilterViewScaleBitmap = null;
	}

	/** Shows the colour-adjusted bitmap (the item takes it) and records the values. Gives 0. */
	public int SetFilterColorViewScaleBitmap(Bitmap bmp, float fHue, float fSaturation, float fLight, float fContrast, float fRed, float fGreen, float fBlue)
	{
		if(bmp == null)
			return BitmapMonitorResult.ERROR_SOURCE_NOT_FOUND;
		ReplaceUIBitmap(bmp);
		m_fHue = fHue;
		m_fSaturation = fSaturation;
		m_fLight = fLight;
		m_fContrast = fContrast;
		m_fRed = fRed;
		m_fGreen = fGreen;
		m_fBlue = fBlue;
		return 0;
	}

	/** Takes back the colour adjustment: the filtered bitmap shows again. */
	public void ResetFilterViewScaleBitmap()
	{
		if(m_BackUpFilterViewScaleBitmap != null)
			ReplaceUIBitmap(CopyOf(m_BackUpFilterViewScaleBitmap));
		ClearColorValue();
	}

	/** Takes back filter and colour adjustment: the unfiltered bitmap shows again. */
	public void ResetViewScaleBitmap()
	{
		if(m_BackUpViewScaleBitmap != null)
			ReplaceUIBitmap(CopyOf(m_BackUpViewScaleBitmap));
		// The filter name is cleared as well, so DrawOrg stops filtering the print.
		m_strFilter = NON_FILTER;
		ClearColorValue();
	}

	private void ClearColorValue()
	{
		m_fHue = m_fSaturation = m_fLight = m_fContrast = 0;
		m_fRed = m_fGreen = m_fBlue = 0;
	}

	private void ReplaceUIBitmap(Bitmap bmp)
	{
		// Recycling is skipped when the shown bitmap is the new one or one of the backups.
		if(m_UIBitmap != null && m_UIBitmap != bmp && m_UIBitmap != m_BackUpViewScaleBitmap && m_UIBitmap != m_BackUpFilterViewScaleBitmap)
			m_UIBitmap.recycle();
		m_UIBitmap = bmp;
	}

	private static Bitmap CopyOf(Bitmap bmp)
	{
		BitmapMonitorResult bmr = BitmapMonitor.Copy(bmp, Bitmap.Config.ARGB_8888, true);
		return bmr.IsSuccess() ? bmr.GetBitmap() : null;
	}

	/** Frees every bitmap of the item. */
	public void Release()
	{
		for(Bitmap bmp : new Bitmap[] { m_OrgBitmap, m_UIBitmap, m_BackUpViewScaleBitmap, m_BackUpFilterViewScaleBitmap })
		{
			// If two fields share one bitmap, the isRecycled check keeps it from being recycled
			// twice.
			if(bmp != null && !bmp.isRecycled())
				bmp.recycle();
		}
		m_OrgBitmap = m_UIBitmap = m_BackUpViewScaleBitmap = m_BackUpFilterViewScaleBitmap = null;
	}
}
