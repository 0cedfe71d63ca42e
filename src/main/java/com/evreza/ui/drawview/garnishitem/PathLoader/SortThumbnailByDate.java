/*
 * Wraps a path so that a sort orders thumbnails by modification time, read once when the wrapper
 * is made; toString hands the path back.
 */
package com.evreza.ui.drawview.garnishitem.PathLoader;

import java.io.File;

/**
 * A thumbnail file path that sorts by the file's date, oldest first (then by path).
 */
public class SortThumbnailByDate implements Comparable<SortThumbnailByDate>
{
	private final String m_strPath;
	private final long m_lDate;

	public SortThumbnailByDate(String strPath)
	{
		m_strPath = strPath;
		m_lDate = new File(strPath).lastModified();
	}

	@Override
	public int compareTo(SortThumbnailByDate other)
	{
		// Compared rather than subtracted, so a large time gap cannot overflow an int; a missing
		// file reads as time 0 and sorts first.
		if(m_lDate != other.m_lDate) return (m_lDate < other.m_lDate) ? -1 : 1;
		return m_strPath.compareTo(other.m_strPath);
	}

	@Override
	public String toString()
	{
		return m_strPath;
	}
}
