/*
 * Follows the push token from FirebaseInstanceId to a MakerWebServer and to the register ID stored
 * by AppServerUtility; the server records each token with the app-mode value sent alongside it.
 * One test sends the token through the refresh service, then checks that the registration service
 * started by GCMUtility.StartGCM does not send it again. The other test stops the server first, so
 * the send fails and the stored ID stays empty, then checks that the registration service sends
 * the token once a server is up. tearDown stops the kept server and clears the address property.
 */
package com.evreza.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.evreza.AppInfo.AppInfo;
import com.evreza.fcm.MyFirebaseInstanceIDService;
import com.evreza.web.WebRequestNew;
import com.evreza.web.server.MakerWebServer;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The push token reaches the maker's server (its stand-in on a loopback port) once: from the
 * token-refresh service, or from the registration service the main screen starts when the token
 * is not registered yet.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTokenRegistrationTest
{
	/**
	 * Only the server a test keeps goes here for tearDown to stop; the one stopped on purpose in
	 * the second test never does.
	 */
	private MakerWebServer m_Server;
	private final Application m_App = RuntimeEnvironment.getApplication();

	private MakerWebServer startServer() throws Exception
	{
		MakerWebServer server = new MakerWebServer(0);
		server.Start();
		System.setProperty(WebRequestNew.SERVER_PROPERTY, server.GetAddress());
		return server;
	}

	@After
	public void tearDown()
	{
		if (m_Server != null)
			m_Server.Stop();
		System.clearProperty(WebRequestNew.SERVER_PROPERTY);
	}

	/** The main screen's GCMUtility.StartGCM(), then the service runs the intent it sent. */
	private void runRegistrationFromMainScreen()
	{
		// A bare Activity is enough to host GCMUtility. Robolectric only queues the started
		// service, so the test checks its class and calls onHandleIntent itself with the queued
		// intent.
		Activity screen = Robolectric.setupActivity(Activity.class);
		new GCMUtility(screen, AppInfo.APP_MODE.PRINGO).StartGCM();
		Intent intent = shadowOf(m_App).getNextStartedService();
		assertEquals(RegistrationIntentService.class.getName(), intent.getComponent().getClassName());
		Robolectric.setupService(RegistrationIntentService.class).onHandleIntent(intent);
	}

	@Test
	public void refreshedTokenIsRegisteredOnce() throws Exception
	{
		m_Server = startServer();
		Robolectric.setupService(MyFirebaseInstanceIDService.class).onTokenRefresh();

		String token = FirebaseInstanceId.getInstance().getToken();
		// The token must be recorded against the PRINGO mode number written as a string.
		assertEquals(String.valueOf(AppInfo.GetAppModeNumber(AppInfo.APP_MODE.PRINGO)), m_Server.GetPushTokens().get(token));
		assertEquals(token, AppServerUtility.GetRegisterID(m_App));

		// a fresh server: the registration service must not send the same token again
		m_Server.Stop();
		m_Server = startServer();
		runRegistrationFromMainScreen();
		assertTrue(m_Server.GetPushTokens().isEmpty());
	}

	@Test
	public void tokenNotReachingTheServerIsSentLater() throws Exception
	{
		MakerWebServer down = startServer();
		down.Stop();
		Robolectric.setupService(MyFirebaseInstanceIDService.class).onTokenRefresh();
		// With the server down, the stored register ID stays empty; that is the state that lets
		// the later registration send the token.
		assertEquals("", AppServerUtility.GetRegisterID(m_App));

		m_Server = startServer();
		runRegistrationFromMainScreen();
		String token = FirebaseInstanceId.getInstance().getToken();
		assertTrue(m_Server.GetPushTokens().containsKey(token));
		assertEquals(token, AppServerUtility.GetRegisterID(m_App));
	}
}
