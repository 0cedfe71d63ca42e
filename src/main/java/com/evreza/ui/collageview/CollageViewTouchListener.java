/*
 * Abstract callback: a subclass overrides onCollageViewTouch to act on the touched slot's view.
 */
package com.evreza.ui.collageview;

import android.view.View;

/**
 * Told by CollageView when the user touches one of its photo slots (the slot's view is passed).
 */
public abstract class CollageViewTouchListener
{
	public abstract void onCollageViewTouch(View view);
}
