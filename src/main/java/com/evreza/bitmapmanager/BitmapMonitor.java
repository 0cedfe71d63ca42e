/*
 * Wraps bitmap decoding and creation so that out-of-memory, missing sources, failed decodes and
 * bad sizes come back as result codes instead of errors. Files are read by path, and other sources
 * through a Uri opened with OpenStream. GetExifDegrees reads the EXIF orientation and Rotate
 * applies it. CreateCroppedBitmapNew reads only the picture's bounds first, picks a power-of-two
 * sample size, then decodes, turns, crops and scales. Intermediate bitmaps made inside a call are
 * recycled once replaced.
 */
package com.evreza.bitmapmanager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import com.evreza.utility.LogManager;

/**
 * Decodes, creates, scales, crops and copies bitmaps without letting a failure escape: each
 * call returns a BitmapMonitorResult whose code tells out of memory, a missing source, an
 * unreadable file or a bad size apart (see the BitmapMonitorResult constants).
 */
public class BitmapMonitor
{
	private static final String TAG = "BitmapMonitor";
	private static LogManager LOG = new LogManager(0);

	/** A photo whose long side is more than this many times its short side cannot be printed. */
	static final float MAX_LONG_SHORT_RATIO = 3.0f;

	public static void ShowHeapSize(Context context)
	{
		Runtime rt = Runtime.getRuntime();
		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		// Without an ActivityManager the memory class is shown as 0.
		int iMemoryClass = am != null ? am.getMemoryClass() : 0;
		// >> 20 turns bytes into whole megabytes, e.g. 268435456 >> 20 = 256.
		LOG.i(TAG, "heap max " + (rt.maxMemory() >> 20) + "MB, total " + (rt.totalMemory() >> 20)
				+ "MB, free " + (rt.freeMemory() >> 20) + "MB, memory class " + iMemoryClass + "MB");
	}

	public static void TrySystemGC()
	{
		System.gc();
	}

	public static BitmapMonitorResult CreateBitmap(int iWidth, int iHeight, Bitmap.Config config)
	{
		// Zero or negative sizes are refused before any memory is asked for.
		if(iWidth <= 0 || iHeight <= 0)
			return new BitmapMonitorResult(BitmapMonitorResult.ERROR_ILLEGAL_SIZE, null);
		try
		{
			return new BitmapMonitorResult(BitmapMonitorResult.SUCCESS, Bitmap.createBitmap(iWidth, iHeight, config));
		}
		catch(OutOfMemoryError e)
		{
			LOG.e(TAG, "CreateBitmap " + iWidth + "x" + iHeight + " out of memory");
			return new BitmapMonitorResult(BitmapMonitorResult.ERROR_OUT_OF_MEMORY, null);
		}
	}

	/**
	 * Decodes a file. boAutoRotate turns the bitmap upright by the photo's EXIF orientation.
	 */
	public static BitmapMonitorResult CreateBitmap(String strPath, boolean boAutoRotate)
	{
		// A directory or a missing path gives source-not-found, not a decode failure.
		if(strPath == null || !new File(strPath).isFile())
			return new BitmapMonitorResult(BitmapMonitorResult.ERROR_SOURCE_NOT_FOUND, null);
		try
		{
			Bitmap bmp = BitmapFactory.decodeFile(strPath);
			if(bmp == null)
				return new BitmapMonitorResult(BitmapMonitorResult.ERROR_DECODE_FAIL, null);
			// Rotate recycles the decoded bitmap when it makes a turned copy.
			if(boAutoRotate)
				return Rotate(bmp, GetExifDegrees(new ExifInterface(strPath)));
			return new BitmapMonitorResult(BitmapMonitorResult.SUCCESS, bmp);
		}
		catch(OutOfMemoryError e)
		{
			LOG.e(TAG, "CreateBitmap " + strPath + " out of memory");
			return new BitmapMonitorResult(BitmapMonitorResult.ERROR_OUT_OF_MEMORY, null);
		}
		catch(IOException e)
		{
			// Here the IOException comes from reading EXIF, and the file is reported as
			// undecodable.
			return new BitmapMonitorResult(BitmapMonitorResult.ERROR_DECODE_FAIL, null);
		}
	}

