/*
 * Extends the base cell with an image view behind the thumbnail and a progress bar, for one entry
 * of the border list.
 */
package com.evreza.ui.cacheadapter.viewholder;

import android.widget.ImageView;
import android.widget.ProgressBar;

/**
 * Cell of the border list: the plain background picture, the thumbnail over it, the check mark and a spinner until the thumbnail is loaded.
 */
public class BorderViewHolder extends BaseViewHolder
{
	public ImageView m_DefaultImageView = null;
	public ProgressBar m_ProgressBar = null;
}
