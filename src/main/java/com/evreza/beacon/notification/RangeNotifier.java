/*
 * Decides how to alert the user about a beacon event. Nothing happens while the app is in the
 * foreground. Otherwise a status-bar notification is posted under one fixed ID, so each new alert
 * replaces the previous one. Below Lollipop, the PringoCustomDialogActivity dialog is also
 * launched. showToast forwards alerts to a BeaconHandler when one was supplied, and
 * cancelNotificationStatus removes the notification by the same ID.
 */
package com.evreza.beacon.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.evreza.beacon.Utils;
import com.evreza.beacon.service.BeaconService;
import com.evreza.pringo3.NotificationActivity;

/**
 * 處理通知使用者的方式
 */
public class RangeNotifier {

	private static final String tag = RangeNotifier.class.getSimpleName();
	private static final boolean localLOG = true;
	String TAG = "RangeNotifier";
	/**
	 * Holds the application context, so keeping this object does not keep an activity alive.
	 * Starting activities from it needs FLAG_ACTIVITY_NEW_TASK.
	 */
	private Context context = null;
	/**
     * 固定ID, 讓更新可以有效
     */
    private final static int notifyID = 3; // push messages use 1, new-photo notices 2
    /**
     * The same channel ID is used on every call. Creating a channel that already exists does not
     * reset an importance the user may have changed.
     */
    private final static String CHANNEL_ID = "1230033";
	/**
	 * May be null. showToast then drops its message.
	 */
	BeaconHandler mHandler = null;

	public RangeNotifier(Context context,BeaconHandler handler){
		this.context = context.getApplicationContext();
		mHandler = handler;
	}
	
	
	/**
	 * 通知使用者的方式
	 * app 不在前景時顯示狀態列通知，5.0 以前另外顯示 dialog
	 */
	public void notifyUser(int drawable,String title,String message){
		if(localLOG)Log.v(tag,"notifyUser(): perpare to notify user, title = "+title+" , msg = "+message);

		if (Utils.isAppProcessForeground(context)) {
			return;
		}
		showNotificationStatus(drawable, title, message);
		// On API 19 the user gets both the notification and the dialog. On API 21 and above, only
		// the notification is shown.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
			showDialog(drawable,title, message);
		}
	}


	/**
	 * 設置通知狀態列所要執行的動作
	 * @param context
	 * @return
	 */
	public android.content.Intent SetNotificationIntent(Context context){
		Intent i = new Intent(context, NotificationActivity.class);
		//因創建TaskStack，需要父頁面和子頁面正確的activity.class
		TaskStackBuilder taskStack = TaskStackBuilder.create(context);
		taskStack.addParentStack(com.evreza.pringo3.NotificationActivity.class);
		taskStack.addNextIntent(i);

		Bundle bundle = new Bundle();
		bundle.putString(BeaconHandler.NOTIFY_MODEL_TYPE,BeaconHandler.NOTIFY_BLE);
		i.putExtras(bundle);
		i.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
		return i;
	}

	public void showNotificationStatus(int drawable, String subject, String body) {
		if(localLOG) Log.v(tag, "showNotification: " + subject +" "+body);
        NotificationManager nm = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
		Intent intent = SetNotificationIntent(context);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras
		// on each call.
		PendingIntent pendingIntent = PendingIntent.getActivity(context,0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// 8.0 以上需要 channel ID
		String channelId = "";
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			channelId = createNotificationChannel(CHANNEL_ID, TAG);
		}
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context,channelId)
				.setSmallIcon(drawable)
                .setContentTitle(subject)
                .setContentText(body)
                .setContentIntent(pendingIntent)
                //點擊後自動移除通知
                .setAutoCancel(true);

        // This priority affects devices below Android O. From O onward, the channel's
        // IMPORTANCE_HIGH applies instead.
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			builder.setVibrate(new long[]{});
		}
        // Because notifyID is fixed, a second alert overwrites the first rather than adding a new
        // entry.
        nm.notify(notifyID, builder.build());
    }


	@RequiresApi(api = Build.VERSION_CODES.O)
	private String createNotificationChannel(String channelId, String channelName){
		int importance = NotificationManager.IMPORTANCE_HIGH;
		NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
		NotificationManager service = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		service.createNotificationChannel(channel);
		return channelId;
	}
	
	public void showToast(int drawable,String title,String message ){
		if(localLOG) Log.v(tag, "showNotificationStatus icon:" + title);
		if(localLOG) Log.v(tag, "showNotificationStatus msg:" + message);
		// Message.obtain takes a message from the shared pool instead of allocating a new one.
		Message msg= Message.obtain();
		Bundle b = new Bundle();
		b.putInt("notification_icon",drawable);
		b.putString("notification_title",title);
		b.putString("ToastMessage",message);
		msg.setData(b);
		// The code and the keys "notification_title" and "ToastMessage" must match
		// BeaconHandler.handleMessage.
		msg.what = BeaconService.BEACON_TOAST;
		//交由 BeaconHandler 顯示 toast
		if(mHandler!=null) {
			// sendMessage delivers the message on the handler's looper thread, so the toast is
			// built there.
			mHandler.sendMessage(msg);
		}
	}
	
	
	public void showDialog(int drawableId,String title,String message){
		Intent intent = new Intent(context,PringoCustomDialogActivity.class);
		// context is the application context, so the activity must start in a new task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(BeaconHandler.NOTIFY_DIALOG_TITLE, title);
		intent.putExtra(BeaconHandler.NOTIFY_DIALOG_MSG, message);
		intent.putExtra(BeaconHandler.NOTIFY_DIALOG_ICON, drawableId);
		context.startActivity(intent);
		
	}
	
	public void cancelNotificationStatus() {
		if(localLOG) Log.v(tag, "cancelNotificationStatus()");
		NotificationManager nm = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
	    // Removes only the notification posted by showNotificationStatus and leaves notifications
	    // with other IDs in place.
	    nm.cancel(notifyID);
	}

}
