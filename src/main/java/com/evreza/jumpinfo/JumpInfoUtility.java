/*
 * Checks whether a package is installed by asking the PackageManager for its application info, and
 * treats NameNotFoundException as not installed.
 */
package com.evreza.jumpinfo;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Helpers for jumping between this app and the maker's other apps.
 */
public class JumpInfoUtility
{
	/** True when the app with this package name is installed on the phone. */
	public static boolean CheckApkExist(Context context, String strPackageName)
	{
		// A null or empty name returns false before the PackageManager is called.
		if(strPackageName == null || strPackageName.length() == 0) return false;
		try
		{
			context.getPackageManager().getApplicationInfo(strPackageName, 0);
			return true;
		}
		catch(PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}
}
