/*
 * Checks beacon matching at three levels. It tests the scanner that Scanner.getScanner returns,
 * fed a queued ScanResult, then ScannerUnderLollipop, fed raw bytes through the adapter's
 * LeScanCallback, and then IBeaconData.parseBeaconData alone on records that are not iBeacons.
 * Advertisements are built by record, and the target is the printer UUID with major 2 and minor 3,
 * so each negative case changes one part only. The last test drives BleCycledScanner through a
 * stop and restart while its old scan thread is held inside the stop check.
 */
package com.evreza.beacon.scanner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import com.evreza.beacon.IBeaconData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The printer's iBeacon is recognised by the scanner the beacon service uses, another beacon or
 * advertisement is not.
 */
@RunWith(RobolectricTestRunner.class)
public class ScannerTest
{
	private static final String PRINTER_UUID = "0D160509-6ECB-11D5-A52D-000102970E1D";
	/**
	 * Differs from PRINTER_UUID in a single hex digit.
	 */
	private static final String OTHER_UUID = "0D16050A-6ECB-11D5-A52D-000102970E1D";

	private Context m_Context;
	private BluetoothAdapter m_Adapter;
	private final IBeaconData m_Target = new IBeaconData(PRINTER_UUID, 2, 3);

	@Before
	public void setUp()
	{
		m_Context = RuntimeEnvironment.getApplication();
		m_Adapter = ((BluetoothManager) m_Context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		// Every test scans, so the shadow adapter must report Bluetooth as on.
		shadowOf(m_Adapter).setEnabled(true);
	}

	/** A raw scan record: flags, then Apple's iBeacon manufacturer data. */
	static byte[] record(String uuid, int major, int minor)
	{
		// Builds the record as a hex string: a fixed prefix, the UUID's 32 hex digits, major and
		// minor as four digits each, and one last byte. For major 2 and minor 3 the middle reads
		// 00020003, and the whole string is 60 digits, which are parsed two at a time into 30
		// bytes.
		String hex = "020106" + "1AFF4C000215" + uuid.replace("-", "")
				+ String.format("%04X%04X", major, minor) + "C5";
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		return data;
	}

	/** The phone hears the advertisement, then a scan (with the app's filter) starts. */
	private boolean foundByLeScanner(byte[] scanRecord)
	{
		ScanResult result = new ScanResult(m_Adapter.getRemoteDevice("00:11:22:33:44:55"),
				ScanRecord.parseFromBytes(scanRecord), -60, 0);
		// The result is queued before startScan, and the found flag is read straight after
		// startScan with no waiting, so the scan must pick up the queued result as it starts.
		shadowOf(m_Adapter.getBluetoothLeScanner()).addScanResult(result);
		Scanner scanner = Scanner.getScanner(m_Context, m_Target);
		scanner.startScan();
		assertTrue(scanner.isScanning());
		boolean found = scanner.isTargetBeaconFound();
		// Each lookup stops its own scan, so the next call in the same test starts from a scan of
		// its own.
		scanner.stopScan();
		return found;
	}

	@Test
	public void printerBeaconIsFoundOthersAreNot()
	{
		// Wrong UUID first, then the right UUID with the wrong minor, then the exact target, and
		// only the last of the three may match.
		assertFalse(foundByLeScanner(record(OTHER_UUID, 2, 3)));
		assertFalse(foundByLeScanner(record(PRINTER_UUID, 2, 4)));
		assertTrue(foundByLeScanner(record(PRINTER_UUID, 2, 3)));
	}

	@Test
	public void rawScanRecordBelowLollipop()
	{
		ScannerUnderLollipop scanner = new ScannerUnderLollipop(m_Context, m_Target);
		scanner.startScan();
		BluetoothAdapter.LeScanCallback callback = shadowOf(m_Adapter).getSingleLeScanCallback();

		callback.onLeScan(m_Adapter.getRemoteDevice("00:11:22:33:44:55"), -60, record(OTHER_UUID, 2, 3));
		assertFalse(scanner.isTargetBeaconFound());
		// Integer.parseInt with radix 16 reads lower-case digits too, so this record holds the
		// same bytes as the upper-case one.
		callback.onLeScan(m_Adapter.getRemoteDevice("00:11:22:33:44:55"), -60, record(PRINTER_UUID.toLowerCase(), 2, 3));
		assertTrue(scanner.isTargetBeaconFound());
	}

	@Test
	public void notAnIBeacon()
	{
		// An Eddystone-like service-data record, an Apple record that is not an iBeacon, a cut one
		assertNull(IBeaconData.parseBeaconData(new byte[]{0x02, 0x01, 0x06, 0x03, 0x03, (byte) 0xAA, (byte) 0xFE}));
		byte[] notIBeacon = record(PRINTER_UUID, 2, 3);
		// Index 8 is the last byte of the fixed six-byte group that follows the three flag bytes,
		// so the record keeps an iBeacon's length but loses its prefix.
		notIBeacon[8] = 0x10;
		assertNull(IBeaconData.parseBeaconData(notIBeacon));
		// 20 bytes stop inside the UUID, which runs from byte 9 to byte 24.
		byte[] cut = java.util.Arrays.copyOf(record(PRINTER_UUID, 2, 3), 20);
		assertNull(IBeaconData.parseBeaconData(cut));
	}

	/**
	 * Volatile because the old scan thread spins on it while the test thread sets it, and JUnit
	 * makes a new instance for each test, so it always starts false.
	 */
	private volatile boolean m_boRestarted = false;

	/** Stopped and started again while the old scan thread is still busy: its scan ends too. */
	@Test
	public void restartWhileTheOldThreadRunsEndsItsScan() throws Exception
	{
		final CountDownLatch checks = new CountDownLatch(2), stopped = new CountDownLatch(1);
		BleCycledScanner cycled = new BleCycledScanner(m_Context, new BleCycledScanner.BleCycledScanCallBack()
		{
			public BleCycledScanner.ScanStopType onScanStopCheck()
			{
				checks.countDown();
				// The first pass returns at once, while every pass from the second on spins until
				// the test has stopped and restarted, which keeps the old thread busy across the
				// restart.
				while(checks.getCount() == 0 && !m_boRestarted)
					Thread.yield(); // the old thread's second pass waits for the restart
				return BleCycledScanner.ScanStopType.Non;
			}

			public void onNotifyDetectResult(int state)
			{
				if(state == BleCycledScanner.CYCLED_SCAN_STOP)
					stopped.countDown();
			}
		});
		cycled.startBleCircularScan(m_Target);
		// Two passes prove the old thread is inside its loop before the stop is called.
		assertTrue(checks.await(10, TimeUnit.SECONDS));
		cycled.stopBleCircularScan();
		cycled.startBleCircularScan(m_Target);
		m_boRestarted = true;
		// Once released, the old thread must still report CYCLED_SCAN_STOP, and no LE scan
		// callback may be left registered afterwards.
		assertTrue(stopped.await(5, TimeUnit.SECONDS));
		assertTrue(shadowOf(m_Adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
		cycled.stopBleCircularScan();
	}
}
