package com.evreza.libactivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.SeekBar;
import com.evreza.Flurry.FlurryUtility;
import com.evreza.bitmapmanager.BitmapMonitor;
import com.evreza.bitmapmanager.BitmapMonitorResult;
import com.evreza.plugins.qrcode.QRCodePluginActivity;
import com.evreza.plugins.text.TextPluginActivity;
import com.evreza.prinfan.R;
import com.evreza.trace.GlobalVariable_UserInfo;
import com.evreza.ui.drawview.DrawView;
import com.evreza.ui.drawview.garnishitem.GarnishItem;
import com.evreza.utility.FileUtility;
import com.evreza.utility.LogManager;
import com.evreza.utility.Verify;
import com.evreza.utility.VerifySnap;
import java.io.IOException;
import java.io.InputStream;

public class PictureEditActivity extends Activity
{
	//Variable
	//Image
	private GlobalVariable_UserInfo m_GVUserInfo;
	float m_ViewScale = 0f;
	int m_iW4x6 = 0;
	int m_iH4x6 = 0;
	int SHORT_SIDE_LIMIT = 0;
	int LONG_SIDE_LIMIT = 0;
	
	//Edit file
	String m_strEditFile = null;
	String m_strDefaultEditFile = null;
	
	//Screen
	int m_iScreenWidth;         
	int m_iScreenHeight;            

	//UI Width & Height
	int m_iItemSize;            //the size of all picture edit item
	int m_iBorderItemSize;
	int m_iBorderCatalogItemSize;
	int m_iGarnishItemSize;
	int m_iGarnishCatalogItemSize;
	int m_iBrushItemSize;
	int m_iRollerItemSize;
	int m_iFilterItemSize;
	int m_iEditDrawViewWidth;
	int m_iEditDrawViewHeight;

	//SAVE
	SaveImage m_SaveImage = null;
	AlertDialog m_SavePictureHintDialog = null;
	
	//Brush
	SeekBar m_BrushSeekBar = null;
	
	//Roller
	boolean m_bRollerClick = false;
	
	//Draw view
	AssetManager m_AssetManager = null;
	DrawView m_EditDrawView = null;
	boolean m_boFirstLoadPhotoVertical = true;
	
	//Snow globe
	boolean m_bSnowBallClicked;
    
    VerifySnap m_VerifyDialog;
    
    //SaveImage() ===>
    interface ISaveImage
    {
    	public BitmapMonitorResult getEditPhoto();
    	
    	public boolean haveGSGarnish();
    	public BitmapMonitorResult getGSGarnish();
    }
    //<==== SaveImage()
    
    LogManager LOG;
	
	// {{ Listener
	
	void onFilterImageButtonClicked(View view) 
	{
		FlurryUtility.logEvent("UI_PAGE_edit_photo_TARGET_click_filter");
		m_EditDrawView.ResetZoom();
		DecideEditButtonState(view.getId());
		m_EditDrawView.SetMode(94);
		CreatePictureEditThumbnail();	
	}
	
	void onFilterColorSelectImageButtonClicked(View view) 
	{
		m_EditDrawView.ResetZoom();
		DecideEditButtonState(view.getId());
	}
	
	void onBorderImageButtonClicked(View view) 
	{
		FlurryUtility.logEvent("UI_PAGE_edit_photo_TARGET_click_border");
		m_EditDrawView.ResetZoom();
		DecideEditButtonState(view.getId());
		m_EditDrawView.SetMode(99);
		CreatePictureEditThumbnail();
	}
	
	/**
	 * The parameter hides the field; the catalog is built from the argument. Unlike the other mode
	 * buttons, this one does not reset zoom.
	 */
	void onGarnishImageButtonClicked(View view, String m_strEditFile) 
	{
		FlurryUtility.logEvent("UI_PAGE_edit_photo_TARGET_click_garnish");
		CreateGarnishCatalog(m_strEditFile);	
		DecideEditButtonState(view.getId());
		m_EditDrawView.SetMode(97);
	}
	
