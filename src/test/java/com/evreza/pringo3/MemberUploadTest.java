/*
 * Walks one upload through three screens in a single test. A content provider registered under the
 * "media" authority serves two empty files as one phone album. The member screen's JavaScript
 * bridge is asked to upload to the account's album. The album and gallery screens are built from
 * the intents the member screen starts, and their results are handed back by hand. The test ends
 * by reading the newest alert dialog, checking that the server album under that pid is still
 * empty, and checking that the gallery is still open.
 */
package com.evreza.pringo3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.evreza.ui.hitiwebview.HitiWebView;
import com.evreza.utility.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * Uploading to a cloud album as the screens join it: the cloud album page asks for an upload,
 * the user picks a phone album and its photos, and the upload goes as far as the missing native
 * key allows, ending with a message while the screen stays.
 */
@RunWith(RobolectricTestRunner.class)
public class MemberUploadTest extends MemberWebBase
{
	/** The phone's photos: one album ("Camera", bucket 7) of two photos. */
	public static class PhoneMedia extends android.content.ContentProvider
	{
		/**
		 * Set by the test before the provider is registered; query reads it, so a query made
		 * before then would throw a NullPointerException.
		 */
		static java.io.File[] s_Photos;
		public boolean onCreate() { return true; }
		/**
		 * Ignores the uri, projection, selection and sort order and returns every file as a row,
		 * so every query to this authority sees the same album. Ids start at 1, so two files give
		 * rows 1 and 2, both in bucket "7".
		 */
		public android.database.Cursor query(android.net.Uri uri, String[] p, String s, String[] a, String o)
		{
			android.database.MatrixCursor cursor = new android.database.MatrixCursor(new String[] { "_id", "_data", "_display_name", "bucket_id", "bucket_display_name" });
			for(int i = 0 ; i < s_Photos.length ; i++) cursor.addRow(new Object[] { i + 1, s_Photos[i].getPath(), s_Photos[i].getName(), "7", "Camera" });
			return cursor;
		}
		public String getType(android.net.Uri uri) { return null; }
		public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues v) { return null; }
		public int delete(android.net.Uri uri, String s, String[] a) { return 0; }
		public int update(android.net.Uri uri, android.content.ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void photosPickedInTheGalleryGoUpToTheCloudAlbumUntilTheMissingKeyStopsThem() throws Exception
	{
		// The files go under the external storage directory, which the base class marks as mounted
		// before each test.
		java.io.File dir = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "DCIM");
		dir.mkdirs();
		PhoneMedia.s_Photos = new java.io.File[] { new java.io.File(dir, "a.jpg"), new java.io.File(dir, "b.jpg") };
		// Each file is created empty; only its path and name reach the provider's rows.
		for(java.io.File file : PhoneMedia.s_Photos) new java.io.FileOutputStream(file).close();
		// Registered under the "media" authority so the screens' queries for phone media reach
		// PhoneMedia.
		Robolectric.setupContentProvider(PhoneMedia.class, "media");
		// The server account comes first, so that the login and the later album lookup by pid both
		// find it.
		String strPid = m_Server.AddAccount(MAIL, "pw");
		UserInfo.UserLogin(RuntimeEnvironment.getApplication(), MAIL, "pw", 1);

		// the cloud album page: "Upload photos" to album pid
		Intent cloud = new Intent().putExtra("BUNDLE_MSG_TO_WHERE", "GO_TO_CLOUD_ALBUM");
		MemberActivity member = Robolectric.buildActivity(MemberActivity.class, cloud).setup().get();
		// The bridge is taken from the web view's shadow and called by reflection with the album
		// pid, as the page itself would call it.
		Object js = shadowOf((HitiWebView) member.findViewById(R.id.m_HitiWebView)).getJavascriptInterface(HitiWebView.JS_INTERFACE_NAME);
		js.getClass().getMethod("UploadPhotoToCloudAlbum", String.class).invoke(js, strPid);
		// Idling runs what the bridge call posted, so the album screen's start request is recorded
		// before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		IntentForResult albums = shadowOf(member).getNextStartedActivityForResult();
		assertEquals(AlbumActivity.class.getName(), albums.intent.getComponent().getClassName());

		// the phone's albums: the user picks "Camera"
		AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, albums.intent).setup().get();
		android.widget.ListView list = (android.widget.ListView) album.findViewById(R.id.listAlbum);
		// The album list fills asynchronously; this polls up to 100 rounds of Idle(20), about two
		// seconds, until an adapter is set.
		for(int i = 0 ; i < 100 && list.getAdapter() == null ; i++) Idle(20);
		list.performItemClick(null, 0, 0);
		assertEquals(31, shadowOf(album).getResultCode());
		// Handing the album result back with the same intent makes the member screen start the
		// gallery, and the pid must travel with that request.
		shadowOf(member).receiveResult(albums.intent, 31, shadowOf(album).getResultIntent());
		IntentForResult photos = shadowOf(member).getNextStartedActivityForResult();
		assertEquals(strPid, photos.intent.getStringExtra("BUNDLE_MSG_CLOUD_ALBUM_PID"));

		// the album's photos: select all, upload
		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, photos.intent).setup().get();
		android.widget.GridView grid = (android.widget.GridView) gallery.findViewById(R.id.m_ImageGridView);
		// Waits for both provider rows to reach the grid, again bounded at 100 rounds.
		for(int i = 0 ; i < 100 && (grid.getAdapter() == null || grid.getAdapter().getCount() < 2) ; i++) Idle(20);
		assertEquals(2, grid.getAdapter().getCount());
		gallery.findViewById(R.id.m_SelectAllCheckBox).performClick();
		gallery.findViewById(R.id.m_NextButton).performClick();
		String strShown = "";
		// Polls up to 200 rounds, about four seconds, reading the message view of the newest alert
		// dialog until it holds text.
		for(int i = 0 ; i < 200 && strShown.length() == 0 ; i++, Idle(20))
		{
			android.widget.TextView message = (android.widget.TextView) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
			if(message != null) strShown = message.getText().toString();
		}
		assertEquals(gallery.getString(com.evreza.prinfan.R.string.UPLOAD_INTERNET_FAIL), strShown);
		// No photo may be stored under the pid on the server, and the gallery stays open after the
		// message.
		assertEquals(0, m_Server.GetAccount(MAIL).m_Albums.get(strPid).size());
		assertTrue(!gallery.isFinishing());
	}
}
