/*
 * Runs the app's server-side steps of in-app purchasing: fetching the coupon total for the stored
 * account, fetching the list of sellable tokens, requesting a payload before a purchase, and
 * reporting a finished purchase for redemption. Each public request method creates a Handler on
 * the calling thread, does the blocking HTTP POST on a new worker thread, and posts the result
 * back to that Handler. On the Handler's thread the listener first gets SetErrorMessage with the
 * collected debug log, then the matching finish callback. Debug lines are gathered by LogFile into
 * one string shared across threads and drained by GetLog.
 */
package com.evreza.vending.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Pair;

import com.evreza.debug.DebugLog;
import com.evreza.jni.hello.Hello;
import com.evreza.jscommand.JSCommand;
import com.evreza.trace.GlobalVariable_AppInfo;
import com.evreza.trace.GlobalVariable_UploadInfo;
import com.evreza.utility.EncryptAndDecryptAES;
import com.evreza.utility.LogManager;
import com.evreza.utility.MobileInfo;
import com.evreza.utility.UserInfo;
import com.evreza.web.WebPostRequest;
import com.evreza.web.WebRequestNew;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class IabServerHelper
{
	public final static String ITEM_TYPE_INAPP = "inapp";
	public final static int USER_VALID_SUSPPEND = -2;
	
	Context m_Context = null;
	IabServerHelperListener m_IabServerHelperListener = null;
	
	/**
	 * App mode read once in the constructor; it is sent as the app field or inside the encrypted
	 * data of each request.
	 */
	int m_iAppMode = 0;
	
	boolean m_bRun = false;
	
	/**
	 * When false, LogFile records nothing, so listeners receive an empty string from
	 * SetErrorMessage.
	 */
	boolean m_DebugLog = false;
	
	/**
	 * Text built by LogFile on worker threads and read then cleared by GetLog on the Handler
	 * thread; both methods lock this object.
	 */
	String strErrorMessage = "";

	/**
	 * Replaced by a fresh list at the start of each GetSkuListOnServer run; the listener receives
	 * this same list object.
	 */
	ArrayList<IabServerToken> m_ServerTokenList = null;
	/**
	 * Only stored and returned through SetInventory and GetInventory in this class.
	 */
	Inventory m_Inventory = null;
	
	IabHelper m_IabHelper = null;
	LogManager LOG = null;
	String TAG = "IabServerHelper";
	
	// Constructor in order to initial IAB helper
	public IabServerHelper(Context _context, IabHelper iabHelper, IabServerHelperListener listener)
	{
		LOG = new LogManager(DebugLog.IAB_DEBUG_LOG);
		
		m_Context = _context;
		m_IabHelper = iabHelper;
		m_IabServerHelperListener = listener;
		
		// The saved app mode is read only here, so a later change to the stored value is not seen
		// by this instance.
		GlobalVariable_AppInfo gGlobalApp = new GlobalVariable_AppInfo(m_Context);
		gGlobalApp.RestoreGlobalVariable();
		m_iAppMode = gGlobalApp.GetAppMode();
	}
	
	/**
	 * Affects only LogFile calls made after it; text already collected stays until the next
	 * GetLog.
	 */
	public void enableDebugLogging(boolean enable)
	{
		m_DebugLog = enable;
	}
	
	// public method of IABServerHelper listener
	public interface IabServerHelperListener
	{
		// return result
		public void onGetIabTotalCouponFinish(IabResult result, int TotalCoupon);
		/**
		 * On failure nothing is added, so SkuList is empty rather than null.
		 */
		public void onGetSkuListOnServerFinished(IabResult result, ArrayList<IabServerToken> SkuList);
		/**
		 * Response is the server payload, empty when no account is stored or the reply lacked code
		 * s01; Sku echoes the id passed in.
		 */
		public void onSetPayLoadToServerFinished(IabResult result, String Response, String Sku);
		/**
		 * Called after RedeemCoupon with the same Purchase object that was passed in.
		 */
		public void onSaveOrderIDtoServerFinished(IabResult result, Purchase purchase);
		// Error Message
		public void SetErrorMessage(String ErrorMessage);
	}
	
	/**
	 * Must be called on a thread with a Looper, since new Handler() binds to the caller's looper;
	 * the listener gets the coupon count, or -1 when none is available.
	 */
	public void GetIabTotalCouponOnServer()
	{
		final Handler handler = new Handler();
		
		Thread thread = new Thread(new Runnable ()
		{
			@Override
			public void run ()
			{
				IabError iabError = IabError.SERVER_ERROR_COUPON_INTERNET_FAIL;
				
				int iItemPrice = -1;
				
				// Get User Account
				Pair<String, String> pAccoutn = GetAppAccount(m_Context);
				
				Pair<IabError, Integer> pResponse = null;
				
				if(pAccoutn != null)
				{
					// Get total coupon from server
					pResponse = onGetIabTotalCouponFromHitiServer(pAccoutn.first, pAccoutn.second, m_iAppMode);
				}
				else
				{
					// No stored account: report an invalid user without contacting the server, and
					// the count stays -1.
					iabError = IabError.IAB_ERROR_USER_INVALID;
				}
				
				// Analyze respond data from server
				if(pResponse != null)
				{
					// Both values come from the server helper; for example a reply code e03 yields
					// IAB_ERROR_USER_INVALID with count -1.
					iabError = pResponse.first;
					iItemPrice = pResponse.second;
				}
				
				final IabResult result = new IabResult(m_Context, iabError);
				// Copied into a final local so the posted Runnable can capture it.
				final int iItemPrice2 = iItemPrice;
				
				// GetLog drains the whole shared log, so if requests overlap, this message may
				// also hold lines written by another request.
				handler.post(new Runnable()
				{
					public void run()
					{
						// Error Message
						m_IabServerHelperListener.SetErrorMessage(GetLog());
						// Finish
						m_IabServerHelperListener.onGetIabTotalCouponFinish(result, iItemPrice2);
					}
				});
			}
		});
		thread.start();

	}
	
	public void GetSkuListOnServer()
	{
		final Handler handler = new Handler();
		
		LogFile("[1] GetSkuList from acme Server");
		
		Thread thread = new Thread(new Runnable()
		{
			@Override
			public void run() 
			{
				// Reset on the worker thread before the fetch, so the list handed to the listener
				// holds only this request's tokens.
				m_ServerTokenList = new ArrayList<IabServerToken>();
				// get sku list from server
				IabError iabError = onGetSkuListFromHitiServer(m_ServerTokenList, m_iAppMode);
				// analyze data
				final IabResult result = new IabResult(m_Context, iabError);
				
				handler.post(new Runnable()
				{
					public void run()
					{
						// Error Message
						m_IabServerHelperListener.SetErrorMessage(GetLog());
						// Finish
						m_IabServerHelperListener.onGetSkuListOnServerFinished(result, m_ServerTokenList);
					}
				});
			}
		});
		thread.start();
	}
	
	public void SetPayLoadOnHitiServerBeforePurchase(final String strPid)
	{
		final Handler handler = new Handler();
		
		Thread thread = new Thread(new Runnable()
		{
			@Override
			public void run() 
			{
				String strPayLoad = onSetPayLoadOnServer(strPid);
				
				IabError iabError = IabError.SERVER_CONNECT_RESPONSE_OK;
				
				// An empty payload covers both a missing account and a reply without s01; both map
				// to the same set-payload failure.
				if(strPayLoad.isEmpty())
				{
					iabError = IabError.SERVER_ERROR_SET_PAYLOAD_INTERNET_FAIL;
				}
				// analyze data
				final IabResult result = new IabResult(m_Context, iabError);
				
				final String strPayLoad2 = strPayLoad;
				handler.post(new Runnable()
				{
					public void run()
					{
						// Error Message
						m_IabServerHelperListener.SetErrorMessage(GetLog());
						// Finish
						m_IabServerHelperListener.onSetPayLoadToServerFinished(result, strPayLoad2, strPid);
					}
				});
			}
		});
		thread.start();
	}
	
	public void RedeemCoupon(Purchase purchase)
	{
		final Purchase purchase2 = purchase;
		final Handler handler = new Handler();
		// get latitude and longitude
		final Pair<String, String> pLocation = MobileInfo.GetLocation(m_Context);
		// start a new thread to redeem coupon
		Thread thread = new Thread(new Runnable()
		{
			@Override
			public void run() 
			{
				final String strLatitude = pLocation.first;
				final String strLongitude = pLocation.second;
				final IabError iabError = ToRedeemCoupon(purchase2, strLatitude, strLongitude);
				final IabResult result = new IabResult(m_Context, iabError);
				
				handler.post(new Runnable()
				{
					public void run()
					{
						// Error Message
						m_IabServerHelperListener.SetErrorMessage(GetLog());
						// Finish
						m_IabServerHelperListener.onSaveOrderIDtoServerFinished(result, purchase2);
					}
				});
			}
		});
		thread.start();
	}
	
	/**
	 * Blocking, run from the worker thread: sends the account and mode as one AES-encrypted field
	 * and maps the reply code to an error plus a coupon count.
	 */
	Pair<IabError, Integer> onGetIabTotalCouponFromHitiServer(final String strMailAddress, String strPassword, int iAppMode)
	{
		LogFile("[7] GetIabTotalCupponOnServer request:\n " + "https://api.acme.example/mobile/api/getusertoken/");
		LogFile("[7] GetIabTotalCupponOnServer user: " + strMailAddress);
		
		// encrypt send data
		String key = Hello.SayGoodBye(m_Context, 5916);
		String iv = Hello.SayHello(m_Context, 5916);
		// Each field is followed by JSCommand.UP, including the last; for mode 3 the plain text is
		// mail, UP, password, UP, 3, UP, 2, UP.
		String strValue = strMailAddress + JSCommand.UP + strPassword + JSCommand.UP + iAppMode + JSCommand.UP + String.valueOf(2) + JSCommand.UP;
		String strBase64Value = EncryptAndDecryptAES.MakeGoodString(EncryptAndDecryptAES.EncryptStr(strValue, key, iv));
		// send data
		Map<String, String> nameValuePairs = new HashMap<String, String>();
		nameValuePairs.put("data", String.valueOf(strBase64Value));
		// Used only to parse the reply; the POST itself goes through WebRequestNew.
		WebPostRequest web_post = new WebPostRequest();
		String response = new WebRequestNew().PostByURLConnection("https://api.acme.example/mobile/api/getusertoken/", nameValuePairs);
		
		LogFile("[7] GetIabTotalCupponOnServer response: \n " + response);
		
		String strResponseCode = web_post.GetResponseCode(response);
		nameValuePairs.clear();
		
		IabError iabError = IabError.SERVER_CONNECT_RESPONSE_OK;
		int iItemCount = -1;
		
		// A missing response code is treated as a network failure.
		if(strResponseCode == null)
		{
			iabError = IabError.SERVER_ERROR_COUPON_INTERNET_FAIL;
		}
		else if(strResponseCode.equals("s01"))
		{
			// Success: the message is parsed as the coupon count; an empty or null message leaves
			// the count at -1 while the error stays OK.
			String strMSG = web_post.GetResponseMSG(response);
			
			if(strMSG != null && strMSG.length() > 0)
			{
				iItemCount = Integer.parseInt(strMSG);
			}
		}
		else
		{
			// e03 and e04 map to distinct user errors; any other code is a generic coupon failure.
			if(strResponseCode.equals("e03"))
			{
				iabError = IabError.IAB_ERROR_USER_INVALID;
			}
			else if(strResponseCode.equals("e04"))
			{
				iabError = IabError.IAB_ERROR_USER_VALID_SUSPPEND;
			}
			else
			{
				iabError = IabError.SERVER_ERROR_COUPON_INTERNET_FAIL;
			}
		}
		
		return new Pair<IabError, Integer>(iabError, iItemCount);
	}
	
	/**
	 * Blocking: posts app mode, platform 2 and the dotless app version, parses the tokenid, price
	 * and token tags from the reply, and appends the parsed tokens to the caller's list.
	 */
	IabError onGetSkuListFromHitiServer(ArrayList<IabServerToken> OutputServerTokenList, int iAppMode)
	{
		LogFile("[1] onGetSkuListFromHitiServer request:\n" + "https://api.acme.example/mobile/api/gettokentype/");
		
		// Send data
		Map<String, String> nameValuePairs = new HashMap<String, String>();
		
		nameValuePairs.put("app", String.valueOf(iAppMode));
		nameValuePairs.put("platform", String.valueOf(2));
		nameValuePairs.put("appversion", GetAppVersion());
		
		WebRequestNew web_request = new WebRequestNew();
		WebPostRequest web_post = new WebPostRequest();
		
		String strResponse = web_request.PostByURLConnection("https://api.acme.example/mobile/api/gettokentype/", nameValuePairs);
		
		String[] strTagList = new String[] {"tokenid", "price", "token"};
		ArrayList<IabServerToken> ParserServerTokenList = web_post.GetResponseToken(strResponse, strTagList);
		
		nameValuePairs.clear();
		
		// A null parse result is the only failure; an empty parsed list still counts as success.
		if(ParserServerTokenList != null)
		{
			for(int i = 0 ; i < ParserServerTokenList.size() ; ++i)
			{
				OutputServerTokenList.add(ParserServerTokenList.get(i));
			}
			
			return IabError.SERVER_CONNECT_RESPONSE_OK;
		}
		
		return IabError.SERVER_ERROR_SKU_INTERNET_FAIL;
	}
	
	String onSetPayLoadOnServer(String Sku)
	{
		LogFile("[8.2] onSetPayLoadOnServer before purchase, PID:" + Sku);

		String strPayLoad = "";
		
		Pair<String, String> pAccount = GetAppAccount(m_Context);
		
		if(pAccount != null)
		{
			String key = Hello.SayGoodBye(m_Context, 5916);
			String iv = Hello.SayHello(m_Context, 5916);
			// Field order differs from the coupon request: mode, platform 2, product id, then
			// account name, each followed by JSCommand.UP; the password is not included.
			String strValue = m_iAppMode + JSCommand.UP + "2" + JSCommand.UP + Sku + JSCommand.UP + pAccount.first + JSCommand.UP;
			String strBase64Value = EncryptAndDecryptAES.MakeGoodString(EncryptAndDecryptAES.EncryptStr(strValue, key, iv));
			
			Map<String, String> nameValuePairs = new HashMap<String, String>();
			nameValuePairs.put("get", String.valueOf(1));
			nameValuePairs.put("data", strBase64Value);
			
			WebRequestNew web_request = new WebRequestNew();
			String strResponse = web_request.PostByURLConnection("https://api.acme.example/mobile/api/tokentradeid/", nameValuePairs);
			nameValuePairs.clear();
			
			LogFile("[8.2] strResponse=" + strResponse);
			
			WebPostRequest web_post = new WebPostRequest();
			String strResponseCode = web_post.GetResponseCode(strResponse);
			
			// Only code s01 yields a payload; any other code, including null, keeps the empty
			// string.
			if(strResponseCode != null && strResponseCode.equals("s01") )
			{
				strPayLoad = web_post.GetResponseMSG(strResponse);
			}
		}
		
		return strPayLoad;
	}
	
	IabError ToRedeemCoupon(final Purchase purchase, String strLatitude, String strLongitude)
	{
		LogFile("[5] ToRedeemCoupon url= " + "https://api.acme.example/mobile/api/buytoken/");
		// encrypt send data
		String key = Hello.SayGoodBye(m_Context, 5916);
		String iv = Hello.SayHello(m_Context, 5916);
		// Joins the purchase's developer payload, original JSON and signature, each followed by
		// JSCommand.UP, before encryption.
		String strValue = purchase.getDeveloperPayload() + JSCommand.UP + purchase.getOriginalJson() + JSCommand.UP + purchase.getSignature() + JSCommand.UP;
		String strBase64Value = EncryptAndDecryptAES.MakeGoodString(EncryptAndDecryptAES.EncryptStr(strValue, key, iv));
		// send data
		Map<String, String> nameValuePairs = new HashMap<String, String>();
		nameValuePairs.put("data", strBase64Value);
		nameValuePairs.put("latitude", strLatitude);
		nameValuePairs.put("longitude", strLongitude);
		
		// This instance only judges the reply through Success; the POST itself goes through
		// WebRequestNew.
		WebPostRequest web_request = new WebPostRequest();
		String response = new WebRequestNew().PostByURLConnection("https://api.acme.example/mobile/api/buytoken/", nameValuePairs);
		
		nameValuePairs.clear();
		
		LogFile("[5] ToRedeemCoupon Response: " + response);
		
		// A null reply, or one that Success rejects, maps to the order-id failure.
		if(response != null && web_request.Success(response))
		{
			return IabError.SERVER_CONNECT_RESPONSE_OK;
		}
		
		return IabError.SERVER_ERROR_ORDER_ID_INTERNET_FAIL;
	}
	
	/**
	 * Looks up the stored account for the current uploader; callers treat a null pair as no
	 * signed-in user and skip the server call.
	 */
	Pair<String, String> GetAppAccount(Context _context)
	{
		// get uploader
		GlobalVariable_UploadInfo gUploader = new GlobalVariable_UploadInfo(_context);
		gUploader.RestoreGlobalVariable();
		
		Pair<String, String> pAccout = UserInfo.GetUP(_context, gUploader.GetUploader());
		
		return pAccout;
	}
	
	String GetAppVersion()
	{
		String strVersion = "";
		
		try
		{
			strVersion = m_Context.getPackageManager().getPackageInfo(m_Context.getPackageName(), 0).versionName;
			
			// Dots are stripped, so versionName 1.2.3 is sent as 123.
			strVersion = strVersion.replace(".", "");
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// A missing package leaves the empty string, which is then sent as appversion.
			e.printStackTrace();
		}
		
		return strVersion;
	}
	
	public void SetInventory(Inventory _inv)
	{
		m_Inventory = _inv;
	}
	
	public Inventory GetInventory()
	{
		return m_Inventory;
	}
	
	//////////////////////////////// error message /////////////////////////////////
	synchronized void LogFile(String strMessage)
	{
		if(m_DebugLog)
		{
			strErrorMessage = new StringBuilder(strErrorMessage).append("\n\n(IAB-server)")
										.append("(").append(MobileInfo.GetMicroSecondStamp()).append(")")
										.append("\n # ").append(strMessage).toString();
		}
	}
	
	/**
	 * Reads and clears under the same lock as LogFile, so no entry is lost or handed out twice
	 * between the read and the reset.
	 */
	private synchronized String GetLog()
	{
		String strMsg = strErrorMessage;
		strErrorMessage = "";
		return strMsg;
	}
}
