package com.evreza.libactivity;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import com.evreza.bitmapmanager.BitmapMonitor;
import com.evreza.bitmapmanager.BitmapMonitorResult;
import com.evreza.prinfan.R;
import com.evreza.ui.cacheadapter.CacheAdapter;
import com.evreza.ui.cacheadapter.viewholder.BaseViewHolder;
import com.evreza.ui.cacheadapter.viewholder.BorderViewHolder;
import com.evreza.ui.cacheadapter.viewholder.GarnishViewHolder;
import com.evreza.ui.dragslidingdrawer.DragSlidingDrawer;
import com.evreza.ui.drawview.DrawView;
import com.evreza.ui.drawview.garnishitem.GarnishItem;
import com.evreza.ui.drawview.garnishitem.PathLoader.LoadFinishListener;
import com.evreza.ui.drawview.garnishitem.utility.GarnishItemUtility;
import com.evreza.ui.horizontallistview.HorizontalListView;
import com.evreza.utility.FileUtility;
import com.evreza.utility.LogManager;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Editing screen that adds garnishes and borders, picked from a grid and horizontal lists, onto
 * the picture in m_EditDrawView.
 */
public class PictureEditActivity extends Activity {
    // LogManager
    LogManager LOG;
    // Garnish
    ArrayList<String> m_strGarnishThumbnailPathList = null;
    GarnishAdapter m_GarnishAdapter = null;
    GridView m_GarnishGridView = null;
    int m_iGarnishItemSize = 0;
    // Border
    ImageButton m_OpenBorderListImageButton = null;
    HorizontalListView m_BorderHorizontalListView = null;
    BorderAdapter m_BorderAdapter = null;
    ArrayList<String> m_strBorderThumbnailPathList = null;
    /**
     * Position of the selected border inside its catalog, or -1 when no border is applied. It only
     * means something together with m_iSelectBorderCatalog.
     */
    int m_iSelectBorder = -1;
    int m_iBorderItemSizeWidth = 0, m_iBorderItemSizeHeight = 0;
    // Border Catalog
    int m_iBorderCatalogItemSize = 0;
    HorizontalListView m_BorderCatalogHorizontalListView = null;
    BorderCatalogAdapter m_BorderCatalogAdapter = null;
    ArrayList<String> m_strBorderCatalogPathList = null;
    /**
     * Catalog that m_iSelectBorder was chosen from. Positions repeat across catalogs, so both
     * values are needed to identify one border.
     */
    int m_iSelectBorderCatalog = -1;
    /**
     * Catalog whose borders are listed now. It stays -1 until the catalog list finishes loading.
     */
    int m_iCurrentBorderCatalog = -1;
    // SlidingDrawer
    DragSlidingDrawer m_SlidingDrawer = null;
    // For Border
    AssetManager m_AssetManager = null;
    // DrawView
    DrawView m_EditDrawView = null;

    Bitmap m_DefaultUIThumbnailBmp;

    // Garnish Adapter
    public class GarnishAdapter extends CacheAdapter {
        public GarnishAdapter(Context context, AdapterView<?> gridView, int iGarnishItemWidth,
                int iGarnishItemHeight) {
            super(context, gridView, iGarnishItemWidth, iGarnishItemHeight);
        }

