/*
 * Base class for the member tests. Before each test it starts a web server on port 0, points
 * WebRequestNew at the server's address through a system property, mounts external storage and
 * grants the app's permissions. After each test it stops the server and clears the property.
 * Subclasses call Idle and LoginThrough from their test bodies.
 */
package com.evreza.pringo3;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Environment;
import android.os.Looper;

import com.evreza.ui.hitiwebview.HitiWebView;
import com.evreza.web.WebRequestNew;
import com.evreza.web.server.MakerWebServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * What the member-job tests share: the stand-in web server on a free loopback port, storage
 * mounted, the app's permissions granted, and the login page played through HitiWebView's
 * JavaScript interface.
 */
public abstract class MemberWebBase
{
	static final String MAIL = "alice@mail.example";
	MakerWebServer m_Server;

	@Before
	public void SetUp() throws Exception
	{
		// Port 0 lets the system pick a free port, so GetAddress is read only after Start.
		m_Server = new MakerWebServer(0);
		m_Server.Start();
		// Set after Start so the property holds the bound address; TearDown clears it so later
		// tests do not reach a stopped server.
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

	/**
	 * Integer division rounds down: Idle(50) runs two rounds and Idle(10) runs none. The sleep
	 * gives background threads time to post their work back to the looper.
	 */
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
		// The gate's login dialog must be the newest dialog shown.
		ShadowDialog.getLatestDialog().findViewById(R.id.m_VerifyLoginOKButton).performClick();
		IntentForResult verify = shadowOf(screen).getNextStartedActivityForResult();
		// The verify page must be requested with code 12 and must finish with 42. The same intent
		// goes back to receiveResult so the screen matches the result to that request.
		assertEquals(12, verify.requestCode);
		ForceVerifyActivity page = Robolectric.buildActivity(ForceVerifyActivity.class, verify.intent).setup().get();
		Object js = shadowOf((HitiWebView) page.findViewById(R.id.m_HitiWebView)).getJavascriptInterface(HitiWebView.JS_INTERFACE_NAME);
		js.getClass().getMethod("UserLogin", String.class, String.class).invoke(js, MAIL, "pw");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(42, shadowOf(page).getResultCode());
		shadowOf(screen).receiveResult(verify.intent, 42, shadowOf(page).getResultIntent());
		// The screen reacts to the result by asking for its next screen, which the caller checks.
		return shadowOf(screen).getNextStartedActivityForResult();
	}

}
