/*
 * Fills a caller's list with border thumbnail paths through the inherited scan, keeps every path
 * found, and reports the end of the load to the listener.
 */
package com.evreza.ui.drawview.garnishitem.PathLoader;

import android.content.Context;

import com.evreza.ui.drawview.garnishitem.security.GarnishSecurity;

/**
 * Loads the thumbnail paths of the borders of one border catalog, then tells the listener.
 */
public class BorderLoader extends ThumbnailLoader
{
	public BorderLoader(Context context, GarnishSecurity security, LoadFinishListener listener)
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
