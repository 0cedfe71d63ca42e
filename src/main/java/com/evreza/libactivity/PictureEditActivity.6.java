package com.evreza.libactivity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import com.evreza.bitmapmanager.BitmapMonitor;
import com.evreza.bitmapmanager.BitmapMonitorResult;
import com.evreza.prinfan.R;
import com.evreza.trace.GlobalVariable_UserInfo;
import com.evreza.ui.drawview.DrawView;
import com.evreza.ui.drawview.garnishitem.GarnishItem;
import com.evreza.ui.gifwebview.GifWebView;
import com.evreza.utility.LogManager;

public class PictureEditActivity extends Activity
{
    float m_ViewScale = 0;                      // Zoom ratio of view
    int m_iW4x6 = 0;
    int m_iH4x6 = 0;
    /**
     * This is a divisor for thumbnail sizes and scale. It must be set to a nonzero value before
     * the thumbnail methods run.
     */
    int DEFAULT_ORG_THUMBNAIL_VIEW_SCALE;

// Adapter ////////////////////////////////////////////////////////////////////////////////

    Bitmap m_DefaultOrgThumbnailBmp = null;     // Original thumbnail bitmap
    Bitmap m_DefaultOrgThumbnailNoMatrixBmp = null;     // Original thumbnail bitmap No Matrix
    Matrix m_DefaultOrgThumbnailMatrix = null;

    Bitmap m_DefaultUIThumbnailBmp = null;     // UI thumbnail bitmap


    int m_FilterViewHorizontalSpacing = 0;
    FilterAdapter m_FilterAdapter = null;

    int m_iFilterItemSizeWidth = 0;
    int m_iFilterItemSizeHeight = 0;


//////////////////////////////////////////////////////////////////////////////////////////

// Border /////////////////////////////////////////////////////////////////////////////
    int m_BorderViewHorizontalSpacing = 0;
    BorderAdapter m_BorderAdapter = null;

    Paint m_NormalPaint = new Paint();

    int m_iBorderItemSizeWidth = 0;
    int m_iBorderItemSizeHeight = 0;


/////////////////////////////////////////////////////////////////////////////////////


    ImageButton m_GarnishLayerButton = null;
    RelativeLayout m_VGarnishMoveLayerRelativeLayout = null;
    ImageButton m_VGarnishLayerUpButton = null;
    ImageButton m_VGarnishLayerDownButton = null;

    RelativeLayout m_HGarnishMoveLayerRelativeLayout = null;
    ImageButton m_HGarnishLayerUpButton = null;
    ImageButton m_HGarnishLayerDownButton = null;

    DrawView m_EditDrawView = null;

// Show App hint
    FrameLayout m_HintEditButtonGroupFrameLayout;
    GifWebView m_HintEditButtonGroupWebView;
// Show App hint

    LogManager LOG;



////////////////////////////////////////////////////////////////////////////////////////
// UI

