/*
 * Runs a location flow for an Activity: it checks the coarse location permission, then either
 * checks the device's location settings or reads the last known location through Google Play
 * services. start picks the callback from the activity itself based on the request code, so the
 * activity must implement ILocation.ISetting for REQUEST_CHECK_SETTINGS or ILocation.IGetLastKnown
 * for REQUEST_GET_LAST_KNOWN, otherwise no callback is made. Results arrive asynchronously through
 * Task listeners that are registered against the activity. When a settings dialog is shown, its
 * answer returns to the activity under REQUEST_CHECK_SETTINGS.
 */
package com.evreza.location;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.evreza.utility.LogManager;

public class LocationSetting {
    /**
     * These request codes route the callbacks. REQUEST_CHECK_SETTINGS is also passed to
     * startResolutionForResult, so the activity receives the settings dialog's outcome in
     * onActivityResult under that code.
     */
    public static final int REQUEST_CHECK_SETTINGS = 99;
    public static final int REQUEST_GET_LAST_KNOWN = 100;
    public static final int REQUEST_LOCATION_PERMISSION = 101;

    static LogManager LOG = new LogManager(0);
    static String TAG = "LocationSetting";

    public static void start(Activity activity, int requestCode) {
        LOG.i(TAG, "start: " + requestCode);

        // The listener is null when the activity lacks the interface matching requestCode; the
        // later callbacks check for null before calling it.
        ILocation.IBase listener = getListener(activity, requestCode);

        permissionCheck(activity, requestCode, listener);
    }

    static ILocation.IBase getListener(Context context, int requestCode) {
        ILocation.IBase listener = null;
        // Only these two codes yield a listener; any other code, REQUEST_LOCATION_PERMISSION
        // included, returns null.
        if (requestCode == REQUEST_CHECK_SETTINGS) {
            if (context instanceof ILocation.ISetting) {
                listener = (ILocation.ISetting) context;
            }
        } else if (requestCode == REQUEST_GET_LAST_KNOWN) {
            if (context instanceof ILocation.IGetLastKnown) {
                listener = (ILocation.IGetLastKnown) context;
            }
        }
        return listener;
    }

    static void permissionCheck(Activity activity, int callbackRequestCode, ILocation.IBase listener) {
        // The listener's explain message is handed to PermissionCheck, or null when there is no
        // listener; the settings or location step runs only when check returns false.
        boolean needCheck = new PermissionCheck(android.Manifest.permission.ACCESS_COARSE_LOCATION, callbackRequestCode)
            .check(activity, listener == null ? null : listener.getExplainMessage());

        LOG.i(TAG, "permissionCheck need check?: " + needCheck);

        if (!needCheck) {
            // For any code other than the two handled here, this call does nothing further once
            // the permission check passes.
            if (callbackRequestCode == REQUEST_CHECK_SETTINGS) {
                settingCheck(activity, listener);
            } else if (callbackRequestCode == REQUEST_GET_LAST_KNOWN) {
                // The cast holds because, for this code, getListener returns only an IGetLastKnown
                // or null.
                getLastKnownLocation(activity, (ILocation.IGetLastKnown) listener);
            }
        }
    }

    /**
     * The listener must be an ILocation.ISetting or null, because both settings callbacks cast it
     * to that type before calling it.
     */
    public static void settingCheck(final Activity activity, final ILocation.IBase listener) {
        LOG.i(TAG, "settingCheck: " + activity.getClass().getSimpleName());
        requestLocationSettingChange(activity, createLocationRequest(), listener);
    }

