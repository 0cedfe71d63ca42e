/*
 * startSetup binds Play's billing service and keeps the binder in m_Service, which every later
 * call needs; without it they report billing unavailable. Inventory queries and consumption each
 * run on a new thread and post their listener back through m_MainHandler. launchPurchaseFlow runs
 * on the caller's thread and stores the request code and listener that handleActivityResult later
 * matches. When debug logging is on, progress lines gather in m_strLog. They are drained into each
 * listener's SetErrorMessage just before its result callback.
 */
package com.evreza.vending.util;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;
import com.evreza.debug.DebugLog;
import com.evreza.utility.LogManager;

/**
 * Talks to Google Play's in-app billing service (API v3) for the coupon purchase: setup, owned
 * purchases and product details (matched to the token server's product list), the purchase flow
 * and its result, and consuming a redeemed purchase. Every purchase's signature is checked
 * against the app's public key; one that fails is never handed on. All listeners are called on
 * the main thread.
 */
public class IabHelper
{
	/**
	 * The billing API version sent with every service call; setup checks support for it.
	 */
	static final int BILLING_API_VERSION = 3;
	/**
	 * Raw response codes as ints, used by GetResponseCode before TransBillingCode maps them to
	 * IabError values.
	 */
	static final int BILLING_RESPONSE_RESULT_OK = 0;
	static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	/**
	 * Bundle keys of the billing service's requests and answers; they must match the service's
	 * names exactly.
	 */
	static final String RESPONSE_CODE = "RESPONSE_CODE";
	static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
	static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
	static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
	static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
	static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
	static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";

	/**
	 * setPackage with this package pins the bind to Play Store's own billing service.
	 */
	static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
	static final String VENDING_PACKAGE = "com.android.vending";

	/** Play answers at most 20 SKUs per details query. */
	static final int SKU_QUERY_LIMIT = 20;

	/**
	 * Each listener receives SetErrorMessage with the log lines gathered since the last drain,
	 * always before its result method.
	 */
	public interface OnIabSetupFinishedListener
	{
		void onIabSetupFinished(IabResult result);
		void SetErrorMessage(String message);
	}

	public interface QueryInventoryFinishedListener
	{
		/** matchedSkuList: the server's products that Play offers, in the server's order. */
		void onQueryInventoryFinished(IabResult result, Inventory inventory, ArrayList<IabServerToken> matchedSkuList);
		void SetErrorMessage(String message);
	}

	public interface OnConsumeFinishedListener
	{
		void onConsumeFinished(Purchase purchase, IabResult result);
		void SetErrorMessage(String message);
	}

	public interface OnIabPurchaseFinishedListener
	{
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
		void SetErrorMessage(String message);
	}

	Context m_Context = null;
	String m_strPublicKey = null;
	boolean m_boDebugLog = false;
	/**
	 * Set by dispose; a service connection that arrives afterwards is ignored, and setup's
	 * listener is never called.
	 */
	boolean m_boDisposed = false;

	/**
	 * Written on the main thread by the connection callbacks and read by the query and consume
	 * worker threads.
	 */
	IInAppBillingService m_Service = null;
	ServiceConnection m_ServiceConn = null;

	/**
	 * Request code and listener of the purchase in flight, -1 and null when none.
	 */
	int m_iRequestCode = -1;
	OnIabPurchaseFinishedListener m_PurchaseListener = null;

	/**
	 * Built on the main looper, so posted results run on the main thread even when the helper is
	 * created elsewhere.
	 */
	Handler m_MainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Shared by worker threads and the main thread, hence the synchronized Log and GetLog.
	 */
	StringBuilder m_strLog = new StringBuilder();

	LogManager LOG = null;
	String TAG = "IabHelper";

	/** strBase64PublicKey: the app's licence key from the Play console (Base64 X.509). */
	public IabHelper(Context context, String strBase64PublicKey)
	{
		// The application context when there is one, so the helper does not keep an activity
		// alive.
		m_Context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		m_strPublicKey = strBase64PublicKey;
		LOG = new LogManager(DebugLog.IAB_DEBUG_LOG);
	}

