/*
 * Static helpers that tie the print service's life to one PrintConnection, which carries the
 * stopped flag and the service reference they read and write.
 */
package com.evreza.service.print;

import android.content.Context;
import android.content.Intent;

/**
 * Starts, updates and stops PrintService for a print screen.
 */
public class PrintBinder
{
	/** Starts and binds the service; the callback's startPrint follows once it is bound. */
	public static PrintConnection startService(Context context, ICallback.IBinder callback)
	{
		Intent intent = new Intent(context, PrintService.class);
		// Starting before binding keeps the service alive after an unbind, until stopService.
		context.startService(intent);
		PrintConnection connection = new PrintConnection(callback);
		context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
		return connection;
	}

	/** Unbinds and stops the service, which removes its notification. */
	public static void stopService(Context context, PrintConnection connection)
	{
		// Set first, so a connection that arrives later neither shows the notification nor starts
		// printing.
		connection.m_boStopped = true;
		try
		{
			context.unbindService(connection);
		}
		catch(IllegalArgumentException e)
		{
			// not bound (any more)
		}
		// Makes later updateNotification calls do nothing.
		connection.m_Service = null;
		context.stopService(new Intent(context, PrintService.class));
	}

	/** Replaces the notification's message. */
	public static void updateNotification(PrintConnection connection, String strMessage)
	{
		if(connection.m_Service != null)
			connection.m_Service.UpdateNotification(strMessage);
	}
}
