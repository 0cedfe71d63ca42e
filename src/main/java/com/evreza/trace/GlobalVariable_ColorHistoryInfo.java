/*
 * Keeps a short most-recent-first list of colour ints and stores it as one comma-separated string.
 * AddNewColor updates the list in memory and marks it edited. RestoreGlobalVariable parses the
 * stored string back into the list. SaveGlobalVariableForever joins the list and commits it, but
 * only when it has been edited.
 */
package com.evreza.trace;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

/**
 * The colours last picked for the brush, newest first, at most MAX_COLOR_COUNT of them; a colour
 * picked again moves to the front instead of appearing twice.
 */
public class GlobalVariable_ColorHistoryInfo extends BaseGlobalVariable
{
	private static final int MAX_COLOR_COUNT = 10;

	private ArrayList<Integer> m_iColorList = new ArrayList<Integer>();

	public GlobalVariable_ColorHistoryInfo(Context context)
	{
		super(context);

		// The save clears this file, so it holds only the keys written in SaveGlobalVariableForever.
		m_fsp = context.getSharedPreferences( "pref_gv_color_history_info", Context.MODE_PRIVATE);
		LOG.i( "GlobalVariable_ColorHistoryInfo", "Create" );
	}

	@Override
	public void RestoreGlobalVariable()
	{
		try
		{
			// Stored as one line of decimal colours separated by commas, newest first.
			String strColors = m_fsp.getString( "GV_M_COLOR_HISTORY", "" );
			LOG.i( "m_iColorList", strColors );

			m_iColorList.clear();
			// An empty stored string splits into one empty piece, which the length check skips, so
			// the list ends up empty. Colours with a high alpha byte are negative ints and parse
			// back with their sign.
			for( String strColor : strColors.split( "," ) )
			{
				if( strColor.length() > 0 )
					m_iColorList.add( Integer.parseInt( strColor ) );
			}

			SetEdit( false );
			LOG.i( "GlobalVariable_ColorHistoryInfo", "RestoreGlobalVariable" );
		}
		catch( Exception e )
		{
			// A non-numeric piece stops the parse here. The colours read before it stay in the
			// list, and the edit flag is left as it was.
			LOG.e( "GlobalVariable_ColorHistoryInfo", "RestoreGlobalVariable Fail" );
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
		if( !IsEdit() ) return;

		try
		{
			StringBuilder strColors = new StringBuilder();
			for( int i = 0; i < m_iColorList.size(); i++ )
			{
				if( i > 0 ) strColors.append( ',' );
				// For example, the list [-65536, -16776961] becomes "-65536,-16776961".
				strColors.append( m_iColorList.get( i ) );
			}

			SharedPreferences.Editor editor = m_fsp.edit();
			editor.clear();

			editor.putString( "GV_M_COLOR_HISTORY", strColors.toString() );

			if( !editor.commit() )
				LOG.e( "GlobalVariable_ColorHistoryInfo", "SaveGlobalVariableForever Fail" );
			else
				SetEdit( false );
			LOG.i( "GlobalVariable_ColorHistoryInfo", "SaveGlobalVariableForever" );
		}
		catch( Exception e )
		{
			LOG.e( "GlobalVariable_ColorHistoryInfo", "SaveGlobalVariableForever Fail" );
			e.printStackTrace();
		}
	}

	/*****************************************************
	-
	-	ColorHistory
	-
	******************************************************/
	public void AddNewColor( int iColor )
	{
		// Integer.valueOf makes this a removal by value, not by index. For example, [A, B, C] with
		// B picked again becomes [A, C], then [B, A, C] after the insert below.
		m_iColorList.remove( Integer.valueOf( iColor ) );
		m_iColorList.add( 0, iColor );
		// A loop rather than one removal also trims a restored list that was already longer than
		// MAX_COLOR_COUNT.
		while( m_iColorList.size() > MAX_COLOR_COUNT )
			m_iColorList.remove( m_iColorList.size() - 1 );
		SetEdit( true );
	}
}
