// Stand-in for com.google.firebase.FirebaseApp (Firebase SDK, not served by the registries).
// Only the members the app calls. The app carries no google-services configuration, so no
// Firebase app is ever initialised here and getApps() answers an empty list, as the real SDK
// does without that configuration.
package com.google.firebase;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class FirebaseApp
{
	private static final List<FirebaseApp> s_Apps = new ArrayList<FirebaseApp>();

	private FirebaseApp()
	{
	}

	/** The Firebase apps initialised in this process (none without a configuration). */
	public static List<FirebaseApp> getApps(Context context)
	{
		synchronized (s_Apps)
		{
			return new ArrayList<FirebaseApp>(s_Apps);
		}
	}
}
