/*
 * Drives VerifySnap's two dialogs on a started Activity and records every listener call in
 * m_Calls, in the order the calls happen. ShowVerifyLoginDialog either reports HaveVerified at
 * once or shows a dialog whose buttons send a login or register Intent built from SetVerifyPage.
 * ShowVerifyHintDialog shows a hint whose OK calls ContinueProcess, or continues at once when its
 * "not again" tick was saved. Ticks persist in GlobalVariable_OtherSetting beyond the VerifySnap
 * instance.
 */
package com.evreza.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evreza.pringo3.R;
import com.evreza.trace.GlobalVariable_OtherSetting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The login gate and the "don't ask again" hints of VerifySnap. */
@RunWith(RobolectricTestRunner.class)
public class VerifySnapTest
{
	/**
	 * Class name given to SetVerifyPage; the tests compare the Intents handed to GoToVerifyPage
	 * against it.
	 */
	private static final String FORCE_VERIFY = "com.evreza.pringo3.ForceVerifyActivity";
	private Activity m_Activity;
	/**
	 * Holds Intents, VerifyToWhere values and "continue" strings, so both the type and the
	 * position of each entry are asserted.
	 */
	private final List<Object> m_Calls = new ArrayList<Object>();

	private final VerifySnap.VerifyListener m_Listener = new VerifySnap.VerifyListener()
	{
		@Override
		public void GoToVerifyPage(Intent intent)
		{
			m_Calls.add(intent);
		}

		@Override
		public void HaveVerified(Verify.VerifyToWhere where)
		{
			m_Calls.add(where);
		}

		@Override
		public Intent SetVerifyPage()
		{
			return new Intent().setClassName(m_Activity, FORCE_VERIFY);
		}
	};

	private final VerifySnap.VerifyHintListener m_HintListener = new VerifySnap.VerifyHintListener()
	{
		@Override
		public void ContinueProcess()
		{
			m_Calls.add("continue");
		}
	};

