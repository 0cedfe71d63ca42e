/*
 * Single callback a loader invokes from onPostExecute when an unstopped load ends.
 */
package com.evreza.ui.drawview.garnishitem.PathLoader;

/**
 * Told by a thumbnail loader, on the UI thread, that its path list is complete.
 */
public abstract class LoadFinishListener
{
	public abstract void LoadFinish();
}
