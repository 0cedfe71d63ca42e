/*
 * Drives printing from the editor end to end. PressPrint taps the print button and returns the
 * newest dialog; the test sets that dialog's controls and presses OK. Started then picks up the
 * print screen's intent, and the test checks its extras, its picture file and the jobs the rule's
 * printer received. Cloud backup is seen only through two side effects: the stored upload flag,
 * read back by StoredBackup, and the number of files in the app's upload folder, counted by
 * Queued. Every test begins with StartEditor, so the user, verify flag and edit hint are saved
 * before the editor exists.
 */
package com.evreza.libactivity;

import static com.evreza.libactivity.EditorHandOver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.evreza.nfc.utility.NFCInfo;
import com.evreza.pringo3.PrinterActivity;
import com.evreza.pringo3.PrinterStandInRule;
import com.evreza.pringo3.R;
import com.evreza.printerprotocol.standin.PrinterStandIn;
import com.evreza.trace.GlobalVariable_UploadInfo;
import com.evreza.utility.FileUtility;
import com.evreza.utility.Verify;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * Printing from the editor: the print-count dialog's copies, quality and backup choice reach the
 * print screen, the printer and the cloud-backup queue; a user who is not logged in is told first
 * and nothing of theirs is backed up.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorPrintTest
{
	@Rule
	public PrinterStandInRule m_Rule = new PrinterStandInRule();

	/**
	 * Returns whatever dialog was shown last: the print-count dialog for a verified user,
	 * otherwise the not-logged-in hint. The 100 ms idle lets a dialog shown through a post appear.
	 */
	private static Dialog PressPrint(PictureEditActivity editor)
	{
		editor.findViewById(R.id.m_PrintImageButton).performClick();
		Idle(100);
		return ShadowDialog.getLatestDialog();
	}

	private static CheckBox Backup(Dialog dialog)
	{
		return (CheckBox) dialog.findViewById(R.id.m_PrintCountApplyUploadCheckbox);
	}

	private static String[] Queued()
	{
		// File.list gives null while the upload folder does not exist, so that case is returned as
		// an empty array, the same as an empty queue.
		String[] names = new File(RuntimeEnvironment.getApplication().getFilesDir(), "upload").list();
		return names == null ? new String[0] : names;
	}

	private static int StoredBackup()
	{
		// A fresh object restored from storage, so the value read is the one that was saved rather
		// than one held in memory.
		GlobalVariable_UploadInfo upload = new GlobalVariable_UploadInfo(RuntimeEnvironment.getApplication());
		upload.RestoreGlobalVariable();
		return upload.GetUpload();
	}

	@Test
	public void printFromTheEditorWithCopiesQualityAndBackup() throws Exception
	{
		final PictureEditActivity editor = StartEditor("ada", 1, Color.BLUE);
		Dialog count = PressPrint(editor);
		assertTrue(Backup(count).isShown());
		assertTrue(Backup(count).isChecked());
		((Spinner) count.findViewById(R.id.m_PrintCountSpinner)).setSelection(1);
		count.findViewById(R.id.m_QualityNormalRadio).performClick();
		count.findViewById(R.id.m_PrintCountOKButton).performClick();

		ShadowActivity.IntentForResult started = Started(editor, PrinterActivity.class, 19);
		assertEquals("NormalPrint", started.intent.getStringExtra("BUNDLE_MSG_PRINT_PICTURE_MODE"));
		assertEquals(2, started.intent.getIntExtra("BUNDLE_MSG_PRINT_COUNT", 0));
		// With no gold/silver layer on the canvas, the editor sends no mask path.
		assertNull(started.intent.getStringExtra("BUNDLE_MSG_PRINT_MASK_PATH"));
		BitmapFactory.Options size = new BitmapFactory.Options();
		size.inJustDecodeBounds = true;
		// Decoding with inJustDecodeBounds reads only the file's size. The size is compared with
		// m_iW4x6 and m_iH4x6 as one "WxH" string, so a mismatch shows both numbers.
		BitmapFactory.decodeFile(started.intent.getStringExtra("BUNDLE_MSG_PRINT_PHOTO_PATH"), size);
		assertEquals(editor.m_iW4x6 + "x" + editor.m_iH4x6, size.outWidth + "x" + size.outHeight);
		// the backup took its own copy of the picture
		assertEquals(1, StoredBackup());
		assertEquals(1, Queued().length);
		// The queued file keeps a _photo.jpg suffix on whatever name the queue gives it.
		assertTrue(Queued()[0].endsWith("_photo.jpg"));

		final PrinterActivity printer = Open(PrinterActivity.class, started);
		// Waits with the rule's own WaitFor until the printing status reads the completion string.
		PrinterStandInRule.WaitFor(new Callable<Boolean>() { public Boolean call() { return ((TextView) printer.findViewById(R.id.m_PrintingStatusTextView)).getText().toString().equals(printer.getString(R.string.PRINTTING_COMPLETE)); } });
		PrinterStandIn.Job job = m_Rule.m_Printer.GetJobs().get(0);
		assertEquals("2", job.m_Params.get("copies"));
		// normal quality (stored 0) is the printer's method 1; refine would be 2
		assertEquals("1", job.m_Params.get("method"));

		// back from the print screen the photo is still in the editor
		printer.findViewById(R.id.m_BackButton).performClick();
		// ReturnTo hands the print screen's Back result to the editor. The editor must stay open,
		// and its edit file must be back to the default one.
		ReturnTo(editor, started, printer);
		assertFalse(editor.isFinishing());
		assertEquals(editor.m_strDefaultEditFile, editor.m_strEditFile);
	}

	@Test
	public void backupIsAskedUntilTurnedOnThenTakenWithoutAsking() throws Exception
	{
		PictureEditActivity editor = StartEditor("ada", 1, Color.BLUE);
		Dialog count = PressPrint(editor);
		// The box starts ticked, so one click unticks it. This print therefore goes without
		// backup: the flag stays 0 and nothing is queued.
		Backup(count).performClick();
		count.findViewById(R.id.m_PrintCountOKButton).performClick();
		Started(editor, PrinterActivity.class, 19);
		assertEquals(0, StoredBackup());
		assertEquals(0, Queued().length);

		// declined before: asked again, ticked
		count = PressPrint(editor);
		assertTrue(Backup(count).isShown());
		assertTrue(Backup(count).isChecked());
		count.findViewById(R.id.m_PrintCountOKButton).performClick();
		Started(editor, PrinterActivity.class, 19);
		// Accepting the ticked box turns backup on, stores 1 and queues the picture.
		assertEquals(1, StoredBackup());
		assertEquals(1, Queued().length);

		// on: no question any more, every print is backed up
		count = PressPrint(editor);
		// With the flag at 1 the checkbox is hidden and the question text becomes the auto-upload
		// note. The third print then adds a second queued file without asking.
		assertFalse(Backup(count).isShown());
		assertEquals(editor.getString(R.string.USING_AUTO_UPLOAD),
				((TextView) count.findViewById(R.id.m_PrintCountQuestionUploadTextView)).getText().toString());
		count.findViewById(R.id.m_PrintCountOKButton).performClick();
		Started(editor, PrinterActivity.class, 19);
		assertEquals(2, Queued().length);
	}

	@Test
	public void userNotLoggedInIsToldFirstAndNothingIsBackedUp() throws Exception
	{
		// backup was on from an earlier login
		GlobalVariable_UploadInfo upload = new GlobalVariable_UploadInfo(RuntimeEnvironment.getApplication());
		upload.RestoreGlobalVariable();
		// The flag is set to 1 before the editor starts; the end of the test shows that nothing is
		// queued for this user and the flag is left at 1.
		upload.SetUpload(1);
		upload.SaveGlobalVariableForever();
		// An empty user with verify 0 is the case the not-logged-in hint is shown for.
		PictureEditActivity editor = StartEditor("", 0, Color.BLUE);

		Dialog hint = PressPrint(editor);
		assertEquals(editor.getString(R.string.NO_VERIFY_FOR_PRINT), ((TextView) hint.findViewById(R.id.m_NoVerifiedMSGTextView)).getText().toString());
		hint.findViewById(R.id.m_CancelButton).performClick();
		Idle(100);
		assertFalse(hint.isShowing());
		// Cancel on the hint closes it and starts no print screen.
		assertNull(shadowOf(editor).peekNextStartedActivityForResult());

		hint = PressPrint(editor);
		hint.findViewById(R.id.m_OKButton).performClick();
		Idle(100);
		Dialog count = ShadowDialog.getLatestDialog();
		// After OK on the hint the print-count dialog opens, but its backup box is GONE for this
		// user.
		assertEquals(View.GONE, Backup(count).getVisibility());
		// "No" leaves the editor as it was
		count.findViewById(R.id.m_PrintCountNoButton).performClick();
		Idle(100);
		assertNull(shadowOf(editor).peekNextStartedActivityForResult());

		// Third round: OK on the hint, then OK on the count dialog. The print screen starts, yet
		// the upload folder stays empty.
		PressPrint(editor).findViewById(R.id.m_OKButton).performClick();
		Idle(100);
		ShadowDialog.getLatestDialog().findViewById(R.id.m_PrintCountOKButton).performClick();
		Started(editor, PrinterActivity.class, 19);
		assertEquals(0, Queued().length);
		assertEquals(1, StoredBackup());
	}

	@Test
	public void editorOpenedFromAPrinterTagJoinsItsWifiBeforePrinting() throws Exception
	{
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
		// SSIDs are written in the quoted form that WifiConfiguration.SSID uses, which is why the
		// strings carry inner quotes.
		m_Rule.SetWifi("\"HOME\"");
		NFCInfo tag = new NFCInfo();
		tag.mPrintMode = Verify.PrintMode.PassNFCData;
		tag.mSSID = "PRINGO-1A2B";
		tag.mPassword = "secret123";
		// PackNFCData turns the tag data into extras, so the editor starts as if an earlier screen
		// had handed them on.
		PictureEditActivity editor = StartEditor("ada", 1, Color.BLUE, NFCInfo.PackNFCData(tag));

		PressPrint(editor).findViewById(R.id.m_PrintCountOKButton).performClick();
		final WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		// Waits until the tag's printer network appears among the configured networks, which shows
		// the editor has added it.
		WaitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				for(WifiConfiguration config : wifi.getConfiguredNetworks())
					if("\"PRINGO-1A2B\"".equals(config.SSID)) return true;
				return false;
			}
		});
		// While the phone is still on the home network, the print screen is not started.
		assertNull(shadowOf(editor).peekNextStartedActivityForResult());

		// on the printer's network the print goes on
		m_Rule.SetWifi("\"PRINGO-1A2B\"");
		// Once the rule reports the printer's SSID as the current network, the editor goes on and
		// starts the print screen with request 19.
		Started(editor, PrinterActivity.class, 19);
	}

	@Test
	public void printPictureThatCannotBeWrittenShowsTheError() throws Exception
	{
		PictureEditActivity editor = StartEditor("ada", 1, Color.BLUE);
		// the phone's storage refuses the print picture
		assertTrue(new File(FileUtility.GetSDAppRootPath(editor) + "/editPhoto.png").mkdirs());
		PressPrint(editor).findViewById(R.id.m_PrintCountOKButton).performClick();
		final String strError = editor.getString(R.string.CREATE_BITMAP_OUT_OF_MEMORY);
		// String.valueOf turns a null message into text instead of throwing, so the wait keeps
		// polling until the alert carries CREATE_BITMAP_OUT_OF_MEMORY.
		WaitFor(new Callable<Boolean>() { public Boolean call() { return ShadowAlertDialog.getLatestAlertDialog() != null && strError.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())); } });
		assertNull(shadowOf(editor).peekNextStartedActivityForResult());
		// After the failure no print screen starts and no backup is queued.
		assertEquals(0, Queued().length);
	}
}
