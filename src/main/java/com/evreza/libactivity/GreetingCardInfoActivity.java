/*
 * Shows a form with three text fields for a greeting card (recipient, content, sender), pre-filled
 * from values restored by GlobalVariable_GreetingCardInfo, and returns them to the caller as an
 * activity result. On Next, the fields are checked, written back to that store and saved, then
 * copied into the result Intent on top of the extras this activity was started with. The on-screen
 * Back button and the hardware back key both finish with RESULT_CANCELED. While resumed, the
 * activity registers for NFC through NFCInfo.CheckNFC and keeps the NFCInfo it receives, so that
 * onPause can disable foreground dispatch with it.
 */
package com.evreza.libactivity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evreza.nfc.utility.NFCInfo;
import com.evreza.nfc.utility.NfcListener;
import com.evreza.prinfan.R;
import com.evreza.trace.GlobalVariable_GreetingCardInfo;
import com.evreza.utility.AlertDialogUtility;
import com.evreza.utility.LogManager;

public class GreetingCardInfoActivity extends Activity {
  /* Editable component */
  private EditText m_GCIToSomeoneEditText = null;
  private EditText m_GCIContentTypeEditText = null;
  private EditText m_GCIFromSomeoneEditText = null;

  private ImageView m_TitleImageView = null;

  private ImageButton m_BackButton = null;
  private ImageButton m_NextButton = null;

  private TextView m_TitleTextView = null;

  /**
   * Created and restored in onCreate and saved in onNextButtonClicked; it supplies the initial
   * field text and receives the edited text.
   */
  private GlobalVariable_GreetingCardInfo mGVGreetingCardInfo = null;

  /* Control */
  NFCInfo mNFCInfo = null;