	/**
	 * Decodes a stream, e.g. an asset, and closes it. boAutoRotate as in CreateBitmap(String, boolean).
	 */
	public static BitmapMonitorResult CreateBitmap(InputStream is, boolean boAutoRotate)
	{
		if(is == null)
			return new BitmapMonitorResult(BitmapMonitorResult.ERROR_SOURCE_NOT_FOUND, null);
		try
		{
			if(!boAutoRotate)
			{
				// Without rotation the stream is decoded directly and never buffered.
				Bitmap bmp = BitmapFactory.decodeStream(is);
				if(bmp == null)
					return new BitmapMonitorResult(BitmapMonitorResult.ERROR_DECODE_FAIL, null);
				return new BitmapMonitorResult(BitmapMonitorResult.SUCCESS, bmp);
			}
			// With rotation the stream is buffered, because it can be read only once while both
			// the decoder and ExifInterface need the bytes.
			byte[] data = ReadAll(is);
			Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
			if(bmp == null)
				return new BitmapMonitorResult(BitmapMonitorResult.ERROR_DECODE_FAIL, null);
			return Rotate(bmp, GetExifDegrees(new ExifInterface(new ByteArrayInputStream(data))));
		}
		catch(OutOfMemoryError e)
		{
			LOG.e(TAG, "CreateBitmap stream out of memory");
			return new BitmapMonitorResult(BitmapMonitorResult.ERROR_OUT_OF_MEMORY, null);
		}
		catch(IOException e)
		{
			// Unlike the path version, a read or EXIF failure here is reported as
			// source-not-found.
			return new BitmapMonitorResult(BitmapMonitorResult.ERROR_SOURCE_NOT_FOUND, null);
		}
		finally
		{
			// The stream is closed on every path, so callers must not read it afterwards.
			Close(is);
		}
	}

	public static BitmapMonitorResult GetBitmapFromFile(Context context, String strPath, boolean boAutoRotate)
	{
		return CreateBitmap(strPath, boAutoRotate);
	}

	public static BitmapMonitorResult DecodeImage(String strPath)
	{
		return CreateBitmap(strPath, false);
	}

	/**
	 * Always gives a new bitmap, also at the source's own size, so the caller may recycle the
	 * source afterwards.
	 */
	public static BitmapMonitorResult CreateScaledBitmap(Bitmap src, int iWidth, int iHeight, boolean boFilter)
	{
		if(src == null || src.isRecycled() || iWidth <= 0 || iHeight <= 0)
			return new BitmapMonitorResult(BitmapMonitorResult.ERROR_ILLEGAL_SIZE, null);
		try
		{
			Bitmap bmp;
			// At equal size a copy is made, since scaling to the same size can give back src
			// itself; a null getConfig falls back to ARGB_8888.
			if(src.getWidth() == iWidth && src.getHeight() == iHeight)
				bmp = src.copy(src.getConfig() != null ? src.getConfig() : Bitmap.Config.ARGB_8888, true);
			else
				bmp = Bitmap.createScaledBitmap(src, iWidth, iHeight, boFilter);
			if(bmp == null)
				return new BitmapMonitorResult(BitmapMonitorResult.ERROR_UNKNOWN, null);
			return new BitmapMonitorResult(BitmapMonitorResult.SUCCESS, bmp);
		}
		catch(OutOfMemoryError e)
		{
			LOG.e(TAG, "CreateScaledBitmap " + iWidth + "x" + iHeight + " out of memory");
			return new BitmapMonitorResult(BitmapMonitorResult.ERROR_OUT_OF_MEMORY, null);
		}
	}

	public static BitmapMonitorResult Copy(Bitmap src, Bitmap.Config config, boolean boMutable)
	{
		if(src == null || src.isRecycled())
			return new BitmapMonitorResult(BitmapMonitorResult.ERROR_ILLEGAL_SIZE, null);
		try
		{
			Bitmap bmp = src.copy(config, boMutable);
			if(bmp == null)
				return new BitmapMonitorResult(BitmapMonitorResult.ERROR_UNKNOWN, null);
			return new BitmapMonitorResult(BitmapMonitorResult.SUCCESS, bmp);
		}
		catch(OutOfMemoryError e)
		{
			LOG.e(TAG, "Copy out of memory");
			return new BitmapMonitorResult(BitmapMonitorResult.ERROR_OUT_OF_MEMORY, null);
		}
	}

