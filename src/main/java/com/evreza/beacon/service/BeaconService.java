/*
 * Runs a cycled BLE scan for one target beacon and posts an in-range or out-of-range notification
 * only when the detection state changes. Each start command carries a message code and
 * notification texts; the code decides whether to stop scanning, clear the persisted last-notify
 * flag or keep it. Scanner results arrive through the callback, which reads and writes that flag
 * through the IUtils a subclass sets. When scanning stops with the app in the foreground, a
 * polling thread restarts it once the app is in the background, and removing the task schedules a
 * restart through an alarm.
 */
package com.evreza.beacon.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import com.evreza.beacon.IBeaconData;
import com.evreza.beacon.Utils;
import com.evreza.beacon.notification.BeaconHandler;
import com.evreza.beacon.notification.RangeNotifier;
import com.evreza.beacon.scanner.BleCycledScanner;

public class BeaconService extends Service {
    private static final String tag = BeaconService.class.getSimpleName();
    private static final boolean localLOG = true;

    public static final int BROADCAST_MSG_POWER_ON = 10;
    public static final int BROADCAST_MSG_BLUETOOTH_ON = 11;
    public static final int BROADCAST_MSG_BLUETOOTH_OFF = 12;
    public static final int BROADCAST_MSG_BLE_RESTART = 14;
    public static final String BROADCAST_MSG_NAME = "ServiceMsg";
    public static final String BROADCAST_MSG_NOTIFICATION_TITLE = "notification_title";
    public static final String BROADCAST_MSG_NOTIFICATION_IN_RANGE = "notification_in_range";
    public static final String BROADCAST_MSG_NOTIFICATION_OUT_OF_RANGE = "notification_out_of_range";
    public static final String BROADCAST_MSG_NOTIFICATION_ICON = "notification_icon";
    public static final int BEACON_TOAST = 17;

    /**
     * Default target; SetBeaconUUIDType replaces it on each start command other than Bluetooth
     * off, for three known package names.
     */
    private IBeaconData targetBeacon = new IBeaconData("0D160509-6ECB-11D5-A52D-000102970E1D", 2, 3);

    /**
     * Static, so texts set by one start command stay for any later instance in the same process;
     * msgTitle is per instance.
     */
    private static String IN_RANGE = "beacon in range..";
    private static String OUT_RANGE = "beacon out of range..";

    private BleCycledScanner bleScanner;
    private RangeNotifier rangeNotifier;

    private boolean lastNotifyResult1 = false;

    private int mNotificationIcon = 0;
    private Thread mIsAppRunningThread = null;
    private String mServiceName = "";
    protected Context mContext = null;
    private IUtils mUtils = null;

    private String msgTitle = "HiTi app";

    public class LocalBinder extends Binder {
        BeaconService getService() {
            return BeaconService.this;
        }
    }

    @Override
    public void onCreate() {
        if(localLOG) Log.v(tag, "onCreate():");
        bleScanner = new BleCycledScanner(getApplicationContext(), this.callback);
        rangeNotifier = new RangeNotifier(this, new BeaconHandler(getApplicationContext()));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // -1 when no code is attached; it then counts as a normal start, which clears the
        // last-notify flag.
        int ServiceMsg = intent.getIntExtra(BROADCAST_MSG_NAME, -1);
        SetNotificationData(intent);
        // mContext must be set here before scanning starts, since the scan callback and the
        // polling thread use it.
        mContext = getApplicationContext();
        if(localLOG) Log.v(tag, "onStartCommand(): " + ServiceMsg);

        if(ServiceMsg == BROADCAST_MSG_BLUETOOTH_OFF) {
            stoptMonitoringBeaconsInRegion();
            mUtils.SetLastNotify(false);
            // Ends any polling thread, so it stops checking app state.
            if(mIsAppRunningThread!=null){
                mIsAppRunningThread.interrupt();
            }
        }else{
            if(localLOG) Log.v(tag, "start onStartCommand(): " + mContext.getClass().getSimpleName());
            mServiceName = BeaconService.this.getClass().getSimpleName();
            SetBeaconUUIDType(getApplicationContext().getPackageName());
            boolean isBLEScanStop = IsDeviceScanStop(mContext);
            // Only a disabled Bluetooth or a withdrawn scan permission skips scanning; foreground
            // and background both scan here.
            if(isBLEScanStop) {
                return START_NOT_STICKY;
            }
            // A restart keeps the flag so a beacon still in range isn't announced again; every
            // other start clears it so the next detection posts in-range.
            if(ServiceMsg != BROADCAST_MSG_BLE_RESTART){
                mUtils.SetLastNotify(false);
            }

            startMonitoringBeaconsInRegion();
        }

        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        if(localLOG) Log.v(tag, "onDestroy():");
        stoptMonitoringBeaconsInRegion();
        if(mIsAppRunningThread!=null){
            mIsAppRunningThread.interrupt();
        }
    }

