package com.evreza.libactivity;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.evreza.ImageFilter.ImageFilter;
import com.evreza.bitmapmanager.BitmapMonitor;
import com.evreza.bitmapmanager.BitmapMonitorResult;
import com.evreza.plugins.common.FilterColorSelector;
import com.evreza.plugins.common.OnFilterColorSelectChangedListener;
import com.evreza.prinfan.R;
import com.evreza.ui.cacheadapter.CacheAdapter;
import com.evreza.ui.cacheadapter.viewholder.BaseViewHolder;
import com.evreza.ui.cacheadapter.viewholder.BorderViewHolder;
import com.evreza.ui.cacheadapter.viewholder.FilterViewHolder;
import com.evreza.ui.drawview.DrawView;
import com.evreza.ui.drawview.garnishitem.FilterColorValue;
import com.evreza.ui.drawview.garnishitem.GarnishItem;
import com.evreza.utility.FileUtility;
import com.evreza.utility.LogManager;
import java.io.IOException;
import java.util.ArrayList;

public class PictureEditActivity extends Activity
{
	int m_iW4x6 = 0;
	int m_iH4x6 = 0;			
	
	FilterColorSelector m_FilterColorSelector = null;
	ArrayList<FilterColorValue> m_FilterColorValueList = null;
	FilterAdapter m_FilterAdapter = null;
	int m_iFilterCount = 0;
	/**
	 * 0 is the unfiltered item; any other value indexes m_FilterColorValueList.
	 */
	int m_iSelectFilter = 0;
	int m_iFilterItemSizeWidth = 0;
	int m_iFilterItemSizeHeight = 0;	
	int m_iFilterItemNameSizeHeight = 0;
	
	RelativeLayout m_BorderListRelativeLayout = null;
	Paint m_NormalPaint = new Paint();
	
	
	int m_iBorderCatalogItemSize = 0;
	int m_BorderCatalogrViewHorizontalSpacing = 0;
	BorderCatalogAdapter	m_BorderCatalogAdapter = null;
	ArrayList<String> m_strBorderCatalogPathList = null;
	/**
	 * -1 while no border catalog has been chosen.
	 */
	int m_iCurrentBorderCatalog = -1;
	AssetManager m_AssetManager = null;
	
	DrawView m_EditDrawView = null;
	
	int DEFAULT_ORG_THUMBNAIL_VIEW_SCALE;	
	Bitmap m_DefaultOrgThumbnailBmp;
	Matrix m_DefaultOrgThumbnailMatrix;		 
	
	ImageFilter m_ImageFilter;
 		
	LogManager LOG;
		
	
	class FilterColorSelectorListener extends OnFilterColorSelectChangedListener
	{

		@Override
		public void onColorChanged(float m_fHue, float m_fSaturation, float m_fLight, float m_fContrast) 
		{
			m_FilterColorSelector.SetOKButtonStatus(true);
			GarnishItem garnishItem = m_EditDrawView.GetEditPhotoGarnishItem();	
			
			
			// Values are stored before being applied, and that position's cached thumbnail is
			// dropped so it is rebuilt with them.
			SetFilterColorValue(m_iSelectFilter, m_fHue, m_fSaturation, m_fLight, m_fContrast);
			
			AdjustImageFilter(garnishItem, m_FilterColorValueList.get(m_iSelectFilter));
			
			if(m_FilterAdapter != null)
			{
				m_FilterAdapter.ClearCache(m_iSelectFilter);
				m_FilterAdapter.notifyDataSetChanged();
			}								
		}

		@Override
		public void onOKButtonClicked(View v)
		{
			m_FilterColorSelector.setVisibility(View.GONE);										
		}

		@Override
		public void onResetButtonClicked(View v)
		{
			m_FilterColorSelector.SetOKButtonStatus(false);
			
			GarnishItem garnishItem = m_EditDrawView.GetEditPhotoGarnishItem();			
			garnishItem.ResetFilterViewScaleBitmap();
			
			m_EditDrawView.invalidate();
			
			// Zero for all four values is the unadjusted state shown by the selector and stored
			// for this filter.
			m_FilterColorSelector.SetHSLCAndPostion(0f, 0f, 0f, 0f);
			SetFilterColorValue(m_iSelectFilter, 0f, 0f, 0f, 0f);
			
			if(m_FilterAdapter != null)
			{
				m_FilterAdapter.ClearCache(m_iSelectFilter);
				m_FilterAdapter.notifyDataSetChanged();
			}			
		}		
	}
	
	
	public class FilterAdapter extends CacheAdapter
	{		
		