	void onSnowGlobeImageButtonClicked(View view) 
	{
		FlurryUtility.logEvent("UI_PAGE_edit_photo_TARGET_click_snow_globe");
		
		// The flag stops a second launch while the snow globe screen is pending. Nothing here
		// clears it, so taps are ignored until it is set false again.
		if(GetSnowBallButtoncliked()==false)
		{
			SetSnowBallButtonClicked(true);
			m_EditDrawView.ResetZoom();
			
			Bundle bundle = PrepareSnowGlobeBundle();
			
		    Intent intent = new Intent(getApplicationContext(), SnowGlobeActivity.class);
		    
			intent.putExtras(bundle);
			
			startActivityForResult(intent, 38);
			
		}
	}
	boolean  GetSnowBallButtoncliked(){
		
		return m_bSnowBallClicked;
	}
	 void  SetSnowBallButtonClicked(boolean bClick){
		
		m_bSnowBallClicked = bClick;
	}
	void onBrushAndRollerImageButtonClicked(View view) 
	{
		FlurryUtility.logEvent("UI_PAGE_edit_photo_TARGET_click_brush_and_roller");
		m_EditDrawView.ResetZoom();
		DecideEditButtonState(view.getId());
		m_EditDrawView.SetMode(100);	
	}
	
	void onBrushImageButtonClicked(View view) 
	{
		FlurryUtility.logEvent("UI_PAGE_edit_photo_TARGET_click_brush");
		m_EditDrawView.ResetZoom();
		DecideEditButtonState(view.getId()); 
		m_EditDrawView.SetMode(96);
		// The seek bar and the draw view both start at brush size 10, so they agree.
		m_BrushSeekBar.setProgress(10);
		m_EditDrawView.SetBrushSize(10.0F);
		CreateBrush();
	}
	
	void onRollerImageButtonClicked(View view) 
	{
		SetRollerClick(true);
		
		FlurryUtility.logEvent("UI_PAGE_edit_photo_TARGET_click_roller");
		m_EditDrawView.ResetZoom();
		DecideEditButtonState(view.getId());
		m_EditDrawView.SetMode(100);
		CreateRollerCatalog();
	}
	void SetRollerClick(boolean clik){
		m_bRollerClick = clik;
	}
	boolean GetRollerClick(){
		return m_bRollerClick ;
	}
	
	void onCollageImageButtonClicked(View view) 
	{
		FlurryUtility.logEvent("UI_PAGE_edit_photo_TARGET_click_collage");
		m_EditDrawView.ResetZoom();

		// The collage, greeting card and business card buttons share request code 18. Only the
		// mode value in the bundle tells them apart.
		Intent i = new Intent( 
				getApplicationContext(), 
				CollageActivity.class);
		
		Bundle bundle = new Bundle();
		
		bundle.putString("BUNDLE_MSG_SELECT_PHOTO_PATH", m_strEditFile);
		bundle.putString("BUNDLE_MSG_COLLAGE_DEFAULT_PHOTO_PHOTO_PATH", m_strDefaultEditFile);
		bundle.putInt("BUNDLE_MSG_COLLAGE_MODE", 0);
		
		i.putExtras(bundle);
		startActivityForResult(i, 18);
		
	}
	
	void onBusinessCardAndGreetingCardImageButtonClicked(View view) 
	{
		FlurryUtility.logEvent("UI_PAGE_edit_photo_TARGET_click_business_and_greeting_cards");
		m_EditDrawView.ResetZoom();
		DecideEditButtonState(view.getId());	
		m_EditDrawView.SetMode(100);	
	}
	
