/*
 * Checks that GetCountryCode, given the network country set on Robolectric's TelephonyManager,
 * reports a calling code to its listener on the main looper, or else reports a timeout. Each test
 * starts a MakerWebServer and points WebRequestNew at it through the system property, then keeps
 * idling the main looper until the listener has been called. The listener records every call in
 * m_Calls, so the tests can check that it fires exactly once, or never after Stop.
 */
package com.evreza.webhiti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.evreza.web.WebRequestNew;
import com.evreza.web.server.MakerWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The calling code comes from the server stand-in, on the main thread; or a timeout. */
@RunWith(RobolectricTestRunner.class)
public class GetCountryCodeTest
{
	private MakerWebServer m_Server;
	private final Context m_Context = RuntimeEnvironment.getApplication();
	/**
	 * The listener fills this on the main looper, and the test thread reads it after idling that
	 * looper.
	 */
	private final List<String> m_Calls = new ArrayList<String>();

	@Before
	public void setUp() throws Exception
	{
		m_Server = new MakerWebServer(0);
		m_Server.Start();
		System.setProperty(WebRequestNew.SERVER_PROPERTY, m_Server.GetAddress());
	}

	@After
	public void tearDown()
	{
		System.clearProperty(WebRequestNew.SERVER_PROPERTY);
		m_Server.Stop();
	}

	private GetCountryCode Start(String strRegion)
	{
		shadowOf((TelephonyManager) m_Context.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso(strRegion);
		GetCountryCode get = new GetCountryCode(m_Context);
		get.SetListener(new GetCountryCode.IGetCountryCodeListener()
		{
			@Override
			public void GetCountryCodeFinish(String strCode)
			{
				// Fails the test if the answer arrives on the request's own thread instead of
				// being posted to the main looper.
				assertTrue(Looper.myLooper() == Looper.getMainLooper());
				m_Calls.add("code:" + strCode);
			}

			@Override
			public void Timeout()
			{
				m_Calls.add("timeout");
			}
		});
		get.Start(null);
		return get;
	}

	private void WaitForAnswer() throws InterruptedException
	{
		// Up to 2000 rounds of 10 ms, about 20 s in all. Each round idles the main looper so that
		// answers posted from the request thread are delivered.
		for(int i = 0 ; i < 2000 && m_Calls.isEmpty() ; i++)
		{
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void taiwanGets886() throws Exception
	{
		Start("tw");
		WaitForAnswer();
		assertEquals("[code:886]", m_Calls.toString());

		// the pending timeout of a finished request stays silent
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		// Eleven seconds of looper time would run any pending timeout, yet only the one answer is
		// recorded.
		assertEquals(1, m_Calls.size());
	}

	@Test
	public void unknownRegionGivesNull() throws Exception
	{
		Start("zz");
		WaitForAnswer();
		assertEquals("[code:null]", m_Calls.toString());
	}

	@Test
	public void noServerEndsInTimeout() throws Exception
	{
		// Opening and then closing a server socket leaves a port nothing listens on, so the
		// request's connection is refused.
		ServerSocket free = new ServerSocket(0);
		System.setProperty(WebRequestNew.SERVER_PROPERTY, "127.0.0.1:" + free.getLocalPort());
		free.close();

		Start("tw");
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		// After 300 ms the failed request has had time to end, yet nothing has been reported; the
		// timeout only comes when looper time is advanced below, so it runs on the main looper's
		// clock.
		assertTrue(m_Calls.isEmpty());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertEquals("[timeout]", m_Calls.toString());
	}

	@Test
	public void nothingArrivesAfterStop() throws Exception
	{
		// Stop is called right after Start; neither an answer nor the timeout may reach the
		// listener afterwards.
		Start("tw").Stop();
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertTrue(m_Calls.isEmpty());
	}
}
