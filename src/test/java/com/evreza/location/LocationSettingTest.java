/*
 * Robolectric tests for LocationSetting.start and LocationSetting.getLastKnownLocation, with
 * SettingScreen as the calling activity. Each test gets a fresh screen and sets the shadowed
 * permission, rationale flag and LocationManager state. It then calls start with request code 99
 * and idles the main looper so posted callbacks reach onLocationSettingOpen. Outcomes are read
 * from m_boOpen, the last permission request, the last intent-sender request and the next started
 * activity.
 */
package com.evreza.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * LocationSetting.start(activity, 99), as the printer screens call it: the location permission
 * is asked for (with the screen's explanation when the user refused before), and the settings
 * check reports to the screen's ISetting.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationSettingTest
{
	/** A screen like the app's printer screens: it only records the answers. */
	public static class SettingScreen extends Activity implements ILocation.ISetting
	{
		/**
		 * Null means no report has arrived. Tests use assertNull to show that start has not
		 * reported yet.
		 */
		Boolean m_boOpen = null;

		@Override
		public String getExplainMessage()
		{
			// The rationale dialog must show this text exactly.
			return "Location is needed to join the printer";
		}

		@Override
		public void onLocationSettingOpen(boolean open)
		{
			m_boOpen = open;
		}
	}

	private SettingScreen m_Screen;
	private LocationManager m_LocationManager;

	@Before
	public void setUp()
	{
		m_Screen = Robolectric.setupActivity(SettingScreen.class);
		m_LocationManager = (LocationManager) m_Screen.getSystemService(Context.LOCATION_SERVICE);
	}

	private void grant()
	{
		// Only coarse location is granted, and the tests show that this alone satisfies both start
		// and getLastKnownLocation.
		shadowOf(m_Screen.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	private void startAndWait()
	{
		LocationSetting.start(m_Screen, 99);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void grantedAndLocationOnReportsOpen()
	{
		grant();
		startAndWait();
		assertEquals(Boolean.TRUE, m_Screen.m_boOpen);
	}

	@Test
	public void missingPermissionIsAsked()
	{
		startAndWait();
		ShadowActivity.PermissionsRequest request = shadowOf(m_Screen).getLastRequestedPermission();
		assertEquals(99, request.requestCode);
		assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, request.requestedPermissions[0]);
		assertNull(m_Screen.m_boOpen);
	}

	@Test
	public void refusedBeforeExplainsFirst()
	{
		// With the rationale flag set and no grant, start must show the explanation dialog first
		// and request the permission only after its positive button.
		shadowOf(m_Screen.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION, true);
		startAndWait();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Location is needed to join the printer", shadowOf(dialog).getMessage().toString());
		assertNull(shadowOf(m_Screen).getLastRequestedPermission());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(99, shadowOf(m_Screen).getLastRequestedPermission().requestCode);
	}

	@Test
	public void locationOffOpensTheSystemSettingsThenNoWayReportsClosed()
	{
		grant();
		// With location disabled but providers present, start must make an intent-sender request
		// with code 99 and open the location source settings, without reporting. After both
		// providers are removed, a second start reports false.
		shadowOf(m_LocationManager).setLocationEnabled(false);
		startAndWait();
		ShadowActivity.IntentSenderRequest request = shadowOf(m_Screen).getLastIntentSenderRequest();
		assertEquals(99, request.requestCode);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(m_Screen.getApplication()).getNextStartedActivity().getAction());
		assertNull(m_Screen.m_boOpen);

		shadowOf(m_LocationManager).removeProvider(LocationManager.GPS_PROVIDER);
		shadowOf(m_LocationManager).removeProvider(LocationManager.NETWORK_PROVIDER);
		startAndWait();
		assertEquals(Boolean.FALSE, m_Screen.m_boOpen);
	}

	@Test
	public void lastKnownLocationNeedsThePermission()
	{
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(25.03);
		fix.setLongitude(121.56);
		fix.setTime(System.currentTimeMillis());
		shadowOf(m_LocationManager).simulateLocation(fix);

		// The array starts as the fix, not null, so the first assertNull proves the listener was
		// called with null. A skipped callback would leave the fix in place and fail the check.
		final Location[] got = {fix};
		ILocation.IGetLastKnown listener = new ILocation.IGetLastKnown()
		{
			@Override
			public void setLocation(Location location)
			{
				got[0] = location;
			}

			@Override
			public String getExplainMessage()
			{
				return null;
			}
		};
		LocationSetting.getLastKnownLocation(m_Screen, listener);
		assertNull(got[0]);

		grant();
		// Once permission is granted, the simulated network fix must reach the listener after the
		// looper idles, with latitude 25.03 within 1e-9.
		LocationSetting.getLastKnownLocation(m_Screen, listener);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(25.03, got[0].getLatitude(), 1e-9);
	}
}