	void onGreetingCardImageButtonClicked(View view) 
	{
		FlurryUtility.logEvent("UI_PAGE_edit_photo_TARGET_click_greeting_card");
		m_EditDrawView.ResetZoom();
		
		Intent i = new Intent( 
				getApplicationContext(), 
				CollageActivity.class);
		
		Bundle bundle = new Bundle();
		
		bundle.putString("BUNDLE_MSG_SELECT_PHOTO_PATH", m_strEditFile);
		bundle.putString("BUNDLE_MSG_COLLAGE_DEFAULT_PHOTO_PHOTO_PATH", m_strDefaultEditFile);
		bundle.putInt("BUNDLE_MSG_COLLAGE_MODE", 2);
		
		i.putExtras(bundle);
		startActivityForResult(i, 18);
	}
	
	void onBusinessCardImageButtonClicked(View view) 
	{
		FlurryUtility.logEvent("UI_PAGE_edit_photo_TARGET_click_business_card");
		m_EditDrawView.ResetZoom();

		Intent i = new Intent( 
				getApplicationContext(), 
				CollageActivity.class);
		
		Bundle bundle = new Bundle();
		
		bundle.putString("BUNDLE_MSG_SELECT_PHOTO_PATH", m_strEditFile);
		bundle.putString("BUNDLE_MSG_COLLAGE_DEFAULT_PHOTO_PHOTO_PATH", m_strDefaultEditFile);
		bundle.putInt("BUNDLE_MSG_COLLAGE_MODE", 1);
		
		i.putExtras(bundle);
		startActivityForResult(i, 18);
		
	}
	
	void onTextImageButtonButtonClicked(View view) 
	{
		FlurryUtility.logEvent("UI_PAGE_edit_photo_TARGET_click_text");
        
        Intent intent = new Intent();
        intent.setClass(this, TextPluginActivity.class);
        
        startActivityForResult(intent, 25);	
	}
	
	void onQRcodeImageButtonButtonClicked(View view) 
	{
		FlurryUtility.logEvent("UI_PAGE_edit_photo_TARGET_click_qrcode");
        
        Intent intent = new Intent();
        intent.setClass(this, QRCodePluginActivity.class);
        
        Bundle bundle = new Bundle();
        bundle.putInt("ONLYPAGE", -1);
        
        intent.putExtras(bundle);
        
        startActivityForResult(intent, 26);
		
	}
	
	void onDeleteImageButtonClicked(View view) {
	    
	    m_EditDrawView.DeleteStampGarnish();
	    
	}
	
	/**
	 * Synchronized so two quick taps cannot interleave the canvas swap and the rotate.
	 */
	synchronized void onRotateImageButtonClicked(View view)
	{
		SwapVHBorder();
		int result = 0;
		result = m_EditDrawView.Rotate90WithContent();
		if(result != 0)
		{
			ShowGetBitmapErrorAlertDialog( BitmapMonitorResult.GetError(this, result));
			return;
		}
		else
		{
			// The border catalog and the filters are rebuilt only after a successful rotate. Each
			// returns false on failure, which stops the sequence.
			if(!CreateBorderCatalog())
				return;
		}
		
		if(!CreateFilter())
			return;
	}

	boolean RotateEditDrawViewWithoutContent()
	{
		// The canvas size is swapped before the view rotates, even if the rotate then fails.
		// Borders are not reloaded here.
		int temp = m_iW4x6;
		m_iW4x6 = m_iH4x6;
		m_iH4x6 = temp;
		
		int result = 0;
		result = m_EditDrawView.Rotate90WithoutContent();
		if(result != 0)
		{
			ShowGetBitmapErrorAlertDialog( BitmapMonitorResult.GetError(this, result));
			return false;
		}
		
		return true;
	}
	
	/**
	 * Swaps the print canvas size and reloads both border garnishes (IDs 2 and 5) from the folder
	 * for the other orientation. It must run before Rotate90WithContent, because
	 * SwapVHBorderGarnish reads IsVertical() to pick the folder for the orientation that is
	 * coming.
	 */
	private void SwapVHBorder()
	{
		int temp = m_iW4x6;
		m_iW4x6 = m_iH4x6;
		m_iH4x6 = temp;
		
		GarnishItem borderGarnishItem = m_EditDrawView.GetBorderGarnishItem(2);
		GarnishItem hborderGarnishItem = m_EditDrawView.GetBorderGarnishItem(5);
		
		if(borderGarnishItem != null)
			SwapVHBorderGarnish(borderGarnishItem);
		if(hborderGarnishItem != null)
			SwapVHBorderGarnish(hborderGarnishItem);
	}
	
