/*
 * Carries the outcome of a bitmap operation as an int code plus, on success, the bitmap, and maps
 * each code to a localized message through the app's string resources. IsSuccess is only a
 * comparison with SUCCESS, so every other value counts as a failure, including codes defined
 * elsewhere.
 */
package com.evreza.bitmapmanager;

import android.content.Context;
import android.graphics.Bitmap;

import com.evreza.pringo3.R;

/**
 * Outcome of a BitmapMonitor call: a result code (0 on success) and, on success, the bitmap.
 * GetError turns a code into the text shown to the user.
 */
public class BitmapMonitorResult
{
	public static final int SUCCESS = 0;
	/** Width or height not above 0, or a null or recycled source bitmap. */
	public static final int ERROR_ILLEGAL_SIZE = 93;
	/** The photo is too long and narrow to print. */
	public static final int ERROR_ILLEGAL_RATIO = 94;
	/** The source exists but is no image that can be decoded. */
	public static final int ERROR_DECODE_FAIL = 95;
	public static final int ERROR_OUT_OF_MEMORY = 96;
	/** The file or asset could not be found or opened. */
	public static final int ERROR_SOURCE_NOT_FOUND = 97;
	public static final int ERROR_UNKNOWN = 99;
	/** PrinterActivity's own code: no photo path or bitmap to print. */
	public static final int ERROR_NO_PHOTO = 100;

	/**
	 * Starts as ERROR_UNKNOWN, so a result made with the public constructor reads as a failure
	 * until SetResult is called.
	 */
	private int m_iResult = ERROR_UNKNOWN;
	private Bitmap m_Bitmap = null;

	public BitmapMonitorResult()
	{
	}

	/**
	 * Package-private, so only code in this package can build a result that carries a bitmap;
	 * other callers get an empty result and set the code.
	 */
	BitmapMonitorResult(int iResult, Bitmap bitmap)
	{
		m_iResult = iResult;
		m_Bitmap = bitmap;
	}

	public boolean IsSuccess()
	{
		return m_iResult == SUCCESS;
	}

	public int GetResult()
	{
		return m_iResult;
	}

	public void SetResult(int iResult)
	{
		m_iResult = iResult;
	}

	public Bitmap GetBitmap()
	{
		return m_Bitmap;
	}

	public String GetError(Context context)
	{
		return GetError(context, m_iResult);
	}

	public static String GetError(Context context, int iResult)
	{
		switch(iResult)
		{
			case ERROR_ILLEGAL_SIZE:
				return context.getString(R.string.BITMAP_ERROR_ILLEGAL_SIZE);
			case ERROR_ILLEGAL_RATIO:
				return context.getString(R.string.BITMAP_ERROR_ILLEGAL_RATIO);
			case ERROR_DECODE_FAIL:
				return context.getString(R.string.BITMAP_ERROR_DECODE_FAIL);
			case ERROR_OUT_OF_MEMORY:
				return context.getString(R.string.CREATE_BITMAP_OUT_OF_MEMORY);
			case ERROR_SOURCE_NOT_FOUND:
				return context.getString(R.string.CREATE_BITMAP_SOURCE_NOT_FOUND);
			case ERROR_NO_PHOTO:
				return context.getString(R.string.BITMAP_ERROR_NO_PHOTO);
			default:
				// Every code without its own case lands here, SUCCESS and ERROR_UNKNOWN included,
				// and is formatted into the generic text; for example, 99 gives the unknown-error
				// string with 99 filled in.
				return context.getString(R.string.BITMAP_ERROR_UNKNOWN, iResult);
		}
	}
}
