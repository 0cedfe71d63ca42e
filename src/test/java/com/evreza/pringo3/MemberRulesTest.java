/*
 * Checks the edge rules of the member jobs against the account server. CloudAlbum logs in a fresh
 * account and opens the member centre straight at the cloud album. Page returns the page's
 * JavaScript bridge, whose methods the tests call by reflection as page script would. Results
 * between screens are handed over by hand with receiveResult, passing on whatever the finished
 * screen set.
 */
package com.evreza.pringo3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.evreza.trace.GlobalVariable_OtherSetting;
import com.evreza.ui.hitiwebview.HitiWebView;
import com.evreza.utility.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The rules under the member jobs: a login page left without logging in goes nowhere; a cloud
 * photo that can't be fetched is told and the album stays; a logout on the page ends the member
 * centre and forgets the user's hint choices; coming back from an upload shows the album again.
 */
@RunWith(RobolectricTestRunner.class)
public class MemberRulesTest extends MemberWebBase
{
	private MemberActivity CloudAlbum()
	{
		m_Server.AddAccount(MAIL, "pw");
		UserInfo.UserLogin(org.robolectric.RuntimeEnvironment.getApplication(), MAIL, "pw", 1);
		Intent intent = new Intent().putExtra("BUNDLE_MSG_TO_WHERE", "GO_TO_CLOUD_ALBUM");
		return Robolectric.buildActivity(MemberActivity.class, intent).setup().get();
	}

	private static Object Page(MemberActivity member)
	{
		return shadowOf((HitiWebView) member.findViewById(R.id.m_HitiWebView)).getJavascriptInterface(HitiWebView.JS_INTERFACE_NAME);
	}

	@Test
	public void leavingTheLoginPageGoesNowhere() throws Exception
	{
		SelectSourceAlbumActivity source = Robolectric.buildActivity(SelectSourceAlbumActivity.class).setup().get();
		source.findViewById(R.id.m_CloudAlbumImageButton).performClick();
		// The register button is pressed, but the page is then left with Back, so no account is
		// made and the page ends cancelled.
		ShadowDialog.getLatestDialog().findViewById(R.id.m_VerifyLoginRegisterButton).performClick();
		IntentForResult verify = shadowOf(source).getNextStartedActivityForResult();
		ForceVerifyActivity page = Robolectric.buildActivity(ForceVerifyActivity.class, verify.intent).setup().get();
		page.onBackPressed();

		// The page's own result code and intent are forwarded, and the source must start nothing
		// and keep no user.
		shadowOf(source).receiveResult(verify.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
		assertNull(shadowOf(source).getNextStartedActivityForResult());
		assertNull(UserInfo.GetUser(source));
	}

	@Test
	public void aCloudPhotoThatCannotBeFetchedIsToldAndTheAlbumStays() throws Exception
	{
		MemberActivity member = CloudAlbum();
		Object js = Page(member);
		// "none" is not an album key on the server, so the fetch has nothing to return.
		js.getClass().getMethod("StartDownloadCloudPhoto", String.class, String.class, int.class).invoke(js,
				"gone.jpg", "https://www.photo-album.example/api/albumapi/photo/?pid=none&n=0", 1);
		String strShown = "";
		// Each round reads the message view of the latest alert, if there is one, and stops once
		// it has text. The loop's update step idles between checks.
		for(int i = 0 ; i < 100 && strShown.length() == 0 ; i++, Idle(20))
		{
			TextView message = ShadowAlertDialog.getLatestAlertDialog() == null ? null
					: (TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
			if(message != null) strShown = message.getText().toString();
		}
		assertEquals("The download failed. The file could not be downloaded.", strShown);
		// The failure is reported, but the album screen stays open.
		assertFalse(member.isFinishing());
	}

	@Test
	public void logoutOnThePageEndsTheMemberCentreAndClearsTheHintChoices() throws Exception
	{
		MemberActivity member = CloudAlbum();
		// Restoring before setting means the save keeps the other stored settings. The snap-print
		// "don't ask again" choice is set so the logout can be seen to clear it.
		GlobalVariable_OtherSetting hints = new GlobalVariable_OtherSetting(member);
		hints.RestoreGlobalVariable();
		hints.SetSnapPrintNotAskAgain(true);
		hints.SaveGlobalVariableForever();

		Object js = Page(member);
		// The bridge's logout takes no arguments. The idle lets the work it posts run and finish
		// the screen.
		js.getClass().getMethod("UserLogout").invoke(js);
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(member.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(member).getResultCode());
		assertNull(UserInfo.GetUser(member));
		// Reloading from storage checks the saved value and not the copy already in memory.
		hints.RestoreGlobalVariable();
		assertFalse(hints.GetSnapPrintNotAskAgain());
	}

	@Test
	public void backFromAnUploadShowsTheCloudAlbumAgain() throws Exception
	{
		MemberActivity member = CloudAlbum();
		HitiWebView web = (HitiWebView) member.findViewById(R.id.m_HitiWebView);
		Object js = Page(member);
		js.getClass().getMethod("UploadPhotoToCloudAlbum", String.class).invoke(js, "pid");
		shadowOf(Looper.getMainLooper()).idle();
		// A blank page is loaded first, so an album URL seen afterwards can only come from
		// handling the upload's result.
		web.loadUrl("about:blank");
		shadowOf(member).receiveResult(shadowOf(member).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, new Intent());
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("/mobile/album/home?own=Y"));
	}
}
