// Stand-in for com.google.android.gms.tasks.OnFailureListener (Google Play services tasks, not
// served by the registries).
package com.google.android.gms.tasks;

public interface OnFailureListener
{
	void onFailure(Exception e);
}
