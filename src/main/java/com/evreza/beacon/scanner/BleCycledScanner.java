package com.evreza.beacon.scanner;

import android.content.Context;
import android.util.Log;

import com.evreza.beacon.IBeaconData;
import com.evreza.beacon.Utils;

public class BleCycledScanner
{
	/**
	 * Log active
	 */
	private static final boolean localLOG = true;
	private static final String tag = BleCycledScanner.class.getSimpleName();

	public static final int CYCLED_SCAN_START = 1;
	public static final int CYCLED_SCAN_STOP = 2;
	public static final int CYCLED_SCAN_STOP_FOR_APP_RUN = 5;
	public static final int CYCLED_SCAN_RESULT_FOUND = 3;
	public static final int CYCLED_SCAN_RESULT_NOT_FOUND = 4;
	public static final int CYCLED_SCAN_RESULT_FAKE_FOUND = 6;
	/**
	 * Value of mTargetBeaconTimes after a scan that found the target beacon.
	 */
	private static final int SCAN_MAX_TIMES = 4;

	/**
	 * Non is the only value that lets the scan loop go on; any other value ends it.
	 */
	public static enum ScanStopType
	{
		AppForground, AppBackground, BLEprmissionClose, BluetoothDisable, Non
	}

	private Context context;
	/**
	 * Replaced on each accepted start; each scan thread keeps the one it was started with.
	 */
	private Scanner scanner;

	// Stop scanning after a pre-defined scan period.
	private long mScanPeriod = 3000;
	// Start next scanning after a pre-defined scan period.
	private long mBetweenScanPeriod = 4000;
	/*
	 * Set to SCAN_MAX_TIMES when a scan finds the target beacon, otherwise
	 * decreased by one per scan down to 0. Valid range - [0 , SCAN_MAX_TIMES].
	 */
	private int mTargetBeaconTimes = 0;

	/**
	 * Interface definition for callback to be invoked. Confirm what current App
	 * status are.
	 */
	public interface BleCycledScanCallBack
	{
		/**
		 * Called when App status one of {@link ScanStopType}.
		 * 
		 * @return Current App status.
		 */
		ScanStopType onScanStopCheck();

		/**
		 * Called when a scanning state ( Begin, Found, Nothing or Stop)
		 * occurred.
		 * 
		 * @param state
		 *            Report current status of beacon scanning.
		 */
		void onNotifyDetectResult(int state);
	}

	private BleCycledScanCallBack callback;

	private boolean mCycledLeScanEnabled = false;

	private Thread cycledLeScanThread = null;

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param callback
	 */
	public BleCycledScanner( Context context, BleCycledScanCallBack callback )
	{
		this.context = context;
		this.callback = callback;
	}

	/**
	 * Start scan target beacon circularly. After call this method, It only stop
	 * scan by {@link #stopBleCircularScan()} or when
	 * {@link BleCycledScanCallBack#onScanStopCheck()} reports a stop.
	 * 
	 * @param targetBeacon
	 *            Target beacon data
	 */
	public void startBleCircularScan( IBeaconData targetBeacon )
	{
		// Make sure Bluetooth adapter is enabled.
		if ( !Utils.isBluetoothEnabled( context ) )
		{

			Log.v( tag, "startBleCircularScan(): Bluetooth is not enabled." );

			return;
		}

		if ( localLOG )
		{
			Log.i( tag, "startBleCircularScan mCycledLeScanEnabled: " + mCycledLeScanEnabled );
			Log.i( tag, "targetBeacon UUID: " + targetBeacon.proximityUUID );
		}

		// Repeated starts are ignored while a cycle is enabled.
		if ( mCycledLeScanEnabled )
		{
			return;
		}

		mCycledLeScanEnabled = true;
		scanner = Scanner.getScanner( context, targetBeacon );

		cycledLeScanThread = new Thread( new CycledLeScanThread() );
		cycledLeScanThread.start();
	}

	/**
	 * Stops the CycledLeScanThread thread that starts cycled LE scanning.
	 */
	public void stopBleCircularScan()
	{
		if ( localLOG )
		{
			Log.v( tag, "stopBleCircularScan mCycledLeScanEnabled: " + mCycledLeScanEnabled );
		}

		if ( !mCycledLeScanEnabled )
		{
			return;
		}

		mCycledLeScanEnabled = false;
		// Clearing the flag alone could leave the thread asleep for up to 4000 ms; the interrupt
		// wakes it through InterruptedException or the interrupted() check.
		cycledLeScanThread.interrupt();
	}

