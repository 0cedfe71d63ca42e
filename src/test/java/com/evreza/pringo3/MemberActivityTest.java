/*
 * Runs the member centre against the account server that MemberWebBase holds in m_Server. Start
 * sets the phone's network country, creates the account and logs it in locally, opens the screen
 * at the member destination and idles so the first page can load. Tests then read the last URL the
 * web view loaded and the drawable each tab icon was created from. They also press tabs, feed a
 * URL into the web client, and call the page's JavaScript bridge by reflection.
 */
package com.evreza.pringo3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;

import com.evreza.ui.hitiwebview.HitiWebView;
import com.evreza.utility.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The member centre (MainActivity request 14): the first tab follows the phone's country (the
 * preferential tab only in Taiwan), each tab loads its page, the highlight follows the page's
 * address, and the coupon tab stops at the missing billing key with a message (leaving it, the
 * album's results reach the page again).
 */
@RunWith(RobolectricTestRunner.class)
public class MemberActivityTest extends MemberWebBase
{
	private MemberActivity Start(String strCountry) throws Exception
	{
		Context app = RuntimeEnvironment.getApplication();
		// The network country read through the telephony service is what varies between tests:
		// "tw" shows the preferential tab first, while "us" and the unlisted "ke" start on member
		// info.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso(strCountry);
		// The same credentials are added on the server and stored locally, so the screen starts as
		// a logged-in user whose account the server knows.
		m_Server.AddAccount(MAIL, "pw");
		UserInfo.UserLogin(app, MAIL, "pw", 1);
		Intent intent = new Intent().putExtra("BUNDLE_MSG_TO_WHERE", "GO_TO_MEMBER");
		MemberActivity member = Robolectric.buildActivity(MemberActivity.class, intent).setup().get();
		// Lets the start-up work run before tests read the first page and the tab icons.
		Idle(1000);
		return member;
	}

	private static String Page(MemberActivity member)
	{
		return shadowOf((HitiWebView) member.findViewById(R.id.m_HitiWebView)).getLastLoadedUrl();
	}

	/**
	 * Returns the resource id the icon's drawable was built from. A tab counts as highlighted when
	 * this is its "_clicked" drawable rather than the plain one.
	 */
	private static int Image(MemberActivity member, int iId)
	{
		return shadowOf(((ImageView) member.findViewById(iId)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void tabsLoadTheirPagesAndTheHighlightFollowsThePage() throws Exception
	{
		MemberActivity member = Start("us");
		assertEquals(View.GONE, member.findViewById(R.id.m_PreferentialTab).getVisibility());
		assertTrue(Page(member).endsWith("/mobile/user/editme1"));
		assertEquals(R.drawable.member_info_button_clicked, Image(member, R.id.m_MemberInfoImageView));

		member.findViewById(R.id.m_RewardPointsQureyButton).performClick();
		assertTrue(Page(member).endsWith("/mobile/bonus/home"));
		assertEquals(R.drawable.reward_points_qurey_button_clicked, Image(member, R.id.m_RewardPointsQureyImageView));
		assertEquals(R.drawable.member_info_button, Image(member, R.id.m_MemberInfoImageView));

		member.findViewById(R.id.m_EDMButton).performClick();
		assertTrue(Page(member).endsWith("/mobile/index/home"));

		// a link on the news page leads to the member info page
		HitiWebView web = (HitiWebView) member.findViewById(R.id.m_HitiWebView);
		// Calling the client's URL hook directly, as a link tap would, shows that the highlight is
		// chosen from the URL's path and not from the button last pressed.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.vendor-site.example/mobile/user/editme1");
		assertEquals(R.drawable.member_info_button_clicked, Image(member, R.id.m_MemberInfoImageView));
	}

	@Test
	public void inTaiwanThePreferentialTabShowsFirst() throws Exception
	{
		MemberActivity member = Start("tw");
		assertEquals(View.VISIBLE, member.findViewById(R.id.m_PreferentialTab).getVisibility());
		assertTrue(Page(member).endsWith("goodies.vendor-site.example/"));
		assertEquals(R.drawable.preferential_button_clicked, Image(member, R.id.m_PreferentialImageView));
	}

	@Test
	public void aRegionTheServerDoesNotKnowStillGetsTheMemberPage() throws Exception
	{
		// A country the server does not list still falls back to the member info page as the first
		// tab.
		MemberActivity member = Start("ke");
		assertTrue(Page(member).endsWith("/mobile/user/editme1"));
	}

	@Test
	public void couponTabStopsAtTheMissingKeyWithAMessage() throws Exception
	{
		MemberActivity member = Start("us");
		// The coupon icon is visible for "us". Pressing it shows the coupon layout and, with no
		// billing key, the key-failure alert. The server's coupon count staying at 0 shows that
		// nothing was bought.
		assertEquals(View.VISIBLE, member.findViewById(R.id.m_IABImageView).getVisibility());
		member.findViewById(R.id.m_IABImageView).performClick();
		Idle(200);
		assertEquals(View.VISIBLE, member.findViewById(R.id.m_IABLayout).getVisibility());
		android.app.AlertDialog alert = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals(member.getString(R.string.IAB_ERROR_PUBLIC_KEY_FAIL), String.valueOf(shadowOf(alert).getMessage()));
		assertEquals(0, m_Server.GetAccount(MAIL).m_iCoupons);

		// the coupon info page opens in a dialog; Back closes it, and Back again leaves the screen
		alert.dismiss();
		// The info button loads the coupon info page into the dialog's own web view, separate from
		// the screen's web view.
		member.findViewById(R.id.m_IABInfoImageButton).performClick();
		android.app.Dialog info = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertTrue(shadowOf((HitiWebView) info.findViewById(R.id.m_DialogHitiWebView)).getLastLoadedUrl().endsWith("/mobile/iab/info"));
		// The dialog takes the first Back and closes without finishing the screen; only the second
		// Back reaches the activity.
		info.onBackPressed();
		assertTrue(!info.isShowing() && !member.isFinishing());
		member.onBackPressed();
		assertTrue(member.isFinishing());
	}

	@Test
	public void afterTheCouponTabTheCloudAlbumStillAnswersTheAlbum() throws Exception
	{
		MemberActivity member = Start("us");
		member.findViewById(R.id.m_IABImageView).performClick();
		Idle(200);
		// After the coupon tab, the test goes back to member info and asks the page to upload.
		// This starts an activity for a result, and even a cancelled result must bring the web
		// view back to the user's own album page.
		member.findViewById(R.id.m_MemberInfoButton).performClick();
		Object js = shadowOf((HitiWebView) member.findViewById(R.id.m_HitiWebView)).getJavascriptInterface(HitiWebView.JS_INTERFACE_NAME);
		js.getClass().getMethod("UploadPhotoToCloudAlbum", String.class).invoke(js, "pid");
		shadowOf(android.os.Looper.getMainLooper()).idle();
		shadowOf(member).receiveResult(shadowOf(member).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_CANCELED, new Intent());
		assertTrue(Page(member).contains("/mobile/album/home?own=Y"));
	}
}