	public void enableDebugLogging(boolean boEnable)
	{
		m_boDebugLog = boEnable;
	}

	/** Binds the billing service and asks whether in-app products are supported. */
	public void startSetup(final OnIabSetupFinishedListener listener)
	{
		Log("startSetup");
		m_ServiceConn = new ServiceConnection()
		{
			@Override
			public void onServiceConnected(ComponentName name, IBinder service)
			{
				if(m_boDisposed)
					return;
				m_Service = IInAppBillingService.Stub.asInterface(service);
				// Stays unavailable unless a binder came through and isBillingSupported answered;
				// a RemoteException maps to its own code.
				IabError error = IabError.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
				if(m_Service != null)
				{
					try
					{
						error = IabResult.TransBillingCode(m_Service.isBillingSupported(BILLING_API_VERSION,
								m_Context.getPackageName(), IabServerHelper.ITEM_TYPE_INAPP));
					}
					catch(RemoteException e)
					{
						error = IabError.IABHELPER_REMOTE_EXCEPTION;
					}
				}
				Log("setup: " + error);
				listener.SetErrorMessage(GetLog());
				listener.onIabSetupFinished(new IabResult(m_Context, error));
			}

			@Override
			public void onServiceDisconnected(ComponentName name)
			{
				m_Service = null;
			}
		};

		Intent serviceIntent = new Intent(BIND_ACTION).setPackage(VENDING_PACKAGE);
		// Checking that a service resolves before binding lets a phone without Play Store fail at
		// once.
		List<ResolveInfo> services = m_Context.getPackageManager().queryIntentServices(serviceIntent, 0);
		// On this path the listener is called before startSetup returns, on the caller's thread;
		// otherwise it is called later from onServiceConnected.
		if(services == null || services.isEmpty() || !m_Context.bindService(serviceIntent, m_ServiceConn, Context.BIND_AUTO_CREATE))
		{
			// No Play Store, or it does not offer billing.
			m_ServiceConn = null;
			Log("billing service unavailable on device");
			listener.SetErrorMessage(GetLog());
			listener.onIabSetupFinished(new IabResult(m_Context, IabError.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE));
		}
	}

