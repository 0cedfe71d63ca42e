/*
 * Parses one product description from JSON into SKU, title and price once in the constructor, and
 * the getters return them unchanged.
 */
package com.evreza.vending.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product as Google Play offers it: SKU, title (Play adds " (app name)") and formatted price.
 */
public class SkuDetails
{
	String mSku;
	String mTitle;
	String mPrice;

	SkuDetails(String strJsonSkuDetails) throws JSONException
	{
		JSONObject o = new JSONObject(strJsonSkuDetails);
		// A missing productId throws JSONException, while a missing title or price becomes an
		// empty string.
		mSku = o.getString("productId");
		mTitle = o.optString("title");
		mPrice = o.optString("price");
	}

	public String getSku()
	{
		return mSku;
	}

	public String getTitle()
	{
		return mTitle;
	}

	public String getPrice()
	{
		return mPrice;
	}
}
