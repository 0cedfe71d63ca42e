/*
 * Watches for new media rows, and on a due schedule posts a notification showing the new photo.
 * onReceive runs for an intent whose data URI names a media row. When write-storage permission is
 * granted, it reads that row's file path and asks SchedualCheck whether the six-day window has
 * passed. If it has, showNotification posts a notification whose tap opens MainActivity carrying
 * the path under "BUNDLE_MSG_NEW_PHOTO_PATH". The static helpers read that extra back or pass the
 * path on to later screens.
 */
package com.evreza.utility.time;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;

import com.evreza.bitmapmanager.BitmapMonitor;
import com.evreza.bitmapmanager.BitmapMonitorResult;
import com.evreza.pringo3.MainActivity;
import com.evreza.pringo3.R;
import com.evreza.trace.GlobalVariable_OtherSetting;
import com.evreza.utility.LogManager;
import com.evreza.utility.MediaUtil;

public class PhotoDetectReciver  extends BroadcastReceiver
{
	/**
	 * One fixed id is used for every post, so a newer photo notification replaces the previous one
	 * instead of stacking.
	 */
	private static final int notifyID = 2;

    // ----- global variable -----        
    GlobalVariable_OtherSetting otherInfo = null;
    
	boolean bFake = false;
	
    LogManager LOG = null;
    String TAG = "PhotoDetectReciver";
    	
	@Override
	public void onReceive(Context context, Intent intent)
	{	
    	LOG = new LogManager(0);
    	
		// Without the storage permission the receiver returns without querying anything.
		if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
		{
			ContentResolver cr = context.getContentResolver();
			// A null projection returns every column of the single row named by the intent's data
			// URI.
			Cursor cursor = cr.query(intent.getData(), null, null, null, null);
			// The row may be gone already (or no provider answers): nothing to tell.
			if(cursor == null || !cursor.moveToFirst())
			{
				if(cursor != null)
					cursor.close();
				return;
			}
			
			// The file path is read from the first row's DATA column, and the cursor is closed at
			// once because only this value is needed.
			String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
			cursor.close();
			LOG.i(TAG, "new photo: " + path);
			
			// The check also stores the current stamp when it returns true, so this is both the
			// gate and the record of the last notice.
			if(SchedualCheck.IsNewCameraPhotoDueTime(context))
			{
				showNotification(context, R.drawable.gcm_icon, 
						context.getString(com.evreza.prinfan.R.string.NEW_PHOTO_TITLE),
						context.getString(com.evreza.prinfan.R.string.NEW_PHOTO_MSG),path);
			}		
		}
	}	
	
	/**
	 * 顯示notification
	 * @param ctx
	 * @param iconId
	 * @param title
	 * @param text
	 * @param path
	 */
	public void showNotification(Context ctx, int iconId, String title, String text,String path)
	{		
	    NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);         
	 
	    Intent i = new Intent(ctx, MainActivity.class);	            
	    i.putExtra("BUNDLE_MSG_NEW_PHOTO_PATH", path);
	    // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and replaces its
	    // extras, so a tap always opens with the latest path.
	    PendingIntent intent = PendingIntent.getActivity(ctx, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);

	    Notification.Builder notification = new Notification.Builder(ctx);
		 
		notification.setSmallIcon(iconId).setContentTitle(title)
					.setContentText(text).setAutoCancel(true)
					.setContentIntent(intent);           
		// From API 26 a notification without a channel is not shown (targetSdk 27).
		if (android.os.Build.VERSION.SDK_INT >= 26) {
			// The channel must exist before notify on API 26 and later; creating it again with the
			// same id on each call is allowed.
			notificationManager.createNotificationChannel(new NotificationChannel("NEW_PHOTO", title, NotificationManager.IMPORTANCE_HIGH));
			notification.setChannelId("NEW_PHOTO");
		}
		
		// If the bitmap cannot be built, the notification is still posted, only without the
		// big-picture style.
		BitmapMonitorResult originalBitmap = BitmapMonitor.CreateBitmap(path,true);
		LOG.i(TAG, "new photo: " + originalBitmap.GetResult());
		if(originalBitmap.IsSuccess())
		{
			notification.setStyle(new Notification.BigPictureStyle()
				.bigPicture(originalBitmap.GetBitmap())
				.setSummaryText(text));
		}	
	    
    	notificationManager.notify(notifyID, notification.build());
	}
	
	/**
	 * 取得Bundle中的新照片路徑
	 * @param data
	 * @return
	 */
	public static String PhotoDetectGetBundle(Intent data)
	{
		// A null intent and a missing or empty extra all give null, so callers need to test only
		// for null.
		if(data == null)
			return null;
		
		String mpath = data.getStringExtra("BUNDLE_MSG_NEW_PHOTO_PATH");
		if(mpath != null && !mpath.isEmpty())
			return mpath;	
		else
			return null;
	}	
	
	/**
	 * Start the new photo detect flow activity
	 * @param act
	 */		
	public static void ToNewPhotoDetectFlow(Activity act, Class<?> cls, String path)
	{
		Intent intent = new Intent(act,cls);
		intent.putExtra("BUNDLE_MSG_NEW_PHOTO_PATH", path);	
		// The started activity's result comes back to act's onActivityResult with request code 84.
		act.startActivityForResult(intent, 84);
	}

	/**
	 * The intent is built with no target component, so the caller must set one before starting it.
	 */
	public static Intent ToNewPhotoDetectAlbum(Context act, String path)
	{
		Intent intent = new Intent();
       // The path must contain a slash. For "/x/DCIM/Camera/a.jpg", temp becomes "/x/DCIM/Camera"
       // and albumname becomes "Camera", the parent folder's name.
       String temp = path.substring(0, path.lastIndexOf("/"));
       String albumname = temp.substring(temp.lastIndexOf("/")+1);
       String albumid = MediaUtil.GetAlbumID(act,path);        
       intent.putExtra("BUNDLE_MSG_ALBUM_NAME", albumname);
       intent.putExtra("BUNDLE_MSG_ALBUM_ID",albumid);
       intent.putExtra("BUNDLE_MSG_NEW_PHOTO_PATH", path);                                 		
        
		return intent;
	}
}
