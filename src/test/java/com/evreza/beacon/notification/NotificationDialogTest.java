/*
 * Builds NotificationDialog over a bare Robolectric activity with a callback that only counts its
 * calls. The test shows the dialog with an icon, a title and a body, reads back the two text
 * views, then sends one press and one release to the dialog's root panel, after which the count
 * must be exactly one.
 */
package com.evreza.beacon.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.evreza.prinfan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The beacon alert dialog (below API 21) shows the alert's texts, and touching it opens the app
 * once per showing.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationDialogTest
{
	@Test
	public void showsTextsAndReportsOneTouch()
	{
		Activity host = Robolectric.setupActivity(Activity.class);
		// A one-slot array, because the anonymous callback can only capture final locals but still
		// has to change the count.
		final int[] touches = {0};
		NotificationDialog dialog = new NotificationDialog(host, new NotificationDialog.NotificationDialogTouchCallback()
		{
			@Override
			public void onTouch()
			{
				touches[0]++;
			}
		});
		dialog.showDialog(R.drawable.gcm_icon, "Printer", "Your photo printer is nearby.");
		assertTrue(dialog.isShowing());
		assertEquals("Printer", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
		assertEquals("Your photo printer is nearby.", ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString());

		View panel = dialog.findViewById(R.id.notification_dialog);
		long now = SystemClock.uptimeMillis();
		// Down and up share one time and the point (5, 5), which makes a single tap inside the
		// panel, and the pair must count as one touch, not two.
		panel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		panel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
		assertEquals(1, touches[0]);
	}
}
