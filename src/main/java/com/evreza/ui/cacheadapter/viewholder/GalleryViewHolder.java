/*
 * Adds one more image view to the base holder, for a mark drawn on a grid cell.
 */
package com.evreza.ui.cacheadapter.viewholder;

import android.widget.ImageView;

/**
 * Cell of the photo grid: thumbnail, check mark and the mark of a photo this app edited.
 */
public class GalleryViewHolder extends BaseViewHolder
{
	public ImageView m_EditView = null;
}
