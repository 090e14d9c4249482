package com.android.vending.billing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Against the billing stand-in (Google Play answering "nothing bought") the app stays unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingHelperTest {

	@Test
	public void recheckAndBuyLeaveTheAppUnpaid() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		BillingHelper.setPurchased(activity, BillingHelper.KEY_INAPP, BillingHelper.STATE_PURCHASED);
		BillingHelper.recheckPurchase(activity);
		ShadowLooper.idleMainLooper();
		// the store lists no purchase, so the one cached before is dropped
		assertFalse(BillingHelper.checkIsPurchase(activity));

		BillingHelper helper = new BillingHelper(activity);
		helper.connect();
		ShadowLooper.idleMainLooper();
		helper.buy(BillingHelper.KEY_INAPP, activity, 10);
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertFalse(BillingHelper.checkIsPurchase(activity));
		helper.release();
	}
}
