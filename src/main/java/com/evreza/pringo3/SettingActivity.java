/*
 * Shows a settings list for a printer and fills it from the printer each time the page starts.
 * onStart launches HitiPPR_GetAllSetting with SettingHandler as its callback, shows a blocking
 * hint dialog and disables the back button until the handler gets a result or an error. The result
 * case rewrites rows 0 to 3 with printer values, compares the printer firmware with the newest
 * known version and may offer an update. List positions double as request codes, so
 * DispatchCommand maps a tapped row to a child activity. The flag m_bBackSettingPage is shared by
 * the lifecycle methods and the handler: once set, onStart finishes the page and the handler drops
 * late messages.
 */
package com.evreza.pringo3;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evreza.nfc.utility.NFCInfo;
import com.evreza.nfc.utility.NfcListener;
import com.evreza.printerprotocol.MSGHandler;
import com.evreza.printerprotocol.WirelessType;
import com.evreza.printerprotocol.request.HitiPPR_GetAllSetting;
import com.evreza.printerprotocol.utility.BurnFWUtility;
import com.evreza.service.upload.UploadUtility;
import com.evreza.utility.LogManager;

import java.util.LinkedList;

public class SettingActivity extends Activity {

	LogManager LOG = null;
	String TAG = getClass().getSimpleName();

	/**
	 * These values are both list positions and request codes: SetSettingItem adds rows in this
	 * same order, so position 4 is the Wi-Fi row and its startActivityForResult uses 4.
	 */
	final int REQUEST_SETTING_ITEM_FIRMWARE_VERSION = 0;
	final int REQUEST_SETTING_ITEM_PRINTER_BATTERY_LEVEL = 1;
	final int REQUEST_SETTING_ITEM_PRINTER_STATUS = 2;
	final int REQUEST_SETTING_ITEM_AUTO_POWER_OFF = 3;
	final int REQUEST_SETTING_ITEM_PRINTER_WIFI_SETTINGS = 4;
	final int REQUEST_SETTING_ITEM_ABOUT_APP = 5;
	
	/**
	 * Localized row titles set by SetSettingItem; the handler rebuilds rows 0 to 3 from getString,
	 * not from these fields.
	 */
	String SETTING_ITEM_FIRMWARE_VERSION = null;
	String SETTING_ITEM_PRINTER_BATTERY_LEVEL = null;
	String SETTING_ITEM_PRINTER_STATUS = null;
	String SETTING_ITEM_AUTO_POWER_OFF = null;
	String SETTING_ITEM_PRINTER_WIFI_SETTINGS = null;
	String SETTING_ITEM_ABOUT_APP = null;

	/**
	 * Built once by CreateSettingHintDialog and shown again on every onStart while the printer is
	 * being read.
	 */
	AlertDialog m_SettingHintDialog = null;
	View m_SettingDialogView = null;
	ProgressBar m_SettingProgressBar = null;
	TextView m_SettingMSGTextView = null;

	/**
	 * Row texts indexed by position; indexes 0 to 3 are replaced with printer values by the
	 * handler, while the About row is drawn by the adapter without using its entry here.
	 */
	LinkedList<String> m_strSettingList = null;

	SettingAdapter m_SettingAdapter = null;
	ListView m_SettingListView = null;
	
	/**
	 * Fixed at 6 by SetSettingItem; getCount returns this, so the row count does not follow later
	 * edits to m_strSettingList.
	 */
	private int m_iTotalSetting = 0;

	SettingHandler m_SettingHandler = null;
	
	AlertDialog m_CheckBurnFWAlertDialog = null;

	ImageView m_TitleImageView = null;
	ImageButton m_BackButton = null;	
	TextView m_TitleTextView = null;
	ProgressBar m_ProgressBar = null;
	
	/**
	 * Screen size in pixels, read once in onCreate; m_iItemSize is one sixth of the width and sets
	 * row height, e.g. 1080 px wide gives 180 px rows.
	 */
	int m_iScreenWidth = 0;
	int m_iScreenHeight = 0;
	int m_iItemSize = 0;
	
	/**
	 * Set by the handler when the printer firmware number is lower than the newest known one; it
	 * gates the firmware row tap and its update icons.
	 */
	boolean m_boNewFW = false;
	
