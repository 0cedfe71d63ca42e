/*
 * Wraps the support library's runtime permission calls around one state table. RequestList stores
 * a list's permission ids under its code and issues the system request. The screen stores the
 * answers through SetAskState and clears the busy flag with SetRequestState. CheckAskedState then
 * folds the stored answers into a single grant or denial callback. SetNowRequestCheck and
 * GetNowRequestCheck only hold which code the screen is waiting on.
 */
package com.evreza.utility.permissionRequest;

import java.util.ArrayList;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.evreza.utility.LogManager;

/**
 * Runtime permission prompts by the app's own permission ids (1 storage, 3 camera, 4 phone
 * state). A single permission is requested under its id as request code, a list under the
 * caller's code. The screen records each answer with SetAskState and, back in onResume, lets
 * CheckAskedState call it back once for the request that just ended.
 */
public class PermissionAsk
{
	/** Answer states kept per id or request code. */
	public static final int ASK_STATE_NONE		= 0;
	public static final int ASK_STATE_CONSUMED	= 1;
	public static final int ASK_STATE_DENIED	= 2;
	public static final int ASK_STATE_GRANTED	= 3;

	/** Called back by CheckAskedState with the id or request code whose answer arrived. */
	public interface IState
	{
		void AskStateGrant(int iPermission);
		void AskStateDenied(int iPermission);
	}

	/** Supplies the text of an explanation dialog and hears when it is closed. */
	public interface IShowExplain
	{
		void explainClose();
		String getMessage();
	}

	/**
	 * Set by RequestList when it issues a request and cleared only through SetRequestState, so at
	 * most one list request is open at a time.
	 */
	private boolean m_boRequesting = false;
	private int m_iNowRequestCheck = 0;
	/**
	 * One table keyed by both permission ids and request codes, so a list request coded 1, 3 or 4
	 * shares its slot with that permission's answer.
	 */
	private SparseIntArray m_AskState = new SparseIntArray();
	private SparseArray<int[]> m_RequestList = new SparseArray<int[]>();

	static LogManager LOG = new LogManager(0);
	static String TAG = "PermissionAsk";

	public PermissionAsk()
	{
	}

	/** The Android permission behind an id, or null for an unknown id. */
	public static String GetPermission(int iPermission)
	{
		switch(iPermission)
		{
			case 1:
				return Manifest.permission.WRITE_EXTERNAL_STORAGE;
			case 3:
				return Manifest.permission.CAMERA;
			case 4:
				return Manifest.permission.READ_PHONE_STATE;
			default:
				return null;
		}
	}

