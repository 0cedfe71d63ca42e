// Stand-in for com.google.android.gms.common.api.ResolvableApiException (Google Play services
// base, not served by the registries): a failure the user can fix on a screen the resolution
// opens; its result reaches the activity's onActivityResult under the given request code.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

public class ResolvableApiException extends ApiException
{
	private final PendingIntent m_Resolution;

	/**
	 * The real class is built from a Status that holds the resolution, not from a code, text and
	 * intent.
	 */
	public ResolvableApiException(int statusCode, String message, PendingIntent resolution)
	{
		super(statusCode, message);
		m_Resolution = resolution;
	}

	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException
	{
		activity.startIntentSenderForResult(m_Resolution.getIntentSender(), requestCode, null, 0, 0, 0);
	}
}
