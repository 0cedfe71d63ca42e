/*
 * Plays a list of ad files in a loop inside a layout that stacks a photo view, a video view, a
 * loading spinner and three status lines pinned to the bottom. ShowEDMView loads the account's
 * items, keeps those whose file exists, and posts the first step. Each step (PlayNext) moves an
 * index and a round counter, counts the show, then either shows a photo and posts the next step
 * after a delay, or plays a video whose end or error calls the next step. Every step runs on the
 * main thread through one Handler and one shared Runnable, so Stop can cancel a pending step, and
 * the stop flag turns away callbacks that arrive late.
 */
package com.evreza.ui.edmview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.evreza.debug.DebugLog;
import com.evreza.sql.oadc.OADCItemUtility;
import com.evreza.sql.offlineaddownloadinfo.OfflineADDownloadItemUtility;
import com.evreza.utility.LogManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the ads (EDM) downloaded for a user account while a photo prints: photos for a few
 * seconds each and videos to their end, round after round, with three status lines below
 * (hint, printer status, copy count). Each show is counted in the offline ad tables.
 */
public class EDMView extends RelativeLayout
{
	/**
	 * How long each photo stays up, in milliseconds, before the next step is posted.
	 */
	final static int PHOTO_MILLIS = 5000;

	LogManager LOG = new LogManager(DebugLog.EDMView_DEBUG_LOG);
	String TAG = "EDMView";
	/**
	 * Tied to the main looper, so every playback step touches the views on the UI thread.
	 */
	Handler m_Handler = new Handler(Looper.getMainLooper());
	EDMViewListener m_Listener = null;
	ImageView m_PhotoImageView = null;
	VideoView m_VideoView = null;
	ProgressBar m_LoadProgressBar = null;
	TextView m_PrintingHintTextView = null;
	TextView m_PrintingStatusTextView = null;
	TextView m_PlayCountStatusTextView = null;

	boolean m_boLoadProgressBarEnable = true;
	boolean m_boPlayCountEnable = true;
	String m_strAccount = null;
	int m_iScreenWidth = 0;
	int m_iScreenHeight = 0;
	/**
	 * Only a positive value ends playback; -1 or 0 never satisfies the round test in PlayNext, so
	 * the list repeats until Stop.
	 */
	int m_iRounds = -1;
	int m_iRound = 0;
	/**
	 * ShowEDMView resets this to -1 so that the first increment in PlayNext lands on item 0.
	 */
	int m_iIndex = 0;
	List<OfflineADDownloadItemUtility.OADDItem> m_Items = new ArrayList<OfflineADDownloadItemUtility.OADDItem>();
	/**
	 * Starts true, so a PlayNext that runs before ShowEDMView does nothing.
	 */
	boolean m_boStop = true;

	/**
	 * A single shared instance, so removeCallbacks in Stop can find and cancel a delayed photo
	 * step.
	 */
	final Runnable m_PlayNext = new Runnable()
	{
		@Override
		public void run()
		{
			PlayNext();
		}
	};

	public EDMView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		// Children are added back to front: photo, then video, then spinner, then the status
		// column, which draws over the bottom of the ad.
		m_PhotoImageView = new ImageView(context);
		m_PhotoImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		addView(m_PhotoImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		m_VideoView = new VideoView(context);
		m_VideoView.setVisibility(View.GONE);
		LayoutParams videoParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		videoParams.addRule(CENTER_IN_PARENT);
		addView(m_VideoView, videoParams);

		m_LoadProgressBar = new ProgressBar(context);
		m_LoadProgressBar.setVisibility(View.GONE);
		LayoutParams progressParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		progressParams.addRule(CENTER_IN_PARENT);
		addView(m_LoadProgressBar, progressParams);

		LinearLayout statusLayout = new LinearLayout(context);
		statusLayout.setOrientation(LinearLayout.VERTICAL);
		statusLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		m_PrintingHintTextView = new TextView(context);
		m_PrintingStatusTextView = new TextView(context);
		m_PlayCountStatusTextView = new TextView(context);
		statusLayout.addView(m_PrintingHintTextView);
		statusLayout.addView(m_PrintingStatusTextView);
		statusLayout.addView(m_PlayCountStatusTextView);
		LayoutParams statusParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		statusParams.addRule(ALIGN_PARENT_BOTTOM);
		addView(statusLayout, statusParams);
	}

