/*
 * Keeps the process in the foreground during a print. A bound screen passes NotifyInfo through
 * ShowNotification, UpdateNotification changes only its message, and destroying the service
 * removes the notification. All three share the one stored NotifyInfo.
 */
package com.evreza.service.print;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.evreza.debug.DebugLog;
import com.evreza.utility.LogManager;

/**
 * Foreground service held while a photo prints, with a notification that mirrors the printing
 * status. The print itself runs in the screen's PrintingPhotoUtility.
 */
public class PrintService extends Service
{
	final static int NOTIFICATION_ID = 5432;
	final static String CHANNEL_ID = "print";

	/** What the notification shows. */
	public static class NotifyInfo
	{
		public int icon = 0;
		public String title = null;
		public String message = null;
	}

	/** Hands the service itself to a binding in the same process. */
	public class LocalBinder extends Binder
	{
		PrintService GetService()
		{
			return PrintService.this;
		}
	}

	LogManager LOG = new LogManager(DebugLog.PrintService_DEBUG_LOG);
	/**
	 * One binder, returned to every bind, whose GetService gives this instance.
	 */
	final LocalBinder m_Binder = new LocalBinder();
	NotifyInfo m_NotifyInfo = null;

	@Override
	public IBinder onBind(Intent intent)
	{
		return m_Binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Not recreated if the system kills it; the next print starts it again.
		return START_NOT_STICKY;
	}

	void ShowNotification(NotifyInfo info)
	{
		// Kept so UpdateNotification can rebuild the notification with the same icon and title.
		m_NotifyInfo = info;
		startForeground(NOTIFICATION_ID, BuildNotification());
	}

	void UpdateNotification(String strMessage)
	{
		// Ignored until ShowNotification has stored the info.
		if(m_NotifyInfo == null)
			return;
		m_NotifyInfo.message = strMessage;
		((NotificationManager)getSystemService(NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, BuildNotification());
	}

	@SuppressWarnings("deprecation")
	Notification BuildNotification()
	{
		Notification.Builder builder;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			NotificationManager manager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
			// The channel is named after the title and has low importance; creating it again with
			// the same id only updates it.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, m_NotifyInfo.title, NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(this, CHANNEL_ID);
		}
		else
			builder = new Notification.Builder(this);
		return builder.setSmallIcon(m_NotifyInfo.icon).setContentTitle(m_NotifyInfo.title).setContentText(m_NotifyInfo.message)
				.setOngoing(true).build();
	}

	@Override
	public void onDestroy()
	{
		LOG.i("PrintService", "onDestroy");
		// true removes the notification along with the foreground state.
		stopForeground(true);
		super.onDestroy();
	}
}
