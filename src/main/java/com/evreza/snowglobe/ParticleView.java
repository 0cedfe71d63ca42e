/*
 * Draws the background, the moving particles and the foreground in that order. A runnable posted
 * to the main looper every FRAME_MS moves the particles until all have reached their stop heights.
 * SetParticle replaces the style set and clears the particles, StratDraw creates and launches
 * them, and GetOrgBitmap draws their current positions again at output resolution. m_strPathSet,
 * m_BitmapSet and m_iTypeList are parallel lists indexed by style, and a particle holds only its
 * style index.
 */
package com.evreza.snowglobe;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import com.evreza.bitmapmanager.BitmapMonitor;
import com.evreza.bitmapmanager.BitmapMonitorResult;
import com.evreza.debug.DebugLog;
import com.evreza.utility.FileUtility;
import com.evreza.utility.LogManager;

import java.util.ArrayList;
import java.util.Random;

/**
 * The snow globe: the photo (background), the particles of the chosen style and the mask
 * (foreground) on top. StratDraw drops the particles from above the picture; they fall and come to
 * rest, and the handler gets PARTICLE_VIEW_START when they start and PARTICLE_VIEW_END when all
 * have settled. GetOrgBitmap renders one particle layer (0 colour, 1 GS) alone, on transparent, at
 * output size.
 * <p>
 * Particle types: 0 colour (tyc), 1 GS (tys), 2 colour with a GS part (tya). For a GS style the
 * first bitmap of its pair is the GS picture. Methods: 0 the particles settle all over the picture,
 * 1 they settle in a drift along its bottom.
 */
public class ParticleView extends View
{
	private static final String TAG = "ParticleView";

	public static final int PARTICLE_VIEW_START = 0;
	public static final int PARTICLE_VIEW_END = 1;

	/** Particles dropped for each style of the set. */
	public static final int PARTICLES_PER_STYLE = 16;
	/**
	 * About 30 frames a second.
	 */
	static final long FRAME_MS = 33;

	LogManager LOG = new LogManager(DebugLog.SnowGlobeActivity_DEBUG_LOG);

	private Context m_Context = null;
	private Bitmap m_BackgroundBitmap = null;
	private Bitmap m_ForegroundBitmap = null;
	private final Paint m_Paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

	private Handler m_ListenerHandler = null;
	private int m_iMethod = 0;
	/**
	 * Paths, view-size bitmaps and types share one index per style; the type list may be shorter,
	 * which GetType treats as type 0.
	 */
	private ArrayList<Pair<String, String>> m_strPathSet = new ArrayList<Pair<String, String>>();
	private ArrayList<Pair<Bitmap, Bitmap>> m_BitmapSet = new ArrayList<Pair<Bitmap, Bitmap>>();
	private ArrayList<Integer> m_iTypeList = new ArrayList<Integer>();
	private final ArrayList<Particle> m_ParticleList = new ArrayList<Particle>();

	private final Handler m_FrameHandler = new Handler(Looper.getMainLooper());
	/**
	 * Cleared by SetParticle and on detach, so a pending frame stops at its first check.
	 */
	private boolean m_boRunning = false;
	private final Random m_Random = new Random();

	/** One falling particle: its style, centre (view pixels), size, angle and where it stops. */
	private static class Particle
	{
		int iStyle;
		float fX, fY, fStopY, fSpeed, fScale, fDegree;

		boolean IsSettled()
		{
			return fY >= fStopY;
		}
	}

