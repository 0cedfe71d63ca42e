/*
 * Drives PictureEditActivity through its tools on a blue photo written to the camera folder:
 * borders, stamps, text, QR codes, filters, brushes, rollers, saving and recreation. Start keeps
 * the ActivityController in m_Controller, so the recreate test can rebuild the same activity.
 * Plugin pages are built from the editor's own start intent, and ReturnFrom passes their result
 * code and intent to receiveResult. Two tests skip the page and call onActivityResult with
 * hand-made extras. Most checks read the canvas, the DrawView that is the first child of the image
 * frame, through its garnish list, where each item's GetType number shows what was added.
 */
package com.evreza.libactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import com.evreza.plugins.qrcode.QRCodePluginActivity;
import com.evreza.plugins.text.TextPluginActivity;
import com.evreza.prinfan.R;
import com.evreza.ui.drawview.DrawView;
import com.evreza.ui.drawview.garnishitem.GarnishItem;
import com.evreza.utility.FileUtility;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The photo editor's jobs as the app joins them: PictureEditActivity started the way the photo
 * pickers start it (request 17, the photo path extra), its buttons pressed, its lists tapped and
 * the plugin pages' results handed back.
 */
@RunWith(RobolectricTestRunner.class)
public class PictureEditActivityTest
{
	private final Context m_Context = RuntimeEnvironment.getApplication();
	/**
	 * Null until Start runs; only tests that call Start may use it.
	 */
	private ActivityController<PictureEditActivity> m_Controller = null;

	/** A plain photo of w x h in the camera folder, opened as MainActivity.StartPictureEdit does. */
	private PictureEditActivity Start(int iWidth, int iHeight)
	{
		Intent intent = new Intent(m_Context, PictureEditActivity.class);
		intent.putExtra("BUNDLE_MSG_SELECT_PHOTO_PATH", WritePhoto(iWidth, iHeight));
		intent.putExtra("BUNDLE_MSG_SELECT_PHOTO_ID", -1L);
		// setup takes the activity through create, start and resume; the Idle that follows runs
		// what was posted meanwhile.
		m_Controller = Robolectric.buildActivity(PictureEditActivity.class, intent).setup();
		Idle();
		return m_Controller.get();
	}

	/** Mounts the card and writes a plain blue photo of w x h to the camera folder. */
	static String WritePhoto(int iWidth, int iHeight)
	{
		// This helper mounts the card and grants storage permissions itself, and it always writes
		// to the same photo.jpg path.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		dir.mkdirs();
		Bitmap photo = Bitmap.createBitmap(iWidth, iHeight, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.BLUE);
		String strPath = dir + "/photo.jpg";
		assertTrue(FileUtility.SaveBitmap(strPath, photo, Bitmap.CompressFormat.JPEG));
		return strPath;
	}

