/*
 * Runs PringoBeaconService the way the app does. BeaconReciver.RestartService schedules an alarm,
 * StartScheduledService fires it and builds the service from the intent it starts, and
 * WaitForAlert polls the notification manager while feeding the printer's ScanResult to whatever
 * scan callbacks the service's thread has registered. That scan thread really runs in the
 * background, so waits are wall-clock with deadlines. Private fields of BeaconService and
 * BleCycledScanner are reached by reflection to shorten the scan windows and to join the thread.
 * tearDown stops the scan so no thread outlives its test, and tests that restart the service first
 * stop it and clear notifications so the next wait sees only the new alert.
 */
package com.evreza.beacon.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import com.evreza.beacon.scanner.BleCycledScanner;
import com.evreza.fcm.MyFirebaseMessagingService;
import com.evreza.prinfan.R;
import com.evreza.pringo3.NotificationActivity;
import com.evreza.trace.GlobalVariable_OtherSetting;
import com.evreza.trace.GlobalVariable_WifiAutoConnectInfo;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;

/**
 * With the app in the background, the printer's beacon heard by the scan raises the in-range alert
 * and its silence the out-of-range alert; tapping the alert opens the photo source, which joins the
 * default printer's Wi-Fi. Then the rules: the service brought back after a swipe-away still
 * alerts, nothing is shown while the app is in front, an alert leaves a push message in place,
 * Bluetooth off and on again brings the alert back.
 */
@RunWith(RobolectricTestRunner.class)
public class BeaconAlertTest
{
	private static final String PRINTER_UUID = "0D160509-6ECB-11D5-A52D-000102970E1D";

	private final Application m_App = RuntimeEnvironment.getApplication();
	private final NotificationManager m_Manager = (NotificationManager) m_App.getSystemService(Context.NOTIFICATION_SERVICE);
	private BluetoothAdapter m_Adapter;
	private PringoBeaconService m_Service;
	/**
	 * One advertisement of the printer beacon with major 2 and minor 3, reused by every wait that
	 * should hear it.
	 */
	private ScanResult m_Printer;

