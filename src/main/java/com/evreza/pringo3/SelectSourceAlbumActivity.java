/*
 * Shows a screen with three photo sources (phone album, cloud album, printing sample album) and
 * sends the user through a chain of child activities started for result, with onActivityResult
 * dispatching on each request code. The album name and ID, the selected photo path and ID, the
 * collage-follow flag and the NFC info are shared fields; GetBundle merges them from the launching
 * intent, saved state and every child result. The cloud and sample buttons first go through a
 * VerifySnap login check, which may open ForceVerifyActivity and replay the button when it
 * returns. In collage follow the screen jumps straight to the gallery, skips analytics and NFC,
 * and returns the chosen photo to its caller instead of opening the picture editor.
 */
package com.evreza.pringo3;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evreza.Flurry.FlurryUtility;
import com.evreza.beacon.service.BeaconReciver;
import com.evreza.libactivity.PictureEditActivity;
import com.evreza.multiupload.MultiUpload;
import com.evreza.nfc.utility.NFCInfo;
import com.evreza.nfc.utility.NfcListener;
import com.evreza.utility.FileUtility;
import com.evreza.utility.LogBuffer;
import com.evreza.utility.LogManager;
import com.evreza.utility.Verify;
import com.evreza.utility.VerifySnap;
import com.evreza.utility.time.PhotoDetectReciver;
import com.evreza.utility.wifi.ConnectWifi;

public class SelectSourceAlbumActivity extends Activity
{
	/**
	 * Variable Define
	 */	
	private int m_iCollageFollow = 0;
	
	/**
	 * Widget Define
	 */	
	private ImageButton m_AlbumImageButton = null;
	
	/**
	 * Unlike the phone album button, this button and the sample album button only act after the
	 * login check in onCreate passes.
	 */
	private ImageButton m_CloudAlbumImageButton = null;
	
	private ImageButton m_PrintingSampleAlbumImageButton = null;
	private ImageButton m_BackButton     = null;
	private TextView    m_TitleTextView  = null;
	
	private LogManager LOG = null;
	private String TAG     = null;
	
	/**
	 * Package Delivery
	 */
	private String m_strAlbumName      = "";
	/**
	 * Both album fields must be non-empty for JumpGalleryActivity to start anything; the gallery
	 * cancel path resets them to "".
	 */
	private String m_strAlbumID        = "";
	private String m_strSelectPhotoPath = "";
	/**
	 * -1 marks that no photo is selected; it is restored to -1 after the picture editor returns.
	 */
	private long m_lSelectPhotoID      = -1;
	
	/**
	 * Log default file
	 */
	LogBuffer m_LogFile = null;
	
	MultiUpload m_MultiUpload = null;
	
	/**
	 * Force verify before getting cloud album or sample album
	 */
	VerifySnap m_VerifyDialog = null;
	
	/**
	 * 包裝NFC的物件
	 */
	NFCInfo mNFCInfo = null;
	
	NfcListener mNFCListener = new NfcListener();
	
	/**
	 * Beacon
	 */
	ConnectWifi mWifi = null;
	
	/**
	 * Set at most once by GetBundle; once non-null, GetBundle skips beacon handling and onResume
	 * skips the NFC check.
	 */
	private String m_strNewPhotoPath = null;
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Must come before setContentView, because Android rejects window features once content
		// has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		m_LogFile = new LogBuffer(SelectSourceAlbumActivity.this, "SelectSourceAlbumActivity.txt");
		
		m_LogFile.AddAndSave("onCreate");
		
		setContentView(R.layout.activity_select_source_album);
		
		m_LogFile.AddAndSave("onCreate after setContentView");
		
        // LOG must exist before the GetBundle calls below, which log through it.
        LOG = new LogManager(0);               
        TAG = getClass().getSimpleName();
        
        LOG.i(TAG, "onCreate");
        
        // default setting for verify dialog
        m_VerifyDialog = new VerifySnap(SelectSourceAlbumActivity.this);
                
		// Tittle
		m_TitleTextView = (TextView)findViewById(R.id.m_TitleTextView);
		String strTitle = (String)getResources().getText(R.string.SelectSourceAlbumActivity_m_TitleTextView);
		m_TitleTextView.setText(strTitle);
		// Back button
		m_BackButton = (ImageButton) findViewById(R.id.m_BackButton);
		m_BackButton.setOnClickListener(new ImageButton.OnClickListener(){
			@Override
			public void onClick(View view) {
				onBackButtonClicked(view);
				}
			});

