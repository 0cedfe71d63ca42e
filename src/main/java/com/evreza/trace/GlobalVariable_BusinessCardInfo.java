/*
 * Holds eight business-card text fields in memory and mirrors them into the private preference
 * file pref_gv_business_card_info. RestoreGlobalVariable loads each field from its key, using an
 * empty string when the key is missing, and then clears the edit flag. Each Set method changes one
 * field and raises that flag. SaveGlobalVariable and SaveGlobalVariableForever both write the
 * whole set, and only when the flag is raised. Callers therefore restore first, change values
 * through setters, then save; a restore done before saving overwrites any pending setter changes.
 */
package com.evreza.trace;

import android.content.Context;
import android.content.SharedPreferences;

public class GlobalVariable_BusinessCardInfo extends BaseGlobalVariable
{
	/**
	 * Fields start empty, so getters return "" rather than null before any restore.
	 */
	private String m_Name				= "" ;
	private String m_Telephone			= "" ;
	private String m_Mobile				= "" ;
	private String m_Email				= "" ;
	private String m_Website			= "" ;
	private String m_Company			= "" ;
	private String m_Title				= "" ;
	private String m_Misc				= "" ;
	
	public GlobalVariable_BusinessCardInfo(Context context)
	{
		super(context) ;
		
		// Points m_fsp at this class's own file, which holds only these eight keys;
		// SaveGlobalVariableForever relies on that when it clears the file before writing.
		m_fsp = context.getSharedPreferences( "pref_gv_business_card_info", Context.MODE_PRIVATE);
		LOG.i( "GlobalVariable_PrinterInfo", "Create" );
	}
	
