// Stand-in for io.fabric.sdk.android.KitGroup of the retired Fabric SDK: a kit that brings other
// kits along (Crashlytics brings Answers).
package io.fabric.sdk.android;

import java.util.Collection;

public interface KitGroup
{
	Collection<? extends Kit> getKits();
}
