/*
 * Lays out a handle child and a content child one above the other. The handle's top sits either at
 * the closed position (view height minus handle height) or at an open offset, and the content
 * fills from the handle's bottom down. The state is m_boOpened and m_iTopOffset: open, close,
 * SetTopOffset and drags change them and call requestLayout, and onLayout reads them through
 * GetHandleTop. onInterceptTouchEvent takes a gesture from the children only once a drag on the
 * handle passes the touch slop. onTouchEvent handles touches no child consumed, turning a tap into
 * a toggle and a drag into a new offset.
 */
package com.evreza.ui.dragslidingdrawer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.evreza.debug.DebugLog;
import com.evreza.utility.LogManager;

/**
 * A drawer that rises from the bottom of its area: its first child is the handle, its second the
 * content shown under the handle. Closed, only the handle shows, at the bottom. A tap on the
 * handle (not on one of its buttons) opens the drawer to its top offset or closes it; dragging
 * the handle leaves the drawer open at that height (or closed when let go at the bottom).
 * SetTopOffset opens it at a height.
 */
public class DragSlidingDrawer extends ViewGroup
{
	private static final String TAG = "DragSlidingDrawer";
	private static final LogManager LOG = new LogManager(DebugLog.DragSlidingDrawer_DEBUG_LOG);

	// closer than this to the bottom, a drag that ends closes the drawer
	private static final int CLOSE_DISTANCE_DP = 16;

	private boolean m_boOpened = false;
	// top of the handle while open, from the top of this view
	private int m_iTopOffset = 0;

	/**
	 * Pointer Y and handle top at ACTION_DOWN. A drag sets the new top to m_iDownTop plus the
	 * finger's travel since then.
	 */
	private float m_fDownY = 0;
	private int m_iDownTop = 0;
	/**
	 * m_boTracking means the gesture began on the handle. m_boDragging means it moved past the
	 * touch slop, so ACTION_UP is not treated as a tap.
	 */
	private boolean m_boTracking = false;
	private boolean m_boDragging = false;

	public DragSlidingDrawer(Context context)
	{
		super(context);
	}

