/*
 * Tests photo picking through the test environment's MediaStore. Photo inserts rows and writes
 * real JPEG files at the paths the store gives back. The tests drive SelectSourceAlbumActivity,
 * AlbumActivity, GalleryActivity and PictureEditActivity by reading each started intent and
 * feeding each result back by hand. PickInGallery covers the shared tail, from the gallery request
 * to the editor request. Other tests start from PhotoDetectReciver and MainActivity, check that a
 * wide photo is refused, and check that rows which no longer exist give no notice.
 */
package com.evreza.pringo3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.evreza.libactivity.PictureEditActivity;
import com.evreza.ui.drawview.DrawView;
import com.evreza.utility.time.PhotoDetectReciver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * A phone photo into the editor: the source page's phone albums, an album, one of its photos in
 * the gallery, then the editor on that photo; and the same from the new-camera-photo notice.
 */
@RunWith(RobolectricTestRunner.class)
public class PickPhotoTest
{
	@Rule
	public AppStartRule m_Rule = new AppStartRule();

	private final Context m_Context = RuntimeEnvironment.getApplication();

	/** A photo in the phone's photos (album strBucket, id strBucketID); its row. */
	private Uri Photo(String strName, String strBucketID, String strBucket, long lDate) throws Exception
	{
		// Defaults to 600 pixels wide; with the fixed 400 pixel height that is 3:2.
		return Photo(strName, strBucketID, strBucket, lDate, 600);
	}

