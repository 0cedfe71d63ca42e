/*
 * Reading goes through ReadIntent: a tag intent is parsed by ParseTag, any other intent is checked
 * for a Bundle packed by PackNFCData, and the result always gets the current NfcAdapter.
 * EnableForegroundDispatch routes new tags back to the same activity as a single-top intent,
 * filtered to the printer MIME type when reading and unfiltered when writing.
 * disableForegroundDispatch must run in onPause. Writing is split in two: WriteNFC keeps the tag,
 * and CreateNdefMessage builds the message.
 */
package com.evreza.nfc.utility;

import java.nio.charset.Charset;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;

import com.evreza.utility.LogManager;
import com.evreza.utility.Verify;

/**
 * The printer's NFC tag and what it tells: the printer's Wi-Fi SSID, password and model, and the
 * print mode the app is in because of it (NFC for a fresh tag, PassNFCData while it is handed on
 * between screens, NormalMain without one). The statics read the tag from an activity's intent,
 * turn foreground dispatch on and off, and pack the data into a Bundle for the next screen.
 *
 * The tag holds an NDEF message with a MIME record of type MIME_TYPE whose payload is UTF-8
 * lines "ssid=...", "password=..." (absent for an open network) and "model=...", followed by an
 * Android application record of the app.
 */
public class NFCInfo
{
	public static final String MIME_TYPE = "application/vnd.com.evreza.printer";

	/**
	 * These line prefixes are matched with startsWith when parsing, so the order of lines in the
	 * payload does not matter.
	 */
	static final String KEY_SSID		= "ssid=";
	static final String KEY_PASSWORD	= "password=";
	static final String KEY_MODEL		= "model=";

	/**
	 * Bundle keys shared by PackNFCData and GetNFCPackData; the presence of the mode key alone
	 * marks a packed Bundle.
	 */
	static final String BUNDLE_MSG_NFC_MODE		= "BUNDLE_MSG_NFC_MODE";
	static final String BUNDLE_MSG_NFC_SSID		= "BUNDLE_MSG_NFC_SSID";
	static final String BUNDLE_MSG_NFC_PASSWORD	= "BUNDLE_MSG_NFC_PASSWORD";
	static final String BUNDLE_MSG_NFC_MODEL	= "BUNDLE_MSG_NFC_MODEL";

	/** Longest SSID Wi-Fi allows, and the WPA passphrase length limits. */
	static final int MAX_SSID_LENGTH		= 32;
	static final int MIN_PASSWORD_LENGTH	= 8;
	static final int MAX_PASSWORD_LENGTH	= 63;

	/** What the next tag is taken for: read, or written with the printer's or the tag fields. */
	public enum NFCMode
	{
		NFCRead,
		NFCWritePrinter,
		NFCWriteTag
	}

	/** Hears the NFCInfo of a screen's check; GetNfcData comes before the check returns. */
	public interface INfcPreview
	{
		void GetNfcData(NFCInfo nfcInfo);
		boolean IsStop();
	}

	public String mSSID = null;
	public String mPassword = null;
	public String mModel = null;
	/**
	 * Stays NormalMain unless a printer tag sets NFC or a packed Bundle carries another mode.
	 */
	public Verify.PrintMode mPrintMode = Verify.PrintMode.NormalMain;
	public NFCMode mNFCTag = NFCMode.NFCRead;
	/** null when the phone has no NFC. */
	public NfcAdapter mNfcAdapter = null;

	/** A tag taken from the intent for writing; used once. */
	Tag mTag = null;
	/** The intent held a tag that is not the printer's. */
	boolean m_boForeignTag = false;

	static LogManager LOG = new LogManager(0);
	static String TAG = "NFCInfo";

	public NFCInfo()
	{
	}

	/** A copy of nfcInfo (the tag held for writing excepted), or a new NFCInfo for null. */
	public static NFCInfo NewNFCInfo(NFCInfo nfcInfo)
	{
		// mTag is not copied, so a tag held for writing stays with only one instance.
		NFCInfo info = new NFCInfo();
		if(nfcInfo != null)
		{
			info.mSSID = nfcInfo.mSSID;
			info.mPassword = nfcInfo.mPassword;
			info.mModel = nfcInfo.mModel;
			info.mPrintMode = nfcInfo.mPrintMode;
			info.mNFCTag = nfcInfo.mNFCTag;
			info.mNfcAdapter = nfcInfo.mNfcAdapter;
			info.m_boForeignTag = nfcInfo.m_boForeignTag;
		}
		return info;
	}

