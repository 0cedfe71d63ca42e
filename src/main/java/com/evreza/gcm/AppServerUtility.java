/*
 * Posts a push token to the registration endpoint as a form holding the token, the message type
 * name and the app mode number. When the reply reads as success, it stores the token in a private
 * preference file, and GetRegisterID reads it back so callers can compare before they send it
 * again.
 */
package com.evreza.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import com.evreza.AppInfo.AppInfo;
import com.evreza.utility.LogManager;
import com.evreza.web.WebPostRequest;
import com.evreza.web.WebRequestNew;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Registers the phone's push token with the maker's server and keeps the last token the server
 * accepted, so that the same token is not sent again.
 */
public class AppServerUtility
{
	private static final String TAG = "AppServerUtility";
	private static final String REGISTER_URL = "https://api.acme.example/mobile/api/registerdevice/";
	private static final String PREF_NAME = "pref_gcm_register";
	private static final String PREF_REGISTER_ID = "GCM_REGISTER_ID";

	static LogManager LOG = new LogManager(0);

	/**
	 * Sends token, message type and app number to the server. True when the server accepted it
	 * (the token is then kept); IOException when the server could not be reached.
	 */
	public static boolean Register(Context context, String strToken, AppInfo.MessageType messageType, int iAppMode) throws IOException
	{
		Map<String, String> form = new HashMap<String, String>();
		form.put("token", strToken);
		form.put("type", messageType.name());
		form.put("app", String.valueOf(iAppMode));

		String strResponse = new WebRequestNew().PostByURLConnection(REGISTER_URL, form);
		LOG.d(TAG, "Register response: " + strResponse);

		// A null reply is treated as an unreachable server and becomes an IOException, which
		// callers can tell apart from a reply that says no, returned as false.
		if(strResponse == null)
		{
			throw new IOException("no reply from " + REGISTER_URL);
		}

		boolean boSuccess = new WebPostRequest().Success(strResponse);
		if(boSuccess)
		{
			// commit() writes synchronously, so the stored token is on disk before Register
			// returns true.
			context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
					.putString(PREF_REGISTER_ID, strToken).commit();
		}
		return boSuccess;
	}

	/** The token the server last accepted, or "" before the first registration. */
	public static String GetRegisterID(Context context)
	{
		SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		// The empty default means a caller comparing a new token against it always sees a
		// difference on the first run.
		return sp.getString(PREF_REGISTER_ID, "");
	}
}
