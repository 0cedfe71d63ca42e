// Stand-in for com.google.android.gms.location.SettingsClient (Google Play services location, not
// served by the registries). Only the members the app calls. The check reads the phone's
// LocationManager: satisfied when location is on and a provider fit for every request is
// enabled (GPS for high accuracy, network or GPS otherwise); when it is not, RESOLUTION_REQUIRED
// with the system location settings screen as the resolution, or SETTINGS_CHANGE_UNAVAILABLE when
// the phone has no such provider at all.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.List;

public class SettingsClient
{
	private final Context m_Context;

	SettingsClient(Context context)
	{
		m_Context = context;
	}

	public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request)
	{
		LocationManager manager = (LocationManager) m_Context.getSystemService(Context.LOCATION_SERVICE);
		List<String> all = manager.getAllProviders();
		boolean locationOn = Build.VERSION.SDK_INT < 28 || manager.isLocationEnabled();
		boolean satisfied = locationOn;
		boolean fixable = true;

		for (LocationRequest locationRequest : request.getLocationRequests())
		{
			boolean gpsOnly = locationRequest.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY;
			boolean enabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
					|| (!gpsOnly && manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
			boolean present = all.contains(LocationManager.GPS_PROVIDER)
					|| (!gpsOnly && all.contains(LocationManager.NETWORK_PROVIDER));
			satisfied &= enabled;
			fixable &= present;
		}

		if (satisfied)
			return Tasks.forResult(new LocationSettingsResponse());

		if (!fixable)
			return Tasks.forException(new ApiException(LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE, "SETTINGS_CHANGE_UNAVAILABLE"));

		// The real resolution opens a Google Play services dialog inside the app, while this one
		// opens the system location settings screen, where the user turns location on by hand.
		PendingIntent resolution = PendingIntent.getActivity(m_Context, 0,
				new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE);
		return Tasks.forException(new ResolvableApiException(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, "RESOLUTION_REQUIRED", resolution));
	}
}
