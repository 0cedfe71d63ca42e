/*
 * Follows a tap on the printer's NFC tag through MainActivity to a finished print. Prepare grants
 * permissions, mounts storage and installs MediaStoreProvider under the media store authority. It
 * also puts the phone on a HOME network and returns an NDEF intent carrying the printer's ssid and
 * password. StartFromTag launches MainActivity with that intent, and WaitForJoin waits until the
 * tag's network appears among the configured networks. OpenCamera confirms the hint and captures
 * the camera intent. Switching the rule's Wi-Fi to the tag's SSID lets the snap print reach
 * PrinterActivity, and the tests check mWifiFlag at each stage.
 */
package com.evreza.pringo3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.util.concurrent.Callable;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.provider.MediaStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import com.evreza.nfc.utility.NFCInfo;
import com.evreza.utility.Verify;

/**
 * Tap-to-print: the printer's tag opens the home screen, which joins the printer's Wi-Fi, opens
 * the camera and, once on the printer's network, prints the photo (Snap) on the printer to the end.
 */
@RunWith(RobolectricTestRunner.class)
public class TapToPrintTest
{
	@Rule
	public PrinterStandInRule m_Rule = new PrinterStandInRule();

	/** Plays the phone's media store (Robolectric's own cannot delete a row by its id). */
	public static class MediaStoreProvider extends ContentProvider
	{
		/**
		 * Every call succeeds: insert appends id 1 to the URI, query returns no cursor, and update
		 * and delete each report one row.
		 */
		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return ContentUris.withAppendedId(uri, 1); }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 1; }
		public int delete(Uri uri, String s, String[] a) { return 1; }
	}

	/** The printer's tag starts the home screen (the phone on another network). */
	private ActivityController<MainActivity> StartFromTag() throws Exception
	{
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, Prepare()).setup();
		// Up to 50 rounds of idle plus 20 ms, ending once the tag has been parsed into mNFCInfo.
		// The controller is returned either way, so the caller's assert reports a tag that was
		// never read.
		for(int i = 0; i < 50 && controller.get().mNFCInfo == null; i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		return controller;
	}

	/** The phone as the user left it; returns the intent of the printer's tag. */
	private Intent Prepare()
	{
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		// Starting on HOME means the phone is not yet on the printer's network and has to join it.
		m_Rule.SetWifi("\"HOME\"");

		// One key=value pair per line, each ended by a newline; WaitForJoin looks for this ssid in
		// quotes.
		NdefRecord record = NdefRecord.createMime(NFCInfo.MIME_TYPE,
				"ssid=PRINGO-1A2B\npassword=secret123\n".getBytes(Charset.forName("UTF-8")));
		return new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
				.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{new NdefMessage(record)});
	}

	/** Waits until the phone starts joining the tag's network. */
	private static void WaitForJoin() throws Exception
	{
		final WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		PrinterStandInRule.WaitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				// Configured SSIDs carry quotes, so the comparison includes them.
				for(WifiConfiguration config : wifi.getConfiguredNetworks())
					if("\"PRINGO-1A2B\"".equals(config.SSID))
						return true;
				return false;
			}
		});
	}

	/** OK on the hint shown before the camera: the camera opens. */
	private static Intent OpenCamera(MainActivity activity) throws Exception
	{
		PrinterStandInRule.WaitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				// getLatestDialog is null before any dialog has been shown, so null is checked
				// first.
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		// m_OKButton belongs to the dialog's own layout, so it is looked up on the dialog rather
		// than on the activity.
		ShadowDialog.getLatestDialog().findViewById(R.id.m_OKButton).performClick();
		// The started intent is consumed here, so later peeks see only what starts after the
		// camera.
		Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		return camera;
	}

	@Test
	public void PrinterTagJoinsItsNetworkAndPrintsThePhoto() throws Exception
	{
		ActivityController<MainActivity> controller = StartFromTag();
		final MainActivity activity = controller.get();
		assertEquals("PRINGO-1A2B", activity.mNFCInfo.mSSID);
		WaitForJoin();
		// WifiSearching while the join is under way and no photo has been taken yet.
		assertEquals(MainActivity.SnapWifi.WifiSearching, activity.mWifiFlag);

		// The camera takes the photo while the phone still joins.
		Intent camera = OpenCamera(activity);
		Bundle state = new Bundle();
		// Saving state is how the test learns the temp file path given to the camera; a 600 by 400
		// JPEG is written there in the camera's place.
		controller.saveInstanceState(state);
		FileOutputStream out = new FileOutputStream(state.getString("BUNDLE_MSG_TEMP_FILE_PATH"));
		Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// The result carries no data intent, so the photo can only come from the file.
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
		// AfterCamera: the photo is taken and the phone is still waiting for the printer's
		// network.
		assertEquals(MainActivity.SnapWifi.AfterCamera, activity.mWifiFlag);

		// The phone gets onto the printer's network: the snap print starts and the printer prints the photo.
		m_Rule.SetWifi("\"PRINGO-1A2B\"");
		PrinterStandInRule.WaitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				return shadowOf(activity).peekNextStartedActivityForResult() != null;
			}
		});
		Intent print = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(PrinterActivity.class.getName(), print.getComponent().getClassName());
		// The captured intent is built into a PrinterActivity by hand, because Robolectric records
		// started activities without running them.
		final PrinterActivity printer = Robolectric.buildActivity(PrinterActivity.class, print).setup().get();
		PrinterStandInRule.WaitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				Dialog dialog = ShadowDialog.getLatestDialog();
				// String.valueOf turns a missing message into "null" rather than throwing, so the
				// wait continues until the completion text shows.
				return dialog instanceof AlertDialog && dialog.isShowing() && printer.getString(R.string.PRINTTING_COMPLETE)
						.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()));
			}
		});
		// The first job the printer recorded carries mode Snap.
		assertEquals("Snap", m_Rule.m_Printer.GetJobs().get(0).m_Params.get("mode"));
	}

	@Test
	public void CameraClosedWithoutPhotoOpensNothingMore() throws Exception
	{
		ActivityController<MainActivity> controller = StartFromTag();
		Intent camera = OpenCamera(controller.get());
		// The result is delivered between pause and resume, as on a return from the camera.
		controller.pause();
		shadowOf(controller.get()).receiveResult(camera, Activity.RESULT_CANCELED, null);
		controller.resume();
		shadowOf(Looper.getMainLooper()).idle();

		// After a cancelled camera, no further activity is started and the hint dialog, already
		// closed by its OK button, stays closed.
		assertNull(shadowOf(controller.get()).getNextStartedActivityForResult());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void TagTappedWhileTheMenuShowsIsTakenToo() throws Exception
	{
		Intent tag = Prepare();
		// Launched from the launcher first, without the tag.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
		final View menu = controller.get().findViewById(R.id.m_MenuLinearLayout);
		PrinterStandInRule.WaitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				// Each check advances the looper by 500 ms, so delayed work that shows the menu
				// gets to run.
				shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
				return menu.getVisibility() == View.VISIBLE;
			}
		});

		// Foreground dispatch hands the tag to the open home screen.
		controller.pause().newIntent(tag).resume();
		shadowOf(Looper.getMainLooper()).idle();
		final MainActivity activity = controller.get();
		assertEquals("PRINGO-1A2B", activity.mNFCInfo.mSSID);
		WaitForJoin();
		m_Rule.SetWifi("\"PRINGO-1A2B\"");
		PrinterStandInRule.WaitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				// The wait ends when mWifiFlag reaches Normal after the phone is on the tag's
				// network, with no camera step in between.
				return activity.mWifiFlag == MainActivity.SnapWifi.Normal;
			}
		});
	}
}
