// Stand-in for io.fabric.sdk.android.Kit of the retired Fabric SDK: the base of the kits that
// Fabric.with starts. Sends nothing anywhere.
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit
{
	/** Called once by Fabric.with; the kit keeps the context it runs in. */
	protected void onStart(Context context)
	{
	}
}
