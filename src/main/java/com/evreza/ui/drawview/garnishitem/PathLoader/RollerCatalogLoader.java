/*
 * Rebuilds the roller catalog thumbnail path list before completion is reported: paths from
 * GetPathFromWhat(true) are removed and sent to the security expiry check, then verified files in
 * the local catthumb folder are sorted by SortThumbnailByDate and placed in front.
 */
package com.evreza.ui.drawview.garnishitem.PathLoader;

import android.content.Context;

import com.evreza.ui.drawview.garnishitem.security.GarnishSecurity;
import com.evreza.utility.FileUtility;

import java.util.ArrayList;
import java.util.Collections;

public class RollerCatalogLoader extends ThumbnailLoader
{
    public RollerCatalogLoader(Context context, GarnishSecurity security, LoadFinishListener listener)
    {
        super(context, security, listener);
    }

    @Override
    public void BeforeLoadFinish()
    {
        ArrayList<String> list = GetPathFromWhat(true);

        for(String name : list) m_strThumbnailPathList.remove(name);

        m_Security.CheckExpire(list);
        list.clear();

        String strLocalPath = FileUtility.GetSDAppRootPath(m_Context) + "/IMG_PRINGO/roller/catthumb/";

        ArrayList<String> strLocalThumbFilePathList = m_Security.GetAllVerifyItemName(strLocalPath);
        ArrayList<SortThumbnailByDate> strLocalThumbFileNameArrayList = new ArrayList<>();

        for(String name : strLocalThumbFilePathList) strLocalThumbFileNameArrayList.add(new SortThumbnailByDate(name));

        Collections.sort(strLocalThumbFileNameArrayList);

        // Each insert at index 0 reverses the sorted order, so sorted a, b, c end up as c, b, a,
        // ahead of the entries that remained.
        for(SortThumbnailByDate name : strLocalThumbFileNameArrayList)
            m_strThumbnailPathList.add(0,name.toString());

        strLocalThumbFilePathList.clear();
    }

    @Override
    public void LoadFinish()
    {
        // The listener is optional; when none is set, completion is not reported.
        if (m_LoadFinishListener != null) m_LoadFinishListener.LoadFinish();
    }
}
