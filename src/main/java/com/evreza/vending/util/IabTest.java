/*
 * Provides static string helpers: a repeating-key XOR cipher wrapped in Base64, and a builder that
 * joins eight values from Hello.
 */
package com.evreza.vending.util;

import android.content.Context;
import android.util.Base64;

import com.evreza.jni.hello.Hello;

public class IabTest 
{
	public static String xorEnCrypt(String target, String key ) 
	{  
        // getBytes uses the platform default charset here and in xorDecrypt, so text round-trips
        // only when both sides share it.
        byte[] strBytes = target.getBytes();  
        int srcLen = strBytes.length;  
        byte[] keyBytes = key.getBytes();  
        int keyLen = keyBytes.length;  
        byte[] newBytes = new byte[srcLen];  
        // The key repeats: byte i uses key byte i mod key length, so with a 3-byte key, byte 4
        // uses key byte 1; an empty key makes the modulo throw.
        for (int i = 0; i < srcLen; i++) 
        {  
            newBytes[i] = (byte) (strBytes[i] ^ keyBytes[i % keyLen]); //outter most xor takes place. later, Base64 encoding is followed  
        } 
          
   
        // Base64.DEFAULT inserts line breaks, which the Base64.decode in xorDecrypt accepts.
        return Base64.encodeToString(newBytes, Base64.DEFAULT);  
   
    }
	
	public static String xorDecrypt(String target, String key)
	{  
        byte[] strBytes = Base64.decode(target.getBytes(),Base64.DEFAULT);  
        int srcLen = strBytes.length;  
        byte[] keyBytes = key.getBytes();  
        int keyLen = keyBytes.length;  
        byte[] newBytes = new byte[srcLen];  
        for (int i = 0; i < srcLen; i++) 
        {  
            // XOR is its own inverse, so this same loop undoes xorEnCrypt once the Base64 layer is
            // removed.
            newBytes[i] = (byte) (strBytes[i] ^ keyBytes[i % keyLen]);  
        } 
          
        return new String(newBytes);
   
    }
	
	public static String GetAPIEncode(Context _context)
	{
		StringBuilder region = new StringBuilder();
		
		// Results for ids 6151 through 6158 are joined in this order, so the order of the appends
		// fixes the result.
		region.append(Hello.SayHello(_context, 6151));
		region.append(Hello.SayHello(_context, 6152));
		region.append(Hello.SayHello(_context, 6153));
		region.append(Hello.SayHello(_context, 6154));
		region.append(Hello.SayHello(_context, 6155));
		region.append(Hello.SayHello(_context, 6156));
		region.append(Hello.SayHello(_context, 6157));
		region.append(Hello.SayHello(_context, 6158));
		
		return region.toString();
	}
}
