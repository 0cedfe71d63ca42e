/*
 * Every getter parses the reply string afresh through Parse, which turns null or malformed text
 * into null. Success compares the code with SUCCESS_CODE, and GetResponseToken maps a successful
 * reply's data array onto IabServerToken objects using field names the caller supplies.
 */
package com.evreza.web;

import com.evreza.utility.LogManager;
import com.evreza.vending.util.IabServerToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads the replies of the maker's server. A reply is a JSON object: "code" ("s01" is success,
 * "e.." an error), "msg" (the answer's value or an error text) and, for lists, "data" (an array of
 * objects). Every getter gives null for a null or unreadable reply.
 */
public class WebPostRequest
{
	public static final String SUCCESS_CODE = "s01";

	private static final String TAG = "WebPostRequest";
	private LogManager LOG = new LogManager(0);

	public WebPostRequest()
	{
	}

	public String GetResponseCode(String strResponse)
	{
		JSONObject reply = Parse(strResponse);
		// The null default keeps a missing field as null rather than an empty string, matching the
		// rule that unreadable replies give null.
		return reply == null ? null : reply.optString("code", null);
	}

	public String GetResponseMSG(String strResponse)
	{
		JSONObject reply = Parse(strResponse);
		return reply == null ? null : reply.optString("msg", null);
	}

	public boolean Success(String strResponse)
	{
		// Calling equals on the constant copes with a null code, so a null or unreadable reply
		// gives false with no extra check.
		return SUCCESS_CODE.equals(GetResponseCode(strResponse));
	}

	/**
	 * The products of a successful list reply. strTags name the fields of each "data" entry that
	 * hold the product id, the price and the title (the number of tokens), in that order. Null
	 * when the reply is not a success or has no list.
	 */
	public ArrayList<IabServerToken> GetResponseToken(String strResponse, String[] strTags)
	{
		JSONObject reply = Parse(strResponse);
		if(reply == null || !SUCCESS_CODE.equals(reply.optString("code", null))) return null;

		JSONArray data = reply.optJSONArray("data");
		if(data == null) return null;

		ArrayList<IabServerToken> tokenList = new ArrayList<IabServerToken>();
		for(int i = 0 ; i < data.length() ; i++)
		{
			JSONObject item = data.optJSONObject(i);
			// One entry that is not an object discards the whole list, so the caller never gets a
			// partial list.
			if(item == null) return null;

			IabServerToken token = new IabServerToken();
			// strTags needs at least three names or the indexing throws
			// ArrayIndexOutOfBoundsException; a field absent from an entry leaves that token value
			// null.
			token.SetProductID(item.optString(strTags[0], null));
			token.SetPrice(item.optString(strTags[1], null));
			token.SetTitle(item.optString(strTags[2], null));
			tokenList.add(token);
		}

		return tokenList;
	}

	private JSONObject Parse(String strResponse)
	{
		if(strResponse == null) return null;

		try
		{
			return new JSONObject(strResponse);
		}
		catch(Exception e)
		{
			LOG.e(TAG, "unreadable reply: " + strResponse);
			return null;
		}
	}
}