		private Object m_ProtectedThumbnailBmp = new Object();
		private Bitmap m_ThumbnailBmp = null;
		
		public FilterAdapter(Context context, AdapterView<?> AdapterView,
				int iCacheNumber, int iThreadNumber) 
		{
			super(context, AdapterView, iCacheNumber, iThreadNumber);			
		}
		
		public void ClearCache()
		{			
			super.ClearCache();
			
			// Worker threads read this thumbnail while the UI thread replaces it, so every access
			// holds this lock.
			synchronized (m_ProtectedThumbnailBmp) 
			{				
				if(m_ThumbnailBmp != null && m_ThumbnailBmp.isRecycled() == false)
				{
					m_ThumbnailBmp.recycle();
					m_ThumbnailBmp = null;
				}				
			}						
		}
		
		public void SetOrgThumbnail(Bitmap OrgBmp)
		{
			synchronized (m_ProtectedThumbnailBmp) 
			{
				if(OrgBmp != null)
				{
					// Copying before touching the old thumbnail means a failed copy keeps the
					// previous one; a null source is ignored the same way.
					BitmapMonitorResult bmpMonitor = BitmapMonitor.Copy(OrgBmp, Bitmap.Config.ARGB_8888, true);				
					
					if(bmpMonitor.IsSuccess())
					{
						if(m_ThumbnailBmp != null && m_ThumbnailBmp.isRecycled() == false)
						{
							m_ThumbnailBmp.recycle();
							m_ThumbnailBmp = null;
						}
						
						m_ThumbnailBmp = bmpMonitor.GetBitmap();
					}
				}				
			}
		}
		
		public BitmapMonitorResult GetOrgBmpThumbnail()
		{
			synchronized (m_ProtectedThumbnailBmp) 
			{
				BitmapMonitorResult result = new BitmapMonitorResult();
				
				// Once ClearCache has run, every load fails here until SetOrgThumbnail is called
				// again.
				if(m_ThumbnailBmp == null)
				{
					result.SetResult(97);
					return result; 	
				}
				
				// Each caller gets its own copy to filter in place and recycle, so the shared
				// thumbnail is never changed by a load.
				return BitmapMonitor.Copy(m_ThumbnailBmp, Bitmap.Config.ARGB_8888, true);
			}
		}

		
		@Override
		public View InitItem(int iPosition, View inflatedItemView, ViewGroup viewGroup)
		{
			FilterViewHolder filterViewHolder = new FilterViewHolder();
						
			//if convertView is null, then get layout
			if(inflatedItemView == null)
	        {        	
	        	inflatedItemView = m_Inflater.inflate(R.layout.item_filter, viewGroup, false);
	        	
	        	filterViewHolder.m_DefaultImageView = (ImageView) inflatedItemView.findViewById(R.id.DefaultFilterImageView);	        	
	        	filterViewHolder.m_HolderImageView = (ImageView) inflatedItemView.findViewById(R.id.FilterImageView); 	
	        	
	        	filterViewHolder.m_CheckView = (ImageView) inflatedItemView.findViewById(R.id.FilterCheckImageView);
	        	
	        	filterViewHolder.m_ProgressBar = (ProgressBar) inflatedItemView.findViewById(R.id.FilterProgressBar);
	        	
	        	filterViewHolder.m_TextView = (TextView)inflatedItemView.findViewById(R.id.m_FilterNameTextView);
	        	
	        	inflatedItemView.setTag(filterViewHolder);	        	
	        }
			else
			{
				filterViewHolder = (FilterViewHolder) inflatedItemView.getTag();
			}					
			
			// Sizes are set on every bind, not only at inflation, so recycled views pick up
			// current item sizes.
			filterViewHolder.m_DefaultImageView.getLayoutParams().height = m_iFilterItemSizeHeight;
			filterViewHolder.m_DefaultImageView.getLayoutParams().width = m_iFilterItemSizeWidth;
			
			filterViewHolder.m_HolderImageView.getLayoutParams().height = m_iFilterItemSizeHeight;
			filterViewHolder.m_HolderImageView.getLayoutParams().width = m_iFilterItemSizeWidth;			
			
			filterViewHolder.m_CheckView.getLayoutParams().height = m_iFilterItemSizeHeight;
			filterViewHolder.m_CheckView.getLayoutParams().width = m_iFilterItemSizeWidth;						
			
			filterViewHolder.m_ProgressBar.setVisibility(View.VISIBLE);
			
			filterViewHolder.m_TextView.getLayoutParams().height = m_iFilterItemNameSizeHeight;
			filterViewHolder.m_TextView.getLayoutParams().width = m_iFilterItemSizeWidth;		
			filterViewHolder.m_TextView.setTextColor(getResources().getColor(R.color.FILTER_TEXT_COLOR));
			// Text is two thirds of the name row height, e.g. a 60 px row gives 40 px text.
			filterViewHolder.m_TextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (m_iFilterItemNameSizeHeight / 1.5));
			filterViewHolder.m_TextView.setText("");
					
