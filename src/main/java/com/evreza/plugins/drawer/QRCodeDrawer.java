/*
 * Renders a zxing BitMatrix onto a bitmap the caller supplies: first the dark modules as filled
 * rectangles, then a centre picture loaded from a file or the assets. getBitmapWidth and
 * getBitmapHeight give the natural size of the bitmap to create before drawBitmap.
 */
package com.evreza.plugins.drawer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.google.zxing.common.BitMatrix;

import java.io.File;
import java.io.InputStream;

/**
 * Draws a QR code (a zxing BitMatrix) into a bitmap: MODULE_SIZE pixels a module, the dark
 * modules in the given colour on white, and an optional picture in the middle (a fifth of the
 * width, inside the error correction the code allows).
 */
public class QRCodeDrawer
{
	public static final int MODULE_SIZE = 10;

	private final Context m_Context;
	private final BitMatrix m_BitMatrix;
	private final int m_iColor;
	private final String m_strImagePath;

	public QRCodeDrawer(Context context, BitMatrix bitMatrix, int iColor, String strImagePath)
	{
		m_Context = context;
		m_BitMatrix = bitMatrix;
		m_iColor = iColor;
		m_strImagePath = strImagePath;
	}

	public int getBitmapWidth()
	{
		return m_BitMatrix.getWidth() * MODULE_SIZE;
	}

	public int getBitmapHeight()
	{
		return m_BitMatrix.getHeight() * MODULE_SIZE;
	}

	/** Draws the code into bmp, stretched to its size. */
	public void drawBitmap(Bitmap bmp)
	{
		Canvas canvas = new Canvas(bmp);
		canvas.drawColor(Color.WHITE);

		Paint paint = new Paint();
		// Alpha is forced to full, so a colour passed without alpha, e.g. 0x0000ff, still draws as
		// opaque blue.
		paint.setColor(m_iColor | 0xff000000);
		// Pixels per cell: a 29-cell matrix in a 290-pixel bitmap gives 10 pixels a cell; other
		// sizes give fractional edges.
		float fSX = bmp.getWidth() / (float) m_BitMatrix.getWidth();
		float fSY = bmp.getHeight() / (float) m_BitMatrix.getHeight();
		for(int y = 0; y < m_BitMatrix.getHeight(); y++)
			for(int x = 0; x < m_BitMatrix.getWidth(); x++)
				if(m_BitMatrix.get(x, y))
					canvas.drawRect(x * fSX, y * fSY, (x + 1) * fSX, (y + 1) * fSY, paint);

		Bitmap image = LoadImage();
		if(image != null)
		{
			// The picture is squeezed into a square, even when the picture or the bitmap is not
			// square.
			float fSide = bmp.getWidth() / 5f;
			float fCX = bmp.getWidth() / 2f;
			float fCY = bmp.getHeight() / 2f;
			canvas.drawBitmap(image, null, new RectF(fCX - fSide / 2, fCY - fSide / 2, fCX + fSide / 2, fCY + fSide / 2), new Paint(Paint.FILTER_BITMAP_FLAG));
			// The picture was decoded here for this one draw, so it is freed at once.
			image.recycle();
		}
	}

	private Bitmap LoadImage()
	{
		if(m_strImagePath == null || m_strImagePath.length() == 0)
			return null;
		try
		{
			// Absolute paths are read from storage; anything else is taken as an asset path.
			if(new File(m_strImagePath).isAbsolute())
				return BitmapFactory.decodeFile(m_strImagePath);
			InputStream is = m_Context.getAssets().open(m_strImagePath);
			try
			{
				return BitmapFactory.decodeStream(is);
			}
			finally
			{
				is.close();
			}
		}
		catch(Exception e)
		{
			// Any failure, including a picture that cannot be decoded, just leaves the centre
			// empty.
			return null;
		}
	}
}
