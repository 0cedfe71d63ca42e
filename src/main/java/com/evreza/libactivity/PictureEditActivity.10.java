package com.evreza.libactivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.evreza.bitmapmanager.BitmapMonitor;
import com.evreza.bitmapmanager.BitmapMonitorResult;
import com.evreza.plugins.common.FilterColorSelector;
import com.evreza.prinfan.R;
import com.evreza.service.upload.UploadUtility;
import com.evreza.ui.dragslidingdrawer.DragSlidingDrawer;
import com.evreza.ui.drawview.DrawView;
import com.evreza.ui.drawview.garnishitem.FilterColorValue;
import com.evreza.utility.FileUtility;
import com.evreza.utility.LogManager;
import com.evreza.utility.Verify;
import java.util.ArrayList;

public class PictureEditActivity extends Activity {

	/**
	 * These are the output size passed to every render and center calculation. They stay 0 until
	 * set.
	 */
	int m_iW4x6 = 0;
	int m_iH4x6 = 0;

	// Top bar
	ImageButton m_BackButton = null;
	ImageButton m_DeleteImageButton = null;
	ImageButton m_RotateImageButton = null;
	ImageButton m_BusinessCardAndGreetingCardImageButton = null;
	LinearLayout m_BusinessCardAndGreetingCardLinearLayout = null;

	// Waiting Dialog
	private android.app.AlertDialog m_WaitingHintDialog = null;
	private View m_WaitingDialogView = null;
	private ProgressBar m_WaitingProgressBar = null;
	private TextView m_WaitingMSGTextView = null;

	// Edit Button
	ImageButton m_SaveImageButton = null;
	Uri m_EditFileUri = null;

	AlertDialog m_SavePictureHintDialog = null;

	View m_SavePictureDialogView = null;

	ProgressBar m_SavePictureProgressBar = null;

	TextView m_SavePictureMSGTextView = null;

	// Filter Strip View
	ImageButton m_FilterImageButton = null;
	ImageButton m_FilterColorSelectImageButton = null;
	FilterColorSelector m_FilterColorSelector = null;
	RelativeLayout m_FilterRelativeLayout = null;
	ArrayList<FilterColorValue> m_FilterColorValueList = null;
	int m_iSelectFilter = 0;

	// Brush & Roller Strip View
	ImageButton m_BrushAndRollerImagebutton = null;
	LinearLayout m_BrushAndRollerLinearLayout = null;
	RelativeLayout m_BrushRelativeLayout = null;
	RelativeLayout m_RollerGroupRelativeLayout = null;

	// Border Strip View
	ImageButton m_BorderImageButton = null;
	RelativeLayout m_BorderGroupRelativeLayout = null;

	// Sliding View
	DragSlidingDrawer m_SlidingDrawer = null;
	ImageButton m_ColorGarnishImageButton = null;
	RelativeLayout m_GarnishCatalogRelativeLayout = null;

	// Edit Drawview
	DrawView m_EditDrawView = null;

	// Draw view mode of the last selected edit function
	int m_iLastDVLMode = 5;

	// Edit Button Group
	LinearLayout m_EditButtonGroupLinearLayout;
	RelativeLayout m_EditButtonGroupRelativeLayout;
	LogManager LOG;

	public void onGarnishCatalogDownloadCenterImageButtonClicked(View v) {

		onVerifyBeforeDownloadCeneter(Verify.VerifyToWhere.StampPage);
	}

