/*
 * Plays an animation resource on a view and, for the shine resource only, keeps it looping until
 * Remove is called. The shine loop alternates two runnables that post each other on the view:
 * AnimationShine shows the view and starts the animation, and AnimationShineSusppend clears and
 * hides it. Set must be called before the runnables run, because they read the view and animation
 * type that Set stores.
 */
package com.evreza.animation;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.evreza.debug.DebugLog;
import com.evreza.prinfan.R;
import com.evreza.utility.LogManager;

public class Animation
{

	Context mContext;
	/**
	 * Checked first by each runnable, so a callback already queued when Remove runs still ends the
	 * loop instead of reposting itself.
	 */
	boolean mStop;
	int mType;
	View mTargetView;
	
	/**
	 * Delays in milliseconds passed to postOnAnimationDelayed: the view shows for 3400 ms, then
	 * hides for 1000 ms, so one shine cycle takes about 4400 ms.
	 */
	private static int Animation_shine_last_time = 3400;
	private static int Animation_susppend_last_time = 1000;

	LogManager LOG;
	String TAG;
	
	 Runnable AnimationShine = new Runnable() {
	        
	        public void run() {
	        	LOG.i(TAG, "run stop: " + mStop);
	        	if(mStop)
	        	{
	        		return;
	        	}
	        	
	        	mTargetView.setAlpha(1);
	        	mTargetView.startAnimation(AnimationUtils.loadAnimation(mContext, mType));
	        	mTargetView.postOnAnimationDelayed(AnimationShineSusppend,Animation_shine_last_time);
	        }
	 };
	 
	 Runnable AnimationShineSusppend = new Runnable() {
	        
	        public void run() {
	        	if(mStop)
	        	{
	        		return;
	        	}
	        	mTargetView.clearAnimation();
	        	mTargetView.setAlpha(0);
	        	mTargetView.postOnAnimationDelayed(AnimationShine,Animation_susppend_last_time);
	        }
	 };
	 
	public Animation(Context c)
	{
		mContext = c;
		mStop = false;
		mType = 0;
		mTargetView = null;
		
		LOG = new LogManager(DebugLog.ANIMATION_DEBUG_LOG);
		TAG = "Animation";
	}
	

	public void Set(View view, int animationType)
	{
		mType = animationType;
		mTargetView = view;
		mStop = false;
		
		if(view.getVisibility() != View.VISIBLE)
		{
			view.setVisibility(View.VISIBLE);
		}
		LOG.i(TAG, "Set animationType: " + animationType);
		
		mTargetView.startAnimation(AnimationUtils.loadAnimation(mContext, mType));
		// Any other resource plays once from the call above and is never repeated.
		if(animationType == R.anim.shine)
		{
			view.postOnAnimation(AnimationShine);
		}
	}	
	
	public boolean IsStop()
	{
		LOG.i(TAG, "IsStop: " + mStop);
		return mStop;
	}
	
	public void Remove(View view, int animationType)
	{
		LOG.i(TAG, "Remove: " + animationType);
		mStop = true;
		if(animationType == R.anim.shine)
		{
			// Either runnable may be pending, so both are removed. Alpha is reset to 1 because the
			// suspend step may have left it at 0.
			view.clearAnimation();
			view.removeCallbacks(AnimationShine);
			view.removeCallbacks(AnimationShineSusppend);
			view.setAlpha(1);
		}
		view.setVisibility(View.GONE);
	}
}
