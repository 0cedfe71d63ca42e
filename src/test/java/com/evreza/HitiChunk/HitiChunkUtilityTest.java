/*
 * Robolectric tests with native graphics that save a solid red 40×20 PNG, store a mask in it with
 * AddHiTiChunk and read it back with GetMaskFromFile. They check that the photo's pixels stay
 * untouched, that the mask keeps its alpha but takes the colour passed in, and that a picture
 * without a mask, or a missing file, gives false and leaves the target empty.
 */
package com.evreza.HitiChunk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.evreza.utility.FileUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileInputStream;

/**
 * The GS mask saved inside the edited picture and read back when the picture is edited again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HitiChunkUtilityTest
{
	/**
	 * Both tests use this one file, and SavePhoto rewrites it first, so each starts from a picture
	 * with no mask.
	 */
	private final String m_strPath = FileUtility.GetSDAppRootPath(RuntimeEnvironment.getApplication()) + "/edit.png";

	private void SavePhoto()
	{
		Bitmap photo = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		assertTrue(FileUtility.SaveBitmap(m_strPath, photo, Bitmap.CompressFormat.PNG));
	}

	@Test
	public void maskAddedToThePictureIsReadBackInTheGSColour() throws Exception
	{
		SavePhoto();
		Bitmap mask = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		// Ten pixels on row 5, x 0 to 9, get alpha 200; the rest of the mask stays transparent.
		for(int x = 0; x < 10; x++)
			mask.setPixel(x, 5, Color.argb(200, 1, 2, 3));

		assertTrue(HitiChunkUtility.AddHiTiChunk(m_strPath, mask, HitiChunk.ChunkType.PNG));
		// twice: the chunk is replaced, not added again
		assertTrue(HitiChunkUtility.AddHiTiChunk(m_strPath, mask, HitiChunk.ChunkType.PNG));

		Bitmap photo = BitmapFactory.decodeStream(new FileInputStream(m_strPath));
		assertNotNull(photo);
		// The decoded picture is still red, so adding the chunk left the image data intact.
		assertEquals(Color.RED, photo.getPixel(5, 5));

		Bitmap dst = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		assertTrue(HitiChunkUtility.GetMaskFromFile(m_strPath, dst, 0xB4B4BE));
		// Alpha 200 survives while RGB 1, 2, 3 is replaced by the colour passed in; (3,6) and
		// (20,5) lie outside the drawn pixels and stay 0.
		assertEquals(Color.argb(200, 0xB4, 0xB4, 0xBE), dst.getPixel(3, 5));
		assertEquals(0, dst.getPixel(3, 6));
		assertEquals(0, dst.getPixel(20, 5));
	}

	@Test
	public void pictureWithoutMaskGivesNone()
	{
		SavePhoto();
		Bitmap dst = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		assertFalse(HitiChunkUtility.GetMaskFromFile(m_strPath, dst, Color.GRAY));
		assertFalse(HitiChunkUtility.GetMaskFromFile(m_strPath + ".missing", dst, Color.GRAY));
		assertEquals(0, dst.getPixel(0, 0));
	}
}
