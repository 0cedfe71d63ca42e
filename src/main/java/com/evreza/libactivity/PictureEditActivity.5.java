package com.evreza.libactivity;

import android.app.Activity;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import com.evreza.prinfan.R;
import com.evreza.ui.drawview.DrawView;
import com.evreza.ui.drawview.garnishitem.GarnishItem;
import com.evreza.utility.LogManager;
import java.util.ArrayList;

/**
 * Activity that places text garnish items from a Bundle onto a DrawView. It also offers button
 * groups for fine scaling and moving of the focused item.
 */
public class PictureEditActivity extends Activity
{	
	// Parameter
    float m_ViewScale = 0.0f;
    
    // H1_FineButtonGroup
    RelativeLayout m_H1FineButtonGroupRelativeLayout = null;
    ImageButton m_HFineSacleUpImageButton = null;
    ImageButton m_HFineSacleDownImageButton = null;
    ImageButton m_HRecoveryImageButton = null;
    ImageButton m_HReflashImageButton = null;

    // H2_FineButtonGroup
    RelativeLayout m_H2FineButtonGroupRelativeLayout = null;
    ImageButton m_HFineUpImageButton = null;
    ImageButton m_HFineDownImageButton = null;
    ImageButton m_HFineLeftImageButton = null;
    ImageButton m_HFineRightImageButton = null;

    // V1_FineButtonGroup
    RelativeLayout m_V1FineButtonGroupRelativeLayout = null;
    ImageButton m_VFineSacleUpImageButton = null;
    ImageButton m_VFineSacleDownImageButton = null;
    ImageButton m_VRecoveryImageButton = null;
    ImageButton m_VReflashImageButton = null;

    // V2_FineButtonGroup
    RelativeLayout m_V2FineButtonGroupRelativeLayout = null;
    ImageButton m_VFineUpImageButton = null;
    ImageButton m_VFineDownImageButton = null;
    ImageButton m_VFineLeftImageButton = null;
    ImageButton m_VFineRightImageButton = null;

    // DrawView
    DrawView m_EditDrawView = null;
    
    LogManager LOG = null;  
	
