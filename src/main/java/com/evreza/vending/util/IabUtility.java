/*
 * Runs a Google Play coupon purchase as a chain of callbacks. StartIAB checks for root and a
 * decoded public key, creates the billing helper and the app-server helper, and asks the server
 * for the coupon total. Billing setup, the server's product ID list, Play details and inventory,
 * and the product list then follow in turn. Any owned but unconsumed purchase is first recorded on
 * the server and then consumed on Play, one at a time, before the total is fetched again.
 * mFlowType decides where the shared callbacks branch, and m_IabPurchasing marks when price taps
 * are ignored.
 */
package com.evreza.vending.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evreza.Flurry.FlurryUtility;
import com.evreza.jni.hello.Hello;
import com.evreza.prinfan.R;
import com.evreza.ui.cacheadapter.viewholder.BaseViewHolder;
import com.evreza.utility.CheckRoot;
import com.evreza.utility.FileUtility;
import com.evreza.utility.LogManager;
import com.evreza.utility.MobileInfo;

import java.io.File;
import java.util.ArrayList;

/**
 * Holds all state for one billing session. The host activity passes its results to
 * onActivityResult so that the helper can finish a launched purchase.
 */
public class IabUtility 
{
	/**
	 * Created in StartIAB and set to null by CloseHelper. Most callbacks test it for null, so a
	 * disposed session stops at its next step.
	 */
	IabHelper mHelper;
	
	/**
	 * Trace buffer built by LogFile and AddLog and written to mSavePath by SaveLog.
	 */
	String strErrorMessage=""; //for log 
	/**
	 * While this is false, LogFile, AddLog and SaveLog return at once, so nothing is buffered or
	 * written.
	 */
	boolean bIabTrace=false; //for log on/off switch
	
    IabServerHelper m_ServerHelper=null; // Hiti server helper
    Purchase m_ErrorPurchace = null;
    
    ListView m_ProductListView=null;
    /**
     * Replaced every time PrepareProductList runs. A new coupon total in the Show_product_list
     * flow calls notifyDataSetChanged on it.
     */
    IABAdapter m_IABAdapter=null;

	Context m_Context=null;
	onIabUIListener m_onIabUIListener=null;
	
	/**
	 * Set through SetWaitingCircle, and directly on a price tap. IsIabBusy reads it so that taps
	 * are ignored while a flow is running.
	 */
	boolean m_IabPurchasing=false; //true: purchasing or consuming
	
	String mSavePath = ""; // log file path
	/**
	 * Read by onGetIabTotalCouponFinish and onQueryInventoryFinished to choose the next step.
	 * SetFlowType replaces the whole object.
	 */
	FlowType mFlowType = new FlowType(Type.Show_product_list);
	
	// 要 track 的 PID::用 IamgeButton.ID 對照是哪個PID
	ArrayList<String> mFlurryTackList=null; //每個 ID 對應的 PID
	
	LogManager LOG=null;			
	String TAG=null;

	static final int RC_REQUEST = 10001; // (arbitrary) request code for the purchase flow  	
	
	public IabUtility(Context context, onIabUIListener UIListener)
	{
		m_Context=context;
		m_onIabUIListener=UIListener;
		
        LOG = new LogManager(0);
		TAG="IABPurchase";

		// Built once per instance from the SD app root and a timestamp, so the name has the form
		// <root>/iab_<stamp>.txt.
		mSavePath = FileUtility.GetSDAppRootPath(m_Context) + File.separator + "iab_" +  MobileInfo.GetTimeStamp() +  ".txt";
		LOG.i(TAG, "IabUtility");
        if(m_onIabUIListener!=null)
        	m_ProductListView=m_onIabUIListener.SetProductList();
	}	
	
	private void ShowError(String message)
	{
        // The wait screen is cleared first, so the busy flag drops even when the alert below is
        // suppressed.
        SetWaitingCircle(false);
				
        // After CloseHelper the helper is null, so late failures end without an alert.
        if (mHelper == null) return;    
        
        if(m_onIabUIListener!=null)
        	m_onIabUIListener.AlertMessage(message);
	}
	