	HitiPPR_GetAllSetting m_HitiPPR_GetAllSetting = null;
	/**
	 * Defaults to P231 until the printer reports its product id; passed on to the firmware and
	 * Wi-Fi activities.
	 */
	String m_strProductIDString = WirelessType.TYPE_P231;
	
	/**
	 * SSID and key read from the printer; onBackButtonClicked returns them to the caller only when
	 * the SSID is non-empty.
	 */
	String m_SSID = "";
	String m_Password = "";
	
	/**
	 * Once true it stays true: onStart then finishes instead of fetching, and SettingHandler
	 * ignores every message.
	 */
	boolean m_bBackSettingPage = false;

	/**
	 * Filled by the CheckNFC callback in onResume and handed back to disableForegroundDispatch in
	 * onPause.
	 */
	NFCInfo mNFCInfo=null;
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);  
       
        // Android requires window features to be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.activity_setting);         
		
        //init
    	LOG = new LogManager(0);
		LOG.i(TAG, "onCreate SettingActivity");
		
		// Stops the upload service on entry; nothing in this class restarts it.
		UploadUtility.stopUploadService(SettingActivity.this);
		
        //find getWidth and getHeight of window(screen)
        DisplayMetrics dm = new DisplayMetrics(); 
        getWindowManager().getDefaultDisplay().getMetrics(dm);         
        m_iScreenWidth = dm.widthPixels;
        m_iScreenHeight = dm.heightPixels;
        
        // One sixth of the screen width becomes the standard row height used by SettingAdapter.
        m_iItemSize = m_iScreenWidth / 6;
        
        m_TitleImageView = (ImageView)findViewById(R.id.m_TitleImageView);
        
        m_TitleTextView = (TextView)findViewById(R.id.m_TitleTextView);
        String text_setting = (String)getResources().getText(R.string.SettingActivity_m_TitleTextView);
        m_TitleTextView.setText(text_setting);
        
        m_BackButton = (ImageButton)findViewById(R.id.m_BackButton);
        m_BackButton.setOnClickListener(new ImageButton.OnClickListener() {    		
	        public void onClick(View v) {        	
	        	onBackButtonClicked(v);
	        }
		});
        
        m_ProgressBar = (ProgressBar)findViewById(R.id.loadThumbnailProgressBar);        
        m_ProgressBar.setVisibility(View.VISIBLE);
    	m_ProgressBar.setVisibility(View.GONE);
        m_ProgressBar.setIndeterminate(true);
        
        m_strSettingList = new LinkedList<String>();        
        // Must run before the adapter is attached, because getCount reads m_iTotalSetting, which
        // this call sets.
        SetSettingItem();

        m_SettingListView = (ListView)findViewById(R.id.m_SettingListView);
        m_SettingListView.setOnItemClickListener(new ListView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	onSettingListViewItemClicked(parent, view, position, id);
            }
        });
                
        m_SettingListView.setCacheColorHint(0);
        if(m_SettingAdapter == null)
        	m_SettingAdapter = new SettingAdapter();
        m_SettingListView.setAdapter(m_SettingAdapter);
        m_SettingAdapter.notifyDataSetChanged();
        
        // Created here so the handler exists before onStart passes it to the settings request.
        m_SettingHandler = new SettingHandler();
	}

	@Override
	protected void onStart() 
	{
		LOG.i("onStart()", TAG);		
		super.onStart();

		// After the page has decided to close, coming back to the foreground just finishes it; the
		// result was already set by onBackButtonClicked or onActivityResult.
		if(m_bBackSettingPage == true)
			finish();
		else
		{			
			//keep screen on
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);    
	
			// Any earlier request is stopped before a new one replaces it, so only the newest
			// request is tracked in the field.
			if(m_HitiPPR_GetAllSetting != null)
				m_HitiPPR_GetAllSetting.Stop();		
			
			m_HitiPPR_GetAllSetting = new HitiPPR_GetAllSetting(this, "192.168.5.1", 54321, m_SettingHandler);
			m_HitiPPR_GetAllSetting.start();
			
			// An update prompt left from an earlier fetch is closed; the new result may show it
			// again.
			if(m_CheckBurnFWAlertDialog != null && m_CheckBurnFWAlertDialog.isShowing())
				m_CheckBurnFWAlertDialog.cancel();
			//show SettingHintDialog
			CreateSettingHintDialog();
			m_SettingHintDialog.show();
			m_BackButton.setEnabled(false);
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) 
	{
		super.onNewIntent(intent);
	}

	@Override
	protected void onResume() 
	{		
		super.onResume();

        // IsStop always returns false, and GetNfcData keeps the reported info so onPause can
        // disable foreground dispatch with it.
        NFCInfo.CheckNFC(new NfcListener(), this, new NFCInfo.INfcPreview(){
			@Override
			public boolean IsStop() {
				return false;
            }
			@Override
			public void GetNfcData(NFCInfo mNFCInfo) {
				SettingActivity.this.mNFCInfo=mNFCInfo;
            }
        });

        LOG.i("onResume()", "SettingActivity");
	}
	
	@Override
	protected void onPause() 
	{
		// Foreground dispatch is disabled before super.onPause.
		NFCInfo.disableForegroundDispatch(mNFCInfo, this);

        super.onPause();

        LOG.i("onPause()", "SettingActivity");
	}

	@Override
	protected void onStop() 
	{
	   super.onStop();
	   LOG.i("onStop()", "SettingActivity");	
		// Each stop ends the fetch and its socket. onStart always opens a fresh one.
		if(m_HitiPPR_GetAllSetting != null)
		{
			m_HitiPPR_GetAllSetting.Stop();
			m_HitiPPR_GetAllSetting.CloseSocket();
		}
	}
	
	@Override
	public void onDestroy()
	{		
		super.onDestroy();	
		
		LOG.i("onDestroy", "SettingActivity");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);	
		LOG.i("SettingActivity onActivityResult ", "" + data);
		
		// Only the Wi-Fi settings request is handled; the other request codes are ignored.
		switch (requestCode) {
		case REQUEST_SETTING_ITEM_PRINTER_WIFI_SETTINGS:
			// Result code 0 from the Wi-Fi page is passed straight on to this page's caller with
			// the same data; if that data carries extras the page marks itself as leaving.
			if(resultCode == 0)
			{
				setResult(0, data);
				
				Bundle bundle = data.getExtras();
				
				if(bundle != null)
				{
					m_bBackSettingPage = true;
				}
			}					
		}
	}
	
	public void onBackButtonClicked(View v) 
	{
		// Set first so the handler ignores any message still queued from the running request.
		m_bBackSettingPage = true;
		
		Intent intent = new Intent();
		
		// Extras are attached only when a fetch has read a non-empty SSID; otherwise the caller
		// gets result 24 with an empty intent.
		if(m_SSID.length() > 0)
		{
			Bundle bundle = new Bundle();		
			bundle.putString("BUNDLE_MSG_SSID", m_SSID);
			bundle.putString("BUNDLE_MSG_PASSWORD", m_Password);
			intent.putExtras(bundle);
		}
		
		setResult(24, intent);
		finish();		
	}		
	
	@Override
    public void onBackPressed() 
	{
		LOG.i("onBackPressed", "SettingActivity");
		onBackButtonClicked(null);
    }
	
	//SetSettingItem
	void SetSettingItem()
	{
		SETTING_ITEM_FIRMWARE_VERSION = getString(R.string.FIRMWARE_VERSION);
		SETTING_ITEM_PRINTER_BATTERY_LEVEL = getString(R.string.PRINTER_BATTERY_LEVEL);
		SETTING_ITEM_PRINTER_STATUS = getString(R.string.PRINTER_STATUS);
		SETTING_ITEM_AUTO_POWER_OFF = getString(R.string.AUTO_POWER_OFF);
		SETTING_ITEM_PRINTER_WIFI_SETTINGS= getString(R.string.PRINTER_WIFI_SETTINGS);
		SETTING_ITEM_ABOUT_APP= getString(R.string.ABOUT_APP);

		m_strSettingList.add(SETTING_ITEM_FIRMWARE_VERSION);
		m_strSettingList.add(SETTING_ITEM_PRINTER_BATTERY_LEVEL);
		m_strSettingList.add(SETTING_ITEM_PRINTER_STATUS);
		m_strSettingList.add(SETTING_ITEM_AUTO_POWER_OFF);
		m_strSettingList.add(SETTING_ITEM_PRINTER_WIFI_SETTINGS);
		m_strSettingList.add(SETTING_ITEM_ABOUT_APP);		
		
		m_iTotalSetting = m_strSettingList.size();		
	}
	
	public void onSettingListViewItemClicked(AdapterView<?> parent, View v, int position, long id) 
	{
		LOG.i("SettingName", m_strSettingList.get(position));

		DispatchCommand(position);
	}
	/**
	 * The battery, status and About rows do nothing when tapped; the firmware row opens
	 * BurnFirmwareActivity only when m_boNewFW is true. The update prompt's OK button calls this
	 * with position 0 as well.
	 */
	void DispatchCommand(int position)
	{
		if(position == REQUEST_SETTING_ITEM_FIRMWARE_VERSION)
		{
			if(m_boNewFW == true)
			{
				Intent intent = new Intent(getApplicationContext(), BurnFirmwareActivity.class);
				
				Bundle bundle = new Bundle();		
				bundle.putString("BUNDLE_MSG_WIRELESS_TYPE", m_strProductIDString);
				intent.putExtras(bundle);		
				startActivityForResult(intent, REQUEST_SETTING_ITEM_FIRMWARE_VERSION);
			}
		}
		else if(position == REQUEST_SETTING_ITEM_PRINTER_BATTERY_LEVEL)
		{	
		}
		else if(position == REQUEST_SETTING_ITEM_PRINTER_STATUS)
		{	
		}
		else if(position == REQUEST_SETTING_ITEM_AUTO_POWER_OFF)
		{
			Intent intent = new Intent(getApplicationContext(), SetAutoPowerOffActivity.class);					
			startActivityForResult(intent, REQUEST_SETTING_ITEM_AUTO_POWER_OFF);
		}
		else if(position == REQUEST_SETTING_ITEM_PRINTER_WIFI_SETTINGS)
		{
			Intent intent = new Intent(getApplicationContext(), PrinterWifiSettingActivity.class);
			Bundle bundle = new Bundle();		
			bundle.putString("BUNDLE_MSG_WIRELESS_TYPE", m_strProductIDString);
			intent.putExtras(bundle);		
			startActivityForResult(intent, REQUEST_SETTING_ITEM_PRINTER_WIFI_SETTINGS);
		}
		else if(position == REQUEST_SETTING_ITEM_ABOUT_APP)
		{			
		}
	}
	
	/**
	 * The dialog and its views are built only on the first call; later calls leave the existing
	 * dialog for onStart to show again.
	 */
	void CreateSettingHintDialog()
	{
		if(m_SettingHintDialog == null)
		{        	
			//Init SettingHintDialog
			m_SettingHintDialog = new AlertDialog.Builder(SettingActivity.this).create();
			m_SettingHintDialog.setCanceledOnTouchOutside(true);
			m_SettingHintDialog.setCancelable(true);
			m_SettingHintDialog.setTitle(R.string.GETTING_DATA_FROM_PRINTER);			
			
			LayoutInflater inflater = getLayoutInflater(); 
			m_SettingDialogView = inflater.inflate(R.layout.dialog_setting, null);
			
			m_SettingProgressBar = (ProgressBar) m_SettingDialogView.findViewById(R.id.m_SettingProgressBar);
			m_SettingProgressBar.setVisibility(View.VISIBLE);
			m_SettingProgressBar.setIndeterminate(true);
			
	        m_SettingMSGTextView = (TextView) m_SettingDialogView.findViewById(R.id.m_SettingMSGTextView);
	        m_SettingMSGTextView.setText("\n" + getString(R.string.PLEASE_WAIT) + "\n");
			
	        m_SettingHintDialog.setView(m_SettingDialogView);
	        
	        // A cancel, by the back key or a touch outside, stops the request and leaves the page
	        // with result 24, just like the back button.
	        m_SettingHintDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					if(m_HitiPPR_GetAllSetting != null)
						m_HitiPPR_GetAllSetting.Stop();		
					
					dialog.dismiss();
					onBackButtonClicked(null);					
				}
			});
		}
	}
		
	/**
	 * Posts a message with an optional string under key "MSG", the same key the error cases read
	 * back.
	 */
	void SendMessage(int MsgID, String strMSG)
	{
		Message message = Message.obtain();

		message.what = MsgID;			
		
		if(strMSG != null)
		{
			Bundle d = new Bundle();
			d.putString("MSG", strMSG);
			message.setData(d);
		}
		m_SettingHandler.sendMessage(message);
	}
	
	//SettingHandler
	class SettingHandler extends MSGHandler
	{
		@Override
		public void handleMessage(Message msg) 
		{			
			// Once the page is leaving, results and errors are ignored, so no dialog or list
			// update happens on a closing page.
			if(m_bBackSettingPage == true)
				return;
			
			switch (msg.what) 
			{				
				case MSG_GET_ALL_SETTING:
				{
					// Each case ends the waiting state the same way: the hint dialog is dismissed,
					// keep-screen-on is cleared and back is enabled again.
					m_SettingHintDialog.dismiss();
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					m_BackButton.setEnabled(true);
					
					String strGetVersion = "";
					String strUpdateVersion = "";
					
					String temp = getString(R.string.FIRMWARE_VERSION) + " " + m_HitiPPR_GetAllSetting.GetAttrFirmwareVersionString();
					// Removing then inserting at the same index keeps the list at six entries, so
					// the positions still match the request codes.
					m_strSettingList.remove(0);
					m_strSettingList.add(0, temp);
					
					strGetVersion = m_HitiPPR_GetAllSetting.GetAttrFirmwareVersionString().replace(".", "").substring(0, 4);
					LOG.i("strGetVersion", strGetVersion);

					m_strProductIDString = m_HitiPPR_GetAllSetting.GetAttrProductIDString();
					// The second value of the returned pair is taken as the newest version number
					// for this product id, in the same four-digit form.
					Pair<String, String> pairResult = BurnFWUtility.GetTheNewestFWVersion(SettingActivity.this, m_strProductIDString, true);					
					strUpdateVersion = pairResult.second;
					LOG.i("strUpdateVersion", strUpdateVersion);
					
					m_boNewFW = false;
					// m_boNewFW is reset first, so a printer already up to date clears a flag left
					// from a previous fetch; e.g. 1012 against 1015 sets it.
					if(Integer.parseInt(strGetVersion) < Integer.parseInt(strUpdateVersion))
						m_boNewFW = true;

					temp = getString(R.string.PRINTER_BATTERY_LEVEL) + " " + m_HitiPPR_GetAllSetting.GetAttrBatteryLevel();
					m_strSettingList.remove(1);
					m_strSettingList.add(1, temp);					
					
					temp = getString(R.string.PRINTER_STATUS);
					// An error description, when present, takes priority over the numeric printer
					// status.
					if(m_HitiPPR_GetAllSetting.GetAttrErrorDescription() != null)
						temp = temp + " " + m_HitiPPR_GetAllSetting.GetErrorMSG(m_HitiPPR_GetAllSetting.GetAttrErrorDescription());
					else
						temp = temp + " " + GetPrinterStatus(m_HitiPPR_GetAllSetting.GetAttrPrinterStatus());
					m_strSettingList.remove(2);
					m_strSettingList.add(2, temp);
					m_SettingAdapter.notifyDataSetChanged();
					
					temp = getString(R.string.AUTO_POWER_OFF) + " " + GetAutoPowerOff(m_HitiPPR_GetAllSetting.GetAttrAutoPowerOffSeconds());
					m_strSettingList.remove(3);
					m_strSettingList.add(3, temp);
					m_SettingAdapter.notifyDataSetChanged();
					
					// The update prompt comes after the rows are refreshed, so the firmware row
					// already shows its arrow and badge behind it.
					if(m_boNewFW == true)
						ShowBurnFWDialog();

					if(m_HitiPPR_GetAllSetting != null)
					{
						m_SSID = m_HitiPPR_GetAllSetting.GetAttrSSID();
						
						// A null security key is stored as an empty string, so the password extra
						// is never null when the back button returns it.
						if(m_HitiPPR_GetAllSetting.GetAttrSecurityKey() == null)
							m_Password = "";
						else
							m_Password= m_HitiPPR_GetAllSetting.GetAttrSecurityKey();
					}
				}
				break;
				
				// This error uses ShowErrorDialog, whose only button leaves the page.
				case MSG_GET_ALL_SETTING_ERROR:
				{	
					//=====dismiss m_SettingHintDialog=====
					m_SettingHintDialog.dismiss();
					m_BackButton.setEnabled(true);
					
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					
					Bundle d = msg.getData();
					String strTitle = getString(R.string.ERROR);
					String strMSG = null;
					
					if(d != null)
						strMSG = d.getString("MSG");
					
					ShowErrorDialog(strMSG, strTitle, android.R.drawable.ic_menu_info_details);
				}
				break;
				
				// A socket error uses ShowAlertDialog, whose button only closes it, so the user
				// stays on the page with the rows as they were.
				case MSG_ERROR_SOCKET:
				{
					m_SettingHintDialog.dismiss();
					m_BackButton.setEnabled(true);
					
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					
					Bundle d = msg.getData();
					String strTitle = getString(R.string.ERROR);
					String strMSG = null;
					
					if(d != null)
						strMSG = d.getString("MSG");
					
					ShowAlertDialog(strMSG, strTitle, android.R.drawable.ic_menu_info_details);
				}
				break;
			}
		}
	}
	
	/**
	 * Cancelable by default and its OK button does nothing, so the page stays open.
	 */
	public void ShowAlertDialog(String strMSG, String strTitle, int iIconID)
	{
		AlertDialog.Builder AlertForMSGDialog = null;    	
		AlertForMSGDialog = new AlertDialog.Builder(this);
	    AlertForMSGDialog.setIcon(iIconID);
	    AlertForMSGDialog.setTitle(strTitle);
	    AlertForMSGDialog.setMessage(strMSG);
	    AlertForMSGDialog.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) { 
	        }
	    });
	    AlertForMSGDialog.show();
	}
	
	/**
	 * Not cancelable, so the OK button, which calls onBackButtonClicked and returns result 24, is
	 * the only way to close it.
	 */
	public void ShowErrorDialog(String strMSG, String strTitle, int iIconID)
	{
		AlertDialog.Builder AlertErrorDialog = null;
	    AlertErrorDialog = new AlertDialog.Builder(this);
	    AlertErrorDialog.setCancelable(false);
	    AlertErrorDialog.setIcon(iIconID);
	    AlertErrorDialog.setTitle(strTitle);
	    AlertErrorDialog.setMessage(strMSG);
	    AlertErrorDialog.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) { 
	        	onBackButtonClicked(null);
	        }
	    });
	    AlertErrorDialog.show();
	}
	
	/**
	 * The boxed Byte is unboxed for each comparison; values outside 0 to 3 leave the result null,
	 * and string concatenation in the handler turns that into the text "null".
	 */
	String GetPrinterStatus(Byte bStatus)
	{
		String strStatus = null;
	
		if(bStatus == (byte)0)//Initializing
			strStatus = getString(R.string.PRINTER_STATUS_INITIALIZING);
		else if(bStatus == (byte)1)//Idle
			strStatus = getString(R.string.PRINTER_STATUS_IDLE);
		else if(bStatus == (byte)2)//Printing
			strStatus = getString(R.string.PRINTER_STATUS_PRINTING);
		else if(bStatus == (byte)3)//Paused
			strStatus = getString(R.string.PRINTER_STATUS_PAUSED);
		
		return strStatus;
	}//GetPrinterStatus()
	
	/**
	 * Only the listed second counts get a label, with 0 shown as off; any other count returns
	 * null.
	 */
	String GetAutoPowerOff(int iSeconds)
	{
		String strAutoPowerOff = null;
		
		if(iSeconds == 30)
			strAutoPowerOff = " 30 " + getString(R.string.SECS);
		else if(iSeconds == 60)
			strAutoPowerOff = " 1 " + getString(R.string.MIN);
		else if(iSeconds == 120)
			strAutoPowerOff = " 2 " + getString(R.string.MINS);
		else if(iSeconds == 180)
			strAutoPowerOff = " 3 " + getString(R.string.MINS);
		else if(iSeconds == 1200)
			strAutoPowerOff = " 20 " + getString(R.string.MINS);
		else if(iSeconds == 3600)
			strAutoPowerOff = " 60 " + getString(R.string.MINS);
		else if(iSeconds == 0)
			strAutoPowerOff = " " + getString(R.string.OFF);
		
		return 	strAutoPowerOff;
	}//GetAutoPowerOff()
	
	/**
	 * The title uses the ERROR string and the message suggests an update; the dialog is built
	 * once, reused, and cannot be closed by back or an outside touch.
	 */
	public void ShowBurnFWDialog()
	{
		String strTitle = getString(R.string.ERROR);
		String strMSG = getString(R.string.SUGGEST_UPDATE_FIRMWARE);

		if(m_CheckBurnFWAlertDialog == null)
		{
			m_CheckBurnFWAlertDialog = new AlertDialog.Builder(this).create();
			m_CheckBurnFWAlertDialog.setCancelable(false);
			m_CheckBurnFWAlertDialog.setCanceledOnTouchOutside(false);
			m_CheckBurnFWAlertDialog.setIcon(android.R.drawable.ic_menu_info_details);
			m_CheckBurnFWAlertDialog.setTitle(strTitle);
			m_CheckBurnFWAlertDialog.setMessage(strMSG);
			
			// By the time this runs, m_boNewFW is true, so DispatchCommand(0) opens
			// BurnFirmwareActivity.
			m_CheckBurnFWAlertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.OK), new DialogInterface.OnClickListener() {			
				@Override
				public void onClick(DialogInterface dialog, int which) {
					DispatchCommand(REQUEST_SETTING_ITEM_FIRMWARE_VERSION);
				}
			});
			
			// Cancel just closes the prompt; the firmware row stays tappable for a later update.
			m_CheckBurnFWAlertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.CANCEL), new DialogInterface.OnClickListener() {			
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
		}//if(m_CheckBurnFWAlertDialog == null)
		
		m_CheckBurnFWAlertDialog.show();
	}//void ShowBurnFWDialog()
	
	/**
	 * Returns only the bits set in both values, e.g. 0x06 & 0x04 gives 0x04; a nonzero result
	 * means a masked bit is set.
	 */
	byte CheckBit(byte cache, byte mask)
	{
		return (byte)(cache & mask);
	}
	
	/**
	 * Maps positions 0 to 5 to the same value and any other position to -1, so a row's position is
	 * its item kind.
	 */
	int GetWhatSettingItem(int iPosition)
	{
		int iWhatItem = -1;
		
		if(iPosition == REQUEST_SETTING_ITEM_FIRMWARE_VERSION)
			iWhatItem = REQUEST_SETTING_ITEM_FIRMWARE_VERSION;
		else if(iPosition == REQUEST_SETTING_ITEM_PRINTER_BATTERY_LEVEL)
			iWhatItem = REQUEST_SETTING_ITEM_PRINTER_BATTERY_LEVEL;
		else if(iPosition == REQUEST_SETTING_ITEM_PRINTER_STATUS)
			iWhatItem = REQUEST_SETTING_ITEM_PRINTER_STATUS;
		else if(iPosition == REQUEST_SETTING_ITEM_AUTO_POWER_OFF)
			iWhatItem = REQUEST_SETTING_ITEM_AUTO_POWER_OFF;
		else if(iPosition == REQUEST_SETTING_ITEM_PRINTER_WIFI_SETTINGS)
			iWhatItem = REQUEST_SETTING_ITEM_PRINTER_WIFI_SETTINGS;
		else if(iPosition == REQUEST_SETTING_ITEM_ABOUT_APP)
			iWhatItem = REQUEST_SETTING_ITEM_ABOUT_APP;
		
		return iWhatItem;
	}
	
	//SettingAdapter
	public class SettingAdapter extends BaseAdapter
	{
	    private LayoutInflater mInflater;
	    
	    public SettingAdapter()
	    {
	    	mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
	    }

	    @Override
	    public int getCount() 
	    {return m_iTotalSetting;}

	    @Override
	    public Object getItem(int position) 
	    {return position;}

	    @Override
	    public long getItemId(int position) 
	    {return position;}

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent)
	    {
	        ViewHolder holder;
	        View view;
	        
	        // New rows are inflated once and reused through the ViewHolder stored in the view's
	        // tag.
	        if(convertView == null)
	        {
	        	holder = new ViewHolder();

	            view = mInflater.inflate(R.layout.item_setting, null);	                        

	            // 實體化畫面上會出現的控制項
	            holder.textView = (TextView) view.findViewById(R.id.txtSettingName);	                            
	            
	            int iHeight = m_iItemSize;
	            // The text view is one third of the screen wide, set only when the row is first
	            // inflated.
	            int iWidth = m_iScreenWidth / 3;
	            holder.textView.setHeight(iHeight);
	            holder.textView.setWidth(iWidth);
	            holder.textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
	            
	        	holder.checkView = (ImageView) view.findViewById(R.id.CheckView);
	        	// Both images start empty; SetNextStepPhoto sets them again on every bind.
	        	holder.checkView.setImageResource(0);	        	
	        	
	            holder.updateView = (ImageView) view.findViewById(R.id.UpdateView);	            
	            holder.updateView.setImageResource(0);	            

	            view.setTag(holder);
	        }//if (convertView == null)
	        else
	        {
	            // Use holder
	            holder = (ViewHolder) convertView.getTag();	          
	            
	            view = convertView;	            
	        }
	        
	        // The position is written into the views and the holder on every bind, because a
	        // recycled row can come back at another position.
	        holder.updateView.setId(position);
	        holder.checkView.setId(position);
	        holder.textView.setId(position);
	        holder.id = position;
	        
	        SetItemText(holder);
	        
	        SetNextStepPhoto(holder);
	        
	        SetItemHeight(holder);
	        
	        return view;
	    }//public View getView(int position, View convertView, ViewGroup parent)
	    
	    /**
	     * The About row is built from three spans: the plain title, the app version in gray, and
	     * the about text in gray; the other rows use their list text as is.
	     */
	    void SetItemText(ViewHolder holder)
        {
	    	int iWhatItem = GetWhatSettingItem(holder.id);
	    	
	    	if(iWhatItem == REQUEST_SETTING_ITEM_ABOUT_APP)
	    	{
	    		SpannableString styledText = null;
	    		
	    		styledText = new SpannableString(getString(R.string.ABOUT_APP));	    		
	    		styledText.setSpan(new StyleSpan(Typeface.NORMAL), 0, getString(R.string.ABOUT_APP).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);	    		
	    		holder.textView.setText(styledText);
	    		    		
	    		//set about app version
	    		try {
					PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
					
					String strVersion = getString(R.string.ABOUT_APP_VERSION) + pInfo.versionName;
					SpannableString styledText1 = new SpannableString(strVersion);
					styledText1.setSpan(new ForegroundColorSpan(Color.GRAY), 0, strVersion.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);						
					holder.textView.append(styledText1);
					
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
		    	
		    	styledText = new SpannableString(getString(R.string.ABOUT_APP_CONTENT));		    		
	    		styledText.setSpan(new ForegroundColorSpan(Color.GRAY), 0, getString(R.string.ABOUT_APP_CONTENT).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);		    		
	    		holder.textView.append(styledText);
	    	}
	    	else
	    		holder.textView.setText(m_strSettingList.get(holder.id));
        }
	    
	    void SetNextStepPhoto(ViewHolder holder)
        {        	
	    	int iWhatItem = GetWhatSettingItem(holder.id);
	    	
	    	// Images are cleared first because a recycled row may still show arrows from its
	    	// previous position.
	    	holder.checkView.setImageResource(0);
            holder.updateView.setImageResource(0);
            
			// The auto power off and Wi-Fi rows always get an arrow; the firmware row gets the
			// arrow and update badge only while m_boNewFW is true, which the handler's
			// notifyDataSetChanged refreshes.
			if(iWhatItem == REQUEST_SETTING_ITEM_AUTO_POWER_OFF || iWhatItem == REQUEST_SETTING_ITEM_PRINTER_WIFI_SETTINGS)
			{
				holder.checkView.setImageResource(R.drawable.arrow);
			}			
			
			if(iWhatItem == REQUEST_SETTING_ITEM_FIRMWARE_VERSION)
			{
				if(m_boNewFW == true)
				{
					holder.checkView.setImageResource(R.drawable.arrow);
					holder.updateView.setImageResource(R.drawable.one_update);
				}
			}
        }//void SetNextStepPhoto(ViewHolder holder)
	    
	    void SetItemHeight(ViewHolder holder)
	    {	    	
	    	int iWhatItem = GetWhatSettingItem(holder.id);
	    	
	    	// The height is set again on each bind so a reused About row does not keep its double
	    	// height, e.g. 180 px for normal rows and 360 px for About.
	    	holder.textView.setHeight(m_iItemSize);
	    	
			if(iWhatItem == REQUEST_SETTING_ITEM_ABOUT_APP)
			{
				holder.textView.setHeight(m_iItemSize * 2);
			}	    	
        }

	    /**
	     * Caches a row's views and its position so binding needs no findViewById on reuse.
	     */
	    class ViewHolder 
	    {
	        TextView textView;	        
	        ImageView checkView;
	        ImageView updateView;
	        int id;	       
	    }
	}//public class SettingAdapter extends BaseAdapter
}//public class SettingActivity extends Activity
