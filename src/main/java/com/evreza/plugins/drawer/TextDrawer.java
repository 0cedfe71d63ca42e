/*
 * Measures and draws multi-line text with one Paint that holds the font, colour and size. Callers
 * set the text and style, take a bitmap size from one of the two width/height pairs, create a
 * bitmap of that size and pass it to drawBitmap. drawBitmap works out from the bitmap's size which
 * layout was meant.
 */
package com.evreza.plugins.drawer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.TypedValue;

import java.io.File;

/**
 * Draws a text (one or more lines) in one font, colour and size into a bitmap. The bitmap size
 * comes with a padding of a quarter of the text size around the text, or without it (the tight
 * bounds of the glyphs).
 */
public class TextDrawer
{
	private final Context m_Context;
	private final Paint m_Paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String[] m_strLines = { "" };

	public TextDrawer(Context context)
	{
		m_Context = context;
		m_Paint.setTypeface(Typeface.DEFAULT);
	}

	public void setText(String strText)
	{
		// The -1 limit keeps trailing empty lines: "a\n" gives two lines, so the bitmap is one
		// line taller.
		m_strLines = (strText == null ? "" : strText).split("\n", -1);
	}

	/** A font file on the SD card, or a font in the assets (e.g. "fonts/Sans.ttf"). */
	public void setFontFromPath(String strPath)
	{
		try
		{
			if(new File(strPath).isAbsolute())
				m_Paint.setTypeface(Typeface.createFromFile(strPath));
			else
				m_Paint.setTypeface(Typeface.createFromAsset(m_Context.getAssets(), strPath));
		}
		catch(RuntimeException e)
		{
			m_Paint.setTypeface(Typeface.DEFAULT);
		}
	}

	public void setFont(Typeface typeface)
	{
		m_Paint.setTypeface(typeface);
	}

	public void setTextColor(int iColor)
	{
		m_Paint.setColor(iColor);
	}

	public void setTextSize(int iUnit, float fSize)
	{
		// Converts from the given unit to pixels, e.g. 10 sp at a scale of 2 becomes 20 px.
		m_Paint.setTextSize(TypedValue.applyDimension(iUnit, fSize, m_Context.getResources().getDisplayMetrics()));
	}

	private int Padding()
	{
		// E.g. a 40 px text size gives 10 px of padding on each side.
		return (int) Math.ceil(m_Paint.getTextSize() / 4f);
	}

	private float LineHeight()
	{
		Paint.FontMetrics fm = m_Paint.getFontMetrics();
		return fm.descent - fm.ascent;
	}

	private int TextWidth()
	{
		// Starts at 1 so an empty text still gives a bitmap at least one pixel wide.
		float fMax = 1;
		for(String strLine : m_strLines)
			fMax = Math.max(fMax, m_Paint.measureText(strLine));
		return (int) Math.ceil(fMax);
	}

	public int getBitmapWidth()
	{
		return TextWidth() + 2 * Padding();
	}

	public int getBitmapHeight()
	{
		return (int) Math.ceil(LineHeight() * m_strLines.length) + 2 * Padding();
	}

	private Rect TightBounds()
	{
		Rect all = null;
		float fBaseline = -m_Paint.getFontMetrics().ascent;
		for(int i = 0; i < m_strLines.length; i++)
		{
			Rect rect = new Rect();
			m_Paint.getTextBounds(m_strLines[i], 0, m_strLines[i].length(), rect);
			// Blank lines add nothing to the bounds; if every line is blank, a 1x1 box is used.
			if(rect.isEmpty())
				continue;
			// Moves each line's bounds from its own baseline to its place in the stack of lines.
			rect.offset(0, (int) (fBaseline + i * LineHeight()));
			if(all == null)
				all = rect;
			else
				all.union(rect);
		}
		return all == null ? new Rect(0, 0, 1, 1) : all;
	}

	public int getBitmapWidthNoPadding()
	{
		return Math.max(1, TightBounds().width());
	}

	public int getBitmapHeightNoPadding()
	{
		return Math.max(1, TightBounds().height());
	}

	/**
	 * Draws the text, centred line by line, into bmp (sized by getBitmapWidth/Height, or by the
	 * NoPadding pair, which then places the glyphs at the bitmap's edges).
	 */
	public void drawBitmap(Bitmap bmp)
	{
		Canvas canvas = new Canvas(bmp);
		float fLeft, fTop;
		// A bitmap at least as large as the padded size means the padded layout; anything smaller
		// is taken as the tight one.
		if(bmp.getWidth() >= getBitmapWidth() && bmp.getHeight() >= getBitmapHeight())
		{
			fLeft = Padding();
			fTop = Padding() - m_Paint.getFontMetrics().ascent;
		}
		else
		{
			Rect tight = TightBounds();
			fLeft = -tight.left;
			// Shifts the text so the topmost ink touches the bitmap's top edge and the leftmost
			// ink its left edge.
			fTop = -tight.top - m_Paint.getFontMetrics().ascent;
		}

		int iWidth = TextWidth();
		for(int i = 0; i < m_strLines.length; i++)
		{
			// Centres each line within the widest one, e.g. a 60 px line under a 100 px one is
			// shifted 20 px right.
			float fX = fLeft + (iWidth - m_Paint.measureText(m_strLines[i])) / 2f;
			canvas.drawText(m_strLines[i], fX, fTop + i * LineHeight(), m_Paint);
		}
	}
}
