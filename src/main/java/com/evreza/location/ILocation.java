/*
 * Groups the callback interfaces of the location code. Each one extends IBase, so every listener
 * also supplies the permission explanation text.
 */
package com.evreza.location;

import android.location.Location;

/**
 * The callbacks of LocationSetting: IBase gives the text shown when the location permission must
 * be explained, ISetting hears whether the location settings are on, IGetLastKnown gets the last
 * known location.
 */
public interface ILocation
{
	interface IBase
	{
		/** The explanation shown before the permission is asked again, or null for none. */
		String getExplainMessage();
	}

	interface ISetting extends IBase
	{
		void onLocationSettingOpen(boolean open);
	}

	interface IGetLastKnown extends IBase
	{
		/** The last known location, or null when there is none or no permission. */
		void setLocation(Location location);
	}
}
