// Stand-in for com.google.firebase.iid.FirebaseInstanceId (Firebase Instance ID SDK, not served
// by the registries). Only the members the app calls. The token is made on this phone: a random
// identifier, created on the first getToken() and kept for the life of the process, as the real
// SDK keeps one token per app instance.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId
{
	private static FirebaseInstanceId s_Instance = null;

	private String m_strToken = null;

	private FirebaseInstanceId()
	{
	}

	public static synchronized FirebaseInstanceId getInstance()
	{
		if (s_Instance == null)
			s_Instance = new FirebaseInstanceId();
		return s_Instance;
	}

	/** The registration token of this app instance. */
	public synchronized String getToken()
	{
		// Never null here, whereas the real getToken can answer null until a token has been
		// fetched.
		if (m_strToken == null)
			m_strToken = UUID.randomUUID().toString().replace("-", "") + ":" + UUID.randomUUID().toString().replace("-", "");
		return m_strToken;
	}
}