	/**
	 * Decodes the photo upright (EXIF), cuts the largest centred part with the aspect of
	 * iWidth:iHeight and scales it to exactly iWidth x iHeight.
	 */
	public static BitmapMonitorResult CreateCroppedBitmapNew(Context context, Uri uri, int iWidth, int iHeight)
	{
		if(iWidth <= 0 || iHeight <= 0)
			return new BitmapMonitorResult(BitmapMonitorResult.ERROR_ILLEGAL_SIZE, null);
		// Only the bounds are decoded here, so no pixel memory is spent before the sample size is
		// known.
		BitmapFactory.Options bounds = DecodeBounds(context, uri);
		if(bounds == null)
			return new BitmapMonitorResult(BitmapMonitorResult.ERROR_SOURCE_NOT_FOUND, null);
		if(bounds.outWidth <= 0 || bounds.outHeight <= 0)
			return new BitmapMonitorResult(BitmapMonitorResult.ERROR_DECODE_FAIL, null);

		int iDegrees = GetExifDegrees(context, uri);
		// For a photo stored turned by 90 or 270 degrees, the stored width and height swap to give
		// the upright size.
		int iPhotoW = (iDegrees % 180 == 0) ? bounds.outWidth : bounds.outHeight;
		int iPhotoH = (iDegrees % 180 == 0) ? bounds.outHeight : bounds.outWidth;

		// Sample down while the picture stays at least as big as the wanted size.
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = 1;
		// Example: an upright 4000x3000 photo wanted at 1000x750 goes to 2 (2000x1500), then 4
		// (1000x750), and stops because 8 would give 500x375, smaller than wanted.
		while(iPhotoW / (opts.inSampleSize * 2) >= iWidth && iPhotoH / (opts.inSampleSize * 2) >= iHeight)
			opts.inSampleSize *= 2;

		InputStream is = null;
		Bitmap bmp = null;
		// The Uri is opened again because DecodeBounds has already consumed and closed its first
		// stream.
		try
		{
			is = OpenStream(context, uri);
			bmp = BitmapFactory.decodeStream(is, null, opts);
			if(bmp == null)
				return new BitmapMonitorResult(BitmapMonitorResult.ERROR_DECODE_FAIL, null);

			BitmapMonitorResult rotated = Rotate(bmp, iDegrees);
			// Rotate has already recycled bmp when it fails, so its result is passed on as is.
			if(!rotated.IsSuccess())
				return rotated;
			bmp = rotated.GetBitmap();

			int iSrcW = bmp.getWidth();
			int iSrcH = bmp.getHeight();
			int iCropW = iSrcW;
			// Fit the target aspect inside the source, first using the full width. A 1000x750
			// source wanted at 600x800 gives height 1000 * 800 / 600 = 1333, which is too tall, so
			// height becomes 750 and width 750 * 600 / 800 = 562. The long cast keeps the product
			// from overflowing int.
			int iCropH = (int)((long)iSrcW * iHeight / iWidth);
			if(iCropH > iSrcH)
			{
				iCropH = iSrcH;
				iCropW = (int)((long)iSrcH * iWidth / iHeight);
			}
			Matrix matrix = new Matrix();
			matrix.setScale((float)iWidth / iCropW, (float)iHeight / iCropH);
			// The crop is centred, e.g. left offset (1000 - 562) / 2 = 219, and the matrix scales
			// it in the same step.
			Bitmap cropped = Bitmap.createBitmap(bmp, (iSrcW - iCropW) / 2, (iSrcH - iCropH) / 2, iCropW, iCropH, matrix, true);
			// Float scaling can leave the result a pixel off, so it is rescaled to the exact size.
			if(cropped.getWidth() != iWidth || cropped.getHeight() != iHeight)
			{
				Bitmap exact = Bitmap.createScaledBitmap(cropped, iWidth, iHeight, true);
				if(exact != cropped)
					cropped.recycle();
				cropped = exact;
			}
			// createBitmap may return bmp itself; it is recycled only when a new bitmap replaced
			// it.
			if(cropped != bmp)
				bmp.recycle();
			return new BitmapMonitorResult(BitmapMonitorResult.SUCCESS, cropped);
		}
		catch(OutOfMemoryError e)
		{
			if(bmp != null)
				bmp.recycle();
			LOG.e(TAG, "CreateCroppedBitmapNew out of memory");
			return new BitmapMonitorResult(BitmapMonitorResult.ERROR_OUT_OF_MEMORY, null);
		}
		catch(IOException e)
		{
			return new BitmapMonitorResult(BitmapMonitorResult.ERROR_SOURCE_NOT_FOUND, null);
		}
		finally
		{
			Close(is);
		}
	}

	/** True when the file exists and holds a decodable picture. */
	public static boolean BitmapExist(Context context, String strPath)
	{
		if(strPath == null || !new File(strPath).isFile())
			return false;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// A bounds-only decode allocates no pixels; outWidth is -1 when the file is no picture.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(strPath, opts);
		return opts.outWidth > 0 && opts.outHeight > 0;
	}

	/**
	 * True when the upright photo (EXIF turn applied) is at least as high as wide, and when its
	 * size cannot be read.
	 */
	public static boolean IsVertical(Context context, Uri uri)
	{
		BitmapFactory.Options bounds = DecodeBounds(context, uri);
		if(bounds == null || bounds.outWidth <= 0 || bounds.outHeight <= 0)
			return true;
		int iDegrees = GetExifDegrees(context, uri);
		int iW = (iDegrees % 180 == 0) ? bounds.outWidth : bounds.outHeight;
		int iH = (iDegrees % 180 == 0) ? bounds.outHeight : bounds.outWidth;
		return iH >= iW;
	}

