package com.evreza.libactivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import com.evreza.bitmapmanager.BitmapMonitor;
import com.evreza.bitmapmanager.BitmapMonitorResult;
import com.evreza.prinfan.R;
import com.evreza.ui.cacheadapter.CacheAdapter;
import com.evreza.ui.cacheadapter.viewholder.BaseViewHolder;
import com.evreza.ui.cacheadapter.viewholder.RollerViewHolder;
import com.evreza.ui.drawview.DrawView;
import com.evreza.ui.drawview.DrawViewListener;
import com.evreza.ui.drawview.garnishitem.GarnishItem;
import com.evreza.utility.FileUtility;
import com.evreza.utility.LogManager;
import java.io.IOException;
import java.util.ArrayList;

public class PictureEditActivity extends Activity {
	
	ImageButton						m_BackButton								= null;
	private AlertDialog				m_WaitingHintDialog							= null;
	ImageButton						m_SaveImageButton							= null;
	
	RelativeLayout					m_RollerListRelativeLayout					= null;
	
	int								m_iCurrentRollerCatalog						= -1;
	int								m_iSelectRollerCatalog						= -1;
	ArrayList<String>				m_strRollerCatalogPathList					= null;
	RollerCatalogAdapter			m_RollerCatalogAdapter						= null;
	int								m_RollerViewHorizontalSpacing				= 0;
	
	int								m_iSelectBorder								= -1;
	int								m_iBorderCatalogItemSize					= 0;
	
	ImageButton						m_ColorGarnishImageButton					= null;
	PictureEditHandler				m_PictureEditHandler						= null;
	
	AssetManager					m_AssetManager								= null;
	
	DrawView						m_EditDrawView								= null;
	
	// draw view state: 1 = zooming, 2 = idle
	int								m_iLastDVLState								= 2;
	/**
	 * Starts at 5, which lets OnGSGarnishMode build the colour garnish catalog.
	 */
	int								m_iLastDVLMode								= 5;
	
	LogManager						LOG;
	
	// ####################################
	// Inner Class
	// ####################################
	/**
	 * PictureEditHandler
	 */
	class PictureEditHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// garnish items created
			case 1:
				@SuppressWarnings("unchecked")
				ArrayList<GarnishItem> TextArrayList = (ArrayList<GarnishItem>) msg.obj;
				
				// Switch to the colour garnish catalog and drop any border before the new items
				// are added, so the card text is not drawn under a border. -1 means no border is
				// selected.
				onGarnishImageButtonClicked(m_ColorGarnishImageButton, "IMG_PRINGO/cgarnish");
				m_iSelectBorder = -1;
				m_EditDrawView.RemoveBorder();
				
				for(GarnishItem TmpGarnishItem : TextArrayList)
				{
					m_EditDrawView.AddGarnish(TmpGarnishItem);
				}

				// Redraw once after all items are added instead of once per item.
				m_EditDrawView.invalidate();
				
				if (m_WaitingHintDialog != null) {
					m_WaitingHintDialog.dismiss();
				}
				break;
	
			// garnish item creation failed, obj holds the error code
			case 2:
				
				// obj carries the int result boxed by AddCardInfoThread, so this unboxing expects
				// a non-null Integer.
				int iErrorCode = (int) msg.obj;

				if (m_WaitingHintDialog != null) {
					m_WaitingHintDialog.dismiss();
				}
				
