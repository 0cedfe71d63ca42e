/*
 * A base adapter over album or gallery cells. getView builds a holder of the right type once per
 * view and stamps it with the position. It then has the subclass fill the cell and start its
 * picture. PenddingReflash is the fallback. It serves a cached thumbnail or loads the media
 * store's MINI_KIND thumbnail on one background thread. The result is posted back to the main
 * thread and shown only if the cell still holds the same position. Stop ends this for good.
 */
package com.evreza.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evreza.ui.cacheadapter.viewholder.AlbumViewHolder;
import com.evreza.ui.cacheadapter.viewholder.BaseViewHolder;
import com.evreza.ui.cacheadapter.viewholder.GalleryViewHolder;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Adapter of the phone's albums (Type.Album) or of the photos of one album (Type.Gallery). The
 * subclass builds a cell (SetHodler), fills it (SetItem) and starts its picture (SetImageView).
 * When that picture cannot be had, PenddingReflash shows the system's small thumbnail of the
 * photo instead (by its id from SetImageData), or the error picture.
 */
public abstract class ImageAdapter extends BaseAdapter
{
	public enum Type { Album, Gallery }

	private static final int THUMBNAIL_CACHE_SIZE = 32;

	protected Context m_Context = null;
	private LayoutInflater m_Inflater = null;
	private Type m_Type = Type.Gallery;

	private ArrayList<Long> m_lPhotoIDList = null;
	private int m_iErrorDrawableID = 0;

	/**
	 * With no size override each bitmap counts as one entry, so at most 32 thumbnails are kept
	 * whatever their pixel size.
	 */
	private final LruCache<Long, Bitmap> m_ThumbnailCache = new LruCache<Long, Bitmap>(THUMBNAIL_CACHE_SIZE);
	/**
	 * One thread, so thumbnails load one at a time in the order asked.
	 */
	private ExecutorService m_Executor = Executors.newSingleThreadExecutor();
	private final Handler m_Handler = new Handler(Looper.getMainLooper());
	private volatile boolean m_boStop = false;

	public ImageAdapter(Context context, Type type)
	{
		m_Context = context;
		m_Inflater = LayoutInflater.from(context);
		m_Type = type;
	}

	public abstract View SetHodler(LayoutInflater inflater, BaseViewHolder holder);

	public abstract void SetItem(BaseViewHolder holder);

	public abstract void SetImageView(BaseViewHolder holder);

	public abstract int SetTotalCount();

	public abstract long GetPhotoID(int iPosition);

	@Override
	public int getCount()
	{
		return SetTotalCount();
	}

	@Override
	public Object getItem(int position)
	{
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		BaseViewHolder holder;
		if(convertView == null)
		{
			// Type is fixed at construction, so every holder this adapter creates is of one kind.
			holder = (m_Type == Type.Album) ? new AlbumViewHolder() : new GalleryViewHolder();
			convertView = SetHodler(m_Inflater, holder);
			convertView.setTag(holder);
		}
		else
		{
			holder = (BaseViewHolder) convertView.getTag();
		}

		// The position stamp is what PenddingReflash later compares to tell whether the view was
		// reused for another item.
		holder.m_iID = position;
		SetItem(holder);
		SetImageView(holder);

		return convertView;
	}

	/** The ids of the photos shown, for PenddingReflash, and the picture shown when even that fails. */
	public void SetImageData(ArrayList<Long> lPhotoIDList, int iErrorDrawableID)
	{
		m_lPhotoIDList = lPhotoIDList;
		m_iErrorDrawableID = iErrorDrawableID;
	}

	/** Drops the thumbnails kept by PenddingReflash; the photo ids and error picture stay. */
	public void ClearCache()
	{
		m_ThumbnailCache.evictAll();
	}

	/** Stops making thumbnails for good. */
	public void Stop()
	{
		m_boStop = true;
		m_Executor.shutdownNow();
		m_ThumbnailCache.evictAll();
	}

	/** Shows the system's small thumbnail of the holder's photo, made off the UI thread. */
	protected void PenddingReflash(final BaseViewHolder holder)
	{
		if(m_boStop || holder == null) return;

		final int iPosition = holder.m_iID;
		// A position outside the id list, or no list at all, gives -1, which shows the error
		// picture.
		final long lPhotoID = GetReflashPhotoID(iPosition);
		if(lPhotoID < 0)
		{
			ShowError(holder);
			return;
		}

		// A recycled bitmap is treated as missing and loaded again.
		Bitmap bmp = m_ThumbnailCache.get(lPhotoID);
		if(bmp != null && !bmp.isRecycled())
		{
			holder.m_HolderImageView.setImageBitmap(bmp);
			return;
		}

		m_Executor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				Bitmap thumbnail = null;
				try
				{
					// Runs on the worker; a failure leaves the thumbnail null, which shows the
					// error picture.
					thumbnail = MediaStore.Images.Thumbnails.getThumbnail(m_Context.getContentResolver(),
							lPhotoID, MediaStore.Images.Thumbnails.MINI_KIND, null);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}

				final Bitmap result = thumbnail;
				m_Handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						// the cell may show another photo by now
						if(m_boStop || holder.m_iID != iPosition) return;
						if(result == null)
						{
							ShowError(holder);
							return;
						}
						// The cache is written only on the main thread.
						m_ThumbnailCache.put(lPhotoID, result);
						holder.m_HolderImageView.setImageBitmap(result);
					}
				});
			}
		});
	}

	private long GetReflashPhotoID(int iPosition)
	{
		// GetPhotoID is asked only for a position inside the id list.
		if(m_lPhotoIDList == null || iPosition < 0 || iPosition >= m_lPhotoIDList.size()) return -1;
		return GetPhotoID(iPosition);
	}

	private void ShowError(BaseViewHolder holder)
	{
		// A zero error id leaves the image as it is.
		if(m_iErrorDrawableID != 0 && holder.m_HolderImageView != null)
			holder.m_HolderImageView.setImageResource(m_iErrorDrawableID);
	}
}
