/*
 * Handles Firebase token refreshes by reading the current instance token and registering it with
 * the app server through AppServerUtility.Register, tagged as an FCM token for the PRINGO app
 * mode.
 */
package com.evreza.fcm;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.evreza.AppInfo.AppInfo;
import com.evreza.gcm.AppServerUtility;

import java.io.IOException;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService{

    private static final String TAG = "MyFirebaseIIDService";

    /**
     * When true, the refreshed token is written to logcat.
     */
    boolean bDebug = false;
    @Override
    public void onTokenRefresh() {
        //Getting registration token
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        //Displaying token in logcat
        if (bDebug) Log.d(TAG, "Refreshed token: " + refreshedToken);

        sendRegistrationToServer(refreshedToken);
    }

    private void sendRegistrationToServer(String token) {
        // Registers the token with the app server
        try {
            // An IOException is only printed, so a failed registration is not retried here.
            AppServerUtility.Register(getApplicationContext(), token, AppInfo.MessageType.FCM, AppInfo.GetAppModeNumber(AppInfo.APP_MODE.PRINGO));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
