// Stand-in for com.google.android.gms.location.LocationSettingsRequest (Google Play services
// location, not served by the registries): the location requests whose settings are checked.
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LocationSettingsRequest
{
	private final List<LocationRequest> m_Requests;

	private LocationSettingsRequest(List<LocationRequest> requests)
	{
		m_Requests = Collections.unmodifiableList(new ArrayList<LocationRequest>(requests));
	}

	List<LocationRequest> getLocationRequests()
	{
		return m_Requests;
	}

	public static final class Builder
	{
		private final List<LocationRequest> m_Requests = new ArrayList<LocationRequest>();

		public Builder addLocationRequest(LocationRequest request)
		{
			m_Requests.add(request);
			return this;
		}

		public LocationSettingsRequest build()
		{
			return new LocationSettingsRequest(m_Requests);
		}
	}
}
