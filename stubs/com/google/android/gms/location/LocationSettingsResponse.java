// Stand-in for com.google.android.gms.location.LocationSettingsResponse (Google Play services
// location, not served by the registries): the answer of a satisfied settings check.
package com.google.android.gms.location;

public class LocationSettingsResponse
{
	/**
	 * Carries no location settings states, unlike the real response.
	 */
	LocationSettingsResponse()
	{
	}
}
