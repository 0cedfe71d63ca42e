/*
 * Opens the snow-globe screen from the editor with the EditorHandOver steps, brings its result
 * back, and then inspects the editor's garnish list. Before each test a simulated accelerometer is
 * registered, because the snow-globe screen listens for it. A single strong sensor event makes the
 * screen's Next button appear. The returned layers must be exactly one type-3 and one type-6 item
 * that share a positive compose ID, and a later print must carry a mask file that decodes.
 */
package com.evreza.libactivity;

import static com.evreza.libactivity.EditorHandOver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;

import com.evreza.pringo3.PrinterActivity;
import com.evreza.pringo3.R;
import com.evreza.ui.drawview.garnishitem.GarnishItem;
import com.evreza.utility.FileUtility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * The snow globe from the editor: the edited picture goes to the snow-globe screen, its particle
 * layers come back as one grouped colour + GS garnish, and a print then carries the GS mask; a
 * snow globe left with Back adds nothing and can be opened again.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorSnowGlobeTest
{
	private final Context m_Context = RuntimeEnvironment.getApplication();
	/**
	 * Set in AddAccelerometer, so the event built in the first test names the same sensor the
	 * manager holds.
	 */
	private Sensor m_Accelerometer = null;

	@Before
	public void AddAccelerometer()
	{
		m_Accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// The sensor from newInstance is not listed by the SensorManager until addSensor registers
		// it.
		shadowOf((SensorManager) m_Context.getSystemService(Context.SENSOR_SERVICE)).addSensor(m_Accelerometer);
	}

	private static ArrayList<GarnishItem> OfType(PictureEditActivity editor, int iType)
	{
		// Collects the editor's items of one type, keeping the garnish list's order.
		ArrayList<GarnishItem> items = new ArrayList<GarnishItem>();
		for(GarnishItem item : editor.m_EditDrawView.GetGarnishList())
			if(item.GetType() == iType) items.add(item);
		return items;
	}

	@Test
	public void snowGlobeLayersComeBackAndPrintWithTheirMask() throws Exception
	{
		PictureEditActivity editor = StartEditor("ada", 1, Color.BLUE);
		editor.findViewById(R.id.m_SnowGlobeImageButton).performClick();
		ShadowActivity.IntentForResult started = Started(editor, SnowGlobeActivity.class, 38);
		// The picture sent is a real, decodable image; no mask is sent yet because the editor has
		// no GS layer.
		assertNotNull(BitmapFactory.decodeFile(started.intent.getStringExtra("BUNDLE_MSG_PRINT_PHOTO_PATH")));
		assertNull(started.intent.getStringExtra("BUNDLE_MSG_PRINT_MASK_PATH"));
		// a second tap while the snow globe is open starts nothing
		editor.findViewById(R.id.m_SnowGlobeImageButton).performClick();
		assertNull(shadowOf(editor).peekNextStartedActivityForResult());

		final SnowGlobeActivity globe = Open(SnowGlobeActivity.class, started);
		// Waits until the screen has selected its first globe and registered its accelerometer
		// listener; an event sent earlier would reach no listener.
		WaitFor(new Callable<Boolean>() { public Boolean call() { return globe.m_iSelectSnowGlobe == 0 && globe.m_AccelerometerSensorEventListener != null; } });
		// The x reading of 30 m/s² is far above the 9.8 of gravity on z; after it the test waits
		// for Next to become visible.
		shadowOf((SensorManager) m_Context.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(m_Accelerometer).setValues(new float[] { 30f, 0f, 9.8f }).build());
		WaitFor(new Callable<Boolean>() { public Boolean call() { return globe.m_NextButton.getVisibility() == View.VISIBLE; } });
		globe.m_NextButton.performClick();
		// ReturnTo waits until Next has made the globe finish, then passes its result to the
		// editor.
		ReturnTo(editor, started, globe);

		ArrayList<GarnishItem> colour = OfType(editor, 3);
		ArrayList<GarnishItem> gs = OfType(editor, 6);
		assertEquals(1, colour.size());
		assertEquals(1, gs.size());
		// A compose ID above 0 that is equal on both items ties them into one group.
		assertTrue(colour.get(0).GetComposeID() > 0);
		assertEquals(colour.get(0).GetComposeID(), gs.get(0).GetComposeID());

		// printed now, the GS layer goes to the printer as the mask
		editor.findViewById(R.id.m_PrintImageButton).performClick();
		Idle(100);
		ShadowDialog.getLatestDialog().findViewById(R.id.m_PrintCountOKButton).performClick();
		ShadowActivity.IntentForResult print = Started(editor, PrinterActivity.class, 19);
		// The print intent's mask path now decodes to an image.
		assertNotNull(BitmapFactory.decodeFile(print.intent.getStringExtra("BUNDLE_MSG_PRINT_MASK_PATH")));
	}

	@Test
	public void snowGlobeLeftWithBackAddsNothingAndOpensAgain() throws Exception
	{
		PictureEditActivity editor = StartEditor("ada", 1, Color.BLUE);
		// The item count before opening, used to show that Back adds nothing.
		int iItems = editor.m_EditDrawView.GetGarnishList().size();
		editor.findViewById(R.id.m_SnowGlobeImageButton).performClick();
		ShadowActivity.IntentForResult started = Started(editor, SnowGlobeActivity.class, 38);
		SnowGlobeActivity globe = Open(SnowGlobeActivity.class, started);
		globe.m_BackButton.performClick();
		ReturnTo(editor, started, globe);

		assertEquals(iItems, editor.m_EditDrawView.GetGarnishList().size());
		// A new tap starts the screen again, so returning released the guard that stopped the
		// second tap in the first test.
		editor.findViewById(R.id.m_SnowGlobeImageButton).performClick();
		Started(editor, SnowGlobeActivity.class, 38);
	}

	@Test
	public void snowGlobeThatCannotBeWrittenShowsTheErrorAndOpensLater() throws Exception
	{
		PictureEditActivity editor = StartEditor("ada", 1, Color.BLUE);
		// the phone's storage refuses the picture the snow globe is to get
		File blocked = new File(FileUtility.GetSDAppRootPath(editor) + "/temp/SnowGlobePhoto.png");
		assertTrue(blocked.mkdirs());
		editor.findViewById(R.id.m_SnowGlobeImageButton).performClick();
		Idle(100);
		assertNull(shadowOf(editor).peekNextStartedActivityForResult());
		// Nothing started, and the latest alert carries CREATE_BITMAP_OUT_OF_MEMORY.
		assertEquals(editor.getString(R.string.CREATE_BITMAP_OUT_OF_MEMORY), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// Removing the blocking directory lets the next tap write the picture and start the
		// screen, so the failure did not leave the button locked.
		assertTrue(blocked.delete());
		editor.findViewById(R.id.m_SnowGlobeImageButton).performClick();
		Started(editor, SnowGlobeActivity.class, 38);
	}
}