	@Before
	public void setUp()
	{
		// A fully set-up Activity gives the dialogs a window to show in.
		m_Activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void verifiedMemberPassesAtOnce()
	{
		UserInfo.UserLogin(m_Activity, "a@b.c", "pw", 1);
		new VerifySnap(m_Activity).ShowVerifyLoginDialog(Verify.VerifyToWhere.Member, m_Listener);

		// The listener is called before the method returns, with the same VerifyToWhere that was
		// passed in.
		assertEquals(Verify.VerifyToWhere.Member, m_Calls.get(0));
		// No dialog is ever created for this member.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void othersChooseLoginOrRegisterAndReachTheVerifyPage()
	{
		UserInfo.UserLogin(m_Activity, "a@b.c", "pw", 0); // logged in, not verified
		VerifySnap verify = new VerifySnap(m_Activity);

		verify.ShowVerifyLoginDialog(Verify.VerifyToWhere.CloudAlbum, m_Listener);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// While the dialog is up, nothing has reached the listener yet.
		assertTrue(m_Calls.isEmpty());
		dialog.findViewById(R.id.m_VerifyLoginOKButton).performClick();

		// A null VerifyToWhere is allowed; it only changes which extras the Intent carries.
		verify.ShowVerifyLoginDialog(null, m_Listener);
		ShadowDialog.getLatestDialog().findViewById(R.id.m_VerifyLoginRegisterButton).performClick();

		Intent login = (Intent) m_Calls.get(0);
		assertEquals(FORCE_VERIFY, login.getComponent().getClassName());
		assertEquals("LOGIN", login.getStringExtra("BUNDLE_MSG_VERIFY_PROCESS"));
		// The trigger extra is the enum constant's name.
		assertEquals("CloudAlbum", login.getStringExtra("BUNDLE_MSG_VERIFY_TRIGGER_BUTTON"));
		Intent register = (Intent) m_Calls.get(1);
		assertEquals("REGISTER", register.getStringExtra("BUNDLE_MSG_VERIFY_PROCESS"));
		// With a null VerifyToWhere, the register Intent carries no trigger extra at all.
		assertFalse(register.hasExtra("BUNDLE_MSG_VERIFY_TRIGGER_BUTTON"));
		// The first dialog was closed by its OK button, not by the second dialog opening.
		assertFalse(dialog.isShowing());
	}

	@Test
	public void noButtonOnlyCloses()
	{
		new VerifySnap(m_Activity).ShowVerifyLoginDialog(Verify.VerifyToWhere.Member, m_Listener);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The no button closes the dialog without calling GoToVerifyPage or HaveVerified.
		dialog.findViewById(R.id.m_VerifyLoginNoButton).performClick();

		assertFalse(dialog.isShowing());
		assertTrue(m_Calls.isEmpty());
	}

	@Test
	public void printHintTickedOnOkIsNotShownAgain()
	{
		new VerifySnap(m_Activity).ShowVerifyHintDialog(Verify.HintType.SnapPrint, m_HintListener);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The title is taken from the com.evreza.prinfan resources, not from the app's own R.
		assertEquals(m_Activity.getString(com.evreza.prinfan.R.string.SNAP_PRINT_TITLE),
				((TextView) dialog.findViewById(R.id.m_NoVerifiedTitle)).getText().toString());
		((CheckBox) dialog.findViewById(R.id.m_NotShowAgainCheckBox)).setChecked(true);
		dialog.findViewById(R.id.m_OKButton).performClick();
		// OK with the box ticked calls ContinueProcess once.
		assertEquals(1, m_Calls.size());

		new VerifySnap(m_Activity).ShowVerifyHintDialog(Verify.HintType.SnapPrint, m_HintListener);
		assertEquals(2, m_Calls.size());
		// A new VerifySnap continues straight away, and the latest dialog is still the old one, so
		// no new dialog was made.
		assertTrue(ShadowDialog.getLatestDialog() == dialog);
	}

	@Test
	public void cancelKeepsTheTickButStops()
	{
		new VerifySnap(m_Activity).ShowVerifyHintDialog(Verify.HintType.GeneralPrint, m_HintListener);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((CheckBox) dialog.findViewById(R.id.m_NotShowAgainCheckBox)).setChecked(true);
		// Cancel stops the flow without ContinueProcess but still saves the tick.
		dialog.findViewById(R.id.m_CancelButton).performClick();

		assertTrue(m_Calls.isEmpty());
		GlobalVariable_OtherSetting other = new GlobalVariable_OtherSetting(m_Activity);
		other.RestoreGlobalVariable();
		// A GeneralPrint tick is stored as the edit-print setting, and the snap-print setting
		// stays off, so each hint type keeps its own flag.
		assertTrue(other.GetEditPrintNotAskAgain());
		assertFalse(other.GetSnapPrintNotAskAgain());
	}

	@Test
	public void untickedHintAndInformationHintsShowEachTime()
	{
		VerifySnap verify = new VerifySnap(m_Activity);
		verify.ShowVerifyHintDialog(Verify.HintType.GeneralPrint, m_HintListener);
		ShadowDialog.getLatestDialog().findViewById(R.id.m_OKButton).performClick();
		// OK without a tick saves nothing, so the same hint shows again. m_Calls stays at one
		// because the second dialog is never answered.
		verify.ShowVerifyHintDialog(Verify.HintType.GeneralPrint, m_HintListener);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(1, m_Calls.size());

		// An information hint takes no listener; its OK only closes the dialog.
		new VerifySnap(m_Activity).ShowVerifyHintDialog(Verify.HintType.CloudBack, null);
		Dialog info = ShadowDialog.getLatestDialog();
		// Information hints hide the tick box and Cancel, so they cannot be turned off.
		assertEquals(View.GONE, info.findViewById(R.id.m_NotShowAgainCheckBox).getVisibility());
		assertEquals(View.GONE, info.findViewById(R.id.m_CancelButton).getVisibility());
		assertEquals(m_Activity.getString(com.evreza.prinfan.R.string.NO_VERIFY_FOR_BAKEUP),
				((TextView) info.findViewById(R.id.m_NoVerifiedMSGTextView)).getText().toString());
		info.findViewById(R.id.m_OKButton).performClick();
		assertFalse(info.isShowing());
	}

	@Test
	public void printHintAfterAnInformationHintOffersNotAgainAndCancel()
	{
		VerifySnap verify = new VerifySnap(m_Activity);
		verify.ShowVerifyHintDialog(Verify.HintType.NFCRead, null);
		ShadowDialog.getLatestDialog().findViewById(R.id.m_OKButton).performClick();
		verify.ShowVerifyHintDialog(Verify.HintType.SnapPrint, m_HintListener);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The same VerifySnap showed NFCRead first, so the print hint has to turn the tick box and
		// Cancel back on rather than keep them hidden.
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.m_NotShowAgainCheckBox).getVisibility());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.m_CancelButton).getVisibility());
	}
}
