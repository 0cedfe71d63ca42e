/*
 * Drives MultiUpload through a Screen listener. Its onProgress records each report and immediately
 * calls NextUpload, so the upload advances only as the listener acknowledges it. Every callback is
 * appended to m_Calls as text, and the tests compare that list. Results arrive after StartUpload
 * returns, so WaitFor sleeps and idles the main looper until the expected entry appears. The photo
 * list is the one UploadPhotoInfo.Save stores for the activity, and each test also checks what is
 * left stored after the run.
 */
package com.evreza.multiupload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evreza.errorstring.HitiErrorString;
import com.evreza.pringo3.R;
import com.evreza.utility.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Uploading the picked photos one after another, driven the way the gallery screen drives it. */
@RunWith(RobolectricTestRunner.class)
public class MultiUploadTest
{
	private Activity m_Activity;
	private MultiUpload m_Upload;
	private final List<String> m_Calls = new ArrayList<String>();
	/**
	 * Set when the upload asks for its progress dialog view; it stays null until then, and the
	 * cancel test clicks the button inside it.
	 */
	private View m_DialogView;

	/** Answers like GalleryActivity.UploadPhotoListener. */
	private class Screen implements MultiUpload.MultiUploadInterface
	{
		@Override public void UploadFail() { m_Calls.add("fail"); }
		@Override public void UploadComplete() { m_Calls.add("complete"); }
		@Override public void UploadCancel() { m_Calls.add("cancel"); }

		@Override
		public View SetProgressDialogView(int iTotal)
		{
			m_DialogView = m_Activity.getLayoutInflater().inflate(R.layout.dialog_upload_photo, null);
			return m_DialogView;
		}

		/**
		 * Recorded as "again:" plus the total, for example "again:1" for a single photo.
		 */
		@Override public void SetProgressTextView(View view, int iTotal) { m_Calls.add("again:" + iTotal); }

		@Override
		public void onProgress(int iSize, String strFile)
		{
			// Records the size reported, for example progress:2, and passes the same value to
			// NextUpload so the next step starts.
			m_Calls.add("progress:" + iSize);
			m_Upload.NextUpload(iSize);
		}

		@Override public Button SetDialogButton(View view) { return (Button) view.findViewById(R.id.m_CancelButton); }
		@Override public String SetErrorAlertBtn() { return "OK"; }
		/**
		 * The message comes from the app's error-string mapping, so the test can compare it with
		 * the UPLOAD_INTERNET_FAIL string.
		 */
		@Override public String SetErrorAlertMessage(WEB_UPLOAD_ERROR result) { return HitiErrorString.WebUploadErrorToString(m_Activity, result); }
	}

	@Before
	public void setUp()
	{
		m_Activity = Robolectric.buildActivity(Activity.class).setup().get();
		UserInfo.UserLogin(m_Activity, "a@b.c", "pw", 1);
		m_Upload = new MultiUpload(m_Activity, new Screen(), "album1");
	}

	private String Photo(String strName) throws Exception
	{
		// Creates an empty file in the app's files directory; if the file already exists,
		// createNewFile leaves it and the path is still returned.
		File file = new File(m_Activity.getFilesDir(), strName);
		file.createNewFile();
		return file.getPath();
	}

	private void WaitFor(String strCall) throws InterruptedException
	{
		// Up to 2000 rounds of 10 ms, about 20 s. On timeout it returns quietly and leaves the
		// next assertion to fail.
		for(int i = 0 ; i < 2000 && !m_Calls.contains(strCall) ; i++)
		{
			Thread.sleep(10);
			// Each round idles the main looper so callbacks posted back to it run.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void uploadStopsAtTheMissingNativeKeyAndKeepsTheSelection() throws Exception
	{
		ArrayList<UploadPhotoInfo> picked = new ArrayList<UploadPhotoInfo>();
		picked.add(new UploadPhotoInfo(Photo("a.jpg"), 1));
		picked.add(new UploadPhotoInfo(Photo("b.jpg"), 2));
		UploadPhotoInfo.Save(m_Activity, picked);

		m_Upload.StartUpload();
		WaitFor("fail");

		// Progress is reported once with the total of 2, then the run fails before the second
		// photo.
		assertEquals("[progress:2, fail]", m_Calls.toString());
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		// The alert shows the text that SetErrorAlertMessage maps from the upload result.
		assertEquals(m_Activity.getString(com.evreza.prinfan.R.string.UPLOAD_INTERNET_FAIL),
				((TextView) alert.findViewById(android.R.id.message)).getText().toString());
		// Both photos are still stored after the failure, so a later run can retry them.
		assertEquals(2, UploadPhotoInfo.Load(m_Activity).size());
	}

	@Test
	public void missingPhotoLeavesTheSelection() throws Exception
	{
		ArrayList<UploadPhotoInfo> picked = new ArrayList<UploadPhotoInfo>();
		// The first entry names a file that does not exist.
		picked.add(new UploadPhotoInfo("/nowhere/gone.jpg", 1));
		picked.add(new UploadPhotoInfo(Photo("b.jpg"), 2));
		UploadPhotoInfo.Save(m_Activity, picked);

		m_Upload.StartUpload();
		WaitFor("fail");

		List<UploadPhotoInfo> left = UploadPhotoInfo.Load(m_Activity);
		// The missing photo has been dropped from the stored list, while the real one (id 2) is
		// kept after the failure.
		assertEquals(1, left.size());
		assertEquals(2, left.get(0).m_lID);
	}

	@Test
	public void emptySelectionCompletesAndCancelStops() throws Exception
	{
		// A second instance built from the activity alone empties the stored list that m_Upload
		// reads, because the list is kept in the activity's storage.
		new MultiUpload(m_Activity).CleanUploadPhotoInfo();
		m_Upload.StartUpload();
		// With nothing to upload, progress 0 and complete are already recorded when StartUpload
		// returns, without any waiting.
		assertEquals("[progress:0, complete]", m_Calls.toString());

		ArrayList<UploadPhotoInfo> picked = new ArrayList<UploadPhotoInfo>();
		picked.add(new UploadPhotoInfo(Photo("a.jpg"), 1));
		UploadPhotoInfo.Save(m_Activity, picked);
		// The log is cleared so the second run is checked on its own.
		m_Calls.clear();
		m_Upload.StartUpload();
		// Cancel is pressed right after StartUpload, while the only photo is still being handled.
		m_DialogView.findViewById(R.id.m_CancelButton).performClick();
		Thread.sleep(300);
		// A short real pause and a looper idle let the results of the cancel arrive.
		shadowOf(Looper.getMainLooper()).idle();

		// Cancel ends the run with neither fail nor complete.
		assertEquals("[again:1, progress:1, cancel]", m_Calls.toString());
		// No error alert is left showing after the cancel.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}
}