    /**
     * Any other package name keeps the current targetBeacon.
     */
    private void SetBeaconUUIDType(String packageName){
        if(localLOG) Log.v(tag, "SetBeaconUUIDType(): PackageName = " + packageName);
        if(packageName.equals("com.evreza.pringo")){
            targetBeacon = new IBeaconData("0D160507-6ECB-11D5-A52D-000102970E1D", 2, 3);
        }else if(packageName.equals("com.evreza.prinhome")){
            targetBeacon = new IBeaconData("0D160509-6ECB-11D5-A52D-000102970E1D", 2, 3);
        }else if(packageName.equals("com.evreza.prinbiz")){
            targetBeacon = new IBeaconData("0D16050A-6ECB-11D5-A52D-000102970E1D", 2, 3);
        }
    }

    public void startMonitoringBeaconsInRegion() {
        Log.i(tag, "startMonitoringBeaconsInRegion()");
        bleScanner.startBleCircularScan(targetBeacon);
    }

    public void stoptMonitoringBeaconsInRegion() {
        Log.i(tag, "stoptMonitoringBeaconsInRegion()");
        bleScanner.stopBleCircularScan();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        if(localLOG) Log.v(tag, "onTaskRemoved()");
        // The base SetRestartIntent returns null, so only a subclass that overrides it gets a
        // restart scheduled.
        RestartService(this, SetRestartIntent(this));
        rangeNotifier.cancelNotificationStatus();
        super.onTaskRemoved(rootIntent);
    }

    protected void SetNotificationData(Intent intent){
        String title = intent.getStringExtra(BROADCAST_MSG_NOTIFICATION_TITLE);
        String inRange = intent.getStringExtra(BROADCAST_MSG_NOTIFICATION_IN_RANGE);
        String outOfRange = intent.getStringExtra(BROADCAST_MSG_NOTIFICATION_OUT_OF_RANGE);
        int icon = intent.getIntExtra(BROADCAST_MSG_NOTIFICATION_ICON, 0);
        if(title!=null)msgTitle = title;
        if(inRange!=null) IN_RANGE = inRange;
        if(outOfRange!=null) OUT_RANGE = outOfRange;
        // A zero or absent icon keeps the previous one; while mNotificationIcon is 0 no
        // notification is posted.
        if(icon>0) mNotificationIcon = icon;
    }

    protected Intent SetRestartIntent(Context context){
        Log.i(tag, "Set RestartIntent(). " + context.getClass().getSimpleName());

        return null;
    }

    /**
     * Schedule a one-shot restart of the service one second from now
     */
    public static void RestartService(Context context, Intent intent){
        Log.i(tag, "RestartService():" + context.getClass().getSimpleName());
        // Returns without scheduling if BLE is unsupported, Bluetooth is off or the intent is
        // null. Example: called at elapsed time 50000 ms, the alarm is set for 51000 ms;
        // ELAPSED_REALTIME doesn't wake a sleeping device, so it may fire later.
        if(!Utils.isBleSupport(context)) return;
        if(!Utils.isBluetoothEnabled(context)) return;
        if(intent==null) return;

        // Request code 1 with FLAG_ONE_SHOT: the pending intent can be sent once.
        PendingIntent pendingIntent = PendingIntent.getService(context, 1, intent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000L, pendingIntent);
    }


    /**
     * Supplied by a subclass through SetUtil: the persisted last-notify flag and the user's BLE
     * scan opt-in.
     */
    public interface IUtils{
        public boolean GetLastNotify();
        public void SetLastNotify(boolean value);
        public boolean isBLEpermission(Context context);
    }