	public void SetEDMViewListener(EDMViewListener listener)
	{
		m_Listener = listener;
	}

	public void SetEDMVideoViewLoadProgressBarEnable(boolean boEnable)
	{
		m_boLoadProgressBarEnable = boEnable;
	}

	/** Shows are not counted for reporting (OADC table) from here on. */
	public void SetDisablePlayCountState()
	{
		m_boPlayCountEnable = false;
	}

	public void SetEDMPrintingHintStatusText(String strText)
	{
		m_PrintingHintTextView.setText(strText);
	}

	public void SetEDMPrintingHintStatusTextColor(int iColor)
	{
		m_PrintingHintTextView.setTextColor(iColor);
	}

	public void SetEDMPrintingStatusText(String strText)
	{
		m_PrintingStatusTextView.setText(strText);
	}

	public void SetEDMPrintingStatusTextColor(int iColor)
	{
		m_PrintingStatusTextView.setTextColor(iColor);
	}

	public void SetEDMPlayCountStatusText(String strText)
	{
		m_PlayCountStatusTextView.setText(strText);
	}

	public void SetEDMPlayCountStatusTextColor(int iColor)
	{
		m_PlayCountStatusTextView.setTextColor(iColor);
	}

	/**
	 * Plays the account's downloaded ads, iRounds times through the list (-1: until Stop), with
	 * iDefaultDrawable behind them. NoPlayItem comes when there is nothing (more) to play.
	 */
	public void ShowEDMView(String strAccount, int iScreenWidth, int iScreenHeight, int iRounds, int iDefaultDrawable)
	{
		// Cancels any earlier session first, so its pending step or running video cannot
		// interleave with the new list.
		Stop();
		m_strAccount = strAccount;
		m_iScreenWidth = iScreenWidth;
		m_iScreenHeight = iScreenHeight;
		m_iRounds = iRounds;
		m_iRound = 0;
		m_iIndex = -1;
		// The drawable sits behind the fitted photo and fills the margins FIT_CENTER leaves; it is
		// all that shows if a photo cannot be decoded.
		m_PhotoImageView.setBackgroundResource(iDefaultDrawable);

		m_Items.clear();
		OfflineADDownloadItemUtility itemUtility = new OfflineADDownloadItemUtility(getContext());
		// Items without a path or whose file is gone are dropped here, so the play loop never
		// meets a missing file.
		for(OfflineADDownloadItemUtility.OADDItem item : itemUtility.GetOADDIList(strAccount))
			if(item.m_strPath != null && new File(item.m_strPath).exists())
				m_Items.add(item);
		itemUtility.Close();
		LOG.i(TAG, "ShowEDMView " + m_Items.size() + " item(s)");

		m_boStop = false;
		// Posted rather than called, so the first item shows on a later pass of the main loop,
		// after this method returns.
		m_Handler.post(m_PlayNext);
	}

	void PlayNext()
	{
		if(m_boStop)
			return;
		// Trace with 3 items and iRounds 2: the index runs 0,1,2 (round 0), wraps to 0 with round
		// 1, runs 0,1,2, then wraps with round 2 and the test below stops after six shows.
		m_iIndex++;
		if(m_iIndex >= m_Items.size())
		{
			m_iIndex = 0;
			m_iRound++;
		}
		// An empty list stops at once and reports NoPlayItem on the first step.
		if(m_Items.isEmpty() || (m_iRounds > 0 && m_iRound >= m_iRounds))
		{
			m_boStop = true;
			if(m_Listener != null)
				m_Listener.NoPlayItem();
			return;
		}

		OfflineADDownloadItemUtility.OADDItem item = m_Items.get(m_iIndex);
		// The show is counted before the item is displayed, so an item whose display then fails is
		// still counted.
		CountShow(item);
		// Any type other than TYPE_VIDEO is treated as a photo.
		if(item.m_iType == OfflineADDownloadItemUtility.TYPE_VIDEO)
			PlayVideo(item);
		else
			ShowPhoto(item);
	}

