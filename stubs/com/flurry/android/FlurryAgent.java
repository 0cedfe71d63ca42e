// Stand-in for com.flurry.android.FlurryAgent (Flurry analytics SDK, not on the registries): keeps
// the session state inside the app and writes events to logcat when logging is on; nothing is
// sent anywhere.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent
{
	private static final String TAG = "FlurryAgent";

	private static String s_strApiKey = null;
	private static boolean s_boLogEnabled = false;
	private static int s_iSessions = 0;

	private FlurryAgent()
	{
	}

	public static void init(Context context, String strApiKey)
	{
		s_strApiKey = strApiKey;
	}

	public static void setLogEnabled(boolean boEnabled)
	{
		s_boLogEnabled = boEnabled;
	}

	public static void onStartSession(Context context, String strApiKey)
	{
		s_iSessions++;
		Log( "onStartSession " + strApiKey + " (" + s_iSessions + ")" );
	}

	public static void onEndSession(Context context)
	{
		if( s_iSessions > 0 ) s_iSessions--;
		Log( "onEndSession (" + s_iSessions + ")" );
	}

	public static void logEvent(String strEvent)
	{
		Log( "logEvent " + strEvent );
	}

	public static void logEvent(String strEvent, Map<String, String> params, boolean boTimed)
	{
		Log( "logEvent " + strEvent + " " + params + ( boTimed ? " timed" : "" ) );
	}

	public static void endTimedEvent(String strEvent)
	{
		Log( "endTimedEvent " + strEvent );
	}

	private static void Log(String strMessage)
	{
		if( s_boLogEnabled ) Log.i( TAG, "[" + s_strApiKey + "] " + strMessage );
	}
}