	private void SwapVHBorderGarnish(GarnishItem garnish)
	{
		String strVSrcPath = null;
		Long garnishID = 0L;
		Long composeID = 0L;
		int resourceType = 0;
		int bitmapType = 0;
		
		garnishID = 0L;
		composeID = 0L;
		
		if(garnish != null)
		{
			strVSrcPath = garnish.GetGarnishPath();
			garnishID = garnish.GetID();
			composeID = garnish.GetComposeID();
			resourceType = garnish.GetType();
			
			bitmapType = garnish.GetFromType();
			
			// Switch the border between the horizontal and vertical folder
			if(m_EditDrawView.IsVertical() == false)
			{
				if(strVSrcPath.contains("IMG_PRINGO/hborder"))
					strVSrcPath = strVSrcPath.replace("IMG_PRINGO/hborder", "IMG_PRINGO/vborder");
			}
			else
			{
				if(strVSrcPath.contains("IMG_PRINGO/vborder"))
					strVSrcPath = strVSrcPath.replace("IMG_PRINGO/vborder", "IMG_PRINGO/hborder");
			}
			
		}
		else
			return;
		
		InputStream is = null;
		Bitmap bitmap = null;
		try
		{
			BitmapMonitorResult bitmapMonitorResult;
			
			// Type 2 is loaded from a file path, the others from the assets
			if(bitmapType == 2)
				bitmapMonitorResult = BitmapMonitor.CreateBitmap(strVSrcPath, false);
			else
			{
				is = m_AssetManager.open(strVSrcPath);
				bitmapMonitorResult = BitmapMonitor.CreateBitmap(is, false);
			}
			
			if(bitmapMonitorResult.IsSuccess() == false)
			{
				ShowGetBitmapErrorAlertDialog(BitmapMonitorResult.GetError(this, bitmapMonitorResult.GetResult()));
				return;
			}
			
			bitmap = bitmapMonitorResult.GetBitmap();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}

		GarnishItem GarnishItem = new GarnishItem(this, resourceType);
		
		int result = 0;
		result = GarnishItem.InitUIView(
				bitmap,
				new PointF(m_EditDrawView.GetViewWindowCenterX(), m_EditDrawView.GetViewWindowCenterY()),
				m_ViewScale,
				strVSrcPath,
				bitmapType);
		if(result != 0)
		{
			ShowGetBitmapErrorAlertDialog( BitmapMonitorResult.GetError(this, result));
			return;
		}
		
		bitmap.recycle();
		
		// The new item keeps the old item's ID and compose ID.
		GarnishItem.SetID(garnishID);
		GarnishItem.SetComposeID(composeID);
		
		m_EditDrawView.AddGarnish(GarnishItem);
	}
	
	void onPrintImageButtonClicked(View view) 
	{
		FlurryUtility.logEvent("UI_PAGE_edit_photo_TARGET_click_printing");
		// The user info is restored before GetVerify is read. Any value other than 1 shows the
		// hint dialog first, and printing continues from its callback.
		m_GVUserInfo.RestoreGlobalVariable();
		if(m_GVUserInfo.GetVerify() == 1)
		{
			SelectPrintCount();
		}
		else
		{
			m_VerifyDialog.ShowVerifyHintDialog(Verify.HintType.GeneralPrint, new VerifySnap.VerifyHintListener() {
				
				@Override
				public void ContinueProcess() {
					SelectPrintCount();
				}
			});
		}
	}
	
