/*
 * Concrete beacon service whose IUtils keeps the last-notify flag and the BLE scan opt-in in
 * GlobalVariable_OtherSetting, so the flag survives restarts of the service. It also supplies the
 * restart intent that the base service schedules when the task is removed.
 */
package com.evreza.beacon.service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.evreza.trace.GlobalVariable_OtherSetting;

public class PringoBeaconService extends BeaconService {
    private final String tag = this.getClass().getSimpleName();
    private static final boolean LOGCAT = true;
    private GlobalVariable_OtherSetting m_GVOtherSetting = null;
    private Utils mUtils = null;

    @Override
    public void onCreate() {
        // SetUtil has to come before super.onCreate and before any start command, since the base
        // class calls mUtils without a null check.
        mUtils = new Utils();
        SetUtil(mUtils);
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(tag, "onStartCommand");
        return super.onStartCommand(intent, flags ,startId);
    }

    @Override
    protected Intent SetRestartIntent(Context context) {
        Log.i(tag, "SetRestartIntent");
        Intent intent =  new Intent(context, PringoBeaconService.class);
        // BLE_RESTART keeps the stored last-notify flag. The restarted service is a new one, so it
        // needs the notification texts and icon again.
        intent.putExtras(BeaconReciver.SetData(context));
        intent.putExtra(BeaconService.BROADCAST_MSG_NAME, BeaconService.BROADCAST_MSG_BLE_RESTART);

        return intent;
    }

    class Utils implements IUtils{

        @Override
        public boolean GetLastNotify() {
            // Each call builds a fresh settings object and restores it, so it reads the saved
            // value; it uses mContext, which the base service sets in onStartCommand. Only 0x01
            // counts as true.
            m_GVOtherSetting = new GlobalVariable_OtherSetting(mContext);
            m_GVOtherSetting.RestoreGlobalVariable();
            boolean result = false;
            if(m_GVOtherSetting.GetBLENotify() == 0x01)
                result = true;
            else
                result = false;
            Log.i(tag, "GetLastNotify: " + result);
            return result;
        }

        @Override
        public void SetLastNotify(boolean value) {
            Log.i(tag, "SetLastNotify: " + value);
            m_GVOtherSetting = new GlobalVariable_OtherSetting(mContext);
            m_GVOtherSetting.RestoreGlobalVariable();
            // Restoring first loads the other stored settings into this object before it is saved.
            m_GVOtherSetting.SetBLENotify( (value)?0x01 : 0x00);
            m_GVOtherSetting.SaveGlobalVariable();
        }

        @Override
        public boolean isBLEpermission(Context context) {
            // Uses the passed context rather than mContext; scanning counts as allowed only when
            // the stored apply value is 0x01.
            m_GVOtherSetting = new GlobalVariable_OtherSetting(context);
            m_GVOtherSetting.RestoreGlobalVariable();
            int apply = m_GVOtherSetting.GetApplyBLE();
            boolean result = false;
            if(apply == 0x01)
                result = true;
            else
                result = false;
            Log.i(tag, "IsBLEScanPermission: " + result);
            return result;
        }
    }

}
