/*
 * Lets the user turn an edited photo into an animated snow globe and returns the rendered images
 * to the caller. onCreate reads the photo and mask paths from the intent, sizes a ParticleView
 * from the configured output size and the screen width, and starts an asynchronous load of catalog
 * thumbnails from assets. When that load finishes, the catalog list is bound, item 0 is selected
 * and the accelerometer starts. Each shake loads the selected catalog's particle pictures into the
 * view, whose handler messages show or hide Next. Next renders the view in the background to PNG
 * files and finishes with result code 38 and their paths.
 */
package com.evreza.libactivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evreza.bitmapmanager.BitmapMonitor;
import com.evreza.bitmapmanager.BitmapMonitorResult;
import com.evreza.nfc.utility.NFCInfo;
import com.evreza.nfc.utility.NfcListener;
import com.evreza.prinfan.R;
import com.evreza.sensor.AccelerometerSensorEventListener;
import com.evreza.snowglobe.ParticleView;
import com.evreza.trace.GlobalVariable_UserInfo;
import com.evreza.ui.cacheadapter.CacheAdapter;
import com.evreza.ui.cacheadapter.viewholder.BaseViewHolder;
import com.evreza.ui.cacheadapter.viewholder.SnowGlobeViewHolder;
import com.evreza.ui.drawview.garnishitem.PathLoader.LoadFinishListener;
import com.evreza.ui.drawview.garnishitem.PathLoader.SnowGlobeCatalogItemLoader;
import com.evreza.ui.drawview.garnishitem.PathLoader.SnowGlobeLoader;
import com.evreza.ui.drawview.garnishitem.utility.GarnishItemUtility;
import com.evreza.ui.horizontallistview.HorizontalListView;
import com.evreza.utility.FileUtility;
import com.evreza.utility.LogManager;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The handler is a non-static inner class that touches activity fields directly, which is the case
 * the HandlerLeak lint check flags.
 */
