/*
 * Holds one purchase parsed from its JSON text and signature. The constructor reads the product
 * id, developer payload and token once, and the getters only return those stored values, with the
 * unparsed JSON kept unchanged beside them.
 */
package com.evreza.vending.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One Google Play purchase: the purchase JSON exactly as Play signed it, its signature, and the
 * fields read from it. Only IabHelper makes one, after the signature is checked.
 */
public class Purchase
{
	String mItemType;
	String mSku;
	String mDeveloperPayload;
	String mToken;
	String mOriginalJson;
	String mSignature;

	Purchase(String strItemType, String strJsonPurchaseInfo, String strSignature) throws JSONException
	{
		mItemType = strItemType;
		mOriginalJson = strJsonPurchaseInfo;
		JSONObject o = new JSONObject(mOriginalJson);
		// getString throws JSONException when productId is missing, so a purchase never exists
		// without a SKU; the optString fields below become empty strings instead.
		mSku = o.getString("productId");
		mDeveloperPayload = o.optString("developerPayload");
		mToken = o.optString("purchaseToken");
		mSignature = strSignature;
	}

	public String getItemType()
	{
		return mItemType;
	}

	public String getSku()
	{
		return mSku;
	}

	public String getDeveloperPayload()
	{
		return mDeveloperPayload;
	}

	String getToken()
	{
		return mToken;
	}

	public String getOriginalJson()
	{
		return mOriginalJson;
	}

	public String getSignature()
	{
		return mSignature;
	}
}