	private void SetWaitingCircle(boolean isTrue)
	{
        LOG.i(TAG, "SetWaitingCircle " + isTrue);
		
        // The busy flag follows the wait screen, so every path that hides the spinner also lets
        // price taps through again.
        SetIabPuchasing(isTrue);
                
        if(m_onIabUIListener!=null)        
        	m_onIabUIListener.SetWaitScreen(isTrue);		
	}
	
    /*****************************************************************
     * 
     *    Level 1: StartIAB
     *    
     ****************************************************************/		
    //this is main function for in app billing
    //it first gets total coupon from hiti server, then checks IAB support from google server,
    //then gets pid list from hiti server and prepares product list
    public void StartIAB()
    {
    	LogFile("[0] StartIAB");
    	
    	//check Device is rooted or not
    	if( CheckRoot.isDeviceRooted() )
    	{
    		// Told directly: ShowError stays quiet while no helper exists, as it does here.
    		SetWaitingCircle(false);
    		if(m_onIabUIListener!=null) m_onIabUIListener.AlertMessage( new IabResult(m_Context, IabError.IAB_ERROR_DEVICE_ROOTED).getMessage() );
    		return;
    	}
    	
        // decode the public key and check it
        String base64EncodedPublicKey, compareString;
        try {
        base64EncodedPublicKey = IabTest.GetAPIEncode(m_Context);
        base64EncodedPublicKey = IabTest.xorDecrypt( base64EncodedPublicKey, Hello.SayGoodBye(m_Context,5916));
        compareString = IabTest.xorDecrypt( Hello.SayGoodBye(m_Context,262), Hello.SayGoodBye(m_Context,5916) );
        } catch( UnsatisfiedLinkError e ) { // no native key library: the purchase ends here, told like a bad key
        	SetWaitingCircle(false);
        	if(m_onIabUIListener!=null) m_onIabUIListener.AlertMessage( new IabResult(m_Context, IabError.IAB_ERROR_PUBLIC_KEY_FAIL).getMessage() );
        	return;
        }
        if ( !base64EncodedPublicKey.contains(compareString) )
        {
    		ShowError( new IabResult(m_Context, IabError.IAB_ERROR_PUBLIC_KEY_FAIL).getMessage() );
    		return;	
        }
        
        LogFile("verify!\n" +  base64EncodedPublicKey);
        
        // Create the helper, passing it our context and the public key to verify signatures with
        mHelper = new IabHelper(m_Context, base64EncodedPublicKey);
        // The server helper shares the billing helper and reports every reply through
        // m_IabServerHelperListener.
        m_ServerHelper = new IabServerHelper(m_Context, mHelper, m_IabServerHelperListener);
        
        mHelper.enableDebugLogging(false);//SDK debug      
        m_ServerHelper.enableDebugLogging(false);//server debug
		
		SetWaitingCircle(true);
		// Initial_LoginVerify makes the coupon-total reply go on to billing setup instead of
		// ending the wait.
		SetFlowType(Type.Initial_LoginVerify, null);
		
		// The coupon total is fetched before billing setup. A USER_INVALID reply there logs the
		// user out instead of going on.
		GetTotalCouponFromHitiServer(); // step 1	
    }
	
    /*****************************************************************
     * 
     *    Level 0: Check IAB support or not
     *    
     ****************************************************************/	
    void CheckInAppBillingSupport()
    {
    	LogFile("(0.3) CheckInAppBillingSupportFromGoogleServer");
    	
    	// The setup result arrives in mSetupFinishedListener, which moves on to the server SKU
    	// list.
    	mHelper.startSetup(mSetupFinishedListener);    	
    }
    
