/*
 * Activity that inflates a single layout in onCreate and otherwise only logs each overridden
 * lifecycle callback before passing it to the superclass; no views are looked up or wired here.
 */
package com.evreza.bletest;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;

import com.evreza.prinfan.R;

public class MainActivity extends Activity {
	
	private final static String tag = MainActivity.class.getSimpleName();
	/**
	 * Compile-time switch; while true, each callback writes an error-level log line tagged with
	 * the class's simple name.
	 */
	private final static boolean localLOG = true;

	private Button btn_open;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if(localLOG)Log.e(tag, "onCreate()");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ble_test);
	}

	@Override
	protected void onResume()
	{
		if(localLOG)Log.e(tag, "onResume()");
		super.onResume();
	}
	
	@Override
	protected void onNewIntent(Intent intent)
	{
		if(localLOG)Log.e(tag, "onNewIntent()");
		super.onNewIntent(intent);
	}
	

	@Override
	protected void onPause()
	{
		if(localLOG)Log.e(tag, "onPause()");
		super.onPause();
	}
}
