package com.evreza.ui.edmview;

/**
 * What EDMView tells its screen while it plays the ads. Override the steps you need.
 */
public class EDMViewListener
{
	/** A video is about to play; iPlayCount: times it was shown before. */
	public void PreparePlayVideo(String strPath, int iPlayCount) {}
	/** A photo is about to show; iPlayCount: times it was shown before. */
	public void PreparePlayPhoto(String strPath, int iPlayCount) {}
	/** Nothing (more) to play. */
	public void NoPlayItem() {}
	/** Counting a play failed; strError says why. */
	public void PlayCountStatus(String strError) {}
}
