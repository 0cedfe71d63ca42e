/*
 * Runs CollageActivity on Robolectric the way PictureEditActivity opens it. Build saves a green
 * 400x600 photo in the app's temp folder and starts the screen with the photo's path and a mode.
 * WaitFor then lets the loaders' threads run until a CollageView with the expected slot count is
 * the first child of m_ImageRelativeLayout. In mode 0, Next writes PRINGO_COLLAGE_FILE.png and
 * finishes with code 18; modes 1 and 2 first start the business- or greeting-card form.
 * DownloadPhotoOnlyCard writes a template folder and signs a user in before the screen starts, and
 * the recreate test turns the phone through the ActivityController.
 */
package com.evreza.libactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import com.evreza.HitiChunk.HitiChunkUtility;
import com.evreza.trace.GlobalVariable_UserInfo;
import com.evreza.ui.collageview.CollageView;
import com.evreza.utility.FileUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The collage as PictureEditActivity opens it: the first (horizontal) template is filled with the
 * photo, Next writes the collage with its GS mask chunk and returns it; in business-card mode Next
 * first asks for the card texts and returns them with the picture.
 */
@RunWith(RobolectricTestRunner.class)
public class CollageActivityTest
{
	private final Context m_Context = RuntimeEnvironment.getApplication();

	/**
	 * Start is for tests that only need the activity; Build returns the controller, so a test can
	 * also recreate the activity.
	 */
	private CollageActivity Start(int iMode)
	{
		return Build(iMode).get();
	}

	private ActivityController<CollageActivity> Build(int iMode)
	{
		// The photo is written again on every start, so each activity reads a file that exists.
		String strTemp = FileUtility.GetSDAppRootPath(m_Context) + "/temp";
		FileUtility.CreateFolder(strTemp);
		Bitmap photo = Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.GREEN);
		assertTrue(FileUtility.SaveBitmap(strTemp + "/photo.png", photo, Bitmap.CompressFormat.PNG));