			// Guards against m_iFilterCount being larger than the value list; such items keep an
			// empty name.
			if(iPosition < m_FilterColorValueList.size())
			{
				int resFilterName = m_FilterColorValueList.get(iPosition).m_iFilterName; 
				
				// A name resource of -1 means the filter has no name, so the text stays empty.
				if(resFilterName != -1)
				{
					String strFilterName = getResources().getString(resFilterName);
					LOG.e("strFilterName",strFilterName);
					filterViewHolder.m_TextView.setText(strFilterName);
				}
				
				
			}
				
			//Default
			filterViewHolder.m_CheckView.setImageResource(R.drawable.v_filter_select);	
			
			if(!m_EditDrawView.IsVertical())
			{
				filterViewHolder.m_CheckView.setImageResource(R.drawable.h_filter_select);	
			}
			
			return inflatedItemView;
		}

		@Override
		public void ReflashCheckState(BaseViewHolder baseViewHolder)
		{
			FilterViewHolder holder = (FilterViewHolder) baseViewHolder;
			
			// Hide first so a recycled view does not keep the check mark of its earlier item.
			holder.m_CheckView.setVisibility(View.INVISIBLE);			
			
			if(m_iSelectFilter == holder.m_iID)
			{
				LOG.e("ReflashCheckState", String.valueOf(m_iSelectFilter));
				holder.m_CheckView.setVisibility(View.VISIBLE);
			}		
		}

		@Override
		public void ReflashBackground(BaseViewHolder baseViewHolder)
		{
			FilterViewHolder holder = (FilterViewHolder) baseViewHolder;
			
			LOG.e("ReflashBackground", String.valueOf(holder.m_iID));
			
			holder.m_DefaultImageView.setImageBitmap(m_DefaultOrgThumbnailBmp);
		}

		@Override
		public void GetCachePhoto(BaseViewHolder baseViewHolder,
				Bitmap CachePhotoBmp) 
		{
			FilterViewHolder holder = (FilterViewHolder) baseViewHolder;
			
			// A null cache photo leaves the progress bar showing, but still clears the image so a
			// recycled view shows nothing stale.
			if(CachePhotoBmp != null)
			{
				holder.m_ProgressBar.setVisibility(View.GONE);
			}
			
			holder.m_HolderImageView.setImageBitmap(CachePhotoBmp);
		}

		@Override
		public int GetListSize()
		{			
			return m_iFilterCount;
		}