@SuppressLint("HandlerLeak")
public class SnowGlobeActivity extends Activity
{
	/**
	 * Passed to the catalog adapter as its bitmap cache limit; PENDDING_SIZE below is its limit on
	 * pending load tasks.
	 */
	public final static int HORIZONTAL_CACHE_BITMAP_SIZE = 8;
	public final static int PENDDING_SIZE = 32;
	private android.app.AlertDialog m_WaitingHintDialog = null;
	private View m_WaitingDialogView = null;
	private ProgressBar m_WaitingProgressBar = null;
	private TextView m_WaitingMSGTextView = null;
	TextView m_TitleTextView = null;
	ProgressBar m_ProgressBar = null;
	ImageButton m_BackButton = null;
	ImageButton m_NextButton = null;
	RelativeLayout m_ImageRelativeLayout = null;
	Bitmap m_BackgroundBitmap = null;
	Bitmap m_ForegroundBitmap = null;
	RelativeLayout m_SnowGlobeRelativeLayout = null;
	HorizontalListView m_SnowGlobeHorizontalListView = null;
	int m_SnowGlobeViewHorizontalSpacing = 0;
	SnowGlobeAdapter m_SnowGlobeAdapter = null;
	SnowGlobeCatalogItemLoader m_SnowGlobeCatalogItemLoader = null;
	SnowGlobeCatalogItemLoadFinishListener m_SnowGlobeCatalogItemLoadFinishListener = null;
	ArrayList<String> m_strSnowGlobeCatalogItemPathList = null;
	SnowGlobeLoader m_SnowGlobeLoader = null;
	SnowGlobeLoadFinishListener m_SnowGlobeLoadFinishListener = null;
	ArrayList<String> m_strSnowGlobeThumbnailPathList = null;
	/**
	 * Stays -1 until the catalog load finishes and selects item 0, which happens before the shake
	 * listener exists, so OnShake never indexes with -1.
	 */
	int m_iSelectSnowGlobe = -1;
	/**
	 * Side of one catalog thumbnail, a fifth of the screen width (1080 px gives 216).
	 */
	int m_iSnowGlobeItemSize = 0;
	String m_strSnowGlobeFolderPath = "";
	String m_strEditPath = null;
	String m_strMaskPath = null;
	int m_iScreenWidth = 0;
	int m_iScreenHeight = 0;
	/**
	 * Output size in pixels from string resources: short side in m_iW4x6, long side in m_iH4x6.
	 * They are swapped when the photo is not vertical, so W then holds the long side.
	 */
	int m_iW4x6 = 0;
	int m_iH4x6 = 0;
	int m_iSnowGlobeViewWidth = 0;
	int m_iSnowGlobeViewHeight = 0;
	/**
	 * Output long side divided by screen width; dividing an output size by it gives on-screen
	 * pixels. With a long side of 1800 on a 1080 px screen it is about 1.667, so a 1200 px short
	 * side shows as about 720 px.
	 */
	float m_fViewScale = 0;
	LogManager LOG = null;
	AssetManager m_AssetManager = null;
	ParticleView m_SnowGlobeView = null;
	SnowGlobeViewHandler m_SnowGlobeViewHandler = null;
	SaveImage m_SaveImage = null;
	SensorManager m_SensorManager = null;
	Sensor m_AccelerometerSensor = null;
	AccelerometerSensorEventListener m_AccelerometerSensorEventListener = null;
	View m_HintSnowGlobeDialogView = null;
	Button m_CancelButton = null;
	CheckBox m_SnowGlobeHintCheckBox = null;
	Dialog m_HintSnowGlobeDialog = null;
	RelativeLayout m_HintSnowGlobeRelativeLayout = null;
	NFCInfo mNFCInfo = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_snow_globe);
		LOG = new LogManager(0);
		LOG.e("onCreate", "SnowGlobeActivity");
		m_AssetManager = getAssets();
		m_SensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		m_SnowGlobeViewHandler = new SnowGlobeViewHandler();
		// Order matters: GetBundle supplies m_strEditPath for the rotation check, and
		// CalculateUISize fills the output size and view height that CalculateUIScale divides.
		GetBundle();
		CalculateUISize();
		CalculateUIScale();
		m_TitleTextView = (TextView) this.findViewById(R.id.m_TitleTextView);
		m_TitleTextView.setText(getString(R.string.SnowGlobeActivity_m_TitleTextView));
		m_ProgressBar = (ProgressBar) this.findViewById(R.id.m_ProgressBar);
		m_BackButton = (ImageButton) this.findViewById(R.id.m_BackButton);
		m_BackButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBackButtonClicked(v);
			}
		});
		m_NextButton = (ImageButton) this.findViewById(R.id.m_NextButton);
		m_NextButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onNextButtonClicked(v);
			}
		});
		m_ProgressBar.setVisibility(View.GONE);
		m_strSnowGlobeFolderPath = "IMG_PRINGO/snowglobe";
		m_ImageRelativeLayout = (RelativeLayout) this.findViewById(R.id.m_ImageRelativeLayout);
		m_SnowGlobeView = new ParticleView(this);
		RelativeLayout.LayoutParams SubLayoutParams = (RelativeLayout.LayoutParams) m_ImageRelativeLayout
				.getLayoutParams();
		// The container is a square as wide as the screen; the particle view is centred inside it.
		SubLayoutParams.height = SubLayoutParams.width = m_iScreenWidth;
		SubLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		m_ImageRelativeLayout.setLayoutParams(SubLayoutParams);
		m_ImageRelativeLayout.setBackgroundColor(getResources().getColor(R.color.COLLAGE_VIEW_BACKGROUND_COLOR));
		RelativeLayout.LayoutParams PhotoLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Output size mapped to screen pixels. Portrait in the example above gives about 720 x
		// 1080; after the landscape swap it gives about 1080 x 720, so the long side always spans
		// the screen width.
		PhotoLayoutParams.width = (int) (m_iW4x6 / m_fViewScale);
		PhotoLayoutParams.height = (int) (m_iH4x6 / m_fViewScale);
		PhotoLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		m_SnowGlobeView.setLayoutParams(PhotoLayoutParams);
		// Leaves either bitmap null when a path is missing or decoding fails, and the view then
		// receives null.
		SetBackgroundAndForeground();
		m_SnowGlobeView.SetBackgroundBitmap(m_BackgroundBitmap);
		m_SnowGlobeView.SetForegroundBitmap(m_ForegroundBitmap);
		m_ImageRelativeLayout.addView(m_SnowGlobeView);
		// Catalog thumbnails load asynchronously; the list and the sensor are set up only in
		// SnowGlobeCatalogItemLoadFinishListener.
		CreateSnowGlobeCatalogItem();
		ShowHintAlertDialog();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		LOG.i("onStart()", "SnowGlobeActivity");
		// Next stays hidden until the particle view posts its end message (what == 1); once particles
		// were dropped, those messages alone set it, so a return to the screen keeps it.
		if (m_SnowGlobeView.HaveParticle() == false)
			m_NextButton.setVisibility(View.GONE);
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		// Stores the new intent so a later getIntent returns it instead of the one that created
		// the activity.
		setIntent(intent);
		super.onNewIntent(intent);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The callback stores the NFC state that onPause passes back to disable foreground
		// dispatch; IsStop returning false never asks the check to stop.
		NFCInfo.CheckNFC(new NfcListener(), this, new NFCInfo.INfcPreview()
		{
			@Override
			public void GetNfcData(NFCInfo nNFCInfo)
			{
				mNFCInfo = nNFCInfo;
			}

			@Override
			public boolean IsStop()
			{
				return false;
			}
		});
		// Shakes are listened for again once the catalog has started the sensor (CreateSensor).
		if (m_AccelerometerSensorEventListener != null)
			m_SensorManager.registerListener(m_AccelerometerSensorEventListener, m_AccelerometerSensor,
					SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	protected void onPause()
	{
		// Foreground dispatch and the shake listener are released before super.onPause, mirroring
		// their setup in onResume.
		NFCInfo.disableForegroundDispatch(mNFCInfo, this);
		if (m_AccelerometerSensorEventListener != null)
			m_SensorManager.unregisterListener(m_AccelerometerSensorEventListener);
		super.onPause();
	}

	public void onBackButtonClicked(View button)
	{
		// Cancelling returns an empty intent through Exit, not null.
		Exit(RESULT_CANCELED, null);
	}

	/**
	 * Any null result data is replaced by an empty Intent, so the caller always receives an
	 * intent.
	 */
	void Exit(int result, Intent returnData)
	{
		if (returnData == null)
			returnData = new Intent();
		setResult(result, returnData);
		finish();
	}

	public void onNextButtonClicked(View button)
	{
		// Next does nothing until particles have been set on the view.
		if (m_SnowGlobeView.HaveParticle() == false)
			return;
		// The dialog is built once and reused; SaveImage.onPostExecute dismisses it whether saving
		// succeeded or failed.
		CreateWaitingHintDialog();
		m_WaitingHintDialog.show();
		m_SaveImage = new SaveImage();
		m_SaveImage.execute();
	}

	/**
	 * Without extras both paths stay null, and SetBackgroundAndForeground then returns before
	 * decoding anything.
	 */
	void GetBundle()
	{
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null)
		{
			m_strEditPath = bundle.getString("BUNDLE_MSG_PRINT_PHOTO_PATH");
			m_strMaskPath = bundle.getString("BUNDLE_MSG_PRINT_MASK_PATH");
		}
	}

	private void CalculateUISize()
	{
		GetMaxSizeConfig();
		DisplayMetrics displaysMetrics = getApplicationContext().getResources().getDisplayMetrics();
		m_iScreenWidth = displaysMetrics.widthPixels;
		m_iScreenHeight = displaysMetrics.heightPixels;
		m_iSnowGlobeViewWidth = m_iScreenWidth;
		m_iSnowGlobeViewHeight = m_iScreenWidth;
		m_iSnowGlobeItemSize = m_iScreenWidth / 5;
		LOG.i("Screen width", String.valueOf(displaysMetrics.widthPixels));
		LOG.i("Screen height", String.valueOf(displaysMetrics.heightPixels));
	}

	private void CalculateUIScale()
	{
		// Computed before the possible swap below, so it always uses the long side over the view
		// height, which equals the screen width.
		m_fViewScale = (float) m_iH4x6 / m_iSnowGlobeViewHeight;
		LOG.i("m_fViewScale", String.valueOf(m_fViewScale));
		// A photo that BitmapMonitor does not report as vertical is treated as landscape, so width
		// and height of the output size trade places.
		if (DecideAutoRotate(Uri.parse("file://" + m_strEditPath)))
		{
			int temp = m_iW4x6;
			m_iW4x6 = m_iH4x6;
			m_iH4x6 = temp;
		}
	}

	/**
	 * True when the image at the URI is not vertical, meaning the output size should be rotated.
	 */
	public boolean DecideAutoRotate(Uri uri)
	{
		return !BitmapMonitor.IsVertical(this, uri);
	}

	private void GetMaxSizeConfig()
	{
		// Both resource strings must hold plain integers; otherwise Integer.parseInt throws and
		// onCreate fails.
		m_iW4x6 = Integer.parseInt(getString(R.string.SHORT_SIDE_LIMIT));
		m_iH4x6 = Integer.parseInt(getString(R.string.LONG_SIDE_LIMIT));
	}

	/**
	 * Decodes the photo and then the mask, each scaled by 1 / m_fViewScale to screen size. Any
	 * failure stops here, and the mask is only tried after the photo succeeded.
	 */
	private void SetBackgroundAndForeground()
	{
		if (m_strEditPath == null)
			return;
		BitmapMonitorResult photoResult = BitmapMonitor.CreateBitmap(m_strEditPath, false);
		if (photoResult.IsSuccess() == false)
			return;
		Bitmap photoBitmap = photoResult.GetBitmap();
		BitmapMonitorResult scaledPhotoResult = BitmapMonitor.CreateScaledBitmap(photoBitmap,
				(int) (photoBitmap.getWidth() / m_fViewScale), (int) (photoBitmap.getHeight() / m_fViewScale), true);
		// The full-size decode is recycled as soon as the scaled result exists; only scaled
		// bitmaps are kept in fields.
		photoBitmap.recycle();
		if (scaledPhotoResult.IsSuccess() == false)
			return;
		m_BackgroundBitmap = scaledPhotoResult.GetBitmap();
		if (m_strMaskPath == null)
			return;
		BitmapMonitorResult maskResult = BitmapMonitor.CreateBitmap(m_strMaskPath, false);
		if (maskResult.IsSuccess() == false)
			return;
		Bitmap maskBitmap = maskResult.GetBitmap();
		BitmapMonitorResult scaledMaskResult = BitmapMonitor.CreateScaledBitmap(maskBitmap,
				(int) (maskBitmap.getWidth() / m_fViewScale), (int) (maskBitmap.getHeight() / m_fViewScale), true);
		maskBitmap.recycle();
		if (scaledMaskResult.IsSuccess() == false)
			return;
		m_ForegroundBitmap = scaledMaskResult.GetBitmap();
	}

	/**
	 * The first call looks up the list views and sets 12 px spacing; a later call detaches and
	 * clears the old adapter and stops the old loader before starting fresh. Always returns true.
	 */
	boolean CreateSnowGlobeCatalogItem()
	{
		if (m_SnowGlobeRelativeLayout == null)
		{
			m_SnowGlobeViewHorizontalSpacing = 12;
			m_SnowGlobeRelativeLayout = (RelativeLayout) this.findViewById(R.id.m_SnowGlobeRelativeLayout);
			m_SnowGlobeHorizontalListView = (HorizontalListView) this.findViewById(R.id.m_SnowGlobeHorizontalListView);
		}
		if (m_SnowGlobeAdapter != null)
		{
			// The list is detached before the old adapter's refresh stops and its cache clears, so
			// it no longer asks that adapter for views.
			m_SnowGlobeHorizontalListView.setAdapter(null);
			m_SnowGlobeAdapter.StopReflashThumbnail();
			m_SnowGlobeAdapter.ClearCache();
			m_SnowGlobeAdapter = null;
		}
		m_SnowGlobeAdapter = new SnowGlobeAdapter(this, m_SnowGlobeHorizontalListView, HORIZONTAL_CACHE_BITMAP_SIZE,
				PENDDING_SIZE);
		if (m_strSnowGlobeCatalogItemPathList == null)
			m_strSnowGlobeCatalogItemPathList = new ArrayList<String>();
		m_strSnowGlobeCatalogItemPathList.clear();
		if (m_SnowGlobeCatalogItemLoader != null)
		{
			m_SnowGlobeCatalogItemLoader.Stop();
			m_SnowGlobeCatalogItemLoader = null;
		}
		if (m_SnowGlobeCatalogItemLoadFinishListener == null)
			m_SnowGlobeCatalogItemLoadFinishListener = new SnowGlobeCatalogItemLoadFinishListener();
		m_SnowGlobeCatalogItemLoader = new SnowGlobeCatalogItemLoader(this, null,
				m_SnowGlobeCatalogItemLoadFinishListener);
		// The loader appends catalog thumbnail asset paths to the list; the adapter, GetListSize
		// and OnShake all read this same list afterwards.
		m_SnowGlobeCatalogItemLoader.LoadThumbnailFromAssets(
				"IMG_PRINGO/snowglobe" + "/" + "catthumb",
				m_strSnowGlobeCatalogItemPathList);
		m_SnowGlobeCatalogItemLoader.execute();
		return true;
	}

	/**
	 * Loads the particle folders of the catalog named by a thumbnail path. Any running loader is
	 * stopped first, and one finish listener is reused across shakes. Always returns true.
	 */
	boolean CreateSnowGlobe(String strPath)
	{
		if (m_strSnowGlobeThumbnailPathList == null)
			m_strSnowGlobeThumbnailPathList = new ArrayList<String>();
		m_strSnowGlobeThumbnailPathList.clear();
		if (m_SnowGlobeLoader != null)
		{
			m_SnowGlobeLoader.Stop();
			m_SnowGlobeLoader = null;
		}
		if (m_SnowGlobeLoadFinishListener == null)
			m_SnowGlobeLoadFinishListener = new SnowGlobeLoadFinishListener();
		int iMethod = GarnishItemUtility.GetSnowGlobeMethod(strPath);
		// The method must be set before the loader runs, because LoadFinish passes it on to the
		// particle view.
		m_SnowGlobeLoadFinishListener.SetMethod(iMethod);
		m_SnowGlobeLoader = new SnowGlobeLoader(this, null, m_SnowGlobeLoadFinishListener);
		m_SnowGlobeLoader
				.LoadThumbnailFromAssets(
						"IMG_PRINGO/snowglobe/"
								+ GarnishItemUtility.GetSnowGlobeCatalogFolderName(strPath)
								+ "/thumb", m_strSnowGlobeThumbnailPathList);
		m_SnowGlobeLoader.execute();
		return true;
	}

	/**
	 * The dialog cannot be dismissed by back or outside taps; its only button cancels and closes
	 * the activity.
	 */
	void ShowGetBitmapErrorAlertDialog(String errorMSG)
	{
		AlertDialog waitingAlertDialog = new AlertDialog.Builder(this).create();
		waitingAlertDialog.setCancelable(false);
		waitingAlertDialog.setCanceledOnTouchOutside(false);
		waitingAlertDialog.setIcon(android.R.drawable.ic_menu_info_details);
		waitingAlertDialog.setTitle(getString(R.string.ERROR));
		waitingAlertDialog.setMessage(errorMSG);
		waitingAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(com.evreza.pringo3.R.string.OK),
				new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				onBackButtonClicked(null);
			}
		});
		waitingAlertDialog.show();
	}

	/**
	 * Builds the indeterminate "please wait" dialog on first use only; later calls reuse it
	 * unchanged.
	 */
	private void CreateWaitingHintDialog()
	{
		if (m_WaitingHintDialog == null)
		{
			m_WaitingHintDialog = new AlertDialog.Builder(this).create();
			m_WaitingHintDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			m_WaitingHintDialog.setCanceledOnTouchOutside(false);
			m_WaitingHintDialog.setCancelable(false);
			m_WaitingDialogView = getLayoutInflater().inflate(R.layout.dialog_waiting, null);
			m_WaitingProgressBar = (ProgressBar) m_WaitingDialogView.findViewById(R.id.m_WaitingProgressBar);
			m_WaitingProgressBar.setVisibility(View.VISIBLE);
			m_WaitingProgressBar.setIndeterminate(true);
			m_WaitingMSGTextView = (TextView) m_WaitingDialogView.findViewById(R.id.m_WaitingMSGTextView);
			m_WaitingMSGTextView.setText("\n" + getString(com.evreza.pringo3.R.string.PLEASE_WAIT) + "\n");
			m_WaitingHintDialog.setView(m_WaitingDialogView);
		}
	}

	/**
	 * Finishes with result code 38; the mask path is null when the view had no grayscale particle.
	 */
	void StartPictureEdit(String strParticlePath, String strParticleGSPath)
	{
		Intent intentData = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("BUNDLE_MSG_PARTICLE_COLOR_PATH", strParticlePath);
		bundle.putString("BUNDLE_MSG_PARTICLE_GS_PATH", strParticleGSPath);
		intentData.putExtras(bundle);
		Exit(38, intentData);
	}

	/**
	 * Only the first call gets the accelerometer and registers the listener; after that onResume
	 * and onPause register and unregister it.
	 */
	void CreateSensor()
	{
		if (m_AccelerometerSensor == null)
		{
			m_AccelerometerSensor = m_SensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			m_AccelerometerSensorEventListener = new ASEventListener();
			m_SensorManager.registerListener(m_AccelerometerSensorEventListener, m_AccelerometerSensor,
					SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	/**
	 * Skipped when the stored hint flag is 1. The dialog is built once, and its checkbox stores 1
	 * or 0 as soon as it is tapped.
	 */
	void ShowHintAlertDialog()
	{
		GlobalVariable_UserInfo guser = new GlobalVariable_UserInfo(this);
		guser.RestoreGlobalVariable();
		if (guser.GetShowSnowGlobeHint() == 1)
			return;
		if (m_HintSnowGlobeDialog == null)
		{
			m_HintSnowGlobeDialog = new Dialog(this);
			m_HintSnowGlobeDialog.setCancelable(true);
			m_HintSnowGlobeDialog.setCanceledOnTouchOutside(true);
			m_HintSnowGlobeDialogView = View.inflate(this, R.layout.dialog_snow_globe_hint, null);
			m_CancelButton = (Button) m_HintSnowGlobeDialogView.findViewById(com.evreza.pringo3.R.id.m_CancelButton);
			m_SnowGlobeHintCheckBox = (CheckBox) m_HintSnowGlobeDialogView.findViewById(R.id.m_SnowGlobeHintCheckBox);
			m_HintSnowGlobeRelativeLayout = (RelativeLayout) m_HintSnowGlobeDialogView
					.findViewById(R.id.m_HintSnowGlobeRelativeLayout);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			DisplayMetrics displaysMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displaysMetrics);
			// A margin of a fifth of the screen width on every side; 1080 px gives 216 px on each
			// edge.
			int margins = displaysMetrics.widthPixels / 5;
			layoutParams.setMargins(margins, margins, margins, margins);
			m_HintSnowGlobeRelativeLayout.setLayoutParams(layoutParams);
			m_HintSnowGlobeDialog.setContentView(m_HintSnowGlobeDialogView);
			m_HintSnowGlobeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			m_CancelButton.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					m_HintSnowGlobeDialog.dismiss();
				}
			});
			m_SnowGlobeHintCheckBox.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					GlobalVariable_UserInfo guser = new GlobalVariable_UserInfo(SnowGlobeActivity.this);
					guser.RestoreGlobalVariable();
					if (m_SnowGlobeHintCheckBox.isChecked() == true)
						guser.SetShowSnowGlobeHint(1);
					else
						guser.SetShowSnowGlobeHint(0);
					guser.SaveGlobalVariableForever();
				}
			});
		}
		m_HintSnowGlobeDialog.show();
	}

	/**
	 * Supplies catalog thumbnails, decoded from assets by position in
	 * m_strSnowGlobeCatalogItemPathList, and marks the item whose position equals
	 * m_iSelectSnowGlobe.
	 */
	public class SnowGlobeAdapter extends CacheAdapter
	{
		public SnowGlobeAdapter(Context context, AdapterView<?> adapterView, int iCacheMax, int iMaxPendingTasks)
		{
			super(context, adapterView, iCacheMax, iMaxPendingTasks);
		}

		@Override
		public void LoadThumbnailFail(final int iErrorCode)
		{
			ShowGetBitmapErrorAlertDialog(BitmapMonitorResult.GetError(SnowGlobeActivity.this, iErrorCode));
		}

		@Override
		public void LoadThumbnailSuccess(final BaseViewHolder baseViewHolder, Bitmap bm)
		{
			SnowGlobeViewHolder holder = (SnowGlobeViewHolder) baseViewHolder;
			holder.m_ProgressBar.setVisibility(View.GONE);
			holder.m_HolderImageView.setImageBitmap(bm);
		}

		@Override
		public View InitItem(int position, View convertView, ViewGroup parent)
		{
			// A new holder is made each call but replaced by the tagged one when a recycled view
			// arrives, so each row view keeps a single holder.
			SnowGlobeViewHolder SnowGlobeViewHolder = new SnowGlobeViewHolder();
			if (convertView == null)
			{
				convertView = m_Inflater.inflate(R.layout.item_snow_globe, null);
				SnowGlobeViewHolder.m_HolderImageView = (ImageView) convertView
						.findViewById(R.id.SnowGlobeImageView);
				SnowGlobeViewHolder.m_CheckView = (ImageView) convertView
						.findViewById(R.id.SnowGlobeCheckImageView);
				SnowGlobeViewHolder.m_ProgressBar = (ProgressBar) convertView
						.findViewById(R.id.SnowGlobeProgressBar);
				convertView.setTag(SnowGlobeViewHolder);
			}
			else
			{
				SnowGlobeViewHolder = (SnowGlobeViewHolder) convertView.getTag();
			}
			// Image and check overlay are sized alike, with the 12 px spacing added to the width
			// only, giving spacing between items.
			SnowGlobeViewHolder.m_HolderImageView.getLayoutParams().height = m_iSnowGlobeItemSize;
			SnowGlobeViewHolder.m_HolderImageView.getLayoutParams().width = m_iSnowGlobeItemSize
					+ m_SnowGlobeViewHorizontalSpacing;
			SnowGlobeViewHolder.m_CheckView.getLayoutParams().height = m_iSnowGlobeItemSize;
			SnowGlobeViewHolder.m_CheckView.getLayoutParams().width = m_iSnowGlobeItemSize
					+ m_SnowGlobeViewHorizontalSpacing;
			// The spinner shows until LoadThumbnailSuccess, or GetCachePhoto with a non-null
			// bitmap, hides it.
			SnowGlobeViewHolder.m_ProgressBar.setVisibility(View.VISIBLE);
			SnowGlobeViewHolder.m_CheckView.setImageResource(R.drawable.snow_globe_select);
			return convertView;
		}

		@Override
		public void GetCachePhoto(BaseViewHolder baseViewHolder, Bitmap inbBitmap)
		{
			SnowGlobeViewHolder holder = (SnowGlobeViewHolder) baseViewHolder;
			// A null cached bitmap leaves the spinner running and clears the image.
			if (inbBitmap != null)
			{
				holder.m_ProgressBar.setVisibility(View.GONE);
			}
			holder.m_HolderImageView.setImageBitmap(inbBitmap);
		}

		@Override
		public BitmapMonitorResult LoadThumbnail(int position)
		{
			BitmapMonitorResult loadThumbnailResult = new BitmapMonitorResult();
			try
			{
				// The position indexes the catalog path list; m_AssetManager.open throws
				// IOException when the asset is absent.
				loadThumbnailResult = BitmapMonitor.CreateBitmap(m_AssetManager.open(m_strSnowGlobeCatalogItemPathList
						.get(position)), false);
			}
			catch (IOException e)
			{
				// An asset that could not be opened is reported as source not found.
				// LoadThumbnailFail turns the code into a message.
				loadThumbnailResult.SetResult(BitmapMonitorResult.ERROR_SOURCE_NOT_FOUND);
				e.printStackTrace();
			}
			return loadThumbnailResult;
		}

		@Override
		public void ReflashBackground(BaseViewHolder baseViewHolder)
		{
		}

		@Override
		public int GetListSize()
		{
			return m_strSnowGlobeCatalogItemPathList.size();
		}

		@Override
		public void OnClickItem(int position)
		{
			// Only records the selection; the check mark changes when ReflashCheckState runs for
			// each visible holder.
			m_iSelectSnowGlobe = position;
		}

		@Override
		public void ReflashCheckState(BaseViewHolder baseViewHolder)
		{
			SnowGlobeViewHolder holder = (SnowGlobeViewHolder) baseViewHolder;
			// Hidden first so a recycled row never keeps a stale check mark; it is shown again
			// only when the holder's m_iID matches the selection.
			holder.m_CheckView.setVisibility(View.INVISIBLE);
			if (m_iSelectSnowGlobe == holder.m_iID)
			{
				holder.m_CheckView.setVisibility(View.VISIBLE);
				LOG.e("m_iSelectSnowGlobe", String.valueOf(m_iSelectSnowGlobe));
			}
		}
	}

	/**
	 * Runs after the catalog loader has filled the path list. It binds the adapter, selects item 0
	 * and only then starts the sensor, so the first shake already has a valid index.
	 */
	class SnowGlobeCatalogItemLoadFinishListener extends LoadFinishListener
	{
		@Override
		public void LoadFinish()
		{
			m_SnowGlobeHorizontalListView.getLayoutParams().height = m_iSnowGlobeItemSize;
			m_SnowGlobeHorizontalListView.setAdapter(m_SnowGlobeAdapter);
			m_SnowGlobeAdapter.OnClickItem(0);
			m_SnowGlobeAdapter.notifyDataSetChanged();
			CreateSensor();
		}
	}

	class SnowGlobeLoadFinishListener extends LoadFinishListener
	{
		/**
		 * Stays -1 until CreateSnowGlobe sets it before starting a load.
		 */
		private int m_iMethod = -1;

		public void SetMethod(int iMethod)
		{
			m_iMethod = iMethod;
		}

		/**
		 * For each loaded particle folder, decodes its pictures, scales them to screen size and
		 * sorts them into a color or grayscale slot. The pairs, paths and types then go to the
		 * particle view, which starts drawing. A failed decode or scale shows an error and returns
		 * without touching the view.
		 */
		@Override
		public void LoadFinish()
		{
			ArrayList<Pair<String, String>> strParticlePathSet = new ArrayList<Pair<String, String>>();
			ArrayList<Pair<Bitmap, Bitmap>> particleSet = new ArrayList<Pair<Bitmap, Bitmap>>();
			ArrayList<Integer> particleTypes = new ArrayList<Integer>();
			for (int i = 0; i < m_strSnowGlobeThumbnailPathList.size(); i++)
			{
				ArrayList<String> picName = GarnishItemUtility.GetAllGarnishPictureName(
						m_strSnowGlobeThumbnailPathList.get(i), 4);
				String strFolderName = GarnishItemUtility.GetGarnishFolderName(
						m_strSnowGlobeThumbnailPathList.get(i), 4);
				// The particle pictures sit beside the thumbnail folder, so "/thumb" is removed
				// from the thumbnail's folder path.
				String strFolderPath = FileUtility.GetFolderFullPath(m_strSnowGlobeThumbnailPathList.get(i)).replace(
						"/thumb", "");
				Bitmap colorBitmap = null;
				Bitmap gsBitmap = null;
				String strColorPath = null;
				String strGSPath = null;
				for (int j = 0; j < picName.size(); j++)
				{
					String str = strFolderPath + "/" + strFolderName + "/" + picName.get(j);
					LOG.i("SnowGlobePath", str);
					try
					{
						BitmapMonitorResult pictureResult = null;
						// A path on the SD card is decoded as a file; any other path is opened as
						// an asset.
						if (FileUtility.IsFromSDCard(SnowGlobeActivity.this, str))
							pictureResult = BitmapMonitor.CreateBitmap(str, false);
						else
							pictureResult = BitmapMonitor.CreateBitmap(m_AssetManager.open(str), false);
						if (pictureResult.IsSuccess() == false)
						{
							ShowGetBitmapErrorAlertDialog(BitmapMonitorResult.GetError(SnowGlobeActivity.this,
									pictureResult.GetResult()));
							return;
						}
						Bitmap pictureBitmap = pictureResult.GetBitmap();
						BitmapMonitorResult scaledResult = BitmapMonitor.CreateScaledBitmap(pictureBitmap,
								(int) (pictureBitmap.getWidth() / m_fViewScale),
								(int) (pictureBitmap.getHeight() / m_fViewScale),
								true);
						if (scaledResult.IsSuccess() == false)
						{
							ShowGetBitmapErrorAlertDialog(BitmapMonitorResult.GetError(SnowGlobeActivity.this,
									scaledResult.GetResult()));
							return;
						}
						Bitmap scaledBitmap = scaledResult.GetBitmap();
						// "tya" items split into a color particle and a grayscale (GS) particle
						if (m_strSnowGlobeThumbnailPathList.get(i).contains("tys") ||
							m_strSnowGlobeThumbnailPathList.get(i).contains("tyc") ||
							m_strSnowGlobeThumbnailPathList.get(i).contains("tya") &&
							!GarnishItemUtility.IsGSGarnish(str))
						{
							strColorPath = str;
							colorBitmap = scaledBitmap;
						}
						else if (m_strSnowGlobeThumbnailPathList.get(i).contains("tya") &&
								 GarnishItemUtility.IsGSGarnish(str))
						{
							strGSPath = str;
							gsBitmap = scaledBitmap;
						}
						// Only the scaled bitmap is kept. When one folder holds several pictures
						// of the same kind, the last one decoded fills the slot.
						pictureBitmap.recycle();
					}
					catch (Exception e)
					{
						// Any other exception skips just this picture, and its slot stays as it
						// was.
						e.printStackTrace();
					}
				}
				// Slots with no matching picture stay null, so an item with only a color picture
				// becomes (color, null).
				particleSet.add(new Pair(colorBitmap, gsBitmap));
				strParticlePathSet.add(new Pair(strColorPath, strGSPath));
				// Particle type codes: "tyc" gives 0, "tys" gives 1, "tya" gives 2, checked in
				// that order.
				if (m_strSnowGlobeThumbnailPathList.get(i).contains("tyc"))
				{
					particleTypes.add(0);
				}
				else if (m_strSnowGlobeThumbnailPathList.get(i).contains("tys"))
				{
					particleTypes.add(1);
				}
				else if (m_strSnowGlobeThumbnailPathList.get(i).contains("tya"))
				{
					particleTypes.add(2);
				}
			}
			// The handler is passed so the view can post its PARTICLE_VIEW_START and
			// PARTICLE_VIEW_END messages here.
			m_SnowGlobeView.SetParticle(m_SnowGlobeViewHandler, m_iMethod, strParticlePathSet, particleSet, particleTypes);
			m_SnowGlobeView.StratDraw();
		}
	}

	void SetSnowGlobeMethod(int iCID)
	{
	}

	/**
	 * Created in onCreate with no looper argument, so it runs on the main thread and may change
	 * the Next button directly.
	 */
	class SnowGlobeViewHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case ParticleView.PARTICLE_VIEW_START:
					// Next is hidden while particles fall and shown when they settle; other
					// message codes are ignored.
					m_NextButton.setVisibility(View.GONE);
					LOG.e("START", "ParticleView.PARTICLE_VIEW_START");
					break;
				case ParticleView.PARTICLE_VIEW_END:
					m_NextButton.setVisibility(View.VISIBLE);
					LOG.e("END", "ParticleView.PARTICLE_VIEW_END");
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Renders the particle view to PNG files off the main thread. doInBackground returns null on
	 * success or an error message, and onPostExecute either reports the error or finishes with the
	 * saved paths. These two fields hide the activity fields of the same names.
	 */
	class SaveImage extends AsyncTask<Void, String, String>
	{
		String m_strEditPath = null;
		String m_strMaskPath = null;

		@Override
		protected String doInBackground(Void... params)
		{
			// Both are reset first, so a view without a grayscale particle sends a null mask path.
			m_strEditPath = null;
			m_strMaskPath = null;
			BitmapMonitorResult bitmapResult = null;
			// Layer 0, rendered with the view scale and output size, is saved as the edit image;
			// layer 1 below is saved as the mask only when HaveGSParticle is true.
			bitmapResult = m_SnowGlobeView.GetOrgBitmap(0, m_fViewScale, m_iW4x6, m_iH4x6);
			if (bitmapResult.IsSuccess() == false)
			{
				return bitmapResult.GetError(SnowGlobeActivity.this);
			}
			Bitmap colorBitmap = bitmapResult.GetBitmap();
			m_strEditPath = FileUtility.GetSDAppRootPath(SnowGlobeActivity.this)
					+ "/temp/"
					+ FileUtility.GetNewNameWithExt(".png", "editSnowGlobe");
			// Written under the app root's temp folder with a generated name.
			FileUtility.SaveBitmap(m_strEditPath, colorBitmap, Bitmap.CompressFormat.PNG);
			colorBitmap.recycle();
			if (m_SnowGlobeView.HaveGSParticle() == false)
				return null;
			bitmapResult = m_SnowGlobeView.GetOrgBitmap(1, m_fViewScale, m_iW4x6, m_iH4x6);
			if (bitmapResult.IsSuccess() == false)
			{
				return bitmapResult.GetError(SnowGlobeActivity.this);
			}
			Bitmap gsBitmap = bitmapResult.GetBitmap();
			m_strMaskPath = FileUtility.GetSDAppRootPath(SnowGlobeActivity.this)
					+ "/temp/"
					+ FileUtility.GetNewNameWithExt(".png", "maskSnowGlobe");
			FileUtility.SaveBitmap(m_strMaskPath, gsBitmap, Bitmap.CompressFormat.PNG);
			gsBitmap.recycle();
			return null;
		}

		@Override
		protected void onPostExecute(String result)
		{
			// The waiting dialog is closed before an error dialog or the exit, so neither one is
			// left behind it.
			if (m_WaitingHintDialog != null)
				m_WaitingHintDialog.dismiss();
			if (result != null)
			{
				ShowGetBitmapErrorAlertDialog(result);
			}
			else
			{
				StartPictureEdit(m_strEditPath, m_strMaskPath);
			}
		}

		@Override
		public void onProgressUpdate(String... values)
		{
		}
	}

	/**
	 * Each shake reloads the selected catalog, restarting the particle animation, and closes the
	 * hint dialog if it was built.
	 */
	class ASEventListener extends AccelerometerSensorEventListener
	{
		@Override
		public void OnShake(SensorEvent event)
		{
			CreateSnowGlobe(m_strSnowGlobeCatalogItemPathList.get(m_iSelectSnowGlobe));
			if (m_HintSnowGlobeDialog != null)
				m_HintSnowGlobeDialog.dismiss();
		}
	}
}
