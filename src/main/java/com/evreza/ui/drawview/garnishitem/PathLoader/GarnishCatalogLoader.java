/*
 * Filters the scanned stamp catalog thumbnails before anyone is told: after the scan, each SD card
 * path whose catalog fails the security check is dropped, and only then is the listener called.
 */
package com.evreza.ui.drawview.garnishitem.PathLoader;

import android.content.Context;

import com.evreza.ui.drawview.garnishitem.security.GarnishSecurity;

/**
 * Loads the thumbnail paths of the stamp catalogs; a downloaded catalog stays in the list only if
 * it passes the security check.
 */
public class GarnishCatalogLoader extends ThumbnailLoader
{
	public GarnishCatalogLoader(Context context, GarnishSecurity security, LoadFinishListener listener)
	{
		super(context, security, listener);
	}

	@Override
	public void BeforeLoadFinish()
	{
		// Without a security object every loaded path is kept.
		if(m_Security == null) return;

		// The loop walks a fresh copy of the SD card paths, so removing from the live list inside
		// it is allowed; asset paths are never checked.
		for(String strPath : GetPathFromWhat(true))
		{
			if(!m_Security.CheckItemVerify(strPath)) m_strThumbnailPathList.remove(strPath);
		}
	}

	@Override
	public void LoadFinish()
	{
		if(m_LoadFinishListener != null) m_LoadFinishListener.LoadFinish();
	}
}
