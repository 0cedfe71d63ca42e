/*
 * Feeds hand-built accelerometer events into an AccelerometerSensorEventListener under Robolectric
 * and counts its OnShake calls. The test checks three things: a resting or mild reading is no
 * shake, two strong readings 300 ms apart count once, and a strong reading at least a second after
 * them counts again.
 */
package com.evreza.sensor;

import static org.junit.Assert.assertEquals;

import android.hardware.Sensor;
import android.hardware.SensorEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/**
 * One shake of the phone restarts the snow globe once: a resting phone is no shake, and the
 * readings of one shake within a second count once.
 */
@RunWith(RobolectricTestRunner.class)
public class AccelerometerSensorEventListenerTest
{
	private int m_iShakes = 0;

	private final AccelerometerSensorEventListener m_Listener = new AccelerometerSensorEventListener()
	{
		@Override
		public void OnShake(SensorEvent event)
		{
			m_iShakes++;
		}
	};

	/**
	 * Builds an accelerometer event from the three axis values and passes it straight to
	 * onSensorChanged, with no sensor manager in between.
	 */
	private void Reading(float fX, float fY, float fZ)
	{
		m_Listener.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
				.setValues(new float[] { fX, fY, fZ }).build());
	}

	@Test
	public void strongReadingsCountOncePerSecond()
	{
		Reading(0f, 0f, 9.8f);
		Reading(5f, 5f, 9.8f);
		assertEquals(0, m_iShakes);

		Reading(25f, 0f, 9.8f);
		// The shadow clock moves 300 ms, inside the one-second window, so the opposite strong
		// reading belongs to the same shake.
		ShadowSystemClock.advanceBy(Duration.ofMillis(300));
		Reading(-25f, 0f, 9.8f);
		assertEquals(1, m_iShakes);

		// A further 1000 ms puts the next strong reading at least a second after both earlier
		// ones, so it counts as a second shake.
		ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
		Reading(0f, 25f, 9.8f);
		assertEquals(2, m_iShakes);
	}
}
