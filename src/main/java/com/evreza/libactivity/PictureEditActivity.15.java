package com.evreza.libactivity;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import com.evreza.bitmapmanager.BitmapMonitor;
import com.evreza.bitmapmanager.BitmapMonitorResult;
import com.evreza.prinfan.R;
import com.evreza.ui.cacheadapter.CacheAdapter;
import com.evreza.ui.cacheadapter.viewholder.BaseViewHolder;
import com.evreza.ui.cacheadapter.viewholder.BrushViewHolder;
import com.evreza.ui.cacheadapter.viewholder.RollerViewHolder;
import com.evreza.ui.drawview.DrawView;
import com.evreza.ui.drawview.garnishitem.PathLoader.LoadFinishListener;
import com.evreza.ui.drawview.garnishitem.utility.GarnishItemUtility;
import com.evreza.ui.horizontallistview.HorizontalListView;
import com.evreza.utility.FileUtility;
import com.evreza.utility.LogManager;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Activity holding the brush and roller pickers that feed the DrawView.
 */
public class PictureEditActivity extends Activity
{

	LogManager  LOG;

    /**
     * Divisor for roller piece widths. It must be set above zero before any roller is clicked.
     */
    float m_ViewScale = 0.0f;

	//Brush
    HorizontalListView m_BrushHorizontalListView				= null; 
    int  m_BrushViewHorizontalSpacing							= 0;
    BrushAdapter m_BrushAdapter									= null;
    ArrayList<Integer> m_iRecentBrushList						= null;
    /**
     * -1 means no brush is selected.
     */
    int m_iSelectBrush											= -1;
    int m_iBrushItemSize										= 0;

    //Roller
    ImageButton m_OpenRollerListImageButton     				= null;
    /**
     * -1 means no catalog chosen yet. Catalog loading turns it into 0.
     */
    int m_iCurrentRollerCatalog									= -1;
    int m_iSelectRollerCatalog									= -1;
    ArrayList<String> m_strRollerCatalogPathList				= null;
    HorizontalListView m_RollerCatalogHorizontalListView		= null;
    RollerCatalogAdapter m_RollerCatalogAdapter					= null;

    HorizontalListView m_RollerHorizontalListView				= null;
    int  m_RollerViewHorizontalSpacing							= 0;
    RollerAdapter m_RollerAdapter								= null;
    ArrayList<String> m_strRollerThumbnailPathList				= null;
    int m_iSelectRoller											= -1;
    int m_iRollerItemSize										= 0;

    //Border catalog item size
    int m_iBorderCatalogItemSize								= 0;

    AssetManager m_AssetManager = null;
    
    DrawView m_EditDrawView	 									= null;


    
//*****************************************************************************************************
    class BrushSeekBarListener implements SeekBar.OnSeekBarChangeListener
    {
        @Override
        public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser)
        {
        	
            // Every progress change is applied, including ones not made by the user.
            m_EditDrawView.SetBrushSize(progress);
        }

		@Override
        public void onStartTrackingTouch(SeekBar seekBar)
        {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar)
        {
        }
    }
//*****************************************************************************************************
    class BrushLoader
    {
        void LoadThumbnail()
        {

            // The list must exist before setAdapter, because getCount reads its size.
            if (m_iRecentBrushList == null)
            {
                m_iRecentBrushList = new ArrayList<Integer>();
            }

            m_BrushHorizontalListView.getLayoutParams().height = m_iBrushItemSize;
            m_BrushHorizontalListView.setAdapter(m_BrushAdapter);

            // A previous brush is restored only when the list has entries and a selection exists.
            // Otherwise the selection is cleared to -1.
            if (m_iRecentBrushList.size() != 0 && m_iSelectBrush != -1)
            {
                m_BrushAdapter.OnClickItem(m_iSelectBrush);
            }
            else
            {
                m_iSelectBrush = -1;
                onGSBrushImageButtonClicked(null);
            }

            m_BrushAdapter.notifyDataSetChanged();

        }
    }
