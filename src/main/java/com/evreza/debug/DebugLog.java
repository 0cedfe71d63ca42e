/*
 * Central table of per-component debug switches, one public static final int per screen, utility
 * or subsystem, grouped by banner rules into shared services, activities and helpers. Each switch
 * holds 0 or 1; the ones set to 1 are UploadThread, BurnFirmwareActivity, DownloadCenterActivity,
 * HitiWebView and UPLOAD_CLOUD_ALBUM. The class has no methods or mutable state, so other code can
 * only read these values as constants.
 */
package com.evreza.debug;

/**
 * Every field is a static final int initialised with a literal, so Java treats it as a
 * compile-time constant and copies its value into each class that reads it; after changing a
 * switch, the classes that read it must be recompiled before the new value takes effect. A new
 * component gets its own field here, set to 0 or 1 like the rest.
 */
public class DebugLog {

	// MAKE_PHOTO
	public final static int MAKE_PHOTO_DEBUG_LOG = 0;
	
    // ADVideoView
    public final static int ADVideoView_DEBUG_LOG = 0 ;

    // EDMView
    public final static int EDMView_DEBUG_LOG = 0;
    
    // EDMPlayController
    public final static int EDMPlayController_DEBUG_LOG = 0;

    // IAB(InApp Billing)
    public final static int IAB_DEBUG_LOG = 0 ;

    // HitiPPR_PrinterCommand
    public final static int HitiPPR_PrinterCommand_DEBUG_LOG = 0 ;

    // WifiAutoConnect
    public final static int WifiAutoConnect_DEBUG_LOG = 0 ;

    //UploadThread
    public final static int UploadThread_DEBUG_LOG = 1 ;

    //GlobalVariable
    public final static int GlobalVariable_DEBUG_LOG = 0 ;

    //DrawView
    public final static int DrawView_DEBUG_LOG = 0;

    //Time out
    public final static int TIMEOUT_DEBUG_LOG = 0 ;

    //GCM
    public final static int GCM_DEBUG_LOG = 0 ;

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    //MainActivity
    public final static int MainActivity_DEBUG_LOG = 0 ;

    //InfoActivity
    public final static int InfoActivity_DEBUG_LOG = 0 ;
    
    //Deals(OtherActivity)
    public final static int OtherActivity_DEBUG_LOG = 0 ;
    
    //GalleryActivity
    public final static int GalleryActivity_DEBUG_LOG = 0 ;
    
    //AlbumActivity
    public final static int AlbumActivity_DEBUG_LOG = 0 ;

    //SelectSourceAlbumActivity
    public final static int SelectSourceAlbumActivity_DEBUG_LOG = 0 ;
    
    //PictureEditActivity
    public final static int PictureEditActivity_DEBUG_LOG = 0 ;
    
    //CollageActivity
    public final static int CollageActivity_DEBUG_LOG = 0 ;
    
    //SnowGlobeActivity
    public final static int SnowGlobeActivity_DEBUG_LOG = 0 ;
    
    //PrinterAcitivity
    public final static int PrinterActivity_DEBUG_LOG = 0 ;
    
    //SelectSettingActivity
    public final static int SelectSettingActivity_DEBUG_LOG = 0 ;

    //MemberActivity
    public final static int MemberActivity_DEBUG_LOG = 0 ;

    //SettingActivity
    public final static int SettingActivity_DEBUG_LOG = 0 ;
    
    //SetAutoPowerOffActivity
    public final static int SetAutoPowerOffActivity_DEBUG_LOG = 0 ;
    
    //BurnFirmwareActivity
    public final static int BurnFirmwareActivity_DEBUG_LOG = 1 ;
    
    //DownloadCenterActivity
    public final static int DownloadCenterActivity_DEBUG_LOG = 1 ;
    
    
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //CheckPrintingCountUtility
    public final static int CheckPrintingCountUtility_DEBUG_LOG = 0 ;
    
    //ForceVerifyActivity
    public final static int ForceVerifyActivity_DEBUG_LOG = 0;

    // OADCItemUtility
    public final static int OADCItemUtility_DEBUG_LOG = 0;

    // PrinterWifiSettingActivity
    public final static int PrinterWifiSettingActivity_DEBUG_LOG = 0;

    //Animation
    public final static int ANIMATION_DEBUG_LOG = 0 ;

    // PrintService
    public final static int PrintService_DEBUG_LOG = 0 ;
   
    //DragSlidingDrawer
    public final static int DragSlidingDrawer_DEBUG_LOG = 0 ;
   
   //OfflineADDownloadInfoUtility
    public final static int OfflineADDownloadInfoUtility_DEBUG_LOG = 0 ;
    
    //GarnishItem
    public final static int GarnishItem_DEBUG_LOG = 0 ;
    
    //GarnishItemXMLSAXParser
    public final static int GarnishItemXMLSAXParser_DEBUG_LOG = 0 ;
    
    //GreetingCardInfoActivity
    public final static int GreetingCardInfoActivity_DEBUG_LOG = 0 ;
   
    //BusinessCardInfo
    public final static int BusinessCardInfoActivity_DEBUG_LOG = 0 ;
   
    //JSCommand
    public final static int JSCommand_DEBUG_LOG = 0 ;
   
    //HitiWebView
    public final static int HitiWebView_DEBUG_LOG = 1 ;
    
    //PRINTING_INFO
    public final static int PrintingInfoUtility_DEBUG_LOG = 0 ;
    
    //WIFI_CONNECT LOG
    public final static int WifiConnect_DEBUG_LOG = 0 ;
    
    //Job Schedule
    public final static int JOB_SCHEDULE_DEBUG_LOG = 0 ;
   
    //NFC LISTENER
    public final static int NFC_LISTENER_DEBUG_LOG = 0;
    
    //NFC WRITE
    public final static int NFC_WRITE_DEBUG_LOG = 0;

    //NFC INFO
    public final static int NFC_INFO_DEBUG_LOG = 0;

    //Live Printer Location
    public final static int LOCATION_DEBUG_LOG = 0;
    
    // Receiver
    public final static int RECEIVER_DEBUG_LOG = 0;

    /**
     * From here to the end the switches carry no label comment, so the field name alone identifies
     * the component.
     */
    public final static int GarnishSecurity_DEBUG_LOG = 0;

    public final static int CloudSettingActivity_DEBUG_LOG = 0;

    /**
     * Holds 1 while its neighbours in this group hold 0, matching the upload-thread switch near
     * the top.
     */
    public final static int UPLOAD_CLOUD_ALBUM_DEBUG_LOG =1;

    public final static int ThumbnailLoader_DEBUG_LOG = 0;

    /**
     * Last entry; like the other view and loader switches in this unlabelled group it holds 0.
     */
    public final static int CollageView_DEBUG_LOG = 0;
}
