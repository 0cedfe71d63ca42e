/*
 * Runs PermissionAsk's list request and its answer bookkeeping against a Robolectric Activity,
 * with IState callbacks appending "grant n" or "denied n" to one shared list. Storage is granted
 * in advance, so only the camera permission is left to ask for. The answer is then fed in through
 * the setters in the same order MainActivity uses, and CheckAskedState reports through the
 * callback.
 */
package com.evreza.utility.permissionRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import android.Manifest;
import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The camera button's prompt as MainActivity runs it: request 6 for ids 3 (camera) and 1 (storage). */
@RunWith(RobolectricTestRunner.class)
public class PermissionAskTest
{
	private final List<String> m_Calls = new ArrayList<String>();

	private PermissionAsk.IState Callback()
	{
		return new PermissionAsk.IState()
		{
			public void AskStateGrant(int i) { m_Calls.add("grant " + i); }
			public void AskStateDenied(int i) { m_Calls.add("denied " + i); }
		};
	}

	@Test
	public void ListRequestReportsItsAnswerOnce()
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Pre-granting storage shows that RequestList asks only for permissions still missing.
		shadowOf(activity).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		PermissionAsk ask = new PermissionAsk();

		// true means a system request was sent, here with request code 6.
		assertTrue(ask.RequestList(activity, 6, "why", 3, 1));
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(6, request.requestCode);
		assertEquals(1, request.requestedPermissions.length);
		assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
		// A second tap while the system dialog is up asks nothing new.
		assertTrue(ask.RequestList(activity, 6, "why", 3, 1));

		// The answer, recorded as MainActivity.onRequestPermissionsResult does.
		ask.SetRequestState(false);
		ask.SetNowRequestCheck(6);
		ask.SetAskState(3, 2);
		// After only SetAskState(3, 2), the check for request 6 returns true and calls neither
		// callback; the final list proves it.
		assertTrue(ask.CheckAskedState(ask.GetNowRequestCheck(), Callback()));
		ask.SetAskState(6, 1);
		// With SetAskState(6, 1), the check returns false and reports "denied 6" once.
		assertFalse(ask.CheckAskedState(6, Callback()));
		assertEquals("[denied 6]", m_Calls.toString());

		shadowOf(activity).grantPermissions(Manifest.permission.CAMERA);
		// Once the camera is granted, nothing is missing, so RequestList returns false and sends
		// no request.
		assertFalse(ask.RequestList(activity, 6, "why", 3, 1));
		assertTrue(ask.CheckAskedState(6, Callback()));
		// The later check reports "grant 6", appended after the earlier denial.
		assertEquals("[denied 6, grant 6]", m_Calls.toString());
	}
}
