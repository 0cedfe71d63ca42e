/*
 * Settings hub that opens three sub-screens, and before the main setting screen makes sure the
 * phone is on the printer's Wi-Fi. The Setting button compares the current network with the stored
 * default SSID. It then opens SettingActivity directly, asks which network to use, or starts a
 * ConnectPrinter whose success or failure callback ends the flow. On Android M and later, choosing
 * the last network first passes through the location permission and settings callbacks, which lead
 * to changeSSID. An SSID that SettingActivity returns is checked against the stored default in
 * onResume, and mLocationSettingOpen gates that work.
 */
package com.evreza.pringo3;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evreza.location.ILocation;
import com.evreza.location.LocationSetting;
import com.evreza.location.PermissionCheck;
import com.evreza.nfc.utility.NFCInfo;
import com.evreza.nfc.utility.NfcListener;
import com.evreza.trace.GlobalVariable_UserInfo;
import com.evreza.trace.GlobalVariable_WifiAutoConnectInfo;
import com.evreza.utility.LogManager;
import com.evreza.utility.Verify;
import com.evreza.utility.VerifySnap;
import com.evreza.utility.wifi.WifiAutoConnect;
import com.evreza.utility.wifi.WifiSetting;

/**
 * Implements ILocation.ISetting so that LocationSetting can ask for the explain text and report
 * back through onLocationSettingOpen.
 */
public class SelectSettingActivity extends Activity  implements ILocation.ISetting {

    // UI object
    Button m_SettingButton = null ;
    Button m_OtherSettingButton = null ;
    Button m_CloudSettingButton = null ;

    /**
     * Holds the latest connect attempt. Each connect from onSettingButtonClicked or changeSSID
     * replaces it, and the progress dialog's cancel listener stops whichever one is held here at
     * cancel time.
     */
    ConnectPrinter m_ConnectPrinter = null ;
    /**
     * Built once by CreateConnectWifiHintDialog and reused afterwards; later calls only change the
     * two radio button labels.
     */
    AlertDialog m_ConnectWifiHintDialog = null ;
    View m_ConnectWifiDialogView = null ;
    RadioGroup m_ConnectWifiRadioGroup = null ;
    RadioButton m_CurrentConnectRadioButton = null ;
    RadioButton m_LastConnectRadioButton = null ;
    Button m_CancelButton = null ;
    Button m_OKButton = null ;
    
    /**
     * Progress dialog shown while ConnectPrinter runs. It is built once, and StartSetting and
     * ConnectionFail dismiss it.
     */
    AlertDialog m_ConnectPrinterHintDialog = null ; 
    View m_ConnectPrinterDialogView = null ; 
    ProgressBar m_ConnectPrinterProgressBar = null ;
    TextView m_ConnectPrinterMSGTextView = null ;

    ImageView m_TitleImageView = null ;
    ImageButton m_BackButton = null ;
    TextView m_TitleTextView = null ;

    LogManager LOG = null ;

    TextView m_AppVersionTextView = null;

    /**
     * SSID and password handed back by SettingActivity under request 24. A non-empty m_SSID makes
     * onResume compare it with the stored default, and the modify dialog's Cancel empties both so
     * the prompt does not come back.
     */
    String m_SSID = "" ;
    String m_Password = "" ;

    // Object
    private GlobalVariable_UserInfo m_GVUserInfo = null ;
    private GlobalVariable_WifiAutoConnectInfo m_WifiAutoConnectInfo = null ;

    /**
     * Filled by the CheckNFC callback in onResume and handed to disableForegroundDispatch in
     * onPause.
     */
    NFCInfo mNFCInfo = null;
    /**
     * Shown in place of the cloud settings screen while the user is not verified.
     */
    VerifySnap m_VerifyDialog = null;

    // Log
    String TAG = getClass().getSimpleName();

