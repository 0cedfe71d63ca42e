/*
 * Stores the list as one JSON array string under a single key, each item an object with path and
 * id. Every method reads or writes the whole array, so Remove is load, edit, then save.
 */
package com.evreza.multiupload;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The photos picked for a cloud album upload (path and media id, in picking order), kept in their
 * own preference file so the choice survives moving between albums; MultiContainer writes it and
 * MultiUpload works through it.
 */
class UploadPhotoInfo
{
	private static final String PREF_NAME = "pref_multi_upload";
	private static final String KEY_LIST = "MULTI_UPLOAD_PHOTO_LIST";

	final String m_strPath;
	final long m_lID;

	UploadPhotoInfo(String strPath, long lID)
	{
		m_strPath = strPath;
		m_lID = lID;
	}

	static ArrayList<UploadPhotoInfo> Load(Context context)
	{
		ArrayList<UploadPhotoInfo> list = new ArrayList<UploadPhotoInfo>();
		try
		{
			// A missing key reads as an empty array. A malformed string or item is caught below,
			// and the entries parsed before it are returned.
			JSONArray array = new JSONArray(Prefs(context).getString(KEY_LIST, "[]"));
			for(int i = 0 ; i < array.length() ; i++)
			{
				JSONObject item = array.getJSONObject(i);
				list.add(new UploadPhotoInfo(item.getString("path"), item.getLong("id")));
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return list;
	}

	static void Save(Context context, ArrayList<UploadPhotoInfo> list)
	{
		JSONArray array = new JSONArray();
		try
		{
			for(UploadPhotoInfo info : list)
			{
				array.put(new JSONObject().put("path", info.m_strPath).put("id", info.m_lID));
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		// The array is written even after a failure in the loop, keeping the items added so far;
		// commit() blocks until the file is written.
		Prefs(context).edit().putString(KEY_LIST, array.toString()).commit();
	}

	static void Remove(Context context, String strPath)
	{
		ArrayList<UploadPhotoInfo> list = Load(context);
		for(int i = 0 ; i < list.size() ; i++)
		{
			// Only the first entry with the path is removed, so other entries with the same path
			// stay.
			if(list.get(i).m_strPath.equals(strPath))
			{
				list.remove(i);
				break;
			}
		}
		Save(context, list);
	}

	static void Clean(Context context)
	{
		Prefs(context).edit().remove(KEY_LIST).commit();
	}

	private static SharedPreferences Prefs(Context context)
	{
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}
}
