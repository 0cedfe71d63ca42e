// Stand-in for com.google.firebase.messaging.FirebaseMessagingService (Firebase Messaging SDK, not
// served by the registries). A service the SDK starts with com.google.firebase.MESSAGING_EVENT
// for each push message: each start turns the intent's extras into a RemoteMessage and calls
// onMessageReceived() on a worker thread, then the service stops itself.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service
{
	/** Called for each data message delivered to this app. */
	public void onMessageReceived(RemoteMessage remoteMessage)
	{
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, final int startId)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// Every start, even a deleted-messages notice, reaches onMessageReceived, whereas
				// the real service sends that notice to onDeletedMessages.
				onMessageReceived(new RemoteMessage(intent == null ? null : intent.getExtras()));
				stopSelf(startId);
			}
		}).start();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}
