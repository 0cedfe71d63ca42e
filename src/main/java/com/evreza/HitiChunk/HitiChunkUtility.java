/*
 * Rewrites a PNG file with the mask chunk added, or finds that chunk again and paints the mask
 * onto a bitmap. Both walk the PNG's chunks from byte 8 on, each made of 4 length bytes, 4 name
 * bytes, the data and a 4-byte CRC. HitiChunk builds and parses the chunk itself.
 */
package com.evreza.HitiChunk;

import android.graphics.Bitmap;

import com.evreza.utility.LogManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Adds the GS mask to a saved picture file as a HitiChunk, and reads it back.
 */
public class HitiChunkUtility
{
	private static final String TAG = "HitiChunkUtility";
	private static final byte[] PNG_SIGNATURE = { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' };

	static LogManager LOG = new LogManager(0);

	/**
	 * Puts the mask (its alpha; a pixel counts where the mask is drawn) into the PNG file
	 * strPath, before its IEND chunk, in place of a mask chunk it already holds. Gives false when
	 * the file is no PNG or cannot be written.
	 */
	public static boolean AddHiTiChunk(String strPath, Bitmap mask, HitiChunk.ChunkType type)
	{
		try
		{
			byte[] png = ReadFile(strPath);
			if(!IsPNG(png))
				return false;

			int iW = mask.getWidth();
			int iH = mask.getHeight();
			int[] pixels = new int[iW * iH];
			mask.getPixels(pixels, 0, iW, 0, 0, iW, iH);
			byte[] alpha = new byte[pixels.length];
			// The unsigned shift keeps just the top byte of each ARGB pixel, its alpha.
			for(int i = 0; i < pixels.length; i++)
				alpha[i] = (byte) (pixels[i] >>> 24);

			byte[] chunk = HitiChunk.CreatePNGChunk(HitiChunk.CreateData(iW, iH, alpha));

			ByteArrayOutputStream out = new ByteArrayOutputStream(png.length + chunk.length);
			// The 8-byte signature is copied first; chunks follow it.
			out.write(png, 0, 8);
			int i = 8;
			while(i + 8 <= png.length)
			{
				int iLength = HitiChunk.ReadInt(png, i);
				// 12 bytes of length, name and CRC surround the data, so an empty IEND chunk at i
				// = 1000 ends at 1012.
				int iEnd = i + 12 + iLength;
				if(IsName(png, i + 4, HitiChunk.NAME))
				{
					// An old mask chunk is dropped, so adding twice leaves one mask.
					i = iEnd;
					continue;
				}
				if(IsName(png, i + 4, new byte[] { 'I', 'E', 'N', 'D' }))
					out.write(chunk);
				// Math.min stops a chunk whose stated length runs past the file from reading out
				// of range.
				out.write(png, i, Math.min(iEnd, png.length) - i);
				i = iEnd;
			}

			// The whole file is replaced from the rebuilt buffer.
			FileOutputStream fos = new FileOutputStream(strPath);
			try
			{
				fos.write(out.toByteArray());
			}
			finally
			{
				fos.close();
			}
			return true;
		}
		catch(IOException e)
		{
			LOG.e(TAG, "AddHiTiChunk " + strPath + ": " + e);
			return false;
		}
	}

	/**
	 * Reads the mask chunk of the PNG file strPath into dst: every pixel of the mask takes iColor
	 * (its RGB) with the mask's alpha; the rest of dst is left alone. A mask of another size is
	 * stretched to dst. Gives false when the file holds no mask.
	 */
	public static boolean GetMaskFromFile(String strPath, Bitmap dst, int iColor)
	{
		try
		{
			byte[] png = ReadFile(strPath.startsWith("file://") ? strPath.substring(7) : strPath);
			if(!IsPNG(png))
				return false;

			int i = 8;
			while(i + 8 <= png.length)
			{
				int iLength = HitiChunk.ReadInt(png, i);
				if(IsName(png, i + 4, HitiChunk.NAME))
				{
					int[] size = new int[2];
					// The chunk's data starts 8 bytes in, after its length and name.
					byte[] alpha = HitiChunk.ReadData(png, i + 8, iLength, size);
					DrawMask(dst, alpha, size[0], size[1], iColor);
					return true;
				}
				i += 12 + iLength;
			}
		}
		catch(Exception e)
		{
			// Catching Exception also covers a corrupt chunk: DataFormatException from inflating,
			// or an index out of range from a bad length.
			LOG.e(TAG, "GetMaskFromFile " + strPath + ": " + e);
		}
		return false;
	}

	private static void DrawMask(Bitmap dst, byte[] alpha, int iMaskW, int iMaskH, int iColor)
	{
		int iW = dst.getWidth();
		int iH = dst.getHeight();
		int[] pixels = new int[iW * iH];
		dst.getPixels(pixels, 0, iW, 0, 0, iW, iH);
		int iRGB = iColor & 0x00ffffff;
		for(int y = 0; y < iH; y++)
		{
			// Nearest-neighbour stretch: with a 100-pixel-wide mask and a 200-pixel-wide dst, x =
			// 150 reads mask column 150 * 100 / 200 = 75; rows are mapped the same way.
			int iMY = y * iMaskH / iH;
			for(int x = 0; x < iW; x++)
			{
				int a = alpha[iMY * iMaskW + x * iMaskW / iW] & 0xff;
				// Pixels where the mask alpha is 0 keep their colour.
				if(a != 0)
					pixels[y * iW + x] = (a << 24) | iRGB;
			}
		}
		dst.setPixels(pixels, 0, iW, 0, 0, iW, iH);
	}

	private static boolean IsPNG(byte[] data)
	{
		// A file of 8 bytes or less cannot hold any chunk and is rejected.
		return data.length > 8 && Arrays.equals(Arrays.copyOf(data, 8), PNG_SIGNATURE);
	}

	private static boolean IsName(byte[] data, int i, byte[] name)
	{
		if(i + 4 > data.length)
			return false;
		for(int k = 0; k < 4; k++)
			if(data[i + k] != name[k])
				return false;
		return true;
	}

	private static byte[] ReadFile(String strPath) throws IOException
	{
		InputStream is = new FileInputStream(new File(strPath));
		try
		{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[16384];
			int n;
			while((n = is.read(buffer)) > 0)
				bos.write(buffer, 0, n);
			return bos.toByteArray();
		}
		finally
		{
			is.close();
		}
	}
}
