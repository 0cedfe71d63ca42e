/*
 * Checks the roller loaders against real files on the app's SD root and the shipped assets.
 * Download writes a downloaded catalog: a thumbnail with a chosen modified time plus an installer
 * XML record naming a member and optional expiry. Each loader is given the folders and an output
 * list, run with execute, and reports through a LoadFinishListener; Await idles the main looper
 * while polling so that finish report is delivered. Alice is logged in before each test so her
 * records can pass the GarnishSecurity check.
 */
package com.evreza.ui.drawview.garnishitem.PathLoader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.evreza.ui.drawview.garnishitem.security.GarnishSecurity;
import com.evreza.utility.FileUtility;
import com.evreza.utility.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The roller lists of the editor (PictureEditActivity.7): the catalog list puts the member's
 * downloaded catalogs first, newest first, ahead of those shipped in the assets, and drops
 * downloads that fail the security check; the roller list of one catalog comes sorted by name,
 * from the SD card or from the assets, and is not doubled when loaded again.
 */
@RunWith(RobolectricTestRunner.class)
public class RollerLoaderTest
{
	private final Context m_Context = RuntimeEnvironment.getApplication();
	private String m_strRoot;

	@Before
	public void SetUp()
	{
		// Downloaded rollers live under this folder, with catthumb for thumbnails and config for
		// records.
		m_strRoot = FileUtility.GetSDAppRootPath(m_Context) + "/IMG_PRINGO/roller";
		// The records below name alice or bob, so the login decides which downloads verify.
		UserInfo.UserLogin(m_Context, "alice", "secret", 1);
	}

	/** A downloaded catalog: its thumbnail and the installer's record of it. */
	private File Download(String strName, String strUser, String strExpire, long lDate) throws Exception
	{
		File thumb = new File(m_strRoot + "/catthumb/" + strName + ".png");
		thumb.getParentFile().mkdirs();
		new FileWriter(thumb).append("png").close();
		// The thumbnail's modified time is what orders downloads newest first.
		thumb.setLastModified(lDate);

		File record = new File(m_strRoot + "/config/" + strName + ".xml");
		record.getParentFile().mkdirs();
		new FileWriter(record).append("<item user=\"" + strUser + "\""
				+ (strExpire == null ? "" : " expire=\"" + strExpire + "\"") + "/>").close();
		return thumb;
	}

	private static class Finish extends LoadFinishListener
	{
		/**
		 * Counts LoadFinish calls so a test can wait for an exact number and also see that none
		 * came.
		 */
		int m_iCount = 0;

		@Override
		public void LoadFinish()
		{
			m_iCount++;
		}
	}

	private static void Await(Finish finish, int iCount) throws Exception
	{
		// Polls up to 500 x 10 ms = 5 s; each idle runs what the loader posted to the main thread,
		// where LoadFinish is called.
		for(int i = 0; i < 500 && finish.m_iCount < iCount; i++)
		{
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(iCount, finish.m_iCount);
	}

	@Test
	public void catalogListPutsVerifiedDownloadsFirstNewestFirst() throws Exception
	{
		// Modified times increase old, new, bobs, expired; only old and new are alice's and still
		// valid.
		File oldCatalog = Download("old", "alice", null, 1000000000000L);
		File newCatalog = Download("new", "alice", "29991231", 1500000000000L);
		Download("bobs", "bob", null, 1600000000000L);
		File expired = Download("expired", "alice", "20000101", 1700000000000L);

		ArrayList<String> list = new ArrayList<String>();
		Finish finish = new Finish();
		RollerCatalogLoader loader = new RollerCatalogLoader(m_Context, new GarnishSecurity(m_Context), finish);
		loader.LoadThumbnailFromSDCardAndAssets(m_strRoot + "/config", "IMG_PRINGO/roller/catthumb", list);
		loader.execute(new String[0]);
		Await(finish, 1);

		// New (1.5e12) comes before old (1.0e12); bob's and the expired catalog are left out; the
		// shipped r01 and r02 follow.
		assertEquals(Arrays.asList(newCatalog.getAbsolutePath(), oldCatalog.getAbsolutePath(),
				"IMG_PRINGO/roller/catthumb/r01.png", "IMG_PRINGO/roller/catthumb/r02.png"), list);
		// an expired download is removed from the phone
		assertFalse(expired.exists());
	}

	@Test
	public void rollerListIsSortedByNameAndNotDoubledOnReload() throws Exception
	{
		File folder = new File(m_strRoot + "/dl1/thumb");
		folder.mkdirs();
		// Two thumbnails named out of order plus a non-png file the listing must skip.
		for(String strName : new String[] { "trs_b.png", "trc_a.png", "notes.txt" })
			new FileWriter(new File(folder, strName)).append("x").close();

		ArrayList<String> list = new ArrayList<String>();
		Finish finish = new Finish();
		// Two loads into the same list; the result afterwards has each thumbnail once.
		for(int i = 0; i < 2; i++)
		{
			RollerLoader loader = new RollerLoader(m_Context, null, finish);
			loader.LoadThumbnailFromSDCardAndAssets(folder.getPath(), folder.getPath(), list);
			loader.execute(new String[0]);
			Await(finish, i + 1);
		}
		// trc_a sorts before trs_b, and notes.txt is not listed.
		assertEquals(Arrays.asList(folder.getPath() + "/trc_a.png", folder.getPath() + "/trs_b.png"), list);

		RollerLoader assets = new RollerLoader(m_Context, null, finish);
		assets.LoadThumbnailFromSDCardAndAssets("IMG_PRINGO/roller/r01/thumb", "IMG_PRINGO/roller/r01/thumb", list);
		assets.execute(new String[0]);
		Await(finish, 3);
		// Loading the asset folder leaves only its entries in the list, so a load replaces what an
		// earlier one put there.
		assertEquals(Arrays.asList("IMG_PRINGO/roller/r01/thumb/trc_dot.png", "IMG_PRINGO/roller/r01/thumb/trs_line.png"), list);
	}

	@Test
	public void stoppedLoaderNeverReportsFinish() throws Exception
	{
		ArrayList<String> list = new ArrayList<String>();
		Finish finish = new Finish();
		RollerLoader loader = new RollerLoader(m_Context, null, finish);
		loader.LoadThumbnailFromSDCardAndAssets("IMG_PRINGO/roller/r01/thumb", "IMG_PRINGO/roller/r01/thumb", list);
		// Stop is called before execute, so this loader must never call its listener.
		loader.Stop();
		loader.execute(new String[0]);

		Finish other = new Finish();
		// A second loader that does finish gives the stopped one the same time to report; the
		// count staying 0 shows it stayed silent.
		RollerLoader next = new RollerLoader(m_Context, null, other);
		next.LoadThumbnailFromSDCardAndAssets("IMG_PRINGO/roller/r02/thumb", "IMG_PRINGO/roller/r02/thumb", new ArrayList<String>());
		next.execute(new String[0]);
		Await(other, 1);
		assertEquals(0, finish.m_iCount);
	}
}
