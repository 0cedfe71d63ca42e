/*
 * Turns an FCM data map into a system notification. onFCMReciveMessage first checks a stored
 * setting, reads the string fields with defaults, decodes a large icon from the "image" entry and
 * optionally saves the "type" value. It then either hands the work to GCMphoto when an "icon" URL
 * is present, or posts the notification directly with SendNotification. Settings come from
 * GlobalVariable_OtherSetting, restored fresh on each call. Every notification uses the same id
 * and PendingIntent, so a new one replaces the last.
 */
package com.evreza.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.evreza.bitmapmanager.BitmapMonitor;
import com.evreza.bitmapmanager.BitmapMonitorResult;
import com.evreza.pringo3.MainActivity;
import com.evreza.pringo3.R;
import com.evreza.trace.GlobalVariable_OtherSetting;

import java.util.HashMap;
import java.util.Map;

public class SetNotification {

    /**
     * Returns true only when the stored GetApplyGCM value is 0; any other value lets messages
     * through.
     */
    static boolean IsGCMNotPermitted(Context context) {
        boolean bReturn = false;

        GlobalVariable_OtherSetting globalVariable_otherSetting = new GlobalVariable_OtherSetting(context);
        // A new settings object must be restored before reading, or it would not reflect the saved
        // values.
        globalVariable_otherSetting.RestoreGlobalVariable();
        if (globalVariable_otherSetting.GetApplyGCM() == 0)
            bReturn = true;

        return bReturn;
    }


    /**
     * The string must parse as an integer, so "abc" or "" throws NumberFormatException; "3" stores
     * 3, while "-1" leaves the stored type unchanged.
     */
    static void SetGCMType(Context context, String s) {
        int type = Integer.valueOf(s).intValue();

        if(type != -1) {

            GlobalVariable_OtherSetting globalVariable_otherSetting = new GlobalVariable_OtherSetting(context);
            globalVariable_otherSetting.RestoreGlobalVariable();
            globalVariable_otherSetting.SetGCMType(type);
            // Writes the updated type back so it outlasts this call.
            globalVariable_otherSetting.SaveGlobalVariableForever();
        }
    }


    /**
     * Takes a raw Map, so each value is read through toString.
     */
    public static void onFCMReciveMessage(Context context, Map m) {
        if(IsGCMNotPermitted(context))
            return;

        if (m != null) {

            String sTicker;
            // Missing ticker, title, message and image become "", but a missing type stays null so
            // SetGCMType is skipped.
            Object or = m.get("ticker");
            if (or == null)
                sTicker = "";
            else
                sTicker = or.toString();

            String sTitle;
            or = m.get("title");
            if (or == null)
                sTitle = "";
            else
                sTitle = or.toString();

            String sMessage;
            or = m.get("message");
            if (or == null)
                sMessage = "";
            else
                sMessage = or.toString();

            String sImage;
            or = m.get("image");
            if (or == null)
                sImage = "";
            else
                sImage = or.toString();

            String sType;
            or = m.get("type");
            if (or == null)
                sType = null;
            else
                sType = or.toString();

            // Decoded before the icon check, so this work is done even when the URL path below
            // discards the result.
            Bitmap bitmap = MakeLargeIcon(context, sImage);
            if(sType != null)
                SetGCMType(context, sType); // pass the GCM type

            // When HaveIconByUrl returns true, GCMphoto posts later and asynchronously, and this
            // direct post is skipped.
            if(!HaveIconByUrl(context, m, sTicker, sTitle, sMessage)){
                SendNotification(context,
                        R.drawable.gcm_icon, sTicker,
                        sTitle,
                        sMessage, bitmap, null);
            }
        }

    }


