package com.evreza.libactivity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.ImageButton;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.evreza.HitiChunk.HitiChunkUtility;
import com.evreza.ImageFilter.ImageFilter;
import com.evreza.bitmapmanager.BitmapMonitor;
import com.evreza.bitmapmanager.BitmapMonitorResult;
import com.evreza.plugins.drawer.QRCodeDrawer;
import com.evreza.plugins.drawer.TextDrawer;
import com.evreza.prinfan.R;
import com.evreza.trace.GlobalVariable_ColorHistoryInfo;
import com.evreza.ui.drawview.DrawView;
import com.evreza.ui.drawview.garnishitem.GarnishItem;
import com.evreza.ui.drawview.garnishitem.parser.GarnishItemXMLCreator;
import com.evreza.utility.FileUtility;
import com.evreza.utility.LogManager;

import java.io.BufferedInputStream;
import java.util.ArrayList;
import java.util.Hashtable;

public class PictureEditActivity extends Activity
{
	/** XML Path */
	String						   m_strXMLPath					 = null;

	/** Save Folder */
	String				  		   m_strSaveFolder				 = null;

	/**
	 * Scale passed to every garnish's InitUIView.
	 */
	float						   m_ViewScale					 = 0.0f;

	/**
	 * Target size for cropping photos and for reading the garnish XML.
	 */
	int							   m_iW4x6						 = 0;
	int							   m_iH4x6						 = 0;

/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// manage garnishes
	
	/** top button */
	ImageButton m_ColorGarnishImageButton = null;
	
	/** opens bitmaps from assets **/
	AssetManager m_AssetManager = null;

	DrawView m_EditDrawView = null;

	/**
	 * Orientation saved with the last edit. It is compared with the view's current orientation
	 * when restoring.
	 */
	boolean m_boLastVertical = true;

	LogManager LOG;
	
///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	
	
	/*====================================================================================================*\
	 |  * Garnish
	 \*====================================================================================================*/
	boolean InitGarnish_EditPhoto(String strFilePath)
	{
		// The file is checked before a URI is built, so a missing source shows its own message.
		if(!BitmapMonitor.BitmapExist(PictureEditActivity.this, strFilePath))
		{
			ShowGetBitmapErrorAlertDialog(getString(R.string.CREATE_BITMAP_SOURCE_NOT_FOUND));
			
			return false;
		}
		
		Uri uri = Uri.parse("file://" + strFilePath);
		
		// Create Cropped Bitmap
		BitmapMonitorResult bmr = BitmapMonitor.CreateCroppedBitmapNew(PictureEditActivity.this, uri, m_iW4x6, m_iH4x6);
				
		if(!bmr.IsSuccess())
		{
			int iResult = bmr.GetResult();
			
			ShowGetBitmapErrorAlertDialog(BitmapMonitorResult.GetError(PictureEditActivity.this, iResult));
			
			return false;
		}	
		
		Bitmap bm = bmr.GetBitmap();
		
		GarnishItem gi = new GarnishItem(PictureEditActivity.this, 1);
		
		int iResult = gi.InitUIView(bm, new PointF(m_EditDrawView.GetViewWindowCenterX(), m_EditDrawView.GetViewWindowCenterY()), m_ViewScale, "file://" + strFilePath, 2);
		
		if(iResult != 0)
		{
			ShowGetBitmapErrorAlertDialog(BitmapMonitorResult.GetError(PictureEditActivity.this, iResult));
			
			return false;
		}

		m_EditDrawView.AddGarnish(gi);
		
		// Width and height are read before the recycle so the mask bitmap matches the cropped
		// photo's size.
		int iOrgW = bm.getWidth();
		int iOrgH = bm.getHeight();
		bm.recycle();
		
		// The mask step runs only for the collage file, or for a path containing "Pringo3" whose
		// file name also exists in the save folder. Any other photo ends here with only the photo
		// garnish added.
		if((!strFilePath.contains("PRINGO_COLLAGE_FILE.png")))
				{
					if(!strFilePath.contains("Pringo3"))
						return true;
						
					String strFileName = FileUtility.GetFileName(strFilePath);
					if(!FileUtility.FileExist(m_strSaveFolder + "/" + strFileName))
						return true;
				}
		
		// Create bg mask bitmap
		BitmapMonitorResult bmrMask = BitmapMonitor.CreateBitmap(iOrgW, iOrgH, Bitmap.Config.ARGB_8888);
		
		if(!bmrMask.IsSuccess())
		{
			int iResultMask = bmrMask.GetResult();
			
			ShowGetBitmapErrorAlertDialog(BitmapMonitorResult.GetError(PictureEditActivity.this, iResultMask));
			
			return false;
		}
		
		Bitmap bmBG = bmrMask.GetBitmap();
		
		// The mask garnish is added only when the file yields a mask.
		boolean boSuccess = HitiChunkUtility.GetMaskFromFile(strFilePath, bmBG, getResources().getColor(R.color.GS_COLOR_NO_ALPHA));
		
		if(boSuccess)
		{
			GarnishItem giBG = new GarnishItem(PictureEditActivity.this, 7);
			
			iResult = giBG.InitUIView(bmBG, new PointF(m_EditDrawView.GetViewWindowCenterX(), m_EditDrawView.GetViewWindowCenterY()), m_ViewScale, null, 0);
			
			if(iResult != 0)
			{
				ShowGetBitmapErrorAlertDialog(BitmapMonitorResult.GetError(PictureEditActivity.this, iResult));
				
				return false;
			}
			
			GarnishItem.SaveGarnishORGBitmap(this, "/temp", giBG, bmBG);
			
			m_EditDrawView.AddGarnish(giBG);
		}
		
		// The mask bitmap is recycled whether or not a mask was found.
		bmBG.recycle();
		
		return true;
	}
	
