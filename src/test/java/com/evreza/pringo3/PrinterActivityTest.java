/*
 * Tests PrinterActivity against the printer run by PrinterStandInRule, whose m_Printer records
 * jobs and can be set to an error, stopped, or given a firmware version. StartNormalPrint writes a
 * JPEG and starts the screen with mode, path and copy extras. WaitForStatus and WaitForDialog poll
 * through PrinterStandInRule.WaitFor until a status text or a new dialog shows, and Press clicks a
 * dialog button and runs the main looper. Each test then checks the screen's text, dialogs, result
 * code and the jobs the printer received.
 */
package com.evreza.pringo3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evreza.printerprotocol.standin.PrinterStandIn;
import com.evreza.sql.offlineaddownloadinfo.OfflineADDownloadItemUtility;
import com.evreza.trace.GlobalVariable_WifiAutoConnectInfo;
import com.evreza.utility.UserInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The print screen against the printer stand-in: a normal print (from the editor) and a Snap
 * print (from the camera) run to "complete"; printer errors show their text and the job goes on
 * once the printer is fixed; a firmware offer can be declined.
 */
@RunWith(RobolectricTestRunner.class)
public class PrinterActivityTest
{
	@Rule
	public PrinterStandInRule m_Rule = new PrinterStandInRule();