    /**
     * Below Honeycomb, nothing is posted.
     */
    protected static void SendNotification(Context context, int icon, String tickerText, String contentTitle,
                                           String contentText, Bitmap bitmap, Bitmap pictureBitmap){
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
            Notification.Builder builder = new Notification.Builder(context);

            Intent intent = new Intent(context, MainActivity.class);
            Bundle bundle = new Bundle();
            // Lets MainActivity tell that it was opened from this notification.
            bundle.putBoolean("BUNDLE_MSG_GCM_NOTIFICATIO_CLICKED", true);
            intent.putExtras(bundle);


            // Request code 0 with FLAG_UPDATE_CURRENT means all notifications share one
            // PendingIntent, and its extras are replaced each time.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            builder.setContentIntent(pendingIntent);
            builder.setPriority(Notification.PRIORITY_HIGH);
            // From API 26 a notification without a channel is not shown (targetSdk 27).
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                // Creating a channel with an id that already exists does not add a second one, so
                // this runs on every post.
                mNotificationManager.createNotificationChannel(new NotificationChannel("GCM", "GCM", NotificationManager.IMPORTANCE_HIGH));
                builder.setChannelId("GCM");
            }

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
                builder.setVibrate(new long[0]);

            // An icon value of 0 leaves the small icon unset.
            if(icon != 0)
                builder.setSmallIcon(icon);

            if(bitmap != null)
                builder.setLargeIcon(bitmap);

            builder.setTicker(tickerText);
            builder.setWhen(System.currentTimeMillis());
            // after touch then cancel.
            builder.setAutoCancel(true);

            builder.setContentTitle(contentTitle);
            builder.setContentText(contentText);


            // With a picture, the expanded view shows it and uses the message text as its summary.
            if(pictureBitmap != null){
                builder.setStyle(new Notification.BigPictureStyle()
                        .bigPicture(pictureBitmap)
                        .setSummaryText(contentText));

            }



            Notification notification = null;
            // build() is not available before Jelly Bean, so getNotification is used there.
            if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN)
                notification = builder.getNotification();
            else
                notification = builder.build();

            // The fixed id 1 makes each new notification replace the one shown before.
            mNotificationManager.notify(1, notification);
        }
    }



    /**
     * Returns null on an empty path, a failed decode or scale, or below Honeycomb; sPath must not
     * be null because of the length call, which is why callers pass "" for a missing value.
     */
    static Bitmap MakeLargeIcon(Context context ,String sPath){
        Bitmap bLargeIcon = null;

        if(sPath.length() > 0){
            BitmapMonitorResult result = BitmapMonitor.DecodeImage(sPath);
            if (result.IsSuccess()) {
                bLargeIcon = result.GetBitmap();
            }
        }

        // This check comes after the decode, so the decode still runs on old platforms.
        if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) // no large icon support
            return null;

        if (bLargeIcon != null) {

            Resources res = context.getResources();
            int height = (int) res.getDimension(android.R.dimen.notification_large_icon_height);
            int width = (int) res.getDimension(android.R.dimen.notification_large_icon_width);
            // Scales to the exact platform large-icon size.
            BitmapMonitorResult bitmapMonitorResult = BitmapMonitor.CreateScaledBitmap(bLargeIcon, width, height, false);

            if (bitmapMonitorResult.IsSuccess()) {
                bLargeIcon = bitmapMonitorResult.GetBitmap();

            } else
                bLargeIcon = null;

        } else {
            bLargeIcon = null;
        }

        return bLargeIcon;
    }

    /**
     * Returns true only when "icon" is non-empty, after handing off to GCMphoto; an empty
     * "picture" is allowed and yields an icon-only notification.
     */
    static boolean HaveIconByUrl(Context context, Map map,  String sTicker, String title, String message){
        String sIcon = "";
        Object or = "";
        or = map.get("icon");
        if(or == null)
            sIcon = "";
        else
            sIcon= or.toString();

        String sPicture = "";
        or = map.get("picture");
        if(or == null)
            sPicture = "";
        else
            sPicture = or.toString();

        if(!TextUtils.isEmpty(sIcon)){
            // The image entry is passed as "" because GCMphoto downloads only the icon and picture
            // URLs.
            new GCMphoto(context).SendNotificaiton(SetData(sTicker, title, message, "", sIcon, sPicture));
            return true;
        }
        return false;
    }

    /**
     * Builds a fresh map with the keys that GCMphoto reads; null arguments are stored as null
     * values.
     */
    static Map<String, String> SetData(String sTicker, String title, String message, String image, String icon, String picture ){
        Map<String, String> data = new HashMap<>();
        data.put("ticker", sTicker);
        data.put("title", title);
        data.put("message", message);
        data.put("image", image);
        data.put("icon", icon); // url
        data.put("picture", picture); // url
        return data;
    }

}