	/**
	 * The screen is first reset to the default, with every strip hidden, every tab icon unclicked
	 * and the drawer closed. Then only the parts for iCase are shown. An id that matches no case
	 * leaves the default screen.
	 */
	void DecideEditButtonState(int iCase) {

		// Default
		m_BackButton.setVisibility(View.GONE);
		m_SaveImageButton.setVisibility(View.GONE);
		m_RotateImageButton.setVisibility(View.GONE);
		m_DeleteImageButton.setVisibility(View.GONE);
		m_FilterColorSelectImageButton.setVisibility(View.GONE);

		ShowFineButtonGroup(false);
		ShowGarnishLayerButton(false);

		m_EditButtonGroupLinearLayout.setVisibility(View.GONE);
		m_EditButtonGroupRelativeLayout.setVisibility(View.GONE);

		m_BorderGroupRelativeLayout.setVisibility(View.GONE);

		m_FilterRelativeLayout.setVisibility(View.GONE);

		m_FilterColorSelector.setVisibility(View.GONE);

		m_BrushRelativeLayout.setVisibility(View.GONE);

		m_RollerGroupRelativeLayout.setVisibility(View.GONE);

		m_GarnishCatalogRelativeLayout.setVisibility(View.GONE);

		m_SlidingDrawer.setVisibility(View.GONE);
		m_SlidingDrawer.close();

		m_BrushAndRollerLinearLayout.setVisibility(View.GONE);

		m_BusinessCardAndGreetingCardLinearLayout.setVisibility(View.GONE);

		m_BorderImageButton
				.setImageResource(R.drawable.border_button);

		m_ColorGarnishImageButton
				.setImageResource(R.drawable.color_garnish_button);

		m_BrushAndRollerImagebutton
				.setImageResource(R.drawable.brush_and_roller_button);

		m_FilterImageButton
				.setImageResource(R.drawable.filter_button);

		m_BusinessCardAndGreetingCardImageButton
				.setImageResource(R.drawable.business_card_and_greeting_card_button);

		// Each State
		if (iCase == R.id.m_BorderImageButton) {

			m_BackButton.setVisibility(View.VISIBLE);
			m_SaveImageButton.setVisibility(View.VISIBLE);
			m_RotateImageButton.setVisibility(View.VISIBLE);

			m_EditButtonGroupLinearLayout.setVisibility(View.VISIBLE);
			m_EditButtonGroupRelativeLayout.setVisibility(View.VISIBLE);

			m_BorderGroupRelativeLayout.setVisibility(View.VISIBLE);

			m_BorderImageButton
					.setImageResource(R.drawable.border_button_clicked);

			m_iLastDVLMode = 5;
			m_RotateImageButton.setVisibility(View.VISIBLE);
		}

		if (iCase == R.id.m_FilterImageButton) {

			m_BackButton.setVisibility(View.VISIBLE);
			m_SaveImageButton.setVisibility(View.VISIBLE);
			m_RotateImageButton.setVisibility(View.VISIBLE);
			m_FilterColorSelectImageButton.setVisibility(View.VISIBLE);
			m_FilterRelativeLayout.setVisibility(View.VISIBLE);

			m_FilterImageButton
					.setImageResource(R.drawable.filter_button_clicked);

			m_iLastDVLMode = 8;

			m_EditButtonGroupLinearLayout.setVisibility(View.VISIBLE);
			m_EditButtonGroupRelativeLayout.setVisibility(View.VISIBLE);
		}

		if (iCase == R.id.m_ColorGarnishImageButton) {

			m_BackButton.setVisibility(View.VISIBLE);
			m_SaveImageButton.setVisibility(View.VISIBLE);
			m_DeleteImageButton.setVisibility(View.VISIBLE);

			ShowFineButtonGroup(true);
			ShowGarnishLayerButton(true);

			m_EditButtonGroupLinearLayout.setVisibility(View.VISIBLE);
			m_EditButtonGroupRelativeLayout.setVisibility(View.VISIBLE);

			m_GarnishCatalogRelativeLayout.setVisibility(View.VISIBLE);
			m_SlidingDrawer.setVisibility(View.VISIBLE);

			m_ColorGarnishImageButton
					.setImageResource(R.drawable.color_garnish_button_clicked);

			m_iLastDVLMode = 4;
		}

		if (iCase == R.id.m_BrushAndRollerImagebutton) {

			m_BackButton.setVisibility(View.VISIBLE);
			m_SaveImageButton.setVisibility(View.VISIBLE);

			m_EditButtonGroupLinearLayout.setVisibility(View.VISIBLE);
			m_EditButtonGroupRelativeLayout.setVisibility(View.VISIBLE);

			m_BrushAndRollerLinearLayout.setVisibility(View.VISIBLE);

			m_BrushAndRollerImagebutton
					.setImageResource(R.drawable.brush_and_roller_button_clicked);

			m_iLastDVLMode = 0;
		}

		// The brush, roller, business card and greeting card cases only show their own layout and
		// set the mode. The back, save and group views stay hidden from the reset above.
		if (iCase == R.id.m_BrushImageButton) {

			m_BrushRelativeLayout.setVisibility(View.VISIBLE);

			m_iLastDVLMode = 6;
		}

		if (iCase == R.id.m_RollerImageButton) {

			m_RollerGroupRelativeLayout.setVisibility(View.VISIBLE);

			m_iLastDVLMode = 7;
		}

		if (iCase == R.id.m_BusinessCardAndGreetingCardImageButton) {

			m_BackButton.setVisibility(View.VISIBLE);
			m_SaveImageButton.setVisibility(View.VISIBLE);

			m_EditButtonGroupLinearLayout.setVisibility(View.VISIBLE);
			m_EditButtonGroupRelativeLayout.setVisibility(View.VISIBLE);

			m_BusinessCardAndGreetingCardLinearLayout
					.setVisibility(View.VISIBLE);

			m_BusinessCardAndGreetingCardImageButton
					.setImageResource(R.drawable.business_card_and_greeting_card_button_clicked);

			m_iLastDVLMode = 0;

		}

		if (iCase == R.id.m_BusinessCardImageButton) {

			m_iLastDVLMode = 6;
		}

		if (iCase == R.id.m_GreetingCardImageButton) {

			m_iLastDVLMode = 7;
		}

		if (iCase == R.id.m_FilterColorSelectImageButton) {

			m_BackButton.setVisibility(View.VISIBLE);
			m_SaveImageButton.setVisibility(View.VISIBLE);
			m_RotateImageButton.setVisibility(View.VISIBLE);
			m_FilterColorSelectImageButton.setVisibility(View.VISIBLE);
			m_FilterRelativeLayout.setVisibility(View.VISIBLE);

			m_FilterImageButton
					.setImageResource(R.drawable.filter_button_clicked);

			m_iLastDVLMode = 8;

			m_EditButtonGroupLinearLayout.setVisibility(View.VISIBLE);
			m_EditButtonGroupRelativeLayout.setVisibility(View.VISIBLE);

			m_FilterColorSelector.setVisibility(View.VISIBLE);

			// This overrides the 8 set just above, so this case leaves the mode at 7.
			m_iLastDVLMode = 7;

			DecideFilterColorButtonState();
		}

	}