	private final Runnable m_FrameRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			if(!m_boRunning)
				return;
			boolean boAllSettled = true;
			for(Particle p : m_ParticleList)
			{
				if(p.IsSettled())
					continue;
				// Clamped so a particle lands exactly on fStopY and never passes it.
				p.fY = Math.min(p.fStopY, p.fY + p.fSpeed);
				if(!p.IsSettled())
					boAllSettled = false;
			}
			invalidate();
			// End is sent once, from the frame that finds every particle settled; no further frame
			// is posted.
			if(boAllSettled)
			{
				m_boRunning = false;
				LOG.i(TAG, "particles settled");
				if(m_ListenerHandler != null)
					m_ListenerHandler.sendEmptyMessage(PARTICLE_VIEW_END);
			}
			else
				m_FrameHandler.postDelayed(this, FRAME_MS);
		}
	};

	public ParticleView(Context context)
	{
		super(context);
		m_Context = context;
	}

	public void SetBackgroundBitmap(Bitmap bmp)
	{
		m_BackgroundBitmap = bmp;
		invalidate();
	}

	public void SetForegroundBitmap(Bitmap bmp)
	{
		m_ForegroundBitmap = bmp;
		invalidate();
	}

	/**
	 * Takes the style set of a catalog: per style the picture paths and view-size bitmaps (colour
	 * or GS first, GS part second; either may be null) and its type. The bitmaps of the previous
	 * set are freed.
	 */
	public void SetParticle(Handler handler, int iMethod, ArrayList<Pair<String, String>> strPathSet,
			ArrayList<Pair<Bitmap, Bitmap>> bitmapSet, ArrayList<Integer> iTypeList)
	{
		m_boRunning = false;
		m_FrameHandler.removeCallbacks(m_FrameRunnable);
		// Only bitmaps absent from the new set are recycled, so a bitmap passed in again stays
		// usable.
		for(Pair<Bitmap, Bitmap> old : m_BitmapSet)
		{
			if(!Contains(bitmapSet, old.first))
				Recycle(old.first);
			if(!Contains(bitmapSet, old.second))
				Recycle(old.second);
		}
		m_ListenerHandler = handler;
		m_iMethod = iMethod;
		m_strPathSet = strPathSet;
		m_BitmapSet = bitmapSet;
		m_iTypeList = iTypeList;
		// Old particles would index styles of the old set.
		m_ParticleList.clear();
		invalidate();
	}

	private static boolean Contains(ArrayList<Pair<Bitmap, Bitmap>> set, Bitmap bmp)
	{
		for(Pair<Bitmap, Bitmap> pair : set)
			if(pair.first == bmp || pair.second == bmp)
				return true;
		return false;
	}

	private static void Recycle(Bitmap bmp)
	{
		if(bmp != null && !bmp.isRecycled())
			bmp.recycle();
	}

	/** Drops a new set of particles from above the picture and animates them until they settle. */
	public void StratDraw()
	{
		// Drops a frame still pending from an earlier drop, so only one loop runs.
		m_FrameHandler.removeCallbacks(m_FrameRunnable);
		m_ParticleList.clear();

		float fW = GetViewWidth();
		float fH = GetViewHeight();
		for(int iStyle = 0; iStyle < m_BitmapSet.size(); iStyle++)
		{
			Bitmap bmp = GetStyleBitmap(iStyle);
			// A style with neither bitmap gets no particles.
			if(bmp == null)
				continue;
			for(int i = 0; i < PARTICLES_PER_STYLE; i++)
			{
				Particle p = new Particle();
				p.iStyle = iStyle;
				// Scale runs from 0.6 to 1.0, and the angle from 0 to 360 degrees.
				p.fScale = 0.6f + 0.4f * m_Random.nextFloat();
				p.fDegree = 360f * m_Random.nextFloat();
				// Half the scaled longest side: a 50-pixel bitmap at scale 0.8 gives 20.
				float fHalf = Math.max(bmp.getWidth(), bmp.getHeight()) * p.fScale / 2f;
				p.fX = fW * m_Random.nextFloat();
				// Starts fully above the top edge, up to half the view height higher: with fH 800
				// and fHalf 20, between -20 and -420.
				p.fY = -fHalf - fH * 0.5f * m_Random.nextFloat();
				// Method 1 stops between 0.5 and 1.5 fHalf above the bottom, which is 770 to 790
				// for fH 800 and fHalf 20; method 0 stops anywhere from the top to the bottom
				// edge. The speed never drops below 1 pixel per frame, so a 30-pixel fall takes 30
				// frames, not 40.
				if(m_iMethod == 1)
					p.fStopY = fH - fHalf * (0.5f + m_Random.nextFloat());
				else
					p.fStopY = fH * m_Random.nextFloat();
				// every particle reaches its place within 40 to 80 frames
				p.fSpeed = Math.max(1f, (p.fStopY - p.fY) / (40 + m_Random.nextInt(41)));
				m_ParticleList.add(p);
			}
		}

		LOG.i(TAG, "StratDraw " + m_ParticleList.size() + " particles, method " + m_iMethod);
		m_boRunning = true;
		if(m_ListenerHandler != null)
			m_ListenerHandler.sendEmptyMessage(PARTICLE_VIEW_START);
		// The first move comes one frame after the start message.
		m_FrameHandler.postDelayed(m_FrameRunnable, FRAME_MS);
	}

	/** The bitmap a particle of the style shows first: its colour picture, or its GS picture for a GS style. */
	private Bitmap GetStyleBitmap(int iStyle)
	{
		Pair<Bitmap, Bitmap> pair = m_BitmapSet.get(iStyle);
		// Falls back to the second bitmap when the first is null; only the size of the result is
		// used.
		return pair.first != null ? pair.first : pair.second;
	}

	private int GetType(int iStyle)
	{
		// Styles past the end of the type list count as colour (0).
		return iStyle < m_iTypeList.size() ? m_iTypeList.get(iStyle) : 0;
	}

	/** True when a set of particles has been dropped. */
	public boolean HaveParticle()
	{
		// True from StratDraw on, also while the particles are still falling; SetParticle makes it
		// false.
		return !m_ParticleList.isEmpty();
	}

	/** True when the dropped particles have a GS part (a GS style, or a colour style with a GS picture). */
	public boolean HaveGSParticle()
	{
		for(Particle p : m_ParticleList)
			if(GetLayerBitmap(p.iStyle, 1) != null)
				return true;
		return false;
	}

	/** The style's bitmap (view size) in the colour (0) or GS (1) layer, or null when it has none there. */
	private Bitmap GetLayerBitmap(int iStyle, int iLayer)
	{
		Pair<Bitmap, Bitmap> pair = m_BitmapSet.get(iStyle);
		// Type 1 keeps its GS picture first and has nothing in layer 0. Types 0 and 2 keep colour
		// first and GS second, so a type 2 pair (c, g) gives c for layer 0 and g for layer 1.
		if(GetType(iStyle) == 1)
			return iLayer == 1 ? pair.first : null;
		return iLayer == 0 ? pair.first : pair.second;
	}

	private String GetLayerPath(int iStyle, int iLayer)
	{
		// A missing path makes GetOrgBitmap fall back to the view bitmap.
		if(iStyle >= m_strPathSet.size())
			return null;
		Pair<String, String> pair = m_strPathSet.get(iStyle);
		if(GetType(iStyle) == 1)
			return iLayer == 1 ? pair.first : null;
		return iLayer == 0 ? pair.first : pair.second;
	}

	/**
	 * The particles of one layer (0 colour, 1 GS) where they are now, drawn from their full-size
	 * pictures onto a transparent iWidth x iHeight bitmap; fViewScale is output pixels per view
	 * pixel.
	 */
	public BitmapMonitorResult GetOrgBitmap(int iLayer, float fViewScale, int iWidth, int iHeight)
	{
		BitmapMonitorResult result = BitmapMonitor.CreateBitmap(iWidth, iHeight, Bitmap.Config.ARGB_8888);
		// A failed allocation is returned as it is, with nothing drawn.
		if(!result.IsSuccess())
			return result;
		Canvas canvas = new Canvas(result.GetBitmap());
		// the picture area of the view, in output pixels, centred on the output
		float fOffsetX = (iWidth - GetViewWidth() * fViewScale) / 2f;
		float fOffsetY = (iHeight - GetViewHeight() * fViewScale) / 2f;

		// With iWidth 1300, a 600-pixel-wide view and fViewScale 2, fOffsetX is (1300 - 1200) / 2
		// = 50.
		for(int iStyle = 0; iStyle < m_BitmapSet.size(); iStyle++)
		{
			Bitmap ui = GetLayerBitmap(iStyle, iLayer);
			if(ui == null)
				continue;
			// Each full-size picture is loaded once per style and recycled after its particles are
			// drawn, so at most one is held at a time.
			Bitmap org = LoadOrgBitmap(GetLayerPath(iStyle, iLayer));
			Bitmap bmp = org != null ? org : ui;
			// the full-size picture is fViewScale times the view one; the view one is scaled up
			float fSize = org != null ? 1f : fViewScale;
			for(Particle p : m_ParticleList)
			{
				if(p.iStyle != iStyle)
					continue;
				Matrix matrix = new Matrix();
				// Centre the bitmap on the origin, scale it, rotate it about its centre, then move
				// it to the particle in output pixels; onDraw uses the same order in view pixels.
				matrix.setTranslate(-bmp.getWidth() / 2f, -bmp.getHeight() / 2f);
				matrix.postScale(p.fScale * fSize, p.fScale * fSize);
				matrix.postRotate(p.fDegree);
				matrix.postTranslate(fOffsetX + p.fX * fViewScale, fOffsetY + p.fY * fViewScale);
				canvas.drawBitmap(bmp, matrix, m_Paint);
			}
			if(org != null)
				org.recycle();
		}
		return result;
	}

	private Bitmap LoadOrgBitmap(String strPath)
	{
		if(strPath == null)
			return null;
		try
		{
			BitmapMonitorResult result;
			// Paths on the SD card are read as files and any other path as an asset name; a read
			// failure returns null.
			if(FileUtility.IsFromSDCard(m_Context, strPath))
				result = BitmapMonitor.CreateBitmap(strPath, false);
			else
				result = BitmapMonitor.CreateBitmap(m_Context.getAssets().open(strPath), false);
			return result.IsSuccess() ? result.GetBitmap() : null;
		}
		catch(Exception e)
		{
			LOG.e(TAG, "LoadOrgBitmap " + strPath + ": " + e);
			return null;
		}
	}

	private float GetViewWidth()
	{
		// Before layout getWidth is 0, so the layout params are used; MATCH_PARENT or
		// WRAP_CONTENT, both negative, give 0.
		if(getWidth() > 0)
			return getWidth();
		ViewGroup.LayoutParams params = getLayoutParams();
		return params != null && params.width > 0 ? params.width : 0;
	}

	private float GetViewHeight()
	{
		if(getHeight() > 0)
			return getHeight();
		ViewGroup.LayoutParams params = getLayoutParams();
		return params != null && params.height > 0 ? params.height : 0;
	}

	@Override
	protected void onDetachedFromWindow()
	{
		// Without this, the main-looper handler would keep posting frames for a detached view.
		m_boRunning = false;
		m_FrameHandler.removeCallbacks(m_FrameRunnable);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		DrawCentred(canvas, m_BackgroundBitmap);
		for(Particle p : m_ParticleList)
		{
			// Both layers are drawn, colour below GS; a type 1 particle has only the GS one.
			Bitmap[] layers = { GetLayerBitmap(p.iStyle, 0), GetLayerBitmap(p.iStyle, 1) };
			for(Bitmap bmp : layers)
			{
				// A recycled bitmap cannot be drawn, so it is skipped.
				if(bmp == null || bmp.isRecycled())
					continue;
				Matrix matrix = new Matrix();
				matrix.setTranslate(-bmp.getWidth() / 2f, -bmp.getHeight() / 2f);
				matrix.postScale(p.fScale, p.fScale);
				matrix.postRotate(p.fDegree);
				matrix.postTranslate(p.fX, p.fY);
				canvas.drawBitmap(bmp, matrix, m_Paint);
			}
		}
		DrawCentred(canvas, m_ForegroundBitmap);
	}

	private void DrawCentred(Canvas canvas, Bitmap bmp)
	{
		if(bmp == null || bmp.isRecycled())
			return;
		// Drawn unscaled and centred, so a bitmap larger than the view is cropped at the edges.
		canvas.drawBitmap(bmp, (getWidth() - bmp.getWidth()) / 2f, (getHeight() - bmp.getHeight()) / 2f, m_Paint);
	}
}