    /**
     * Show garnish layer button
    */
    void ShowGarnishLayerButton(boolean bShowButton)
    {
        // The views are looked up once, on the first call, and the main button acts as the marker
        // for all of them. The other garnish-layer methods need this to have run first.
        if (m_GarnishLayerButton == null)
        {
            m_GarnishLayerButton = (ImageButton) findViewById(R.id.m_GarnishLayerButton);
            m_GarnishLayerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OnShowVHGarnishLayerButtonClicked();
                }
            });

            m_VGarnishMoveLayerRelativeLayout = (RelativeLayout) findViewById(R.id.m_VGarnishMoveLayerRelativeLayout);
            m_VGarnishLayerUpButton = (ImageButton) findViewById(R.id.m_VGarnishLayerUpButton);
            m_VGarnishLayerUpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // After the swap, the panel is reopened so the enable states reflect the new
                    // layer order.
                    m_EditDrawView.SwapGarnishLayer(true);
                    OpenVHGarnishLayerButton();
                }
            });
            m_VGarnishLayerDownButton = (ImageButton) findViewById(R.id.m_VGarnishLayerDownButton);
            m_VGarnishLayerDownButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    m_EditDrawView.SwapGarnishLayer(false);
                    OpenVHGarnishLayerButton();
                }
            });

            m_HGarnishMoveLayerRelativeLayout = (RelativeLayout) findViewById(R.id.m_HGarnishMoveLayerRelativeLayout);
            m_HGarnishLayerUpButton = (ImageButton) findViewById(R.id.m_HGarnishLayerUpButton);
            m_HGarnishLayerUpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    m_EditDrawView.SwapGarnishLayer(true);
                    OpenVHGarnishLayerButton();
                }
            });
            m_HGarnishLayerDownButton = (ImageButton) findViewById(R.id.m_HGarnishLayerDownButton);
            m_HGarnishLayerDownButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    m_EditDrawView.SwapGarnishLayer(false);
                    OpenVHGarnishLayerButton();
                }
            });
        }

        if (bShowButton == true)
            m_GarnishLayerButton.setVisibility(View.VISIBLE);
        else {
            // Hiding the main button also hides both panels, so no up/down panel outlives it.
            m_GarnishLayerButton.setVisibility(View.GONE);
            m_VGarnishMoveLayerRelativeLayout.setVisibility(View.GONE);
            m_HGarnishMoveLayerRelativeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Called when show garnish layer button clicked
    */
    void OnShowVHGarnishLayerButtonClicked()
    {
        // isShown() is also false when an ancestor is hidden, so a panel under a hidden parent
        // counts as closed.
        if (m_VGarnishMoveLayerRelativeLayout.isShown() || m_HGarnishMoveLayerRelativeLayout.isShown()) {
            CloseVHGarnishLayerButton();
        }
        else if (!m_VGarnishMoveLayerRelativeLayout.isShown() && !m_HGarnishMoveLayerRelativeLayout.isShown()) {
            OpenVHGarnishLayerButton();
        }
    }

    /**
     * Close garnish layer button
    */
    void CloseVHGarnishLayerButton()
    {
        m_VGarnishMoveLayerRelativeLayout.setVisibility(View.GONE);
        m_HGarnishMoveLayerRelativeLayout.setVisibility(View.GONE);
    }

    /**
     * Open garnish up/down layer button
    */
    void OpenVHGarnishLayerButton()
    {
        // Both panels are hidden first, and then only the one matching the current orientation is
        // shown. This means an orientation change never leaves both visible.
        m_VGarnishMoveLayerRelativeLayout.setVisibility(View.GONE);
        m_HGarnishMoveLayerRelativeLayout.setVisibility(View.GONE);

        SetVHGarnishLayerButtonEnableState();
    }

    /**
     * Set garnish up/down layer button status
    */
    void SetVHGarnishLayerButtonEnableState()
    {
        // Check garnish layer up/down status
        if (m_EditDrawView.IsVertical()) {
            m_VGarnishMoveLayerRelativeLayout.setVisibility(View.VISIBLE);

            // Each button ends up enabled exactly when the draw view reports that the move is
            // possible.
            m_VGarnishLayerUpButton.setEnabled(false);
            if (true == m_EditDrawView.CanGarnishMoveUpLayer())
                m_VGarnishLayerUpButton.setEnabled(true);

            m_VGarnishLayerDownButton.setEnabled(false);
            if (true == m_EditDrawView.CanGarnishMoveDownLayer())
                m_VGarnishLayerDownButton.setEnabled(true);
        }
        else {
            m_HGarnishMoveLayerRelativeLayout.setVisibility(View.VISIBLE);

            m_HGarnishLayerUpButton.setEnabled(false);
            if (true == m_EditDrawView.CanGarnishMoveUpLayer())
                m_HGarnishLayerUpButton.setEnabled(true);

            m_HGarnishLayerDownButton.setEnabled(false);
            if (true == m_EditDrawView.CanGarnishMoveDownLayer())
                m_HGarnishLayerDownButton.setEnabled(true);
        }
    }
    //------------------------------------------------------------------------------------------------------------------------------------------------
    void CreateHint()
    {
        GlobalVariable_UserInfo global = new GlobalVariable_UserInfo(this);
        global.RestoreGlobalVariable();

        // The hint appears only once. The flag is saved before the hint is shown, so it does not
        // appear again even if the activity ends before it is dismissed.
        if (global.GetShowEditHint() == 0) {

            global.SetShowEditHint(1);
            global.SaveGlobalVariable();

            m_HintEditButtonGroupFrameLayout = (FrameLayout) findViewById(R.id.m_HintEditButtonGroupFrameLayout);
            m_HintEditButtonGroupFrameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onHintEditButtonGroupRelativeLayoutClicked(v);
                }
            });
            m_HintEditButtonGroupFrameLayout.setVisibility(View.VISIBLE);

            m_HintEditButtonGroupWebView = (GifWebView) findViewById(R.id.m_HintEditButtonGroupWebView);
            WebSettings webSettings = m_HintEditButtonGroupWebView.getSettings();
            webSettings.setSupportZoom(false);
            webSettings.setBuiltInZoomControls(false);
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                // The height is switched to wrap its content only on Lollipop and later.
                m_HintEditButtonGroupWebView.getLayoutParams().height = WebView.LayoutParams.WRAP_CONTENT;
            }
            // A transparent background and zero alpha let the frame beneath show through the hint
            // page.
            m_HintEditButtonGroupWebView.setBackgroundColor(0);
            m_HintEditButtonGroupWebView.getBackground().setAlpha(0);

            m_HintEditButtonGroupWebView.loadUrl("file:///android_asset/HINT_PRINGO/edit_button_group_hint.html");
        }
    }
    //------------------------------------------------------------------------------------------------------------------------------------------------
    public void onHintEditButtonGroupRelativeLayoutClicked(View v)
    {
        // This needs CreateHint to have set both views. removeAllViews detaches the web view from
        // the frame, but the field still refers to it.
        m_HintEditButtonGroupWebView.stopLoading();
        m_HintEditButtonGroupFrameLayout.setVisibility(View.GONE);
        m_HintEditButtonGroupFrameLayout.removeAllViews();
    }