	/**
	 * This only acts while the color selector is on screen. m_iSelectFilter must then be a valid
	 * index into m_FilterColorValueList. OK is enabled only when that filter has changed HSLC
	 * values.
	 */
	void DecideFilterColorButtonState() {

		if (m_FilterColorSelector.isShown()) {

			if (m_FilterColorValueList.get(m_iSelectFilter)
					.HaveModifyHSLCValue()) {

				LOG.e("HaveModifyColorValue", "true");
				m_FilterColorSelector.SetOKButtonStatus(true);
			} else {

				LOG.e("HaveModifyColorValue", "false");
				m_FilterColorSelector.SetOKButtonStatus(false);
			}
		}
	}

	/**
	 * Built once and reused. It cannot be cancelled by back or an outside touch, so code must
	 * dismiss it.
	 */
	void CreateSavePictureHintDialog() {

		if (m_SavePictureHintDialog == null) {
			m_SavePictureHintDialog = new AlertDialog.Builder(this).create();
			m_SavePictureHintDialog.setCanceledOnTouchOutside(false);
			m_SavePictureHintDialog.setCancelable(false);
			m_SavePictureHintDialog.setTitle(R.string.SAVE_PICTURE);

			m_SavePictureDialogView = this.getLayoutInflater().inflate(
					R.layout.dialog_save_picture, null);

			m_SavePictureProgressBar = (ProgressBar) m_SavePictureDialogView
					.findViewById(R.id.m_SavePictureProgressBar);
			m_SavePictureProgressBar.setVisibility(View.VISIBLE);
			m_SavePictureProgressBar.setIndeterminate(true);

			m_SavePictureMSGTextView = (TextView) m_SavePictureDialogView
					.findViewById(R.id.m_SavePictureMSGTextView);
			m_SavePictureMSGTextView.setText("\n"
					+ getString(com.evreza.pringo3.R.string.PLEASE_WAIT) + "\n");

			m_SavePictureHintDialog.setView(m_SavePictureDialogView);
		}
	}

