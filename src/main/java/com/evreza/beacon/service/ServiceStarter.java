/*
 * Broadcast receiver that drives the beacon service from boot and Bluetooth state broadcasts: boot
 * starts it with POWER_ON if it isn't running, Bluetooth on sends BLUETOOTH_ON, and Bluetooth off
 * sends BLUETOOTH_OFF to a running service. Each message travels as an extra on a startService
 * intent built by SetServiceIntent, which subclasses override, and the target class is whatever
 * SetBeaconService set before onReceive.
 */
package com.evreza.beacon.service;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.evreza.beacon.Utils;

public class ServiceStarter extends BroadcastReceiver {
    private static final String tag = ServiceStarter.class.getSimpleName();
    private static final boolean localLOG = true;
    /**
     * Service class to start or check; null until set, then defaulted to BeaconService on the
     * first onReceive.
     */
    private Class<?> mBeaconService = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        if(localLOG)Log.v(tag, "onReceive(): action = " + intent.getAction());

        if(mBeaconService==null){
            mBeaconService = BeaconService.class;
        }

        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            if(Utils.isBleSupport(context)){
                if(!Utils.isServiceActivate(context, mBeaconService)) {
                    Intent serviceIntent = SetServiceIntent(context);
                    if(serviceIntent!=null){
                        serviceIntent.putExtra(BeaconService.BROADCAST_MSG_NAME, BeaconService.BROADCAST_MSG_POWER_ON);
                        context.startService(serviceIntent);
                    }
                }
            }

        } else if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
            int ble_state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
            // Any state other than STATE_ON is logged as STATE_OFF, but only STATE_ON and
            // STATE_OFF act; the turning-on and turning-off states are ignored.
            if(localLOG)Log.v(tag, "onReceive(): BLE state = " + (ble_state==BluetoothAdapter.STATE_ON? "STATE_ON" : "STATE_OFF"));
            if (ble_state==BluetoothAdapter.STATE_ON) {
                if(localLOG)Log.v(tag, "onReceive(): isServiceActivate = " + Utils.isServiceActivate(context, mBeaconService));
                if(Utils.isBleSupport(context)){
                    if(localLOG)Log.v(tag, "onReceive(): getPackageName" + context.getPackageName());
                    // Started whether or not it is running; for a running service this just
                    // delivers another onStartCommand.
                    StartService(context);
                }
            } else if (ble_state==BluetoothAdapter.STATE_OFF) {

                StopService(context);

            }
        }
    }

    protected void StartService(Context context){
        Intent serviceIntent = SetServiceIntent(context);
        if(serviceIntent!=null) {
            serviceIntent.putExtra(BeaconService.BROADCAST_MSG_NAME, BeaconService.BROADCAST_MSG_BLUETOOTH_ON);
            context.startService(serviceIntent);
        }
    }

    protected void SetBeaconService(Class<?> service){
        mBeaconService = service;
    }

    protected Intent SetServiceIntent(Context context){
        if(mBeaconService==null)return null;

        return new Intent(context, mBeaconService);
    }

    /**
     * Doesn't stop the service itself: it sends BLUETOOTH_OFF, and the service stops scanning on
     * that message. Nothing is sent if the service isn't running, so a stopped service isn't
     * started just to be told to stop.
     */
    protected void StopService(Context context){
        if(localLOG)Log.v(tag, "onReceive(): StopService: " + (mBeaconService!=null?mBeaconService.getSimpleName() : "null"));
        if(mBeaconService==null)return;

        if(Utils.isServiceActivate(context, mBeaconService) == true) {
            Intent intent = SetServiceIntent(context);
            intent.putExtra(BeaconService.BROADCAST_MSG_NAME, BeaconService.BROADCAST_MSG_BLUETOOTH_OFF);
            context.startService(intent);
        }
    }



}