	boolean InitGarnishByLastEdit()
	{
		InitGarnish_Background();
		
		LOG.e("InitGarnishByLastEdit", m_strXMLPath);

		// Get Garnish List
		ArrayList<GarnishItem> alGarnish = null;

		try
		{
			Uri uri = Uri.parse("file://" + m_strXMLPath);

			alGarnish = GarnishItemXMLCreator.ReadGarnishXML(	new BufferedInputStream(getContentResolver().openInputStream(uri)), 
					 											PictureEditActivity.this,
				                                                m_iW4x6,
				                                                m_iH4x6);

			for(GarnishItem gi: alGarnish)
			{
				// An unknown filter name makes valueOf throw, which reaches the catch below and
				// fails the whole restore.
				if(!gi.GetFilter().contains("NON_FILTER"))
				{
					ImageFilter.IMAGE_FILTER_TYPE ift = ImageFilter.IMAGE_FILTER_TYPE.valueOf(gi.GetFilter());
					
					// The backup is taken before the filter is applied, so it holds the unfiltered
					// view bitmap.
					gi.SetBackUpViewScaleBitmap();
					
					SetImageFilter(gi, ift);
				}
			}

			// The view is rotated before the restored garnishes are added, so the rotation does
			// not act on them.
			if(m_boLastVertical != m_EditDrawView.IsVertical())
			{
				if(!RotateEditDrawViewWithoutContent())
					return false;
			}
			
			m_EditDrawView.AddGarnish(alGarnish);
		}
		catch(Exception ex)
		{
			ShowGetBitmapErrorAlertDialog(getString(R.string.CREATE_BITMAP_SOURCE_NOT_FOUND));
			ex.printStackTrace();
			return false;
		}

		// Only a successful restore reaches SetEdit(false).
		m_EditDrawView.SetEdit(false);

		return true;
	}
	 
