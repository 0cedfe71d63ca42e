// Stand-in for com.google.firebase.database.FirebaseDatabase (Firebase Realtime Database SDK,
// not served by the registries). Only the members the app calls: one instance per process that
// keeps the disk-persistence switch; no database is reached.
package com.google.firebase.database;

public class FirebaseDatabase
{
	private static FirebaseDatabase s_Instance = null;

	private boolean m_boPersistence = false;

	private FirebaseDatabase()
	{
	}

	/**
	 * Never throws, unlike the real call when no Firebase app is initialised.
	 */
	public static synchronized FirebaseDatabase getInstance()
	{
		if (s_Instance == null)
			s_Instance = new FirebaseDatabase();
		return s_Instance;
	}

	public synchronized void setPersistenceEnabled(boolean isEnabled)
	{
		m_boPersistence = isEnabled;
	}
}
