package com.evreza.pringo3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.evreza.libactivity.PictureEditActivity;
import com.evreza.ui.hitiwebview.HitiWebView;
import com.evreza.web.WebRequestNew;
import com.evreza.web.server.MakerWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Constructor;
import java.util.List;

/**
 * The member jobs as the screens join them, the web pages played through HitiWebView's
 * JavaScript interface against the stand-in web server: a login asked for by the home screen or
 * the photo source returns to it and goes on where the user was heading; a cloud-album photo
 * opens the editor.
 */
@RunWith(RobolectricTestRunner.class)
public class MemberJobsTest
{
	static final String MAIL = "alice@mail.example";
	MakerWebServer m_Server;

	@Before
	public void SetUp() throws Exception
	{
		m_Server = new MakerWebServer(0);
		m_Server.Start();
		System.setProperty(WebRequestNew.SERVER_PROPERTY, m_Server.GetAddress());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
	}

	@After
	public void TearDown()
	{
		m_Server.Stop();
		System.clearProperty(WebRequestNew.SERVER_PROPERTY);
	}

	static void Idle(int iMillis) throws InterruptedException
	{
		for(int i = 0 ; i < iMillis / 20 ; i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** Presses Login in the gate's dialog, plays the login page and hands its result back; the next screen asked for. */
	static IntentForResult LoginThrough(Activity screen) throws Exception
	{
		ShadowDialog.getLatestDialog().findViewById(R.id.m_VerifyLoginOKButton).performClick();
		IntentForResult verify = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(12, verify.requestCode);
		ForceVerifyActivity page = Robolectric.buildActivity(ForceVerifyActivity.class, verify.intent).setup().get();
		Object js = shadowOf((HitiWebView) page.findViewById(R.id.m_HitiWebView)).getJavascriptInterface(HitiWebView.JS_INTERFACE_NAME);
		js.getClass().getMethod("UserLogin", String.class, String.class).invoke(js, MAIL, "pw");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(42, shadowOf(page).getResultCode());
		shadowOf(screen).receiveResult(verify.intent, 42, shadowOf(page).getResultIntent());
		return shadowOf(screen).getNextStartedActivityForResult();
	}

	@Test
	public void loginFromTheHomeScreenOpensTheMemberCentre() throws Exception
	{
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View menu = main.findViewById(R.id.m_MenuLinearLayout);
		for(int i = 0 ; i < 40 && menu.getVisibility() != View.VISIBLE ; i++)
		{
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
		}
		Idle(200);
		main.findViewById(R.id.m_MemberImageButton).performClick();

		IntentForResult member = LoginThrough(main);
		assertEquals(14, member.requestCode);
		assertEquals(MemberActivity.class.getName(), member.intent.getComponent().getClassName());
		assertEquals("GO_TO_MEMBER", member.intent.getStringExtra("BUNDLE_MSG_TO_WHERE"));
	}

	@Test
	public void cloudAlbumAfterLoginOpensThePickedPhotoInTheEditor() throws Exception
	{
		String strPid = m_Server.AddAccount(MAIL, "pw");
		Constructor<MakerWebServer.Photo> photo = MakerWebServer.Photo.class.getDeclaredConstructor(String.class, String.class, byte[].class);
		photo.setAccessible(true);
		byte[] jpeg = new byte[3000];
		m_Server.GetAccount(MAIL).m_Albums.get(strPid).add(photo.newInstance("beach.jpg", "photo", jpeg));

		SelectSourceAlbumActivity source = Robolectric.buildActivity(SelectSourceAlbumActivity.class).setup().get();
		source.findViewById(R.id.m_CloudAlbumImageButton).performClick();
		IntentForResult album = LoginThrough(source);
		assertEquals(15, album.requestCode);
		assertEquals("GO_TO_CLOUD_ALBUM", album.intent.getStringExtra("BUNDLE_MSG_TO_WHERE"));

		// the cloud album page: the user taps a photo
		MemberActivity member = Robolectric.buildActivity(MemberActivity.class, album.intent).setup().get();
		HitiWebView web = (HitiWebView) member.findViewById(R.id.m_HitiWebView);
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("/mobile/album/home?own=Y"));
		Object js = shadowOf(web).getJavascriptInterface(HitiWebView.JS_INTERFACE_NAME);
		js.getClass().getMethod("StartDownloadCloudPhoto", String.class, String.class, int.class).invoke(js,
				"beach.jpg", "https://www.photo-album.example/api/albumapi/photo/?pid=" + strPid + "&n=0", 1);
		for(int i = 0 ; i < 200 && !member.isFinishing() ; i++) Idle(20);
		assertEquals(16, shadowOf(member).getResultCode());

		shadowOf(source).receiveResult(album.intent, 16, shadowOf(member).getResultIntent());
		Intent edit = shadowOf(source).getNextStartedActivity();
		assertEquals(PictureEditActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(jpeg.length, new java.io.File(edit.getStringExtra("BUNDLE_MSG_SELECT_PHOTO_PATH")).length());
	}
}
