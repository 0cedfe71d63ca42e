/*
 * Scrolls a row of adapter item views sideways and keeps as children only the ones that overlap
 * the view. Touches go to a GestureDetector. Its listener either moves m_iNextX (a drag) or starts
 * the Scroller (a fling), then requests a layout. onLayout clamps m_iNextX to 0..m_iMaxX and turns
 * the change into dx = m_iCurrentX - m_iNextX. It runs RemoveNonVisibleItems, FillList and
 * PositionItems in that order with the same dx, then takes m_iNextX as the new m_iCurrentX. Views
 * that leave either end are queued and handed back to the adapter as convertView. While a fling
 * runs, each layout posts the next one.
 */
package com.evreza.ui.horizontallistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;

/**
 * A list that lays its items out side by side and scrolls sideways: an AdapterView over a
 * ListAdapter that keeps only the visible item views as children, reuses the views that scroll
 * out, and reports a tap on an item through the item-click listener.
 */
public class HorizontalListView extends AdapterView<ListAdapter>
{
	private ListAdapter m_Adapter = null;
	// adapter position of the first and of the one past the last child
	private int m_iFirstPosition = 0;
	private int m_iLastPosition = 0;
	// how far the list is scrolled, in pixels, and where the next layout scrolls it to
	private int m_iCurrentX = 0;
	private int m_iNextX = 0;
	/**
	 * Stays Integer.MAX_VALUE until FillListRight places the adapter's last item; Reset puts it
	 * back, so the right end is found again after every data change.
	 */
	private int m_iMaxX = Integer.MAX_VALUE;
	// left edge of the first child relative to the view
	private int m_iDisplayOffset = 0;
	/**
	 * Set by the observer's onChanged and handled at the next onLayout, which rebuilds all
	 * children but keeps the scroll position.
	 */
	private boolean m_boDataChanged = false;

	private Scroller m_Scroller = null;
	private GestureDetector m_GestureDetector = null;
	/**
	 * Views removed from either end, passed one at a time to the adapter as convertView; it has no
	 * size limit and only Reset empties it.
	 */
	private final LinkedList<View> m_RecycledViewList = new LinkedList<View>();

	private final DataSetObserver m_DataObserver = new DataSetObserver()
	{
		@Override
		public void onChanged()
		{
			// A change keeps the scroll position (onLayout rebuilds from m_iCurrentX), while an
			// invalidation goes straight back to the start.
			m_boDataChanged = true;
			invalidate();
			requestLayout();
		}

		@Override
		public void onInvalidated()
		{
			Reset();
			invalidate();
			requestLayout();
		}
	};

	public HorizontalListView(Context context)
	{
		super(context);
		InitView(context);
	}

