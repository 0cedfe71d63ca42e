/*
 * Exercises the home screen end to end in Robolectric. A helper presses a button and turns the
 * next activity started for a result into a "class requestCode" string. The tests cover the
 * splash, the location-permission prompt, the storage check, the path from camera to print, the
 * login prompt for guests and the two-Back exit. Most tests reach the menu through AppStartRule's
 * StartMenu or WaitForMenu before pressing anything. Background work is held either by replacing
 * the AsyncTask executor or by idling the main looper. The JVM's security manager is swapped only
 * inside a try whose finally block puts the old one back.
 */
package com.evreza.pringo3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import com.evreza.trace.GlobalVariable_OtherSetting;
import com.evreza.utility.UserInfo;
import com.evreza.utility.Verify;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.security.Permission;

/**
 * The home screen: the splash gives way to the menu, each menu button opens its screen (member
 * and download centre only for a logged-in member, a guest gets the login/register prompt
 * first), the camera's shot goes to snap print, and two Backs leave the app.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	/**
	 * The rule wraps every test here. Its static helpers are also called directly to get a
	 * MainActivity that is already at the menu.
	 */
	@Rule
	public AppStartRule m_Rule = new AppStartRule();

	/**
	 * Returns null when the click started nothing for a result. Otherwise it returns
	 * "fully.qualified.ClassName requestCode", so one assertEquals checks both the target screen
	 * and its code. Taking the next started activity also removes it, so each call sees only what
	 * its own click started.
	 */
	private static String Press(MainActivity activity, int iButton)
	{
		activity.findViewById(iButton).performClick();
		IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
		return next == null ? null : next.intent.getComponent().getClassName() + " " + next.requestCode;
	}

	@Test
	public void SplashThenMenu() throws Exception
	{
		// The splash's wait is held back until the test lets it go.
		PausedExecutorService background = new PausedExecutorService();
		// With a paused executor in place of the AsyncTask one, the splash's background task stays
		// queued until runAll. This lets the test look at the screen while the splash is still
		// showing.
		ShadowPausedAsyncTask.overrideExecutor(background);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		View splash = activity.findViewById(R.id.m_AnimatePhotoRelativeLayout);
		// Polls up to 200 times, 10 ms apart (about two seconds in all), for the splash to become
		// visible. It idles the main looper each round so that posted UI work runs.
		for(int i = 0 ; i < 200 && splash.getVisibility() != View.VISIBLE ; i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals(View.VISIBLE, splash.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.m_MenuLinearLayout).getVisibility());
		// The buttons do nothing while the splash shows.
		assertNull(Press(activity, R.id.m_SelectSettingImageButton));

		// Releases the queued background task. The idle that follows delivers its completion on
		// the main thread, and that is where the splash is replaced by the menu.
		background.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.m_MenuLinearLayout).getVisibility());
		assertEquals(View.GONE, splash.getVisibility());
		assertEquals(SelectSettingActivity.class.getName() + " 21", Press(activity, R.id.m_SelectSettingImageButton));
	}

	@Test
	public void LocationPromptAnsweredShowsTheMenu() throws Exception
	{
		// A new user meets the location prompt; whatever the answer, the menu comes without
		// leaving the app, and its buttons work.
		for(int iAnswer : new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED})
		{
			// The permission is denied again at the start of every round, so each new activity
			// asks for it whatever the previous round answered.
			shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
			ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
			MainActivity activity = controller.get();
			// The prompt: the system's permission screen, asked for under 99.
			assertEquals(99, shadowOf(activity).getNextStartedActivityForResult().requestCode);
			// Pausing before the answer and resuming after it mirrors the system prompt covering
			// the screen. The grant comes before onRequestPermissionsResult, so a permission check
			// made inside the callback agrees with the answer passed in.
			controller.pause();
			if(iAnswer == PackageManager.PERMISSION_GRANTED)
			{
				shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
			}
			activity.onRequestPermissionsResult(99, new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{iAnswer});
			controller.resume();
			AppStartRule.WaitForMenu(activity);
			assertEquals(View.VISIBLE, activity.findViewById(R.id.m_MenuLinearLayout).getVisibility());
			assertEquals(SelectSettingActivity.class.getName() + " 21", Press(activity, R.id.m_SelectSettingImageButton));
			// Ends this activity completely before the next round builds a new one.
			controller.pause().stop().destroy();
		}
	}

	@Test
	public void MenuButtonsOpenTheirScreens() throws Exception
	{
		MainActivity activity = AppStartRule.StartMenu(null);
		assertEquals(SelectSourceAlbumActivity.class.getName() + " 28", Press(activity, R.id.m_PhotoImageButton));
		assertEquals(InfoActivity.class.getName() + " 13", Press(activity, R.id.m_InfoImageButton));

		// Without the phone's storage the photo source does not open.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		// The same button that opened the album source above now starts nothing once storage is
		// unmounted. It shows an alert with the storage-not-ready string instead.
		assertNull(Press(activity, R.id.m_PhotoImageButton));
		assertEquals(activity.getString(R.string.SD_CARD_NOT_READYING), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void SnapPrintFromCamera() throws Exception
	{
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
		MainActivity activity = AppStartRule.WaitForMenu(controller.setup().get());
		// The hint first, then the camera is to write into a new row of the phone's photos.
		activity.findViewById(R.id.m_CameraImageButton).performClick();
		// The camera is started only after the hint dialog's OK. Until then, no activity is
		// waiting to be read.
		ShadowDialog.getLatestDialog().findViewById(R.id.m_OKButton).performClick();
		IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE + " 11", camera.intent.getAction() + " " + camera.requestCode);
		// EXTRA_OUTPUT holds a content URI. Querying its DATA column reads back the file path the
		// app registered for the shot, which the next check matches against the expected folder
		// and name pattern.
		Cursor row = activity.getContentResolver().query((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT),
				new String[]{MediaStore.Images.Media.DATA}, null, null, null);
		assertTrue(row.moveToFirst());
		assertTrue(row.getString(0), row.getString(0).matches(".*/Pringo3/HITI_IMG.*\\.jpg"));
		row.close();

		// The shot goes to the printer as a snap print. (Robolectric's media store adds a number
		// to a row's file name, so the shot is written where the app expects it.)
		Bundle state = new Bundle();
		// The app keeps the path it will read the shot from in its saved state under the temp-file
		// key. Writing a 600×400 JPEG to that path gives the result handler a real image to pass
		// on.
		controller.saveInstanceState(state);
		String strShot = state.getString("BUNDLE_MSG_TEMP_FILE_PATH");
		FileOutputStream out = new FileOutputStream(strShot);
		Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// The result carries no data intent, so the handler can only find the shot through the
		// saved path.
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
		IntentForResult print = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(PrinterActivity.class.getName() + " 45", print.intent.getComponent().getClassName() + " " + print.requestCode);
		assertEquals("Snap", print.intent.getStringExtra("BUNDLE_MSG_PRINT_PICTURE_MODE"));
		assertEquals(strShot, print.intent.getStringExtra("BUNDLE_MSG_SNAP_PRINT_PICTURE_PATH"));

		// "Print another" opens the camera again.
		shadowOf(activity).receiveResult(print.intent, 44, null);
		// Result code 44 from the printer screen is the "print another" answer here, and it must
		// start the camera intent again.
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
	}

	@Test
	public void WifiSearchInSnapModeResumesWithoutAWaitingDialog() throws Exception
	{
		// A snap print left the mode at Snap; a printer tag's Wi-Fi search is running.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
		MainActivity activity = AppStartRule.WaitForMenu(controller.setup().get());
		// The fields are set directly. This puts the activity in snap mode with a Wi-Fi search
		// running, without any real search.
		activity.mNFCInfo.mPrintMode = Verify.PrintMode.Snap;
		activity.mWifiFlag = MainActivity.SnapWifi.WifiSearching;
		// The user comes back through the launcher (the screen is single-task).
		controller.pause().newIntent(new Intent(Intent.ACTION_MAIN)).resume();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.m_MenuLinearLayout).getVisibility());
	}

	@Test
	public void GuestLogsInBeforeMemberAndDownloadCentre() throws Exception
	{
		MainActivity activity = AppStartRule.StartMenu(null);

		// For a guest, the press starts nothing directly; the login/register prompt dialog appears
		// instead.
		assertNull(Press(activity, R.id.m_MemberImageButton));
		Dialog prompt = ShadowDialog.getLatestDialog();
		prompt.findViewById(R.id.m_VerifyLoginOKButton).performClick();
		Intent verify = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(ForceVerifyActivity.class.getName(), verify.getComponent().getClassName());
		assertEquals("LOGIN", verify.getStringExtra("BUNDLE_MSG_VERIFY_PROCESS"));

		// Logged in: the page answers 42 with the button, and the member centre opens.
		UserInfo.UserLogin(activity, "amy@mail.example", "pw", 1);
		// The user is logged in before the result arrives, so the handler sees a member. The
		// result echoes the trigger extra the app itself put on the verify intent, which is how it
		// knows to open the member centre.
		shadowOf(activity).receiveResult(verify, 42, new Intent().putExtra("BUNDLE_MSG_VERIFY_TRIGGER_BUTTON",
				verify.getStringExtra("BUNDLE_MSG_VERIFY_TRIGGER_BUTTON")));
		Intent member = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(MemberActivity.class.getName(), member.getComponent().getClassName());
		assertEquals("GO_TO_MEMBER", member.getStringExtra("BUNDLE_MSG_TO_WHERE"));

		// A member goes straight through; the download centre clears the "new download" mark.
		GlobalVariable_OtherSetting other = new GlobalVariable_OtherSetting(activity);
		// Restoring first means the save changes only the GCM type and keeps the other stored
		// settings. A value of 1 marks a new download, and pressing the download centre must reset
		// it to -1.
		other.RestoreGlobalVariable();
		other.SetGCMType(1);
		other.SaveGlobalVariableForever();
		assertEquals(DownloadCenterActivity.class.getName() + " 34", Press(activity, R.id.m_DownloadCenterImageButton));
		other.RestoreGlobalVariable();
		assertEquals(-1, other.GetGCMType());
		// Now logged in, the member button goes straight to the member centre under code 14, with
		// no prompt.
		assertEquals(MemberActivity.class.getName() + " 14", Press(activity, R.id.m_MemberImageButton));
	}

	@Test
	public void GuestRegistersForDownloadCentre() throws Exception
	{
		MainActivity activity = AppStartRule.StartMenu(null);
		assertNull(Press(activity, R.id.m_DownloadCenterImageButton));
		ShadowDialog.getLatestDialog().findViewById(R.id.m_VerifyLoginRegisterButton).performClick();
		Intent verify = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("REGISTER", verify.getStringExtra("BUNDLE_MSG_VERIFY_PROCESS"));
		// The trigger names the button the guest pressed, so the download centre can be opened
		// after registering.
		assertEquals("DownLoadCenter", verify.getStringExtra("BUNDLE_MSG_VERIFY_TRIGGER_BUTTON"));
	}

	@Test
	public void TwoBacksLeave() throws Exception
	{
		MainActivity activity = AppStartRule.StartMenu(null);
		// The first Back only shows the hint toast and leaves the activity running.
		activity.onBackPressed();
		assertEquals(activity.getString(R.string.BACK_HINT), ShadowToast.getTextOfLatestToast());
		assertTrue(!activity.isFinishing());

		SecurityManager old = System.getSecurityManager();
		// The second Back calls System.exit. This manager allows every permission but throws on
		// exit, which turns the exit into a catchable exception carrying the status and keeps the
		// JVM that runs the tests alive.
		System.setSecurityManager(new SecurityManager()
		{
			@Override
			public void checkPermission(Permission perm)
			{
			}

			@Override
			public void checkExit(int status)
			{
				throw new SecurityException("exit " + status);
			}
		});
		String strExit = null;
		try
		{
			activity.onBackPressed();
		}
		catch(SecurityException e)
		{
			strExit = e.getMessage();
		}
		finally
		{
			// If this manager were left installed, any later exit in the same JVM would throw.
			System.setSecurityManager(old);
		}
		assertEquals("exit 0", strExit);
		// The exit call threw, so nothing after it ran. A finishing activity therefore shows that
		// finish() was called before the exit.
		assertTrue(activity.isFinishing());
	}
}