	/**
	 * Owned purchases (signature checked) and, when boQuerySkuDetails, Play's details of the
	 * server's products; matched list = the server tokens Play has details for, in server order.
	 */
	public void GetPlaySkuAndInventoryList(final boolean boQuerySkuDetails, final ArrayList<IabServerToken> serverSkus,
			final QueryInventoryFinishedListener listener)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				final Inventory inventory = new Inventory();
				final ArrayList<IabServerToken> matched = new ArrayList<IabServerToken>();
				IabError error = QueryPurchases(inventory);
				// Details are asked only when the purchases came back OK, so a verification
				// failure there leaves matched empty.
				if(error == IabError.BILLING_RESPONSE_RESULT_OK && boQuerySkuDetails && serverSkus != null)
				{
					error = QuerySkuDetails(inventory, serverSkus);
					if(error == IabError.BILLING_RESPONSE_RESULT_OK)
					{
						for(IabServerToken token : serverSkus)
						{
							// Example: server tokens A, B and C with Play details for A and C give
							// matched A, C; an id Play does not offer is dropped.
							if(inventory.hasDetails(token.GetProductID()))
								matched.add(token);
						}
					}
				}
				final IabResult result = new IabResult(m_Context, error);
				m_MainHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						listener.SetErrorMessage(GetLog());
						listener.onQueryInventoryFinished(result, inventory, matched);
					}
				});
			}
		}).start();
	}

	/**
	 * Asks Play for the purchase screen of strSku with the server's developer payload; the
	 * outcome comes through handleActivityResult(iRequestCode, ...).
	 */
	public void launchPurchaseFlow(Activity activity, String strSku, int iRequestCode,
			OnIabPurchaseFinishedListener listener, String strDeveloperPayload)
	{
		Log("launchPurchaseFlow " + strSku);
		IabError error;
		try
		{
			if(m_Service == null)
			{
				error = IabError.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
			}
			else
			{
				Bundle buyIntentBundle = m_Service.getBuyIntent(BILLING_API_VERSION, m_Context.getPackageName(), strSku,
						IabServerHelper.ITEM_TYPE_INAPP, strDeveloperPayload);
				error = IabResult.TransBillingCode(GetResponseCode(buyIntentBundle));
				PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
				if(error == IabError.BILLING_RESPONSE_RESULT_OK && pendingIntent != null)
				{
					// Stored before the purchase screen starts so handleActivityResult can match
					// its result to this call.
					m_iRequestCode = iRequestCode;
					m_PurchaseListener = listener;
					activity.startIntentSenderForResult(pendingIntent.getIntentSender(), iRequestCode, new Intent(), 0, 0, 0);
					return;
				}
				// An OK answer without a pending intent cannot be shown, so it is reported as a
				// bad response.
				if(error == IabError.BILLING_RESPONSE_RESULT_OK)
					error = IabError.IABHELPER_BAD_RESPONSE;
			}
		}
		catch(RemoteException e)
		{
			error = IabError.IABHELPER_REMOTE_EXCEPTION;
		}
		catch(IntentSender.SendIntentException e)
		{
			// Cleared so a later result under the same code is not taken for this failed launch.
			m_PurchaseListener = null;
			error = IabError.IABHELPER_SEND_INTENT_FAILED;
		}
		Log("launchPurchaseFlow: " + error);
		listener.SetErrorMessage(GetLog());
		listener.onIabPurchaseFinished(new IabResult(m_Context, error), null);
	}

	/**
	 * The purchase screen's result. false for any request this helper did not start; otherwise
	 * the listener hears the purchase only when Play says OK and its signature checks out.
	 */
	public boolean handleActivityResult(int iRequestCode, int iResultCode, Intent data)
	{
		// Results for another request code, results after dispose and repeated results all return
		// false to the caller.
		if(iRequestCode != m_iRequestCode || m_PurchaseListener == null)
			return false;

		OnIabPurchaseFinishedListener listener = m_PurchaseListener;
		// The listener is taken and cleared first, so it is called only once even if the result is
		// delivered again.
		m_PurchaseListener = null;

		IabError error;
		Purchase purchase = null;
		if(data == null)
		{
			error = IabError.IABHELPER_BAD_RESPONSE;
		}
		else if(iResultCode == Activity.RESULT_OK)
		{
			// When the response code is not OK, that error passes through unchanged and no
			// purchase is built.
			error = IabResult.TransBillingCode(GetResponseCode(data.getExtras()));
			String strPurchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
			String strSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
			if(error == IabError.BILLING_RESPONSE_RESULT_OK)
			{
				if(strPurchaseData == null || strSignature == null)
				{
					error = IabError.IABHELPER_UNKNOWN_ERROR;
				}
				else if(!VerifyPurchase(strPurchaseData, strSignature))
				{
					error = IabError.IABHELPER_VERIFICATION_FAILED;
				}
				else
				{
					try
					{
						purchase = new Purchase(IabServerHelper.ITEM_TYPE_INAPP, strPurchaseData, strSignature);
					}
					catch(JSONException e)
					{
						error = IabError.IABHELPER_BAD_RESPONSE;
					}
				}
			}
		}
		else if(iResultCode == Activity.RESULT_CANCELED)
		{
			error = IabError.IABHELPER_USER_CANCELLED;
		}
		else
		{
			error = IabError.IABHELPER_UNKNOWN_PURCHASE_RESPONSE;
		}

		Log("handleActivityResult: " + error);
		listener.SetErrorMessage(GetLog());
		// A purchase is passed on only with OK; every error path hands on null.
		listener.onIabPurchaseFinished(new IabResult(m_Context, error), (error == IabError.BILLING_RESPONSE_RESULT_OK) ? purchase : null);
		return true;
	}

	/** Tells Play the purchase was redeemed, so the coupon can be bought again. */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				IabError error;
				String strToken = purchase.getToken();
				// Without a token there is nothing to consume, so the service is not called.
				if(TextUtils.isEmpty(strToken))
				{
					error = IabError.IABHELPER_MISSING_TOKEN;
				}
				else if(m_Service == null)
				{
					error = IabError.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
				}
				else
				{
					try
					{
						error = IabResult.TransBillingCode(m_Service.consumePurchase(BILLING_API_VERSION, m_Context.getPackageName(), strToken));
					}
					catch(RemoteException e)
					{
						error = IabError.IABHELPER_REMOTE_EXCEPTION;
					}
				}
				Log("consume " + purchase.getSku() + ": " + error);
				final IabResult result = new IabResult(m_Context, error);
				m_MainHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						listener.SetErrorMessage(GetLog());
						listener.onConsumeFinished(purchase, result);
					}
				});
			}
		}).start();
	}

	/** Unbinds the billing service; the helper is not used again. */
	public void dispose()
	{
		// Set first so a service connection still on its way is ignored.
		m_boDisposed = true;
		if(m_ServiceConn != null)
		{
			try
			{
				// unbindService throws IllegalArgumentException for a connection that is not
				// bound; here it is logged, not rethrown.
				m_Context.unbindService(m_ServiceConn);
			}
			catch(IllegalArgumentException e)
			{
				LOG.e(TAG, "dispose: " + e.getMessage());
			}
		}
		m_ServiceConn = null;
		m_Service = null;
		m_PurchaseListener = null;
	}

	private IabError QueryPurchases(Inventory inventory)
	{
		if(m_Service == null)
			return IabError.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;

		boolean boVerificationFailed = false;
		String strContinueToken = null;
		try
		{
			// Play returns owned items in pages. Each answer's continuation token fetches the next
			// page, until the token is empty or absent.
			do
			{
				Bundle owned = m_Service.getPurchases(BILLING_API_VERSION, m_Context.getPackageName(),
						IabServerHelper.ITEM_TYPE_INAPP, strContinueToken);
				IabError error = IabResult.TransBillingCode(GetResponseCode(owned));
				if(error != IabError.BILLING_RESPONSE_RESULT_OK)
					return error;

				ArrayList<String> purchaseDataList = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
				ArrayList<String> signatureList = owned.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
				// Data and signatures are parallel lists, item i signed by signature i, so lists
				// of unequal size cannot be paired.
				if(purchaseDataList == null || signatureList == null || purchaseDataList.size() != signatureList.size())
					return IabError.IABHELPER_BAD_RESPONSE;

				for(int i = 0; i < purchaseDataList.size(); i++)
				{
					String strPurchaseData = purchaseDataList.get(i);
					String strSignature = signatureList.get(i);
					if(!VerifyPurchase(strPurchaseData, strSignature))
					{
						Log("purchase signature verification failed");
						boVerificationFailed = true;
						// A purchase that fails verification is skipped while the rest are still
						// added. The method then returns VERIFICATION_FAILED instead of OK.
						continue;
					}
					Purchase purchase = new Purchase(IabServerHelper.ITEM_TYPE_INAPP, strPurchaseData, strSignature);
					inventory.addPurchase(purchase);
					// The raw JSON and its signature are kept under the SKU beside the parsed
					// purchase.
					inventory.mSignedDataMap.put(purchase.getSku(), strPurchaseData);
					inventory.mSignatureMap.put(purchase.getSku(), strSignature);
				}
				strContinueToken = owned.getString(INAPP_CONTINUATION_TOKEN);
			}
			while(!TextUtils.isEmpty(strContinueToken));
		}
		catch(RemoteException e)
		{
			return IabError.IABHELPER_REMOTE_EXCEPTION;
		}
		catch(JSONException e)
		{
			return IabError.IABHELPER_BAD_RESPONSE;
		}
		return boVerificationFailed ? IabError.IABHELPER_VERIFICATION_FAILED : IabError.BILLING_RESPONSE_RESULT_OK;
	}

	private IabError QuerySkuDetails(Inventory inventory, ArrayList<IabServerToken> serverSkus)
	{
		ArrayList<String> skuList = new ArrayList<String>();
		for(IabServerToken token : serverSkus)
		{
			// Null ids and duplicates are dropped so each SKU is asked for once.
			if(token.GetProductID() != null && !skuList.contains(token.GetProductID()))
				skuList.add(token.GetProductID());
		}

		try
		{
			// SKUs go out in batches of 20. For example, 45 SKUs are sent as 0-19, 20-39 and
			// 40-44, and all details land in the same inventory.
			for(int iStart = 0; iStart < skuList.size(); iStart += SKU_QUERY_LIMIT)
			{
				Bundle querySkus = new Bundle();
				querySkus.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST,
						new ArrayList<String>(skuList.subList(iStart, Math.min(iStart + SKU_QUERY_LIMIT, skuList.size()))));
				Bundle skuDetails = m_Service.getSkuDetails(BILLING_API_VERSION, m_Context.getPackageName(),
						IabServerHelper.ITEM_TYPE_INAPP, querySkus);

				// An answer without the details list is an error; if its code still says OK, it
				// counts as a bad response.
				if(!skuDetails.containsKey(RESPONSE_GET_SKU_DETAILS_LIST))
				{
					IabError error = IabResult.TransBillingCode(GetResponseCode(skuDetails));
					return (error == IabError.BILLING_RESPONSE_RESULT_OK) ? IabError.IABHELPER_BAD_RESPONSE : error;
				}
				for(String strJson : skuDetails.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST))
					inventory.addSkuDetails(new SkuDetails(strJson));
			}
		}
		catch(RemoteException e)
		{
			return IabError.IABHELPER_REMOTE_EXCEPTION;
		}
		catch(JSONException e)
		{
			return IabError.IABHELPER_BAD_RESPONSE;
		}
		return IabError.BILLING_RESPONSE_RESULT_OK;
	}

	/** RESPONSE_CODE of a billing answer; a missing one means OK. */
	private static int GetResponseCode(Bundle bundle)
	{
		// No bundle at all is treated as billing unavailable (3).
		if(bundle == null)
			return BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
		Object o = bundle.get(RESPONSE_CODE);
		if(o == null)
			return BILLING_RESPONSE_RESULT_OK;
		// The code may come as an Integer or a Long; any other type gives -1 for TransBillingCode
		// to map.
		if(o instanceof Integer)
			return (Integer) o;
		if(o instanceof Long)
			return (int) ((Long) o).longValue();
		return -1;
	}

	/**
	 * SHA1withRSA check of Play's signature over the purchase JSON with the app's public key. An
	 * empty or unreadable key, or a missing signature, never passes.
	 */
	boolean VerifyPurchase(String strSignedData, String strSignature)
	{
		if(TextUtils.isEmpty(m_strPublicKey) || TextUtils.isEmpty(strSignedData) || TextUtils.isEmpty(strSignature))
			return false;
		try
		{
			// The key is decoded and built anew on each call. The signature covers the UTF-8 bytes
			// of the JSON exactly as received.
			byte[] keyBytes = Base64.decode(m_strPublicKey, Base64.DEFAULT);
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			sig.update(strSignedData.getBytes("UTF-8"));
			return sig.verify(Base64.decode(strSignature, Base64.DEFAULT));
		}
		catch(Exception e)
		{
			// Any failure, such as a malformed key or undecodable Base64, counts as not verified.
			LOG.e(TAG, "VerifyPurchase: " + e);
			return false;
		}
	}

	private synchronized void Log(String strMessage)
	{
		LOG.i(TAG, strMessage);
		// Lines reach the buffer handed to listeners only with debug logging on; LOG gets them
		// whenever its own switch allows.
		if(m_boDebugLog)
			m_strLog.append("\n(IAB-helper) # ").append(strMessage);
	}

	private synchronized String GetLog()
	{
		String strLog = m_strLog.toString();
		// Cleared on read, so each listener receives only the lines since the previous drain.
		m_strLog.setLength(0);
		return strLog;
	}
}
