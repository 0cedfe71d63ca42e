/*
 * Two stateless conversions, used when building and reading beacon scan data.
 */
package com.evreza.beacon;

/**
 * Byte helpers of the beacon scanners: hex text to raw bytes (the proximity UUID of a scan
 * filter) and bytes to an unsigned number (the Bluetooth company id).
 */
public class ByteUtility
{
	/**
	 * Each pair of hex digits gives one raw byte, e.g. "0D16" gives {0x0D, 0x16}. A last odd
	 * digit is ignored.
	 */
	public static byte[] hexStringToAscii(String strHex)
	{
		byte[] data = new byte[strHex.length() / 2];
		for(int i = 0; i < data.length; i++)
		{
			// A pair that is not hex makes Integer.parseInt throw NumberFormatException.
			data[i] = (byte)Integer.parseInt(strHex.substring(i * 2, i * 2 + 2), 16);
		}
		return data;
	}

	/**
	 * The bytes read as one unsigned big-endian number, e.g. {0x4C} gives 76, {0x01, 0x00}
	 * gives 256.
	 */
	public static int byte2Int(byte[] data)
	{
		int iValue = 0;
		for(byte b : data)
		{
			// Each byte shifts the value 8 bits left, so beyond 4 bytes the first ones are lost.
			iValue = (iValue << 8) | (b & 0xFF);
		}
		return iValue;
	}
}
