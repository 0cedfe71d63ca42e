/*
 * Callbacks from the colour panel; values arrive already signed, hue in -180..180 and the others
 * in -100..100.
 */
package com.evreza.plugins.common;

import android.view.View;

/**
 * Callbacks of a FilterColorSelector: a value moved by the user, OK, Reset.
 */
public abstract class OnFilterColorSelectChangedListener
{
	public abstract void onColorChanged(float fHue, float fSaturation, float fLight, float fContrast);

	public abstract void onOKButtonClicked(View v);

	public abstract void onResetButtonClicked(View v);
}