	// 0.3 Listener for in app billing support utility setup finished
    private IabHelper.OnIabSetupFinishedListener mSetupFinishedListener = new IabHelper.OnIabSetupFinishedListener() 
    {
        public void onIabSetupFinished(IabResult result) 
        {   
            LogFile("(0.3) onIabSetupFinished: " + result.toString() );        
            
            // A failed setup, or a helper disposed in the meantime, stops here with the wait
            // screen cleared.
            if ( !result.isSuccess() || (mHelper == null) ) 
            {
            	ShowError( result.toString() );
                return;
            }  
            
            GetSkuIDfromHitiServer(); // step 2
        }
        
    	public void SetErrorMessage(String message)
    	{
    		AddLog(message);
    	}
    };    

    /*****************************************************************
     * 
     *    Level 1: Get PID List
     *    
     ****************************************************************/
    private void GetSkuIDfromHitiServer()
    {
    	LogFile("(1) GetSkuIDfromHitiServer");   	
    	// With Show_product_list, the inventory callback builds the rows, and the later
    	// coupon-total reply only ends the wait.
    	SetFlowType(Type.Show_product_list, null);
    	
    	if( m_ServerHelper != null )
    	{
    		m_ServerHelper.GetSkuListOnServer();
    	}
    	else
    	{
    		SetWaitingCircle(false);
    	}
    }
    
    /*****************************************************************
     * 
     *    Level 2: callbacks from hiti server helper
     *    
     ****************************************************************/    
	IabServerHelper.IabServerHelperListener m_IabServerHelperListener=new IabServerHelper.IabServerHelperListener()
	{
        // (1) Callback for sku list from hiti server finished
		public void onGetSkuListOnServerFinished(IabResult result,
				ArrayList<IabServerToken> skuServerList) 
		{
            LogFile("(1) Get SkuList On hiti Server Finished, "
            		+ ( (result.isSuccess())? "sku size: " + skuServerList.size(): result.getMessage() ) );
			
            // Failure or disposal ends here. Success goes on to Play details for the server SKUs.
            if ( result.isFailure() || (mHelper == null) ) 
            {
            	ShowError( result.toString() );
                return;
            } 
            
			// An empty server list is reported as an error instead of being shown as an empty
			// product list.
			if(skuServerList.isEmpty())
			{ ShowError( new IabResult(m_Context, IabError.SERVER_ERROR_PID_LIST_EMPTY).getMessage() ); }
			else
			{ 
				GetSkuDetailAndCheckLockProduct(skuServerList); // step 3
			}				
		}		
		
		// (1)failed callback for error
		public void SetErrorMessage(String message)
    	{
    		AddLog(message);
    	}
    	
        // (4) Callback to record the orderID to Hiti server
		public void onSaveOrderIDtoServerFinished(IabResult result, Purchase purchase) 
		{
            LogFile("(5) on Save OrderID to Server Finished " + ( (result.isSuccess())? purchase.getSku() : result.getMessage() ) );
            
            // The purchase is consumed only after the server has recorded its order. A server
            // failure therefore leaves the Play purchase unconsumed.
            if ( result.isFailure() || (m_ServerHelper == null) || (mHelper == null) ) 
            {
                ShowError(result.getMessage());
                return;
            }  
            
            ConsumePurchasedItemToGoogle(purchase);//step 6
		}

        // (5) Callback to on get total coupon from hiti server finished
		public void onGetIabTotalCouponFinish(IabResult result, int totalCoupon) 
		{
            LogFile("(7) onGetIabTotalCouponFinish total number: " + ( (result.isSuccess())? totalCoupon : "\n" + result.getMessage() ) );
            
            if ( (mHelper == null) || result.isFailure() ) 
            {
                // USER_INVALID sends the UI to Logout without an alert. Any other failure shows
                // its message.
                if(result.getCode() == IabError.IAB_ERROR_USER_INVALID)
                {SetWaitingCircle(false);
                if(m_onIabUIListener!=null)         	
                	m_onIabUIListener.Logout();}
                else	
                	{ShowError( result.getMessage() );}
                return;
            }
            
        	if(m_onIabUIListener!=null)      	
        		m_onIabUIListener.ShowTotalCoupon(totalCoupon);
            
            LOG.v(TAG, "GetFlowType: "+GetFlowType().GetType());
            // Branch by flow. Initial_LoginVerify goes on to billing setup. Show_product_list and
            // Consume_After_puchase end the wait with the new total. Check_Before_puchase arrives
            // here only after no unconsumed item is left, and it starts the purchase for the
            // stored PID.
            if(GetFlowType().GetType() == Type.Initial_LoginVerify)
            {
            	CheckInAppBillingSupport();
            }
            else if(GetFlowType().GetType() == Type.Show_product_list)
            {
                SetWaitingCircle(false);
                
            	// Rows are redrawn after the total changes.
            	if(m_IABAdapter!=null)
            		m_IABAdapter.notifyDataSetChanged();                		
            }
            else if(GetFlowType().GetType() == Type.Consume_After_puchase)
            {
            	SetWaitingCircle(false);
            }
            else if(GetFlowType().GetType() == Type.Check_Before_puchase)
            { 
            	GetPayLoadBeforePurchase( GetFlowType().GetPID() );//開始購買流程step1
            }
		}
		
        // (6) Callback for Set Payload On Hiti Server Before Purchase finished
		public void onSetPayLoadToServerFinished(IabResult result, String payLoad, String productID)
		{
            LogFile("(8) Set PayLoad To Server Finished: " + ( (result.isSuccess())? " PID: " + productID : result.getMessage() ) );
            
            if ( (mHelper == null) || result.isFailure() ) 
            {
                ShowError( result.getMessage() );
                return;
            }
            // The payload the server stored is handed to Play along with the purchase.
            PurchaseItemToGoogle(productID, payLoad);
		}		
	};    

	
    /*****************************************************************
     * 
     *    Level 1: 透過 InventoryAndSkuList 取得 Google 的 skulist, 
     *    再與 Server 的 sku list 做比對, 最後印出 UI
     *    
     ****************************************************************/
    private void GetSkuDetailAndCheckLockProduct(ArrayList<IabServerToken> skuServerList)
    {
    	// With no UI listener there is no list to fill, so the flow just ends.
    	if(m_onIabUIListener!=null)
    	{
    		LogFile("(2) GetSkuDetailFromGoogle");
	    	// The first argument is true here and false in the pre-purchase check, which passes no
	    	// server list. The reply reaches mPlayInventoryAndSkuListDoneListener either way.
	    	mHelper.GetPlaySkuAndInventoryList(true, skuServerList, mPlayInventoryAndSkuListDoneListener	); // step 4
    	}
    	else
    	{ SetWaitingCircle(false); }
    }
    
