package com.evreza.libactivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import com.evreza.bitmapmanager.BitmapMonitor;
import com.evreza.nfc.utility.ConnectPrinter;
import com.evreza.nfc.utility.NFCInfo;
import com.evreza.prinfan.R;
import com.evreza.pringo3.ForceVerifyActivity;
import com.evreza.trace.GlobalVariable_PrinterInfo;
import com.evreza.trace.GlobalVariable_UploadInfo;
import com.evreza.trace.GlobalVariable_UserInfo;
import com.evreza.ui.drawview.DrawView;
import com.evreza.utility.FileUtility;
import com.evreza.utility.LogManager;
import com.evreza.utility.Verify;
import com.evreza.utility.VerifySnap;

public class PictureEditActivity extends Activity {


	String m_strXMLPath = null;

	//Waiting
	private AlertDialog m_WaitingHintDialog = null;

	//Edit Photo
	String m_strEditFile = null;

	AlertDialog m_SavePictureHintDialog = null;

	//Filter
	ImageButton m_FilterImageButton = null;
	FilterAdapter m_FilterAdapter = null;
	int m_iSelectFilter = 0;

	//Garnish
	int m_iSelectRollerCatalog = -1;
	int m_iSelectRoller = -1;
	int m_iSelectBorder = -1;
	int m_iSelectBorderCatalog = -1;

	DrawView m_EditDrawView = null;

	//Rotation
	boolean m_boLastVertical = true;


	Bitmap m_DefaultOrgThumbnailNoMatrixBmp;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		LOG.i("onSaveInstanceState", "PictureEditActivity");
		// Stale keys are removed before new values are put. HaveLastEdit reads back every key
		// written here.
		outState.remove("BUNDLE_MSG_LAST_EDIT");
		outState.remove("BUNDLE_MSG_LAST_ROTATE");
		outState.remove("BUNDLE_MSG_LAST_BORDER");
		outState.remove("BUNDLE_MSG_LAST_BORDER_CATALOG");
		outState.remove("BUNDLE_MSG_LAST_FILTER_ID");

		outState.remove("BUNDLE_MSG_SELECT_PHOTO_PATH");
		outState.putString("BUNDLE_MSG_SELECT_PHOTO_PATH", m_strEditFile);

		// The progress file always goes to the same fixed temp path, so each save overwrites the
		// previous one.
		m_strXMLPath = FileUtility.GetSDAppRootPath(this) + "/temp/PRINGO_EDIT.xml";

		outState.putString("BUNDLE_MSG_LAST_EDIT", m_strXMLPath);
		outState.putBoolean("BUNDLE_MSG_LAST_ROTATE", m_EditDrawView.IsVertical());
		outState.putInt("BUNDLE_MSG_LAST_BORDER", m_iSelectBorder);
		outState.putInt("BUNDLE_MSG_LAST_ROLLER", m_iSelectRoller);
		outState.putInt("BUNDLE_MSG_LAST_BORDER_CATALOG", m_iSelectBorderCatalog);
		outState.putInt("BUNDLE_MSG_LAST_ROLLER_CATALOG", m_iSelectRollerCatalog);
		outState.putInt("BUNDLE_MSG_LAST_FILTER_ID", m_iSelectFilter);


