/*
 * Keeps one trace file per name under LogBuffer in the app's external files folder. The
 * constructor only fixes the path. Each AddAndSave opens the file for append, writes, and closes
 * it again, so no writer stays open between calls. Two instances given the same name therefore
 * write into the same file. The static Clear works on that folder directly and needs no instance.
 */
package com.evreza.utility;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A trace file per screen in the app's own external files folder (LogBuffer/<name>): each
 * AddAndSave appends one time-stamped line and closes the file, so the trace survives a crash.
 * Clear deletes every trace file; the app does it at each start.
 */
public class LogBuffer
{
	private static final String FOLDER = "LogBuffer";

	private File m_File = null;

	public LogBuffer(Context context, String strFileName)
	{
		m_File = new File( GetFolder(context), strFileName );
	}

	public void AddAndSave(String strLine)
	{
		FileWriter writer = null;
		try
		{
			// The folder is created on every write, not in the constructor, so even the first line
			// finds its folder; mkdirs does nothing when the folder already exists.
			m_File.getParentFile().mkdirs();
			writer = new FileWriter( m_File, true );
			String strTime = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss.SSS", Locale.US ).format( new Date() );
			writer.write( strTime + " " + strLine + "\n" );
		}
		catch( IOException e )
		{
			e.printStackTrace();
		}
		finally
		{
			if( writer != null )
			{
				try { writer.close(); } catch( IOException e ) { e.printStackTrace(); }
			}
		}
	}

	public static void Clear(Context context)
	{
		File[] files = GetFolder(context).listFiles();
		// listFiles gives null when the folder does not exist yet, for example before the first
		// write, and then there is nothing to delete.
		if( files == null ) return;
		for( File file : files )
			file.delete();
	}

	private static File GetFolder(Context context)
	{
		return new File( context.getExternalFilesDir( null ), FOLDER );
	}
}
