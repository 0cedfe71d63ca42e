/*
 * Keeps a greeting card's recipient, message body and sender in memory and persists them to the
 * private preference file pref_gv_greeting_card_info. RestoreGlobalVariable loads the three keys,
 * using "" when a key is missing, and clears the edit flag. Each setter stores one value and
 * raises the flag. Both save methods rewrite the file only while the flag is raised, following the
 * same restore, set, save order as the business card class.
 */
package com.evreza.trace;

import android.content.Context;
import android.content.SharedPreferences;

public class GlobalVariable_GreetingCardInfo extends BaseGlobalVariable
{
	private String m_ToSomeone		= "";
	private String m_Content		= "";
	private String m_FromSomeone	= "";
	
	public GlobalVariable_GreetingCardInfo(Context context)
	{
		super(context) ;
		
		// Own preference file, so that clearing it on save leaves the business card data intact
		m_fsp = context.getSharedPreferences( "pref_gv_greeting_card_info", Context.MODE_PRIVATE);
		LOG.i( "GlobalVariable_GreetingCardInfo", "Create" );
	}
	
	@Override
	public void RestoreGlobalVariable()
	{
		try
		{
			// If an exception occurs partway through, later fields keep their previous values and
			// the edit flag is not reset.
			m_ToSomeone = m_fsp.getString( "GV_M_GREETING_CARD_TO_SOMEONE", "" );
			LOG.i( "m_ToSomeone", m_ToSomeone );
			
			m_Content = m_fsp.getString( "GV_M_GREETING_CARD_CONTENT", "" );
			LOG.i( "m_Content", m_Content );
			
			m_FromSomeone = m_fsp.getString( "GV_M_GREETING_CARD_FROM_SOMEONE", "" );
			LOG.i( "m_FromSomeone", m_FromSomeone );
			
			SetEdit( false );
			LOG.i( "GlobalVariable_GreetingCardInfo", "RestoreGlobalVariable" );
		}
		catch( Exception e )
		{
			LOG.e( "GlobalVariable_GreetingCardInfo", "RestoreGlobalVariable Fail" );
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
		// With no setter call since the last restore or successful save, there is nothing to
		// write.
		if( !IsEdit() ) return;
		
		try
		{
			SharedPreferences.Editor editor = m_fsp.edit();
			// clear() takes effect before the three puts when committed, so only these keys remain
			// in the file.
			editor.clear();
			
			editor.putString( "GV_M_GREETING_CARD_TO_SOMEONE", m_ToSomeone );
			editor.putString( "GV_M_GREETING_CARD_CONTENT", m_Content );
			editor.putString( "GV_M_GREETING_CARD_FROM_SOMEONE", m_FromSomeone );
			
			// On a false commit the flag stays set, so the next save attempts the full write
			// again.
			if( !editor.commit() )
				LOG.e( "GlobalVariable_GreetingCardInfo", "SaveGlobalVariableForever Fail" );
			else
				SetEdit( false );
			LOG.i( "GlobalVariable_GreetingCardInfo", "SaveGlobalVariableForever" );
		}
		catch( Exception e )
		{
			LOG.e( "GlobalVariable_GreetingCardInfo", "SaveGlobalVariableForever Fail" );
			e.printStackTrace();
		}
	}
	
	public String GetGreetingCardToSomeone()
	{
		return m_ToSomeone;
	}

	public void SetGreetingCardToSomeone( String m_ToSomeone )
	{
		this.m_ToSomeone = m_ToSomeone;
		SetEdit( true );
	}
	
	public String GetGreetingCardContent()
	{
		return m_Content;
	}

	public void SetGreetingCardContent( String m_Content )
	{
		this.m_Content = m_Content;
		SetEdit( true );
	}
	
	public String GetGreetingCardFromSomeone()
	{
		return m_FromSomeone;
	}

	public void SetGreetingCardFromSomeone( String m_FromSomeone )
	{
		this.m_FromSomeone = m_FromSomeone;
		// Raising the flag even for an unchanged value makes the next save rewrite all three keys.
		SetEdit( true );
	}
}
