/*
 * Reports a rooted device when either check finds something. The first check looks for a test-keys
 * build tag. The second looks for a file at one of the fixed su or Superuser paths. The build
 * check runs first.
 */
package com.evreza.utility;

import android.os.Build;

import java.io.File;

/**
 * Tells a rooted phone: a build signed with test keys, a superuser app, or an su binary in one of
 * the places rooting tools put it.
 */
public class CheckRoot
{
	/**
	 * Checked in order; the first path that exists ends the search.
	 */
	private static final String[] SU_PATHS = {
		"/system/app/Superuser.apk",
		"/sbin/su",
		"/system/bin/su",
		"/system/xbin/su",
		"/data/local/xbin/su",
		"/data/local/bin/su",
		"/system/sd/xbin/su",
		"/system/bin/failsafe/su",
		"/data/local/su",
		"/su/bin/su"
	};

	public static boolean isDeviceRooted()
	{
		return CheckBuildTags() || CheckSuFiles();
	}

	private static boolean CheckBuildTags()
	{
		String strTags = Build.TAGS;
		// A null TAGS value counts as not rooted.
		return strTags != null && strTags.contains( "test-keys" );
	}

	private static boolean CheckSuFiles()
	{
		for( String strPath : SU_PATHS )
		{
			if( new File( strPath ).exists() ) return true;
		}
		return false;
	}
}
