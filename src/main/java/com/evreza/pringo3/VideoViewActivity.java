/*
 * Plays one video from a URI given in the starting Intent and finishes with RESULT_OK only when
 * playback completes. The close button, a missing path or a playback error all give
 * RESULT_CANCELED, and the video ID is only logged.
 */
package com.evreza.pringo3;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.VideoView;

import com.evreza.debug.DebugLog;
import com.evreza.utility.LogManager;

/**
 * Plays the video a member page asks for (BUNDLE_MSG_AD_VIDEO_PATH) and closes when it ends,
 * fails or the user closes it. The result tells whether it was watched to the end.
 */
public class VideoViewActivity extends Activity
{
	private VideoView m_VideoView = null;
	private ImageButton m_CloseButton = null;

	private String m_strVideoPath = null;
	private String m_strVideoID = null;

	LogManager LOG = null;
	String TAG = "VideoViewActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		LOG = new LogManager(DebugLog.ADVideoView_DEBUG_LOG);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_video_view);

		Bundle bundle = getIntent().getExtras();
		if(bundle != null)
		{
			m_strVideoPath = bundle.getString("BUNDLE_MSG_AD_VIDEO_PATH");
			m_strVideoID = bundle.getString("BUNDLE_MSG_AD_VIDEO_ID");
		}
		LOG.i(TAG, "video " + m_strVideoID + ": " + m_strVideoPath);

		m_CloseButton = (ImageButton) findViewById(R.id.m_CloseButton);
		m_CloseButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		m_VideoView = (VideoView) findViewById(R.id.m_VideoView);
		// A missing or empty path finishes at once, before any listener is set or playback starts.
		if(m_strVideoPath == null || m_strVideoPath.length() == 0)
		{
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		m_VideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			@Override
			public void onCompletion(MediaPlayer mp)
			{
				setResult(RESULT_OK);
				finish();
			}
		});
		m_VideoView.setOnErrorListener(new MediaPlayer.OnErrorListener()
		{
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra)
			{
				LOG.e(TAG, "play error " + what);
				setResult(RESULT_CANCELED);
				finish();
				// Returning true marks the error as handled, so VideoView shows no error dialog
				// and does not call the completion listener, which would report RESULT_OK.
				return true;
			}
		});
		m_VideoView.setVideoURI(Uri.parse(m_strVideoPath));
		m_VideoView.start();
	}
}
