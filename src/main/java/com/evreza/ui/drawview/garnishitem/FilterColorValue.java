/*
 * Holds one filter strip entry as public fields that callers read and write directly. The only
 * logic is a check of whether the hue, saturation, light or contrast values moved from 0.
 */
package com.evreza.ui.drawview.garnishitem;

import com.evreza.ImageFilter.ImageFilter.IMAGE_FILTER_TYPE;

/**
 * One entry of the filter strip: its name (a string resource, -1 for the unfiltered entry), its
 * filter, and the colour values the user set for it with the FilterColorSelector. 0 everywhere
 * means no colour adjustment.
 */
public class FilterColorValue
{
	public int m_iFilterName = -1;
	public IMAGE_FILTER_TYPE m_FilterType = IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_NON;

	public float m_fHue = 0f;
	public float m_fSaturation = 0f;
	public float m_fLight = 0f;
	public float m_fContrast = 0f;
	public float m_fRed = 0f;
	public float m_fGreen = 0f;
	public float m_fBlue = 0f;

	/** True once hue, saturation, light or contrast differs from 0. */
	public boolean HaveModifyHSLCValue()
	{
		// Red, green and blue are not checked, so an entry with only m_fRed at 5 still gives
		// false.
		return m_fHue != 0f || m_fSaturation != 0f || m_fLight != 0f || m_fContrast != 0f;
	}
}