	void onSaveImageButtonClicked(View view) 
	{
	    
		// Ignores taps while the save hint is already on screen.
		if(m_SavePictureHintDialog != null)
		{
			if(m_SavePictureHintDialog.isShowing())
			{
				return;
			}
		}
		
		m_EditDrawView.ResetZoom();
	    CreateSavePictureHintDialog();
		m_SavePictureHintDialog.show();
		
		// Check whether the SD card is ready.
		if(FileUtility.SDCardState() == false)
		{
			m_SavePictureHintDialog.dismiss();
			ShowAlertDialog(getString(R.string.SD_CARD_NOT_READYING), 
					getString(R.string.WARNNING), 
					android.R.drawable.ic_menu_info_details); 
		}
		else
		{
            m_SaveImage = new SaveImage(new ISaveImage()
            {
				@Override
				public BitmapMonitorResult getEditPhoto()
				{
					// The canvas size is read when SaveImage calls back, so it follows any rotate
					// made before then.
					return m_EditDrawView.GetEditPhoto(m_iW4x6, m_iH4x6, false);
				}
				
				@Override
				public boolean haveGSGarnish()
				{
					return m_EditDrawView.HaveGSGarnish();
				}
				
				@Override
				public BitmapMonitorResult getGSGarnish()
				{
					return m_EditDrawView.GetGSGarnish(m_iW4x6, m_iH4x6, false);
				}
            });
            
            if(m_SaveImage != null)
            {
            	LOG.e("Prepare save", "Prepare save");
            	m_SaveImage.execute();
            }

		}
        
	}
	
	// }} Listener

	// {{ Private method
	
	void CalculateUISize()
	{	
		DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
		m_iScreenWidth = metrics.widthPixels;
		m_iScreenHeight = metrics.heightPixels;
		
		m_iItemSize = m_iScreenWidth / 5;
		m_iBorderItemSize = m_iScreenWidth / 5;
		m_iBorderCatalogItemSize = m_iScreenWidth / 6;
		m_iGarnishItemSize = m_iScreenWidth / 4;
		m_iGarnishCatalogItemSize = m_iScreenWidth / 6;
		m_iBrushItemSize = m_iScreenWidth / 5;
		m_iRollerItemSize = m_iScreenWidth / 5;
		m_iFilterItemSize = m_iScreenWidth / 5;
		
		m_iEditDrawViewWidth = m_iScreenWidth;
		// The draw view is square, with the screen width as its side. Item sizes use integer
		// division; a 1080-pixel screen gives 216, 180 and 270.
		m_iEditDrawViewHeight = m_iScreenWidth;
				
		LOG.i("Screen width", String.valueOf(metrics.widthPixels));
		LOG.i("Screen height", String.valueOf(metrics.heightPixels));
	}
	
	void CalculateUIScale(String strFullPath)
	{
		// Runs before the auto-rotate swap, so the scale is always the long side over the view
		// height. For example, a long side of 1800 on a view 1080 pixels high gives about 1.667.
		// GetMaxSizeConfig and CalculateUISize must run first; with zero sizes the float division
		// gives NaN or Infinity.
		m_ViewScale = (float)m_iH4x6/(float)m_iEditDrawViewHeight;
		
		// A photo that needs auto-rotating gets a landscape canvas: width and height swap, and the
		// photo is marked as not vertical.
		if(DecideAutoRotate(Uri.parse("file://" + strFullPath)))
		{
			int temp = m_iW4x6;
			m_iW4x6 = m_iH4x6;
			m_iH4x6 = temp;
			m_boFirstLoadPhotoVertical = false;
		}
		
		LOG.i("m_ViewScale", String.valueOf(m_ViewScale));
		LOG.i("m_boFirstLoadPhotoVertical", String.valueOf(m_boFirstLoadPhotoVertical));
	}
	
	void GetMaxSizeConfig()
	{
		// Max print resolution comes from the config strings
		SHORT_SIDE_LIMIT = Integer.parseInt(getString(R.string.SHORT_SIDE_LIMIT));
		LONG_SIDE_LIMIT = Integer.parseInt(getString(R.string.LONG_SIDE_LIMIT));
		// The canvas starts in portrait: width is the short side and height is the long side.
		// parseInt throws if either string is not an integer.
		m_iW4x6 = SHORT_SIDE_LIMIT;
		m_iH4x6 = LONG_SIDE_LIMIT;
	}
	
