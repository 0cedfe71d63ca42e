/*
 * Runs FileUtility's name, path and file helpers the way the screens call them, on a JUnit
 * TemporaryFolder so every written file is removed after each test. The second test depends on its
 * order: it makes the folder before saving into it, writes the log twice before reading it, and
 * deletes the parent folder last to show that the contents go with it.
 */
package com.evreza.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.graphics.Bitmap;

import com.evreza.bitmapmanager.BitmapMonitor;

/**
 * The path, name and file rules the editor, collage, camera and billing log rely on.
 */
@RunWith(RobolectricTestRunner.class)
public class FileUtilityTest
{
	@Rule
	public TemporaryFolder m_Folder = new TemporaryFolder();

	private final Context m_Context = RuntimeEnvironment.getApplication();

	@Test
	public void namesAndPathsAreSplitAsTheCallersBuildThem()
	{
		// PictureEditActivity: ChangeFileExt(GetFileName(path), ".png"), then GetNewName(name, "HITI_EDIT").
		String strName = FileUtility.ChangeFileExt(FileUtility.GetFileName("/sdcard/DCIM/IMG_1.jpg"), ".png");
		assertEquals("IMG_1.png", strName);
		String strNew = FileUtility.GetNewName(strName, "HITI_EDIT");
		// The new name is the prefix, an underscore, eight digits, an underscore, nine digits,
		// then the extension of the name passed in. So "IMG_1.png" gives a name ending in ".png".
		assertTrue(strNew, strNew.matches("HITI_EDIT_\\d{8}_\\d{9}\\.png"));
		// Two names asked for at once still differ, so no saved file is overwritten.
		assertNotEquals(FileUtility.GetNewNameWithExt(".jpg", "HITI_IMG"), FileUtility.GetNewNameWithExt(".jpg", "HITI_IMG"));
		assertTrue(FileUtility.GetNewName(".xml", "").matches("\\d{8}_\\d{9}\\.xml"));

		// CollageActivity strips "/thumb" off the folder and takes the name as the template folder.
		assertEquals("IMG_PRINGO/vcollage/3/thumb", FileUtility.GetFolderFullPath("IMG_PRINGO/vcollage/3/thumb/3.png"));
		assertEquals("3", FileUtility.GetFileNameWithoutExt("IMG_PRINGO/vcollage/3/thumb/3.png"));
		// Asset paths are relative; downloaded ones are absolute files.
		assertFalse(FileUtility.IsFromSDCard(m_Context, "IMG_PRINGO/border/catthumb/1.png"));
		assertTrue(FileUtility.IsFromSDCard(m_Context, FileUtility.GetSDAppRootPath(m_Context) + "/IMG_PRINGO/border/1.png"));
	}

	@Test
	public void foldersAndFilesAreMadeSavedAndDeleted() throws Exception
	{
		String strTemp = m_Folder.getRoot() + "/app/temp";
		assertTrue(FileUtility.CreateFolder(strTemp));
		// Asking again for a folder that already exists still returns true, so callers need not
		// check first.
		assertTrue(FileUtility.CreateFolder(strTemp));

		Bitmap bmp = BitmapMonitor.CreateBitmap(30, 20, Bitmap.Config.ARGB_8888).GetBitmap();
		String strPng = strTemp + "/edit.png";
		assertTrue(FileUtility.SaveBitmap(strPng, bmp, Bitmap.CompressFormat.PNG));
		// Decoding the saved PNG back and reading a width of 30 shows that SaveBitmap wrote a
		// readable image at the original size.
		assertEquals(30, BitmapMonitor.CreateBitmap(strPng, false).GetBitmap().getWidth());
		// SavePhoto makes the missing folder and gives a Uri to share.
		String strJpg = m_Folder.getRoot() + "/Pringo3/Default.jpg";
		assertNotNull(FileUtility.SavePhoto(m_Context, strJpg, bmp, Bitmap.CompressFormat.JPEG));
		assertTrue(FileUtility.FileExist(strJpg));

		// The billing log is written after each batch, so later batches are added, not overwritten.
		String strLog = strTemp + "/iab.txt";
		FileUtility.WriteFile(strLog, "one\n");
		FileUtility.WriteFile(strLog, "two\n");
		// The bytes read back hold both writes in order, so WriteFile appends to an existing file
		// instead of replacing it.
		assertEquals("one\ntwo\n", new String(Files.readAllBytes(new File(strLog).toPath()), StandardCharsets.UTF_8));

		assertTrue(FileUtility.DeleteFile(strPng));
		assertFalse(FileUtility.FileExist(strPng));
		// Deleting a file that is already gone returns false rather than throwing.
		assertFalse(FileUtility.DeleteFile(strPng));
		// PictureEditActivity drops the whole temp folder on exit.
		assertTrue(FileUtility.DeleteFolder(m_Folder.getRoot() + "/app"));
		// DeleteFolder removes folders that are not empty: the log sat two levels below the
		// deleted folder.
		assertFalse(FileUtility.FileExist(strLog));
	}
}
