// Stand-in for com.google.firebase.messaging.RemoteMessage (Firebase Messaging SDK, not served by
// the registries). Only the members the app calls. Made from the extras of the delivered
// intent: "from" is the sender, every other extra not reserved by the SDK ("google.*",
// "gcm.*", "collapse_key", "message_type") is a data-payload pair.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage
{
	private final Bundle m_Bundle;

	public RemoteMessage(Bundle bundle)
	{
		m_Bundle = bundle == null ? new Bundle() : bundle;
	}

	public String getFrom()
	{
		return m_Bundle.getString("from");
	}

	public Map<String, String> getData()
	{
		Map<String, String> data = new HashMap<String, String>();
		for (String key : m_Bundle.keySet())
		{
			if (key.equals("from") || key.startsWith("google.") || key.startsWith("gcm.")
					|| key.equals("collapse_key") || key.equals("message_type"))
				continue;
			Object value = m_Bundle.get(key);
			if (value instanceof String)
				data.put(key, (String) value);
		}
		return data;
	}
}
