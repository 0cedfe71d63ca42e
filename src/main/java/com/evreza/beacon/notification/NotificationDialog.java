/*
 * A full-width dialog pinned to the top of the screen that lets touches outside it reach the
 * windows behind. The first touch on its content runs the caller's callback once for each time it
 * is shown; onStart re-arms it. showDialog fills in the title and message views and then shows the
 * dialog. The back key cannot cancel it, so the owner must dismiss it.
 */
package com.evreza.beacon.notification;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evreza.prinfan.R;

public class NotificationDialog extends Dialog {
	private static final String tag = NotificationDialog.class.getSimpleName();
	private static final boolean localLOG = true;

	/**
	 * Set after the first callback so a single gesture's DOWN, MOVE and UP events fire it only
	 * once. Cleared in onStart.
	 */
	boolean touchFlag = false;
	NotificationDialogTouchCallback myDialogTouchCallback;
	
	public NotificationDialog(Context context, NotificationDialogTouchCallback myDialogTouchCallback) {
		super(context, R.style.NotificationDialogStyle);
		if(localLOG) Log.v(tag, "onCreate()");
		this.myDialogTouchCallback = myDialogTouchCallback;
		init();
	}

	private void init() {
		final Window window = getWindow();		
		// requestFeature must run before setContentView or the platform throws an exception.
		window.requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_beacon);
		window.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// Plain assignment replaces every flag already on the window. Only FLAG_NOT_TOUCH_MODAL
		// remains, so touches outside the dialog pass to windows behind it.
		lp.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		lp.gravity = Gravity.TOP;
		window.setAttributes(lp);
        LinearLayout parent = (LinearLayout) findViewById(R.id.notification_dialog);
        parent.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if(!touchFlag){
					myDialogTouchCallback.onTouch();
					touchFlag = true;
				}				
				// Consuming every event keeps the whole gesture on this view, even after the
				// callback has fired.
				return true;
			}
		});
        this.setCancelable(false);
	}
	

	public void showDialog(int icon,String title,String msg){
        TextView notification_title = (TextView) findViewById(R.id.dialog_title);
        TextView notification_msg = (TextView) findViewById(R.id.dialog_content);
        notification_title.setText(title);
        notification_msg.setText(msg);
        show();

	}

	@Override
	protected void onStart(){
		if(localLOG) Log.v(tag,"OnStart()");
		touchFlag = false;
		super.onStart();
	}
	
	@Override
    protected void onStop() {
        if(localLOG) Log.v(tag,"onStop()");
        super.onStop();
    }
	
	/** Callback for touches on the NotificationDialog */
	public interface NotificationDialogTouchCallback {
	    /** Whenever the user touch the NotificationDialog */
	    public void onTouch();
	}


}
