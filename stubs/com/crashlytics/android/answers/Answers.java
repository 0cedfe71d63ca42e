// Stand-in for com.crashlytics.android.answers.Answers (Fabric's event analytics, retired): a kit
// that writes each custom event to logcat instead of sending it. As with the real kit,
// getInstance() is null until Fabric.with started Crashlytics.
package com.crashlytics.android.answers;

import android.util.Log;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

public class Answers extends Kit
{
	public static Answers getInstance()
	{
		return Fabric.getKit( Answers.class );
	}

	public void logCustom(CustomEvent event)
	{
		Log.i( "Answers", event.toString() );
	}
}
