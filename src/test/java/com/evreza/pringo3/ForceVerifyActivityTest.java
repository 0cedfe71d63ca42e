/*
 * Drives the verify screen under Robolectric. Each test builds the screen with a process extra and
 * a trigger extra. It then reads the URL the web view last loaded, calls the page's JavaScript
 * bridge or the web client's error callback directly, and reads the activity's result through its
 * shadow. The server address is a JVM-wide system property that one test sets, so the teardown
 * clears it after every test.
 */
package com.evreza.pringo3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.evreza.ui.hitiwebview.HitiWebView;
import com.evreza.utility.UserInfo;
import com.evreza.web.WebRequestNew;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The login gate's page (MainActivity request 12 and the other screens): the login or register
 * page is loaded, from the server the web layer's setting names; a login on the page is kept and
 * ends the screen with result 42 and the trigger; Back cancels.
 */
@RunWith(RobolectricTestRunner.class)
public class ForceVerifyActivityTest
{
	@After
	public void TearDown()
	{
		// Without this, the address set by the login test would stay in place for later tests and
		// change the URLs they see.
		System.clearProperty(WebRequestNew.SERVER_PROPERTY);
	}

	/**
	 * Builds the screen and takes it through create, start and resume with the given process
	 * ("LOGIN" or "REGISTER"). The trigger is always "Member", which the login test expects to get
	 * back unchanged in the result intent.
	 */
	private static ActivityController<ForceVerifyActivity> Start(String strProcess)
	{
		Intent intent = new Intent();
		intent.putExtra("BUNDLE_MSG_VERIFY_PROCESS", strProcess);
		intent.putExtra("BUNDLE_MSG_VERIFY_TRIGGER_BUTTON", "Member");
		return Robolectric.buildActivity(ForceVerifyActivity.class, intent).setup();
	}

	private static HitiWebView WebView(Activity activity)
	{
		return (HitiWebView) activity.findViewById(R.id.m_HitiWebView);
	}

	@Test
	public void loginFromThePageReturns42WithTheTrigger() throws Exception
	{
		// The register test leaves this property unset and checks only the end of the URL, so it
		// passes whichever server the web layer picks by default.
		System.setProperty(WebRequestNew.SERVER_PROPERTY, "127.0.0.1:8089");
		ForceVerifyActivity activity = Start("LOGIN").get();
		assertEquals("http://127.0.0.1:8089/www.vendor-site.example/mobile/user/login",
				shadowOf(WebView(activity)).getLastLoadedUrl());

		// the page calls window.HitiApp.UserLogin(user, password)
		Object page = shadowOf(WebView(activity)).getJavascriptInterface(HitiWebView.JS_INTERFACE_NAME);
		// The shadow hands the bridge back as a plain Object, so its method is found and invoked
		// by reflection, as page script would call it. The idle that follows runs any work the
		// bridge posted to the main looper before the result and the stored user are read.
		page.getClass().getMethod("UserLogin", String.class, String.class).invoke(page, "alice@mail.example", "pw");
		shadowOf(Looper.getMainLooper()).idle();

		ShadowActivity shadow = shadowOf(activity);
		assertTrue(activity.isFinishing());
		assertEquals(42, shadow.getResultCode());
		assertEquals("Member", shadow.getResultIntent().getStringExtra("BUNDLE_MSG_VERIFY_TRIGGER_BUTTON"));
		assertEquals("alice@mail.example", UserInfo.GetUser(activity));
	}

	@Test
	public void registerLoadsTheRegisterPageAndBackCancels()
	{
		ForceVerifyActivity activity = Start("REGISTER").get();
		assertTrue(shadowOf(WebView(activity)).getLastLoadedUrl().endsWith("www.vendor-site.example/mobile/user/register"));

		// The screen's own back button cancels with RESULT_CANCELED, and because no login
		// happened, no user is stored.
		activity.findViewById(R.id.m_BackButton).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		assertNull(UserInfo.GetUser(activity));
	}

	@Test
	public void pageErrorsShowTheMessageOrTheMaintenancePicture()
	{
		// The two errors are fed one after the other into the same client. The second call must
		// hide the text the first call showed, so the checks also cover switching from one error
		// display to the other.
		ForceVerifyActivity activity = Start("LOGIN").get();
		// a page that cannot be reached: the text; a broken secure page: the maintenance picture
		shadowOf(WebView(activity)).getWebViewClient().onReceivedError(WebView(activity),
				android.webkit.WebViewClient.ERROR_HOST_LOOKUP, "no host", "https://www.vendor-site.example/");
		assertEquals(View.VISIBLE, activity.findViewById(R.id.m_HitiWebViewLoadTextView).getVisibility());
		assertEquals(View.GONE, WebView(activity).getVisibility());

		shadowOf(WebView(activity)).getWebViewClient().onReceivedError(WebView(activity),
				android.webkit.WebViewClient.ERROR_FAILED_SSL_HANDSHAKE, "ssl", "https://www.vendor-site.example/");
		assertEquals(View.VISIBLE, activity.findViewById(R.id.m_HitiWebViewLoadImageView).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.m_HitiWebViewLoadTextView).getVisibility());
	}
}
