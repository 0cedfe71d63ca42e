/*
 * Adds a progress bar to the base cell, for each entry of the garnish list.
 */
package com.evreza.ui.cacheadapter.viewholder;

import android.widget.ProgressBar;

/**
 * Cell of the garnish list: thumbnail, check mark and a spinner until the thumbnail is loaded.
 */
public class GarnishViewHolder extends BaseViewHolder
{
	public ProgressBar m_ProgressBar = null;
}
