/*
 * Logs a member in and out through UserInfo and checks which name FabricLog.getUser reports in
 * each state. It also checks how ChangeUserDueToOtherApp leaves the stored login, the uploader and
 * the stored credentials.
 */
package com.evreza.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.evreza.utility.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The user attached to analytics events: the logged-in member, else the install's public account. */
@RunWith(RobolectricTestRunner.class)
public class FabricLogTest
{
	private final Context m_Context = RuntimeEnvironment.getApplication();

	@Test
	public void eventUserIsTheMemberWhileLoggedIn()
	{
		UserInfo.UserLogin(m_Context, "ann@mail.test", "pw", 1);
		assertTrue(UserInfo.HaveLogin(m_Context));
		assertEquals("ann@mail.test", FabricLog.getUser(m_Context));
	}

	@Test
	public void eventUserFallsBackToTheSamePublicAccountAfterLogout()
	{
		UserInfo.UserLogin(m_Context, "ann@mail.test", "pw", 1);
		UserInfo.UserLogout(m_Context);
		assertFalse(UserInfo.HaveLogin(m_Context));

		String strPublic = FabricLog.getUser(m_Context);
		// The fallback must be a real account name, neither the text null nor the member who just
		// logged out.
		assertFalse(strPublic.equals("null") || strPublic.equals("ann@mail.test"));
		// A second call returns the same name, so the public account is kept rather than made anew
		// on each call.
		assertEquals(strPublic, FabricLog.getUser(m_Context));
	}

	@Test
	public void otherAppsUserEndsTheLoginHere()
	{
		UserInfo.UserLogin(m_Context, "ann@mail.test", "pw", 1);
		// GetUP gives the stored pair for the current uploader, and its second part is the
		// password saved at login.
		assertEquals("pw", UserInfo.GetUP(m_Context, UserInfo.GetUploader(m_Context)).second);

		UserInfo.ChangeUserDueToOtherApp(m_Context, "bob@mail.test");
		// After the switch no member is logged in, the uploader is the other app's user, and no
		// credentials are stored for that user.
		assertNull(UserInfo.GetUser(m_Context));
		assertEquals("bob@mail.test", UserInfo.GetUploader(m_Context));
		assertNull(UserInfo.GetUP(m_Context, "bob@mail.test"));
	}
}