		Intent intent = new Intent(m_Context, CollageActivity.class);
		intent.putExtra("BUNDLE_MSG_SELECT_PHOTO_PATH", strTemp + "/photo.png");
		intent.putExtra("BUNDLE_MSG_COLLAGE_MODE", iMode);
		return Robolectric.buildActivity(CollageActivity.class, intent).setup();
	}

	/** Lets the loaders' worker threads run until the condition holds. */
	private static void WaitFor(Callable<Boolean> condition) throws Exception
	{
		// Up to 300 rounds: a real 20 ms sleep gives worker threads time, and idleFor runs what
		// they posted to the main looper. The final call checks once more, so a timeout fails the
		// test instead of passing silently.
		for(int i = 0; i < 300 && !condition.call(); i++)
		{
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertTrue(condition.call());
	}

	/** Waits until the collage of the template with that many slots is on screen. */
	private static void WaitForSlots(final CollageActivity activity, final int iSlots) throws Exception
	{
		WaitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				// Only the first child is checked. An empty layout or a view that is not a
				// CollageView counts as not ready.
				View view = activity.m_ImageRelativeLayout.getChildAt(0);
				return view instanceof CollageView && ((CollageView) view).GetDrawViewNumbers() == iSlots;
			}
		});
	}

	private static void WaitForFinish(final CollageActivity activity) throws Exception
	{
		WaitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				return activity.isFinishing();
			}
		});
	}

	@Test
	public void nextReturnsTheCollageWithItsGSMask() throws Exception
	{
		CollageActivity activity = Start(0);
		// the first screen is horizontal: hcollage c01, two slots
		WaitForSlots(activity, 2);
		assertEquals(View.VISIBLE, activity.m_H1FineButtonGroupRelativeLayout.getVisibility());
		assertEquals(View.GONE, activity.m_V1FineButtonGroupRelativeLayout.getVisibility());

		// a tap on the second thumbnail: hcollage c02, four slots and a GS mask
		activity.m_CollageAdapter.OnClickItem(1);
		WaitForSlots(activity, 4);

		activity.m_NextButton.performClick();
		WaitForFinish(activity);
		ShadowActivity shadow = shadowOf(activity);
		// 18 is the result code, the same number PictureEditActivity uses as its request code for
		// this screen.
		assertEquals(18, shadow.getResultCode());
		String strPath = shadow.getResultIntent().getStringExtra("BUNDLE_MSG_SELECT_PHOTO_PATH");
		assertEquals(FileUtility.GetSDAppRootPath(m_Context) + "/temp/PRINGO_COLLAGE_FILE.png", strPath);
		assertEquals(-1L, shadow.getResultIntent().getLongExtra("BUNDLE_MSG_SELECT_PHOTO_ID", 0));
		assertTrue(new File(strPath).length() > 0);
		// The saved file must yield a mask when it is read into an 18x12 bitmap, which shows the
		// GS chunk was written with the picture.
		assertTrue(HitiChunkUtility.GetMaskFromFile(strPath, Bitmap.createBitmap(18, 12, Bitmap.Config.ARGB_8888), 0xB4B4BE));
	}

	@Test
	public void businessCardAsksForTheTextsAndReturnsThemWithThePicture() throws Exception
	{
		// Mode 1 is the business card, whose first template has one slot.
		CollageActivity activity = Start(1);
		WaitForSlots(activity, 1);
		activity.m_NextButton.performClick();
		// The form is started only after the collage has been saved, so the test polls for a
		// queued activity-for-result instead of checking once.
		WaitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				return shadowOf(activity).peekNextStartedActivityForResult() != null;
			}
		});
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(36, started.requestCode);
		assertEquals(BusinessCardInfoActivity.class.getName(), started.intent.getComponent().getClassName());
		// hbusinesscard c01 has a QR code, so PictureEditActivity will draw one
		assertEquals(0, started.intent.getIntExtra("BUNDLE_MSG_BCI_QRCODE_ALIGN", -999));
		// Layout values reach the form as extras; here it is the name's left position, a float.
		assertEquals(960f, started.intent.getFloatExtra("BUNDLE_MSG_BCI_NAME_LEFT", 0), 0f);

		// Copying the started intent keeps all its extras in the reply, and the typed name is
		// added on top.
		Intent texts = new Intent(started.intent);
		texts.putExtra("BUNDLE_MSG_BCI_NAME", "Ada");
		// The result is delivered with request code 36. The collage must finish at once with code
		// 18 and carry both the texts and the picture path.
		shadowOf(activity).receiveResult(started.intent, 36, texts);
		assertTrue(activity.isFinishing());
		assertEquals(18, shadowOf(activity).getResultCode());
		assertEquals("Ada", shadowOf(activity).getResultIntent().getStringExtra("BUNDLE_MSG_BCI_NAME"));
		assertEquals(FileUtility.GetSDAppRootPath(m_Context) + "/temp/PRINGO_COLLAGE_FILE.png",
				shadowOf(activity).getResultIntent().getStringExtra("BUNDLE_MSG_SELECT_PHOTO_PATH"));
	}

	/** A card template downloaded for user ada that lays out the photo only (no card texts). */
	private void DownloadPhotoOnlyCard(String strKind)
	{
		GlobalVariable_UserInfo user = new GlobalVariable_UserInfo(m_Context);
		user.RestoreGlobalVariable();
		// The user is saved before the screen starts, so a template whose config names that user
		// is listed.
		user.SetUser("ada");
		user.SaveGlobalVariableForever();
		// The card kind gets a thumbnail under thumb, a config naming the user, and a template
		// whose only element is one photo box, which gives one slot and no card texts.
		String strKindPath = FileUtility.GetSDAppRootPath(m_Context) + "/IMG_PRINGO/" + strKind;
		FileUtility.CreateFolder(strKindPath + "/thumb");
		FileUtility.SaveBitmap(strKindPath + "/thumb/a01.png", Bitmap.createBitmap(45, 30, Bitmap.Config.ARGB_8888), Bitmap.CompressFormat.PNG);
		Write(strKindPath + "/config/a01.xml", "<item user=\"ada\"/>");
		Write(strKindPath + "/a01/a01.xml", "<collage width=\"1800\" height=\"1200\"><photo left=\"60\" top=\"60\" width=\"840\" height=\"1080\"/></collage>");
	}

	private static void Write(String strPath, String strText)
	{
		try
		{
			// Missing parent folders are created first. Any failure is rethrown unchecked, so
			// callers need no throws clause.
			new File(strPath).getParentFile().mkdirs();
			Files.write(new File(strPath).toPath(), strText.getBytes("UTF-8"));
		}
		catch(Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	@Test
	public void cardTemplateWithoutCardTextsStillAsksForThem() throws Exception
	{
		String[] strKinds = { "hbusinesscard", "hgreetingcard" };
		Class<?>[] screens = { BusinessCardInfoActivity.class, GreetingCardInfoActivity.class };
		for(int i = 0; i < 2; i++)
		{
			DownloadPhotoOnlyCard(strKinds[i]);
			// i + 1 maps index 0 to mode 1 (business card) and index 1 to mode 2 (greeting card),
			// in step with strKinds and screens.
			final CollageActivity activity = Start(i + 1);
			WaitForSlots(activity, 1);
			activity.m_NextButton.performClick();
			WaitFor(new Callable<Boolean>()
			{
				public Boolean call()
				{
					return shadowOf(activity).peekNextStartedActivityForResult() != null;
				}
			});
			Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			// Even without card texts in the template, the form must be started with the saved
			// collage path.
			assertEquals(FileUtility.GetSDAppRootPath(m_Context) + "/temp/PRINGO_COLLAGE_FILE.png", started.getStringExtra("BUNDLE_MSG_SELECT_PHOTO_PATH"));
		}
	}

	@Test
	public void recreatedScreenKeepsThePhotoAndTheUprightTemplate() throws Exception
	{
		ActivityController<CollageActivity> controller = Build(0);
		// the phone turned while the first template still loads: no collage is saved yet
		controller.recreate();
		final CollageActivity activity = controller.get();
		WaitForSlots(activity, 2);
		// The current view is kept so the wait below can tell when rotation has replaced it with a
		// new CollageView.
		final View horizontal = activity.m_ImageRelativeLayout.getChildAt(0);
		activity.m_RotateCollageImageButton.performClick();
		WaitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				return activity.m_ImageRelativeLayout.getChildAt(0) != horizontal && activity.m_ImageRelativeLayout.getChildAt(0) instanceof CollageView;
			}
		});

		controller.recreate();
		CollageActivity again = controller.get();
		WaitForSlots(again, 2);
		View upright = again.m_ImageRelativeLayout.getChildAt(0);
		// A layout narrower than it is tall shows that the upright template survived the second
		// recreate, and the vertical fine-button group must be the one shown.
		assertTrue(upright.getLayoutParams().width < upright.getLayoutParams().height);
		assertEquals(View.VISIBLE, again.m_V1FineButtonGroupRelativeLayout.getVisibility());
	}

	@Test
	public void nextWithoutACollageOnScreenWaitsForOne() throws Exception
	{
		// a template downloaded by ada, now expired: it is listed first but cannot be used
		DownloadPhotoOnlyCard("hcollage");
		// Overwrites the config written just above, adding an expire attribute.
		Write(FileUtility.GetSDAppRootPath(m_Context) + "/IMG_PRINGO/hcollage/config/a01.xml", "<item user=\"ada\" expire=\"20000101\"/>");
		final CollageActivity activity = Start(0);
		// Waiting for the adapter only means the list has loaded; no collage has to be on screen
		// yet.
		WaitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				return activity.m_CollageHorizontalListView.getAdapter() != null;
			}
		});
		activity.m_NextButton.performClick();
		// Two seconds of looper time after Next, the latest dialog must not be showing, so Next
		// with no collage on screen leaves no dialog open.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// the shipped template can still be picked and saved
		activity.m_CollageAdapter.OnClickItem(1);
		WaitForSlots(activity, 2);
		activity.m_NextButton.performClick();
		WaitForFinish(activity);
		// The shipped template at index 1 still saves and returns code 18 after the failed first
		// Next.
		assertEquals(18, shadowOf(activity).getResultCode());
	}
}