        @Override
        public View InitItem(int iPosition, View convertView, ViewGroup parent) {
            // Size is set only when the view is inflated. Recycled views keep the size they were
            // given then.
            if (convertView == null) {
                final GarnishViewHolder HolderViewer = new GarnishViewHolder();

                convertView = m_Inflater.inflate(R.layout.item_garnish, parent, false);

                HolderViewer.m_HolderImageView = (ImageView)
                        convertView.findViewById(R.id.GarnishImageView);
                HolderViewer.m_HolderImageView.getLayoutParams().height = m_iGarnishItemSize;
                HolderViewer.m_HolderImageView.getLayoutParams().width = m_iGarnishItemSize;

                HolderViewer.m_ProgressBar = (ProgressBar)
                        convertView.findViewById(R.id.GarnishProgressBar);
                HolderViewer.m_ProgressBar.setVisibility(View.VISIBLE);

                convertView.setTag(HolderViewer);
            } else {
                final GarnishViewHolder HolderViewer = (GarnishViewHolder) convertView.getTag();

                // A recycled view may still show another item's picture, so the progress bar is
                // shown again until the new thumbnail arrives.
                HolderViewer.m_ProgressBar.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        @Override
        public void GetCachePhoto(BaseViewHolder HolderViewer, Bitmap bmp) {
            GarnishViewHolder GarnishHolder = (GarnishViewHolder) HolderViewer;

            // On a null cache hit the progress bar stays visible and the image is cleared.
            if (bmp != null)
                GarnishHolder.m_ProgressBar.setVisibility(View.GONE);
            GarnishHolder.m_HolderImageView.setImageBitmap(bmp);
        }

        @Override
        public BitmapMonitorResult LoadThumbnail(int iPosition) {
            BitmapMonitorResult BmpMntRlt = new BitmapMonitorResult();
            InputStream InputStream;

            try {
                // The path itself decides the source: a file on the SD card, otherwise an asset
                // path opened through m_AssetManager.
                if (FileUtility.IsFromSDCard(PictureEditActivity.this,
                        m_strGarnishThumbnailPathList.get(iPosition)))
                    BmpMntRlt = BitmapMonitor.CreateBitmap(m_strGarnishThumbnailPathList.get(iPosition), false);
                else {
                    InputStream = m_AssetManager.open(m_strGarnishThumbnailPathList.get(iPosition));
                    BmpMntRlt = BitmapMonitor.CreateBitmap(InputStream, false);
                }
            } catch (IOException e) {
                // An IOException is not thrown on. It comes back as a failed result code, which
                // the caller turns into LoadThumbnailFail.
                BmpMntRlt.SetResult(97);
                e.printStackTrace();
            }

            return BmpMntRlt;
        }

        @Override
        public void ReflashCheckState(BaseViewHolder HolderViewer) {
        }

        @Override
        public void ReflashBackground(BaseViewHolder HolderViewer) {
        }

        @Override
        public void LoadThumbnailSuccess(BaseViewHolder HolderViewer, Bitmap bmp) {
            GarnishViewHolder GarnishHolder = (GarnishViewHolder) HolderViewer;

            GarnishHolder.m_HolderImageView.setImageBitmap(bmp);
            GarnishHolder.m_ProgressBar.setVisibility(View.GONE);
        }

        @Override
        public int GetListSize() {
            return m_strGarnishThumbnailPathList.size();
        }

        @Override
        public void OnClickItem(int iPosition) {
            BitmapMonitorResult BmpMntRlt;
            Bitmap GarnishBmp = null;

            ArrayList<String> strGarnishNameList = GarnishItemUtility.GetAllGarnishPictureName(
                    m_strGarnishThumbnailPathList.get(iPosition),
                    2);
            String strBasicFolderName = GarnishItemUtility.GetGarnishFolderName(
                    m_strGarnishThumbnailPathList.get(iPosition),
                    2);
            // Full-size pictures sit in the thumbnail's folder with "/thumb" removed, e.g.
            // "g/thumb" becomes "g".
            String strGarnishFullPath = FileUtility.GetFolderFullPath(
                    m_strGarnishThumbnailPathList.get(iPosition)).replace("/thumb", "");
            String strGarnishPath;
            // The centre is taken once, so every piece of a multi-picture garnish is placed at the
            // same point.
            PointF CurrentCenterPoint = new PointF(m_EditDrawView.GetViewWindowCenterX(),
                    m_EditDrawView.GetViewWindowCenterY());
            InputStream InputStream;
            int iGarnishFromSource = 1;
            // It stays -1 for a single-picture garnish, so that item is not linked to any other.
            long i64ComposeID = -1;
            long i64GarnishItemID = -1;

            // Garnishes made of several pictures share one compose ID
            if (strGarnishNameList.size() > 1)
                i64ComposeID = GarnishItem.CreateComposeID();

            for (int i = 0; i < strGarnishNameList.size(); i++) {
                strGarnishPath = strGarnishFullPath + "/" +
                        strBasicFolderName + "/" + strGarnishNameList.get(i);

                LOG.i("GarnishPath", strGarnishPath);

                try {
                    if (FileUtility.IsFromSDCard(PictureEditActivity.this, strGarnishPath)) {
                        BmpMntRlt = BitmapMonitor.CreateBitmap(strGarnishPath, false);
                        // 2 marks a picture read from the SD card and 1 one opened from assets.
                        // AddGarnish records this together with the path.
                        iGarnishFromSource = 2;
                    } else {
                        InputStream = m_AssetManager.open(strGarnishPath);
                        BmpMntRlt = BitmapMonitor.CreateBitmap(InputStream, false);
                        iGarnishFromSource = 1;
                    }

                    if (BmpMntRlt.IsSuccess()) {
                        GarnishBmp = BmpMntRlt.GetBitmap();

                        if (GarnishItemUtility.IsGSGarnish(strGarnishNameList.get(i))) {
                            i64GarnishItemID = m_EditDrawView.AddGarnish(GarnishBmp,
                                    CurrentCenterPoint, 6,
                                    strGarnishPath, iGarnishFromSource, i64ComposeID);
                        } else {
                            i64GarnishItemID = m_EditDrawView.AddGarnish(GarnishBmp,
                                    CurrentCenterPoint, 3,
                                    strGarnishPath, iGarnishFromSource, i64ComposeID);
                        }

                        // The bitmap is recycled as soon as AddGarnish returns, so it must not be
                        // used after that call.
                        GarnishBmp.recycle();

                        // An item ID of 0 or less is reported as out of memory. Pieces already
                        // added stay in the view, and the drawer stays open.
                        if (i64GarnishItemID > 0)
                            m_EditDrawView.invalidate();
                        else {
                            ShowGetBitmapErrorAlertDialog(getString(R.string.CREATE_BITMAP_OUT_OF_MEMORY));
                            return;
                        }
                    } else {
                        ShowGetBitmapErrorAlertDialog(BitmapMonitorResult.GetError(
                                PictureEditActivity.this, BmpMntRlt.GetResult()));
                        return;
                    }
                } catch (Exception e) {
                    // Any other exception skips only this piece, and the loop goes on with the
                    // next one.
                    e.printStackTrace();
                }
            }

            // The drawer closes only when the loop ends without an early return.
            m_SlidingDrawer.animateClose();
        }

        @Override
        public void LoadThumbnailFail(int iResultID) {
            ShowGetBitmapErrorAlertDialog(BitmapMonitorResult.GetError(
                    PictureEditActivity.this, iResultID));
        }
    }

    // Garnish Load Finish Listener
    class GarnishLoadFinishListener extends LoadFinishListener {
        @Override
        public void LoadFinish() {
            m_GarnishGridView.setAdapter(m_GarnishAdapter);
            m_GarnishAdapter.notifyDataSetChanged();
        }
    }

    // Border Adapter
    public class BorderAdapter extends CacheAdapter {
        public BorderAdapter(Context context, AdapterView<?> gridView, int iBorderItemWidth,
                int iBorderItemHeight) {
            super(context, gridView, iBorderItemWidth, iBorderItemHeight);
        }

        @Override
        public View InitItem(int iPosition, View convertView, ViewGroup parent) {
            BorderViewHolder HolderViewer = new BorderViewHolder();

            if (convertView == null) {
                convertView = m_Inflater.inflate(R.layout.item_border, parent, false);

                HolderViewer.m_DefaultImageView = (ImageView) convertView
                        .findViewById(R.id.DefaultBorderImageView);
                HolderViewer.m_HolderImageView = (ImageView) convertView
                        .findViewById(R.id.BorderImageView);
                HolderViewer.m_CheckView = (ImageView) convertView
                        .findViewById(R.id.BorderCheckImageView);
                HolderViewer.m_ProgressBar = (ProgressBar) convertView
                        .findViewById(R.id.BorderProgressBar);

                convertView.setTag(HolderViewer);
            } else
                HolderViewer = (BorderViewHolder) convertView.getTag();

            // Reset item sizes
            HolderViewer.m_DefaultImageView.getLayoutParams().height = m_iBorderItemSizeHeight;
            HolderViewer.m_DefaultImageView.getLayoutParams().width = m_iBorderItemSizeWidth;

            HolderViewer.m_HolderImageView.getLayoutParams().height = m_iBorderItemSizeHeight;
            HolderViewer.m_HolderImageView.getLayoutParams().width = m_iBorderItemSizeWidth;

            HolderViewer.m_CheckView.getLayoutParams().height = m_iBorderItemSizeHeight;
            HolderViewer.m_CheckView.getLayoutParams().width = m_iBorderItemSizeWidth;

            HolderViewer.m_ProgressBar.setVisibility(View.VISIBLE);
            HolderViewer.m_CheckView.setImageResource(R.drawable.v_border_select);

            // The check mark image follows the DrawView orientation. The vertical image is the
            // default.
            if (!m_EditDrawView.IsVertical())
                HolderViewer.m_CheckView.setImageResource(R.drawable.h_border_select);

            return convertView;
        }

        @Override
        public void GetCachePhoto(BaseViewHolder HolderViewer, Bitmap bmp) {
            BorderViewHolder BorderHolder = (BorderViewHolder) HolderViewer;

            if (bmp != null)
                BorderHolder.m_ProgressBar.setVisibility(View.GONE);

            BorderHolder.m_HolderImageView.setImageBitmap(bmp);
        }

        @Override
        public BitmapMonitorResult LoadThumbnail(int iPosition) {
            BitmapMonitorResult BmpMntRlt = new BitmapMonitorResult();
            InputStream InputStream;

            try {
                String Position = m_strBorderThumbnailPathList.get(iPosition);
                if (FileUtility.IsFromSDCard(PictureEditActivity.this, Position))
                    BmpMntRlt = BitmapMonitor.CreateBitmap(m_strBorderThumbnailPathList.get(iPosition), false);
                else {
                    InputStream = m_AssetManager.open(m_strBorderThumbnailPathList.get(iPosition));
                    BmpMntRlt = BitmapMonitor.CreateBitmap(InputStream, false);
                }
            } catch (IOException e) {
                BmpMntRlt.SetResult(97);
                e.printStackTrace();
            }

            return BmpMntRlt;
        }

        @Override
        public void ReflashCheckState(BaseViewHolder HolderViewer) {
            BorderViewHolder BorderHolder = (BorderViewHolder) HolderViewer;

            // The check is shown only for the selected border, and only while its own catalog is
            // listed.
            BorderHolder.m_CheckView.setVisibility(View.INVISIBLE);
            if (m_iSelectBorder == BorderHolder.m_iID) {
                if (m_iSelectBorderCatalog == m_iCurrentBorderCatalog)
                    BorderHolder.m_CheckView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void ReflashBackground(BaseViewHolder HolderViewer) {
            BorderViewHolder BorderHolder = (BorderViewHolder) HolderViewer;
            LOG.e("ReflashBackground", String.valueOf(HolderViewer.m_iID));
            BorderHolder.m_DefaultImageView.setImageBitmap(m_DefaultUIThumbnailBmp);
        }

        @Override
        public void LoadThumbnailSuccess(BaseViewHolder HolderViewer, Bitmap bmp) {
            BorderViewHolder BorderHolder = (BorderViewHolder) HolderViewer;
            BorderHolder.m_ProgressBar.setVisibility(View.GONE);

            // The previous bitmap is read before the new one is set. It is recycled only after the
            // view no longer shows it, and never when it is the same object.
            Bitmap CurrentBmp = GetCurrentBmp(HolderViewer);
            BorderHolder.m_HolderImageView.setImageBitmap(bmp);

            if (CurrentBmp != null && CurrentBmp != bmp) {
                if (!CurrentBmp.isRecycled())
                    CurrentBmp.recycle();

                Log.e("Get Current Bmp", "Recycle");
            }
        }

        @Override
        public int GetListSize() {
            return m_strBorderThumbnailPathList.size();
        }

        @Override
        public void OnClickItem(int iPosition) {
            BitmapMonitorResult BmpMntRlt;
            Bitmap GarnishBmp = null;

            // Clicking the selected border again removes it
            if (m_iSelectBorder == iPosition && m_iSelectBorderCatalog == m_iCurrentBorderCatalog) {
                m_iSelectBorder = -1;
                m_EditDrawView.RemoveBorder();
                m_EditDrawView.invalidate();
                return;
            }

            try {
                ArrayList<String> strBorderNameList = GarnishItemUtility.GetAllGarnishPictureName(
                        m_strBorderThumbnailPathList.get(iPosition), 1);
                String strBasicFolderName = GarnishItemUtility.GetGarnishFolderName(
                        m_strBorderThumbnailPathList.get(iPosition), 1);
                String strGarnishFullPath = FileUtility.GetFolderFullPath(
                        m_strBorderThumbnailPathList.get(iPosition)).replace("/thumb", "");
                String strBorderPath;
                InputStream InputStream;
                int iGarnishFromSource = 1;
                long i64PortraitGarnishItemID = -1;
                long i64LandscapeGarnishItemID = -1;

                // Zoom is reset and any old border removed before the new one is added, so only
                // one border is in the view at a time.
                m_EditDrawView.ResetZoom();
                m_EditDrawView.RemoveBorder();
                // The selection is stored before loading. It stays set if a later step returns
                // early.
                m_iSelectBorder = iPosition;
                m_iSelectBorderCatalog = m_iCurrentBorderCatalog;

                for (int i = 0; i < strBorderNameList.size(); i++) {
                    strBorderPath = strGarnishFullPath + "/" +
                            strBasicFolderName + "/" + strBorderNameList.get(i);

                    if (FileUtility.IsFromSDCard(PictureEditActivity.this, strBorderPath))
                        iGarnishFromSource = 2;
                    else
                        iGarnishFromSource = 1;

                    // A "pbc_" picture becomes the portrait border item, added with kind 2.
                    if (strBorderPath.contains("pbc_")) {
                        if (iGarnishFromSource == 1) {
                            InputStream = m_AssetManager.open(strBorderPath);
                            BmpMntRlt = BitmapMonitor.CreateBitmap(InputStream, false);
                        } else
                            BmpMntRlt = BitmapMonitor.CreateBitmap(strBorderPath, false);

                        // A load failure shows the error and stops, so no later picture of this
                        // border is added.
                        if (BmpMntRlt.IsSuccess()) {
                            GarnishBmp = BmpMntRlt.GetBitmap();

                            i64PortraitGarnishItemID = m_EditDrawView.AddGarnish(GarnishBmp,
                                    new PointF(m_EditDrawView.GetViewWindowCenterX(),
                                            m_EditDrawView.GetViewWindowCenterY()),
                                    2, strBorderPath, iGarnishFromSource);

                            GarnishBmp.recycle();

                            // A picture that loaded but could not be added, shown by an ID of 0 or
                            // less, is reported as out of memory.
                            if (i64PortraitGarnishItemID <= 0) {
                                ShowGetBitmapErrorAlertDialog(getString(R.string.CREATE_BITMAP_OUT_OF_MEMORY));
                                return;
                            }
                        } else {
                            ShowGetBitmapErrorAlertDialog(BitmapMonitorResult.GetError(
                                    PictureEditActivity.this, BmpMntRlt.GetResult()));
                            return;
                        }
                    }

                    // A "pbs_" picture becomes the landscape border item, added with kind 5. Names
                    // with neither prefix are skipped.
                    if (strBorderPath.contains("pbs_")) {
                        if (iGarnishFromSource == 1) {
                            InputStream = m_AssetManager.open(strBorderPath);
                            BmpMntRlt = BitmapMonitor.CreateBitmap(InputStream, false);
                        } else
                            BmpMntRlt = BitmapMonitor.CreateBitmap(strBorderPath, false);

                        if (BmpMntRlt.IsSuccess()) {
                            GarnishBmp = BmpMntRlt.GetBitmap();

                            i64LandscapeGarnishItemID = m_EditDrawView.AddGarnish(GarnishBmp,
                                    new PointF(m_EditDrawView.GetViewWindowCenterX(),
                                            m_EditDrawView.GetViewWindowCenterY()),
                                    5, strBorderPath, iGarnishFromSource);

                            GarnishBmp.recycle();

                            if (i64LandscapeGarnishItemID <= 0) {
                                ShowGetBitmapErrorAlertDialog(getString(R.string.CREATE_BITMAP_OUT_OF_MEMORY));
                                return;
                            }
                        } else {
                            ShowGetBitmapErrorAlertDialog(BitmapMonitorResult.GetError(
                                    PictureEditActivity.this, BmpMntRlt.GetResult()));
                            return;
                        }
                    }
                }

                // Link the two border items to each other
                if (i64PortraitGarnishItemID != -1 && i64LandscapeGarnishItemID != -1) {
                    m_EditDrawView.GetGarnishItem(i64LandscapeGarnishItemID).SetComposeID(
                            i64PortraitGarnishItemID);
                    m_EditDrawView.GetGarnishItem(i64PortraitGarnishItemID).SetComposeID(
                            i64LandscapeGarnishItemID);
                }

                m_EditDrawView.invalidate();
            } catch (IOException e) {
                // An IOException from opening an asset leaves whatever was added so far and skips
                // the final invalidate.
                e.printStackTrace();
            }
        }

        @Override
        public void LoadThumbnailFail(int iResultID) {
            ShowGetBitmapErrorAlertDialog(BitmapMonitorResult.GetError(
                    PictureEditActivity.this, iResultID));
        }
    }

    // Border Load Finish Listener
    class BorderLoadFinishListener extends LoadFinishListener {
        @Override
        public void LoadFinish() {
            // The list height must match the border item height before the adapter is attached.
            m_BorderHorizontalListView.getLayoutParams().height = m_iBorderItemSizeHeight;
            m_BorderHorizontalListView.setAdapter(m_BorderAdapter);
            m_BorderHorizontalListView.setVisibility(View.VISIBLE);
            // The button switches to its close image because the list is now visible.
            m_OpenBorderListImageButton.setBackgroundResource(R.drawable.button_close_border_list);
            m_BorderAdapter.notifyDataSetChanged();
        }
    }

    // Border Catalog Load Finish Listener
    class BorderCatalogLoadFinishListener extends LoadFinishListener {
        @Override
        public void LoadFinish() {
            m_BorderCatalogHorizontalListView.getLayoutParams().height = m_iBorderCatalogItemSize;
            m_BorderCatalogHorizontalListView.setAdapter(m_BorderCatalogAdapter);
            m_BorderCatalogAdapter.notifyDataSetChanged();

            // With an empty catalog list no border list is created. An index past the end is
            // ignored too.
            if ((m_strBorderCatalogPathList.size() > 0) &&
                    (m_iCurrentBorderCatalog < m_strBorderCatalogPathList.size())) {
                // -1 means no catalog was chosen yet, so the first one is used.
                if (m_iCurrentBorderCatalog == -1)
                    m_iCurrentBorderCatalog = 0;

                // This loads the border list of the current catalog, and that list is shown
                // through BorderLoadFinishListener.
                CreateBorder(m_strBorderCatalogPathList.get(m_iCurrentBorderCatalog));
            }
        }
    }
}
