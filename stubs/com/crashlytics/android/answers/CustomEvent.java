// Stand-in for com.crashlytics.android.answers.CustomEvent (Fabric Answers, retired): an event
// name with its attributes, built by chained calls.
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

public class CustomEvent
{
	private final String m_strName;
	private final Map<String, String> m_Attributes = new LinkedHashMap<String, String>();

	public CustomEvent(String strName)
	{
		m_strName = strName;
	}

	public CustomEvent putCustomAttribute(String strKey, String strValue)
	{
		// Kept as given; the real Answers limits attribute count and string length.
		m_Attributes.put( strKey, strValue );
		return this;
	}

	@Override
	public String toString()
	{
		return m_strName + " " + m_Attributes;
	}
}