		// Button 1
		m_AlbumImageButton = (ImageButton) findViewById(R.id.m_AlbumImageButton);
		m_AlbumImageButton.setOnClickListener(new ImageButton.OnClickListener(){
			@Override
			public void onClick(View view) {
				onAlbumButtonClicked(view);
				}
			});

		// Button 2
		m_CloudAlbumImageButton = (ImageButton) findViewById(R.id.m_CloudAlbumImageButton);
		m_CloudAlbumImageButton.setOnClickListener(new ImageButton.OnClickListener(){
			@Override
			public void onClick(View view)
			{
				// The dialog either calls HaveVerified directly, when the user is already
				// verified, or hands over an intent through GoToVerifyPage.
				m_VerifyDialog.ShowVerifyLoginDialog(Verify.VerifyToWhere.CloudAlbum, new VerifySnap.VerifyListener(){
					// let ForceVerify activity handle login and sign up
					@Override
					public Intent SetVerifyPage()
					{
						return new Intent(SelectSourceAlbumActivity.this, ForceVerifyActivity.class);
					}
					// when login or signup success, trriger button
					@Override
					public void HaveVerified(Verify.VerifyToWhere eAction)
					{
						onCloudAlbumButtonClicked(null);
					}
					// need verify then load verify activity
					@Override
					public void GoToVerifyPage(Intent intent)
					{
						// Request code 12 is handled in onActivityResult, where result 42 replays
						// this button.
						startActivityForResult(intent, 12);	
					}
				});
			}
		});
		
		// Button 3
		m_PrintingSampleAlbumImageButton = (ImageButton) findViewById(R.id.m_PrintingSampleAlbumImageButton);
		m_PrintingSampleAlbumImageButton.setOnClickListener(new ImageButton.OnClickListener(){
			@Override
			public void onClick(View view)
			{
				m_VerifyDialog.ShowVerifyLoginDialog(Verify.VerifyToWhere.SampleAlbum, new VerifySnap.VerifyListener(){
					// let ForceVerify activity handle login and sign up
					@Override
					public Intent SetVerifyPage()
					{
						return new Intent(SelectSourceAlbumActivity.this, ForceVerifyActivity.class);
					}
					// when login or signup success, trriger button
					@Override
					public void HaveVerified(Verify.VerifyToWhere eAction)
					{
						onPrintingSampleAlbumButtonClicked(null);
					}
					// need verify then load verify activity
					@Override
					public void GoToVerifyPage(Intent intent)
					{
						startActivityForResult(intent, 12);	
					}
				});
			}
		});
		
		// Intent extras are read first, then saved state, so after a recreation the saved values
		// win; absent keys keep the current field values.
		GetBundle(getIntent(), null);
		GetBundle(null, savedInstanceState);
		
		// 1: launched from collage album, 2: collage follow
		if(m_iCollageFollow == 1){
			// Switching to 2 before anything else makes onStart, onResume, onPause and onStop skip
			// the analytics session and NFC handling for the whole follow.
			m_iCollageFollow = 2;
			
			// Returns without starting anything if the album name or ID did not arrive in the
			// intent or saved state.
			JumpGalleryActivity(null);
		}
		else{
			FlurryUtility.init(this, "YOUR_FLURRY_API_KEY");
			FlurryUtility.setLogEnabled(true);
			
			// A photo path picked up by GetBundle sends the user into the new-photo flow, which is
			// given AlbumActivity.
			if(m_strNewPhotoPath != null){

				m_LogFile.AddAndSave("onCreate before PhotoDetectReciver.ToNewPhotoDetectFlow");
				
				PhotoDetectReciver.ToNewPhotoDetectFlow(SelectSourceAlbumActivity.this, AlbumActivity.class, m_strNewPhotoPath);
			}
		}
		