	/**
	 * A screen's NFC check on resume: reads the activity's intent (a printer tag gives mode NFC
	 * and listener.ReadNFCSuccess, data packed by an earlier screen keeps its mode, anything else
	 * gives NormalMain), turns on foreground dispatch for printer tags and hands the result to
	 * preview.GetNfcData before returning. Nothing happens when preview.IsStop() is true.
	 */
	public static void CheckNFC(NfcListener listener, Activity activity, INfcPreview preview)
	{
		// The stop check comes before the intent is read, so a stopped screen neither reports
		// ReadNFCSuccess nor turns on dispatch.
		if(preview.IsStop())
			return;

		NFCInfo info = ReadIntent(activity, activity.getIntent(), listener);
		// Read mode, so while this activity is in front only printer tags come back to it.
		EnableForegroundDispatch(info, activity, false);
		preview.GetNfcData(info);
	}

	/**
	 * The home screen's look at the intent it was started or resumed with (may be null): as
	 * CheckNFC, without turning on foreground dispatch (NfcEnableNdefExchangeMode does).
	 */
	public static void PreviewNFCData(Activity activity, INfcPreview preview, NfcListener listener)
	{
		if(preview.IsStop())
			return;

		NFCInfo info = ReadIntent(activity, activity.getIntent(), listener);
		preview.GetNfcData(info);
	}

	/** Turns on foreground dispatch for printer tags on the home screen; returns nfcInfo. */
	public static NFCInfo NfcEnableNdefExchangeMode(NFCInfo nfcInfo, Activity activity)
	{
		if(nfcInfo == null)
			nfcInfo = new NFCInfo();
		EnableForegroundDispatch(nfcInfo, activity, false);
		return nfcInfo;
	}

	/**
	 * Write mode of the printer Wi-Fi screen: foreground dispatch takes any tag, and a tag the
	 * activity's intent brings is kept in nfcInfo for NFCWrite (once: it is taken off the intent).
	 */
	public static NFCInfo WriteNFC(NFCInfo nfcInfo, Activity activity)
	{
		if(nfcInfo == null)
			nfcInfo = new NFCInfo();
		// Dispatch is turned on before the intent is checked. Removing EXTRA_TAG means a later
		// call on the same intent, such as the next onResume, does not take the tag again.
		EnableForegroundDispatch(nfcInfo, activity, true);

		Intent intent = activity.getIntent();
		if(IsTagIntent(intent))
		{
			Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
			if(tag != null)
			{
				nfcInfo.mTag = tag;
				intent.removeExtra(NfcAdapter.EXTRA_TAG);
			}
		}
		return nfcInfo;
	}

	/** Turns foreground dispatch off; nfcInfo may be null. Call before super.onPause(). */
	public static void disableForegroundDispatch(NFCInfo nfcInfo, Activity activity)
	{
		// Uses the adapter stored in nfcInfo when there is one; on a phone without NFC the method
		// returns here.
		NfcAdapter adapter = (nfcInfo != null) ? nfcInfo.mNfcAdapter : NfcAdapter.getDefaultAdapter(activity);
		if(adapter == null)
			return;
		try
		{
			adapter.disableForegroundDispatch(activity);
		}
		catch(IllegalStateException e)
		{
			LOG.e(TAG, "disableForegroundDispatch: " + e.getMessage());
		}
	}

	/** false only when nfcInfo comes from a tag that is not the printer's; null is true. */
	public static boolean IsNFCForHitiApp(NFCInfo nfcInfo)
	{
		// Also true for data from a packed Bundle or from no tag at all, because only ParseTag
		// sets the foreign flag to true (NewNFCInfo copies it).
		return nfcInfo == null || !nfcInfo.m_boForeignTag;
	}

