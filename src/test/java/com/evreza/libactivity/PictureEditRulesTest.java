/*
 * Robolectric tests that drive PictureEditActivity through its buttons, dialogs and plugin pages,
 * then check the canvas DrawView, whether the activity is finishing, and its result code. Each
 * test opens a fresh activity through one of the two Open overloads. Helpers such as WritePhoto,
 * Canvas, AddStamp, Drag, Last, ReturnFrom and WaitFor are imported from PictureEditActivityTest,
 * so a change there changes these tests too. Dialog() returns whichever dialog was shown last, so
 * each check of it must come right after the click that raised it.
 */
package com.evreza.libactivity;

import static com.evreza.libactivity.PictureEditActivityTest.AddStamp;
import static com.evreza.libactivity.PictureEditActivityTest.Canvas;
import static com.evreza.libactivity.PictureEditActivityTest.Drag;
import static com.evreza.libactivity.PictureEditActivityTest.Idle;
import static com.evreza.libactivity.PictureEditActivityTest.Last;
import static com.evreza.libactivity.PictureEditActivityTest.ReturnFrom;
import static com.evreza.libactivity.PictureEditActivityTest.WaitFor;
import static com.evreza.libactivity.PictureEditActivityTest.WritePhoto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.evreza.plugins.qrcode.QRCodePluginActivity;
import com.evreza.plugins.text.TextPluginActivity;
import com.evreza.prinfan.R;
import com.evreza.ui.drawview.DrawView;
import com.evreza.utility.FileUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * The editor's rules and error paths: where the photo may come from, what a missing one does,
 * leaving with and without changes, cancelled plugin pages, delete and Back while brushing.
 */
@RunWith(RobolectricTestRunner.class)
public class PictureEditRulesTest
{
	/**
	 * The application context, not an activity, builds the intents, since no editor exists before
	 * Open.
	 */
	private final Context m_Context = RuntimeEnvironment.getApplication();

	/**
	 * setup() runs the whole create, start and resume lifecycle with the given intent. Idle() then
	 * lets work posted during start-up run before the caller's first assertion.
	 */
	private PictureEditActivity Open(Intent intent)
	{
		PictureEditActivity activity = Robolectric.buildActivity(PictureEditActivity.class, intent).setup().get();
		Idle();
		return activity;
	}

	/**
	 * The photo path travels in the "BUNDLE_MSG_SELECT_PHOTO_PATH" extra. Tests that use
	 * ACTION_SEND or ACTION_VIEW call Open(Intent) directly instead.
	 */
	private PictureEditActivity Open(String strPath)
	{
		return Open(new Intent(m_Context, PictureEditActivity.class).putExtra("BUNDLE_MSG_SELECT_PHOTO_PATH", strPath));
	}

	/**
	 * The cast throws ClassCastException if the latest dialog is not an AlertDialog.
	 */
	private static AlertDialog Dialog()
	{
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void PhotoSharedOrOpenedFromAnotherApp() throws Exception
	{
		// Both intents carry the same file Uri: ACTION_SEND puts it in EXTRA_STREAM and
		// ACTION_VIEW puts it in the data. Both cases must give the Uri's string form as the edit
		// photo's garnish path, not the bare file path.
		Uri photo = Uri.fromFile(new File(WritePhoto(400, 600)));

		Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, photo);
		send.setClass(m_Context, PictureEditActivity.class);
		assertEquals(photo.toString(), Canvas(Open(send)).GetEditPhotoGarnishItem().GetGarnishPath());

		Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(photo, "image/jpeg");
		view.setClass(m_Context, PictureEditActivity.class);
		assertEquals(photo.toString(), Canvas(Open(view)).GetEditPhotoGarnishItem().GetGarnishPath());
	}

	@Test
	public void MissingPhoto_ErrorAndOkLeaves() throws Exception
	{
		// A photo is written, but the editor is pointed at gone.jpg under DCIM, which no call here
		// creates.
		WritePhoto(10, 10);
		PictureEditActivity activity = Open(Environment.getExternalStorageDirectory() + "/DCIM/gone.jpg");

		assertEquals(activity.getString(R.string.CREATE_BITMAP_SOURCE_NOT_FOUND), shadowOf(Dialog()).getMessage());
		// OK on the not-found dialog must finish the editor with RESULT_CANCELED, so the caller
		// gets no edited photo.
		Dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Idle();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
	}

	@Test
	public void Leave_AtOnceWithoutChangesAskedFirstWithChanges() throws Exception
	{
		// First case: an untouched editor finishes on Back without any dialog. Second case: one
		// stamp is enough to make Back ask CHECK_SAVE_PHOTO.
		String strPhoto = WritePhoto(400, 600);
		PictureEditActivity untouched = Open(strPhoto);
		untouched.findViewById(R.id.m_BackButton).performClick();
		assertTrue(untouched.isFinishing());

		PictureEditActivity activity = Open(strPhoto);
		AddStamp(activity);
		activity.findViewById(R.id.m_BackButton).performClick();
		assertEquals(activity.getString(R.string.CHECK_SAVE_PHOTO), shadowOf(Dialog()).getMessage());
		// The negative button keeps the editor open. The positive button, pressed after a second
		// Back, leaves and must also remove the temp folder under the app root.
		Dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Idle();
		assertFalse(activity.isFinishing());

		activity.findViewById(R.id.m_BackButton).performClick();
		Dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Idle();
		assertTrue(activity.isFinishing());
		assertFalse(new File(FileUtility.GetSDAppRootPath(activity) + "/temp").exists());
	}