	static void Idle()
	{
		// Each Idle advances the paused main looper by 100 ms of simulated time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Lets the loaders' worker threads run until the condition holds. */
	static void WaitFor(Callable<Boolean> condition) throws Exception
	{
		// At most 300 rounds of a 20 ms sleep plus an Idle, about 6 s of real sleep in all, before
		// the final assertion fails.
		for(int i = 0; i < 300 && !condition.call(); i++)
		{
			Thread.sleep(20);
			Idle();
		}
		assertTrue(condition.call());
	}

	/** The editor's canvas, the one view in its image frame. */
	static DrawView Canvas(Activity activity)
	{
		// Relies on the DrawView being child 0 of m_ImageRelativeLayout; the cast fails if the
		// layout puts another view first.
		return (DrawView) ((ViewGroup) activity.findViewById(R.id.m_ImageRelativeLayout)).getChildAt(0);
	}

	/** Red + green + blue in the middle of the item's picture on screen. */
	private static int Brightness(GarnishItem gi)
	{
		Bitmap bmp = gi.GetUIBitmap();
		// Reads the centre pixel, for example (200, 300) in a 400 x 600 bitmap. Pure blue gives 0
		// + 0 + 255 = 255, and a lighter tint gives a larger sum.
		int iColor = bmp.getPixel(bmp.getWidth() / 2, bmp.getHeight() / 2);
		return Color.red(iColor) + Color.green(iColor) + Color.blue(iColor);
	}

	/** The item types on the canvas, bottom to top, e.g. "013" for background, photo, stamp. */
	private static String Types(DrawView view)
	{
		StringBuilder sb = new StringBuilder();
		// One character per single-digit type, so the string works as a code only while every type
		// stays below 10.
		for(GarnishItem gi : view.GetGarnishList())
			sb.append(gi.GetType());
		return sb.toString();
	}

	private static int Count(DrawView view, int iType)
	{
		int iCount = 0;
		for(GarnishItem gi : view.GetGarnishList())
			if(gi.GetType() == iType)
				iCount++;
		return iCount;
	}

	static GarnishItem Last(DrawView view)
	{
		// The last item in the list is the topmost one; the call throws on an empty list.
		return view.GetGarnishList().get(view.GetGarnishList().size() - 1);
	}

	/** Taps (or drags, when the points differ) on the canvas with one finger. */
	static void Drag(DrawView view, float fX0, float fY0, float fX1, float fY1)
	{
		// All four events share one down time. The moves come at +50 and +100 ms, first to the
		// midpoint and then to the end point, and the up comes at +150 ms. When the start and end
		// points are equal, the moves go nowhere and the gesture is a tap.
		long lNow = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(lNow, lNow, MotionEvent.ACTION_DOWN, fX0, fY0, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(lNow, lNow + 50, MotionEvent.ACTION_MOVE, (fX0 + fX1) / 2, (fY0 + fY1) / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(lNow, lNow + 100, MotionEvent.ACTION_MOVE, fX1, fY1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(lNow, lNow + 150, MotionEvent.ACTION_UP, fX1, fY1, 0));
		Idle();
	}

	static void ClickItem(final AdapterView<?> list, int iPosition) throws Exception
	{
		// Waits until the list's adapter exists and is not empty, because the catalogs fill it
		// later. performItemClick with a null view then fires the click listener for that
		// position, passing the position as the id too.
		WaitFor(new Callable<Boolean>() { public Boolean call() { return list.getAdapter() != null && list.getAdapter().getCount() > 0; } });
		list.performItemClick(null, iPosition, iPosition);
		Idle();
	}

	/** Opens the stamp tab, picks the first catalog's first stamp. */
	static void AddStamp(PictureEditActivity activity) throws Exception
	{
		activity.findViewById(R.id.m_ColorGarnishImageButton).performClick();
		ClickItem((AdapterView<?>) activity.findViewById(R.id.m_GarnishGridView), 0);
	}

	/** Starts the page the editor asked for with its own intent, and hands its result back. */
	static void ReturnFrom(PictureEditActivity activity, Activity page, Intent started)
	{
		ShadowActivity shadowPage = shadowOf(page);
		// Reads whatever result the page set; a page that set none hands back RESULT_CANCELED.
		shadowOf(activity).receiveResult(started, shadowPage.getResultCode(), shadowPage.getResultIntent());
		Idle();
	}

	@Test
	public void OpenPhoto_LandscapePhotoGetsLandscapeCanvasOnWhite() throws Exception
	{
		// 600 x 400 is wider than tall, so the canvas must not be vertical, and the bottom item is
		// type 0.
		PictureEditActivity activity = Start(600, 400);
		DrawView view = Canvas(activity);

		assertFalse(view.IsVertical());
		assertEquals(0, view.GetGarnishList().get(0).GetType());
		assertTrue(view.GetEditPhotoGarnishItem().GetGarnishPath().endsWith("DCIM/Camera/photo.jpg"));
		// Nothing counts as edited right after opening.
		assertFalse(view.IsEdit());
		// The filter strip is the tab the screen opens on.
		assertTrue(activity.findViewById(R.id.m_FilterRelativeLayout).isShown());

		// The first opening shows the update note (a warning) and the hint over the tabs.
		org.robolectric.shadows.ShadowAlertDialog note = shadowOf((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog());
		// At the first opening the update note is the latest dialog shown.
		assertEquals(activity.getString(R.string.HINT_PATCH_002), note.getMessage());
		assertEquals(activity.getString(R.string.WARNNING), note.getTitle());
		android.view.View hint = activity.findViewById(R.id.m_HintEditButtonGroupFrameLayout);
		assertTrue(hint.isShown());
		hint.performClick();
		// One tap on the hint hides it.
		assertFalse(hint.isShown());
	}

	@Test
	public void Border_AddedTurnedWithCanvasAndRemovedBySecondTap() throws Exception
	{
		// 400 x 600 is portrait, so the canvas starts vertical.
		PictureEditActivity activity = Start(400, 600);
		DrawView view = Canvas(activity);
		activity.findViewById(R.id.m_BorderImageButton).performClick();
		AdapterView<?> borders = (AdapterView<?>) activity.findViewById(R.id.m_BorderHorizontalListView);

		// The sample catalog's borders have only the portrait piece (pbc_, type 2).
		ClickItem(borders, 0);
		assertTrue(view.GetBorderGarnishItem(2).GetGarnishPath().contains("vborder/b01/b01a/pbc_"));

		// Rotate turns the canvas to landscape and swaps in the same border of the other folder.
		activity.findViewById(R.id.m_RotateImageButton).performClick();
		// Idle lets the rotation's rebuild run before the checks.
		Idle();
		assertFalse(view.IsVertical());
		assertTrue(view.GetBorderGarnishItem(2).GetGarnishPath().contains("hborder/b01/b01a/pbc_"));

		activity.findViewById(R.id.m_RotateImageButton).performClick();
		Idle();
		ClickItem(borders, 0);
		// Back in portrait, tapping the chosen border again removes it, leaving no items of type 2
		// or 5.
		assertEquals(0, Count(view, 2) + Count(view, 5));
	}

	@Test
	public void Stamp_AddedAtCentreThenMovedAndScaled() throws Exception
	{
		PictureEditActivity activity = Start(400, 600);
		DrawView view = Canvas(activity);
		AddStamp(activity);
		GarnishItem stamp = Last(view);
		// Either type is accepted for the first stamp of the first catalog.
		assertTrue(stamp.GetType() == 3 || stamp.GetType() == 6);
		// A new stamp sits at the window's horizontal centre, within half a pixel.
		assertEquals(view.GetViewWindowCenterX(), stamp.GetX(), 0.5f);

		// Drag it by its middle, then nudge it up and enlarge it with the fine buttons.
		float fX = stamp.GetX(), fY = stamp.GetY();
		// A drag of +20, +10 that starts at the stamp's centre moves the stamp by exactly that
		// amount.
		Drag(view, fX, fY, fX + 20, fY + 10);
		assertEquals(fX + 20, stamp.GetX(), 0.5f);
		assertEquals(fY + 10, stamp.GetY(), 0.5f);
		activity.findViewById(R.id.m_VFineUpImageButton).performClick();
		activity.findViewById(R.id.m_VFineSacleUpImageButton).performClick();
		// One fine-up press moves it 3 up, giving fY + 10 - 3 = fY + 7, and one fine scale-up
		// press leaves the scale at 1.1.
		assertEquals(fY + 7, stamp.GetY(), 0.5f);
		assertEquals(1.1f, stamp.GetScale(), 0.01f);
		assertTrue(view.IsEdit());
	}

	@Test
	public void Text_FromTextPageBecomesItemAtCentre() throws Exception
	{
		PictureEditActivity activity = Start(400, 600);
		activity.findViewById(R.id.m_TextImageButton).performClick();
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(TextPluginActivity.class.getName(), started.intent.getComponent().getClassName());
		// The text button starts TextPluginActivity for result with request 25.
		assertEquals(25, started.requestCode);

		TextPluginActivity page = Robolectric.buildActivity(TextPluginActivity.class, started.intent).setup().get();
		((EditText) page.findViewById(R.id.m_TextPluginMessageEditText)).setText("Hello");
		page.findViewById(R.id.m_TextPluginOKButton).performClick();
		// The page was built from the editor's own intent, given "Hello" and confirmed with OK;
		// ReturnFrom hands its result to the editor.
		ReturnFrom(activity, page, started.intent);

		GarnishItem text = Last(Canvas(activity));
		assertEquals(3, text.GetType());
		// The text item lands at the window's vertical centre.
		assertEquals(Canvas(activity).GetViewWindowCenterY(), text.GetY(), 0.5f);
	}

	@Test
	public void QRCode_FromQRPageBecomesQRItem() throws Exception
	{
		PictureEditActivity activity = Start(400, 600);
		activity.findViewById(R.id.m_QRCodeImageButton).performClick();
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(26, started.requestCode);

		QRCodePluginActivity page = Robolectric.buildActivity(QRCodePluginActivity.class, started.intent).setup().get();
		((EditText) page.findViewById(R.id.m_QRCodePluginEditText)).setText("https://printer.example/");
		page.findViewById(R.id.m_QRCodePluginOKButton).performClick();
		ReturnFrom(activity, page, started.intent);

		// The QR result adds an item of type 4 on top.
		assertEquals(4, Last(Canvas(activity)).GetType());
	}

	@Test
	public void Filter_PickedFilterTintsPhotoAndFirstItemTakesItOff() throws Exception
	{
		PictureEditActivity activity = Start(400, 600);
		DrawView view = Canvas(activity);
		AdapterView<?> filters = (AdapterView<?>) activity.findViewById(R.id.m_FilterHorizontalListView);

		// Position 1 is a real filter; position 0 is the no-filter entry, as the end of the test
		// shows.
		ClickItem(filters, 1);
		GarnishItem photo = view.GetEditPhotoGarnishItem();
		assertNotEquals("NON_FILTER", photo.GetFilter());
		assertTrue(view.IsEdit());

		// The colour selector: Light up brightens the filtered photo, Reset takes it back.
		int iFiltered = Brightness(photo);
		activity.findViewById(R.id.m_FilterColorSelectImageButton).performClick();
		ViewGroup selector = (ViewGroup) activity.findViewById(R.id.m_FilterColorSelector);
		// The light bar is child 1 of the selector's third row; the lookup depends on that layout
		// order.
		android.widget.SeekBar light = (android.widget.SeekBar) ((ViewGroup) selector.getChildAt(2)).getChildAt(1);
		for(int i = 0; i < 30; i++)
			light.onKeyDown(android.view.KeyEvent.KEYCODE_DPAD_RIGHT, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_DPAD_RIGHT));
		assertTrue(Brightness(photo) + " > " + iFiltered, Brightness(photo) > iFiltered);
		ViewGroup buttons = (ViewGroup) selector.getChildAt(4);
		// The first button of the fifth row resets the colour, and the brightness returns exactly
		// to the filtered value.
		buttons.getChildAt(0).performClick();
		assertEquals(iFiltered, Brightness(photo));

		ClickItem(filters, 0);
		assertEquals("NON_FILTER", view.GetEditPhotoGarnishItem().GetFilter());
	}

	@Test
	public void Brush_GoldStrokeThenColourFromColourPageBecomeItems() throws Exception
	{
		PictureEditActivity activity = Start(400, 600);
		DrawView view = Canvas(activity);
		activity.findViewById(R.id.m_BrushAndRollerImagebutton).performClick();
		activity.findViewById(R.id.m_BrushImageButton).performClick();
		// The brush tab, then the brush button, puts the canvas in MODE_BRUSH.
		assertEquals(DrawView.MODE_BRUSH, view.GetMode());
		// The brush tab opens on the gold/silver brush.
		Drag(view, 100, 100, 200, 150);
		activity.findViewById(R.id.m_ApplyBrushButton).performClick();
		// Applying the stroke adds a type-6 item.
		assertEquals(6, Last(view).GetType());
		activity.findViewById(R.id.m_BrushAndRollerImagebutton).performClick();
		activity.findViewById(R.id.m_BrushImageButton).performClick();

		activity.findViewById(R.id.m_ColorPaintBrushImageButton).performClick();
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		// The colour-brush button starts the QR plugin page with request 27; its red radio button
		// picks the colour.
		assertEquals(27, started.requestCode);
		QRCodePluginActivity page = Robolectric.buildActivity(QRCodePluginActivity.class, started.intent).setup().get();
		((android.widget.RadioButton) page.findViewById(R.id.m_QRCodePluginRedRadioButton)).setChecked(true);
		page.findViewById(R.id.m_QRCodePluginOKButton).performClick();
		ReturnFrom(activity, page, started.intent);

		int iItems = view.GetGarnishList().size();
		Drag(view, 100, 100, 200, 150);
		activity.findViewById(R.id.m_ApplyBrushButton).performClick();
		// The coloured stroke adds exactly one item, of type 3.
		assertEquals(iItems + 1, view.GetGarnishList().size());
		assertEquals(3, Last(view).GetType());
		assertFalse(view.HaveBrush(0));
	}

	@Test
	public void Roller_FirstRollerOfFirstCatalogRollsIntoItem() throws Exception
	{
		PictureEditActivity activity = Start(400, 600);
		final DrawView view = Canvas(activity);
		activity.findViewById(R.id.m_BrushAndRollerImagebutton).performClick();
		activity.findViewById(R.id.m_RollerImageButton).performClick();
		// Waits for roller mode instead of asserting it at once, because the mode is not set
		// straight after the tap.
		WaitFor(new Callable<Boolean>() { public Boolean call() { return view.GetMode() == DrawView.MODE_ROLLER; } });

		int iItems = view.GetGarnishList().size();
		// A horizontal drag of 200 px at y = 200 lays down the roller.
		Drag(view, 60, 200, 260, 200);
		activity.findViewById(R.id.m_ApplyRollerButton).performClick();
		assertEquals(iItems + 1, view.GetGarnishList().size());
		assertEquals(3, Last(view).GetType());
	}

	@Test
	public void Save_WritesPngToGalleryFolderThenSharesIt() throws Exception
	{
		PictureEditActivity activity = Start(400, 600);
		final DrawView view = Canvas(activity);
		AddStamp(activity);
		activity.findViewById(R.id.m_SaveImageButton).performClick();
		final File folder = new File(Environment.getExternalStorageDirectory(), "Pringo3");
		// The gallery folder is polled until it holds exactly one file.
		WaitFor(new Callable<Boolean>() { public Boolean call() { return folder.list() != null && folder.list().length == 1; } });
		String strName = folder.list()[0];
		// The name is the assertion message, so a failure shows it.
		assertTrue(strName, strName.startsWith("HITI_EDIT") && strName.endsWith(".png"));
		// Once the save completes, the canvas no longer counts as edited.
		WaitFor(new Callable<Boolean>() { public Boolean call() { return !view.IsEdit(); } });

		// The question that follows the save: OK opens the share chooser for the saved photo.
		android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.CHECK_SHARE_PHOTO), shadowOf(dialog).getMessage());
		// The positive button on the share question starts a chooser that wraps an ACTION_SEND of
		// the PNG with a stream extra.
		dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		Idle();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("image/png", share.getType());
		assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	/** A save that cannot be written keeps the edits: OK on its error asks before leaving. */
	@Test
	public void Save_FailedSaveKeepsEditsAndAsksBeforeLeaving() throws Exception
	{
		final PictureEditActivity activity = Start(400, 600);
		AddStamp(activity);
		// a file stands where the gallery folder should be
		assertTrue(new File(Environment.getExternalStorageDirectory(), "Pringo3").createNewFile());
		activity.findViewById(R.id.m_SaveImageButton).performClick();
		// Waits for the SAVE_FILE_ERROR alert, because a plain file occupies the folder's name and
		// the folder cannot be made.
		WaitFor(new Callable<Boolean>() { public Boolean call() { return activity.getString(R.string.SAVE_FILE_ERROR).equals(
				shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage()); } });
		org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		Idle();

		assertTrue(Canvas(activity).IsEdit());
		assertFalse(activity.isFinishing());
		// OK on the error leaves the edit flag set and the activity open, and a new alert asks
		// CHECK_SAVE_PHOTO.
		assertEquals(activity.getString(R.string.CHECK_SAVE_PHOTO), shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	/** A picture saved with a gold/silver item is read back with its GS layer (type 7). */
	@Test
	public void Save_ReopenedPictureKeepsItsGoldLayer() throws Exception
	{
		PictureEditActivity activity = Start(400, 600);
		// onActivityResult is called directly with text extras; color_type 1 is used for the
		// gold/silver text item named in the javadoc.
		activity.onActivityResult(25, Activity.RESULT_OK, new Intent().putExtra("message", "Gold").putExtra("font_path", "")
				.putExtra("font_color", Color.GRAY).putExtra("color_type", 1));
		activity.findViewById(R.id.m_SaveImageButton).performClick();
		final File folder = new File(Environment.getExternalStorageDirectory(), "Pringo3");
		// Waits for both the file and the cleared edit flag, so the save has finished before the
		// file is read back.
		WaitFor(new Callable<Boolean>() { public Boolean call() { return folder.list() != null && folder.list().length == 1 && !Canvas(activity).IsEdit(); } });

		// The reopening intent carries only the saved PNG's path, with no photo id.
		Intent intent = new Intent(m_Context, PictureEditActivity.class)
				.putExtra("BUNDLE_MSG_SELECT_PHOTO_PATH", new File(folder, folder.list()[0]).getPath());
		DrawView view = Canvas(Robolectric.buildActivity(PictureEditActivity.class, intent).setup().get());
		// Read back as background 0, photo 1 and a type-7 layer for the gold text.
		assertEquals("017", Types(view));
	}

	@Test
	public void Recreate_KeepsBorderItemsPlaceFilterAndOrientation() throws Exception
	{
		PictureEditActivity activity = Start(400, 600);
		activity.findViewById(R.id.m_BorderImageButton).performClick();
		ClickItem((AdapterView<?>) activity.findViewById(R.id.m_BorderHorizontalListView), 0);
		AddStamp(activity);
		GarnishItem stamp = Last(Canvas(activity));
		// The stamp is dragged 30 px to the right, so its place differs from the default centre.
		Drag(Canvas(activity), stamp.GetX(), stamp.GetY(), stamp.GetX() + 30, stamp.GetY());
		activity.onActivityResult(25, Activity.RESULT_OK, new Intent().putExtra("message", "Gold").putExtra("font_path", "")
				.putExtra("font_color", Color.GRAY).putExtra("color_type", 1));
		activity.onActivityResult(26, Activity.RESULT_OK, new Intent().putExtra("color", Color.BLACK)
				.putExtra("qrcode", new QRCodeWriter().encode("hello", BarcodeFormat.QR_CODE, 1, 1)));
		activity.findViewById(R.id.m_FilterImageButton).performClick();
		// The filter at position 3 is recorded by name for comparison after recreation.
		ClickItem((AdapterView<?>) activity.findViewById(R.id.m_FilterHorizontalListView), 3);
		String strFilter = Canvas(activity).GetEditPhotoGarnishItem().GetFilter();
		activity.findViewById(R.id.m_RotateImageButton).performClick();
		Idle();
		String strTypes = Types(Canvas(activity));
		// Six items, bottom to top: background 0, photo 1 and border 2, then the stamp 3, the gold
		// text 6 and the QR code 4, in the order they were added.
		assertEquals("012364", strTypes);
		float fX = stamp.GetX(), fY = stamp.GetY();

		// recreate destroys the activity and builds a new one from its saved state; the new canvas
		// must match the old one.
		m_Controller.recreate();
		Idle();
		DrawView view = Canvas(m_Controller.get());
		assertEquals(strTypes, Types(view));
		assertFalse(view.IsVertical());
		assertTrue(view.GetBorderGarnishItem(2).GetGarnishPath().contains("hborder/"));
		assertEquals(strFilter, view.GetEditPhotoGarnishItem().GetFilter());
		assertTrue(view.GetEditPhotoGarnishItem().GetGarnishPath().endsWith("photo.jpg"));
		// Index 3 is the stamp, which keeps its dragged place within half a pixel.
		assertEquals(fX, view.GetGarnishList().get(3).GetX(), 0.5f);
		assertEquals(fY, view.GetGarnishList().get(3).GetY(), 0.5f);

		// The border pick is kept too: tapping the same border again takes it off.
		m_Controller.get().findViewById(R.id.m_BorderImageButton).performClick();
		ClickItem((AdapterView<?>) m_Controller.get().findViewById(R.id.m_BorderHorizontalListView), 0);
		// The count is taken on the rebuilt canvas, view, not on the one from before recreation.
		assertEquals(0, Count(view, 2));
	}
}
