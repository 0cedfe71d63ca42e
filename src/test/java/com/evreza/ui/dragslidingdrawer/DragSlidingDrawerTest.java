/*
 * Builds a DragSlidingDrawer with a 100-pixel-high handle holding one button and a full-size
 * content view, puts it in an activity window and feeds it raw touch events. Touch dispatches each
 * event to the drawer and idles the main looper, so posted clicks and layout passes finish before
 * the next assertion. The test follows one sequence: the closed state, a tap on the handle's
 * button, opening with SetTopOffset, then a drag back down that closes the drawer without tapping
 * the button.
 */
package com.evreza.ui.dragslidingdrawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The stamp drawer of the editor (PictureEditActivity.12/13): closed it shows only its handle at
 * the bottom; picking a catalog lifts it with SetTopOffset; the handle's own buttons still get
 * their taps; dragging the handle back to the bottom closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class DragSlidingDrawerTest
{
	private final Context m_Context = RuntimeEnvironment.getApplication();

	private static void Touch(View view, int iAction, float fX, float fY)
	{
		// Down time and event time are both now, with meta state 0, so only the action and the
		// position vary.
		long lNow = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(lNow, lNow, iAction, fX, fY, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void catalogLiftsTheDrawerButtonsKeepTapsDragDownCloses()
	{
		DragSlidingDrawer drawer = new DragSlidingDrawer(m_Context);
		FrameLayout handle = new FrameLayout(m_Context);
		final int[] iCatalogTaps = { 0 };
		Button catalog = new Button(m_Context);
		catalog.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				iCatalogTaps[0]++;
			}
		});
		handle.addView(catalog, new FrameLayout.LayoutParams(100, 100));
		drawer.addView(handle, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
		View content = new View(m_Context);
		drawer.addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// in a window, as in the editor: a button's click runs from the message queue
		Robolectric.buildActivity(Activity.class).setup().get().setContentView(drawer);
		shadowOf(Looper.getMainLooper()).idle();
		// Taken after the first layout; every later position is measured from it.
		int iClosedTop = drawer.getHandle().getTop();

		assertFalse(drawer.isOpened());
		// Closed, the handle's top sits 100 pixels, its own height, above the drawer's bottom, and
		// the content is invisible.
		assertEquals(drawer.getHeight() - 100, iClosedTop);
		assertEquals(View.INVISIBLE, content.getVisibility());

		// a tap on a catalog button is the button's
		Touch(drawer, MotionEvent.ACTION_DOWN, 50, iClosedTop + 50);
		Touch(drawer, MotionEvent.ACTION_UP, 50, iClosedTop + 50);
		assertEquals(1, iCatalogTaps[0]);
		assertFalse(drawer.isOpened());

		// PictureEditActivity.12 lifts it two and a half items (of 100 here) above the handle
		drawer.SetTopOffset((int) (drawer.getHandle().getTop() - 100 * 2.5));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(drawer.isOpened());
		// The handle moves up 250, and the content starts right below it, 150 above the closed
		// handle top.
		assertEquals(iClosedTop - 250, drawer.getHandle().getTop());
		assertEquals(iClosedTop - 150, content.getTop());
		assertEquals(View.VISIBLE, content.getVisibility());

		// dragged from a button back down to the bottom: closed, the button got no tap
		Touch(drawer, MotionEvent.ACTION_DOWN, 50, iClosedTop - 200);
		Touch(drawer, MotionEvent.ACTION_MOVE, 50, iClosedTop - 100);
		Touch(drawer, MotionEvent.ACTION_MOVE, 50, iClosedTop + 60);
		Touch(drawer, MotionEvent.ACTION_UP, 50, iClosedTop + 60);
		assertFalse(drawer.isOpened());
		assertEquals(iClosedTop, drawer.getHandle().getTop());
		assertEquals(1, iCatalogTaps[0]);
	}
}
