/*
 * Stand-in for Google Play's in-app billing service interface
 * com.android.vending.billing.IInAppBillingService (an AIDL interface, not served here).
 * There is no store behind it: Stub.asInterface gives, whatever binder it is handed (null too),
 * a stand-in that answers unpaid: getPurchases lists no purchases, and getBuyIntent refuses with
 * RESPONSE_CODE 3 (billing unavailable) and no BUY_INTENT, so nothing can be bought.
 */
package com.android.vending.billing;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;

public interface IInAppBillingService {

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
			String developerPayload) throws RemoteException;

	Bundle getPurchases(int apiVersion, String packageName, String type,
			String continuationToken) throws RemoteException;

	abstract class Stub implements IInAppBillingService {

		private static final int RESULT_OK = 0;
		private static final int RESULT_BILLING_UNAVAILABLE = 3;

		public static IInAppBillingService asInterface(IBinder binder) {
			return new Unpaid();
		}

		private static class Unpaid extends Stub {

			@Override
			public Bundle getBuyIntent(int apiVersion, String packageName, String sku,
					String type, String developerPayload) {
				Bundle bundle = new Bundle();
				bundle.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
				return bundle;
			}

			@Override
			public Bundle getPurchases(int apiVersion, String packageName, String type,
					String continuationToken) {
				Bundle bundle = new Bundle();
				bundle.putInt("RESPONSE_CODE", RESULT_OK);
				bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
				return bundle;
			}
		}
	}
}