	@Override
	public void RestoreGlobalVariable()
	{
		// A missing key yields "". A key holding a non-string value makes getString throw
		// ClassCastException, so fields read before it are updated, later ones keep their old
		// values, and the edit flag is left as it was.
		try
		{
			m_Name = m_fsp.getString( "GV_M_BUSINESS_CARD_NAME", "" );
			LOG.i( "m_Name", m_Name );
			
			m_Telephone = m_fsp.getString( "GV_M_BUSINESS_CARD_TELEPHONE", "" );
			LOG.i( "m_Telephone", m_Telephone );
			
			m_Mobile = m_fsp.getString( "GV_M_BUSINESS_CARD_MOBILE", "" );
			LOG.i( "m_Mobile", m_Mobile );
			
			m_Email = m_fsp.getString( "GV_M_BUSINESS_CARD_EMAIL", "" );
			LOG.i( "m_Email", m_Email );
			
			m_Website = m_fsp.getString( "GV_M_BUSINESS_CARD_WEBSITE", "" );
			LOG.i( "m_Website", m_Website );
			
			m_Company = m_fsp.getString( "GV_M_BUSINESS_CARD_COMPANY", "" );
			LOG.i( "m_Company", m_Company );
			
			m_Title = m_fsp.getString( "GV_M_BUSINESS_CARD_TITLE", "" );
			LOG.i( "m_Title", m_Title );
			
			// The stored key ends in MIS rather than MISC, and SaveGlobalVariableForever uses the
			// same spelling; both must change together or saved values stop loading.
			m_Misc = m_fsp.getString( "GV_M_BUSINESS_CARD_MIS", "" );
			LOG.i( "m_Misc", m_Misc );
			
			// Memory now matches storage, so a save with no setter call in between writes nothing.
			SetEdit( false );
			LOG.i( "GlobalVariable_BusinessCardInfo", "RestoreGlobalVariable" );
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
		// Both save entry points share one synchronous path.
		SaveGlobalVariableForever();
	}
	
	@Override
	public void SaveGlobalVariableForever()
	{
		// Returns without touching storage when no setter was called since the last restore or
		// successful save.
		if( !IsEdit() ) return;
		
		try
		{
			SharedPreferences.Editor editor = m_fsp.edit();
			// Android applies clear() before the puts when committing, so the file ends up with
			// exactly these eight keys and any other keys in it are dropped.
			editor.clear();
			
			editor.putString( "GV_M_BUSINESS_CARD_NAME", m_Name );
			editor.putString( "GV_M_BUSINESS_CARD_TELEPHONE", m_Telephone );
			editor.putString( "GV_M_BUSINESS_CARD_MOBILE", m_Mobile );
			editor.putString( "GV_M_BUSINESS_CARD_EMAIL", m_Email );
			editor.putString( "GV_M_BUSINESS_CARD_WEBSITE", m_Website );
			editor.putString( "GV_M_BUSINESS_CARD_COMPANY", m_Company );
			editor.putString( "GV_M_BUSINESS_CARD_TITLE", m_Title );
			editor.putString( "GV_M_BUSINESS_CARD_MIS", m_Misc );
			
			// commit() writes synchronously and returns false on failure. The edit flag is cleared
			// only on success, so a failed write is tried again in full by the next save call.
			if( !editor.commit() )
				LOG.e( "GlobalVariable_BusinessCardInfo", "SaveGlobalVariableForever Fail" );
			else
				SetEdit( false );
			LOG.i( "GlobalVariable_BusinessCardInfo", "SaveGlobalVariableForever" );
		}
		catch( Exception e )
		{
			LOG.e( "GlobalVariable_BusinessCardInfo", "SaveGlobalVariableForever Fail" );
			e.printStackTrace();
		}
	}
	
	/*****************************************************
	-
	-	BusinessCardName
	-
	******************************************************/
	public String GetBusinessCardName()
	{
		return m_Name;
	}

	public void SetBusinessCardName( String m_Name )
	{
		this.m_Name = m_Name;
		// Every setter marks the object as edited, even when the new value equals the old one, so
		// the next save rewrites all eight keys.
		SetEdit( true );
	}
	
	/*****************************************************
	-
	-	BusinessCardTelephone
	-
	******************************************************/
	public String GetBusinessCardTelephone()
	{
		return m_Telephone;
	}

	public void SetBusinessCardTelephone( String m_Telephone )
	{
		this.m_Telephone = m_Telephone;
		SetEdit( true );
	}
	
	/*****************************************************
	-
	-	BusinessCardMobile
	-
	******************************************************/
	public String GetBusinessCardMobile()
	{
		return m_Mobile;
	}

	public void SetBusinessCardMobile( String m_Mobile )
	{
		this.m_Mobile = m_Mobile;
		SetEdit( true );
	}
	
	/*****************************************************
	-
	-	BusinessCardEmail
	-
	******************************************************/
	public String GetBusinessCardEmail()
	{
		return m_Email;
	}

	public void SetBusinessCardEmail( String m_Email )
	{
		this.m_Email = m_Email;
		SetEdit( true );
	}
	
	/*****************************************************
	-
	-	BusinessCardWebsite
	-
	******************************************************/
	public String GetBusinessCardWebsite()
	{
		return m_Website;
	}

	public void SetBusinessCardWebsite( String m_Website )
	{
		this.m_Website = m_Website;
		SetEdit( true );
	}
	
	/*****************************************************
	-
	-	BusinessCardCompany
	-
	******************************************************/
	
	public String GetBusinessCardCompany()
	{
		return m_Company;
	}

	public void SetBusinessCardCompany( String m_Company )
	{
		this.m_Company = m_Company;
		SetEdit( true );
	}
	
	/*****************************************************
	-
	-	BusinessCardTitle
	-
	******************************************************/
	public String GetBusinessCardTitle()
	{
		return m_Title;
	}

	public void SetBusinessCardTitle( String m_Title )
	{
		this.m_Title = m_Title;
		SetEdit( true );
	}
	
	/*****************************************************
	-
	-	BusinessCardMisc
	-
	******************************************************/
	public String GetBusinessCardMisc()
	{
		return m_Misc;
	}

	public void SetBusinessCardMisc( String m_Misc )
	{
		this.m_Misc = m_Misc;
		SetEdit( true );
	}

}
