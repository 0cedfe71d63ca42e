/*
 * JUnit rule that, before each test, starts a MakerWebServer, points WebRequestNew at it through a
 * system property, mounts external storage and grants the runtime permissions. After each test it
 * clears the property and stops the server. The static helpers build MainActivity and run the main
 * looper until the menu layout becomes visible.
 */
package com.evreza.pringo3;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.evreza.web.WebRequestNew;
import com.evreza.web.server.MakerWebServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Test rule: the phone as the app finds it when started (permissions allowed, storage mounted,
 * the stand-in web server on a free loopback port); StartMenu starts MainActivity and waits
 * until the splash gives way to the menu.
 */
public class AppStartRule extends ExternalResource
{
	/**
	 * Public so tests can add server data; null until before runs.
	 */
	public MakerWebServer m_Server = null;

	@Override
	protected void before() throws Throwable
	{
		// Port 0 lets the system pick a free port, and GetAddress then reports the one actually
		// used.
		m_Server = new MakerWebServer(0);
		m_Server.Start();
		// This must be set before any activity makes a request, or requests would go to the
		// address the property otherwise selects.
		System.setProperty(WebRequestNew.SERVER_PROPERTY, m_Server.GetAddress());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION,
				android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE,
				android.Manifest.permission.CAMERA, android.Manifest.permission.READ_PHONE_STATE);
	}

	@Override
	protected void after()
	{
		// Clearing the property keeps a later test from using this run's address after the server
		// stops.
		System.clearProperty(WebRequestNew.SERVER_PROPERTY);
		m_Server.Stop();
	}

	/** MainActivity started with this intent (null: from the launcher), once its menu shows. */
	public static MainActivity StartMenu(Intent intent) throws Exception
	{
		return WaitForMenu(Robolectric.buildActivity(MainActivity.class, intent).setup().get());
	}

	/** Runs the main looper (the location check's answer first) until the splash gives way to the menu. */
	public static MainActivity WaitForMenu(MainActivity activity) throws Exception
	{
		// The first idle runs what is already queued before the loop starts.
		shadowOf(Looper.getMainLooper()).idle();
		View menu = activity.findViewById(R.id.m_MenuLinearLayout);
		// Up to 200 rounds, each advancing the looper clock by 100 ms and sleeping 20 ms of real
		// time; the activity is returned even if the menu never appears.
		for(int i = 0 ; i < 200 && menu.getVisibility() != View.VISIBLE ; i++)
		{
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			Thread.sleep(20);
		}
		return activity;
	}
}
