/*
 * Stateless static helpers that query system services each time they are called. They report
 * whether the device supports Bluetooth LE, whether a given service class is running, whether
 * Bluetooth is on, and whether this app's own process is in the foreground.
 */
package com.evreza.beacon;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.Iterator;
import java.util.List;

public class Utils {
	private static final String tag = Utils.class.getSimpleName();
	/**
	 * Compile-time switch that turns on the status logs in isServiceActivate and
	 * isAppProcessForeground.
	 */
	private static final boolean localLOG = true;
    public static boolean isBleSupport(Context context){
		if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			return false;
		} else{
			return true;
		}
    }

	@SuppressWarnings("deprecation")
	public static boolean isServiceActivate(Context context,Class<?> beaconService_Class) {
	    ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    boolean isServiceActive = false;
	    // Integer.MAX_VALUE asks for every running service. Matching is by fully qualified class
	    // name, so a class with the same simple name in another package does not count.
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if (beaconService_Class.getName().equals(service.service.getClassName())) {
	        	isServiceActive = true;
	            break;
	        }
	    }
	    if (localLOG) Log.i(tag, "beacon service: " + beaconService_Class.getSimpleName() + "/ status:" + isServiceActive);
	    return isServiceActive;
	}

	public static BluetoothAdapter getBluetoothAdapter(Context context){
		BluetoothManager bluetoothManager = (BluetoothManager)context.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
		// getAdapter returns null on a device without Bluetooth, which isBluetoothEnabled checks
		// before calling isEnabled.
		return bluetoothManager.getAdapter();
	}

	public static boolean isBluetoothEnabled(Context context){
		final BluetoothAdapter mBluetoothAdapter  = getBluetoothAdapter(context);
		return (mBluetoothAdapter!=null && mBluetoothAdapter.isEnabled());
	}


	public static boolean isAppProcessForeground(Context context) {
		ActivityManager am = (ActivityManager)context.getSystemService(context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcessInfos = am.getRunningAppProcesses();
		boolean isAppProcess = false;
		for ( Iterator<ActivityManager.RunningAppProcessInfo> iterator = appProcessInfos.iterator(); iterator.hasNext(); ) {
			ActivityManager.RunningAppProcessInfo runningAppProcessInfo = iterator.next();
			// The process name must equal the package name exactly, so the app's separately named
			// processes never match. Importance must be exactly IMPORTANCE_FOREGROUND, so a
			// visible but not foreground app gives false.
			if (context.getPackageName().equals(runningAppProcessInfo.processName)
					&& runningAppProcessInfo.importance== ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				isAppProcess= true;
				break;
			}
		}
		if (localLOG) Log.v(tag,"is App Foreground: "+context.getPackageName()+" -"+isAppProcess);
		return isAppProcess;
	}
}
