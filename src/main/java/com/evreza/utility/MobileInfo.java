/*
 * Static helpers that read the clock, the telephony and location services, and a private
 * preferences file. Nothing is kept in memory, so every call asks the system anew. The time stamps
 * use Locale.US so their digits stay ASCII whatever the phone's language. The country code is
 * written to the pref_mobile_info preferences under APP_COUNTRY_CODE.
 */
package com.evreza.utility;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Pair;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Facts about the phone and the moment: time stamps in the forms the app stores and sends, the
 * phone's IMEI, its last known location, and the calling code of the country it is in, as the
 * country-code lookup found it ("" when the lookup timed out).
 */
public class MobileInfo
{
	private static final String PREF_MOBILE_INFO = "pref_mobile_info";

	/** Local time as yyyyMMddHHmmss, e.g. for file names. */
	public static String GetTimeStamp()
	{
		return new SimpleDateFormat( "yyyyMMddHHmmss", Locale.US ).format( new Date() );
	}

	/** Today as yyyy-MM-dd, the form java.sql.Date.valueOf reads back. */
	public static String GetSQLDateStamp()
	{
		return new SimpleDateFormat( "yyyy-MM-dd", Locale.US ).format( new Date() );
	}

	/** Microseconds since 1970, to tell apart messages of the same second. */
	public static long GetMicroSecondStamp()
	{
		// Wall-clock milliseconds times 1000, plus the microsecond digits of the monotonic clock.
		// Example: 1,500,000,000,000 ms with nanoTime 7,654,321 gives 7,654,321 / 1000 = 7,654,
		// and 7,654 % 1000 = 654, so the result is 1,500,000,000,000,654.
		return System.currentTimeMillis() * 1000L + ( System.nanoTime() / 1000L ) % 1000L;
	}

	/** The phone's IMEI, or "" when the phone has none or the app may not read it. */
	@SuppressWarnings({"deprecation", "MissingPermission"})
	public static String GetIMEI(Context context)
	{
		String strIMEI = null;
		try
		{
			TelephonyManager tm = (TelephonyManager) context.getSystemService( Context.TELEPHONY_SERVICE );
			// getDeviceId throws SecurityException without the phone permission, which is caught
			// below; it returns null when no id is available, and both cases end as "".
			if( tm != null ) strIMEI = tm.getDeviceId();
		}
		catch( SecurityException e )
		{
			// READ_PHONE_STATE not granted, or a system too new to give it to apps.
			strIMEI = null;
		}
		return ( strIMEI == null ) ? "" : strIMEI;
	}

	/**
	 * (latitude, longitude) of the newest last-known location of any provider, as text; ("", "")
	 * when there is none or the location permission is missing.
	 */
	@SuppressWarnings("MissingPermission")
	public static Pair<String, String> GetLocation(Context context)
	{
		Location best = null;
		// Below API 23 permissions are granted at install, so no check is made; from 23 on, either
		// fine or coarse location is enough.
		if( Build.VERSION.SDK_INT < 23 ||
				context.checkSelfPermission( Manifest.permission.ACCESS_FINE_LOCATION ) == PackageManager.PERMISSION_GRANTED ||
				context.checkSelfPermission( Manifest.permission.ACCESS_COARSE_LOCATION ) == PackageManager.PERMISSION_GRANTED )
		{
			LocationManager lm = (LocationManager) context.getSystemService( Context.LOCATION_SERVICE );
			if( lm != null )
			{
				// Only enabled providers are asked. Each cached fix is compared by its time so the
				// most recent wins; a GPS fix from an hour ago loses to a network fix from a
				// minute ago.
				for( String strProvider : lm.getProviders( true ) )
				{
					Location location = lm.getLastKnownLocation( strProvider );
					if( location != null && ( best == null || location.getTime() > best.getTime() ) )
						best = location;
				}
			}
		}

		if( best == null ) return new Pair<String, String>( "", "" );
		return new Pair<String, String>( String.valueOf( best.getLatitude() ), String.valueOf( best.getLongitude() ) );
	}

	/** Keeps the country calling code found at start-up; "" marks a lookup that timed out. */
	public static void SetAppCountryCode(Context context, String strCountryCode)
	{
		SharedPreferences sp = context.getSharedPreferences( PREF_MOBILE_INFO, Context.MODE_PRIVATE );
		// commit writes synchronously, so the value is on disk when this method returns.
		sp.edit().putString( "APP_COUNTRY_CODE", strCountryCode ).commit();
	}
}