    // (4) Google Sku Detail callback
    IabHelper.QueryInventoryFinishedListener mPlayInventoryAndSkuListDoneListener = new IabHelper.QueryInventoryFinishedListener() 
    {
        public void onQueryInventoryFinished(IabResult result,Inventory inventory, ArrayList<IabServerToken> matchedSkuList) 
        {
            LogFile("(2) onQueryInventoryFinished, " + result.getMessage());

            // if we were disposed of in the meantime, quit.
            if ( result.isFailure() || (mHelper == null) ) 
            {
            	ShowError(result.toString());
                return;
            }
            
            // The inventory is stored on the server helper so that onConsumeFinished can later
            // take consumed purchases out of it.
            m_ServerHelper.SetInventory(inventory);
            
            // Only the list flow draws rows. The pre-purchase check goes straight to settling
            // leftover purchases.
            if(GetFlowType().GetType() == Type.Show_product_list)
            {PrepareProductList(inventory, matchedSkuList);} // step 5
            else
            {
            	HaveAnyUnConsumedProduct(inventory, false); // step 3.1
            }
        }
        
		public void SetErrorMessage(String message)
    	{
    		AddLog(message);
    	}        
    };
	
    void PrepareProductList(Inventory inventory, ArrayList<IabServerToken> matchedSkuList)
    {
		LogFile("(10) PrepareProductList sku size: " + ( (matchedSkuList==null)? "" : matchedSkuList.size() ) );
		
    	// One entry per matched SKU, looked up in the inventory, so an empty match list gives the
    	// error below.
    	ArrayList<SkuDetails> PlaySkuList=new ArrayList<SkuDetails>();
    	for(IabServerToken tempToken : matchedSkuList)
    	{
    		SkuDetails tempDetails = inventory.getSkuDetails(tempToken.GetProductID());
    		PlaySkuList.add( tempDetails );
    	}
		
		if( PlaySkuList.size() == 0 )
		{
			ShowError( new IabResult(m_Context, IabError.IAB_ERROR_GOOGLE_SKU_DETAIL_EMPTY).getMessage() );
			return;			
		}

    	if(m_ProductListView!=null)
	    {	    	
			if(m_IABAdapter!=null)
			{
				m_ProductListView.setAdapter(null);//detach the previous adapter before replacing it
				m_IABAdapter=null;
			}			    	
			// The adapter reads the first entry's price for the currency sign, and the empty check
			// above ensures that entry exists.
			m_IABAdapter=new IABAdapter(PlaySkuList);
			m_ProductListView.setAdapter(m_IABAdapter);
			m_ProductListView.setVisibility(View.VISIBLE);
	    }    	

		// Leftover purchases are settled even after the list is shown.
		HaveAnyUnConsumedProduct(inventory, false); // step 3.1
    }	
    
