/*
 * Extends the base cell with a second image view behind the thumbnail, a progress bar and a text
 * label, for one entry of the filter list.
 */
package com.evreza.ui.cacheadapter.viewholder;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Cell of the filter list: the photo without filter behind, the filtered thumbnail, the check mark, a spinner and the filter name.
 */
public class FilterViewHolder extends BaseViewHolder
{
	public ImageView m_DefaultImageView = null;
	public ProgressBar m_ProgressBar = null;
	public TextView m_TextView = null;
}
