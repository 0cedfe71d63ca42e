/*
 * Runs the coupon purchase pieces against a local MakerWebServer and a bindable billing service
 * object, m_Play, collecting every callback argument in m_Results in the order it arrives. The
 * server list comes from IabServerHelper. IabHelper.startSetup binds m_Play through the
 * package-manager entries added by InstallPlay. GetPlaySkuAndInventoryList then keeps only the
 * server products that m_Play offers. The purchase, signature and consume checks show that a
 * failed or unmatched result never yields a Purchase.
 */
package com.evreza.vending.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Looper;
import android.util.Base64;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import com.android.vending.billing.InAppBillingStandIn;
import com.evreza.pringo3.R;
import com.evreza.web.WebRequestNew;
import com.evreza.web.server.MakerWebServer;

/**
 * Coupon purchase as far as it runs without the native keys: the product list from the token
 * server stand-in matched to what the billing stand-in offers, each refusal with its message, and
 * nothing ever granted.
 */
@RunWith(RobolectricTestRunner.class)
public class IabHelperTest
{
	private Application m_App;
	private MakerWebServer m_Server;
	private InAppBillingStandIn m_Play;
	/**
	 * Results are read by index, so each test's indexes depend on how many entries earlier calls
	 * appended.
	 */
	private final List<Object> m_Results = new ArrayList<Object>();

	@Before
	public void StartServer() throws Exception
	{
		m_App = RuntimeEnvironment.getApplication();
		m_Server = new MakerWebServer(0);
		m_Server.Start();
		// The property directs WebRequestNew's requests to this server; StopServer clears it
		// again.
		System.setProperty(WebRequestNew.SERVER_PROPERTY, m_Server.GetAddress());
		m_Play = new InAppBillingStandIn();
	}

	@After
	public void StopServer()
	{
		m_Server.Stop();
		System.clearProperty(WebRequestNew.SERVER_PROPERTY);
	}

