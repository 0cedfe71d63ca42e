/*
 * Stand-in for the interface Android generates from Google Play's IInAppBillingService.aidl
 * (in-app billing API v3), which is served by no Maven registry. Only the calls IabHelper makes.
 * Stub.asInterface takes an in-process binder only (as Robolectric hands one over); there is no
 * Parcel proxy to the real Play Store.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface
{
	int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

	Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

	int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

	/**
	 * Unlike the generated Stub, this one does not override onTransact, so transact calls reach
	 * Binder's default handling instead of these methods.
	 */
	abstract class Stub extends Binder implements IInAppBillingService
	{
		static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

		public Stub()
		{
			attachInterface(this, DESCRIPTOR);
		}

		public static IInAppBillingService asInterface(IBinder obj)
		{
			if(obj == null)
				return null;
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if(iin instanceof IInAppBillingService)
				return (IInAppBillingService) iin;
			return null;
		}

		@Override
		public IBinder asBinder()
		{
			return this;
		}
	}
}