		@Override
		public BitmapMonitorResult LoadThumbnail(int iPosition)
		{
			// Position 0 is the unfiltered slot: only the stored saturation, light and contrast
			// apply, with no filter type.
			if(iPosition == 0)
			{
				BitmapMonitorResult resultBmp = null;	
				
				if(m_FilterColorValueList.get(iPosition).HaveModifyHSLCValue())
				{
					// Integer division, e.g. 1200 / 4 gives 300; a zero scale throws
					// ArithmeticException.
					resultBmp = BitmapMonitor.CreateBitmap(m_iW4x6/DEFAULT_ORG_THUMBNAIL_VIEW_SCALE
														, m_iH4x6/DEFAULT_ORG_THUMBNAIL_VIEW_SCALE
														, Bitmap.Config.ARGB_8888);
					if(!resultBmp.IsSuccess())
					{
						return resultBmp;
					}
					
					BitmapMonitorResult OrgResultBmp = GetOrgBmpThumbnail();
					if(!OrgResultBmp.IsSuccess())
					{
						return OrgResultBmp;
					}
					
					// Hue is always passed as 0 here; only saturation, light and contrast reach
					// the adjustment.
					m_ImageFilter.ProcessImage_HSBC(OrgResultBmp.GetBitmap(), 
							ImageFilter.IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_adjust_S_B_C_new, 
							0, 
							m_FilterColorValueList.get(iPosition).m_fSaturation, 
							m_FilterColorValueList.get(iPosition).m_fLight, 
							m_FilterColorValueList.get(iPosition).m_fContrast);
					
					Canvas canvas = new Canvas(resultBmp.GetBitmap());									
					canvas.concat(m_DefaultOrgThumbnailMatrix);	
					canvas.drawBitmap(OrgResultBmp.GetBitmap(), 0, 0, m_NormalPaint);					
					
					// The pixels are already drawn into resultBmp, so the private copy can be
					// recycled.
					OrgResultBmp.GetBitmap().recycle();	
				}
				else
				{
					// With no adjustment this returns an empty transparent bitmap, so nothing is
					// drawn over the default image set in ReflashBackground.
					resultBmp = BitmapMonitor.CreateBitmap(m_iW4x6/DEFAULT_ORG_THUMBNAIL_VIEW_SCALE
							, m_iH4x6/DEFAULT_ORG_THUMBNAIL_VIEW_SCALE
							, Bitmap.Config.ARGB_8888);
					
					if(resultBmp.IsSuccess())
					{
						resultBmp.GetBitmap().eraseColor(Color.TRANSPARENT);
					}
				}								
				
				return resultBmp;
			}
						
			BitmapMonitorResult resultBmp = BitmapMonitor.CreateBitmap(m_iW4x6/DEFAULT_ORG_THUMBNAIL_VIEW_SCALE
																	, m_iH4x6/DEFAULT_ORG_THUMBNAIL_VIEW_SCALE
																	, Bitmap.Config.ARGB_8888);
			
			if(!resultBmp.IsSuccess())
			{
				return resultBmp;
			}
			
			BitmapMonitorResult OrgResultBmp = GetOrgBmpThumbnail();
			if(!OrgResultBmp.IsSuccess())
			{
				return OrgResultBmp;
			}
			
			// Order matters: the filter type is applied first, then any colour adjustment, then
			// the result is drawn through the thumbnail matrix.
			m_ImageFilter.ProcessImage(OrgResultBmp.GetBitmap(), m_FilterColorValueList.get(iPosition).m_FilterType);
			
			if(m_FilterColorValueList.get(iPosition).HaveModifyHSLCValue())
			{
				m_ImageFilter.ProcessImage_HSBC(OrgResultBmp.GetBitmap(), 
						ImageFilter.IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_adjust_S_B_C_new, 
						0, 
						m_FilterColorValueList.get(iPosition).m_fSaturation, 
						m_FilterColorValueList.get(iPosition).m_fLight, 
						m_FilterColorValueList.get(iPosition).m_fContrast);
			}
			
			Canvas canvas = new Canvas(resultBmp.GetBitmap());									
			canvas.concat(m_DefaultOrgThumbnailMatrix);	
			canvas.drawBitmap(OrgResultBmp.GetBitmap(), 0, 0, m_NormalPaint);
			
			OrgResultBmp.GetBitmap().recycle();			
			
			return resultBmp;
		}

