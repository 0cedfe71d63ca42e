/*
 * Exercises UploadUtility, PhotoBackup and the upload services under Robolectric. AddUploadPhoto
 * queues photos as files in the upload folder. A backup pass checks the cloud setting, then the
 * network type, then membership, before it tries to send. Every test starts on a connected Wi-Fi
 * network from setUp, and backup settings are changed only through CloudSettingActivity's OK
 * button. The queue is read back as sorted file names, so the asserts can rely on a stable order.
 */
package com.evreza.service.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.CheckBox;
import android.widget.RadioButton;

import com.evreza.AppInfo.AppInfo.APP_MODE;
import com.evreza.pringo3.CloudSettingActivity;
import com.evreza.pringo3.R;
import com.evreza.trace.GlobalVariable_UserInfo;
import com.evreza.utility.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/** The cloud backup queue and the settings its upload passes honour. */
@RunWith(RobolectricTestRunner.class)
public class UploadUtilityTest
{
	private final Application m_Context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp()
	{
		SetNetwork(ConnectivityManager.TYPE_WIFI);
	}

	/**
	 * Replaces the shadow ConnectivityManager's active network with a connected, available one of
	 * the given type; the 0 is the subtype.
	 */
	private void SetNetwork(int iType)
	{
		ConnectivityManager cm = (ConnectivityManager) m_Context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, iType, 0,
				true, NetworkInfo.State.CONNECTED));
	}

	/** Chooses the cloud backup on the app's settings screen and presses OK. */
	private void SetBackup(boolean boUpload, boolean boAnyNetwork)
	{
		// setup() takes the activity through create, start and resume, so its check box, radio
		// buttons and OK button exist before they are set and clicked.
		CloudSettingActivity activity = Robolectric.buildActivity(CloudSettingActivity.class).setup().get();
		((CheckBox) activity.findViewById(R.id.m_CloudBackupApplyUploadCheckBox)).setChecked(boUpload);
		((RadioButton) activity.findViewById(boAnyNetwork ? R.id.m_NetworkUploadRadioButton : R.id.m_WifiUploadRadioButton)).setChecked(true);
		activity.findViewById(R.id.m_OKButton).performClick();
	}

	private List<String> Queue()
	{
		// list() gives only the names of files directly in the upload folder; sorting makes their
		// order independent of the file system.
		String[] names = UploadUtility.GetUploadFolder(m_Context).list();
		Arrays.sort(names);
		return Arrays.asList(names);
	}

	@Test
	public void printedPhotoIsQueuedOnlyForAVerifiedMemberWithBackupOn()
	{
		// With nobody logged in, no photo needs uploading.
		assertFalse(UploadUtility.NeedUploadPhoto(m_Context));
		UserInfo.UserLogin(m_Context, "a@b.c", "pw", 1);
		assertFalse(UploadUtility.NeedUploadPhoto(m_Context)); // backup never set
		SetBackup(true, false);
		assertTrue(UploadUtility.NeedUploadPhoto(m_Context));
		// The same user logged in again with 0 instead of 1 is not verified: NeedUploadPhoto turns
		// false, and HaveVerify on the restored user info agrees.
		UserInfo.UserLogin(m_Context, "a@b.c", "pw", 0);
		assertFalse(UploadUtility.NeedUploadPhoto(m_Context));
		GlobalVariable_UserInfo userInfo = new GlobalVariable_UserInfo(m_Context);
		userInfo.RestoreGlobalVariable();
		assertFalse(UploadUtility.HaveVerify(userInfo));

		// AddUploadPhoto queues even for the unverified user. The call with a mask writes a mask
		// file and a photo file, and the call with a null mask writes only a photo, so the queue
		// holds three files.
		UploadUtility.AddUploadPhoto(m_Context, Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888),
				Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888));
		UploadUtility.AddUploadPhoto(m_Context, Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888), null);
		List<String> queue = Queue();
		assertEquals(3, queue.size());
		assertTrue(queue.get(0).endsWith("_mask.png"));
		assertTrue(queue.get(1).endsWith("_photo.jpg"));
		assertTrue(queue.get(2).endsWith("_photo.jpg"));
	}

	@Test
	public void backupPassHonoursTheCloudSettingsScreen()
	{
		UploadUtility.AddUploadPhoto(m_Context, Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888), null);
		PhotoBackup backup = new PhotoBackup(m_Context);

		// Before any setting is saved the pass stops at UPLOAD_OFF. An unticked upload box gives
		// the same result even when any network is allowed.
		assertEquals(PhotoBackup.RESULT.UPLOAD_OFF, backup.Run());
		SetBackup(false, true);
		assertEquals(PhotoBackup.RESULT.UPLOAD_OFF, backup.Run());
		SetBackup(true, false);
		// Wi-Fi only on a mobile network stops the pass at the network check, before membership is
		// looked at, since nobody is logged in yet.
		SetNetwork(ConnectivityManager.TYPE_MOBILE);
		assertEquals(PhotoBackup.RESULT.NETWORK_NOT_ALLOWED, backup.Run());
		SetBackup(true, true);
		// With any network allowed, the pass gets as far as membership and stops at NO_MEMBER.
		assertEquals(PhotoBackup.RESULT.NO_MEMBER, backup.Run());

		// any network allowed and a member: the pass goes on to send and needs the native key
		UserInfo.UserLogin(m_Context, "a@b.c", "pw", 1);
		try
		{
			// Reaching the send step is shown by UnsatisfiedLinkError, since the native code
			// behind the key isn't loaded in the test JVM.
			backup.Run();
			fail("sent without the native key");
		}
		catch(UnsatisfiedLinkError expected)
		{
		}
		// The failed send leaves the queued photo in the folder.
		assertEquals(1, Queue().size());
	}

	@Test
	public void serviceRunsOnePassAndStopsItself() throws Exception
	{
		UploadUtility.AddUploadPhoto(m_Context, Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888), null);
		// startCommand runs onStartCommand with flags 0 and start id 1. The pass finishes
		// asynchronously, so the loop polls every 10 ms, for up to about 20 s, until the service
		// stops itself.
		UploadService service = Robolectric.buildService(UploadService.class).create().startCommand(0, 1).get();
		for(int i = 0 ; i < 2000 && !shadowOf(service).isStoppedBySelf() ; i++) Thread.sleep(10);

		assertTrue(shadowOf(service).isStoppedBySelf());
		assertEquals(1, Queue().size()); // backup off: the queue waits
	}

	@Test
	public void serviceAndJobStartAndStop()
	{
		UploadUtility.startUploadService(m_Context, APP_MODE.PRINGO);
		Intent started = shadowOf(m_Context).getNextStartedService();
		assertEquals(UploadService.class.getName(), started.getComponent().getClassName());
		// The start intent carries the app mode as its enum name under BUNDLE_MSG_APP_MODE.
		assertEquals("PRINGO", started.getStringExtra(UploadUtility.BUNDLE_MSG_APP_MODE));
		UploadUtility.stopUploadService(m_Context);
		assertEquals(UploadService.class.getName(), shadowOf(m_Context).getNextStoppedService().getComponent().getClassName());

		JobScheduler scheduler = (JobScheduler) m_Context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
		UploadUtility.startJobService(m_Context, APP_MODE.PRINGO);
		// The scheduled job is read from the shadow scheduler's pending list; after stopJobService
		// that list is empty.
		JobInfo job = scheduler.getAllPendingJobs().get(0);
		assertEquals(UploadJobService.class.getName(), job.getService().getClassName());
		assertTrue(job.isPeriodic());
		UploadUtility.stopJobService(m_Context);
		assertTrue(scheduler.getAllPendingJobs().isEmpty());
	}
}
