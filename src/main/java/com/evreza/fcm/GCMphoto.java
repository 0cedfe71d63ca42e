/*
 * Posts a notification whose large icon, and optionally a big picture, are downloaded from URLs
 * held in a copied data map. SendNotificaiton stores the map, then a short-lived thread posts a
 * message to a main-looper handler, and the handler runs MakeLargeIcon. MakeLargeIcon loads the
 * "icon" URL with Picasso at the platform large-icon size. When that bitmap arrives, it either
 * posts the notification through SetNotification.SendNotification or chains to MakeLargePicture,
 * which loads "picture" and posts both bitmaps. If the icon URL is empty, or if either download
 * fails, no notification is posted.
 */
package com.evreza.fcm;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.evreza.pringo3.R;
import com.evreza.utility.LogManager;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

public class GCMphoto {

    /**
     * Message code that mHandler maps to MakeLargeIcon.
     */
    private static final int GLIDE_GCM_ICON = 1;
    private static final int GLIDE_GCM_PICTURE = 2;
    /**
     * Used for resources, the window service and Picasso, and passed on to
     * SetNotification.SendNotification.
     */
    Context context = null;
    // Picasso holds a Target only weakly: the latest ones are kept here, or they may be collected
    // before the picture arrives and no notification is posted.
    private static Target s_IconTarget = null;
    private static Target s_PictureTarget = null;
    LogManager LOG = null;
    String TAG = null;
    /**
     * Per-instance copy filled by SetData; the methods below read its "ticker", "title",
     * "message", "picture" and "icon" entries.
     */
    Map<String, String> data = null;

    // Image loading has to be started from the main thread
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Any other message code falls through the switch and does nothing.
            switch (msg.what) {
                case GLIDE_GCM_ICON:
                    try {
                        MakeLargeIcon();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }


    };

    public GCMphoto(Context context) {
        this.context = context;
        LOG = new LogManager(0);
        TAG = "GCMphoto";
    }

    /**
     * Copies entry by entry, so later changes to the caller's map do not reach this instance; a
     * null argument throws NullPointerException.
     */
    void SetData(Map<String, String> data) {
        this.data = new HashMap<>();
        for (String s : data.keySet()) {
            this.data.put(s, data.get(s));
        }
    }

    /**
     * Returns null for an absent key, and throws NullPointerException if SetData has not run yet.
     */
    String GetData(String key) {
        return data.get(key);
    }


    /**
     * SetData runs first because MakeLargeIcon reads the stored map once the handler delivers the
     * message on the main thread.
     */
    public void SendNotificaiton(Map<String, String> data) {
        SetData(data);

        new Thread(new Runnable() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(GLIDE_GCM_ICON);
            }
        }).start();

    }


    private void MakeLargeIcon() throws ExecutionException, InterruptedException {
        LOG.d(TAG, "MakeLargeIcon");

        final String ticker = GetData("ticker");
        String title = GetData("title");
        final String message = GetData("message");
        // A non-empty picture URL means a second download is chained after the icon arrives.
        final String imageUrl = GetData("picture"); // image 
        final String iconUrl = GetData("icon");

        LOG.d(TAG, "MakeLargeIcon iconUrl " + iconUrl);
        LOG.d(TAG, "MakeLargeIcon imageUrl " + imageUrl);

        // Without an icon URL nothing is posted, even when a picture URL is present.
        if (TextUtils.isEmpty(iconUrl))
            return;

        Resources res = context.getResources();
        // The platform dimension is in pixels and the cast truncates it, so 96.5 becomes 96.
        int height = (int) res.getDimension(android.R.dimen.notification_large_icon_height);
        int width = (int) res.getDimension(android.R.dimen.notification_large_icon_width);

        Target target = new Target() {
            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }

            @Override
            public void onBitmapLoaded(Bitmap icon, Picasso.LoadedFrom from) {
                try {
                    // The loaded icon is passed along so the final notification carries both
                    // bitmaps.
                    if (!TextUtils.isEmpty(imageUrl))
                        MakeLargePicture(icon);
                    else
                        SetNotification.SendNotification(context, R.drawable.gcm_icon, ticker, title, message, icon, null);
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {


            }
        };

        // Assigned before into() so a strong reference exists while the download runs, and it
        // replaces any earlier target.
        s_IconTarget = target;
        Picasso.with(context.getApplicationContext()).load(iconUrl).resize(width, height).centerCrop().into(target);
    }

    /**
     * Runs inside the icon callback on the main thread, so the Picasso request starts from there
     * as well.
     */
    void MakeLargePicture(final Bitmap largeIcon) throws ExecutionException, InterruptedException {

        LOG.d(TAG, "MakeLargePicture");

        String title = GetData("title");
        final String message = GetData("message");
        String imageUrl = GetData("picture"); // image 
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        d.getMetrics(metrics);
        // Screen width in pixels; on a 1080-pixel-wide display the picture is resized and
        // center-cropped to 1080×1080.
        int mWidth = metrics.widthPixels;

        Target target = new Target() {
            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }

            @Override
            public void onBitmapLoaded(Bitmap picture, Picasso.LoadedFrom from) {
                // The ticker is read from data when the picture arrives, while title and message
                // were fetched when the load started.
                SetNotification.SendNotification(context, R.drawable.gcm_icon, GetData("ticker"), title, message, largeIcon, picture);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {

            }
        };
        // Kept in a static field for the same reason as s_IconTarget.
        s_PictureTarget = target;
        Picasso.with(context.getApplicationContext()).load(imageUrl).resize(mWidth, mWidth).centerCrop().into(target);
    }


}
