/*
 * Adds a text view for the album name to the views every cell holder keeps.
 */
package com.evreza.ui.cacheadapter.viewholder;

import android.widget.TextView;

/**
 * Cell of the phone album list: cover thumbnail, check mark and the album name.
 */
public class AlbumViewHolder extends BaseViewHolder
{
	public TextView m_AlbumTextView = null;
}
