/*
 * Builds and parses the mask chunk. CreateData deflates the alpha behind an 8-byte size header,
 * and CreatePNGChunk wraps that data with length, name and CRC. ReadData undoes CreateData, given
 * the offset and length of the data inside a PNG. ReadInt is shared with the chunk walker of
 * HitiChunkUtility.
 */
package com.evreza.HitiChunk;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * The private chunk that carries the gold/silver (GS) mask inside a saved picture. In a PNG it is
 * an ancillary, private, safe-to-copy chunk named "hiTi" before IEND; its data is the mask's width
 * and height (4 bytes each, big-endian) and the deflated alpha of every mask pixel, row by row.
 */
public class HitiChunk
{
	public enum ChunkType
	{
		PNG
	}

	public static final byte[] NAME = { 'h', 'i', 'T', 'i' };

	/** Chunk data for a mask of iWidth x iHeight alpha values. */
	public static byte[] CreateData(int iWidth, int iHeight, byte[] alpha) throws IOException
	{
		Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
		deflater.setInput(alpha);
		deflater.finish();

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		dos.writeInt(iWidth);
		dos.writeInt(iHeight);
		byte[] buffer = new byte[8192];
		// finish() was called before, so the loop drains all compressed output, 8 KB at a time,
		// until the deflater reports it is done.
		while(!deflater.finished())
		{
			int n = deflater.deflate(buffer);
			dos.write(buffer, 0, n);
		}
		deflater.end();
		dos.flush();
		return bos.toByteArray();
	}

	/** The alpha values of chunk data made by CreateData ({width, height} in size[0..1]). */
	public static byte[] ReadData(byte[] data, int iOffset, int iLength, int[] size) throws DataFormatException
	{
		// size must have at least two slots; it is filled before inflating so the caller learns
		// the mask's size.
		size[0] = ReadInt(data, iOffset);
		size[1] = ReadInt(data, iOffset + 4);
		Inflater inflater = new Inflater();
		inflater.setInput(data, iOffset + 8, iLength - 8);
		byte[] alpha = new byte[size[0] * size[1]];
		int iDone = 0;
		while(iDone < alpha.length && !inflater.finished())
		{
			int n = inflater.inflate(alpha, iDone, alpha.length - iDone);
			// No output while the inflater wants more input means the data is cut short; breaking
			// avoids an endless loop and leaves the missing alpha as 0.
			if(n == 0 && (inflater.needsInput() || inflater.needsDictionary()))
				break;
			iDone += n;
		}
		inflater.end();
		return alpha;
	}

	/** A whole PNG chunk: length, name, data and CRC. */
	public static byte[] CreatePNGChunk(byte[] data) throws IOException
	{
		// The PNG CRC covers name and data but not the length field.
		CRC32 crc = new CRC32();
		crc.update(NAME);
		crc.update(data);

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		dos.writeInt(data.length);
		dos.write(NAME);
		dos.write(data);
		dos.writeInt((int) crc.getValue());
		dos.flush();
		return bos.toByteArray();
	}

	static int ReadInt(byte[] data, int i)
	{
		// Big-endian: bytes 00 00 01 2C give 300.
		return ((data[i] & 0xff) << 24) | ((data[i + 1] & 0xff) << 16) | ((data[i + 2] & 0xff) << 8) | (data[i + 3] & 0xff);
	}
}
