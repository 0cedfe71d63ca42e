/*
 * Reads the app's own PackageInfo with its signatures and hashes the first signature's bytes. The
 * digest is returned as Base64 without line breaks. Any failure prints a stack trace and returns
 * null.
 */
package com.evreza.utility;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.security.MessageDigest;

/**
 * The hash of the app's signing certificate: SHA-1 of the first signature, Base64 without line
 * breaks; null when the package or its signature cannot be read.
 */
public class GetHashCode
{
	@SuppressWarnings("deprecation")
	public static String GetHashcode(Context context)
	{
		try
		{
			PackageInfo info = context.getPackageManager().getPackageInfo( context.getPackageName(), PackageManager.GET_SIGNATURES );
			if( info.signatures == null || info.signatures.length == 0 ) return null;

			Signature signature = info.signatures[0];
			// "SHA" is the standard name for SHA-1, giving a 20-byte digest.
			MessageDigest md = MessageDigest.getInstance( "SHA" );
			md.update( signature.toByteArray() );
			return Base64.encodeToString( md.digest(), Base64.NO_WRAP );
		}
		catch( Exception e )
		{
			e.printStackTrace();
			return null;
		}
	}
}
