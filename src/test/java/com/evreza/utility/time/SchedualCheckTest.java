/*
 * Checks SchedualCheck's six-day notice rule against the date it keeps in
 * GlobalVariable_OtherSetting as yyyy-MM-dd text. Each test seeds that date through StoreDate,
 * calls the check, and reads the date back through StoredDate to see whether it was rewritten.
 * IsDueTime is also tested directly, with yyyyMMdd end dates.
 */
package com.evreza.utility.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.evreza.trace.GlobalVariable_OtherSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** The new-camera-photo notice: one per six days, the date kept in GlobalVariable_OtherSetting. */
@RunWith(RobolectricTestRunner.class)
public class SchedualCheckTest
{
	private final Context m_Context = RuntimeEnvironment.getApplication();

	@Test
	public void firstNoticeIsDueThenNotAgainTheSameDay()
	{
		// With no stored date the notice is due, and today is written in its place.
		assertTrue(SchedualCheck.IsNewCameraPhotoDueTime(m_Context));
		assertEquals(DaysAgo(0), StoredDate());
		assertFalse(SchedualCheck.IsNewCameraPhotoDueTime(m_Context));
	}

	@Test
	public void dueAgainOnlyOnTheSixthDay()
	{
		StoreDate(DaysAgo(5));
		// Five days ago is not yet due, and the stored date stays as it was.
		assertFalse(SchedualCheck.IsNewCameraPhotoDueTime(m_Context));
		assertEquals(DaysAgo(5), StoredDate());

		StoreDate(DaysAgo(6));
		// Six days ago is due, and the stored date moves to today.
		assertTrue(SchedualCheck.IsNewCameraPhotoDueTime(m_Context));
		assertEquals(DaysAgo(0), StoredDate());
	}

	@Test
	public void unreadableStoredDateIsNeverDueAndKept()
	{
		StoreDate("20240101");
		// A value not in yyyy-MM-dd form is never due and is left untouched.
		assertFalse(SchedualCheck.IsNewCameraPhotoDueTime(m_Context));
		assertEquals("20240101", StoredDate());
	}

	@Test
	public void isDueTimeFromTheDayAfterTheEndDate()
	{
		// The dashes are removed because IsDueTime takes yyyyMMdd. An end date of today is not yet
		// due; yesterday is.
		assertFalse(SchedualCheck.IsDueTime(DaysAgo(0).replace("-", "")));
		assertTrue(SchedualCheck.IsDueTime(DaysAgo(1).replace("-", "")));
	}

	private String DaysAgo(int iDays)
	{
		Calendar calendar = Calendar.getInstance();
		// Calendar.add rolls over month and year boundaries, so the day count is exact on any test
		// day.
		calendar.add(Calendar.DATE, -iDays);
		// Locale.US keeps the digits ASCII whatever the default locale is.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());
	}

	private void StoreDate(String strDate)
	{
		GlobalVariable_OtherSetting setting = new GlobalVariable_OtherSetting(m_Context);
		// Restoring first keeps the other saved settings when only the photo date is changed.
		setting.RestoreGlobalVariable();
		setting.SetNewPhotoAddTime(strDate);
		setting.SaveGlobalVariableForever();
	}

	private String StoredDate()
	{
		GlobalVariable_OtherSetting setting = new GlobalVariable_OtherSetting(m_Context);
		setting.RestoreGlobalVariable();
		return setting.GetNewPhotoAddTime();
	}
}