	private Uri Photo(String strName, String strBucketID, String strBucket, long lDate, int iWidth) throws Exception
	{
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, strName);
		// RELATIVE_PATH, BUCKET_ID and BUCKET_DISPLAY_NAME place the row in the named album, so
		// photos that share a bucket id are listed together.
		values.put(MediaStore.Images.Media.RELATIVE_PATH, strBucket + "/");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		values.put(MediaStore.Images.Media.BUCKET_ID, strBucketID);
		values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, strBucket);
		values.put(MediaStore.Images.Media.DATE_MODIFIED, lDate);
		Uri uri = m_Context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		// The path comes from the row's DATA column, so the JPEG is written where the store says
		// the photo is; its parent directories may not exist yet.
		File file = new File(PathOf(uri));
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		// A blank iWidth by 400 bitmap is compressed into a real JPEG, so screens that decode the
		// file or check its ratio get valid dimensions.
		Bitmap.createBitmap(iWidth, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return uri;
	}

	private String PathOf(Uri uri)
	{
		Cursor cursor = m_Context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
		cursor.moveToFirst();
		String strPath = cursor.getString(0);
		cursor.close();
		return strPath;
	}

	/** Runs the main looper until the list shows iCount items. */
	private static void WaitForItems(AdapterView<?> view, int iCount) throws Exception
	{
		// Polls up to 300 rounds of idling plus a 10 ms sleep, about three seconds, until the
		// count is exactly iCount. A list that never fills then fails on the count.
		for(int i = 0 ; i < 300 && (view.getAdapter() == null || view.getAdapter().getCount() != iCount) ; i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals(iCount, view.getAdapter().getCount());
	}

	/** The gallery of this album opened by the source page; taps photo iPosition and hands back the result. */
	private static Intent PickInGallery(SelectSourceAlbumActivity source, int iPhotos, int iPosition) throws Exception
	{
		IntentForResult next = shadowOf(source).getNextStartedActivityForResult();
		// Class name and request code are joined into one string so a mismatch in either shows
		// both in the failure; the gallery must be requested with code 32.
		assertEquals(GalleryActivity.class.getName() + " 32", next.intent.getComponent().getClassName() + " " + next.requestCode);
		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, next.intent).setup().get();
		GridView grid = (GridView) gallery.findViewById(R.id.m_ImageGridView);
		WaitForItems(grid, iPhotos);
		// A cell is built straight from the adapter and its first child is clicked to pick that
		// photo.
		ViewGroup cell = (ViewGroup) grid.getAdapter().getView(iPosition, null, grid);
		cell.getChildAt(0).performClick();
		assertEquals(33, shadowOf(gallery).getResultCode());
		// The gallery's result 33 is handed back by hand; the source page must then ask for the
		// editor with request code 17.
		shadowOf(source).receiveResult(next.intent, 33, shadowOf(gallery).getResultIntent());

		next = shadowOf(source).getNextStartedActivityForResult();
		assertEquals(PictureEditActivity.class.getName() + " 17", next.intent.getComponent().getClassName() + " " + next.requestCode);
		return next.intent;
	}

	@Test
	public void AlbumThenGalleryThenEditor() throws Exception
	{
		Photo("home.jpg", "22", "Home", 100);
		Photo("trip1.jpg", "11", "Trip", 200);
		Uri trip2 = Photo("trip2.jpg", "11", "Trip", 300);

		SelectSourceAlbumActivity source = Robolectric.buildActivity(SelectSourceAlbumActivity.class).setup().get();
		source.findViewById(R.id.m_AlbumImageButton).performClick();
		IntentForResult next = shadowOf(source).getNextStartedActivityForResult();
		assertEquals(30, next.requestCode);
		AlbumActivity albums = Robolectric.buildActivity(AlbumActivity.class, next.intent).setup().get();
		ListView list = (ListView) albums.findViewById(R.id.listAlbum);
		// Home and Trip make two albums; position 0 must be Trip, the album holding the two newer
		// photos.
		WaitForItems(list, 2);
		list.performItemClick(null, 0, 0);
		assertEquals(31, shadowOf(albums).getResultCode());
		assertEquals("Trip", shadowOf(albums).getResultIntent().getStringExtra("BUNDLE_MSG_ALBUM_NAME"));
		shadowOf(source).receiveResult(next.intent, 31, shadowOf(albums).getResultIntent());

		// Of the two Trip photos, position 1 must be trip2; its path and row id travel in the
		// editor intent.
		Intent edit = PickInGallery(source, 2, 1);
		assertEquals(PathOf(trip2), edit.getStringExtra("BUNDLE_MSG_SELECT_PHOTO_PATH"));
		// The photo id extra is the row's own id, the last segment of its content uri.
		assertEquals(Long.parseLong(trip2.getLastPathSegment()), edit.getLongExtra("BUNDLE_MSG_SELECT_PHOTO_ID", -1));

		// The editor shows that photo to be edited.
		Activity editor = Robolectric.buildActivity(PictureEditActivity.class, edit).setup().get();
		DrawView draw = FindDrawView(editor.getWindow().getDecorView());
		assertEquals("file://" + PathOf(trip2), draw.GetEditPhotoGarnishItem().GetGarnishPath());
	}

	private static DrawView FindDrawView(View view)
	{
		// Depth first: returns the first DrawView met, or null when the tree holds none; the loop
		// guard skips views that are not groups.
		if(view instanceof DrawView) return (DrawView) view;
		for(int i = 0 ; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount() ; i++)
		{
			DrawView found = FindDrawView(((ViewGroup) view).getChildAt(i));
			if(found != null) return found;
		}
		return null;
	}

	@Test
	public void NewCameraPhotoNoticeOpensTheEditor() throws Exception
	{
		Photo("home.jpg", "22", "Home", 100);
		Uri shot = Photo("shot.jpg", "33", "Camera", 200);

		// The receiver is called directly, with the new photo's uri as the intent data.
		new PhotoDetectReciver().onReceive(m_Context, new Intent().setData(shot));
		NotificationManager notices = (NotificationManager) m_Context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = shadowOf(notices).getAllNotifications().get(0);
		// A channel of its own, without which Android 8 and later do not show it.
		assertEquals(NotificationManager.IMPORTANCE_HIGH, notices.getNotificationChannel(shown.getChannelId()).getImportance());
		// The saved intent inside the notice's pending intent is what a tap on the notice
		// delivers.
		Intent notice = shadowOf(shown.contentIntent).getSavedIntent();

		MainActivity main = Robolectric.buildActivity(MainActivity.class, notice).setup().get();
		IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
		// Started with that intent, MainActivity must forward to the source page with request code
		// 84.
		assertEquals(SelectSourceAlbumActivity.class.getName() + " 84", next.intent.getComponent().getClassName() + " " + next.requestCode);
		SelectSourceAlbumActivity source = Robolectric.buildActivity(SelectSourceAlbumActivity.class, next.intent).setup().get();

		// The album page answers at once with the photo's album.
		next = shadowOf(source).getNextStartedActivityForResult();
		AlbumActivity albums = Robolectric.buildActivity(AlbumActivity.class, next.intent).setup().get();
		// With this route the album screen finishes with result 31 during setup, without any list
		// click.
		assertEquals(31, shadowOf(albums).getResultCode());
		shadowOf(source).receiveResult(next.intent, 31, shadowOf(albums).getResultIntent());

		// The Camera album holds only the shot, at position 0.
		Intent edit = PickInGallery(source, 1, 0);
		assertEquals(PathOf(shot), edit.getStringExtra("BUNDLE_MSG_SELECT_PHOTO_PATH"));
	}

	@Test
	public void PanoramaIsRefused() throws Exception
	{
		// 2400 by 400 is 6:1, against 3:2 for the default photo.
		Photo("wide.jpg", "44", "Wide", 100, 2400);
		// The gallery is opened directly, with the album name and id a source page would pass.
		Intent intent = new Intent().putExtra("BUNDLE_MSG_ALBUM_NAME", "Wide").putExtra("BUNDLE_MSG_ALBUM_ID", "44");
		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
		GridView grid = (GridView) gallery.findViewById(R.id.m_ImageGridView);
		WaitForItems(grid, 1);
		((ViewGroup) grid.getAdapter().getView(0, null, grid)).getChildAt(0).performClick();
		assertEquals(gallery.getString(R.string.ILLEGAL_PHOTO_RATIO), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(gallery.isFinishing());
	}

	@Test
	public void PhotoGoneBeforeTheNoticeGivesNone() throws Exception
	{
		Uri gone = Photo("gone.jpg", "33", "Camera", 200);
		// The row is deleted before the receiver runs, so the uri points at nothing.
		m_Context.getContentResolver().delete(gone, null, null);
		new PhotoDetectReciver().onReceive(m_Context, new Intent().setData(gone));
		// The second uri names an authority with no provider; neither call may throw or post a
		// notice.
		new PhotoDetectReciver().onReceive(m_Context, new Intent().setData(Uri.parse("content://nothing.example/1")));
		assertEquals(0, shadowOf((NotificationManager) m_Context.getSystemService(Context.NOTIFICATION_SERVICE)).size());
	}
}
