/*
 * Reduces each accelerometer event to its strength in g and passes strong ones to the subclass's
 * OnShake, spaced at least SHAKE_INTERVAL_MS apart by one stored timestamp.
 */
package com.evreza.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * Shake detection on the accelerometer: a reading whose strength (in g, gravity included) passes
 * SHAKE_THRESHOLD_G is a shake, and OnShake runs for it unless another shake ran less than
 * SHAKE_INTERVAL_MS before.
 */
public abstract class AccelerometerSensorEventListener implements SensorEventListener
{
	public static final float SHAKE_THRESHOLD_G = 2.0f;
	public static final long SHAKE_INTERVAL_MS = 1000;

	/**
	 * Starts one interval in the past so the first shake passes even at boot: at lNow 0, 0 -
	 * (-1000) = 1000 is not below 1000.
	 */
	private long m_lLastShakeTime = -SHAKE_INTERVAL_MS;

	public abstract void OnShake(SensorEvent event);

	@Override
	public void onSensorChanged(SensorEvent event)
	{
		if(event.sensor != null && event.sensor.getType() != Sensor.TYPE_ACCELEROMETER)
			return;

		// A device at rest reads about 1 g; (19.6, 0, 9.81) m/s² gives about 2.24 g, which counts
		// as a shake.
		float fX = event.values[0] / SensorManager.GRAVITY_EARTH;
		float fY = event.values[1] / SensorManager.GRAVITY_EARTH;
		float fZ = event.values[2] / SensorManager.GRAVITY_EARTH;
		float fG = (float) Math.sqrt(fX * fX + fY * fY + fZ * fZ);
		if(fG < SHAKE_THRESHOLD_G)
			return;

		long lNow = SystemClock.elapsedRealtime();
		if(lNow - m_lLastShakeTime < SHAKE_INTERVAL_MS)
			return;
		m_lLastShakeTime = lNow;
		OnShake(event);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}
}
