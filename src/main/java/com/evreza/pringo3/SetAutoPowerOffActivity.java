/*
 * Builds one radio button per supported timeout and reads the printer's current timeout with
 * HitiPPR_GetAllSetting to check the matching button. When the user taps another button, it sends
 * HitiPPR_SetAutoPowerOff. Both requests answer through AutoPowerOffHandler on the main thread.
 * Radio button IDs encode the seconds as seconds + 1, and the listener and the handler both rely
 * on that.
 */
package com.evreza.pringo3;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.evreza.debug.DebugLog;
import com.evreza.printerprotocol.MSGHandler;
import com.evreza.printerprotocol.request.HitiPPR_GetAllSetting;
import com.evreza.printerprotocol.request.HitiPPR_SetAutoPowerOff;
import com.evreza.utility.LogManager;

/**
 * Chooses after how long the idle printer turns itself off: reads the printer's current choice,
 * writes the one tapped and leaves with RESULT_OK.
 */
public class SetAutoPowerOffActivity extends Activity
{
	/** The choices the printer knows, in seconds (0 = off). */
	final static int[] AUTO_POWER_OFF_SECONDS = {0, 30, 60, 120, 180, 1200, 3600};

	LogManager LOG = null;
	String TAG = getClass().getSimpleName();
	RadioGroup m_AutoPowerOffRadioGroup = null;
	ProgressBar m_ProgressBar = null;
	AutoPowerOffHandler m_AutoPowerOffHandler = null;
	HitiPPR_GetAllSetting m_HitiPPR_GetAllSetting = null;
	HitiPPR_SetAutoPowerOff m_HitiPPR_SetAutoPowerOff = null;
	/** True while the printer's current choice is being shown, so no write follows. */
	boolean m_boShowingCurrent = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_set_auto_power_off);
		LOG = new LogManager(DebugLog.SetAutoPowerOffActivity_DEBUG_LOG);

		((ImageButton)findViewById(R.id.m_BackButton)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setResult(RESULT_CANCELED, new Intent());
				finish();
			}
		});
		m_ProgressBar = (ProgressBar)findViewById(R.id.m_AutoPowerOffProgressBar);
		m_AutoPowerOffRadioGroup = (RadioGroup)findViewById(R.id.m_AutoPowerOffRadioGroup);
		for(int iSeconds : AUTO_POWER_OFF_SECONDS)
		{
			RadioButton button = new RadioButton(this);
			// ID = seconds + 1, e.g. 120 s gets ID 121. The listener subtracts 1 again, and the
			// handler adds 1 to the printer's value to find the button.
			button.setId(iSeconds + 1);
			button.setText(GetAutoPowerOffText(iSeconds));
			m_AutoPowerOffRadioGroup.addView(button);
		}
		m_AutoPowerOffRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				// -1 means the group was cleared, not that a choice was made.
				if(!m_boShowingCurrent && checkedId != -1)
					SetAutoPowerOff(checkedId - 1);
			}
		});

		m_AutoPowerOffHandler = new AutoPowerOffHandler();
		m_ProgressBar.setVisibility(View.VISIBLE);
		m_HitiPPR_GetAllSetting = new HitiPPR_GetAllSetting(this, "192.168.5.1", 54321, m_AutoPowerOffHandler);
		m_HitiPPR_GetAllSetting.start();
	}

	/**
	 * For example, 0 gives OFF, 30 gives "30" plus SECS, 60 gives "1" plus MIN, and 1200 gives
	 * "20" plus MINS; integer division drops any leftover seconds.
	 */
	String GetAutoPowerOffText(int iSeconds)
	{
		if(iSeconds == 0)
			return getString(R.string.OFF);
		if(iSeconds < 60)
			return iSeconds + " " + getString(R.string.SECS);
		return (iSeconds / 60) + " " + getString(iSeconds == 60 ? R.string.MIN : R.string.MINS);
	}

	void SetAutoPowerOff(int iSeconds)
	{
		LOG.i(TAG, "SetAutoPowerOff " + iSeconds);
		m_ProgressBar.setVisibility(View.VISIBLE);
		// A new request object is made for each tap, because a thread can be started only once.
		m_HitiPPR_SetAutoPowerOff = new HitiPPR_SetAutoPowerOff(this, "192.168.5.1", 54321, m_AutoPowerOffHandler);
		m_HitiPPR_SetAutoPowerOff.SetSeconds(iSeconds);
		m_HitiPPR_SetAutoPowerOff.start();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if(m_HitiPPR_GetAllSetting != null)
			m_HitiPPR_GetAllSetting.Stop();
		if(m_HitiPPR_SetAutoPowerOff != null)
			m_HitiPPR_SetAutoPowerOff.Stop();
	}

	/** Answers of the read and the write. */
	class AutoPowerOffHandler extends MSGHandler
	{
		@Override
		public void handleMessage(Message msg)
		{
			m_ProgressBar.setVisibility(View.GONE);
			if(msg.what == MSG_GET_ALL_SETTING)
			{
				// check() calls the listener synchronously, so setting the flag around it stops
				// the printer's own value from being written straight back.
				m_boShowingCurrent = true;
				// A printer that sends no auto_power_off value reports 0, which checks the OFF
				// button.
				m_AutoPowerOffRadioGroup.check(m_HitiPPR_GetAllSetting.GetAttrAutoPowerOffSeconds() + 1);
				m_boShowingCurrent = false;
			}
			else if(msg.what == MSG_SET_AUTO_POWER_OFF)
			{
				Toast.makeText(SetAutoPowerOffActivity.this, R.string.AUTO_POWER_OFF_SET, Toast.LENGTH_SHORT).show();
				setResult(RESULT_OK, new Intent());
				finish();
			}
			else
			{
				// Errors from either request, including MSG_ERROR_SOCKET, show the text posted
				// under MSG and keep the screen open for another choice.
				new AlertDialog.Builder(SetAutoPowerOffActivity.this).setIcon(android.R.drawable.ic_menu_info_details)
						.setTitle(R.string.ERROR).setMessage(msg.getData().getString("MSG")).setPositiveButton(R.string.OK, null).show();
			}
		}
	}
}
