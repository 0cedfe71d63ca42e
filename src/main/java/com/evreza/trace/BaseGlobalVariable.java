/*
 * Shared base for the settings classes: it holds the preference file each subclass opens, the
 * logger and a dirty flag. Setters raise the flag, while restores and successful saves clear it. A
 * save returns at once while the flag is clear.
 */
package com.evreza.trace;

import android.content.Context;
import android.content.SharedPreferences;

import com.evreza.debug.DebugLog;
import com.evreza.utility.LogManager;

/**
 * Base of the GlobalVariable_* settings: the subclass opens its own preference file in m_fsp,
 * reads it in RestoreGlobalVariable and writes it in SaveGlobalVariableForever when edited.
 */
public abstract class BaseGlobalVariable
{
	protected SharedPreferences m_fsp = null;
	protected LogManager LOG = null;
	private boolean m_boEdit = false;

	public BaseGlobalVariable(Context context)
	{
		LOG = new LogManager(DebugLog.GlobalVariable_DEBUG_LOG);
	}

	public abstract void RestoreGlobalVariable();

	public abstract void SaveGlobalVariable();

	public abstract void SaveGlobalVariableForever();

	protected void SetEdit(boolean boEdit)
	{
		m_boEdit = boEdit;
	}

	protected boolean IsEdit()
	{
		return m_boEdit;
	}
}
