/*
 * Drives Animation on a hidden ImageView inside a real activity's layout, then advances
 * Robolectric's main looper by set amounts and checks visibility, alpha and the attached
 * animation. SetUp builds a fresh activity, hint and Animation for each test, so nothing carries
 * over between tests. Each test calls Set before any time passes and, where it needs to, calls
 * Remove afterwards.
 */
package com.evreza.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evreza.prinfan.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The login-hint shine: set on a hidden view, it shows and blinks; removed, it stops and hides. */
@RunWith(RobolectricTestRunner.class)
public class AnimationTest
{
	private Activity m_Activity;
	private ImageView m_LoginHint;
	private Animation m_Animation;

	@Before
	public void SetUp()
	{
		m_Activity = Robolectric.buildActivity(Activity.class).setup().get();
		m_LoginHint = new ImageView(m_Activity);
		// Starts GONE so the first test can show that Set itself makes the hint visible.
		m_LoginHint.setVisibility(View.GONE);
		FrameLayout root = new FrameLayout(m_Activity);
		root.addView(m_LoginHint);
		m_Activity.setContentView(root);
		m_Animation = new Animation(m_Activity);
	}

	@Test
	public void shineSetShowsAndBlinksTheHint()
	{
		m_Animation.Set(m_LoginHint, R.anim.shine);
		assertFalse(m_Animation.IsStop());
		assertEquals(View.VISIBLE, m_LoginHint.getVisibility());
		assertNotNull(m_LoginHint.getAnimation());

		// 3400 ms plus a 100 ms margin runs past the end of one shine, and the test expects the
		// view to be left at alpha 0 with no animation attached.
		ShadowLooper.idleMainLooper(3400 + 100, TimeUnit.MILLISECONDS);
		assertEquals(0f, m_LoginHint.getAlpha(), 0f);
		assertNull(m_LoginHint.getAnimation());

		// 1000 ms later the hidden spell is over and alpha is back to 1, so 3400 ms of shine plus
		// 1000 ms hidden gives the 4400 ms cycle.
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		assertEquals(1f, m_LoginHint.getAlpha(), 0f);
	}

	@Test
	public void shineRemovedStopsAndHidesTheHint()
	{
		m_Animation.Set(m_LoginHint, R.anim.shine);
		ShadowLooper.idleMainLooper(3400 + 100, TimeUnit.MILLISECONDS);

		m_Animation.Remove(m_LoginHint, R.anim.shine);
		assertTrue(m_Animation.IsStop());
		assertEquals(View.GONE, m_LoginHint.getVisibility());
		assertEquals(1f, m_LoginHint.getAlpha(), 0f);
		assertNull(m_LoginHint.getAnimation());

		// A loop still running would hide the view (alpha 0) for 1000 ms in every 4400 ms.
		for (int i = 0; i < 50; i++)
		{
			// 50 steps of 200 ms cover 10000 ms, more than two full 4400 ms cycles, and each step
			// is shorter than the 1000 ms hidden spell, so a loop still running would be caught at
			// alpha 0.
			ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
			assertEquals(1f, m_LoginHint.getAlpha(), 0f);
		}
		assertNull(m_LoginHint.getAnimation());
	}

	@Test
	public void otherAnimationPlaysOnceWithoutLoop()
	{
		// A resource other than the shine goes through the same Set, and after 3500 ms alpha is
		// still 1, so no hide-and-repeat loop was scheduled for it.
		m_Animation.Set(m_LoginHint, android.R.anim.fade_in);
		ShadowLooper.idleMainLooper(3400 + 100, TimeUnit.MILLISECONDS);
		assertEquals(1f, m_LoginHint.getAlpha(), 0f);
	}
}
