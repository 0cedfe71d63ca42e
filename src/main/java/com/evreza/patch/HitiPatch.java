/*
 * Holds start-up fixes that each run once per install, guarded by a boolean flag in a private
 * preferences file.
 */
package com.evreza.patch;

import android.content.Context;
import android.content.SharedPreferences;

import com.evreza.utility.FileUtility;

/**
 * One-time fixes run at start-up, each recorded in its own preference so it runs once per
 * install. Patch001 makes the folders where downloaded border, stamp and roller packs go;
 * Patch002 answers true once, so the editor shows its update hint (HINT_PATCH_002) one time.
 */
public class HitiPatch
{
	private static final String PREF = "pref_hiti_patch";
	private static final String[] PACK_FOLDERS = { "cgarnish", "hborder", "vborder", "roller" };

	public static void Patch001(Context context)
	{
		SharedPreferences sp = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
		if(sp.getBoolean("PATCH_001", false))
			return;

		for(String strFolder : PACK_FOLDERS)
			FileUtility.CreateFolder(FileUtility.GetSDAppRootPath(context) + "/IMG_PRINGO/" + strFolder + "/config");

		// The flag is set only after the folder loop, so a run cut short repeats on the next
		// start.
		sp.edit().putBoolean("PATCH_001", true).commit();
	}

	/** True the first time only. */
	public static boolean Patch002(Context context)
	{
		SharedPreferences sp = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
		if(sp.getBoolean("PATCH_002", false))
			return false;

		// Marked before returning true, and commit saves it to disk at once, so the hint is not
		// shown again even after a restart.
		sp.edit().putBoolean("PATCH_002", true).commit();
		return true;
	}
}
