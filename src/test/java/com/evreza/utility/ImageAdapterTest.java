/*
 * Subclasses ImageAdapter for the Album type with a bare ImageView cell, a fixed list of photo ids
 * and a SetImageView that records the holder and calls PenddingReflash, as a failed picture load
 * does. It then asks for one cell and waits until that cell's ImageView shows a picture. getCount
 * comes from SetTotalCount, and GetPhotoID maps each position to its id.
 */
package com.evreza.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.evreza.pringo3.R;
import com.evreza.ui.cacheadapter.viewholder.AlbumViewHolder;
import com.evreza.ui.cacheadapter.viewholder.BaseViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The album list's adapter (AlbumActivity): each cell gets an album holder with its position; a
 * photo whose picture cannot be had falls back to the error picture, and ClearCache (run after
 * SetImageData when loading ends) keeps the photo ids and that picture.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageAdapterTest
{
	private final Context m_AppContext = RuntimeEnvironment.getApplication();

	@Test
	public void cellsGetAlbumHoldersAndMissingPhotosTheErrorPicture() throws Exception
	{
		final ArrayList<Long> lPhotoIDs = new ArrayList<Long>(Arrays.asList(901L, 902L));
		final ArrayList<BaseViewHolder> holders = new ArrayList<BaseViewHolder>();
		ImageAdapter adapter = new ImageAdapter(m_AppContext, ImageAdapter.Type.Album)
		{
			@Override
			public View SetHodler(LayoutInflater inflater, BaseViewHolder holder)
			{
				// SetHodler has to fill m_HolderImageView, because the assertions later read the
				// drawable from that field.
				holder.m_HolderImageView = new ImageView(m_AppContext);
				return holder.m_HolderImageView;
			}

			@Override
			public void SetItem(BaseViewHolder holder)
			{
			}

			@Override
			public void SetImageView(BaseViewHolder holder)
			{
				// as the Picasso callback's onError does
				holders.add(holder);
				PenddingReflash(holder);
			}

			@Override
			public int SetTotalCount()
			{
				return lPhotoIDs.size();
			}

			@Override
			public long GetPhotoID(int iPosition)
			{
				return lPhotoIDs.get(iPosition);
			}
		};
		adapter.SetImageData(lPhotoIDs, R.drawable.default_error_picture);
		adapter.ClearCache();

		ListView list = new ListView(m_AppContext);
		// Two ids in the list give a count of two.
		assertEquals(2, adapter.getCount());
		// Asking for position 1 with no convertView makes a fresh holder, whose m_iID is set to
		// that position.
		adapter.getView(1, null, list);
		assertTrue(holders.get(0) instanceof AlbumViewHolder);
		assertEquals(1, holders.get(0).m_iID);

		// no thumbnail in the phone for photo 902: the error picture
		for(int i = 0; i < 300 && holders.get(0).m_HolderImageView.getDrawable() == null; i++)
		{
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(R.drawable.default_error_picture,
				shadowOf(holders.get(0).m_HolderImageView.getDrawable()).getCreatedFromResId());
		adapter.Stop();
	}
}
