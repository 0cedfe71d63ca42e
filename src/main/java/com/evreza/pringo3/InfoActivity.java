/*
 * Fills one text view with the installed package's version name and closes with RESULT_CANCELED,
 * carrying no data, when Back is tapped.
 */
package com.evreza.pringo3;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evreza.debug.DebugLog;
import com.evreza.utility.LogManager;

/**
 * The information page opened from the main menu: the app's name and version.
 */
public class InfoActivity extends Activity
{
	private TextView m_VersionTextView = null;
	private ImageButton m_BackButton = null;

	LogManager LOG = null;
	String TAG = "InfoActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		LOG = new LogManager(DebugLog.InfoActivity_DEBUG_LOG);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_info);

		// Stays empty if the package lookup fails, so the text is still formatted, just without a
		// version.
		String strVersion = "";
		try
		{
			strVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		}
		catch(PackageManager.NameNotFoundException e)
		{
			LOG.e(TAG, "version: " + e.getMessage());
		}
		m_VersionTextView = (TextView) findViewById(R.id.m_VersionTextView);
		// The version is passed as the format argument of InfoActivity_VERSION.
		m_VersionTextView.setText(getString(R.string.InfoActivity_VERSION, strVersion));

		m_BackButton = (ImageButton) findViewById(R.id.m_BackButton);
		m_BackButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}
}
