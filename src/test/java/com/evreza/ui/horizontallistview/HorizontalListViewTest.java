/*
 * Builds a HorizontalListView over a ten-item ArrayAdapter of fixed-size TextViews, lays it out at
 * 350 by 100 px, and checks which children exist, where they sit and which position a tap reports.
 * Layout has to run after setAdapter, and again after notifyDataSetChanged, because the children
 * are only read after a layout pass. Tap sends raw touch events and then drains the main looper
 * before the click is checked.
 */
package com.evreza.ui.horizontallistview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;

/**
 * The sideways thumbnail lists of the editor, collage and snow-globe screens: only the items that
 * fit are made, side by side, and a tap on one reaches the item-click listener with its position.
 */
@RunWith(RobolectricTestRunner.class)
public class HorizontalListViewTest
{
	private final Context m_Context = RuntimeEnvironment.getApplication();

	private HorizontalListView m_ListView;
	private final ArrayList<String> m_Items = new ArrayList<String>();

	private void Layout()
	{
		// EXACTLY specs fix the size at 350 by 100 whatever the children ask for. With 100 px
		// items, 350 / 100 rounds up to four children, and the fourth is cut off at 350.
		m_ListView.measure(View.MeasureSpec.makeMeasureSpec(350, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		m_ListView.layout(0, 0, 350, 100);
	}

	private void Tap(float fX)
	{
		long lNow = SystemClock.uptimeMillis();
		m_ListView.dispatchTouchEvent(MotionEvent.obtain(lNow, lNow, MotionEvent.ACTION_DOWN, fX, 50, 0));
		m_ListView.dispatchTouchEvent(MotionEvent.obtain(lNow, lNow + 50, MotionEvent.ACTION_UP, fX, 50, 0));
		// Advancing the looper clock by a second lets any posted or delayed click handling run.
		// Without it, iClicked could still hold -1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void itemsSitSideBySideAndTapsGiveTheirPosition()
	{
		for(int i = 0; i < 10; i++) m_Items.add("item " + i);
		m_ListView = new HorizontalListView(m_Context);
		m_ListView.setAdapter(new ArrayAdapter<String>(m_Context, 0, m_Items)
		{
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				TextView view = (convertView != null) ? (TextView) convertView : new TextView(m_Context);
				// Set on every call, including when convertView is reused, so each child is
				// exactly 100 px wide and item n starts at n * 100.
				view.setLayoutParams(new ViewGroup.LayoutParams(100, 100));
				view.setText(getItem(position));
				return view;
			}
		});
		// A one-element array, because the anonymous listener can only capture an effectively
		// final variable yet must write the clicked position.
		final int[] iClicked = { -1 };
		m_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				iClicked[0] = position;
			}
		});
		Layout();

		// 350 px show items 0..3, each 100 px wide
		assertEquals(4, m_ListView.getChildCount());
		assertEquals("item 0", ((TextView) m_ListView.getChildAt(0)).getText().toString());
		assertEquals(200, m_ListView.getChildAt(2).getLeft());

		// x = 250 falls inside child 2, which spans 200 to 300.
		Tap(250);
		assertEquals(2, iClicked[0]);

		// fewer items after a change: the list is rebuilt
		m_Items.subList(2, 10).clear();
		((ArrayAdapter<?>) m_ListView.getAdapter()).notifyDataSetChanged();
		Layout();
		// Two 100 px items fit well inside 350, so only two children are made.
		assertEquals(2, m_ListView.getChildCount());
	}
}
