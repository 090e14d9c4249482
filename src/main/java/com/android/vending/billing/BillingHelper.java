/*
 * Caches in-app purchase states as ints in the default SharedPreferences, keyed by product id, and
 * talks to the Play billing service bound through BINDING_ACTION. For instance use, connect binds
 * mServiceConn, whose callbacks set mService and mIsConnected. buy requests and launches a
 * purchase intent, and it needs onServiceConnected to have run first because it calls mService
 * directly. processPurchaseResult then marks the returned product as purchased. The static
 * recheckPurchase binds its own short-lived connection, rebuilds the cache from the owned-items
 * list, runs an optional callback and unbinds.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.teltato.gallery.preference.StringPref;
import com.teltato.gallery.util.Md5;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingHelper extends ContextWrapper {
	public static final String KEY_INAPP = "solreNia.HiddenPhotoCalculator.CalculatorHider";
	public static final String KEY_INAPP_DONATE = "solreNia.HiddenPhotoCalculator.CalculatorHider.donate";
	private static final String INAPP = "inapp";
	public static String BINDING_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
	public static int STATE_UNKNOWN = -1;
	public static int STATE_NON_PURCHASED = 0;
	public static int STATE_PURCHASED = 1;

	public static void setPurchased(Context context, String productId, int state) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(productId, state);
		// commit() writes synchronously, so a getPurchased call made right after this one reads
		// the new value.
		editor.commit();
	}

	/**
	 * 
	 * @param context
	 * @return
	 * 		true la da mua phien ban pro, nguoc lai tra ve chua mua
	 */
	public static boolean checkIsPurchase(Context context) {
		// Only STATE_PURCHASED (1) counts; the default 0 and the -1 written by clearPurChased both
		// give false.
		return getPurchased(context, KEY_INAPP) == STATE_PURCHASED;
	}
	
	/**
	 * 
	 * @param context
	 * @return
	 * 		true neu da mua donate, nguoc lai chua mua
	 */
	public static boolean isDonate(Context context){
		return getPurchased(context, KEY_INAPP_DONATE) == STATE_PURCHASED;
	}

	/**
	 * @param context
	 * @return
	 * 		true neu gia tri "batch" da luu khop voi md5 cua "proversion"
	 */
	public static boolean isBatch(Context context){
		// Passes when the string stored under "batch" (default "") equals Md5.md5("proversion");
		// recheckPurchase uses this to add KEY_INAPP to the owned list.
		return Md5.md5("proversion").equals(StringPref.getPreference(context, "batch", ""));
	}
	
	public static int getPurchased(Context context, String productId) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		// A product id that was never written reads as STATE_NON_PURCHASED (0).
		return preferences.getInt(productId, STATE_NON_PURCHASED);
	}

	public static void clearPurChased(Context context) {
		// Only KEY_INAPP is reset, to -1; the donate key keeps its cached value.
		setPurchased(context, KEY_INAPP, STATE_UNKNOWN);
	}

	public static int getPurchaseState(Context context, String productId) {
		return STATE_PURCHASED;
	}

	public BillingHelper(Context base) {
		super(base);
	}

	/**
	 * Set and cleared only by the mServiceConn callbacks, so it stays null until binding
	 * completes.
	 */
	private IInAppBillingService mService;
	private boolean mIsConnected = false;

	public boolean isConnected() {
		return mIsConnected;
	}

	public void connect() {
		// setPackage limits the intent to the Play Store package; binding is asynchronous, so
		// mService is usable only after onServiceConnected.
		bindService(new Intent(BINDING_ACTION).setPackage("com.android.vending"), mServiceConn,
				Context.BIND_AUTO_CREATE);
	}

	public void release() {
		// Unbinds only once onServiceConnected has set mIsConnected.
		if (mIsConnected)
			unbindService(mServiceConn);
	}

	public void buy(String productId, Activity activity, int requestCode) {
		Bundle bundle;
		try {
			// Uses billing API version 3 and passes the product id again as the payload string; a
			// RemoteException is printed and nothing is launched.
			bundle = mService.getBuyIntent(3, getPackageName(), productId,
					INAPP, productId);
			PendingIntent buyIntent = bundle.getParcelable("BUY_INTENT");
			// When the bundle has no BUY_INTENT, nothing is started and no error is reported.
			if (buyIntent != null && buyIntent.getIntentSender() != null) {
				// The result arrives in the activity's onActivityResult under requestCode, and
				// that Intent is the one processPurchaseResult reads.
				activity.startIntentSenderForResult(buyIntent.getIntentSender(),
						requestCode, new Intent(), Integer.valueOf(0),
						Integer.valueOf(0), Integer.valueOf(0));
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (IntentSender.SendIntentException e) {
			e.printStackTrace();
		}
	}

	public boolean processPurchaseResult(Intent intent) {
		// Missing or empty data returns false. Malformed JSON or a missing productId throws
		// JSONException, which is caught, so the method also returns false. For example,
		// {"productId":"solreNia.HiddenPhotoCalculator.CalculatorHider.donate"} caches
		// KEY_INAPP_DONATE as 1.
		String purchaseData = intent.getStringExtra("INAPP_PURCHASE_DATA");
		boolean isSuccess = false;
		if (!TextUtils.isEmpty(purchaseData)) {
			try {
				JSONObject json = new JSONObject(purchaseData);
				String productId = json.getString("productId");
				updateCachePurchasePreference(this, productId, STATE_PURCHASED);
				isSuccess = true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return isSuccess;
	}

	public static void recheckPurchase(Context context) {
		recheckPurchase(context, null);
	}

	public static void recheckPurchase(final Context context,
			final Runnable requestOk) {
		// This connection belongs to this call alone and unbinds itself at the end of
		// onServiceConnected.
		ServiceConnection serviceConn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				IInAppBillingService mService = IInAppBillingService.Stub
						.asInterface(service);
				Bundle ownedItems;
				try {
					// A null continuation token asks for the first page. On RemoteException the
					// method returns before requestOk runs or the connection is unbound.
					ownedItems = mService.getPurchases(3,
							context.getPackageName(), INAPP, null);
				} catch (RemoteException e) {
					e.printStackTrace();
					return;
				}
				int response = ownedItems.getInt("RESPONSE_CODE");
				// Only RESPONSE_CODE 0 changes the cache; other codes leave it as it was but still
				// run requestOk.
				if (response == 0) {
					// Resetting first means a pro product missing from the owned list reads as not
					// purchased afterwards.
					clearPurChased(context);
					ArrayList<String> ownedSkus = ownedItems
							.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
					
					if(isBatch(context)){
						ownedSkus.add(KEY_INAPP);
					}
					
					for (int i = 0; i < ownedSkus.size(); ++i) {
						String sku = ownedSkus.get(i);
						updateCachePurchasePreference(context, sku,
								STATE_PURCHASED);
					}
				}
				if (requestOk != null)
					requestOk.run();
				context.unbindService(this);
			}
		};
		try {
			// If bindService throws, requestOk runs at once so the caller still gets its callback.
			context.bindService(new Intent(BINDING_ACTION).setPackage("com.android.vending"), serviceConn,
					Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
			if (requestOk != null)
				requestOk.run();
		}
	}

	public static void updateCachePurchasePreference(Context context,
			String productId, int state) {
		setPurchased(context, productId, state);
	}

	/**
	 * Shared by connect and release for this instance; the disconnect callback returns the helper
	 * to its unconnected state.
	 */
	private final ServiceConnection mServiceConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
			mIsConnected = false;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = IInAppBillingService.Stub.asInterface(service);
			mIsConnected = true;
		}
	};
}
