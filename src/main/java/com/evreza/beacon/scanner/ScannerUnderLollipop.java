/*
 * Scans for the target beacon with the legacy BluetoothAdapter LE scan, which has no filter here,
 * so the cached callback parses every advertisement and sets the found flag when one equals the
 * target. startScan clears the flag, and stopScan must pass the same callback object the scan was
 * started with.
 */
package com.evreza.beacon.scanner;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.evreza.beacon.IBeaconData;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class ScannerUnderLollipop extends Scanner
{
	/**
	 * Log active
	 */
	private static final boolean localLOG = true;
	private static final String tag = ScannerUnderLollipop.class.getSimpleName();

	private BluetoothAdapter.LeScanCallback leScanCallback;

	public ScannerUnderLollipop(Context context, IBeaconData targetBeacon)
	{
		super( context, targetBeacon );
	}

	@Override
	public void startScan()
	{
		if ( localLOG )
		{
			Log.d( tag, "startScan():" );
		}

		BluetoothAdapter mBluetoothAdapter = getBluetoothAdapter();
		if ( mBluetoothAdapter != null )
		{
			// Reset before starting so the flag covers only this scan; isScanning is set only if
			// startLeScan does not throw.
			isTargetBeaconFound = false;

			try
			{
				mBluetoothAdapter.startLeScan( getLeScanCallback() );

				isScanning = true;
			}
			catch ( Exception e )
			{

			}
		}
	}

	@Override
	public void stopScan()
	{
		if ( localLOG )
		{
			Log.d( tag, "stopScan():" );
		}

		BluetoothAdapter mBluetoothAdapter = getBluetoothAdapter();
		if ( mBluetoothAdapter != null )
		{
			try
			{
				mBluetoothAdapter.stopLeScan( getLeScanCallback() );

				isScanning = false;
			}
			catch ( Exception e )
			{

			}
		}
	}

	/**
	 * One instance is kept so stopLeScan gets the object that startLeScan registered.
	 */
	private BluetoothAdapter.LeScanCallback getLeScanCallback()
	{
		if ( leScanCallback == null )
		{
			leScanCallback = new BluetoothAdapter.LeScanCallback()
			{

				@Override
				public void onLeScan( BluetoothDevice device, int rssi, byte[] scanRecord )
				{
					// A null result means the record was not parsed as a beacon, and it is
					// ignored.
					IBeaconData beacon = IBeaconData.parseBeaconData( scanRecord );

					if ( null != beacon )
					{
						if ( localLOG )
						{
							Log.v( tag, "scanBeacon: length=" + scanRecord.length + " ,UUID= " + beacon.proximityUUID );
						}

						if ( beacon.equals( targetBeacon ) )
						{
							isTargetBeaconFound = true;
						}

						if ( localLOG )
						{
							Log.v( tag, "onLeScan(): target beacon = " + isTargetBeaconFound );
						}
					}
				}
			};

		}

		return leScanCallback;
	}
}