    /*****************************************************************
     * 
     *    Level 1: Have any UnConsumed product?
     *    
     ****************************************************************/    
    private void HaveAnyUnConsumedProduct(Inventory inventory, boolean isConsume)
    {
        LogFile("(3.1) HaveAnyUnConsumedProduct consume yet? " + isConsume);
        
        // Only one purchase is handled per pass. onConsumeFinished calls back here, so several
        // purchases are settled one after another. With none left, the coupon total is refreshed,
        // and FlowType decides there whether the flow ends or buys.
        if(inventory.HavePurchaseItem()) // have payed but not consumed item
        {
        	Purchase tempPurchase = inventory.getPurchase(0);
            RedeemCoupon(tempPurchase); // redeem the unconsumed item first
        }
        else
        {
        	GetTotalCouponFromHitiServer(); //step 7   	
        }
    }
    
    void VerifyPayloadWithServer1(Purchase tempPurchase)
    {
    }
    
    /*****************************************************************
     * 
     *    Level 0: 執行紀錄Record OrderID to Hiti Server for redeem Coupon
     *    
     ****************************************************************/    
    private void RedeemCoupon(Purchase tempPurchase)
    {
    	LogFile("(5) Record OrderID to Hiti Server for redeem Coupon after verify payload: ");
    	if( m_ServerHelper != null )
    	{		
    		// The reply comes to onSaveOrderIDtoServerFinished, which then consumes the purchase
    		// on Play.
    		m_ServerHelper.RedeemCoupon(tempPurchase);
    	}
    	else
    	{SetWaitingCircle(false);}
    }
	
    /*****************************************************************
     * 
     *    Level 0: 執行Consume Purchased Item To google Server
     *    
     ****************************************************************/
    private void ConsumePurchasedItemToGoogle(Purchase mPurchase)
    {
        LogFile("(6) Consume PurchasedItem To GoogleServer, PID: " + mPurchase.getSku());
        if(mHelper!=null)
        	mHelper.consumeAsync(mPurchase, mConsumeFinishedListener);
        else
        	{SetWaitingCircle(false);}
    }
    
