/*
 * Gates actions behind two small dialogs for a caller that supplies listener callbacks.
 * ShowVerifyLoginDialog reloads the stored user info. When UploadUtility reports the user
 * unverified, it shows a login dialog whose Login and Register buttons build an Intent through
 * VerifyListener and hand it back; a verified user goes straight to HaveVerified.
 * ShowVerifyHintDialog looks up the title, message and saved "not ask again" flag for a HintType
 * via NotShowAgain, then either continues at once or shows a hint dialog that may save that flag.
 * Each dialog is built on first use and kept, while its per-call click handlers are replaced on
 * every show.
 */
package com.evreza.utility;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evreza.prinfan.R;
import com.evreza.service.upload.UploadUtility;
import com.evreza.trace.GlobalVariable_OtherSetting;
import com.evreza.trace.GlobalVariable_UserInfo;
import com.evreza.utility.Verify.HintType;

public class VerifySnap {

	/**
	 * Created by CreateVerifyLoginAlertDialog on first need and kept for every later call,
	 * together with its view and buttons below.
	 */
	private Dialog m_VerifyLoginAlertDialog = null;
	private View m_VerifyLoginDialogView = null;

	private Button m_VerifyLoginOKButton = null;
	private Button m_VerifyLoginRegisterButton = null;
	private Button m_VerifyLoginNoButton = null;

	/**
	 * The hint dialog and its widgets are likewise built once in CreateVerifyHitDialog and stay
	 * null until the first hint is shown.
	 */
	private Dialog m_VerifyHintDialog = null;
	private View m_VerifyHintDialogView = null;
	private CheckBox m_NotAgainCheckBox = null;
	private Button m_VerifyHintOKButton = null;
	private Button m_VerifyHintNoButton = null;
	private TextView m_VerifyTitleTextView = null;
	private TextView m_VerifyMSGTextView = null;

	// Snap Global Variable
	private GlobalVariable_UserInfo m_GVUserInfo = null;
	/**
	 * Created lazily by ShowVerifyHintDialog; NotShowAgain and CheckNotAskAgain dereference it, so
	 * both rely on that call having run first.
	 */
	private GlobalVariable_OtherSetting m_GVOtherInfo = null;

	// Listener
	private VerifyListener m_listener = null;
	/**
	 * Replaced on each ShowVerifyHintDialog call, and the hint buttons read this field at click
	 * time, so they call whichever listener was set last.
	 */
	private VerifyHintListener m_HintListener = null;

	// Context
	private Context m_Context = null;

	public enum VERIFY_PROCESS {
		LOGIN, REGISTER
	}

	public interface VerifyListener {
		void GoToVerifyPage(Intent intent);

		void HaveVerified(Verify.VerifyToWhere nVerifyWhere);

		Intent SetVerifyPage();
	}

	public interface VerifyHintListener {
		void ContinueProcess();
	}

	public VerifySnap(Context context) {
		m_Context = context;
	}

	public void ShowVerifyLoginDialog(final Verify.VerifyToWhere nVerifyWhere,
			VerifyListener verify_listener) {

		if (m_GVUserInfo == null) {
			m_GVUserInfo = new GlobalVariable_UserInfo(m_Context);
		}

		// Reloaded on every call, not only at creation, so a verification saved since the last
		// call is seen by the check below.
		m_GVUserInfo.RestoreGlobalVariable();

		// Kept in a field rather than captured, so the dialog's buttons use the listener from the
		// latest call; with a null listener the buttons only dismiss.
		m_listener = verify_listener;

		// Have Verified or Not
		if (!UploadUtility.HaveVerify(m_GVUserInfo)) {

			// Create Dialog
			CreateVerifyLoginAlertDialog(nVerifyWhere);

			// show dialog
			m_VerifyLoginAlertDialog.show();
		} else {
			// With no listener, a verified user gets no callback at all.
			if (m_listener != null) {
				m_listener.HaveVerified(nVerifyWhere);
			}
		}
	}

	public void ShowVerifyHintDialog(final Verify.HintType hintType,
			VerifyHintListener hint_listener) {
		m_HintListener = hint_listener;

		if (m_GVOtherInfo == null) {
			m_GVOtherInfo = new GlobalVariable_OtherSetting(m_Context);
		}

		// NotShowAgain needs m_GVOtherInfo, which is why it is created just above.
		HintInfo hintInfo = NotShowAgain(hintType);

		// Not Show Again To Show Hint
		if (hintInfo.IsNotAskAgain()) {
			// A saved flag skips the dialog entirely; hint_listener must not be null here since it
			// is called without a check.
			m_HintListener.ContinueProcess();
		} else {
			CreateVerifyHitDialog(hintInfo.GetTitle(), hintInfo.GetMessage(),
					hintType);
		}
	}

