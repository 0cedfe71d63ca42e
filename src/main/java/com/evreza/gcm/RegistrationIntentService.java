/*
 * Registers this device's cloud-messaging token with the app server from a background worker
 * thread. The app mode and message type come from the start Intent's extras and fall back to
 * PRINGO and FCM. For FCM, onHandleIntent reads the saved registration ID and the current Firebase
 * token, and RecordTokenToHitiServer sends the token only when it is new. sendRegistrationToServer
 * then tries up to MAX_ATTEMPTS times, waiting longer after each IOException, and Stop can cut the
 * loop short before the next attempt.
 */
package com.evreza.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;
import com.evreza.AppInfo.AppInfo;
import com.evreza.utility.LogManager;

import java.io.IOException;
import java.util.Random;

public class RegistrationIntentService extends IntentService
{
    private static final String TAG = "RegIntentService";
    private static final int MAX_ATTEMPTS = 5;
    /**
     * Base retry delay in milliseconds; a random 0 to 999 ms is added to it once per call, and the
     * sum doubles after each failed attempt.
     */
    private static final int BACKOFF_MILLI_SECONDS = 2000;// = 2 * 1000
	
	
	LogManager LOG = null;
	
	/**
	 * Read only at the top of each retry attempt, so an attempt already running still finishes
	 * after Stop is called.
	 */
	private boolean m_boStop = false;

    AppInfo.APP_MODE m_APPMode = AppInfo.APP_MODE.PRINGO;

    public RegistrationIntentService()
    {
        super(TAG);
		
		LOG = new LogManager(0);
    }

    /**
     * Runs on the main thread before the Intent is queued, so m_APPMode is set early; the extra
     * must be the exact name of an APP_MODE constant, or valueOf throws IllegalArgumentException.
     */
    public int onStartCommand(Intent intent, int flags, int startid)
    {	
		/* App mode */    	
    	String appMode = intent.getStringExtra("BUNDLE_MSG_GCM_APP_MODE");

        if( appMode != null )
    	{    		
    		this.m_APPMode = AppInfo.APP_MODE.valueOf(appMode);    		    		
		}

        LOG.d(TAG, "GCM onStartCommand appMode: " + appMode);

		return super.onStartCommand(intent, flags, startid);    	
    }
    
    /**
     * Runs on the worker thread, so the network calls made from here do not block the UI.
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
    	/* App mode */
    	String appMode = intent.getStringExtra("BUNDLE_MSG_GCM_APP_MODE");

        if( appMode != null )
    	{    		
    		this.m_APPMode = AppInfo.APP_MODE.valueOf(appMode);    		    		
		}

        LOG.d(TAG, "GCM onHandleIntent appMode: " + appMode);		
    	
    	/* Message type */ 
    	AppInfo.MessageType messageType = AppInfo.MessageType.FCM;
    	// When this extra is absent the type stays FCM; any other type skips the token step below.
    	String msgType = intent.getStringExtra("BUNDLE_MSG_CLOUD_MESSAGE_TYPE");
    	
    	if( msgType != null )
		{    		
			messageType = AppInfo.MessageType.valueOf(msgType);
		} 
        
    	LOG.d(TAG, "GCM onHandleIntent messageType: " + messageType);
    	
    	/* Get token */
		String oldRegID = AppServerUtility.GetRegisterID(getApplicationContext());
        
    	LOG.d(TAG, "GCM saved Token : " + oldRegID);
    	
    	// Only FCM is handled; for any other message type nothing is registered.
    	if( messageType == AppInfo.MessageType.FCM )
		{    		    		
    		// FCM get token
			String token = FirebaseInstanceId.getInstance().getToken();
			
			LOG.d(TAG, "FCM get Token : " + token);
			
			RecordTokenToHitiServer(oldRegID, token, messageType);
		}
    }

    void RecordTokenToHitiServer(String oldRegID, String token, AppInfo.MessageType messageType)
    {
        if (TextUtils.isEmpty(token) == false)
        {
            // Sends when there is no saved ID or the saved ID differs from the token, so an
            // unchanged token causes no server call.
            if (TextUtils.isEmpty(oldRegID) || !oldRegID.equals(token) )
            {
                sendRegistrationToServer(token, messageType);
            }
        }
    }
	
	private void sendRegistrationToServer(String token, AppInfo.MessageType messageType)
	{
         // Example: nextInt gives 500, so backoff is 2500 and the sleeps between failing attempts
         // are 2500, 5000, 10000 and 20000 ms.
         long backoff = BACKOFF_MILLI_SECONDS + (new Random()).nextInt(1000);// add 0~999 for random delay
         
         LOG.i("GCMInfo", "sendRegistrationToServer type: "+messageType );
         
        // Attempts are counted from 1 so that the log text reads as attempt i of MAX_ATTEMPTS.
        for (int i = 1; i <= MAX_ATTEMPTS; i++)
        {        	
        	if( m_boStop == true )
    		{
    			return;
    		}
        	    	
        	LOG.i("GCMInfo", "Attempt #" + i + " to register");
            try
            {
                String text = String.format("Trying (attempt %1$d/%2$d) to register device on Demo Server.", i, MAX_ATTEMPTS);
                
                LOG.i("GCMInfo", text);
  
                // Send the registration ID to the application server                
            	boolean register = AppServerUtility.Register(getApplicationContext(), token, messageType, AppInfo.GetAppModeNumber( this.m_APPMode ));
            	if( register == true )
                {
            		LOG.i("GCMInfo", "From Server: successfully added device!");
                    
                }
                
                // Any call to Register that returns, whether it returns true or false, ends the
                // retry loop; only an IOException leads to another attempt.
                break;
            }            
            catch (IOException e)
            {
                LOG.e("GCMInfo", "Failed to register on attempt " + i + "_" + e);

                // No sleep after the last failure, because no attempt follows it.
                if (i == MAX_ATTEMPTS)
                {
                    break;
                }
                try
                {
                    LOG.d("GCMInfo", "Sleeping for " + backoff + " ms before retry");

                    Thread.sleep(backoff);
                }
                catch (InterruptedException ie)
                {
                    LOG.d("GCMInfo", "Thread interrupted: abort remaining retries!");
                    // Restores the interrupt flag that was cleared when InterruptedException was
                    // thrown, so code further up can still see it.
                    Thread.currentThread().interrupt();

                    return;
                }

                backoff *= 2;
            }
        }
	}
	
	/**
	 * Sets a flag that the retry loop checks only at the start of each attempt.
	 */
	public void Stop()
	{
		m_boStop = true;
	}
}
