/*
 * Runs on the looper it was created on and turns BEACON_TOAST messages into a custom toast. The
 * toast's title and body come from the message bundle. Every message, including handled ones, is
 * then passed to the base Handler. The public constants are shared keys that
 * PringoCustomDialogActivity and RangeNotifier use for intent extras.
 */
package com.evreza.beacon.notification;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evreza.beacon.service.BeaconService;
import com.evreza.prinfan.R;

/**
 * Shows a top-left custom toast for messages built by RangeNotifier.showToast. The message code
 * BeaconService.BEACON_TOAST and the bundle keys must stay in step with that method.
 */
public class BeaconHandler extends Handler {
	private Context mContext = null;
	public static final String NOTIFY_DIALOG_TITLE = "Notify Title";
	public static final String NOTIFY_DIALOG_MSG = "Notify Msgs";
	public static final String NOTIFY_DIALOG_ICON = "Notify Icon";
	/**
	 * NOTIFY_MODEL_TYPE is used as an extra key and NOTIFY_BLE as its value. Together they tag
	 * intents sent to NotificationActivity as beacon-originated.
	 */
	public static final String NOTIFY_MODEL_TYPE = "Notify model type";
	public static final String NOTIFY_BLE = "Notify BLE";

	public BeaconHandler(Context context){
		mContext = context;
	}

	@Override
	public void handleMessage(Message msg) {
		if(msg.what == BeaconService.BEACON_TOAST){
			Bundle bundle = msg.getData();
			if(bundle == null){
				return;
			}
			
			  Toast myToast = new Toast(mContext);
			  // Offsets are 10 pixels in from the start edge and 0 down from the top.
			  myToast.setGravity(Gravity.TOP|Gravity.START, 10, 0);
			  myToast.setDuration(Toast.LENGTH_LONG);				  
              // Logs under the simple class name of whatever context built this handler.
              String savename = mContext.getClass().getSimpleName();
			  Log.i(savename,"bundle:"+bundle);
			  
			  View toast_view = LayoutInflater.from(mContext).inflate(R.layout.dialog_beacon_toast, null);
				
			  TextView mTitle = (TextView)toast_view.findViewById(R.id.m_Toast_dialog_title);
				// String.valueOf turns a missing key, whose value is null, into the text "null"
				// instead of throwing.
				mTitle.setText(String.valueOf(bundle.getString("notification_title")));
				
				TextView mMessage = (TextView)toast_view.findViewById(R.id.m_Toast_dialog_content);
				mMessage.setText(String.valueOf(bundle.getString("ToastMessage")));
				  
				
				myToast.setView(toast_view);
				myToast.show();
	        
		}
		super.handleMessage(msg);
	}
	

}
