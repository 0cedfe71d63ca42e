/*
 * Bridges the bound service and the screen's callback: the callback fills the notification, the
 * service shows it, then printing starts. The stopped flag and the service reference are shared
 * with PrintBinder.
 */
package com.evreza.service.print;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.evreza.debug.DebugLog;
import com.evreza.utility.LogManager;

/**
 * The binding between a screen and PrintService: once connected it shows the print notification
 * and tells the screen to start printing, unless the screen stopped the service before.
 */
public class PrintConnection implements ServiceConnection
{
	LogManager LOG = new LogManager(DebugLog.PrintService_DEBUG_LOG);
	ICallback.IBinder m_Callback = null;
	PrintService m_Service = null;
	/**
	 * Set by PrintBinder.stopService; once true, a later connection does nothing.
	 */
	boolean m_boStopped = false;

	PrintConnection(ICallback.IBinder callback)
	{
		m_Callback = callback;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder)
	{
		LOG.i("PrintConnection", "onServiceConnected " + name);
		if(m_boStopped)
			return;
		// A binder from another process or a host without the service leaves no notification,
		// the print goes on all the same.
		if(binder instanceof PrintService.LocalBinder)
			m_Service = ((PrintService.LocalBinder)binder).GetService();
		// Asked even without a service, so the callback runs the same steps either way.
		PrintService.NotifyInfo info = m_Callback.setNotifyInfo(new PrintService.NotifyInfo());
		if(m_Service != null)
			m_Service.ShowNotification(info);
		m_Callback.startPrint();
	}

	@Override
	public void onServiceDisconnected(ComponentName name)
	{
		// Notification updates stop once the service is gone; the print is not told.
		m_Service = null;
	}
}
