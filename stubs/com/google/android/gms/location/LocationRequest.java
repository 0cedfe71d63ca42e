// Stand-in for com.google.android.gms.location.LocationRequest (Google Play services location,
// not served by the registries). Only the members the app calls: the wished update intervals and
// the accuracy a location request asks for.
package com.google.android.gms.location;

public class LocationRequest
{
	public static final int PRIORITY_HIGH_ACCURACY = 100;
	public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

	private long m_lInterval = 3600000;
	private long m_lFastestInterval = 600000;
	private int m_iPriority = PRIORITY_BALANCED_POWER_ACCURACY;

	public LocationRequest setInterval(long millis)
	{
		m_lInterval = millis;
		return this;
	}

	public LocationRequest setFastestInterval(long millis)
	{
		m_lFastestInterval = millis;
		return this;
	}

	/**
	 * Nothing is checked here, whereas the real setters reject a negative interval or an unknown
	 * priority.
	 */
	public LocationRequest setPriority(int priority)
	{
		m_iPriority = priority;
		return this;
	}

	public int getPriority()
	{
		return m_iPriority;
	}
}
