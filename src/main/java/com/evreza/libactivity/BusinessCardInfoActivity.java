/*
 * Screen where the user enters eight business-card fields and sends them back to the calling
 * activity. onCreate fills the fields from GlobalVariable_BusinessCardInfo. Next requires at least
 * one non-empty field, saves the fields to that store, and returns result code 36 with a Bundle
 * that holds the incoming extras plus the eight strings. Back returns RESULT_CANCELED. While the
 * screen is in the foreground, onResume starts an NFC check, and onPause turns foreground dispatch
 * off again if the NFC callback has delivered an NFCInfo.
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
import com.evreza.trace.GlobalVariable_BusinessCardInfo;
import com.evreza.utility.AlertDialogUtility;
import com.evreza.utility.LogManager;

public class BusinessCardInfoActivity extends Activity
{
	private EditText m_BCINameEditText = null;
	private EditText m_BCITelePhoneEditText = null;
	private EditText m_BCIMobilePhoneEditText = null;
	private EditText m_BCIEmailEditText = null;
	private EditText m_BCIWebSiteEditText = null;
	private EditText m_BCICompanyEditText = null;
	private EditText m_BCITitleEditText = null;
	private EditText m_BCIVATNumberEditText = null;
	
	private ImageView				      m_TitleImageView = null;
	private ImageButton                   m_BackButton = null;
	private ImageButton                   m_NextButton = null;
	private TextView                      m_TitleTextView = null;
	
	/**
	 * Persistent store for the card fields, restored in onCreate and written back only when Next
	 * passes validation.
	 */
	private GlobalVariable_BusinessCardInfo m_GVBusinessCardInfo = null;

    /**
     * Filled in by the NFC preview callback set up in onResume; it stays null until that callback
     * runs.
     */
    NFCInfo                         mNFCInfo;

    LogManager LOG = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Must run before setContentView, because window features cannot be requested once the
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
			
		setContentView(R.layout.activity_business_card_info);
        
	    LOG = new LogManager(0);

		/* Bundles */		
		Bundle currentBundle = getIntent().getExtras();
		GetBundle(currentBundle);

		m_TitleImageView = ((ImageView) (findViewById(R.id.m_TitleImageView)));

		m_TitleTextView = (TextView) findViewById(R.id.m_TitleTextView);
		String strTitle = (String) getResources().getText(R.string.BusinessCardInfoActivity_m_TitleTextView);
		m_TitleTextView.setText( strTitle );
		
		/* Back button */
		m_BackButton = (ImageButton) findViewById(R.id.m_BackButton);
		m_BackButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				onBackButtonClicked(view);
			}
		});
		
		/* Next button */
		m_NextButton = (ImageButton) findViewById(R.id.m_NextButton);
		m_NextButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				onNextButtonClicked(view);
			}
		});
		
		m_BCINameEditText        = (EditText) findViewById(R.id.m_BCINameEditText);
		m_BCITelePhoneEditText   = (EditText) findViewById(R.id.m_BCITelePhoneEditText);
		m_BCIMobilePhoneEditText = (EditText) findViewById(R.id.m_BCIMobilePhoneEditText);
		m_BCIEmailEditText       = (EditText) findViewById(R.id.m_BCIEmailEditText);
		m_BCIWebSiteEditText     = (EditText) findViewById(R.id.m_BCIWebSiteEditText);
		m_BCICompanyEditText     = (EditText) findViewById(R.id.m_BCICompanyEditText);
		m_BCITitleEditText       = (EditText) findViewById(R.id.m_BCITitleEditText);
		// This field is bound to the view m_BCIMISCEditText and is saved, restored and returned as
		// the Misc value.
		m_BCIVATNumberEditText   = (EditText) findViewById(R.id.m_BCIMISCEditText);
		
		// The saved values are restored and put into the fields after the views are found, so the
		// form starts with the last saved card.
		m_GVBusinessCardInfo = new GlobalVariable_BusinessCardInfo(this);
		m_GVBusinessCardInfo.RestoreGlobalVariable();
		
		m_BCINameEditText.setText(m_GVBusinessCardInfo.GetBusinessCardName());
		m_BCITelePhoneEditText.setText(m_GVBusinessCardInfo.GetBusinessCardTelephone());
		m_BCIMobilePhoneEditText.setText(m_GVBusinessCardInfo.GetBusinessCardMobile());
		m_BCIEmailEditText.setText(m_GVBusinessCardInfo.GetBusinessCardEmail());
		m_BCIWebSiteEditText.setText(m_GVBusinessCardInfo.GetBusinessCardWebsite());
		m_BCICompanyEditText.setText(m_GVBusinessCardInfo.GetBusinessCardCompany());
		m_BCITitleEditText.setText(m_GVBusinessCardInfo.GetBusinessCardTitle());
		m_BCIVATNumberEditText.setText(m_GVBusinessCardInfo.GetBusinessCardMisc());
	}
	
	public void onNextButtonClicked(View view)
	{
		// If all eight fields are empty, nothing is saved and the activity stays open.
		if( CheakBusinessCardInfo() == false)
		{
			 DialogInterface.OnClickListener m_dlgClick = new DialogInterface.OnClickListener()
			 {
				 public void onClick (DialogInterface dialog, int which)
				 {
					 				
				 }  
			 };
			 
			 // The positive-button listener is empty, so closing the dialog just leaves the user
			 // on the form with their input unchanged.
			 AlertDialogUtility.ShowAlertDialog(BusinessCardInfoActivity.this, getString(R.string.error_empty_qr_message), getString(R.string.WARNNING),  android.R.drawable.ic_menu_info_details, m_dlgClick /* PositiveButton_Trigger */, null /* NegativeButton_Trigger */, true);	
			
			return;
		}
		
		m_GVBusinessCardInfo.SetBusinessCardName(m_BCINameEditText.getText().toString());
		m_GVBusinessCardInfo.SetBusinessCardTelephone(m_BCITelePhoneEditText.getText().toString());
		m_GVBusinessCardInfo.SetBusinessCardMobile(m_BCIMobilePhoneEditText.getText().toString());
		m_GVBusinessCardInfo.SetBusinessCardEmail(m_BCIEmailEditText.getText().toString());
		m_GVBusinessCardInfo.SetBusinessCardWebsite(m_BCIWebSiteEditText.getText().toString());
		m_GVBusinessCardInfo.SetBusinessCardCompany(m_BCICompanyEditText.getText().toString());
		m_GVBusinessCardInfo.SetBusinessCardTitle(m_BCITitleEditText.getText().toString());
		m_GVBusinessCardInfo.SetBusinessCardMisc(m_BCIVATNumberEditText.getText().toString());

		// Saving happens before the result is built, so the next time this screen opens it shows
		// the same values that were returned.
		m_GVBusinessCardInfo.SaveGlobalVariable();
		
		Intent intent = new Intent();
		// The Bundle is built from the current field text, not from the store, although the two
		// match at this point.
		intent.putExtras(CreateBusinessCardInfoBundle());
		
		// Result code 36 is what the caller receives on success; Back returns RESULT_CANCELED
		// instead.
		Exit(36, intent);
	}
	
	public void onBackButtonClicked(View view)
	{
		Exit(RESULT_CANCELED, null);
	}
	
	@Override
	public void onBackPressed()
	{
		onBackButtonClicked(null);
	}
	
	/**
	 * Both exit paths end here; a null Intent is replaced with an empty one, so the caller always
	 * gets non-null result data.
	 */
	void Exit(int nResultCode, Intent intent)
	{
		LOG.i("Error", "Exit");
		
		if( intent == null )
		{
			intent = new Intent();
		}
		
		setResult(nResultCode, intent);
		
		finish();
	}
	
	@Override
	protected void onStart()
	{
	    super.onStart();
	    
	    LOG.i("onStart()", "BusinessCardInfoActivity");
	}
	
	@Override
	protected void onNewIntent(Intent intent)
	{
	    // Replaces the stored Intent so that later getIntent calls, such as the extras copy in
	    // CreateBusinessCardInfoBundle, see the latest extras.
	    setIntent(intent);
	    
	    super.onNewIntent(intent);	    
	}
	
	@Override
	protected void onResume()
	{
	    LOG.i("onResume()", "BusinessCardInfoActivity");
	    
	    super.onResume();
	    
		// The preview keeps the NFCInfo it receives so onPause can undo the dispatch; IsStop
		// always returns false, so the preview never asks to stop.
		NFCInfo.INfcPreview preview = new NFCInfo.INfcPreview()
		{
			public void GetNfcData(NFCInfo info)
			{
				mNFCInfo = info;
			}
			
			public boolean IsStop()
			{
			    return false;
			}
		};
		
		// Called on every resume, so the NFC setup is repeated each time the screen returns to the
		// foreground, matching the teardown in onPause.
		NFCInfo.CheckNFC(new NfcListener(), this, preview);
	}
	
	@Override
	protected void onPause()
	{        
        // Skipped when no NFCInfo has arrived, for example when the callback never ran.
        if ( mNFCInfo != null )
    	{    	
    	    NFCInfo.disableForegroundDispatch(mNFCInfo, this);
    	}    
        
	    super.onPause();
	    
	    LOG.i("onPause()", "BusinessCardInfoActivity");
	}
	
	@Override
	public void onStop()
	{
	    super.onStop();
	    
	    LOG.i("onStop", "BusinessCardInfoActivity");
	}
	
	@Override
	public void onDestroy()
	{
	    super.onDestroy();
	    
	    LOG.i("onDestroy", "BusinessCardInfoActivity");
	}
	
	private void GetBundle(Bundle bundle)
	{
		if( bundle == null )
		{
			return;
		}
		
		
	}

	/**
	 * Example: with only the email filled, the method returns true; with all eight fields empty,
	 * it returns false. A field holding only a space counts as filled, because it has length 1.
	 */
	boolean CheakBusinessCardInfo()
	{
		if( m_BCINameEditText.getText().length() > 0 ||
				m_BCITelePhoneEditText.getText().length() > 0 ||
				m_BCIMobilePhoneEditText.getText().length() > 0 ||
				m_BCIEmailEditText.getText().length() > 0 ||
				m_BCIWebSiteEditText.getText().length() > 0 ||
				m_BCICompanyEditText.getText().length() > 0 ||
				m_BCITitleEditText.getText().length() > 0 ||
				m_BCIVATNumberEditText.getText().length() > 0)
		{
			return true;
		}
		else
		{
			return false;
		}
		
	}
	
	/**
	 * Builds the result data returned by Next: first the incoming extras, then the eight field
	 * strings.
	 */
	Bundle CreateBusinessCardInfoBundle()
	{
		Bundle bundle = new Bundle();
		
		// The extras are copied first, so the eight BCI keys put below replace any same-named
		// values passed in by the caller.
		if( getIntent().getExtras() != null ) bundle.putAll(getIntent().getExtras());		
		
		bundle.putString( "BUNDLE_MSG_BCI_NAME"                         , m_BCINameEditText.getText().toString());
		bundle.putString( "BUNDLE_MSG_BCI_TELEPHONE"                    , m_BCITelePhoneEditText.getText().toString());
		bundle.putString( "BUNDLE_MSG_BCI_MOBILE_PHONE"                 , m_BCIMobilePhoneEditText.getText().toString());
		bundle.putString( "BUNDLE_MSG_BCI_EMAIL"                        , m_BCIEmailEditText.getText().toString());
		bundle.putString( "BUNDLE_MSG_BCI_WEBSITE"                      , m_BCIWebSiteEditText.getText().toString());
		bundle.putString( "BUNDLE_MSG_BCI_COMPANY"                      , m_BCICompanyEditText.getText().toString());
		bundle.putString( "BUNDLE_MSG_BCI_TITLE"                        , m_BCITitleEditText.getText().toString());
		bundle.putString( "BUNDLE_MSG_BCI_MISC"                         , m_BCIVATNumberEditText.getText().toString());
		
		// The values come from toString on the field text, so getString returns a non-null string
		// here and equals is called on a real value; an empty field is logged once as empty and
		// again with its value.
		if( bundle.getString( "BUNDLE_MSG_BCI_NAME" ).equals("") ) LOG.e("1.Name"       , " == \"\"");
		LOG.e("1.Name"       , bundle.getString( "BUNDLE_MSG_BCI_NAME" ));
		
		if( bundle.getString( "BUNDLE_MSG_BCI_TELEPHONE" ).equals("") ) LOG.e("2.Telephone"       , " == \"\"");			
		LOG.e("2.Telphone"       , bundle.getString( "BUNDLE_MSG_BCI_TELEPHONE" ));
		
		if( bundle.getString( "BUNDLE_MSG_BCI_MOBILE_PHONE" ).equals("") ) LOG.e("3.Mobile phone"          , " == \"\"");					
		LOG.e("3.mobile phone"       , bundle.getString( "BUNDLE_MSG_BCI_MOBILE_PHONE" ));
		
		if( bundle.getString( "BUNDLE_MSG_BCI_EMAIL" ).equals("") ) LOG.e("4.Email"       , " == \"\"");						
		LOG.e("4.Email"       , bundle.getString( "BUNDLE_MSG_BCI_EMAIL" ));		
		
		if( bundle.getString( "BUNDLE_MSG_BCI_WEBSITE" ).equals("") ) LOG.e("5.Website"       , " == \"\"");						
		LOG.e("5.Website"       , bundle.getString( "BUNDLE_MSG_BCI_WEBSITE" ));
		
		if( bundle.getString( "BUNDLE_MSG_BCI_COMPANY" ).equals("") ) LOG.e("6.Company"       , " == \"\"");					
		LOG.e("6.Company"       , bundle.getString( "BUNDLE_MSG_BCI_COMPANY" ));
		
		if( bundle.getString( "BUNDLE_MSG_BCI_TITLE" ).equals("") ) LOG.e("7.Title"       , " == \"\"");		
		LOG.e("7.Title"       , bundle.getString( "BUNDLE_MSG_BCI_TITLE" ));
		
		if( bundle.getString( "BUNDLE_MSG_BCI_MISC" ).equals("") ) LOG.e("8.VAT"       , " == \"\"");	
		LOG.e("8.VAT"       , bundle.getString( "BUNDLE_MSG_BCI_MISC" ));
		
		return bundle;
	}
}