	@Before
	public void setUp()
	{
		shadowOf(m_App.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		m_Adapter = ((BluetoothManager) m_App.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		shadowOf(m_Adapter).setEnabled(true);
		m_Printer = new ScanResult(m_Adapter.getRemoteDevice("00:11:22:33:44:55"),
				ScanRecord.parseFromBytes(Record(PRINTER_UUID, 2, 3)), -60, 0);
		// Each test begins with the app in the background, where alerts are expected to show.
		SetAppImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
	}

	/** The app's process in the foreground or the background. */
	private void SetAppImportance(int iImportance)
	{
		// A single process under the app's package name with pid 1. setProcesses replaces the
		// whole list, so the last call decides which importance is seen.
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(m_App.getPackageName(), 1, null);
		process.importance = iImportance;
		shadowOf((ActivityManager) m_App.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
	}

	@After
	public void tearDown() throws Exception
	{
		StopScan();
	}

	/** Stops the service's scan and waits for its thread to end (while this test's phone exists). */
	private void StopScan() throws Exception
	{
		// Null when a test failed before the service was built.
		if(m_Service == null)
			return;
		m_Service.stoptMonitoringBeaconsInRegion();
		// Reads BeaconService.bleScanner and then its BleCycledScanner.cycledLeScanThread. The
		// thread is null when no scan ever started, and the join is bounded at 5 s so a stuck
		// thread cannot hang the run.
		Object thread = Field(Field(m_Service, BeaconService.class, "bleScanner"), BleCycledScanner.class, "cycledLeScanThread");
		if(thread != null)
			((Thread) thread).join(5000);
	}

	private static Object Field(Object object, Class<?> type, String strName) throws Exception
	{
		// The field is looked up on the declaring class that is passed in, not on the object's own
		// class, so a private field declared higher up than the object's runtime class can still
		// be read.
		Field field = type.getDeclaredField(strName);
		field.setAccessible(true);
		return field.get(object);
	}

	/** Raw advertisement: flags, then Apple's iBeacon manufacturer data. */
	private static byte[] Record(String strUUID, int iMajor, int iMinor)
	{
		// Same layout as ScannerTest.record: 60 hex digits parsed two at a time into 30 bytes.
		String hex = "020106" + "1AFF4C000215" + strUUID.replace("-", "") + String.format("%04X%04X", iMajor, iMinor) + "C5";
		byte[] data = new byte[hex.length() / 2];
		for(int i = 0; i < data.length; i++)
			data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		return data;
	}

	/** Shorter scan windows (3 s on, 4 s off in the app), so four misses take seconds. */
	private void ShortenScanWindows() throws Exception
	{
		// Needs m_Service to exist, so this can only run after the service is built.
		Object bleScanner = Field(m_Service, BeaconService.class, "bleScanner");
		for(String strName : new String[]{"mScanPeriod", "mBetweenScanPeriod"})
		{
			Field period = BleCycledScanner.class.getDeclaredField(strName);
			period.setAccessible(true);
			// With both periods at 300 ms one cycle takes 0.6 s instead of 7 s, so four missed
			// cycles take about 2.4 s instead of 28 s, well inside WaitForAlert's 20 s.
			period.setLong(bleScanner, 300L);
		}
	}

	/** The service from the alarm the app set, started as the alarm does, with shorter scan windows. */
	private void StartScheduledService() throws Exception
	{
		AlarmManager alarms = (AlarmManager) m_App.getSystemService(Context.ALARM_SERVICE);
		// Throws if RestartService scheduled no alarm. Sending the alarm's PendingIntent records
		// the service start, which the next line collects.
		shadowOf(alarms).getNextScheduledAlarm().operation.send();
		Intent start = shadowOf(m_App).getNextStartedService();
		// Flags 0 and start id 1 for this first start, and later onStartCommand calls in the tests
		// continue the numbering from 2.
		m_Service = Robolectric.buildService(PringoBeaconService.class, start).create().startCommand(0, 1).get();
		ShortenScanWindows();
	}

	/** Runs until the shown alert reads strText; a non-null beacon is heard by every running scan. */
	private Notification WaitForAlert(String strText, ScanResult beacon) throws Exception
	{
		// A 20 s wall-clock deadline, since the scan and the alert both come from the service's
		// own thread.
		long lEnd = System.currentTimeMillis() + 20000;
		while(System.currentTimeMillis() < lEnd)
		{
			if(beacon != null)
			{
				try
				{
					// Copies the callback list before calling into it, because the scan thread can
					// add or remove callbacks meanwhile; even the copy can fail that way, which is
					// why the exception is caught.
					for(ScanCallback callback : new ArrayList<ScanCallback>(shadowOf(m_Adapter.getBluetoothLeScanner()).getScanCallbacks()))
						callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, beacon);
				}
				catch(ConcurrentModificationException e)
				{
					// the scan thread started or stopped a scan meanwhile: next round
				}
			}
			for(Notification notification : shadowOf(m_Manager).getAllNotifications())
			{
				// Matches on body text only, so an earlier alert with the same text would also
				// satisfy the wait, and tests that need a fresh alert cancel all notifications
				// first.
				if(strText.equals(notification.extras.getString(Notification.EXTRA_TEXT)))
					return notification;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("no alert: " + strText);
	}

	@Test
	public void PrinterNearAndGoneRaiseAlertsAndTheAlertOpensThePhotoSource() throws Exception
	{
		// The home screen starts the service (BeaconReciver.RestartService) through an alarm.
		BeaconReciver.RestartService(m_App, true);
		StartScheduledService();

		Notification near = WaitForAlert(m_App.getString(R.string.BEACON_NOTIFICAITON_IN_RANGE), m_Printer);
		assertEquals(m_App.getString(R.string.BEACON_NOTIFICAITON_TITLE), near.extras.getString(Notification.EXTRA_TITLE));
		// A channel at IMPORTANCE_NONE would accept the alert but never show it.
		assertNotEquals("silenced channel: not shown", NotificationManager.IMPORTANCE_NONE,
				m_Manager.getNotificationChannel(near.getChannelId()).getImportance());
		// No beacon is fed here, so the scan hears nothing until the out-of-range alert appears.
		Notification gone = WaitForAlert(m_App.getString(R.string.BEACON_NOTIFICAITON_OUT_OF_RANGE), null);

		// The user taps the alert: the photo source opens and joins the default printer's Wi-Fi.
		GlobalVariable_WifiAutoConnectInfo printerWifi = new GlobalVariable_WifiAutoConnectInfo(m_App);
		printerWifi.RestoreGlobalVariable();
		printerWifi.SetSSID("PRINGO-1A2B");
		printerWifi.SetPassword("secret123");
		printerWifi.SaveGlobalVariableForever();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The saved intent of the alert's PendingIntent is what a tap would start.
		Intent tap = shadowOf(gone.contentIntent).getSavedIntent();
		assertEquals(NotificationActivity.class.getName(), tap.getComponent().getClassName());
		ActivityController<NotificationActivity> screen = Robolectric.buildActivity(NotificationActivity.class, tap).setup();
		WifiManager wifi = (WifiManager) m_App.getSystemService(Context.WIFI_SERVICE);
		boolean boJoining = false;
		for(int i = 0; i < 100 && !boJoining; i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			// WifiConfiguration holds SSIDs inside double quotes, so the quoted name is compared.
			// The loop idles the main looper up to 100 times with 20 ms pauses between tries,
			// about 2 s in all.
			for(WifiConfiguration config : wifi.getConfiguredNetworks())
				boJoining |= "\"PRINGO-1A2B\"".equals(config.SSID);
			Thread.sleep(20);
		}
		assertTrue(boJoining);
		screen.pause(); // the user leaves: the join ends
	}

	@Test
	public void ServiceBackAfterTheAppIsSwipedAwayStillAlerts() throws Exception
	{
		BeaconReciver.RestartService(m_App, true);
		StartScheduledService();
		WaitForAlert(m_App.getString(R.string.BEACON_NOTIFICAITON_IN_RANGE), m_Printer);

		// The user swipes the app away: the process ends, an alarm brings the service back.
		m_Service.onTaskRemoved(null);
		StopScan();
		m_Manager.cancelAll();
		StartScheduledService();
		// The printer is not fed, so the test expects the new service's alert to be the
		// out-of-range one.
		WaitForAlert(m_App.getString(R.string.BEACON_NOTIFICAITON_OUT_OF_RANGE), null);
	}

	@Test
	public void NoAlertWhileTheAppIsInFrontOneOnceItLeaves() throws Exception
	{
		SetAppImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
		BeaconReciver.RestartService(m_App, true);
		StartScheduledService();
		// 2.5 s covers several 0.6 s scan cycles, and during that time no scan callback may be
		// registered and nothing may be posted.
		Thread.sleep(2500);
		assertTrue(shadowOf(m_Adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
		assertEquals(0, shadowOf(m_Manager).size());

		// The app goes back to the background with no restart, so the service that is already
		// running must start scanning and alerting.
		SetAppImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
		WaitForAlert(m_App.getString(R.string.BEACON_NOTIFICAITON_IN_RANGE), m_Printer);
	}

	@Test
	public void PushMessageStaysWhenThePrinterComesNear() throws Exception
	{
		Bundle push = new Bundle();
		push.putString("title", "New stickers");
		// A push that carries only a title goes through the messaging service first, so it is
		// already posted when the beacon alert arrives.
		Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(push));
		BeaconReciver.RestartService(m_App, true);
		StartScheduledService();
		WaitForAlert(m_App.getString(R.string.BEACON_NOTIFICAITON_IN_RANGE), m_Printer);
		// Two notifications, the push and the in-range alert, which shows the alert neither
		// replaced nor cancelled the push.
		assertEquals(2, shadowOf(m_Manager).size());
	}

	@Test
	public void BluetoothOffThenOnAlertsAgain() throws Exception
	{
		BeaconReciver.RestartService(m_App, true);
		StartScheduledService();
		WaitForAlert(m_App.getString(R.string.BEACON_NOTIFICAITON_IN_RANGE), m_Printer);
		// Lists the service as running in the activity manager, which the receiver is expected to
		// check before it forwards the Bluetooth state.
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(m_App, PringoBeaconService.class);
		shadowOf((ActivityManager) m_App.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));

		// The system tells the app's receiver, which tells the running service.
		shadowOf(m_Adapter).setEnabled(false);
		new BeaconReciver().onReceive(m_App, new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
		// Robolectric only records the receiver's start request, so the test delivers it by hand
		// to the existing service as start id 2.
		m_Service.onStartCommand(shadowOf(m_App).getNextStartedService(), 0, 2);
		// Waits for the scan thread to end now that Bluetooth is off, then clears the earlier
		// alert.
		StopScan();
		m_Manager.cancelAll();

		shadowOf(m_Adapter).setEnabled(true);
		new BeaconReciver().onReceive(m_App, new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
		// Start id 3, and with Bluetooth back on the same service must scan and alert again.
		m_Service.onStartCommand(shadowOf(m_App).getNextStartedService(), 0, 3);
		WaitForAlert(m_App.getString(R.string.BEACON_NOTIFICAITON_IN_RANGE), m_Printer);
	}

	private Thread ScanThread() throws Exception
	{
		// Same reflection chain as StopScan; every test calls it after an alert, when the thread
		// exists.
		return (Thread) Field(Field(m_Service, BeaconService.class, "bleScanner"), BleCycledScanner.class, "cycledLeScanThread");
	}

	@Test
	public void AlertsSwitchedOffThenOnScanAgain() throws Exception
	{
		BeaconReciver.RestartService(m_App, true);
		StartScheduledService();
		WaitForAlert(m_App.getString(R.string.BEACON_NOTIFICAITON_IN_RANGE), m_Printer);
		GlobalVariable_OtherSetting setting = new GlobalVariable_OtherSetting(m_App);
		setting.RestoreGlobalVariable();
		setting.SetApplyBLE(0); // the user switches printer-nearby alerts off: the scan ends
		setting.SaveGlobalVariableForever();
		// Saving the switch as off must end the scan thread without any call on the service, and
		// the join waits up to 5 s for that.
		ScanThread().join(5000);
		m_Manager.cancelAll();

		setting.SetApplyBLE(1); // and on again; the next start scans again
		setting.SaveGlobalVariableForever();
		// Start id 2, with the extras built by BeaconReciver.SetData just as the receiver would
		// send them.
		m_Service.onStartCommand(new Intent(m_App, PringoBeaconService.class).putExtras(BeaconReciver.SetData(m_App)), 0, 2);
		WaitForAlert(m_App.getString(R.string.BEACON_NOTIFICAITON_IN_RANGE), m_Printer);
	}

	@Test
	public void DestroyedServiceStopsScanning() throws Exception
	{
		BeaconReciver.RestartService(m_App, true);
		StartScheduledService();
		WaitForAlert(m_App.getString(R.string.BEACON_NOTIFICAITON_IN_RANGE), m_Printer);
		m_Service.onDestroy();
		ScanThread().join(5000);
		// join returns after 5 s even if the thread is still running, so liveness has to be
		// checked separately.
		assertFalse(ScanThread().isAlive());
		assertTrue(shadowOf(m_Adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
	}
}