// UI
////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Create DefaultOrgThumbnail (Original bitmap includes matrix)
    */
    boolean CreateDefaultOrgThumbnail(float fScale, float fBoundX, float fBoundY)
    {
        LOG.i("CreateDefaultOrgThumbnail", "CreateDefaultOrgThumbnail");

        float fMoveX = 0, fMoveY = 0;
        float values[] = new float[9];
        GarnishItem editPhotoGarnishItem =  m_EditDrawView.GetEditPhotoGarnishItem();

        editPhotoGarnishItem.GetMatrix().getValues(values);

        // Base on zoom
        fMoveX = (values[Matrix.MTRANS_X]*fScale)-(fBoundX*fScale);		// For crop short
        fMoveY = (values[Matrix.MTRANS_Y]*fScale)-(fBoundY*fScale);		// For crop long

        // Set matrix
        Matrix localMatrix = new Matrix();			// Must not recycle
        // The matrix applies the item's scale first, then its rotation, then this translation. The
        // canvas.scale below pre-concatenates, so fScale is applied to the source before all
        // three.
        localMatrix.setTranslate(fMoveX, fMoveY);
        localMatrix.preRotate(editPhotoGarnishItem.GetDegree());
        localMatrix.preScale(editPhotoGarnishItem.GetScale(), editPhotoGarnishItem.GetScale());


        CreateDefaultOrgThumbnailMatrix(localMatrix);
        // Previous thumbnail, recycled once the new one is in place
        Bitmap oldOrgThumbnailBmp = m_DefaultOrgThumbnailBmp;

        // Create fixed size thumbnail
        // Divide by DEFAULT_ORG_THUMBNAIL_VIEW_SCALE is to reduce its occupation
        BitmapMonitorResult bitmapMonitorResult =
                BitmapMonitor.CreateBitmap(m_iW4x6/DEFAULT_ORG_THUMBNAIL_VIEW_SCALE, m_iH4x6/DEFAULT_ORG_THUMBNAIL_VIEW_SCALE, Bitmap.Config.ARGB_8888);
        // A failed allocation returns here with the previous thumbnail still in the field and not
        // recycled, so callers keep a usable bitmap.
        if(false == bitmapMonitorResult.IsSuccess())
            return false;

        Bitmap bmp = bitmapMonitorResult.GetBitmap();

        // Set bk color
        bmp.eraseColor(getResources().getColor(R.color.WHITE));


        Canvas canvas = new Canvas(bmp);
        canvas.setMatrix(localMatrix);

        // Zoom ratio
        canvas.scale(fScale, fScale);
        canvas.drawBitmap( editPhotoGarnishItem.GetUIBitmap(true), 0, 0, m_NormalPaint);
        // The replacement is assigned before the previous one is recycled.
        m_DefaultOrgThumbnailBmp = bmp;
        if(oldOrgThumbnailBmp != null)
            oldOrgThumbnailBmp.recycle();


        // The no-matrix bitmap is released before its replacement is allocated. If that allocation
        // fails, the field ends up null and the method returns false.
        if(m_DefaultOrgThumbnailNoMatrixBmp != null)
            m_DefaultOrgThumbnailNoMatrixBmp.recycle();

        m_DefaultOrgThumbnailNoMatrixBmp = null;
        if( m_DefaultOrgThumbnailNoMatrixBmp == null )
        {
            // Divide by DEFAULT_ORG_THUMBNAIL_VIEW_SCALE is to reduce its occupation
            BitmapMonitorResult bitmapMonitorResultNoMatrixBmp =
                    BitmapMonitor.CreateBitmap( (int)(editPhotoGarnishItem.GetUIBitmap(true).getWidth()*m_ViewScale/DEFAULT_ORG_THUMBNAIL_VIEW_SCALE),
                            (int)(editPhotoGarnishItem.GetUIBitmap(true).getHeight()*m_ViewScale/DEFAULT_ORG_THUMBNAIL_VIEW_SCALE),
                            Bitmap.Config.ARGB_8888
                    );
            if(false == bitmapMonitorResultNoMatrixBmp.IsSuccess())
                return false;

                m_DefaultOrgThumbnailNoMatrixBmp = bitmapMonitorResultNoMatrixBmp.GetBitmap();
            if(m_DefaultOrgThumbnailNoMatrixBmp == null)
                return false;

            Canvas canvasNoMatrix = new Canvas(m_DefaultOrgThumbnailNoMatrixBmp);
                        ((Canvas) canvasNoMatrix).scale(fScale, fScale);		// 縮放
            canvasNoMatrix.drawBitmap( editPhotoGarnishItem.GetUIBitmap(true), 0, 0, m_NormalPaint);
        }

        return true;
    }

    /**
     * Create DefaultOrgThumbnail matrix
    */
    void CreateDefaultOrgThumbnailMatrix(Matrix matrix)
    {
        if(m_DefaultOrgThumbnailMatrix == null)
            m_DefaultOrgThumbnailMatrix = new Matrix();

        m_DefaultOrgThumbnailMatrix.reset();
        // The contents of the argument are copied, so later changes to the caller's matrix do not
        // affect the stored one.
        m_DefaultOrgThumbnailMatrix.set(matrix);
    }

    /**
     * Create fixed UI thumbnail bitmap
    */
    boolean CreateDefaultUIThumbnail(float fScale, float fBoundX, float fBoundY)
    {
        LOG.i("CreateDefaultUIThumbnail", "CreateDefaultUIThumbnail");

        float fMoveX = 0, fMoveY = 0;
        float values[] = new float[9];
        GarnishItem editPhotoGarnishItem = m_EditDrawView.GetEditPhotoGarnishItem();
        editPhotoGarnishItem.GetMatrix().getValues(values);

        // Base on zoom
        fMoveX = (values[Matrix.MTRANS_X]*fScale)-(fBoundX*fScale);		// 裁切長編要補的
        fMoveY = (values[Matrix.MTRANS_Y]*fScale)-(fBoundY*fScale);		// 裁切寬編要補的

        // Set matrix
        Matrix localMatrix = new Matrix();			// this matrix never recycle
        localMatrix.setTranslate(fMoveX, fMoveY);
        localMatrix.preRotate(editPhotoGarnishItem.GetDegree());
        localMatrix.preScale(editPhotoGarnishItem.GetScale(), editPhotoGarnishItem.GetScale());

        // This overwrites m_DefaultOrgThumbnailMatrix with the matrix built here from the same
        // item state.
        CreateDefaultOrgThumbnailMatrix(localMatrix);

        // Previous thumbnail, recycled once the new one is in place
        Bitmap oldUIThumbnailBmp = m_DefaultUIThumbnailBmp;

        // Create fixed size thumbnail
        // Divide by DEFAULT_ORG_THUMBNAIL_VIEW_SCALE is to reduce its occupation
        BitmapMonitorResult bitmapMonitorResult =
                BitmapMonitor.CreateBitmap(m_iW4x6/DEFAULT_ORG_THUMBNAIL_VIEW_SCALE, m_iH4x6/DEFAULT_ORG_THUMBNAIL_VIEW_SCALE, Bitmap.Config.ARGB_8888);
        if(false == bitmapMonitorResult.IsSuccess())
            return false;

        Bitmap bmp = bitmapMonitorResult.GetBitmap();

        // Se bk color
        bmp.eraseColor(getResources().getColor(R.color.WHITE));

        // Be aware this bmp not recycle

        Canvas canvas = new Canvas(bmp);
        canvas.setMatrix(localMatrix);

        // Zoom ratio
        canvas.scale(fScale, fScale);
        canvas.drawBitmap( editPhotoGarnishItem.GetUIBitmap(), 0, 0, m_NormalPaint);
        // The new bitmap is assigned before the old one is recycled, so the field never refers to
        // a recycled bitmap.
        m_DefaultUIThumbnailBmp = bmp;

        if(oldUIThumbnailBmp != null)
            oldUIThumbnailBmp.recycle();

        return true;
    }

    /**
     * Generate thumbnail
    */
    boolean CreatePictureEditThumbnail()
    {
        LOG.i("CreatePictureEditThumbnail", "CreatePictureEditThumbnail");

        // This is float division. With a view scale of 0.5 and a divisor of 2, fScale is 0.25.
        float fScale = m_ViewScale/DEFAULT_ORG_THUMBNAIL_VIEW_SCALE;

        // Set item space
        m_BorderViewHorizontalSpacing = 12;
        m_FilterViewHorizontalSpacing = 12;

        // Set item size
        m_iBorderItemSizeWidth = (int)(m_iW4x6/m_ViewScale/DEFAULT_ORG_THUMBNAIL_VIEW_SCALE) + m_BorderViewHorizontalSpacing;
        m_iBorderItemSizeHeight = (int)(m_iH4x6/m_ViewScale/DEFAULT_ORG_THUMBNAIL_VIEW_SCALE);

        m_iFilterItemSizeWidth = (int)(m_iW4x6/m_ViewScale/DEFAULT_ORG_THUMBNAIL_VIEW_SCALE) + m_FilterViewHorizontalSpacing;
        m_iFilterItemSizeHeight = (int)(m_iH4x6/m_ViewScale/DEFAULT_ORG_THUMBNAIL_VIEW_SCALE);


        // The original thumbnail must be built first: its no-matrix bitmap is what the filter
        // adapter receives below, and a failure here stops before the UI thumbnail is touched.
        if(CreateDefaultOrgThumbnail(fScale, m_EditDrawView.GetBoundX(), m_EditDrawView.GetBoundY()) == false ) {
            ShowGetBitmapErrorAlertDialog(getString(R.string.CREATE_BITMAP_OUT_OF_MEMORY));
            return false;
        }

        if(CreateDefaultUIThumbnail(fScale, m_EditDrawView.GetBoundX(), m_EditDrawView.GetBoundY()) == false ) {
            ShowGetBitmapErrorAlertDialog(getString(R.string.CREATE_BITMAP_OUT_OF_MEMORY));
            return false;
        }


        if(m_BorderAdapter != null) {
            m_BorderAdapter.ReflashViewScope();
        }

        if(m_FilterAdapter != null) {
            // The cache is cleared before the new source thumbnail is set, so entries from the
            // previous source are not shown with the new one.
            m_FilterAdapter.ClearCache();
            m_FilterAdapter.SetOrgThumbnail(m_DefaultOrgThumbnailNoMatrixBmp);
            m_FilterAdapter.notifyDataSetChanged();
        }


        return true;
    }

}