    /**
     * Builds one text garnish item for each non-empty message in the bundle and appends it to
     * p_TextGarnishItemArrayList. The order is fixed: name, telephone, mobile phone, email,
     * website, company, title, misc, then to-someone, content type, from-someone. Returns 0 when
     * every present field succeeds or no field is present. Otherwise it returns the first nonzero
     * result from InitTextGarnishItem. The list is only appended to, never cleared here.
     */
    int CreateTextGarnishItemList(Bundle bundle, ArrayList<GarnishItem> p_TextGarnishItemArrayList)
    {
        int result = 0;

        //strText[BCI_TEXT_AREA_NAME]
        String strMSG = bundle.getString("BUNDLE_MSG_BCI_NAME");
        // A null string and an empty string both skip the field, so an absent key adds nothing.
        // Missing companion keys fall back to 0. That gives alignment 0, font size 0, color 0, and
        // a position at the draw view's bound origin.
        if(strMSG != null && strMSG.length() > 0)
        {
            // Only the name field is logged. LOG must be non-null whenever a name is present.
            LOG.e("name strMSG", strMSG);

            int	m_NameTextAlign = bundle.getInt("BUNDLE_MSG_BCI_NAME_ALIGN", 0);
            // Bundle positions are divided by m_ViewScale and then shifted by the draw view's
            // bound origin. For example, left 100 with scale 0.5 and GetBoundX 20 gives 100 / 0.5
            // + 20 = 220. m_ViewScale starts at 0.0f, so it must be set before this runs. Float
            // division by zero gives Infinity, or NaN when the stored value is also 0.
            float  m_NameTextBoxPosLeft = bundle.getFloat("BUNDLE_MSG_BCI_NAME_LEFT", 0) / m_ViewScale + m_EditDrawView.GetBoundX();
            float  m_NameTextBoxPosTop = bundle.getFloat("BUNDLE_MSG_BCI_NAME_TOP", 0) / m_ViewScale + m_EditDrawView.GetBoundY();
            int  m_NameTextSize = bundle.getInt("BUNDLE_MSG_BCI_NAME_FONT_SIZE", 0);
            int  m_NameTextColor = bundle.getInt("BUNDLE_MSG_BCI_NAME_FONT_COLOR", 0);

            // Every field uses the same type argument 3, an empty second string and false as the
            // last argument. Keep these identical across all eleven blocks when changing one of
            // them.
            GarnishItem oTextGarnishItem = new GarnishItem(PictureEditActivity.this, 3);
            result = InitTextGarnishItem(oTextGarnishItem, new PointF(m_NameTextBoxPosLeft, m_NameTextBoxPosTop), strMSG, "", m_NameTextSize, m_NameTextColor, m_NameTextAlign, false);

            // A nonzero result returns at once. Items added by earlier fields stay in the caller's
            // list, this item is not added, and later fields are never read.
            if(result != 0)
            {				
                return result;
            }		  	
            else
            {		  	
                p_TextGarnishItemArrayList.add(oTextGarnishItem);		  	
            }	
        }

        //strText[BCI_TEXT_AREA_TELEPHONE]
        strMSG = bundle.getString("BUNDLE_MSG_BCI_TELEPHONE");
        if(strMSG != null && strMSG.length() > 0)
        {
            int	m_TelTextAlign = bundle.getInt("BUNDLE_MSG_BCI_TELEPHONE_ALIGN", 0);
            // Same conversion as the name block. Each block reads its own key prefix, so a new
            // field needs its own _ALIGN, _LEFT, _TOP, _FONT_SIZE and _FONT_COLOR keys.
            float  m_TelTextBoxPosLeft = bundle.getFloat("BUNDLE_MSG_BCI_TELEPHONE_LEFT", 0) / m_ViewScale + m_EditDrawView.GetBoundX();
            float  m_TelTextBoxPosTop = bundle.getFloat("BUNDLE_MSG_BCI_TELEPHONE_TOP", 0) / m_ViewScale + m_EditDrawView.GetBoundY();
            int  m_TelTextSize = bundle.getInt("BUNDLE_MSG_BCI_TELEPHONE_FONT_SIZE", 0);
            int  m_TelTextColor = bundle.getInt("BUNDLE_MSG_BCI_TELEPHONE_FONT_COLOR", 0);

            GarnishItem oTextGarnishItem = new GarnishItem(PictureEditActivity.this, 3);
            result = InitTextGarnishItem(oTextGarnishItem, new PointF(m_TelTextBoxPosLeft, m_TelTextBoxPosTop), strMSG, "", m_TelTextSize, m_TelTextColor, m_TelTextAlign, false);

            if(result != 0)
            {				
                return result;
            }		  	
            else
            {		  	
                p_TextGarnishItemArrayList.add(oTextGarnishItem);		  	
            }	
        }

        //strText[BCI_TEXT_AREA_MOBILE_PHONE]
        strMSG = bundle.getString("BUNDLE_MSG_BCI_MOBILE_PHONE");
        if(strMSG != null && strMSG.length() > 0)
        {
            int	m_MobileTextAlign = bundle.getInt("BUNDLE_MSG_BCI_MOBILE_PHONE_ALIGN", 0);
            float  m_MobileTextBoxPosLeft = bundle.getFloat("BUNDLE_MSG_BCI_MOBILE_PHONE_LEFT", 0) / m_ViewScale + m_EditDrawView.GetBoundX();
            float  m_MobileTextBoxPosTop = bundle.getFloat("BUNDLE_MSG_BCI_MOBILE_PHONE_TOP", 0) / m_ViewScale + m_EditDrawView.GetBoundY();
            int  m_MobileTextSize = bundle.getInt("BUNDLE_MSG_BCI_MOBILE_PHONE_FONT_SIZE", 0);
            int  m_MobileTextColor = bundle.getInt("BUNDLE_MSG_BCI_MOBILE_PHONE_FONT_COLOR", 0);

            GarnishItem oTextGarnishItem = new GarnishItem(PictureEditActivity.this, 3);
            result = InitTextGarnishItem(oTextGarnishItem, new PointF(m_MobileTextBoxPosLeft, m_MobileTextBoxPosTop), strMSG, "", m_MobileTextSize, m_MobileTextColor, m_MobileTextAlign, false);

            if(result != 0)
            {				
                return result;
            }		  	
            else
            {		  	
                p_TextGarnishItemArrayList.add(oTextGarnishItem);		  	
            }	
        }

        //strText[BCI_TEXT_AREA_EMAIL]
        strMSG = bundle.getString("BUNDLE_MSG_BCI_EMAIL");
        if(strMSG != null && strMSG.length() > 0)
        {
            int	m_EmailTextAlign = bundle.getInt("BUNDLE_MSG_BCI_EMAIL_ALIGN", 0);
            float  m_EmailTextBoxPosLeft = bundle.getFloat("BUNDLE_MSG_BCI_EMAIL_LEFT", 0) / m_ViewScale + m_EditDrawView.GetBoundX();
            float  m_EmailTextBoxPosTop = bundle.getFloat("BUNDLE_MSG_BCI_EMAIL_TOP", 0) / m_ViewScale + m_EditDrawView.GetBoundY();
            int  m_EmailTextSize = bundle.getInt("BUNDLE_MSG_BCI_EMAIL_FONT_SIZE", 0);
            int  m_EmailTextColor = bundle.getInt("BUNDLE_MSG_BCI_EMAIL_FONT_COLOR", 0);

            GarnishItem oTextGarnishItem = new GarnishItem(PictureEditActivity.this, 3);
            result = InitTextGarnishItem(oTextGarnishItem, new PointF(m_EmailTextBoxPosLeft, m_EmailTextBoxPosTop), strMSG, "", m_EmailTextSize, m_EmailTextColor, m_EmailTextAlign, false);

            if(result != 0)
            {				
                return result;
            }		  	
            else
            {		  	
                p_TextGarnishItemArrayList.add(oTextGarnishItem);		  	
            }	
        }

        //strText[BCI_TEXT_AREA_WEBSITE]
        strMSG = bundle.getString("BUNDLE_MSG_BCI_WEBSITE");
        if(strMSG != null && strMSG.length() > 0)
        {
            int	m_WebsiteTextAlign = bundle.getInt("BUNDLE_MSG_BCI_WEBSITE_ALIGN", 0);
            float  m_WebsiteTextBoxPosLeft = bundle.getFloat("BUNDLE_MSG_BCI_WEBSITE_LEFT", 0) / m_ViewScale + m_EditDrawView.GetBoundX();
            float  m_WebsiteTextBoxPosTop = bundle.getFloat("BUNDLE_MSG_BCI_WEBSITE_TOP", 0) / m_ViewScale + m_EditDrawView.GetBoundY();
            int  m_WebsiteTextSize = bundle.getInt("BUNDLE_MSG_BCI_WEBSITE_FONT_SIZE", 0);
            int  m_WebsiteTextColor = bundle.getInt("BUNDLE_MSG_BCI_WEBSITE_FONT_COLOR", 0);

            GarnishItem oTextGarnishItem = new GarnishItem(PictureEditActivity.this, 3);
            result = InitTextGarnishItem(oTextGarnishItem, new PointF(m_WebsiteTextBoxPosLeft, m_WebsiteTextBoxPosTop), strMSG, "", m_WebsiteTextSize, m_WebsiteTextColor, m_WebsiteTextAlign, false);

            if(result != 0)
            {				
                return result;
            }		  	
            else
            {		  	
                p_TextGarnishItemArrayList.add(oTextGarnishItem);		  	
            }	
        }

        //strText[BCI_TEXT_AREA_COMPAMY]
        strMSG = bundle.getString("BUNDLE_MSG_BCI_COMPANY");
        if(strMSG != null && strMSG.length() > 0)
        {
            int	m_CompanyTextAlign = bundle.getInt("BUNDLE_MSG_BCI_COMPANY_ALIGN", 0);
            float  m_CompanyTextBoxPosLeft = bundle.getFloat("BUNDLE_MSG_BCI_COMPANY_LEFT", 0) / m_ViewScale + m_EditDrawView.GetBoundX();
            float  m_CompanyTextBoxPosTop = bundle.getFloat("BUNDLE_MSG_BCI_COMPANY_TOP", 0) / m_ViewScale + m_EditDrawView.GetBoundY();
            int  m_CompanyTextSize = bundle.getInt("BUNDLE_MSG_BCI_COMPANY_FONT_SIZE", 0);
            int  m_CompanyTextColor = bundle.getInt("BUNDLE_MSG_BCI_COMPANY_FONT_COLOR", 0);

            GarnishItem oTextGarnishItem = new GarnishItem(PictureEditActivity.this, 3);
            result = InitTextGarnishItem(oTextGarnishItem, new PointF(m_CompanyTextBoxPosLeft, m_CompanyTextBoxPosTop), strMSG, "", m_CompanyTextSize, m_CompanyTextColor, m_CompanyTextAlign, false);

            if(result != 0)
            {				
                return result;
            }		  	
            else
            {		  	
                p_TextGarnishItemArrayList.add(oTextGarnishItem);		  	
            }	
        }

        //strText[BCI_TEXT_AREA_TITLE]
        strMSG = bundle.getString("BUNDLE_MSG_BCI_TITLE");
        if(strMSG != null && strMSG.length() > 0)
        {
            int	m_TitleTextAlign = bundle.getInt("BUNDLE_MSG_BCI_TITLE_ALIGN", 0);
            float  m_TitleTextBoxPosLeft = bundle.getFloat("BUNDLE_MSG_BCI_TITLE_LEFT", 0) / m_ViewScale + m_EditDrawView.GetBoundX();
            float  m_TitleTextBoxPosTop = bundle.getFloat("BUNDLE_MSG_BCI_TITLE_TOP", 0) / m_ViewScale + m_EditDrawView.GetBoundY();
            int  m_TitleTextSize = bundle.getInt("BUNDLE_MSG_BCI_TITLE_FONT_SIZE", 0);
            int  m_TitleTextColor = bundle.getInt("BUNDLE_MSG_BCI_TITLE_FONT_COLOR", 0);

            GarnishItem oTextGarnishItem = new GarnishItem(PictureEditActivity.this, 3);
            result = InitTextGarnishItem(oTextGarnishItem, new PointF(m_TitleTextBoxPosLeft, m_TitleTextBoxPosTop), strMSG, "", m_TitleTextSize, m_TitleTextColor, m_TitleTextAlign, false);

            if(result != 0)
            {				
                return result;
            }		  	
            else
            {		  	
                p_TextGarnishItemArrayList.add(oTextGarnishItem);		  	
            }	
        }

        //strText[BCI_TEXT_AREA_MISC]
        strMSG = bundle.getString("BUNDLE_MSG_BCI_MISC");
        if(strMSG != null && strMSG.length() > 0)
        {
            int	m_MiscTextAlign = bundle.getInt("BUNDLE_MSG_BCI_MISC_ALIGN", 0);
            float  m_MiscTextBoxPosLeft = bundle.getFloat("BUNDLE_MSG_BCI_MISC_LEFT", 0) / m_ViewScale + m_EditDrawView.GetBoundX();
            float  m_MiscTextBoxPosTop = bundle.getFloat("BUNDLE_MSG_BCI_MISC_TOP", 0) / m_ViewScale + m_EditDrawView.GetBoundY();
            int  m_MiscTextSize = bundle.getInt("BUNDLE_MSG_BCI_MISC_FONT_SIZE", 0);
            int  m_MiscTextColor = bundle.getInt("BUNDLE_MSG_BCI_MISC_FONT_COLOR", 0);

            GarnishItem oTextGarnishItem = new GarnishItem(PictureEditActivity.this, 3);
            result = InitTextGarnishItem(oTextGarnishItem, new PointF(m_MiscTextBoxPosLeft, m_MiscTextBoxPosTop), strMSG, "", m_MiscTextSize, m_MiscTextColor, m_MiscTextAlign, false);

            if(result != 0)
            {				
                return result;
            }		  	
            else
            {		  	
                p_TextGarnishItemArrayList.add(oTextGarnishItem);		  	
            }	
        }

        //strText[GCI_TEXT_AREA_TO_SOMEONE]
        strMSG = bundle.getString("BUNDLE_MSG_GCI_TOSOMEONE");
        // Keys switch here from the BCI prefix to the GCI prefix. Both sets feed the same list, so
        // a bundle carrying both yields items from both, BCI ones first.
        if(strMSG != null && strMSG.length() > 0)
        {
            int	m_ToSomeoneTextAlign = bundle.getInt("BUNDLE_MSG_GCI_TOSOMEONE_ALIGN", 0);
            float  m_ToSomeoneTextBoxPosLeft = bundle.getFloat("BUNDLE_MSG_GCI_TOSOMEONE_LEFT", 0) / m_ViewScale + m_EditDrawView.GetBoundX();
            float  m_ToSomeoneTextBoxPostop = bundle.getFloat("BUNDLE_MSG_GCI_TOSOMEONE_TOP", 0) / m_ViewScale + m_EditDrawView.GetBoundY();
            int  m_ToSomeoneTextSize = bundle.getInt("BUNDLE_MSG_GCI_TOSOMEONE_FONT_SIZE", 0);
            int  m_ToSomeoneTextColor = bundle.getInt("BUNDLE_MSG_GCI_TOSOMEONE_FONT_COLOR", 0);

            GarnishItem oTextGarnishItem = new GarnishItem(PictureEditActivity.this, 3);
            result = InitTextGarnishItem(oTextGarnishItem, new PointF(m_ToSomeoneTextBoxPosLeft, m_ToSomeoneTextBoxPostop), strMSG, "", m_ToSomeoneTextSize, m_ToSomeoneTextColor, m_ToSomeoneTextAlign, false);

            if(result != 0)
            {				
                return result;
            }		  	
            else
            {		  	
                p_TextGarnishItemArrayList.add(oTextGarnishItem);		  	
            }	
        }

        //strText[GCI_TEXT_AREA_CONTENT_TYPE]
        strMSG = bundle.getString("BUNDLE_MSG_GCI_CONTENTTYPE");
        if(strMSG != null && strMSG.length() > 0)
        {
            int	m_ContentTypeTextAlign = bundle.getInt("BUNDLE_MSG_GCI_CONTENTTYPE_ALIGN", 0);
            float  m_ContentTypeTextBoxPosLeft = bundle.getFloat("BUNDLE_MSG_GCI_CONTENTTYPE_LEFT", 0) / m_ViewScale + m_EditDrawView.GetBoundX();
            float  m_ContentTypeTextBoxPostop = bundle.getFloat("BUNDLE_MSG_GCI_CONTENTTYPE_TOP", 0) / m_ViewScale + m_EditDrawView.GetBoundY();
            int  m_ContentTypeTextSize = bundle.getInt("BUNDLE_MSG_GCI_CONTENTTYPE_FONT_SIZE", 0);
            int  m_ContentTypeTextColor = bundle.getInt("BUNDLE_MSG_GCI_CONTENTTYPE_FONT_COLOR", 0);

            GarnishItem oTextGarnishItem = new GarnishItem(PictureEditActivity.this, 3);
            result = InitTextGarnishItem(oTextGarnishItem, new PointF(m_ContentTypeTextBoxPosLeft, m_ContentTypeTextBoxPostop), strMSG, "", m_ContentTypeTextSize, m_ContentTypeTextColor, m_ContentTypeTextAlign, false);

            if(result != 0)
            {				
                return result;
            }		  	
            else
            {		  	
                p_TextGarnishItemArrayList.add(oTextGarnishItem);		  	
            }	
        }

        //strText[GCI_TEXT_AREA_FROM_SOMEONE]
        strMSG = bundle.getString("BUNDLE_MSG_GCI_FROMSOMEONE");
        if(strMSG != null && strMSG.length() > 0)
        {
            int	m_FromSomeoneTextAlign = bundle.getInt("BUNDLE_MSG_GCI_FROMSOMEONE_ALIGN", 0);
            float  m_FromSomeoneTextBoxPosLeft = bundle.getFloat("BUNDLE_MSG_GCI_FROMSOMEONE_LEFT", 0) / m_ViewScale + m_EditDrawView.GetBoundX();
            float  m_FromSomeoneTextBoxPostop = bundle.getFloat("BUNDLE_MSG_GCI_FROMSOMEONE_TOP", 0) / m_ViewScale + m_EditDrawView.GetBoundY();
            int  m_FromSomeoneTextSize = bundle.getInt("BUNDLE_MSG_GCI_FROMSOMEONE_FONT_SIZE", 0);
            int  m_FromSomeoneTextColor = bundle.getInt("BUNDLE_MSG_GCI_FROMSOMEONE_FONT_COLOR", 0);

            GarnishItem oTextGarnishItem = new GarnishItem(PictureEditActivity.this, 3);
            result = InitTextGarnishItem(oTextGarnishItem, new PointF(m_FromSomeoneTextBoxPosLeft, m_FromSomeoneTextBoxPostop), strMSG, "", m_FromSomeoneTextSize, m_FromSomeoneTextColor, m_FromSomeoneTextAlign, false);

            if(result != 0)
            {				
                return result;
            }		  	
            else
            {		  	
                p_TextGarnishItemArrayList.add(oTextGarnishItem);		  	
            }	
        }

        return 0;
    }

