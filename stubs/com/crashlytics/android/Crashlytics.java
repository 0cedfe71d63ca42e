// Stand-in for com.crashlytics.android.Crashlytics (Fabric's crash reporter, retired): a kit that
// brings Answers along; log() writes the breadcrumb to logcat instead of a crash report server.
package com.crashlytics.android;

import android.util.Log;

import com.crashlytics.android.answers.Answers;

import io.fabric.sdk.android.Kit;
import io.fabric.sdk.android.KitGroup;

import java.util.Collection;
import java.util.Collections;

public class Crashlytics extends Kit implements KitGroup
{
	private final Answers m_Answers = new Answers();

	@Override
	public Collection<? extends Kit> getKits()
	{
		return Collections.singletonList( m_Answers );
	}

	public static void log(String strMessage)
	{
		Log.i( "Crashlytics", String.valueOf( strMessage ) );
	}
}
