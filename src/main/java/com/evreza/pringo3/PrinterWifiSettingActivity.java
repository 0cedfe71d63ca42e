/*
 * Screen for viewing and changing a printer's Wi-Fi SSID and password, and for writing such a pair
 * onto NFC, either to the printer or to a separate tag. When it is created it starts a
 * get-settings request whose result reaches PrinterWifiSettingHandler as messages; those messages
 * fill the printer fields or show errors. Both apply buttons go through
 * onApplyToPrinterButtonClicked and NFCInfo.ChangeSSID with mNFCListener, whose SetSSID override
 * starts the set request or asks about a tag write. The current NFC mode lives in
 * mNFCInfo.mNFCTag, which onResume reads to choose between re-arming a write and reading.
 * m_bWifiChanged decides both the result code sent back and whether another printer write is
 * allowed.
 */
package com.evreza.pringo3;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evreza.nfc.utility.NFCInfo;
import com.evreza.nfc.utility.NFCWrite;
import com.evreza.nfc.utility.NfcListener;
import com.evreza.printerprotocol.MSGHandler;
import com.evreza.printerprotocol.request.HitiPPR_GetWifiSetting;
import com.evreza.printerprotocol.request.HitiPPR_SetWifiSetting;
import com.evreza.trace.GlobalVariable_WifiAutoConnectInfo;
import com.evreza.utility.LogManager;
import com.evreza.utility.Verify;
import com.evreza.utility.VerifySnap;

/**
 * Keeps two separate SSID/password pairs of fields, one for the printer and one for a tag, so each
 * NFC write mode reads only its own pair.
 */
public class PrinterWifiSettingActivity extends Activity
{
    /**
     * One handler serves both the get and the set requests, so every reply goes through the same
     * switch.
     */
    PrinterWifiSettingHandler m_PrinterWifiSettingHandler = null;

    /**
     * One progress dialog is reused for both getting and setting; it is built lazily by
     * CreatePrinterWifiSettingHintDialog, and every handler case except the default dismisses it.
     */
    AlertDialog m_PrinterWifiSettingHintDialog = null;
    View m_PrinterWifiSettingDialogView = null;
    ProgressBar m_PrinterWifiSettingProgressBar = null;
    TextView m_PrinterWifiSettingMSGTextView = null;

    EditText m_PrinterPasswordEditText = null;
    EditText m_NFCSSIDEditText = null;
    EditText m_PrinterSSIDEditText = null;
    EditText m_NFCPasswordEditText = null;
    Button m_ApplyToPrinterButton = null;
    Button mApplyToNFCButton = null;

    ImageView m_TitleImageView = null;
    ImageView m_dividerLine = null;

    ImageButton m_BackButton = null;
    ImageButton m_NFCReadInfoButton = null;
    TextView m_TitleTextView = null;
    LinearLayout m_NFCTagWriteLayout = null;
    RelativeLayout m_NFCTagReadLayout = null;
    ProgressBar m_ProgressBar = null;

    /**
     * Stored auto-connect credentials; the handler updates them after a successful set when the
     * stored SSID matches the new one.
     */
    private GlobalVariable_WifiAutoConnectInfo m_WifiAutoConnectInfo = null;

    int m_iScreenWidth = 0;
    int m_iScreenHeight = 0;
    int m_iItemSize = 0;

    HitiPPR_GetWifiSetting m_HitiPPR_GetWifiSetting = null;
    HitiPPR_SetWifiSetting m_HitiPPR_SetWifiSetting = null;

    /**
     * Read from the launching intent's extras, put back onto each new intent in onNewIntent, and
     * used to pick the printer model for the NFC payload.
     */
    private String m_strProductIDString = null;
    /**
     * Becomes true once new settings are applied to the printer. After that, further printer
     * writes are refused and the back button keeps the result code 0 set earlier.
     */
    private boolean m_bWifiChanged = false;
    /**
     * mNFCTag holds the current mode (read, write printer or write tag), and mNfcAdapter being
     * null is how the screen detects that NFC is absent.
     */
    NFCInfo mNFCInfo = null;
    /**
     * One NFCWrite per form, so each SSID field gets its own text watcher and write session.
     */
    NFCWrite mNFCWritePrinter = null;
    NFCWrite mNFCWriteTag = null;
    NFCListener mNFCListener = null;
    VerifySnap mVerifySnap = null;