	/**
	 * requestWindowFeature must come before the dialog is shown, so the no-title window is set up
	 * first.
	 */
	private void CreateWaitingHintDialog() {

		if (m_WaitingHintDialog == null) {
			m_WaitingHintDialog = new AlertDialog.Builder(this).create();
			m_WaitingHintDialog
					.requestWindowFeature(Window.FEATURE_NO_TITLE);
			m_WaitingHintDialog.setCanceledOnTouchOutside(false);
			m_WaitingHintDialog.setCancelable(false);

			m_WaitingDialogView = this.getLayoutInflater().inflate(
					R.layout.dialog_waiting, null);

			m_WaitingProgressBar = (ProgressBar) m_WaitingDialogView
					.findViewById(R.id.m_WaitingProgressBar);
			m_WaitingProgressBar.setVisibility(View.VISIBLE);
			m_WaitingProgressBar.setIndeterminate(true);

			m_WaitingMSGTextView = (TextView) m_WaitingDialogView
					.findViewById(R.id.m_WaitingMSGTextView);
			m_WaitingMSGTextView.setText("\n"
					+ getString(com.evreza.pringo3.R.string.PLEASE_WAIT) + "\n");

			m_WaitingHintDialog.setView(m_WaitingDialogView);
		}
	}

	Bundle PreparePrintPictureBundle(int iPrintCount) {

		Bundle ResultBundle = new Bundle();

		BitmapMonitor.TrySystemGC();

		String strPrintPhotoPath = FileUtility.GetSDAppRootPath(this)
				+ "/editPhoto.png";
		String strMaskPath = FileUtility.GetSDAppRootPath(this)
				+ "/maskPhoto.png";

		if (m_EditDrawView.HaveGSGarnish()) {
			BitmapMonitorResult tResult = m_EditDrawView.GetGSGarnish(
					m_iW4x6, m_iH4x6, true);
			if (tResult.IsSuccess() == true) {

				Bitmap ResultBmp = tResult.GetBitmap();
				if (FileUtility.SaveBitmap(strMaskPath, ResultBmp,
						Bitmap.CompressFormat.PNG) == true) {

					ResultBmp.recycle();
					BitmapMonitor.TrySystemGC();
					LOG.e("recycle", "PreparePrintPictureBundle");
				} else {
					return null;
				}
			} else {
				return null;
			}
		} else {

			// No garnish means the bundle carries a null mask path, which marks a print with no
			// mask layer.
			strMaskPath = null;
		}

		// Save Print Photo
		BitmapMonitorResult Result = m_EditDrawView.GetEditPhoto(
				m_iW4x6, m_iH4x6, true);

		if (Result.IsSuccess() == true) {

			Bitmap ResultBmp = Result.GetBitmap();

			if (FileUtility.SaveBitmap(strPrintPhotoPath, ResultBmp,
					Bitmap.CompressFormat.PNG) == true) {

				if (ResultBmp != null) {
					ResultBmp.recycle();
					BitmapMonitor.TrySystemGC();
					LOG.e("recycle", "PreparePrintPictureBundle");
				}

			} else {
				return null;
			}
		} else {
			return null;
		}

		ResultBundle.putString("BUNDLE_MSG_PRINT_PICTURE_MODE",
				Verify.PrintMode.NormalPrint.toString());

		ResultBundle.putInt("BUNDLE_MSG_PRINT_COUNT", iPrintCount);

		ResultBundle.putString("BUNDLE_MSG_PRINT_PHOTO_PATH",
				strPrintPhotoPath);

		ResultBundle.putString("BUNDLE_MSG_PRINT_MASK_PATH",
				strMaskPath);

		// From here on every failure still returns the bundle, because the print files are already
		// saved. Upload is only attempted when the uploader asks for it.
		if (UploadUtility.NeedUploadPhoto(this) == false) {
			return ResultBundle;
		}

		// The upload copy is a second render with the last argument false, separate from the print
		// render above, so both bitmaps are never alive at once.
		BitmapMonitorResult ResultUploadPhoto = m_EditDrawView
				.GetEditPhoto(m_iW4x6, m_iH4x6, false);

		if (ResultUploadPhoto.IsSuccess() == false) {
			return ResultBundle;
		}

		Bitmap UploadPhotoBitmap = ResultUploadPhoto.GetBitmap();

		Bitmap UploadMaskBitmap = null;

		if (m_EditDrawView.HaveGSGarnish() == true) {
			// Save Garnish Image
			BitmapMonitorResult ResultUploadMask = m_EditDrawView
					.GetGSGarnish(m_iW4x6, m_iH4x6, false);

			if (ResultUploadMask.IsSuccess() == false) {
				return ResultBundle;
			}

			UploadMaskBitmap = ResultUploadMask.GetBitmap();
		}

		// Both upload bitmaps are recycled only after AddUploadPhoto returns. The mask may be null
		// when the picture has no garnish.
		UploadUtility.AddUploadPhoto(this, UploadPhotoBitmap, UploadMaskBitmap);

		if (UploadPhotoBitmap != null) {
			UploadPhotoBitmap.recycle();
			BitmapMonitor.TrySystemGC();
			LOG.e("recycle", "PreparePrintPictureBundle");
		}

		if (UploadMaskBitmap != null) {
			UploadMaskBitmap.recycle();
			BitmapMonitor.TrySystemGC();
			LOG.e("recycle", "PreparePrintPictureBundle");
		}

		return ResultBundle;
	}