	public static boolean IsGranted(Context context, int iPermission)
	{
		// Before API 23 permissions are granted at install, so every id counts as granted, unknown
		// ones included.
		if(Build.VERSION.SDK_INT < 23)
			return true;
		String strPermission = GetPermission(iPermission);
		return strPermission != null
				&& ContextCompat.checkSelfPermission(context, strPermission) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Asks for one permission under its id as request code. Returns true when a request was
	 * issued (the answer comes to onRequestPermissionsResult), false when it is already granted.
	 */
	public static boolean Request(Activity activity, int iPermission)
	{
		if(IsGranted(activity, iPermission))
			return false;
		LOG.i(TAG, "Request " + iPermission);
		// Nothing is recorded here. The answer reaches CheckAskedState only if the screen stores
		// it with SetAskState under the id.
		ActivityCompat.requestPermissions(activity, new String[]{GetPermission(iPermission)}, iPermission);
		return true;
	}

	/**
	 * Asks for every listed permission not yet granted, under iRequestCode. When the system
	 * wants a reason shown first, strExplanation is shown and the request follows its OK.
	 * Returns true while an answer is awaited (also when an earlier request is still open),
	 * false when everything is granted already.
	 */
	public boolean RequestList(final Activity activity, final int iRequestCode, final String strExplanation, int... iPermissions)
	{
		// The code's old state is dropped so that an answer left over from an earlier round under
		// the same code is not reported again.
		m_RequestList.put(iRequestCode, iPermissions);
		m_AskState.delete(iRequestCode);

		final ArrayList<String> missing = new ArrayList<String>();
		boolean boExplain = false;
		for(int iPermission : iPermissions)
		{
			if(IsGranted(activity, iPermission))
			{
				// Permissions already granted are stored as granted so CheckAskedState counts them
				// towards the all-granted result.
				m_AskState.put(iPermission, ASK_STATE_GRANTED);
				continue;
			}
			String strPermission = GetPermission(iPermission);
			missing.add(strPermission);
			// True when the user refused before without choosing never to be asked again; one such
			// permission is enough to show the explanation.
			if(ActivityCompat.shouldShowRequestPermissionRationale(activity, strPermission))
				boExplain = true;
		}

		if(missing.isEmpty())
			return false;
		if(m_boRequesting)
			return true;

		m_boRequesting = true;
		LOG.i(TAG, "RequestList " + iRequestCode + " " + missing);
		// Without an explanation text the request goes straight out, even when the system would
		// have a reason shown.
		if(boExplain && strExplanation != null)
		{
			ShowExplanationDialog(activity, new IShowExplain()
			{
				@Override
				public void explainClose()
				{
					ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), iRequestCode);
				}

				@Override
				public String getMessage()
				{
					return strExplanation;
				}
			});
		}
		else
		{
			ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), iRequestCode);
		}
		return true;
	}

	public void SetRequestState(boolean boRequesting)
	{
		m_boRequesting = boRequesting;
	}

	public void SetNowRequestCheck(int iRequestCode)
	{
		m_iNowRequestCheck = iRequestCode;
	}

	public int GetNowRequestCheck()
	{
		return m_iNowRequestCheck;
	}

	public void SetAskState(int iPermission, int iState)
	{
		m_AskState.put(iPermission, iState);
	}

	/**
	 * Calls back once for an answered request: for a list, grant when all its permissions are
	 * granted, denied when one was refused; for a single id, its recorded answer. Returns true
	 * when it called back.
	 */
	public boolean CheckAskedState(int iRequestCode, IState callback)
	{
		// 0 is the unset value of the code being checked, so it never triggers a callback.
		if(iRequestCode == 0)
			return false;

		int[] iPermissions = m_RequestList.get(iRequestCode);
		int iState = m_AskState.get(iRequestCode, ASK_STATE_NONE);
		// A list code is recomputed from its permissions unless it is marked consumed. A consumed
		// code yields no callback. Nothing in this class marks a code consumed, so the caller does
		// it with SetAskState once it has handled the callback.
		if(iPermissions != null && iState != ASK_STATE_CONSUMED)
		{
			boolean boAllGranted = true;
			boolean boDenied = false;
			for(int iPermission : iPermissions)
			{
				int iPermissionState = m_AskState.get(iPermission, ASK_STATE_NONE);
				if(iPermissionState != ASK_STATE_GRANTED)
					boAllGranted = false;
				if(iPermissionState == ASK_STATE_DENIED)
					boDenied = true;
			}
			// Example: list {1, 3} with 1 granted and 3 denied gives denied. If 3 is still
			// unanswered, neither flag decides; the code's own stored state is used, which is none
			// after RequestList, so no callback comes yet.
			if(boAllGranted)
				iState = ASK_STATE_GRANTED;
			else if(boDenied)
				iState = ASK_STATE_DENIED;
		}

		LOG.i(TAG, "CheckAskedState " + iRequestCode + " state " + iState);
		if(iState == ASK_STATE_GRANTED)
		{
			callback.AskStateGrant(iRequestCode);
			return true;
		}
		if(iState == ASK_STATE_DENIED)
		{
			callback.AskStateDenied(iRequestCode);
			return true;
		}
		return false;
	}

	/** A message with one OK button; closing it (the only way out) calls explainClose. */
	public static void ShowExplanationDialog(Activity activity, final IShowExplain explain)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(explain.getMessage());
		// Not cancelable, so Back and outside taps cannot close it, and the request in
		// explainClose always follows.
		builder.setCancelable(false);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				explain.explainClose();
			}
		});
		builder.show();
	}
}