	/** The data to hand to the next screen; an empty Bundle for null. */
	public static Bundle PackNFCData(NFCInfo nfcInfo)
	{
		Bundle bundle = new Bundle();
		if(nfcInfo == null)
			return bundle;

		// The mode is stored by enum name, and GetNFCPackData reads it back with valueOf. The
		// adapter and the write tag are not packed.
		bundle.putString(BUNDLE_MSG_NFC_MODE, nfcInfo.mPrintMode.toString());
		bundle.putString(BUNDLE_MSG_NFC_SSID, nfcInfo.mSSID);
		bundle.putString(BUNDLE_MSG_NFC_PASSWORD, nfcInfo.mPassword);
		bundle.putString(BUNDLE_MSG_NFC_MODEL, nfcInfo.mModel);
		return bundle;
	}

	/** Reverse of PackNFCData: null when the intent carries no packed data. */
	public static NFCInfo GetNFCPackData(Intent intent)
	{
		if(intent == null || intent.getExtras() == null)
			return null;

		Bundle bundle = intent.getExtras();
		String strMode = bundle.getString(BUNDLE_MSG_NFC_MODE);
		// A missing mode key means the extras came from somewhere else; the null return makes
		// ReadIntent start a fresh NFCInfo.
		if(strMode == null)
			return null;

		NFCInfo info = new NFCInfo();
		try
		{
			info.mPrintMode = Verify.PrintMode.valueOf(strMode);
		}
		catch(IllegalArgumentException e)
		{
			// An unknown mode name makes the whole Bundle count as absent rather than partly read.
			return null;
		}
		info.mSSID = bundle.getString(BUNDLE_MSG_NFC_SSID);
		info.mPassword = bundle.getString(BUNDLE_MSG_NFC_PASSWORD);
		info.mModel = bundle.getString(BUNDLE_MSG_NFC_MODEL);
		return info;
	}

	/**
	 * Checks the printer's Wi-Fi data before it is written: 1 to 32 characters of SSID, and a
	 * password that is empty (open network) or 8 to 63 printable ASCII characters. Then
	 * listener.SetSSID(nfcMode), or listener.PasswordRuleError().
	 */
	public static void ChangeSSID(NFCMode nfcMode, NfcListener listener, String strSSID, String strPassword)
	{
		boolean boSSID = strSSID != null && strSSID.length() > 0 && strSSID.length() <= MAX_SSID_LENGTH;
		// The regex admits only space through tilde, so any non-ASCII or control character fails.
		// For example, abcdefgh passes, while abc (3 characters) and any 64-character passphrase
		// fail.
		boolean boPassword = strPassword == null || strPassword.length() == 0
				|| (strPassword.length() >= MIN_PASSWORD_LENGTH && strPassword.length() <= MAX_PASSWORD_LENGTH
					&& strPassword.matches("[\\x20-\\x7E]+"));

		if(boSSID && boPassword)
			listener.SetSSID(nfcMode);
		else
			listener.PasswordRuleError();
	}

	/** The model written to the tag: the printer's product ID, or null when it is unknown. */
	public static String GetPrinterModelForNFC(String strProductID)
	{
		if(strProductID == null || strProductID.length() == 0)
			return null;
		return strProductID;
	}

	/** The NDEF message NFCWrite puts on a tag; see the class comment. */
	static NdefMessage CreateNdefMessage(String strPackage, String strSSID, String strPassword, String strModel)
	{
		StringBuilder payload = new StringBuilder();
		// Each line ends in a newline and ParseTag splits on newlines, so a value containing a
		// newline would be cut there.
		payload.append(KEY_SSID).append(strSSID).append('\n');
		// A null password leaves out the line, which ParseTag reads back as a null mPassword, the
		// open-network case.
		if(strPassword != null)
			payload.append(KEY_PASSWORD).append(strPassword).append('\n');
		if(strModel != null)
			payload.append(KEY_MODEL).append(strModel).append('\n');

		NdefRecord record = NdefRecord.createMime(MIME_TYPE, payload.toString().getBytes(Charset.forName("UTF-8")));
		// The application record follows the MIME record, and Android uses it to open this package
		// when the tag is scanned, or its store page when the app is not installed. ParseTag looks
		// only at the MIME record.
		return new NdefMessage(record, NdefRecord.createApplicationRecord(strPackage));
	}

	static boolean IsTagIntent(Intent intent)
	{
		if(intent == null || intent.getAction() == null)
			return false;
		String strAction = intent.getAction();
		// All three tag actions count, so a tag is read whichever dispatch route delivered it.
		return NfcAdapter.ACTION_NDEF_DISCOVERED.equals(strAction)
				|| NfcAdapter.ACTION_TECH_DISCOVERED.equals(strAction)
				|| NfcAdapter.ACTION_TAG_DISCOVERED.equals(strAction);
	}

