/*
 * A static initializer tries System.loadLibrary once, when the class is first used. Both native
 * lookups take a Context and an integer id and return a String.
 */
package com.evreza.jni.hello;

import android.content.Context;

import com.evreza.utility.LogManager;

/**
 * Java side of the JNI bridge to the native library "hello", which keeps the app's hidden strings
 * (encryption keys and IVs, pieces of the billing public key) by number. The library is not part
 * of this project: the class loads without it, and each call then throws UnsatisfiedLinkError, so
 * the jobs that need a key (cloud album upload, coupon purchase, token server) stop there.
 */
public class Hello
{
	private static final String TAG = "Hello";
	private static LogManager LOG = new LogManager(0);

	static
	{
		try
		{
			System.loadLibrary("hello");
		}
		catch(UnsatisfiedLinkError e)
		{
			// Catching the error keeps the static initializer from failing. A failed initializer
			// would make every later use of the class throw, not only the native calls.
			LOG.e(TAG, "native library hello not loaded: " + e.getMessage());
		}
	}

	public static native String SayHello(Context context, int iID);

	public static native String SayGoodBye(Context context, int iID);
}
