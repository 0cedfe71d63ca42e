/*
 * Wraps a path so that a sort orders thumbnails by bare file name across folders, e.g. /sd/x/b.png
 * after thumb/a.png; toString hands the path back.
 */
package com.evreza.ui.drawview.garnishitem.PathLoader;

import java.io.File;

/**
 * A thumbnail path that sorts by its file name (then by the whole path), whether it is a file on
 * the SD card or a path among the assets.
 */
public class SortThumbnailByName implements Comparable<SortThumbnailByName>
{
	private final String m_strPath;

	public SortThumbnailByName(String strPath)
	{
		m_strPath = strPath;
	}

	@Override
	public int compareTo(SortThumbnailByName other)
	{
		int iResult = new File(m_strPath).getName().compareTo(new File(other.m_strPath).getName());
		if(iResult != 0) return iResult;
		// Equal names in different folders still get a fixed order from the full path.
		return m_strPath.compareTo(other.m_strPath);
	}

	@Override
	public String toString()
	{
		return m_strPath;
	}
}
