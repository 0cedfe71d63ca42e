/*
 * Sorts the loaded thumbnail paths through SortThumbnailByName wrappers before completion is
 * reported, then notifies the listener if one is set.
 */
package com.evreza.ui.drawview.garnishitem.PathLoader;

import android.content.Context;

import com.evreza.ui.drawview.garnishitem.security.GarnishSecurity;

import java.util.ArrayList;
import java.util.Collections;

public class RollerLoader extends ThumbnailLoader
{
    public RollerLoader(Context context, GarnishSecurity security, LoadFinishListener listener)
    {
        super(context, security, listener);
    }

    @Override
    public void BeforeLoadFinish()
    {
        ArrayList<SortThumbnailByName> strSortThumbnailByName = new ArrayList<>();

        for (String name : m_strThumbnailPathList) strSortThumbnailByName.add(new SortThumbnailByName(name));

        Collections.sort(strSortThumbnailByName);

        // The list is cleared only after every path has been wrapped, and the wrappers' toString
        // values refill it in sorted order, so an empty list stays empty.
        m_strThumbnailPathList.clear();

        for (SortThumbnailByName name : strSortThumbnailByName) m_strThumbnailPathList.add(new String(name.toString()));

        strSortThumbnailByName.clear();
    }

    @Override
    public void LoadFinish()
    {
        if (m_LoadFinishListener != null) m_LoadFinishListener.LoadFinish();
    }
}