    // Set while the location permission/setting flow is in progress; onResume skips its work then
    boolean mLocationSettingOpen = false;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_select_setting);

		LOG = new LogManager(0);
        LOG.i(TAG, "onCreate");

        // Object
        m_GVUserInfo = new GlobalVariable_UserInfo(this) ;
        m_WifiAutoConnectInfo = new GlobalVariable_WifiAutoConnectInfo(this) ;
        m_VerifyDialog = new VerifySnap(this);


        // Title
        m_TitleTextView = (TextView) findViewById(R.id.m_TitleTextView);

        {
            String szTitle = (String) getResources().getText(R.string.SelectSettingActivity_m_TitleTextView);
            m_TitleTextView.setText(szTitle);
        }

        m_BackButton = (ImageButton) findViewById(R.id.m_BackButton);
        m_BackButton.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackButtonClicked(v);
            }

        });

        // Set button
        m_SettingButton = (Button) findViewById(R.id.m_SettingButton);
        m_SettingButton.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                onSettingButtonClicked(null);
            }

        });

        m_OtherSettingButton = (Button) findViewById(R.id.m_OtherSettingButton);
        m_OtherSettingButton.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                onOtherSettingButtonClicked(v);
            }
        });

        m_CloudSettingButton = (Button) findViewById(R.id.m_CloudSettingButton);
        m_CloudSettingButton.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {

                // GlobalVariable
                m_GVUserInfo.RestoreGlobalVariable();

                // The restore just above makes this read the latest saved verify state. Any value
                // other than 1 shows the verify hint instead of opening cloud settings.
                if (m_GVUserInfo.GetVerify() == 1) // verified
                    onCloudSettingButtonClicked(v);
                else
                    m_VerifyDialog.ShowVerifyHintDialog(Verify.HintType.CloudBack, null);
            }

        });

        m_AppVersionTextView = (TextView) findViewById(R.id.m_AppVersionTextView);

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(
                    getPackageName(), 0);

            // The label is the ABOUT_APP_VERSION text with its newlines removed, followed by
            // versionName. For example, a text of "Version:\n" and versionName "1.2" give
            // "Version:1.2".
            String version = this.getString(R.string.ABOUT_APP_VERSION).replace(
                    "\n", "")
                    + pInfo.versionName;

            m_AppVersionTextView.setText(version);
            m_AppVersionTextView.setGravity(Gravity.TOP);

        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the version view keeps whatever text the layout gave
            // it.
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        LOG.i(TAG, "onStart()");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Replaces the stored intent so that later getIntent calls see this newest intent rather
        // than the one that started the activity.
        setIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LOG.i(TAG, "onResume() " + mLocationSettingOpen);

        // The permission and location-setting screens pause and resume this activity. Skipping
        // here keeps the NFC check and the default-SSID prompt from running mid-flow. Only the
        // case 24 result, a failed or cancelled connect, or onLocationSettingOpen(false) clears
        // the flag.
        if(mLocationSettingOpen){
            return;
        }

        // Runs on every resume. The callback keeps the NFCInfo that onPause needs to turn
        // foreground dispatch off again.
        NFCInfo.CheckNFC(new NfcListener(), this, new NFCInfo.INfcPreview() {
            @Override
            public boolean IsStop() {
                return false;
            }

            @Override
            public void GetNfcData(NFCInfo info) {
                mNFCInfo = info;
            }
        });

        // set default SSID
        if (m_SSID.length() > 0) {
            m_WifiAutoConnectInfo.RestoreGlobalVariable();

            if ("".equals(m_WifiAutoConnectInfo.GetSSID())) {
                m_WifiAutoConnectInfo.SetSSID(m_SSID);
                m_WifiAutoConnectInfo.SetPassword(m_Password);
                m_WifiAutoConnectInfo.SaveGlobalVariableForever();
            }

            else if (!m_WifiAutoConnectInfo.GetSSID().contains(m_SSID)) {
                final String DIALOG_TITLE = this
                        .getString(R.string.WARNNING);
                final String DIALOG_MESSAGE = this
                        .getString(R.string.MODIFY_DEFAULT_CONNECTION_1)
                        + m_SSID
                        + this.getString(R.string.MODIFY_DEFAULT_CONNECTION_2);
                ShowModifyDefaultWifiAlertDialog(DIALOG_MESSAGE,
                        DIALOG_TITLE, android.R.drawable.ic_menu_info_details);
            } else if (m_WifiAutoConnectInfo.GetSSID().contains(m_SSID)) {
                // A null stored password skips the comparison, so no prompt appears in that case.
                if (m_WifiAutoConnectInfo.GetPassword() != null) {
                    if (!m_WifiAutoConnectInfo.GetPassword().equals(m_Password)) {
                        final String DIALOG_TITLE = this
                                .getString(R.string.WARNNING);
                        final String DIALOG_MESSAGE = this
                                .getString(R.string.MODIFY_DEFAULT_CONNECTION_1)
                                + m_SSID
                                + this.getString(R.string.MODIFY_DEFAULT_CONNECTION_2);
                        ShowModifyDefaultWifiAlertDialog(DIALOG_MESSAGE,
                                DIALOG_TITLE, android.R.drawable.ic_menu_info_details);
                    }
                }
            }
        }
    }

    @Override
    protected void onPause() {
        // Done before super.onPause, using the NFCInfo saved by the onResume callback; mNFCInfo
        // stays null until that callback has run once.
        NFCInfo.disableForegroundDispatch(mNFCInfo, this);
        super.onPause();
        LOG.i(TAG, "onPause()");
    }

    @Override
    protected void onStop() {
        super.onStop();
        LOG.i("SelectSettingActivity", "onStop()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LOG.i("SelectSettingActivity", "onDestroy");

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        LOG.e(TAG, "onActivityResult " + requestCode);

        // Request codes 22 and 23, from the cloud and other settings screens, have no case here,
        // so their results are ignored.
        switch (requestCode) {
            case 24: {
                LOG.i("REQUEST_SETTING_ACTIVITY ", data + "");

                // Android calls onActivityResult before the onResume that follows it. Clearing the
                // flag here lets that resume run the NFC check and the default-SSID check on the
                // values read below.
                mLocationSettingOpen = false;

                if (data != null) {
                    Bundle bundle = data.getExtras();

                    if (bundle != null) {
                        // Bundle.getString returns null for a missing key, so both fields take
                        // exactly what SettingActivity put in.
                        m_SSID = bundle.getString("BUNDLE_MSG_SSID");
                        m_Password = bundle.getString("BUNDLE_MSG_PASSWORD");

                        LOG.i("Set Default SSID ", m_SSID);
                        LOG.i("Set Default m_Password ", "***");
                    }
                }
                break;
            }

            // Any result from the location settings screen, accepted or declined, goes on to
            // changeSSID, because resultCode is never checked.
            case LocationSetting.REQUEST_CHECK_SETTINGS: {
                onLocationSettingOpen(true);
                break;
            }
        }
    }

    /**
     * Ties WifiAutoConnect to this screen: a successful connect goes on to SettingActivity, and a
     * failed one goes to the no-Wi-Fi dialog.
     */
    public class ConnectPrinter extends WifiAutoConnect {

        ConnectPrinter(Context context, String ssid, String password){
            super(context, ssid, password);
        }

        @Override
        public void ConnectionSuccess() {
            LOG.i(TAG, "ConnectPrinter ConnectionSuccess");

            // StartSetting itself dismisses the progress dialog and clears keep-screen-on before
            // opening SettingActivity.
            StartSetting() ;
        }

        @Override
        public void ConnectionFail() {
            LOG.i(TAG, "ConnectionFail");

            // Undo the progress dialog and the keep-screen-on flag set before connecting, end the
            // location flow, then offer the Wi-Fi page.
            m_ConnectPrinterHintDialog.dismiss();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            mLocationSettingOpen = false;

            ShowNoWiFiDialog() ;
        }
    }

    public void onBackButtonClicked(View view) {
        // Hands the caller RESULT_CANCELED with an empty Intent before closing.
        setResult(RESULT_CANCELED, new Intent()) ;
        finish();
    }

    public void onCloudSettingButtonClicked(View view) {
        Intent cloudSettingIntent = new Intent(getApplicationContext(), CloudSettingActivity.class) ;
        startActivityForResult(cloudSettingIntent, 22) ;
    }

    public void onOtherSettingButtonClicked(View view) {
        Intent otherSettingIntent = new Intent(getApplicationContext(), OtherSettingActivity.class) ;
        startActivityForResult(otherSettingIntent, 23) ;
    }

    public void onSettingButtonClicked(View view) {
        // Keeps the screen on while connecting. StartSetting, ConnectionFail and every way out
        // that connects nothing clear this flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        m_WifiAutoConnectInfo.RestoreGlobalVariable() ;
        LOG.i(TAG, "GetSSID: " + WifiSetting.GetSSID(this));

        // Already on Wi-Fi: go straight on if it is the stored network, otherwise ask whether to
        // keep the current network or switch back to the last one.
        if(WifiSetting.IsWifiConnected(this)){
            // Because contains is used, an empty stored SSID matches every current network:
            // "".contains is always true, so any connected Wi-Fi leads straight to StartSetting.
            if (WifiSetting.GetSSID(this).contains(m_WifiAutoConnectInfo.GetSSID())){
                StartSetting();
            } else {
                CreateConnectWifiHintDialog(WifiSetting.GetSSID(this), m_WifiAutoConnectInfo.GetSSID());
                m_ConnectWifiHintDialog.show();
            }
        }
        else if (WifiSetting.IsMobileSignalConnected(this)) {
            // With mobile data on but no Wi-Fi, the user is told to turn mobile data off. Nothing
            // connects, so the keep-screen-on flag set above is dropped.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            PermissionCheck.showExplainDialog(this, getString(R.string.MOBILE_SIGNAL_NEED_CLOSE));
        } else if (m_WifiAutoConnectInfo.GetSSID().length() == 0) {
            // No Wi-Fi and no stored SSID leave nothing to connect to, so the user is pointed
            // toward the system Wi-Fi page instead.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            ShowNoWiFiDialog() ;
        } else {
            // Otherwise the app connects to the stored network behind the progress dialog, and
            // ConnectionSuccess or ConnectionFail ends the wait.
            CreateConnectPrinterHintDialog() ;
            m_ConnectPrinterHintDialog.show();

            m_ConnectPrinter = new ConnectPrinter(this, m_WifiAutoConnectInfo.GetSSID(), m_WifiAutoConnectInfo.GetPassword()) ;
            m_ConnectPrinter.execute() ;
        }
    }

    /**
     * Builds the choose-network dialog on the first call only. Later calls reuse its views and
     * listeners and just rewrite the two radio labels with the SSIDs given.
     */
    void CreateConnectWifiHintDialog(String currentSSID, String lastSSID){
        if(m_ConnectWifiHintDialog == null) {
            m_ConnectWifiHintDialog = new AlertDialog.Builder(
                    this).create();

            // Neither Back nor an outside tap closes this dialog, so it is always left through
            // Cancel or OK.
            m_ConnectWifiHintDialog.setCanceledOnTouchOutside(false) ;
            m_ConnectWifiHintDialog.setCancelable(false);
            m_ConnectWifiHintDialog.setTitle(getString(R.string.SELECT_CONNECTION));

            m_ConnectWifiDialogView = getLayoutInflater().inflate(
                    R.layout.dialog_connect_wifi, null);

            m_ConnectWifiRadioGroup = (RadioGroup) m_ConnectWifiDialogView
                    .findViewById(R.id.m_ConnectWifiRadioGroup);
            m_CurrentConnectRadioButton = (RadioButton) m_ConnectWifiDialogView
                    .findViewById(R.id.m_CurrentConnectRadioButton);
            m_LastConnectRadioButton = (RadioButton) m_ConnectWifiDialogView
                    .findViewById(R.id.m_LastConnectRadioButton);

            m_CancelButton = (Button) m_ConnectWifiDialogView.findViewById(R.id.m_CancelButton);
            m_OKButton = (Button) m_ConnectWifiDialogView.findViewById(R.id.m_OKButton);

            m_CancelButton.setOnClickListener(new Button.OnClickListener() {

                @Override
                public void onClick(View v) {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    m_ConnectWifiHintDialog.dismiss();
                }
            });

            m_OKButton.setOnClickListener(new Button.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Keeping the current network skips any connect and opens SettingActivity at
                    // once.
                    if(m_CurrentConnectRadioButton.isChecked())
                        StartSetting();

                    if(m_LastConnectRadioButton.isChecked()) {
                        // On M and later the location flow runs first. It reaches changeSSID
                        // through onRequestPermissionsResult, onActivityResult or
                        // onLocationSettingOpen, while older versions connect right away.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                            LocationSetting.start(SelectSettingActivity.this, LocationSetting.REQUEST_CHECK_SETTINGS);
                        }
                        else{
                            changeSSID();
                        }
                    }

                    // The dialog closes in every case, including when neither radio button is
                    // checked.
                    m_ConnectWifiHintDialog.dismiss();
                }
            });

            m_ConnectWifiHintDialog.setView(m_ConnectWifiDialogView);
        }

        // set dialog UI message
        m_CurrentConnectRadioButton.setText(getString(R.string.CURRENT_CONNECTION) + currentSSID);
        m_LastConnectRadioButton.setText(getString(R.string.LAST_CONNECTION) + lastSSID);
    }

    /**
     * Reloads the stored default and connects to it the same way as the last branch of
     * onSettingButtonClicked. It is reached from the last-network choice or the end of the
     * location flow.
     */
    void changeSSID(){
        LOG.i(TAG, "changeSSID");

        m_WifiAutoConnectInfo.RestoreGlobalVariable();

        CreateConnectPrinterHintDialog();
        m_ConnectPrinterHintDialog.show();

        m_ConnectPrinter = new ConnectPrinter(this, m_WifiAutoConnectInfo.GetSSID(), m_WifiAutoConnectInfo.GetPassword());
        m_ConnectPrinter.execute();
    }

    void CreateConnectPrinterHintDialog(){

        // Built once, and its texts never change. Later calls leave the existing dialog untouched,
        // so the caller only has to show it.
        if(m_ConnectPrinterHintDialog == null) {
            m_ConnectPrinterHintDialog = new AlertDialog.Builder(
                    this).create();

            m_ConnectPrinterHintDialog.setTitle(R.string.CONNECT_PRINTER) ;

            m_ConnectPrinterDialogView = getLayoutInflater().inflate(
                    R.layout.dialog_connect_printer, null);

            // An AlertDialog can be cancelled by default, so Back on the progress dialog lands
            // here. The listener reads m_ConnectPrinter at that moment and stops the current
            // attempt, both by cancelling it and by setting its stop flag.
            m_ConnectPrinterHintDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){

                @Override
                public void onCancel(DialogInterface dialog) {
                    if(m_ConnectPrinter != null){
                        m_ConnectPrinter.cancel(true);
                        m_ConnectPrinter.SetStop(true);
                    }
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    mLocationSettingOpen = false;
                }

            });

            m_ConnectPrinterProgressBar = (ProgressBar) m_ConnectPrinterDialogView.findViewById(R.id.m_ConnectPrinterProgressBar) ;
            m_ConnectPrinterProgressBar.setVisibility(ProgressBar.VISIBLE);
            m_ConnectPrinterProgressBar.setIndeterminate(true);

            m_ConnectPrinterMSGTextView = (TextView) m_ConnectPrinterDialogView.findViewById(R.id.m_ConnectPrinterMSGTextView) ;
            m_ConnectPrinterMSGTextView.setText("\n" + getString(R.string.PLEASE_WAIT) + "\n");

            m_ConnectPrinterHintDialog.setView(m_ConnectPrinterDialogView);
        }
    }

    /**
     * Common end of every path that reaches the printer network. The null check covers paths where
     * the progress dialog was never built, such as keeping the current network on the first click.
     */
    void StartSetting() {
        LOG.d(TAG, "StartSetting") ;

        if( m_ConnectPrinterHintDialog != null)
            m_ConnectPrinterHintDialog.dismiss() ;

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Request 24 brings back the SSID and password that onActivityResult stores for the
        // default-SSID check in onResume.
        startActivityForResult(new Intent(getApplicationContext(), SettingActivity.class), 24) ;
    }

    /**
     * OK opens the system Wi-Fi page through WifiSetting, and NO only closes the dialog.
     */
    public void ShowNoWiFiDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setIcon(android.R.drawable.ic_menu_info_details);
        builder.setTitle(R.string.UNABLE_TO_CONNECT_TO_PRINTER);
        builder.setMessage(R.string.PLEASE_SELECT_NETWORK);

        builder.setPositiveButton(getString(R.string.OK),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        WifiSetting.ShowWifiPage(SelectSettingActivity.this) ;
                    }
                });

        builder.setNegativeButton(getString(R.string.NO),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {

                    }
                });

        builder.show();
    }

    /**
     * OK makes m_SSID and m_Password the stored default, so the next onResume finds a match and
     * stays quiet. Cancel empties both, which turns the check off until SettingActivity returns
     * new values. Closing with Back runs neither listener, so the same prompt comes back on the
     * next resume.
     */
    public void ShowModifyDefaultWifiAlertDialog(String message, String title, int iconID) {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();

        alertDialog.setIcon(iconID);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                getString(R.string.OK), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // set new SSID, Password
                        m_WifiAutoConnectInfo.RestoreGlobalVariable();
                        m_WifiAutoConnectInfo.SetSSID(m_SSID);
                        m_WifiAutoConnectInfo.SetPassword(m_Password);
                        m_WifiAutoConnectInfo.SaveGlobalVariableForever();
                        LOG.i("Set Default SSID ", m_WifiAutoConnectInfo.GetSSID());
                    }
                });

        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        m_SSID = "";
                        m_Password = "";
                    }
                });

        alertDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        LOG.i(TAG, "onRequestPermissionsResult " + requestCode + " " + java.util.Arrays.toString(grantResults));
        
        // Set before anything else so that the onResume after the permission dialog skips its NFC
        // and SSID work while the flow continues.
        mLocationSettingOpen = true;

        if(requestCode == LocationSetting.REQUEST_CHECK_SETTINGS){
            // A denied permission, or an interrupted request with no results, still goes on to
            // changeSSID through onLocationSettingOpen(true), the same as a granted one.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // With the permission granted, LocationSetting checks the device location setting
                // and gets this activity as the ISetting to report back to.
                LocationSetting.settingCheck(this, this);
            }
            else
                onLocationSettingOpen(true);
        }
    }

    @Override
    public String getExplainMessage() {
        // Text that LocationSetting gets through the ISetting callback to explain the location
        // request.
        return getString(R.string.LOCATION_SETTING_OPEN_HINT);
    }

    @Override
    public void onLocationSettingOpen(boolean isOpen) {
        // true keeps onResume quiet and goes on to connect through changeSSID. false only ends the
        // location flow without connecting.
        mLocationSettingOpen = isOpen;

        if(mLocationSettingOpen){
            changeSSID();
        }
    }

}
