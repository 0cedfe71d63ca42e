/*
 * Stand-in for Google Play's in-app billing service (the Play Store side of
 * IInAppBillingService). It answers unpaid: the user owns nothing, every purchase ends as
 * cancelled by the user, nothing can be consumed. It offers no products and supports billing
 * unless a test's own call (AddProduct, SetBillingSupported) says otherwise; nothing can make it
 * sell or grant. A test hands it to the app by binding it to the billing intent
 * (com.android.vending.billing.InAppBillingService.BIND, package com.android.vending).
 */
package com.android.vending.billing;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppBillingStandIn extends IInAppBillingService.Stub
{
	static final int RESULT_OK = 0;
	static final int RESULT_USER_CANCELED = 1;
	static final int RESULT_BILLING_UNAVAILABLE = 3;
	static final int RESULT_DEVELOPER_ERROR = 5;
	static final int RESULT_ITEM_NOT_OWNED = 8;

	private boolean m_boSupported = true;
	private final Map<String, String> m_Products = new LinkedHashMap<String, String>();

	/** A test's own call: Play offers this product. */
	public void AddProduct(String strSku, String strTitle, String strPrice)
	{
		try
		{
			JSONObject o = new JSONObject();
			o.put("productId", strSku);
			o.put("type", "inapp");
			o.put("title", strTitle);
			o.put("price", strPrice);
			m_Products.put(strSku, o.toString());
		}
		catch(JSONException e)
		{
			throw new IllegalArgumentException(e);
		}
	}

	/** A test's own call: in-app billing is not available for this account or country. */
	public void SetBillingSupported(boolean boSupported)
	{
		m_boSupported = boSupported;
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type)
	{
		if(apiVersion < 3 || !"inapp".equals(type))
			return RESULT_DEVELOPER_ERROR;
		return m_boSupported ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
	{
		Bundle result = new Bundle();
		if(!m_boSupported)
		{
			result.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
			return result;
		}
		ArrayList<String> details = new ArrayList<String>();
		ArrayList<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
		if(skus != null)
		{
			for(String strSku : skus)
			{
				if(m_Products.containsKey(strSku))
					details.add(m_Products.get(strSku));
			}
		}
		result.putInt("RESPONSE_CODE", RESULT_OK);
		result.putStringArrayList("DETAILS_LIST", details);
		return result;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
	{
		Bundle result = new Bundle();
		// The cancel code comes straight from getBuyIntent with no BUY_INTENT, whereas Play
		// returns OK with a PendingIntent and reports the cancel later in the purchase activity's
		// result.
		result.putInt("RESPONSE_CODE", m_boSupported ? RESULT_USER_CANCELED : RESULT_BILLING_UNAVAILABLE);
		return result;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
	{
		Bundle result = new Bundle();
		result.putInt("RESPONSE_CODE", m_boSupported ? RESULT_OK : RESULT_BILLING_UNAVAILABLE);
		// continuationToken is ignored and no INAPP_CONTINUATION_TOKEN is ever set, unlike Play,
		// which pages long purchase lists.
		result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
		result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
		result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
		return result;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken)
	{
		return RESULT_ITEM_NOT_OWNED;
	}
}