	void AddSnowGlobe(Intent intentAddSnowglobe)
	{
		onGarnishImageButtonClicked(m_ColorGarnishImageButton, "IMG_PRINGO/cgarnish");
		Bundle bundle = intentAddSnowglobe.getExtras();
		if(bundle == null)
			return;

		String strSnowglobeColor = bundle.getString("BUNDLE_MSG_PARTICLE_COLOR_PATH");
		String strSnowglobe_gs = bundle.getString("BUNDLE_MSG_PARTICLE_GS_PATH");
		
		ArrayList<String> alGarnishID = new ArrayList<String>();

		if(strSnowglobeColor != null)
			alGarnishID.add(strSnowglobeColor);
		if(strSnowglobe_gs != null)
			alGarnishID.add(strSnowglobe_gs);

		if(alGarnishID.size() == 0)
			return;

		Bitmap bmGarnish = null;

		BitmapMonitorResult bmr = null;
		int iSource = 0;
		
		PointF center = new PointF(m_EditDrawView.GetViewWindowCenterX(), m_EditDrawView.GetViewWindowCenterY());
				
		// Both snow globe layers share one compose ID so they stay grouped; a single layer gets
		// -1.
		long lCompositeID = alGarnishID.size() > 1 ? GarnishItem.CreateComposeID() : -1;
		
		for(int i = 0; i < alGarnishID.size(); i++)
		{
			String strPath = alGarnishID.get(i);

			LOG.i("GarnishPath", strPath);

			try
			{					
				// Source 2 marks a file on the SD card, 1 an asset opened through the
				// AssetManager.
				if(FileUtility.IsFromSDCard(PictureEditActivity.this, strPath))
				{
					iSource = 2;
					bmr = BitmapMonitor.CreateBitmap(strPath, false);

				}
				else
				{
					iSource = 1;
					bmr = BitmapMonitor.CreateBitmap(m_AssetManager.open(strPath), false);
				}
				
				// A failed decode ends the whole method, not just this path.
				if(!bmr.IsSuccess())
				{
					int iResult = bmr.GetResult();
					
					ShowGetBitmapErrorAlertDialog(BitmapMonitorResult.GetError(PictureEditActivity.this, iResult));
					
					return;
				}
				
				bmGarnish = bmr.GetBitmap();

				long lNewID = -1;
								
				// The path matching the gs extra is added as type 6, the colour path as type 3.
				if(strSnowglobe_gs != null && alGarnishID.get(i).contains(strSnowglobe_gs))
					lNewID = m_EditDrawView.AddGarnish(bmGarnish, center, 6, strPath, iSource, lCompositeID);
				else
					lNewID = m_EditDrawView.AddGarnish(bmGarnish, center, 3, strPath, iSource, lCompositeID);
				
				bmGarnish.recycle();
				
				// An ID of zero or less is reported as out of memory and stops the loop; layers
				// added earlier stay in the view.
				if(lNewID <= 0)
				{
					ShowGetBitmapErrorAlertDialog(getString(R.string.CREATE_BITMAP_OUT_OF_MEMORY));
					return;
				}
				
				m_EditDrawView.invalidate();

			} catch (Exception e)
			{
				e.printStackTrace();
				// An exception skips only this path, and the loop goes on with the next one.
				continue;
			}

		}

	}
	
	
	void AddText(Intent intent)
	{
		onGarnishImageButtonClicked(m_ColorGarnishImageButton, "IMG_PRINGO/cgarnish");
		
		String strMessage 	= intent.getStringExtra("message");
		String strPath 		= intent.getStringExtra("font_path");
		int iColor 			= intent.getIntExtra("font_color", 0);
		int iColorType 		= intent.getIntExtra("color_type", 0);
		
		// Colour type 1 makes the item type 6; any other value keeps type 3. Only colour type 0 is
		// stored in the colour history.
		int iType = 3;
		
		if(iColorType == 1)
		{
			iType = 6;
		}
	
		GarnishItem gi = new GarnishItem(PictureEditActivity.this, iType);
		
		int iAlign = 1;
		
		// Text is drawn at 80 px with alignment 1, centred on the view window.
		int iResult = InitTextGarnishItem(gi, new PointF(m_EditDrawView.GetViewWindowCenterX(), m_EditDrawView.GetViewWindowCenterY()), 
				                          strMessage, strPath, 80, iColor, iAlign, true);
		
		if(iResult != 0)
		{
			ShowGetBitmapErrorAlertDialog(BitmapMonitorResult.GetError(PictureEditActivity.this, iResult));
		}
		
		m_EditDrawView.AddGarnish(gi);
		
		m_EditDrawView.invalidate();
		
		if(iColorType == 0)
		{
			GlobalVariable_ColorHistoryInfo gvChi = new GlobalVariable_ColorHistoryInfo(this);
			
			gvChi.RestoreGlobalVariable();
			gvChi.AddNewColor(iColor);
			gvChi.SaveGlobalVariableForever();
		}
	}
	
	
	int InitTextGarnishItem(GarnishItem gi, PointF point, String strMsg, String strPath, int iSize, int iColor, int iAlignment, boolean boNeedPadding)
	{
		TextDrawer td = new TextDrawer(this);
		td.setText(strMsg);

		// strPath must not be null; an empty path falls back to the monospace typeface.
		if(strPath.length() > 0)
			td.setFontFromPath(strPath);
		else
			td.setFont(Typeface.create(Typeface.MONOSPACE, 0));
		
		td.setTextColor(iColor);
		td.setTextSize(TypedValue.COMPLEX_UNIT_PX, iSize);

		LOG.e("TEXT SIZE", String.valueOf(iSize));

		int iWidth  = td.getBitmapWidth();
		int iHeight = td.getBitmapHeight();
		
		// Without padding the bitmap is sized to the tight text bounds.
		if(!boNeedPadding)
		{
			iWidth 	= td.getBitmapWidthNoPadding();
			iHeight = td.getBitmapHeightNoPadding();
		}

		LOG.e("TEXT SIZE iHeight", String.valueOf(iHeight));

		BitmapMonitorResult bmr = BitmapMonitor.CreateBitmap(iWidth, iHeight, Bitmap.Config.ARGB_8888);

		if(!bmr.IsSuccess())
		{
			int iResult = bmr.GetResult();
			
			return iResult;
		}
		
		Bitmap 	 bm = bmr.GetBitmap();

		td.drawBitmap(bm);
				
		int iResult = gi.InitUIView(bm, point, m_ViewScale, null, 0);
		
		if(iResult != 0)
		{
			return iResult;
		}
		
		
		// Alignment 1 keeps the item centred on the point. 0 shifts it right and down by half its
		// size, 2 left and down. A 200x100 bitmap centred at (500,300) moves to (600,350) with 0
		// and to (400,350) with 2. The halves use integer division.
		if(iAlignment == 0)
		{
			float fX = gi.GetX() + (gi.GetUIBitmap().getWidth() / 2);
			float fY = gi.GetY() + (gi.GetUIBitmap().getHeight() / 2);

			gi.SetTransMatrix(fX, fY);

			gi.SetX(fX);
			gi.SetY(fY);
		}
		else if(iAlignment == 2)
		{
			float fX = gi.GetX() - (gi.GetUIBitmap().getWidth() / 2);
			float fY = gi.GetY() + (gi.GetUIBitmap().getHeight() / 2);

			gi.SetTransMatrix(fX, fY);

			gi.SetX(fX);
			gi.SetY(fY);
		}
		
		// The original bitmap is saved under /temp before it is recycled.
		GarnishItem.SaveGarnishORGBitmap(this, "/temp", gi, bm);
		
		bm.recycle();

		return 0;
	}