	/** The test's own call: a Play Store whose billing service is the stand-in. */
	private void InstallPlay()
	{
		// Without these resolve and bind entries, the bind Intent finds no service.
		// RefusalsEndWithTheirMessage relies on that to get billing unavailable.
		Intent intent = new Intent(IabHelper.BIND_ACTION).setPackage(IabHelper.VENDING_PACKAGE);
		ResolveInfo info = new ResolveInfo();
		info.serviceInfo = new ServiceInfo();
		info.serviceInfo.packageName = IabHelper.VENDING_PACKAGE;
		info.serviceInfo.name = "InAppBillingService";
		shadowOf(m_App.getPackageManager()).addResolveInfoForIntent(intent, info);
		shadowOf(m_App).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(IabHelper.VENDING_PACKAGE, "InAppBillingService"), m_Play);
	}

	private void WaitForResults(int iCount) throws InterruptedException
	{
		// Callbacks can be posted to the main looper, so this polls for up to 10 s, idling the
		// looper every 20 ms. It then asserts the exact count, so an extra callback also fails.
		long lEnd = System.currentTimeMillis() + 10000;
		while(m_Results.size() < iCount && System.currentTimeMillis() < lEnd)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals(iCount, m_Results.size());
	}

	private IabServerHelper.IabServerHelperListener ServerListener()
	{
		return new IabServerHelper.IabServerHelperListener()
		{
			public void onGetIabTotalCouponFinish(IabResult result, int total) { m_Results.add(result); }
			// This callback appends two entries, the result and then the list, which is why a
			// single GetSkuListOnServer call waits for 2.
			public void onGetSkuListOnServerFinished(IabResult result, ArrayList<IabServerToken> list) { m_Results.add(result); m_Results.add(list); }
			public void onSetPayLoadToServerFinished(IabResult result, String payload, String sku) { m_Results.add(result); }
			public void onSaveOrderIDtoServerFinished(IabResult result, Purchase purchase) { m_Results.add(result); }
			public void SetErrorMessage(String message) { }
		};
	}

	private IabResult Setup(IabHelper helper) throws InterruptedException
	{
		// The index is taken before starting, so the setup result is read at its own slot however
		// many entries came before.
		int iIndex = m_Results.size();
		helper.startSetup(new IabHelper.OnIabSetupFinishedListener()
		{
			public void onIabSetupFinished(IabResult result) { m_Results.add(result); }
			public void SetErrorMessage(String message) { }
		});
		WaitForResults(iIndex + 1);
		return (IabResult) m_Results.get(iIndex);
	}

	@SuppressWarnings("unchecked")
	@Test
	public void ServerProductsMatchedToPlayWithNothingOwned() throws InterruptedException
	{
		new IabServerHelper(m_App, null, ServerListener()).GetSkuListOnServer();
		WaitForResults(2);
		assertTrue(((IabResult) m_Results.get(0)).isSuccess());
		ArrayList<IabServerToken> serverList = (ArrayList<IabServerToken>) m_Results.get(1);
		// The server offers three products.
		assertEquals(3, serverList.size());

		InstallPlay();
		// m_Play is given coupon_20 before coupon_5, and only these two of the three server
		// products.
		m_Play.AddProduct("coupon_20", "20 coupons (Pringo)", "NT$320.00");
		m_Play.AddProduct("coupon_5", "5 coupons (Pringo)", "NT$90.00");
		IabHelper helper = new IabHelper(m_App, "");
		assertTrue(Setup(helper).isSuccess());

		helper.GetPlaySkuAndInventoryList(true, serverList, new IabHelper.QueryInventoryFinishedListener()
		{
			public void onQueryInventoryFinished(IabResult result, Inventory inventory, ArrayList<IabServerToken> matched)
			{
				m_Results.add(result);
				m_Results.add(inventory);
				m_Results.add(matched);
			}
			public void SetErrorMessage(String message) { }
		});
		// Six entries: the server's result and list, one setup result, then the query's result,
		// inventory and matched list.
		WaitForResults(6);
		assertTrue(((IabResult) m_Results.get(3)).isSuccess());
		Inventory inventory = (Inventory) m_Results.get(4);
		ArrayList<IabServerToken> matched = (ArrayList<IabServerToken>) m_Results.get(5);
		// Only the products m_Play offers survive. coupon_5 still comes first, so the matched
		// order does not follow the order AddProduct was called in.
		assertEquals(2, matched.size());
		assertEquals("coupon_5", matched.get(0).GetProductID());
		assertEquals("coupon_20", matched.get(1).GetProductID());
		assertEquals("NT$320.00", inventory.getSkuDetails("coupon_20").getPrice());
		// The inventory holds prices but no owned purchase.
		assertFalse(inventory.HavePurchaseItem());
	}

	@Test
	public void RefusalsEndWithTheirMessage() throws InterruptedException
	{
		// Server error: the token server cannot be reached.
		m_Server.Stop();
		new IabServerHelper(m_App, null, ServerListener()).GetSkuListOnServer();
		WaitForResults(2);
		// With the server stopped, the failure still comes back as two entries, and the first
		// carries the internet-failure message.
		assertEquals(m_App.getString(R.string.SERVER_ERROR_SKU_INTERNET_FAIL), ((IabResult) m_Results.get(0)).getMessage());

		// Billing unavailable: no Play Store, then a Play Store without billing for this account.
		IabResult result = Setup(new IabHelper(m_App, ""));
		// Before InstallPlay, nothing can be bound, so setup ends as billing unavailable with the
		// matching message.
		assertEquals(IabError.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, result.getCode());
		assertEquals(m_App.getString(R.string.BILLING_ERROR_BILLING_UNAVAILABLE), result.getMessage());
		InstallPlay();
		m_Play.SetBillingSupported(false);
		// Once the service is bound but refuses billing support, setup gives the same code.
		assertEquals(IabError.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, Setup(new IabHelper(m_App, "")).getCode());

		// Rooted device: the coupon page says so and starts nothing.
		assertEquals("[" + m_App.getString(R.string.IAB_ERROR_DEVICE_ROOTED) + "]", StartIAB("test-keys"));
		// The wait screen is only switched off, never on, and ShowTotalCoupon fails the test if it
		// is reached.
		assertEquals("[false]", m_Waits.toString());
	}

	/**
	 * Records each SetWaitScreen argument from StartIAB.
	 */
	private final List<Boolean> m_Waits = new ArrayList<Boolean>();

	private String StartIAB(String strBuildTags)
	{
		final List<String> alerts = new ArrayList<String>();
		String strTags = Build.TAGS;
		// Build.TAGS is static, so it is swapped through reflection and restored in finally, even
		// when StartIAB throws.
		ReflectionHelpers.setStaticField(Build.class, "TAGS", strBuildTags);
		try
		{
			Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
			new IabUtility(activity, new IabUtility.onIabUIListener()
			{
				public void AlertMessage(String message) { alerts.add(message); }
				public void SetWaitScreen(boolean isTrue) { m_Waits.add(isTrue); }
				public boolean IsIabRunning() { return false; }
				public ListView SetProductList() { return null; }
				public void GetCurrencySign(String sign) { }
				public void Logout() { }
				public void ShowTotalCoupon(int coupon) { fail(); }
			}).StartIAB();
		}
		finally
		{
			ReflectionHelpers.setStaticField(Build.class, "TAGS", strTags);
		}
		return alerts.toString();
	}

	@Test
	public void NothingIsGranted() throws Exception
	{
		InstallPlay();
		m_Play.AddProduct("coupon_5", "5 coupons (Pringo)", "NT$90.00");
		IabHelper helper = new IabHelper(m_App, "");
		Setup(helper);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		final List<Purchase> purchases = new ArrayList<Purchase>();
		IabHelper.OnIabPurchaseFinishedListener listener = new IabHelper.OnIabPurchaseFinishedListener()
		{
			public void onIabPurchaseFinished(IabResult result, Purchase purchase) { m_Results.add(result); purchases.add(purchase); }
			public void SetErrorMessage(String message) { }
		};
		helper.launchPurchaseFlow(activity, "coupon_5", IabUtility.RC_REQUEST, listener, "payload");
		// Index 1 follows the setup result at 0. The flow launched on a plain Activity ends with
		// the user-cancel message and a null purchase.
		assertEquals(m_App.getString(R.string.BILLING_ERROR_USER_CANCEL), ((IabResult) m_Results.get(1)).getMessage());
		assertNull(purchases.get(0));

		// A made-up "paid" result is not taken: no purchase of this helper is waiting.
		Intent forged = new Intent()
				.putExtra("RESPONSE_CODE", 0)
				.putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"coupon_5\",\"purchaseToken\":\"t\"}")
				.putExtra("INAPP_DATA_SIGNATURE", "c2ln");
		// The Intent has RESPONSE_CODE 0 and purchase data, but no purchase of this helper is
		// waiting, so handleActivityResult returns false.
		assertFalse(helper.handleActivityResult(IabUtility.RC_REQUEST, Activity.RESULT_OK, forged));
		// The purchase listener is not called a second time.
		assertEquals(1, purchases.size());
	}

	@Test
	public void SignatureCheck() throws Exception
	{
		KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		String strData = "{\"productId\":\"coupon_5\",\"purchaseToken\":\"t\"}";
		// The data is signed with SHA1withRSA, and the signature and X.509-encoded public key are
		// Base64 text without line breaks, the form VerifyPurchase is given.
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(keys.getPrivate());
		signer.update(strData.getBytes("UTF-8"));
		String strSignature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
		String strKey = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);

		assertTrue(new IabHelper(m_App, strKey).VerifyPurchase(strData, strSignature));
		// Changing the product id after signing makes the same signature fail.
		assertFalse(new IabHelper(m_App, strKey).VerifyPurchase(strData.replace("coupon_5", "coupon_20"), strSignature));
		// A helper built without the generated key rejects a signature that is valid.
		assertFalse(new IabHelper(m_App, "").VerifyPurchase(strData, strSignature));
	}

	@Test
	public void ConsumeDoneAfterTheCouponPageClosedEndsQuietly() throws Exception
	{
		IabUtility iab = new IabUtility(m_App, null);
		iab.mHelper = new IabHelper(m_App, "");
		iab.m_ServerHelper = new IabServerHelper(m_App, iab.mHelper, ServerListener());
		// The fields are set directly to model a purchase in progress whose page was closed.
		// CloseHelper runs before the consume result arrives.
		iab.m_IabPurchasing = true;
		iab.CloseHelper();
		iab.mConsumeFinishedListener.onConsumeFinished(new Purchase("inapp", "{\"productId\":\"coupon_5\",\"purchaseToken\":\"t\"}", ""),
				new IabResult(m_App, IabError.BILLING_RESPONSE_RESULT_OK));
		// The consume callback with an OK result clears m_IabPurchasing without a UI listener and
		// without throwing.
		assertFalse(iab.m_IabPurchasing);
	}
}
