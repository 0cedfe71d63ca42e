/*
 * Gates verbose, debug and info lines on a flag fixed at construction, while e() always writes.
 * String.valueOf hands android.util.Log the text "null" instead of a null message.
 */
package com.evreza.utility;

import android.util.Log;

/**
 * Wrapper of android.util.Log that one switch turns on or off: the flag is one of the
 * DebugLog.*_DEBUG_LOG values, 0 keeps a class quiet, anything else lets its lines through.
 */
public class LogManager
{
	private boolean m_boEnable = false;

	public LogManager(int iEnable)
	{
		m_boEnable = (iEnable != 0);
	}

	public void v(String strTag, String strMsg)
	{
		if(m_boEnable) Log.v(strTag, String.valueOf(strMsg));
	}

	public void d(String strTag, String strMsg)
	{
		if(m_boEnable) Log.d(strTag, String.valueOf(strMsg));
	}

	public void i(String strTag, String strMsg)
	{
		if(m_boEnable) Log.i(strTag, String.valueOf(strMsg));
	}

	/** Errors always reach the log, whatever the switch says. */
	public void e(String strTag, String strMsg)
	{
		Log.e(strTag, String.valueOf(strMsg));
	}
}