		@Override
		public void OnClickItem(int iPosition)
		{
			GarnishItem garnishItem = m_EditDrawView.GetEditPhotoGarnishItem();					
			garnishItem.SetBackUpViewScaleBitmap();
			
			// Tapping the selected filter again, or position 0, reverts to no filter.
			if(m_iSelectFilter == iPosition || iPosition == 0)
			{
				m_iSelectFilter = 0;
				garnishItem.ResetViewScaleBitmap();
			}
			else
			{
				m_iSelectFilter = iPosition;
				
				ImageFilter.IMAGE_FILTER_TYPE filterType = m_FilterColorValueList.get(iPosition).m_FilterType;
				SetImageFilter(garnishItem, filterType);
			}						
			
			// The filtered bitmap is backed up before the colour values are applied, so later
			// colour changes and Reset work from the chosen filter, not the original.
			garnishItem.RemoveFilterViewScaleBitmap();
			garnishItem.SetBackUpFilterViewScaleBitmap();
			
			// Each filter keeps its own colour values, so switching back to a filter restores its
			// earlier adjustment.
			AdjustImageFilter(garnishItem, m_FilterColorValueList.get(m_iSelectFilter));
			
			DecideFilterColorButtonState();	
			InitFilterColorHSLCPosition(m_iSelectFilter);
			
			m_EditDrawView.invalidate();
		}

		@Override
		public void LoadThumbnailFail(int iResult) 
		{
			ShowGetBitmapErrorAlertDialog(BitmapMonitorResult.GetError(PictureEditActivity.this, iResult)); 
		}
		
