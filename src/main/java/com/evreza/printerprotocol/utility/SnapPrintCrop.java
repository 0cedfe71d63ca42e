/*
 * An AsyncTask that crops in doInBackground and tells the listener about progress before and
 * after, then reports success or failure in onPostExecute. The file is decoded subsampled, using
 * its bounds; then a single matrix rotates it by the EXIF orientation and scales it, and the
 * centre is cut from the result.
 */
package com.evreza.printerprotocol.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.AsyncTask;

import com.evreza.debug.DebugLog;
import com.evreza.pringo3.R;
import com.evreza.utility.LogManager;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Prepares a camera shot for a Snap print in the background: turns it upright, crops its centre
 * to the print's aspect (long limit : short limit), scales it within the limits and writes it as
 * a new JPEG beside the shot ("..._crop.jpg"). Reports the new path, or fails (null = out of
 * memory).
 */
public class SnapPrintCrop extends AsyncTask<String, Void, String>
{
	/** Told on the main thread. */
	public interface SnapCropListener
	{
		void SetProgress(boolean show);
		void CropSuccess(String strPath);
		/** strError null: out of memory. */
		void CropFail(String strError);
	}

	LogManager LOG = new LogManager(DebugLog.PrinterActivity_DEBUG_LOG);
	Context m_Context = null;
	int m_iShortSideLimit = 0;
	int m_iLongSideLimit = 0;
	SnapCropListener m_Listener = null;
	/**
	 * Becomes true only after the file is written; it alone tells a path apart from an error text
	 * in onPostExecute.
	 */
	boolean m_boSuccess = false;

	public SnapPrintCrop(Context context, int iShortSideLimit, int iLongSideLimit)
	{
		m_Context = context;
		m_iShortSideLimit = iShortSideLimit;
		m_iLongSideLimit = iLongSideLimit;
	}

	public void SetSnaplistener(SnapCropListener listener)
	{
		m_Listener = listener;
	}

	@Override
	protected void onPreExecute()
	{
		if(m_Listener != null)
			m_Listener.SetProgress(true);
	}

	/** Returns the new path on success, else the error text (null: out of memory). */
	@Override
	protected String doInBackground(String... paths)
	{
		String strPath = paths[0];
		try
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(strPath, options);
			// A size of zero from the bounds-only decode means the file is not a readable image.
			if(options.outWidth <= 0 || options.outHeight <= 0)
				return m_Context.getString(R.string.SNAP_PRINT_CROP_FAIL);

			// Decode at no less than twice the short limit on the short side.
			int iSample = 1;
			// For example, with a short side of 3000 and a limit of 600: 3000/2=1500 is at least
			// 1200, so the sample becomes 2; 3000/4=750 is below 1200, so the loop stops and the
			// image decodes at 1500.
			while(Math.min(options.outWidth, options.outHeight) / (iSample * 2) >= m_iShortSideLimit * 2)
				iSample *= 2;
			options = new BitmapFactory.Options();
			options.inSampleSize = iSample;
			Bitmap bitmap = BitmapFactory.decodeFile(strPath, options);
			if(bitmap == null)
				return m_Context.getString(R.string.SNAP_PRINT_CROP_FAIL);

			Matrix matrix = new Matrix();
			int iRotation = GetRotation(strPath);
			if(iRotation != 0)
				matrix.postRotate(iRotation);
			// Quarter-turn rotations swap the sides, so the crop is computed on the upright size.
			boolean boSwap = (iRotation == 90 || iRotation == 270);
			int iWidth = boSwap ? bitmap.getHeight() : bitmap.getWidth();
			int iHeight = boSwap ? bitmap.getWidth() : bitmap.getHeight();

			// Centre crop to the print's aspect, in the shot's orientation.
			float fRatio = (float)m_iLongSideLimit / m_iShortSideLimit;
			boolean boLandscape = iWidth >= iHeight;
			int iLong = Math.max(iWidth, iHeight);
			int iShort = Math.min(iWidth, iHeight);
			// For example, limits of 1800 and 1200 give a ratio of 1.5. On 2000x1500, 2000 is not
			// above 2250, so the short side becomes round(2000/1.5)=1333 and the crop is
			// 2000x1333. A shot that is too long keeps its short side instead.
			if(iLong > iShort * fRatio)
				iLong = Math.round(iShort * fRatio);
			else
				iShort = Math.round(iLong / fRatio);
			int iCropW = boLandscape ? iLong : iShort;
			int iCropH = boLandscape ? iShort : iLong;

			// The scale only shrinks: for that crop, min(1800/2000, 1200/1333) is 0.9, which gives
			// 1800x1200.
			float fScale = Math.min(1f, Math.min((float)m_iLongSideLimit / iLong, (float)m_iShortSideLimit / iShort));
			matrix.postScale(fScale, fScale);

			// Rotation and scaling are done in one filtered pass over the whole bitmap; the crop,
			// sized in scaled pixels, is then cut from its centre.
			Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			if(rotated != bitmap)
				bitmap.recycle();
			int iOutW = Math.round(iCropW * fScale);
			int iOutH = Math.round(iCropH * fScale);
			// Clamped because rounding can make the wanted size a pixel larger than the rotated
			// bitmap.
			iOutW = Math.min(iOutW, rotated.getWidth());
			iOutH = Math.min(iOutH, rotated.getHeight());
			Bitmap cropped = Bitmap.createBitmap(rotated, (rotated.getWidth() - iOutW) / 2, (rotated.getHeight() - iOutH) / 2, iOutW, iOutH);
			if(cropped != rotated)
				rotated.recycle();

			int iDot = strPath.lastIndexOf('.');
			// The dot counts as an extension only after the last separator: "/x/shot.jpg" gives
			// "/x/shot_crop.jpg", and "/a.b/shot" gives "/a.b/shot_crop.jpg".
			String strNewPath = (iDot > strPath.lastIndexOf(File.separatorChar) ? strPath.substring(0, iDot) : strPath) + "_crop.jpg";
			FileOutputStream out = new FileOutputStream(strNewPath);
			try
			{
				cropped.compress(Bitmap.CompressFormat.JPEG, 95, out);
			}
			finally
			{
				out.close();
				cropped.recycle();
			}
			LOG.i("SnapPrintCrop", strNewPath + " " + iOutW + "x" + iOutH);
			m_boSuccess = true;
			return strNewPath;
		}
		catch(OutOfMemoryError e)
		{
			// Null marks out of memory, which lets the listener tell it apart from an error text.
			return null;
		}
		catch(Exception e)
		{
			LOG.e("SnapPrintCrop", "crop failed " + e);
			return m_Context.getString(R.string.SNAP_PRINT_CROP_FAIL);
		}
	}

	int GetRotation(String strPath)
	{
		try
		{
			// Only the three plain rotation values are mapped; normal, mirrored or missing
			// orientations give 0.
			int iOrientation = new ExifInterface(strPath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			if(iOrientation == ExifInterface.ORIENTATION_ROTATE_90) return 90;
			if(iOrientation == ExifInterface.ORIENTATION_ROTATE_180) return 180;
			if(iOrientation == ExifInterface.ORIENTATION_ROTATE_270) return 270;
		}
		catch(Exception e)
		{
			// no EXIF: taken as upright
		}
		return 0;
	}

	@Override
	protected void onPostExecute(String strResult)
	{
		if(m_Listener == null)
			return;
		m_Listener.SetProgress(false);
		if(m_boSuccess)
			m_Listener.CropSuccess(strResult);
		else
			m_Listener.CropFail(strResult);
	}
}