	/**
	 * Reloads the stored settings, then maps the hint type to its strings and saved flag. Only
	 * SnapPrint and GeneralPrint read a flag, so CloudBack and NFCRead always return false and
	 * always show their dialog; a type matched by no case keeps empty strings and false.
	 */
	public HintInfo NotShowAgain(HintType hintType) {
		String strTitle = "";
		String strMessage = "";
		boolean bNoAskAgain = false;

		m_GVOtherInfo.RestoreGlobalVariable();

		switch (hintType) {
		case SnapPrint:
			strTitle = m_Context.getString(R.string.SNAP_PRINT_TITLE);
			strMessage = m_Context.getString(R.string.SNAP_PRINT_MSG);
			bNoAskAgain = m_GVOtherInfo.GetSnapPrintNotAskAgain();
			break;
		case GeneralPrint:
			strTitle = m_Context.getString(R.string.NO_VERIFY_TITLE);
			strMessage = m_Context.getString(R.string.NO_VERIFY_FOR_PRINT);
			bNoAskAgain = m_GVOtherInfo.GetEditPrintNotAskAgain();
			break;
		case CloudBack:
			strTitle = m_Context.getString(R.string.NO_VERIFY_TITLE);
			strMessage = m_Context.getString(R.string.NO_VERIFY_FOR_BAKEUP);
			break;
		case NFCRead:
			strTitle = m_Context.getString(R.string.NFC_APPLY_BUTTON);
			strMessage = m_Context.getString(R.string.NFC_READ_INFO);
			break;
		}

		return new HintInfo(strTitle, strMessage, bNoAskAgain);
	}

