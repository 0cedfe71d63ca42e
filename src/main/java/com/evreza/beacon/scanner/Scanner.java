/*
 * Base for the BLE scanners: getScanner picks the implementation by platform level, and each
 * subclass's startScan, stopScan and scan callback set the shared isScanning and
 * isTargetBeaconFound flags that callers read through the getters. The Bluetooth adapter is looked
 * up lazily and cached for later calls.
 */
package com.evreza.beacon.scanner;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.evreza.beacon.IBeaconData;
import com.evreza.beacon.Utils;

public abstract class Scanner
{
	/**
	 * Log active
	 */
	private static final boolean localLOG = true;
	private static final String tag = Scanner.class.getSimpleName();

	protected boolean isScanning = false;
	protected IBeaconData targetBeacon = null;
	protected boolean isTargetBeaconFound = false;

	private BluetoothAdapter mBluetoothAdapter;
	private Context context;

	public Scanner(Context context, IBeaconData targetBeacon)
	{
		this.context = context;
		this.targetBeacon = targetBeacon;
	}

	/**
	 * Below API 21 the legacy BluetoothAdapter LE scan is used; on 21 and above, the
	 * BluetoothLeScanner API with a scan filter.
	 */
	public static Scanner getScanner(Context context, IBeaconData targetBeacon)
	{
		if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP )
		{
			return new ScannerUnderLollipop( context, targetBeacon );
		}
		else
		{
			return new ScannerForLollipop( context, targetBeacon );
		}
	}

	public boolean isTargetBeaconFound()
	{
		return isTargetBeaconFound;
	}

	public boolean isScanning()
	{
		return isScanning;
	}

	public abstract void startScan();

	public abstract void stopScan();

	protected BluetoothAdapter getBluetoothAdapter()
	{
		// A null lookup is not stored, so the next call tries again.
		if ( mBluetoothAdapter == null )
		{
			mBluetoothAdapter = Utils.getBluetoothAdapter( context );
			if ( mBluetoothAdapter == null )
			{
				if ( localLOG )
				{
					Log.v( tag, "getBluetoothAdapter(): Failed to construct a BluetoothAdapter" );
				}
			}
		}

		return mBluetoothAdapter;
	}
}
