/*
 * Adds a progress bar to the base cell, used by each snow globe list entry.
 */
package com.evreza.ui.cacheadapter.viewholder;

import android.widget.ProgressBar;

/**
 * Cell of the snow globe list: thumbnail, check mark and a spinner until the thumbnail is loaded.
 */
public class SnowGlobeViewHolder extends BaseViewHolder
{
	public ProgressBar m_ProgressBar = null;
}