		public void LoadThumbnailSuccess(BaseViewHolder baseViewHolder, Bitmap loadSuccBitmap)
		{
			FilterViewHolder holder = (FilterViewHolder) baseViewHolder;	
			
			holder.m_ProgressBar.setVisibility(View.GONE);		
			holder.m_HolderImageView.setImageBitmap(loadSuccBitmap);
		}		
	}
	
	
	
	public class BorderCatalogAdapter extends CacheAdapter
	{
		public BorderCatalogAdapter(Context context, AdapterView<?> AdapterView, int iCacheNumber, int iThreadNumber)
		{
			super(context, AdapterView, iCacheNumber, iThreadNumber);
		}
		
		@Override
		public View InitItem(int iPosition, View inflatedItemView, ViewGroup viewGroup)		
		{		
			BorderViewHolder bitmapViewHolder = new BorderViewHolder();
			
			//if convertView is null, then get layout
			if(inflatedItemView == null)
	        {        	
	        	inflatedItemView = m_Inflater.inflate(R.layout.item_border_catalog, viewGroup, false);
	        	
	        	bitmapViewHolder.m_DefaultImageView = (ImageView) inflatedItemView.findViewById(R.id.DefaultBorderCatalogImageView);	        	
	        	bitmapViewHolder.m_HolderImageView = (ImageView) inflatedItemView.findViewById(R.id.BorderCatalogImageView); 	
	        	
	        	bitmapViewHolder.m_CheckView = (ImageView) inflatedItemView.findViewById(R.id.BorderCatalogCheckImageView);
	        	
	        	bitmapViewHolder.m_ProgressBar = (ProgressBar) inflatedItemView.findViewById(R.id.BorderCatalogProgressBar);	        	
	        	
	        	// Unlike the filter list, these sizes are set only when the view is inflated;
	        	// width adds the spacing, e.g. 100 + 10 gives 110.
	        	bitmapViewHolder.m_DefaultImageView.getLayoutParams().height = m_iBorderCatalogItemSize;
	        	bitmapViewHolder.m_DefaultImageView.getLayoutParams().width = m_iBorderCatalogItemSize + m_BorderCatalogrViewHorizontalSpacing;
	        	
	        	bitmapViewHolder.m_HolderImageView.getLayoutParams().height = m_iBorderCatalogItemSize;
	        	bitmapViewHolder.m_HolderImageView.getLayoutParams().width = m_iBorderCatalogItemSize + m_BorderCatalogrViewHorizontalSpacing;			
	        	
	        	bitmapViewHolder.m_CheckView.getLayoutParams().height = m_iBorderCatalogItemSize;
	        	bitmapViewHolder.m_CheckView.getLayoutParams().width = m_iBorderCatalogItemSize + m_BorderCatalogrViewHorizontalSpacing;			
	        	
	        	inflatedItemView.setTag(bitmapViewHolder);	        	
	        }
			else
			{
				bitmapViewHolder = (BorderViewHolder) inflatedItemView.getTag();
			}					
			
			bitmapViewHolder.m_ProgressBar.setVisibility(View.VISIBLE);									
			
			return inflatedItemView;
		}
		
		@Override
		public int GetListSize()
		{			
			return m_strBorderCatalogPathList.size();
		}
		
		@Override
		public void ReflashCheckState(BaseViewHolder bitmapViewHolder)
		{
		}		
		
		@Override
		public void ReflashBackground(BaseViewHolder bitmapViewHolder)
		{
		}

		@Override
		public void GetCachePhoto(BaseViewHolder bitmapViewHolder, Bitmap CachePhotoBmp) 
		{
			BorderViewHolder holder = (BorderViewHolder) bitmapViewHolder;
			
			if(CachePhotoBmp != null)
			{
				holder.m_ProgressBar.setVisibility(View.GONE);
			}
			
			holder.m_HolderImageView.setImageBitmap(CachePhotoBmp);
		}		

		@Override
		public void OnClickItem(int iPosition)
		{			
			LOG.i("SelectBorder","SelectBorder");
			
			// Records the chosen catalog before building its border and showing the border list.
			m_iCurrentBorderCatalog = iPosition;
			
			m_strBorderCatalogPathList.get(iPosition);							
			
			CreateBorder(m_strBorderCatalogPathList.get(iPosition));
			
			m_BorderListRelativeLayout.setVisibility(View.VISIBLE);
			
			m_BorderCatalogAdapter.notifyDataSetChanged();
		}		

		@Override
		public BitmapMonitorResult LoadThumbnail(int iPosition)
		{
			BitmapMonitorResult resultBmp = new BitmapMonitorResult();				
			
			try 
			{								
				// Paths on the SD card are decoded from the file; any other path is opened from
				// the app's assets.
				if(FileUtility.IsFromSDCard(PictureEditActivity.this, m_strBorderCatalogPathList.get(iPosition)))									
				{
					resultBmp = BitmapMonitor.CreateBitmap(m_strBorderCatalogPathList.get(iPosition), false);
					
					if(!resultBmp.IsSuccess())
					{
						return resultBmp;
					}
				}
				else
				{
					resultBmp = BitmapMonitor.CreateBitmap
					(
								m_AssetManager.open(m_strBorderCatalogPathList.get(iPosition))
							  , false
					);
					
					if(!resultBmp.IsSuccess())
					{
						return resultBmp;
					}
				}
			} 
			catch (IOException e)
			{
				// Only the asset open throws here; the failure is reported through the result, not
				// thrown.
				resultBmp.SetResult(97);
				e.printStackTrace();
			}

			return resultBmp;
		}

		@Override
		public void LoadThumbnailFail(int iResult)
		{
			ShowGetBitmapErrorAlertDialog(BitmapMonitorResult.GetError(PictureEditActivity.this, iResult)); 
		}
		
		public void LoadThumbnailSuccess(BaseViewHolder bitmapViewHolder, Bitmap loadSuccBitmap)
		{
			BorderViewHolder holder = (BorderViewHolder) bitmapViewHolder;
							  	
			
			holder.m_ProgressBar.setVisibility(View.GONE);		
			
			// The previous bitmap has to be fetched before the view is given the new one.
			Bitmap holderImageViewBMP = GetCurrentBmp(bitmapViewHolder);	
			
			holder.m_HolderImageView.setImageBitmap(loadSuccBitmap);	
			
			// recycle the bitmap previously shown in this holder
			if(holderImageViewBMP != null && holderImageViewBMP != loadSuccBitmap)
			{
				if(holderImageViewBMP.isRecycled() == false)
				{
					holderImageViewBMP.recycle();
				}
				
				Log.e("Get Current Bmp", "Recycle");
			}			
		}
	}
}
