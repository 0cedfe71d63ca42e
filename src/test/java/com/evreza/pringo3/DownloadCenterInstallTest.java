/*
 * Runs DownloadCenterActivity against a MakerWebServer that holds one account and two templates:
 * one is a zip built by Zip, the other plain text. Each test does the page's part by calling the
 * JavaScript interface that the activity's web view registers. AwaitAlert then runs the main
 * looper until a Complete or Error alert appears and returns its message. The first test follows
 * the installed files into GarnishCatalogLoader, as the editor would, and checks that the new
 * catalog is listed ahead of the bundled ones. SetUp sets the server property and logs in before
 * building the activity, because the page is already loaded once setup() returns.
 */
package com.evreza.pringo3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.evreza.ui.drawview.garnishitem.PathLoader.GarnishCatalogLoader;
import com.evreza.ui.drawview.garnishitem.PathLoader.LoadFinishListener;
import com.evreza.ui.drawview.garnishitem.security.GarnishSecurity;
import com.evreza.ui.hitiwebview.HitiWebView;
import com.evreza.utility.FileUtility;
import com.evreza.utility.UserInfo;
import com.evreza.web.WebRequestNew;
import com.evreza.web.server.MakerWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The download centre installs what its page asks for (opened from the editor's stamp catalog,
 * section 2, by a logged-in member): the package comes from the stand-in server, the server
 * confirms the install, the files land where the editor's catalog loader looks and the catalog is
 * listed as verified; leaving then returns 35. A package that is no zip shows the unzip error.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadCenterInstallTest
{
	/**
	 * The template id is appended to this prefix to name the package to fetch, for example g10.
	 */
	private static final String PACKAGE_URL = "https://www.vendor-site.example/mobile/download/package/?id=";

	private MakerWebServer m_Server;
	private DownloadCenterActivity m_Activity;

	@Before
	public void SetUp() throws Exception
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		m_Server = new MakerWebServer(0);
		m_Server.Start();
		System.setProperty(WebRequestNew.SERVER_PROPERTY, m_Server.GetAddress());
		m_Server.AddAccount("bob@mail.example", "pw");
		// The zip holds the config record, the catalog thumbnail, a stamp thumbnail and the stamp
		// image under cgarnish; the last argument is the expiry that later appears in the
		// installed record.
		m_Server.AddTemplate("g10", "Flowers", Zip("cgarnish/config/g10.xml", "<item id=\"g10\"/>",
				"cgarnish/catthumb/g10.png", "png", "cgarnish/g10/thumb/s10.png", "png", "cgarnish/g10/s10/pgc_s10.png", "png"), "20991231");
		// These bytes are not a zip, so unpacking must fail.
		m_Server.AddTemplate("bad", "Broken", "no zip".getBytes("UTF-8"), "");

		// Logs in as the account the server knows, so the server records the install under that
		// account.
		UserInfo.UserLogin(RuntimeEnvironment.getApplication(), "bob@mail.example", "pw", 1);

		Intent intent = new Intent();
		// Extra 2 selects the section the page URL carries as section=2.
		intent.putExtra("BUNDLE_MSG_DOWNLOAD_CENTER_GO_TO_WHERE", 2);
		m_Activity = Robolectric.buildActivity(DownloadCenterActivity.class, intent).setup().get();
	}

	@After
	public void TearDown()
	{
		m_Server.Stop();
		System.clearProperty(WebRequestNew.SERVER_PROPERTY);
	}

	@Test
	public void pagePackageIsInstalledAndListedByTheStampCatalog() throws Exception
	{
		HitiWebView webView = (HitiWebView) m_Activity.findViewById(R.id.m_HitiWebView);
		// The loaded page URL carries type=1 and section=2.
		assertTrue(shadowOf(webView).getLastLoadedUrl().contains("/www.vendor-site.example/mobile/download/home?type=1&section=2"));

		// the page calls window.HitiApp.StartDownloadStamp(file name, url, value)
		((HitiWebView.JSInterface) shadowOf(webView).getJavascriptInterface(HitiWebView.JS_INTERFACE_NAME))
				.StartDownloadStamp("g10.zip", PACKAGE_URL + "g10", 1);
		// The install ends with the Complete alert carrying the success text.
		assertEquals(m_Activity.getString(R.string.INSTALL_PHOTO_SUCCESS), AwaitAlert());

		String strRoot = FileUtility.GetSDAppRootPath(m_Activity) + "/IMG_PRINGO/cgarnish";
		assertTrue(new File(strRoot + "/g10/s10/pgc_s10.png").isFile());
		// The delimiter \A matches only at the start of input, so next() returns the whole file.
		String strRecord = new Scanner(new File(strRoot + "/config/g10.xml"), "UTF-8").useDelimiter("\\A").next();
		// The install writes the user and the expiry into the config record.
		assertTrue(strRecord, strRecord.contains("user=\"bob@mail.example\" expire=\"20991231\""));
		// The server now lists the install for this account.
		assertEquals(Arrays.asList("g10"), m_Server.GetInstalls("bob@mail.example"));

		// the editor's stamp catalog (PictureEditActivity.CreateGarnishCatalog)
		final boolean[] boDone = { false };
		// The one-element array lets the anonymous listener set the flag from its callback.
		ArrayList<String> strCatalogs = new ArrayList<String>();
		GarnishCatalogLoader loader = new GarnishCatalogLoader(m_Activity, new GarnishSecurity(m_Activity), new LoadFinishListener()
		{
			@Override
			public void LoadFinish()
			{
				boDone[0] = true;
			}
		});
		// Installed catalogs are read from the config folder on storage, and bundled thumbnails
		// from the assets path.
		loader.LoadThumbnailFromSDCardAndAssets(strRoot + "/config", "IMG_PRINGO/cgarnish/catthumb", strCatalogs);
		loader.execute();
		// Up to 500 rounds of 10 ms, idling the looper so that LoadFinish can run.
		for(int i = 0; i < 500 && !boDone[0]; i++)
		{
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The installed catalog comes first, followed by the bundled g01 and g02.
		assertEquals(Arrays.asList(strRoot + "/catthumb/g10.png", "IMG_PRINGO/cgarnish/catthumb/g01.png",
				"IMG_PRINGO/cgarnish/catthumb/g02.png"), strCatalogs);

		m_Activity.onBackPressed();
		// After a successful install, leaving the activity sets result code 35.
		assertEquals(35, shadowOf(m_Activity).getResultCode());
	}

	@Test
	public void brokenPackageShowsTheUnzipError() throws Exception
	{
		HitiWebView webView = (HitiWebView) m_Activity.findViewById(R.id.m_HitiWebView);
		((HitiWebView.JSInterface) shadowOf(webView).getJavascriptInterface(HitiWebView.JS_INTERFACE_NAME))
				.StartDownloadStamp("bad.zip", PACKAGE_URL + "bad", 1);

		assertEquals("The install failed. The downloaded package could not be unpacked. (code:401)", AwaitAlert());
		// A failed unpack leaves nothing on storage.
		assertFalse(new File(FileUtility.GetSDAppRootPath(m_Activity) + "/IMG_PRINGO").exists());
		m_Activity.onBackPressed();
		// With nothing installed, leaving the activity gives RESULT_CANCELED.
		assertEquals(android.app.Activity.RESULT_CANCELED, shadowOf(m_Activity).getResultCode());
	}

	/** The message of the alert the install ends with. */
	private String AwaitAlert() throws Exception
	{
		String strTitle = null;
		// Up to 500 rounds of 10 ms, about 5 s, before giving up.
		for(int i = 0; i < 500; i++)
		{
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			CharSequence title = dialog == null ? null : shadowOf(dialog).getTitle();
			// Only a dialog titled Complete or Error counts, so any other dialog shown during the
			// install is passed over.
			if(title != null && (title.toString().equals(m_Activity.getString(R.string.COMPLETE))
					|| title.toString().equals(m_Activity.getString(R.string.ERROR))))
				return shadowOf(dialog).getMessage().toString();
		}
		// Thrown when no result alert appears within the time allowed.
		throw new AssertionError("no install result shown");
	}

	/** A zip of the given name, text pairs. */
	static byte[] Zip(String... strFiles) throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		// Arguments are read in pairs of entry name and content; an odd count makes the last read
		// at i + 1 go past the end of the array.
		for(int i = 0; i < strFiles.length; i += 2)
		{
			zip.putNextEntry(new ZipEntry(strFiles[i]));
			zip.write(strFiles[i + 1].getBytes("UTF-8"));
			zip.closeEntry();
		}
		// close writes the zip's directory, so the bytes are taken only after it.
		zip.close();
		return bytes.toByteArray();
	}
}
