/*
 * Subclass of SelectSourceAlbumActivity that keeps its behaviour and only adds a verbose log line
 * after creation.
 */
package com.evreza.pringo3;

import android.os.Bundle;
import android.util.Log;

public class NotificationActivity extends SelectSourceAlbumActivity
{
    String tag = getClass().getSimpleName();
	
    
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        Log.v(tag, "onCreate");
    }
}
