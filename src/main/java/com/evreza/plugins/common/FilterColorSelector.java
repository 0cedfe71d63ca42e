/*
 * A vertical panel built in code: one labelled slider row per channel, then a row with Reset and
 * OK. The sliders keep their values as offset positions, and GetValue turns them back into signed
 * values whenever a user move is reported. The OK button starts disabled and only
 * SetOKButtonStatus changes it, while Reset only notifies the listener.
 */
package com.evreza.plugins.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evreza.prinfan.R;

/**
 * Four sliders for the photo's hue (-180..180 degrees), saturation, light and contrast
 * (-100..100 each, 0 = unchanged), with OK and Reset buttons. A slider moved by the user reports
 * all four values to the listener; SetHSLCAndPostion moves the sliders without reporting.
 */
public class FilterColorSelector extends LinearLayout
{
	/**
	 * Half the range of each slider, in hue, saturation, light, contrast order; a slider runs
	 * 0..2*MAX, with MAX meaning 0.
	 */
	private static final int[] MAX = { 180, 100, 100, 100 };

	private final SeekBar[] m_SeekBar = new SeekBar[4];
	private Button m_OKButton = null;
	private Button m_ResetButton = null;
	private OnFilterColorSelectChangedListener m_Listener = null;

	public FilterColorSelector(Context context)
	{
		super(context);
		Init(context);
	}

	public FilterColorSelector(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		Init(context);
	}

	private void Init(Context context)
	{
		setOrientation(VERTICAL);
		int[] labels = { R.string.FCS_HUE, R.string.FCS_SATURATION, R.string.FCS_LIGHT, R.string.FCS_CONTRAST };

		for(int i = 0; i < 4; i++)
		{
			LinearLayout row = new LinearLayout(context);
			row.setOrientation(HORIZONTAL);
			TextView label = new TextView(context);
			label.setText(labels[i]);
			row.addView(label, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

			m_SeekBar[i] = new SeekBar(context);
			m_SeekBar[i].setMax(2 * MAX[i]);
			// Starts centred, e.g. hue progress 180 of 360, which reads back as 0.
			m_SeekBar[i].setProgress(MAX[i]);
			m_SeekBar[i].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
			{
				@Override
				public void onProgressChanged(SeekBar seekBar, int iProgress, boolean boFromUser)
				{
					// Programmatic moves are ignored here, so a listener that sets positions does
					// not loop back into itself.
					if(boFromUser && m_Listener != null)
						m_Listener.onColorChanged(GetValue(0), GetValue(1), GetValue(2), GetValue(3));
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar)
				{
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar)
				{
				}
			});
			row.addView(m_SeekBar[i], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 3));
			addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}

		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(HORIZONTAL);
		m_ResetButton = new Button(context);
		m_ResetButton.setText(R.string.FCS_RESET);
		m_ResetButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Reset does not move the sliders itself; they stay where they are until
				// SetHSLCAndPostion is called.
				if(m_Listener != null)
					m_Listener.onResetButtonClicked(v);
			}
		});
		m_OKButton = new Button(context);
		m_OKButton.setText(R.string.FCS_OK);
		m_OKButton.setEnabled(false);
		m_OKButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(m_Listener != null)
					m_Listener.onOKButtonClicked(v);
			}
		});
		buttons.addView(m_ResetButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(m_OKButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(buttons, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	private float GetValue(int i)
	{
		// E.g. contrast progress 30 gives 30 - 100 = -70; hue progress 360 gives 180.
		return m_SeekBar[i].getProgress() - MAX[i];
	}

	public void setOnColorChangedListener(OnFilterColorSelectChangedListener listener)
	{
		m_Listener = listener;
	}

	public void SetOKButtonStatus(boolean boEnable)
	{
		m_OKButton.setEnabled(boEnable);
	}

	public void SetHSLCAndPostion(float fHue, float fSaturation, float fLight, float fContrast)
	{
		float[] values = { fHue, fSaturation, fLight, fContrast };
		for(int i = 0; i < 4; i++)
			m_SeekBar[i].setProgress(Math.round(values[i]) + MAX[i]);
	}
}
