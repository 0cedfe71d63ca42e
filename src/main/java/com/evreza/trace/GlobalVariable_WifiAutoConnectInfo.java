/*
 * Persists the SSID and password of the default printer network in their own preference file.
 * Setters change memory and raise the edit flag. SaveGlobalVariableForever rewrites both keys in
 * one commit only when that flag is set. RestoreGlobalVariable reads them back, defaulting to "".
 */
package com.evreza.trace;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The default printer Wi-Fi the app joins by itself: its SSID ("" when none is set) and password.
 */
public class GlobalVariable_WifiAutoConnectInfo extends BaseGlobalVariable
{
	private String m_strSSID			= "";
	private String m_strPassword		= "";

	public GlobalVariable_WifiAutoConnectInfo(Context context)
	{
		super(context);

		// The save clears this file, so it holds only the keys written in SaveGlobalVariableForever.
		m_fsp = context.getSharedPreferences( "pref_gv_wifi_auto_connect_info", Context.MODE_PRIVATE);
		LOG.i( "GlobalVariable_WifiAutoConnectInfo", "Create" );
	}

	@Override
	public void RestoreGlobalVariable()
	{
		try
		{
			m_strSSID = m_fsp.getString( "GV_M_SSID", "" );
			LOG.i( "m_strSSID", m_strSSID );

			// The key name matches one in GlobalVariable_UserInfo, but each class opens its own
			// file, so the two never overwrite each other. The password is read without logging,
			// unlike the SSID.
			m_strPassword = m_fsp.getString( "GV_M_PASSWORD", "" );

			SetEdit( false );
			LOG.i( "GlobalVariable_WifiAutoConnectInfo", "RestoreGlobalVariable" );
		}
		catch( Exception e )
		{
			LOG.e( "GlobalVariable_WifiAutoConnectInfo", "RestoreGlobalVariable Fail" );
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
		// With no pending edit, nothing is written.
		if( !IsEdit() ) return;

		try
		{
			SharedPreferences.Editor editor = m_fsp.edit();
			editor.clear();

			editor.putString( "GV_M_SSID", m_strSSID );
			editor.putString( "GV_M_PASSWORD", m_strPassword );

			// On failure the flag stays set, so the next save retries the write.
			if( !editor.commit() )
				LOG.e( "GlobalVariable_WifiAutoConnectInfo", "SaveGlobalVariableForever Fail" );
			else
				SetEdit( false );
			LOG.i( "GlobalVariable_WifiAutoConnectInfo", "SaveGlobalVariableForever" );
		}
		catch( Exception e )
		{
			LOG.e( "GlobalVariable_WifiAutoConnectInfo", "SaveGlobalVariableForever Fail" );
			e.printStackTrace();
		}
	}

	/*****************************************************
	-
	-	SSID
	-
	******************************************************/
	public String GetSSID()
	{
		return m_strSSID;
	}

	public void SetSSID( String strSSID )
	{
		// Setting the SSID leaves the stored password as it is, even when the SSID is "".
		this.m_strSSID = strSSID;
		SetEdit( true );
	}

	/*****************************************************
	-
	-	Password
	-
	******************************************************/
	public String GetPassword()
	{
		return m_strPassword;
	}

	public void SetPassword( String strPassword )
	{
		this.m_strPassword = strPassword;
		SetEdit( true );
	}
}
