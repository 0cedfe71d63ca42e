/*
 * Persists the login state and two hint flags in one preference file. Setters change fields in
 * memory and raise the edit flag. SaveGlobalVariableForever clears the file and writes all seven
 * keys in one commit. RestoreGlobalVariable reads them back with defaults that match the field
 * initialisers, so a missing file means nobody logged in, not verified, and no hints shown.
 */
package com.evreza.trace;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The member logged in on this phone (user, password, Verify 1 once the account is verified), the
 * install's public account used while nobody is logged in, and the one-time hints already shown.
 * utility.UserInfo reads and changes the login through this class.
 */
public class GlobalVariable_UserInfo extends BaseGlobalVariable
{
	/**
	 * "" is the logged-out state, and also the value read when the key is absent.
	 */
	private String m_strUser				= "";
	private String m_strPassword			= "";
	private int m_iVerify					= 0;
	private String m_strPublicUser			= "";
	private String m_strPublicPassword		= "";
	private int m_iShowEditHint				= 0;
	private int m_iShowSnowGlobeHint		= 0;

	public GlobalVariable_UserInfo(Context context)
	{
		super(context);

		// The save clears this file, so it holds only the keys written in SaveGlobalVariableForever.
		m_fsp = context.getSharedPreferences( "pref_gv_user_info", Context.MODE_PRIVATE);
		LOG.i( "GlobalVariable_UserInfo", "Create" );
	}

	@Override
	public void RestoreGlobalVariable()
	{
		try
		{
			m_strUser = m_fsp.getString( "GV_M_USER", "" );
			LOG.i( "m_strUser", m_strUser );

			// The passwords are read without a log line, unlike the other keys.
			m_strPassword = m_fsp.getString( "GV_M_PASSWORD", "" );

			m_iVerify = m_fsp.getInt( "GV_M_VERIFY", 0 );
			LOG.i( "m_iVerify", String.valueOf(m_iVerify) );

			m_strPublicUser = m_fsp.getString( "GV_M_PUBLIC_USER", "" );
			LOG.i( "m_strPublicUser", m_strPublicUser );

			m_strPublicPassword = m_fsp.getString( "GV_M_PUBLIC_PASSWORD", "" );

			m_iShowEditHint = m_fsp.getInt( "GV_M_SHOW_EDIT_HINT", 0 );
			LOG.i( "m_iShowEditHint", String.valueOf(m_iShowEditHint) );

			m_iShowSnowGlobeHint = m_fsp.getInt( "GV_M_SHOW_SNOW_GLOBE_HINT", 0 );
			LOG.i( "m_iShowSnowGlobeHint", String.valueOf(m_iShowSnowGlobeHint) );

			// This line is reached only when every read succeeded. A read that throws leaves the
			// later fields at their old values and the flag unchanged.
			SetEdit( false );
			LOG.i( "GlobalVariable_UserInfo", "RestoreGlobalVariable" );
		}
		catch( Exception e )
		{
			LOG.e( "GlobalVariable_UserInfo", "RestoreGlobalVariable Fail" );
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
		// Without a pending edit the file is not rewritten.
		if( !IsEdit() ) return;

		try
		{
			SharedPreferences.Editor editor = m_fsp.edit();
			editor.clear();

			editor.putString( "GV_M_USER", m_strUser );
			editor.putString( "GV_M_PASSWORD", m_strPassword );
			editor.putInt( "GV_M_VERIFY", m_iVerify );
			editor.putString( "GV_M_PUBLIC_USER", m_strPublicUser );
			editor.putString( "GV_M_PUBLIC_PASSWORD", m_strPublicPassword );
			editor.putInt( "GV_M_SHOW_EDIT_HINT", m_iShowEditHint );
			editor.putInt( "GV_M_SHOW_SNOW_GLOBE_HINT", m_iShowSnowGlobeHint );

			// The flag is cleared only on success, so a failed commit is tried again by the next
			// save.
			if( !editor.commit() )
				LOG.e( "GlobalVariable_UserInfo", "SaveGlobalVariableForever Fail" );
			else
				SetEdit( false );
			LOG.i( "GlobalVariable_UserInfo", "SaveGlobalVariableForever" );
		}
		catch( Exception e )
		{
			LOG.e( "GlobalVariable_UserInfo", "SaveGlobalVariableForever Fail" );
			e.printStackTrace();
		}
	}

	/*****************************************************
	-
	-	User and Password: "" when nobody is logged in
	-
	******************************************************/
	public String GetUser()
	{
		return m_strUser;
	}

	public void SetUser( String strUser )
	{
		// User and password are set by separate calls, and each raises the flag. A save between
		// the two calls would store the new user with the old password.
		this.m_strUser = strUser;
		SetEdit( true );
	}

	public String GetPassword()
	{
		return m_strPassword;
	}

	public void SetPassword( String strPassword )
	{
		this.m_strPassword = strPassword;
		SetEdit( true );
	}

	/*****************************************************
	-
	-	Verify: 1 the logged-in member is verified, 0 not
	-
	******************************************************/
	public int GetVerify()
	{
		return m_iVerify;
	}

	public void SetVerify( int iVerify )
	{
		// Any int is accepted, not only 1 and 0.
		this.m_iVerify = iVerify;
		SetEdit( true );
	}

	/*****************************************************
	-
	-	Public account of this install: "" until first made
	-
	******************************************************/
	public String GetPublicUser()
	{
		return m_strPublicUser;
	}

	public void SetPublicUser( String strPublicUser )
	{
		// The public account has its own keys, so changing User or Password leaves it untouched.
		this.m_strPublicUser = strPublicUser;
		SetEdit( true );
	}

	public String GetPublicPassword()
	{
		return m_strPublicPassword;
	}

	public void SetPublicPassword( String strPublicPassword )
	{
		this.m_strPublicPassword = strPublicPassword;
		SetEdit( true );
	}

	/*****************************************************
	-
	-	ShowEditHint: 0 the editor hint not shown yet, 1 shown
	-
	******************************************************/
	public int GetShowEditHint()
	{
		return m_iShowEditHint;
	}

	public void SetShowEditHint( int iShowEditHint )
	{
		// The flag is raised even when the value is unchanged, so the next save rewrites the file.
		this.m_iShowEditHint = iShowEditHint;
		SetEdit( true );
	}

	/*****************************************************
	-
	-	ShowSnowGlobeHint: 1 the user asked not to see it again
	-
	******************************************************/
	public int GetShowSnowGlobeHint()
	{
		return m_iShowSnowGlobeHint;
	}

	public void SetShowSnowGlobeHint( int iShowSnowGlobeHint )
	{
		// Like the other setters, the change stays in memory until the next save.
		this.m_iShowSnowGlobeHint = iShowSnowGlobeHint;
		SetEdit( true );
	}
}
