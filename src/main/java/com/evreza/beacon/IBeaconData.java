/*
 * Holds the three fields that identify an iBeacon and builds them from advertisement bytes.
 * parseBeaconData finds Apple's manufacturer record in a scan record and hands its payload to
 * parseManufacturerSpecificData. equals and hashCode use the same three fields, so beacons can be
 * found in sets and maps.
 */
package com.evreza.beacon;

import java.util.Arrays;
import java.util.UUID;

/**
 * One iBeacon: its proximity UUID, major and minor. Parsed from Apple's manufacturer data
 * (company id 0x004C, then 02 15, UUID(16), major(2), minor(2), tx power(1)) or from a whole
 * scan record; two beacons are equal when all three match.
 */
public class IBeaconData
{
	private static final int APPLE_COMPANY_ID = 0x004C;
	/** 02 15 + UUID + major + minor + tx power */
	private static final int IBEACON_DATA_LENGTH = 2 + 16 + 2 + 2 + 1;

	public UUID proximityUUID;
	public int major;
	public int minor;

	public IBeaconData(String strUUID, int major, int minor)
	{
		this(UUID.fromString(strUUID), major, minor);
	}

	IBeaconData(UUID uuid, int major, int minor)
	{
		this.proximityUUID = uuid;
		this.major = major;
		this.minor = minor;
	}

	/**
	 * Reads the bytes that follow the Apple company id. Returns null when they are not an
	 * iBeacon advertisement.
	 */
	public static IBeaconData parseManufacturerSpecificData(byte[] data)
	{
		// The payload must start with 02 15 and hold at least 23 bytes; trailing bytes are
		// ignored.
		if(data == null || data.length < IBEACON_DATA_LENGTH || data[0] != 0x02 || data[1] != 0x15)
		{
			return null;
		}

		long lHigh = 0;
		long lLow = 0;
		// UUID bytes 2..9 form the high half and 10..17 the low half, both big-endian.
		for(int i = 0; i < 8; i++)
		{
			lHigh = (lHigh << 8) | (data[2 + i] & 0xFF);
			lLow = (lLow << 8) | (data[10 + i] & 0xFF);
		}

		// Major (bytes 18-19) and minor (20-21) are big-endian, 0..65535; the tx power byte is not
		// read.
		int major = ((data[18] & 0xFF) << 8) | (data[19] & 0xFF);
		int minor = ((data[20] & 0xFF) << 8) | (data[21] & 0xFF);

		return new IBeaconData(new UUID(lHigh, lLow), major, minor);
	}

	/**
	 * Walks the advertising structures (length, type, data) of a raw scan record and parses the
	 * first manufacturer-specific one (type 0xFF) of Apple. Returns null when there is none or it
	 * is not an iBeacon.
	 */
	public static IBeaconData parseBeaconData(byte[] scanRecord)
	{
		if(scanRecord == null)
		{
			return null;
		}

		int i = 0;
		while(i < scanRecord.length)
		{
			// Each structure starts with a length byte that counts its type byte and data, not
			// itself.
			int iLength = scanRecord[i] & 0xFF;
			// A zero length marks padding, and a structure running past the array ends the walk.
			if(iLength == 0 || i + iLength >= scanRecord.length)
			{
				break;
			}

			// The company id is little-endian, so the bytes are swapped: 4C 00 becomes
			// byte2Int({00, 4C}) = 0x004C.
			if((scanRecord[i + 1] & 0xFF) == 0xFF && iLength >= 3
					&& ByteUtility.byte2Int(new byte[]{scanRecord[i + 3], scanRecord[i + 2]}) == APPLE_COMPANY_ID)
			{
				// The payload runs from after length, type and id (i + 4) to the end of the
				// structure (i + 1 + iLength).
				return parseManufacturerSpecificData(Arrays.copyOfRange(scanRecord, i + 4, i + 1 + iLength));
			}

			i += iLength + 1;
		}
		return null;
	}

	@Override
	public boolean equals(Object o)
	{
		if(this == o)
		{
			return true;
		}
		if(!(o instanceof IBeaconData))
		{
			return false;
		}
		IBeaconData other = (IBeaconData)o;
		return proximityUUID.equals(other.proximityUUID) && major == other.major && minor == other.minor;
	}

	@Override
	public int hashCode()
	{
		return (proximityUUID.hashCode() * 31 + major) * 31 + minor;
	}
}
