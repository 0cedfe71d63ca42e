// Stand-in for io.fabric.sdk.android.Fabric of the retired Fabric SDK: with() starts the given
// kits inside the app and keeps them, so that a kit (such as Answers) can be found afterwards.
// Nothing leaves the app.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Fabric
{
	private static Fabric s_Instance = null;

	private final List<Kit> m_Kits = new ArrayList<Kit>();

	public static synchronized Fabric with(Context context, Kit... kits)
	{
		if( s_Instance == null )
		{
			s_Instance = new Fabric();
			for( Kit kit : kits )
				s_Instance.Add( context, kit );
		}
		return s_Instance;
	}

	/** The started kit of the given class, null before Fabric.with started one. */
	public static synchronized <T extends Kit> T getKit(Class<T> type)
	{
		// Answers null before with(), whereas the real getKit throws IllegalStateException when
		// Fabric is not initialised.
		if( s_Instance == null ) return null;
		for( Kit kit : s_Instance.m_Kits )
		{
			if( type.isInstance( kit ) ) return type.cast( kit );
		}
		return null;
	}

	private void Add(Context context, Kit kit)
	{
		m_Kits.add( kit );
		kit.onStart( context );
		if( kit instanceof KitGroup )
		{
			for( Kit inner : ( (KitGroup) kit ).getKits() )
				Add( context, inner );
		}
	}
}
