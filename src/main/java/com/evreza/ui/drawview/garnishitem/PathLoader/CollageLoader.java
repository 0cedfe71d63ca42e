/*
 * Fills a caller's list with collage or card template thumbnail paths through the inherited scan,
 * keeps every path, and reports the end to the listener.
 */
package com.evreza.ui.drawview.garnishitem.PathLoader;

import android.content.Context;

import com.evreza.ui.drawview.garnishitem.security.GarnishSecurity;

/**
 * Loads the thumbnail paths of the collage, business-card or greeting-card templates, then tells the listener.
 */
public class CollageLoader extends ThumbnailLoader
{
	public CollageLoader(Context context, GarnishSecurity security, LoadFinishListener listener)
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