	public DragSlidingDrawer(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public DragSlidingDrawer(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public View getHandle()
	{
		return getChildAt(0);
	}

	private View getContent()
	{
		return getChildAt(1);
	}

	public boolean isOpened()
	{
		return m_boOpened;
	}

	public void open()
	{
		m_boOpened = true;
		requestLayout();
	}

	public void close()
	{
		m_boOpened = false;
		requestLayout();
	}

	public void animateClose()
	{
		// No animation: it closes at once, exactly as close does.
		close();
	}

	/** Opens the drawer with the top of its handle at iTopOffset pixels from the top of this view. */
	public void SetTopOffset(int iTopOffset)
	{
		LOG.i(TAG, "SetTopOffset " + iTopOffset);
		// Negative offsets clamp to 0. Offsets below the closed position are not clamped here;
		// GetHandleTop limits them at layout time.
		m_iTopOffset = Math.max(0, iTopOffset);
		m_boOpened = true;
		requestLayout();
	}

	private int GetClosedTop()
	{
		View handle = getHandle();
		// With no handle, the closed top is the full height, that is, the bottom edge.
		return getHeight() - (handle == null ? 0 : handle.getMeasuredHeight());
	}

	private int GetHandleTop()
	{
		int iClosedTop = GetClosedTop();
		if(!m_boOpened) return iClosedTop;
		// The stored offset can exceed the closed top, for example after the view shrinks; min
		// keeps the handle inside. With height 800, handle 100 and offset 750, the handle is laid
		// out at 700.
		return Math.min(m_iTopOffset, iClosedTop);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int iWidth = MeasureSpec.getSize(widthMeasureSpec);
		int iHeight = MeasureSpec.getSize(heightMeasureSpec);
		// Takes the parent's sizes as given, whatever the spec mode, so the drawer fills all the
		// space it receives.
		setMeasuredDimension(iWidth, iHeight);

		View handle = getHandle();
		int iHandleHeight = 0;
		if(handle != null)
		{
			measureChild(handle, widthMeasureSpec, heightMeasureSpec);
			iHandleHeight = handle.getMeasuredHeight();
		}
		View content = getContent();
		if(content != null)
		{
			// The content gets exactly the full width and at most the height left below a handle
			// at the very top, so it fits when the drawer is fully open.
			content.measure(MeasureSpec.makeMeasureSpec(iWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(Math.max(0, iHeight - iHandleHeight), MeasureSpec.AT_MOST));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		View handle = getHandle();
		if(handle == null) return;

		int iTop = GetHandleTop();
		int iWidth = r - l;
		// Centres the handle horizontally.
		int iHandleLeft = (iWidth - handle.getMeasuredWidth()) / 2;
		handle.layout(iHandleLeft, iTop, iHandleLeft + handle.getMeasuredWidth(), iTop + handle.getMeasuredHeight());

		View content = getContent();
		if(content != null)
		{
			int iContentTop = handle.getBottom();
			// The content runs from the handle's bottom to this view's bottom. max keeps its
			// bottom from rising above its top when the handle sits at the bottom.
			content.layout(0, iContentTop, iWidth, Math.max(iContentTop, b - t));
			// The content stays laid out while closed but is hidden, so nothing draws under a
			// closed handle.
			content.setVisibility(m_boOpened ? View.VISIBLE : View.INVISIBLE);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		// taps reach the handle's own buttons; a drag that starts on the handle moves the drawer
		switch(ev.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
			m_boTracking = IsOnHandle(ev);
			m_boDragging = false;
			m_fDownY = ev.getY();
			// The start is recorded here as well. If a child consumes the down event, onTouchEvent
			// never sees ACTION_DOWN, and a later drag depends on these values.
			m_iDownTop = GetHandleTop();
			return false;

		case MotionEvent.ACTION_MOVE:
			// Returning true sends the rest of the gesture to onTouchEvent and cancels it in the
			// child. m_boDragging is already set, so the next move moves the drawer at once.
			if(m_boTracking && Math.abs(ev.getY() - m_fDownY) > GetTouchSlop())
			{
				m_boDragging = true;
				return true;
			}
			return false;

		default:
			// Up or cancel before the slop: the child keeps the gesture as a tap.
			m_boTracking = false;
			return false;
		}
	}

	private boolean IsOnHandle(MotionEvent ev)
	{
		View handle = getHandle();
		return handle != null && handle.getVisibility() == View.VISIBLE
				&& ev.getY() >= handle.getTop() && ev.getY() < handle.getBottom()
				&& ev.getX() >= handle.getLeft() && ev.getX() < handle.getRight();
	}

	private float GetTouchSlop()
	{
		return ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		switch(ev.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
			// a touch on the handle that none of its views took
			if(!IsOnHandle(ev)) return false;
			// Returning true claims the gesture, so later moves and the up event arrive here.
			m_boTracking = true;
			m_boDragging = false;
			m_fDownY = ev.getY();
			m_iDownTop = GetHandleTop();
			return true;

		case MotionEvent.ACTION_MOVE:
			if(!m_boTracking) return false;
			if(Math.abs(ev.getY() - m_fDownY) > GetTouchSlop()) m_boDragging = true;
			if(m_boDragging)
			{
				// The new top is the start top plus the finger's travel, clamped to 0 through the
				// closed top. For example, a start of 600 with the finger moved 150 px up gives
				// 450.
				m_iTopOffset = Math.max(0, Math.min(GetClosedTop(), (int) (m_iDownTop + ev.getY() - m_fDownY)));
				// Any drag leaves the drawer open, even at the closed position, until the check at
				// ACTION_UP.
				m_boOpened = true;
				requestLayout();
			}
			return true;

		case MotionEvent.ACTION_UP:
			if(!m_boTracking) return false;
			// open keeps the stored offset, so a tap reopens the drawer at the last dragged or set
			// height.
			if(!m_boDragging)
			{
				// a tap: open to the last height, or close
				if(m_boOpened) close();
				else open();
			}
			else if(GetClosedTop() - m_iTopOffset < CLOSE_DISTANCE_DP * getResources().getDisplayMetrics().density)
			{
				// The distance is converted to pixels with the display density. At density 2, a
				// drag that ends within 32 px of the closed top snaps shut.
				close();
			}
			m_boTracking = false;
			m_boDragging = false;
			return true;

		default:
			// Cancel and any other action end the gesture without toggling.
			m_boTracking = false;
			m_boDragging = false;
			return true;
		}
	}
}
