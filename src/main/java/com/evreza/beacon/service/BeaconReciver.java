/*
 * Starts the beacon scanning service with notification texts and an icon attached, by pointing the
 * inherited receiver at PringoBeaconService and overriding how its start intent is built. Static
 * helpers build the same extras for restarts and test whether a bundle carries a BLE notify
 * message.
 */
package com.evreza.beacon.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.evreza.beacon.notification.BeaconHandler;
import com.evreza.prinfan.R;

public class BeaconReciver extends ServiceStarter{

    @Override
    public void onReceive(Context context, Intent intent) {
        // Must run before super.onReceive, so the base receiver builds, checks and stops intents
        // for PringoBeaconService instead of its BeaconService default.
        SetBeaconService(PringoBeaconService.class);
        super.onReceive(context, intent);
    }

    @Override
    protected Intent SetServiceIntent(Context context) {
        Intent intent =  new Intent(context, PringoBeaconService.class);
        // These extras are read by BeaconService.SetNotificationData on each start command; the
        // base receiver then adds the message code.
        intent.putExtras(SetData(context));
        Log.i("BeaconReciver", "Set RestartIntent() " + context.getClass().getSimpleName());
        return intent;
    }

    /**
     * 設定 Notification 顯式內容
     */
    public static Bundle SetData(Context context){
        Bundle bundle = new Bundle();
        bundle.putString(BeaconService.BROADCAST_MSG_NOTIFICATION_TITLE, context.getString(R.string.BEACON_NOTIFICAITON_TITLE));
        bundle.putString(BeaconService.BROADCAST_MSG_NOTIFICATION_IN_RANGE, context.getString(R.string.BEACON_NOTIFICAITON_IN_RANGE));
        bundle.putString(BeaconService.BROADCAST_MSG_NOTIFICATION_OUT_OF_RANGE, context.getString(R.string.BEACON_NOTIFICAITON_OUT_OF_RANGE));
        bundle.putInt(BeaconService.BROADCAST_MSG_NOTIFICATION_ICON, R.drawable.gcm_icon);
        return bundle;
    }


    public static void RestartService(Context context , boolean noMsg){
        Log.i("BeaconReciver", "RestartService Beacon:" + context.getClass().getSimpleName());
        Intent intent =  new Intent(context, PringoBeaconService.class);
        intent.putExtras(SetData(context));
        // Leaving out BLE_RESTART makes onStartCommand clear the stored last-notify flag, so the
        // next detection posts in-range again.
        if(!noMsg){
            intent.putExtra(BeaconService.BROADCAST_MSG_NAME, BeaconService.BROADCAST_MSG_BLE_RESTART);
        }
        BeaconService.RestartService(context ,intent);
    }


    /**
     * Check whether the bundle is a BLE notify message
     */
    public static boolean CheckBLEBundle(Bundle bundle){
        // False for a null bundle, a missing model type, or any other type.
        boolean result = false;
        String model_type = "";
        if(bundle!=null){
            model_type = bundle.getString(BeaconHandler.NOTIFY_MODEL_TYPE);
            if(model_type!=null && model_type.equals(BeaconHandler.NOTIFY_BLE)){
                result = true;
            }else{
                result = false;
            }
        }

        return result;
    }

}
