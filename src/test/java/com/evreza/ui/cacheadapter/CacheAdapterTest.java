/*
 * Drives a CacheAdapter subclass through a HorizontalListView laid out at 400x100, so all three
 * 100x100 cells fit and are bound. TestAdapter records which positions LoadThumbnail was asked
 * for, which cells were shown, which failure codes came back and which items were tapped. m_Loaded
 * is synchronized because loading runs off the UI thread, while the other callbacks are seen after
 * the main looper is idled. Await polls until a list reaches a size, and each layout after
 * notifyDataSetChanged binds the cells again.
 */
package com.evreza.ui.cacheadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evreza.bitmapmanager.BitmapMonitor;
import com.evreza.bitmapmanager.BitmapMonitorResult;
import com.evreza.ui.cacheadapter.viewholder.BaseViewHolder;
import com.evreza.ui.horizontallistview.HorizontalListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The thumbnail lists of the editor, collage and snow-globe screens: a thumbnail is made once off
 * the UI thread and shown in the cell of its item, kept for the next time the item shows, made
 * again after ClearCache of that item; a failure is reported with its code; a tap reaches
 * OnClickItem.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheAdapterTest
{
	private final Context m_AppContext = RuntimeEnvironment.getApplication();

	private class TestAdapter extends CacheAdapter
	{
		final List<Integer> m_Loaded = Collections.synchronizedList(new ArrayList<Integer>());
		final List<Integer> m_Shown = new ArrayList<Integer>();
		final List<Integer> m_Failed = new ArrayList<Integer>();
		final List<Integer> m_Clicked = new ArrayList<Integer>();
		Bitmap m_CacheHit = null;

		TestAdapter(HorizontalListView view)
		{
			super(RuntimeEnvironment.getApplication(), view, 8, 32);
		}

		@Override
		public View InitItem(int iPosition, View convertView, ViewGroup parent)
		{
			// A recycled cell is handed back as it is, so its holder in the tag is reused.
			if(convertView != null) return convertView;
			BaseViewHolder holder = new BaseViewHolder();
			holder.m_HolderImageView = new ImageView(m_Context);
			holder.m_HolderImageView.setLayoutParams(new ViewGroup.LayoutParams(100, 100));
			// The holder is kept as the view's tag, which the test reads back through
			// getChildAt(0).getTag().
			holder.m_HolderImageView.setTag(holder);
			return holder.m_HolderImageView;
		}

		@Override
		public void GetCachePhoto(BaseViewHolder holder, Bitmap bmp)
		{
			// Records only a non-null bitmap, so m_CacheHit stays null until some cell is served
			// from the cache.
			if(bmp != null) m_CacheHit = bmp;
		}

		@Override
		public BitmapMonitorResult LoadThumbnail(int iPosition)
		{
			m_Loaded.add(iPosition);
			// Position 1 always fails with ERROR_DECODE_FAIL, so nothing is cached for it and it
			// is loaded again on every bind.
			if(iPosition == 1)
			{
				BitmapMonitorResult result = new BitmapMonitorResult();
				result.SetResult(BitmapMonitorResult.ERROR_DECODE_FAIL);
				return result;
			}
			return BitmapMonitor.CreateBitmap(10, 10, Bitmap.Config.ARGB_8888);
		}

		@Override
		public void LoadThumbnailSuccess(BaseViewHolder holder, Bitmap bmp)
		{
			// The test expects m_iID to be the bound position, 2 for the third item.
			m_Shown.add(holder.m_iID);
			holder.m_HolderImageView.setImageBitmap(bmp);
		}

		@Override
		public void LoadThumbnailFail(int iResult)
		{
			m_Failed.add(iResult);
		}

		@Override
		public void ReflashCheckState(BaseViewHolder holder)
		{
		}

		@Override
		public void ReflashBackground(BaseViewHolder holder)
		{
		}

		@Override
		public int GetListSize()
		{
			return 3;
		}

		@Override
		public void OnClickItem(int iPosition)
		{
			m_Clicked.add(iPosition);
		}
	}

	private static void Layout(HorizontalListView view)
	{
		view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 400, 100);
	}

	/**
	 * Sleeps and idles the main looper up to 500 times, about five seconds, then asserts the exact
	 * size, so a list that grew too far also fails.
	 */
	private static void Await(List<Integer> list, int iSize) throws Exception
	{
		for(int i = 0; i < 500 && list.size() < iSize; i++)
		{
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(iSize, list.size());
	}

	@Test
	public void thumbnailsAreMadeOnceShownAndKept() throws Exception
	{
		HorizontalListView view = new HorizontalListView(m_AppContext);
		TestAdapter adapter = new TestAdapter(view);
		view.setAdapter(adapter);
		Layout(view);

		// On the first layout each position is loaded once: 0 and 2 are shown and 1 fails.
		Await(adapter.m_Failed, 1);
		Await(adapter.m_Shown, 2);
		assertEquals(BitmapMonitorResult.ERROR_DECODE_FAIL, (int) adapter.m_Failed.get(0));
		assertEquals(3, adapter.m_Loaded.size());
		assertNull(adapter.m_CacheHit);
		Bitmap first = adapter.GetCurrentBmp((BaseViewHolder) view.getChildAt(0).getTag());
		// a cached thumbnail is not handed out to be recycled
		assertNull(first);

		// shown again: items 0 and 2 come from the cache, only the failed one is made again
		adapter.notifyDataSetChanged();
		Layout(view);
		Await(adapter.m_Failed, 2);
		assertNotNull(adapter.m_CacheHit);
		assertEquals(4, adapter.m_Loaded.size());

		// Cache hits go through GetCachePhoto, not LoadThumbnailSuccess. After ClearCache(2), only
		// item 2 is made again, and it becomes the third entry in m_Shown.
		adapter.ClearCache(2);
		adapter.notifyDataSetChanged();
		Layout(view);
		Await(adapter.m_Shown, 3);
		assertEquals(2, (int) adapter.m_Shown.get(2));

		// performItemClick with position 2 reaches OnClickItem as 2, and the view still holds the
		// same adapter.
		view.performItemClick(view.getChildAt(2), 2, 2);
		assertEquals(2, (int) adapter.m_Clicked.get(0));
		assertSame(adapter, view.getAdapter());
	}
}
