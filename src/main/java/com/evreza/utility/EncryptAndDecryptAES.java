/*
 * Encrypts text with AES/CBC/PKCS5Padding under a key and IV taken as the UTF-8 bytes of the
 * caller's strings. It returns Base64 that MakeGoodString can flatten to one line. Any failure is
 * logged, and null is returned instead of throwing.
 */
package com.evreza.utility;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (CBC, PKCS5 padding) of the request fields sent to the maker's server, with the key and IV
 * given by the caller as text; the result is Base64 text.
 */
public class EncryptAndDecryptAES
{
	private static final String TAG = "EncryptAndDecryptAES";
	private static LogManager LOG = new LogManager(0);

	/**
	 * Returns the cipher text of strPlain as Base64 (with line breaks every 76 characters), or null
	 * when the key or IV is missing or not a valid AES size.
	 */
	public static String EncryptStr(String strPlain, String strKey, String strIV)
	{
		try
		{
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			// A key or IV whose UTF-8 length is not a size the cipher accepts fails here and lands
			// in the catch.
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(strKey.getBytes("UTF-8"), "AES"),
					new IvParameterSpec(strIV.getBytes("UTF-8")));
			return Base64.encodeToString(cipher.doFinal(strPlain.getBytes("UTF-8")), Base64.DEFAULT);
		}
		catch(Exception e)
		{
			LOG.e(TAG, "EncryptStr fail: " + e);
			return null;
		}
	}

	/**
	 * Base64 text as one line, ready to be a form value: the line breaks are taken out.
	 */
	public static String MakeGoodString(String strBase64)
	{
		// Passes null through, so EncryptStr's failure can be chained without a check.
		if(strBase64 == null) return null;

		return strBase64.replace("\r", "").replace("\n", "");
	}
}
