/*
 * Date checks for scheduling: one decides whether the new-photo notice is due and stamps the time
 * it fires, the other compares now with a yyyymmdd end date.
 */
package com.evreza.utility.time;

import android.content.Context;

import com.evreza.trace.GlobalVariable_OtherSetting;
import com.evreza.utility.MobileInfo;

import java.util.Calendar;

public class SchedualCheck
{
	public static boolean IsNewCameraPhotoDueTime(Context context)
	{
		boolean bDue;
		GlobalVariable_OtherSetting otherInfo = new GlobalVariable_OtherSetting(context);
		otherInfo.RestoreGlobalVariable();
		String stime = otherInfo.GetNewPhotoAddTime();	
		// With no stored stamp, the first call stores one and reports due, so the very first photo
		// always notifies.
		if(stime.isEmpty()) // record current time
		{
			otherInfo.SetNewPhotoAddTime(MobileInfo.GetSQLDateStamp());
			otherInfo.SaveGlobalVariable();
			bDue = true;
		}
		else
		{
			try
			{
				bDue= false;
				// valueOf needs the yyyy-mm-dd form and yields midnight. A stamp on day D becomes
				// midnight of D+6, so any moment from then on counts as due.
				java.sql.Date sqlTime = java.sql.Date.valueOf(stime);
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(sqlTime);
				calendar.add(Calendar.DATE, 6);
				Calendar now = Calendar.getInstance();							
				if(now.after(calendar)) // check now time is after last schedule + 6 days
				{
					otherInfo.SetNewPhotoAddTime(MobileInfo.GetSQLDateStamp());
					otherInfo.SaveGlobalVariable();
					bDue = true;
				}
			}
			catch(IllegalArgumentException e)
			{
				bDue = false;
			}
		}
		return bDue;
	}
	
	/**
	 * IsDueTime
	 * @param EndTime yyyymmdd
	 * @return
	 */
	public static boolean IsDueTime(String EndTime) // EndTime= yyyymmdd
	{
	    Calendar now = Calendar.getInstance();
	    Calendar end = Calendar.getInstance();
	    // Characters 0–3 are the year, 4–5 the month minus one because Calendar months start at
	    // zero, and 6–7 the day. The current time of day is kept.
	    end.set(Integer.parseInt(EndTime.substring(0, 4)),Integer.parseInt(EndTime.substring(4, 6))-1,Integer.parseInt(EndTime.substring(6, 8)));
	    if(now.after(end))
	    {
	    	return true;
	    }
	    else
	    {
	    	return false;
	    }
	}
}
