/*
 * Drives writing a printer's network details to an NFC tag from an activity. The three data fields
 * are read only when a write happens, so SetWriteInfo must come before WriteTagProcess. The dialog
 * is built on first use and then kept. WriteTagProcess is meant to be called again each time a tag
 * arrives; it takes the tag out of NFCInfo, so one tag is written once. Every close of the write
 * dialog goes through CloseWriteDialog, which is how the listener learns of it.
 */
package com.evreza.nfc.utility;

import java.io.IOException;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.evreza.pringo3.R;
import com.evreza.utility.LogManager;

/**
 * Writes the printer's Wi-Fi SSID, password and model to an NFC tag: SetWriteInfo takes the
 * data, ShowWriteDialog asks the user to hold the tag to the phone, WriteTagProcess writes it to
 * the tag the activity received (or waits for one). The dialog closes after a good write or on
 * Cancel, and the listener hears WriteDialogClose.
 */
public class NFCWrite
{
	private Activity m_Activity = null;
	private NfcListener m_Listener = null;

	private String m_strSSID = null;
	private String m_strPassword = null;
	private String m_strModel = null;

	/**
	 * Null until the first ShowWriteDialog; after that the same dialog is shown, updated and
	 * dismissed again.
	 */
	private AlertDialog m_WriteDialog = null;

	LogManager LOG = null;
	String TAG = "NFCWrite";

	public NFCWrite(Activity activity, NfcListener listener)
	{
		m_Activity = activity;
		m_Listener = listener;
		LOG = new LogManager(0);
	}

	/** strPassword null for an open network; strModel may be null. */
	public void SetWriteInfo(String strSSID, String strPassword, String strModel)
	{
		m_strSSID = strSSID;
		m_strPassword = strPassword;
		m_strModel = strModel;
	}

	/** "Hold the tag to the phone", with Cancel; shown once however often it is called. */
	public void ShowWriteDialog()
	{
		if(m_WriteDialog == null)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(m_Activity);
			builder.setIcon(android.R.drawable.ic_menu_info_details);
			builder.setTitle(R.string.NFC_WRITE_TITLE);
			builder.setMessage(R.string.NFC_WRITE_HOLD_TAG);
			// Back cannot dismiss it, so the dialog only closes through CloseWriteDialog and the
			// listener is always told.
			builder.setCancelable(false);
			builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					CloseWriteDialog();
				}
			});
			m_WriteDialog = builder.create();
		}
		// Resets the text first, since a failed write leaves its reason in the message.
		if(!m_WriteDialog.isShowing())
		{
			m_WriteDialog.setMessage(m_Activity.getString(R.string.NFC_WRITE_HOLD_TAG));
			m_WriteDialog.show();
		}
	}

	/**
	 * Writes to the tag held in nfcInfo (taken by NFCInfo.WriteNFC). Without one, foreground
	 * dispatch is set to take any tag and the dialog waits for it. A failed write keeps the
	 * dialog open with the reason, for another try.
	 */
	public void WriteTagProcess(NFCInfo nfcInfo)
	{
		if(nfcInfo.mTag == null)
		{
			NFCInfo.WriteNFC(nfcInfo, m_Activity);
			// Still no tag: the dialog stays open, and a later call with the received tag does the
			// write.
			if(nfcInfo.mTag == null)
				return;
		}

		Tag tag = nfcInfo.mTag;
		// Cleared before writing, so a repeat call without a new tag waits for one instead of
		// rewriting this tag.
		nfcInfo.mTag = null;

		NdefMessage message = NFCInfo.CreateNdefMessage(m_Activity.getPackageName(), m_strSSID, m_strPassword, m_strModel);
		int iError = WriteTag(tag, message);
		LOG.i(TAG, "WriteTagProcess result " + iError);
		// Any non-zero result is a string resource id, never 0, so 0 alone means success.
		if(iError == 0)
		{
			CloseWriteDialog();
			AlertDialog.Builder builder = new AlertDialog.Builder(m_Activity);
			builder.setMessage(R.string.NFC_WRITE_SUCCESS);
			builder.setPositiveButton(android.R.string.ok, null);
			builder.show();
		}
		else if(m_WriteDialog != null)
		{
			m_WriteDialog.setMessage(m_Activity.getString(iError) + "\n" + m_Activity.getString(R.string.NFC_WRITE_HOLD_TAG));
		}
	}

	private void CloseWriteDialog()
	{
		if(m_WriteDialog != null)
			m_WriteDialog.dismiss();
		// Called even when no dialog was ever built; the listener given to the constructor must
		// not be null.
		m_Listener.WriteDialogClose();
	}

	/** 0, or the string id of the reason the write failed. */
	private int WriteTag(Tag tag, NdefMessage message)
	{
		try
		{
			Ndef ndef = Ndef.get(tag);
			if(ndef != null)
			{
				ndef.connect();
				try
				{
					if(!ndef.isWritable())
						return R.string.NFC_WRITE_READ_ONLY;
					// E.g. a tag with 137 usable bytes and a 150-byte message is refused before
					// anything is written.
					if(ndef.getMaxSize() < message.toByteArray().length)
						return R.string.NFC_WRITE_TOO_SMALL;
					ndef.writeNdefMessage(message);
					return 0;
				}
				finally
				{
					ndef.close();
				}
			}

			// A blank tag without NDEF gets formatted and the message written in the same step.
			NdefFormatable formatable = NdefFormatable.get(tag);
			if(formatable != null)
			{
				formatable.connect();
				try
				{
					formatable.format(message);
					return 0;
				}
				finally
				{
					formatable.close();
				}
			}
			return R.string.NFC_WRITE_NOT_NDEF;
		}
		catch(IOException e)
		{
			// Connect, write and format failures, such as a tag taken away too soon, all map to
			// one message.
			LOG.e(TAG, "WriteTag: " + e.getMessage());
			return R.string.NFC_WRITE_FAIL;
		}
		catch(FormatException e)
		{
			LOG.e(TAG, "WriteTag: " + e.getMessage());
			return R.string.NFC_WRITE_FAIL;
		}
	}

	/**
	 * Watches an SSID field: its password field is enabled only while the SSID is not empty.
	 */
	public class CTextWatcher implements TextWatcher
	{
		private EditText m_PasswordEditText = null;

		public CTextWatcher(EditText passwordEditText)
		{
			m_PasswordEditText = passwordEditText;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}

		@Override
		public void afterTextChanged(Editable s)
		{
			// E.g. clearing the SSID to an empty field disables the password field; typing one
			// letter enables it again.
			m_PasswordEditText.setEnabled(s.length() > 0);
		}
	}
}
