/*
 * Adds a progress bar to the base cell, used by the collage template list.
 */
package com.evreza.ui.cacheadapter.viewholder;

import android.widget.ProgressBar;

/**
 * Cell of the collage list: thumbnail, check mark and a spinner until the thumbnail is loaded.
 */
public class CollageViewHolder extends BaseViewHolder
{
	public ProgressBar m_ProgressBar = null;
}