	void AddQRCode(Intent intent)
	{
		onGarnishImageButtonClicked(m_ColorGarnishImageButton, "IMG_PRINGO/cgarnish");

		BitMatrix bm = 		   (BitMatrix)intent.getSerializableExtra("qrcode");
		int iColor 	 = 				    intent.getIntExtra	  	  ("color", Color.BLACK);
		String 	   strImagePath =           intent.getStringExtra ("image");
		
		// Without a matrix extra nothing is added. The colour defaults to black.
		if(bm == null)
			return;

		GarnishItem gi = new GarnishItem(this, 4);

		int iResult = InitQRCodeGarnishItem(gi, new PointF(m_EditDrawView.GetViewWindowCenterX(), m_EditDrawView.GetViewWindowCenterY()), bm, iColor, strImagePath, 1, -1, -1);

		if(iResult != 0)
		{
			ShowGetBitmapErrorAlertDialog(BitmapMonitorResult.GetError(this, iResult));
		}

		m_EditDrawView.AddGarnish(gi);

		m_EditDrawView.invalidate();

		{
			// The QR colour is added to the colour history every time, including the default
			// black.
			GlobalVariable_ColorHistoryInfo gvChi = new GlobalVariable_ColorHistoryInfo(this);
			
			gvChi.RestoreGlobalVariable();
			gvChi.AddNewColor(iColor);
			gvChi.SaveGlobalVariableForever();
		}
	}	
	