	// Bundle
	// BUNDLE_MSG_PRINT_PHOTO_PATH : Edit Photo Path
	// BUNDLE_MSG_PRINT_MASK_PATH : Garnish Photo Path
	Bundle PrepareSnowGlobeBundle() {

		Bundle ResultBundle = new Bundle();

		BitmapMonitor.TrySystemGC();

		// The temp folder must exist before SaveBitmap writes into it.
		FileUtility.CreateFolder(FileUtility.GetSDAppRootPath(this) + "/temp");

		String strPhotoPath = FileUtility.GetSDAppRootPath(this)
				+ "/temp/SnowGlobePhoto.png";
		String strMaskPhotoPath = FileUtility.GetSDAppRootPath(this)
				+ "/temp/SnowGlobeMaskPhoto.png";

		// Edit Photo
		BitmapMonitorResult Result = m_EditDrawView.GetEditPhoto(
				m_iW4x6, m_iH4x6, false);

		if (Result.IsSuccess() == true) {

			Bitmap ResultBmp = Result.GetBitmap();

			if (FileUtility.SaveBitmap(strPhotoPath, ResultBmp,
					Bitmap.CompressFormat.PNG) == true) {

				if (ResultBmp != null) {
					ResultBmp.recycle();
					BitmapMonitor.TrySystemGC();
					LOG.e("recycle", "PreparePrintPictureBundle");
				}
			} else {

				return null;
			}
		} else {

			return null;
		}

		// Garnish Image
		if (m_EditDrawView.HaveGSGarnish() == true) {
			BitmapMonitorResult ResultMask = m_EditDrawView
					.GetGSGarnish(m_iW4x6, m_iH4x6, false);

			if (ResultMask.IsSuccess() == true) {

				Bitmap ResultMaskBmp = ResultMask.GetBitmap();

				if (FileUtility.SaveBitmap(strMaskPhotoPath, ResultMaskBmp,
						Bitmap.CompressFormat.PNG) == true) {

					ResultMaskBmp.recycle();
					BitmapMonitor.TrySystemGC();
					LOG.e("recycle", "PreparePrintPictureBundle");
				} else {

					return null;
				}
			} else {

				return null;
			}

		} else {

			strMaskPhotoPath = null;
		}

		ResultBundle.putString("BUNDLE_MSG_PRINT_PHOTO_PATH", strPhotoPath);

		ResultBundle.putString("BUNDLE_MSG_PRINT_MASK_PATH",
				strMaskPhotoPath);

		return ResultBundle;
	}

	public PointF GetCenterPoint(int iStartX, int iStartY, double dScaleValue) {

		PointF CenterPoint;
		// A zero scale is taken as 1 so the division below cannot divide by zero. Example: width
		// 1800, iStartX 200, scale 2 gives x = 1600 / 4 = 400.
		if (dScaleValue == 0) {

			dScaleValue = 1;
		}

		// The result is half the remaining width and height, divided by the scale.
		double dX = ((double) (m_iW4x6 - iStartX)) / ((double) (dScaleValue * 2));
		double dY = ((double) (m_iH4x6 - iStartY)) / ((double) (dScaleValue * 2));

		CenterPoint = new PointF((float) dX, (float) dY);

		return CenterPoint;
	}

	/**
	 * Returns true when the photo is not vertical.
	 */
	public boolean DecideAutoRotate(Uri uriPhoto) {

		boolean bResult = BitmapMonitor.IsVertical(this, uriPhoto) == false ? true
				: false;

		return bResult;
	}