	void GetBundle(Bundle savedInstanceState)
	{
		Bundle bundle = getIntent().getExtras();
		// The photo path is taken in this order: an explicit path extra, then EXTRA_STREAM, then
		// the intent data. Only the first case sets m_strDefaultEditFile; otherwise it stays null.
		if(bundle != null && bundle.getString("BUNDLE_MSG_SELECT_PHOTO_PATH") != null)
		{
			m_strEditFile = bundle.getString("BUNDLE_MSG_SELECT_PHOTO_PATH");
			m_strDefaultEditFile = m_strEditFile;
		}
		else if(bundle != null && bundle.get(Intent.EXTRA_STREAM) != null)
		{
			LOG.i("onCreate", "android.intent.extra.STREAM");
			for(String key : bundle.keySet())
			{
				LOG.i("key", key);
			}
			
			Uri uri = (Uri)bundle.get(Intent.EXTRA_STREAM);
			
			String[] filePathColumn = {MediaStore.Images.Media.DATA};

			// The MediaStore DATA column is used to turn a content URI into a file path. With no
			// cursor, the URI path is used. An empty cursor leaves the path null, so the raw URI
			// string is used below.
			Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
			if(cursor != null) 
			{
				cursor.moveToFirst();
				
				if(cursor.getCount()>0)
				{
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					m_strEditFile = cursor.getString(columnIndex);  
				}
				
				cursor.close();

			}
			else
			{
				m_strEditFile = uri.getPath();
			}
			
			if(m_strEditFile ==  null)
			{
			    Uri my_uri = (Uri) getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
			    m_strEditFile = my_uri.toString();
			    LOG.e("FUCK", m_strEditFile);
			}
			
		}
		else if(getIntent().getData() != null)
		{
			LOG.i("onCreate", "getIntent().getData()");
			m_strEditFile = getIntent().getData().getPath();
		}
		
		// A restored state always overrides the intent. If the key is absent, the path becomes
		// null.
		if(savedInstanceState != null)
		{
			m_strEditFile = savedInstanceState.getString("BUNDLE_MSG_SELECT_PHOTO_PATH");
		}
		
		LOG.i("m_strEditFile", m_strEditFile);
	}
	
	boolean InitGarnish()
	{
		if(InitGarnish_Background() == false)
			return false;
		
		// The white background is added first; if it fails, the photo is not loaded.
		if(InitGarnish_EditPhoto(m_strEditFile) == false)
			return false;
		
		return  true;
	}
	
	boolean InitGarnish_Background()
	{		
		BitmapMonitorResult bitmapMonitorResult = BitmapMonitor.CreateBitmap(
				m_iW4x6,
				m_iH4x6,
				Bitmap.Config.ARGB_8888
				);

		if(bitmapMonitorResult.IsSuccess() == false)
		{
			ShowGetBitmapErrorAlertDialog( BitmapMonitorResult.GetError(this, bitmapMonitorResult.GetResult()));
			return false;
		}
		
		// A white canvas at the full print size.
		bitmapMonitorResult.GetBitmap().eraseColor(getResources().getColor(R.color.WHITE));
		
		long garnishID = m_EditDrawView.AddGarnish(
				bitmapMonitorResult.GetBitmap(), 
				new PointF(m_EditDrawView.GetViewWindowCenterX(), m_EditDrawView.GetViewWindowCenterY()), 
				0, 
				null,
				0);	
		// An ID of zero or less from AddGarnish counts as out of memory.
		if (garnishID <= 0)
		{
			ShowGetBitmapErrorAlertDialog(getString(R.string.CREATE_BITMAP_OUT_OF_MEMORY));
			return false;
		}
		
		// The source bitmap is recycled only after AddGarnish has taken it.
		bitmapMonitorResult.GetBitmap().recycle();
		
		return true;
	}

	// }} Private method
	
}
