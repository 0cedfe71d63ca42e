// Stand-in for com.google.android.gms.location.LocationSettingsStatusCodes (Google Play services
// location, not served by the registries): the status codes of a failed settings check.
package com.google.android.gms.location;

public final class LocationSettingsStatusCodes
{
	/** The settings are off, and a screen the user can answer can turn them on. */
	public static final int RESOLUTION_REQUIRED = 6;
	/** The settings are off, and nothing on this phone can turn them on. */
	public static final int SETTINGS_CHANGE_UNAVAILABLE = 8502;

	private LocationSettingsStatusCodes()
	{
	}
}
