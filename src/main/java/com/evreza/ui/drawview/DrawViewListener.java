/*
 * Declares, as one abstract class, the events a DrawView reports to its owner. A listener must
 * implement every callback, even those it ignores. The view calls them as its zoom, focus and
 * touch mode change, and only the ID photo callback carries data.
 */
package com.evreza.ui.drawview;

import android.graphics.Matrix;

/**
 * Callbacks of a DrawView. Zoom start and end come with the view zoom; focus and miss focus when
 * a touch picks or drops a garnish; the mode callbacks when a touch in that mode ends
 * (OnGSGarnishMode when a touch in the filter or border mode picks a garnish and the view turns
 * to the garnish mode).
 */
public abstract class DrawViewListener
{
	public abstract void OnZoomStart(float fOriZoom);

	public abstract void OnZoomEnd(float fCurZoom);

	public abstract void OnFocusGarnish();

	public abstract void OnMissFocusGarnish();

	public abstract void OnGSGarnishMode();

	public abstract void OnRollerMode();

	public abstract void OnBorderMode();

	public abstract void OnFilterMode();

	public abstract void OnColorGarnishMode();

	public abstract void OnBrushMode();

	public abstract void OnIDPhotoMode(Matrix matGarnishSticker);
}
