/*
 * Builds a RemoteMessage from a Bundle, hands it to MyFirebaseMessagingService.onMessageReceived,
 * and reads the outcome through Robolectric's shadow of the NotificationManager. The tap test
 * builds MainActivity from the intent saved in the notification's PendingIntent. Before that it
 * starts a MakerWebServer and publishes its address under WebRequestNew.SERVER_PROPERTY, then
 * polls the main looper until the screen's work shows. The off-switch test saves the push setting
 * before the push arrives, so the order save-then-receive matters. The picture test writes real
 * PNG files and runs native graphics so they can be decoded.
 */
package com.evreza.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.evreza.gcm.RegistrationIntentService;
import com.evreza.pringo3.MainActivity;
import com.evreza.pringo3.R;
import com.evreza.trace.GlobalVariable_OtherSetting;
import com.evreza.web.WebRequestNew;
import com.evreza.web.server.MakerWebServer;
import com.google.firebase.messaging.RemoteMessage;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * A push message is shown as a notification the phone displays (the manifest targets API 27, so
 * it needs a channel that is not silenced), and tapping it opens the home screen with the
 * new-download mark (and starts the push-token registration); the setting that turns pushes off
 * keeps them away. A push naming an icon and a picture by URL shows both, with its own ticker.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest
{
	private final Application m_App = RuntimeEnvironment.getApplication();
	/**
	 * The shadow of this manager records every posted notification, which the assertions count and
	 * inspect.
	 */
	private final NotificationManager m_Manager = (NotificationManager) m_App.getSystemService(Context.NOTIFICATION_SERVICE);

	/**
	 * Every plain push here uses the same keys. The service is created through
	 * Robolectric.setupService, so its onCreate has run before the message is handled.
	 */
	private void Receive(String strTitle, String strMessage)
	{
		Bundle bundle = new Bundle();
		bundle.putString("from", "sender");
		bundle.putString("title", strTitle);
		bundle.putString("message", strMessage);
		Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(bundle));
	}

	@Test
	public void PushIsShownAndOpensAppWithNewDownloadMark() throws Exception
	{
		Receive("New stickers", "Ten new frames to download");

		// Exactly one notification is expected right after receipt, without idling the looper; a
		// second one would mean the push was posted twice.
		assertEquals(1, shadowOf(m_Manager).size());
		Notification notification = shadowOf(m_Manager).getAllNotifications().get(0);
		assertEquals("New stickers", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Ten new frames to download", notification.extras.getString(Notification.EXTRA_TEXT));
		assertNotNull("no channel: not shown on Android 8+", notification.getChannelId());
		NotificationChannel channel = m_Manager.getNotificationChannel(notification.getChannelId());
		// A channel that exists with IMPORTANCE_NONE still hides the notification, so its presence
		// alone is not enough.
		assertNotEquals(NotificationManager.IMPORTANCE_NONE, channel.getImportance());

		// The user taps it: the home screen starts from the notification's intent.
		MakerWebServer server = new MakerWebServer(0);
		// The server is started and its address set before the activity is built, so requests made
		// during startup find it at the published address.
		server.Start();
		System.setProperty(WebRequestNew.SERVER_PROPERTY, server.GetAddress());
		try
		{
			// Storage state and permissions are set before buildActivity(...).setup(), because the
			// activity's create, start and resume run inside that call.
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			shadowOf(m_App).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION,
					android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE,
					android.Manifest.permission.CAMERA, android.Manifest.permission.READ_PHONE_STATE);
			// getSavedIntent returns the Intent wrapped by the PendingIntent, which is what a tap
			// would deliver.
			Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
			assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
			MainActivity activity = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
			View mark = activity.findViewById(R.id.m_NewDownloadImageView);
			// Up to 50 rounds: the real 20 ms sleep lets background threads progress, and idleFor
			// then runs up to half a second of work they posted to the main looper. The assertion
			// after the loop fails the test if the mark never became visible.
			for(int i = 0; i < 50 && mark.getVisibility() != View.VISIBLE; i++)
			{
				shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
				Thread.sleep(20);
			}
			assertEquals(View.VISIBLE, mark.getVisibility());

			// The home screen also starts the push-token registration (PushTokenRegistrationTest follows it).
			boolean boRegistering = false;
			// Started services are drained one at a time and any other service is skipped. An
			// empty queue gets another 100 ms of looper time before the next try, up to 100 tries.
			for(int i = 0; i < 100 && !boRegistering; i++)
			{
				Intent service = shadowOf(m_App).getNextStartedService();
				if(service == null)
				{
					shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
					Thread.sleep(20);
				}
				else
					boRegistering = RegistrationIntentService.class.getName().equals(service.getComponent().getClassName());
			}
			assertTrue(boRegistering);
		}
		finally
		{
			// This runs even when an assertion fails, so a later test never finds this server's
			// address in the property.
			server.Stop();
			System.clearProperty(WebRequestNew.SERVER_PROPERTY);
		}
	}

	@Test
	public void PushesTurnedOffAreNotShown()
	{
		GlobalVariable_OtherSetting setting = new GlobalVariable_OtherSetting(m_App);
		// Restoring first keeps the other stored settings, so the save changes only the push
		// switch.
		setting.RestoreGlobalVariable();
		setting.SetApplyGCM(0);
		setting.SaveGlobalVariable();

		Receive("New stickers", "Ten new frames to download");
		// Checked right away without idling, as in the first test, where the plain push was
		// already posted when Receive returned.
		assertTrue(shadowOf(m_Manager).getAllNotifications().isEmpty());
	}

	/** A picture file the push names by URL. */
	private String Picture(String strName) throws Exception
	{
		// Writes a 300x200 PNG into the app's files folder and returns its file URI, so loading
		// the picture needs no network.
		File file = new File(m_App.getFilesDir(), strName);
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return Uri.fromFile(file).toString();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // Picasso decodes real pictures
	public void PushWithIconAndPictureShowsThem() throws Exception
	{
		Bundle bundle = new Bundle();
		bundle.putString("ticker", "New frames");
		bundle.putString("title", "New stickers");
		bundle.putString("icon", Picture("icon.png"));
		bundle.putString("picture", Picture("picture.png"));
		Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(bundle));
		// Unlike the plain push, this notification is awaited by polling, because it is posted
		// only after both pictures have been decoded.
		for(int i = 0; i < 100 && shadowOf(m_Manager).size() == 0; i++)
		{
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			Thread.sleep(20);
		}

		Notification notification = shadowOf(m_Manager).getAllNotifications().get(0);
		assertEquals("New stickers", notification.extras.getString(Notification.EXTRA_TITLE));
		// The ticker must come from the push's own ticker key, which differs here from the title.
		assertEquals("New frames", notification.tickerText.toString());
		assertNotNull(notification.getLargeIcon());
		assertNotNull(notification.extras.getParcelable(Notification.EXTRA_PICTURE));
	}
}
