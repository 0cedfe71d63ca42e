/*
 * Fills a caller's list with the particle-style thumbnails of one snow-globe catalog through the
 * inherited scan, keeps every path, and reports the end.
 */
package com.evreza.ui.drawview.garnishitem.PathLoader;

import android.content.Context;

import com.evreza.ui.drawview.garnishitem.security.GarnishSecurity;

/**
 * Loads the thumbnail paths of the particle styles of one snow-globe catalog, then tells the listener.
 */
public class SnowGlobeLoader extends ThumbnailLoader
{
	public SnowGlobeLoader(Context context, GarnishSecurity security, LoadFinishListener listener)
	{
		super(context, security, listener);
	}

	@Override
	public void BeforeLoadFinish()
	{
	}

	@Override
	public void LoadFinish()
	{
		// A null listener is allowed; the load then ends without notice.
		if(m_LoadFinishListener != null) m_LoadFinishListener.LoadFinish();
	}
}
