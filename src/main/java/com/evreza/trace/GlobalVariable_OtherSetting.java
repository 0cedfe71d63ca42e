/*
 * Holds seven app-wide values in one preference file, each with a getter and a setter. Setters
 * only change the field and raise the edit flag. Nothing reaches storage until SaveGlobalVariable,
 * which rewrites every key at once. RestoreGlobalVariable uses the same defaults as the field
 * initialisers, so a missing file leaves the object as it was built.
 */
package com.evreza.trace;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide switches and small states: printer-nearby alerts (ApplyBLE, BLENotify), push messages
 * (ApplyGCM, GCMType), the "don't ask again" boxes of the print hints and the date of the last
 * new-camera-photo notice. Alerts and push messages are on until the user turns them off.
 */
public class GlobalVariable_OtherSetting extends BaseGlobalVariable
{
	/**
	 * These defaults apply until RestoreGlobalVariable runs, and again for any key absent from the
	 * file.
	 */
	private int m_iApplyBLE					= 1;
	private int m_iBLENotify				= 0;
	private int m_iApplyGCM					= 1;
	private int m_iGCMType					= -1;
	private boolean m_boSnapPrintNotAskAgain	= false;
	private boolean m_boEditPrintNotAskAgain	= false;
	private String m_strNewPhotoAddTime		= "";

	public GlobalVariable_OtherSetting(Context context)
	{
		super(context);

		// The save clears this file, so it holds only the keys written in SaveGlobalVariableForever.
		m_fsp = context.getSharedPreferences( "pref_gv_other_setting", Context.MODE_PRIVATE);
		LOG.i( "GlobalVariable_OtherSetting", "Create" );
	}