		// The temp folder has to exist before SaveLastEditProgress writes the XML file into it.
		FileUtility.CreateFolder(FileUtility.GetSDAppRootPath(this) + "/temp");
		SaveLastEditProgress(m_strXMLPath);
	}

	/**
	 * Returns true only when the bundle holds a last-edit path. The selection fields are still
	 * overwritten whenever a bundle exists. A missing int key reads as 0 rather than the -1 field
	 * default, and a missing rotate key reads as false.
	 */
	boolean HaveLastEdit(Bundle savedInstanceState) {
		m_strXMLPath = null;
		if(savedInstanceState != null){
			LOG.i("OnCreate", "Get savedInstanceState");
			m_strXMLPath = savedInstanceState.getString("BUNDLE_MSG_LAST_EDIT");
			m_boLastVertical = savedInstanceState.getBoolean("BUNDLE_MSG_LAST_ROTATE");
			m_iSelectBorder = savedInstanceState.getInt("BUNDLE_MSG_LAST_BORDER");
			m_iSelectBorderCatalog = savedInstanceState.getInt("BUNDLE_MSG_LAST_BORDER_CATALOG");
			m_iSelectRoller = savedInstanceState.getInt("BUNDLE_MSG_LAST_ROLLER");
			m_iSelectRollerCatalog = savedInstanceState.getInt("BUNDLE_MSG_LAST_ROLLER_CATALOG");
			m_iSelectFilter = savedInstanceState.getInt("BUNDLE_MSG_LAST_FILTER_ID");

			if (m_strXMLPath != null) {
				return true;
			}
		}

		return false;
	}

	void HaveInterruptLastEditPhoto(final String a_strFilePath) {
		LOG.e("HaveInterruptLastEditPhoto", a_strFilePath);

		m_EditDrawView.DeleteALLGarnish();

		boolean boVertical = BitmapMonitor.IsVertical(this, Uri.parse("file://" + a_strFilePath));

		// Orientation has only two states, so one rotate call brings the view in line with the
		// photo. It runs before InitGarnish_EditPhoto so the garnish is laid out on the final
		// orientation.
		if(m_EditDrawView.IsVertical() != boVertical){
			onRotateImageButtonClicked(null);
		}



		InitGarnish_EditPhoto(a_strFilePath);

		m_EditDrawView.invalidate();

		// This bitmap must still be non-null here, and this call leaves it null, so the method
		// relies on the field being set again before it runs a second time.
		m_DefaultOrgThumbnailNoMatrixBmp.recycle();
		m_DefaultOrgThumbnailNoMatrixBmp = null;

		// The filter panel is opened and item 0 is selected after the photo is reloaded, so any
		// earlier filter choice is reset.
		onFilterImageButtonClicked(m_FilterImageButton);
		if (m_FilterAdapter != null) {
			m_FilterAdapter.OnClickItem(0);
		}

    }

	// print count

	private GlobalVariable_UserInfo m_GVUserInfo;
	private GlobalVariable_UploadInfo m_GVUploadInfo;
	private GlobalVariable_PrinterInfo m_GVPrinterInfo;
	/**
	 * verify login
	 */
	private Dialog m_VerifyLoginAlertDialog;
	private View m_VerifyLoginDialogView;
	private TextView m_VerifyLoginTextView;
	private Button m_VerifyLoginRegisterButton;
	private Button m_VerifyLoginOKButton;
	private Button m_VerifyLoginNoButton;
	/**
	 * The dialog is built at most once. Each button dismisses it after starting its flow.
	 */
	private void CreateVerifyLoginAlertDialog() {
		if (m_VerifyLoginAlertDialog == null) {
			//---------------------------------------------------------------
			m_VerifyLoginAlertDialog = new Dialog(PictureEditActivity.this);
			m_VerifyLoginAlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			//---------------------------------------------------------------
			m_VerifyLoginDialogView = View.inflate(PictureEditActivity.this, com.evreza.pringo3.R.layout.dialog_verify_login, null);
			//---------------------------------------------------------------
			m_VerifyLoginTextView = (TextView) m_VerifyLoginDialogView.findViewById(R.id.m_VerifyLoginTextView);
			//---------------------------------------------------------------
			m_VerifyLoginOKButton = (Button) m_VerifyLoginDialogView.findViewById(com.evreza.pringo3.R.id.m_VerifyLoginOKButton);
			m_VerifyLoginRegisterButton = (Button) m_VerifyLoginDialogView.findViewById(com.evreza.pringo3.R.id.m_VerifyLoginRegisterButton);
			m_VerifyLoginNoButton = (Button) m_VerifyLoginDialogView.findViewById(com.evreza.pringo3.R.id.m_VerifyLoginNoButton); 
			//---------------------------------------------------------------
			m_VerifyLoginAlertDialog.setContentView(m_VerifyLoginDialogView);
			//---------------------------------------------------------------
			m_VerifyLoginOKButton.setOnClickListener(new Button.OnClickListener() {

				@Override
				public void onClick(View v) {
					// go to login
					VerifyProcess(false);
					m_VerifyLoginAlertDialog.dismiss();
				}
			});
			m_VerifyLoginRegisterButton.setOnClickListener(new Button.OnClickListener() {

				@Override
				public void onClick(View v) {
					// go to register
					VerifyProcess(true);
					m_VerifyLoginAlertDialog.dismiss();
				}
			});
			//---------------------------------------------------------------
			m_VerifyLoginNoButton.setOnClickListener(new Button.OnClickListener() {

				@Override
				public void onClick(View v) {
					m_VerifyLoginAlertDialog.dismiss();
				}
			});
		}// null

	}
	
	/**
	 * Passes REGISTER or LOGIN as a string to pick the verify flow.
	 */
	private void VerifyProcess(boolean isRegister) {
		Bundle bundle = new Bundle();

		if (isRegister) {
			bundle.putString("BUNDLE_MSG_VERIFY_PROCESS", VerifySnap.VERIFY_PROCESS.REGISTER.toString());
		} else {
			bundle.putString("BUNDLE_MSG_VERIFY_PROCESS", VerifySnap.VERIFY_PROCESS.LOGIN.toString());
		}

		Intent intent = new Intent(getApplicationContext(), ForceVerifyActivity.class);
		intent.putExtras(bundle);
		// Request code 12 identifies the result coming back from ForceVerifyActivity.
		startActivityForResult(intent, 12);
	}

	void StartPrint() {
		// Printing is skipped while the save-picture hint is on screen.
		if (m_SavePictureHintDialog != null && m_SavePictureHintDialog.isShowing()) {

		}else{

			// The zoom is reset before the picture is prepared, so the print does not depend on
			// the current zoom.
			m_EditDrawView.ResetZoom();

			CreateWaitingHintDialog();
			m_WaitingHintDialog.show();
			LOG.i("onPrintImageButtonClicked", "StartPrint");

			// Execute
			new PreparePrintPicture(new IPreparePhoto() {

				@Override
				public int getSelectedCopies() {
					// Spinner positions are zero-based and the list starts at "1", so position 2
					// means 3 copies.
					return m_PrintCountSpinner.getSelectedItemPosition()+1;
				}
			}).execute();
		}
	}

	Dialog m_PrintCountAlertDialog;
	View m_PrintCountView;

	CheckBox m_PrintCountApplyUploadCheckbox;
	TextView m_PrintCountQuestionUploadTextView;
	TextView m_PrintCountHintUploadTextView;
	TextView m_PrintCountSelectTextView;
	Spinner m_PrintCountSpinner;

	Button m_PrintCountOKButton;
	Button m_PrintCountNoButton;

	//Metal
	RelativeLayout m_MetalSettingRelativeLayout;

	//Quality
	RelativeLayout m_QualityLayout;

	RadioButton m_SilverRadioButton;
	RadioButton m_GoldRadioButton;
	CheckBox m_SelectFlashCardCheckBox;

	RadioButton m_QualityRefineRadio;
	RadioButton m_QualityNormalRadio;
	ImageButton m_InfoHODImageButton;

	public void CreatePrintCountAlertDialog(){

		// The views and listeners are built only once. Everything after this block runs on every
		// call, so the dialog reflects the stored settings each time it opens.
		if (m_PrintCountAlertDialog == null) {

			m_PrintCountAlertDialog = new Dialog(this);
			m_PrintCountAlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			m_PrintCountView = View.inflate(this, R.layout.dialog_print_count, null);

			m_PrintCountApplyUploadCheckbox = (CheckBox) m_PrintCountView.findViewById(R.id.m_PrintCountApplyUploadCheckbox);
			m_PrintCountApplyUploadCheckbox.setTextColor(getResources().getColor(R.color.DARK_GRAY));
			m_PrintCountApplyUploadCheckbox.setText(R.string.APPLY_UPLOAD);

			m_PrintCountQuestionUploadTextView = (TextView) m_PrintCountView.findViewById(R.id.m_PrintCountQuestionUploadTextView);
			m_PrintCountQuestionUploadTextView.setTextColor(getResources().getColor(R.color.DARK_GRAY));
			m_PrintCountQuestionUploadTextView.setText(R.string.QUESTION_UPLOAD);

			m_PrintCountHintUploadTextView = (TextView) m_PrintCountView.findViewById(R.id.m_PrintCountHintUploadTextView);
			m_PrintCountHintUploadTextView.setTextColor(getResources().getColor(R.color.DARK_GRAY));
			m_PrintCountHintUploadTextView.setText(R.string.QUESTION_UPLOAD_HINT);

			m_PrintCountSelectTextView = (TextView) m_PrintCountView.findViewById(R.id.m_PrintCountSelectTextView);
			m_PrintCountSelectTextView.setTextColor(getResources().getColor(R.color.DARK_GRAY));
			m_PrintCountSelectTextView.setText(R.string.PRINT_COUNT_SELECT);

			m_PrintCountSpinner = (Spinner) m_PrintCountView.findViewById(R.id.m_PrintCountSpinner);
			m_PrintCountSpinner.setPrompt(getString(R.string.PRINT_COUNT_SELECT));

			m_MetalSettingRelativeLayout = (RelativeLayout) m_PrintCountView.findViewById(R.id.m_MetalSettingRelativeLayout);
			m_SilverRadioButton = (RadioButton) m_PrintCountView.findViewById(R.id.m_SilverRadioButton);
			m_GoldRadioButton = (RadioButton) m_PrintCountView.findViewById(R.id.m_GoldRadioButton);

			m_SelectFlashCardCheckBox = (CheckBox) m_PrintCountView.findViewById(R.id.m_SelectFlashCardCheckBox);

			m_QualityLayout = (RelativeLayout) m_PrintCountView.findViewById(R.id.m_QualityLayout);

			m_QualityRefineRadio = (RadioButton) m_PrintCountView.findViewById(R.id.m_QualityRefineRadio);
			m_QualityNormalRadio = (RadioButton) m_PrintCountView.findViewById(R.id.m_QualityNormalRadio);
			m_InfoHODImageButton = (ImageButton) m_PrintCountView.findViewById(R.id.m_InfoHODImageButton);

			m_SelectFlashCardCheckBox.setVisibility(View.GONE);

			// The flash-card checkbox is hidden, and a stored flash-card flag is cleared and
			// persisted when the dialog is first built.
			if (m_GVPrinterInfo.GetFlashCard()) {
				m_GVPrinterInfo.SetFlashCard(false);
				m_GVPrinterInfo.SaveGlobalVariable();
			}

			m_PrintCountOKButton = (Button) m_PrintCountView.findViewById(R.id.m_PrintCountOKButton);
			m_PrintCountNoButton = (Button) m_PrintCountView.findViewById(R.id.m_PrintCountNoButton);

			m_PrintCountAlertDialog.setContentView(m_PrintCountView);

			// print count dialog cannot be cancelled
			m_PrintCountAlertDialog.setCancelable(false);
			m_PrintCountAlertDialog.setCanceledOnTouchOutside(false);

			m_InfoHODImageButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					CreateHODinfoDialog();
				}
			});

			m_PrintCountOKButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					//upload 
					m_GVUploadInfo.RestoreGlobalVariable();

					// The upload choice is saved only while the checkbox is shown. It is hidden
					// when the user is not verified, or when uploading is already set to 1.
					if (m_PrintCountApplyUploadCheckbox.isShown()) {
						if (m_PrintCountApplyUploadCheckbox.isChecked()) {
							m_GVUploadInfo.SetUpload(1);
						}else{
							m_GVUploadInfo.SetUpload(0);
						}

						m_GVUploadInfo.SaveGlobalVariableForever();
					}

					//printer info
					m_GVPrinterInfo.RestoreGlobalVariable();

					// Any state other than silver is stored as mask color 1.
					if (m_SilverRadioButton.isChecked()) {
						m_GVPrinterInfo.SetMaskColor(0);
					}else{
						m_GVPrinterInfo.SetMaskColor(1);
					}
					//Flash Card
					if (m_SelectFlashCardCheckBox.isChecked()) {
						m_GVPrinterInfo.SetFlashCard(true);
					}else{
						m_GVPrinterInfo.SetFlashCard(false);
					}

					//Quality
					if (m_QualityRefineRadio.isChecked()) {
						m_GVPrinterInfo.SetPrintMethod(1);

					}else{
						m_GVPrinterInfo.SetPrintMethod(0);
					}

					m_GVPrinterInfo.SaveGlobalVariableForever();

					m_PrintCountAlertDialog.dismiss();
					CheckNfcWifi();
				}
			});

			m_PrintCountNoButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					m_PrintCountAlertDialog.dismiss();

				}
			});

		}//if

		//---------------------------------------------------------------

		m_GVUserInfo.RestoreGlobalVariable();
		// Only a verify value of exactly 1 shows the upload controls. ShowUploadHint runs later
		// and may hide some of them again.
		if (m_GVUserInfo.GetVerify()!= 1) {
			HideBakeUpButton(View.GONE);
		}else{
			HideBakeUpButton(View.VISIBLE);
		}

		//---------------------------------------------------------------

		m_GVPrinterInfo.RestoreGlobalVariable();

		if (!m_GVPrinterInfo.GetMetalEnable()) {
			m_MetalSettingRelativeLayout.setVisibility(View.GONE);
		}

		// A stored mask color other than 0 or 1 leaves both radio buttons unchanged. The same
		// applies to print method below.
		if (m_GVPrinterInfo.GetMaskColor() == 0) {
			m_SilverRadioButton.setChecked(true);

		}else if(m_GVPrinterInfo.GetMaskColor() == 1){
			m_GoldRadioButton.setChecked(true);

		}

		if (m_GVPrinterInfo.GetFlashCard()) {
			m_SelectFlashCardCheckBox.setChecked(true);
		}else{
			m_SelectFlashCardCheckBox.setChecked(false);
		}


		//Quality
		if(m_GVPrinterInfo.GetPrintMethod() == 1){
			m_QualityRefineRadio.setChecked(true);

		}else if (m_GVPrinterInfo.GetPrintMethod() == 0){
			m_QualityNormalRadio.setChecked(true);

		}

		//---------------------------------------------------------------
		int iMAX_COUNT = Integer.valueOf(getString(R.string.MAX_PRINT_COUNT));
		String[] strCountList = new String[iMAX_COUNT];

		for (int i = 0; i < iMAX_COUNT; i++) {
			strCountList[i] = String.valueOf(i+1);
		}

		ArrayAdapter<String> CountAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, strCountList);
		CountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		m_PrintCountSpinner.setAdapter(CountAdapter);
		// The count goes back to one copy each time the dialog is prepared.
		m_PrintCountSpinner.setSelection(0);

		ShowUploadHint();
	}

	void  SelectPrintCount() {
		CreatePrintCountAlertDialog();

		m_PrintCountAlertDialog.show();
	}

	/**
	 * a_iAction is a View visibility constant, such as View.GONE or View.VISIBLE, applied to all
	 * three upload controls.
	 */
	void HideBakeUpButton(int a_iAction){
		m_PrintCountHintUploadTextView.setVisibility(a_iAction);
		m_PrintCountQuestionUploadTextView.setVisibility(a_iAction);
		m_PrintCountApplyUploadCheckbox.setVisibility(a_iAction);
	}

	void ShowUploadHint(){
		m_GVUploadInfo.RestoreGlobalVariable();
		// An unset value (-1) and 0 both pre-check the checkbox.
		if (m_GVUploadInfo.GetUpload() == -1) {
			m_PrintCountApplyUploadCheckbox.setChecked(true);

		}else if(m_GVUploadInfo.GetUpload() == 0){
			m_PrintCountApplyUploadCheckbox.setChecked(true);


		}else if(m_GVUploadInfo.GetUpload() == 1){
			m_PrintCountQuestionUploadTextView.setText(R.string.USING_AUTO_UPLOAD);
			m_PrintCountApplyUploadCheckbox.setVisibility(View.GONE);
			m_PrintCountHintUploadTextView.setVisibility(View.GONE);
		}
	}

	Dialog m_HODinfoDialog;
	View m_HODinfoView;

	Button m_HODOKButton;
	/**
	 * The dialog is built once and shown on every call. Unlike the print-count dialog, it can be
	 * cancelled.
	 */
	public void CreateHODinfoDialog(){
		if (m_HODinfoDialog == null) {

			m_HODinfoDialog = new Dialog(this);
			m_HODinfoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			m_HODinfoView = View.inflate(this, R.layout.dialog_hod_info, null);
			m_HODOKButton = (Button) m_HODinfoView.findViewById(R.id.m_HODOKButton);

			m_HODOKButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					m_HODinfoDialog.dismiss();
				}
			});

			m_HODinfoDialog.setContentView(m_HODinfoView);

			m_HODinfoDialog.setCancelable(true);
			m_HODinfoDialog.setCanceledOnTouchOutside(true);
		}

		m_HODinfoDialog.show();
		
	}
	
	//nfc wifi
	NFCInfo mNFCInfo;
	void CheckNfcWifi(){

		// In NFC pass-through mode the printer connection is attempted first. Both success and
		// failure continue to printing.
		if (mNFCInfo.mPrintMode == Verify.PrintMode.PassNFCData) {
			ConnectPrinter.NfcAutoConnect(mNFCInfo, PictureEditActivity.this, new ConnectPrinter.WiFiListener() {

				@Override
				public void onConnectSuccess() {
					StartPrint();
				}

				// A stopped connection does not print.
				@Override
				public void onConnectStop() {

				}

				@Override
				public void onConnectFail() {
					StartPrint();
				}

				// The waiting dialog follows the connection's running state. The null check covers
				// a stop before the dialog was ever created.
				@Override
				public void IsRunning(boolean a_boIsRunning) {
					if (a_boIsRunning) {
						CreateWaitingHintDialog();
						m_WaitingHintDialog.show();
					}else{
						if (m_WaitingHintDialog != null) {
							m_WaitingHintDialog.cancel();
						}
					}
				}

				@Override
				public boolean SetStop() {
					// Always returns false.
					return false;
				}
			});
		}else{
			StartPrint();
		}
	}

	LogManager LOG;

	/**
	 * Supplies the copy count to PreparePrintPicture when it asks for it.
	 */
	interface IPreparePhoto{
		abstract int getSelectedCopies();
	}

}
