/*
 * Builds small zip packages, each holding one thumbnail entry and one config XML entry, runs
 * ZipAndCopyInstaller.Install on each against a local MakerWebServer, and checks the error
 * returned. SetUp points web requests at that server through the WebRequestNew.SERVER_PROPERTY
 * system property and registers one account and one template. TearDown stops the server and clears
 * the property so later tests do not use a dead address. Login state changes between calls through
 * UserInfo, so the order of the assertions matters.
 */
package com.evreza.utility.Install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.os.Environment;

import com.evreza.utility.FileUtility;
import com.evreza.utility.UserInfo;
import com.evreza.web.WebRequestNew;
import com.evreza.web.server.MakerWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * What keeps a package from being installed: a package without a readable config XML, nobody
 * logged in, a member the server does not know, a template it does not offer, no answer. Each
 * stops with its error, installs nothing and uses up the package file.
 */
@RunWith(RobolectricTestRunner.class)
public class ZipAndCopyInstallerTest
{
	private final Context m_Context = RuntimeEnvironment.getApplication();
	private MakerWebServer m_Server;

	@Before
	public void SetUp() throws Exception
	{
		// External storage is reported as mounted so the installer reaches its config and server
		// checks.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		m_Server = new MakerWebServer(0);
		m_Server.Start();
		System.setProperty(WebRequestNew.SERVER_PROPERTY, m_Server.GetAddress());
		m_Server.AddAccount("bob@mail.example", "pw");
		// Only template id "r10" is registered, which is why a config naming "r11" is rejected by
		// the server.
		m_Server.AddTemplate("r10", "Waves", new byte[0], "");
	}

	@After
	public void TearDown()
	{
		m_Server.Stop();
		System.clearProperty(WebRequestNew.SERVER_PROPERTY);
	}

	private ZIP_AND_COPY_INSTALLER_ERROR Install(String strConfigName, String strConfig) throws Exception
	{
		// Every call reuses the same cache path, so each package overwrites the one before.
		File file = new File(m_Context.getCacheDir(), "package.zip");
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
		zip.putNextEntry(new ZipEntry("roller/catthumb/r10.png"));
		zip.write(1);
		zip.putNextEntry(new ZipEntry(strConfigName));
		zip.write(strConfig.getBytes("UTF-8"));
		zip.close();

		ZIP_AND_COPY_INSTALLER_ERROR error = new ZipAndCopyInstaller(m_Context).Install(file.getPath());
		// Checked for every outcome: the package file is consumed and no IMG_PRINGO folder is
		// left, even when the install fails.
		assertFalse(file.exists());
		assertFalse(new File(FileUtility.GetSDAppRootPath(m_Context) + "/IMG_PRINGO").exists());
		return error;
	}

	@Test
	public void brokenConfigOrRefusedInstallLeavesNothing() throws Exception
	{
		UserInfo.UserLogin(m_Context, "bob@mail.example", "pw", 1);
		// The config's entry path is checked: "roller/r10.xml" is not under a config folder and
		// gives NOT_FOUND_PATH, while the other cases use "roller/config/r10.xml".
		assertEquals(ZIP_AND_COPY_INSTALLER_ERROR.ERROR_COPY_FILE_CONFIG_XML_NOT_FOUND_PATH, Install("roller/r10.xml", "<item id=\"r10\"/>"));
		// An item element without an id attribute counts as a parse failure, and so does plain
		// text with no XML at all.
		assertEquals(ZIP_AND_COPY_INSTALLER_ERROR.ERROR_COPY_FILE_CONFIG_XML_PARSE_FAIL, Install("roller/config/r10.xml", "<item name=\"r10\"/>"));
		assertEquals(ZIP_AND_COPY_INSTALLER_ERROR.ERROR_COPY_FILE_CONFIG_XML_PARSE_FAIL, Install("roller/config/r10.xml", "r10"));
		assertEquals(ZIP_AND_COPY_INSTALLER_ERROR.ERROR_COPY_FILE_RESPONSE_SERVER_REJECT, Install("roller/config/r10.xml", "<item id=\"r11\"/>"));

		UserInfo.UserLogin(m_Context, "bob@mail.example", "wrong", 1);
		// A wrong password and no login at all both stop the install with ERROR_USER_INVALID, even
		// though the config is valid.
		assertEquals(ZIP_AND_COPY_INSTALLER_ERROR.ERROR_USER_INVALID, Install("roller/config/r10.xml", "<item id=\"r10\"/>"));
		UserInfo.UserLogout(m_Context);
		assertEquals(ZIP_AND_COPY_INSTALLER_ERROR.ERROR_USER_INVALID, Install("roller/config/r10.xml", "<item id=\"r10\"/>"));

		UserInfo.UserLogin(m_Context, "bob@mail.example", "pw", 1);
		// Stopping the server after a good login leaves the request with no answer, which gives
		// RESPONSE_BACK_FAIL.
		m_Server.Stop();
		assertEquals(ZIP_AND_COPY_INSTALLER_ERROR.ERROR_COPY_FILE_RESPONSE_BACK_FAIL, Install("roller/config/r10.xml", "<item id=\"r10\"/>"));
	}
}