	int InitQRCodeGarnishItem(GarnishItem gi, PointF point, BitMatrix bm, int iColor, String strImagePath, int iAlignment, int iWidth, int iHeight)
	{
		QRCodeDrawer qr = new QRCodeDrawer(this, bm, iColor, strImagePath);

		BitmapMonitorResult bmr = BitmapMonitor.CreateBitmap(qr.getBitmapWidth(), qr.getBitmapHeight(), Bitmap.Config.ARGB_8888);

		if(!bmr.IsSuccess())
		{
			int iResult = bmr.GetResult();
			
			return iResult;
		}
		
		Bitmap bmQR = bmr.GetBitmap();

		qr.drawBitmap(bmQR);
		
		// Scaling happens only when both sizes differ from -1. AddQRCode passes -1 to keep the
		// drawn size.
		if(iWidth != -1 && iHeight != -1)
		{
			BitmapMonitorResult bmrScaled = BitmapMonitor.CreateScaledBitmap(bmQR, iWidth, iHeight, true);
			
			if(!bmrScaled.IsSuccess())
			{
				int iResult = bmrScaled.GetResult();
				
				return iResult;
			}
			
			// The unscaled bitmap is recycled only after the scaled copy exists.
			bmQR.recycle();
			
			bmQR = bmrScaled.GetBitmap();
		}

		int iResult = gi.InitUIView(bmQR, point, m_ViewScale, null, 0);
		
		if(iResult != 0)
		{
			return iResult;
		}
		
		if(iAlignment == 0)
		{
			float fX = gi.GetX() + (gi.GetUIBitmap().getWidth() / 2);
			float fY = gi.GetY() + (gi.GetUIBitmap().getHeight() / 2);

			gi.SetTransMatrix(fX, fY);

			gi.SetX(fX);
			gi.SetY(fY);
		}
		else if(iAlignment == 2)
		{
			float fX = gi.GetX() - (gi.GetUIBitmap().getWidth() / 2);
			float fY = gi.GetY() + (gi.GetUIBitmap().getHeight() / 2);

			gi.SetTransMatrix(fX, fY);

			gi.SetX(fX);
			gi.SetY(fY);
		}

		GarnishItem.SaveGarnishORGBitmap(this, "/temp", gi, bmQR);
		
		bmQR.recycle();
		
		return 0;
	}