				ShowGetBitmapErrorAlertDialog(BitmapMonitorResult.GetError(PictureEditActivity.this, iErrorCode));
				break;
			}
		}
	}
	
	/**
	 * Builds text garnish items, plus a QR code item when the bundle asks for one, and reports
	 * once through m_PictureEditHandler. Any non-zero result stops the build, and no partial list
	 * is ever sent.
	 */
	class AddCardInfoThread extends Thread {

		private Bundle	m_Bundle	= null;

		public AddCardInfoThread(Bundle bundle) {

			m_Bundle = bundle;
		}

		@Override
		public void run() {
			
			ArrayList<GarnishItem> TextArrayGarnishItem = new ArrayList<GarnishItem>();
			
			int iCmd = CreateTextGarnishItemList(m_Bundle, TextArrayGarnishItem);
			if( iCmd != 0 )
			{
				Message FailMsg = new Message();
				FailMsg.what = 2;
				FailMsg.obj = iCmd;
				m_PictureEditHandler.sendMessage(FailMsg);
				
				return;
			}
			
			
			if( NeedCreateQRCode(m_Bundle) )
			{
				GarnishItem QR_CordGarnishItem = new GarnishItem(PictureEditActivity.this , 4);
				
				iCmd = CreateBCIQRCordGarnishItem(m_Bundle, QR_CordGarnishItem);
				if( iCmd != 0 )
				{
					Message FailMsg = new Message();
					FailMsg.what = 2;
					FailMsg.obj = iCmd;
					m_PictureEditHandler.sendMessage(FailMsg);
					
					return;
				}
				
				// The QR item is added last and only after every text item succeeded.
				TextArrayGarnishItem.add(QR_CordGarnishItem);
			}
			
			Message SuccessMsg = new Message();
			SuccessMsg.what = 1;
			SuccessMsg.obj = TextArrayGarnishItem;
			m_PictureEditHandler.sendMessage(SuccessMsg);
		}
	}
	
	// ####################################
	// UI
	// ####################################
	
	class OnDrawViewListener extends DrawViewListener {

		@Override
		public void OnZoomStart(float _fOriZoom) {

			// Buttons are hidden only on the change into state 1, so repeated zoom starts do
			// nothing more.
			if( m_iLastDVLState != 1 )
			{
				m_BackButton.setVisibility(View.GONE);
				m_SaveImageButton.setVisibility(View.GONE);				
			}

			m_iLastDVLState = 1;
		}

		@Override
		public void OnZoomEnd(float _fCurZoom) {

			if( m_iLastDVLState != 2 )
			{
				// Buttons come back only in modes 3 or 4. In any other mode they stay hidden after
				// zooming.
				if( m_iLastDVLMode == 3 || m_iLastDVLMode == 4 )
				{
					m_BackButton.setVisibility(View.VISIBLE);
					m_SaveImageButton.setVisibility(View.VISIBLE);
				}
			}
			
			m_iLastDVLState = 2;
		}

		@Override
		public void OnFocusGarnish() {

			OpenVHGarnishLayerButton();
		}

		@Override
		public void OnMissFocusGarnish() {

			CloseVHGarnishLayerButton();
		}

		@Override
		public void OnGSGarnishMode() {
			
			if( m_iLastDVLMode == 5 || m_iLastDVLMode == 8 )
			{
				CreateGarnishCatalog("IMG_PRINGO/cgarnish");
				DecideEditButtonState(R.id.m_ColorGarnishImageButton);
			}
		}

		@Override
		public void OnRollerMode() {
			
		}

		@Override
		public void OnBorderMode() {
			
			CreatePictureEditThumbnail();
		}

		@Override
		public void OnFilterMode() {

			CreatePictureEditThumbnail();
		}

		@Override
		public void OnColorGarnishMode() {
			
		}

		@Override
		public void OnBrushMode() {

		}

		@Override
		public void OnIDPhotoMode(Matrix matGarnishSticker) {
			
		}
	}
	
	// ####################################
	// Inner Adapter
	// ####################################
	public class RollerCatalogAdapter extends CacheAdapter {

		public RollerCatalogAdapter(Context context, AdapterView<?> view, int _iCacheNum, int _iMaxTaskNum) {

			super(context, view, _iCacheNum, _iMaxTaskNum);
		}

		@Override
		public View InitItem(int position, View convertView, ViewGroup parent) {

			// A new holder is built on every call, but for a recycled view it is replaced by the
			// one stored in the tag.
			RollerViewHolder HolderView = new RollerViewHolder();
			if (null == convertView) {
				
				convertView = (View) m_Inflater.inflate(R.layout.item_border_catalog, parent, false);

				HolderView.m_HolderImageView = (ImageView) convertView.findViewById(R.id.BorderCatalogImageView);				
				HolderView.m_CheckView = (ImageView) convertView.findViewById(R.id.BorderCatalogCheckImageView);
				HolderView.m_ProgressBar = (ProgressBar) convertView.findViewById(R.id.BorderCatalogProgressBar);
				
				HolderView.m_HolderImageView.getLayoutParams().height = m_iBorderCatalogItemSize;
				// The width includes the horizontal spacing while the height does not, so items
				// sit apart along the roller. For example, 100 px items with 10 px spacing take
				// 110 x 100.
				HolderView.m_HolderImageView.getLayoutParams().width = m_iBorderCatalogItemSize + m_RollerViewHorizontalSpacing;
				
				HolderView.m_CheckView.getLayoutParams().height = m_iBorderCatalogItemSize;
				HolderView.m_CheckView.getLayoutParams().width = m_iBorderCatalogItemSize + m_RollerViewHorizontalSpacing;

				convertView.setTag(HolderView);

			} else {

				HolderView = (RollerViewHolder) convertView.getTag();
			}

			// Shown on every bind. LoadThumbnailSuccess, or GetCachePhoto with a bitmap, hides it
			// again.
			HolderView.m_ProgressBar.setVisibility(View.VISIBLE);
			
			return convertView;
		}

		@Override
		public BitmapMonitorResult LoadThumbnail(int position) {

			BitmapMonitorResult BmpResult = new BitmapMonitorResult();

			try {

				// SD card paths are read as files, and any other path is opened as an asset.
				if (FileUtility.IsFromSDCard( PictureEditActivity.this, m_strRollerCatalogPathList.get(position)) ) {

					BmpResult = BitmapMonitor.CreateBitmap(m_strRollerCatalogPathList.get(position), false);

					if (BmpResult.IsSuccess() == false) {

						return BmpResult;
					}

				} else {

					BmpResult = BitmapMonitor.CreateBitmap(m_AssetManager.open(m_strRollerCatalogPathList.get(position)), false);

					if (BmpResult.IsSuccess() == false) {

						return BmpResult;
					}
				}

			} catch (IOException e) {

				// A failed read is reported as result 97 instead of throwing.
				BmpResult.SetResult(97);
				e.printStackTrace();
			}

			return BmpResult;
		}

		@Override
		public void LoadThumbnailSuccess(BaseViewHolder BaseHolder, Bitmap BitMap) {

			RollerViewHolder HolderView = (RollerViewHolder) BaseHolder;

			HolderView.m_ProgressBar.setVisibility(View.GONE);

			// Take the old bitmap before replacing it. Recycling it is only allowed once the view
			// no longer shows it, and never when it is the new bitmap.
			Bitmap CurBmp = GetCurrentBmp(BaseHolder);

			HolderView.m_HolderImageView.setImageBitmap(BitMap);

			if( CurBmp != null && CurBmp != BitMap ){
				
				if( !CurBmp.isRecycled() ){

					CurBmp.recycle();
				}
				
				Log.e("Get Current Bmp", "Recycle");
			}
		}

		@Override
		public void ReflashCheckState(BaseViewHolder BaseHolder) {

			RollerViewHolder HolderView = (RollerViewHolder) BaseHolder;
			HolderView.m_CheckView.setVisibility(View.INVISIBLE);

			// Only the item whose id matches m_iSelectRollerCatalog shows the check mark. -1
			// matches none.
			int iClickID = m_iSelectRollerCatalog;

			if (iClickID == HolderView.m_iID)
				HolderView.m_CheckView.setVisibility(View.VISIBLE);
		}

		@Override
		public int GetListSize() {

			return m_strRollerCatalogPathList.size();
		}

		@Override
		public void ReflashBackground(BaseViewHolder BaseHolder) {
			
		}

		@Override
		public void LoadThumbnailFail(int iErrorCode) {

			ShowGetBitmapErrorAlertDialog(BitmapMonitorResult.GetError(PictureEditActivity.this, iErrorCode));
		}

		@Override
		public void GetCachePhoto(BaseViewHolder BaseHolder, Bitmap Bmp) {

			RollerViewHolder HolderView = (RollerViewHolder) BaseHolder;
			
			if( Bmp != null ){

				HolderView.m_ProgressBar.setVisibility(View.GONE);	
				HolderView.m_HolderImageView.setImageBitmap(Bmp);
			}
			else{
				
				// A null cache hit clears the image but keeps the progress bar showing.
				HolderView.m_HolderImageView.setImageBitmap(Bmp);
			}
		}

		@Override
		public void OnClickItem(int iSelectID) {
			
			LOG.i("SelectRoller", "SelectRoller");
			
			m_iCurrentRollerCatalog = iSelectID;
			m_strRollerCatalogPathList.get(m_iCurrentRollerCatalog);

			CreateRoller(m_strRollerCatalogPathList.get(m_iCurrentRollerCatalog));
			m_RollerListRelativeLayout.setVisibility(View.VISIBLE);
			
			// Rebinds the visible items so their check marks are refreshed.
			m_RollerCatalogAdapter.notifyDataSetChanged();
		}
	}
}