	static String WritePhoto(String strName) throws Exception
	{
		// Written to the app's files directory; a 600 by 400 bitmap gives a real JPEG the screen
		// can decode.
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), strName);
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file.getPath();
	}

	static PrinterActivity StartNormalPrint(int iCopies) throws Exception
	{
		Intent intent = new Intent().putExtra("BUNDLE_MSG_PRINT_PICTURE_MODE", "NormalPrint")
				.putExtra("BUNDLE_MSG_PRINT_PHOTO_PATH", WritePhoto("edit.jpg")).putExtra("BUNDLE_MSG_PRINT_COUNT", iCopies);
		// setup runs create, start and resume, so printing begins as the screen comes up.
		return Robolectric.buildActivity(PrinterActivity.class, intent).setup().get();
	}

	static String Text(Activity activity, int iID)
	{
		return ((TextView)activity.findViewById(iID)).getText().toString();
	}

	static void WaitForStatus(final Activity activity, final int iString) throws Exception
	{
		// Polls until the status text view equals the resolved string resource.
		PrinterStandInRule.WaitFor(new Callable<Boolean>() { public Boolean call() { return Text(activity, R.id.m_PrintingStatusTextView).equals(activity.getString(iString)); } });
	}

	/** The next dialog after the given one (null: the first), once it shows. */
	static AlertDialog WaitForDialog(final AlertDialog previous) throws Exception
	{
		// Requiring a dialog other than previous lets a caller step through dialogs one by one.
		// isShowing keeps a dialog that was created but never shown, or one already dismissed,
		// from counting.
		PrinterStandInRule.WaitFor(new Callable<Boolean>() { public Boolean call() { return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().isShowing(); } });
		return (AlertDialog)ShadowDialog.getLatestDialog();
	}

	static void Press(AlertDialog dialog, int iButton)
	{
		dialog.getButton(iButton).performClick();
		// The button's handler posts work to the main looper; idling lets it start before the
		// caller's next check.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void NormalPrintRunsToComplete() throws Exception
	{
		PrinterActivity activity = StartNormalPrint(2);
		WaitForStatus(activity, R.string.PRINTTING_COMPLETE);

		// Two copies were asked for: the counter must read 2/2, and the job must carry copies "2",
		// NormalPrint mode and some image data.
		assertEquals("2/2", Text(activity, R.id.m_PrintCountTextView));
		PrinterStandIn.Job job = m_Rule.m_Printer.GetJobs().get(0);
		assertEquals("2", job.m_Params.get("copies"));
		assertEquals("NormalPrint", job.m_Params.get("mode"));
		assertTrue(job.m_iDataLength > 0);
		// The printer's network becomes the default one when none was stored.
		GlobalVariable_WifiAutoConnectInfo wifi = new GlobalVariable_WifiAutoConnectInfo(activity);
		// Read through a fresh settings object, so the values must have been stored, not just held
		// by the screen.
		wifi.RestoreGlobalVariable();
		assertEquals("PRINTER-P231", wifi.GetSSID());
		assertEquals("12345678", wifi.GetPassword());

		activity.findViewById(R.id.m_BackButton).performClick();
		// Back after completion gives RESULT_CANCELED and finishes the screen.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
	}

	/** Plays the phone's media store: remembers which rows were deleted. */
	public static class MediaStoreProvider extends ContentProvider
	{
		/**
		 * Static so it outlives the provider instance Robolectric creates; it is shared across
		 * tests, so the test clears it first.
		 */
		static final List<String> m_Deleted = new ArrayList<String>();
		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
		public int delete(Uri uri, String strWhere, String[] args)
		{
			// Expects one selection argument and records the clause with it, so a delete by _id
			// for row 7 is kept as "_id=? 7".
			m_Deleted.add(strWhere + " " + args[0]);
			return 1;
		}
	}

	@Test
	public void SnapPrintCompletesWithResult44() throws Exception
	{
		// Registered under the MediaStore authority so the screen's delete of the shot's row
		// reaches MediaStoreProvider.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		MediaStoreProvider.m_Deleted.clear();
		String strShot = WritePhoto("shot.jpg");
		Intent intent = new Intent().putExtra("BUNDLE_MSG_PRINT_PICTURE_MODE", "Snap")
				.putExtra("BUNDLE_MSG_SNAP_PRINT_PICTURE_PATH", strShot).putExtra("BUNDLE_MSG_SELECT_PHOTO_ID", 7L);
		PrinterActivity activity = Robolectric.buildActivity(PrinterActivity.class, intent).setup().get();

		AlertDialog dialog = WaitForDialog(null);
		assertEquals(activity.getString(R.string.PRINTTING_COMPLETE), shadowOf(dialog).getMessage().toString());
		PrinterStandIn.Job job = m_Rule.m_Printer.GetJobs().get(0);
		assertEquals("Snap", job.m_Params.get("mode"));
		// The cropped copy sits beside the shot with _crop before the extension: shot.jpg gives
		// shot_crop.jpg.
		File cropped = new File(strShot.replace(".jpg", "_crop.jpg"));
		assertTrue(cropped.exists());

		// Confirming the completion dialog must give result 44, remove the cropped file and delete
		// media row 7 by _id.
		Press(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals(44, shadowOf(activity).getResultCode());
		assertFalse(cropped.exists());
		assertEquals("[_id=? 7]", MediaStoreProvider.m_Deleted.toString());
	}

	@Test
	public void SnapPrintGoesOnAfterTheScreenIsRecreated() throws Exception
	{
		Intent intent = new Intent().putExtra("BUNDLE_MSG_PRINT_PICTURE_MODE", "Snap")
				.putExtra("BUNDLE_MSG_SNAP_PRINT_PICTURE_PATH", WritePhoto("shot.jpg"));
		ActivityController<PrinterActivity> controller = Robolectric.buildActivity(PrinterActivity.class, intent).setup();
		Bundle state = new Bundle();
		// The saved state goes to a second instance built with setup(state) after the first is
		// destroyed, and the Snap print must still complete.
		controller.saveInstanceState(state);
		controller.pause().stop().destroy();
		PrinterActivity activity = Robolectric.buildActivity(PrinterActivity.class, intent).setup(state).get();

		AlertDialog dialog = WaitForDialog(null);
		assertEquals(activity.getString(R.string.PRINTTING_COMPLETE), shadowOf(dialog).getMessage().toString());
		assertEquals("Snap", m_Rule.m_Printer.GetJobs().get(0).m_Params.get("mode"));
	}

	@Test
	public void PrinterErrorShowsItsMessageAndPrintsOnceFixed() throws Exception
	{
		// With the error set before the screen starts, the dialog shows that error's text plus the
		// checked text, and no job reaches the printer.
		m_Rule.m_Printer.SetError("0300");
		PrinterActivity activity = StartNormalPrint(1);

		AlertDialog dialog = WaitForDialog(null);
		assertEquals(activity.getString(R.string.ERROR_PRINTER_0300) + "\n" + activity.getString(R.string.ERROR_PRINTER_CHECKED),
				shadowOf(dialog).getMessage().toString());
		assertTrue(m_Rule.m_Printer.GetJobs().isEmpty());

		m_Rule.m_Printer.ClearError();
		// The error is cleared before the button is pressed, so the retry succeeds as a single
		// job.
		Press(dialog, AlertDialog.BUTTON_POSITIVE);
		WaitForStatus(activity, R.string.PRINTTING_COMPLETE);
		assertEquals(1, m_Rule.m_Printer.GetJobs().size());
	}

	@Test
	public void JamWhilePrintingGoesOnAfterRecovery() throws Exception
	{
		// 60 copies keep the job running long enough to raise the error after printing has
		// started.
		final PrinterActivity activity = StartNormalPrint(60);
		PrinterStandInRule.WaitFor(new Callable<Boolean>() { public Boolean call() { return !m_Rule.m_Printer.GetJobs().isEmpty() && m_Rule.m_Printer.GetJobs().get(0).GetPrinted() > 0; } });
		m_Rule.m_Printer.SetError("0800");

		AlertDialog dialog = WaitForDialog(null);
		assertEquals(activity.getString(R.string.ERROR_PRINTER_0800) + "\n" + activity.getString(R.string.ERROR_PRINTER_CHECKED),
				shadowOf(dialog).getMessage().toString());

		m_Rule.m_Printer.ClearError();
		Press(dialog, AlertDialog.BUTTON_POSITIVE);
		WaitForStatus(activity, R.string.PRINTTING_COMPLETE);
		// After recovery the same job finishes all 60 copies, and no second job is sent.
		assertEquals("60/60", Text(activity, R.id.m_PrintCountTextView));
		assertEquals(1, m_Rule.m_Printer.GetJobs().size());
	}

	@Test
	public void DecliningTheFirmwareOfferStillPrints() throws Exception
	{
		// With this firmware version the screen offers an update first; declining leaves the
		// version unchanged and the print still completes.
		m_Rule.m_Printer.SetFirmware("1.0.2.3");
		PrinterActivity activity = StartNormalPrint(1);

		AlertDialog dialog = WaitForDialog(null);
		assertEquals(activity.getString(R.string.SUGGEST_UPDATE_FIRMWARE), shadowOf(dialog).getMessage().toString());
		Press(dialog, AlertDialog.BUTTON_NEGATIVE);
		WaitForStatus(activity, R.string.PRINTTING_COMPLETE);
		assertEquals("1.0.2.3", m_Rule.m_Printer.GetFirmware());
	}

	@Test
	public void DownloadedAdShowsWhilePrinting() throws Exception
	{
		// The ad is stored under the first value of GetPublicUP's pair, the account the screen
		// must look it up by.
		String strAccount = UserInfo.GetPublicUP(RuntimeEnvironment.getApplication()).first;
		OfflineADDownloadItemUtility ads = new OfflineADDownloadItemUtility(RuntimeEnvironment.getApplication());
		ads.InsertOADDI(strAccount, "AD1", WritePhoto("ad.jpg"), OfflineADDownloadItemUtility.TYPE_PHOTO);
		ads.Close();

		PrinterActivity activity = StartNormalPrint(1);
		WaitForStatus(activity, R.string.PRINTTING_COMPLETE);

		// Printing must show the ad overlay and raise the ad's show count to 1.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.m_EMDRelativeLayout).getVisibility());
		ads = new OfflineADDownloadItemUtility(activity);
		assertEquals(1, ads.GetOADDIList(strAccount).get(0).m_iShowCount);
		ads.Close();
	}

	@Test
	public void NoAdClosesTheAdOverlay() throws Exception
	{
		PrinterActivity activity = StartNormalPrint(1);
		// With no ad stored, the overlay is already hidden when setup returns, without waiting.
		assertEquals(View.GONE, activity.findViewById(R.id.m_EMDRelativeLayout).getVisibility());
	}

	@Test
	public void PrinterOutOfReachShowsTheError() throws Exception
	{
		// The printer is stopped before the screen starts, so the connection fails and the
		// connection error dialog shows.
		m_Rule.m_Printer.Stop();
		PrinterActivity activity = StartNormalPrint(1);

		AlertDialog dialog = WaitForDialog(null);
		assertEquals(activity.getString(R.string.UNABLE_TO_CONNECT_TO_PRINTER), shadowOf(dialog).getMessage().toString());
	}
}