	/**
	 * Fields are appended in a fixed order, each non-empty one followed by a newline. Name "A" and
	 * email "b" give "A\nb\n"; no fields give "".
	 */
	String MakeBusinessCardInfoString(Bundle bundle)
	{
		String strInfo = "";
		String strTmp = null;

		if((strTmp = bundle.getString("BUNDLE_MSG_BCI_NAME")) != null)
			if(strTmp.length() > 0)
				strInfo += (strTmp + "\n");

		if((strTmp = bundle.getString("BUNDLE_MSG_BCI_TELEPHONE")) != null)
			if(strTmp.length() > 0)
				strInfo += (strTmp + "\n");

		if((strTmp = bundle.getString("BUNDLE_MSG_BCI_MOBILE_PHONE")) != null)
			if(strTmp.length() > 0)
				strInfo += (strTmp + "\n");

		if((strTmp = bundle.getString("BUNDLE_MSG_BCI_EMAIL")) != null)
			if(strTmp.length() > 0)
				strInfo += (strTmp + "\n");

		if((strTmp = bundle.getString("BUNDLE_MSG_BCI_WEBSITE")) != null)
			if(strTmp.length() > 0)
				strInfo += (strTmp + "\n");

		if((strTmp = bundle.getString("BUNDLE_MSG_BCI_COMPANY")) != null)
			if(strTmp.length() > 0)
				strInfo += (strTmp + "\n");

		if((strTmp = bundle.getString("BUNDLE_MSG_BCI_TITLE")) != null)
			if(strTmp.length() > 0)
				strInfo += (strTmp + "\n");

		if((strTmp = bundle.getString("BUNDLE_MSG_BCI_MISC")) != null)
			if(strTmp.length() > 0)
				strInfo += (strTmp + "\n");

		return strInfo;
	}

	int CreateBCIQRCordGarnishItem(Bundle bundle, GarnishItem gi)
	{
		// encoding method
		QRCodeWriter writer = new QRCodeWriter();

		try
		{
			Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
			String strBusinessCardInfo = MakeBusinessCardInfoString(bundle);

			if(strBusinessCardInfo.length() > 0)
			{
				hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");

				// The hint lets non-ASCII card text be encoded as UTF-8. A 1x1 request makes
				// QRCodeWriter return the matrix at the code's own minimum size.
				BitMatrix bm = writer.encode(strBusinessCardInfo, BarcodeFormat.QR_CODE, 1, 1, hints);

				if(bm == null)
					return -1;


				// get garnish information
				int iAlignement     = bundle.getInt	    ("BUNDLE_MSG_BCI_QRCODE_ALIGN", 		  0);
				float fQRCode_Left 	= bundle.getFloat	("BUNDLE_MSG_BCI_QRCODE_LEFT",  		  0.0f);
				float fQRCode_Top 	= bundle.getFloat	("BUNDLE_MSG_BCI_QRCODE_TOP",   		  0.0f);
				
				int iQRCode_Width   = bundle.getInt	    ("BUNDLE_MSG_BCI_QRCODE_WIDTH", 		  0);
				int iQRCode_Height  = bundle.getInt	    ("BUNDLE_MSG_BCI_QRCODE_HEIGHT",		  0);

				return InitQRCodeGarnishItem(gi, 
											 new PointF(fQRCode_Left / m_ViewScale + m_EditDrawView.GetBoundX(), fQRCode_Top / m_ViewScale + m_EditDrawView.GetBoundY()), 
											 bm, Color.BLACK, null, iAlignement, iQRCode_Width, iQRCode_Height);
			}

		}
		catch (Exception iae)
		{
		    iae.printStackTrace();
		}
		
		// -1 means either no card text or a failed encode.
		return -1;
	}
	
	boolean NeedCreateQRCode(Bundle bundle)
	{
		// -999 marks a missing align key. Any stored value, 0 included, asks for a QR code.
		int iAlignment = bundle.getInt("BUNDLE_MSG_BCI_QRCODE_ALIGN", -999);
		
		return iAlignment != -999 ? true : false;
	}
	
}
