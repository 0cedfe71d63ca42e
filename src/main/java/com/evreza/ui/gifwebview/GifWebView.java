/*
 * Sets up a WebView so that its content stays still: every constructor turns off the scroll bars
 * and zoom, and over-scrolling is overridden.
 */
package com.evreza.ui.gifwebview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView that plays an animation page (an HTML page or a GIF among the assets) as a picture:
 * no scroll bars, no zoom and no page scrolling.
 */
public class GifWebView extends WebView
{
	public GifWebView(Context context)
	{
		super(context);
		InitView();
	}

	public GifWebView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		InitView();
	}

	public GifWebView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		InitView();
	}

	/**
	 * Runs once from each constructor, after the WebView itself is built, so each way of creating
	 * the view gets the same settings.
	 */
	private void InitView()
	{
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
		getSettings().setSupportZoom(false);
		getSettings().setBuiltInZoomControls(false);
	}

	/**
	 * The superclass is not called, so its over-scroll handling never runs; false tells the caller
	 * that no edge was reached.
	 */
	@Override
	public boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
			int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent)
	{
		// the animation stays in place
		return false;
	}
}