	public void ShowAlertDialog(String strMSG, String strTitle, int iIcon) {

		AlertDialog.Builder _alertDialogBuilder = new AlertDialog.Builder(this); // 建立訊息視窗

		_alertDialogBuilder.setIcon(iIcon);
		_alertDialogBuilder.setTitle(strTitle); // 設定訊息視窗標題
		_alertDialogBuilder.setMessage(strMSG); // 設定顯示的訊息

		_alertDialogBuilder.setPositiveButton(getString(com.evreza.pringo3.R.string.OK),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});

		_alertDialogBuilder.show();// 顯示訊息視窗

	}

	/**
	 * The flag controls both back-button cancel and outside-touch cancel. The title is always the
	 * error string.
	 */
	void ShowAlertDialog(String strMSG, String strTitle, int iIcon,
			boolean bCanceledTouchOutside) {

		AlertDialog alertDialogBuilder = new AlertDialog.Builder(this).create();
		alertDialogBuilder.setCancelable(bCanceledTouchOutside);
		alertDialogBuilder.setCanceledOnTouchOutside(bCanceledTouchOutside);
		alertDialogBuilder.setIcon(android.R.drawable.ic_menu_info_details);
		alertDialogBuilder.setTitle(getString(R.string.ERROR));
		alertDialogBuilder.setMessage(strMSG);
		alertDialogBuilder.setButton(AlertDialog.BUTTON_POSITIVE,
				getString(com.evreza.pringo3.R.string.OK), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		alertDialogBuilder.show();
	}

	/**
	 * Only OK leaves the screen through Exit(). Cancel just closes the dialog.
	 */
	public void ShowLeaveAlertDialog() {

		AlertDialog.Builder _alertDialogBuilder = new AlertDialog.Builder(this); // 建立訊息視窗

		_alertDialogBuilder.setMessage(getString(R.string.CHECK_SAVE_PHOTO));

		_alertDialogBuilder.setPositiveButton(getString(com.evreza.pringo3.R.string.OK),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Exit();
					}
				});
		_alertDialogBuilder.setNegativeButton(getString(com.evreza.pringo3.R.string.CANCEL),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});

		_alertDialogBuilder.show();// 顯示訊息視窗
	}

	/**
	 * This dialog cannot be cancelled, so OK is the only way out, and it leaves through the
	 * back-button handler.
	 */
	void ShowGetBitmapErrorAlertDialog(String strMSG) {

		AlertDialog alertDialogBuilder = new AlertDialog.Builder(this).create();
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setCanceledOnTouchOutside(false);
		alertDialogBuilder.setIcon(android.R.drawable.ic_menu_info_details);
		alertDialogBuilder.setTitle(getString(R.string.ERROR));
		alertDialogBuilder.setMessage(strMSG);
		alertDialogBuilder.setButton(AlertDialog.BUTTON_POSITIVE,
				getString(com.evreza.pringo3.R.string.OK), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						onBackButtonClicked(null);
					}
				});
		alertDialogBuilder.show();
	}

	void ShowSharePhotoAlertDialog() {

		AlertDialog.Builder _alertDialogBuilder = new AlertDialog.Builder(this); // 建立訊息視窗

		_alertDialogBuilder.setMessage(getString(R.string.CHECK_SHARE_PHOTO));

		_alertDialogBuilder.setPositiveButton(getString(com.evreza.pringo3.R.string.OK),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

						OpenShareList(m_EditFileUri);
					}
				});
		_alertDialogBuilder.setNegativeButton(getString(com.evreza.pringo3.R.string.CANCEL),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

					}
				});

		_alertDialogBuilder.show();// 顯示訊息視窗
	}

	/**
	 * The stream is always shared as image/jpeg, and the user picks the target app from a chooser.
	 */
	void OpenShareList(Uri uriEditedPhoto) {

		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_STREAM, uriEditedPhoto);
		intent.setType("image/jpeg");

		startActivity(Intent.createChooser(intent,
				getResources().getText(R.string.SHARE_PHOTO_TO)));
	}

	/**
	 * Garnish items are written to temp first. The project XML is written only when that step
	 * returns 0, and true means both steps succeeded.
	 */
	boolean SaveLastEditProgress(String strProjectFilePath) {

		if (m_EditDrawView.SaveNonORGPathGarnishItam(FileUtility
				.GetSDAppRootPath(this) + "/temp") == 0) {

			if (m_EditDrawView.SaveGarnish2XML(strProjectFilePath) == true) {

				return true;
			}
		}

		return false;
	}

}