    /**
     * Shows or hides the fine-adjust button groups. The first call looks up all four groups and
     * binds their listeners. After that the H1 layout field is non-null, so later calls skip the
     * lookups and listeners are never bound twice. The content view holding these ids must be set
     * before the first call, or findViewById returns null.
     */
    void ShowFineButtonGroup(boolean bShow)
    {
        if(m_H1FineButtonGroupRelativeLayout == null)
        {
            //H1_FineButton
            m_H1FineButtonGroupRelativeLayout = (RelativeLayout) findViewById(R.id.m_H1FineButtonGroupRelativeLayout);	
                
                m_HFineSacleDownImageButton = (ImageButton) findViewById(R.id.m_HFineSacleDownImageButton);		
                // Listeners read m_EditDrawView when pressed, not when bound, so the field must be
                // set before any button in these groups is pressed.
                m_HFineSacleDownImageButton.setOnClickListener(new View.OnClickListener() 
                {		
                    public void onClick(View v) 
                    {
                        // Each press changes the focused garnish's scale by a fixed 0.1 step. The
                        // V1 group sends the same values, so change both together.
                        m_EditDrawView.SetFocusGarnishScale(-0.1f);
                    }
                });
                
                m_HFineSacleUpImageButton = (ImageButton) findViewById(R.id.m_HFineSacleUpImageButton);		
                m_HFineSacleUpImageButton.setOnClickListener(new View.OnClickListener() 
                {		
                    public void onClick(View v) 
                    {
                        m_EditDrawView.SetFocusGarnishScale(0.1f);
                    }
                });
                
                m_HRecoveryImageButton = (ImageButton) findViewById(R.id.m_HRecoveryImageButton);		
                m_HRecoveryImageButton.setOnClickListener(new View.OnClickListener() 
                {		
                    public void onClick(View v) 
                    {
                        m_EditDrawView.Recovery();
                    }
                });
                
                m_HReflashImageButton = (ImageButton) findViewById(R.id.m_HReflashImageButton);		
                m_HReflashImageButton.setOnClickListener(new View.OnClickListener() 
                {		
                    public void onClick(View v) 
                    {
                        m_EditDrawView.Reflash();		
                    }
                });

            //H2_FineButton
            m_H2FineButtonGroupRelativeLayout = (RelativeLayout) findViewById(R.id.m_H2FineButtonGroupRelativeLayout);

                m_HFineDownImageButton = (ImageButton) findViewById(R.id.m_HFineDownImageButton);		
                m_HFineDownImageButton.setOnClickListener(new View.OnClickListener() 
                {		
                    public void onClick(View v) 
                    {
                        // Each press moves the focused garnish by 3.0 on a single axis. The V2
                        // group sends exactly the same values and must stay in step with this
                        // group.
                        m_EditDrawView.SetFocusGarnishTrans(0.0f, 3.0f);
                    }
                });
                
                m_HFineUpImageButton = (ImageButton) findViewById(R.id.m_HFineUpImageButton);		
                m_HFineUpImageButton.setOnClickListener(new View.OnClickListener()
                {		
                    public void onClick(View v) 
                    {
                        m_EditDrawView.SetFocusGarnishTrans(0.0f, -3.0f);
                    }
                });
                
                m_HFineLeftImageButton = (ImageButton) findViewById(R.id.m_HFineLeftImageButton);		
                m_HFineLeftImageButton.setOnClickListener(new View.OnClickListener()
                {		
                    public void onClick(View v) 
                    {
                        m_EditDrawView.SetFocusGarnishTrans(3.0f, 0.0f);
                    }
                });
                    
                m_HFineRightImageButton = (ImageButton) findViewById(R.id.m_HFineRightImageButton);		
                m_HFineRightImageButton.setOnClickListener(new View.OnClickListener()
                {		
                    public void onClick(View v) 
                    {
                        m_EditDrawView.SetFocusGarnishTrans(-3.0f, 0.0f);
                    }
                });

            //V1_FineButton
            m_V1FineButtonGroupRelativeLayout = (RelativeLayout) findViewById(R.id.m_V1FineButtonGroupRelativeLayout);	
                
                m_VFineSacleDownImageButton = (ImageButton) findViewById(R.id.m_VFineSacleDownImageButton);		
                m_VFineSacleDownImageButton.setOnClickListener(new View.OnClickListener() 
                {		
                    public void onClick(View v) 
                    {
                        m_EditDrawView.SetFocusGarnishScale(-0.1f);
                    }
                });
                
                m_VFineSacleUpImageButton = (ImageButton) findViewById(R.id.m_VFineSacleUpImageButton);		
                m_VFineSacleUpImageButton.setOnClickListener(new View.OnClickListener() 
                {		
                    public void onClick(View v) 
                    {
                        m_EditDrawView.SetFocusGarnishScale(0.1f);
                    }
                });
                
                m_VRecoveryImageButton = (ImageButton) findViewById(R.id.m_VRecoveryImageButton);		
                m_VRecoveryImageButton.setOnClickListener(new View.OnClickListener() 
                {		
                    public void onClick(View v) 
                    {
                        m_EditDrawView.Recovery();
                    }
                });
                
                m_VReflashImageButton = (ImageButton) findViewById(R.id.m_VReflashImageButton);		
                m_VReflashImageButton.setOnClickListener(new View.OnClickListener() 
                {		
                    public void onClick(View v) 
                    {
                        m_EditDrawView.Reflash();		
                    }
                });

            //V2_FineButton
            m_V2FineButtonGroupRelativeLayout = (RelativeLayout) findViewById(R.id.m_V2FineButtonGroupRelativeLayout);

                m_VFineDownImageButton = (ImageButton) findViewById(R.id.m_VFineDownImageButton);		
                m_VFineDownImageButton.setOnClickListener(new View.OnClickListener() 
                {		
                    public void onClick(View v) 
                    {
                        m_EditDrawView.SetFocusGarnishTrans(0.0f, 3.0f);
                    }
                });
                
                m_VFineUpImageButton = (ImageButton) findViewById(R.id.m_VFineUpImageButton);		
                m_VFineUpImageButton.setOnClickListener(new View.OnClickListener() 
                {		
                    public void onClick(View v) 
                    {
                        m_EditDrawView.SetFocusGarnishTrans(0.0f, -3.0f);
                    }
                });
                
                m_VFineLeftImageButton = (ImageButton) findViewById(R.id.m_VFineLeftImageButton);		
                m_VFineLeftImageButton.setOnClickListener(new View.OnClickListener() 
                {		
                    public void onClick(View v) 
                    {
                        m_EditDrawView.SetFocusGarnishTrans(3.0f, 0.0f);
                    }
                });
                    
                m_VFineRightImageButton = (ImageButton) findViewById(R.id.m_VFineRightImageButton);		
                m_VFineRightImageButton.setOnClickListener(new View.OnClickListener() 
                {		
                    public void onClick(View v) 
                    {
                        m_EditDrawView.SetFocusGarnishTrans(-3.0f, 0.0f);
                    }
                });            
        }
		
        // Hiding clears all four groups whatever the orientation.
        if(!bShow)
        {
            m_H1FineButtonGroupRelativeLayout.setVisibility(View.GONE);
            m_H2FineButtonGroupRelativeLayout.setVisibility(View.GONE);
            m_V1FineButtonGroupRelativeLayout.setVisibility(View.GONE);
            m_V2FineButtonGroupRelativeLayout.setVisibility(View.GONE);
        }
        else
        {
            // Showing picks one pair by the draw view's orientation and hides the other pair.
            // After this call either the H pair or the V pair is visible, never both.
            if(m_EditDrawView.IsVertical())
            {
                m_H1FineButtonGroupRelativeLayout.setVisibility(View.GONE);
                m_H2FineButtonGroupRelativeLayout.setVisibility(View.GONE);
                m_V1FineButtonGroupRelativeLayout.setVisibility(View.VISIBLE);
                m_V2FineButtonGroupRelativeLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                m_H1FineButtonGroupRelativeLayout.setVisibility(View.VISIBLE);
                m_H2FineButtonGroupRelativeLayout.setVisibility(View.VISIBLE);
                m_V1FineButtonGroupRelativeLayout.setVisibility(View.GONE);
                m_V2FineButtonGroupRelativeLayout.setVisibility(View.GONE);
            }
        }
    }
}
