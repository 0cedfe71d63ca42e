// Stand-in for com.google.android.gms.common.GoogleApiAvailability (Google Play services base,
// not served by the registries). Only the members the app calls. The Play services this app
// uses are the stand-ins beside this class, which are always there, so the check answers
// SUCCESS.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability
{
	private static final GoogleApiAvailability s_Instance = new GoogleApiAvailability();

	private GoogleApiAvailability()
	{
	}

	public static GoogleApiAvailability getInstance()
	{
		return s_Instance;
	}

	public int isGooglePlayServicesAvailable(Context context)
	{
		return ConnectionResult.SUCCESS;
	}
}
