/*
 * Drives ParticleView through a full drop in Robolectric's native graphics mode, so bitmaps are
 * really drawn and their pixels can be checked. Each test gives the view a snow layer, optionally
 * with a heart layer, starts it with StratDraw and idles the main looper. That lets the view's
 * progress messages reach m_Handler, which records their what codes in order. After the particles
 * settle, GetOrgBitmap renders one layer at 1200x1800, and Opaque checks where its opaque pixels
 * land and which colour they must not have.
 */
package com.evreza.snowglobe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;
import android.view.ViewGroup;

import com.evreza.bitmapmanager.BitmapMonitorResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The particles SnowGlobeActivity drops after a shake: start and end reach the activity's handler,
 * and each layer renders alone at output size where the particles came to rest.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ParticleViewTest
{
	private static final String HEART = "IMG_PRINGO/snowglobe/sg01/tya_heart/";
	private static final String SNOW = "IMG_PRINGO/snowglobe/sg01/tyc_snow/pyc_snow.png";

	private final Context m_Context = RuntimeEnvironment.getApplication();
	private final ArrayList<Integer> m_Messages = new ArrayList<Integer>();

	/**
	 * Bound to the main looper, so messages arrive only when the test idles the shadow looper.
	 */
	private final Handler m_Handler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			m_Messages.add(msg.what);
		}
	};

	/** A picture at view size, a tenth of the asset, as SnowGlobeActivity scales it. */
	private Bitmap Small(String strPath) throws Exception
	{
		Bitmap bmp = BitmapFactory.decodeStream(m_Context.getAssets().open(strPath));
		// Integer division: an asset 1205 pixels wide becomes 120.
		return Bitmap.createScaledBitmap(bmp, bmp.getWidth() / 10, bmp.getHeight() / 10, true);
	}

	private ParticleView View(int iMethod, boolean boWithHeart) throws Exception
	{
		ParticleView view = new ParticleView(m_Context);
		// 120x180 is a tenth of the 1200x1800 output that GetOrgBitmap is asked for with scale
		// 10f.
		view.setLayoutParams(new ViewGroup.LayoutParams(120, 180));
		ArrayList<Pair<String, String>> paths = new ArrayList<Pair<String, String>>();
		ArrayList<Pair<Bitmap, Bitmap>> bitmaps = new ArrayList<Pair<Bitmap, Bitmap>>();
		paths.add(new Pair<String, String>(SNOW, null));
		bitmaps.add(new Pair<Bitmap, Bitmap>(Small(SNOW), null));
		// One type per layer, in the same order as paths and bitmaps: the snow layer gets 0 and
		// the heart layer 2.
		ArrayList<Integer> types = new ArrayList<Integer>(Arrays.asList(0));
		if(boWithHeart)
		{
			// The heart layer pairs a second picture with its first; only with this layer does
			// HaveGSParticle become true in the tests below.
			paths.add(new Pair<String, String>(HEART + "pyc_heart.png", HEART + "pys_heart.png"));
			bitmaps.add(new Pair<Bitmap, Bitmap>(Small(HEART + "pyc_heart.png"), Small(HEART + "pys_heart.png")));
			types.add(2);
		}
		view.SetParticle(m_Handler, iMethod, paths, bitmaps, types);
		return view;
	}

	/** Counts the opaque pixels, failing on any above iTopY or of the colour iForbidden. */
	private static int Opaque(Bitmap bmp, int iTopY, int iForbidden)
	{
		int[] pixels = new int[bmp.getWidth() * bmp.getHeight()];
		bmp.getPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
		int iCount = 0;
		for(int i = 0; i < pixels.length; i++)
		{
			// Only fully opaque pixels count; edge pixels with alpha below 255 are skipped.
			if(Color.alpha(pixels[i]) < 255)
				continue;
			iCount++;
			// i / width is the pixel's row: with width 1200, index 1980000 is row 1650.
			assertTrue("particle above its rest line", i / bmp.getWidth() >= iTopY);
			// Compares only RGB, with alpha masked off on both sides.
			assertTrue("pixel of the other layer", (pixels[i] & 0xffffff) != (iForbidden & 0xffffff));
		}
		return iCount;
	}

	@Test
	public void droppedParticlesSettleAndRenderOneLayerEach() throws Exception
	{
		ParticleView view = View(1, true);
		assertFalse(view.HaveParticle());

		view.StratDraw();
		// The first idle delivers only the start message; the end needs simulated time to pass.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(ParticleView.PARTICLE_VIEW_START), m_Messages);
		// Ten simulated seconds let the drop run to rest and post PARTICLE_VIEW_END.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(Arrays.asList(ParticleView.PARTICLE_VIEW_START, ParticleView.PARTICLE_VIEW_END), m_Messages);
		assertTrue(view.HaveParticle());
		assertTrue(view.HaveGSParticle());

		// method 1: the particles lie along the bottom; the colour layer has no GS picture in it
		BitmapMonitorResult colour = view.GetOrgBitmap(0, 10f, 1200, 1800);
		assertEquals(1200, colour.GetBitmap().getWidth());
		assertTrue(Opaque(colour.GetBitmap(), 1650, Color.rgb(200, 170, 40)) > 0);
		BitmapMonitorResult gs = view.GetOrgBitmap(1, 10f, 1200, 1800);
		assertTrue(Opaque(gs.GetBitmap(), 1650, Color.rgb(220, 40, 60)) > 0);
		// The top-left corner of the GS layer stays fully transparent, 0.
		assertEquals(0, gs.GetBitmap().getPixel(5, 5));
	}

	@Test
	public void colourOnlyStyleHasNoGSLayer() throws Exception
	{
		ParticleView view = View(0, false);
		view.StratDraw();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertTrue(view.HaveParticle());
		assertFalse(view.HaveGSParticle());
		// Without a GS layer, asking for layer 1 still returns a bitmap, but it has no opaque
		// pixel; the row limit of 0 switches the row check off.
		assertEquals(0, Opaque(view.GetOrgBitmap(1, 10f, 1200, 1800).GetBitmap(), 0, 0));
	}
}
