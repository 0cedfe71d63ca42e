// Stand-in for com.google.android.gms.location.FusedLocationProviderClient (Google Play services
// location, not served by the registries). Only the members the app calls: the last location is
// the newest last-known fix of the phone's enabled location providers, or null.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FusedLocationProviderClient
{
	private final Context m_Context;

	FusedLocationProviderClient(Context context)
	{
		m_Context = context;
	}

	public Task<Location> getLastLocation()
	{
		LocationManager manager = (LocationManager) m_Context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		try
		{
			for (String provider : manager.getProviders(true))
			{
				Location location = manager.getLastKnownLocation(provider);
				if (location != null && (best == null || location.getTime() > best.getTime()))
					best = location;
			}
		}
		catch (SecurityException e)
		{
			return Tasks.forException(e);
		}
		return Tasks.forResult(best);
	}
}
