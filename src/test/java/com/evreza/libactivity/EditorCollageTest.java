/*
 * Follows the whole path from PictureEditActivity through CollageActivity and the card forms and
 * back again. It uses the helpers statically imported from EditorHandOver: StartEditor, Started
 * (the screen, the activity class expected and its request code), Open, ReturnTo, WaitFor and
 * WritePhoto. CameraAlbum is registered as the MediaStore provider, so the album picker finds
 * exactly one album. Slots, SlotHolds and CountType read the collage view and the editor's garnish
 * list to judge the outcome. Results go back innermost first (album to collage, form to collage),
 * then collage to editor.
 */
package com.evreza.libactivity;

import static com.evreza.libactivity.EditorHandOver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import com.evreza.pringo3.AlbumActivity;
import com.evreza.pringo3.GalleryActivity;
import com.evreza.pringo3.R;
import com.evreza.pringo3.SelectSourceAlbumActivity;
import com.evreza.ui.collageview.CollageView;
import com.evreza.ui.drawview.garnishitem.GarnishItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;

/**
 * Collage, business card and greeting card from the editor: the collage screen gets the edited
 * photo, a slot's photo can be replaced through the album picker, and the picture (with its GS
 * mask) and the card texts come back into the editor; a collage left with Back changes nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorCollageTest
{
	/** Plays the phone's media store: every photo is in the camera album. */
	public static class CameraAlbum extends ContentProvider
	{
		public boolean onCreate() { return true; }
		/**
		 * Every query gets the same single row, bucket name Camera with ID 77, whatever the URI,
		 * projection or selection.
		 */
		public Cursor query(Uri uri, String[] projection, String s, String[] a, String o)
		{
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.BUCKET_ID });
			cursor.addRow(new Object[] { "Camera", "77" });
			return cursor;
		}
		/**
		 * The remaining operations do nothing, because the tests only read through this provider.
		 */
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
	}

	/** Opens the collage screen the editor started, with the template that has that many slots. */
	private static CollageActivity OpenCollage(ShadowActivity.IntentForResult started, int iSlots) throws Exception
	{
		final CollageActivity collage = Open(CollageActivity.class, started);
		// The slot count is copied into a final local so the anonymous Callable can read it.
		final int iWanted = iSlots;
		WaitFor(new Callable<Boolean>() { public Boolean call() { return Slots(collage) == iWanted; } });
		return collage;
	}

	private static int Slots(CollageActivity collage)
	{
		View view = collage.m_ImageRelativeLayout.getChildAt(0);
		// The result is -1 while the first child is not a CollageView, so a wait for any slot
		// count keeps waiting.
		return view instanceof CollageView ? ((CollageView) view).GetDrawViewNumbers() : -1;
	}

	private static boolean SlotHolds(CollageActivity collage, int iSlot, String strPhoto)
	{
		boolean boHolds = false;
		// A slot holds the photo when any garnish in its draw view has that path; |= keeps a match
		// once it has been found.
		for(GarnishItem item : ((CollageView) collage.m_ImageRelativeLayout.getChildAt(0)).GetDrawView(iSlot).GetGarnishList())
			boHolds |= strPhoto.equals(item.GetGarnishPath());
		return boHolds;
	}

	private static int CountType(PictureEditActivity editor, int iType)
	{
		int iCount = 0;
		// Counts garnish items of one raw type in the editor's draw view; the tests compare
		// counts, not positions.
		for(GarnishItem item : editor.m_EditDrawView.GetGarnishList())
			if(item.GetType() == iType) iCount++;
		return iCount;
	}

	private static void WaitForType(final PictureEditActivity editor, final int iType, final int iCount) throws Exception
	{
		WaitFor(new Callable<Boolean>() { public Boolean call() { return CountType(editor, iType) == iCount; } });
	}

	@Test
	public void collageWithAReplacedPhotoComesBackWithItsMask() throws Exception
	{
		Robolectric.setupContentProvider(CameraAlbum.class, MediaStore.AUTHORITY);
		PictureEditActivity editor = StartEditor("ada", 1, Color.BLUE);
		editor.findViewById(R.id.m_CollageImageButton).performClick();
		ShadowActivity.IntentForResult started = Started(editor, CollageActivity.class, 18);
		// The collage button must start mode 0; the business and greeting cards use 1 and 2.
		assertEquals(0, started.intent.getIntExtra("BUNDLE_MSG_COLLAGE_MODE", -1));
		CollageActivity collage = OpenCollage(started, 2);
		// the second template: four slots and a GS mask
		collage.m_CollageAdapter.OnClickItem(1);
		WaitFor(new Callable<Boolean>() { public Boolean call() { return Slots(collage) == 4; } });

		// slot 1 gets a red photo from the camera album
		collage.m_ImageRelativeLayout.getChildAt(0).findViewById(1).performClick();
		ShadowActivity.IntentForResult pick = Started(collage, SelectSourceAlbumActivity.class, 28);
		SelectSourceAlbumActivity album = Open(SelectSourceAlbumActivity.class, pick);
		ShadowActivity.IntentForResult gallery = Started(album, GalleryActivity.class, 32);
		// The picker opens the gallery for the one album that CameraAlbum reports.
		assertEquals("77", gallery.intent.getStringExtra("BUNDLE_MSG_ALBUM_ID"));
		String strRed = WritePhoto("red.jpg", Color.RED, 400, 600);
		// The gallery's reply carries result code 33 with a path and an ID; ReturnTo then hands
		// the album screen's result to the collage.
		shadowOf(album).receiveResult(gallery.intent, 33, new Intent().putExtra("BUNDLE_MSG_SELECT_PHOTO_PATH", strRed).putExtra("BUNDLE_MSG_SELECT_PHOTO_ID", 9L));
		ReturnTo(collage, pick, album);
		assertTrue(SlotHolds(collage, 1, strRed));

		collage.m_NextButton.performClick();
		// The collage's result reaches the editor under request code 18, and the editor's edit
		// file must become the saved collage path.
		ReturnTo(editor, started, collage);
		String strCollage = shadowOf(collage).getResultIntent().getStringExtra("BUNDLE_MSG_SELECT_PHOTO_PATH");
		assertEquals(strCollage, editor.m_strEditFile);
		// the collage's GS mask is back in the editor as a GS layer
		assertTrue(editor.m_EditDrawView.HaveGSGarnish());
	}

	@Test
	public void collagePhotoFromAnotherAlbum() throws Exception
	{
		Robolectric.setupContentProvider(CameraAlbum.class, MediaStore.AUTHORITY);
		PictureEditActivity editor = StartEditor("ada", 1, Color.BLUE);
		editor.findViewById(R.id.m_CollageImageButton).performClick();
		CollageActivity collage = OpenCollage(Started(editor, CollageActivity.class, 18), 2);
		collage.m_ImageRelativeLayout.getChildAt(0).findViewById(1).performClick();
		ShadowActivity.IntentForResult pick = Started(collage, SelectSourceAlbumActivity.class, 28);
		SelectSourceAlbumActivity album = Open(SelectSourceAlbumActivity.class, pick);

		// not in the camera album: back from its gallery to the album list, another album
		ShadowActivity.IntentForResult gallery = Started(album, GalleryActivity.class, 32);
		// A cancelled gallery must make the album screen open the album list under request 30.
		// Choosing an album there (result 31) must open that album's gallery.
		shadowOf(album).receiveResult(gallery.intent, android.app.Activity.RESULT_CANCELED, new Intent());
		ShadowActivity.IntentForResult albums = Started(album, AlbumActivity.class, 30);
		shadowOf(album).receiveResult(albums.intent, 31, new Intent().putExtra("BUNDLE_MSG_ALBUM_NAME", "Trip").putExtra("BUNDLE_MSG_ALBUM_ID", "88"));
		gallery = Started(album, GalleryActivity.class, 32);
		assertEquals("88", gallery.intent.getStringExtra("BUNDLE_MSG_ALBUM_ID"));
		String strRed = WritePhoto("red.jpg", Color.RED, 400, 600);
		// No photo ID is sent this time; the slot must still take the photo by its path.
		shadowOf(album).receiveResult(gallery.intent, 33, new Intent().putExtra("BUNDLE_MSG_SELECT_PHOTO_PATH", strRed));
		ReturnTo(collage, pick, album);

		assertTrue(SlotHolds(collage, 1, strRed));
	}

	@Test
	public void businessCardTextsAndQRCodeComeBackIntoTheEditor() throws Exception
	{
		PictureEditActivity editor = StartEditor("ada", 1, Color.BLUE);
		editor.findViewById(R.id.m_BusinessCardImageButton).performClick();
		ShadowActivity.IntentForResult started = Started(editor, CollageActivity.class, 18);
		assertEquals(1, started.intent.getIntExtra("BUNDLE_MSG_COLLAGE_MODE", -1));
		CollageActivity collage = OpenCollage(started, 1);
		collage.m_NextButton.performClick();

		ShadowActivity.IntentForResult card = Started(collage, BusinessCardInfoActivity.class, 36);
		BusinessCardInfoActivity info = Open(BusinessCardInfoActivity.class, card);
		((EditText) info.findViewById(R.id.m_BCINameEditText)).setText("Ada");
		((EditText) info.findViewById(R.id.m_BCIEmailEditText)).setText("ada@example.org");
		info.findViewById(R.id.m_NextButton).performClick();
		// Results go back in stack order: first the form to the collage, then the collage to the
		// editor.
		ReturnTo(collage, card, info);
		ReturnTo(editor, started, collage);

		// two texts and the QR code of hbusinesscard c01
		WaitForType(editor, 3, 2);
		assertEquals(1, CountType(editor, 4));
		assertEquals(shadowOf(collage).getResultIntent().getStringExtra("BUNDLE_MSG_SELECT_PHOTO_PATH"), editor.m_strEditFile);
	}

	@Test
	public void cardTextsLeftWithBackKeepTheCardOpen() throws Exception
	{
		PictureEditActivity editor = StartEditor("ada", 1, Color.BLUE);
		editor.findViewById(R.id.m_BusinessCardImageButton).performClick();
		CollageActivity collage = OpenCollage(Started(editor, CollageActivity.class, 18), 1);
		collage.m_NextButton.performClick();
		ShadowActivity.IntentForResult card = Started(collage, BusinessCardInfoActivity.class, 36);
		BusinessCardInfoActivity info = Open(BusinessCardInfoActivity.class, card);
		// Back on the form returns without texts. The collage must stay open, and a second Next
		// must start the form again.
		info.findViewById(R.id.m_BackButton).performClick();
		ReturnTo(collage, card, info);

		assertFalse(collage.isFinishing());
		collage.m_NextButton.performClick();
		Started(collage, BusinessCardInfoActivity.class, 36);
	}

	@Test
	public void greetingCardTextsComeBackIntoTheEditor() throws Exception
	{
		PictureEditActivity editor = StartEditor("ada", 1, Color.BLUE);
		editor.findViewById(R.id.m_GreetingCardImageButton).performClick();
		ShadowActivity.IntentForResult started = Started(editor, CollageActivity.class, 18);
		assertEquals(2, started.intent.getIntExtra("BUNDLE_MSG_COLLAGE_MODE", -1));
		final CollageActivity collage = OpenCollage(started, 1);
		// the upright card, while the editor holds a landscape photo
		final View horizontal = collage.m_ImageRelativeLayout.getChildAt(0);
		collage.m_RotateCollageImageButton.performClick();
		// Waits until a new one-slot view has replaced the horizontal one.
		WaitFor(new Callable<Boolean>() { public Boolean call() { return collage.m_ImageRelativeLayout.getChildAt(0) != horizontal && Slots(collage) == 1; } });
		collage.m_NextButton.performClick();

		ShadowActivity.IntentForResult card = Started(collage, GreetingCardInfoActivity.class, 37);
		GreetingCardInfoActivity info = Open(GreetingCardInfoActivity.class, card);
		((EditText) info.findViewById(R.id.m_GCIToSomeoneEditText)).setText("Ann");
		((EditText) info.findViewById(R.id.m_GCIContentTypeEditText)).setText("Happy birthday");
		((EditText) info.findViewById(R.id.m_GCIFromSomeoneEditText)).setText("Bo");
		info.findViewById(R.id.m_NextButton).performClick();
		ReturnTo(collage, card, info);
		ReturnTo(editor, started, collage);

		WaitForType(editor, 3, 3);
		// A greeting card brings three texts and no QR code.
		assertEquals(0, CountType(editor, 4));
		// the editor turned upright with the card, and so does its print canvas
		assertTrue(editor.m_EditDrawView.IsVertical());
		// The print canvas must turn upright along with the draw view.
		assertTrue(editor.m_iW4x6 < editor.m_iH4x6);
	}

	@Test
	public void collageLeftWithBackChangesNothing() throws Exception
	{
		PictureEditActivity editor = StartEditor("ada", 1, Color.BLUE);
		// The item count is taken before the collage opens and compared after returning.
		int iItems = editor.m_EditDrawView.GetGarnishList().size();
		editor.findViewById(R.id.m_CollageImageButton).performClick();
		ShadowActivity.IntentForResult started = Started(editor, CollageActivity.class, 18);
		CollageActivity collage = OpenCollage(started, 2);
		collage.findViewById(R.id.m_BackButton).performClick();
		ReturnTo(editor, started, collage);

		// The edit file must still be the default, so Back returned no picture for the editor to
		// use.
		assertEquals(editor.m_strDefaultEditFile, editor.m_strEditFile);
		assertEquals(iItems, editor.m_EditDrawView.GetGarnishList().size());
	}
}
