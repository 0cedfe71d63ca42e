/*
 * Shows the newest firmware found for a product ID. On Update it reads that image and hands it to
 * a HitiPPR_BurnFirmware thread, whose answer comes back through BurnFirmwareHandler on the main
 * thread. While the request runs, the screen stays on and Update and Back are disabled; the
 * handler undoes all of this for every outcome. Success shows a dialog whose OK leaves with
 * RESULT_OK, and a failure shows the error and allows another try. onDestroy stops the request so
 * that no answer reaches a finished screen.
 */
package com.evreza.pringo3;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Pair;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evreza.debug.DebugLog;
import com.evreza.printerprotocol.MSGHandler;
import com.evreza.printerprotocol.WirelessType;
import com.evreza.printerprotocol.request.HitiPPR_BurnFirmware;
import com.evreza.printerprotocol.utility.BurnFWUtility;
import com.evreza.utility.LogManager;

import java.io.IOException;

/**
 * Updates the printer's firmware with the newest image bundled for its product ID (extra
 * BUNDLE_MSG_WIRELESS_TYPE). Leaves with RESULT_OK once the printer took it.
 */
public class BurnFirmwareActivity extends Activity
{
	LogManager LOG = null;
	String TAG = getClass().getSimpleName();

	/**
	 * Kept when the starting Intent carries no BUNDLE_MSG_WIRELESS_TYPE extra.
	 */
	String m_strProductIDString = WirelessType.TYPE_P231;
	/**
	 * first is the file handed to ReadFirmware and is null when none was found; second is the raw
	 * version that DottedVersion formats for display and for the request.
	 */
	Pair<String, String> m_NewestFW = null;
	TextView m_FirmwareVersionTextView = null;
	ProgressBar m_BurnProgressBar = null;
	Button m_UpdateButton = null;
	ImageButton m_BackButton = null;
	HitiPPR_BurnFirmware m_HitiPPR_BurnFirmware = null;
	BurnFirmwareHandler m_BurnFirmwareHandler = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_burn_firmware);

		LOG = new LogManager(DebugLog.BurnFirmwareActivity_DEBUG_LOG);

		Bundle bundle = getIntent().getExtras();
		if(bundle != null && bundle.getString("BUNDLE_MSG_WIRELESS_TYPE") != null)
			m_strProductIDString = bundle.getString("BUNDLE_MSG_WIRELESS_TYPE");
		LOG.i(TAG, "product " + m_strProductIDString);

		m_BurnFirmwareHandler = new BurnFirmwareHandler();
		m_FirmwareVersionTextView = (TextView)findViewById(R.id.m_FirmwareVersionTextView);
		m_BurnProgressBar = (ProgressBar)findViewById(R.id.m_BurnProgressBar);
		m_BackButton = (ImageButton)findViewById(R.id.m_BackButton);
		m_BackButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBackButtonClicked(v);
			}
		});
		m_UpdateButton = (Button)findViewById(R.id.m_UpdateButton);
		m_UpdateButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onUpdateButtonClicked(v);
			}
		});

		m_NewestFW = BurnFWUtility.GetTheNewestFWVersion(this, m_strProductIDString, true);
		// With no image Update stays disabled, so onUpdateButtonClicked never runs with a null
		// file.
		if(m_NewestFW.first == null)
		{
			m_FirmwareVersionTextView.setText(R.string.NO_FIRMWARE_FILE);
			m_UpdateButton.setEnabled(false);
		}
		else
			m_FirmwareVersionTextView.setText(getString(R.string.FIRMWARE_NEW_VERSION) + " " + BurnFWUtility.DottedVersion(m_NewestFW.second));
	}

	public void onUpdateButtonClicked(View v)
	{
		byte[] image;
		try
		{
			// A failed read happens before any UI state changes, so the screen stays usable and
			// only an error dialog shows.
			image = BurnFWUtility.ReadFirmware(this, m_NewestFW.first);
		}
		catch(IOException e)
		{
			ShowAlertDialog(getString(R.string.NO_FIRMWARE_FILE), getString(R.string.ERROR), false);
			return;
		}
		// The printer must stay reachable and the user here until it answers.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		m_UpdateButton.setEnabled(false);
		m_BackButton.setEnabled(false);
		m_BurnProgressBar.setVisibility(View.VISIBLE);
		m_FirmwareVersionTextView.setText(R.string.BURNING_FIRMWARE);

		// start must come after SetFirmware, because Request sends the image and version stored
		// there.
		m_HitiPPR_BurnFirmware = new HitiPPR_BurnFirmware(this, "192.168.5.1", 54321, m_BurnFirmwareHandler);
		m_HitiPPR_BurnFirmware.SetFirmware(BurnFWUtility.DottedVersion(m_NewestFW.second), image);
		m_HitiPPR_BurnFirmware.start();
	}

	public void onBackButtonClicked(View v)
	{
		setResult(RESULT_CANCELED, new Intent());
		finish();
	}

	@Override
	public void onBackPressed()
	{
		// Back is ignored while a burn runs, because m_BackButton stays disabled until the handler
		// answers.
		if(m_BackButton.isEnabled())
			onBackButtonClicked(null);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Stop only stops the request posting messages, so BurnFirmwareHandler no longer touches
		// this screen's views.
		if(m_HitiPPR_BurnFirmware != null)
			m_HitiPPR_BurnFirmware.Stop();
	}

	void ShowAlertDialog(String strMSG, String strTitle, final boolean boLeave)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_menu_info_details);
		builder.setTitle(strTitle);
		builder.setMessage(strMSG);
		// The dialog can't be cancelled and closes only through OK, so a success dialog always
		// ends in RESULT_OK.
		builder.setCancelable(false);
		builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				if(boLeave)
				{
					setResult(RESULT_OK, new Intent());
					finish();
				}
			}
		});
		builder.show();
	}

	/** Answer of the firmware request. */
	class BurnFirmwareHandler extends MSGHandler
	{
		@Override
		public void handleMessage(Message msg)
		{
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			m_BurnProgressBar.setVisibility(View.GONE);
			m_BackButton.setEnabled(true);
			// Any other code, including MSG_BURN_FIRMWARE_ERROR and MSG_ERROR_SOCKET, counts as a
			// failure: Update is enabled again and the offered version is shown again.
			if(msg.what == MSG_BURN_FIRMWARE)
			{
				m_FirmwareVersionTextView.setText(getString(R.string.FIRMWARE_VERSION) + " " + m_HitiPPR_BurnFirmware.GetAttrFirmwareVersionString());
				ShowAlertDialog(getString(R.string.BURN_FIRMWARE_SUCCESS), getString(R.string.COMPLETE), true);
			}
			else
			{
				m_UpdateButton.setEnabled(true);
				m_FirmwareVersionTextView.setText(getString(R.string.FIRMWARE_NEW_VERSION) + " " + BurnFWUtility.DottedVersion(m_NewestFW.second));
				ShowAlertDialog(msg.getData().getString("MSG"), getString(R.string.ERROR), false);
			}
		}
	}
}
