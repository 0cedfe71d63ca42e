// Stand-in for com.google.android.gms.common.ConnectionResult (Google Play services base, not
// served by the registries). Only the member the app reads.
package com.google.android.gms.common;

public class ConnectionResult
{
	public static final int SUCCESS = 0;
}
