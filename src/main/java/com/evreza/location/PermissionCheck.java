/*
 * One instance serves one permission: the name and request code are fixed at construction and
 * reused by every check() call, so the activity's onRequestPermissionsResult must match that code.
 * No answer is remembered here, so each call asks the system again.
 */
package com.evreza.location;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;

import com.evreza.utility.LogManager;

/**
 * Asks for one runtime permission. check() tells whether the caller must wait: false when the
 * permission is held (or the system grants it at install, below API 23), true when it was asked
 * for and the answer comes to the activity's onRequestPermissionsResult under the request code.
 * When the user refused it before, the explanation is shown first and the question follows its
 * OK button.
 */
public class PermissionCheck
{
	static LogManager LOG = new LogManager(0);
	static String TAG = "PermissionCheck";

	private String m_strPermission = null;
	private int m_iRequestCode = 0;

	public PermissionCheck(String strPermission, int iRequestCode)
	{
		m_strPermission = strPermission;
		m_iRequestCode = iRequestCode;
	}

	public boolean check(final Activity activity, String strExplainMsg)
	{
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M
				|| activity.checkSelfPermission(m_strPermission) == PackageManager.PERMISSION_GRANTED)
		{
			return false;
		}

		LOG.i(TAG, "check ask: " + m_strPermission);

		// The rationale dialog appears only when a message is given and the system reports an
		// earlier refusal. Otherwise the request goes straight out, and if the user chose not to
		// be asked again, the system answers denied without showing anything.
		if(strExplainMsg != null && activity.shouldShowRequestPermissionRationale(m_strPermission))
		{
			ShowDialog(activity, strExplainMsg, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					RequestPermission(activity);
				}
			});
		}
		else
		{
			RequestPermission(activity);
		}
		return true;
	}

	/** Shows the message with an OK button that only closes it. */
	public static void showExplainDialog(Activity activity, String strMsg)
	{
		ShowDialog(activity, strMsg, null);
	}

	private void RequestPermission(Activity activity)
	{
		activity.requestPermissions(new String[]{m_strPermission}, m_iRequestCode);
	}

	private static void ShowDialog(Activity activity, String strMsg, DialogInterface.OnClickListener okListener)
	{
		// The dialog cannot be cancelled, so the user must press OK; with a null listener, OK only
		// closes it.
		new AlertDialog.Builder(activity)
				.setMessage(strMsg)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, okListener)
				.show();
	}
}
