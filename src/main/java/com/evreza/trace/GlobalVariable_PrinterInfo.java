/*
 * Persists five print options in one preference file. Setters change a field in memory and raise
 * the edit flag. SaveGlobalVariableForever then clears the file and writes all five keys in one
 * commit. RestoreGlobalVariable reads them back with the same defaults as the field initialisers.
 * MetalEnable has a getter but no setter here, so within this class it only takes its value from
 * the file.
 */
package com.evreza.trace;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Print options kept between prints: FlashCard, Mirror, PrintMethod (0 normal, 1 refine, 2 the
 * third quality), MaskColor (0 silver, 1 gold) and MetalEnable, whether the printer takes the
 * metallic layer at all.
 */
public class GlobalVariable_PrinterInfo extends BaseGlobalVariable
{
	private boolean m_boFlashCard		= false;
	private boolean m_boMirror			= false;
	/**
	 * Defaults to 1 both here and when the key is missing from the file.
	 */
	private int m_iPrintMethod			= 1;
	private int m_iMaskColor			= 0;
	private boolean m_boMetalEnable		= false;

	public GlobalVariable_PrinterInfo(Context context)
	{
		super(context);

		// The save clears this file, so it holds only the keys written in SaveGlobalVariableForever.
		m_fsp = context.getSharedPreferences( "pref_gv_printer_info", Context.MODE_PRIVATE);
		LOG.i( "GlobalVariable_PrinterInfo", "Create" );
	}

	@Override
	public void RestoreGlobalVariable()
	{
		try
		{
			m_boFlashCard = m_fsp.getBoolean( "GV_M_FLASH_CARD", false );
			LOG.i( "m_boFlashCard", String.valueOf(m_boFlashCard) );

			m_boMirror = m_fsp.getBoolean( "GV_M_MIRROR", false );
			LOG.i( "m_boMirror", String.valueOf(m_boMirror) );

			// A key stored with another type throws. The catch keeps the fields already read and
			// leaves the flag alone.
			m_iPrintMethod = m_fsp.getInt( "GV_M_PRINT_METHOD", 1 );
			LOG.i( "m_iPrintMethod", String.valueOf(m_iPrintMethod) );

			m_iMaskColor = m_fsp.getInt( "GV_M_MASK_COLOR", 0 );
			LOG.i( "m_iMaskColor", String.valueOf(m_iMaskColor) );

			m_boMetalEnable = m_fsp.getBoolean( "GV_M_METAL_ENABLE", false );
			LOG.i( "m_boMetalEnable", String.valueOf(m_boMetalEnable) );

			SetEdit( false );
			LOG.i( "GlobalVariable_PrinterInfo", "RestoreGlobalVariable" );
		}
		catch( Exception e )
		{
			LOG.e( "GlobalVariable_PrinterInfo", "RestoreGlobalVariable Fail" );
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
		// With no edit pending the file is left untouched, even if it was never written.
		if( !IsEdit() ) return;

		try
		{
			SharedPreferences.Editor editor = m_fsp.edit();
			editor.clear();

			editor.putBoolean( "GV_M_FLASH_CARD", m_boFlashCard );
			editor.putBoolean( "GV_M_MIRROR", m_boMirror );
			editor.putInt( "GV_M_PRINT_METHOD", m_iPrintMethod );
			editor.putInt( "GV_M_MASK_COLOR", m_iMaskColor );
			// MetalEnable is written back as it was last restored, so a save triggered by another
			// setter keeps it despite the clear above.
			editor.putBoolean( "GV_M_METAL_ENABLE", m_boMetalEnable );

			// On failure the flag stays set, and the next save repeats the full write.
			if( !editor.commit() )
				LOG.e( "GlobalVariable_PrinterInfo", "SaveGlobalVariableForever Fail" );
			else
				SetEdit( false );
			LOG.i( "GlobalVariable_PrinterInfo", "SaveGlobalVariableForever" );
		}
		catch( Exception e )
		{
			LOG.e( "GlobalVariable_PrinterInfo", "SaveGlobalVariableForever Fail" );
			e.printStackTrace();
		}
	}

	/*****************************************************
	-
	-	FlashCard
	-
	******************************************************/
	public boolean GetFlashCard()
	{
		return m_boFlashCard;
	}

	public void SetFlashCard( boolean boFlashCard )
	{
		this.m_boFlashCard = boFlashCard;
		SetEdit( true );
	}

	/*****************************************************
	-
	-	Mirror
	-
	******************************************************/
	public boolean GetMirror()
	{
		return m_boMirror;
	}

	public void SetMirror( boolean boMirror )
	{
		this.m_boMirror = boMirror;
		SetEdit( true );
	}

	/*****************************************************
	-
	-	PrintMethod
	-
	******************************************************/
	public int GetPrintMethod()
	{
		return m_iPrintMethod;
	}

	public void SetPrintMethod( int iPrintMethod )
	{
		// Any int is accepted; values outside 0 to 2 are not rejected here.
		this.m_iPrintMethod = iPrintMethod;
		SetEdit( true );
	}

	/*****************************************************
	-
	-	MaskColor
	-
	******************************************************/
	public int GetMaskColor()
	{
		return m_iMaskColor;
	}

	public void SetMaskColor( int iMaskColor )
	{
		this.m_iMaskColor = iMaskColor;
		// Any int is accepted and stored; nothing here maps it to a colour.
		SetEdit( true );
	}

	/*****************************************************
	-
	-	MetalEnable
	-
	******************************************************/
	public boolean GetMetalEnable()
	{
		// Returns the stored value, or false when the key was absent or no restore has run.
		return m_boMetalEnable;
	}
}