//*****************************************************************************************************
    class RollerCatalogLoadFinishListener extends LoadFinishListener
    {
        /**
         * Runs once the roller catalogs are loaded. It fills the catalog list and opens the
         * current catalog's rollers.
         */
        public void LoadFinish()
        {
            m_RollerCatalogHorizontalListView.getLayoutParams().height  = m_iBorderCatalogItemSize;
            m_RollerCatalogHorizontalListView.setAdapter(m_RollerCatalogAdapter);
            m_RollerCatalogAdapter.notifyDataSetChanged();
            // Also accepts -1, meaning no catalog was chosen yet, which becomes the first catalog.
            // An empty list creates no roller.
            if (m_strRollerCatalogPathList.size() > 0 && m_iCurrentRollerCatalog < m_strRollerCatalogPathList.size())
            {
                if (m_iCurrentRollerCatalog == -1)
                {
                    m_iCurrentRollerCatalog = 0;
                }
                CreateRoller(m_strRollerCatalogPathList.get(m_iCurrentRollerCatalog));
            }
        }
    }
//*****************************************************************************************************
    class RollerLoadFinishListener extends LoadFinishListener
    {
        /**
         * Runs once a catalog's roller thumbnails are loaded. It shows the list and selects the
         * first roller.
         */
        public void LoadFinish()
        {
            // The list is one item plus one spacing tall.
            m_RollerHorizontalListView.getLayoutParams().height = m_iRollerItemSize + m_RollerViewHorizontalSpacing;
            m_RollerHorizontalListView.setAdapter(m_RollerAdapter);

            m_RollerHorizontalListView.setVisibility(View.VISIBLE);
            m_OpenRollerListImageButton.setBackgroundResource(R.drawable.button_close_border_list);
            LOG.e("LoadFinish", "OnClickItem");
            // The first roller of the catalog is always selected after loading, replacing any
            // earlier m_iSelectRoller.
            m_RollerAdapter.OnClickItem(0);
            m_RollerAdapter.notifyDataSetChanged();

            // The roller-click flag is consumed once: the mode switch happens and the flag is
            // cleared.
            if (GetRollerClick())
            {
                m_EditDrawView.SetMode(95);
                SetRollerClick(false);
            }
        }
    }
