/*
 * Builds and shows an AlertDialog with the given message, title and icon resource. OK is always
 * shown. Cancel appears only with a negative listener, and boCancelable decides whether back or an
 * outside tap closes it.
 */
package com.evreza.utility;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Shows a plain message dialog with an OK button and, when a listener is given, a Cancel button.
 */
public class AlertDialogUtility
{
	public static void ShowAlertDialog(Context context, String strMessage, String strTitle, int iIcon,
			DialogInterface.OnClickListener PositiveListener, DialogInterface.OnClickListener NegativeListener,
			boolean boCancelable)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(strMessage);
		builder.setTitle(strTitle);
		builder.setIcon(iIcon);
		builder.setCancelable(boCancelable);
		builder.setPositiveButton(android.R.string.ok, PositiveListener);
		// Without a negative listener the dialog has OK only.
		if(NegativeListener != null)
			builder.setNegativeButton(android.R.string.cancel, NegativeListener);
		builder.show();
	}
}