	/**
	 * Each pass toggles the scanner: start, sleep mScanPeriod, stop and report, sleep
	 * mBetweenScanPeriod. Every exit path stops a running scan and reports CYCLED_SCAN_STOP once.
	 */
	private class CycledLeScanThread extends Thread
	{
		private final Scanner scanner = BleCycledScanner.this.scanner;

		public CycledLeScanThread()
		{
		}

		@Override
		public void run()
		{
			try
			{
				// Initial delay before the first scan.
				sleep( 2000 );

				if ( localLOG )
				{
					Log.v( tag, "CycledLeScanThread: Start cycled BLE scan." );
				}

				callback.onNotifyDetectResult( CYCLED_SCAN_START );

				while ( mCycledLeScanEnabled )
				{
					if ( localLOG )
					{
						Log.i( tag, "CycledLeScanThread: last scan: targetBeaconTimes: " + mTargetBeaconTimes );
					}

					ScanStopType checkResult = callback.onScanStopCheck();
					if ( ScanStopType.Non != checkResult )
					{
						mCycledLeScanEnabled = false;
						break;
					}

					if ( !scanner.isScanning() )
					{
						scanner.startScan();
					}
					else
					{
						scanner.stopScan();

						// Update mTargetBeaconTimes
						mTargetBeaconTimes = (scanner.isTargetBeaconFound()) ? SCAN_MAX_TIMES : ((mTargetBeaconTimes > 0) ? mTargetBeaconTimes - 1 : 0);

						if ( localLOG )
						{
							Log.i( tag, "CycledLeScanThread: after scan: targetBeaconTimes: " + mTargetBeaconTimes );
						}

						// Example: a find, then four misses gives 4 (FOUND), 3, 2, 1 (FAKE_FOUND),
						// 0 (NOT_FOUND); misses before any find report NOT_FOUND.
						callback.onNotifyDetectResult( (SCAN_MAX_TIMES == mTargetBeaconTimes) ? CYCLED_SCAN_RESULT_FOUND
						        : ((mTargetBeaconTimes > 0) ? CYCLED_SCAN_RESULT_FAKE_FOUND : CYCLED_SCAN_RESULT_NOT_FOUND) );
					}

					// Thread.interrupted() clears the flag; breaking takes the normal exit path,
					// which stops the scan and reports STOP.
					if ( Thread.interrupted() )
					{
						break;
					}

					if ( localLOG )
					{
						Log.v( tag, "before scan: sleep " + (scanner.isScanning()?mScanPeriod:mBetweenScanPeriod) );
					}

					// Read after the toggle: 3000 ms while a scan runs, 4000 ms between scans. If
					// startScan failed, it waits 4000 ms and tries again.
					sleep( scanner.isScanning() ? mScanPeriod : mBetweenScanPeriod );
				}
			}
			catch ( InterruptedException ex )
			{
				if ( localLOG )
				{
					Log.i( tag, "CycledLeScanThread: Stop cycled BLE scan." );
				}

				if ( scanner.isScanning() )
				{
					scanner.stopScan();
					callback.onNotifyDetectResult( CYCLED_SCAN_STOP );
				}
				else
				{
					callback.onNotifyDetectResult( CYCLED_SCAN_STOP );
				}

				return;
			}
			catch ( Throwable ex )
			{
				if ( localLOG )
				{
					Log.i( tag, "CycledLeScanThread: Stop cycled BLE scan." );
				}

				if ( scanner.isScanning() )
				{
					scanner.stopScan();

				}

				callback.onNotifyDetectResult( CYCLED_SCAN_STOP );

				// STOP is reported before rethrowing so the callback sees the end on any error.
				throw ex;
			}

			if ( localLOG )
			{
				Log.i( tag, "CycledLeScanThread: Stop cycled BLE scan." );
			}

			if ( !scanner.isScanning() )
			{
				callback.onNotifyDetectResult( CYCLED_SCAN_STOP );
			}
			else
			{
				scanner.stopScan();
				callback.onNotifyDetectResult( CYCLED_SCAN_STOP );
			}
		}
	}
}