  /* Info */
  LogManager LOG = null;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.activity_greeting_card_info);

    LOG = new LogManager(0);
    
    GetBundle(getIntent().getExtras());

    /* Get view type */

    m_TitleImageView = (ImageView) findViewById(R.id.m_TitleImageView);

    /* Title */
    m_TitleTextView = (TextView) findViewById(R.id.m_TitleTextView);
    String strText = (String) getResources().getText(R.string.GreetingCardInfoActivity_m_TitleTextView);
    m_TitleTextView.setText(strText);

    /* Back, Next button */
    m_BackButton = (ImageButton) findViewById(R.id.m_BackButton);
    m_BackButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        onBackButtonClicked(v);
      }
    });

    m_NextButton = (ImageButton) findViewById(R.id.m_NextButton);
    m_NextButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        onNextButtonClicked(v);
      }
    });

    /* Editable component */
    m_GCIToSomeoneEditText = (EditText) findViewById(R.id.m_GCIToSomeoneEditText);
    m_GCIContentTypeEditText = (EditText) findViewById(R.id.m_GCIContentTypeEditText);
    m_GCIFromSomeoneEditText = (EditText) findViewById(R.id.m_GCIFromSomeoneEditText);    

    /* Global variable */
    mGVGreetingCardInfo = new GlobalVariable_GreetingCardInfo(this);
    // The fields are filled only after RestoreGlobalVariable, so they show the values the store
    // holds after restoring.
    mGVGreetingCardInfo.RestoreGlobalVariable();
    
    m_GCIToSomeoneEditText.setText(mGVGreetingCardInfo.GetGreetingCardToSomeone());
    m_GCIContentTypeEditText.setText(mGVGreetingCardInfo.GetGreetingCardContent());
    m_GCIFromSomeoneEditText.setText(mGVGreetingCardInfo.GetGreetingCardFromSomeone());
  }

  /* Function */
  public void onNextButtonClicked(View v) {
    // Validation passes when at least one field has text, so a form with only a sender typed is
    // accepted; when all three are empty, the warning dialog is shown instead.
    if (CheakGreetingCardInfo() == true) {
      mGVGreetingCardInfo.SetGreetingCardToSomeone(m_GCIToSomeoneEditText.getText().toString());
      mGVGreetingCardInfo.SetGreetingCardContent(m_GCIContentTypeEditText.getText().toString());
      mGVGreetingCardInfo.SetGreetingCardFromSomeone(m_GCIFromSomeoneEditText.getText().toString());
      // Saving happens before the result is sent, so the next time this screen opens it restores
      // the text just entered.
      mGVGreetingCardInfo.SaveGlobalVariable();
      
      Intent mIntent = new Intent();
      // The bundle reads the fields again, so it carries the same text that was just saved; 37 is
      // passed unchanged as the result code for the caller to match.
      Bundle bundle = CreateGreetingCardInfoBundle();
      mIntent.putExtras(bundle);
      Exit(37, mIntent);
      
    } else {
      // The dialog button's listener has an empty body, so clicking it leaves the user on the form
      // to edit.
      DialogInterface.OnClickListener Callback = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
      };

      AlertDialogUtility.ShowAlertDialog(this, getString(R.string.error_empty_qr_message), getString(R.string.WARNNING),
          android.R.drawable.ic_menu_info_details, Callback, null, true);
    }
  }

  public void onBackButtonClicked(View v) {
    // Exit replaces the null Intent with an empty one, so the caller receives a non-null data
    // Intent even on cancel.
    Exit(RESULT_CANCELED, null);
  } // onBackButtonClicked

  @Override
  public void onBackPressed() {
    // Takes the same path as the on-screen Back button; passing null works because
    // onBackButtonClicked does not use its View.
    onBackButtonClicked(null);
  } // onBackPressed()

  void Exit(int ResultCode, Intent mIntent) {
    LOG.i("Error", "Exit");
    if (mIntent == null) {
      mIntent = new Intent();
    }

    // The result is set before finish so that it is delivered to the calling activity.
    setResult(ResultCode, mIntent);
    finish();

  } // Exit()

  @Override
  protected void onStart() {
    super.onStart();
    LOG.i("onStart()", "GreetingCardInfoActivity");
  }

  @Override
  protected void onNewIntent(Intent mIntent) {
    // Replacing the stored Intent makes later getIntent() calls, such as in
    // CreateGreetingCardInfoBundle, see the extras of the newest launch rather than the first one.
    setIntent(mIntent);
    super.onNewIntent(mIntent);
  }

  @Override
  protected void onResume() {
    super.onResume();

    // NFC is set up again on every resume; the callback stores the NFCInfo it receives, and IsStop
    // returning false reports no request to stop.
    NFCInfo.CheckNFC(new NfcListener(), this, new NFCInfo.INfcPreview() {

      @Override
      public void GetNfcData(NFCInfo nfcInfo) {
        mNFCInfo = nfcInfo;
      } // GetNfcData

      @Override
      public boolean IsStop() {
        return false;
      } // IsStop
    });
    LOG.i("onResume()", "GreetingCardInfoActivity");
  }

  @Override
  protected void onPause() {
    // Foreground dispatch is turned off before super.onPause, using the NFCInfo captured by the
    // onResume callback.
    NFCInfo.disableForegroundDispatch(mNFCInfo, this);
    super.onPause();
    LOG.i("onPause()", "GreetingCardInfoActivity");
  }

  @Override
  public void onStop() {
    super.onStop();
    LOG.i("onStop", "GreetingCardInfoActivity");
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    LOG.i("onDestroy", "GreetingCardInfoActivity");
  }

  /* Tool */
  boolean CheakGreetingCardInfo() {
    boolean ReturnValue = false;

    // Length checks on each field: for example, "", "", "Ann" gives true and "", "", "" gives
    // false, so whitespace-only text also counts as filled.
    if ((m_GCIToSomeoneEditText.getText().length() > 0) || (m_GCIContentTypeEditText.getText().length() > 0) || (m_GCIFromSomeoneEditText.getText().length() > 0)) {
      ReturnValue = true;
    }

    return ReturnValue;
  }

  private void GetBundle(Bundle bundle) {
  }
  
  /* Bundle */
  Bundle CreateGreetingCardInfoBundle() {
    Bundle bundle = new Bundle();
    // Starting from a copy of the incoming extras keeps whatever the caller passed; the three keys
    // below then overwrite any incoming values under the same names.
    if (getIntent().getExtras() != null) bundle.putAll(getIntent().getExtras());

    /* toSomeone */
    bundle.putString("BUNDLE_MSG_GCI_TOSOMEONE", m_GCIToSomeoneEditText.getText().toString());
    /* contentType */
    bundle.putString("BUNDLE_MSG_GCI_CONTENTTYPE", m_GCIContentTypeEditText.getText().toString());
    /* fromSomeone */
    bundle.putString("BUNDLE_MSG_GCI_FROMSOMEONE", m_GCIFromSomeoneEditText.getText().toString());

    
    /* Test */

    if( bundle.getString("BUNDLE_MSG_GCI_TOSOMEONE").equals("")) {
      LOG.e("1.ToSomeone", " == \"\"");
    }
    // Each value is logged at error level, with an extra marker line first when it is empty; none
    // of this logging changes the returned bundle.
    LOG.e("1.ToSomeone", bundle.getString("BUNDLE_MSG_GCI_TOSOMEONE"));

    if( bundle.getString("BUNDLE_MSG_GCI_CONTENTTYPE").equals("")) {
      LOG.e("2.ContentType", " == \"\"");
    }
    LOG.e("2.ContentType", bundle.getString("BUNDLE_MSG_GCI_CONTENTTYPE"));
    
    if( bundle.getString("BUNDLE_MSG_GCI_FROMSOMEONE").equals("")) {
      LOG.e("3.FromSomeone", " == \"\"");
    }
    LOG.e("3.FromSomeone",bundle.getString("BUNDLE_MSG_GCI_FROMSOMEONE"));
    
    return bundle;
  }
} // GreetingCardInfoActivity