	public HorizontalListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		InitView(context);
	}

	public HorizontalListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		InitView(context);
	}

	private void InitView(Context context)
	{
		m_Scroller = new Scroller(context);
		m_GestureDetector = new GestureDetector(context, new GestureListener());
	}

	/**
	 * Locks the same monitor as onLayout, onFling and the drag update, so the positions are never
	 * zeroed halfway through a layout; dropping the recycled views means none of them is given to
	 * the adapter again.
	 */
	private synchronized void Reset()
	{
		m_iFirstPosition = 0;
		m_iLastPosition = 0;
		m_iCurrentX = 0;
		m_iNextX = 0;
		m_iDisplayOffset = 0;
		m_iMaxX = Integer.MAX_VALUE;
		m_Scroller.forceFinished(true);
		removeAllViewsInLayout();
		m_RecycledViewList.clear();
	}

	@Override
	public ListAdapter getAdapter()
	{
		return m_Adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter)
	{
		// The observer moves from the old adapter to the new one, so only the current adapter's
		// changes relayout this view.
		if(m_Adapter != null) m_Adapter.unregisterDataSetObserver(m_DataObserver);

		m_Adapter = adapter;

		if(m_Adapter != null) m_Adapter.registerDataSetObserver(m_DataObserver);

		Reset();
		requestLayout();
	}

	@Override
	public View getSelectedView()
	{
		return null;
	}

	@Override
	public void setSelection(int position)
	{
	}

	@Override
	protected synchronized void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);

		if(m_Adapter == null) return;

		if(m_boDataChanged)
		{
			// The items are built again from the same scroll position.
			int iOldX = m_iCurrentX;
			Reset();
			m_iNextX = iOldX;
			m_boDataChanged = false;
		}

		// During a fling the Scroller gives this frame's position; computeScrollOffset is false
		// once it is done, so a drag's m_iNextX is left as it is.
		if(m_Scroller.computeScrollOffset()) m_iNextX = m_Scroller.getCurrX();

		// Both ends clamp and stop any fling; e.g. with m_iMaxX 500, a fling reaching 620 ends at
		// 500.
		if(m_iNextX <= 0)
		{
			m_iNextX = 0;
			m_Scroller.forceFinished(true);
		}
		if(m_iNextX >= m_iMaxX)
		{
			m_iNextX = m_iMaxX;
			m_Scroller.forceFinished(true);
		}

		// Negative dx moves the children left (scrolling on), positive moves them right, toward
		// item 0; e.g. m_iCurrentX 0 and m_iNextX 30 give dx -30.
		int dx = m_iCurrentX - m_iNextX;

		// The children still sit at their old places here, so each step adds dx to the edges it
		// tests; removing first keeps FillList from starting at an edge that is about to leave.
		RemoveNonVisibleItems(dx);
		FillList(dx);
		PositionItems(dx);

		m_iCurrentX = m_iNextX;

		// Posting rather than calling keeps the fling to one step per layout pass until the
		// Scroller finishes.
		if(!m_Scroller.isFinished())
		{
			post(new Runnable()
			{
				@Override
				public void run()
				{
					requestLayout();
				}
			});
		}
	}

	/**
	 * Adds the child without triggering another layout and measures it. A positive width or height
	 * in its params is used exactly, anything else is capped at this view's size. iViewPos -1
	 * appends and 0 puts it first.
	 */
	private void AddAndMeasureChild(View child, int iViewPos)
	{
		LayoutParams params = child.getLayoutParams();
		if(params == null) params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

		addViewInLayout(child, iViewPos, params, true);

		int iHeightSpec = (params.height > 0)
				? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST);
		int iWidthSpec = (params.width > 0)
				? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST);
		child.measure(iWidthSpec, iHeightSpec);
	}

	private View NextRecycledView()
	{
		return m_RecycledViewList.poll();
	}

	private void FillList(int dx)
	{
		int iEdge = 0;
		// With no children both edges start at 0, so the first layout fills from the left side.
		View child = getChildAt(getChildCount() - 1);
		if(child != null) iEdge = child.getRight();
		FillListRight(iEdge, dx);

		iEdge = 0;
		child = getChildAt(0);
		if(child != null) iEdge = child.getLeft();
		FillListLeft(iEdge, dx);
	}

	private void FillListRight(int iRightEdge, int dx)
	{
		// Stops when the shifted right edge reaches the view's width or the items run out.
		while(iRightEdge + dx < getWidth() && m_iLastPosition < m_Adapter.getCount())
		{
			View child = m_Adapter.getView(m_iLastPosition, NextRecycledView(), this);
			AddAndMeasureChild(child, -1);
			iRightEdge += child.getMeasuredWidth();

			// The end of the list is known once its last item is placed.
			if(m_iLastPosition == m_Adapter.getCount() - 1)
			{
				// iRightEdge is where the last item ends, so the farthest scroll is how far that
				// edge passes the right side, added to the current scroll; e.g. m_iCurrentX 100,
				// iRightEdge 900 and width 480 give 520. It is never below 0, so a list shorter
				// than the view cannot scroll.
				m_iMaxX = Math.max(0, m_iCurrentX + iRightEdge - getWidth());
			}

			m_iLastPosition++;
		}
	}

	private void FillListLeft(int iLeftEdge, int dx)
	{
		while(iLeftEdge + dx > 0 && m_iFirstPosition > 0)
		{
			m_iFirstPosition--;
			View child = m_Adapter.getView(m_iFirstPosition, NextRecycledView(), this);
			AddAndMeasureChild(child, 0);
			iLeftEdge -= child.getMeasuredWidth();
			// Moving the offset left by each width lets PositionItems start at the new first
			// child.
			m_iDisplayOffset -= child.getMeasuredWidth();
		}
	}

	/**
	 * When a left child goes, m_iDisplayOffset grows by its width so the next child keeps its
	 * place. Example: offset 0, dx -30, a first child 20 wide. Its right edge becomes -10, so it
	 * is removed and the offset becomes 20. PositionItems then puts the next child at 20 - 30 =
	 * -10.
	 */
	private void RemoveNonVisibleItems(int dx)
	{
		View child = getChildAt(0);
		while(child != null && child.getRight() + dx <= 0)
		{
			m_iDisplayOffset += child.getMeasuredWidth();
			m_RecycledViewList.offer(child);
			removeViewInLayout(child);
			m_iFirstPosition++;
			child = getChildAt(0);
		}

		child = getChildAt(getChildCount() - 1);
		while(child != null && child.getLeft() + dx >= getWidth())
		{
			m_RecycledViewList.offer(child);
			removeViewInLayout(child);
			m_iLastPosition--;
			child = getChildAt(getChildCount() - 1);
		}
	}

	/**
	 * Lays the children end to end from the shifted offset, each at its measured size and from the
	 * top.
	 */
	private void PositionItems(int dx)
	{
		if(getChildCount() > 0)
		{
			m_iDisplayOffset += dx;
			int iLeft = m_iDisplayOffset;
			for(int i = 0; i < getChildCount(); i++)
			{
				View child = getChildAt(i);
				int iWidth = child.getMeasuredWidth();
				child.layout(iLeft, 0, iLeft + iWidth, child.getMeasuredHeight());
				iLeft += iWidth;
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		boolean boHandled = super.dispatchTouchEvent(ev);
		// The detector sees every event even when a child handled it, so a drag that starts on a
		// child still scrolls the list.
		boHandled |= m_GestureDetector.onTouchEvent(ev);
		return boHandled;
	}

	private synchronized boolean onFling(float fVelocityX)
	{
		// Starts at m_iNextX with the velocity negated, so a finger moving right scrolls toward
		// item 0; it is bounded by 0 and the m_iMaxX known now.
		m_Scroller.fling(m_iNextX, 0, (int) -fVelocityX, 0, 0, m_iMaxX, 0, 0);
		requestLayout();
		return true;
	}

	private class GestureListener extends GestureDetector.SimpleOnGestureListener
	{
		@Override
		public boolean onDown(MotionEvent e)
		{
			// A touch stops a running fling; returning true lets the detector go on to report
			// scrolls and flings.
			m_Scroller.forceFinished(true);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
			return HorizontalListView.this.onFling(velocityX);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
		{
			synchronized(HorizontalListView.this)
			{
				// distanceX is positive when the finger moves left, which scrolls on; onLayout
				// clamps the sum.
				m_iNextX += (int) distanceX;
			}
			requestLayout();
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e)
		{
			for(int i = 0; i < getChildCount(); i++)
			{
				View child = getChildAt(i);
				if(e.getX() >= child.getLeft() && e.getX() < child.getRight()
						&& e.getY() >= child.getTop() && e.getY() < child.getBottom())
				{
					// Children are kept in adapter order, so the child index plus m_iFirstPosition
					// is the item's position.
					int iPosition = m_iFirstPosition + i;
					performItemClick(child, iPosition, m_Adapter.getItemId(iPosition));
					break;
				}
			}
			return true;
		}
	}
}