	// (5) on Consume Purchased Item Finished
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() 
    {
        public void onConsumeFinished(Purchase tempPurchase, IabResult result) 
        {
            LogFile("(6) onConsumeFinished: " + ( (result.isSuccess())? tempPurchase.getSku() : result.getMessage() ) );
            
            // On success, the first purchase in the stored inventory is removed and the check
            // repeats for any that are left. A failure or a missing server helper ends with
            // ShowError.
            if (result.isSuccess() && (m_ServerHelper != null)) 
            {
	            	Inventory tempInventory = m_ServerHelper.GetInventory();
	            	if(tempInventory.HavePurchaseItem())
	            	{
	            		tempInventory.RemovePurchase();
	            		m_ServerHelper.SetInventory(tempInventory);
	            	}	            	
	            	HaveAnyUnConsumedProduct(tempInventory, true);//確認是否還有未 Consume 的 item
	            }
	        else 
	        {
	        	ShowError(result.getMessage());
	        }
	    }
        
		public void SetErrorMessage(String message)
    	{
    		AddLog(message);
    	}	    
    };  
       
    /*****************************************************************
     * 
     *    Level 1: Get total coupon from hiti server
     *    
     ****************************************************************/        
    private void GetTotalCouponFromHitiServer()
    {
    	LogFile("(7) Get Total coupon on hiti server");
    	
    	if( m_ServerHelper != null )
    	{
    		// The reply goes to onGetIabTotalCouponFinish, which branches on FlowType.
    		m_ServerHelper.GetIabTotalCouponOnServer();
    	}
    	else
    	{SetWaitingCircle(false);}
    }   
 
    /*****************************************************************
     * 
     *    Level 0: purchase current item
     *    record payload on server
     *    
     ****************************************************************/        
    private void GetPayLoadBeforePurchase(String PID)
    {
    	LogFile("(8) Record PayLoad ToServer before purchase, PID: " + PID);
        // A missing listener, server helper or PID clears the busy state without an alert.
        if (m_onIabUIListener == null || m_ServerHelper == null || PID == null) 
        {
        	SetWaitingCircle(false);
            return;
        }
    	
    	// The reply goes to onSetPayLoadToServerFinished, which launches the Play purchase.
    	m_ServerHelper.SetPayLoadOnHitiServerBeforePurchase(PID);
    } 
    
    /*****************************************************************
     * 
     *    Level 0: purchase item on google play
     *    
     ****************************************************************/       
    private void PurchaseItemToGoogle(String PID, String payload)
    {
    	LogFile("(9) Purchase Item To Google, PID: " + PID);
    	
    	if (m_onIabUIListener != null)
    	{
    		// m_Context is cast to Activity, so a non-Activity context throws ClassCastException
    		// here. The result comes back through onActivityResult to mPurchaseFinishedListener.
    		mHelper.launchPurchaseFlow((Activity)m_Context, PID, RC_REQUEST, mPurchaseFinishedListener, payload);//step 8
        }
    }
    
	// (7) Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() 
    {
        public void onIabPurchaseFinished(IabResult result, Purchase tempPurchase) 
        {
            LogFile("(9) onIabPurchaseFinished " + ( (result.isSuccess())? tempPurchase.getSku() : result.getMessage() ) );
            
            // if we were disposed of in the meantime, quit.
            if ( (mHelper == null) || result.isFailure() || (tempPurchase == null) ) 
            {
                ShowError( result.getMessage());
                return;
            }
            
            // Consume_After_puchase makes the later coupon-total reply only end the wait instead
            // of buying again.
            SetFlowType(Type.Consume_After_puchase, null);
            
            RedeemCoupon(tempPurchase);//  exe 0.1-1 
        }
        
		public void SetErrorMessage(String message)
    	{
    		AddLog(message);
    	}        
    };
    
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        // After CloseHelper the result is left for the caller to handle.
        if(mHelper == null) return false;

