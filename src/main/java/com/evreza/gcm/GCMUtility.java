/*
 * Wraps one activity and one app mode, and starts RegistrationIntentService with the mode name and
 * the FCM message type as string extras. StopGCM sends a stop for the same service class.
 */
package com.evreza.gcm;

import android.app.Activity;
import android.content.Intent;

import com.evreza.AppInfo.AppInfo;
import com.evreza.utility.LogManager;

/**
 * Starts and stops the push-token registration (RegistrationIntentService) for one app mode; the
 * token is taken from Firebase Cloud Messaging.
 */
public class GCMUtility
{
	private static final String TAG = "GCMUtility";

	private LogManager LOG = null;
	private Activity m_Activity = null;
	private AppInfo.APP_MODE m_APPMode = AppInfo.APP_MODE.PRINGO;

	public GCMUtility(Activity activity, AppInfo.APP_MODE appMode)
	{
		LOG = new LogManager(0);
		m_Activity = activity;
		m_APPMode = appMode;
	}

	/** Registers this phone's push token with the maker's server, in the background. */
	public void StartGCM()
	{
		LOG.d(TAG, "StartGCM " + m_APPMode);

		Intent intent = new Intent(m_Activity, RegistrationIntentService.class);
		// The extras carry enum names as strings, so renaming an APP_MODE or MessageType constant
		// changes what the service receives.
		intent.putExtra("BUNDLE_MSG_GCM_APP_MODE", m_APPMode.name());
		intent.putExtra("BUNDLE_MSG_CLOUD_MESSAGE_TYPE", AppInfo.MessageType.FCM.name());
		m_Activity.startService(intent);
	}

	/** Stops the registration service; a registration already running is finished. */
	public void StopGCM()
	{
		LOG.d(TAG, "StopGCM");

		m_Activity.stopService(new Intent(m_Activity, RegistrationIntentService.class));
	}
}
