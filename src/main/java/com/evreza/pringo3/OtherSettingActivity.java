/*
 * Loads the stored settings into three check boxes and writes them all back through
 * GlobalVariable_OtherSetting whenever any box changes, so leaving never needs a save. The
 * print-hint box stands for two stored flags at once.
 */
package com.evreza.pringo3;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;

import com.evreza.trace.GlobalVariable_OtherSetting;
import com.evreza.utility.LogManager;

/**
 * The app's own settings: printer-nearby alerts (BLE), news and download notices (push), and
 * whether the hints before printing show again. Each change is stored at once.
 */
public class OtherSettingActivity extends Activity
{
	LogManager LOG = null;
	String TAG = getClass().getSimpleName();
	GlobalVariable_OtherSetting m_GVOtherSetting = null;
	CheckBox m_BLECheckBox = null;
	CheckBox m_GCMCheckBox = null;
	CheckBox m_PrintHintCheckBox = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_other_setting);
		LOG = new LogManager(0);

		m_GVOtherSetting = new GlobalVariable_OtherSetting(this);
		m_GVOtherSetting.RestoreGlobalVariable();

		((ImageButton)findViewById(R.id.m_BackButton)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});

		m_BLECheckBox = (CheckBox)findViewById(R.id.m_BLECheckBox);
		m_BLECheckBox.setChecked(m_GVOtherSetting.GetApplyBLE() == 1);
		m_GCMCheckBox = (CheckBox)findViewById(R.id.m_GCMCheckBox);
		m_GCMCheckBox.setChecked(m_GVOtherSetting.GetApplyGCM() == 1);
		m_PrintHintCheckBox = (CheckBox)findViewById(R.id.m_PrintHintCheckBox);
		// Checked when either hint is still shown, e.g. edit not-ask-again true and snap false
		// gives checked; saving then sets both flags from this one box.
		m_PrintHintCheckBox.setChecked(!m_GVOtherSetting.GetEditPrintNotAskAgain() || !m_GVOtherSetting.GetSnapPrintNotAskAgain());

		// The listeners are attached only after the initial setChecked calls, so loading the
		// stored state triggers no save.
		CompoundButton.OnCheckedChangeListener onChange = new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				SaveSetting();
			}
		};
		m_BLECheckBox.setOnCheckedChangeListener(onChange);
		m_GCMCheckBox.setOnCheckedChangeListener(onChange);
		m_PrintHintCheckBox.setOnCheckedChangeListener(onChange);
	}

	void SaveSetting()
	{
		// Re-reads the stored values first, so the object holds what is stored before these four
		// settings are overwritten and saved.
		m_GVOtherSetting.RestoreGlobalVariable();
		m_GVOtherSetting.SetApplyBLE(m_BLECheckBox.isChecked() ? 1 : 0);
		m_GVOtherSetting.SetApplyGCM(m_GCMCheckBox.isChecked() ? 1 : 0);
		m_GVOtherSetting.SetEditPrintNotAskAgain(!m_PrintHintCheckBox.isChecked());
		m_GVOtherSetting.SetSnapPrintNotAskAgain(!m_PrintHintCheckBox.isChecked());
		m_GVOtherSetting.SaveGlobalVariableForever();
		LOG.i(TAG, "saved");
	}

	@Override
	public void onBackPressed()
	{
		// The result carries no data, since every change is already stored.
		setResult(RESULT_CANCELED, new Intent());
		finish();
	}
}
