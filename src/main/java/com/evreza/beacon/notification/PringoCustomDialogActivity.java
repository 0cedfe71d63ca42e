/*
 * Hosts NotificationDialog for RangeNotifier.showDialog. Its own window passes all touches
 * through. The first time the window gains focus, it shows the dialog with the title and message
 * from the launching intent. Once the dialog appears, a timer thread dismisses it, and the dismiss
 * listener finishes the activity. Leaving the activity interrupts the timer, so the dialog closes
 * at once. Touching the dialog opens NotificationActivity in a new task and cancels the status-bar
 * notification that RangeNotifier posted.
 */
package com.evreza.beacon.notification;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.evreza.prinfan.R;
import com.evreza.pringo3.NotificationActivity;

/**
 *
 * 顯示通知 dialog，約 2.5 秒後自動關閉並結束此 activity
 *
 */
public class PringoCustomDialogActivity extends Activity {
	private static final String tag = PringoCustomDialogActivity.class.getSimpleName();
	private static final boolean localLOG = true;
	private NotificationDialog notiDialog;
	private Thread closeDialogCtl = null;
	/**
	 * Focus can come back many times, so this flag keeps the dialog from being shown more than
	 * once per activity instance.
	 */
	private boolean dialogHasShown = false;

	RangeNotifier rangeNotifier = null;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.e(tag, "onCreate()");		
		
		// 必須先執行才有用 
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_beacon_background);
		// No handler is given, so this instance is used only for cancelNotificationStatus.
		rangeNotifier = new RangeNotifier(this,null);


		// 取得視窗屬性並修改
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// FLAG_NOT_TOUCHABLE makes this activity's own window ignore touches. The dialog has its
		// own window and flags, so it still gets touches.
		lp.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		window.setAttributes(lp);
		
		notiDialog = new NotificationDialog(PringoCustomDialogActivity.this, new NotificationDialog.NotificationDialogTouchCallback() {
			
			@Override
			public void onTouch() {
				Log.e(tag, "NotificationDialog: onTouch()");

                Intent i = SetNotification();
                // The activity is started from the application context rather than an activity, so
                // FLAG_ACTIVITY_NEW_TASK is required.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(i);
				rangeNotifier.cancelNotificationStatus();                
			}
		});
		
		// 監聽dialog是否消失
		notiDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			public void onDismiss(DialogInterface dialog) {
				Log.e(tag, "onDismiss()");
				// The activity lives only as long as the dialog does.
				PringoCustomDialogActivity.this.finish();
			}
		});

		// 監聽dialog是否顯示
		notiDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			
			public void onShow(final DialogInterface dialog) {
				Log.e(tag, "onShow()");
				dialogHasShown = true;
				
				closeDialogCtl = new Thread(){					
					public void run() {
						try {
							// When onPause interrupts the thread, the sleep ends early. The
							// finally block still runs, so the dialog is dismissed immediately
							// instead of after 2500 ms.
							sleep(2500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						} finally {
							closeDialogCtl = null;
							dialog.dismiss();
							
						}
					}
				};
				closeDialogCtl.start();
			}
		});
	}

	@Override
	protected void onDestroy() {
		Log.e(tag, "onDestroy()");		
		// Keeps any later focus callback from showing the dialog again during teardown.
		dialogHasShown = true;
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		Log.e(tag, "onPause()");
		// 計時執行緒會自行清空欄位，先取本地參考
		Thread closeDialogCtl = this.closeDialogCtl;
		if (closeDialogCtl != null) {
			closeDialogCtl.interrupt();
		}
		super.onPause();
	}

	protected void onResume() {
		Log.e(tag, "onResume()");
		super.onResume();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		Log.e(tag, "onWindowFocusChanged() hasFocus = " + hasFocus);
		
		if (hasFocus && !dialogHasShown) {
			final Intent intent = getIntent();
			// The icon defaults to -1 when its extra is missing. A missing title or message
			// arrives as null.
			notiDialog.showDialog(intent.getIntExtra(BeaconHandler.NOTIFY_DIALOG_ICON, -1),intent.getStringExtra(BeaconHandler.NOTIFY_DIALOG_TITLE),intent.getStringExtra(BeaconHandler.NOTIFY_DIALOG_MSG));
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}


	/**
	 * Builds the same kind of NotificationActivity intent as RangeNotifier.SetNotificationIntent,
	 * tagged NOTIFY_BLE. The caller adds FLAG_ACTIVITY_NEW_TASK itself.
	 */
	private Intent SetNotification(){
        Intent i = new Intent(getApplicationContext(), NotificationActivity.class);
		//因創建TaskStack，需要父頁面和子頁面正確的activity.class
        TaskStackBuilder taskStack = TaskStackBuilder.create(getApplicationContext());
        taskStack.addParentStack(NotificationActivity.class);
        taskStack.addNextIntent(i);

        Bundle bundle = new Bundle();
        bundle.putString(BeaconHandler.NOTIFY_MODEL_TYPE,BeaconHandler.NOTIFY_BLE);
        i.putExtras(bundle);
		return i;

	}

}
