/*
 * Shows a screen for switching cloud upload on or off and picking between two upload methods, kept
 * through GlobalVariable_UploadInfo. onCreate loads the stored values into a checkbox and two
 * radio buttons. The OK handler writes the widget state back and persists it. While the activity
 * is resumed, NFC checking runs, and the NFCInfo it hands back is kept so onPause can pass it to
 * disableForegroundDispatch.
 */
package com.evreza.pringo3;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.evreza.nfc.utility.NFCInfo;
import com.evreza.nfc.utility.NfcListener;
import com.evreza.trace.GlobalVariable_UploadInfo;
import com.evreza.utility.LogManager;

public class CloudSettingActivity extends Activity{

	Button m_OKButton = null;
	
	ScrollView m_CloudBackupDescScrollView = null;
	
	CheckBox m_CloudBackupApplyUploadCheckBox = null;

	RadioButton m_WifiUploadRadioButton  = null;
	RadioButton m_NetworkUploadRadioButton  = null;
	
	private GlobalVariable_UploadInfo m_GVUploadInfo = null;
	
	ImageView m_TitleImageView = null;
	
	ImageButton  m_BackButton = null;
	
	TextView m_TitleTextView = null;
	
	/**
	 * Set only by the GetNfcData callback registered in onResume, so it holds null until that
	 * callback runs; onPause passes whatever it holds at that moment.
	 */
	NFCInfo mNFCInfo = null;
	
	LogManager	LOG = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_cloud_setting);
        
        LOG = new LogManager(0);
        LOG.i("CloudSettingActivity", "onCreate");
        
        m_GVUploadInfo = new GlobalVariable_UploadInfo(this);
        
        m_TitleTextView = (TextView)findViewById(R.id.m_TitleTextView);
        String TitleString = (String) this.getResources().getText(R.string.CloudSettingActivity_m_TitleTextView);
        
        m_TitleTextView.setText(TitleString);
        
        m_BackButton = (ImageButton)findViewById(R.id.m_BackButton);
        m_BackButton.setOnClickListener( new OnClickListener() {
        	public void onClick(View v) {
        		onBackButtonClicked(v);
    		}
    	});
        
        m_CloudBackupApplyUploadCheckBox = (CheckBox)findViewById(R.id.m_CloudBackupApplyUploadCheckBox);
        
        m_WifiUploadRadioButton = (RadioButton)findViewById(R.id.m_WifiUploadRadioButton);
        m_NetworkUploadRadioButton = (RadioButton)findViewById(R.id.m_NetworkUploadRadioButton); 
        
        m_CloudBackupDescScrollView = (ScrollView) findViewById(R.id.m_CloudBackupDescScrollView);

        DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		// The description area gets one third of the display height in pixels (a 1920-pixel
		// display gives 640). The value is written into the scroll view's existing LayoutParams
		// object.
		LayoutParams lp = m_CloudBackupDescScrollView.getLayoutParams();
		int iHeightPixels = dm.heightPixels;
		
		// set description area height
		lp.height = iHeightPixels/3;
        
        m_OKButton = (Button)findViewById(R.id.m_OKButton);
        m_OKButton.setOnClickListener( new OnClickListener() {
        	public void onClick(View v) {
        		onOKButtonClicked(v);
    		}
    	});
        
        // Loads the stored upload flag and method so the getters below read saved settings.
        m_GVUploadInfo.RestoreGlobalVariable();
        
        // Only a stored flag of exactly 1 checks the box; any other value leaves the checkbox as
        // the layout defines it.
        if (m_GVUploadInfo.GetUpload() == 1)
        {
        	m_CloudBackupApplyUploadCheckBox.setChecked(true);
        }
        
        // Wifi is selected by default, and only a stored method of exactly 1 moves the selection
        // to the other button.
        m_WifiUploadRadioButton.setChecked(true);
        m_NetworkUploadRadioButton.setChecked(false);
        
        if (m_GVUploadInfo.GetUploadMethod() == 1)
        {
        	m_WifiUploadRadioButton.setChecked(false);
            m_NetworkUploadRadioButton.setChecked(true);
        }
    }
	
	@Override
    protected void onStart()
    {
        super.onStart();
        
        LOG.i("CloudSettingActivity","onStart()");
    }
    
    @Override
    protected void onNewIntent(Intent intent) 
    {
        // Replaces the activity's intent so later getIntent calls return this newest intent
        // instead of the launching one.
        setIntent(intent);

        super.onNewIntent(intent);
    }
	
    @Override
    protected void onResume()
    {
        super.onResume();
                
        NFCInfo.CheckNFC(new NfcListener(), this, new NFCInfo.INfcPreview() {
            
            @Override
            public void GetNfcData(NFCInfo nfcInfo) {
                mNFCInfo = nfcInfo;
                
            }
            @Override
            public boolean IsStop() {
                // Always returning false means this preview never asks the NFC check to stop.
                return false;
            }
        });
        
        LOG.i("CloudSettingActivity","onResure()");
    }
    
    @Override
    protected void onPause()
    {
    	
        NFCInfo.disableForegroundDispatch(mNFCInfo, this);
        
        super.onPause();
        LOG.i("CloudSettingActivity","onPause()");
    }
    
    @Override
    protected void onStop()
    {
        super.onStop();
        LOG.i("CloudSettingActivity","onStop()");
    }

	@Override
	public void onDestroy()
	{
    	super.onDestroy();
    	LOG.i("CloudSettingActivity", "onDestroy");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public void onBackButtonClicked(View v)
	{    	  	
		// Back reports RESULT_CANCELED with an empty intent and saves nothing from the widgets.
		setResult(RESULT_CANCELED, new Intent());	
		finish();
	}
	
	public void onOKButtonClicked(View v)
	{
		// Reloads the stored settings before the upload flag and method are overwritten from the
		// widgets.
		m_GVUploadInfo.RestoreGlobalVariable();
		
		if (m_CloudBackupApplyUploadCheckBox.isChecked())
		{
			m_GVUploadInfo.SetUpload(1);
		}
		else
		{
			m_GVUploadInfo.SetUpload(0);
		}
		
		// The inverse of the mapping in onCreate: a checked Wifi button stores 0 and anything else
		// stores 1, the value that selects the other button on the next load.
		if (m_WifiUploadRadioButton.isChecked())
		{
			m_GVUploadInfo.SetUploadMethod(0);
		}
		else
		{
			m_GVUploadInfo.SetUploadMethod(1);
		}
		
		// After saving, the activity stays open; only a short toast confirms the change.
		m_GVUploadInfo.SaveGlobalVariableForever();
		
		Toast.makeText(getApplicationContext(), getString(R.string.SETTING_COMPLETE), Toast.LENGTH_SHORT).show();
	}
}
