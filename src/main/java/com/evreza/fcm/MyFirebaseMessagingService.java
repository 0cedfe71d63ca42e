/*
 * Receives Firebase Cloud Messaging messages and hands their data payload, with the application
 * context, to SetNotification.onFCMReciveMessage, which decides whether and how a notification is
 * shown.
 */
package com.evreza.fcm;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMsgService";
    SetNotification mSetNotification = null;

    /**
     * With this true, the sender and the whole data payload are logged for every message.
     */
    boolean bDebug = true;

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (remoteMessage == null)
            return;

        if (bDebug) Log.d(TAG, "From: " + remoteMessage.getFrom());

        if (bDebug) Log.d(TAG, "Notification Message Body: " + remoteMessage.getData());


        Map<String, String> data = remoteMessage.getData();
        // Messages with no data map produce no notification.
        if (data != null) {
            mSetNotification = new SetNotification();
            SetNotification.onFCMReciveMessage(getApplicationContext(), data);
        }
    }


}
