/*
 * Scans for the target beacon with the platform LE scanner, passing a manufacturer-data filter
 * built once from the target's proximity UUID, plus low-power settings. startScan clears the found
 * flag and registers one cached callback, which sets the flag when a parsed advertisement equals
 * the target; stopScan unregisters that same callback object. isScanning changes only when the
 * platform call returns without throwing.
 */
package com.evreza.beacon.scanner;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.evreza.beacon.ByteUtility;
import com.evreza.beacon.IBeaconData;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ScannerForLollipop extends Scanner
{
	/**
	 * Log active
	 */
	private static final boolean localLOG = true;
	private static final String tag = ScannerForLollipop.class.getSimpleName();

	private ScanCallback leScanCallback;
	List<ScanFilter> filters = new ArrayList<>();
	ScanSettings settings;

	public ScannerForLollipop(Context context, IBeaconData targetBeacon)
	{
		super( context, targetBeacon );

		byte[] serviceData = new byte[2 + 16];
		// Both arrays end up 23 bytes long; the UUID goes into positions 2 to 17, and only those
		// mask positions are set, so bytes 0-1 and 18-22 are never compared.
		byte[] serviceDataMask = new byte[2 + 16 + 5];
		serviceData = new byte[serviceDataMask.length];

		// Mask over the 16 proximity UUID bytes
		serviceDataMask[2] = 0x01;
		serviceDataMask[3] = 0x01;
		serviceDataMask[4] = 0x01;
		serviceDataMask[5] = 0x01;
		serviceDataMask[6] = 0x01;
		serviceDataMask[7] = 0x01;
		serviceDataMask[8] = 0x01;
		serviceDataMask[9] = 0x01;
		serviceDataMask[10] = 0x01;
		serviceDataMask[11] = 0x01;
		serviceDataMask[12] = 0x01;
		serviceDataMask[13] = 0x01;
		serviceDataMask[14] = 0x01;
		serviceDataMask[15] = 0x01;
		serviceDataMask[16] = 0x01;
		serviceDataMask[17] = 0x01;

		// With the dashes removed the UUID is 32 hex characters; the arraycopy needs at least 16
		// bytes back from the conversion or it throws.
		byte[] proximityUuid = ByteUtility.hexStringToAscii( targetBeacon.proximityUUID.toString().replace( "-", "" ) );
		System.arraycopy( proximityUuid, 0, serviceData, 2, 16 );

		// Matches manufacturer-specific data under id 0x4C against serviceData at the masked
		// positions.
		ScanFilter filter = new ScanFilter.Builder().setManufacturerData( 0x4C, serviceData, serviceDataMask ).build();
		filters.add( filter );

		settings = new ScanSettings.Builder().setScanMode( ScanSettings.SCAN_MODE_LOW_POWER ).build();
	}

	@Override
	public void startScan()
	{
		if ( localLOG )
		{
			Log.i( tag, "startScan():" );
		}

		BluetoothAdapter mBluetoothAdapter = getBluetoothAdapter();
		if ( mBluetoothAdapter != null )
		{
			// Cleared before the start call, so the flag reflects only results seen since this
			// start.
			isTargetBeaconFound = false;

			try
			{
				// getBluetoothLeScanner returns null when Bluetooth is off; that and any platform
				// exception are swallowed, leaving isScanning unchanged.
				mBluetoothAdapter.getBluetoothLeScanner().startScan( filters, settings, getLeScanCallback() );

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
			Log.i( tag, "stopScan():" );
		}

		BluetoothAdapter mBluetoothAdapter = getBluetoothAdapter();
		if ( mBluetoothAdapter != null )
		{
			try
			{
				// The platform identifies the scan to stop by its callback object, which is why
				// getLeScanCallback hands back the same instance.
				mBluetoothAdapter.getBluetoothLeScanner().stopScan( getLeScanCallback() );

				isScanning = false;
			}
			catch ( Exception e )
			{

			}
		}
	}

	private ScanCallback getLeScanCallback()
	{
		// Created once and reused for every start and stop.
		if ( leScanCallback == null )
		{
			leScanCallback = new ScanCallback()
			{

				@Override
				public void onScanResult( int callbackType, ScanResult result )
				{
					if ( result.getScanRecord() != null )
					{
						if ( localLOG )
						{
							Log.v( tag, "before isTargetBeaconFound: " + isTargetBeaconFound );
						}

						// Filter non ibeacon
						byte[] manufacturerData = result.getScanRecord().getManufacturerSpecificData( ByteUtility.byte2Int( new byte[] { (byte) 0x4C } ) );
						if ( manufacturerData != null )
						{
							IBeaconData beacon = IBeaconData.parseManufacturerSpecificData( manufacturerData );

							if ( null != beacon )
							{
								if ( localLOG )
								{
									Log.i( tag, "onScanResult(): parse  beacon: " + beacon.proximityUUID );
									Log.i( tag, "onScanResult(): origin beacon: " + targetBeacon.proximityUUID );
								}

								// Only ever set to true here; a match stays recorded until the
								// next startScan.
								if ( beacon.equals( targetBeacon ) )
								{
									isTargetBeaconFound = true;
								}
							}
						}

						if ( localLOG )
						{
							Log.v( tag, "onLeScan(): after isTargetBeaconFound = " + isTargetBeaconFound );
						}
					}
				}

				@Override
				public void onBatchScanResults( List<ScanResult> results )
				{

				}

				@Override
				public void onScanFailed( int errorCode )
				{
					// Only logs; neither flag changes on a failed scan.
					Log.e( tag, "Scan Failed" );
				}
			};
		}

		return leScanCallback;
	}
}