//*****************************************************************************************************
    public class RollerAdapter extends CacheAdapter
    {
        public RollerAdapter
        (
                Context context, AdapterView<?> adapterView, int Max, int CacheNum
        )
        {
            super(context, adapterView, Max, CacheNum);
        }
        @Override
        public View InitItem(int position, View convertView, ViewGroup parent)
        {
            RollerViewHolder holder = new RollerViewHolder();
            if (convertView == null)
            {
                convertView = m_Inflater.inflate(R.layout.item_roller, parent, false);
                holder.m_DefaultImageView   = (ImageView) convertView.findViewById(R.id.DefaultRollerImageView);
                holder.m_HolderImageView    = (ImageView) convertView.findViewById(R.id.RollerImageView);
                holder.m_CheckView          = (ImageView) convertView.findViewById(R.id.RollerCheckImageView);
                holder.m_ProgressBar        = (ProgressBar) convertView.findViewById(R.id.RollerProgressBar);

                // Default Frame
                holder.m_DefaultImageView.getLayoutParams().height = m_iRollerItemSize;
                // The default frame is wider than the thumbnail by three spacings. Example: size
                // 100 and spacing 10 give 130.
                holder.m_DefaultImageView.getLayoutParams().width = m_iRollerItemSize+(m_RollerViewHorizontalSpacing*3);
                // Photo Frame
                holder.m_HolderImageView.getLayoutParams().height = m_iRollerItemSize;
                holder.m_HolderImageView.getLayoutParams().width = m_iRollerItemSize;
                // Check Image View
                holder.m_CheckView.getLayoutParams().height = m_iRollerItemSize;
                holder.m_CheckView.getLayoutParams().width = m_iRollerItemSize;
                holder.m_ProgressBar.setVisibility(View.VISIBLE);

                convertView.setTag(holder);
            }
            else
            {
                holder = (RollerViewHolder) convertView.getTag();
            }
            holder.m_CheckView.setImageResource(R.drawable.roller_select);
            return  convertView;
        }
        @Override
        public void GetCachePhoto(BaseViewHolder holder, Bitmap image)
        {
            RollerViewHolder RH = (RollerViewHolder) holder;
            // A null image leaves the progress bar showing.
            if (image != null)
            {
                RH.m_ProgressBar.setVisibility(View.GONE);
            }
            RH.m_HolderImageView.setImageBitmap(image);
        }
        @Override
        public BitmapMonitorResult LoadThumbnail(int position)
        {
        	BitmapMonitorResult ThumbResult;
            ThumbResult = new BitmapMonitorResult();

            try
            {
                // The path decides the source: a file read for SD card paths, otherwise an asset
                // stream.
                if (FileUtility.IsFromSDCard(PictureEditActivity.this,m_strRollerThumbnailPathList.get(position)))
                {
                    ThumbResult = BitmapMonitor.CreateBitmap(m_strRollerThumbnailPathList.get(position), false);
                    if (!ThumbResult.IsSuccess())
                        return ThumbResult;
                }
                else
                {
                    ThumbResult  = BitmapMonitor.CreateBitmap(m_AssetManager.open(m_strRollerThumbnailPathList.get(position)), false);
                    if (!ThumbResult.IsSuccess())
                        return ThumbResult;
                }
            }
            catch (IOException e)
            {
                // An asset that cannot be opened is reported with result code 97 instead of
                // throwing.
                ThumbResult.SetResult(97);
                e.printStackTrace();
            }
            return  ThumbResult;

        }
        @Override
        public void LoadThumbnailFail(int result)
        {
            ShowGetBitmapErrorAlertDialog(BitmapMonitorResult.GetError(PictureEditActivity.this, result));
        }
        @Override
        public void LoadThumbnailSuccess(BaseViewHolder holder, Bitmap image)
        {
            RollerViewHolder RH = (RollerViewHolder) holder;
            RH.m_ProgressBar.setVisibility(View.GONE);
            RH.m_HolderImageView.setImageBitmap(image);
        }
        @Override
        public int GetListSize()
        {
            return m_strRollerThumbnailPathList.size();
        }
        @Override
        public void OnClickItem(int id)
        {
        	// Builds the roller from the chosen thumbnail: each matching piece is loaded, scaled
        	// and passed to the draw view.
        	Bitmap RollerBmp = null;
            m_EditDrawView.ResetRollerBitmap();
            String RollerPath, RollerCatalog;
            int RollerMethod;
            double ratio;
            int ratio15;
            int RollerNpatchType;

            try
            {
                ArrayList<String> RollerGarnishFilePathList = GarnishItemUtility.GetAllGarnishPictureName
                        (
                                m_strRollerThumbnailPathList.get(id), 3, getApplicationContext()
                        );

                RollerCatalog = GarnishItemUtility.GetGarnishFolderName(m_strRollerThumbnailPathList.get(id), 3);
                // Removing "/thumb" turns the thumbnail folder into the folder holding the full
                // pieces. Every occurrence is replaced, not just the last.
                RollerPath = FileUtility.GetFolderFullPath(m_strRollerThumbnailPathList.get(id)).replace("/thumb", "");
                // The selection is stored before any piece is read, so the check mark moves even
                // if loading fails below.
                m_iSelectRoller = id;
                // The catalog is paired with the roller index so the check mark shows only in the
                // catalog it was picked from.
                m_iSelectRollerCatalog = m_iCurrentRollerCatalog;

                RollerMethod = GarnishItemUtility.GetRollerMethod(m_strRollerThumbnailPathList.get(id));
                SetRollerMethod(RollerMethod);

                // If none of the prefixes match, SetRollerType is not called and the previous type
                // stays.
                if(m_strRollerThumbnailPathList.get(id).contains("trc_"))
                {
                    SetRollerType(0);
                }
                else if(m_strRollerThumbnailPathList.get(id).contains("trs_"))
                {
                    SetRollerType(1);
                }
                else if(m_strRollerThumbnailPathList.get(id).contains("tra_"))
                {
                    SetRollerType(2);
                }

                // Every matching file is loaded and passed to AddRoller in list order, so one
                // roller can contribute several pieces.
                for (int i = 0; i < RollerGarnishFilePathList.size(); i++)
                {
                    String FileName = RollerPath + "/" + RollerCatalog + "/" + RollerGarnishFilePathList.get(i);

                    LOG.e("Get Roller",FileName);

                    // Only files carrying one of these prefixes become roller pieces. Any other
                    // file in the folder is skipped.
                    if (FileName.contains("prc_") || FileName.contains("prs_") || FileName.contains("pra_"))
                    {
                    	BitmapMonitorResult GarnishResult = new BitmapMonitorResult();

                        if (FileUtility.IsFromSDCard(PictureEditActivity.this, FileName))
                        {
                            GarnishResult = BitmapMonitor.CreateBitmap(FileName, false);
                        }
                        else
                        {
                            GarnishResult = BitmapMonitor.CreateBitmap(m_AssetManager.open(FileName), false);
                        }

                        if (!GarnishResult.IsSuccess())
                        {
                            ShowGetBitmapErrorAlertDialog(BitmapMonitorResult.GetError(PictureEditActivity.this, GarnishResult.GetResult()));
                            return;
                        }
                        RollerBmp = GarnishResult.GetBitmap();

                        // Scale the roller bitmap down according to the view scale
                        ratio = RollerBmp.getWidth() / m_ViewScale;
                        ratio15 = (int) (ratio / 1.5);

                        // Height keeps the aspect ratio. The multiply comes before the integer
                        // divide so precision is not lost: height 62 gives 62*100/300 = 20.
                        GarnishResult = BitmapMonitor.CreateScaledBitmap
                                (
                                        RollerBmp, ratio15,	RollerBmp.getHeight() * ratio15 / RollerBmp.getWidth(), true
                                );
                        if (!GarnishResult.IsSuccess())
                        {
                            ShowGetBitmapErrorAlertDialog(BitmapMonitorResult.GetError(PictureEditActivity.this, GarnishResult.GetResult()));
                            return;
                        }
                        Bitmap ScaledBmp = GarnishResult.GetBitmap();
                        // The source is recycled only after the scaled copy exists. ScaledBmp is
                        // what goes to the draw view.
                        RollerBmp.recycle();

                        RollerNpatchType = 1;

                        if(FileName.contains("prc_"))
                        {
                            RollerNpatchType = 0;
                        }
                        else if(FileName.contains("prs_"))
                        {
                            RollerNpatchType = 1;
                        }

                        // This is a plain if, not an else-if, so a name that also contains "prc_"
                        // or "prs_" still ends up as type 2.
                        if(FileName.contains("pra_"))
                        {
                            RollerNpatchType = 2;
                        }

                        m_EditDrawView.AddRoller(ScaledBmp, RollerNpatchType);
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        @Override
        public void ReflashCheckState(BaseViewHolder holder)
        {
            RollerViewHolder H = (RollerViewHolder) holder;
            H.m_CheckView.setVisibility(View.INVISIBLE);
            LOG.e("ReflashCheckState-m_iSelectRoller",String.valueOf(m_iSelectRoller));
            LOG.e("m_iID", String.valueOf(H.m_iID));
            LOG.e("m_iSelectRollerCatalog", String.valueOf(m_iSelectRollerCatalog));
            LOG.e("m_iCurrentRollerCatalog",String.valueOf(m_iCurrentRollerCatalog));
            // Both the roller index and its catalog must match. The same index in another catalog
            // stays unchecked.
            if (m_iSelectRoller == H.m_iID && m_iSelectRollerCatalog == m_iCurrentRollerCatalog)
            {
                H.m_CheckView.setVisibility(View.VISIBLE);
                LOG.e("ReflashCheckState-id", String.valueOf(m_iSelectRoller));
            }
        }
        @Override
        public void ReflashBackground(BaseViewHolder holder)
        {
        }
    }
//*****************************************************************************************************
    public class BrushAdapter extends BaseAdapter
    {
        private AdapterView<?>      m_AdapterView 	= null;
        private LayoutInflater      m_Inflater 		= null;
        boolean                     m_boCancel = false;

        public BrushAdapter
        (
        Context context, AdapterView<?> adapterView
        )
        {
            super();
            m_Inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            SetAdapterView(adapterView);

        }
        @Override
        public int getCount()
        {
            return m_iRecentBrushList.size();
        }
        @Override
        public Object getItem(int position)
        {
            return position;
        }
        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            BrushViewHolder holder = new BrushViewHolder();
            if (convertView == null)
            {
                convertView = m_Inflater.inflate(R.layout.item_brush, parent, false);
                holder.m_HolderImageView    = (ImageView) convertView.findViewById(R.id.BrushImageView);
                holder.m_CheckView          = (ImageView) convertView.findViewById(R.id.BrushCheckImageView);
                holder.m_ProgressBar        = (ProgressBar) convertView.findViewById(R.id.BrushProgressBar);
                // Brush Image View
                holder.m_HolderImageView.getLayoutParams().height   = m_iBrushItemSize;
                holder.m_HolderImageView.getLayoutParams().width    = m_iBrushItemSize;
                // Check Image View
                holder.m_CheckView.getLayoutParams().height = m_iBrushItemSize;
                // The check overlay is one spacing wider than the brush image so it spans the gap.
                holder.m_CheckView.getLayoutParams().width = m_iBrushItemSize + m_BrushViewHorizontalSpacing;

                holder.m_ProgressBar.setVisibility(View.VISIBLE);
                convertView.setTag(holder);
            }
            else
            {
                holder =(BrushViewHolder)convertView.getTag();
            }

            holder.m_iID = position;
            // The position is stored as the view id because ClickItem reads the list index back
            // from getId.
            holder.m_CheckView.setId(position);
            holder.m_HolderImageView.setId(position);

            holder.m_HolderImageView.setImageResource(R.drawable.brush);
            holder.m_CheckView.setImageResource(R.drawable.brush_select);

            ReflashCheckState(holder);

            holder.m_HolderImageView.setBackgroundColor(FakeReflashBrushImage(holder.m_iID));

            holder.m_ProgressBar.setVisibility(View.GONE);
            return  convertView;
        }
        private void SetAdapterView(AdapterView<?> adapterView)
        {
            m_AdapterView = adapterView;
            m_AdapterView.setOnItemClickListener
            (
                new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> parentView, View view, int position, long id)
                    {
                            // The index comes from the clicked view's tag, not from the position
                            // argument.
                            ClickItem(view);
                    }
                }
            );
        }
        void OnClickItem(int id)
        {
            LOG.i("SelectBrush", String.valueOf(id));
            
            // Ids at or past the list end change nothing.
            if(id < (m_iRecentBrushList.size()))
            {
                SetBrushColor(m_iRecentBrushList.get(id));
                SetBrushType(0);
                m_iSelectBrush = id;
            }
        }
        void ClickItem(View view)
        {
        	BrushViewHolder H = (BrushViewHolder) view.getTag();
        	int id = H.m_HolderImageView.getId();
        	
            LOG.i("SelectBrush", String.valueOf(id));
            OnClickItem(id);
            ReflashViewScope();
        }

        void ReflashViewScope()
        {
            // Only rows currently on screen are refreshed. Other rows get their state when getView
            // binds them.
            for (int i = 0; i < m_BrushHorizontalListView.getChildCount(); i++)
            {
            	BrushViewHolder H = (BrushViewHolder)m_BrushHorizontalListView.getChildAt(i).getTag();
                ReflashCheckState(H);
            }
        }

        void ReflashCheckState(BrushViewHolder holder)
        {
            holder.m_CheckView.setVisibility(View.INVISIBLE);
            // -1 never equals a position, so with no selection every check stays hidden.
            if (m_iSelectBrush == holder.m_iID)
            {
                holder.m_CheckView.setVisibility(View.VISIBLE);
                LOG.e("m_iSelectBrush", String.valueOf(m_iSelectBrush));
            }
        }
    }
//*****************************************************************************************************
}
