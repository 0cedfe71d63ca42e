package com.evreza.libactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.evreza.prinfan.R;
import com.evreza.ui.drawview.DrawView;
import com.evreza.ui.drawview.garnishitem.GarnishItem;
import com.evreza.utility.FileUtility;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The photo editor opened on a photo, as the album screens start it.
 */
@RunWith(RobolectricTestRunner.class)
public class PictureEditActivityTest
{
	private Intent m_Intent;

	@Before
	public void setUp()
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String strPath = FileUtility.GetSDAppRootPath(RuntimeEnvironment.getApplication()) + "/photo.png";
		Bitmap photo = Bitmap.createBitmap(600, 900, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		assertTrue(FileUtility.SaveBitmap(strPath, photo, Bitmap.CompressFormat.PNG));
		m_Intent = new Intent().putExtra("BUNDLE_MSG_SELECT_PHOTO_PATH", strPath);
	}

	private static String Types(DrawView view)
	{
		StringBuilder sb = new StringBuilder();
		for(GarnishItem gi : view.GetGarnishList())
			sb.append(gi.GetType());
		return sb.toString();
	}

	@Test
	public void textQrAndFilterEditsSurviveTheActivityBeingRecreated() throws Exception
	{
		ActivityController<PictureEditActivity> controller = Robolectric.buildActivity(PictureEditActivity.class, m_Intent).setup();
		PictureEditActivity activity = controller.get();
		DrawView view = activity.m_EditDrawView;
		assertEquals("01", Types(view));
		assertTrue(view.IsVertical());
		assertFalse(view.IsEdit());

		activity.onActivityResult(25, -1, new Intent().putExtra("message", "Hi").putExtra("font_path", "")
				.putExtra("font_color", Color.BLUE).putExtra("color_type", 0));
		activity.onActivityResult(25, -1, new Intent().putExtra("message", "Gold").putExtra("font_path", "")
				.putExtra("font_color", Color.GRAY).putExtra("color_type", 1));
		activity.onActivityResult(26, -1, new Intent().putExtra("color", Color.BLACK)
				.putExtra("qrcode", new QRCodeWriter().encode("hello", BarcodeFormat.QR_CODE, 1, 1)));
		assertEquals("01364", Types(view));
		assertTrue(view.HaveGSGarnish());

		activity.findViewById(R.id.m_FilterImageButton).performClick();
		activity.m_FilterAdapter.OnClickItem(3);
		assertEquals("IMAGE_FILTER_TYPE_IP_30", view.GetEditPhotoGarnishItem().GetFilter());

		activity.findViewById(R.id.m_RotateImageButton).performClick();
		assertFalse(view.IsVertical());

		Bundle state = new Bundle();
		controller.saveInstanceState(state);
		PictureEditActivity restored = Robolectric.buildActivity(PictureEditActivity.class, m_Intent).setup(state).get();
		assertEquals("01364", Types(restored.m_EditDrawView));
		assertFalse(restored.m_EditDrawView.IsVertical());
		assertEquals("IMAGE_FILTER_TYPE_IP_30", restored.m_EditDrawView.GetEditPhotoGarnishItem().GetFilter());
	}

	@Test
	public void savedPictureKeepsItsGoldLayerForTheNextEdit() throws Exception
	{
		PictureEditActivity activity = Robolectric.buildActivity(PictureEditActivity.class, m_Intent).setup().get();
		activity.onActivityResult(25, -1, new Intent().putExtra("message", "Gold").putExtra("font_path", "")
				.putExtra("font_color", Color.GRAY).putExtra("color_type", 1));

		activity.findViewById(R.id.m_SaveImageButton).performClick();
		for(int i = 0; i < 100 && (activity.m_EditFileUri == null || activity.m_SavePictureHintDialog.isShowing()); i++)
		{
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		assertNotNull(activity.m_EditFileUri);
		String strSaved = activity.m_EditFileUri.getPath();
		assertTrue(strSaved.contains("/Pringo3/HITI_EDIT"));

		PictureEditActivity again = Robolectric.buildActivity(PictureEditActivity.class,
				new Intent().putExtra("BUNDLE_MSG_SELECT_PHOTO_PATH", strSaved)).setup().get();
		assertEquals("017", Types(again.m_EditDrawView));
	}

	@Test
	public void bordersStampsBrushAndRollerComeFromTheirCatalogs() throws Exception
	{
		PictureEditActivity activity = Robolectric.buildActivity(PictureEditActivity.class, m_Intent).setup().get();
		DrawView view = activity.m_EditDrawView;

		activity.findViewById(R.id.m_BorderImageButton).performClick();
		Idle();
		activity.m_BorderAdapter.OnClickItem(0);
		assertNotNull(view.GetBorderGarnishItem(2));

		activity.findViewById(R.id.m_ColorGarnishImageButton).performClick();
		Idle();
		activity.m_GarnishAdapter.OnClickItem(0);
		assertEquals("0123", Types(view));

		activity.findViewById(R.id.m_BrushAndRollerImagebutton).performClick();
		activity.findViewById(R.id.m_BrushImageButton).performClick();
		Stroke(view);
		activity.findViewById(R.id.m_ApplyBrushButton).performClick();
		// the brush tab opens on the gold/silver brush
		assertEquals("01236", Types(view));

		activity.findViewById(R.id.m_BrushAndRollerImagebutton).performClick();
		activity.findViewById(R.id.m_RollerImageButton).performClick();
		Idle();
		activity.m_RollerAdapter.OnClickItem(0);
		Stroke(view);
		activity.findViewById(R.id.m_ApplyRollerButton).performClick();
		assertEquals("012363", Types(view));
	}

	private static void Idle() throws InterruptedException
	{
		for(int i = 0; i < 10; i++)
		{
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
	}

	private static void Stroke(DrawView view)
	{
		long t = SystemClock.uptimeMillis();
		int[][] points = { { MotionEvent.ACTION_DOWN, 200 }, { MotionEvent.ACTION_MOVE, 400 }, { MotionEvent.ACTION_UP, 400 } };
		for(int[] p : points)
		{
			MotionEvent event = MotionEvent.obtain(t, t, p[0], p[1], 300, 0);
			view.onTouchEvent(event);
			event.recycle();
		}
	}
}
