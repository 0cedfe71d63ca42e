// Stand-in for com.google.android.gms.tasks.Task (Google Play services tasks, not served by the
// registries). Only the members the app calls. A task made by Tasks is already complete; as in
// the real library, each listener is called later on the main thread, not inside the add call.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Task<TResult>
{
	private final TResult m_Result;
	private final Exception m_Exception;

	Task(TResult result, Exception exception)
	{
		m_Result = result;
		m_Exception = exception;
	}

	/**
	 * The activity is ignored, so unlike a real activity-scoped listener this one is not dropped
	 * when the activity stops.
	 */
	public Task<TResult> addOnSuccessListener(Activity activity, final OnSuccessListener<? super TResult> listener)
	{
		if (m_Exception == null)
		{
			post(new Runnable()
			{
				@Override
				public void run()
				{
					listener.onSuccess(m_Result);
				}
			});
		}
		return this;
	}

	public Task<TResult> addOnFailureListener(Activity activity, final OnFailureListener listener)
	{
		if (m_Exception != null)
		{
			post(new Runnable()
			{
				@Override
				public void run()
				{
					listener.onFailure(m_Exception);
				}
			});
		}
		return this;
	}

	private static void post(Runnable runnable)
	{
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
