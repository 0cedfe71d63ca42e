/*
 * Persists one integer, the app mode number, in its own preference file. RestoreGlobalVariable
 * loads it and falls back to the number AppInfo gives for PRINGO when the key is absent.
 * SaveGlobalVariableForever rewrites the file, but only once something has raised the edit flag.
 */
package com.evreza.trace;

import android.content.Context;
import android.content.SharedPreferences;

import com.evreza.AppInfo.AppInfo;

/**
 * The app's number for the maker's servers (AppInfo.GetAppModeNumber), PRINGO's unless another was
 * stored.
 */
public class GlobalVariable_AppInfo extends BaseGlobalVariable
{
	private int m_iAppMode = AppInfo.GetAppModeNumber( AppInfo.APP_MODE.PRINGO );

	public GlobalVariable_AppInfo(Context context)
	{
		super(context);

		// The save clears this file, so it holds only the keys written in SaveGlobalVariableForever.
		m_fsp = context.getSharedPreferences( "pref_gv_app_info", Context.MODE_PRIVATE);
		LOG.i( "GlobalVariable_AppInfo", "Create" );
	}

	@Override
	public void RestoreGlobalVariable()
	{
		try
		{
			// A value stored under this key with another type throws here. The catch then leaves
			// both the previous mode and the edit flag unchanged.
			m_iAppMode = m_fsp.getInt( "GV_M_APP_MODE", AppInfo.GetAppModeNumber( AppInfo.APP_MODE.PRINGO ) );
			LOG.i( "m_iAppMode", String.valueOf(m_iAppMode) );

			SetEdit( false );
			LOG.i( "GlobalVariable_AppInfo", "RestoreGlobalVariable" );
		}
		catch( Exception e )
		{
			LOG.e( "GlobalVariable_AppInfo", "RestoreGlobalVariable Fail" );
			e.printStackTrace();
		}
	}

	@Override
	public void SaveGlobalVariable()
	{
		SaveGlobalVariableForever();
	}

	@Override
	public void SaveGlobalVariableForever()
	{
		// Nothing is written unless the edit flag is set, and no method of this class sets it.
		if( !IsEdit() ) return;

		try
		{
			SharedPreferences.Editor editor = m_fsp.edit();
			editor.clear();

			editor.putInt( "GV_M_APP_MODE", m_iAppMode );

			// After a failed commit the flag stays set, so a later save tries again.
			if( !editor.commit() )
				LOG.e( "GlobalVariable_AppInfo", "SaveGlobalVariableForever Fail" );
			else
				SetEdit( false );
			LOG.i( "GlobalVariable_AppInfo", "SaveGlobalVariableForever" );
		}
		catch( Exception e )
		{
			LOG.e( "GlobalVariable_AppInfo", "SaveGlobalVariableForever Fail" );
			e.printStackTrace();
		}
	}

	/*****************************************************
	-
	-	AppMode
	-
	******************************************************/
	public int GetAppMode()
	{
		return m_iAppMode;
	}
}
