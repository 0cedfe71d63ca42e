/*
 * Fills the Robolectric media store with photos in two albums and reads them back through
 * ThumbnailLoader. Photo inserts one image row with its album id and name and modified time, and
 * returns the new row id from the URI. Loader stubs the before-finish hook, flags LoadFinish, and
 * Run executes the task and idles the main looper until that flag is set. LoadAlbum and LoadPhoto
 * choose what the task loads and fill the lists passed in.
 */
package com.evreza.ui.drawview.garnishitem.PathLoader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The phone's albums and photos behind AlbumActivity and GalleryActivity: one entry per album
 * with its newest photo as cover, newest album first; the photos of one album oldest first, with
 * the ids of the photos this app edited (HITI_EDIT...) picked out.
 */
@RunWith(RobolectricTestRunner.class)
public class ThumbnailLoaderTest
{
	private final Context m_Context = RuntimeEnvironment.getApplication();

	private long Photo(String strName, String strBucketID, String strBucket, long lDate)
	{
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, strName);
		// The media store files the row under this folder; the album id and name are also set
		// directly.
		values.put(MediaStore.Images.Media.RELATIVE_PATH, strBucket + "/");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		values.put(MediaStore.Images.Media.BUCKET_ID, strBucketID);
		values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, strBucket);
		values.put(MediaStore.Images.Media.DATE_MODIFIED, lDate);
		Uri uri = m_Context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		// The inserted URI ends in the row id, which the loader reports as the photo's id.
		return Long.parseLong(uri.getLastPathSegment());
	}

	private static class Loader extends ThumbnailLoader
	{
		boolean m_boFinished = false;

		Loader(Context context)
		{
			// No folders or listener are needed; results reach the lists given to LoadAlbum or
			// LoadPhoto.
			super(context, null, null);
		}

		@Override
		public void BeforeLoadFinish()
		{
		}

		@Override
		public void LoadFinish()
		{
			m_boFinished = true;
		}

		void Run() throws Exception
		{
			// One empty string argument, then polling up to 500 x 10 ms while idling the main
			// looper, where LoadFinish runs.
			execute("");
			for(int i = 0; i < 500 && !m_boFinished; i++)
			{
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertEquals(true, m_boFinished);
		}
	}

	@Test
	public void albumsWithNewestCoverAndPhotosOldestFirst() throws Exception
	{
		long lTrip1 = Photo("trip1.jpg", "11", "Trip", 100);
		long lHome = Photo("home.jpg", "22", "Home", 200);
		long lTrip2 = Photo("trip2.jpg", "11", "Trip", 300);
		// The edited photo's time 250 sits between trip1 (100) and trip2 (300), so it is neither
		// the cover nor last in order.
		long lEdit = Photo("HITI_EDIT_1.jpg", "11", "Trip", 250);

		ArrayList<String> names = new ArrayList<String>(), ids = new ArrayList<String>(), covers = new ArrayList<String>();
		ArrayList<Long> coverIDs = new ArrayList<Long>();
		Loader albums = new Loader(m_Context);
		albums.LoadAlbum(names, ids, covers, coverIDs);
		albums.Run();
		// Trip's newest photo (300) beats Home's (200), so Trip comes first.
		assertEquals(Arrays.asList("Trip", "Home"), names);
		assertEquals(Arrays.asList("11", "22"), ids);
		// Each album's cover is its newest photo: trip2 for Trip, home for Home.
		assertEquals(Arrays.asList(lTrip2, lHome), coverIDs);
		assertEquals(2, covers.size());

		ArrayList<String> paths = new ArrayList<String>();
		ArrayList<Long> photoIDs = new ArrayList<Long>(), editIDs = new ArrayList<Long>();
		Loader photos = new Loader(m_Context);
		photos.LoadPhoto(paths, photoIDs, editIDs, "Trip", "11");
		photos.Run();
		// Oldest first by modified time: 100, 250, 300.
		assertEquals(Arrays.asList(lTrip1, lEdit, lTrip2), photoIDs);
		assertEquals(3, paths.size());
		// Only the photo named with the HITI_EDIT prefix is picked out.
		assertEquals(Arrays.asList(lEdit), editIDs);
	}
}