	private static NFCInfo ReadIntent(Activity activity, Intent intent, NfcListener listener)
	{
		NFCInfo info = null;
		if(IsTagIntent(intent))
		{
			info = ParseTag(intent);
			// info is never null here, because every path of ParseTag returns an object.
			LOG.i(TAG, "tag read, printer: " + !info.m_boForeignTag);
		}
		else
		{
			info = GetNFCPackData(intent);
			if(info == null)
				info = new NFCInfo();
		}
		// Set after parsing because neither ParseTag nor GetNFCPackData fills in the adapter.
		info.mNfcAdapter = NfcAdapter.getDefaultAdapter(activity);

		// Fires for a fresh printer tag, and also for a packed Bundle whose mode is NFC.
		if(info.mPrintMode == Verify.PrintMode.NFC && listener != null)
			listener.ReadNFCSuccess(activity, info);
		return info;
	}

	private static NFCInfo ParseTag(Intent intent)
	{
		NFCInfo info = new NFCInfo();
		// Starts as foreign and becomes a printer tag only once a matching MIME record yields a
		// non-empty SSID.
		info.m_boForeignTag = true;

		Parcelable[] messages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
		if(messages == null)
			return info;

		for(Parcelable message : messages)
		{
			if(!(message instanceof NdefMessage))
				continue;
			for(NdefRecord record : ((NdefMessage) message).getRecords())
			{
				// The type bytes are compared as ASCII text with the exact MIME string, so a
				// record with another type or other letter case is skipped.
				if(record.getTnf() != NdefRecord.TNF_MIME_MEDIA
						|| !MIME_TYPE.equals(new String(record.getType(), Charset.forName("US-ASCII"))))
					continue;

				String strPayload = new String(record.getPayload(), Charset.forName("UTF-8"));
				// Unknown lines are ignored, and a repeated key keeps its last value.
				for(String strLine : strPayload.split("\n"))
				{
					if(strLine.startsWith(KEY_SSID))
						info.mSSID = strLine.substring(KEY_SSID.length());
					else if(strLine.startsWith(KEY_PASSWORD))
						info.mPassword = strLine.substring(KEY_PASSWORD.length());
					else if(strLine.startsWith(KEY_MODEL))
						info.mModel = strLine.substring(KEY_MODEL.length());
				}
				// The first record with an SSID wins. A matching record without one is passed over
				// and the search goes on, keeping any password or model that record set.
				if(info.mSSID != null && info.mSSID.length() > 0)
				{
					info.m_boForeignTag = false;
					info.mPrintMode = Verify.PrintMode.NFC;
					return info;
				}
			}
		}
		return info;
	}

	/** Printer tags only for reading; any tag (blank or foreign ones too) for writing. */
	private static void EnableForegroundDispatch(NFCInfo info, Activity activity, boolean boWrite)
	{
		NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity);
		info.mNfcAdapter = adapter;
		if(adapter == null)
			return;

		// SINGLE_TOP makes a tag scanned while the activity is on top arrive at onNewIntent of the
		// same instance instead of starting a new one.
		Intent intent = new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// The system adds the tag to this intent, so it must stay mutable.
		int iFlags = (Build.VERSION.SDK_INT >= 31) ? PendingIntent.FLAG_MUTABLE : 0;
		PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, intent, iFlags);

		// Null filters with null tech lists make the adapter dispatch every tag, which write mode
		// needs so that blank tags reach it.
		IntentFilter[] filters = null;
		if(!boWrite)
		{
			IntentFilter filter = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
			try
			{
				filter.addDataType(MIME_TYPE);
			}
			catch(IntentFilter.MalformedMimeTypeException e)
			{
				LOG.e(TAG, e.getMessage());
			}
			filters = new IntentFilter[]{filter};
		}

		try
		{
			adapter.enableForegroundDispatch(activity, pendingIntent, filters, null);
		}
		catch(IllegalStateException e)
		{
			// Only a resumed activity may turn it on.
			LOG.e(TAG, "enableForegroundDispatch: " + e.getMessage());
		}
	}
}