	/*****
	 * Create Verify Hit Dialog
	 *****/
	private void CreateVerifyHitDialog(String title, String msg,
			final HintType hintType) {
		// Built once and reused, so the view lookups run only on the first call; later calls only
		// refresh the text, the choices shown and the click handlers.
		if (m_VerifyHintDialog == null) {

			m_VerifyHintDialog = new Dialog(m_Context);

			m_VerifyHintDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			m_VerifyHintDialogView = View.inflate(m_Context,
					R.layout.dialog_no_verify, null);

			m_NotAgainCheckBox = (CheckBox) m_VerifyHintDialogView
					.findViewById(R.id.m_NotShowAgainCheckBox);
			m_VerifyHintOKButton = (Button) m_VerifyHintDialogView
					.findViewById(R.id.m_OKButton);
			m_VerifyHintNoButton = (Button) m_VerifyHintDialogView
					.findViewById(R.id.m_CancelButton);
			m_VerifyTitleTextView = (TextView) m_VerifyHintDialogView
					.findViewById(R.id.m_NoVerifiedTitle);
			m_VerifyMSGTextView = (TextView) m_VerifyHintDialogView
					.findViewById(R.id.m_NoVerifiedMSGTextView);

			m_VerifyHintDialog.setContentView(m_VerifyHintDialogView);
		}

		// For CloudBack and NFCRead, hiding the checkbox and No button leaves only OK, which for
		// these types just closes the dialog without calling ContinueProcess.
		if (hintType == HintType.CloudBack || hintType == HintType.NFCRead) {
			m_NotAgainCheckBox.setVisibility(View.GONE);
			m_VerifyHintNoButton.setVisibility(View.GONE);
		} else {
			m_NotAgainCheckBox.setVisibility(View.VISIBLE);
			m_VerifyHintNoButton.setVisibility(View.VISIBLE);
		}
		// Each hint starts unticked, so "not again" is saved only for the hint it was ticked on.
		m_NotAgainCheckBox.setChecked(false);

		// Handlers are set again on every call, not only at creation, because they capture this
		// call's hintType.
		m_VerifyHintOKButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Print hints: remember choice and continue the process
				if (hintType == HintType.SnapPrint
						|| hintType == HintType.GeneralPrint) {
					// The choice is saved before continuing, so the flag is already stored when
					// the caller's process runs.
					CheckNotAskAgain(hintType);
					m_HintListener.ContinueProcess();
				}

				// dismiss dialog
				m_VerifyHintDialog.dismiss();
			}
		});

		m_VerifyHintNoButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Cancel still saves a ticked checkbox but, unlike OK, never calls
				// ContinueProcess, so the caller's process stops here.
				CheckNotAskAgain(hintType);

				// dismiss dialog
				m_VerifyHintDialog.dismiss();
			}
		});

		m_VerifyTitleTextView.setText(title + "");
		m_VerifyMSGTextView.setText(msg + "");

		m_VerifyHintDialog.show();
	}

	private void CheckNotAskAgain(HintType hintType) {

		// Sign Not Ask Again
		if (m_NotAgainCheckBox.isChecked()) {
			// Reloaded just before writing so the save below writes back the current values of the
			// other stored settings and changes only one flag.
			m_GVOtherInfo.RestoreGlobalVariable();

			// Only the two print types have a flag; any other type saves the reloaded settings
			// unchanged.
			switch (hintType) {
			case SnapPrint:
				m_GVOtherInfo.SetSnapPrintNotAskAgain(true);
				break;
			case GeneralPrint:
				m_GVOtherInfo.SetEditPrintNotAskAgain(true);
				break;
			}

			m_GVOtherInfo.SaveGlobalVariable();
		}
	}

	/*****
	 * Create Dialog
	 *****/
	private void CreateVerifyLoginAlertDialog(
			final Verify.VerifyToWhere nVerifyWhere) {
		if (m_VerifyLoginAlertDialog == null) {

			m_VerifyLoginAlertDialog = new Dialog(m_Context);

			m_VerifyLoginAlertDialog
					.requestWindowFeature(Window.FEATURE_NO_TITLE);

			m_VerifyLoginDialogView = View.inflate(m_Context,
					R.layout.dialog_verify_login, null);

			m_VerifyLoginOKButton = (Button) m_VerifyLoginDialogView
					.findViewById(R.id.m_VerifyLoginOKButton);
			m_VerifyLoginRegisterButton = (Button) m_VerifyLoginDialogView
					.findViewById(R.id.m_VerifyLoginRegisterButton);
			m_VerifyLoginNoButton = (Button) m_VerifyLoginDialogView
					.findViewById(R.id.m_VerifyLoginNoButton);

			m_VerifyLoginAlertDialog.setContentView(m_VerifyLoginDialogView);

			// Set once at creation because it captures nothing from the call; the OK and Register
			// handlers below are reset each time since they capture nVerifyWhere.
			m_VerifyLoginNoButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// dismiss dialog
					m_VerifyLoginAlertDialog.dismiss();
				}
			});
		}

		m_VerifyLoginOKButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Login
				VerifyProcess(false, nVerifyWhere);

				// dismiss dialog
				m_VerifyLoginAlertDialog.dismiss();
			}
		});

		m_VerifyLoginRegisterButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Register
				VerifyProcess(true, nVerifyWhere);

				// dismiss dialog
				m_VerifyLoginAlertDialog.dismiss();
			}
		});
	}

	/*****
	 * All Verify Button Process
	 *****/
	private void VerifyProcess(boolean isRegister,
			Verify.VerifyToWhere nVerifyWhere) {

		// Create Bundle
		Bundle bundle = new Bundle();

		// Bundle - Set Verify Process(Register or Login)
		if (isRegister) {
			// An enum's toString gives the constant name, so this extra holds either LOGIN or
			// REGISTER.
			bundle.putString("BUNDLE_MSG_VERIFY_PROCESS", VERIFY_PROCESS.REGISTER.toString());
		} else {
			bundle.putString("BUNDLE_MSG_VERIFY_PROCESS", VERIFY_PROCESS.LOGIN.toString());
		}

		// Bundle - Trigger which verify button
		if (nVerifyWhere != null) {
			// The trigger extra is left out when nVerifyWhere is null, so whoever reads the Intent
			// must allow for it being absent.
			bundle.putString("BUNDLE_MSG_VERIFY_TRIGGER_BUTTON", nVerifyWhere.toString());
		}

		// Go To Verify Page
		if (m_listener != null) {
			// The listener supplies the target Intent and then receives it back with the extras
			// added; SetVerifyPage must return non-null because putExtras is called on it
			// unchecked.
			Intent intent = m_listener.SetVerifyPage();
			intent.putExtras(bundle);
			m_listener.GoToVerifyPage(intent);
		}
	}

	/**
	 * Holds NotShowAgain's result; as a non-static inner class, each instance also keeps a
	 * reference to its VerifySnap.
	 */
	class HintInfo {
		String strTitle = "";
		String strMessage = "";
		boolean bNoAskAgain = false;

		public HintInfo(String strTitle, String strMessage,
				boolean bNoAskAgain) {
			this.strTitle = strTitle;
			this.strMessage = strMessage;
			this.bNoAskAgain = bNoAskAgain;
		}

		public String GetTitle() {
			return strTitle;
		}

		public String GetMessage() {
			return strMessage;
		}

		public boolean IsNotAskAgain() {
			return bNoAskAgain;
		}
	}
}
