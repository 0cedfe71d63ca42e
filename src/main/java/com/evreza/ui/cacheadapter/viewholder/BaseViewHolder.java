/*
 * Holds one cell's views. CacheAdapter sets m_iID in getView and matches it against the position
 * of each thumbnail that arrives.
 */
package com.evreza.ui.cacheadapter.viewholder;

import android.widget.ImageView;

/**
 * What every list cell keeps: its position in the list and the image view that shows its
 * thumbnail, plus the check mark drawn over the selected cell.
 */
public class BaseViewHolder
{
	public int m_iID = -1;
	public ImageView m_HolderImageView = null;
	public ImageView m_CheckView = null;
}