	void ShowPhoto(OfflineADDownloadItemUtility.OADDItem item)
	{
		m_VideoView.setVisibility(View.GONE);
		m_PhotoImageView.setVisibility(View.VISIBLE);
		if(m_Listener != null)
			m_Listener.PreparePlayPhoto(item.m_strPath, item.m_iShowCount);

		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass reads only the image size, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(item.m_strPath, options);
		int iSample = 1;
		// Doubles the sample size while the halved image would still cover the screen in both
		// dimensions. Example: a 4000x3000 photo on an 800x600 screen gives 2, then 4 (1000x750),
		// and stops at 8 because 500 < 800. Math.max(1, ...) keeps the loop finite when a screen
		// size is 0, and a size that cannot be read leaves iSample at 1.
		while(options.outWidth / (iSample * 2) >= Math.max(1, m_iScreenWidth) && options.outHeight / (iSample * 2) >= Math.max(1, m_iScreenHeight))
			iSample *= 2;
		options = new BitmapFactory.Options();
		options.inSampleSize = iSample;
		Bitmap bitmap = BitmapFactory.decodeFile(item.m_strPath, options);
		m_PhotoImageView.setImageBitmap(bitmap);
		// The photo's timer is the next step; Stop cancels it through removeCallbacks.
		m_Handler.postDelayed(m_PlayNext, PHOTO_MILLIS);
	}

	void PlayVideo(OfflineADDownloadItemUtility.OADDItem item)
	{
		m_PhotoImageView.setVisibility(View.GONE);
		m_VideoView.setVisibility(View.VISIBLE);
		if(m_boLoadProgressBarEnable)
			m_LoadProgressBar.setVisibility(View.VISIBLE);
		if(m_Listener != null)
			m_Listener.PreparePlayVideo(item.m_strPath, item.m_iShowCount);

		// The listeners are set again for every video because each closure belongs to this step.
		m_VideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
		{
			@Override
			public void onPrepared(MediaPlayer mp)
			{
				m_LoadProgressBar.setVisibility(View.GONE);
			}
		});
		m_VideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			@Override
			public void onCompletion(MediaPlayer mp)
			{
				// The next step follows directly from the video's end, so a video plays to its
				// full length.
				PlayNext();
			}
		});
		m_VideoView.setOnErrorListener(new MediaPlayer.OnErrorListener()
		{
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra)
			{
				m_LoadProgressBar.setVisibility(View.GONE);
				PlayNext();
				// Returning true marks the error as handled, so MediaPlayer does not also call the
				// completion listener and PlayNext runs only once.
				return true;
			}
		});
		m_VideoView.setVideoPath(item.m_strPath);
		m_VideoView.start();
	}

	void CountShow(OfflineADDownloadItemUtility.OADDItem item)
	{
		try
		{
			OfflineADDownloadItemUtility itemUtility = new OfflineADDownloadItemUtility(getContext());
			// The item's own show count is always raised; the per-account count below depends on
			// SetDisablePlayCountState.
			itemUtility.AddShowCount(item.m_lID);
			itemUtility.Close();
			if(m_boPlayCountEnable)
			{
				OADCItemUtility countUtility = new OADCItemUtility(getContext());
				countUtility.AddPlayCount(m_strAccount, item.m_strADID);
				countUtility.Close();
			}
		}
		catch(Exception e)
		{
			// A counting failure is reported as text, and playback goes on.
			if(m_Listener != null)
				m_Listener.PlayCountStatus(e.toString());
		}
	}

	/** Halts the playback; ShowEDMView starts it again. */
	public void Stop()
	{
		m_boStop = true;
		// Cancels a pending photo step; the stop flag set above makes any step still reached from
		// a video callback return at once.
		m_Handler.removeCallbacks(m_PlayNext);
		m_VideoView.stopPlayback();
		m_LoadProgressBar.setVisibility(View.GONE);
	}
}
