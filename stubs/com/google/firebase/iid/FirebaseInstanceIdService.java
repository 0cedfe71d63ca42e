// Stand-in for com.google.firebase.iid.FirebaseInstanceIdService (Firebase Instance ID SDK, not
// served by the registries). A service the SDK starts with com.google.firebase.INSTANCE_ID_EVENT
// when the token changes: each start calls onTokenRefresh() on a worker thread, then the
// service stops itself.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service
{
	/** Called when the token of this app instance was made or changed. */
	public void onTokenRefresh()
	{
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				onTokenRefresh();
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