    LogManager LOG = null;
    String TAG = this.getClass().getSimpleName();

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_printer_wifi_setting);

        LOG = new LogManager(0);
        LOG.i(TAG, "onCreate PrinterWifiSettingActivity");

        // Created before the handler can need it; only the successful-set case reads and saves it.
        m_WifiAutoConnectInfo = new GlobalVariable_WifiAutoConnectInfo(this);

        ///// Get Bundle /////
        GetBundle();

        /////// Set Top Bar ////
        m_TitleImageView = (ImageView) findViewById(R.id.m_TitleImageView);
        m_TitleTextView = (TextView) findViewById(R.id.m_TitleTextView);
        // The title comes from resources, so the layout's text is replaced on every create.
        String strTitle = (String) getResources().getText(R.string.PrinterWiFiSettingActivity_m_TitleTextView);
        m_TitleTextView.setText(strTitle);

        //// divider line /////
        m_dividerLine = (ImageView) findViewById(R.id.m_dividerLine);

        ////Add For NFC Tag Wrte
        m_NFCTagWriteLayout = (LinearLayout) findViewById(R.id.m_NFCTagWriteLayout);
        m_NFCTagReadLayout = (RelativeLayout) findViewById(R.id.m_NFCTagReadLayout);

        mApplyToNFCButton = (Button) findViewById(R.id.m_ApplyToNFCButton);
        // The tag button reuses the printer button's method; that method branches on the mode it
        // is given.
        mApplyToNFCButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onApplyToPrinterButtonClicked(NFCInfo.NFCMode.NFCWriteTag);
            }
        });
        ////

        m_ApplyToPrinterButton = (Button) findViewById(R.id.m_ApplyToPrinterButton);
        m_ApplyToPrinterButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onApplyToPrinterButtonClicked(NFCInfo.NFCMode.NFCWritePrinter);
            }
        });

        m_BackButton = (ImageButton) findViewById(R.id.m_BackButton);
        m_BackButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackButtonClicked(v);
            }
        });

        /// Add For NFC validation
        m_NFCReadInfoButton = (ImageButton) findViewById(R.id.m_NFCReadInfoButton);
        // Shared verifier whose hint dialog explains NFC reading; no result is passed back here.
        mVerifySnap = new VerifySnap(this);
        m_NFCReadInfoButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                /// validation ///
                mVerifySnap.ShowVerifyHintDialog(Verify.HintType.NFCRead, null);
            }
        });

        ///// ProgressBar /////
        m_ProgressBar = (ProgressBar) findViewById(R.id.loadThumbnailProgressBar);
        // The loading spinner ends up hidden; nothing else in this class shows it again.
        m_ProgressBar.setVisibility(View.VISIBLE);
        m_ProgressBar.setVisibility(View.GONE);
        m_ProgressBar.setIndeterminate(true);
        /////////////

        m_PrinterSSIDEditText = (EditText) findViewById(R.id.m_PrinterSSIDEditText);
        m_PrinterPasswordEditText = (EditText) findViewById(R.id.m_PrinterPasswordEditText);

        m_NFCSSIDEditText = (EditText) findViewById(R.id.m_NFCSSIDEditText);
        m_NFCPasswordEditText = (EditText) findViewById(R.id.m_NFCPasswordEditText);

        m_PrinterWifiSettingHandler = new PrinterWifiSettingHandler();
        // The handler is passed in, so the request's outcome comes back as handler messages rather
        // than return values.
        m_HitiPPR_GetWifiSetting = new HitiPPR_GetWifiSetting(this, "192.168.5.1", 54321, m_PrinterWifiSettingHandler);

        // The dialog must exist and be showing before start(), because every handler reply
        // dismisses it; a fast reply would otherwise reach a null dialog.
        CreatePrinterWifiSettingHintDialog();
        m_PrinterWifiSettingHintDialog.show();
        // The title is changed after show() to the getting text, overriding the setting text the
        // builder gave it.
        m_PrinterWifiSettingHintDialog.setTitle(R.string.GETTING_DATA_FROM_PRINTER);

        m_HitiPPR_GetWifiSetting.start();

        /////////////////
        mNFCInfo = NFCInfo.NewNFCInfo(mNFCInfo);
        mNFCListener = new NFCListener();
        mNFCWritePrinter = new NFCWrite(this, mNFCListener);
        mNFCWriteTag = new NFCWrite(this, mNFCListener);

        // Each watcher is bound to the password field of its own pair, so edits to the printer
        // SSID affect only the printer password field, and the same holds for the tag pair.
        m_PrinterSSIDEditText.addTextChangedListener(mNFCWritePrinter.new CTextWatcher(m_PrinterPasswordEditText));
        m_NFCSSIDEditText.addTextChangedListener(mNFCWriteTag.new CTextWatcher(m_NFCPasswordEditText));
        // The tag password field starts disabled; only code outside this class can enable it.
        m_NFCPasswordEditText.setEnabled(false);
        /////////////////
    }

    @Override
    protected void onStart()
    {
        LOG.i(TAG, "onStart");
        super.onStart();
    }

    //////// NFC Tag Write //////////
    @Override
    protected void onNewIntent(Intent intent)
    {
        // Replacement intents arrive here, for example NFC discoveries under foreground dispatch,
        // and they lack the product ID. Re-adding it and calling setIntent keeps getIntent's
        // extras the same as those of the launching intent.
        LOG.i(TAG, "onNewIntent =" + m_strProductIDString);

        Bundle bundle = new Bundle();
        bundle.putString("BUNDLE_MSG_WIRELESS_TYPE", m_strProductIDString);
        intent.putExtras(bundle);

        setIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume()
    {
        LOG.i("onResume()", "PrinterWifiSettingActivity");
        super.onResume();
        //////// NFC Tag Write //////////
        if (mNFCInfo.mNFCTag != NFCInfo.NFCMode.NFCRead)
        {
            mNFCInfo = NFCInfo.WriteNFC(mNFCInfo, this);
            mNFCListener.SetWriteStaus(mNFCInfo.mNFCTag);
        }
        else
        {
            // IsStop always returns false, so the check is never told to stop. The callback hides
            // the NFC sections when the returned info has no adapter.
            NFCInfo.CheckNFC(mNFCListener, this, new NFCInfo.INfcPreview()
            {
                @Override
                public void GetNfcData(NFCInfo nfcInfo)
                {
                    mNFCInfo = nfcInfo;
                    if (mNFCInfo.mNfcAdapter == null)
                    {
                        m_NFCTagWriteLayout.setVisibility(View.INVISIBLE);
                        m_dividerLine.setVisibility(View.GONE);
                        m_NFCTagReadLayout.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public boolean IsStop()
                {
                    return false;
                }
            });
        }
        //// NFC Not Exist
        if (mNFCInfo.mNfcAdapter == null)
        {
            m_NFCTagWriteLayout.setVisibility(View.INVISIBLE);
            m_NFCTagReadLayout.setVisibility(View.INVISIBLE);
            m_dividerLine.setVisibility(View.INVISIBLE);
        }
    }

    protected void onPause()
    {
        LOG.i("onPause()", "PrinterWifiSettingActivity");
        // Disabling here pairs with the setup done in onResume, so NFC dispatch is active only
        // while the screen is in front.
        NFCInfo.disableForegroundDispatch(mNFCInfo, this); //// Stop NFC Foreground
        super.onPause();
    }

    @Override
    protected void onStop()
    {
        LOG.i("onStop()", "PrinterWifiSettingActivity");
        super.onStop();
    }

    public void onDestroy()
    {
        LOG.i("onDestroy", "PrinterWifiSettingActivity");
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    ///////// Get Bundle ////////////
    private void GetBundle()
    {
        Intent intent = getIntent();

        // With no intent or no extras, the product ID stays null; the NFC model lookup in
        // RunNFCWrite then receives null.
        if (getIntent() != null)
        {
            Bundle bundle = intent.getExtras();

            if (bundle != null)
            {
                m_strProductIDString = bundle.getString("BUNDLE_MSG_WIRELESS_TYPE");
            }
        }
        LOG.i("GetBundle() m_strProductIDString", "=" + m_strProductIDString);
    }

    ////// Set Default Wifi Info /////
    private void SetDefaultWifiInfo(String SSID, String Password)
    {
        // The flag is also set by the handler just before this call; setting it here keeps the
        // method correct on its own.
        m_bWifiChanged = true;   ////// If Change apply, need onbackbutton to back definitely
        Intent intent = new Intent();

        Bundle bundle = new Bundle();
        bundle.putString("BUNDLE_MSG_SSID", SSID);
        bundle.putString("BUNDLE_MSG_PASSWORD", Password);
        intent.putExtras(bundle);

        // Result code 0 carries the new SSID and password back to the caller. onBackButtonClicked
        // leaves it in place because m_bWifiChanged is now true.
        setResult(0, intent);
    }
    //////////////////

    public void onBackButtonClicked(View v)
    {
        // Result code 1 tells the caller that nothing was applied.
        if (!m_bWifiChanged) //// If printer info change, setresult already OK
            setResult(1);
        finish();
    }

    /**
     * Routes the system back key through the same result-code logic as the on-screen back button.
     */
    public void onBackPressed() //// Rewrite Onbacebutton
    {
        onBackButtonClicked(null);
    }

    //////// NFC Tag Write //////////
    public void onApplyToPrinterButtonClicked(NFCInfo.NFCMode nfcMode)
    {
        if (nfcMode == NFCInfo.NFCMode.NFCWritePrinter)
        {
            // Once the printer has been changed, the old connection details no longer hold, so an
            // error is shown. The OK button of ShowAlertDialog recognises this exact message and
            // closes the screen.
            if (m_bWifiChanged)
            {
                String strTitle = getString(R.string.ERROR);
                String strMessage = getString(R.string.WiFiChanged);
                ShowAlertDialog(strMessage, strTitle, android.R.drawable.ic_menu_info_details);
            }
            else
                NFCInfo.ChangeSSID(nfcMode, mNFCListener, m_PrinterSSIDEditText.getText().toString(), m_PrinterPasswordEditText.getText().toString());
        }
        else
            NFCInfo.ChangeSSID(nfcMode, mNFCListener, m_NFCSSIDEditText.getText().toString(), m_NFCPasswordEditText.getText().toString());
    }
    //////////////////

    void CreatePrinterWifiSettingHintDialog()
    {
        // Built only once; callers then set the title they need before or after show().
        if (m_PrinterWifiSettingHintDialog == null)
        {
            m_PrinterWifiSettingHintDialog = new AlertDialog.Builder(this).create();
            // The dialog cannot be cancelled, so the user waits until the handler dismisses it.
            m_PrinterWifiSettingHintDialog.setCanceledOnTouchOutside(false);
            m_PrinterWifiSettingHintDialog.setCancelable(false);

            m_PrinterWifiSettingHintDialog.setTitle(R.string.SETTING_DATA_TO_PRINTER);

            m_PrinterWifiSettingDialogView = getLayoutInflater().inflate(R.layout.dialog_printer_wifi_setting, null);

            m_PrinterWifiSettingProgressBar = (ProgressBar) m_PrinterWifiSettingDialogView
                    .findViewById(R.id.m_PrinterWifiSettingProgressBar);
            m_PrinterWifiSettingProgressBar.setVisibility(View.VISIBLE);
            m_PrinterWifiSettingProgressBar.setIndeterminate(true);

            m_PrinterWifiSettingMSGTextView = (TextView) m_PrinterWifiSettingDialogView
                    .findViewById(R.id.m_PrinterWifiSettingMSGTextView);
            // Blank lines above and below pad the wait message inside the dialog view.
            m_PrinterWifiSettingMSGTextView.setText("\n" + getString(R.string.PLEASE_WAIT) + "\n");

            m_PrinterWifiSettingHintDialog.setView(m_PrinterWifiSettingDialogView);
        }
    }

    /**
     * The error cases read the text from the "MSG" key of the message data. With no data the
     * message stays null and the dialog shows only a title. Every non-default case also clears the
     * keep-screen-on flag that SetSSID adds.
     */
    class PrinterWifiSettingHandler extends MSGHandler
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case MSG_ERROR_SOCKET:
                {
                    m_PrinterWifiSettingHintDialog.dismiss();
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                    Bundle bundle = msg.getData();
                    String strTitle = getString(R.string.ERROR);
                    String strMessage = null;
                    if (bundle != null)
                    {
                        strMessage = bundle.getString("MSG");
                    }
                    ShowAlertDialog(strMessage, strTitle, android.R.drawable.ic_menu_info_details);

                    break;
                }
                case MSG_GET_WIFI_SETTING: //// Wifi setting read from printer
                {
                    m_PrinterWifiSettingHintDialog.dismiss();
                    // A null SSID or key from the printer becomes an empty field, so later
                    // getText().toString() calls never return null.
                    m_PrinterSSIDEditText.setText(m_HitiPPR_GetWifiSetting.GetAttrSSID() == null ? "" : m_HitiPPR_GetWifiSetting
                            .GetAttrSSID());
                    m_PrinterPasswordEditText
                            .setText(m_HitiPPR_GetWifiSetting.GetAttrSecurityKey() != null ? m_HitiPPR_GetWifiSetting
                                    .GetAttrSecurityKey() : "");

                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    break;
                }
                case MSG_GET_WIFI_SETTING_ERROR:
                {
                    m_PrinterWifiSettingHintDialog.dismiss();

                    Bundle bundle = msg.getData();
                    String strTitle = getString(R.string.ERROR);
                    String strMessage = null;
                    if (bundle != null)
                    {
                        strMessage = bundle.getString("MSG");
                    }
                    ShowAlertDialog(strMessage, strTitle, android.R.drawable.ic_menu_info_details);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    break;
                }
                case MSG_SET_WIFI_SETTING_ERROR:
                {
                    m_PrinterWifiSettingHintDialog.dismiss();

                    Bundle bundle = msg.getData();
                    String strTitle = getString(R.string.ERROR);
                    String strMessage = null;
                    if (bundle != null)
                    {
                        strMessage = bundle.getString("MSG");
                    }
                    ShowAlertDialog(strMessage, strTitle, android.R.drawable.ic_menu_info_details);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    break;
                }
                // On success, in order: mark the change, set the result for the caller, sync the
                // stored auto-connect password, clear the screen flag, then offer an NFC write
                // through the success dialog.
                case MSG_SET_WIFI_SETTING: //// Wifi setting written to printer
                {
                    m_PrinterWifiSettingHintDialog.dismiss();
                    String strTitle = getString(R.string.COMPLETE);
                    String strMessage = getString(R.string.SET_SSID_AND_PASSWORD_SUCCESS);
                    //// For NFC Tag Write
                    if (mNFCInfo.mNfcAdapter != null)
                        strMessage = strMessage + "\n" + getString(R.string.NFC_SET_SSID_AND_PASSWORD_MSG);

                    m_bWifiChanged = true;            //// If Change apply, need onbackbutton to back definitely
                    SetDefaultWifiInfo(m_PrinterSSIDEditText.getText().toString(), m_PrinterPasswordEditText.getText()
                            .toString());

                    // Stored values are reloaded before they are compared. If the stored SSID is
                    // "Home" and the printer field still reads "Home", the new password is saved;
                    // if the field now reads "Office", the stored record is left unchanged.
                    m_WifiAutoConnectInfo.RestoreGlobalVariable();
                    LOG.i("m_WifiAutoConnectInfo.GetSSID() ", "" + m_WifiAutoConnectInfo.GetSSID());

                    if (m_WifiAutoConnectInfo.GetSSID() != null
                            && m_WifiAutoConnectInfo.GetSSID().equals(
                            m_PrinterSSIDEditText.getText().toString()))
                    {
                        // An empty field saves an empty string; otherwise the typed text is saved.
                        if (m_PrinterPasswordEditText.getText().length() == 0)
                            m_WifiAutoConnectInfo.SetPassword("");
                        else
                            m_WifiAutoConnectInfo.SetPassword(m_PrinterPasswordEditText.getText().toString());

                        m_WifiAutoConnectInfo.SaveGlobalVariableForever();
                    }
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
///////////////////////////// For NFC Write//////////////////////////
                    mNFCListener.ShowNFCWriteDialog(strMessage, strTitle, NFCInfo.NFCMode.NFCWritePrinter);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Any message opens a dialog with a single OK button. Only a message equal to the WiFiChanged
     * text also closes the screen, by going through the back-button result logic.
     */
    public void ShowAlertDialog(String strMessage, String strTitle, int iIconID)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(iIconID);
        builder.setTitle(strTitle);
        builder.setMessage(strMessage);
        builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                if (getString(R.string.WiFiChanged).equals(strMessage))
                {
                    onBackButtonClicked(null);
                }
            }
        });

        builder.show();
    }

    /**
     * Routes NFC callbacks to this screen's fields, dialogs and request objects; it is an inner
     * class so it can reach them directly.
     */
    class NFCListener extends NfcListener
    {
        @Override
        public void WriteDialogClose()
        {
            // Closing the write dialog returns to read mode. SetWriteStaus with NFCRead only
            // records the mode and starts no write.
            SetWriteStaus(NFCInfo.NFCMode.NFCRead);
        }

        //////// NFC Tag Write //////////
        void SetWriteStaus(NFCInfo.NFCMode nfcMode)
        {
            // The mode is stored before any write starts, so a pause and resume during the write
            // re-arms the same mode in onResume.
            mNFCInfo.mNFCTag = nfcMode;
            if (nfcMode == NFCInfo.NFCMode.NFCWritePrinter)
            {
                RunNFCWrite(mNFCWritePrinter, m_PrinterSSIDEditText.getText().toString(), m_PrinterPasswordEditText.getText().toString());
            }
            else if (nfcMode == NFCInfo.NFCMode.NFCWriteTag)
            {
                RunNFCWrite(mNFCWriteTag, m_NFCSSIDEditText.getText().toString(), m_NFCPasswordEditText.getText().toString());
            }
        }

        /**
         * An empty password is passed as null, so for example "" becomes no password in the
         * payload, and the model is looked up from the product ID. Info is set before the dialog
         * and the tag process start, so both see the current values.
         */
        void RunNFCWrite(NFCWrite mNFCWrite, String SSID, String Password)
        {
            mNFCWrite.SetWriteInfo(SSID, "".equals(Password) ? null : Password, NFCInfo.GetPrinterModelForNFC(m_strProductIDString));
            mNFCWrite.ShowWriteDialog();
            mNFCWrite.WriteTagProcess(mNFCInfo);
        }

        @Override
        public void SetSSID(NFCInfo.NFCMode nfcMode)
        {
            // The screen is kept on during the network request; every handler reply clears the
            // flag. A new set request is built each time, reading the fields at the moment of the
            // call.
            if (nfcMode == NFCInfo.NFCMode.NFCWritePrinter) //// Write To Printer
            {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                CreatePrinterWifiSettingHintDialog();
                m_PrinterWifiSettingHintDialog.setTitle(R.string.SETTING_DATA_TO_PRINTER);
                m_PrinterWifiSettingHintDialog.show();

                m_HitiPPR_SetWifiSetting = new HitiPPR_SetWifiSetting(PrinterWifiSettingActivity.this, "192.168.5.1",
                        54321, m_PrinterWifiSettingHandler);
                m_HitiPPR_SetWifiSetting.SetSSID(m_PrinterSSIDEditText.getText().toString());
                m_HitiPPR_SetWifiSetting.SetPassword(m_PrinterPasswordEditText.getText().toString());
                m_HitiPPR_SetWifiSetting.start();
            }
            else if (nfcMode == NFCInfo.NFCMode.NFCWriteTag) //// Write To TAG
            {
                // For a tag, the user is warned first. With an adapter, OK switches to tag-write
                // mode and Cancel returns to read mode.
                ShowNFCWriteDialog(getString(R.string.NFC_WRITE_DIALOG), getString(R.string.WARNNING), nfcMode);
            }
        }

        public void ShowNFCWriteDialog(String strMessage, String strTitle, final NFCInfo.NFCMode nfcMode)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(PrinterWifiSettingActivity.this);
            // The icon and title are set only together; a null title gives a dialog with only a
            // message.
            if (strTitle!= null)
            {
                builder.setIcon(android.R.drawable.ic_menu_info_details);
                builder.setTitle(strTitle);
            }

            builder.setMessage(strMessage);
            builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // Without an adapter, OK only closes the dialog and the mode stays unchanged.
                    if (mNFCInfo.mNfcAdapter != null)
                        SetWriteStaus(nfcMode);
                    dialog.dismiss();
                }
            });

            // Cancel is offered only when an adapter exists, because only then is there a write
            // mode to leave.
            if (mNFCInfo.mNfcAdapter != null)
            {
                builder.setNegativeButton(getString(R.string.CANCEL), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        SetWriteStaus(NFCInfo.NFCMode.NFCRead);
                        dialog.dismiss();
                    }
                });
            }

            builder.show();
        }

        @Override
        public void PasswordRuleError()
        {
            // Reported through the generic alert, whose OK button never closes the screen, because
            // this message never equals the WiFiChanged text.
            String strTitle = getString(R.string.PASSWORD_SETTING);
            String strMessage = getString(R.string.PASSWORD_SETTING_ALERT_MSG);
            ShowAlertDialog(strMessage, strTitle, android.R.drawable.ic_menu_info_details);
        }

        @Override
        public void ReadNFCSuccess(Context mContext, NFCInfo mNFCInfo)
        {
            // The parameter hides the mNFCInfo field, so only the tag SSID field is filled and the
            // stored NFC info is not replaced. A null SSID becomes an empty field.
            m_NFCSSIDEditText.setText(mNFCInfo.mSSID == null ? "" : mNFCInfo.mSSID);
        }
    }
}
