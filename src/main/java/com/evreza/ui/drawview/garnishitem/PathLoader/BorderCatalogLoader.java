/*
 * Extends ThumbnailLoader to filter the loaded thumbnail list just before completion, and then
 * passes the finish on to the listener.
 */
package com.evreza.ui.drawview.garnishitem.PathLoader;

import android.content.Context;

import com.evreza.ui.drawview.garnishitem.security.GarnishSecurity;

/**
 * Loads the thumbnail paths of the border catalogs; a downloaded catalog stays in the list only if
 * it passes the security check. The caller has already picked the vertical or horizontal folder
 * (boVertical says which).
 */
public class BorderCatalogLoader extends ThumbnailLoader
{
	public BorderCatalogLoader(Context context, GarnishSecurity security, LoadFinishListener listener, boolean boVertical)
	{
		super(context, security, listener);
	}

	@Override
	public void BeforeLoadFinish()
	{
		// Without a security object, every catalog stays in the list.
		if(m_Security == null) return;

		for(String strPath : GetPathFromWhat(true))
		{
			// Each path from GetPathFromWhat(true) that fails CheckItemVerify is dropped from
			// m_strThumbnailPathList.
			if(!m_Security.CheckItemVerify(strPath)) m_strThumbnailPathList.remove(strPath);
		}
	}

	@Override
	public void LoadFinish()
	{
		// With no listener, completion is not reported.
		if(m_LoadFinishListener != null) m_LoadFinishListener.LoadFinish();
	}
}
