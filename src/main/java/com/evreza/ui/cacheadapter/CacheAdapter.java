/*
 * Feeds a list view with cells whose thumbnails are made off the main thread and kept in a small
 * LRU cache keyed by list position. getView builds the cell through the subclass and hands it the
 * cached bitmap or null; on a miss it queues the position. One worker thread takes the newest
 * request, calls LoadThumbnail and posts the result to the main looper, where ShowThumbnail caches
 * it and gives it to every visible cell whose holder still has that position. m_PendingList's lock
 * guards the queue, the set of requested positions and the generation counter, which ClearCache
 * and StopReflashThumbnail raise so that results still in flight are dropped.
 */
package com.evreza.ui.cacheadapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.evreza.bitmapmanager.BitmapMonitorResult;
import com.evreza.ui.cacheadapter.viewholder.BaseViewHolder;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A list adapter whose cells show thumbnails that are slow to make. The subclass builds a cell
 * (InitItem, with a BaseViewHolder as the view's tag), makes a thumbnail on a worker thread
 * (LoadThumbnail) and shows it (LoadThumbnailSuccess). The last thumbnails made are kept in a
 * cache of iMaxCacheSize and handed to GetCachePhoto when a cell shows that item again; at most
 * iMaxPendingSize requests wait, the newest first, so the cells on screen come first. A tap on an
 * item of the list view calls OnClickItem and then refreshes the check marks on screen.
 */
public abstract class CacheAdapter extends BaseAdapter
{
	protected Context m_Context = null;
	protected LayoutInflater m_Inflater = null;

	private AdapterView<?> m_AdapterView = null;
	/**
	 * Keyed by list position and sized by entry count rather than bytes, because LruCache's
	 * default sizeOf is 1: an iMaxCacheSize of 30 keeps the last 30 thumbnails.
	 */
	private final LruCache<Integer, Bitmap> m_BitmapCache;
	private final int m_iMaxPendingSize;
	/**
	 * Positions waiting for the worker, newest at the front. Its monitor also guards m_RequestSet
	 * and m_iGeneration.
	 */
	private final LinkedList<Integer> m_PendingList = new LinkedList<Integer>();
	/**
	 * Holds positions that are queued or loading and not yet handled, so a cell scrolled back and
	 * forth is asked for only once. A position leaves the set when ShowThumbnail handles it, when
	 * the queue drops it, or on StopReflashThumbnail.
	 */
	private final HashSet<Integer> m_RequestSet = new HashSet<Integer>();
	/**
	 * A single thread makes thumbnails one at a time. Each queued Runnable takes whatever request
	 * is newest when it runs, not the one it was queued for.
	 */
	private final ExecutorService m_LoadExecutor = Executors.newSingleThreadExecutor();
	/**
	 * Results are delivered to the main thread because ShowThumbnail touches views.
	 */
	private final Handler m_Handler = new Handler(Looper.getMainLooper());
	// raised by ClearCache and StopReflashThumbnail: thumbnails asked for before are dropped
	private volatile int m_iGeneration = 0;

	public CacheAdapter(Context context, AdapterView<?> adapterView, int iMaxCacheSize, int iMaxPendingSize)
	{
		m_Context = context;
		m_Inflater = LayoutInflater.from(context);
		m_AdapterView = adapterView;
		// Math.max keeps both limits at 1 or more, since LruCache rejects a maximum size of 0 or
		// less.
		m_BitmapCache = new LruCache<Integer, Bitmap>(Math.max(1, iMaxCacheSize));
		m_iMaxPendingSize = Math.max(1, iMaxPendingSize);

		if(m_AdapterView != null)
		{
			m_AdapterView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					// The subclass updates its selection first, so the refresh that follows draws
					// the new check marks.
					OnClickItem(position);
					ReflashViewScope();
				}
			});
		}
	}

	public abstract View InitItem(int iPosition, View convertView, ViewGroup parent);

	public abstract void GetCachePhoto(BaseViewHolder holder, Bitmap bmp);

	/** Runs on a worker thread. */
	public abstract BitmapMonitorResult LoadThumbnail(int iPosition);

	public abstract void LoadThumbnailSuccess(BaseViewHolder holder, Bitmap bmp);

	public abstract void LoadThumbnailFail(int iResult);

	public abstract void ReflashCheckState(BaseViewHolder holder);

	public abstract void ReflashBackground(BaseViewHolder holder);

	public abstract int GetListSize();

	public abstract void OnClickItem(int iPosition);

	@Override
	public int getCount()
	{
		return GetListSize();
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
		// InitItem must set a BaseViewHolder as the view's tag; the unchecked cast below depends
		// on it.
		View view = InitItem(position, convertView, parent);
		BaseViewHolder holder = (BaseViewHolder) view.getTag();
		// Records the position so ShowThumbnail can tell whether this recycled view still shows
		// the item a thumbnail was made for.
		holder.m_iID = position;

		ReflashCheckState(holder);
		ReflashBackground(holder);

		Bitmap bmp = GetCacheBitmap(position);
		// Called on a miss too, with null, so the subclass learns there is no picture while a
		// recycled view may still show another item's thumbnail.
		GetCachePhoto(holder, bmp);
		if(bmp == null) RequestThumbnail(position);

		return view;
	}

	private Bitmap GetCacheBitmap(int iPosition)
	{
		Bitmap bmp = m_BitmapCache.get(iPosition);
		// A recycled bitmap can no longer be drawn, so it is dropped and treated as a miss, and
		// getView then requests it again.
		if(bmp != null && bmp.isRecycled())
		{
			m_BitmapCache.remove(iPosition);
			return null;
		}
		return bmp;
	}

	/** The bitmap the holder shows now, or null when there is none or the cache still holds it. */
	public Bitmap GetCurrentBmp(BaseViewHolder holder)
	{
		if(holder == null || holder.m_HolderImageView == null) return null;

		Drawable drawable = holder.m_HolderImageView.getDrawable();
		if(!(drawable instanceof BitmapDrawable)) return null;

		Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();
		// snapshot copies the cache's entries, so each call walks every cached bitmap and compares
		// them by equality.
		if(bmp == null || m_BitmapCache.snapshot().containsValue(bmp)) return null;
		return bmp;
	}

	/** Refreshes the check mark and background of the cells on screen. */
	public void ReflashViewScope()
	{
		if(m_AdapterView == null) return;

		// Only the children on screen are visited; cells scrolled away are refreshed by getView
		// when they return.
		for(int i = 0; i < m_AdapterView.getChildCount(); i++)
		{
			Object tag = m_AdapterView.getChildAt(i).getTag();
			if(tag instanceof BaseViewHolder)
			{
				ReflashCheckState((BaseViewHolder) tag);
				ReflashBackground((BaseViewHolder) tag);
			}
		}
	}

	/** Drops every cached thumbnail and every waiting request. */
	public void ClearCache()
	{
		// Runs first because it raises the generation, so a thumbnail that finishes meanwhile is
		// not put back into the emptied cache.
		StopReflashThumbnail();
		m_BitmapCache.evictAll();
	}

	/** Drops the cached thumbnail of one item, so it is made again. */
	public void ClearCache(int iPosition)
	{
		// A request already in flight for this position still puts its result in the cache when it
		// arrives.
		m_BitmapCache.remove(iPosition);
	}

	/** Drops the waiting requests; thumbnails being made now are not shown. */
	public void StopReflashThumbnail()
	{
		synchronized(m_PendingList)
		{
			// Raising the generation under the lock makes ShowThumbnail drop every result whose
			// request was taken before this call.
			m_iGeneration++;
			m_PendingList.clear();
			m_RequestSet.clear();
		}
	}

	private void RequestThumbnail(final int iPosition)
	{
		synchronized(m_PendingList)
		{
			// A position that is already queued or loading is not queued twice, so repeated
			// getView calls for the same cell add nothing.
			if(m_RequestSet.contains(iPosition)) return;

			m_RequestSet.add(iPosition);
			// Newest first. On overflow the oldest requests fall off the end and leave the set, so
			// a later getView can ask for them again. Example: with a limit of 3 and a queue of
			// [5,4,3], a request for 6 gives [6,5,4] and 3 is forgotten.
			m_PendingList.addFirst(iPosition);
			while(m_PendingList.size() > m_iMaxPendingSize)
			{
				m_RequestSet.remove(m_PendingList.removeLast());
			}
		}

		// One Runnable is queued per accepted request. A Runnable whose request was dropped finds
		// the queue shorter and may find it empty, in which case LoadNext returns at once.
		m_LoadExecutor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				LoadNext();
			}
		});
	}

	private void LoadNext()
	{
		final int iPosition;
		final int iGeneration;
		synchronized(m_PendingList)
		{
			if(m_PendingList.isEmpty()) return;
			// Taking the newest request means the cells just scrolled onto screen load before the
			// ones scrolled past.
			iPosition = m_PendingList.removeFirst();
			// The generation is read together with the request under the same lock, so any
			// StopReflashThumbnail after this point marks the result stale.
			iGeneration = m_iGeneration;
		}

		BitmapMonitorResult result = null;
		try
		{
			// An exception from the subclass leaves result null, which ShowThumbnail reports
			// through LoadThumbnailFail.
			result = LoadThumbnail(iPosition);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		final BitmapMonitorResult loadResult = result;
		m_Handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				ShowThumbnail(iPosition, iGeneration, loadResult);
			}
		});
	}

	private void ShowThumbnail(int iPosition, int iGeneration, BitmapMonitorResult result)
	{
		synchronized(m_PendingList)
		{
			// A stale result is dropped without touching m_RequestSet, which StopReflashThumbnail
			// has already cleared.
			if(iGeneration != m_iGeneration) return;
			// The position leaves the set before the checks below, so a failed position is
			// requested again the next time getView shows it uncached.
			m_RequestSet.remove(iPosition);
		}

		if(result == null)
		{
			// nothing could be read: the source is missing
			LoadThumbnailFail(BitmapMonitorResult.ERROR_SOURCE_NOT_FOUND);
			return;
		}
		if(!result.IsSuccess() || result.GetBitmap() == null)
		{
			LoadThumbnailFail(result.GetResult());
			return;
		}

		Bitmap bmp = result.GetBitmap();
		// Cached even when no visible cell shows this position any more, so scrolling back to it
		// finds it.
		m_BitmapCache.put(iPosition, bmp);

		if(m_AdapterView == null) return;
		for(int i = 0; i < m_AdapterView.getChildCount(); i++)
		{
			Object tag = m_AdapterView.getChildAt(i).getTag();
			// Every visible child with a matching m_iID gets the bitmap; a view recycled for
			// another position since the request is skipped.
			if(tag instanceof BaseViewHolder && ((BaseViewHolder) tag).m_iID == iPosition)
			{
				LoadThumbnailSuccess((BaseViewHolder) tag, bmp);
			}
		}
	}
}