        // Pass on the activity result to the helper for handling
        return mHelper.handleActivityResult(requestCode, resultCode, data);
    }    
    
    Purchase GetErrorPurchase()
    {
    	return m_ErrorPurchace;
    }
    
    /**
     * Pairs the flow step with a product ID, which SetFlowType fills only for
     * Check_Before_puchase. That ID is bought once leftover purchases are settled.
     */
    class FlowType
    {
    	Type mType = Type.Show_product_list; // process step
    	String mPID = null;
    	public FlowType(Type type)
    	{
    		mType = type;
    	}
    	void SetPID(String PID)
    	{
    		mPID = PID;
    	}
    	
    	String GetPID()
    	{
    		return mPID;
    	}    	
    	Type GetType()
    	{
    		return mType;
    	}
    }
    
    enum Type
    {
    	Initial_LoginVerify,
    	Show_product_list,
    	Check_Before_puchase,  // check unconsumed item before purchase a new item
    	Consume_After_puchase,
    }    
    
    /**
     * Row adapter for the Play SKU list. Each row's price button starts the pre-purchase check.
     */
    public class IABAdapter extends BaseAdapter
    {
    	ArrayList<SkuDetails> skuDetailList=null;

    	private LayoutInflater mInflater=null;

    	public IABAdapter(ArrayList<SkuDetails> details1)
		{        		
    		// The entries are copied, so later changes to the caller's list do not change the
    		// rows.
    		skuDetailList=new ArrayList<SkuDetails>();

    		for(SkuDetails detail:details1)
    		{
    			skuDetailList.add(detail);
    		}  		
    		
        	mInflater = (LayoutInflater) m_Context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	
        	//set currency sign in layout -> anchor point is NT$
        	if( (details1.get(0).getPrice().contains("NT$")) && (m_onIabUIListener!=null) )
        		m_onIabUIListener.GetCurrencySign("TWD");
        	
        	SetFlurryTrackList();
		}    	
    	
    	@Override
		public int getCount() 
    	{
            return skuDetailList.size();
        }
        @Override
		public Object getItem(int position) 
        {
            return null;
        }

        @Override
		public long getItemId(int position) 
        {
            return position;
        }

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) 
		{
			String strTitle = skuDetailList.get(position).getTitle();
			String strPrice = skuDetailList.get(position).getPrice();
			final String strSku = skuDetailList.get(position).getSku();
						
			//parser capital
			if(strTitle.contains("("))
			{
				int index = strTitle.indexOf("(");
				
				strTitle = strTitle.substring(0, index);
			}
			
			//parser price
			if(strPrice.contains(".00"))
			{
				int index = strPrice.indexOf(".00");
				
				strPrice = strPrice.substring(0, index);
			}			
			
			IABViewHolder HViewHolder = null;
			
            // Rows are inflated once and then recycled. The holder saved in the tag keeps the
            // looked-up views.
            if ( convertView == null ) 
    		{    		
    			HViewHolder=new IABViewHolder();
				
                convertView = mInflater.inflate(R.layout.item_iab_list, null);
                
                HViewHolder.m_PriceButtom = (Button)convertView.findViewById(R.id.m_ItemPriceImageButton);
                HViewHolder.m_TitleTextView = (TextView)convertView.findViewById(R.id.m_ItemTitleTextView);
            	
            	// The click listener is attached only when a row is first inflated.
            	HViewHolder.m_PriceButtom.setOnClickListener(new View.OnClickListener()
            	{
					@Override
					public void onClick(View v) 
					{						
						if(IsIabBusy()==true)//目前是否在 busy?
						{return;}
						
						FlurryTrack(v.getId()); //record click count
						
						SetFlowType(Type.Check_Before_puchase, strSku); // make sure user doesn't consume item before
						SetIabPuchasing(true);// start purchase
						CheckAnyUnConsumedItemBeforePurchase(); //step 3					
					}           	
            	});           	
				
                convertView.setTag(HViewHolder);
            } 
            else 
			{
				HViewHolder=(IABViewHolder)convertView.getTag();
			}		
            
            // The button id is set to the row position, so FlurryTrack picks the tracking name at
            // that index.
            HViewHolder.m_PriceButtom.setId(position);
            HViewHolder.m_PriceButtom.setText(String.valueOf(strPrice));           
            HViewHolder.m_TitleTextView.setText(String.valueOf(strTitle));

            return convertView;            
		}         
        
        //與 google 互動 step 1
        private void CheckAnyUnConsumedItemBeforePurchase()
        {
        	LogFile("(2.1) only check if any not-consumed item before puchase");
        	
            if (m_onIabUIListener == null || mHelper == null) 
            {
                return;
            }
            
            // false and null ask only for inventory. Because FlowType is Check_Before_puchase, the
            // reply goes to the unconsumed check instead of the list.
            SetWaitingCircle(true);
            mHelper.GetPlaySkuAndInventoryList(false, null, mPlayInventoryAndSkuListDoneListener);
        }        
    }
    
    class IABViewHolder extends BaseViewHolder
	{
		public ImageView m_TitleImageView;
		public TextView m_TitleTextView;		
		public Button m_PriceButtom;
	}	
    
    private void SetIabPuchasing(boolean isTrue) { m_IabPurchasing = isTrue; }
    
    private boolean IsIabBusy()
    {
    	// Busy if this object is in the middle of a flow or the UI reports IAB work of its own.
    	if( (m_IabPurchasing) || (m_onIabUIListener.IsIabRunning()) )
    	{ return true; }
    	return false;	
    }
    
    void SetFlurryTrackList()
    {
    	mFlurryTackList = new ArrayList<String>();
    	
    	// 要 track 的 PID::用 IamgeButton.ID 對照是哪個PID
    	
		mFlurryTackList.add("UI_PAGE_member_TARGET_item_coupon50");
		mFlurryTackList.add("UI_PAGE_member_TARGET_item_coupon100");
		mFlurryTackList.add("UI_PAGE_member_TARGET_item_coupon200");
		mFlurryTackList.add("UI_PAGE_member_TARGET_item_coupon500");
		mFlurryTackList.add("UI_PAGE_member_TARGET_item_coupon800");
		mFlurryTackList.add("UI_PAGE_member_TARGET_item_coupon1000");
    }
    
    void FlurryTrack(int id)
    {
        // id is the button's row position, so position 0 logs the coupon50 name, and so on in add
        // order.
        FlurryUtility.logEvent(mFlurryTackList.get(id)); //record click count
    }
	
	public void CloseHelper()
	{	
        LogFile("Destroying helper.");
        if (mHelper != null) 
        { 
        	// With both helpers set to null, pending callbacks stop at their null checks and
        	// ShowError stays silent.
        	mHelper.dispose();
        	mHelper = null;
        	m_ServerHelper = null;
        }		
	}
	
    void SetFlowType(Type type, String PID)
    {
    	LogFile("SetFlowType " + type);
    	mFlowType = new FlowType(type);
    	// Only Check_Before_puchase keeps a PID. Every other type starts with mPID null.
    	if(type == Type.Check_Before_puchase)
    	{
    		mFlowType.SetPID(PID);
    	}
    }
    
    FlowType GetFlowType()
    {
    	return mFlowType;
    }	
    
    public interface onIabUIListener
    {
    	void AlertMessage(String message);
    	void SetWaitScreen(boolean isTrue);
    	boolean IsIabRunning();
    	ListView SetProductList();
    	void GetCurrencySign(String sign);
    	void Logout();
    	void ShowTotalCoupon(int coupon);
    }
    
    void LogFile(String message)
	{
		if(bIabTrace==false) return;
				
		// Each entry is preceded by a blank line and a microsecond stamp, and the message is also
		// sent to the log.
		strErrorMessage =new StringBuilder(strErrorMessage).append("\n\n(IAB-vending)(" + MobileInfo.GetMicroSecondStamp() + ")\n # " + message).toString();
		LOG.v("IAB-vending", String.valueOf(message));
	}    
    
    void AddLog(String message)
	{
		if(bIabTrace==false) return;		
		strErrorMessage =new StringBuilder(strErrorMessage).append("\n" + message + "\n").toString();
	}

	public void SaveLog()
	{
		if(bIabTrace==false) return;
		
		LOG.v(TAG, "SaveLog: " + strErrorMessage);
		FileUtility.WriteFile(mSavePath, strErrorMessage);
		// The buffer starts empty again after each save.
		strErrorMessage = "";
	}
}