    private BleCycledScanner.BleCycledScanCallBack callback = new BleCycledScanner.BleCycledScanCallBack() {
        @Override
        public BleCycledScanner.ScanStopType onScanStopCheck() {
            // AppBackground is reported as Non, so scanning carries on in the background; the
            // other stop types are passed on as they are.
            BleCycledScanner.ScanStopType stopType = ScanStopCheck(mContext);
            Log.v(tag, "onScanStopCheck(): " + stopType);
            if(stopType== BleCycledScanner.ScanStopType.AppBackground){
                return BleCycledScanner.ScanStopType.Non;
            }else{
                return stopType;
            }
        }

        @Override
        public void onNotifyDetectResult(int result) {
            switch (result) {
                // FOUND and FAKE_FOUND are handled alike. In-range is posted only on the change
                // from not-notified, then recorded.
                case BleCycledScanner.CYCLED_SCAN_RESULT_FOUND:
                    if(localLOG) Log.v(tag, "CYCLED_SCAN_RESULT_FOUND()");
                    if(mUtils.GetLastNotify()==false) {
                        // With no icon set no notification is posted, but the flag is still
                        // updated.
                        if(mNotificationIcon>0){
                            rangeNotifier.notifyUser(mNotificationIcon, msgTitle ,IN_RANGE);
                        }

                        mUtils.SetLastNotify(true);
                    } else {
                        //Do Nothing..
                    }
                    break;
                // Out-of-range is posted only on the change from notified, then the flag is
                // cleared.
                case BleCycledScanner.CYCLED_SCAN_RESULT_NOT_FOUND:
                    if(localLOG) Log.v(tag, "CYCLED_SCAN_RESULT_NOT_FOUND()");
                    if(mUtils.GetLastNotify()){
                        if(mNotificationIcon>0) {
                            rangeNotifier.notifyUser(mNotificationIcon, msgTitle ,OUT_RANGE);
                        }
                        mUtils.SetLastNotify(false);
                    } else {
                        //Do Nothing..
                    }
                    break;
                case BleCycledScanner.CYCLED_SCAN_STOP:
                    if(localLOG)Log.v(tag, "CYCLED_SCAN_STOP()");

                    // In the foreground the scan is stopped and the polling thread restarts it
                    // later; for a disabled Bluetooth or permission, out-of-range is posted if the
                    // last notice was in-range. cancelNotificationStatus runs in every case.
                    BleCycledScanner.ScanStopType type = ScanStopCheck(mContext);
                    //Stop type is bluetooth close, BLE pm close,
                    if(type== BleCycledScanner.ScanStopType.AppForground) {
                        stoptMonitoringBeaconsInRegion();
                        startCheckAppIsRunning();
                    } else {
                        if(mUtils.GetLastNotify()&& mNotificationIcon>0) {
                            rangeNotifier.notifyUser(mNotificationIcon, msgTitle ,OUT_RANGE);
                        }
                    }
                    rangeNotifier.cancelNotificationStatus();
                    break;
                case BleCycledScanner.CYCLED_SCAN_RESULT_FAKE_FOUND:
                    if(localLOG) Log.v(tag, "CYCLED_SCAN_RESULT_FOUND()");
                    if(mUtils.GetLastNotify()==false) {
                        if(mNotificationIcon>0){
                            rangeNotifier.notifyUser(mNotificationIcon, msgTitle ,IN_RANGE);
                        }

                        mUtils.SetLastNotify(true);
                    } else {
                        //Do Nothing..
                    }
                    break;
            }

        }
    };

    public void SetUtil(IUtils util){
        mUtils = util;
    }

    /**
     * 檢查BLE是否可以啟動
     */
    private BleCycledScanner.ScanStopType ScanStopCheck(Context context){
        // Checks run in order, so the first failing one wins. Example: Bluetooth on, opt-in 0x01
        // and the app in front gives AppForground; Bluetooth off gives BluetoothDisable whatever
        // the rest.
        if(!Utils.isBluetoothEnabled(context)) return BleCycledScanner.ScanStopType.BluetoothDisable;
        else if(!mUtils.isBLEpermission(context)) return BleCycledScanner.ScanStopType.BLEprmissionClose;
        else if(Utils.isAppProcessForeground(context)) return BleCycledScanner.ScanStopType.AppForground;
        else return BleCycledScanner.ScanStopType.AppBackground;
    }

    private boolean IsDeviceScanStop(Context context){
        boolean result = false;

        BleCycledScanner.ScanStopType stopType = ScanStopCheck(context);
        Log.i(tag, "IsDeviceScanStop() stop type:" + stopType);
        // Only BluetoothDisable and BLEprmissionClose count as stopped; the other types fall
        // through and leave false.
        switch (stopType){
            case BluetoothDisable:
                result = true;
                break;
            case BLEprmissionClose:
                result = true;
                break;
        }
        return result;
    }

    void startCheckAppIsRunning(){
        if(localLOG)Log.v(tag, "startCheckAppIsRunning()");
        // Each call starts a new thread and overwrites the field, so only the latest thread is
        // interrupted on Bluetooth off or destroy.
        mIsAppRunningThread = new Thread(new CheckAppRunningThread());
        mIsAppRunningThread.start();
    }

    class CheckAppRunningThread extends Thread{

        @Override
        public void run() {
            BleCycledScanner.ScanStopType stopType = BleCycledScanner.ScanStopType.AppForground;
            try {

                // Polls every 2000 ms while the app stays in the foreground; an interrupt, seen by
                // the flag check or during sleep, ends the loop.
                while (true){
                    stopType = ScanStopCheck(mContext);
                    if(stopType!= BleCycledScanner.ScanStopType.AppForground)break;
                    if(Thread.interrupted()){
                        break;
                    }

                    sleep(2000);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();

            }finally {
                Log.i(tag, "CheckAppRunningThread() stop type:" + stopType);
                // Scanning restarts only when the app went to the background; an interrupt leaves
                // stopType at AppForground, and a disabled Bluetooth or permission gives another
                // type, so neither restarts it.
                if(stopType== BleCycledScanner.ScanStopType.AppBackground){
                    startMonitoringBeaconsInRegion();
                }
            }
        }
    }
}