	/**
	 * 0 when the photo can be printed, 97 when it is missing, 95 when it is no readable picture,
	 * 94 when its long side is more than MAX_LONG_SHORT_RATIO times its short side. No bitmap.
	 */
	public static BitmapMonitorResult IsLegalRatio(Context context, Uri uri)
	{
		BitmapFactory.Options bounds = DecodeBounds(context, uri);
		if(bounds == null)
			return new BitmapMonitorResult(BitmapMonitorResult.ERROR_SOURCE_NOT_FOUND, null);
		if(bounds.outWidth <= 0 || bounds.outHeight <= 0)
			return new BitmapMonitorResult(BitmapMonitorResult.ERROR_DECODE_FAIL, null);
		// Raw sizes suffice, as turning the photo does not change its ratio: 3000x900 has 3000 >
		// 900 * 3 = 2700 and is refused, while 2700x900 passes.
		int iLong = Math.max(bounds.outWidth, bounds.outHeight);
		int iShort = Math.min(bounds.outWidth, bounds.outHeight);
		if(iLong > iShort * MAX_LONG_SHORT_RATIO)
			return new BitmapMonitorResult(BitmapMonitorResult.ERROR_ILLEGAL_RATIO, null);
		return new BitmapMonitorResult(BitmapMonitorResult.SUCCESS, null);
	}

	/* Size of the picture, outWidth -1 when it is no picture; null when it cannot be opened. */
	private static BitmapFactory.Options DecodeBounds(Context context, Uri uri)
	{
		InputStream is = null;
		try
		{
			is = OpenStream(context, uri);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			// With inJustDecodeBounds no bitmap is returned; only opts is filled.
			BitmapFactory.decodeStream(is, null, opts);
			return opts;
		}
		catch(IOException e)
		{
			return null;
		}
		finally
		{
			Close(is);
		}
	}

	private static InputStream OpenStream(Context context, Uri uri) throws IOException
	{
		if(uri == null)
			throw new IOException("no uri");
		// No scheme, or the file scheme, is a plain path; anything else, e.g. content, goes
		// through the ContentResolver.
		if(uri.getScheme() == null || "file".equals(uri.getScheme()))
			return new FileInputStream(uri.getPath());
		InputStream is = context.getContentResolver().openInputStream(uri);
		if(is == null)
			throw new IOException("cannot open " + uri);
		return is;
	}

	private static int GetExifDegrees(Context context, Uri uri)
	{
		try
		{
			if(uri.getScheme() == null || "file".equals(uri.getScheme()))
				return GetExifDegrees(new ExifInterface(uri.getPath()));
			// ExifInterface reads a stream only from API 24, so below that a content Uri gives 0
			// degrees.
			if(android.os.Build.VERSION.SDK_INT >= 24)
			{
				InputStream is = context.getContentResolver().openInputStream(uri);
				try
				{
					return is == null ? 0 : GetExifDegrees(new ExifInterface(is));
				}
				finally
				{
					Close(is);
				}
			}
		}
		catch(IOException e)
		{
			// Any read failure falls back to 0, leaving the picture as stored.
			LOG.e(TAG, "GetExifDegrees " + e);
		}
		return 0;
	}

	private static int GetExifDegrees(ExifInterface exif)
	{
		// A missing tag reads as normal, and mirrored orientations also fall to 0, so only pure
		// turns are applied.
		switch(exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL))
		{
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
		}
	}

	/* Turns bmp clockwise; the old bitmap is recycled when a new one is made. */
	private static BitmapMonitorResult Rotate(Bitmap bmp, int iDegrees)
	{
		// No turn returns the same bitmap without copying.
		if(iDegrees == 0)
			return new BitmapMonitorResult(BitmapMonitorResult.SUCCESS, bmp);
		try
		{
			Matrix matrix = new Matrix();
			matrix.postRotate(iDegrees);
			Bitmap rotated = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
			if(rotated != bmp)
				bmp.recycle();
			return new BitmapMonitorResult(BitmapMonitorResult.SUCCESS, rotated);
		}
		catch(OutOfMemoryError e)
		{
			// On failure the source is recycled too, so after the call the caller's bitmap is
			// either the result or gone.
			bmp.recycle();
			return new BitmapMonitorResult(BitmapMonitorResult.ERROR_OUT_OF_MEMORY, null);
		}
	}

	private static byte[] ReadAll(InputStream is) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		// read returns -1 at the end; with a non-empty buffer it never returns 0 before that.
		while((n = is.read(buf)) > 0)
			out.write(buf, 0, n);
		return out.toByteArray();
	}

	private static void Close(InputStream is)
	{
		if(is == null)
			return;
		try
		{
			// Close failures are swallowed, so cleanup never masks the result.
			is.close();
		}
		catch(IOException e)
		{
		}
	}
}
