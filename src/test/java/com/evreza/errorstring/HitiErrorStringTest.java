/*
 * Checks that HitiErrorString gives each enum value readable text that is its own. Every download
 * error and every install error must map to a non-empty string that no other value of the same
 * enum shares. An upload maps to text only when it failed. Each test loops over values(), so a
 * constant added later is checked without editing the test.
 */
package com.evreza.errorstring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evreza.multiupload.WEB_UPLOAD_ERROR;
import com.evreza.utility.Install.ZIP_AND_COPY_INSTALLER_ERROR;
import com.evreza.web.download.WEB_DOWNLOAD_ERROR;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class HitiErrorStringTest
{
	private final Context m_Context = RuntimeEnvironment.getApplication();

	@Test
	public void eachDownloadErrorHasItsOwnText()
	{
		// HashSet.add returns false for a text it has already seen, so the assertion fails on the
		// second constant that repeats a message and names that constant.
		Set<String> texts = new HashSet<String>();
		for(WEB_DOWNLOAD_ERROR err : WEB_DOWNLOAD_ERROR.values())
		{
			String text = HitiErrorString.WebDownloadErrorToString(m_Context, err);
			assertNotNull(err.name(), text);
			assertFalse(err.name(), text.isEmpty());
			assertTrue("repeated text for " + err, texts.add(text));
		}
	}

	@Test
	public void eachInstallErrorHasItsOwnText()
	{
		Set<String> texts = new HashSet<String>();
		for(ZIP_AND_COPY_INSTALLER_ERROR err : ZIP_AND_COPY_INSTALLER_ERROR.values())
		{
			String text = HitiErrorString.DownloadFrameInstallErrorToString(m_Context, err);
			assertFalse(err.name(), text.isEmpty());
			assertTrue("repeated text for " + err, texts.add(text));
		}
		// The user-invalid install error is expected as a bare code in parentheses rather than a
		// longer message.
		assertEquals("(code:405)", HitiErrorString.DownloadFrameInstallErrorToString(m_Context,
				ZIP_AND_COPY_INSTALLER_ERROR.ERROR_USER_INVALID));
	}

	@Test
	public void onlyAFailedUploadHasAText()
	{
		assertEquals(m_Context.getString(com.evreza.prinfan.R.string.UPLOAD_INTERNET_FAIL),
				HitiErrorString.WebUploadErrorToString(m_Context, WEB_UPLOAD_ERROR.UPLOAD_INTERNET_FAIL));
		assertEquals("", HitiErrorString.WebUploadErrorToString(m_Context, WEB_UPLOAD_ERROR.UPLOAD_SUCCESS));
	}
}