	@Test
	public void CancelledTextAndQRPagesAddNothing() throws Exception
	{
		PictureEditActivity activity = Open(WritePhoto(400, 600));
		// The baseline count includes any items the canvas holds from the start, so the final
		// check compares counts rather than expecting zero.
		int iItems = Canvas(activity).GetGarnishList().size();

		activity.findViewById(R.id.m_TextImageButton).performClick();
		// getNextStartedActivityForResult consumes the recorded intent, so the QR button's intent
		// is read afresh later. Each page is built from the same intent it was started with, and
		// ReturnFrom passes its result back to the editor.
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		Activity page = Robolectric.buildActivity(TextPluginActivity.class, started.intent).setup().get();
		page.findViewById(R.id.m_TextPluginCancelButton).performClick();
		ReturnFrom(activity, page, started.intent);

		activity.findViewById(R.id.m_QRCodeImageButton).performClick();
		started = shadowOf(activity).getNextStartedActivityForResult();
		page = Robolectric.buildActivity(QRCodePluginActivity.class, started.intent).setup().get();
		// The QR page is left with Back instead of a cancel button, which covers the second way
		// out.
		page.onBackPressed();
		ReturnFrom(activity, page, started.intent);

		assertEquals(iItems, Canvas(activity).GetGarnishList().size());
		// A cancelled page must neither add an item nor mark the canvas as edited.
		assertFalse(Canvas(activity).IsEdit());
	}

	@Test
	public void Delete_RemovesThePickedStampOnly() throws Exception
	{
		PictureEditActivity activity = Open(WritePhoto(400, 600));
		DrawView view = Canvas(activity);
		AddStamp(activity);
		// The first stamp's position is saved before it is dragged 60 pixels to the right. The
		// second stamp then lands at the saved position.
		float fX = Last(view).GetX(), fY = Last(view).GetY();
		Drag(view, fX, fY, fX + 60, fY);
		AddStamp(activity);
		int iItems = view.GetGarnishList().size();

		// Pick the first stamp again (the second sits where the first was) and delete it.
		Drag(view, fX + 60, fY, fX + 60, fY);
		// Delete acts on the item picked by the tap just made.
		activity.findViewById(R.id.m_DeleteImageButton).performClick();
		assertEquals(iItems - 1, view.GetGarnishList().size());
		// The remaining last item must be the second stamp at the first one's old X, within half a
		// pixel. For example, with fX 200, the stamp at 260 is gone and the one at 200 stays.
		assertEquals(fX, Last(view).GetX(), 0.5f);
	}

	@Test
	public void BackWhileBrushing_DropsStrokesAndStays() throws Exception
	{
		PictureEditActivity activity = Open(WritePhoto(400, 600));
		DrawView view = Canvas(activity);
		// The brush-and-roller button is pressed before the brush button, the order a user
		// follows. The drag from (100,100) to (200,150) must leave a stroke for HaveBrush(1).
		activity.findViewById(R.id.m_BrushAndRollerImagebutton).performClick();
		activity.findViewById(R.id.m_BrushImageButton).performClick();
		Drag(view, 100, 100, 200, 150);
		assertTrue(view.HaveBrush(1));

		// Back while a stroke exists must drop the stroke, keep the editor open and return the
		// view to MODE_NONE.
		activity.onBackPressed();
		assertFalse(view.HaveBrush(1));
		assertFalse(activity.isFinishing());
		assertEquals(DrawView.MODE_NONE, view.GetMode());
	}

	private static View CatalogItem(GridView catalogs, int iPosition, int iChild)
	{
		// Asking the adapter for a new view with a null convertView builds the item from the
		// adapter's current selection, instead of reading a child that may not yet be redrawn.
		return ((ViewGroup) catalogs.getAdapter().getView(iPosition, null, catalogs)).getChildAt(iChild);
	}

	@Test
	public void StampCatalog_PickedOneIsMarkedAndGivesItsStamps() throws Exception
	{
		PictureEditActivity activity = Open(WritePhoto(400, 600));
		activity.findViewById(R.id.m_ColorGarnishImageButton).performClick();
		ViewGroup row = (ViewGroup) activity.findViewById(R.id.m_GarnishCatalogLinearLayout);
		// The catalog grid is reached by position, as the first child of the last child of
		// m_GarnishCatalogLinearLayout, so reordering that layout breaks this lookup.
		final GridView catalogs = (GridView) ((ViewGroup) row.getChildAt(row.getChildCount() - 1)).getChildAt(0);
		final AdapterView<?> stamps = (AdapterView<?>) activity.findViewById(R.id.m_GarnishGridView);
		// The adapter is polled until it is set and holds the two sample catalogs.
		WaitFor(new Callable<Boolean>() { public Boolean call() { return catalogs.getAdapter() != null && catalogs.getAdapter().getCount() == 2; } });

		// A catalog item is its picture (child 0) with the check mark over it (child 1).
		CatalogItem(catalogs, 1, 0).performClick();
		// The second sample catalog holds one stamp.
		WaitFor(new Callable<Boolean>() { public Boolean call() { return stamps.getAdapter() != null && stamps.getAdapter().getCount() == 1; } });
		// The picked catalog's mark is VISIBLE and the other's is INVISIBLE, not GONE.
		assertEquals(View.VISIBLE, CatalogItem(catalogs, 1, 1).getVisibility());
		assertEquals(View.INVISIBLE, CatalogItem(catalogs, 0, 1).getVisibility());

		// A click at position 0 with a null view and id 0 adds the catalog's only stamp. Its path
		// must lie under cgarnish/g02/, which shows it came from the picked catalog and not the
		// first one.
		stamps.performItemClick(null, 0, 0);
		assertTrue(Last(Canvas(activity)).GetGarnishPath().contains("cgarnish/g02/"));
	}
}
