/*
 * Checks GarnishSecurity.CheckItemVerify over shipped and downloaded collage catalogs while the
 * login state changes. Download writes a thumbnail under the SD root's vcollage folder and, unless
 * the record is null, an installer record with the same name in the config folder next to it. The
 * same GarnishSecurity object is asked before login, while alice is logged in and after logout, so
 * its answer follows the current login and not the state at construction.
 */
package com.evreza.ui.drawview.garnishitem.security;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evreza.utility.FileUtility;
import com.evreza.utility.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;

/**
 * The per-catalog check the editor and the collage screen make before opening a catalog: shipped
 * catalogs pass; a downloaded one passes only with the installer's record naming the member
 * logged in now, before its expiry date.
 */
@RunWith(RobolectricTestRunner.class)
public class GarnishSecurityTest
{
	private final Context m_Context = RuntimeEnvironment.getApplication();

	private String Download(String strName, String strRecord) throws Exception
	{
		// The record for thumb/NAME.png is config/NAME.xml under the same catalog folder.
		String strKind = FileUtility.GetSDAppRootPath(m_Context) + "/IMG_PRINGO/vcollage";
		File thumb = new File(strKind + "/thumb/" + strName + ".png");
		thumb.getParentFile().mkdirs();
		new FileWriter(thumb).append("png").close();
		if(strRecord != null)
		{
			File record = new File(strKind + "/config/" + strName + ".xml");
			record.getParentFile().mkdirs();
			new FileWriter(record).append(strRecord).close();
		}
		return thumb.getAbsolutePath();
	}

	@Test
	public void downloadedCatalogNeedsCurrentRecordOfLoggedInMember() throws Exception
	{
		GarnishSecurity security = new GarnishSecurity(m_Context);
		String strMine = Download("mine", "<item user=\"alice\" expire=\"29991231\"/>");
		// No record file at all is written for this one.
		String strNoRecord = Download("copied", null);
		String strOther = Download("other", "<item user=\"bob\"/>");
		String strExpired = Download("old", "<item user=\"alice\" expire=\"20200101\"/>");
		// Cut-off XML that cannot be parsed; the check must fail rather than throw.
		String strBroken = Download("broken", "<item user=");

		// A relative asset path is a shipped catalog and passes even with nobody logged in.
		assertTrue(security.CheckItemVerify("IMG_PRINGO/vcollage/thumb/c01.png"));
		assertFalse(security.CheckItemVerify(null));
		// nobody logged in
		assertFalse(security.CheckItemVerify(strMine));

		UserInfo.UserLogin(m_Context, "alice", "secret", 1);
		// Alice's record without a passed expiry is accepted only now that alice is logged in.
		assertTrue(security.CheckItemVerify(strMine));
		assertFalse(security.CheckItemVerify(strNoRecord));
		assertFalse(security.CheckItemVerify(strOther));
		assertFalse(security.CheckItemVerify(strExpired));
		assertFalse(security.CheckItemVerify(strBroken));

		UserInfo.UserLogout(m_Context);
		// After logout the same record no longer passes.
		assertFalse(security.CheckItemVerify(strMine));
	}
}
