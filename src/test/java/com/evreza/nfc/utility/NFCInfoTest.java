/*
 * Check runs NFCInfo.ChangeSSID in tag-writing mode with a listener that records "ok" plus the
 * mode on acceptance or "refused" on a rule error, and WifiRules compares the recorded list for
 * each SSID and password pair.
 */
package com.evreza.nfc.utility;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The printer Wi-Fi rules checked before the SSID and password go to the printer or a tag. */
@RunWith(RobolectricTestRunner.class)
public class NFCInfoTest
{
	private static String Check(String strSSID, String strPassword)
	{
		final List<String> result = new ArrayList<String>();
		NFCInfo.ChangeSSID(NFCInfo.NFCMode.NFCWriteTag, new NfcListener()
		{
			@Override
			public void SetSSID(NFCInfo.NFCMode nfcMode)
			{
				result.add("ok " + nfcMode);
			}

			@Override
			public void PasswordRuleError()
			{
				result.add("refused");
			}
		}, strSSID, strPassword);
		// An empty list "[]" would mean neither callback fired.
		return result.toString();
	}

	@Test
	public void WifiRules()
	{
		assertEquals("[ok NFCWriteTag]", Check("PRINGO-1A2B", "secret12"));
		// An empty password passes, while the five-letter one below is refused.
		assertEquals("[ok NFCWriteTag]", Check("PRINGO-1A2B", ""));
		assertEquals("[refused]", Check("PRINGO-1A2B", "short"));
		// This one has nine characters but is refused because it contains a non-ASCII letter.
		assertEquals("[refused]", Check("PRINGO-1A2B", "pässwort1"));
		assertEquals("[refused]", Check("", "secret12"));
		// Both an empty SSID and one of 33 characters are refused.
		assertEquals("[refused]", Check("123456789012345678901234567890123", "secret12"));
	}
}
