/*
 * Robolectric tests with native graphics that run ImageFilter on a four-pixel sample and compare
 * the result with a fresh sample pixel by pixel. They cover every filter type through
 * ProcessImage, the four adjustment values of ProcessImage_HSBC, and a GarnishItem that keeps an
 * unfiltered backup beside the filtered bitmap it shows.
 */
package com.evreza.ImageFilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;

import com.evreza.ImageFilter.ImageFilter.IMAGE_FILTER_TYPE;
import com.evreza.ui.drawview.garnishitem.GarnishItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The photo filters of the editor's filter strip and colour selector.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageFilterTest
{
	private final ImageFilter m_Filter = new ImageFilter(RuntimeEnvironment.getApplication());

	private static Bitmap Sample()
	{
		// Three opaque colours and a grey at alpha 128 let the tests see both colour changes and
		// whether alpha survives.
		Bitmap bmp = Bitmap.createBitmap(4, 1, Bitmap.Config.ARGB_8888);
		bmp.setPixel(0, 0, Color.rgb(200, 80, 40));
		bmp.setPixel(1, 0, Color.rgb(40, 160, 90));
		bmp.setPixel(2, 0, Color.rgb(90, 90, 210));
		bmp.setPixel(3, 0, Color.argb(128, 120, 120, 120));
		return bmp;
	}

	/**
	 * Only row 0 is compared, across a's width, which covers all of Sample.
	 */
	private static boolean Same(Bitmap a, Bitmap b)
	{
		for(int x = 0; x < a.getWidth(); x++)
			if(a.getPixel(x, 0) != b.getPixel(x, 0))
				return false;
		return true;
	}

	@Test
	public void everyNamedFilterChangesThePixelsAndKeepsAlpha()
	{
		for(IMAGE_FILTER_TYPE type : IMAGE_FILTER_TYPE.values())
		{
			Bitmap bmp = Sample();
			m_Filter.ProcessImage(bmp, type);
			// Through ProcessImage, NON and adjust_S_B_C_new must leave every pixel as it was, and
			// every other type must change at least one.
			boolean boNamed = type != IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_NON && type != IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_adjust_S_B_C_new;
			assertEquals(type.toString(), boNamed, !Same(bmp, Sample()));
			// Whatever the filter, the half-transparent pixel must keep alpha 128.
			assertEquals(type.toString(), 128, Color.alpha(bmp.getPixel(3, 0)));
		}

		Bitmap gray = Sample();
		m_Filter.ProcessImage(gray, IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_GRAY1);
		int p = gray.getPixel(0, 0);
		// GRAY1 must give equal red, green and blue for the pixel that started as (200, 80, 40).
		assertTrue(Color.red(p) == Color.green(p) && Color.green(p) == Color.blue(p));
	}

	@Test
	public void colourSelectorValuesAdjustSaturationLightAndContrast()
	{
		Bitmap bmp = Sample();
		// With the second value at -100, red and blue of (200, 80, 40) must end within 1 of each
		// other.
		m_Filter.ProcessImage_HSBC(bmp, IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_adjust_S_B_C_new, 0, -100, 0, 0);
		int p = bmp.getPixel(0, 0);
		assertTrue(Math.abs(Color.red(p) - Color.blue(p)) <= 1);

		bmp = Sample();
		m_Filter.ProcessImage_HSBC(bmp, IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_adjust_S_B_C_new, 0, 0, 50, 0);
		// The third value at 50 must raise green from 80 to above 130.
		assertTrue(Color.green(bmp.getPixel(0, 0)) > 80 + 50);

		bmp = Sample();
		m_Filter.ProcessImage_HSBC(bmp, IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_adjust_S_B_C_new, 0, 0, 0, 0);
		// All four values at zero must leave the sample exactly as it was.
		assertTrue(Same(bmp, Sample()));
	}

	@Test
	public void photoItemShowsTheFilterAndComesBackUnfiltered()
	{
		// the steps of PictureEditActivity's filter strip: back up, filter a copy, show it, reset
		GarnishItem gi = new GarnishItem(RuntimeEnvironment.getApplication(), 1);
		assertEquals(0, gi.InitUIView(Sample(), new PointF(2, 1), 1f, null, 0));
		gi.SetBackUpViewScaleBitmap();

		// The filter runs on a mutable copy of the backup, so the backup itself stays unfiltered.
		Bitmap copy = gi.GetBackUpViewScaleBitmap().copy(Bitmap.Config.ARGB_8888, true);
		m_Filter.ProcessImage(copy, IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_OLD1);
		assertEquals(0, gi.SetFilterViewScaleBitmap(copy, IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_OLD1.toString()));
		assertFalse(Same(gi.GetUIBitmap(), Sample()));
		// GetUIBitmap() returns the filtered copy, while GetUIBitmap(true) returns the unfiltered
		// backup.
		assertTrue(Same(gi.GetUIBitmap(true), Sample()));
		assertEquals("IMAGE_FILTER_TYPE_OLD1", gi.GetFilter());

		// Resetting restores the unfiltered pixels and sets the filter name back to "NON_FILTER".
		gi.ResetViewScaleBitmap();
		assertTrue(Same(gi.GetUIBitmap(), Sample()));
		assertEquals("NON_FILTER", gi.GetFilter());
	}
}
