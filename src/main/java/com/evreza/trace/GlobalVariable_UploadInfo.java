/*
 * Persists three upload settings in one preference file. Setters update memory and raise the edit
 * flag. SaveGlobalVariableForever rewrites all three keys in one commit, but only when that flag
 * is set. RestoreGlobalVariable reads them back with defaults equal to the field initialisers.
 */
package com.evreza.trace;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Cloud backup of printed photos: Upload (1 on, 0 off, -1 never chosen), UploadMethod (0 over
 * Wi-Fi only, 1 over any network) and the Uploader, the member whose album receives the photos
 * ("" when none).
 */
public class GlobalVariable_UploadInfo extends BaseGlobalVariable
{
	/**
	 * Starts at -1 rather than 0, so an untouched setting is not read as an explicit choice to
	 * turn backup off.
	 */
	private int m_iUpload				= -1;
	private int m_iUploadMethod			= 0;
	private String m_strUploader		= "";

	public GlobalVariable_UploadInfo(Context context)
	{
		super(context);

		// The save clears this file, so it holds only the keys written in SaveGlobalVariableForever.
		m_fsp = context.getSharedPreferences( "pref_gv_upload_info", Context.MODE_PRIVATE);
		LOG.i( "GlobalVariable_UploadInfo", "Create" );
	}

	@Override
	public void RestoreGlobalVariable()
	{
		try
		{
			// A missing key yields -1 again, so a cleared or missing file reads as never chosen.
			m_iUpload = m_fsp.getInt( "GV_M_UPLOAD", -1 );
			LOG.i( "m_iUpload", String.valueOf(m_iUpload) );

			m_iUploadMethod = m_fsp.getInt( "GV_M_UPLOAD_METHOD", 0 );
			LOG.i( "m_iUploadMethod", String.valueOf(m_iUploadMethod) );

			m_strUploader = m_fsp.getString( "GV_M_UPLOADER", "" );
			LOG.i( "m_strUploader", m_strUploader );

			SetEdit( false );
			LOG.i( "GlobalVariable_UploadInfo", "RestoreGlobalVariable" );
		}
		catch( Exception e )
		{
			LOG.e( "GlobalVariable_UploadInfo", "RestoreGlobalVariable Fail" );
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
		// With no pending edit there is nothing to write.
		if( !IsEdit() ) return;

		try
		{
			SharedPreferences.Editor editor = m_fsp.edit();
			editor.clear();

			editor.putInt( "GV_M_UPLOAD", m_iUpload );
			editor.putInt( "GV_M_UPLOAD_METHOD", m_iUploadMethod );
			editor.putString( "GV_M_UPLOADER", m_strUploader );

			// The flag is cleared only after a successful commit, so a failed one is retried on
			// the next save.
			if( !editor.commit() )
				LOG.e( "GlobalVariable_UploadInfo", "SaveGlobalVariableForever Fail" );
			else
				SetEdit( false );
			LOG.i( "GlobalVariable_UploadInfo", "SaveGlobalVariableForever" );
		}
		catch( Exception e )
		{
			LOG.e( "GlobalVariable_UploadInfo", "SaveGlobalVariableForever Fail" );
			e.printStackTrace();
		}
	}

	/*****************************************************
	-
	-	Upload
	-
	******************************************************/
	public int GetUpload()
	{
		return m_iUpload;
	}

	public void SetUpload( int iUpload )
	{
		// Nothing limits the value to the range -1 to 1.
		this.m_iUpload = iUpload;
		SetEdit( true );
	}

	/*****************************************************
	-
	-	UploadMethod
	-
	******************************************************/
	public int GetUploadMethod()
	{
		return m_iUploadMethod;
	}

	public void SetUploadMethod( int iUploadMethod )
	{
		this.m_iUploadMethod = iUploadMethod;
		SetEdit( true );
	}

	/*****************************************************
	-
	-	Uploader
	-
	******************************************************/
	public String GetUploader()
	{
		return m_strUploader;
	}

	public void SetUploader( String strUploader )
	{
		// The name is kept exactly as given, including "".
		this.m_strUploader = strUploader;
		SetEdit( true );
	}
}
