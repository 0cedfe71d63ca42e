/*
 * Writes blank PNG or JPEG files of chosen sizes into a temporary folder made fresh for each test,
 * then runs the static BitmapMonitor calls on them. Each call returns a BitmapMonitorResult, and
 * the test checks its code, its success flag, its error text and the size of the bitmap it holds.
 * Missing files are named under the same folder, so they never exist. One case adds an EXIF
 * rotation to a JPEG to show how the calls treat stored and upright orientation differently.
 */
package com.evreza.bitmapmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;

import com.evreza.pringo3.R;

/**
 * The bitmap checks the gallery, camera, editor and printer screens rest on: failures come back
 * as the codes they compare against, and scaled and cropped bitmaps have the sizes they use.
 */
@RunWith(RobolectricTestRunner.class)
public class BitmapMonitorTest
{
	@Rule
	public TemporaryFolder m_Folder = new TemporaryFolder();

	private final Context m_Context = RuntimeEnvironment.getApplication();

	private File Photo(String strName, int iW, int iH) throws Exception
	{
		// The bitmap is blank, because only its width and height matter to the calls tested.
		File file = new File(m_Folder.getRoot(), strName);
		Bitmap bmp = Bitmap.createBitmap(iW, iH, Bitmap.Config.ARGB_8888);
		FileOutputStream out = new FileOutputStream(file);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	@Test
	public void ratioCheckGivesTheCodesTheGalleryShows() throws Exception
	{
		// GalleryActivity: 0 legal, 94 illegal ratio, 97 photo missing; MainActivity keeps only 0.
		assertEquals(0, BitmapMonitor.IsLegalRatio(m_Context, Uri.fromFile(Photo("a.png", 300, 200))).GetResult());
		// A tall 100x300 photo is legal like the 300x200 one, while a wide 400x100 photo gets 94.
		assertEquals(0, BitmapMonitor.IsLegalRatio(m_Context, Uri.fromFile(Photo("b.png", 100, 300))).GetResult());
		assertEquals(94, BitmapMonitor.IsLegalRatio(m_Context, Uri.fromFile(Photo("c.png", 400, 100))).GetResult());
		// A file URI built by hand for a name that is never written into the folder.
		assertEquals(97, BitmapMonitor.IsLegalRatio(m_Context, Uri.parse("file://" + m_Folder.getRoot() + "/gone.jpg")).GetResult());
	}

	@Test
	public void failedLoadsReportTheirCodeAndText() throws Exception
	{
		BitmapMonitorResult missing = BitmapMonitor.CreateBitmap(m_Folder.getRoot() + "/gone.png", false);
		assertFalse(missing.IsSuccess());
		assertEquals(97, missing.GetResult());
		assertEquals(m_Context.getString(R.string.CREATE_BITMAP_SOURCE_NOT_FOUND), missing.GetError(m_Context));
		assertFalse(BitmapMonitor.BitmapExist(m_Context, m_Folder.getRoot() + "/gone.png"));
		// The crop call reports the same 97 as the plain load when its source is missing.
		assertEquals(97, BitmapMonitor.CreateCroppedBitmapNew(m_Context, Uri.parse("file://" + m_Folder.getRoot() + "/gone.png"), 120, 180).GetResult());

		// A zero width fails through the result instead of throwing.
		assertFalse(BitmapMonitor.CreateBitmap(0, 10, Bitmap.Config.ARGB_8888).IsSuccess());
		assertFalse(BitmapMonitor.CreateScaledBitmap(null, 10, 10, true).IsSuccess());

		// A result made by a caller fails until it is given a code of 0.
		assertFalse(new BitmapMonitorResult().IsSuccess());
		// PrinterActivity's own 100 (no photo) and unknown codes still get a text.
		assertEquals(m_Context.getString(R.string.BITMAP_ERROR_NO_PHOTO), BitmapMonitorResult.GetError(m_Context, 100));
		// Code 12 has no text of its own, so its message must at least carry the number.
		assertTrue(BitmapMonitorResult.GetError(m_Context, 12).contains("12"));
	}

	@Test
	public void scaledBitmapIsAlwaysANewOne() throws Exception
	{
		// PrinterActivity halves the photo and recycles the original, so the result must not be it.
		Bitmap src = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		BitmapMonitorResult half = BitmapMonitor.CreateScaledBitmap(src, 20, 10, true);
		assertEquals(20, half.GetBitmap().getWidth());
		assertEquals(10, half.GetBitmap().getHeight());

		BitmapMonitorResult same = BitmapMonitor.CreateScaledBitmap(src, 40, 20, true);
		assertTrue(same.IsSuccess());
		// Even at the source's own size the result is a separate bitmap, which is why recycling
		// src afterwards leaves it usable.
		assertNotSame(src, same.GetBitmap());
		src.recycle();
		assertFalse(same.GetBitmap().isRecycled());
	}

	@Test
	public void croppedPhotoHasThePrintSizeAndOrientationFollowsThePhoto() throws Exception
	{
		File wide = Photo("wide.png", 300, 100);
		BitmapMonitorResult crop = BitmapMonitor.CreateCroppedBitmapNew(m_Context, Uri.fromFile(wide), 120, 180);
		assertTrue(crop.IsSuccess());
		// A 3:1 wide photo still comes back at the requested 120x180.
		assertEquals(120, crop.GetBitmap().getWidth());
		assertEquals(180, crop.GetBitmap().getHeight());

		assertFalse(BitmapMonitor.IsVertical(m_Context, Uri.fromFile(wide)));
		assertTrue(BitmapMonitor.IsVertical(m_Context, Uri.fromFile(Photo("tall.png", 100, 300))));
		assertTrue(BitmapMonitor.BitmapExist(m_Context, wide.getPath()));

		// A camera shot stored sideways with an EXIF turn counts, and decodes, upright.
		File shot = new File(m_Folder.getRoot(), "shot.jpg");
		FileOutputStream out = new FileOutputStream(shot);
		Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// The JPEG is stored 300 wide and 100 high, and the EXIF tag marks it as turned 90
		// degrees.
		ExifInterface exif = new ExifInterface(shot.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
		assertTrue(BitmapMonitor.IsVertical(m_Context, Uri.fromFile(shot)));
		// With true the EXIF turn is applied, so the height becomes 300, while false keeps the
		// stored height of 100.
		assertEquals(300, BitmapMonitor.CreateBitmap(shot.getPath(), true).GetBitmap().getHeight());
		assertEquals(100, BitmapMonitor.CreateBitmap(shot.getPath(), false).GetBitmap().getHeight());
	}
}