	@Override
	public void RestoreGlobalVariable()
	{
		try
		{
			// Each read needs the stored type to match. An int key read with getBoolean, or the
			// reverse, throws and skips the reads after it. Fields already read keep their new
			// values.
			m_iApplyBLE = m_fsp.getInt( "GV_M_APPLY_BLE", 1 );
			LOG.i( "m_iApplyBLE", String.valueOf(m_iApplyBLE) );

			m_iBLENotify = m_fsp.getInt( "GV_M_BLE_NOTIFY", 0 );
			LOG.i( "m_iBLENotify", String.valueOf(m_iBLENotify) );

			m_iApplyGCM = m_fsp.getInt( "GV_M_APPLY_GCM", 1 );
			LOG.i( "m_iApplyGCM", String.valueOf(m_iApplyGCM) );

			m_iGCMType = m_fsp.getInt( "GV_M_GCM_TYPE", -1 );
			LOG.i( "m_iGCMType", String.valueOf(m_iGCMType) );

			m_boSnapPrintNotAskAgain = m_fsp.getBoolean( "GV_M_SNAP_PRINT_NOT_ASK_AGAIN", false );
			LOG.i( "m_boSnapPrintNotAskAgain", String.valueOf(m_boSnapPrintNotAskAgain) );

			m_boEditPrintNotAskAgain = m_fsp.getBoolean( "GV_M_EDIT_PRINT_NOT_ASK_AGAIN", false );
			LOG.i( "m_boEditPrintNotAskAgain", String.valueOf(m_boEditPrintNotAskAgain) );

			m_strNewPhotoAddTime = m_fsp.getString( "GV_M_NEW_PHOTO_ADD_TIME", "" );
			LOG.i( "m_strNewPhotoAddTime", m_strNewPhotoAddTime );

			// The flag is cleared last, so a restore that threw part way leaves the flag as it
			// was.
			SetEdit( false );
			LOG.i( "GlobalVariable_OtherSetting", "RestoreGlobalVariable" );
		}
		catch( Exception e )
		{
			LOG.e( "GlobalVariable_OtherSetting", "RestoreGlobalVariable Fail" );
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
		// When nothing has changed, the save returns here and the file is not rewritten.
		if( !IsEdit() ) return;

		try
		{
			SharedPreferences.Editor editor = m_fsp.edit();
			editor.clear();

			editor.putInt( "GV_M_APPLY_BLE", m_iApplyBLE );
			editor.putInt( "GV_M_BLE_NOTIFY", m_iBLENotify );
			editor.putInt( "GV_M_APPLY_GCM", m_iApplyGCM );
			editor.putInt( "GV_M_GCM_TYPE", m_iGCMType );
			editor.putBoolean( "GV_M_SNAP_PRINT_NOT_ASK_AGAIN", m_boSnapPrintNotAskAgain );
			editor.putBoolean( "GV_M_EDIT_PRINT_NOT_ASK_AGAIN", m_boEditPrintNotAskAgain );
			editor.putString( "GV_M_NEW_PHOTO_ADD_TIME", m_strNewPhotoAddTime );

			// commit writes synchronously and reports success. The flag is cleared only then, so a
			// failed save is retried on the next call.
			if( !editor.commit() )
				LOG.e( "GlobalVariable_OtherSetting", "SaveGlobalVariableForever Fail" );
			else
				SetEdit( false );
			LOG.i( "GlobalVariable_OtherSetting", "SaveGlobalVariableForever" );
		}
		catch( Exception e )
		{
			LOG.e( "GlobalVariable_OtherSetting", "SaveGlobalVariableForever Fail" );
			e.printStackTrace();
		}
	}

	/*****************************************************
	-
	-	ApplyBLE: 1 printer-nearby alerts on, 0 off
	-
	******************************************************/
	public int GetApplyBLE()
	{
		return m_iApplyBLE;
	}

	public void SetApplyBLE( int iApplyBLE )
	{
		// There is no range check: any int is kept and saved as given. The flag is raised even
		// when the value is unchanged.
		this.m_iApplyBLE = iApplyBLE;
		SetEdit( true );
	}

	/*****************************************************
	-
	-	BLENotify: 1 the last alert said the printer is near
	-
	******************************************************/
	public int GetBLENotify()
	{
		return m_iBLENotify;
	}

	public void SetBLENotify( int iBLENotify )
	{
		// As with the other setters, the change lives only in memory until the next save.
		this.m_iBLENotify = iBLENotify;
		SetEdit( true );
	}

	/*****************************************************
	-
	-	ApplyGCM: 1 push messages shown, 0 blocked
	-
	******************************************************/
	public int GetApplyGCM()
	{
		return m_iApplyGCM;
	}

	public void SetApplyGCM( int iApplyGCM )
	{
		this.m_iApplyGCM = iApplyGCM;
		SetEdit( true );
	}

	/*****************************************************
	-
	-	GCMType: -1 nothing new, 1 new download content
	-
	******************************************************/
	public int GetGCMType()
	{
		return m_iGCMType;
	}

	public void SetGCMType( int iGCMType )
	{
		// -1 is also what RestoreGlobalVariable returns when the key is missing.
		this.m_iGCMType = iGCMType;
		SetEdit( true );
	}

	/*****************************************************
	-
	-	SnapPrintNotAskAgain
	-
	******************************************************/
	public boolean GetSnapPrintNotAskAgain()
	{
		return m_boSnapPrintNotAskAgain;
	}

	public void SetSnapPrintNotAskAgain( boolean boNotAskAgain )
	{
		this.m_boSnapPrintNotAskAgain = boNotAskAgain;
		SetEdit( true );
	}

	/*****************************************************
	-
	-	EditPrintNotAskAgain
	-
	******************************************************/
	public boolean GetEditPrintNotAskAgain()
	{
		return m_boEditPrintNotAskAgain;
	}

	public void SetEditPrintNotAskAgain( boolean boNotAskAgain )
	{
		this.m_boEditPrintNotAskAgain = boNotAskAgain;
		SetEdit( true );
	}

	/*****************************************************
	-
	-	NewPhotoAddTime: yyyy-MM-dd of the last new-photo notice, "" before the first
	-
	******************************************************/
	public String GetNewPhotoAddTime()
	{
		return m_strNewPhotoAddTime;
	}

	public void SetNewPhotoAddTime( String strTime )
	{
		// The string is kept as given; its form is not checked here.
		this.m_strNewPhotoAddTime = strTime;
		SetEdit( true );
	}
}
