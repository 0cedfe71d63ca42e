/*
 * Holds the build's app mode and push channel kinds, and turns the mode into its server number.
 */
package com.evreza.AppInfo;

/**
 * Which app of the maker this build is (APP_MODE), how its push messages arrive (MessageType), and
 * the number that names the app to the maker's servers.
 */
public class AppInfo
{
	public enum APP_MODE
	{
		PRINGO
	}

	public enum MessageType
	{
		GCM,
		FCM
	}

	/** The app's number for the servers: 1 for PRINGO. */
	public static int GetAppModeNumber(APP_MODE mode)
	{
		// Starting at 1 keeps the result defined for a mode the switch does not list.
		int iNumber = 1;
		switch(mode)
		{
			case PRINGO:
				iNumber = 1;
				break;
		}
		return iNumber;
	}
}
