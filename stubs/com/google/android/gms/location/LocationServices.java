// Stand-in for com.google.android.gms.location.LocationServices (Google Play services location,
// not served by the registries). Only the members the app calls. Its clients answer from the
// phone's own LocationManager: the settings are satisfied when location is on, and the last
// location is the newest fix a provider holds (none unless something, e.g. a test, set one).
package com.google.android.gms.location;

import android.app.Activity;

public class LocationServices
{
	private LocationServices()
	{
	}

	public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity)
	{
		return new FusedLocationProviderClient(activity);
	}

	public static SettingsClient getSettingsClient(Activity activity)
	{
		return new SettingsClient(activity);
	}
}
