/*
 * Robolectric tests for SnowGlobeActivity that send fake accelerometer readings and advance the
 * main looper until the activity's loaders and particle frames catch up. Before each test, an
 * accelerometer is registered with the shadow SensorManager so the activity finds a sensor to
 * listen to. Build writes a 400×600 green PNG into the app's temp folder and passes its path as
 * BUNDLE_MSG_PRINT_PHOTO_PATH. The tests read the activity's package-visible fields directly, so
 * renaming those fields breaks them.
 */
package com.evreza.libactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;

import com.evreza.utility.FileUtility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The snow globe as PictureEditActivity opens it: the first style is picked, a shake drops its
 * particles, Next appears when they settle and returns the colour and GS particle layers.
 */
@RunWith(RobolectricTestRunner.class)
public class SnowGlobeActivityTest
{
	private final Context m_Context = RuntimeEnvironment.getApplication();
	private Sensor m_Accelerometer = null;

	@Before
	public void AddAccelerometer()
	{
		m_Accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf((SensorManager) m_Context.getSystemService(Context.SENSOR_SERVICE)).addSensor(m_Accelerometer);
	}

	private SnowGlobeActivity Start() throws Exception
	{
		return Build().get();
	}

	private ActivityController<SnowGlobeActivity> Build() throws Exception
	{
		// The folder is created before the save, and the save result is asserted, so a failed
		// write fails the test here instead of inside the activity.
		String strTemp = FileUtility.GetSDAppRootPath(m_Context) + "/temp";
		FileUtility.CreateFolder(strTemp);
		Bitmap photo = Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.GREEN);
		assertTrue(FileUtility.SaveBitmap(strTemp + "/SnowGlobePhoto.png", photo, Bitmap.CompressFormat.PNG));

		Intent intent = new Intent(m_Context, SnowGlobeActivity.class);
		intent.putExtra("BUNDLE_MSG_PRINT_PHOTO_PATH", strTemp + "/SnowGlobePhoto.png");
		return Robolectric.buildActivity(SnowGlobeActivity.class, intent).setup();
	}

	/** Lets the loaders' worker threads and the particle frames run until the condition holds. */
	private static void WaitFor(Callable<Boolean> condition) throws Exception
	{
		// Each round sleeps 20 ms of real time for worker threads, then advances the main looper
		// 100 ms. After at most 300 rounds (about 6 s real, 30 s simulated), the condition is
		// checked once more, so a timeout fails the test.
		for(int i = 0; i < 300 && !condition.call(); i++)
		{
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertTrue(condition.call());
	}

	private void Shake(float fX)
	{
		// The reading is (fX, 0, 9.8). An fX of 0 leaves only the gravity component, while 30 adds
		// a strong sideways push.
		shadowOf((SensorManager) m_Context.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(m_Accelerometer).setValues(new float[] { fX, 0f, 9.8f }).build());
	}

	@Test
	public void shakeDropsTheParticlesAndNextReturnsTheirLayers() throws Exception
	{
		final SnowGlobeActivity activity = Start();
		WaitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				return activity.m_iSelectSnowGlobe == 0 && activity.m_AccelerometerSensorEventListener != null;
			}
		});
		// Next stays GONE until the particles have dropped and settled.
		assertEquals(View.GONE, activity.m_NextButton.getVisibility());

		// a phone lying still (1 g) is no shake
		Shake(0f);
		// Two seconds of looper time pass without any particles appearing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(activity.m_SnowGlobeView.HaveParticle());

		Shake(30f);
		WaitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				return activity.m_NextButton.getVisibility() == View.VISIBLE;
			}
		});
		assertTrue(activity.m_SnowGlobeView.HaveParticle());

		activity.m_NextButton.performClick();
		WaitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				return activity.isFinishing();
			}
		});
		// The activity must return result code 38. The colour layer must be 1200×1800, three times
		// the 400×600 source on each side.
		assertEquals(38, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getResultIntent();
		Bitmap colour = BitmapFactory.decodeFile(result.getStringExtra("BUNDLE_MSG_PARTICLE_COLOR_PATH"));
		assertEquals(1200, colour.getWidth());
		assertEquals(1800, colour.getHeight());
		// the style holds a GS particle (tys_star), so its layer comes back as well
		assertNotNull(BitmapFactory.decodeFile(result.getStringExtra("BUNDLE_MSG_PARTICLE_GS_PATH")));
	}

	@Test
	public void hintTickedAsDontShowStaysHidden() throws Exception
	{
		// On first start the hint dialog is showing. Ticking the box and pressing Cancel closes
		// it. ShadowDialog.reset clears the latest-dialog record, so a null afterwards shows that
		// the second activity opened no hint at all.
		SnowGlobeActivity first = Start();
		Dialog hint = ShadowDialog.getLatestDialog();
		assertTrue(hint.isShowing());
		first.m_SnowGlobeHintCheckBox.performClick();
		first.m_CancelButton.performClick();
		assertFalse(hint.isShowing());

		ShadowDialog.reset();
		Start();
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void shakesAreHeardOnlyWhileTheScreenIsShown() throws Exception
	{
		// Build returns the controller so the lifecycle can be driven. Pausing must unregister the
		// sensor listener and resuming must register the same listener again.
		ActivityController<SnowGlobeActivity> controller = Build();
		final SnowGlobeActivity activity = controller.get();
		WaitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				return activity.m_AccelerometerSensorEventListener != null;
			}
		});
		ShadowSensorManager sensors = shadowOf((SensorManager) m_Context.getSystemService(Context.SENSOR_SERVICE));
		controller.pause();
		assertFalse(sensors.hasListener(activity.m_AccelerometerSensorEventListener));
		controller.resume();
		assertTrue(sensors.hasListener(activity.m_AccelerometerSensorEventListener));
	}
}
