/*
 * Passes every call straight to FlurryAgent, so callers need not import the agent. init must come
 * before sessions and events, and each onStartSession is paired with an onEndSession on the same
 * context.
 */
package com.evreza.Flurry;

import android.content.Context;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's one door to the analytics agent: screens start and end sessions here and name what the
 * user did. The event with a parameter is a timed one; endTimedEvent closes it.
 */
public class FlurryUtility
{
	public static void init(Context context, String strApiKey)
	{
		FlurryAgent.init( context, strApiKey );
	}

	public static void setLogEnabled(boolean boEnabled)
	{
		FlurryAgent.setLogEnabled( boEnabled );
	}

	public static void onStartSession(Context context, String strApiKey)
	{
		FlurryAgent.onStartSession( context, strApiKey );
	}

	public static void onEndSession(Context context)
	{
		FlurryAgent.onEndSession( context );
	}

	public static void logEvent(String strEvent)
	{
		FlurryAgent.logEvent( strEvent );
	}

	public static void logEvent(String strEvent, String strParamKey, String strParamValue)
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put( strParamKey, strParamValue );
		// The true flag makes the event timed, so it stays open until endTimedEvent is called with
		// the same event name.
		FlurryAgent.logEvent( strEvent, params, true );
	}

	public static void endTimedEvent(String strEvent)
	{
		FlurryAgent.endTimedEvent( strEvent );
	}
}