    public static void getLastKnownLocation(Activity activity, final ILocation.IGetLastKnown listener) {
        LOG.i(TAG, "getLastKnownLocation: ");

        FusedLocationProviderClient fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(activity);

        // Permission is checked again because this public method can be called without going
        // through permissionCheck; without the permission, the listener receives null at once
        // instead of a location.
        if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            fusedLocationProviderClient.getLastLocation()
                .addOnSuccessListener(activity, new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        // Only whether the location is null is logged, not its value; a null
                        // location is passed to the listener unchanged.
                        LOG.d(TAG, "onSuccess location: " + (location == null));

                        if (listener != null)
                            listener.setLocation(location);
                    }
                });

        } else if (listener != null) {
            listener.setLocation(null);
        }
    }

    /**
     * 為了設定視窗
     */
    protected static LocationRequest createLocationRequest() {
        // Intervals are in milliseconds: updates are wanted every 10 s and never faster than every
        // 5 s, at balanced power. Here the request only describes what the settings check should
        // verify.
        LocationRequest locationRequest = new LocationRequest();
        // 期望更新時間
        locationRequest.setInterval(10000);
        // 最快更新時間
        locationRequest.setFastestInterval(5000);
        // 更新定位模式 LocationRequest.PRIORITY_HIGH_ACCURACY 高耗電高精準, 主要靠Gps
        // PRIORITY_BALANCED_POWER_ACCURACY
        // 平衡耗電與精度，為了可能會使用到3G基地台資料，定位所耗的時間較短
        // PRIORITY_LOW_POWER 低耗電與精度，會使用到3G基地台所提供的資料定位
        // PRIORITY_NO_POWER 使用當前存在的定位，自己不產生任何定位動作。也就是說，自己不會走任何定位的流程，
        // 相對的，手機不會有new location產生。如果目前有人正在用其他方式定位，
        // GPS_PROVIDER, NETWORK_PROVIDER),那這時就會觸發到new Location，否則不會有task產生

        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        return locationRequest;
    }

    /**
     * 請求設定變更
     */
    static void requestLocationSettingChange(final Activity activity, LocationRequest locationRequest, final ILocation.IBase listener) {
        LOG.d(TAG, "requestLocationSettingChange: ");
        final LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
            .addLocationRequest(locationRequest);

        SettingsClient settingsClient = LocationServices.getSettingsClient(activity);
        // The check compares the device's current settings with the request and completes the Task
        // later. Because the listeners below are tied to the activity, they are removed when the
        // activity stops.
        Task<LocationSettingsResponse> task = settingsClient.checkLocationSettings(builder.build());

        // --------------
        //  Success
        // --------------
        task.addOnSuccessListener(activity, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                LOG.i(TAG, "LocationSetting onSuccess: ");

                // Success means the settings already satisfy the request, and this is reported to
                // the listener as true.
                if (listener != null)
                    ((ILocation.ISetting) listener).onLocationSettingOpen(true);
            }
        });
        // --------------
        //  Fail
        // --------------
        task.addOnFailureListener(activity, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // The cast assumes the failure is an ApiException, since its status code selects
                // the branch below.
                ApiException exception = (ApiException) e;
                int statusCode = exception.getStatusCode();

                LOG.i(TAG, "onFailure: " + statusCode);

                switch (statusCode) {
                    //提醒開啟位置資訊(Google幫你做好開啟前的準備了)
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            // RESOLUTION_REQUIRED shows the system dialog asking the user to
                            // change settings. Its outcome arrives in the activity's
                            // onActivityResult rather than in the listener, and if the dialog
                            // cannot be launched, nothing is reported.
                            ResolvableApiException resolvable = (ResolvableApiException) e;
                            resolvable.startResolutionForResult(activity, REQUEST_CHECK_SETTINGS);
                        } catch (IntentSender.SendIntentException sie) {
                            // 無法執行跳窗，則Silently fail
                        }
                        break;

                    //開啟設定位置會造成RESULT_CANCELED問題解析
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:

                        // SETTINGS_CHANGE_UNAVAILABLE means no dialog can fix the settings, so the
                        // listener is told false; any other status code leaves the listener
                        // uncalled.
                        if (listener != null)
                            ((ILocation.ISetting) listener).onLocationSettingOpen(false);
                        break;
                }
            }
        });
    }
}