		m_LogFile.AddAndSave("onCreate finished");
	}
	
	@Override
	protected void onStart() 
	{
		super.onStart();
		
        LOG.i(TAG, "onStart()");
        
		// onCreate has already run, so in collage follow the flag is 2 here and no session is
		// started.
		if(m_iCollageFollow != 2){
			FlurryUtility.onStartSession(SelectSourceAlbumActivity.this, "YOUR_FLURRY_API_KEY");
		}
    }    	
	

	@Override  
    protected void onNewIntent(Intent intent) 
    {
        // Only records the intent so that getIntent returns it; the fields are not re-read from it
        // here.
        setIntent(intent);
        super.onNewIntent(intent);
    }  
	
	@Override
	protected void onResume()
	{
        LOG.i(TAG, "onResume(): " + m_strNewPhotoPath);
        
		super.onResume();	
		
		m_LogFile.AddAndSave("onResume");
		
		// The NFC check runs only on the normal path, with no new-photo flow and no collage
		// follow.
		if((m_strNewPhotoPath == null) && (m_iCollageFollow != 2)){
			m_LogFile.AddAndSave("onResume before NFCInfo.CheckNFC");
			
			NFCInfo.CheckNFC(new NfcListener(), this, new NFCInfo.INfcPreview(){
				@Override
				public void GetNfcData(NFCInfo nfcInfo){
					mNFCInfo = nfcInfo;	
					
					// NFC mode is rewritten to PassNFCData before the info is packed into the
					// bundles that JumpAlbumActivity and the member jumps send on.
					if(mNFCInfo.mPrintMode == Verify.PrintMode.NFC){
						mNFCInfo.mPrintMode = Verify.PrintMode.PassNFCData;
					}
				}
				@Override
				public boolean IsStop(){
					// Returning false keeps the NFC check from being stopped by this listener.
					return false;
				}
			});
			
			m_LogFile.AddAndSave("onResume finished");
			
			LOG.i("SelectSourceAlbumActivity", "onResure()");
		}	
	}
	
	@Override
	protected void onPause(){
		
		// Skipped in collage follow, where onResume never starts the NFC check.
		if(m_iCollageFollow != 2)
		{
			NFCInfo.disableForegroundDispatch(mNFCInfo, this);
		}

		super.onPause();

		/**
		 * Stop connecting Wi-Fi
		 */

		if(mWifi != null)
		{
			// Only a connection still in progress is stopped; a finished one is left alone.
			if(mWifi.IsConnecting())
			{
				mWifi.Stop();
			}
		}
		
		LOG.i("SelectSourceAlbumActivity","onPause()");
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() 
    {
		super.onStop();
		
		LOG.i("SelectSourceAlbumActivity", "onStop()");

		if(m_iCollageFollow != 2){
			FlurryUtility.onEndSession(SelectSourceAlbumActivity.this);
		}
    }
    
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		LOG.i("SelectSourceAlbumActivity", "onDestroy");
		
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		if( data == null )
		{
			// A result without an intent ends handling before any request code is examined.
			return;
		}

		LOG.i(TAG, "onActivityResult requestCode: "+requestCode);
		LOG.i(TAG, "onActivityResult resultCode: "+resultCode);
		
		// Result extras are merged into the fields first, so the branches below see the album and
		// photo values the child sent back.
		GetBundle(data, null);
				
		switch (requestCode) 
		{
			// beacon
			case 10:
			{
				if(mWifi != null)
				{
					mWifi.SaveDefaultSSID();
				}
			}
			break;

			// back from verify page
			case 12:
			{
				if( data == null || data.getExtras() == null )
				{
					// do nothing
				}
				
				else if( resultCode == 42 )
				{
					// Result 42 carries the name of a VerifyToWhere constant; valueOf restores it,
					// so "CloudAlbum" reruns onCloudAlbumButtonClicked.
					String strVerifyToWhere = data.getStringExtra("BUNDLE_MSG_VERIFY_TRIGGER_BUTTON");
					
					if( strVerifyToWhere != null )
					{
						// restore and go to where user select
						Verify.VerifyToWhere eAction = Verify.VerifyToWhere.valueOf(strVerifyToWhere);
						switch(eAction)
						{
							case SampleAlbum:
							{
								onPrintingSampleAlbumButtonClicked(null);
							}
							break;
							
							case CloudAlbum:
							{
								onCloudAlbumButtonClicked(null);
							}
							break;	
							
							default:
							break;
						}
					}
				}
			}
			break;

			// back from member page
			case 15:
			{
				if( resultCode != Activity.RESULT_CANCELED )
				{
					// Result 16 from the member page means a photo was chosen: in collage follow
					// it goes back to the caller, otherwise to the editor with the returned
					// extras.
					if( resultCode == 16 )
					{
						if( m_iCollageFollow == 2 )
						{
							JumpCollageActivity();
						}
						else
						{
							JumpPictureEditActivity(data.getExtras());	
						}
					}
				}
			}
			break;

			// back from picture edit
			case 17:
			{
				// Clears the selection after editing, then reopens the gallery on the same album,
				// which is still held in the fields.
				m_strSelectPhotoPath = "";
				m_lSelectPhotoID     = -1;
				
				JumpGalleryActivity(null);
			}
			break;

			// back from album
			case 30:
			case 84:
			{
				if( resultCode != Activity.RESULT_CANCELED )
				{
					// Result 31 from the album page opens the gallery for the album just merged
					// from the result, passing the result extras through.
					if( resultCode == 31 )
					{
						m_LogFile.AddAndSave("onActivityResult() before JumpGalleryActivity");
						
						JumpGalleryActivity(data.getExtras());
					}
				}
			}
			break;

			// back from gallery
			case 32:
			{
				switch( resultCode )    
				{
					case Activity.RESULT_CANCELED:
					{
						// Backing out of the gallery clears the album and reopens the album list
						// instead of returning to this screen.
						m_strAlbumName = "";
						m_strAlbumID   = "";
						JumpAlbumActivity();
					}
					break;

					case 33:
					{
						// Result 33 from the gallery follows the same split as the member page
						// result 16.
						if( m_iCollageFollow == 2 )
						{
							JumpCollageActivity();
						}
						else
						{
							JumpPictureEditActivity(data.getExtras());
						}
					}
					break;
				}
			}
			break;
		}
	}
	
	/**
	 * Called when Activity is about to be interrupted before. 
	 * @param outState Bundle in which to place your saved state.
	 */
	@Override
    protected void onSaveInstanceState(Bundle outState)
    {
		LOG.i("onSaveInstanceState", "GalleryActivity");
		
		// Removes before putting so each key holds exactly the current value; GetBundle reads
		// these five keys back in onCreate.
		outState.remove("BUNDLE_MSG_ALBUM_NAME");
		outState.remove("BUNDLE_MSG_ALBUM_ID");
		outState.remove("BUNDLE_MSG_SELECT_PHOTO_PATH");
		outState.remove("BUNDLE_MSG_SELECT_PHOTO_ID");
		outState.remove("BUNDLE_MSG_COLLAGE_FOLLOW");
		
		outState.putString("BUNDLE_MSG_ALBUM_NAME", m_strAlbumName);
		outState.putString("BUNDLE_MSG_ALBUM_ID", m_strAlbumID);
		outState.putString("BUNDLE_MSG_SELECT_PHOTO_PATH", m_strSelectPhotoPath);
		outState.putLong("BUNDLE_MSG_SELECT_PHOTO_ID", m_lSelectPhotoID);
		outState.putInt("BUNDLE_MSG_COLLAGE_FOLLOW", m_iCollageFollow);

		LOG.i("onSaveInstanceState", "m_strSelectPhotoPath: "+m_strSelectPhotoPath);
    }
	

	/**
	 * On press back button on top left
	 * @param view
	 */
	public void onBackButtonClicked(View view) 
	{
		// Both the top-left button and the system back key finish with RESULT_CANCELED and an
		// empty intent.
		Exit(Activity.RESULT_CANCELED);
	}
	
	@Override
	public void onBackPressed()
	{
		onBackButtonClicked(null);
	}
	
	/**
	 * Finish Activity.
	 * @param resultCode RESULT_OK,RESULT_CANCELED...
	 */
	void Exit(int resultCode)
	{
		Intent intent = new Intent();
		setResult(resultCode, intent);
		finish();
	}
	
	/**
	 * Get argument from the intent extras, or from the saved state when no intent is given.
	 * @param data
	 * @param savedInstanceState
	 */
	void GetBundle(Intent data, Bundle savedInstanceState)
	{
		Bundle bundle = null;
		
		// An intent takes priority: when one is given, only its extras are read and the
		// saved-state argument is ignored.
		if(data != null)
		{
			bundle = data.getExtras();
		}
		else
		{
			bundle = savedInstanceState;
		}
		
		LOG.i(TAG, "getBundle= "+bundle);		
		if( bundle == null )
			return;
		
		// The current value is the default, so a bundle without the key leaves the flag unchanged.
		m_iCollageFollow = bundle.getInt("BUNDLE_MSG_COLLAGE_FOLLOW", m_iCollageFollow);
		
		// Strings are only overwritten when present, so a missing key keeps the "" default that
		// the isEmpty check in JumpGalleryActivity relies on.
		if( bundle.getString("BUNDLE_MSG_ALBUM_NAME")!=null )
			m_strAlbumName = bundle.getString("BUNDLE_MSG_ALBUM_NAME");
		
		if( bundle.getString("BUNDLE_MSG_ALBUM_ID")!=null )
			m_strAlbumID = bundle.getString("BUNDLE_MSG_ALBUM_ID");
		
		if( bundle.getString("BUNDLE_MSG_SELECT_PHOTO_PATH")!=null )
			m_strSelectPhotoPath = bundle.getString("BUNDLE_MSG_SELECT_PHOTO_PATH");
		
		m_lSelectPhotoID  = bundle.getLong("BUNDLE_MSG_SELECT_PHOTO_ID", m_lSelectPhotoID);

		// Only the first path found is kept; later calls cannot replace it.
		if(m_strNewPhotoPath == null)
		{
			m_strNewPhotoPath = PhotoDetectReciver.PhotoDetectGetBundle(data);
		}
		
		if(m_strNewPhotoPath != null)
		{
			// A new photo takes over the flow, so beacon handling below is skipped.
			return;
		}
		
		/**
		 * Beacon
		 */
		
		if(bundle.getBoolean("BLE") || BeaconReciver.CheckBLEBundle(bundle))
		{
			// One ConnectWifi is reused across calls; onPause stops it if it is still connecting.
			if(mWifi == null)
			{
				mWifi = new ConnectWifi(this,null);
			}
			
			mWifi.Connect(true);
		}
		
		LOG.d(TAG, "GetBundle m_strSelectPhotoPath: "+m_strSelectPhotoPath);
	}

	
	/**
	 * Go to Album Page
	 * @param view Button clicked
	 */
	public void onAlbumButtonClicked(View view) 
	{
        m_LogFile.AddAndSave("onAlbumButtonClicked, before FileUtility.SDCardState()");
        
		// Without a ready SD card a warning dialog is shown and nothing is logged or opened.
		if( !FileUtility.SDCardState() )
		{
			String strTitle = getString(R.string.WARNNING);
	        ShowAlertDialog(getString(R.string.SD_CARD_NOT_READYING), strTitle,
	        		android.R.drawable.ic_menu_help);
	        
	        return;
		}

		// The event is logged only after the storage check passes.
		FlurryUtility.logEvent("UI_PAGE_source_TARGET_photo_phone_album");		
		JumpAlbumActivity();
	}
	
	/**
	 * Go to cloud album
	 * @param view Button clicked
	 */
	public void onCloudAlbumButtonClicked(View view)
	{
		if( !FileUtility.SDCardState() )
		{
			String strTitle = getString(R.string.WARNNING);
	        ShowAlertDialog(getString(R.string.SD_CARD_NOT_READYING), strTitle,
	        		android.R.drawable.ic_menu_help);
	        
	        return;
		}
		
		FlurryUtility.logEvent("UI_PAGE_source_TARGET_user_cloud_album");	
		JumpMemberActivity_CloudAlbum();
	}

	/**
	 * Go to printing sample album
	 * @param view Button clicked
	 */
	public void onPrintingSampleAlbumButtonClicked(View view)
	{
		if( !FileUtility.SDCardState() )
		{
			String strTitle = getString(R.string.WARNNING);
	        ShowAlertDialog(getString(R.string.SD_CARD_NOT_READYING), strTitle,
	        		android.R.drawable.ic_menu_help);
	        
	        return;
		}
		
		FlurryUtility.logEvent("UI_PAGE_source_TARGET_sample_cloud_album");	
		JumpMemberActivity_PrintingSampleAlbum();
	}
		
	/**
	 * Jump to Album Activity
	 */
	public void JumpAlbumActivity()
	{
		m_LogFile.AddAndSave("JumpAlbumActivity, before FileUtility.SDCardState()");
		
		// Checked again because this method is also reached from the gallery cancel path, which
		// has no check of its own.
		if( !FileUtility.SDCardState() )
		{
			return;
		}
		
		Intent intent = new Intent(SelectSourceAlbumActivity.this, AlbumActivity.class);
		
		/**
		 * 傳遞NFC回來的物件
		 */
		if(mNFCInfo != null)
		{
			m_LogFile.AddAndSave("JumpAlbumActivity, before intent.putExtras");
			
			// NFC data is forwarded only once onResume has received some.
			intent.putExtras(NFCInfo.PackNFCData(mNFCInfo));
		}
		
		m_LogFile.AddAndSave("JumpAlbumActivity, before startActivityForResult");
		
		// Request code 30 lands in the album branch of onActivityResult.
		startActivityForResult(intent, 30);
	}
	
	/**
	 * Jump to Gallery Activity with bundle passed in.
	 * @param bundle Arguments passed in(Can be null).
	 */
	public void JumpGalleryActivity(Bundle bundle)
	{
		LOG.i(TAG, "JumpGalleryActivity");
		
		// Both values are needed; with either empty this returns silently, as on a first launch
		// with no album chosen.
		if(m_strAlbumName.isEmpty() || m_strAlbumID.isEmpty())
			return;
		
		Intent intent = new Intent(getApplicationContext(), GalleryActivity.class);
		intent.putExtra("BUNDLE_MSG_ALBUM_NAME", m_strAlbumName);
		intent.putExtra("BUNDLE_MSG_ALBUM_ID", m_strAlbumID);	
		if(bundle != null)
		{
			// putExtras runs after the two puts above, so a bundle carrying either album key
			// replaces the values just set.
			intent.putExtras(bundle); // 把ResultCode丟給GalleryActivity
		}
		startActivityForResult(intent, 32);
	}
	
	/**
	 * Jump to PictureEditActivity with bundle passed in.
	 * @param bundle Arguments passed in.
	 */
	public void JumpPictureEditActivity(Bundle bundle)
	{
		Intent intent = new Intent(getApplicationContext(), PictureEditActivity.class);
		
		bundle = (bundle==null)? new Bundle() : bundle;
		// The stored selection is written last, overriding any photo path or ID already in the
		// passed bundle.
		bundle.putString("BUNDLE_MSG_SELECT_PHOTO_PATH", m_strSelectPhotoPath);
		bundle.putLong("BUNDLE_MSG_SELECT_PHOTO_ID", m_lSelectPhotoID);
		intent.putExtras(bundle);
		startActivityForResult(intent, 17);
	}
	
	/**
	 * Jump to Collage Album
	 */
	public void JumpCollageActivity()
	{
		LOG.d(TAG, "JumpCollageActivity "+m_strSelectPhotoPath);
		
		Intent intent = new Intent();
		
		/**
		 * 回傳NFC資料
		 */
		Bundle bundle = NFCInfo.PackNFCData(mNFCInfo);
		
		bundle.putString("BUNDLE_MSG_SELECT_PHOTO_PATH", m_strSelectPhotoPath);
		bundle.putLong("BUNDLE_MSG_SELECT_PHOTO_ID", m_lSelectPhotoID);
		
		intent.putExtras(bundle);
		
		setResult(29, intent);
		finish();
	}
	
	/**
	 * Jump To Member Page 
	 */
	public void JumpMemberActivity_CloudAlbum()
	{
		if( !FileUtility.SDCardState() )
			return;
		
		Intent intent = new Intent(getApplicationContext(), MemberActivity.class);
		
		/**
		 * NFC data pass out
		 */
		Bundle bundle = NFCInfo.PackNFCData(mNFCInfo);
		
		if( bundle == null )
		{
			// A missing NFC bundle is replaced with an empty one so the destination key can still
			// be added.
			bundle = new Bundle();
		}
		bundle.putString("BUNDLE_MSG_TO_WHERE",MemberActivity.MEMBER_ACTIVITY_LOAD_PATH.GO_TO_CLOUD_ALBUM.toString());
		
		intent.putExtras(bundle);
		startActivityForResult(intent, 15);
	}
	
	/**
	 * Jump To Member Page 
	 */
	public void JumpMemberActivity_PrintingSampleAlbum()
	{
		if( !FileUtility.SDCardState() )
			return;
		
		Intent intent = new Intent(getApplicationContext(), MemberActivity.class);
		
		/**
		 * NFC data pass out
		 */
		Bundle bundle = NFCInfo.PackNFCData(mNFCInfo);
		
		// Same as the cloud jump except for the destination value, which MemberActivity uses to
		// choose the sample album.
		bundle.putString("BUNDLE_MSG_TO_WHERE",MemberActivity.MEMBER_ACTIVITY_LOAD_PATH.GO_TO_PRINTING_SAMPLE_ALBUM.toString());
		
		intent.putExtras(bundle);
		startActivityForResult(intent, 15);
	}
	
	/**
	 * Show a simple alert dialog with an OK button
	 */
	public void ShowAlertDialog(String strMessage, String strTitle, int iIcon) 
	{
	    // The OK button has an empty handler; pressing it just dismisses the dialog.
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setIcon(iIcon);
	    builder.setTitle(strTitle);
	    builder.setMessage(strMessage);
	    builder.setPositiveButton(getString(R.string.OK),
					new DialogInterface.OnClickListener() {
			            @Override
			            public void onClick(DialogInterface dialog, int which) {

			        }
			      });
			 
			   builder.show();	    
	}
}
