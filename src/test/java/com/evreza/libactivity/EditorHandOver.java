/*
 * Helpers that put a user and a solid-colour JPEG on the emulated card, start PictureEditActivity
 * with the photo path and id extras, and then drive the main looper. WaitFor alternates short real
 * sleeps with 100 ms looper idles, so background threads and the callbacks they post both get to
 * run. Started, Open and ReturnTo are meant to be called in that order. Started takes the
 * activity's next start-for-result intent, Open builds the started screen from it, and ReturnTo
 * waits until that screen is finishing and feeds its result code and intent back to the caller.
 */
package com.evreza.libactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import com.evreza.trace.GlobalVariable_UserInfo;
import com.evreza.utility.FileUtility;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Test steps shared by the editor hand-over tests: the editor opened on a camera photo the way
 * the album picker opens it, waiting for worker threads, following a started screen and carrying
 * its result back.
 */
class EditorHandOver
{
	/** A photo in the camera folder, one solid colour. */
	static String WritePhoto(String strName, int iColor, int iW, int iH)
	{
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		// The result of mkdirs is ignored because the folder may already exist; a real failure
		// shows up in the SaveBitmap assertion instead.
		dir.mkdirs();
		Bitmap photo = Bitmap.createBitmap(iW, iH, Bitmap.Config.ARGB_8888);
		photo.eraseColor(iColor);
		// The caller fixes the name, so every call with the same name writes to the same path.
		String strPath = dir + "/" + strName;
		assertTrue(FileUtility.SaveBitmap(strPath, photo, Bitmap.CompressFormat.JPEG));
		return strPath;
	}

	/** The editor on a landscape photo, as SelectSourceAlbumActivity.JumpPictureEditActivity starts it. */
	static PictureEditActivity StartEditor(String strUser, int iVerify, int iColor)
	{
		return StartEditor(strUser, iVerify, iColor, new Bundle());
	}

	/** The same, with the extras an earlier screen hands on (e.g. a printer tag's Wi-Fi). */
	static PictureEditActivity StartEditor(String strUser, int iVerify, int iColor, Bundle extras)
	{
		Context context = RuntimeEnvironment.getApplication();
		// The card is marked mounted and storage permissions are granted before the activity is
		// built, because the photo path handed to it lies on external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
		GlobalVariable_UserInfo user = new GlobalVariable_UserInfo(context);
		// The user info is restored first, so the stored values are loaded before the setters
		// change some of them and SaveGlobalVariableForever writes them all back.
		user.RestoreGlobalVariable();
		user.SetUser(strUser);
		user.SetVerify(iVerify);
		// this user has seen the editor's one-time hint
		user.SetShowEditHint(1);
		user.SaveGlobalVariableForever();

		// The caller's extras go in first, so the photo path and id added after them win over any
		// keys of the same name in the bundle.
		Intent intent = new Intent(context, PictureEditActivity.class).putExtras(extras);
		// A size of 600 x 400 is wider than tall, which gives the landscape photo the javadoc
		// promises.
		intent.putExtra("BUNDLE_MSG_SELECT_PHOTO_PATH", WritePhoto("photo.jpg", iColor, 600, 400));
		intent.putExtra("BUNDLE_MSG_SELECT_PHOTO_ID", 5L);
		PictureEditActivity editor = Robolectric.buildActivity(PictureEditActivity.class, intent).setup().get();
		// One simulated second on the main looper lets the messages posted during setup run before
		// the test touches the screen.
		Idle(1000);
		return editor;
	}

	static void Idle(long lMillis)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(lMillis));
	}

	/** Lets worker threads and the main looper run until the condition holds (fails after 90 s, for emulated machines). */
	static void WaitFor(Callable<Boolean> condition) throws Exception
	{
		// The deadline is wall-clock time rather than a loop count, because the work being waited
		// for runs on real threads whose speed depends on the machine.
		long lEnd = System.currentTimeMillis() + 90000;
		while(!condition.call() && System.currentTimeMillis() < lEnd)
		{
			Thread.sleep(20);
			// Each round sleeps 20 ms of real time for the worker threads, then advances the
			// paused main looper by 100 ms so the callbacks they posted are delivered.
			Idle(100);
		}
		// The condition is checked once more, so a pass on the last round still counts and a
		// timeout fails with a message.
		assertTrue("timed out waiting", condition.call());
	}

	/** The screen the activity starts next for a result, once it has started one. */
	static ShadowActivity.IntentForResult Started(final Activity activity, Class<?> expected, int iRequestCode) throws Exception
	{
		WaitFor(new Callable<Boolean>() { public Boolean call() { return shadowOf(activity).peekNextStartedActivityForResult() != null; } });
		// Peeking inside WaitFor does not consume the start; get removes it here, so the next call
		// to Started sees the following start.
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(expected.getName(), started.intent.getComponent().getClassName());
		assertEquals(iRequestCode, started.requestCode);
		return started;
	}

	/** Builds the started screen from its intent, as the system would. */
	static <T extends Activity> T Open(Class<T> type, ShadowActivity.IntentForResult started)
	{
		return Robolectric.buildActivity(type, started.intent).setup().get();
	}

	/** Waits until the callee finishes, then hands its result to the caller. */
	static void ReturnTo(Activity caller, ShadowActivity.IntentForResult started, final Activity callee) throws Exception
	{
		// Waiting for finish makes sure the result read next is the one the callee set before
		// closing.
		WaitFor(new Callable<Boolean>() { public Boolean call() { return callee.isFinishing(); } });
		// receiveResult matches the original request intent to its request code and calls the
		// caller's onActivityResult; the idle then runs whatever that handler posted.
		shadowOf(caller).receiveResult(started.intent, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
		Idle(500);
	}
}
