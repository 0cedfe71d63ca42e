/*
 * Follows member jobs across several screens. A screen's button leads through LoginThrough in
 * MemberWebBase to the login round trip, and the test then checks the request code and destination
 * of the activity that screen starts next. The cloud-album test also puts a JPEG photo into the
 * server account and plays the album page's download call. It then hands the member centre's
 * result back to the photo source, which must open the editor on a file of the same size.
 */
package com.evreza.pringo3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.evreza.libactivity.PictureEditActivity;
import com.evreza.ui.hitiwebview.HitiWebView;
import com.evreza.web.server.MakerWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.lang.reflect.Constructor;

/**
 * The member jobs as the screens join them, the web pages played through HitiWebView's
 * JavaScript interface against the stand-in web server: a login asked for by the home screen or
 * the photo source returns to it and goes on where the user was heading; a cloud-album photo
 * opens the editor.
 */
@RunWith(RobolectricTestRunner.class)
public class MemberJobsTest extends MemberWebBase
{
	@Test
	public void loginFromTheHomeScreenOpensTheMemberCentre() throws Exception
	{
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View menu = main.findViewById(R.id.m_MenuLinearLayout);
		// Waits up to 40 steps of 500 ms of looper time for the splash to give way to the menu.
		// idleFor advances the looper's clock, so the wait does not sleep.
		for(int i = 0 ; i < 40 && menu.getVisibility() != View.VISIBLE ; i++)
		{
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
		}
		Idle(200);
		main.findViewById(R.id.m_MemberImageButton).performClick();

		IntentForResult member = LoginThrough(main);
		// 14 is the code the home screen uses for the member centre, the same one MainActivityTest
		// checks.
		assertEquals(14, member.requestCode);
		assertEquals(MemberActivity.class.getName(), member.intent.getComponent().getClassName());
		assertEquals("GO_TO_MEMBER", member.intent.getStringExtra("BUNDLE_MSG_TO_WHERE"));
	}

	@Test
	public void cloudAlbumAfterLoginOpensThePickedPhotoInTheEditor() throws Exception
	{
		// The returned key names an album in the new account. It is used below both to add the
		// photo and to build the download URL.
		String strPid = m_Server.AddAccount(MAIL, "pw");
		// The constructor is reached through getDeclaredConstructor and made accessible, so a
		// photo entry can be built directly from a name, a second string and the image bytes.
		Constructor<MakerWebServer.Photo> photo = MakerWebServer.Photo.class.getDeclaredConstructor(String.class, String.class, byte[].class);
		photo.setAccessible(true);
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		// A 400×600 JPEG is encoded with the desktop ImageIO so the bytes form a real image. Its
		// length is compared with the downloaded file further on.
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(400, 600, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", bytes);
		byte[] jpeg = bytes.toByteArray();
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
		// The URL names the album by its key and asks for photo index 0, the only photo added
		// above.
		js.getClass().getMethod("StartDownloadCloudPhoto", String.class, String.class, int.class).invoke(js,
				"beach.jpg", "https://www.photo-album.example/api/albumapi/photo/?pid=" + strPid + "&n=0", 1);
		// Polls up to 200 rounds for the download to finish and the member centre to end. The
		// result code 16 checked next is what the source screen receives.
		for(int i = 0 ; i < 200 && !member.isFinishing() ; i++) Idle(20);
		assertEquals(16, shadowOf(member).getResultCode());

		shadowOf(source).receiveResult(album.intent, 16, shadowOf(member).getResultIntent());
		Intent edit = shadowOf(source).getNextStartedActivity();
		assertEquals(PictureEditActivity.class.getName(), edit.getComponent().getClassName());
		// The downloaded file has the same size as the bytes stored on the server, so the editor
		// gets the photo whole.
		assertEquals(jpeg.length, new java.io.File(edit.getStringExtra("BUNDLE_MSG_SELECT_PHOTO_PATH")).length());
		PictureEditActivity editor = Robolectric.buildActivity(PictureEditActivity.class, edit).setup().get();
		Idle(500);
		// The editor is still open after starting up on the downloaded file.
		assertTrue(!editor.isFinishing());
	}

	@Test
	public void loginFromTheEditorOpensTheDownloadCentre() throws Exception
	{
		java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.jpg");
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(400, 600, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", file);
		// The editor is given both a path and a photo id. The JPEG is written into the app's files
		// directory first, so that path exists.
		Intent intent = new Intent().putExtra("BUNDLE_MSG_SELECT_PHOTO_PATH", file.getPath()).putExtra("BUNDLE_MSG_SELECT_PHOTO_ID", 1L);
		PictureEditActivity editor = Robolectric.buildActivity(PictureEditActivity.class, intent).setup().get();
		Idle(500);
		// The border panel is opened first because the download-centre button is inside it.
		editor.findViewById(R.id.m_BorderImageButton).performClick();
		Idle(200);
		editor.findViewById(R.id.m_BorderDownloadCenterImageButton).performClick();

		IntentForResult download = LoginThrough(editor);
		// 34 matches the download-centre code the home screen uses in MainActivityTest.
		assertEquals(34, download.requestCode);
		assertEquals(DownloadCenterActivity.class.getName(), download.intent.getComponent().getClassName());
	}
}
